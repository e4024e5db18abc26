/*
 * Keeps per-session counter rows (success, fail and retry counts, a tag, start and end times) in
 * one SQLite table behind a process-wide singleton. Writes (insert, update, delete) run only while
 * acquire(true) succeeds and always call release(true) afterwards, while queryEntry and queryIds
 * bracket their reads with acquire(false)/release(false). queryRange and queryBetween hand back
 * open cursors, and fromCursor turns the current cursor row into a Counters object. Every table,
 * column, clause and SQL string comes from the two arrays built at class load by decode.
 */
package cn.jpush.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.jpush.android.helper.Logger;

/**
 * Both string arrays are filled during static initialisation, so decode must run before any
 * instance method uses them.
 */
public class CacheDatabase extends DatabaseHelper {
    private static final String[] strings = { decode("").intern(), decode("").intern(), decode("").intern(), decode("").intern(), decode("").intern(), decode("").intern(), decode("").intern(), decode("").intern(), decode("").intern(), decode("").intern(), decode("").intern()
    };

    private static final String[] sqlTokens = { decode("").intern(), decode("").intern(), decode("").intern(), decode("").intern(), decode("").intern(), decode("").intern(), decode("").intern(), decode("").intern(), decode("").intern(), decode("").intern(), decode("").intern(), decode("").intern(), decode("").intern()
    };

    private static final String TAG = strings[0];
    /**
     * Volatile so that the double-checked read in getInstance sees a fully constructed object.
     */
    private static volatile CacheDatabase instance;
    private static final Object lock = new Object();
    /**
     * Projection used by every query except queryIds, so cursor positions 0 to 7 follow this array
     * order.
     */
    private static final String[] columns = {sqlTokens[1], sqlTokens[2], sqlTokens[3], sqlTokens[4], sqlTokens[5], sqlTokens[6], sqlTokens[7], sqlTokens[8]};

    private CacheDatabase(Context context) {
        // Database version is fixed at 1, so onUpgrade runs only for a stored database with a
        // different version.
        super(context, strings[1], null, 1);
    }

    public static CacheDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    // The application context is stored instead of the caller's context, so the
                    // singleton outlives no shorter-lived component.
                    instance = new CacheDatabase(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Returns the number of deleted rows; 0 means nothing matched, acquire(true) failed or the
     * delete threw.
     */
    public int deleteRecord(long sessionId) {
        int ret = 0;
        if (acquire(true)) {
            try {
                // The where clause is sqlTokens[9] followed by the id as decimal text, with no
                // bound arguments.
                String whereClause = sqlTokens[9] + sessionId;
                ret = getWritableDatabase().delete(sqlTokens[0], whereClause, null);
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                release(true);
            }

        }
        return ret;
    }

    /**
     * Returns the new row id from SQLiteDatabase.insert, which is -1 when the insert fails inside
     * SQLite; 0 comes back when acquire(true) fails or an exception is caught.
     */
    public long insertRecord(long sessionId, int successCount, int failCount, int retryCount, String tag, long startTime, long endTime) {
        long ret = 0;
        if (acquire(true)) {
            try {
                ContentValues values = new ContentValues();
                values.put(sqlTokens[1], sessionId);
                values.put(sqlTokens[2], successCount);
                values.put(sqlTokens[3], failCount);
                values.put(sqlTokens[4], retryCount);
                values.put(sqlTokens[5], tag);
                values.put(sqlTokens[6], startTime);
                values.put(sqlTokens[7], endTime);
                ret = getWritableDatabase().insert(sqlTokens[0], null, values);
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                release(true);
            }

        }
        return ret;
    }

    /**
     * Takes no acquire/release pair, and the returned cursor is left open for the caller to close;
     * null is returned if the query throws.
     */
    public Cursor queryRange(int limit, long endTime) {
        String queryWhereClause = sqlTokens[12] + limit + sqlTokens[10] + sqlTokens[7] + sqlTokens[11] + endTime;
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().query(true, sqlTokens[0], columns, queryWhereClause, null, null, null, null, null);
        } catch (Exception ex) {
            String msg = strings[2] + ex.getMessage();
            Logger.w(strings[1], msg);
        }
        return cursor;
    }

    public Cursor queryBetween(long startTiremMills, long endTiremMills) {
        // The first bound in this clause is the sum endTiremMills + startTiremMills, so start 1000
        // and end 500 place 1500 into the clause.
        String queryWhereClause = sqlTokens[12] + (endTiremMills + startTiremMills) + sqlTokens[10] + sqlTokens[6] + sqlTokens[11] + startTiremMills;
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().query(true, sqlTokens[0], columns, queryWhereClause, null, null, null, null, null);
        } catch (Exception ex) {
            String msg = strings[2] + ex.getMessage();
            Logger.w(strings[1], msg);
        }
        return cursor;
    }

    /**
     * Unlike the other methods, failures propagate: a failed acquire(false) throws, and query
     * exceptions escape after the finally block has closed the cursor and released.
     */
    public Counters queryEntry(long sessionId, int tag) throws Exception {
        if (!acquire(false)) {
            throw new Exception(strings[3]);
        }

        Counters counters = null;
        Cursor cursor = null;
        try {
            String queryWhereClause = sqlTokens[9] + sessionId + sqlTokens[10] + sqlTokens[5] + sqlTokens[11] + tag;
            cursor = getReadableDatabase().query(true, sqlTokens[0], columns, queryWhereClause, null, null, null, null, null);
            if (cursor != null) {
                // fromCursor reads the current row, so the cursor must first be moved off its
                // before-first position.
                cursor.moveToFirst();
            }
            counters = fromCursor(cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            release(false);
        }
        return counters;
    }

    /**
     * Collects the first projected column of each matching row into an int array, then, if
     * acquire(true) also succeeds, runs strings[5] as a write; returns null when nothing matched
     * or on error.
     */
    public int[] queryIds() {
        int[] ids = null;
        String queryWhereClause = strings[4];
        boolean isUnlocked = false;
        if (acquire(false)) {
            Cursor cursor = null;
            try {
                String[] columns = {sqlTokens[1]};
                cursor = getReadableDatabase().query(true, sqlTokens[0], columns, queryWhereClause, null, null, null, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    ids = new int[cursor.getCount()];
                    cursor.moveToFirst();
                    int i = 0;
                    do {
                        // The do-while relies on moveToFirst having landed on a row, which the
                        // getCount() > 0 check guarantees.
                        ids[i++] = cursor.getInt(0);
                    } while (cursor.moveToNext());

                }
                if (acquire(true)) {
                    // Records that the second acquire succeeded, so the finally block issues
                    // release(true) only when it is owed.
                    isUnlocked = true;
                    String CLEARSQL = strings[5];
                    getWritableDatabase().execSQL(CLEARSQL);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                release(false);
                if (isUnlocked) {
                    release(true);
                }
            }
        }
        return ids;
    }

    /**
     * Puts the same seven values as insertRecord on the rows matched by session id; the int row
     * count is widened to long on return.
     */
    public long updateRecord(long sessionId, int successCount, int failCount, int retryCount, String tag, long startTime, long endTime) {
        int ret = 0;
        if (acquire(true)) {
            try {
                String whereClause = sqlTokens[9] + sessionId;
                ContentValues values = new ContentValues();
                values.put(sqlTokens[1], sessionId);
                values.put(sqlTokens[2], successCount);
                values.put(sqlTokens[3], failCount);
                values.put(sqlTokens[4], retryCount);
                values.put(sqlTokens[5], tag);
                values.put(sqlTokens[6], startTime);
                values.put(sqlTokens[7], endTime);
                ret = getWritableDatabase().update(sqlTokens[0], values, whereClause, null);
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                release(true);
            }

        }
        return ret;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A failing create statement is only logged, so the helper still opens and later calls
        // fail at query time.
        try {
            String CREATESTABLESQL = strings[6];
            db.execSQL(CREATESTABLESQL);
        } catch (Exception ex) {
            Logger.v(strings[1], strings[7]);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String UPGRAGESQL = strings[8];
        // Runs strings[8] and then rebuilds through onCreate; any exception from the first
        // statement propagates to the helper.
        db.execSQL(UPGRAGESQL);
        onCreate(db);
    }

    /**
     * Returns null for a null or empty cursor, and also when reading any column throws, so callers
     * must handle null.
     */
    public static Counters fromCursor(Cursor cursor) {
        Counters counters = null;
        if (cursor == null || cursor.getCount() == 0) {
            Logger.d(TAG, strings[9]);
        } else {
            try {
                counters = new Counters();
                counters.setSessionId(cursor.getLong(1));
                counters.setSuccessCount(cursor.getInt(2));
                counters.setFailCount(cursor.getInt(3));
                counters.setRetryCount(cursor.getInt(4));
                counters.setTag(cursor.getString(5));
                counters.setStartTime(cursor.getLong(6));
                counters.setEndTime(cursor.getLong(7));
                Logger.i(TAG, counters.toString());
            } catch (Exception ex) {
                ex.getStackTrace();
                Logger.w(TAG, strings[10] + ex.getMessage());
                counters = null;
            }
        }
        return counters;
    }

    /**
     * XORs each char with a mask picked by its index mod 4, keeping only the low 16 bits of each
     * int mask, and complements chars at positions 3, 7 and so on. Index 5 gives 5 % 4 = 1, so it
     * uses the second mask.
     */
    private static String decode(String src) {
        StringBuilder builder = new StringBuilder();
        char[] srcChars = src.toCharArray();
        for (int i = 0; i < srcChars.length; i++) {
            switch (i % 4) {
                case 0: {
                    builder.append((char) (srcChars[i] ^ 286953));
                    break;
                }
                case 1: {
                    builder.append((char) (srcChars[i] ^ 1484839911));
                    break;
                }
                case 2: {
                    builder.append((char) (srcChars[i] ^ -1166810150));
                    break;
                }
                default: {
                    builder.append((char) (~srcChars[i]));
                    break;
                }
            }
        }
        return builder.toString();
    }

}
