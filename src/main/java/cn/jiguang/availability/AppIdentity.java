/*
 * Reads the app's identity from its manifest meta-data and package info (an app key, a channel, a
 * cached id, and a version name and code) and keeps most of them in static fields so later calls
 * skip the package manager. checkEnvironment uses these values to test the setup in order: the key
 * must be present and 24 characters long, the cached id is loaded, a custom permission is checked
 * when ModuleProbe reports a module, required permissions must be granted, and optional ones only
 * produce warnings. All log, notification, key and permission strings are produced at runtime by
 * decode.
 */
package cn.jiguang.availability;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import cn.jiguang.boot.Constants;
import cn.jiguang.cache4.CacheKey;
import cn.jiguang.cache4.CacheStore;
import cn.jiguang.log.Logger2;
import cn.jiguang.util2.DeviceUtils;
import cn.jiguang.util2.NetUtils;

import java.util.ArrayList;
import java.util.Locale;

public final class AppIdentity {
    /**
     * packageList holds permissions that must be granted; optionalPackages and fallbackPackages
     * are only checked for being defined, and a miss there only logs a warning.
     */
    private static final ArrayList<String> packageList;
    private static final ArrayList<String> optionalPackages;
    private static final ArrayList<String> fallbackPackages;
    /**
     * Starts empty, so getAppKey keeps reading the manifest on each call until it finds a
     * non-empty value.
     */
    private static String appKey;
    /**
     * Null means not loaded yet; loadCachedId does its lookup only while this is null.
     */
    private static String cachedId;
    /**
     * Stays null until one read succeeds, so a failed read is retried on the next call.
     */
    private static Pair<String, Integer> versionInfo;

    static {
        packageList = new ArrayList<>();
        optionalPackages = new ArrayList<>();
        appKey = "";

        // Each constant is built by decode and interned once, when the class is initialised.
        packageList.add(decode("").intern());
        packageList.add(decode("").intern());

        optionalPackages.add(decode("").intern());
        optionalPackages.add(decode("").intern());
        optionalPackages.add(decode("").intern());

        fallbackPackages = new ArrayList<>();
        fallbackPackages.add(decode("").intern());
        fallbackPackages.add(decode("").intern());
        fallbackPackages.add(decode("").intern());
        fallbackPackages.add(decode("").intern());
    }

    /**
     * Reads the key from manifest meta-data and lowercases it with the default locale. A null
     * context only logs and returns the current value, and any exception is ignored, leaving the
     * key empty for the next attempt.
     */
    public static String getAppKey(Context context) {
        if (TextUtils.isEmpty(appKey)) {
            try {
                if (context != null) {
                    ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                    if (applicationInfo != null && applicationInfo.metaData != null) {
                        appKey = getMetaString(applicationInfo.metaData, decode("").intern());
                        if (!TextUtils.isEmpty(appKey)) {
                            appKey = appKey.toLowerCase(Locale.getDefault());
                        }
                    }

                } else {
                    Logger2.debug(decode("").intern(), decode("").intern());
                }
            } catch (Throwable th) {
            }
        }
        return appKey;
    }

    /** The app's channel, as its manifest's meta-data gives it. */
    public static String getChannel(Context context) {
        // A null context or failed lookup lands in the catch and yields null; unlike the key, the
        // channel is read fresh on every call.
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return applicationInfo.metaData == null ? null : getMetaString(applicationInfo.metaData, decode("").intern());
        } catch (Throwable th) {
            return null;
        }
    }

    /**
     * Any meta-data type is turned into text through toString, so an integer entry 123 becomes
     * "123"; a null bundle or missing key gives null.
     */
    public static String getMetaString(Bundle meta, String key) {
        if (meta == null) {
            return null;
        }
        Object value = meta.get(key);
        if (value == null) {
            return null;
        }

        return value.toString();
    }

    /**
     * Sets memory first, then persists. The following loadCachedId returns at once unless id is
     * null, in which case it falls back to the store or the manifest.
     */
    public static void setCachedId(Context context, String id) {
        cachedId = id;
        CacheStore.commitItems(context, CacheKey.createEmptyStringEntryL().setValue(cachedId));
        loadCachedId(context);
    }

    /**
     * Looks in memory, then the cache store, then manifest meta-data, where the value is passed
     * through NetUtils.stripMatches. A value taken from the manifest is not written back to the
     * store.
     */
    public static String loadCachedId(Context context) {
        if (cachedId == null && context != null) {
            try {
                cachedId = CacheStore.loadValue(context, CacheKey.createEmptyStringEntryL());
                StringBuilder stringBuilder;
                if (cachedId != null) {
                    stringBuilder = new StringBuilder(decode("").intern());
                    stringBuilder.append(cachedId);
                    Logger2.debugDirect(decode("").intern(), stringBuilder.toString());
                } else {
                    ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                    if (applicationInfo != null && applicationInfo.metaData != null) {
                        cachedId = getMetaString(applicationInfo.metaData, decode("").intern());
                        if (!TextUtils.isEmpty(cachedId)) {
                            cachedId = NetUtils.stripMatches(cachedId);
                        }
                    }
                    stringBuilder = new StringBuilder(decode("").intern());
                    stringBuilder.append(cachedId);
                    Logger2.debugDirect(decode("").intern(), stringBuilder.toString());
                }
            } catch (Throwable th) {
            }
        }

        return cachedId;
    }

    public static Pair<String, Integer> getVersionInfo(Context context) {
        if (versionInfo == null) {
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                String version = info.versionName;
                // Caps the version name at 30 characters, so a 40-character name keeps only its
                // first 30.
                if (version != null && version.length() > 30) {
                    version = version.substring(0, 30);
                }

                versionInfo = new Pair<>(version, info.versionCode);
            } catch (Throwable e) {
                // On failure versionInfo stays null, which is what this call returns.
                Logger2.debugDirect(decode("").intern(), decode("").intern());
            }
        }
        return versionInfo;
    }

    /**
     * Returns false at the first failed check, so the later checks run only when the earlier ones
     * pass.
     */
    public static boolean checkEnvironment(Context context) {
        String appKey = getAppKey(context);

        // 检测 Appkey
        if (TextUtils.isEmpty(appKey)) {
            Logger2.errorDirect(decode("").intern(), decode("").intern());
            DeviceUtils.showNotification(context, decode("").intern(), -1);

            return false;
        } else if (appKey.length() != 24) {
            Logger2.errorDirect(decode("").intern(), decode("").intern() + appKey + decode("").intern());
            DeviceUtils.showNotification(context, decode("").intern() + appKey + decode("").intern(), -1);

            return false;
        }

        // 加载本地
        loadCachedId(context);

        // 检测自定义权限
        if (ModuleProbe.getInstance().getAvailable1() || ModuleProbe.getInstance().getAvailable2()) {
            // Builds the permission from the package name plus a suffix. It must be defined in the
            // manifest, and adding it to packageList makes the loop below also require that it be
            // granted.
            String appPermision = context.getPackageName() + Constants.permissionSuffix;
            if (!DeviceUtils.isPermissionDefined(context, appPermision)) {
                Logger2.errorDirect(decode("").intern(), decode("").intern() + appPermision);

                return false;
            }

            packageList.add(appPermision);
        }

        // Each required permission must be granted; the first one missing ends the check with
        // false.
        for (String perm : packageList) {
            if (!DeviceUtils.hasPermission(context, perm)) {
                Logger2.errorDirect(decode("").intern(), decode("").intern() + perm);

                return false;
            }
        }

        // Below API level 23, one more permission has to be granted.
        if (Build.VERSION.SDK_INT < 23 && !DeviceUtils.hasPermission(context, decode("").intern())) {
            Logger2.errorDirect(decode("").intern(), decode("").intern());

            return false;
        }

        // Missing optional and fallback definitions are only logged, so they never make the check
        // fail.
        for (String perm : optionalPackages) {
            if (!DeviceUtils.isPermissionDefined(context, perm)) {
                Logger2.warn(decode("").intern(), decode("").intern() + perm);
            }
        }
        for (String perm : fallbackPackages) {
            if (!DeviceUtils.isPermissionDefined(context, perm)) {
                Logger2.warn(decode("").intern(), decode("").intern() + perm + decode("").intern());
            }
        }

        return true;
    }

    /**
     * Transforms each character by its index modulo 4: indexes 0 to 2 XOR it with their own
     * constant and index 3 takes its bitwise complement. The cast to char keeps only the low 16
     * bits, and the output has the same length as the input.
     */
    private static String decode(String s) {
        StringBuilder buf = new StringBuilder();
        char[] chars = s.toCharArray();

        for (int n = 0; n < chars.length; n++) {
            switch (n % 4) {
                case 0:
                    buf.append((char) (chars[n] ^ 0x36266));
                    break;
                case 1:
                    buf.append((char) (chars[n] ^ 0x582a0205));
                    break;
                case 2:
                    buf.append((char) (chars[n] ^ 0x4f2d7484));
                    break;
                default:
                    buf.append((char) (~chars[n]));
            }
        }

        return buf.toString();
    }

}
