/*
 * XORs a byte array against a fixed key, with the key index offset by the content length, and
 * turns the result into a String.
 */
package cn.jpush.android.io;

public class XorUtils {
    /**
     * Each output byte i is content[i] XOR key[(content.length + i) % key length]; any throwable,
     * including one from null content, yields an empty array.
     */
    public static byte[] xorBytes(byte[] content) {
        try {
            byte[] keyBytes = {};

            byte[] decryptedBytes = new byte[content.length];
            for (int i = 0; i < content.length; i++) {
                decryptedBytes[i] = (byte) (content[i]
                        ^ keyBytes[(content.length + i) % keyBytes.length]);
            }

            return decryptedBytes;
        } catch (Throwable th) {
            return new byte[0];
        }
    }

    public static String decodeToString(byte[] content) {
        // Uses the platform default charset.
        return new String(xorBytes(content));
    }
}
