/*
 * Stores and reads strings in one SharedPreferences file, encrypting each with CipherUtils on
 * write and decrypting it on read; it also keeps an unencrypted boolean flag and a timestamp.
 * Every accessor goes through getPrefs, which caches the instance in a static field on first use,
 * so Context arguments after that are ignored. The string readers return a supplied default
 * whenever the entry is blank or decrypts to an empty string.
 */
package cn.jiguang.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.jiguang.device.CipherUtils;
import cn.jiguang.util2.DeviceUtils;
import cn.jiguang.util2.NetUtils;

public final class PrefStore {

    private static SharedPreferences prefs;

    public static String getStoredValue(Context ctx) {
        return getDecrypted(ctx,
                decodeString("").intern(),
                decodeString("").intern());
    }

    public static String getIndexedValue(Context ctx, int idx) {
        String result = decodeString("").intern();
        // Only indexes 0, 1 and 2 build a key, by appending the index to a fixed base name; for
        // example, idx 2 gives the base followed by "2". Any other index returns the default
        // without reading preferences.
        if (idx >= 0 && idx < 3) {
            return getDecrypted(ctx,
                    new StringBuilder(decodeString("").intern())
                            .append(idx)
                            .toString(),
                    result);
        }
        return result;
    }

    public static void saveValue(Context ctx, String value) {
        // The key is the device's unique id when DeviceUtils returns a non-blank one, otherwise a
        // fixed fallback key; getValueForDevice derives its key the same way, so the two methods
        // read and write the same entry.
        String v = DeviceUtils.getUniqueId(ctx, null);
        putEncrypted(ctx,
                NetUtils.isBlank(v) ? decodeString("").intern() : v,
                value);
    }

    public static void putEncrypted(Context ctx, String key, String value) {
        // apply() writes asynchronously and reports no failure to the caller.
        getPrefs(ctx).edit().putString(key, CipherUtils.encryptString(value)).apply();
    }

    public static void saveFlag(Context ctx, boolean enabled) {
        getPrefs(ctx).edit().putBoolean(decodeString("").intern(), enabled).apply();
    }

    public static String getStoredText(Context ctx) {
        return getDecrypted(ctx,
                decodeString("").intern(),
                decodeString("").intern());
    }

    // Reads and decrypts a stored value; falls back to def when it is missing or cannot be decrypted.
    private static String getDecrypted(Context ctx, String key, String def) {
        String content = getPrefs(ctx).getString(key, "");
        if (NetUtils.isBlank(content)) {
            return def;
        }
        String decrypted = CipherUtils.decryptString(content);
        return !TextUtils.isEmpty(decrypted) ? decrypted : def;
    }

    public static String getFallbackValue(Context ctx) {
        return getDecrypted(ctx,
                decodeString("").intern(),
                decodeString("").intern());
    }

    public static String getValueForDevice(Context ctx) {
        String v = DeviceUtils.getUniqueId(ctx, null);
        return getDecrypted(ctx,
                NetUtils.isBlank(v) ? decodeString("").intern() : v,
                "");
    }

    public static boolean getFlag(Context ctx) {
        // Returns false when the flag has never been saved.
        return getPrefs(ctx).getBoolean(decodeString("").intern(), false);
    }

    public static void saveTimestamp(Context ctx) {
        getPrefs(ctx).edit().putLong(decodeString("").intern(), System.currentTimeMillis()).apply();
    }

    private static SharedPreferences getPrefs(Context ctx) {
        if (prefs == null) {
            // Mode 0 is Context.MODE_PRIVATE, so only this app's uid can open the file.
            prefs = ctx.getSharedPreferences(decodeString("").intern(), 0);
        }
        return prefs;
    }

    // Decodes an obfuscated string literal.
    private static String decodeString(String str) {
        StringBuilder result = new StringBuilder();
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    result.append((char) (chars[i] ^ 0x2de09));
                    break;
                case 1:
                    result.append((char) (chars[i] ^ 0x56cc772b));
                    break;
                case 2:
                    result.append((char) (chars[i] ^ 0xe269ad8f));
                    break;
                default:
                    result.append((char) (~chars[i]));
                    break;
            }
        }
        return result.toString();
    }

}
