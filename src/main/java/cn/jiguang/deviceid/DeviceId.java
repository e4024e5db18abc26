/*
 * Produces a device identifier. getDeviceId returns a Base64-cached id when it passes isValidId;
 * otherwise loadDeviceId tries, in order, the IMEI, the Android id, a fingerprint and then
 * resolveStoredId. resolveStoredId picks a cached id, a file-backed id from readOrCreateFileId, or
 * a random UUID from getOrCreateUuid. Generated ids are written back to the cache, and the file id
 * also to disk, so later calls return the same value.
 */
package cn.jiguang.deviceid;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import cn.jiguang.cache4.CacheKey;
import cn.jiguang.cache4.CacheStore;
import cn.jiguang.device2.DataReporter;
import cn.jiguang.log.Logger2;
import cn.jiguang.util2.DeviceUtils;
import cn.jiguang.util2.FileUtils;
import cn.jiguang.util2.NetUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public final class DeviceId {

    /**
     * An id starting with any of these four prefixes fails isValidId.
     */
    private static List<String> ignoredPrefixes = new ArrayList<>();
    static {
        ignoredPrefixes.add(decodeString("").intern());
        ignoredPrefixes.add(decodeString("").intern());
        ignoredPrefixes.add(decodeString("").intern());
        ignoredPrefixes.add(decodeString("").intern());
    }
    public static String getDeviceId(Context context) {
        String deviceId = CacheStore.getValue(context, CacheKey.createEncodedDeviceIdEntry());
        // 缓存里的id是Base64编码存储的
        if (!TextUtils.isEmpty(deviceId)) {
            deviceId = new String(Base64.decode(deviceId, Base64.NO_WRAP));
        }

        // 优先使用缓存的id
        if (isValidId(deviceId)) {
            return deviceId;
        }

        // 如果缓存读不到id
        deviceId = loadDeviceId(context);

        // 更新缓存里的id
        if (!TextUtils.isEmpty(deviceId)) {
            // Only a non-empty result is cached, so an empty one makes the next call walk every
            // source again.
            CacheKey<String> entry = CacheKey.createEncodedDeviceIdEntry().setValue(Base64.encodeToString(deviceId.getBytes(), Base64.NO_WRAP));
            CacheStore.commitItems(context, entry);
        }
        return deviceId;
    }

    /**
     * NetUtils.isPatternMatch must accept the id, its length must be at least 10, and no ignored
     * prefix may match. For example, a 9-character id that matches the pattern is still rejected.
     */
    private static boolean isValidId(String id) {
        if (!NetUtils.isPatternMatch(id)) {
            return false;
        }
        if (id.length() < 10) {
            return false;
        }
        for (String str : ignoredPrefixes) {
            if (id.startsWith(str)) {
                return false;
            }
        }
        return true;

    }

    private static String loadDeviceId(Context context) {
        String deviceId = null;
        try {
            deviceId = DeviceInfo.get(context).imei;
            if (isValidId(deviceId)) {
                return deviceId;
            }

            deviceId = DeviceInfo.get(context).androidId;
            // The Android id is also rejected when its lowercase form equals one fixed constant.
            if (isValidId(deviceId) && !decodeString("").intern().equals(deviceId.toLowerCase(Locale.getDefault()))) {
                return deviceId;
            }

            // 到这里就readId不出来了
            if (DataReporter.isReportAllowed(context)) {
                deviceId = DeviceUtils.getDeviceFingerprint(context);
            } else {
                deviceId = "";
            }
            if (!isValidId(deviceId)) {
                deviceId = resolveStoredId(context);
                if (deviceId == null) {
                    // A null result is replaced by a constant, which must still pass isValidId
                    // below; otherwise the method returns an empty string.
                    deviceId = decodeString("").intern();
                }
            }
            if (isValidId(deviceId)) {
                return deviceId;
            }
        } catch (Exception e) {
            Logger2.debugWithThrowable(decodeString("").intern(), "", e);
            // An exception in any step above, including in resolveStoredId, leads to one more
            // resolveStoredId attempt.
            deviceId = resolveStoredId(context);
            if (isValidId(deviceId)) {
                return deviceId;
            }
        }
        return "";
    }

    private static String resolveStoredId(Context context) {
        Logger2.debug(decodeString("").intern(), decodeString("").intern());
        // 先尝试读取一次之前存储的id
        String deviceId = CacheStore.loadValue(context, CacheKey.createDeviceIdEntry());
        if (!NetUtils.isBlank(deviceId)) {
            // 提前检测结束
            return deviceId;
        }

        // 外部存储不可用时退回到随机uuid
        if (!DeviceUtils.isExternalStorageMounted()) {
            // getOrCreateUuid stores its UUID under the same key that was read above, so the early
            // check returns it on later calls.
            return getOrCreateUuid(context);
        }

        deviceId = CacheStore.getValue(context, CacheKey.createFileDeviceIdEntry());

        if (TextUtils.isEmpty(deviceId)) {
            // From API 23 on, both runtime permissions must be granted before the file is touched.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!DeviceUtils.hasPermission(context, decodeString("").intern())
                        || !DeviceUtils.hasPermission(context, decodeString("").intern())) {
                    // 没权限了，只能用uuid了
                    return getOrCreateUuid(context);
                }
            }
            deviceId = readOrCreateFileId(context);
        }
        return deviceId;
    }

    private static String readOrCreateFileId(Context context) {
        String filePath = null;

        String storagePath = DeviceUtils.getExternalStoragePath();
        if (storagePath != null) {
            filePath = storagePath + decodeString("").intern();
        }
        File file = null;
        if (!NetUtils.isBlank(filePath)) {
            file = new File(filePath);
        }
        // 如果文件还在，从文件读出id，并存储到缓存
        String deviceId = FileUtils.readString(file);
        if (!TextUtils.isEmpty(deviceId)) {
            CacheStore.commitItems(context, CacheKey.createFileDeviceIdEntry().setValue(deviceId));
            Logger2.info(decodeString("").intern(), new StringBuilder(decodeString("").intern()).append(deviceId).toString());
            return deviceId;
        } else {
            // 生成新id 再写入缓存
            deviceId = NetUtils.hashHexByTable(UUID.nameUUIDFromBytes((System.currentTimeMillis() + "").getBytes()).toString());
            // The cache entry is committed before the file is written.
            CacheStore.commitItems(context, CacheKey.createFileDeviceIdEntry().setValue(deviceId));
            // 然后生成文件
            FileUtils.writeString(file, deviceId);
            return deviceId;
        }
    }

    private static String getOrCreateUuid(Context context) {
        CacheKey<String> key = CacheKey.createDeviceIdEntry();
        // 去缓存读 没读出来就生成新的uuid并存入缓存
        String deviceId = CacheStore.loadValue(context, key);
        // Only null triggers a new UUID; a stored empty string is returned as it is.
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            CacheStore.commitItems(context, key.setValue(deviceId));
        }
        return deviceId;
    }

    // 解码混淆过的字符串常量
    private static String decodeString(String cipherText) {
        // Same index-modulo-4 scheme as the other decoders, with its own XOR constants.
        StringBuilder sb = new StringBuilder();
        char[] chars = cipherText.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (chars[i] ^ 0x364ca));
                    break;
                case 1:
                    sb.append((char) (chars[i] ^ 0x582a6a21));
                    break;
                case 2:
                    sb.append((char) (chars[i] ^ 0x4f5600ae));
                    break;
                default:
                    sb.append((char) (~chars[i]));
            }
        }
        return sb.toString();
    }
}
