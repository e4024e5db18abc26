/*
 * Resolves a persistent device identifier by trying, in order, the local cache store, a system
 * settings entry and a file on external storage, and accepting the first value that passes
 * NetUtils.isPatternMatchSafe. A hit from one source is copied into the other stores, so the three
 * stay in step. If every source fails, a new id is built from device identifiers plus a random
 * UUID and written to all three. The static idSource records which path produced the last result.
 * Permission names, the settings key, the file path and log texts are stored encoded and recovered
 * by decodeString at run time.
 */
package cn.jiguang.device;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import cn.jiguang.cache4.CacheKey;
import cn.jiguang.cache4.CacheStore;
import cn.jiguang.internal.JConstants;
import cn.jiguang.log.Logger2;
import cn.jiguang.util2.DeviceUtils;
import cn.jiguang.util2.FileUtils;
import cn.jiguang.util2.NetUtils;

import java.io.File;
import java.util.UUID;

public final class DeviceId {
	/**
	 * Set by getDeviceId on each return: 3 for cache, 1 for settings, 2 for file, 0 for a newly
	 * generated id. It starts at 1 before any call, and saveDeviceId leaves it unchanged.
	 */
	public static int idSource = 1;
	
    public static String getDeviceId(final Context mContext) {
		final String cache = CacheStore.getValue(mContext, CacheKey.createDeviceIdEntry());
		if (NetUtils.isPatternMatchSafe(cache)) {
			idSource = 3; // 缓存的 ID 来源: 3
			return cache;
		}
		// The cached value is passed as the fallback. Without the settings permission it comes
		// straight back, fails the same check again, and control falls through to the file stage.
		final String settingsId = readSettingsId(mContext, cache);
		if (NetUtils.isPatternMatchSafe(settingsId)) {
			idSource = 1; // Settings 的 ID 来源: 1
			// Settings is already the source here, so only the file and the cache are refreshed.
			writeFileId(mContext, settingsId);
			CacheStore.commitItems(mContext, CacheKey.createDeviceIdEntry().setValue(settingsId));
			return settingsId;
		}

		final boolean canUseFile;
		// The file is read only when this check returns false and the permission is held;
		// otherwise fileId stays null and the file stage is skipped.
		if (!JConstants.isAndroidQ(mContext, true, decodeString("\ub8c7\u1d2a\ubc03\uff91\ub8cc\u1d31\ubc03\uff98\ub8c6\u1d31\ubc03\uff9b\ub8c6\u1d33\ubc4a\uff9c\ub8c6\u1d0c\ubc47\uffdf\ub8c5\u1d37\ubc4c\uff92\ub883\u1d16\ubc67").intern())) {
			canUseFile = DeviceUtils.hasPermission(mContext, decodeString("\ub8c2\u1d2b\ubc47\uff8d\ub8cc\u1d2c\ubc47\uffd1\ub8d3\u1d20\ubc51\uff92\ub8ca\u1d36\ubc50\uff96\ub8cc\u1d2b\ubc0d\uffad\ub8e6\u1d04\ubc67\uffa0\ub8e6\u1d1d\ubc77\uffba\ub8f1\u1d0b\ubc62\uffb3\ub8fc\u1d16\ubc77\uffb0\ub8f1\u1d04\ubc64\uffba").intern());
		} else {
			canUseFile = false;
		}
		final String fileId;
		if (canUseFile) {
			//如果下面逻辑改变，请重新考虑这里起作用的权限
			final String sdcardPath = DeviceUtils.getExternalStoragePath();
			if (!TextUtils.isEmpty(sdcardPath)) {
				File systemIdFile = new File(sdcardPath + decodeString("\ub88d\u1d35\ubc56\uff8c\ub8cb\u1d1a\ubc47\uff9a\ub8d5\u1d2c\ubc40\uff9a\ub8ca\u1d21").intern());
				String systemIdString = FileUtils.readString(systemIdFile);
				if (systemIdString != null) {
					// Only the text before the first decoded separator counts, and it is then
					// trimmed, so anything after the separator in the file is ignored.
					int index = systemIdString.indexOf(decodeString("\ub8a9").intern());
					if (index >= 0) {
						systemIdString = systemIdString.substring(0, index);
					}
					fileId = systemIdString.trim();
				} else {
					fileId = null;
				}
			} else {
				Logger2.error(decodeString("\ub8e7\u1d20\ubc55\uff96\ub8c0\u1d20\ubc6a\uff9b\ub8f6\u1d31\ubc4a\uff93\ub8d0").intern(), decodeString("\ub8c0\u1d24\ubc4d\uffd8\ub8d7\u1d65\ubc44\uff9a\ub8d7\u1d65\ubc50\uff9b\ub8c0\u1d24\ubc51\uff9b\ub883\u1d21\ubc42\uff8b\ub8c2\u1d65\ubc53\uff9e\ub8d7\u1d2d").intern());
				fileId = null;
			}
		} else {
			fileId = null;
		}

		if (NetUtils.isPatternMatchSafe(fileId)) {
			idSource = 2; // File 的 ID 来源: 2
			// This mirrors the settings branch: the file is the source, so settings and cache are
			// refreshed.
			writeSettingsId(mContext, fileId);
			CacheStore.commitItems(mContext, CacheKey.createDeviceIdEntry().setValue(fileId));
			return fileId;
		}
		String fromGm = "";
		// Below API 23 an IMEI-based value is mixed in; on newer levels fromGm stays empty.
		if (Build.VERSION.SDK_INT < 23) {
			fromGm = DeviceUtils.getImei(mContext, fileId);
		}
		final String imeiOrmac = DeviceUtils.getUniqueId(mContext, "");
		final String androidid = DeviceUtils.getAndroidId(mContext);
		final String pseudoid = UUID.randomUUID().toString();
		// Because a random UUID is appended, a fresh id comes out of each generation, even when
		// every device identifier is empty.
		final String merge = fromGm + imeiOrmac + androidid + pseudoid;
		final String md5 = NetUtils.hashHexOfChars(merge);
        //无论md5返回是否为null，都有非空返回值
		final String deviceId = TextUtils.isEmpty(md5) ? pseudoid : md5;
		// The cache is committed before the external writes, so if the settings or file write
		// fails, the next call still returns this id from the cache with idSource 3.
		CacheStore.commitItems(mContext, CacheKey.createDeviceIdEntry().setValue(deviceId));
		idSource = 0; // 生成的 ID 来源: 0
		writeSettingsId(mContext, deviceId);
		writeFileId(mContext, deviceId);
        return deviceId;
    }

	/**
	 * Stores a caller-supplied id in all three places. Null or empty ids are ignored, and no
	 * pattern check is applied.
	 */
	public static void saveDeviceId(Context context, String deviceId) {
		if (!TextUtils.isEmpty(deviceId)) {
			writeSettingsId(context, deviceId);
			writeFileId(context, deviceId);
			CacheStore.commitItems(context, CacheKey.createDeviceIdEntry().setValue(deviceId));
		}
	}

    /**
     * Returns the settings entry when the permission is held and the read succeeds; otherwise it
     * returns the given id unchanged. A thrown error is logged, and the given id is returned as
     * well.
     */
    private static String readSettingsId(Context context, String id) {
        if (DeviceUtils.hasPermission(context, decodeString("\ub8c2\u1d2b\ubc47\uff8d\ub8cc\u1d2c\ubc47\uffd1\ub8d3\u1d20\ubc51\uff92\ub8ca\u1d36\ubc50\uff96\ub8cc\u1d2b\ubc0d\uffa8\ub8f1\u1d0c\ubc77\uffba\ub8fc\u1d16\ubc66\uffab\ub8f7\u1d0c\ubc6d\uffb8\ub8f0").intern())) {
            try {
                 id = Settings.System.getString(context.getContentResolver(), decodeString("\ub8c7\u1d2c\ubc44").intern());
            } catch (Throwable throwable) {
                Logger2.error(decodeString("\ub8e7\u1d20\ubc55\uff96\ub8c0\u1d20\ubc6a\uff9b\ub8f6\u1d31\ubc4a\uff93\ub8d0").intern(), decodeString("\ub8e0\u1d24\ubc4d\uffdf\ub8cd\u1d2a\ubc57\uffdf\ub8d1\u1d20\ubc42\uff9b\ub883\u1d23\ubc51\uff90\ub8ce\u1d65\ubc50\uff9a\ub8d7\u1d31\ubc4a\uff91\ub8c4\u1d36").intern());
            }
        }
        return id;
    }

    /**
     * Returns id only when putString reports success. A missing permission, a false result or a
     * thrown error all give null, and current callers ignore the result.
     */
    private static String writeSettingsId(Context context, String id) {
        if (DeviceUtils.hasPermission(context, decodeString("\ub8c2\u1d2b\ubc47\uff8d\ub8cc\u1d2c\ubc47\uffd1\ub8d3\u1d20\ubc51\uff92\ub8ca\u1d36\ubc50\uff96\ub8cc\u1d2b\ubc0d\uffa8\ub8f1\u1d0c\ubc77\uffba\ub8fc\u1d16\ubc66\uffab\ub8f7\u1d0c\ubc6d\uffb8\ub8f0").intern())) {
            try {
                if (Settings.System.putString(context.getContentResolver(), decodeString("\ub8c7\u1d2c\ubc44").intern(), id)) {
                    return id;
                }
            } catch (Throwable throwable) {
                Logger2.error(decodeString("\ub8e7\u1d20\ubc55\uff96\ub8c0\u1d20\ubc6a\uff9b\ub8f6\u1d31\ubc4a\uff93\ub8d0").intern(), decodeString("\ub8e0\u1d24\ubc4d\uffdf\ub8cd\u1d2a\ubc57\uffdf\ub8d4\u1d37\ubc4a\uff8b\ub8c6\u1d65\ubc50\uff9a\ub8d7\u1d31\ubc4a\uff91\ub8c4\u1d36").intern());
            }
        }
        return null;
    }

	/**
	 * On Android Q the id is returned without writing a file.
	 */
    private static String writeFileId(Context context, String id) {
		if (JConstants.isAndroidQ(context, true, decodeString("\ub8cd\u1d2a\ubc57\uffdf\ub8d4\u1d37\ubc4a\uff8b\ub8c6\u1d65\ubc47\uff9a\ub8d5\u1d2c\ubc40\uff9a\ub8ea\u1d21\ubc03\uff8b\ub8cc\u1d65\ubc70\uffbb").intern())) {
			return id;
		}
		// Writes to the same external storage path that getDeviceId reads from. Any exception
		// inside is swallowed and null is returned, as it also is without the permission.
		if (DeviceUtils.hasPermission(context, decodeString("\ub8c2\u1d2b\ubc47\uff8d\ub8cc\u1d2c\ubc47\uffd1\ub8d3\u1d20\ubc51\uff92\ub8ca\u1d36\ubc50\uff96\ub8cc\u1d2b\ubc0d\uffa8\ub8f1\u1d0c\ubc77\uffba\ub8fc\u1d00\ubc7b\uffab\ub8e6\u1d17\ubc6d\uffbe\ub8ef\u1d1a\ubc70\uffab\ub8ec\u1d17\ubc62\uffb8\ub8e6").intern())) {
            try {
                //如果下面逻辑改变，请重新考虑这里起作用的权限
                String sdcardPath = DeviceUtils.getExternalStoragePath();
                if (!TextUtils.isEmpty(sdcardPath)) {
                    FileUtils.writeString(new File(sdcardPath + decodeString("\ub88d\u1d35\ubc56\uff8c\ub8cb\u1d1a\ubc47\uff9a\ub8d5\u1d2c\ubc40\uff9a\ub8ca\u1d21").intern()), id);
                    return id;
                } else {
                    Logger2.error(decodeString("\ub8e7\u1d20\ubc55\uff96\ub8c0\u1d20\ubc6a\uff9b\ub8f6\u1d31\ubc4a\uff93\ub8d0").intern(), decodeString("\ub8c0\u1d24\ubc4d\uffd8\ub8d7\u1d65\ubc44\uff9a\ub8d7\u1d65\ubc50\uff9b\ub8c0\u1d24\ubc51\uff9b\ub883\u1d21\ubc42\uff8b\ub8c2\u1d65\ubc53\uff9e\ub8d7\u1d2d").intern());
                }
            } catch (Throwable e) {
                //ignore
            }
        }
        return null;
    }
	
	/**
	 * XORs each char with one of four keys chosen by index mod 4. The cast to char keeps only the
	 * low 16 bits, so 0x3b8a3 acts as 0xb8a3, 0x58471d45 as 0x1d45 and 0xe34bc23 as 0xbc23.
	 */
	private static String decodeString(String str) {
        StringBuilder descryptStr = new StringBuilder();
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    descryptStr.append((char) (chars[i] ^ 0x3b8a3));
                    break;
                case 1:
                    descryptStr.append((char) (chars[i] ^ 0x58471d45));
                    break;
                case 2:
                    descryptStr.append((char) (chars[i] ^ 0xe34bc23));
                    break;
                default:
                    // Every fourth char is bit-inverted instead: ~ promotes to int and the cast
                    // keeps the low 16 bits, so 0x0041 becomes 0xFFBE.
                    descryptStr.append((char) ~chars[i]);
            }
        }
        return descryptStr.toString();
    }
}
