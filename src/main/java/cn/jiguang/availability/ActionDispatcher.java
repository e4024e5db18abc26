/*
 * Routes an action, made of a component class name, an action string and an optional Bundle, to
 * that component in whatever process it runs in. sendAction works out the component's process and
 * calls dispatch. When that process is the current one, dispatchLocal runs the component's code
 * directly. Otherwise dispatch tries the process's data-share object and then a content provider
 * call. If dispatch returns null, sendAction falls back to an explicit Intent. A static map shared
 * by all calls caches provider URIs per process name, and every literal string is rebuilt at
 * runtime through unscramble.
 */
package cn.jiguang.availability;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jiguang.android.IDataShare;
import cn.jiguang.api.JCoreManager;
import cn.jiguang.cache2.ActionBroadcaster;
import cn.jiguang.internal.ActionManager;
import cn.jiguang.log.Logger2;
import cn.jiguang.util2.DeviceUtils;
import cn.jpush.android.service.DataShare;
import cn.jpush.android.service.JCommonService;
import cn.jpush.android.service.PushReceiver;

import java.util.HashMap;
import java.util.Map;

/**
 * Action分发处理器，负责对Action进行分发处理，以达到与组件的相互通信。
 */
public class ActionDispatcher {
	/**
	 * Maps a target process name to the provider URI string used by callProvider. An entry is
	 * stored only when a provider in that process was found, so a failed lookup is repeated on the
	 * next call.
	 */
	private static Map<String, String> providerAuthorityCache = new HashMap<String, String>();
	private static ActionDispatcher instance = null;

	private ActionDispatcher () {}

	private static Bundle callDataShare(String component, String action, Bundle data,
										String processName) {
		String prefix = unscramble("\u977e\ud79b\uab2a\uff9b\u974f\ud787\uab05\uff96\u9769\ud792\uab68\uffdf").intern();
		String logTag = unscramble("\u9747\ud7b3\uab21\uff8c\u977e\ud79b\uab2a\uff98\u9768\ud78c").intern();
		String dispatched = component + unscramble("\u9723").intern() + action;
		try {
			IDataShare share = DataShare.getInstance(processName);
			if (share != null) {
				Logger2.debug(logTag, prefix + dispatched);
				// For this one component the result of execute is returned as is. A null from it
				// makes dispatch go on to the provider path as well.
				if (unscramble("\u9744\ud7b0\uab10\uffba\u975f\ud7b0\uab05\uffb3\u9752\ud7bf\uab14\uffb6").intern().equals(component)) {
					return share.execute(component, action, data);
				}
				share.onAction(component, action, data);
				// An empty but non-null Bundle signals success, because every caller reads null as
				// failure.
				return new Bundle();
			}
			Logger2.debug(logTag,
					processName + unscramble("\u972a\ud78d\uab64\uff9e\u9764\ud79a\uab28\uffdf\u9763\ud791\uab30\uffdf\u976b\ud791\uab31\uff91\u9769\ud7d2\uab64").intern()
							+ dispatched);
		} catch (Throwable e) {
			Logger2.warn(logTag, prefix + dispatched + unscramble("\u9721\ud7de\uab21\uffc2").intern() + e);
		}
		// Null covers both cases: no data-share object exists for the process, or the call threw.
		return null;
	}

	public static ActionDispatcher getInstance () {
		// The second null check inside the lock stops two threads that both saw null from each
		// building an instance.
		if (instance == null) {
			synchronized (ActionDispatcher.class) {
				if (instance == null) {
					instance = new ActionDispatcher();
				}
			}
		}
		return instance;
	}

	private static boolean startComponent(Context c, Class clazz, String action, Bundle data) {
		String logTag = unscramble("\u9747\ud7b3\uab21\uff8c\u977e\ud79b\uab2a\uff98\u9768\ud78c").intern();
		// A null class, for example after Class.forName failed in sendAction, gives false without
		// building an Intent.
		if (clazz == null) {
			return false;
		}
		String component = clazz.getName() + unscramble("\u9723").intern() + action;
		try {
			Intent intent = new Intent();
			intent.setClass(c, clazz);
			intent.setAction(action);
			intent.setPackage(c.getPackageName());
			if (data != null) {
				intent.putExtras(data);
			}
			// Receivers are checked first. A class that is neither a receiver nor a service falls
			// through to false without any log entry.
			if (BroadcastReceiver.class.isAssignableFrom(clazz)) {
				c.sendBroadcast(intent);
				Logger2.debug(logTag,
						unscramble("\u977e\ud79b\uab2a\uff9b\u974f\ud787\uab16\uff9a\u976e\ud79b\uab2d\uff89\u9768\ud78c\uab68\uffdf").intern() + component);
				return true;
			} else if (Service.class.isAssignableFrom(clazz)) {
				// startService returns null when no matching service can be resolved. That is
				// logged and treated as failure.
				if (c.startService(intent) != null) {
					Logger2.debug(logTag,
							unscramble("\u977e\ud79b\uab2a\uff9b\u974f\ud787\uab17\uff9a\u977f\ud788\uab2d\uff9c\u9768\ud7d2\uab64").intern() + component);
					return true;
				}
				Logger2.warn(logTag, unscramble("\u977e\ud78a\uab25\uff8d\u9779\ud7ad\uab21\uff8d\u977b\ud797\uab27\uff9a\u9721\ud7de").intern() + component
						+ unscramble("\u9721\ud7de\uab27\uff9e\u9763\ud7d9\uab30\uffdf\u976b\ud797\uab2a\uff9b\u972d\ud79d\uab2b\uff92\u977d\ud791\uab2a\uff9a\u9763\ud78a").intern());
			}
		} catch (Throwable e) {
			Logger2.warn(logTag, unscramble("\u977e\ud79b\uab2a\uff9b\u974f\ud787\uab07\uff90\u9760\ud78e\uab2b\uff91\u9768\ud790\uab30\uffd3\u972d").intern() + component
					+ unscramble("\u972d\ud79b\uab79").intern() + e);
		}
		return false;
	}

	/**
	 * 本机分发处理器，如果与本机相关，则走此分发。
	 *
	 * @param component 组件名
	 * @param action    Action指令
	 * @param data      要发送的数据
	 * @return 处理完成后，返回的数据
	 */
	public static Bundle dispatchLocal(Context context, String component, String action,
									   Bundle data) {
		// Runs the component inside this process and returns a Bundle on success or null
		// otherwise. One reserved component name is answered directly. Any other name is loaded as
		// a class, and its receiver or service code is called directly on the calling thread
		// rather than through the system.
		String separator = unscramble("\u9723").intern();
		String logTag = unscramble("\u9747\ud7b3\uab21\uff8c\u977e\ud79b\uab2a\uff98\u9768\ud78c").intern();
		try {
			Logger2.debug(logTag,
					unscramble("\u9769\ud797\uab36\uff9a\u976e\ud78a\uab0c\uff9e\u9763\ud79a\uab28\uff9a\u9721\ud7de").intern() + component
							+ separator + action);
			String notSupported = unscramble("\u9769\ud797\uab36\uff9a\u976e\ud78a\uab0c\uff9e\u9763\ud79a\uab28\uff9a\u9721\ud7de\uab2a\uff90\u9779\ud7de\uab37\uff8a\u977d\ud78e\uab2b\uff8d\u9779\ud7de").intern();
			if (unscramble("\u9744\ud7b0\uab10\uffba\u975f\ud7b0\uab05\uffb3\u9752\ud7bf\uab14\uffb6").intern().equals(component)) {
				// The reserved component supports only this one action. It reports
				// ActionBroadcaster's enabled state as a boolean under a fixed key. Any other
				// action is logged and ends in null.
				if (action.equals(unscramble("\u9764\ud78d\uab10\uff9c\u977d\ud7b2\uab2b\uff98\u976a\ud79b\uab20\uffb6\u9763").intern())) {
					boolean enabled = ActionBroadcaster.getInstance().isEnabled();
					Bundle result = new Bundle();
					result.putBoolean(unscramble("\u977e\ud78a\uab25\uff8b\u9768").intern(), enabled);
					return result;
				} else {
					Logger2.error(logTag,
							notSupported + component
									+ separator + action);
				}
			} else {
				// An unknown class name throws here; the catch below turns that into a null
				// result.
				Class clazz = Class.forName(component);
				if (BroadcastReceiver.class.isAssignableFrom(clazz) || Service.class
						.isAssignableFrom(clazz)) {
					// JCommonService subclasses are never instantiated. The action and data go to
					// JCoreManager.onEvent, with the 2 and true arguments passed unchanged.
					if (JCommonService.class.isAssignableFrom(clazz)) {
						Logger2.debug(logTag,
								unscramble("\u9747\ud7bd\uab2b\uff92\u9760\ud791\uab2a\uffac\u9768\ud78c\uab32\uff96\u976e\ud79b\uab64\uff97\u976c\ud790\uab20\uff93\u9768\ud7de\uab37\uff8a\u976e\ud79d\uab21\uff9a\u9769\ud7d2").intern()
										+ component + separator + action);
						JCoreManager.onEvent(context,
								unscramble("\u9747\ud7bd\uab2b\uff8d\u9768").intern(),
								2, true, action, data);
						return new Bundle();
					}
					// This Intent is only handed to code called directly, so setting the package
					// and category to the own package name marks it as in-app.
					Intent intent = new Intent(action);
					intent.setClass(context, clazz);
					if (data != null) {
						intent.putExtras(data);
					}
					intent.setPackage(context.getPackageName());
					intent.addCategory(context.getPackageName());
					// PushReceiver 的消息交给 ActionManager 处理
					if (PushReceiver.class.isAssignableFrom(clazz)) {
						Logger2.debug(logTag,
								unscramble("\u975d\ud78b\uab37\uff97\u975f\ud79b\uab27\uff9a\u9764\ud788\uab21\uff8d\u972d\ud796\uab25\uff91\u9769\ud792\uab21\uffdf\u977e\ud78b\uab27\uff9c\u9768\ud79b\uab20\uffd3").intern()
										+ component + separator + action);
						// When data is null, the message passed to ActionManager is null too.
						String messageExtra =
								data != null ? data.getString(unscramble("\u977e\ud79a\uab2f\uff8b\u9774\ud78e\uab21").intern()) : null;
						ActionManager.getInstance()
								.handleMessage(context, messageExtra, intent);
						return new Bundle();
					} else if (BroadcastReceiver.class.isAssignableFrom(clazz)) {
						Logger2.debug(logTag,
								unscramble("\u975f\ud79b\uab27\uff9a\u9764\ud788\uab21\uff8d\u972d\ud791\uab2a\uffad\u9768\ud79d\uab21\uff96\u977b\ud79b\uab68").intern() + component
										+ separator + action);
						// newInstance needs an accessible no-argument constructor. A fresh
						// receiver is created for each dispatch, and onReceive runs synchronously
						// on the caller's thread.
						BroadcastReceiver br = (BroadcastReceiver) clazz.newInstance();
						br.onReceive(context, intent);
						return new Bundle();
					} else {
						Logger2.debug(logTag,
								unscramble("\u975e\ud79b\uab36\uff89\u9764\ud79d\uab21\uffdf\u9762\ud790\uab17\uff8b\u976c\ud78c\uab30\uffbc\u9762\ud793\uab29\uff9e\u9763\ud79a\uab68").intern() + component
										+ separator + action);
						// The service object is constructed directly, so it is not started by the
						// system. onStartCommand gets flags 0 and startId 0, and its return value
						// is ignored.
						Service service = (Service) clazz.newInstance();
						service.onStartCommand(intent, 0, 0);
						return new Bundle();
					}

				} else {
					Logger2.error(logTag,
							notSupported + component
									+ separator + action);
				}
			}
		} catch (Throwable e) {
			Logger2.error(logTag,
					unscramble("\u9769\ud797\uab36\uff9a\u976e\ud78a\uab0c\uff9e\u9763\ud79a\uab28\uff9a\u972d\ud79b\uab7e").intern() + e);
		}
		return null;
	}

	/**
	 * Below Honeycomb this returns null at once, since ContentResolver.call is only available from
	 * API 11.
	 */
	private static Bundle callProvider(Context c, String component, String action, Bundle data,
									   String processName) {
		String logTag = unscramble("\u9747\ud7b3\uab21\uff8c\u977e\ud79b\uab2a\uff98\u9768\ud78c").intern();
		Bundle result = null;
		String dispatched = component + unscramble("\u9723").intern() + action;
		try {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				return null;
			}
			// 缓存按进程名保存 provider 的 Uri
			String authority = providerAuthorityCache.get(processName);
			// On a cache miss, two provider names under the package are tried in order. The first
			// one whose declared process equals processName gives the authority. If neither
			// matches, the authority stays empty and nothing is cached.
			if (TextUtils.isEmpty(authority)) {
				String name = c.getPackageName() + unscramble("\u9723\ud7ba\uab25\uff8b\u976c\ud7ae\uab36\uff90\u977b\ud797\uab20\uff9a\u977f").intern();
				ProviderInfo targetProviderInfo = DeviceUtils.findProviderInfo(c, c.getPackageName(), name);
				// A provider that is not found gives a null process name, which never equals
				// processName, so the fallback provider is checked next.
				boolean sameProcess = processName.equals(
						targetProviderInfo != null ? targetProviderInfo.processName : null);
				String suffix = unscramble("\u9722").intern();
				String scheme = unscramble("\u976e\ud791\uab2a\uff8b\u9768\ud790\uab30\uffc5\u9722\ud7d1").intern();
				if (sameProcess) {
					authority = scheme + name + suffix;
					providerAuthorityCache.put(processName, authority);
				} else {
					String fallbackName = c.getPackageName() + unscramble("\u9723\ud7ba\uab2b\uff88\u9763\ud792\uab2b\uff9e\u9769\ud7ae\uab36\uff90\u977b\ud797\uab20\uff9a\u977f").intern();
					ProviderInfo fallbackProviderInfo = DeviceUtils.findProviderInfo(c, c.getPackageName(), fallbackName);
					if (!processName.equals(
							fallbackProviderInfo != null ? fallbackProviderInfo.processName : null)) {
						authority = "";
					} else {
						authority = scheme + fallbackName + suffix;
						providerAuthorityCache.put(processName, authority);
					}
				}
			}
			if (!TextUtils.isEmpty(authority)) {
				Uri uri = Uri.parse(authority);
				Logger2.debug(logTag,
						unscramble("\u977e\ud79b\uab2a\uff9b\u974f\ud787\uab14\uff8d\u9762\ud788\uab2d\uff9b\u9768\ud78c\uab68\uffdf\u9778\ud78c\uab2d\uffc2").intern() + authority
								+ unscramble("\u9721\ud7de").intern() + dispatched);
				// The component name is passed as the provider method and the action as its
				// argument. A null result makes dispatch return null.
				result = c.getContentResolver().call(uri, component, action, data);
			} else {
				Logger2.debug(logTag,
						unscramble("\u9778\ud78c\uab2d\uffdf\u9764\ud78d\uab64\uff91\u9778\ud792\uab28\uffd3\u972d\ud79d\uab2c\uff9a\u976e\ud795\uab64\uff8f\u977f\ud791\uab32\uff96\u9769\ud79b\uab36\uffdf\u976e\ud791\uab2a\uff99\u9764\ud799").intern());
			}
		} catch (Throwable e) {
			Logger2.warn(logTag, unscramble("\u977d\ud78c\uab2b\uff89\u9764\ud79a\uab21\uff8d\u972d\ud79d\uab25\uff93\u9761\ud7c4").intern() + e);
		}
		return result;
	}

	/**
	 * XORs each char with a key picked by its position modulo 4: three constant keys, and bitwise
	 * complement at every fourth position. Casting to char keeps only the low 16 bits of each key.
	 * A 5-char input uses key 0, key 1, key 2, complement, then key 0 again. Callers intern the
	 * result so repeated decodes share one String.
	 */
	private static String unscramble(String input) {
		StringBuilder result = new StringBuilder();
		char[] cs = input.toCharArray();
		for (int i = 0; i < cs.length; i++) {
			switch (i % 4) {
				case 0:
					result.append((char) (cs[i] ^ 0x3970d));
					break;
				case 1:
					result.append((char) (cs[i] ^ 0x5839d7fe));
					break;
				case 2:
					result.append((char) (cs[i] ^ 0xdb2dab44));
					break;
				default:
					result.append((char) ~cs[i]);
					break;
			}
		}
		return result.toString();
	}


	/**
	 * 开始分发Action
	 *
	 * @param context     上下文环境
	 * @param component   组件名
	 * @param action      Action指令
	 * @param data        要发送的数据
	 * @param processName 指定进程名，为空时不进行分发。
	 * @return 分发成功时返回非null的Bundle，否则，返回null
	 */
	public final Bundle dispatch(Context context, String component, String action, Bundle data,
								 String processName) {
		// An empty processName, or a current process name that cannot be read, yields null without
		// trying any route.
		if (!TextUtils.isEmpty(processName)) {
			String cp = DeviceUtils.getProcessName(context);
			if (!TextUtils.isEmpty(cp)) {
				if (cp.equals(processName)) {
					return dispatchLocal(context, component, action, data);
				} else {
					Bundle bundle;

					// The data-share route is tried first. The provider call happens only when it
					// returns null.
					bundle = callDataShare(component, action, data, processName);
					if (bundle != null) {
						return bundle;
					}

					bundle = callProvider(context, component, action, data, processName);
					if (bundle != null) {
						return bundle;
					}
				}
			}
		}
		// Null means no route handled the action; sendAction then starts the component directly.
		return null;
	}

	/**
	 * 发送Action到指定组件
	 */
	public final boolean sendAction(Context context, String component, String action,
									Bundle data) {
		String fail = unscramble("\u972d\ud793\uab21\uff9a\u9779\ud7de\uab21\uffc5").intern();
		String logTag = unscramble("\u9747\ud7b3\uab21\uff8c\u977e\ud79b\uab2a\uff98\u9768\ud78c").intern();

		String dispatched = component + unscramble("\u9723").intern() + action;

		Class componentClass = null;
		String processName = null;
		try {
			// The class type decides which process lookup runs. For any other type processName
			// stays null, so dispatch returns null and startComponent returns false. If forName
			// throws, componentClass also stays null.
			componentClass = Class.forName(component);
			if (Service.class.isAssignableFrom(componentClass)) {
				processName = DeviceUtils.getServiceProcessName(context, component);
			} else if (BroadcastReceiver.class.isAssignableFrom(componentClass)) {
				processName = DeviceUtils.getReceiverProcessName(context, component);
			}
		} catch (Throwable e) {
			Logger2.debug(logTag, dispatched + fail + e);
		}
		try {
			// 走JCore分发
			if (dispatch(context, component, action, data, processName) != null) {
				return true;
			}
			// 分发失败时，直接启动组件
			if (startComponent(context, componentClass, action, data)) {
				return true;
			}
		} catch (Throwable e) {
			Logger2.warn(logTag, unscramble("\u977e\ud79b\uab2a\uff9b\u9721\ud7de").intern() + dispatched + fail + e);
		}
		// Reached when both dispatch and the direct start fail, or when either of them threw.
		Logger2.error(logTag, unscramble("\u977e\ud79b\uab2a\uff9b\u972d\ud79f\uab28\uff93\u972d\ud798\uab25\uff96\u9761\ud79b\uab20\uffd3\u972d").intern() + dispatched);
		return false;
	}
}
