/*
 * Formats timestamps, checks whether a stored time has expired, and gzips byte arrays. Formats are
 * cached per pattern in formatCache, and each entry is a per-thread holder, so each caller gets a
 * SimpleDateFormat that no other thread uses.
 */
package cn.jiguang.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPOutputStream;

public final class DateGzipUtils {
    private final static Object LOCK = new Object();
    /**
     * Maps each pattern to its per-thread format holder; entries are never removed.
     */
    private static ConcurrentHashMap<String, ThreadLocal<SimpleDateFormat>> formatCache = new ConcurrentHashMap();

    public static String formatTime(long time) {
        return getFormat(decode("").intern()).format(new Date(time));
    }

    public static SimpleDateFormat getFormat(String pattern) {
        ThreadLocal<SimpleDateFormat> formatThreadLocal = formatCache.get(pattern);
        if (formatThreadLocal == null) {
            // Double-checked creation: the second lookup under LOCK stops two threads from both
            // installing a holder for the same pattern.
            synchronized (LOCK) {
                formatThreadLocal = formatCache.get(pattern);
                if (formatThreadLocal == null) {
                    formatThreadLocal = new DateFormatHolder(pattern);
                    formatCache.put(pattern, formatThreadLocal);
                }
            }
        }

        // Returns the calling thread's own instance, creating it on first use.
        return formatThreadLocal.get();
    }

    private static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Throwable ignored) {
        }

    }

    /**
     * Expiry rule: time <= 0 counts as expired; otherwise, with time 1000 and expiredTime 500, the
     * result turns true once the clock passes 1500.
     */
    public static boolean isExpired(long time, long expiredTime) {
        if (expiredTime <= 0L) {
            // A non-positive lifetime is rejected as a caller error rather than read as always
            // expired.
            throw new AssertionError();
        } else if (time <= 0L) {
            return true;
        } else {
            return System.currentTimeMillis() > time + expiredTime;
        }
    }

    public static byte[] gzip(byte[] bytes) throws IOException {
        // Null or empty input comes back unchanged rather than as an empty gzip stream.
        if (bytes != null && bytes.length != 0) {
            ByteArrayOutputStream stream = null;
            GZIPOutputStream zip = null;

            byte[] result;
            try {
                stream = new ByteArrayOutputStream();
                zip = new GZIPOutputStream(stream);
                zip.write(bytes);
                // Closing the gzip stream first finishes the data and writes its trailer; without
                // it toByteArray would return an incomplete archive.
                zip.close();
                result = stream.toByteArray();
            } finally {
                // These closes matter only when an exception skipped the close above; their own
                // errors are swallowed so that the first exception propagates.
                closeQuietly(stream);
                closeQuietly(zip);
            }

            return result;
        } else {
            return bytes;
        }
    }

    private static String decode(String encoded) {
        StringBuilder builder = new StringBuilder();
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; ++i) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (chars[i] ^ 0x48716));
                    break;
                case 1:
                    builder.append((char) (chars[i] ^ 0x588eeb8c));
                    break;
                case 2:
                    builder.append((char) (chars[i] ^ 0xedcbd760));
                    break;
                default:
                    builder.append((char) (~chars[i]));
                    break;
            }
        }
        return builder.toString();
    }
}
