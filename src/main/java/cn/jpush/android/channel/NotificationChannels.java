/*
 * Picks or creates an Android notification channel for each notification and copies its settings
 * onto a Notification.Builder or a legacy Notification. Callers pass a channel id, name, legacy
 * priority, DEFAULT_* flags and a sound path to applyToBuilder or applyToNotification.
 * resolveConfig then either adopts an existing channel's settings or normalises priority, flags
 * and sound, derives a channel id from them, and creates or renames the channel through
 * createChannel. buildChannelId and buildChannelKey build ids in the same format, so the channels
 * made by initChannels are reused when a notification's settings match them.
 */
package cn.jpush.android.channel;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import cn.jpush.android.helper.Logger;
import cn.jpush.android.io.AppUtils;

import java.util.Locale;

/**
 * 自适应通知渠道
 */
public class NotificationChannels {
	// 抽一个叫"通知渠道"配置实体类
	public static class ChannelConfig {
		/**
		 * An empty id means resolveConfig derives one from importance, flags and sound; a
		 * non-empty id is first looked up as an existing channel.
		 */
		public String channelId;
		public CharSequence channelName;
		/**
		 * A NotificationManager IMPORTANCE_* level; the constructor leaves it at zero and
		 * resolveConfig fills it in.
		 */
		public int importance;
		/**
		 * A Notification.PRIORITY_* value; the constructor stores the caller's priority argument
		 * here.
		 */
		public int legacyImportance;
		/**
		 * Bits of Notification.DEFAULT_SOUND (1), DEFAULT_VIBRATE (2) and DEFAULT_LIGHTS (4);
		 * resolveConfig masks it to 0x7.
		 */
		public int flags;
		public String soundPath;
		/**
		 * Either resolved from soundPath or taken from an adopted channel; when it is non-null,
		 * soundPath also becomes part of the derived channel key.
		 */
		public Uri sound;
		/**
		 * True when an existing channel was adopted or createChannel reported success.
		 */
		public boolean created;

		public ChannelConfig(String id, CharSequence name, int importance, int
				flags, String soundPath) {
			channelId = id;
			channelName = name;
			legacyImportance = importance;
			this.flags = flags;
			this.soundPath = soundPath;
		}
	}

	/**
	 * 将优先级数字映射为Android优先级常量。
	 */
	private static int mapImportance(int legacyPriority) {
		// PRIORITY_HIGH (1) and PRIORITY_MAX (2) both give IMPORTANCE_HIGH (4), so the two
		// priorities become indistinguishable. Any value outside PRIORITY_MIN..PRIORITY_MAX falls
		// to IMPORTANCE_DEFAULT (3).
		switch (legacyPriority) {
			case Notification.PRIORITY_HIGH:
			case Notification.PRIORITY_MAX:
				return NotificationManager.IMPORTANCE_HIGH;
			case Notification.PRIORITY_DEFAULT:
				return NotificationManager.IMPORTANCE_DEFAULT;
			case Notification.PRIORITY_LOW:
				return NotificationManager.IMPORTANCE_LOW;
			case Notification.PRIORITY_MIN:
				return NotificationManager.IMPORTANCE_MIN;
			default:
				return NotificationManager.IMPORTANCE_DEFAULT;
		}
	}

	/**
	 * 查找渠道
	 */
	private static NotificationChannel findChannel(Context ctx, String channelId) {
		// The log tag is rebuilt from its encoded form on every call; intern makes repeated calls
		// share one pooled String.
		String TAG = decodeString("\u2f81\uc535\u161d\uff91\u2fac\uc538\u1610\uffb7\u2fa7\uc531\u160c\uff9a\u2fb0").intern();
		try {
			// Channels exist only from Android O, so below it the method reports no channel at
			// all.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
				return null;
			}
			if (!TextUtils.isEmpty(channelId)) {
				NotificationManager nm = (NotificationManager) ctx.getSystemService
						(decodeString("\u2fac\uc532\u1608\uff96\u2fa4\uc534\u161f\uff9e\u2fb6\uc534\u1613\uff91").intern());
				// Null is returned for a missing manager, an unknown id, an empty id, or any
				// thrown error, so callers treat null as "no usable channel".
				NotificationChannel ch = nm != null ? nm.getNotificationChannel(channelId) : null;
				if (ch != null) {
					Logger.dd(TAG, decodeString("\u2fa1\uc535\u161d\uff91\u2fac\uc538\u1610\uffdf\u2faa\uc53c\u160f\uffdf\u2fa1\uc52f\u1619\uff9e\u2fb6\uc538\u1618\uffc5\u2fe2").intern() + channelId);
					return ch;
				} else {
					Logger.dd(TAG, decodeString("\u2fac\uc532\u1608\uffdf\u2fa4\uc532\u1609\uff91\u2fa6\uc57d\u161f\uff97\u2fa3\uc533\u1612\uff9a\u2fa6\uc57d\u1615\uff9b\u2fe2\uc53b\u160e\uff90\u2faf\uc57d\u1609\uff8c\u2fa7\uc52f\u165c\uff8c\u2fa7\uc529\u1650\uff88\u2fab\uc531\u1610\uffdf\u2fb7\uc52e\u1619\uffdf\u2fb1\uc539\u1617\uffdf\u2fa6\uc538\u161a\uff9e\u2fb7\uc531\u1608\uffdf\u2fa1\uc535\u161d\uff91\u2fac\uc538\u1610\uffdf\u2f8b\uc519").intern());
				}
			}
		} catch (Throwable e) {
			Logger.e(TAG, decodeString("\u2fa1\uc532\u1612\uff99\u2fab\uc53a\u165c\uff9c\u2faa\uc53c\u1612\uff91\u2fa7\uc531\u1635\uffbb\u2fe2\uc538\u160e\uff8d\u2fad\uc52f\u1650\uff88\u2fab\uc531\u1610\uffdf\u2fb7\uc52e\u1619\uffdf\u2fb1\uc539\u1617\uffdf\u2fa6\uc538\u161a\uff9e\u2fb7\uc531\u1608\uffdf\u2fa1\uc535\u161d\uff91\u2fac\uc538\u1610\uffdf\u2f8b\uc519\u1646").intern() + e);
		}
		return null;
	}


	/**
	 * 通知优先级名称
	 */
	private static String getChannelName(Context ctx, int legacyPriority) {
		String TAG = decodeString("\u2f81\uc535\u161d\uff91\u2fac\uc538\u1610\uffb7\u2fa7\uc531\u160c\uff9a\u2fb0").intern();
		String level = null;
		// These two values serve both as resource-name suffixes and as the non-localized fallback
		// names further down.
		String highPriorityLevel = decodeString("\u2f8a\uc514\u163b\uffb7").intern();
		String lowPriorityLevel = decodeString("\u2f8e\uc512\u162b").intern();
		switch (legacyPriority) {
			case Notification.PRIORITY_MIN:
				level = decodeString("\u2f8f\uc514\u1632").intern();
				break;
			case Notification.PRIORITY_LOW:
				level = lowPriorityLevel;
				break;
			case Notification.PRIORITY_HIGH:
			case Notification.PRIORITY_MAX:
				level = highPriorityLevel;
				break;
			case Notification.PRIORITY_DEFAULT:
			default:
				// Any unrecognised priority is named like PRIORITY_DEFAULT.
				level = decodeString("\u2f86\uc518\u163a\uffbe\u2f97\uc511\u1628").intern();
		}
		String name = "";
		try {
			// The resource name is a fixed prefix plus the lower-cased level, and it is looked up
			// in the app's own package; getIdentifier returns 0 when no such resource exists.
			String resName = decodeString("\u2fa8\uc53a\u1623\uff9c\u2faa\uc53c\u1612\uff91\u2fa7\uc531\u1623\uff91\u2fa3\uc530\u1619\uffa0\u2fb2\uc502").intern() + level.toLowerCase();
			int id = ctx.getResources().getIdentifier(resName, decodeString("\u2fb1\uc529\u160e\uff96\u2fac\uc53a").intern(), ctx
					.getPackageName());
			if (id != 0) {
				name = ctx.getResources().getString(id);
				Logger.dd(TAG, decodeString("\u2fa4\uc532\u1609\uff91\u2fa6\uc57d").intern() + name + decodeString("\u2fe2\uc53b\u160e\uff90\u2faf\uc57d\u160e\uff9a\u2fb1\uc532\u1609\uff8d\u2fa1\uc538\u165c\uff9d\u2fbb\uc57d\u1612\uff9e\u2faf\uc538\u1646").intern() + resName);
			} else {
				Logger.dd(TAG, decodeString("\u2fac\uc532\u1608\uffdf\u2fa4\uc532\u1609\uff91\u2fa6\uc57d\u160f\uff8b\u2fb0\uc534\u1612\uff98\u2fe2\uc52b\u161d\uff93\u2fb7\uc538\u165c\uff99\u2fb0\uc532\u1611\uffdf\u2fb0\uc538\u160f\uff90\u2fb7\uc52f\u161f\uff9a\u2fe2\uc53f\u1605\uffdf\u2fac\uc53c\u1611\uff9a\u2ff8").intern() + resName);
			}
		} catch (Throwable e) {
			Logger.ww(TAG, decodeString("\u2fa5\uc538\u1608\uffdf\u2fb0\uc538\u160f\uff90\u2fb7\uc52f\u161f\uff9a\u2fe2\uc53e\u1614\uff9e\u2fac\uc533\u1619\uff93\u2fe2\uc514\u1638\uffdf\u2fa4\uc53c\u1615\uff93\u2fa7\uc539\u1646").intern() + e.getMessage());
		}
		// A resource with a non-empty value wins; otherwise a built-in name is chosen from the
		// locale.
		if (!TextUtils.isEmpty(name)) {
			return name;
		}
		boolean useLocalizedName = true;
		try {
			// Localized built-in names are used when the default locale's language code contains a
			// fixed substring. If reading the locale throws, the flag keeps its initial true.
			useLocalizedName = Locale.getDefault().getLanguage().contains(decodeString("\u2fb8\uc535").intern());
		} catch (Throwable e) {
			Logger.ww(TAG, decodeString("\u2fa5\uc538\u1608\uffdf\u2fae\uc53c\u1612\uff98\u2fb7\uc53c\u161b\uff9a\u2fe2\uc53b\u161d\uff96\u2fae\uc538\u1618\uffc5").intern() + e.getMessage());
		}
		// Unlike the resource lookup, PRIORITY_MIN and PRIORITY_LOW share one fallback name here.
		switch (legacyPriority) {
			case Notification.PRIORITY_MIN:
			case Notification.PRIORITY_LOW:
				name = useLocalizedName ? decodeString("\u61cf\u5490\u9ffd").intern() : lowPriorityLevel;
				break;
			case Notification.PRIORITY_HIGH:
			case Notification.PRIORITY_MAX:
				name = useLocalizedName ? decodeString("\ube0f\u4cdc").intern() : highPriorityLevel;
				break;
			case Notification.PRIORITY_DEFAULT:
			default:
				name = useLocalizedName ? decodeString("\u49ac\u5547").intern() : decodeString("\u2f8c\uc512\u162e\uffb2\u2f83\uc511").intern();
				break;
		}
		return name;
	}

	/**
	 * 按优先级创建渠道，返回渠道ID
	 */
	private static String buildChannelId(Context ctx, int legacyPriority, int flags) {
		int channelImportance = mapImportance(legacyPriority);
		// The id is a prefix, the channel importance, a one-character separator and the flags. For
		// example, PRIORITY_DEFAULT with flags 0x7 gives the prefix followed by 3, the separator
		// and 7.
		String channelId = decodeString("\u2f88\uc50d\u1609\uff8c\u2faa\uc502").intern() + channelImportance +
				decodeString("\u2f9d").intern() + flags;
		String channelName = getChannelName(ctx, legacyPriority); //默认通道名称
		String TAG = decodeString("\u2f81\uc535\u161d\uff91\u2fac\uc538\u1610\uffb7\u2fa7\uc531\u160c\uff9a\u2fb0").intern();
		String msg = decodeString("\u2fa1\uc535\u161d\uff91\u2fac\uc538\u1610\uffb6\u2fa6\uc567").intern() + channelId + decodeString("\u2fee\uc53e\u1614\uff9e\u2fac\uc533\u1619\uff93\u2f8c\uc53c\u1611\uff9a\u2ff8").intern() + channelName;
		Logger.d(TAG, msg);
		boolean ret = createChannel(ctx, channelId, channelName, channelImportance, flags, null);
		// The id is returned only if createChannel succeeded, so below O, or when the app targets
		// below O, the result is always the empty string.
		if (ret) {
			return channelId;
		}
		return "";
	}

	/**
	 * 构建唯一通道唯一标志ID对应的键
	 */
	private static String buildChannelKey(ChannelConfig cfg) {
		// Same format as buildChannelId, so a resolved config matching an initChannels channel
		// yields that channel's id. A sound adds a second separator and the sound path.
		String k = decodeString("\u2f88\uc50d\u1609\uff8c\u2faa\uc502").intern() + cfg.importance + decodeString("\u2f9d").intern() +
				cfg.flags;
		if (cfg.sound != null) {
			k += (decodeString("\u2f9d").intern() + cfg.soundPath);
		}
		return k;
	}

	/**
	 * 初始化通道
	 */
	public static void initChannels(Context ctx) {
		// Creates one silent channel at IMPORTANCE_LOW (2) with flags 0, and one at
		// IMPORTANCE_DEFAULT (3) with sound, vibration and lights (0x7). The results are ignored.
		buildChannelId(ctx, Notification.PRIORITY_LOW, 0);
		buildChannelId(ctx, Notification.PRIORITY_DEFAULT, 0x7);
	}

	/**
	 * 将自适应通道“配置”应用到通知构造器
	 */
	public static void applyToBuilder(Context ctx, Notification.Builder builder, String
			channelId, CharSequence channelName, int legacyImportance, int flags, String
			                                  soundPath) {
		ChannelConfig cfg = new ChannelConfig(channelId, channelName, legacyImportance, flags,
				soundPath);
		// Resolution must run first so that the config handed to NotificationCompat carries the
		// final channel id, importance, flags and sound.
		resolveConfig(ctx, cfg);
		NotificationCompat.applyBuilderSettings(builder, cfg);
	}

	/**
	 * 将自适应通道“配置”应用到通知
	 */
	public static void applyToNotification(Context ctx, Notification notification, String
			channelId, CharSequence channelName, int legacyImportance, int flags, String
			                                       soundPath) {
		ChannelConfig cfg = new ChannelConfig(channelId, channelName, legacyImportance, flags,
				soundPath);
		// As in applyToBuilder, the config is resolved before the legacy fields are copied onto
		// the notification.
		resolveConfig(ctx, cfg);
		NotificationCompat.applyLegacySettings(notification, cfg);
	}

	/**
	 * 解析合并“配置”
	 */
	public static void resolveConfig(Context ctx, ChannelConfig c) {
		String TAG = decodeString("\u2f81\uc535\u161d\uff91\u2fac\uc538\u1610\uffb7\u2fa7\uc531\u160c\uff9a\u2fb0").intern();
		// This branch does not return: the cleared id, flags and sound still go through
		// normalisation below and end up on a derived channel key.
		if (NotificationCompat.shouldIgnoreCustomChannel(ctx)) {
			Logger.d(TAG, decodeString("\u2fab\uc533\u165c\uff8c\u2fab\uc531\u1619\uff91\u2fa1\uc538\u165c\uff8f\u2fb7\uc52e\u1614\uffdf\u2fb6\uc534\u1611\uff9a\u2fee\uc53e\u1614\uff9e\u2fac\uc53a\u1619\uffdf\u2fa6\uc538\u161a\uff9e\u2fb7\uc531\u1608\uff8c\u2fe2\uc529\u1613\uffdf\u2ff2").intern());
			c.channelId = "";
			c.flags = 0;
			c.soundPath = null;
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// 如果传入了渠道ID，且本机存在该渠道，就使用渠道配置，忽略原来的优先级，flags配置
			NotificationChannel ch = findChannel(ctx, c.channelId);
			if (ch != null) {
				c.channelId = ch.getId();
				c.channelName = ch.getName();
				c.importance = ch.getImportance();
				// Keeps the legacy priority consistent with the channel; for example,
				// IMPORTANCE_HIGH (4) becomes PRIORITY_HIGH (1).
				c.legacyImportance = toLegacyImportance(c.importance);
				c.sound = ch.getSound();
				if (c.sound != null) {
					c.soundPath = c.sound.getPath();
				}
				c.created = true;
				return;
			}
		}
		// 低优先级时清除提示方式和声音
		if (c.legacyImportance == Notification.PRIORITY_MIN || c.legacyImportance == Notification
				.PRIORITY_LOW) {
			// Minimum and low priorities never carry sound, vibration or lights, so these configs
			// always map to a flags-0 key.
			c.flags = 0;
			c.soundPath = null;
		} else if (c.legacyImportance >= Notification.PRIORITY_DEFAULT && c.flags == 0 &&
				TextUtils.isEmpty(c.soundPath)) {
			// 没有声音、没有振动时，降为PRIORITY_LOW
			c.legacyImportance = Notification.PRIORITY_LOW;
		}
		// 删除肯定不用的属性值
		c.flags &= 0x7; // 只保留灯光、振动、声音
		if (c.legacyImportance == Notification.PRIORITY_MAX) {
			// 最高优先级降为高优先级
			c.legacyImportance = Notification.PRIORITY_HIGH;
		}
		// Priorities outside the known range map to IMPORTANCE_DEFAULT here.
		c.importance = mapImportance(c.legacyImportance);
		// 记录可能修改后的值
		c.legacyImportance = toLegacyImportance(c.importance);
		// The sound path is converted to a Uri by NotificationCompat.getResourceUri.
		c.sound = NotificationCompat.getResourceUri(ctx, c.soundPath);
		if (c.sound != null) {
			// An explicit sound replaces the default-sound bit; for example, flags 7 become 6, so
			// the channel is keyed by its Uri instead.
			c.flags &= ~Notification.DEFAULT_SOUND;
		} else {
			// Clearing the path when no Uri was obtained keeps the path out of the channel key.
			c.soundPath = null;
		}
		// 配置不变，使用上次渠道
		if (TextUtils.isEmpty(c.channelId)) {
			// The derived key encodes importance, flags and sound, so a channel found under it
			// already has matching settings, and only its id and name are copied.
			c.channelId = buildChannelKey(c);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				NotificationChannel ch = findChannel(ctx, c.channelId);
				if (ch != null) {
					c.channelId = ch.getId();
					c.channelName = ch.getName();
					c.created = true;
					return;
				}
			}
		}
		if (TextUtils.isEmpty(c.channelName)) {
			// A name is needed only when a channel may be created; it is chosen from the
			// normalised legacy priority.
			c.channelName = getChannelName(ctx, c.legacyImportance);
		}
		Logger.d(TAG, decodeString("\u2fa1\uc52f\u1619\uff9e\u2fb6\uc538\u165c\uff9c\u2faa\uc53c\u1612\uff91\u2fa7\uc531\u1635\uff9b\u2ff8").intern() + c.channelId +
				decodeString("\u2fee\uc53e\u1614\uff9e\u2fac\uc533\u1619\uff93\u2f8c\uc53c\u1611\uff9a\u2ff8").intern() + c.channelName +
				decodeString("\u2fe2\uc52e\u1613\uff8a\u2fac\uc539\u1629\uff8d\u2fab\uc567").intern() + c.sound);
		// A caller's id that matched no channel reaches here unchanged, so a new channel is
		// created under that id.
		c.created = createChannel(ctx, c.channelId, c.channelName, c.importance, c.flags, c.sound);
	}

	/**
	 * 创建/更新渠道
	 */
	private static boolean createChannel(Context ctx, String channelId, CharSequence
			channelName, int importance, int flags, Uri sound) {
		String TAG = decodeString("\u2f81\uc535\u161d\uff91\u2fac\uc538\u1610\uffb7\u2fa7\uc531\u160c\uff9a\u2fb0").intern();
		// Channels take effect only on O and later devices for apps targeting O or higher; in
		// every other case no channel is created and false is returned.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || ctx.getApplicationInfo().targetSdkVersion
				< Build.VERSION_CODES.O) {
			Logger.d(TAG, decodeString("\u2fb1\uc539\u1617\uff89\u2fa7\uc52f\u160f\uff96\u2fad\uc533\u165c\uffc3\u2fe2\uc56f\u164a\uffd3\u2fe2\uc533\u1613\uffdf\u2fac\uc538\u1619\uff9b\u2fe2\uc528\u160f\uff9a\u2fe2\uc533\u1613\uff8b\u2fab\uc53b\u1615\uff9c\u2fa3\uc529\u1615\uff90\u2fac\uc51e\u1614\uff9e\u2fac\uc533\u1619\uff93\u2fe3").intern());
			return false;
		}

		try {
			NotificationManager nm = (NotificationManager) ctx.getSystemService(decodeString
					("\u2fac\uc532\u1608\uff96\u2fa4\uc534\u161f\uff9e\u2fb6\uc534\u1613\uff91").intern());
			if (nm == null) {
				Logger.ee(TAG, decodeString("\u2f8c\uc532\u1608\uff96\u2fa4\uc534\u161f\uff9e\u2fb6\uc534\u1613\uff91\u2f8f\uc53c\u1612\uff9e\u2fa5\uc538\u160e\uffdf\u2fab\uc52e\u165c\uff91\u2fb7\uc531\u1610\uffde").intern());
				return false;
			}
			Logger.dd(TAG, decodeString("\u2fb2\uc52f\u1619\uff8f\u2fa3\uc52f\u1619\uffdf\u2f8c\uc532\u1608\uff96\u2fa4\uc534\u161f\uff9e\u2fb6\uc534\u1613\uff91\u2f81\uc535\u161d\uff91\u2fac\uc538\u1610\uffd3\u2fe2\uc53e\u1614\uff9e\u2fac\uc533\u1619\uff93\u2f8b\uc539\u1641").intern() + channelId);
			// 尝试仅更新名字
			try {
				// An existing channel only gets its name refreshed. Its importance, lights,
				// vibration and sound stay as they are, and true is returned.
				NotificationChannel oldChannel = nm.getNotificationChannel(channelId);
				if (oldChannel != null) {
					oldChannel.setName(channelName);
					nm.createNotificationChannel(oldChannel);
					return true;
				}
			} catch (Throwable e) {
				Logger.w(TAG, decodeString("\u2fa1\uc535\u1619\uff9c\u2fa9\uc57d\u161f\uff97\u2fa3\uc533\u1612\uff9a\u2fae\uc514\u1638\uffdf\u2fa4\uc53c\u1615\uff93\u2fa7\uc539\u1646").intern() + e.getMessage());
			}

			NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
			try {
				int sdkVer = Build.VERSION.SDK_INT;
				String defaultGroupId = decodeString("\u2f88\uc514\u163b\uffaa\u2f83\uc513\u163b\uffa0\u2f81\uc515\u163d\uffb1\u2f8c\uc518\u1630\uffa0\u2f85\uc50f\u1633\uffaa\u2f92").intern();
				// getNotificationChannelGroup exists only from API 28 (P). The short-circuit
				// avoids calling it earlier: below P the group is re-created on every call, and
				// from P on only when it is absent. The group's display name is the app name.
				boolean createDefaultGroup = sdkVer < Build.VERSION_CODES.P || nm
						.getNotificationChannelGroup(defaultGroupId) == null;
				if (createDefaultGroup) {
					NotificationChannelGroup group = new NotificationChannelGroup(defaultGroupId, AppUtils
							.getAppName(ctx));
					nm.createNotificationChannelGroup(group);
				}
				channel.setGroup(defaultGroupId);
			} catch (Throwable e) {
				Logger.ww(TAG, decodeString("\u2fa1\uc532\u1612\uff99\u2fab\uc53a\u165c\uff9c\u2faa\uc53c\u1612\uff91\u2fa7\uc531\u165c\uff98\u2fb0\uc532\u1609\uff8f\u2fe2\uc53b\u161d\uff96\u2fae\uc538\u1618\uffc5").intern() + e.getMessage());
			}

			// Lights and vibration follow the DEFAULT_LIGHTS (4) and DEFAULT_VIBRATE (2) bits.
			boolean enableLights = (flags & Notification.DEFAULT_LIGHTS) != 0;
			try {
				channel.enableLights(enableLights); // 是否显示指示灯
			} catch (Throwable e) {
				Logger.ww(TAG, decodeString("\u2fa7\uc533\u161d\uff9d\u2fae\uc538\u1630\uff96\u2fa5\uc535\u1608\uff8c\u2fe2\uc53b\u161d\uff96\u2fae\uc567").intern() + e);
			}

			boolean enableVibrate = (flags & Notification.DEFAULT_VIBRATE) != 0;
			try {
				channel.enableVibration(enableVibrate); // 是否带振动
			} catch (Throwable e) {
				Logger.ww(TAG, decodeString("\u2fa7\uc533\u161d\uff9d\u2fae\uc538\u162a\uff96\u2fa0\uc52f\u161d\uff8b\u2fab\uc532\u1612\uffdf\u2fa4\uc53c\u1615\uff93\u2ff8").intern() + e);
			}

			try {
				if (sound != null) {
					channel.setSound(sound, null); // 使用指定声音
				} else {
					// Without a Uri and with the DEFAULT_SOUND bit set, the new channel keeps the
					// sound a fresh NotificationChannel starts with.
					boolean enableSound = (flags & Notification.DEFAULT_SOUND) != 0;
					if (!enableSound) {
						channel.setSound(null, null); // 不带声音
					}
				}
			} catch (Throwable e) {
				Logger.ww(TAG, decodeString("\u2fb1\uc538\u1608\uffac\u2fad\uc528\u1612\uff9b\u2fe2\uc53b\u161d\uff96\u2fae\uc567").intern() + e);
			}

			// Any error outside the guarded setters ends in the outer catch and returns false.
			nm.createNotificationChannel(channel);
			return true;
		} catch (Throwable e) {
			Logger.ee(TAG, decodeString("\u2fac\uc538\u160b\uffdf\u2f8c\uc532\u1608\uff96\u2fa4\uc534\u161f\uff9e\u2fb6\uc534\u1613\uff91\u2f81\uc535\u161d\uff91\u2fac\uc538\u1610\uffdf\u2fa4\uc53c\u1615\uff93\u2ff8").intern() + e);
			return false;
		}
	}

	/**
	 * 将Android渠道优先级常量映射为Notification弹出消息优先级数字。
	 */
	private static int toLegacyImportance(int channelLevel) {
		// IMPORTANCE_MAX collapses to PRIORITY_HIGH. Any other level, such as IMPORTANCE_NONE or
		// an unspecified value, gives PRIORITY_DEFAULT.
		switch (channelLevel) {
			case NotificationManager.IMPORTANCE_MIN:
				return Notification.PRIORITY_MIN;
			case NotificationManager.IMPORTANCE_LOW:
				return Notification.PRIORITY_LOW;
			case NotificationManager.IMPORTANCE_DEFAULT:
				return Notification.PRIORITY_DEFAULT;
			case NotificationManager.IMPORTANCE_HIGH:
			case NotificationManager.IMPORTANCE_MAX:
				return Notification.PRIORITY_HIGH;
			default:
				return Notification.PRIORITY_DEFAULT;
		}
	}

	/**
	 * Each character is XORed with one of three constants chosen by index mod 4 (0, 1 or 2); every
	 * fourth character is bitwise complemented. The char cast keeps the low 16 bits, and the
	 * output has the same length as the input.
	 */
	private static String decodeString(String string) {
		int offset_1 = 0x42fc2;
		int offset_2 = 0x5871c55d;
		int offset_3 = 0x85a6167c;
		StringBuilder builder = new StringBuilder();
		char[] charArray = string.toCharArray();
		for (int i = 0; i < charArray.length; i++) {
			switch (i % 4) {
				case 0:
					builder.append((char) (offset_1 ^ charArray[i]));
					break;
				case 1:
					builder.append((char) (offset_2 ^ charArray[i]));
					break;
				case 2:
					builder.append((char) (offset_3 ^ charArray[i]));
					break;
				default:
					builder.append((char) ~charArray[i]);
					break;
			}
		}
		return builder.toString();
	}
}
