/*
 * Bundles a status code, a header map that allows several values per name, and a body string into
 * one value object; the constructor stores its arguments unchanged and all three fields stay
 * publicly mutable.
 */
package cn.jiguang.data;

import java.util.List;
import java.util.Map;

public final class HttpResponse2 {

    public int statusCode;
    public Map<String, List<String>> headers;
    public String body;

    public HttpResponse2(int statusCode, Map<String, List<String>> headers, String body) {
        this.body = body;
        this.headers = headers;
        this.statusCode = statusCode;
    }

    // Decodes an obfuscated string literal.
    private static String decodeString(String str) {
        StringBuilder result = new StringBuilder();
        char[] chars = str.toCharArray();
        // Positions 0 to 2 of each group of four characters are XORed with fixed masks and
        // position 3 is bitwise-complemented; the char cast keeps only the low 16 bits of each
        // result.
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    result.append((char) (chars[i] ^ 0x41a5a));
                    break;
                case 1:
                    result.append((char) (chars[i] ^ 0x5865925b));
                    break;
                case 2:
                    result.append((char) (chars[i] ^ 0x77ff6468));
                    break;
                default:
                    result.append((char) (~chars[i]));
                    break;
            }
        }
        return result.toString();
    }

}
