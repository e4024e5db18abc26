/*
 * Records uncaught exceptions as JSON entries in a file in the app directory and starts their
 * upload. register() makes the singleton the process-wide default handler and remembers the
 * previous one. On a crash, uncaughtException reads and merges the stored array, deletes the file,
 * writes the merged array back, starts a CrashReportTask, waits up to two seconds and then hands
 * the exception to the previous handler. loadCrashLogs and clearCrashLogs are the read and delete
 * side that CrashReportTask uses, and the public enabled flag gates recording and sending.
 */
package cn.jiguang.crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import cn.jiguang.cache4.CacheKey;
import cn.jiguang.cache4.CacheStore;
import cn.jiguang.device2.StatsHelper;
import cn.jiguang.log.Logger2;
import cn.jiguang.util2.DeviceUtils;
import cn.jiguang.util2.FileUtils;
import cn.jiguang.internal.JConstants;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The single instance is created eagerly in a static field, so the constructor's cache lookup runs
 * when the class is first loaded.
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Captured only on the first register() call; later calls keep it, so it never ends up
     * pointing at this handler.
     */
    private Thread.UncaughtExceptionHandler defaultHandler = null;
    public boolean enabled = true;
    /**
     * Cap in characters, 1024 * 1024 = 1,048,576, checked against the stored JSON text length plus
     * the new record's length.
     */
    private static int maxLogSize = 1024 * 1024;
    private static CrashHandler instance = new CrashHandler();

    /**
     * The flag starts from a stored boolean read through the application context; being public, it
     * can be changed afterwards.
     */
    private CrashHandler() {
        enabled = CacheStore.getValue(JConstants.getAppContext(null), CacheKey.createTrueBooleanEntry());
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    /**
     * Splits toString() by a pattern and scans the pieces from the end, taking the first that ends
     * with either of two suffixes; with one piece, no match or a failed split, the full toString()
     * text is kept.
     */
    private static String extractErrorLine(Throwable e) {
        String result = e.toString();
        try {
            String[] eles = result.split(decode("").intern());
            if (eles.length > 1) {
                for (int i = eles.length - 1; i >= 0; i--) {
                    if (eles[i].endsWith(decode("").intern()) || eles[i].endsWith(decode("").intern())) {
                        result = eles[i];
                        break;
                    }
                }
            }
        } catch (NullPointerException ignored) {
        } catch (PatternSyntaxException ignored) {
        }
        return result;
    }

    /**
     * Returns null when the file is empty or not a valid JSON array, so callers must handle a
     * missing result.
     */
    public static JSONArray loadCrashLogs(Context context) {
        File f = FileUtils.fileInAppDir(context, decode("").intern());
        String s = FileUtils.readString(f);
        if (TextUtils.isEmpty(s)) {
            return null;
        }

        JSONArray records;
        try {
            records = new JSONArray(s);
        } catch (JSONException e) {
            records = null;
        }

        return records;
    }

    /**
     * Unlike loadCrashLogs, this also keeps the stored text length for the size cap; an empty or
     * malformed file counts as length 0 and a fresh array.
     */
    private JSONArray appendCrashRecord(Context context, Throwable e) {
        File f = FileUtils.fileInAppDir(context, decode("").intern());
        String s = FileUtils.readString(f);
        JSONArray records;
        int fileSize = 0;
        if (TextUtils.isEmpty(s)) {
            records = null;
        } else {
            try {
                records = new JSONArray(s);
                fileSize = s.length();
            } catch (JSONException jse) {
                records = null;
            }
        }
        return addCrashRecord(context, records, fileSize, e);
    }

    /**
     * Merges one crash into the array and returns it, never null; the timestamp is the local clock
     * plus the server time offset, and the full printed stack trace is the key for spotting
     * repeats.
     */
    @SuppressWarnings("deprecation")
    private JSONArray addCrashRecord(Context context, JSONArray records, int fileSize, Throwable e) {

        long currentTime = System.currentTimeMillis() + StatsHelper.getServerTimeOffset(context);
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        String error = sw.toString();

        if (records == null) {
            records = new JSONArray();
        }

        // Any failure below, including a missing key or unknown package, stops the merge and
        // returns the array as changed so far.
        try {

            String exceptionKey = decode("").intern();
            String timesKey = decode("").intern();
            String timeKey = decode("").intern();
            int recordsLength = records.length();
            JSONObject record = null;
            // record is reset to null on every miss, so after the loop it is non-null only when an
            // identical trace was found; that entry's count rises and its time is refreshed,
            // without a size check.
            for (int i = 0; i < recordsLength; i++) {
                record = records.optJSONObject(i);
                if ((null != record) && error.equals(record.getString(exceptionKey))) {
                    int times = record.getInt(timesKey);
                    record.put(timesKey, ++times);
                    record.put(timeKey, currentTime);
                    break;
                } else {
                    record = null;
                }
            }

            // No stored entry matches, so a new one is built with a count of 1.
            if (null == record) {
                record = new JSONObject();
                record.put(timeKey, currentTime);
                record.put(exceptionKey, error);
                record.put(decode("").intern(), extractErrorLine(e));
                record.put(timesKey, 1);
                record.put(decode("").intern(), DeviceUtils.getNetworkType(context));
                PackageManager pm = context.getPackageManager();
                PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
                if (pi != null) {
                    String versionName = pi.versionName == null ? decode("").intern() : pi.versionName;
                    String versionCode = pi.versionCode + "";
                    record.put(decode("").intern(), versionName);
                    record.put(decode("").intern(), versionCode);
                }
                // Example: stored text of 1,048,000 chars plus a 600-char record gives 1,048,600,
                // not below 1,048,576, so the oldest entry is replaced instead of appended.
                if (fileSize + record.toString().length() < maxLogSize) {
                    records.put(record);
                } else {
                    // Picks the object entry with the smallest time; -1 marks that none is chosen
                    // yet, entries without a time read as 0 and so count as oldest, and with no
                    // object entries index 0 is overwritten. Example: times 500, 200, 300 replace
                    // index 1.
                    int deletedIndex = 0;
                    long earliestTime = -1;

                    for (int i = 0; i < records.length(); i++) {
                        JSONObject old = records.optJSONObject(i);
                        if (null != old) {
                            long thisTime = old.optLong(timeKey);
                            if (earliestTime == -1 || thisTime < earliestTime) {
                                deletedIndex = i;
                                earliestTime = thisTime;
                            }
                        }
                    }
                    records.put(deletedIndex, record);
                }
            }
        } catch (Throwable ignored) {
        }

        return records;
    }

    /**
     * A null context only logs a warning; otherwise the log file is deleted.
     */
    public static void clearCrashLogs(Context context) {
        if (context == null) {
            Logger2.warn(decode("").intern(), decode("").intern());
            return;
        }

        File f = FileUtils.fileInAppDir(context, decode("").intern());
        FileUtils.deleteFile(f);
    }

    /**
     * Starts the upload thread without waiting for it, and does nothing before the stats layer is
     * initialised.
     */
    public static void sendCrashReports(Context context) {
        final String TAG = decode("").intern();
        if (context == null) {
            Logger2.warn(TAG, decode("").intern());
            return;
        }

        if (!StatsHelper.isInitialized(context)) {
            return;
        }

        try {
            CrashReportTask task = new CrashReportTask();
            task.start();
        } catch (Throwable e) {
            Logger2.error(TAG, decode("").intern() + e);
        }
    }

    // Restores an obfuscated string literal.
    private static String decode(String encoded) {
        StringBuilder sb = new StringBuilder();
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (chars[i] ^ 0x4efef));
                    break;
                case 1:
                    sb.append((char) (chars[i] ^ 0x59dfbb82));
                    break;
                case 2:
                    sb.append((char) (chars[i] ^ 0xae5f50c8));
                    break;
                default:
                    sb.append((char) ~chars[i]);
                    break;
            }
        }
        return sb.toString();
    }

    /**
     * Safe to call more than once; re-registering just reinstalls this handler.
     */
    public final void register() {
        if (null == defaultHandler) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * Without an application context the crash is not stored, but the upload is still attempted.
     */
    @Override
    public final void uncaughtException(Thread thread, Throwable e) {
        final String TAG = decode("").intern();

        if (enabled) {
            Logger2.verbose(TAG, decode("").intern());

            if (enabled) {
                Context context = JConstants.getAppContext(null);
                if (null != context) {
                    //append current crash stack trace to exist logs
                    JSONArray jsonArray = appendCrashRecord(context, e);
                    // Deleting before writing means the file ends up holding exactly the merged
                    // array rather than appended text.
                    clearCrashLogs(context);

                    //write new log array to file
                    String logString = null;
                    if (null != jsonArray) {
                        logString = jsonArray.toString();
                    }
                    if (!TextUtils.isEmpty(logString)) {
                        File f = FileUtils.fileInAppDir(context, decode("").intern());
                        if (null != f) {
                            FileUtils.writeString(f, logString);
                        }
                    }
                } else {
                    Logger2.error(TAG, decode("").intern());
                }
            }

            //send
            try {
                // Blocks the crashing thread for at most 2000 ms, then continues whether or not
                // the upload finished; an interrupt during the wait is ignored.
                CrashReportTask task = new CrashReportTask();
                task.start();
                task.join(2000);
            } catch (InterruptedException ignored) {
            } catch (Throwable sendException) {
                Logger2.error(TAG, decode("").intern() + sendException);
            }
        } else {
            Logger2.verbose(TAG, decode("").intern());
        }

        // Passes the crash on so the earlier default behaviour still runs; the self check stops
        // this handler from calling itself forever.
        if (null != defaultHandler && (defaultHandler != this)) {
            defaultHandler.uncaughtException(thread, e);
        }
    }
}
