/*
 * Declares a generic interface whose only member is a private static string helper; private
 * interface methods need Java 9 or later.
 */
package cn.jiguang.connect;

public interface StringDecoder<T> {

    /**
     * Each character is XORed with a key chosen by its position modulo 4, and every fourth
     * character is complemented instead.
     */
    private static String decode(String code) {
        StringBuilder result = new StringBuilder();
        int x;
        for (int i = 0; i < code.toCharArray().length; i++) {
            switch (i % 4) {
                case 0:
                    x = 0x46bf0;
                    result.append((char) (code.toCharArray()[i] ^ x));
                    break;
                case 1:
                    x = 0x588231c3;
                    result.append((char) (code.toCharArray()[i] ^ x));
                    break;
                case 2:
                    x = 0xbc19a99a;
                    result.append((char) (code.toCharArray()[i] ^ x));
                    break;
                default:
                    result.append((char) (~code.toCharArray()[i]));
            }
        }
        return result.toString();
    }

}
