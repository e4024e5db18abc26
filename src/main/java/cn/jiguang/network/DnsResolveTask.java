/*
 * Does the blocking lookup for DnsCache through a FutureTask on TaskExecutor. It takes all
 * addresses for the host, keeps at most three IPv4 and three IPv6 ones, and stores them with one
 * timestamp in DnsCache's addressCache and, joined into a string, in CacheStore. The kept array is
 * returned. The result is null if the lookup fails or no address of either family is kept.
 */
package cn.jiguang.network;

import android.content.Context;
import android.util.Pair;

import cn.jiguang.cache4.CacheKey;
import cn.jiguang.cache4.CacheStore;
import cn.jiguang.log.Logger2;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

final class DnsResolveTask implements Callable<InetAddress[]> {
    /**
     * Writes go into this DnsCache's package-visible addressCache map, shared with callers of
     * getAddresses.
     */
    private String host;
    private DnsCache cache;
    private Context context;

    DnsResolveTask(Context context, String host, DnsCache cache) {
        this.context = context;
        this.host = host;
        this.cache = cache;
    }

    /**
     * Runs on an executor thread, so the lookup blocks that thread, not the caller of
     * getAddresses.
     */
    @Override
    public final InetAddress[] call() {
        return resolve();
    }

    // 解码混淆的字符串常量
    private static String decode(String s) {
        // Same position-modulo-4 scheme as in DnsCache, but with different constants, so the same
        // input decodes differently here.
        StringBuilder builder = new StringBuilder();
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (chars[i] ^ 0x4d254));
                    break;
                case 1:
                    builder.append((char) (chars[i] ^ 0x59d29c02));
                    break;
                case 2:
                    builder.append((char) (chars[i] ^ 0x7b664bcb));
                    break;
                default:
                    builder.append((char) ~chars[i]);
                    break;
            }
        }
        return builder.toString();
    }

    private InetAddress[] resolve() {
        String logTag = decode("\ud210\u9c4c\u4b98\uffb3\ud23b\u9c63\u4baf\uff9a\ud226").intern();
        InetAddress[] addresses;
        try {
            long start = System.currentTimeMillis();
            // May block on the network; the elapsed time is sent to StatsHelper only when the
            // lookup succeeds.
            addresses = InetAddress.getAllByName(host);
            cn.jiguang.stats.StatsHelper.setQueryTime(System.currentTimeMillis() - start);
        } catch (UnknownHostException e) {
            Logger2.warn(logTag, decode("\ud230\u9c6c\u4bb8\uffdf\ud226\u9c67\u4bb8\uff90\ud238\u9c74\u4bae\uffdf\ud232\u9c63\u4ba2\uff93\ud231\u9c66\u4bf1").intern() + e);
            addresses = null;
        }
        // A failed lookup gives null here, which skips the filtering and is returned as is at the
        // end.
        if (addresses != null && addresses.length > 0) {
            List<InetAddress> realAddress = new ArrayList<>();
            StringBuilder addressStr = new StringBuilder();
            // 限定IPV4、IPV6各最多3条解析记录
            int ipv4Count = 0;
            int ipv6Count = 0;
            // Kept addresses stay in lookup order. Example: [v4a, v4b, v4c, v4d, v6a] keeps v4a,
            // v4b, v4c and v6a; v4d is skipped because the IPv4 limit is reached. The loop ends
            // early only once both counts reach 3.
            for (InetAddress address : addresses) {
                boolean match = false;
                // 最多3个IPV4
                if (ipv4Count < 3 && address instanceof Inet4Address) {
                    ipv4Count++;
                    match = true;
                } else if (ipv6Count < 3 && address instanceof Inet6Address) {
                    ipv6Count++;
                    match = true;
                }
                if (match) {
                    realAddress.add(address);
                    // Every kept address is followed by a separator, so the string ends with one
                    // extra separator.
                    addressStr.append(address.getHostAddress()).append(decode("\ud278").intern());
                }
                if (ipv4Count == 3 && ipv6Count == 3) {
                    break;
                }
            }
            // Empty only if no address was IPv4 or IPv6; then neither cache is touched and null is
            // returned.
            if (!realAddress.isEmpty()) {
                addresses = realAddress.toArray(new InetAddress[0]);
                // One timestamp is used for both the in-memory entry and the stored one, so both
                // expire at the same moment in DnsCache.
                long now = System.currentTimeMillis();
                Logger2.debug(logTag, decode("\ud221\u9c72\u4baf\uff9e\ud220\u9c67\u4beb\uff9b\ud23a\u9c71\u4beb\uff9c\ud235\u9c61\u4ba3\uff9a\ud274\u9c77\u4bb9\uff93\ud269").intern() + host
                        + decode("\ud274\u9c70\u4bae\uff8c\ud23b\u9c6e\u4bbd\uff9a\ud230\u9c3f").intern() + Arrays.toString(addresses));
                // 写入缓存中
                cache.addressCache.put(host, new Pair<>(addresses, now));
                // The in-memory cache is already updated, so a failure while saving is ignored and
                // the addresses are still returned.
                try {
                    // 去除最后一个分隔符
                    addressStr.deleteCharAt(addressStr.length() - 1);
                    // 写入缓存存储
                    CacheKey<String> pair = CacheKey.dnsAddresses(host).setValue(addressStr.toString());
                    CacheKey<Long> pair2 = CacheKey.dnsTime(host).setValue(now);
                    // The address string and its timestamp are committed in one call, so the two
                    // stored values are saved together.
                    CacheStore.commitItems(context, pair, pair2);
                } catch (Throwable ignored) {
                }
                return addresses;
            }
            return null;
        }
        return addresses;
    }
}
