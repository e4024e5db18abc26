/*
 * Tracks the difference between server time and the local clock, and turns local milliseconds into
 * server-aligned seconds. saveServerTime records a server timestamp with the local time at that
 * moment, in volatile fields and in CacheStore. getServerTimeOffset reads the fields first and
 * falls back to the cache, refilling the fields, so the offset survives a restart. Until a pair is
 * saved the offset is zero and conversions use the local clock. isInitialized separately checks
 * that two cached values are set.
 */
package cn.jiguang.device2;

import android.content.Context;
import android.text.TextUtils;

import cn.jiguang.log.Logger2;
import cn.jiguang.cache4.CacheKey;
import cn.jiguang.cache4.CacheStore;

public final class StatsHelper {
    private static volatile Long serverTimeMillis;
    private static volatile Long localTimeMillis;

    public static long toServerSeconds(Context context, long value) {
        long offset = getServerTimeOffset(context);
        // The offset is added before dividing, and the long division drops the remainder; for
        // example 10,999 with an offset of 2,000 gives 12.
        return (value + offset) / 1000L;
    }

    public static boolean isInitialized(Context context) {
        long initTime = CacheStore.getValue(context, CacheKey.createZeroLongClearableEntry());
        String tag = decodeText("").intern();
        // A zero or negative stored time counts as not initialized, so the second value is not
        // read.
        if (initTime <= 0) {
            Logger2.verbose(tag, decodeText("").intern());
            return false;
        }

        String registrationId = CacheStore.getValue(context, CacheKey.createClearableEmptyStringEntryD());
        if (TextUtils.isEmpty(registrationId)) {
            Logger2.verbose(tag, decodeText("").intern());
            return false;
        }
        return true;
    }

    public static long getCurrentServerSeconds(Context context) {
        long now = System.currentTimeMillis();
        return toServerSeconds(context, now);
    }

    public static void saveServerTime(Context context, long serverEpoch) {
        // A non-positive server time is ignored, which keeps any earlier pair.
        if (serverEpoch <= 0) {
            return;
        }
        long localEpoch = System.currentTimeMillis();
        serverTimeMillis = serverEpoch;
        localTimeMillis = localEpoch;

        // Persisted so getServerTimeOffset can rebuild the offset after a restart.
        CacheStore.commitItems(context,
                CacheKey.createClearableNegativeLongEntry().setValue(serverEpoch),
                CacheKey.createNegativeLongEntryH().setValue(localEpoch));
    }

    public static long getServerTimeOffset(Context context) {
        if (localTimeMillis != null && serverTimeMillis != null) {
            // For example, server 100,000 and local 97,000 give an offset of +3,000.
            return serverTimeMillis - localTimeMillis;
        }

        long cachedLocal = CacheStore.getValue(context, CacheKey.createNegativeLongEntryH());
        long cachedServer = CacheStore.getValue(context, CacheKey.createClearableNegativeLongEntry());
        // If either cached value is zero the offset is 0 and the fields stay null, so the next
        // call reads the cache again.
        if (cachedLocal == 0L || cachedServer == 0L) {
            return 0L;
        }

        serverTimeMillis = cachedServer;
        localTimeMillis = cachedLocal;
        return cachedServer - cachedLocal;
    }

    // Decodes an obfuscated string literal.
    private static String decodeText(String raw) {
        // Same scheme as the other decoder, with its own three constants.
        StringBuilder plain = new StringBuilder();
        char[] chars = raw.toCharArray();

        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    plain.append((char) (chars[i] ^ 0x3c601));
                    break;
                case 1:
                    plain.append((char) (chars[i] ^ 0x5848d87b));
                    break;
                case 2:
                    plain.append((char) (chars[i] ^ 0xff96a80));
                    break;
                default:
                    plain.append((char) (~chars[i]));
                    break;
            }
        }
        return plain.toString();
    }
}
