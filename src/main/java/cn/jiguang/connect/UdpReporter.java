/*
 * Holds per-process connection state around a host probe. It covers which IP stack to prefer, the
 * probe request body, a time-limited fetch of the host policy, and a log of failures. It is a
 * lazily created singleton built on the application context. The address family of the last
 * success is shared through a volatile flag that setFlag writes and getCode reads.
 */
package cn.jiguang.connect;

import android.content.Context;

import java.net.Inet4Address;
import java.util.Set;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.jiguang.availability.AppIdentity;
import cn.jiguang.cache2.ErrorResponse;
import cn.jiguang.device2.DataReporter;
import cn.jiguang.log.Logger2;
import cn.jiguang.network.IpStackChecker;

/**
 * 一次连接过程的参数：IP 栈选择、向中转服务器的 UDP 探测与失败记录
 */
public final class UdpReporter {

    /**
     * Volatile so that the double-checked creation in getInstance publishes a fully built object.
     */
    private static volatile UdpReporter instance;

    public final Context context;
    private volatile boolean lastIpv4 = true;

    private UdpReporter(Context context) {
        this.context = context;
    }

    public static UdpReporter getInstance(Context context) {
        if (instance == null) {
            synchronized (UdpReporter.class) {
                if (instance == null) {
                    // The application context is kept when one is available, so the singleton does
                    // not hold on to an activity.
                    instance = new UdpReporter(context.getApplicationContext() == null ? context : context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * 地址选择策略（见 {@link AddressResolver#nextHost}）：配置或探测到的 IP 栈，双栈时以上次成功的地址类型为先
     */
    public int getCode() {
        // Stack type 1 or 2 is returned as it is. Any other type gives 0 when the last success was
        // IPv4 and 3 otherwise, so type 0 after a non-IPv4 connect gives 3.
        int type = IpStackChecker.getIpStackType(IpStackChecker.getInstance().queryIpStackType(context));
        if (type == 1 || type == 2) {
            return type;
        }
        return lastIpv4 ? 0 : 3;
    }

    public void setFlag(boolean ipv4) {
        lastIpv4 = ipv4;
    }

    public void setFlag(Endpoint endpoint) {
        // An endpoint without a resolved address leaves the flag unchanged.
        if (endpoint != null && endpoint.address != null) {
            setFlag(endpoint.address instanceof Inet4Address);
        }
    }

    /**
     * 在限定时间内取主机策略，取不到时为 null
     */
    public RuleConfig fetchWithTimeout(long timeoutMs) {
        // The fetch runs on its own daemon thread, so a stuck probe cannot keep the process alive
        // or block the caller past the timeout.
        FutureTask<Object> task = new FutureTask<Object>(new ConnectTask2(this));
        Thread thread = new Thread(task, "ConnectTask2");
        thread.setDaemon(true);
        thread.start();
        try {
            // A timeout, an interruption or a failure in the task lands in the catch, and any
            // result that is not a RuleConfig also gives null.
            Object result = task.get(timeoutMs, TimeUnit.MILLISECONDS);
            return result instanceof RuleConfig ? (RuleConfig) result : null;
        } catch (Throwable t) {
            Logger2.warn("UdpReporter", "fetch rules failed: " + t);
            // cancel(true) interrupts the worker so it does not keep running after the caller has
            // given up.
            task.cancel(true);
            return null;
        }
    }

    /**
     * 探测请求：本机身份与已尝试过的主机
     */
    public byte[] buildPayload(Set<String> keys) throws ErrorResponse {
        try {
            JSONObject json = new JSONObject();
            json.put("uid", DataReporter.getLastTimestamp(context));
            json.put("appkey", AppIdentity.getAppKey(context));
            // Null keys are sent as an empty array, so the request always carries an exclude
            // field.
            json.put("exclude", new JSONArray(keys == null ? new java.util.ArrayList<String>() : keys));
            return PacketIo.encodeMessage("UG", json.toString());
        } catch (Throwable t) {
            // Any failure while building or encoding becomes ErrorResponse code 2, carrying the
            // cause's text.
            throw new ErrorResponse(2, String.valueOf(t));
        }
    }

    /**
     * 记录一次失败的探测（type 1）或连接（type 2）
     */
    public void saveRecord(int type, String host, int port, long queryTime, long consumeTime, int code) {
        // Failures are only logged here and nothing is kept.
        Logger2.info("UdpReporter", "failed type:" + type + " " + host + ":" + port + " query:" + queryTime
                + " cost:" + consumeTime + " code:" + code);
    }
}
