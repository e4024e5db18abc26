/*
 * Keeps push-related settings in one SharedPreferences file, which every method reaches through
 * getPreferences; that method opens the file lazily from the first Context it is given and keeps
 * it as static state. Most setters write one value under a key computed by unscramble and use
 * apply(), so the write is asynchronous. setPushState uses commit() instead. getInt2, getLong2,
 * getIntOrDefault and getStringWithSuffix treat a sentinel or empty result as missing, read the
 * same key from a file opened by name through mContext.getSharedPreferences, and write what they
 * get back through a setter. saveTimeLimit stores a start time and a window length, and isExpired
 * compares two stored longs against the clock.
 */
package cn.jpush.android.cache2;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.helper.Logger;

public class PushSwitch {
    /**
     * Shared by every method below. It is null until initPreferences runs, either called directly
     * or on first use through getPreferences.
     */
    private static SharedPreferences preferences;

    public static void initPreferences(Context context) {
        // Mode 0 is Context.MODE_PRIVATE. Any handle opened earlier is replaced without a check.
        preferences = context.getSharedPreferences(unscramble("").intern(), 0);
    }

    public static void saveInt(Context mContext, int notificationNum) {
        getPreferences(mContext).edit().putInt(unscramble("").intern(), notificationNum).apply();
    }

    public static void saveTimeLimit(Context mContext, long limitTime) {
        String logKey = unscramble("").intern();
        // A negative limit is only logged as a warning, and nothing is stored.
        if (limitTime < 0) {
            String mes = unscramble("").intern();
            Logger.w(logKey, mes);
            return;
        }
        // The limit is in seconds and capped at 1800. For example, 3600 is logged and stored as
        // 1800.
        if (limitTime > 1800) {
            String mes2 = unscramble("").intern();
            Logger.i(logKey, mes2);
            limitTime = 1800;
        }
        SharedPreferences.Editor editor = getPreferences(mContext).edit();
        long nowTime = System.currentTimeMillis();
        String key1 = unscramble("").intern();
        String key2 = unscramble("").intern();
        // The start time is stored in epoch milliseconds and the limit is converted to
        // milliseconds, so 1800 becomes 1,800,000. Both values go through one editor, so a single
        // apply() writes them together.
        editor.putLong(key1, nowTime).putLong(key2, limitTime * 1000).apply();
    }

    public static void saveString(Context mContext, String key) {
        getPreferences(mContext).edit().putString(unscramble("").intern(), key).apply();
    }

    public static void saveStringWithSuffix(Context mContext, String suffix, String key) {
        // The stored key is the unscrambled prefix with suffix appended, which gives one entry per
        // suffix.
        getPreferences(mContext).edit().putString(unscramble("").intern() + suffix, key).apply();
    }

    public static void saveBoolean(Context mContext, boolean enable) {
        getPreferences(mContext).edit().putBoolean(unscramble("").intern(), enable).apply();
    }

    public static int getInt2(Context mContext) {
        // Sp.reload may return null, and in that case the cached handle is used instead.
        SharedPreferences prefs = Sp.reload(mContext, unscramble("").intern());
        if (prefs == null) {
            prefs = getPreferences(mContext);
        }
        String key = unscramble("").intern();
        // The default of -1 marks the key as absent, and any negative stored value is handled the
        // same way.
        int result = prefs.getInt(key, -1);
        if (result < 0) {
            // On a miss the value comes from the named file with a default of 0. It is written
            // back through saveInt, so a key missing from both files yields 0.
            int result2 = mContext.getSharedPreferences(unscramble("").intern(), 0).getInt(key, 0);
            saveInt(mContext, result2);
            return result2;
        }
        return result;
    }

    public static void setInt(Context mContext, int notificationNum) {
        getPreferences(mContext).edit().putInt(unscramble("").intern(), notificationNum).apply();
    }

    public static void setLong(Context mContext, long timeLimit) {
        getPreferences(mContext).edit().putLong(unscramble("").intern(), timeLimit).apply();
    }

    public static void setString(Context mContext, String nextClassName) {
        getPreferences(mContext).edit().putString(unscramble("").intern(), nextClassName).apply();
    }

    public static void setBoolean(Context mContext, boolean enable) {
        getPreferences(mContext).edit().putBoolean(unscramble("").intern(), enable).apply();
    }

    public static long getLong2(Context mContext, long def) {
        SharedPreferences prefs = getPreferences(mContext);
        String key = unscramble("").intern();
        // Because -1 doubles as "absent", a stored -1 cannot be told apart from a missing key and
        // ends up returning def.
        long result = prefs.getLong(key, -1L);
        if (result == -1) {
            // For example, if the main file has no entry and the named file holds 500, then 500 is
            // copied back with setLong and returned. If neither file has it, nothing is written
            // and def is returned.
            long result2 = mContext.getSharedPreferences(unscramble("").intern(), 0).getLong(key, -1L);
            if (result2 != -1) {
                setLong(mContext, result2);
            }
            result = result2;
        }
        return result == -1 ? def : result;
    }

    public static void storeInt(Context mContext, int inAppPopTime) {
        getPreferences(mContext).edit().putInt(unscramble("").intern(), inAppPopTime).apply();
    }

    public static void storeString(Context mContext, String imgUri) {
        getPreferences(mContext).edit().putString(unscramble("").intern(), imgUri).apply();
    }

    public static boolean hasPositiveInt(Context mContext) {
        int lastPopActivitySize = getInt2(mContext);
        // The result is true when the count is 1 or more. A count missing everywhere reads as 0
        // through getInt2 and gives false.
        boolean isPopTooOften = lastPopActivitySize >= 1;
        if (isPopTooOften) {
            String logKey = unscramble("").intern();
            String logMes = unscramble("").intern();
            Logger.dd(logKey, logMes);
        }
        return isPopTooOften;
    }

    public static int getIntOrDefault(Context mContext, int def) {
        SharedPreferences prefs = getPreferences(mContext);
        String key = unscramble("").intern();
        int result = prefs.getInt(key, -1);
        if (result == -1) {
            // This works the same way as getLong2: a value other than -1 is copied back through
            // storeInt, otherwise def is returned.
            int result2 = mContext.getSharedPreferences(unscramble("").intern(), 0).getInt(key, -1);
            if (result2 != -1) {
                storeInt(mContext, result2);
            }
            result = result2;
        }
        return result != -1 ? result : def;
    }

    public static String getString2(Context mContext) {
        return getPreferences(mContext).getString(unscramble("").intern(), null);
    }

    public static String getStringWithSuffix(Context mContext, String suffix) {
        SharedPreferences prefs = getPreferences(mContext);
        String keyMain = unscramble("").intern();
        // The empty-string default means that both a missing key and a stored empty value fall
        // through to the named file.
        String value = prefs.getString(keyMain + suffix, "");
        if (TextUtils.isEmpty(value)) {
            String valueAndroid2 = mContext.getSharedPreferences(unscramble("").intern(), 0).getString(keyMain + suffix, "");
            // The value from the named file is written back even when it is empty, so the next
            // read takes the same path again.
            saveStringWithSuffix(mContext, suffix, valueAndroid2);
            return valueAndroid2;
        }
        return value;
    }

    public static void storeTag(Context mContext, String uriString) {
        getPreferences(mContext).edit().putString(unscramble("").intern(), uriString).apply();
    }

    public static boolean isEnabled(Context mContext) {
        // The default is true, so the switch reads as on until false is saved.
        return getPreferences(mContext).getBoolean(unscramble("").intern(), true);
    }

    public static String getCachedString(Context mContext) {
        return getPreferences(mContext).getString(unscramble("").intern(), "");
    }

    public static String getCachedText(Context mContext) {
        return getPreferences(mContext).getString(unscramble("").intern(), "");
    }

    public static int getNotificationNum(Context mContext) {
        // When nothing has been saved, JPushInterface.DEFAULT_NOTIFICATION_NUM is returned.
        int isOpenNotCenter = getPreferences(mContext).getInt(unscramble("").intern(), JPushInterface.DEFAULT_NOTIFICATION_NUM);
        return isOpenNotCenter;
    }

    public static boolean isExpired(Context mContext) {
        long limitTime = getPreferences(mContext).getLong(unscramble("").intern(), -1L);
        if (limitTime > 1800) {
            limitTime = 0;
        }
        long lastTime = getPreferences(mContext).getLong(unscramble("").intern(), -1L);
        // If either long is still -1 (unset), the method reports false and writes nothing.
        if (limitTime != -1 && lastTime != -1) {
            // Inside the window means the elapsed time is between 0 and limitTime inclusive. A
            // clock moved back before lastTime makes the elapsed time negative, which falls
            // outside the window.
            if (System.currentTimeMillis() - lastTime >= 0 && System.currentTimeMillis() - lastTime <= limitTime) {
                return false;
            }
            // Outside the window, -1 is written under two keys and a warning is logged before the
            // method returns true.
            getPreferences(mContext).edit().putLong(unscramble("").intern(), -1L).putLong(unscramble("").intern(), -1L).apply();
            String logKey = unscramble("").intern();
            String logMes = unscramble("").intern();
            Logger.w(logKey, logMes);
            return true;
        }
        return false;
    }

    public static boolean isFeatureOn(Context mContext) {
        return getPreferences(mContext).getBoolean(unscramble("").intern(), true);
    }

    public static String getFallbackString(Context mContext) {
        // The default value also comes from unscramble, so a missing key does not give null.
        return getPreferences(mContext).getString(unscramble("").intern(), unscramble("").intern());
    }

    /** 1: push runs; 0: push was stopped (no notification is shown, no message dispatched) until resumed. */
    public static void setPushState(Context mContext, int state) {
        // commit() writes synchronously, so the state is on disk before the method returns, unlike
        // the apply() calls elsewhere in this class.
        getPreferences(mContext).edit().putInt("push_state", state).commit();
    }

    public static boolean isPushStopped(Context mContext) {
        // A missing key reads as 1, so only an explicit 0 counts as stopped.
        return getPreferences(mContext).getInt("push_state", 1) == 0;
    }

    public static void setRegisterFlag(Context mContext, boolean registered) {
        getPreferences(mContext).edit().putBoolean("registered", registered).apply();
    }

    public static void setLbsEnabled(Context mContext, boolean enabled) {
        getPreferences(mContext).edit().putBoolean("lbs_enabled", enabled).apply();
    }

    public static void saveBadgeAction(Context mContext, String badgeNum, String action) {
        // There is one entry per badge number. For example, badgeNum "3" is stored under
        // badge_action_3.
        getPreferences(mContext).edit().putString("badge_action_" + badgeNum, action).apply();
    }

    public static void saveSequence(Context mContext, int sequence) {
        getPreferences(mContext).edit().putInt("sequence", sequence).apply();
    }

    public static void saveExtraData(Context mContext, String extraData) {
        getPreferences(mContext).edit().putString("extra_data", extraData).apply();
    }

    public static String getRegistrationId(Context mContext) {
        // Returns an empty string, not null, when no id has been saved.
        return getPreferences(mContext).getString("registration_id", "");
    }

    public static void saveRegistrationId(Context mContext, String registrationId) {
        getPreferences(mContext).edit().putString("registration_id", registrationId).apply();
    }

    private static SharedPreferences getPreferences(Context mContext) {
        // The Context passed on first use opens the file. Contexts passed later are not used once
        // the handle exists.
        if (preferences == null) {
            initPreferences(mContext);
        }
        return preferences;
    }

    // Decodes an obfuscated string literal, using a different mask per position.
    private static String unscramble(String s) {
        // Each char is XORed with a mask chosen by its index mod 4, and every fourth char is
        // bitwise-complemented. The cast to char keeps only the low 16 bits, so 0x2ea96 acts as
        // 0xea96.
        StringBuilder sb = new StringBuilder();
        char[] c = s.toCharArray();
        for (int i = 0; i < c.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (c[i] ^ 0x2ea96));
                    break;
                case 1:
                    sb.append((char) (c[i] ^ 0x56d7b68c));
                    break;
                case 2:
                    sb.append((char) (c[i] ^ 0xee891304));
                    break;
                default:
                    sb.append((char) ~c[i]);
                    break;
            }
        }
        return sb.toString();
    }
}
