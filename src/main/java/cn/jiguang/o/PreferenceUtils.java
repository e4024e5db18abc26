/*
 * Keeps small pieces of state, namely counters, timestamps, flags, strings and per-key intervals,
 * in one private SharedPreferences file that getPrefs opens lazily the first time any public
 * method runs. Key names come from decode. Per-caller keys join the caller's key with such a
 * constant through concat. isExpired and isExpiredByInterval check whether the time elapsed since
 * a stored timestamp exceeds an interval; when no interval is stored, that interval falls back to
 * the in-memory intervals table. Writes use apply, so the new value is visible in memory at once
 * and reaches disk asynchronously.
 */
package cn.jiguang.o;

import android.content.Context;
import android.content.SharedPreferences;

import cn.jiguang.log.Logger2;

import java.util.HashMap;

public final class PreferenceUtils {

    /**
     * Null until the first getPrefs call; after that every method reuses this handle, and the
     * context passed to later calls is not used to reopen it.
     */
    private static SharedPreferences prefs;
    /**
     * Fallback intervals in milliseconds, keyed by prefix plus suffix; filled in the same block
     * that opens prefs and read only through getDefaultInterval.
     */
    private static HashMap<String, Long> intervals;

    public static int getInt(Context context) {
        // Returns 1 when the key has never been written.
        return getPrefs(context).getInt(decode("").intern(), 1);
    }

    /**
     * Argument order matters: (key, suffix) and (prefix, key) produce different names.
     */
    private static String concat(String roaring, String animals) {
        return roaring + animals;
    }

    public static void setInt(Context context, int i) {
        getPrefs(context).edit().putInt(decode("").intern(), i).apply();
    }

    public static void setLong(Context context, long l) {
        getPrefs(context).edit().putLong(decode("").intern(), l).apply();
    }

    public static void setIntFor(Context context, String key, int i) {
        // The key is a constant prefix followed by a second constant and the caller's key;
        // getIntFor builds it the same way, so a value written here is read back there.
        String s = new StringBuilder(decode("").intern()).append(key).toString();
        String k = concat(decode("").intern(), s);
        getPrefs(context).edit().putInt(k, i).apply();
    }

    public static void setLongFor(Context context, String key, long l) {
        // Negative values are dropped without storing or logging anything.
        if (l < 0)
            return;

        // For keys containing the marker constant, a value larger than the interval currently in
        // effect for that key (the stored one, or the table default) is refused.
        if (key.contains(decode("").intern()) && (l > getIntervalFor(context, key))) {
            return;
        }

        String k = concat(key, decode("").intern());

        String logKey = new StringBuilder(decode("").intern()).append(key).append(decode("").intern()).append(l).toString();
        // Logs the key and value before writing, so refused values above never appear in the log.
        Logger2.debug(decode("").intern(), logKey);

        getPrefs(context).edit().putLong(k, l).apply();
    }

    public static void setStringFor(Context context, String key, String value) {
        String k = concat(decode("").intern(), key);
        getPrefs(context).edit().putString(k, value).apply();
    }

    public static void setBooleanFor(Context context, String key, boolean flag) {
        String k = concat(key, decode("").intern());
        getPrefs(context).edit().putBoolean(k, flag).apply();
    }

    public static void setBoolean(Context context, boolean flag) {
        getPrefs(context).edit().putBoolean(decode("").intern(), flag).apply();
    }

    public static boolean isExpired(Context context, String key) {
        long now = System.currentTimeMillis();
        long lastKey = getTimeFor(context, key);
        String k = concat(key, decode("").intern());
        // With no entry in the table the default is 0, so any positive elapsed time counts as
        // expired.
        long defaultInterval = getDefaultInterval(key, decode("").intern());
        long interval = getPrefs(context).getLong(k, defaultInterval);
        // Example: now 10,000,000, last 9,000,000, interval 3,600,000 gives 1,000,000, which is
        // not greater, so false. A never-recorded key reads 0, so the elapsed time equals now and
        // exceeds any interval shorter than the current epoch time.
        boolean result = now - lastKey > interval;

        String logKey = new StringBuilder(decode("").intern()).append(key).append(decode("").intern())
                .append(result).append(decode("").intern())
                .append(now).append(decode("").intern())
                .append(lastKey).append(decode("").intern())
                .append(interval).toString();
        Logger2.debug(decode("").intern(), logKey);

        return result;
    }

    public static int getCount(Context context) {
        // Like getInt, a missing key yields 1 rather than 0.
        return getPrefs(context).getInt(decode("").intern(), 1);
    }

    private static long getDefaultInterval(String prefix, String suffix) {
        // A missing pair makes get return null, and unboxing that null throws
        // NullPointerException, which is turned into 0. The same happens if intervals has not been
        // created yet, because getIntervalFor calls this before its own getPrefs.
        try {
            return intervals.get(concat(prefix, suffix));
        } catch (NullPointerException ne) {
            return 0;
        }
    }

    public static void setCount(Context context, int count) {
        getPrefs(context).edit().putInt(decode("").intern(), count).apply();
    }

    public static void setTimestamp(Context context, long timestamp) {
        getPrefs(context).edit().putLong(decode("").intern(), timestamp).apply();
    }

    public static void setTimestampFor(Context context, String key, long timestamp) {
        // Same rule as setLongFor: a negative timestamp is ignored.
        if (timestamp < 0)
            return;

        String k = concat(key, decode("").intern());
        String logKey = new StringBuilder(decode("").intern()).append(key).append(decode("").intern()).append(timestamp).toString();
        Logger2.debug(decode("").intern(), logKey);
        getPrefs(context).edit().putLong(k, timestamp).apply();
    }

    public static void setFlagFor(Context context, String key, boolean flag) {
        String k = concat(key, decode("").intern());
        getPrefs(context).edit().putBoolean(k, flag).apply();
    }

    public static boolean isExpiredByInterval(Context context, String key) {
        long now = System.currentTimeMillis();
        // The timestamp is read under the key that recordTimeFor writes, and the interval comes
        // from getIntervalFor.
        long lastKey = getLastTime(context, key);
        long interval = getIntervalFor(context, key);
        boolean result = now - lastKey > interval;

        String logKey = new StringBuilder(decode("").intern()).append(key).append(decode("").intern())
                .append(result).append(decode("").intern())
                .append(now).append(decode("").intern())
                .append(lastKey).append(decode("").intern())
                .append(interval).toString();
        Logger2.debug(decode("").intern(), logKey);
        return result;
    }

    public static void recordTime(Context context, String time) {
        // Names containing the marker constant are skipped, unless the name equals one specific
        // constant.
        if (time.contains(decode("").intern()) && !time.equals(decode("").intern())) {
            return;
        }

        String key = concat(time, decode("").intern());
        // Records wall-clock milliseconds, the same clock isExpired compares against.
        long now = System.currentTimeMillis();
        String timeFor = new StringBuilder(decode("").intern()).append(time).append(decode("").intern()).toString();
        Logger2.debug(decode("").intern(), timeFor);
        getPrefs(context).edit().putLong(key, now).apply();
    }

    public static boolean getFlag(Context context) {
        return getPrefs(context).getBoolean(decode("").intern(), false);
    }

    public static long getTimeFor(Context context, String timeStr) {
        String key = concat(timeStr, decode("").intern());
        // 0 when never recorded, which callers comparing elapsed time treat as very old.
        return getPrefs(context).getLong(key, 0);
    }

    public static String getStringKey(Context context) {
        String d = concat(decode("").intern(), decode("").intern());
        return getPrefs(context).getString(d, "");
    }

    public static String getString(Context context) {
        return getPrefs(context).getString(decode("").intern(), "");
    }

    public static void recordTimeFor(Context context, String key) {
        String timeFor = new StringBuilder(decode("").intern()).append(key).append(decode("").intern()).toString();
        Logger2.debug(decode("").intern(), timeFor);
        long now = System.currentTimeMillis();
        String d = concat(key, decode("").intern());
        getPrefs(context).edit().putLong(d, now).apply();
    }

    public static long getLastTime(Context context, String key) {
        String k = concat(key, decode("").intern());
        return getPrefs(context).getLong(k, 0);
    }

    public static String getString2(Context context) {
        return getPrefs(context).getString(decode("").intern(), "");
    }

    public static long getIntervalFor(Context context, String time) {
        String key = concat(time, decode("").intern());
        long defaultInterval = getDefaultInterval(time, decode("").intern());
        // A stored value wins; otherwise the table default for time plus suffix is used, or 0 if
        // there is none.
        return getPrefs(context).getLong(key, defaultInterval);
    }

    public static String getString3(Context context) {
        return getPrefs(context).getString(decode("").intern(), "");
    }

    public static String getString4(Context context) {
        return getPrefs(context).getString(decode("").intern(), "");
    }

    public static boolean getFlagFor(Context context, String key) {
        String k = concat(key, decode("").intern());
        // The default is false for one specific key and true for every other key.
        return getPrefs(context).getBoolean(k, key.equals(decode("").intern()) ? false : true);
    }

    public static long getLong(Context context) {
        return getPrefs(context).getLong(decode("").intern(), 0);
    }

    public static boolean getBooleanFor(Context context, String key) {
        String k = concat(key, decode("").intern());
        // Unlike isSet, an unwritten flag reads as true.
        return getPrefs(context).getBoolean(k, true);
    }

    public static long getLong2(Context context) {
        return getPrefs(context).getLong(decode("").intern(), 0);
    }

    public static String getStringFor(Context context, String key) {
        String k = concat(decode("").intern(), key);
        // A missing entry returns a decode constant rather than null.
        return getPrefs(context).getString(k, decode("").intern());
    }

    public static int getIntFor(Context context, String key) {
        String s = new StringBuilder(decode("").intern()).append(key).toString();
        String k = concat(decode("").intern(), s);
        return getPrefs(context).getInt(k, 0);
    }

    public static void clearAll(Context context) {
        // Clears only these four fixed keys; per-key entries written by the *For methods stay in
        // the file.
        getPrefs(context).edit().remove(decode("").intern())
                .remove(decode("").intern())
                .remove(decode("").intern())
                .remove(decode("").intern()).apply();
    }

    private static SharedPreferences getPrefs(Context context) {
        if (null == prefs) {
            // MODE_PRIVATE limits the file to this application's UID.
            prefs = context.getSharedPreferences(decode("").intern(), Context.MODE_PRIVATE);
            // default intervals in milliseconds, used when no value is stored yet
            intervals = new HashMap<>();

            // 15 * 60 * 1000 = 900,000 ms; the other lines give one hour (3,600,000), one day
            // (86,400,000) and one week (604,800,000).
            intervals.put(concat(decode("").intern(), decode("").intern()), 15 * 60 * 1000l);
            intervals.put(concat(decode("").intern(), decode("").intern()), 60 * 60 * 1000l);
            intervals.put(concat(decode("").intern(), decode("").intern()), 60 * 60 * 1000l);
            intervals.put(concat(decode("").intern(), decode("").intern()), 60 * 60 * 1000l);
            intervals.put(concat(decode("").intern(), decode("").intern()), 60 * 60 * 1000l);
            intervals.put(concat(decode("").intern(), decode("").intern()), 24 * 60 * 60 * 1000l);
            intervals.put(concat(decode("").intern(), decode("").intern()), 60 * 60 * 1000l);
            intervals.put(concat(decode("").intern(), decode("").intern()), 60 * 60 * 1000l);
            intervals.put(concat(decode("").intern(), decode("").intern()), 60 * 60 * 1000l);
            intervals.put(concat(decode("").intern(), decode("").intern()), 7 * 24 * 60 * 60 * 1000l);

            intervals.put(concat(decode("").intern(), decode("").intern()), 60 * 60 * 1000l);
        }
        return prefs;
    }

    public static void removeKey(Context context, String key) {
        // Removes the key exactly as given, with no prefix or suffix, so callers must pass the
        // full composite name.
        getPrefs(context).edit().remove(key).apply();
    }

    public static void setTrue(Context context, String key) {
        String k = concat(decode("").intern(), key);
        getPrefs(context).edit().putBoolean(k, true).apply();
    }

    public static boolean isSet(Context context, String key) {
        // Reads the key written by setTrue; false until that has run.
        String k = concat(decode("").intern(), key);
        return getPrefs(context).getBoolean(k, false);
    }

    public static void setStringKey(Context context, String d) {
        String k = concat(decode("").intern(), decode("").intern());
        getPrefs(context).edit().putString(k, d).apply();
    }

    public static void setString(Context context, String s) {
        getPrefs(context).edit().putString(decode("").intern(), s).apply();
    }

    public static void logAndSetString(Context context, String s) {
        // Logs a fixed message, not the value being stored.
        Logger2.debug(decode("").intern(), decode("").intern());
        getPrefs(context).edit().putString(decode("").intern(), s).apply();
    }

    public static void setString3(Context context, String url) {
        getPrefs(context).edit().putString(decode("").intern(), url).apply();
    }

    public static void setString4(Context context, String val) {
        getPrefs(context).edit().putString(decode("").intern(), val).apply();
    }

    // reverses the position-dependent XOR applied to string constants
    private static String decode(String str) {
        StringBuilder decode = new StringBuilder();
        // Each character is transformed according to its index mod 4. Indices 0 to 2 XOR the
        // character with an int constant, and the cast to char keeps only the low 16 bits; for
        // example index 5 gives 1, so only 0xb540 of 0x5854b540 takes effect. Index 3 takes the
        // bitwise complement. An empty input returns an empty string.
        for (int i = 0, t = 0; i < str.toCharArray().length; i++) {
            t = i % 4;
            switch (t) {
                case 1:
                    decode.append((char) (str.toCharArray()[i] ^ 0x5854b540));
                    break;
                case 2:
                    decode.append((char) (str.toCharArray()[i] ^ 0x1d82b294));
                    break;
                case 0:
                    decode.append((char) (str.toCharArray()[i] ^ 0x3daa6));
                    break;
                default:
                    decode.append((char) (~str.toCharArray()[i]));
                    break;
            }
        }
        return decode.toString();
    }
}
