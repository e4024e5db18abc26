/*
 * Keeps scheduled local notifications in a CacheDatabase and delivers each one through
 * JCoreHelper.runActionWithService once its broadcast time arrives. saveNotification stores the
 * notification's JSON and times, and if it is due within five minutes it posts a delayed check on
 * a main-thread Handler. processCacheAsync, on one background thread, first delivers the stored
 * entries returned by queryRange(1, now) and then schedules checks for entries in the next five
 * minutes. The delayed check rereads the entry and delivers only when its success count is one and
 * its start time has passed, then writes zero counts. The public mutators are synchronized on the
 * single shared instance.
 */
package cn.jpush.android.database;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.cache2.PushSwitch;
import cn.jpush.android.data.JPushLocalNotification;
import cn.jpush.android.helper.JCoreHelper;
import cn.jpush.android.helper.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NotificationCache {
    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * partly built instance.
     */
    private static volatile NotificationCache instance;
    /**
     * A single worker thread, so async passes queued by processCacheAsync run one after another
     * and never overlap.
     */
    private static ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper, so retry checks run on the UI thread rather than on the executor
     * thread.
     */
    private Handler handler = null;

    /**
     * Context from the first getInstance call; it is used for the package name and
     * clearNotificationById, while database calls use each method's own context argument.
     */
    private Context context = null;
    private static final Object lock = new Object();
    private String packageName = "";

    private NotificationCache(Context context) {
        Logger.d(decode("").intern(), decode("").intern());
        this.handler = new Handler(Looper.getMainLooper());
        this.context = context;
        this.packageName = this.context.getPackageName();
    }

    public static NotificationCache getInstance(Context context) {
        Logger.v(decode("").intern(), decode("").intern());
        // Double-checked locking: later calls return the existing instance and ignore their
        // context argument.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new NotificationCache(context);
                }
            }
        }
        return instance;
    }

    /**
     * A delay of zero or less, meaning the broadcast time has already passed, posts the check at
     * once; a broadcast 90 s ahead gives delayMillis 90000 and goes through postDelayed.
     */
    private synchronized void scheduleRetry(final long notificationId, long delayMillis, final int attemptCount) {
        Logger.d(decode("").intern(), decode("").intern());
        if (handler != null) {
            Runnable retryTask = new Runnable() {
                // Decodes an obfuscated string literal used by this task.
                private static String decodeRetryString(String encoded) {
                    // Maps each char by its index mod 4: positions 0 to 2 are XORed with one of
                    // three fixed masks and position 3 is bitwise complemented, so the output has
                    // the input's length.
                    StringBuilder builder = new StringBuilder();
                    char[] chars = encoded.toCharArray();
                    for (int i = 0; i < chars.length; i++) {
                        switch (i % 4) {
                            case 0:
                                builder.append((char) (chars[i] ^ 0x3ef24));
                                break;
                            case 1:
                                builder.append((char) (chars[i] ^ 0x585705aa));
                                break;
                            case 2:
                                builder.append((char) (chars[i] ^ 0x4354a035));
                                break;
                            default:
                                builder.append((char) ~chars[i]);
                                break;
                        }
                    }
                    return builder.toString();
                }

                @Override
                public void run() {
                    String tag = decodeRetryString("").intern();
                    try {
                        CacheDatabase db = CacheDatabase.getInstance(context);
                        // The entry is reread when the task runs rather than captured when posted,
                        // so a removal or update in between wins; a deleted entry ends the task.
                        Counters record = db.queryEntry(notificationId, 0);
                        if (record == null) {
                            return;
                        }
                        
                        String waitMessage = decodeRetryString("").intern();
                        // Fail count 1 rewrites the counts as (0, 1, 0) without delivering; a
                        // success count above 1 is decremented without delivering (3 becomes 2);
                        // only exactly 1 leads to delivery.
                        if (record.getFailCount() == 1) {
                            Logger.d(tag, decodeRetryString("").intern());
                            db.updateRecord(record.getSessionId(), 0, 1, 0, record.getTag(), 
                                          record.getStartTime(), record.getEndTime());
                        } else if (record.getSuccessCount() > 1) {
                            Logger.d(tag, waitMessage);
                            db.updateRecord(record.getSessionId(), record.getSuccessCount() - 1, 0, 0, 
                                          record.getTag(), record.getStartTime(), record.getEndTime());
                        } else if (record.getSuccessCount() == 1) {
                            Logger.d(tag, decodeRetryString("").intern());
                            long currentTime = System.currentTimeMillis();
                            // If the start time is still ahead, for example after a clock change,
                            // the record is left untouched so a later scheduleUpcoming or
                            // resendCached pass can handle it.
                            if (record.getStartTime() > currentTime) {
                                Logger.d(tag, waitMessage);
                                return;
                            }
                            sendAction(context, record.getTag());
                            // Writing zeros after sending means a second pending check for the
                            // same id falls into the last branch instead of sending again.
                            db.updateRecord(record.getSessionId(), 0, 0, 0, record.getTag(), 
                                          record.getStartTime(), record.getEndTime());
                        } else {
                            Logger.d(tag, decodeRetryString("").intern());
                        }
                    } catch (Exception e) {
                        // Exceptions are caught so a database failure does not escape from the
                        // main-thread handler.
                        e.printStackTrace();
                        Logger.e(tag, decodeRetryString("").intern() + e.getMessage());
                    }
                }
            };
            
            String tag = decode("").intern();
            if (delayMillis <= 0) {
                Logger.d(tag, decode("").intern());
                handler.post(retryTask);
            } else {
                Logger.d(tag, decode("").intern() + delayMillis);
                handler.postDelayed(retryTask, delayMillis);
            }
        }
    }

    /**
     * Wraps the stored JSON in a Bundle under a single key and passes it to
     * JCoreHelper.runActionWithService; no result is checked.
     */
    private void sendAction(Context context, String tag) {
        String logTag = decode("").intern();
        Logger.d(logTag, decode("").intern());
        Bundle extras = new Bundle();
        extras.putString(decode("").intern(), tag);
        JCoreHelper.runActionWithService(context, 
                                       decode("").intern(), 
                                       decode("").intern(), 
                                       extras);
        Logger.d(logTag, decode("").intern());
    }

    private synchronized void resendCached(Context context) {
        Logger.d(decode("").intern(), decode("").intern());
        CacheDatabase db = CacheDatabase.getInstance(context);
        // acquire(false) is paired with release(false) in the finally block, so the database is
        // released even if the query throws; if acquire fails nothing is sent.
        if (db.acquire(false)) {
            Cursor cursor = null;
            try {
                long currentTime = System.currentTimeMillis();
                // Each row this query returns is delivered and then rewritten with zero counts,
                // the same final state the retry task leaves after sending.
                cursor = db.queryRange(1, currentTime);
                if (cursor.moveToFirst()) {
                    do {
                        Counters record = CacheDatabase.fromCursor(cursor);
                        // Rows that fromCursor cannot turn into a record are skipped without
                        // stopping the loop.
                        if (record != null) {
                            sendAction(context, record.getTag());
                            db.updateRecord(record.getSessionId(), 0, 0, 0, record.getTag(), 
                                          record.getStartTime(), record.getEndTime());
                        }
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                Logger.ww(decode("").intern(), decode("").intern() + e.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                db.release(false);
            }
        } else {
            Logger.e(decode("").intern(), decode("").intern());
        }
    }

    // Decodes an obfuscated string literal.
    private static String decode(String encoded) {
        // Same per-index scheme as the task-local decoders, with a different set of masks.
        StringBuilder builder = new StringBuilder();
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (chars[i] ^ 0x49dc3));
                    break;
                case 1:
                    builder.append((char) (chars[i] ^ 0x59c317be));
                    break;
                case 2:
                    builder.append((char) (chars[i] ^ 0x46654266));
                    break;
                default:
                    builder.append((char) ~chars[i]);
                    break;
            }
        }
        return builder.toString();
    }

    public synchronized boolean removeNotification(Context context, long notificationId) {
        Logger.dd(decode("").intern(), decode("").intern());
        // Narrowing to int before widening means ids beyond the int range wrap, for example
        // 4294967297 becomes 1; that value is then used for lookup, deletion and clearing.
        long intId = (int) notificationId;
        try {
            CacheDatabase db = CacheDatabase.getInstance(context);
            Counters record = db.queryEntry(intId, 0);
            if (record != null) {
                Logger.d(decode("").intern(), decode("").intern() + record.getSuccessCount());
                // Once the row is gone, any retry task still pending for this id finds no record
                // and exits, so a removed notification is not delivered later.
                db.deleteRecord(intId);
                // Uses the context stored at construction, not the argument.
                JPushInterface.clearNotificationById(this.context, (int) intId);
                return true;
            } else {
                // False both when no entry exists and when an exception occurred.
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(decode("").intern(), decode("").intern() + e.getMessage());
            return false;
        }
    }

    public synchronized boolean saveNotification(Context context, JPushLocalNotification notification) {
        Logger.dd(decode("").intern(), decode("").intern());
        long currentTime = System.currentTimeMillis();
        // Negative when the broadcast time has already passed, which later posts the check
        // immediately.
        long delayTime = notification.getBroadcastTime() - currentTime;
        // This switch only adds a log line; it changes no behavior.
        if (PushSwitch.hasPositiveInt(context)) {
            Logger.d(decode("").intern(), decode("").intern());
        }
        long notificationId = notification.getNotificationId();
        try {
            CacheDatabase db = CacheDatabase.getInstance(context);
            Counters existingRecord = db.queryEntry(notificationId, 0);
            // Upsert: an existing id is overwritten with the new JSON, broadcast time and counts
            // (1, 0, 0), so saving the same id again reschedules it rather than adding a second
            // row.
            if (existingRecord != null) {
                db.updateRecord(notificationId, 
                              1, 
                              0, 
                              0, 
                              notification.toJSON(), 
                              notification.getBroadcastTime(), 
                              currentTime);
            } else {
                db.insertRecord(notificationId, 
                              1, 
                              0, 
                              0, 
                              notification.toJSON(), 
                              notification.getBroadcastTime(), 
                              currentTime);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(decode("").intern(), decode("").intern() + e.getMessage());
        }
        
        // Five-minute window of 300000 ms: a broadcast 4 min away gives 240000 and a posted check,
        // while one 10 min away is only stored for scheduleUpcoming. Both branches return true,
        // even when the database write failed.
        if (delayTime < 300000L) {
            scheduleRetry(notification.getNotificationId(), delayTime, 0);
            return true;
        } else {
            return true;
        }
    }

    public synchronized void clearAll(Context context) {
        Logger.dd(decode("").intern(), decode("").intern());
        CacheDatabase db = CacheDatabase.getInstance(context);
        // A null or empty id array leaves nothing to clear.
        int[] notificationIds = db.queryIds();
        if (notificationIds != null && notificationIds.length > 0) {
            Logger.d(decode("").intern(), decode("").intern());
            for (int id : notificationIds) {
                // Only the displayed notifications are cleared; the database rows stay.
                JPushInterface.clearNotificationById(this.context, id);
            }
        }
    }

    public synchronized void scheduleUpcoming(Context context) {
        Logger.d(decode("").intern(), decode("").intern());
        CacheDatabase db = CacheDatabase.getInstance(context);
        if (db.acquire(false)) {
            Cursor cursor = null;
            try {
                long currentTime = System.currentTimeMillis();
                // Passes the current time and the same 300000 ms window that saveNotification
                // uses; for each returned row the delay is its start time minus now, so past rows
                // are posted immediately.
                cursor = db.queryBetween(currentTime, 300000L);
                if (cursor.moveToFirst()) {
                    do {
                        Counters record = CacheDatabase.fromCursor(cursor);
                        if (record != null) {
                            long timeUntilStart = record.getStartTime() - currentTime;
                            // Calling the synchronized scheduleRetry from this synchronized method
                            // is fine because the instance lock is reentrant.
                            scheduleRetry(record.getSessionId(), timeUntilStart, 0);
                        }
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                Logger.e(decode("").intern(), decode("").intern() + e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                db.release(false);
            }
        } else {
            Logger.e(decode("").intern(), decode("").intern());
        }
    }

    public void processCacheAsync(Context context) {
        Logger.d(decode("").intern(), decode("").intern());
        // resendCached runs before scheduleUpcoming, so due entries are delivered and zeroed
        // first; if scheduleUpcoming also returns a row just sent, its check finds success count 0
        // and does not send again.
        executor.execute(new Runnable() {
            // Decodes an obfuscated string literal used by this task.
            private static String decodeAsyncString(String encoded) {
                StringBuilder builder = new StringBuilder();
                char[] chars = encoded.toCharArray();
                for (int i = 0; i < chars.length; i++) {
                    switch (i % 4) {
                        case 0:
                            builder.append((char) (chars[i] ^ 0x5d643));
                            break;
                        case 1:
                            builder.append((char) (chars[i] ^ 0x5a33d3c6));
                            break;
                        case 2:
                            builder.append((char) (chars[i] ^ 0x3a2de962));
                            break;
                        default:
                            builder.append((char) ~chars[i]);
                            break;
                    }
                }
                return builder.toString();
            }

            @Override
            public void run() {
                // Uses the method's context argument, captured by the task, for both passes.
                resendCached(context);
                scheduleUpcoming(context);
            }
        });
    }
}
