/*
 * Keeps one long-lived connection on a worker thread: start() submits this object to a new
 * single-thread executor, and run() connects through HostConnector, performs the PacketIo
 * handshakes and then reads packets in a loop. Each packet's bytes go to TaskExecutor as a
 * StartupRunnable, so reading never waits on handling. The worker thread and stop() share the
 * reader and the closed flag: stop() closes the reader and sets closed, which ends both loops.
 * Failures are reported as ActionBroadcaster events, and many paths call saveState(), which clears
 * two cache entries, before releaseResources() closes the reader.
 */
package cn.jiguang.connect;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import cn.jiguang.bootstrap.TaskExecutor;
import cn.jiguang.cache2.ActionBroadcaster;
import cn.jiguang.cache2.ErrorResponse;
import cn.jiguang.cache4.CacheKey;
import cn.jiguang.cache4.CacheStore;
import cn.jiguang.deviceid.DeviceInfo;
import cn.jiguang.device2.DataReporter;
import cn.jiguang.device2.StatsHelper;
import cn.jiguang.log.Logger2;
import cn.jiguang.net2.Connection;
import cn.jiguang.net2.TcpConnection;
import cn.jiguang.util2.DeviceUtils;
import cn.jiguang.util2.IoUtils;

public final class CancelState implements Runnable {

    static {
        TaskExecutor.register(decode("").intern());
    }

    /**
     * Replaced on each start() call; stop() shuts down whichever executor is stored here at that
     * moment.
     */
    private ExecutorService executor;
    private Context context;
    /**
     * The constructor builds a TcpConnection, and initSession() replaces it with the connection
     * returned by HostConnector; stop() and releaseResources() close whichever one is current.
     */
    private Connection reader;
    /**
     * Set only by stop(); the retry loop and the read loop both check it before each pass.
     */
    public boolean closed;

    public CancelState(Context context) {
        this.context = context;
        this.reader = new TcpConnection(8128, 20);
    }

    /**
     * Returns true only when sendDeviceInfo gives 0. retry limits the reset-and-retry rounds for
     * status 108: with 2, the first 108 drops it to 1, the second to 0, and the third pass fails,
     * so there are at most two device-info attempts.
     */
    private boolean connectWithRetry(int retry) {
        while (!closed) {
            String tag = decode("").intern();
            if (retry <= 0) {
                Logger2.debugDirect(tag, decode("").intern());
                saveState();

                // 不重试
                releaseResources();
                return false;
            }

            Logger2.debug(tag, decode("").intern() + retry);
            boolean initialized = StatsHelper.isInitialized(context);
            String key = decode("").intern();
            // The app-info handshake is skipped only when stats are initialized and a non-empty
            // profile value exists; a nonzero result from it is broadcast under key and ends the
            // attempt.
            if ((initialized && !TextUtils
                    .isEmpty(DataReporter.getProfileValue(context)))) {
                // 已初始化，无需握手
            } else {
                int result = PacketIo.sendAppInfo(context, reader);
                if (result != 0) {
                    Bundle data = new Bundle();
                    data.putInt(key, result);
                    ActionBroadcaster.getInstance().dispatchEvent(
                            context, decode("").intern(), data);

                    saveState();
                    releaseResources();
                    return false; // 不重试
                }
                ActionBroadcaster.getInstance().dispatchEvent(
                        context, decode("").intern(), null);
            }

            // The sign of the status chooses the path: negative releases without saving state, 108
            // resets and loops, any other positive value is broadcast and returns false without
            // closing the reader here.
            int statusCode = PacketIo.sendDeviceInfo(context, reader);
            if (statusCode < 0) {
                releaseResources();
                return false; // 出现错误，不重试
            } else if (statusCode > 0) {
                saveState();
                if (statusCode == 108) {
                    // 重置后再试一次
                    TaskExecutor.reset(context);
                    // The next pass checks the initialized state again, so the app-info handshake
                    // can run again after the reset.
                    retry--;
                } else {
                    Logger2.verbose(tag, decode("").intern() + statusCode);

                    Bundle data = new Bundle();
                    data.putInt(key, statusCode);
                    ActionBroadcaster.getInstance().dispatchEvent(
                            context, decode("").intern(), data);
                    return false; // 不重试
                }
            } else {
                ActionBroadcaster.getInstance().dispatchEvent(
                        context, decode("").intern(), null);
                return true;
            }
        }

        return false;
    }

    private boolean initSession(Context context) {
        String tag = decode("").intern();
        Logger2.debug(tag, decode("").intern());
        DeviceInfo.init(context);
        UdpReporter reporter = UdpReporter.getInstance(context);
        HostConnector connector = new HostConnector(reporter);
        try {
            // Any exception while connecting closes the current reader, which at this point is the
            // constructor's TcpConnection, and fails the session.
            reader = connector.connect(this);
        } catch (Exception e) {
            // 连接失败。
            releaseResources();
            Logger2.warn(tag, decode("").intern() + e);
            return false;
        }

        // Two rounds are allowed for the 108 reset case, as traced in connectWithRetry.
        boolean ret = connectWithRetry(2);
        if (!ret) {
            Logger2.warn(tag, decode("").intern());
            return false;
        }

        return true;
    }

    /**
     * Releases all system resources from the objects.
     */
    private void releaseResources() {
        Logger2.debugDirect(decode("").intern(), decode("").intern());
        IoUtils.closeQuietly(reader);

        ActionBroadcaster.getInstance().dispatchEvent(
                context, decode("").intern(), null);
    }

    private void saveState() {
        // Both entries are built with true and with false, set to null and committed together in
        // one call.
        CacheStore.commitItems(
                context,
                CacheKey.createEncryptedBooleanStringEntryC(true).setValue(null),
                CacheKey.createEncryptedBooleanStringEntryC(false).setValue(null));
    }

    // Restores a hidden string: each char is XORed or inverted depending on its position.
    private static String decode(String s) {
        StringBuilder builder = new StringBuilder();
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (cs[i] ^ 0x4b9e7));
                    break;
                case 1:
                    builder.append((char) (cs[i] ^ 0x59c64ddd));
                    break;
                case 2:
                    builder.append((char) (cs[i] ^ 0x6db32ec6));
                    break;
                default:
                    builder.append((char) ~cs[i]);
                    break;
            }
        }
        return builder.toString();
    }

    /**
     * Runs this task on a new single-thread executor.
     */
    public final synchronized void start() {
        executor = Executors.newSingleThreadExecutor();
        try {
            // A rejected or failed submission is only logged, so run() may never start.
            executor.execute(this);
        } catch (Throwable e) {
            Logger2.warnDirect(decode("").intern(), decode("").intern() + e);
        }
    }

    /**
     * Stops this task.
     */
    public final synchronized void stop() {
        Logger2.debugDirect(decode("").intern(), decode("").intern());
        // Closing the reader before setting closed lets a read blocked in run() return or throw,
        // so the worker can leave its loop.
        IoUtils.closeQuietly(reader);
        closed = true;

        // 用 shutdown 而不用 shutdownNow
        // 但需要 awaitTermination 和 shutdownNow 确保关闭线程
        ExecutorService pool = executor;
        if (pool != null) {
            try {
                pool.shutdown();
                // Waits up to 100 ms for a clean finish, then interrupts with shutdownNow and
                // waits another 100 ms, so stop() blocks for at most about 200 ms plus logging.
                if (!pool.awaitTermination(100L, TimeUnit.MILLISECONDS)) {
                    pool.shutdownNow(); // Cancel currently executing tasks
                    // Wait a while for tasks to respond to being cancelled
                    if (!pool.awaitTermination(100L, TimeUnit.MILLISECONDS)) {
                        Logger2.verbose(decode("").intern(), decode("").intern());
                    }
                }
            } catch (InterruptedException ie) {
                // (Re-)Cancel if current thread also interrupted
                pool.shutdownNow();
                Logger2.verbose(decode("").intern(), decode("").intern());
                // Preserve interrupt status
                Thread.currentThread().interrupt();
            } catch (Throwable e) {
                Logger2.warn(decode("").intern(), decode("").intern() + e);
            }
        }
    }

    /**
     * Gets the reader.
     *
     * @return the reader
     */
    public final Connection getReader() {
        return reader;
    }

    /**
     * 接收并读取报文，每个报文交给一个任务处理。
     */
    @Override
    public final void run() {
        String threadName = decode("").intern() + Thread.currentThread().getId();
        String TAG = decode("").intern();
        Logger2.infoDirect(TAG, threadName);
        try {
            /* 初始化 */
            boolean ok = initSession(context);
            // On failure the method returns early and skips the releaseResources() call at the
            // end.
            if (ok) {
                while (!closed) {
                    Logger2.debugDirect(TAG, decode("").intern());
                    ByteBuffer bb;
                    try {
                        // An ErrorResponse ends the loop through the break below; any other
                        // throwable, including one caused by stop() closing the reader, reaches
                        // the outer catch.
                        bb = reader.readPacket(0);
                    } catch (ErrorResponse e) {
                        Logger2.warn(TAG, decode("").intern() + e +
                                (decode("").intern()));
                        break;
                    }
                    // Each packet gets its own task that takes the buffer's backing array, so
                    // packet handling runs apart from this read thread.
                    TaskExecutor.execute(TAG, new StartupRunnable(context, bb.array()));
                    Logger2.debugDirect(TAG, decode("").intern() + bb.array().length +
                            decode("").intern() + DeviceUtils.getCachedPackageName(context));
                }
            } else {
                Logger2.debugDirect(TAG, decode("").intern());
                return;
            }
        } catch (Throwable t) {
            Logger2.errorStrict(TAG, decode("").intern(), t);
        }
        if (this.closed) {
            /* 停止接收报文 */
            Logger2.debugDirect(TAG, decode("").intern());
        }
        // Reached after the loop ends through closed, an ErrorResponse or a caught throwable;
        // closeQuietly lets this run even when stop() already closed the reader.
        releaseResources();
    }
}
