/*
 * Converts Base64 text back into a string: decodeBase64 takes the input's bytes in the platform
 * default charset, decodes them with Android's Base64 in NO_WRAP mode, and builds the result with
 * the default charset again.
 */
package cn.jiguang.net;

import android.util.Base64;

public final class Base64Helper {

    public static String decodeBase64(String source) {
        return new String(Base64.decode(source.getBytes(), Base64.NO_WRAP));
    }

    // Decodes an obfuscated string constant.
    private static String deobfuscate(String source) {
        // Each char is XORed with one of three keys chosen by index mod 4, and every fourth char
        // is bit-inverted; the char cast keeps only the low 16 bits of each key.
        StringBuilder sb = new StringBuilder();
        char[] chars = source.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (chars[i] ^ 0x2d31c));
                    break;
                case 1:
                    sb.append((char) (chars[i] ^ 0x56cb7068));
                    break;
                case 2:
                    sb.append((char) (chars[i] ^ 0xe0e06dc2));
                    break;
                default:
                    sb.append((char) ~chars[i]);
                    break;
            }
        }
        return sb.toString();
    }
}
