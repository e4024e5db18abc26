package cn.jiguang.report;

/**
 * Package-private holder of two String fields and two long fields accessed directly. The strings
 * start as null and the longs as 0 until assigned. For each character, its private decode helper
 * applies either the low 16 bits of one of three XOR masks or a bitwise complement, chosen by
 * index modulo 4.
 */
final class TimedEntry {
    String firstText;
    String secondText;
    long firstTime;
    long secondTime;

    // Reverses the per-position XOR/complement encoding of string literals.
    private static String decode(String data) {
        StringBuilder sb = new StringBuilder();
        char[] chars = data.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (chars[i] ^ 0x43ecb));
                    break;
                case 1:
                    sb.append((char) (chars[i] ^ 0x58739267));
                    break;
                case 2:
                    sb.append((char) (chars[i] ^ 0x876ca9d8));
                    break;
                default:
                    sb.append((char) ~chars[i]);
                    break;
            }
        }
        return sb.toString();
    }
}
