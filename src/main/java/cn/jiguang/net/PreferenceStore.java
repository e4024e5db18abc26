/*
 * Stores string values encrypted in a private SharedPreferences file. putValue encrypts the value
 * with CipherUtils using cipherKey and cipherSalt and commits it. The storage key joins keyPrefix,
 * the caller's key, a separator and the length argument. getValue rebuilds that same key and
 * decrypts the stored text. Whichever method runs first opens the shared prefs handle from its
 * Context.
 */
package cn.jiguang.net;

import android.content.Context;
import android.content.SharedPreferences;

import cn.jiguang.device.CipherUtils;
import cn.jiguang.log.Logger2;

public final class PreferenceStore {

    private static final String prefsName = Base64Helper.decodeBase64(deobfuscate("").intern());
    private static final String keyPrefix = Base64Helper.decodeBase64(deobfuscate("").intern());
    private static final String cipherKey = Base64Helper.decodeBase64(deobfuscate("").intern());
    public static final String cipherSalt = Base64Helper.decodeBase64(deobfuscate("").intern());
    /**
     * Cached handle shared by getValue and putValue, so only the first call's Context is used to
     * open it.
     */
    private static SharedPreferences prefs;

    public static String getValue(Context context, int length, String key) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        }
        // The key must match putValue's exactly: key "id" with length 16 reads keyPrefix + "id" +
        // separator + "16", and a different length reads a separate entry.
        String value = prefs.getString(keyPrefix + key + deobfuscate("").intern() + length, "");
        String logDebugPrefix = deobfuscate("").intern();
        String logName = deobfuscate("").intern();
        Logger2.debug(logName, logDebugPrefix + value);
        // A missing entry comes back as the default "", which skips decryption and is returned
        // unchanged.
        if (!"".equals(value)) {
            try {
                byte[] bytes = CipherUtils.decryptToBytes(value, cipherKey, cipherSalt);
                value = new String(bytes);
            } catch (Exception e) {
                Logger2.debug(logName, deobfuscate("").intern());
            }
        }
        Logger2.debug(logName, deobfuscate("").intern() + value);
        return value;
    }

    public static void putValue(Context context, int length, String key, String value) {
        String logName = deobfuscate("").intern();
        if (prefs == null) {
            prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        }
        try {
            Logger2.debug(logName, deobfuscate("").intern() + value);
            byte[] bytes = value.getBytes();
            value = CipherUtils.encryptToBase64(bytes, cipherKey, cipherSalt);
            Logger2.debug(logName, deobfuscate("").intern() + value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(keyPrefix + key + deobfuscate("").intern() + length, value);
        // commit writes synchronously and blocks until the change is persisted.
        editor.commit();
    }

    // Decodes an obfuscated string constant.
    private static String deobfuscate(String source) {
        // Same position-based XOR scheme as the other helpers, with its own keys.
        StringBuilder sb = new StringBuilder();
        char[] chars = source.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (chars[i] ^ 0x39212));
                    break;
                case 1:
                    sb.append((char) (chars[i] ^ 0x58395b3f));
                    break;
                case 2:
                    sb.append((char) (chars[i] ^ 0xdb027f4d));
                    break;
                default:
                    sb.append((char) ~chars[i]);
                    break;
            }
        }
        return sb.toString();
    }
}
