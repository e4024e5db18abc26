/*
 * Declares an interface whose only member is a private static helper, so implementers gain nothing
 * callable from it. The helper uses index modulo 4 to choose one of three XOR masks or a bitwise
 * complement for each character, and the char cast keeps only each mask's low 16 bits.
 */
package cn.jiguang.o;

public interface StringDecoder {
    // Reverses the per-position XOR/complement encoding of string literals.
    private static String decode(String data) {
        StringBuilder sb = new StringBuilder();
        char[] chars = data.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (chars[i] ^ 0x35d1b));
                    break;
                case 1:
                    sb.append((char) (chars[i] ^ 0x582981c3));
                    break;
                case 2:
                    sb.append((char) (chars[i] ^ 0x4f01d805));
                    break;
                default:
                    sb.append((char) ~chars[i]);
                    break;
            }
        }
        return sb.toString();
    }
}
