/*
 * Runs one queued action for a shared connection host. The constructor captures the host, a
 * context, an action string and an optional Bundle, and run() compares the action against a chain
 * of decoded literals, taking the first branch that matches. Send-style branches read service
 * type, command code, packet id, payload and target id from the Bundle, then either hand them to
 * the PendingRequestCache singleton or write bytes built from them to the host's connection
 * reader. Other branches forward to connect, disconnect, reconnect, heartbeat, login, stop and
 * error handling on ActionBroadcaster. Any Throwable raised inside the try block is logged as a
 * warning instead of propagating.
 */
package cn.jiguang.at;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jiguang.cache2.ActionBroadcaster;
import cn.jiguang.cache2.ActionDispatcher;
import cn.jiguang.cache2.PendingRequestCache;
import cn.jiguang.cache2.ReportDispatcher;

/**
 * Each instance carries a single action and its extras; run() reads its fields but never reassigns
 * them.
 */
public final class j implements Runnable {
    /**
     * Context passed on to the request cache, the byte builder, notifications and the registration
     * and app-key lookups.
     */
    private Context b_2;
    /**
     * Action string compared with equals in run(), so it must be non-null; a null value throws
     * inside the try block and only produces the warning log.
     */
    private String c_2;
    /**
     * Optional extras. The timeout-queue, error-code and packet-id branches check it for null
     * before reading it; the remaining branches use or pass it as is.
     */
    private Bundle d_2;
    /**
     * Host whose connection, handlers and pendingCommand field the branches act on.
     */
    final ActionBroadcaster a_3;

    /**
     * Stores the references without copying or checking them, so changes the caller makes to the
     * Bundle before run() executes are seen by run().
     */
    public j(ActionBroadcaster host, Context context, String action, Bundle extras) {
        this.a_3 = host;
        this.b_2 = context;
        this.c_2 = action;
        this.d_2 = extras;
    }

    // Decodes an obfuscated literal: each char is XOR-ed or inverted depending on its position.
    private static String _ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ(String input) {
        // Picks a transform from each char's index modulo 4: indexes 0, 1 and 2 are XOR-ed with
        // their own fixed int, and index 3 is bitwise-inverted, with the pattern repeating from
        // index 4. The cast to char keeps only the low 16 bits of each result, and since XOR and
        // NOT undo themselves, applying the same method twice returns the input.
        StringBuilder builder = new StringBuilder();
        char[] chars = input.toCharArray();
        int length = chars.length;

        for (int i = 0; i < length; ++i) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (chars[i] ^ 329095));
                    break;
                case 1:
                    builder.append((char) (chars[i] ^ 1508008786));
                    break;
                case 2:
                    builder.append((char) (chars[i] ^ -713665943));
                    break;
                default:
                    builder.append((char) (~chars[i]));
            }
        }

        return builder.toString();
    }

    @Override
    public final void run() {
        // These three are decoded before the try block, so an exception thrown here leaves run()
        // instead of reaching the catch and its log.
        String action = _ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern();
        String tag = _ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern();
        String logTag = _ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern();
        try {
            // Starts a connection only when the host has none; with an existing connection nothing
            // happens. This branch returns in both cases.
            if (this.c_2.equals(_ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern())) {
                if (this.a_3.getConnection() == null) {
                    this.a_3.connect();
                }
                return;
            }
            // The shared Bundle keys are decoded only after the first branch fails to match, and
            // several later branches reuse them.
            String separator2 = _ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern();
            String separator1 = _ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern();
            String targetIdKey = _ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern();
            String commandCodeKey = _ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern();
            String serviceTypeKey = _ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern();
            String dataKey = _ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern();
            String extraAction = _ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern();
            String packetIdKey = _ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern();
            // Three actions share this send path. The one held in action queues the request, the
            // one held in extraAction writes with a non-zero extra, and the third writes with an
            // extra of 0.
            if (this.c_2.equals(action) || this.c_2.equals(_ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern()) || this.c_2.equals(extraAction)) {
                // With no connection the host starts connecting, and this request is dropped
                // rather than queued.
                if (this.a_3.getConnection() == null) {
                    cn.jiguang.log.Logger2.debug(logTag, _ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern());
                    this.a_3.connect();
                } else if (this.a_3.getConnection().getReader() != null) {
                    byte[] byteArray = this.d_2.getByteArray(dataKey);
                    // The -1 defaults mark missing values so that the range check below rejects
                    // them.
                    int serviceType = this.d_2.getInt(serviceTypeKey, -1);
                    int commandCode = this.d_2.getInt(commandCodeKey, -1);
                    long packetId = this.d_2.getLong(packetIdKey, -1L);
                    String targetId = this.d_2.getString(targetIdKey);
                    cn.jiguang.log.Logger2.debug(logTag, new StringBuilder(_ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern()).append(serviceType).append(separator1).append(commandCode).append(separator2).append(packetId).append(_ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern()).append(byteArray.length).toString());
                    // All three values must be non-negative; zero passes here. For example, a
                    // Bundle without a command code yields -1, and the request is discarded
                    // silently.
                    if (serviceType >= 0 && commandCode >= 0 && packetId >= 0) {
                        if (this.c_2.equals(action)) {
                            // The target id may be null on this path, unlike the timeout-queue
                            // branch, which requires it to be non-empty.
                            PendingRequestCache.getInstance().addRequest(this.b_2, packetId, serviceType, commandCode, byteArray, targetId);
                            return;
                        }
                        long extra;
                        if (this.c_2.equals(extraAction)) {
                            // A missing extra defaults to 0, which is treated the same as an
                            // explicit 0: a warning is logged and nothing is sent.
                            extra = this.d_2.getLong(_ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern(), 0L);
                            if (extra == 0L) {
                                cn.jiguang.log.Logger2.warn(logTag, _ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern());
                                return;
                            }
                        } else {
                            extra = 0L;
                        }
                        // The bytes returned from the six values are written to the connection's
                        // reader, and run() then returns.
                        byte[] packet = cn.jiguang.av.b.a(this.b_2, serviceType, commandCode, packetId, byteArray, extra);
                        ActionBroadcaster.getInstance().getConnection().getReader().write(packet);
                        return;
                    }
                }
                return;
            } else if (this.c_2.equals(_ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern())) {
                // Queues with a timeout value read from the Bundle, which defaults to 0 when the
                // key is missing. Unlike the send path, no connection check is made, and the
                // target id must be non-empty.
                if (this.d_2 != null) {
                    byte[] byteArray = this.d_2.getByteArray(dataKey);
                    int serviceType = this.d_2.getInt(serviceTypeKey, -1);
                    int commandCode = this.d_2.getInt(commandCodeKey, -1);
                    long packetId = this.d_2.getLong(packetIdKey, -1L);
                    String targetId = this.d_2.getString(targetIdKey);
                    long extra = this.d_2.getLong(_ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern());
                    cn.jiguang.log.Logger2.debug(logTag, new StringBuilder(_ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern()).append(serviceType).append(separator1).append(commandCode).append(separator2).append(packetId).append(_ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern()).append(byteArray.length).toString());
                    if (serviceType >= 0 && commandCode >= 0 && packetId >= 0 && !TextUtils.isEmpty(targetId)) {
                        PendingRequestCache.getInstance().addRequestWithTimeout(this.b_2, packetId, serviceType, commandCode, byteArray, targetId, extra);
                    }
                }
                return;
            } else if (this.c_2.equals(_ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern())) {
                // Delegates to the static handler with the host; the context is not passed.
                ActionBroadcaster.handleDisconnected(this.a_3);
                return;
            } else if (this.c_2.equals(_ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern())) {
                // Fetches the registration id twice, once for the log and once for the listener
                // notification sent with codes 0 and 0. It then dispatches a decoded action with
                // null extras.
                cn.jiguang.log.Logger2.debugDirect(logTag, new StringBuilder(_ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern()).append(cn.jiguang.device2.DataReporter.getRegistrationId(this.b_2)).toString());
                ActionDispatcher.getInstance().notifyEvent(this.b_2, 0, 0, cn.jiguang.device2.DataReporter.getRegistrationId(this.b_2));
                cn.jiguang.boot.Constants.dispatch(this.b_2, _ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern(), null);
                return;
            } else if (this.c_2.equals(_ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern())) {
                ActionBroadcaster.handleLoggedIn(this.a_3);
                return;
            } else if (this.c_2.equals(_ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern())) {
                ActionBroadcaster.handleRestart(this.a_3, this.b_2);
                return;
            } else if (this.c_2.equals(_ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern())) {
                ActionBroadcaster.handleStop(this.a_3, this.b_2);
                return;
            } else if (this.c_2.equals(_ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern())) {
                // The heartbeat check runs before the host resumes its connection, and the
                // possibly null Bundle is passed to the host unchanged.
                ReportDispatcher.getInstance().checkHeartbeat(this.b_2, false);
                this.a_3.resumeConnection(this.d_2);
                return;
            } else if (this.c_2.equals(_ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern())) {
                // The error code is stored on the host as pendingCommand before the log, the
                // message lookup and the listener notification, so every code reaches listeners
                // even when its switch case does nothing further.
                cn.jiguang.log.Logger2.debugDirect(logTag, _ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern());
                if (this.d_2 != null) {
                    // A missing key gives code 0, which falls to the default case and is only
                    // logged.
                    int code = this.d_2.getInt(_ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern(), 0);
                    this.a_3.pendingCommand = code;
                    Context appContext = this.b_2;
                    String errCodeFail = cn.jiguang.deviceid.ErrorMessages.getMessage(code);
                    cn.jiguang.log.Logger2.errorDirect(tag, new StringBuilder(_ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern()).append(code).toString());
                    if (!TextUtils.isEmpty(errCodeFail)) {
                        cn.jiguang.log.Logger2.warnDirect(tag, new StringBuilder(_ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern()).append(errCodeFail).toString());
                    }
                    ActionDispatcher.getInstance().notifyEvent(appContext, 0, code, errCodeFail);
                    String appKey = cn.jiguang.availability.AppIdentity.getAppKey(appContext);
                    // Code 11 returns quietly. 1005 shows a notification built from the package
                    // name and app key, 1006 from the package name only, and 1008 and 1009 from
                    // the app key only. 1007 logs at info level, 1012 resets the session, 10001
                    // shows a fixed text, and any other code is logged with its value.
                    switch (code) {
                        case 11:
                            return;
                        case 1005:
                            cn.jiguang.util2.DeviceUtils.showNotification(appContext, new StringBuilder(_ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern()).append(appContext.getPackageName()).append(_ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern()).append(appKey).append(_ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern()).toString(), -1);
                            return;
                        case 1006:
                            cn.jiguang.util2.DeviceUtils.showNotification(appContext, new StringBuilder(_ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern()).append(appContext.getPackageName()).append(_ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern()).toString(), -1);
                            return;
                        case 1007:
                            cn.jiguang.log.Logger2.info(tag, _ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern());
                            return;
                        case 1008:
                            cn.jiguang.util2.DeviceUtils.showNotification(appContext, new StringBuilder(_ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern()).append(appKey).append(_ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern()).toString(), -1);
                            return;
                        case 1009:
                            cn.jiguang.util2.DeviceUtils.showNotification(appContext, new StringBuilder(_ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern()).append(appKey).append(_ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern()).toString(), -1);
                            return;
                        case 1012:
                            cn.jiguang.connect.PacketIo.resetSession(appContext);
                            return;
                        case 10001:
                            cn.jiguang.util2.DeviceUtils.showNotification(appContext, _ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern(), -1);
                            return;
                        default:
                            cn.jiguang.log.Logger2.info(tag, new StringBuilder(_ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern()).append(code).toString());
                            return;
                    }
                } else {
                    return;
                }
            } else if (this.c_2.equals(_ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern())) {
                cn.jiguang.log.Logger2.debugDirect(logTag, _ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern());
                if (this.d_2 != null) {
                    // This code is handed to the host's static handler; a missing key again yields
                    // 0.
                    int code = this.d_2.getInt(_ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern(), 0);
                    ActionBroadcaster.handleErrorCode(this.a_3, code);
                    return;
                }
                return;
            } else if (this.c_2.equals(_ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern())) {
                // Connects unconditionally, even when a connection already exists, unlike the
                // first branch.
                this.a_3.connect();
                return;
            } else if (this.c_2.equals(_ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern())) {
                // Passes the Bundle through, null or not, to the host's reconnect scheduling.
                this.a_3.scheduleReconnect(this.d_2);
                return;
            } else if (this.c_2.equals(_ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern())) {
                // Passes the Bundle through, null or not, to the host's timeout handling.
                this.a_3.handleTimeout(this.d_2);
                return;
            } else if (this.c_2.equals(_ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern())) {
                ActionBroadcaster.handleHeartbeatTimeout(this.a_3);
                return;
            } else if (this.c_2.equals(_ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern())) {
                ActionBroadcaster.handleHeartbeatAck(this.a_3);
                return;
            } else if (this.c_2.equals(_ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern())) {
                if (this.d_2 != null) {
                    long packetId = this.d_2.getLong(packetIdKey, -1L);
                    // Requires a strictly positive id, so both 0 and the -1 default for a missing
                    // key are ignored, whereas the send path accepts 0.
                    if (packetId > 0) {
                        PendingRequestCache.getInstance().completeRequest(this.b_2, packetId);
                        return;
                    }
                    return;
                }
                return;
            } else if (this.c_2.equals(_ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern())) {
                if (this.d_2 != null) {
                    long packetId = this.d_2.getLong(packetIdKey, -1L);
                    // The cancel branch uses the same rule as completion: only a positive packet
                    // id removes the cache entry.
                    if (packetId > 0) {
                        PendingRequestCache.getInstance().cancelEntry(packetId);
                        return;
                    }
                    return;
                }
                return;
            } else if (this.c_2.equals(_ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern())) {
                this.a_3.onHeartbeatResponse();
                return;
            } else if (this.c_2.equals(_ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern())) {
                this.a_3.disconnect();
                return;
            } else {
                // Any action that matches no literal is ignored.
                return;
            }
        } catch (Throwable th) {
            // The catch covers Errors as well as Exceptions. getMessage may return null, in which
            // case StringBuilder appends the text "null".
            cn.jiguang.log.Logger2.warnDirect(logTag, new StringBuilder(_ًًٌََُِّْْٕٟٕٟٕٜٜٗٛٔٗٓٓٙٚٓٔٛٗٔٛٓٚٙٙٗٚٙٛٔ("").intern()).append(th.getMessage()).toString());
        }
    }
}
