/*
 * A package-private holder of three int fields that other code reads and writes directly. With no
 * constructor logic, each field starts at 0. Its private decode helper uses the same
 * index-modulo-4 masking as the sibling classes, with its own mask values.
 */
package cn.jiguang.report;

final class ReportConfig {
    int first;
    int second;
    int third;

    // Reverses the per-position XOR/complement encoding of string literals.
    private static String decode(String data) {
        StringBuilder sb = new StringBuilder();
        char[] chars = data.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (chars[i] ^ 0x322b2));
                    break;
                case 1:
                    sb.append((char) (chars[i] ^ 0x580f9934));
                    break;
                case 2:
                    sb.append((char) (chars[i] ^ 0xea54d4dd));
                    break;
                default:
                    sb.append((char) ~chars[i]);
                    break;
            }
        }
        return sb.toString();
    }
}
