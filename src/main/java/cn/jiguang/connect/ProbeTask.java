/*
 * Callable that sends one UDP request to an endpoint, parses the reply as a RuleConfig, and stores
 * its rule lists, flags and the device id through CacheStore. One constructor fixes the endpoint
 * and key set. The other asks an AddressResolver for the host on each run and passes a successful
 * config to a DelayedTaskRunner, which then stops further probes. A failed probe is recorded
 * through UdpReporter.saveRecord with a numeric code and the elapsed time, and call returns the
 * config or null.
 */
package cn.jiguang.connect;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import cn.jiguang.cache2.ErrorResponse;
import cn.jiguang.config.ServerConfig;
import cn.jiguang.stats.StatsHelper;
import cn.jiguang.deviceid.DeviceId;
import cn.jiguang.cache4.CacheKey;
import cn.jiguang.cache4.CacheStore;
import cn.jiguang.log.Logger2;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * 向端点发送 UDP 探测，并缓存返回的配置
 */
public final class ProbeTask implements Callable {

    /**
     * Supplies the resolver code, the request payload, the Context and the failure records.
     */
    private final UdpReporter session;

    private final DelayedTaskRunner resultHolder;

    private final AddressResolver resolver;

    /**
     * probeEndpoint may overwrite this object's address and port with relay settings.
     */
    private Endpoint endpoint;

    /**
     * With the resolver constructor this stays null and is passed as null to buildPayload.
     */
    private Set<String> keys;

    public ProbeTask(UdpReporter context, Endpoint endpoint, Set<String> keys) {
        this.session = context;
        this.resultHolder = null;
        this.resolver = null;
        this.endpoint = endpoint;
        this.keys = keys;
    }

    public ProbeTask(UdpReporter session, DelayedTaskRunner resultHolder, AddressResolver resolver) {
        this.session = session;
        this.resultHolder = resultHolder;
        this.resolver = resolver;
    }

    /**
     * With a resolver, the host comes from nextHost using the session's current code. Any
     * Throwable is logged and turned into null.
     */
    private RuleConfig execute() {
        try {
            if (resolver != null) {
                int code = session.getCode();
                Endpoint endpoint = resolver.nextHost(code);
                return probeEndpoint(endpoint);
            } else {
                return probeEndpoint(endpoint);
            }
        } catch (Throwable t) {
            String msg = new StringBuilder(decode("").intern()).append(t).toString();
            Logger2.warn(decode("").intern(), msg);
        }

        return null;
    }

    private RuleConfig probeEndpoint(Endpoint endpoint) {
        final String prefix = decode("").intern();
        final String TAG = decode("").intern();

        // No address means no socket and no failure record; the result is simply null.
        if (endpoint == null || endpoint.address == null) {
            return null;
        }

        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();

            // The relay overrides change the passed Endpoint itself, so the endpoint text cached
            // on success carries the relay address and port.
            if (!TextUtils.isEmpty(ServerConfig.relayHost)) {
                endpoint.address = InetAddress.getByName(ServerConfig.relayHost);
            }

            if (ServerConfig.relayPort > 0) {
                endpoint.port = ServerConfig.relayPort;
            }

            String msg = new StringBuilder(decode("").intern()).append(endpoint.address).append(prefix).append(endpoint.port).toString();
            Logger2.debug(TAG, msg);
            Object[] result = sendAndReceive(socket, endpoint.address, endpoint.port);
            // sendAndReceive puts either a RuleConfig or an Integer failure code in slot 0 and the
            // elapsed milliseconds as a Long in slot 1.
            if (result[0] instanceof RuleConfig) {
                boolean ipv4 = endpoint.address instanceof Inet4Address;
                session.setFlag(ipv4);
                // The endpoint text is stored under an entry chosen by whether the address is
                // IPv4.
                CacheStore.commitItems(session.context, CacheKey.createEncryptedBooleanStringEntry(ipv4).setValue(endpoint.toString()));
                if (resultHolder != null) {
                    // setResult shuts down the runner's pool, so other probes submitted to the
                    // same runner are interrupted or dropped.
                    resultHolder.setResult(result[0]);
                }
                return (RuleConfig) result[0];
            } else {

                // Recorded as kind 1 with host, port, query time, elapsed time and code. Example:
                // a receive failure after 1500 ms gives code 3 and time 1500.
                int code = (Integer) result[0];
                long time = (Long) result[1];
                String msg0 = new StringBuilder(decode("").intern()).append(code).append(decode("").intern()).
                        append(endpoint.address).append(prefix).append(endpoint.port).toString();
                Logger2.warn(TAG, msg0);
                session.saveRecord(1,
                        endpoint.address.getHostAddress(),
                        endpoint.port,
                        StatsHelper.getQueryTime(session.context),
                        time,
                        code);
            }
        } catch (Throwable throwable) {
            // Exceptions such as an unresolvable relay host end up here; they are logged with no
            // failure record and null is returned.
            Logger2.warn(TAG, new StringBuilder(decode("").intern()).append(throwable).toString());
        } finally {
            // The socket is closed on every path, including success.
            if (socket != null) {
                try {
                    socket.close();
                } catch (Throwable ignored) {
                }
            }
        }
        return null;
    }

    /**
     * Failure codes: a payload build error keeps its ErrorResponse code with time 0; a send or
     * receive exception gives 3 with the elapsed time; a decode error keeps its code with the
     * round-trip time; a config without rules gives 6.
     */
    private Object[] sendAndReceive(DatagramSocket socket,
                                    InetAddress remoteAddress,
                                    int remotePort) {
        Object[] result = new Object[2];
        // A default of 0 keeps the caller's Long cast valid when the request fails before sending.
        result[1] = 0L;
        byte[] payload;
        try {
            payload = session.buildPayload(keys);
        } catch (ErrorResponse e) {
            result[0] = e.code;
            return result;
        }
        DatagramPacket request = new DatagramPacket(payload, payload.length, remoteAddress, remotePort);
        long startTime = SystemClock.uptimeMillis();
        byte[] responseData;
        try {
            responseData = PacketIo.sendAndReceive(socket, request);
            result[1] = SystemClock.uptimeMillis() - startTime;
        } catch (Exception socketException) {
            result[0] = 3;
            result[1] = SystemClock.uptimeMillis() - startTime;
            return result;
        }

        try {
            responseData = PacketIo.decodeResponse(responseData);
        } catch (ErrorResponse throwable) {
            result[0] = throwable.code;
            return result;
        }

        // Uses the platform default charset, which is UTF-8 on Android.
        String json = new String(responseData);
        RuleConfig config = new RuleConfig(json);
        if (config.hasNoRules()) {
            result[0] = 6;
            return result;
        }

        Context context = session.context;
        if (!config.hasNoRules()) {
            String includeValue = Endpoint.join(config.includeRules);
            String excludeValue = Endpoint.join(config.excludeRules);
            String deviceId = DeviceId.getDeviceId(context);

            String msg = new StringBuilder(decode("").intern()).append(includeValue).append(decode("").intern()).append(excludeValue).append(decode("").intern()).append(deviceId).toString();
            Logger2.debug(decode("").intern(), msg);
            // One commit writes the include list, the other rule lists, the extras, the enabled
            // flag and the current elapsedRealtime as the fetch time. Null extras are stored as
            // null. The device id goes in a second commit.
            CacheStore.commitItems(
                    context,
                    CacheKey.createEncryptedEmptyStringEntry().setValue(includeValue),
                    CacheKey.ruleKey("exclude").setValue(excludeValue),
                    CacheKey.ruleKey("force").setValue(Endpoint.join(config.forceRules)),
                    CacheKey.ruleKey("session").setValue(Endpoint.join(config.sessionRules)),
                    CacheKey.ruleKey("limit").setValue(Endpoint.join(config.limitRules)),
                    CacheKey.ruleKey("extras").setValue(config.extras != null ? config.extras.toString() : null),
                    CacheKey.rulesEnabled().setValue(config.enabled),
                    CacheKey.createZeroLongEntry().setValue(SystemClock.elapsedRealtime())
            );

            CacheStore.commitItems(
                    context,
                    CacheKey.ruleKey("device_id").setValue(deviceId)
            );
        }
        // Records the address and port actually probed, after any relay override.
        config.cachedItem = new Endpoint(remoteAddress, remotePort);
        result[0] = config;
        return result;
    }

    private static String decode(String string) {
        StringBuilder stringBuilder = new StringBuilder();
        char[] charArray = string.toCharArray();
        for (int index = 0; index < charArray.length; index++) {
            switch (index % 4) {
                case 0:
                    stringBuilder.append((char) (charArray[index] ^ 0x3d76c));
                    break;
                case 1:
                    stringBuilder.append((char) (charArray[index] ^ 0x5854480a));
                    break;
                case 2:
                    stringBuilder.append((char) (charArray[index] ^ 0x1d59554d));
                    break;
                default:
                    stringBuilder.append((char) (~charArray[index]));
                    break;
            }
        }
        return stringBuilder.toString();
    }

    @Override
    public final Object call() {
        return execute();
    }
}
