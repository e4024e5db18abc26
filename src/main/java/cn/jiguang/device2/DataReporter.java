/*
 * Supports reporting: it loads a JSON object from a file under the app directory, stamps a report
 * body with server-aligned seconds, an id and a cached value, registers activity lifecycle
 * callbacks in the main process, forwards one intent action to JCoreManager, and reads single
 * values from CacheStore. Most methods catch Throwable and log instead of throwing, returning null
 * or a partly filled object. fillReportFields uses StatsHelper.toServerSeconds, so its timestamp
 * follows whatever offset StatsHelper has saved. The lifecycle hook shares its state with other
 * code through the JConstants flag, and isReportAllowed shares its state through CacheStore
 * entries.
 */
package cn.jiguang.device2;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jiguang.log.Logger2;
import cn.jiguang.analytics.page.ActivityLifecycle;
import cn.jiguang.api.JCoreManager;
import cn.jiguang.util2.DeviceUtils;
import cn.jiguang.util2.FileUtils;
import cn.jiguang.util2.NetUtils;
import cn.jiguang.internal.JConstants;
import cn.jiguang.cache4.CacheKey;
import cn.jiguang.cache4.CacheStore;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class DataReporter {

    /**
     * Returns null for an empty path, blank file content or any failure, including malformed JSON.
     * The content is trimmed before parsing, so leading or trailing whitespace does not break the
     * parse.
     */
    public static JSONObject loadJsonFile(Context context, String path) {
        String tag = decodeText("").intern();
        try {
            if (TextUtils.isEmpty(path)) {
                Logger2.debug(tag, decodeText("").intern());
                return null;
            }
            File target = FileUtils.fileInAppDir(context, path);
            String content = FileUtils.readString(target);

            if (NetUtils.isBlank(content)) {
                Logger2.debug(tag, decodeText("").intern());
                return null;
            }
            return new JSONObject(content.trim());
        } catch (Throwable e) {
            String message = new StringBuilder(decodeText("").intern())
                    .append(path)
                    .append(decodeText("").intern())
                    .append(e)
                    .toString();
            Logger2.debug(tag, message);
            return null;
        }
    }

    public static JSONObject fillReportFields(Context context, JSONObject body, String reportId) {
        // A null body yields a fresh object; otherwise the caller's object is changed in place and
        // returned.
        JSONObject result = body == null ? new JSONObject() : body;
        try {
            // Local milliseconds plus the server offset, divided down to seconds; for example
            // 1,000,000 ms with an offset of 5,000 gives 1005.
            result.put(decodeText("").intern(), StatsHelper.toServerSeconds(context, System.currentTimeMillis()));
            result.put(decodeText("").intern(), reportId);

            result.put(decodeText("").intern(), CacheStore.getValue(context, CacheKey.createEmptyStringEntryM()));
        } catch (JSONException e) {
            String message = new StringBuilder(decodeText("").intern()).append(e).toString();
            Logger2.warn(decodeText("").intern(), message);
        }
        return result;
    }

    /**
     * Synchronized so two callers cannot both pass the flag check and register the callbacks
     * twice.
     */
    public static synchronized void registerLifecycleHook(Context context) {
        try {
            // Goes on only while the flag still marks the hook as failed, on API 14 or later, and
            // for an Application context, which the cast below needs.
            if (!(JConstants.isInstrumentationHookFailed && Build.VERSION.SDK_INT >= 14
                    && context instanceof Application)) {
                return;
            }
            String processName = DeviceUtils.getProcessName(context);
            String packageName = context.getPackageName();

            // Registers only in the process whose name equals the package name; other processes
            // log and leave the flag set, so a later call from that process can still register.
            if (processName != null && packageName != null && context.getPackageName().equals(processName)) {
                // The flag is cleared before registering so later calls stop at the guard; if
                // registration throws, the catch sets it back to true and allows a retry.
                JConstants.isInstrumentationHookFailed = false;
                ((Application) context).registerActivityLifecycleCallbacks(new ActivityLifecycle());
                String successText = new StringBuilder(decodeText("").intern())
                        .append(packageName)
                        .append(decodeText("").intern())
                        .append(processName)
                        .toString();
                Logger2.debug(decodeText("").intern(), successText);
            } else {
                String skipText = new StringBuilder(decodeText("").intern()).append(processName).toString();
                Logger2.debug(decodeText("").intern(), skipText);
            }
        } catch (Throwable e) {
            String errorText = new StringBuilder(decodeText("").intern()).append(e).toString();
            Logger2.warnDirect(decodeText("").intern(), errorText);
            JConstants.isInstrumentationHookFailed = true;
        }
    }

    public static void handleIntentEvent(Context context, Intent intent) {
        String tag = decodeText("").intern();
        try {
            // Only one action is forwarded. For a null intent, the log uses a fixed text instead
            // of calling getAction.
            if (intent == null || !decodeText("").intern().equals(intent.getAction())) {
                String message = new StringBuilder(decodeText("").intern())
                        .append(intent == null ? decodeText("").intern() : intent.getAction())
                        .toString();
                Logger2.debug(tag, message);
                return;
            }

            Bundle bundle = intent.getExtras();
            // Passes the extras bundle, which may be null, unchanged, with the fixed code 3.
            JCoreManager.onEvent(context, decodeText("").intern(), 3,
                    decodeText("").intern(), bundle);
        } catch (Throwable e) {
            String message = new StringBuilder(decodeText("").intern()).append(e.getMessage()).toString();
            Logger2.warn(tag, message);
        }
    }

    public static String getAppKey(Context context) {
        return CacheStore.getValue(context, CacheKey.createClearableEmptyStringEntryD());
    }

    public static String getRegistrationId(Context context) {
        return CacheStore.getValue(context, CacheKey.createEmptyStringEntryM());
    }

    public static long getLastTimestamp(Context context) {
        return CacheStore.getValue(context, CacheKey.createZeroLongClearableEntry());
    }

    public static String getSdkVersion(Context context) {
        return CacheStore.getValue(context, CacheKey.createClearableEmptyStringEntry());
    }

    public static String getProfileValue(Context context) {
        return CacheStore.getValue(context, CacheKey.createClearableEmptyStringEntryE());
    }

    public static Object getDeviceInfoMap(Context context) {
        // Builds a new map on each call from three cached profile values, a string, a long and an
        // int, stored under fixed keys.
        Map<String, Object> info = new HashMap<>();
        String appInfo = CacheStore.getValue(context, CacheKey.createSharedProfileEntry());
        long bootTime = CacheStore.getValue(context, CacheKey.createSharedProfileLongEntry());
        int friendCount = CacheStore.getValue(context, CacheKey.createSharedProfileIntEntry());

        info.put(decodeText("").intern(), appInfo);
        info.put(decodeText("").intern(), bootTime);
        info.put(decodeText("").intern(), friendCount);
        return info;
    }

    public static int getConnectionState(Context context) {
        return CacheStore.getValue(context, CacheKey.createClearableNegativeIntEntry());
    }

    public static boolean canReadSsid(Context context) {
        // Checks only the Wi-Fi state permission, not whether an SSID can actually be read right
        // now.
        return DeviceUtils.hasPermission(context, "android.permission.ACCESS_WIFI_STATE");
    }

    public static boolean isReportAllowed(Context context) {
        String tag = decodeText("").intern();
        String enter = decodeText("").intern();
        Logger2.debug(tag, enter);

        // A stored false blocks reporting at once; null counts as no setting and falls through to
        // the time check.
        Boolean nativeResult = CacheStore.getValue(context, CacheKey.createPreferencesBooleanEntry());
        if (nativeResult != null && !nativeResult) {
            String blockedReason = decodeText("").intern();
            Logger2.debugDirect(tag, blockedReason);
            return false;
        }

        long lastLimit = CacheStore.getValue(context, CacheKey.createPreferencesLongEntryX());
        long currentLimit = CacheStore.getValue(context, CacheKey.createPreferencesLongEntry());

        String limitLog = new StringBuilder(decodeText("").intern())
                .append(currentLimit)
                .append(decodeText("").intern())
                .append(lastLimit)
                .toString();
        Logger2.debug(tag, limitLog);

        // With both values positive, reporting is allowed only once now passes their sum; for
        // example 1,000 and 500 allow it after 1,500. With only currentLimit positive, it is
        // always allowed.
        if (currentLimit > 0) {
            if (lastLimit > 0) {
                return System.currentTimeMillis() > currentLimit + lastLimit;
            }
            return true;
        } else {
            // A non-positive currentLimit is replaced with the present time. This call then allows
            // reporting only when lastLimit is also non-positive.
            long reset = System.currentTimeMillis();
            CacheStore.commitItems(context, CacheKey.createPreferencesLongEntry().setValue(reset));
            return !(lastLimit > 0);
        }
    }

    public static int getStatusCode(Context context) {
        // Reads the same int profile entry that getDeviceInfoMap stores as its third value.
        Integer value = CacheStore.getValue(context, CacheKey.createSharedProfileIntEntry());
        return value;
    }

    // Decodes an obfuscated string literal.
    private static String decodeText(String raw) {
        // XORs each char with one of three constants picked by position mod 4, and inverts every
        // fourth char. The char cast keeps only the low 16 bits, and the output length equals the
        // input length.
        StringBuilder plain = new StringBuilder();
        char[] chars = raw.toCharArray();

        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    plain.append((char) (chars[i] ^ 0x31039));
                    break;
                case 1:
                    plain.append((char) (chars[i] ^ 0x580d5e40));
                    break;
                case 2:
                    plain.append((char) (chars[i] ^ 0xe73cf1ec));
                    break;
                default:
                    plain.append((char) (~chars[i]));
                    break;
            }
        }
        return plain.toString();
    }
}
