/*
 * Reads a process-wide flag once from JCoreManager.isInternal() when the class first initializes,
 * and keeps a private helper that rebuilds text from encoded literals character by character.
 */
package cn.jiguang.o;

import cn.jiguang.api.JCoreManager;

public final class InternalConfig {
    /**
     * The flag is public and not final, so other code can overwrite the value the static
     * initializer set.
     */
    public static boolean internal;

    static {
        internal = JCoreManager.isInternal();
    }

    // Reverses the per-position XOR/complement encoding of string literals.
    private static String decode(String data) {
        StringBuilder sb = new StringBuilder();
        char[] chars = data.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (chars[i] ^ 0x2efcf));
                    break;
                case 1:
                    sb.append((char) (chars[i] ^ 0x56d836a7));
                    break;
                case 2:
                    sb.append((char) (chars[i] ^ 0x13bbed88));
                    break;
                default:
                    sb.append((char) ~chars[i]);
                    break;
            }
        }
        return sb.toString();
    }
}
