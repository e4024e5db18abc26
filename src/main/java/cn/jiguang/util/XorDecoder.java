/*
 * Turns a byte array into a String by XOR-ing each byte with a key byte picked by (length + index)
 * mod 6, then decoding with the platform default charset. Any error inside xorBytes yields an
 * empty array and so an empty string.
 */
package cn.jiguang.util;

public final class XorDecoder {

    public static String decodeToString(byte[] bytes) {
        return new String(xorBytes(bytes));
    }


    private static byte[] xorBytes(byte[] src) {
        try {
            byte[] xor = {};
            // Output has the input's length; a null input throws here and ends in the empty
            // result.
            byte[] dst = new byte[src.length];

            for (int i = 0; i < src.length; i++) {
                // The key index depends on total length as well as position: for a 4-byte input,
                // index 0 uses key 4 and index 2 wraps to key 0.
                dst[i] = (byte) (src[i] ^ xor[(src.length + i) % 6]);
            }

            return dst;
        } catch (Throwable e) {
        }
        // Reached only when the loop threw, since success returns inside the try.
        return new byte[0];
    }

    /**
     * Index mod 4 transform: XOR at positions 0 to 2, bitwise NOT at position 3.
     */
    private static String decodeText(String str) {
        StringBuilder result = new StringBuilder();
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0: {
                    result.append((char) (chars[i] ^ 0x4582d));
                    break;
                }
                case 1: {
                    result.append((char) (chars[i] ^ 0x587feb2f));
                    break;
                }
                case 2: {
                    result.append((char) (chars[i] ^ 0xb8f6db78));
                    break;
                }
                default: {
                    result.append((char) ~chars[i]);
                    break;
                }
            }

        }
        return result.toString();
    }

}
