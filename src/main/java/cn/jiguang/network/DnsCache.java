/*
 * Resolves a host name to addresses. A literal IP is returned directly; any other name is served
 * from an in-memory map or from a CacheStore entry, while DnsResolveTask does the real lookup on
 * TaskExecutor and refills both stores. An entry can be used until validityMillis after its
 * timestamp. Once it is older than staleMillis, a new lookup is started and the old addresses are
 * returned only if that lookup fails, times out or is not waited for. DnsResolveTask writes the
 * addressCache map from executor threads.
 */
package cn.jiguang.network;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import cn.jiguang.cache4.CacheKey;
import cn.jiguang.cache4.CacheStore;
import cn.jiguang.executor.TaskExecutor;
import cn.jiguang.log.Logger2;
import cn.jiguang.util2.NetUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public final class DnsCache {
    /**
     * Monitor for the double-checked creation in getInstance; volatile on instance lets other
     * threads see the fully built object.
     */
    private static final Object LOCK = new Object();
    private static volatile DnsCache instance;
    // 缓存条目生效时间
    private long validityMillis = 36000000L;
    // 缓存条目刷新间隔，避免每次取都执行刷新操作
    private long staleMillis = 15 * 1000 * 60;
    // 内存缓存
    final Map<String, Pair<InetAddress[], Long>> addressCache = new HashMap<>();

    private DnsCache() {
    }

    /**
     * Lazily creates the single instance; the second null check inside the lock stops two racing
     * threads from each creating one.
     */
    public static DnsCache getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new DnsCache();
                }
            }
        }
        return instance;
    }

    /**
     * Only literal IPv4 or IPv6 strings are parsed here, so getByName needs no name lookup; any
     * other host yields null and the caller goes on to the caches.
     */
    private static InetAddress resolveHost(String host) {
        try {
            // 先尝试解析，解析成功直接使用
            if (NetUtils.isIpv4Address(host) || NetUtils.isIpv6Address(host)) {
                return InetAddress.getByName(host);
            }
        } catch (UnknownHostException e) {
            // A failed parse is only logged, and null tells the caller to use the caches.
            Logger2.warn(decode("\u2611\u7ec1\u1b13\uffb3\u263a\u7eee\u1b24\uff9a\u2627").intern(),
                    decode("\u2631\u7ee1\u1b33\uffdf\u2627\u7eea\u1b33\uff90\u2639\u7ef9\u1b25\uffdf\u2633\u7eee\u1b29\uff93\u2630\u7eeb\u1b7a").intern() + e);
        }
        return null;
    }

    // 解码混淆的字符串常量
    private static String decode(String s) {
        // Each char is transformed by its position modulo 4: positions 0–2 are XORed with a
        // constant cut to its low 16 bits by the char cast, and position 3 is bitwise
        // complemented. Output length equals input length.
        StringBuilder builder = new StringBuilder();
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (chars[i] ^ 0x42655));
                    break;
                case 1:
                    builder.append((char) (chars[i] ^ 0x58707e8f));
                    break;
                case 2:
                    builder.append((char) (chars[i] ^ 0x84021b40));
                    break;
                default:
                    builder.append((char) ~chars[i]);
                    break;
            }
        }
        return builder.toString();
    }

    /**
     * timeout is in milliseconds, and 0 means never wait for a lookup. immediately only matters
     * when a fresh cached entry exists: it then starts a background refresh before returning that
     * entry.
     */
    public final InetAddress[] getAddresses(Context context, String host, long timeout, boolean immediately) {
        if (TextUtils.isEmpty(host)) {
            return null;
        }
        // 直接解析成功则直接返回
        InetAddress inetAddress = resolveHost(host);
        if (inetAddress != null) {
            return new InetAddress[]{inetAddress};
        }
        // Copies the settings into locals so one call uses consistent values throughout.
        long validityMillis = this.validityMillis;
        long staleMillis = this.staleMillis;
        Pair<InetAddress[], Long> pair = addressCache.get(host);
        // With no usable in-memory entry, the timestamp comes from CacheStore instead of the pair.
        boolean fromSp = pair == null || pair.first == null;
        long cacheTime = fromSp ? CacheStore.getValue(context, CacheKey.dnsTime(host)) : pair.second;
        long now = System.currentTimeMillis();
        Pair<InetAddress[], Boolean> addresses = null;
        // With validityMillis at 36,000,000 ms, an entry stamped at time T is usable until T +
        // 36,000,000 (ten hours); later, cache is left null and a lookup follows.
        if (now <= cacheTime + validityMillis) {
            InetAddress[] realAddresses = null;
            if (fromSp) {
                String ipList = CacheStore.getValue(context, CacheKey.dnsAddresses(host));
                if (!TextUtils.isEmpty(ipList)) {
                    // Each stored piece goes back through resolveHost, so only pieces that parse
                    // as literal IPs survive; if none do, realAddresses stays null.
                    String[] split = ipList.split(decode("\u2679").intern());
                    List<InetAddress> tmpList = new LinkedList<>();
                    for (String s : split) {
                        InetAddress netAddress = resolveHost(s);
                        if (netAddress != null) {
                            tmpList.add(netAddress);
                        }
                    }
                    realAddresses = tmpList.isEmpty() ? null : tmpList.toArray(new InetAddress[0]);
                }
                if (realAddresses != null) {
                    // Moves the stored entry into memory with its original timestamp, so loading
                    // it does not extend its expiry.
                    addressCache.put(host, new Pair<>(realAddresses, cacheTime));
                }
            } else {
                realAddresses = pair.first;
            }
            // 是否立即刷新
            if (realAddresses != null) {
                // The Boolean marks the entry stale. With staleMillis at 900,000 ms, an entry
                // written 20 minutes ago is stale but still valid, and one written 5 minutes ago
                // is not stale.
                addresses = new Pair<>(realAddresses, now > cacheTime + staleMillis);
            }
        }
        Pair<InetAddress[], Boolean> cache = addresses;
        String logTag = decode("\u2611\u7ec1\u1b13\uffb3\u263a\u7eee\u1b24\uff9a\u2627").intern();
        InetAddress[] resultAddress = null;
        if (cache != null) {
            if (cache.first != null) {
                resultAddress = (InetAddress[]) cache.first;
            }
            // A fresh entry is returned at once; the optional refresh runs in the background and
            // its result is not awaited.
            if (!(Boolean) cache.second) {
                if (immediately) {
                    TaskExecutor.execute(new FutureTask<>(new DnsResolveTask(context, host, this)));
                }
                Logger2.debug(logTag, decode("\u2620\u7efc\u1b25\uffdf\u2636\u7eee\u1b23\uff97\u2630\u7eb2").intern() + Arrays.toString(resultAddress));
                return resultAddress;
            }
        }
        // Reached with no usable entry or a stale one. The lookup always starts here and, when it
        // succeeds, updates both caches even if this call stops waiting.
        FutureTask<InetAddress[]> dnsTask = new FutureTask<>(new DnsResolveTask(context, host, this));
        TaskExecutor.execute(dnsTask);
        // With no waiting allowed, the stale addresses or null are returned while the task keeps
        // running.
        if (timeout == 0) {
            Logger2.debug(logTag, decode("\u2620\u7efc\u1b25\uffdf\u2636\u7eee\u1b23\uff97\u2630\u7eb2").intern() + Arrays.toString(resultAddress));
            return resultAddress;
        }
        InetAddress[] taskAddress;
        try {
            Logger2.debug(logTag, decode("\u2622\u7eee\u1b29\uff8b\u263c\u7ee1\u1b27\uffdf\u2631\u7ee1\u1b33\uffdf\u2633\u7ee0\u1b32\uffdf").intern() + host);
            // Waits at most timeout ms. A timeout, interruption or lookup error is logged and
            // treated as no result.
            taskAddress = dnsTask.get(timeout, TimeUnit.MILLISECONDS);
        } catch (Throwable e) {
            Logger2.warn(logTag, decode("\u2627\u7efa\u1b2e\uffdf\u2633\u7efa\u1b34\uff8a\u2627\u7eea\u1b14\uff9e\u2626\u7ee4\u1b60\uff9a\u266f").intern() + e);
            taskAddress = null;
        }
        if (taskAddress != null) {
            Logger2.debug(logTag, decode("\u2620\u7efc\u1b25\uffdf\u2627\u7eea\u1b33\uff90\u2639\u7ef9\u1b25\uff9b\u2675\u7efd\u1b25\uff8c\u2620\u7ee3\u1b34\uffc2").intern() + Arrays.toString(taskAddress));
            // A result from the lookup wins over any stale cached addresses.
            return taskAddress;
        }
        Logger2.debug(logTag, decode("\u2620\u7efc\u1b25\uffdf\u2636\u7eee\u1b23\uff97\u2630\u7eb2").intern() + Arrays.toString(resultAddress));
        // Fallback after a failed lookup: the stale addresses if cache held any, otherwise null.
        return resultAddress;
    }
}
