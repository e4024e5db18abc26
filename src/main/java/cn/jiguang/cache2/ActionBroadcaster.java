/*
 * Manages one long-lived channel connection through a lazily created singleton. Events arrive
 * through dispatchEvent, which initializes once and then submits the work to TaskExecutor. The
 * static handle methods react to restart, stop, login, disconnect, heartbeat and error events by
 * changing shared fields: the connection object, the started flag, the retry and failure counters,
 * the heartbeat-pending flag, and a disable flag persisted in CacheStore. A heartbeat is written
 * through the connection's reader and arms timeout task 1022; a timeout either retries once or
 * disconnects and calls scheduleRetry, which backs off exponentially. Timed work is keyed by
 * integer ids on TaskScheduler and delivered to the callback handler, and appContext is only set
 * once init has run.
 */
package cn.jiguang.cache2;

import android.content.Context;
import android.os.Bundle;

import cn.jiguang.availability.ModuleProbe;
import cn.jiguang.util.PacketBuilder;
import cn.jiguang.bootstrap.TaskExecutor;
import cn.jiguang.cache4.CacheKey;
import cn.jiguang.cache4.CacheStore;
import cn.jiguang.connect.CancelState;
import cn.jiguang.connect.PacketIo;
import cn.jiguang.device2.DataReporter;
import cn.jiguang.events.LoginNotifier;
import cn.jiguang.events.PostLoginTask;
import cn.jiguang.internal.JConstants;
import cn.jiguang.log.LogCore;
import cn.jiguang.log.Logger2;
import cn.jiguang.scheduler.BaseHandler;
import cn.jiguang.scheduler.TaskScheduler;
import cn.jiguang.util2.DeviceUtils;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 通道逻辑管理器。
 *
 * 职责：
 * - 持有通道连接实例，负责连接的建立、心跳、重连与断开。
 * - 对外提供 dispatchEvent 方法，作为事件入口。
 */
public final class ActionBroadcaster {

    /**
     * Volatile so that a thread reading a non-null instance on the unlocked fast path sees a fully
     * constructed object.
     */
    private static volatile ActionBroadcaster instance;
    /**
     * Private lock object used only by getInstance, so outside code cannot contend on it.
     */
    private static final Object instanceLock = new Object();

    /** 上下文引用 */
    Context appContext;

    // ========== 通道状态 ==========

    /** 心跳请求是否已发送 */
    final AtomicBoolean heartbeatPending = new AtomicBoolean(false);

    /** 通道连接管理器 */
    CancelState connection;

    /** 是否已登录成功 */
    boolean started;

    /**
     * Public and set outside the code shown. scheduleRetry skips retrying for any positive value,
     * and connect refuses to connect for 1005, 1006, 1008 and 1009.
     */
    public int pendingCommand;

    /** 错误码 */
    int errorCode;

    /** 上次收到响应的时间 */
    private long lastActivityTime;

    /** 重连重试次数 */
    int retryCount = 0;

    /** 心跳连续超时次数 */
    int consecutiveFailures = 0;

    /** 定时反馈回调 */
    BaseHandler callback = new ReportHandler(this);

    /** 初始化标志 */
    private boolean initialized = false;

    /** 通道是否启用 */
    private boolean enabled = true;

    /** 构造器私有化，强制单例实例化 */
    private ActionBroadcaster() {}

    /**
     * 获取单例。
     */
    public static ActionBroadcaster getInstance() {
        // Fast path: once the instance exists, callers return without taking the lock.
        if (instance == null) {
            synchronized (instanceLock) {
                // Checked again under the lock so that two threads racing past the first check
                // still construct only one instance.
                if (instance == null) {
                    instance = new ActionBroadcaster();
                }
            }
        }
        return instance;
    }

    /**
     * Being synchronized and checking the initialized flag makes the body run at most once. A null
     * context returns before the flag is set, so a later call with a real context still
     * initializes.
     */
    private synchronized void init(final Context context) {
        if (initialized) {
            return;
        }

        // Without a context nothing can be initialized, and every later method that reads
        // appContext would fail.
        if (context == null) {
            Logger2.debug(decodeString("\u7e87\uad62\u24ee\uff8d\u7ea8\uad75\u24c2\uffaf\u7e80\uad40\u24ef\uff9e\u7eaa\uad44\u24f3").intern(), decodeString("\u7ea4\uad4f\u24e8\uff8b\u7eed\uad42\u24ee\uff91\u7eb9\uad44\u24f9\uff8b\u7eed\uad48\u24f2\uffdf\u7ea3\uad54\u24ed\uff93").intern());
            return;
        }

        Logger2.debug(decodeString("\u7e87\uad62\u24ee\uff8d\u7ea8\uad75\u24c2\uffaf\u7e80\uad40\u24ef\uff9e\u7eaa\uad44\u24f3").intern(), decodeString("\u7ea4\uad4f\u24e8\uff8b\u7eed\uad55\u24e2\uff8f\u7eed\uad4c\u24e0\uff91\u7eac\uad46\u24e4\uff8d\u7ee3\uad0f\u24af").intern());

        // 初始化上下文
        appContext = context.getApplicationContext();

        // 清理可能存在的遗留任务
        TaskExecutor.cancel(decodeString("\u7e87\uad62\u24ee\uff8d\u7ea8\uad75\u24c2\uffaf\u7e80\uad40\u24ef\uff9e\u7eaa\uad44\u24f3").intern());

        // 初始化定时调度
        TaskScheduler.getInstance().init(appContext);
        // Runs only during the first successful init, after the scheduler has been given the
        // application context.
        ReportDispatcher.getInstance().checkHeartbeat(context, true);
        // Set last, so that an exception thrown during setup leaves init able to run again on the
        // next dispatchEvent.
        initialized = true;
    }

    /**
     * 清除禁用标记；未登录且无连接时建立连接。
     */
    public static void handleRestart(ActionBroadcaster manager, Context context) {
        // Every log call in this class uses this same encoded tag string.
        String tag = decodeString("\u7e87\uad62\u24ee\uff8d\u7ea8\uad75\u24c2\uffaf\u7e80\uad40\u24ef\uff9e\u7eaa\uad44\u24f3").intern();
        Logger2.debug(tag, decodeString("\u7ea5\uad40\u24ef\uff9b\u7ea1\uad44\u24d3\uff9a\u7ebe\uad54\u24ec\uff9a\u7ee3\uad0f\u24af").intern());
        // Writes false to the same persisted boolean that handleStop sets to true and that
        // connect, scheduleReconnect and handleTimeout read as the disable flag.
        CacheStore.commitItems(context, new CacheKey[]{CacheKey.createFalseBooleanPreferencesEntry().setValue(Boolean.valueOf(false))});
        String message;
        // Already logged in: the flag is cleared and only a log line follows.
        if (manager.started) {
            message = decodeString("\u7e96\uad49\u24e0\uff91\u7ea9\uad4d\u24e4\uffad\u7ea8\uad52\u24f4\uff92\u7ea8\uad7c\u24a1\uff96\u7ebe\uad01\u24ed\uff90\u7eaa\uad46\u24e4\uff9b\u7ea4\uad4f").intern();
        } else {
            // A connection is created only when none exists. An existing connection that has not
            // yet logged in is left alone to finish.
            if (manager.connection == null) {
                manager.connect();
                return;
            }
            message = decodeString("\u7e96\uad49\u24e0\uff91\u7ea9\uad4d\u24e4\uffad\u7ea8\uad52\u24f4\uff92\u7ea8\uad7c\u24a1\uff8b\u7eae\uad51\u24a1\uff96\u7ebe\uad01\u24e2\uff90\u7ea3\uad4f\u24e4\uff9c\u7eb9\uad48\u24ef\uff98\u7ee3\uad0f\u24af").intern();
        }
        Logger2.debug(tag, message);
    }

    /**
     * 记录错误码并断开连接。
     */
    public static void handleErrorCode(ActionBroadcaster manager, int code) {
        // Kept after the disconnect. connect refuses to connect while it equals 102, and nothing
        // shown resets it.
        manager.errorCode = code;
        // Code 1012 also resets the session through PacketIo before the connection is dropped.
        if (code == 1012) {
            PacketIo.resetSession(manager.appContext);
        }
        manager.disconnect();
    }

    /**
     * 设置禁用标记并断开连接。
     */
    public static void handleStop(ActionBroadcaster manager, Context context) {
        String tag = decodeString("\u7e87\uad62\u24ee\uff8d\u7ea8\uad75\u24c2\uffaf\u7e80\uad40\u24ef\uff9e\u7eaa\uad44\u24f3").intern();
        Logger2.debug(tag, decodeString("\u7ea5\uad40\u24ef\uff9b\u7ea1\uad44\u24d2\uff8b\u7ea2\uad51\u24af\uffd1\u7ee3").intern());
        // Already disabled: returns without touching the connection or the flag.
        if (CacheStore.getValue(context, CacheKey.createFalseBooleanPreferencesEntry()).booleanValue()) {
            Logger2.debugDirect(tag, decodeString("\u7eb9\uad42\u24f1\uffdf\u7eac\uad4d\u24f3\uff9a\u7eac\uad45\u24f8\uffdf\u7ebe\uad55\u24ee\uff8f\u7ea8\uad45").intern());
            return;
        }
        ActionDispatcher.getInstance();
        // The stop goes ahead only when checkAllActions(0) returns true. Otherwise the flag and
        // the connection stay as they are.
        if (!ActionDispatcher.checkAllActions(0)) {
            Logger2.debug(tag, decodeString("\u7e8c\uad42\u24f5\uff96\u7ea2\uad4f\u24bb\uffdf\u7ea5\uad40\u24ef\uff9b\u7ea1\uad44\u24d2\uff8b\u7ea2\uad51\u24d1\uff8a\u7ebe\uad49\u24a1\uffd2\u7eed\uad42\u24e0\uff91\u7eea\uad55\u24a1\uff8c\u7eb9\uad4e\u24f1\uffdf\u7eb9\uad42\u24f1").intern());
            return;
        }
        // The flag is persisted before disconnect. A later disconnect event then finds connection
        // null and the flag true, so handleDisconnected skips scheduling a retry.
        CacheStore.commitItems(context, new CacheKey[]{CacheKey.createFalseBooleanPreferencesEntry().setValue(Boolean.valueOf(true))});
        manager.disconnect();
    }

    /**
     * 发送心跳：已登录时构建心跳包并发送，同时安排超时检查。
     */
    public final void resumeConnection(Bundle data) {
        // Allows only one outstanding heartbeat. The flag is cleared by onHeartbeatResponse or
        // handleHeartbeatTimeout.
        if (heartbeatPending.get()) {
            Logger2.debug(decodeString("\u7e87\uad62\u24ee\uff8d\u7ea8\uad75\u24c2\uffaf\u7e80\uad40\u24ef\uff9e\u7eaa\uad44\u24f3").intern(), decodeString("\u7ea4\uad52\u24c3\uff9a\u7eac\uad55\u24e8\uff91\u7eaa\uad0d\u24a1\uff8c\u7ea6\uad48\u24f1\uffdf\u7eb9\uad49\u24e8\uff8c\u7eed\uad55\u24e8\uff92\u7ea8").intern());
            return;
        }
        // A missing bundle or key means no force. The same encoded key is read by
        // scheduleReconnect with a default of true.
        boolean forceReconnect = data != null && data.getBoolean(decodeString("\u7eab\uad4e\u24f3\uff9c\u7ea8").intern(), false);
        // Grace window in milliseconds, measured from lastActivityTime.
        int gracePeriodMs = 18000;

        // For example, a response 10000 ms ago gives 10000 < 18000, so the heartbeat is skipped
        // unless forced. lastActivityTime starts at 0, so the first call always passes this check.
        if (!forceReconnect && ((long) (System.currentTimeMillis() - lastActivityTime) < (long) gracePeriodMs)) {
            Logger2.debug(decodeString("\u7e87\uad62\u24ee\uff8d\u7ea8\uad75\u24c2\uffaf\u7e80\uad40\u24ef\uff9e\u7eaa\uad44\u24f3").intern(), decodeString("\u7e83\uad4e\u24a1\uff91\u7ea8\uad44\u24e5\uffdf\u7eb9\uad4e\u24a1\uff8d\u7eb9\uad42\u24ad\uffdf\u7e8f\uad44\u24e2\uff9e\u7eb8\uad52\u24e4\uffdf\u7ea4\uad55\u24a1\uff97\u7eac\uad57\u24e4\uffdf\u7ebe\uad54\u24e2\uff9c\u7ea8\uad44\u24e5\uffdf\u7ebf\uad44\u24e2\uff9a\u7ea3\uad55\u24ed\uff86").intern());
            return;
        }
        Logger2.debugDirect(decodeString("\u7e87\uad62\u24ee\uff8d\u7ea8\uad75\u24c2\uffaf\u7e80\uad40\u24ef\uff9e\u7eaa\uad44\u24f3").intern(), decodeString("\u7e9e\uad44\u24ef\uff9b\u7eed\uad49\u24e4\uff9e\u7ebf\uad55\u24a1\uff9d\u7ea8\uad40\u24f5").intern());

        // 取消待执行的延迟重连
        TaskScheduler.getInstance().cancel(1005);

        // Without a login nothing is sent and the pending flag stays false.
        if (started) {
            // Set before building and writing, so a concurrent call returns at the pending check
            // instead of sending a second packet.
            heartbeatPending.set(true);
            // Cancels any earlier timeout before a new one is armed at the end of this branch.
            TaskScheduler.getInstance().cancel(1022);
            Long sessionId = PacketIo.getSessionId(appContext);
            // This timestamp is passed into the heartbeat packet together with both session ids.
            long lastHeartbeatTime = DataReporter.getLastTimestamp(appContext);
            Logger2.debug(decodeString("\u7e87\uad62\u24ee\uff8d\u7ea8\uad75\u24c2\uffaf\u7e80\uad40\u24ef\uff9e\u7eaa\uad44\u24f3").intern(), decodeString("\u7ea5\uad44\u24e0\uff8d\u7eb9\uad43\u24e4\uff9e\u7eb9\uad01\u24ac\uffdf\u7ea7\uad54\u24e8\uff9b\u7ef7").intern()+ lastHeartbeatTime + decodeString("\u7ee1\uad01\u24e7\uff93\u7eac\uad46\u24bb\uffce").intern());
            byte[] packet = cn.jiguang.av.PacketBuilder.buildPacket(
                    sessionId, JConstants.tcpSessionId,
                    lastHeartbeatTime, (short) 1
            );
            // encodePacket can return null, in which case nothing is written.
            byte[] encoded = cn.jiguang.av.PacketBuilder.encodePacket(appContext, packet);
            if (encoded != null) {
                // Uses the connection's reader to write; this path runs only while started is
                // true.
                connection.getReader().write(encoded);
            } else {
                Logger2.warnDirect(decodeString("\u7e87\uad62\u24ee\uff8d\u7ea8\uad75\u24c2\uffaf\u7e80\uad40\u24ef\uff9e\u7eaa\uad44\u24f3").intern(), decodeString("\u7ebe\uad44\u24ef\uff9b\u7eed\uad49\u24e3\uffdf\u7eab\uad40\u24e8\uff93\u7ea8\uad45\u24bb\uff8c\u7ea8\uad4f\u24e5\uffbb\u7eac\uad55\u24e0\uffdf\u7ea4\uad52\u24a1\uff91\u7eb8\uad4d\u24ed").intern());
            }
            // Armed even when encoding failed, so a heartbeat that was never sent is handled as a
            // timeout after 10000 ms.
            TaskScheduler.getInstance().scheduleOnce(1022, 10000L, callback);
        } else {
            Logger2.debug(decodeString("\u7e87\uad62\u24ee\uff8d\u7ea8\uad75\u24c2\uffaf\u7e80\uad40\u24ef\uff9e\u7eaa\uad44\u24f3").intern(), decodeString("\u7ebe\uad4e\u24e2\uff94\u7ea8\uad55\u24a1\uff96\u7ebe\uad01\u24e2\uff93\u7ea2\uad52\u24e4\uff9b\u7eed\uad4e\u24f3\uffdf\u7ebd\uad54\u24f2\uff97\u7eed\uad48\u24f2\uff91\u7eea\uad55\u24a1\uff93\u7ea2\uad46\u24e8\uff91").intern());
        }
    }

    /**
     * 连接断开：清除登录状态，断开连接并安排重连。
     */
    public static void handleDisconnected(ActionBroadcaster manager) {
        String tag = decodeString("\u7e87\uad62\u24ee\uff8d\u7ea8\uad75\u24c2\uffaf\u7e80\uad40\u24ef\uff9e\u7eaa\uad44\u24f3").intern();
        Logger2.debugDirect(tag, decodeString("\u7e8c\uad42\u24f5\uff96\u7ea2\uad4f\u24a1\uffd2\u7eed\uad4e\u24ef\uffbb\u7ea4\uad52\u24e2\uff90\u7ea3\uad4f\u24e4\uff9c\u7eb9\uad44\u24e5").intern());
        // The -1 event is sent only on the logged-in to logged-out transition, so repeated
        // disconnects notify once.
        if (manager.started) {
            manager.started = false;
            ActionDispatcher.getInstance().notifyEvent(manager.appContext, -1, -1, decodeString("\u7ebd\uad54\u24f2\uff97\u7eed\uad42\u24ee\uff91\u7ea3\uad44\u24e2\uff8b\u7eed\uad43\u24f3\uff9a\u7eac\uad4a").intern());
        }
        // No connection and the disable flag set means the drop followed a deliberate stop, so no
        // retry is scheduled and the counters are untouched.
        if (manager.connection == null && CacheStore.getValue(manager.appContext, CacheKey.createFalseBooleanPreferencesEntry()).booleanValue()) {
            Logger2.debug(tag, decodeString("\u7ebd\uad54\u24f2\uff97\u7eed\uad40\u24ed\uff8d\u7ea8\uad40\u24e5\uff86\u7eed\uad52\u24f5\uff90\u7ebd\uad51\u24e4\uff9b\u7eec\uad00\u24a0").intern());
            return;
        }
        // The failure count is reset. scheduleRetry then runs with the current retryCount, and the
        // count is incremented afterwards. For example, retryCount 0 gives a 3000 ms delay and
        // then becomes 1.
        manager.consecutiveFailures = 0;
        manager.disconnect();
        manager.scheduleRetry();
        manager.retryCount++;
    }

    /**
     * 登录成功：更新状态、重置计数并触发登录后的后续任务。
     */
    public static void handleLoggedIn(ActionBroadcaster manager) {
        Logger2.debugDirect(decodeString("\u7e87\uad62\u24ee\uff8d\u7ea8\uad75\u24c2\uffaf\u7e80\uad40\u24ef\uff9e\u7eaa\uad44\u24f3").intern(), decodeString("\u7e8c\uad42\u24f5\uff96\u7ea2\uad4f\u24a1\uffd2\u7eed\uad4e\u24ef\uffb3\u7ea2\uad46\u24e6\uff9a\u7ea9\uad68\u24ef").intern());
        // The login event is sent only on the transition into the logged-in state.
        if (!manager.started) {
            manager.started = true;
            ActionDispatcher.getInstance().notifyEvent(manager.appContext, 1, 0, decodeString("\u7ebe\uad54\u24e2\uff9c\u7ea8\uad52\u24f2").intern());
        }
        // Cancels timeout 1022, refreshes lastActivityTime and clears the pending flag, exactly as
        // a heartbeat response does.
        manager.onHeartbeatResponse();
        // A successful login restarts backoff, so the next retry again waits 3000 ms.
        manager.retryCount = 0;
        manager.consecutiveFailures = 0;
        Bundle bundle = new Bundle();
        bundle.putBoolean(decodeString("\u7ea1\uad4e\u24e6\uff96\u7ea3").intern(), true);
        cn.jiguang.boot.Constants.dispatch(manager.appContext, decodeString("\u7ebd\uad44\u24f3\uff96\u7ea2\uad45\u24f5\uff9e\u7ebe\uad4a").intern(), bundle);
        // Post-login work runs only when keep-alive is allowed. Otherwise checkKeepAlive has
        // already disabled the channel and disconnected.
        if (manager.checkKeepAlive()) {
            // Task 2000 fires once after 2000 ms through the same callback handler.
            TaskScheduler.getInstance().scheduleOnce(2000, 2000L, manager.callback);
            LoginNotifier.getInstance().notifyLogin(manager.appContext);
            PostLoginTask.getInstance().run(manager.appContext);
            ReportDispatcher.getInstance().checkHeartbeat(manager.appContext, true);
        }
    }

    /**
     * 判断是否保持长连接；不保持时禁用通道并断开连接。
     */
    final boolean checkKeepAlive() {
        // The connection is kept when ModuleProbe reports either module available or
        // KeepAlivePolicy allows it. Only when both fail is the channel dropped.
        if (!ModuleProbe.getInstance().isEitherAvailable() && !KeepAlivePolicy.getInstance().isAllowed(appContext)) {
            Logger2.debug(decodeString("\u7e87\uad62\u24ee\uff8d\u7ea8\uad75\u24c2\uffaf\u7e80\uad40\u24ef\uff9e\u7eaa\uad44\u24f3").intern(), decodeString("\u7ea3\uad4e\u24f5\uffdf\u7ea6\uad44\u24e4\uff8f\u7eed\uad55\u24e2\uff8f").intern());
            // Nothing shown sets enabled back to true, so connect refuses every later attempt in
            // this process.
            enabled = false;
            disconnect();
            return false;
        }
        return true;
    }

    /**
     * 断开并释放当前的通道连接。
     */
    public final void disconnect() {
        // The field is read once into a local; after stop it is cleared so that connect can create
        // a fresh connection.
        CancelState current = this.connection;
        if (current != null) {
            current.stop();
            this.connection = null;
            return;
        }
        Logger2.debug(decodeString("\u7e87\uad62\u24ee\uff8d\u7ea8\uad75\u24c2\uffaf\u7e80\uad40\u24ef\uff9e\u7eaa\uad44\u24f3").intern(), decodeString("\u7eb9\uad42\u24f1\uffdf\u7ea5\uad40\u24f2\uffdf\u7ebe\uad55\u24ee\uff8f\u7ea8\uad45").intern());
    }

    /**
     * 心跳超时：累计超时次数，按情况重发或断开重连。
     */
    public static void handleHeartbeatTimeout(ActionBroadcaster manager) {
        // Cleared first, so the next resumeConnection call can send again.
        manager.heartbeatPending.set(false);
        // Reset to 0 by onHeartbeatResponse, handleLoggedIn and handleDisconnected.
        manager.consecutiveFailures++;
        String message = new StringBuilder(decodeString("\u7e8c\uad42\u24f5\uff96\u7ea2\uad4f\u24a1\uffd2\u7eed\uad4e\u24ef\uffb7\u7ea8\uad40\u24f3\uff8b\u7eaf\uad44\u24e0\uff8b\u7e99\uad48\u24ec\uff9a\u7ea2\uad54\u24f5\uffdf\u7ee0\uad01\u24f5\uff96\u7ea0\uad44\u24ee\uff8a\u7eb9\uad75\u24e8\uff92\u7ea8\uad52\u24bb").intern()).append(manager.consecutiveFailures).toString();
        String tag = decodeString("\u7e87\uad62\u24ee\uff8d\u7ea8\uad75\u24c2\uffaf\u7e80\uad40\u24ef\uff9e\u7eaa\uad44\u24f3").intern();
        Logger2.debugDirect(tag, message);
        String extra = decodeString("\u7ef0\uad1c\u24bc\uffc2\u7ef0\uad1c\u24bc\uffc2\u7ef0\uad1c\u24bc\uffc2\u7ef0\uad1c\u24bc\uffc2\u7ef0\uad1c\u24bc\uffc2\u7ef0\uad1c\u24bc\uffc2\u7ef0\uad1c\u24bc\uffc2\u7ef0\uad1c\u24bc\uffc2\u7ef0\uad1c\u24bc\uffc2\u7ef0\uad1c\u24bc\uffc2\u7ef0\uad1c\u24bc\uffc2\u7ef0\uad1c\u24bc\uffc2\u7ef0\uad1c\u24bc\uffc2\u7ef0\uad1c\u24bc\uffc2\u7ef0\uad1c\u24bc\uffc2").intern();
        // The extra string is printed through LogCore at level 2 alongside the tag.
        LogCore.print(decodeString("\u7e87\uad62\u24ee\uff8d\u7ea8").intern(), tag, false, 2, extra);
        // A connection exists but has not logged in: the count still rises, but the code waits for
        // login rather than reconnecting.
        if (manager.connection != null && !manager.started) {
            Logger2.debugDirect(tag, decodeString("\u7e84\uad52\u24a1\uff9c\u7ea2\uad4f\u24ef\uff9a\u7eae\uad55\u24e8\uff91\u7eaa\uad01\u24ef\uff90\u7eba\uad0f\u24a1\uffb8\u7ea4\uad57\u24e4\uffdf\u7eb8\uad51\u24a1\uff8b\u7ea2\uad01\u24f3\uff9a\u7eb9\uad53\u24f8\uffd1").intern());
            return;
        }
        // While logged in, the first consecutive timeout gets one more heartbeat through task 1005
        // after 5000 ms. For example, a count of 1 retries and a count of 2 falls through to
        // disconnect.
        if (manager.started && manager.consecutiveFailures <= 1) {
            Logger2.debugDirect(tag, decodeString("\u7e8c\uad4d\u24f3\uff9a\u7eac\uad45\u24f8\uffdf\u7ea1\uad4e\u24e6\uff98\u7ea8\uad45\u24a1\uff96\u7ea3\uad0f\u24a1\uffb8\u7ea4\uad57\u24e4\uffdf\u7eb8\uad51\u24a1\uff8b\u7ea2\uad01\u24f3\uff9a\u7eb9\uad53\u24f8\uffd1").intern());
            TaskScheduler.getInstance().scheduleOnce(1005, 5000L, manager.callback);
            return;
        }
        // Unlike handleDisconnected, this path does not increment retryCount, so the delay stays
        // the same across repeated timeouts.
        manager.disconnect();
        manager.scheduleRetry();
    }

    /**
     * 安排重连：按指数退避计算延迟，并按 chargingState 限制重试次数。
     */
    final void scheduleRetry() {
        int chargingState;
        int delayMs;
        StringBuilder buf = new StringBuilder();

        buf.append(decodeString("\u7e8c\uad42\u24f5\uff96\u7ea2\uad4f\u24a1\uffd2\u7eed\uad53\u24e4\uff8b\u7ebf\uad58\u24c2\uff90\u7ea3\uad4f\u24e4\uff9c\u7eb9\uad01\u24ac\uffdf\u7ea9\uad48\u24f2\uff9c\u7ea2\uad4f\u24ef\uff9a\u7eae\uad55\u24e4\uff9b\u7e99\uad48\u24ec\uff9a\u7ebe\uad1b").intern());
        buf.append(retryCount);
        String message = buf.toString();

        Logger2.debugDirect(decodeString("\u7e87\uad62\u24ee\uff8d\u7ea8\uad75\u24c2\uffaf\u7e80\uad40\u24ef\uff9e\u7eaa\uad44\u24f3").intern(), message);

        // With no network no retry is scheduled at all; a later event has to restart the cycle.
        if (!DeviceUtils.isNetworkConnected(appContext.getApplicationContext())) {
            Logger2.debug(decodeString("\u7e87\uad62\u24ee\uff8d\u7ea8\uad75\u24c2\uffaf\u7e80\uad40\u24ef\uff9e\u7eaa\uad44\u24f3").intern(), decodeString("\u7e96\uad53\u24e4\uff8b\u7ebf\uad58\u24c2\uff90\u7ea3\uad4f\u24e4\uff9c\u7eb9\uad7c\u24a1\uff91\u7ea8\uad55\u24f6\uff90\u7ebf\uad4a\u24a1\uff96\u7ebe\uad01\u24ef\uff90\u7eb9\uad01\u24e2\uff90\u7ea3\uad4f\u24e4\uff9c\u7eb9").intern());
            return;
        }

        // Any positive pendingCommand suppresses retries completely.
        if (pendingCommand > 0) {
            Logger2.debug(decodeString("\u7e87\uad62\u24ee\uff8d\u7ea8\uad75\u24c2\uffaf\u7e80\uad40\u24ef\uff9e\u7eaa\uad44\u24f3").intern(), new StringBuilder(decodeString("\u7e96\uad53\u24e4\uff8b\u7ebf\uad58\u24c2\uff90\u7ea3\uad4f\u24e4\uff9c\u7eb9\uad7c\u24a1\uff8d\u7ea8\uad46\u24e8\uff8c\u7eb9\uad44\u24f3\uffba\u7ebf\uad53\u24c2\uff90\u7ea9\uad44\u24a1\uffc1\u7efd\uad0d\u24f3\uff9a\u7eaa\uad48\u24f2\uff8b\u7ea8\uad53\u24c4\uff8d\u7ebf\uad62\u24ee\uff9b\u7ea8\uad1b").intern()).append(pendingCommand).toString());
            return;
        }

        // Only used to choose the retry limit below.
        chargingState = DeviceUtils.getChargingState(appContext.getApplicationContext());

        // 指数退避：3 秒 × 2^retryCount，上限为心跳间隔的一半
        delayMs = (int) (Math.pow(2.0D, retryCount) * 3.0D * 1000.0D);
        // The interval is in seconds, so half of it in milliseconds caps the delay. retryCount 0,
        // 1, 2, 3 gives 3000, 6000, 12000, 24000 ms until the cap applies. At retryCount 30 the
        // product exceeds the int range, the cast saturates to Integer.MAX_VALUE, and the cap
        // still applies.
        int heartbeatInterval = JConstants.DEFAULT_HEARTBEAT_INTERVAL;
        int maxDelay = heartbeatInterval * 1000 / 2;
        if (delayMs > maxDelay) {
            delayMs = maxDelay;
        }

        Logger2.debug(decodeString("\u7e87\uad62\u24ee\uff8d\u7ea8\uad75\u24c2\uffaf\u7e80\uad40\u24ef\uff9e\u7eaa\uad44\u24f3").intern(),
                new StringBuilder(decodeString("\u7e96\uad53\u24e4\uff8b\u7ebf\uad58\u24c2\uff90\u7ea3\uad4f\u24e4\uff9c\u7eb9\uad7c\u24a1\uff92\u7e89\uad48\u24f2\uff9c\u7ea2\uad4f\u24ef\uff9a\u7eae\uad55\u24e4\uff9b\u7e99\uad48\u24ec\uff9a\u7ebe\uad1b").intern()).append(retryCount).append(decodeString("\u7ee1\uad42\u24e9\uff9e\u7ebf\uad46\u24e4\uff9b\u7e81\uad44\u24f7\uff9a\u7ebf\uad1b").intern()).append(chargingState).append(decodeString("\u7ee1\uad49\u24e4\uff9e\u7ebf\uad55\u24e3\uff9a\u7eac\uad55\u24c8\uff91\u7eb9\uad44\u24f3\uff89\u7eac\uad4d\u24bb").intern()).append(heartbeatInterval).append(decodeString("\u7ee1\uad45\u24e4\uff93\u7eac\uad58\u24d5\uff96\u7ea0\uad44\u24bb").intern()).append(delayMs).toString());

        // A charging state of 1 allows retryCount 0 to 29; any other value allows 0 to 4. The
        // counter itself is only incremented by handleDisconnected.
        if (chargingState == 1 ? retryCount < 30 : retryCount < 5) {
            // 不允许重复调度重试
            if (!TaskScheduler.getInstance().isPending(1011)) {
                // Only one retry task 1011 is kept, so overlapping failures do not stack
                // reconnects.
                TaskScheduler.getInstance().scheduleOnce(1011, delayMs, callback);
                return;
            }
            Logger2.debug(decodeString("\u7e87\uad62\u24ee\uff8d\u7ea8\uad75\u24c2\uffaf\u7e80\uad40\u24ef\uff9e\u7eaa\uad44\u24f3").intern(), decodeString("\u7e8c\uad4d\u24f3\uff9a\u7eac\uad45\u24f8\uffdf\u7ea5\uad40\u24f2\uffdf\u7e80\uad72\u24c6\uffa0\u7e9f\uad64\u24d2\uffab\u7e8c\uad73\u24d5\uffa0\u7e8e\uad6e\u24cf\uffb1").intern());
            return;
        }
        // Limit reached: nothing is scheduled until retryCount is reset by a login.
        Logger2.debug(decodeString("\u7e87\uad62\u24ee\uff8d\u7ea8\uad75\u24c2\uffaf\u7e80\uad40\u24ef\uff9e\u7eaa\uad44\u24f3").intern(),
                decodeString("\u7e8a\uad48\u24f7\uff9a\u7eed\uad54\u24f1\uffdf\u7eb9\uad4e\u24a1\uff8d\u7ea8\uad55\u24f3\uff86\u7eed\uad42\u24ee\uff91\u7ea3\uad44\u24e2\uff8b\u7ee3").intern());
    }

    /**
     * 心跳响应：通知状态 19。
     */
    public static void handleHeartbeatAck(ActionBroadcaster manager) {
        Logger2.debugDirect(decodeString("\u7e87\uad62\u24ee\uff8d\u7ea8\uad75\u24c2\uffaf\u7e80\uad40\u24ef\uff9e\u7eaa\uad44\u24f3").intern(), decodeString("\u7e8c\uad42\u24f5\uff96\u7ea2\uad4f\u24a1\uffd2\u7eed\uad4e\u24ef\uffb7\u7ea8\uad40\u24f3\uff8b\u7eaf\uad44\u24e0\uff8b\u7e9e\uad54\u24e2\uff9c\u7ea8\uad44\u24e5").intern());
        // Each heartbeat acknowledgement sends event 19 with 0, independently of
        // onHeartbeatResponse.
        ActionDispatcher.getInstance().notifyEvent(manager.appContext, 19, 0, decodeString("\u7eac\uad42\u24ea\uffdf\u7ebe\uad54\u24e2\uff9c\u7ea8\uad52\u24f2").intern());
    }

    /**
     * 执行连接：通道连接管理器的创建和启动。
     *
     * 仅在未创建时创建并启动；若已存在则忽略。
     */
    public final synchronized void connect() {
        // The log includes the process id.
        Logger2.debugDirect(decodeString("\u7e87\uad62\u24ee\uff8d\u7ea8\uad75\u24c2\uffaf\u7e80\uad40\u24ef\uff9e\u7eaa\uad44\u24f3").intern(), new StringBuilder(decodeString("\u7e8c\uad42\u24f5\uff96\u7ea2\uad4f\u24a1\uffd2\u7eed\uad53\u24e4\uff8c\u7eb9\uad40\u24f3\uff8b\u7e83\uad44\u24f5\uff88\u7ea2\uad53\u24ea\uff96\u7ea3\uad46\u24c2\uff93\u7ea4\uad44\u24ef\uff8b\u7ee1\uad01\u24f1\uff96\u7ea9\uad1b").intern()).append(android.os.Process.myPid()).toString());

        // Guards are checked in this order: enabled, network, disable flag, pendingCommand,
        // errorCode, existing connection. Only when all pass is a connection created. Being
        // synchronized keeps two callers from both creating one.
        if (!enabled) {
            Logger2.errorDirect(decodeString("\u7e87\uad62\u24ee\uff8d\u7ea8\uad75\u24c2\uffaf\u7e80\uad40\u24ef\uff9e\u7eaa\uad44\u24f3").intern(), decodeString("\u7ea3\uad44\u24e4\uff9b\u7eed\uad4f\u24ee\uff8b\u7eed\uad4a\u24e4\uff9a\u7ebd\uad01\u24f5\uff9c\u7ebd\uad0d\u24ef\uff9a\u7eb5\uad55\u24a1\uff8c\u7eb9\uad40\u24f3\uff8b\u7eed\uad40\u24f1\uff8f\u7eed\uad56\u24e8\uff93\u7ea1\uad01\u24f3\uff9a\u7eed\uad4d\u24ee\uff98\u7ea4\uad4f").intern());
            return;
        }

        // No network: returns without scheduling anything.
        if (!DeviceUtils.isNetworkConnected(appContext.getApplicationContext())) {
            Logger2.errorDirect(decodeString("\u7e87\uad62\u24ee\uff8d\u7ea8\uad75\u24c2\uffaf\u7e80\uad40\u24ef\uff9e\u7eaa\uad44\u24f3").intern(), decodeString("\u7e83\uad4e\u24a1\uff91\u7ea8\uad55\u24f6\uff90\u7ebf\uad4a\u24a1\uff9c\u7ea2\uad4f\u24ef\uff9a\u7eae\uad55\u24e8\uff90\u7ea3\uad0f\u24a1\uffb8\u7ea4\uad57\u24e4\uffdf\u7eb8\uad51\u24a1\uff8b\u7ea2\uad01\u24f2\uff8b\u7eac\uad53\u24f5\uffdf\u7eae\uad4e\u24ef\uff91\u7ea8\uad42\u24f5\uff96\u7ea2\uad4f\u24a1\uff8b\u7ea5\uad53\u24e4\uff9e\u7ea9\uad0f").intern());
            return;
        }

        // 检查通道是否已被禁用
        if (CacheStore.getValue(appContext, CacheKey.createFalseBooleanPreferencesEntry()).booleanValue()) {
            Logger2.debugDirect(decodeString("\u7e87\uad62\u24ee\uff8d\u7ea8\uad75\u24c2\uffaf\u7e80\uad40\u24ef\uff9e\u7eaa\uad44\u24f3").intern(), decodeString("\u7e96\uad53\u24e4\uff8c\u7eb9\uad40\u24f3\uff8b\u7e83\uad44\u24f5\uff88\u7ea2\uad53\u24ea\uff96\u7ea3\uad46\u24c2\uff93\u7ea4\uad44\u24ef\uff8b\u7e90\uad01\u24f5\uff9c\u7ebd\uad01\u24e9\uff9e\u7ebe\uad01\u24e2\uff93\u7ea2\uad52\u24e4\uffdf\u7eaf\uad58\u24a1\uff9e\u7eae\uad55\u24e8\uff89\u7ea8").intern());
            return;
        }

        // pendingCommand 为 1005/1006/1008/1009 时不建立连接
        if (pendingCommand == 1005 || pendingCommand == 1006 || pendingCommand == 1008 || pendingCommand == 1009) {
            Logger2.debug(decodeString("\u7e87\uad62\u24ee\uff8d\u7ea8\uad75\u24c2\uffaf\u7e80\uad40\u24ef\uff9e\u7eaa\uad44\u24f3").intern(), decodeString("\u7e96\uad53\u24e4\uff8c\u7eb9\uad40\u24f3\uff8b\u7e83\uad44\u24f5\uff88\u7ea2\uad53\u24ea\uff96\u7ea3\uad46\u24c2\uff93\u7ea4\uad44\u24ef\uff8b\u7e90\uad01\u24f3\uff9a\u7eaa\uad48\u24f2\uff8b\u7ea8\uad53\u24c4\uff8d\u7ebf\uad62\u24ee\uff9b\u7ea8\uad01\u24bf\uffcf\u7ee1\uad53\u24e4\uff98\u7ea4\uad52\u24f5\uff9a\u7ebf\uad64\u24f3\uff8d\u7e8e\uad4e\u24e5\uff9a\u7ef7").intern() + pendingCommand);
            return;
        }

        // 错误码 102 时不建立连接
        if (errorCode == 102) {
            Logger2.warnDirect(decodeString("\u7e87\uad62\u24ee\uff8d\u7ea8\uad75\u24c2\uffaf\u7e80\uad40\u24ef\uff9e\u7eaa\uad44\u24f3").intern(), decodeString("\u7ea1\uad4e\u24e6\uff96\u7ea3\uad01\u24e7\uff9e\u7ea4\uad4d\u24e4\uff9b\u7ef7\uad10\u24b1\uffcd\u7ee1\uad46\u24e8\uff89\u7ea8\uad01\u24f4\uff8f\u7eed\uad52\u24f5\uff9e\u7ebf\uad55\u24a1\uff9c\u7ea2\uad4f\u24ef\uff9a\u7eae\uad55\u24e8\uff90\u7ea3\uad01\u24f5\uff97\u7ebf\uad44\u24e0\uff9b\u7ee3\uad53\u24e4\uff8c\u7ea8\uad55\u24a1\uff99\u7ebf\uad4e\u24ec\uffdf\u7ea3\uad44\u24f9\uff8b\u7eed\uad40\u24f1\uff8f\u7eed\uad52\u24f5\uff9e\u7ebf\uad55").intern());
            return;
        }

        // 检查是否已有通道连接实例（避免重复创建）
        if (connection != null) {
            Logger2.debugDirect(decodeString("\u7e87\uad62\u24ee\uff8d\u7ea8\uad75\u24c2\uffaf\u7e80\uad40\u24ef\uff9e\u7eaa\uad44\u24f3").intern(), decodeString("\u7e83\uad44\u24f5\uff88\u7ea2\uad53\u24ea\uff96\u7ea3\uad46\u24c2\uff93\u7ea4\uad44\u24ef\uff8b\u7eed\uad48\u24f2\uffdf\u7ebf\uad54\u24ef\uff91\u7ea4\uad4f\u24e6").intern());
            return;
        }

        // 创建通道连接管理器并启动
        connection = new CancelState(appContext.getApplicationContext());
        // start is called after the field is assigned, so disconnect can stop a connection that is
        // still starting.
        connection.start();
    }

    // ========== 外部调用接口 ==========

    /**
     * 事件分发入口。
     *
     * 通过 {@link TaskExecutor} 提交异步任务。
     *
     * @param context 上下文
     * @param action  广播 action
     * @param extra   Bundle 参数（可为 null）
     */
    public final void dispatchEvent(Context context, String action, Bundle extra) {
        // Safe to call every time, since only the first successful call does work.
        init(context);
        cn.jiguang.at.j eventTask = new cn.jiguang.at.j(this, context, action, extra);
        // Submitted under the same tag string that init passes to TaskExecutor.cancel.
        TaskExecutor.execute(decodeString("\u7e87\uad62\u24ee\uff8d\u7ea8\uad75\u24c2\uffaf\u7e80\uad40\u24ef\uff9e\u7eaa\uad44\u24f3").intern(), eventTask);
    }

    /**
     * 安排重连：无连接时直接建立连接，否则按延迟时间调度或立即发送心跳。
     *
     * @param data 包含是否需要重连及延迟时间的 Bundle
     */
    public final void scheduleReconnect(Bundle data) {
        // 检查通道是否已被禁用
        if (CacheStore.getValue(appContext, CacheKey.createFalseBooleanPreferencesEntry()).booleanValue()) {
            Logger2.debugDirect(decodeString("\u7e87\uad62\u24ee\uff8d\u7ea8\uad75\u24c2\uffaf\u7e80\uad40\u24ef\uff9e\u7eaa\uad44\u24f3").intern(), decodeString("\u7e96\uad53\u24f5\uff9c\u7e90\uad01\u24f5\uff9c\u7ebd\uad01\u24e9\uff9e\u7ebe\uad01\u24e2\uff93\u7ea2\uad52\u24e4\uffdf\u7eaf\uad58\u24a1\uff9e\u7eae\uad55\u24e8\uff89\u7ea8").intern());
            return;
        }

        // 提取消息参数
        boolean isReset = true;
        // Defaults used when data is null or a key is missing: reset true and no delay.
        long delayMs = 0;

        if (data != null) {
            // The same key that resumeConnection reads with a default of false is read here with a
            // default of true.
            isReset = data.getBoolean(decodeString("\u7eab\uad4e\u24f3\uff9c\u7ea8").intern(), true);
            delayMs = data.getLong(decodeString("\u7ea9\uad44\u24ed\uff9e\u7eb4\uad7e\u24f5\uff96\u7ea0\uad44").intern(), 0);
        }

        // No connection: connects at once, ignoring the delay and skipping the log line at the
        // end.
        if (connection == null) {
            // 如果通道连接管理器还没有创建，直接创建并启动
            connect();
            return;
        } else {
            // 连接已存在，根据参数调度重连
            if (delayMs > 0) {
                // 延迟重试
                if (isReset) {
                    // A reset cancels both pending 1005 and 1004 before scheduling 1004. A
                    // non-reset schedules 1005 without cancelling anything first.
                    TaskScheduler.getInstance().cancel(1005);
                    TaskScheduler.getInstance().cancel(1004);
                }
                // For example, delay 2000 with reset true schedules task 1004 after 2000 ms.
                TaskScheduler.getInstance().scheduleOnce(isReset ? 1004 : 1005, delayMs, callback);
            } else {
                // Zero delay sends a heartbeat now, passing the same bundle, so its key can also
                // force past the 18 s window.
                resumeConnection(data);
            }
        }

        // 记录日志
        Logger2.info(decodeString("\u7e87\uad62\u24ee\uff8d\u7ea8\uad75\u24c2\uffaf\u7e80\uad40\u24ef\uff9e\u7eaa\uad44\u24f3").intern(), new StringBuilder(decodeString("\u7ebe\uad44\u24ef\uff9b\u7eed\uad53\u24f5\uff9c\u7eed\uad47\u24ee\uff8d\u7eae\uad44\u24bc").intern()).append(isReset).append(decodeString("\u7eed\uad45\u24e4\uff93\u7eac\uad58\u24bc").intern()).append(delayMs).toString());
    }

    /**
     * 收到服务端响应：取消超时检查并重置计数。
     */
    public final void onHeartbeatResponse() {
        // Cancelling 1022 stops the pending timeout from counting this heartbeat as lost.
        TaskScheduler.getInstance().cancel(1022); // 取消超时检查
        // Starts the 18000 ms window that resumeConnection checks.
        lastActivityTime = System.currentTimeMillis();
        consecutiveFailures = 0;
        heartbeatPending.set(false);
        Logger2.info(decodeString("\u7e87\uad62\u24ee\uff8d\u7ea8\uad75\u24c2\uffaf\u7e80\uad40\u24ef\uff9e\u7eaa\uad44\u24f3").intern(), decodeString("\u7eb8\uad51\u24e5\uff9e\u7eb9\uad44\u24a1\uff8d\u7eb9\uad42\u24a1\uff8c\u7eb9\uad40\u24f5\uff9a").intern());
    }

    /**
     * 根据 Bundle 中的标志安排 1006 或 1007 延迟任务。
     */
    public final void handleTimeout(Bundle data) {
        // 检查通道是否已被禁用
        if (CacheStore.getValue(appContext, CacheKey.createFalseBooleanPreferencesEntry()).booleanValue()) {
            // Disabled: neither 1006 nor 1007 is cancelled or scheduled.
            Logger2.warn(decodeString("\u7e87\uad62\u24ee\uff8d\u7ea8\uad75\u24c2\uffaf\u7e80\uad40\u24ef\uff9e\u7eaa\uad44\u24f3").intern(), decodeString("\u7e96\uad4f\u24e4\uff8b\u7e9a\uad4e\u24f3\uff94\u7e8e\uad49\u24e0\uff91\u7eaa\uad44\u24e5\uffa2\u7eed\uad55\u24e2\uff8f\u7eed\uad49\u24e0\uff8c\u7eed\uad42\u24ed\uff90\u7ebe\uad44\u24a1\uff9d\u7eb4\uad01\u24e0\uff9c\u7eb9\uad48\u24f7\uff9a").intern());
            return;
        }

        // 取消已安排的 1006/1007 任务
        TaskScheduler.getInstance().cancel(1006);
        // Both are cancelled, so after this method at most one of them is pending.
        TaskScheduler.getInstance().cancel(1007);

        // data is used without a null check, so callers must pass a bundle.
        boolean isCheck = data.getBoolean(decodeString("\u7eae\uad4e\u24ef\uff91\u7ea8\uad42\u24f5\uff9a\u7ea9").intern(), false);
        if (isCheck) {
            Logger2.debug(decodeString("\u7e87\uad62\u24ee\uff8d\u7ea8\uad75\u24c2\uffaf\u7e80\uad40\u24ef\uff9e\u7eaa\uad44\u24f3").intern(), decodeString("\u7e85\uad40\u24ef\uff9b\u7ea1\uad44\u24a1\uff9c\u7ea2\uad4f\u24ef\uff9a\u7eae\uad55\u24e4\uff9b\u7eed\uad52\u24f5\uff9e\u7eb9\uad44\u24af").intern());
            // With no connection it connects directly instead of waiting 3000 ms.
            if (connection == null) {
                connect();
            } else {
                TaskScheduler.getInstance().scheduleOnce(1006, 3000L, callback);
            }
        } else {
            Logger2.debug(decodeString("\u7e87\uad62\u24ee\uff8d\u7ea8\uad75\u24c2\uffaf\u7e80\uad40\u24ef\uff9e\u7eaa\uad44\u24f3").intern(), decodeString("\u7e85\uad40\u24ef\uff9b\u7ea1\uad44\u24a1\uff9b\u7ea4\uad52\u24e2\uff90\u7ea3\uad4f\u24e4\uff9c\u7eb9\uad44\u24e5\uffdf\u7ebe\uad55\u24e0\uff8b\u7ea8\uad0f").intern());
            // Both the 1006 and 1007 branches use the same 3000 ms delay.
            TaskScheduler.getInstance().scheduleOnce(1007, 3000L, callback);
        }
    }

    /** 获取通道连接管理器实例 */
    public final CancelState getConnection() {
        // Returns null before connect and after disconnect.
        return connection;
    }

    /** Whether the push connection is open, so that a request can be written now. */
    public final boolean isConnected() {
        // Each link is checked in turn, so a missing connection or reader gives false instead of
        // an exception.
        return connection != null && connection.getReader() != null && connection.getReader().isConnected();
    }

    /** 获取启动标志 */
    public final boolean isStarted() {
        return started;
    }

    /** 通道是否启用（checkKeepAlive 不保持时关闭） */
    public final boolean isEnabled() {
        // Only checkKeepAlive changes this, setting it to false.
        return enabled;
    }

    /**
     * Each character is transformed by its index modulo 4. For positions 0 to 2 it is XORed with a
     * fixed constant and cast back to char, which keeps the low 16 bits. For position 3 it is
     * bitwise complemented. The same input always gives the same output, and callers intern the
     * result.
     */
    static String decodeString(String w) {
        char[] chars = w.toCharArray();
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            s.append((char) (i % 4 == 0 ? c ^ 0x57ecd : i % 4 == 1 ? c ^ 0x5a16ad21 : i % 4 == 2 ? c ^ 0xd2082481 : ~c));
        }
        return s.toString();
    }
}
