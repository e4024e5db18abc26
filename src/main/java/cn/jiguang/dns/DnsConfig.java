/*
 * Builds fixed text tables once, when the class loads. These are a CodeTable with entries at ids 0
 * to 3, set to maximum 3 with numeric values allowed, plus four-entry hosts and keys arrays, with
 * every value produced by decodeString. getString returns the table's text for an id, and keys[3]
 * is the same string as hosts[3].
 */
package cn.jiguang.dns;

public final class DnsConfig {

    private static CodeTable settings = new CodeTable(decodeString("").intern(),
            3);
    private static String[] hosts = new String[4];
    private static String[] keys = new String[4];

    static {
        settings.setMaximum(3);
        settings.setNumericAllowed(true);

        settings.add(0, decodeString("").intern());
        settings.add(1, decodeString("").intern());
        settings.add(2, decodeString("").intern());
        settings.add(3, decodeString("").intern());

        hosts[0] = decodeString("").intern();
        hosts[1] = decodeString("").intern();
        hosts[2] = decodeString("").intern();
        hosts[3] = decodeString("").intern();

        keys[0] = decodeString("").intern();
        keys[1] = decodeString("").intern();
        keys[2] = decodeString("").intern();
        keys[3] = hosts[3];
    }

    public static String getString(int id) {
        return settings.getText(id);
    }

    /**
     * Uses the same per-position scheme as DnsCache.decodeString with different constants; the
     * long constant is also cut to its low 16 bits by the char cast.
     */
    private static String decodeString(String str) {
        final StringBuilder un = new StringBuilder();
        final char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    un.append((char) (chars[i] ^ 235154));
                    break;
                case 1:
                    un.append((char) (chars[i] ^ 1480184828));
                    break;
                case 2:
                    un.append((char) (chars[i] ^ 3677173388L));
                    break;
                default:
                    un.append((char) (~chars[i]));
            }
        }
        return un.toString();
    }
}
