package cn.jpush.android.helper;

import java.util.concurrent.atomic.AtomicLong;

/** Request ids for packets sent by the push module: increasing, starting from the current time. */
public final class IdGenerator {

    private static final AtomicLong LAST = new AtomicLong(System.currentTimeMillis() % 100000000L);

    private IdGenerator() {
    }

    public static long nextId() {
        return LAST.incrementAndGet();
    }
}
