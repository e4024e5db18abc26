/*
 * Runs one connection attempt as a Callable, so several instances can run through an executor
 * while sharing one DelayedTaskRunner for the outcome. Each attempt takes the next endpoint from
 * AddressResolver and applies any ServerConfig host or port override. It then opens a
 * TcpConnection; on success it caches the endpoint, publishes the socket through setResult and
 * records the success with RecordManager. Before and after the blocking connect, it checks whether
 * a result already exists or the shared CancelState was closed, and in those cases it returns
 * null.
 */
package cn.jiguang.connect;

import android.os.SystemClock;
import android.text.TextUtils;

import cn.jiguang.cache4.CacheKey;
import cn.jiguang.cache4.CacheStore;
import cn.jiguang.config.ServerConfig;
import cn.jiguang.log.Logger2;
import cn.jiguang.net2.Connection;
import cn.jiguang.net2.TcpConnection;
import cn.jiguang.cache2.ErrorResponse;
import cn.jiguang.stats.StatsHelper;
import cn.jiguang.util2.IoUtils;
import cn.jiguang.util2.NetUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.concurrent.Callable;

/**
 * 尝试连接
 */
public final class ConnectTask implements Callable {

    private final UdpReporter params;// 尝试连接所使用的参数
    private final AddressResolver addressSelector;// 尝试连接所使用的地址
    private final CancelState cancelState;// 取消标志
    /**
     * Shared result holder: attempts call hasResult to stop early, and call setResult with either
     * a socket or a cancel error.
     */
    private final DelayedTaskRunner control;// 连接结果

    public ConnectTask(UdpReporter params, DelayedTaskRunner control, AddressResolver addressSelector, CancelState cancelState) {
        this.control = control;
        this.params = params;
        this.addressSelector = addressSelector;
        this.cancelState = cancelState;
    }

    @Override
    public Object call() {
        return connect();
    }

    /**
     * 连接服务器
     *
     * @return 返回socket，尝试连接失败返回null
     */
    private Connection connect() {
        String ipAndPort = decode("").intern();
        String tag = decode("").intern();
        try {
            if (addressSelector != null) {
                Endpoint endpoint;
                int code = params.getCode();

                endpoint = addressSelector.nextHost(code);

                if (control.hasResult()) {//已经有结果，退出尝试连接
                    return null;
                }

                // -991：连接已取消
                if (cancelState == null || cancelState.closed) {
                    ErrorResponse response = new ErrorResponse(-991, null);
                    control.setResult(response);
                    return null;
                }

                if (endpoint == null) {
                    return null;
                }

                // InetAddress.getByName may do a DNS lookup and throws UnknownHostException for an
                // unresolvable host; that exception lands in the catch below, and the attempt
                // returns null without setting a result.
                if (!TextUtils.isEmpty(ServerConfig.host)) {
                    endpoint.host = ServerConfig.host;
                    endpoint.address = InetAddress.getByName(ServerConfig.host);
                }

                if (ServerConfig.port > 0) {
                    endpoint.port = ServerConfig.port;
                }

                Logger2.debugDirect(tag, decode("").intern() + endpoint.address + ipAndPort + endpoint.port);

                long consumeStartTime = SystemClock.uptimeMillis();
                Connection socket = new TcpConnection(8128, 20);
                int resultCode = socket.connect(endpoint.host, endpoint.port);
                // connect blocks, so the result and cancel checks are repeated afterwards; the new
                // socket is closed here because no caller will receive it.
                if (control.hasResult()) {//已经有结果，退出尝试连接
                    IoUtils.closeQuietly(socket);
                    return null;
                }

                if (cancelState.closed) {
                    ErrorResponse response = new ErrorResponse(-991, null);
                    control.setResult(response);
                    IoUtils.closeQuietly(socket);
                    return null;
                }

                if (resultCode == 0) {
                    // The endpoint counts as IPv4 if its resolved address is an Inet4Address or
                    // its host string is an IPv4 literal; this choice picks the cache key that the
                    // endpoint string is saved under.
                    boolean isV4Ip = endpoint.address instanceof Inet4Address || NetUtils.isIpv4Address(endpoint.host);
                    CacheStore.commitItems(params.context, new CacheKey<?>[]{CacheKey.createEncryptedBooleanStringEntryC(isV4Ip).setValue(endpoint.toString())});

                    Logger2.infoDirect(tag, decode("").intern() + endpoint.address + ipAndPort + endpoint.port);

                    control.setResult(socket);
                    RecordManager.updateRecord(params.context, endpoint, 1, 0L);

                    return socket;
                }

                // uptimeMillis is monotonic, so wall-clock changes do not affect the elapsed time;
                // it covers both creating the socket and the failed connect.
                long consumeTime = SystemClock.uptimeMillis() - consumeStartTime;
                long useQueryTime = StatsHelper.getQueryTime(params.context);

                // 记录连接服务器错误信息
                params.saveRecord(2, endpoint.host, endpoint.port, useQueryTime, consumeTime, resultCode);

                Logger2.info(tag, decode("").intern() + resultCode + decode("").intern() + endpoint.address + ipAndPort + endpoint.port + decode("").intern() + consumeTime);

                RecordManager.updateRecord(params.context, endpoint, -1, consumeTime);

                IoUtils.closeQuietly(socket);

                return null;
            }

        } catch (Throwable t) {
            Logger2.warn(tag, decode("").intern() + t);
        }
        return null;
    }

    /**
     * Uses the same per-character scheme as the other decode helpers, but with different keys;
     * toCharArray is called again on each use, which creates a new array every time.
     */
    private static String decode(String code) {
        StringBuilder result = new StringBuilder();
        int x;
        for (int i = 0; i < code.toCharArray().length; i++) {
            switch (i % 4) {
                case 0:
                    x = 0x2a291;
                    result.append((char) (code.toCharArray()[i] ^ x));
                    break;
                case 1:
                    x = 0x56bc0f6b;
                    result.append((char) (code.toCharArray()[i] ^ x));
                    break;
                case 2:
                    x = 0xabed07dd;
                    result.append((char) (code.toCharArray()[i] ^ x));
                    break;
                default:
                    result.append((char) (~code.toCharArray()[i]));
            }
        }
        return result.toString();
    }
}
