/*
 * Finds a reachable server by trying address sources in a fixed order and returns the first
 * RuleConfig that a submitted probe produces, or null. call tries the primary addresses, then two
 * cached single servers, and waits for a result. If none arrives, tryConnect tries a cached
 * address list (or the secondary addresses when that list is empty) and then DNS-cached hosts, and
 * call waits again. Every attempt goes through connectTo, which resolves a host, submits at most
 * one ProbeTask to the shared DelayedTaskRunner and records what it tried. The record lives in the
 * triedAddresses set.
 */
package cn.jiguang.connect;

import cn.jiguang.cache4.CacheKey;
import cn.jiguang.cache4.CacheStore;
import cn.jiguang.config.ServerConfig;
import cn.jiguang.dns.DnsCache;
import cn.jiguang.log.Logger2;
import cn.jiguang.util2.IoUtils;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.Callable;

public final class ConnectTask2 implements Callable {

    private UdpReporter config;
    /**
     * Holds both the host:port entries and the resolved ip:port entries already attempted, so no
     * endpoint is probed twice across either round of this task.
     */
    private LinkedHashSet<Endpoint> triedAddresses = new LinkedHashSet<Endpoint>();

    public ConnectTask2(UdpReporter config) {
        this.config = config;
    }

    /**
     * Second round, run only after the first wait gave no RuleConfig; it stops as soon as
     * connectTo reports that the runner already holds a result.
     */
    private void tryConnect(DelayedTaskRunner runner, AddressResolver resolver) {
        // A cached list takes priority; the secondary addresses are used only when that list
        // parses to nothing.
        LinkedHashSet<Endpoint> endpoints = Endpoint.parseList(CacheStore.getValue(config.context, CacheKey.createEncryptedEmptyStringEntryN()));
        if (endpoints.isEmpty()) {
            endpoints = Endpoint.fromMap(ServerConfig.getSecondaryAddresses());
        }
        // Drops anything the first round already attempted, then shuffles so the order differs
        // between runs.
        endpoints.removeAll(triedAddresses);
        List<Endpoint> list = IoUtils.shuffleToList(endpoints);
        String tag = decodeString("\ud2e0\ucbf0\u3f4c\uff91\ud2ad\ucbe2\u3f4c\uff8c\ud2b7\ucbb1\u3f41\uff9a\ud2eb\ucbf0\u3f50\uff93\ud2f9\ucbb1\u3f56\uff96\ud2fe").intern();
        String msg = new StringBuilder(tag).append(list).toString();
        String tag1 = decodeString("\ud2de\ucbf8\u3f56").intern();
        Logger2.debug(tag1, msg);
        for (Endpoint address : list) {
            if (connectTo(address, runner, resolver)) {
                return;
            }
        }

        LinkedHashSet<Endpoint> hosts = DnsCache.getInstance().resolveCached(ServerConfig.getTertiaryToken(), 10000L);
        // If the DNS lookup returns null, the list stays empty and the loop below does nothing.
        list.clear();
        if (hosts != null) {
            hosts.removeAll(triedAddresses);
            list = IoUtils.shuffleToList(hosts);
        }
        msg = new StringBuilder(decodeString("\ud2e0\ucbf0\u3f4c\uff91\ud2ad\ucbe2\u3f4c\uff8c\ud2b7\ucbb1\u3f56\uff96\ud2fe\ucbb1\u3f56\uff8d\ud2fb").intern()).append(list).toString();
        Logger2.debug(tag1, msg);
        for (Endpoint address : list) {
            if (connectTo(address, runner, resolver)) {
                return;
            }
        }
    }

    /**
     * Returns true only when the runner already has a result; after submitting a probe it still
     * returns false, so callers keep submitting probes for further addresses until a result
     * exists.
     */
    private boolean connectTo(Endpoint address, DelayedTaskRunner runner, AddressResolver resolver) {
        if (runner.hasResult()) {
            return true;
        }
        // Null, invalid or already-tried addresses are skipped without being resolved.
        if (address == null || !address.isValid() || triedAddresses.contains(address)) {
            return false;
        }
        InetAddress[] ips = cn.jiguang.network.DnsCache.getInstance().getAddresses(config.context, address.host, 3000L, false);
        if (ips == null || ips.length == 0) {
            return false;
        }
        // IPs are shuffled, and the loop submits at most one probe per address, for the first IP
        // that is untried and accepted by the resolver.
        List<InetAddress> ipList = IoUtils.shuffleToList(Arrays.asList(ips));
        for (InetAddress ip : ipList) {
            if (runner.hasResult()) {
                return true;
            }
            Endpoint endpoint = new Endpoint(ip, address.port);
            if (triedAddresses.contains(endpoint)) {
                continue;
            }
            // An IP that the resolver refuses to add is skipped and left out of triedAddresses, so
            // a later call may offer it again.
            if (!resolver.addHost(endpoint)) {
                continue;
            }

            triedAddresses.add(endpoint);
            runner.submit(new ProbeTask(config, runner, resolver));
            break;
        }
        // The host:port entry is marked as tried even when no IP was probed, so a host that failed
        // to resolve is never retried in this task.
        triedAddresses.add(address);
        return false;
    }

    @Override
    public final Object call() {

        AddressResolver resolver = new AddressResolver();
        DelayedTaskRunner runner = new DelayedTaskRunner(5, 2000, null);

        // Primary addresses go first; the removeAll has no effect on a fresh task but keeps the
        // same filtering as the other sources.
        LinkedHashSet<Endpoint> addresses = Endpoint.fromMap(ServerConfig.getPrimaryAddresses());
        addresses.removeAll(triedAddresses);
        List<Endpoint> endpoints = IoUtils.shuffleToList(addresses);
        String tag = decodeString("\ud2e0\ucbf0\u3f4c\uff91\ud2ad\ucbe2\u3f4c\uff8c\ud2b7\ucbb1\u3f56\uff96\ud2fe\ucbb1\u3f4d\uff90\ud2fe\ucbe5\u3f18").intern();
        String msg = new StringBuilder(tag).append(endpoints).toString();
        String tag1 = decodeString("\ud2de\ucbf8\u3f56").intern();
        Logger2.debug(tag1, msg);
        boolean connected = false;
        for (Endpoint address : endpoints) {
            if (connectTo(address, runner, resolver)) {
                connected = true;
                break;
            }
        }

        // fall back to the cached server addresses
        if (!connected) {
            // Used only when no primary address produced a result; the entry read with true is
            // tried before the one read with false.
            Endpoint server = Endpoint.parse(CacheStore.getValue(config.context, CacheKey.createEncryptedBooleanStringEntry(true)));
            msg = new StringBuilder(decodeString("\ud2e0\ucbf0\u3f4c\uff91\ud2ad\ucbe2\u3f4c\uff8c\ud2b7\ucbb1\u3f49\uff9e\ud2fe\ucbe5\u3f05\uff98\ud2e2\ucbfe\u3f41\uffdf\ud2fe\ucbf8\u3f56\uffdf\ud2fb\ucba5\u3f05\uff9e\ud2e9\ucbf5\u3f57\uff9a\ud2fe\ucbe2\u3f18").intern()).append(server).toString();
            Logger2.debug(tag1, msg);
            if (!connectTo(server, runner, resolver)) {
                Endpoint server2 = Endpoint.parse(CacheStore.getValue(config.context, CacheKey.createEncryptedBooleanStringEntry(false)));
                msg = new StringBuilder(decodeString("\ud2e0\ucbf0\u3f4c\uff91\ud2ad\ucbe2\u3f4c\uff8c\ud2b7\ucbb1\u3f49\uff9e\ud2fe\ucbe5\u3f05\uff98\ud2e2\ucbfe\u3f41\uffdf\ud2fe\ucbf8\u3f56\uffdf\ud2fb\ucba7\u3f05\uff9e\ud2e9\ucbf5\u3f57\uff9a\ud2fe\ucbe2\u3f18").intern()).append(server2).toString();
                Logger2.debug(tag1, msg);
                connectTo(server2, runner, resolver);
            }
        }
        msg = decodeString("\ud2e0\ucbf0\u3f4c\uff91\ud2ad\ucbe2\u3f4c\uff8c\ud2b7\ucbb1\u3f44\uff99\ud2f9\ucbf4\u3f57\uffdf\ud2e5\ucbfe\u3f56\uff8b\ud2ad\ucbf0\u3f4b\uff9b\ud2ad\ucbfd\u3f44\uff8c\ud2f9\ucbb1\u3f42\uff90\ud2e2\ucbf5\u3f09\uffdf\ud2fa\ucbf0\u3f4c\uff8b\ud2ad\ucbc3\u3f40\uff8c\ud2f8\ucbfd\u3f51").intern();
        Logger2.debug(tag1, msg);
        // Blocks until a probe yields a result or the wait ends; only a RuleConfig counts as
        // success, and any other value leads to the second round.
        Object result = runner.awaitResult(60000L);
        if (result instanceof RuleConfig) {
            return (RuleConfig) result;
        }

        tryConnect(runner, resolver);
        msg = decodeString("\ud2e0\ucbf0\u3f4c\uff91\ud2ad\ucbe2\u3f4c\uff8c\ud2b7\ucbb1\u3f44\uff99\ud2f9\ucbf4\u3f57\uffdf\ud2e9\ucbf4\u3f43\uff9e\ud2f8\ucbfd\u3f51\uffdf\ud2ec\ucbff\u3f41\uffdf\ud2fe\ucbe3\u3f53\uffd3\ud2ad\ucbe6\u3f44\uff96\ud2f9\ucbb1\u3f77\uff9a\ud2fe\ucbe4\u3f49\uff8b").intern();
        Logger2.debug(tag1, msg);
        result = runner.awaitResult(60000L);
        if (result instanceof RuleConfig) {
            return (RuleConfig) result;
        }

        // Reached when neither wait produced a RuleConfig.
        return null;
    }

    /**
     * Rebuilds a string one char at a time: positions 0 to 2 of each group of four are XORed with
     * their own constant, truncated to a char, and every fourth char is bitwise complemented.
     */
    private static java.lang.String decodeString(java.lang.String encoded) {
        java.lang.StringBuilder builder = new java.lang.StringBuilder();
        char[] chars = encoded.toCharArray();
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            switch (i % 4) {
            case 0:
                builder.append((char) (chars[i] ^ 0x3d28d));
                break;
            case 1:
                builder.append((char) (chars[i] ^ 0x5853cb91));
                break;
            case 2:
                builder.append((char) (chars[i] ^ 0x1c063f25));
                break;
            default:
                builder.append((char) ~chars[i]);
                break;
            }
        }
        return builder.toString();
    }
}
