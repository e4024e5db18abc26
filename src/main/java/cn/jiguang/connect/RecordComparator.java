/*
 * Orders HostRecords so that preferred hosts sort first: higher priority, then higher primary,
 * then the older lastTime when both are nonzero, then the later expireTime when the two differ by
 * more than TIME_BUFFER.
 */
package cn.jiguang.connect;

import java.util.Comparator;

final class RecordComparator implements Comparator<HostRecord> {
    private static final long TIME_BUFFER = 180000L;

    @Override
    public final int compare(HostRecord o1, HostRecord o2) {
        if (o1.equals(o2)) return 0;

        if (o1.priority > o2.priority) {
            return -1;
        } else if (o1.priority < o2.priority) {
            return 1;
        }

        if (o1.primary > o2.primary) {
            return -1;
        } else if (o1.primary < o2.primary) {
            return 1;
        }

        // A zero lastTime on either side skips this step rather than counting zero as the oldest
        // time.
        if (o1.lastTime == 0 || o2.lastTime == 0) {
        } else if (o1.lastTime < o2.lastTime) {
            return -1;
        } else if (o1.lastTime > o2.lastTime) {
            return 1;
        }


        // Example: 1200000 against 1000000 differs by 200000, over the 180000 buffer, so o1 sorts
        // first; 1100000 against 1000000 falls within it and compares equal here.
        if (o1.expireTime == 0 || o2.expireTime == 0) {
        } else if (o1.expireTime > o2.expireTime + TIME_BUFFER) {
            return -1;
        } else if (o1.expireTime < o2.expireTime - TIME_BUFFER) {
            return 1;
        }

        return 0;
    }

    /**
     * 解码混淆的字符串
     */
    private static String decodeString(String input) {
        StringBuilder sb = new StringBuilder();
        char[] chars = input.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0: {
                    sb.append((char) (chars[i] ^ 0x53949));
                    break;
                }
                case 1: {
                    sb.append((char) (chars[i] ^ 0x59fb6e63));
                    break;
                }
                case 2: {
                    sb.append((char) (chars[i] ^ 0x14dc58d4));
                    break;
                }
                default: {
                    sb.append((char) (~chars[i]));
                    break;
                }
            }
        }
        return sb.toString();
    }

}
