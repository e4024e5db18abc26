/*
 * Holds one scheduled cache entry: its id, label, priority, state, start time, repeat interval and
 * an opaque payload. It also has a counter and a timestamp that the constructor leaves at zero for
 * package code to update. The entry is marked as repeating only when a positive interval is given.
 * toString joins every field except the payload and the repeat flag into one line.
 */
package cn.jiguang.cache2;

public final class CacheEntry {
    public String label;
    long timestamp;
    /**
     * Starts at zero, and timestamp stays 0, until package code changes them; the constructor sets
     * neither.
     */
    int count = 0;
    boolean repeating;
    long interval;
    long startTime;
    int state;
    int priority;
    public long id;
    byte[] payload;

    public CacheEntry(long id, String label, int priority, int state, long startTime, long interval, byte[] payload) {
        this.id = id;
        this.label = label;
        this.priority = priority;
        this.state = state;
        this.startTime = startTime;
        this.interval = interval;
        this.payload = payload;

        // Zero or negative intervals leave repeating false. For example, interval 0 gives a
        // one-shot entry and interval 5000 gives a repeating one.
        if (interval > 0) {
            this.repeating = true;
        }
    }

    /**
     * Same position-based transform as the other decode helpers in this package, with different
     * constants. The cycle of four steps repeats along the whole input.
     */
    private static String decode(String text) {
        StringBuilder builder = new StringBuilder();
        char[] chars = text.toCharArray();

        for (int i = 0; i < chars.length; ++i) {
            switch (i % 4) {
            case 0:
                builder.append((char) (chars[i] ^ 0x30ae0));
                break;
            case 1:
                builder.append((char) (chars[i] ^ 0x56db61db));
                break;
            case 2:
                builder.append((char) (chars[i] ^ 0x1729361c));
                break;
            default:
                builder.append((char) ~chars[i]);
            }
        }

        return builder.toString();
    }

    @Override
    public final String toString() {
        return decode("").intern() + this.count + decode("").intern() + this.id + decode("").intern() + this.label + '\'' + decode("").intern() + this.priority + decode("").intern() + this.state + decode("").intern() + this.startTime + decode("").intern() + this.timestamp + decode("").intern() + this.interval + '}';
    }
}
