/*
 * Resolves a domain into host-and-port endpoints by sending DNS SRV queries over UDP, and keeps
 * the results per domain in memory and in a persistent cache store. resolveCached serves the
 * in-memory entry, or reloads it from CacheStore, while it is younger than ttlMillis. When nothing
 * usable is found, or the entry is older than refreshMillis, it runs a DnsLookupTask on
 * TaskExecutor. That task calls resolveDns and writes the result back into the cache map and the
 * store. The cache map is shared with DnsLookupTask, which replaces entries from an executor
 * thread.
 */
package cn.jiguang.dns;

import android.text.TextUtils;
import android.util.Pair;

import cn.jiguang.connect.Endpoint;
import cn.jiguang.cache4.CacheKey;
import cn.jiguang.cache4.CacheStore;
import cn.jiguang.log.Logger2;
import cn.jiguang.executor.TaskExecutor;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public final class DnsCache {

    /**
     * Volatile so that the double-checked test in getInstance sees a fully built object once
     * another thread has published it.
     */
    private volatile static DnsCache instance;
    private static final Object lock = new Object();

    /**
     * Entries older than 86400000 ms (24 hours) are never served; the caller goes straight to a
     * fresh lookup.
     */
    private long ttlMillis = 86400000;
    /**
     * Entries older than 1800000 ms (30 minutes) trigger a fresh lookup and are returned only if
     * that lookup fails or finds nothing.
     */
    private long refreshMillis = 1800000;
    /**
     * Maps a domain to its endpoints and the millisecond time they were stored; resolveCached
     * writes it when reloading from CacheStore and DnsLookupTask writes it after a lookup.
     */
    final Map<String, Pair<LinkedHashSet<Endpoint>, Long>> cache = new HashMap<String, Pair<LinkedHashSet<Endpoint>, Long>>();

    private DnsCache() {
    }

    /**
     * Here we have instance always return a valid
     * DnsCache object, and with lock make sure we just
     * create one DnsCache object.
     */
    public static DnsCache getInstance() {
        if(instance == null) {
            synchronized(DnsCache.lock) {
                // Checked again under the lock because another thread may have created the
                // instance while this one waited.
                if(instance == null) {
                    instance = new DnsCache();
                }
            }
        }
        return instance;
    }

    /**
     * Resolve DNS using SRV record
     */
    public static LinkedHashSet<Endpoint> resolveDns(String domain) {
        final String TAG = decodeString("").intern();
        // A null or empty domain yields null, and so does a query that cannot be built; server or
        // parse failures later yield a possibly empty set instead.
        if (TextUtils.isEmpty(domain)) {
            return null;
        }

        byte[] query = null;
        try {
            // The parsed name is made absolute by appending the root name before the query record
            // is built.
            DnsName name = DnsName.concatenate(DnsName.parse(domain), DnsName.ROOT);
            // In the DNS standard, type 33 is SRV and class 1 is IN, so the query asks for the
            // domain's SRV records.
            DnsRecord queryRecord = DnsRecord.newRecord(name, 33, 1);
            DnsMessage query1 = DnsMessage.newQuery(queryRecord);
            query = query1.toWire(65535);
        } catch (IOException e) {
            Logger2.warn(TAG, new StringBuilder(decodeString("").intern())
                    .append(e).toString());
            return null;
        }
        Logger2.debug(TAG, new StringBuilder(decodeString("").intern())
                .append(domain).toString());
        LinkedHashSet<Endpoint> res = new LinkedHashSet<Endpoint>();
        try {
            String[] dnsServers = DnsServerConfig.getInstance().getServers();
            // With no configured servers the method returns an empty set rather than null.
            if (null != dnsServers && 0 != dnsServers.length) {
                Set<InetAddress> dnsServerAddrs = new LinkedHashSet<InetAddress>();
                cn.jiguang.network.DnsCache jDnsCache = cn.jiguang.network.DnsCache.getInstance();
                for (String dnsServer : dnsServers) {
                    // Each server name becomes its first address through the network DNS cache,
                    // with a 3000 ms limit; names that resolve to nothing are skipped, and the
                    // LinkedHashSet drops repeated addresses while keeping configuration order.
                    InetAddress[] addresses = jDnsCache.getAddresses(null, dnsServer,
                            3000, false);
                    InetAddress dnsServerAddr = null;
                    if (null != addresses && addresses.length > 0) {
                        dnsServerAddr = addresses[0];
                    }
                    if (dnsServerAddr != null) {
                        dnsServerAddrs.add(dnsServerAddr);
                    }
                }
                // Every server address is queried, not only until the first answer, so res
                // collects the endpoints from all servers that respond.
                for (InetAddress dnsServerAddr : dnsServerAddrs) {
                    DnsMessage response;
                    try {
                        // Sent to port 53 with an absolute deadline one second from now; a send,
                        // receive or parse failure is logged and the next server is tried.
                        byte[] resp = UdpClient.exchange(null,
                                new InetSocketAddress(dnsServerAddr, 53), query,
                                System.currentTimeMillis() + 1000);
                        response = new DnsMessage(resp);
                    } catch (IOException e) {
                        Logger2.warn(TAG, new StringBuilder(
                                decodeString("").intern())
                                .append(dnsServerAddr.getHostAddress())
                                .append(decodeString("").intern())
                                .append(e).toString());
                        continue;
                    }
                    DnsRecord question = response.getQuestion();
                    // A response with no question stops the loop, leaving the remaining servers
                    // unqueried and returning what was gathered so far.
                    if (null != question) {
                        // Section 1 holds the answer records in DNS message order; only record
                        // sets whose first record matches the question's type, class and name are
                        // used.
                        RecordSet[] rRsetArr = response.getSection(1);
                        for (RecordSet rRset : rRsetArr) {
                            if (rRset.getFirst().getType() == question.getType()
                                    && rRset.getFirst().getDClass() == question.getDClass()
                                    && rRset.getFirst().getName().equals(question.getName())) {
                                // Each record is cast to SrvRecord on next(), so a record of
                                // another type throws ClassCastException, which the outer handler
                                // catches.
                                Iterator<SrvRecord> rs = rRset.records();
                                while (rs.hasNext()) {
                                    SrvRecord r = rs.next();
                                    // Ports are read as unsigned 16-bit values, so this only drops
                                    // port 0.
                                    if (r.getPort() <= 0) {
                                        continue;
                                    }
                                    String target = r.getTarget().toString();
                                    if (TextUtils.isEmpty(target)) {
                                        continue;
                                    }

                                    // A target that ends in the decoded suffix loses exactly its
                                    // last character before becoming an Endpoint host.
                                    if (target.endsWith(decodeString("").intern())) {
                                        target = target.substring(0,
                                                target.length() - 1);
                                    }

                                    Endpoint endpoint = new Endpoint(target,
                                            r.getPort());
                                    if (endpoint.isValid()) {
                                        res.add(endpoint);
                                    }
                                }
                            }
                        }
                    } else {
                        break;
                    }
                }
            }
        } catch (Throwable e) {
            Logger2.debugDirect(TAG, new StringBuilder(
                    decodeString("").intern()).append(e).toString());
        }
        return res;
    }

    /**
     * Rebuilds a string of the same length one char at a time: positions 0, 1 and 2 modulo 4 are
     * XORed with their own constant, of which only the low 16 bits survive the char cast, and
     * position 3 is bitwise complemented. It is package-private so that DnsLookupTask builds the
     * same separator resolveCached splits on.
     */
    static String decodeString(String str) {
        final StringBuilder un = new StringBuilder();
        final char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    un.append((char) (chars[i] ^ 255954));
                    break;
                case 1:
                    un.append((char) (chars[i] ^ 1482039558));
                    break;
                case 2:
                    un.append((char) (chars[i] ^ 1124112863));
                    break;
                default:
                    un.append((char) (~chars[i]));
            }
        }
        return un.toString();
    }

    /**
     * Returns the cached endpoints of the domain; when none are cached or they are due
     * for a refresh, runs a lookup and waits up to 10 seconds for its result.
     */
    public final LinkedHashSet<Endpoint> resolveCached(String domain, long timeout) {
        final String TAG = decodeString("").intern();
        if (TextUtils.isEmpty(domain)) {
            return null;
        }

        final long ttl = this.ttlMillis;
        final long refreshBefore = this.refreshMillis;
        Pair<LinkedHashSet<Endpoint>, Long> entry = cache.get(domain);
        @SuppressWarnings("unchecked")
        LinkedHashSet<Endpoint> e = null == entry ? null : entry.first;
        // Without a non-empty in-memory set, the update time comes from CacheStore instead of the
        // map entry.
        final boolean reload = null == e || e.size() == 0;
        final long updated = reload ? CacheStore.getValue(null,
                CacheKey.srvUpdateTime(domain)) : entry.second;
        long now = System.currentTimeMillis();
        Pair<LinkedHashSet<Endpoint>, Boolean> res = null;
        // Example: stored at time 0 with the 24-hour ttl, a call at hour 23 may serve cached data,
        // while a call at hour 25 skips straight to a fresh lookup.
        if (now <= updated + ttl) {
            e = new LinkedHashSet<Endpoint>();
            if (reload) {
                final String addrsStr = CacheStore.getValue(
                        null, CacheKey.srvAddresses(domain));
                if (!TextUtils.isEmpty(addrsStr)) {
                    // Stored addresses form one string split on the decoded separator; parts that
                    // fail to parse or are invalid are dropped.
                    for (String addrStr : addrsStr.split(decodeString("").intern())) {
                        Endpoint endpoint = Endpoint.parse(addrStr);
                        if (endpoint != null && endpoint.isValid()) {
                            e.add(endpoint);
                        }
                    }
                    // The map entry gets the current time, not the stored update time, so later
                    // calls measure ttl and refresh from this load; nothing is written when the
                    // stored string is empty.
                    cache.put(domain, new Pair<LinkedHashSet<Endpoint>, Long>(e,
                            System.currentTimeMillis()));
                }
            } else {
                e = entry.first;
            }
            // The flag marks a due refresh: with updated at 0, a call at minute 20 gets false and
            // returns the cached set, while a call at minute 40 gets true and goes on to a lookup.
            if (!e.isEmpty()) {
                res = new Pair<LinkedHashSet<Endpoint>, Boolean>(e, now > updated
                        + refreshBefore);
            }
        }
        LinkedHashSet<Endpoint> r = null;
        if (null != res) {
            e = res.first;
            r = null != e && e.size() > 0 ? res.first : null;
            // When a refresh is due, r keeps the cached set as the fallback for a failed lookup.
            if (!res.second) {
                return r;
            }
        }

        Callable<LinkedHashSet<Endpoint>> task = new DnsLookupTask(domain, this);
        FutureTask<LinkedHashSet<Endpoint>> future = new FutureTask<LinkedHashSet<Endpoint>>(
                task);
        // The lookup runs on the executor while this thread waits at most 10000 ms; a timeout does
        // not cancel the FutureTask, so a late result still reaches the cache through
        // DnsLookupTask.
        TaskExecutor.execute(future);
        e = null;
        try {
            e = future.get(10000, TimeUnit.MILLISECONDS);
        } catch (Throwable e0) {
            // A timeout, an interruption or a failure inside the task leaves e null, so the
            // fallback below applies.
            Logger2.warn(TAG, new StringBuilder(decodeString("").intern())
                    .append(e0).toString());
        }

        if (e != null && e.size() > 0) {
            Logger2.debug(TAG, new StringBuilder(decodeString("").intern())
                    .append(e).toString());
            r = e;
        } else {
            // A failed or empty lookup returns the cached fallback r, which is null when nothing
            // usable was cached.
            Logger2.debug(TAG, new StringBuilder(decodeString("").intern())
                    .append(r).toString());
        }
        return r;
    }
}
