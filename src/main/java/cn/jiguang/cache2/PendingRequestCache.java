/*
 * Keeps a process-wide table of outgoing requests, keyed by a long, and writes each request's
 * packet to the current connection when one is up. Each entry stays in the table until it is
 * completed or cancelled. Requests added with a timeout also register a one-shot scheduler task
 * whose id is the key plus 100000, and TimeoutHandler subtracts that offset again when the task
 * fires. checkTimeouts resends entries flagged as repeating, and completeRequest removes an entry
 * and hands it to ActionDispatcher. The map is a plain HashMap that every instance method reads or
 * writes.
 */
package cn.jiguang.cache2;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import cn.jiguang.log.Logger2;
import cn.jiguang.packet.PacketBuilder;
import cn.jiguang.connect.PacketIo;
import cn.jiguang.scheduler.BaseHandler;
import cn.jiguang.scheduler.TaskScheduler;

public final class PendingRequestCache {

    /**
     * The field is volatile so that the unlocked first check in getInstance sees a fully built
     * instance; the lock is only taken while the instance is still null.
     */
    private static volatile PendingRequestCache instance = null;
    private static final Object instanceLock = new Object();
    private Map<Long, CacheEntry> entries;
    private BaseHandler timeoutHandler = new TimeoutHandler(this);
    /**
     * Counter shared by every caller of nextSequence; it starts at 1, so the first call returns 2.
     */
    private static long sequence = 1L;

    private PendingRequestCache() {
        this.entries = new HashMap<Long, CacheEntry>();
    }

    public static PendingRequestCache getInstance() {
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new PendingRequestCache();
                }
            }
        }
        return instance;
    }

    private static byte[] buildPacket(Context context, CacheEntry entry) {
        return PacketBuilder.build(context, entry.priority, entry.state, entry.startTime, entry.payload, 0L);
    }

    public static long nextSequence() {
        // The counter is incremented before the range check, so it wraps to 1 and never returns
        // Integer.MAX_VALUE. For example, 2147483646 becomes 2147483647, which fails the check and
        // is reset to 1.
        ++sequence;
        if (sequence >= Integer.MAX_VALUE) {
            sequence = 1L;
        }
        return sequence;
    }

    // Decodes an obfuscated string by XOR-ing each character with a position-dependent key.
    private static String decode(String encoded) {
        StringBuilder builder = new StringBuilder();
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    {
                        builder.append((char) (chars[i] ^ 0x40038));
                        break;
                    }
                case 1:
                    {
                        builder.append((char) (chars[i] ^ 0x5862c084));
                        break;
                    }
                case 2:
                    {
                        builder.append((char) (chars[i] ^ 0x50d0531b));
                        break;
                    }
                default:
                    {
                        builder.append((char) ~chars[i]);
                        break;
                    }
            }
        }
        return builder.toString();
    }

    /**
     * An unknown key does nothing. Only entries flagged as repeating have a scheduler task
     * cancelled, using the same key-plus-100000 id that addRequestWithTimeout registered.
     */
    public final void cancelEntry(long key) {
        CacheEntry entry = this.entries.remove(Long.valueOf(key));
        if (entry != null) {
            if (entry.repeating) {
                TaskScheduler.getInstance().cancel((int) key + 100000);
            }
            Logger2.debug(decode("").intern(), decode("").intern() + entry);
        }
    }

    public final void checkTimeouts(Context context) {
        if (this.entries.isEmpty()) {
            Logger2.debug(decode("").intern(), decode("").intern());
            return;
        }
        for (Map.Entry<Long, CacheEntry> entry : entries.entrySet()) {
            if (entry.getValue().repeating) {
                // nanoTime differences are only meaningful against the timestamp that
                // addRequestWithTimeout set from nanoTime. Entries that were never timestamped
                // start from 0.
                long elapsed = System.nanoTime() - entry.getValue().timestamp;
                long remaining = entry.getValue().interval - elapsed;
                // Example: interval 20000 and elapsed 5000 give remaining 15000, so the entry's
                // count goes up and its packet is rebuilt and written again. A remaining value
                // below 10000, including a negative one, is only logged.
                if (remaining < 10000L) {
                    Logger2.debug(decode("").intern(), decode("").intern() + elapsed + decode("").intern() + entry.getValue().interval);
                } else {
                    entry.getValue().count++;
                    Logger2.debug(decode("").intern(), decode("").intern() + entry.getValue());
                    byte[] packet = buildPacket(context, entry.getValue());
                    ActionBroadcaster.getInstance().getConnection().getReader().write(packet);
                }
            }
        }
    }

    /**
     * An id that is not in the table is logged and ignored. A found entry is removed before
     * ActionDispatcher.onTimeOut is called, so that entry is never reported twice.
     */
    public final void completeRequest(Context context, long requestId) {
        CacheEntry entry = this.entries.remove(requestId);
        if (entry == null) {
            Logger2.warn(decode("").intern(), decode("").intern() + requestId);
            return;
        }
        Logger2.debug(decode("").intern(), decode("").intern() + entry);
        ActionDispatcher.getInstance().onTimeOut(context, entry.label, entry.id, entry.priority);
    }

    /**
     * A key that is already in the table is logged and the new request is dropped. No timeout task
     * is registered here.
     */
    public final void addRequest(Context context, long nodeId, int callbackCmd, int protocolType, byte[] data, String eventType) {
        long key = PacketIo.nextCounter(context);
        if (this.entries.containsKey(key)) {
            Logger2.warnDirect(decode("").intern(), decode("").intern());
        } else {
            CacheEntry newEntry = new CacheEntry(nodeId, eventType, callbackCmd, protocolType, key, 0L, data);
            // The entry is stored even while disconnected. In that case nothing is written here.
            if (ActionBroadcaster.getInstance().isConnected()) {
                byte[] packet = buildPacket(context, newEntry);
                ActionBroadcaster.getInstance().getConnection().getReader().write(packet);
            }
            this.entries.put(key, newEntry);
        }
    }

    public final void addRequestWithTimeout(Context context, long requestId, int protocolType, int callbackCmd, byte[] data, String eventType, long timeoutMs) {
        long key = requestId;
        // Protocol type 10 uses the caller's requestId as the key and skips the duplicate check,
        // so it can replace an existing entry. Every other type takes a fresh counter key.
        if (protocolType != 10) {
            key = PacketIo.nextCounter(context);
            Logger2.debug(decode("").intern(), decode("").intern() + key);
            if (this.entries.containsKey(key)) {
                Logger2.warnDirect(decode("").intern(), decode("").intern());
                return;
            }
        }
        // A zero or negative timeout falls back to 10000 ms.
        if (timeoutMs <= 0L) {
            timeoutMs = 10000L;
        }
        CacheEntry newEntry = new CacheEntry(requestId, eventType, protocolType, callbackCmd, key, timeoutMs, data);
        if (ActionBroadcaster.getInstance().isConnected()) {
            byte[] packet = buildPacket(context, newEntry);
            ActionBroadcaster.getInstance().getConnection().getReader().write(packet);
        }
        // The timestamp is taken after the write and is what checkTimeouts measures elapsed time
        // against.
        newEntry.timestamp = System.nanoTime();
        this.entries.put(key, newEntry);
        // Example: key 42 schedules task id 100042, and TimeoutHandler maps it back to 42.
        TaskScheduler.getInstance().scheduleOnce((int) key + 100000, timeoutMs, timeoutHandler);
    }

    /**
     * Returns null for a key that is not in the table.
     */
    public final CacheEntry getEntry(long key) {
        return this.entries.get(key);
    }
}
