/*
 * SQLiteOpenHelper base that caches one writable connection and a separate read-only connection,
 * reference-counting each. Callers pair acquire(write) with release(write). The last release
 * closes that connection and clears it, and the next getter call reopens it. The read-only
 * connection is opened straight from the database file after a writable open has given the helper
 * its create or upgrade step, and its version must match. Each side has its own lock, so reads and
 * writes do not block each other's bookkeeping.
 */
package cn.jpush.android.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

public abstract class DatabaseHelper extends SQLiteOpenHelper {



    private static String decodeString(String s) {
        StringBuilder builder = new StringBuilder();
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            switch (i % 4) {
                case 0: {
                    builder.append((char) (cs[i] ^ 0x3c72b));
                    break;
                }
                case 1: {
                    builder.append((char) (cs[i] ^ 0x5848e3bc));
                    break;
                }
                case 2: {
                    builder.append((char) (cs[i] ^ 0x100400aa));
                    break;
                }
                default: {
                    builder.append((char) ~cs[i]);
                }
            }
        }
        return builder.toString();
    }
    private final Context context;
    private final String databaseName;
    private final SQLiteDatabase.CursorFactory cursorFactory;
    private final int version;
    /**
     * volatile so that the unlocked null and isOpen checks in the getters see connections
     * published by other threads.
     */
    private volatile SQLiteDatabase writeDatabase, readDatabase;
    /**
     * Outstanding acquire counts per connection. Each is reset to 0 whenever its connection is
     * opened anew or closed.
     */
    private volatile int readCount = 0, writeCount = 0;
    private final Object writeLock = new Object();
    private final Object readLock = new Object();

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version){
        super(context, name, factory, version);
        this.context = context;
        this.databaseName = name;
        this.version = version;
        this.cursorFactory = factory;
    }

    /**
     * Left empty, so a generic close cannot shut connections still held by others; release is the
     * only closing path.
     */
    @Override
    @Deprecated
    public void close( ){

    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        if (writeDatabase == null || !writeDatabase.isOpen()){
            synchronized (writeLock){
                if (writeDatabase == null || !writeDatabase.isOpen()){
                    // A count left from an earlier, now closed connection must not carry over to
                    // the new one.
                    writeCount = 0;
                    writeDatabase = super.getWritableDatabase();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                        // Write-ahead logging, available from API 11, lets the read-only
                        // connection read while writes proceed.
                        writeDatabase.enableWriteAheadLogging();
                    }
                }
            }
        }
        return writeDatabase;
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        if (readDatabase == null || !readDatabase.isOpen()){
            synchronized (readLock){
                if (readDatabase == null || !readDatabase.isOpen()){
                    try {
                        // Opening writable first runs the helper's create or upgrade path. A
                        // failure is ignored so that read-only access can still be tried.
                        getWritableDatabase();
                    } catch (SQLiteException e) {
                    }
                    String path = context.getDatabasePath(databaseName).getPath();
                    readDatabase = SQLiteDatabase.openDatabase(path, cursorFactory, SQLiteDatabase.OPEN_READONLY);
                    // If the upgrade above failed, the file can still carry an older version. For
                    // example, file version 2 against an expected 3 throws here.
                    if (readDatabase.getVersion() != version) {
                        throw new SQLiteException(decodeString("").intern() + readDatabase.getVersion() + decodeString("").intern() + version + decodeString("").intern() + path);
                        }
                    readCount = 0;
                    // Called by hand because this connection comes from
                    // SQLiteDatabase.openDatabase rather than from the base helper.
                    onOpen(readDatabase);
                }
            }
        }
        return readDatabase;
    }

    /**
     * Opens the connection if needed and counts the use under the same lock release takes. If
     * opening throws, it returns false and the count stays unchanged.
     */
    public boolean acquire(boolean write) {
        try {
            if (write){
                synchronized (writeLock) {
                    getWritableDatabase();
                    writeCount++;
                }
            }else{
                synchronized (readLock) {
                    getReadableDatabase();
                    readCount++;
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Example: after two acquires, the first release takes the count from 2 to 1 and returns, and
     * the second takes it to 0 and closes. A release when the connection is already null or closed
     * just resets the count and clears the field.
     */
    public void release(boolean write) {
        if (write){
            synchronized (writeLock) {
                if (writeDatabase != null && writeDatabase.isOpen()) {
                    --writeCount;
                    if (writeCount > 0) {
                        return;
                    }
                }
                writeCount = 0;
                if (writeDatabase != null) {
                    writeDatabase.close();
                }
                writeDatabase = null;
            }
        }else{
            synchronized (readLock){
                if (readDatabase != null && readDatabase.isOpen()) {
                    --readCount;
                    if (readCount > 0) {
                        return;
                    }
                }
                readCount = 0;
                if (readDatabase != null) {
                    readDatabase.close();
                }
                readDatabase = null;
            }
        }
    }

}
