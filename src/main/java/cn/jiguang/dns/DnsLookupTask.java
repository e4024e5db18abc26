/*
 * DnsCache.resolveCached creates one task for each lookup it starts and runs it on TaskExecutor.
 * The value returned by call is what resolveCached waits for, while the writes to DnsCache.cache
 * and CacheStore serve later calls.
 */
package cn.jiguang.dns;

import android.util.Pair;

import cn.jiguang.cache4.CacheKey;
import cn.jiguang.cache4.CacheStore;
import cn.jiguang.connect.Endpoint;

import java.util.LinkedHashSet;
import java.util.concurrent.Callable;

/**
 * Resolves the domain's endpoints and stores a non-empty result in memory and in the cache store.
 */
final class DnsLookupTask implements Callable<LinkedHashSet<Endpoint>> {

    private String domain;
    private DnsCache cache;

    DnsLookupTask(String domain, DnsCache dnsCache) {
        this.domain = domain;
        this.cache = dnsCache;
    }

    private static String decodeString(String str) {
        final StringBuilder un = new StringBuilder();
        final char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    un.append((char) (chars[i] ^ 168752));
                    break;
                case 1:
                    un.append((char) (chars[i] ^ 1454421377));
                    break;
                case 2:
                    un.append((char) (chars[i] ^ 2079009410));
                    break;
                default:
                    un.append((char) (~chars[i]));
            }
        }
        return un.toString();
    }

    @Override
    public final LinkedHashSet<Endpoint> call() {
        // A null or empty result is returned unchanged and leaves both caches untouched, so
        // earlier cached data stays in place.
        LinkedHashSet<Endpoint> e0 = DnsCache.resolveDns(this.domain);
        if (e0 != null && e0.size() > 0) {
            Pair<LinkedHashSet<Endpoint>, Long> entry = new Pair<LinkedHashSet<Endpoint>, Long>(
                    e0,
                    System.currentTimeMillis());
            if (entry.first != null && entry.first.size() > 0 && entry.second != null) {
                // Replacing the map entry gives it a fresh timestamp, so resolveCached treats the
                // domain as neither expired nor due for refresh.
                this.cache.cache.put(this.domain, entry);
                StringBuilder builder = new StringBuilder();
                for (Endpoint address : entry.first) {
                    builder.append(address.toString());
                    // Uses DnsCache.decodeString so that the separator matches the one
                    // resolveCached splits on when it reads the stored string back.
                    builder.append(DnsCache.decodeString("").intern());
                }
                // The set is non-empty here, so this removes the last character appended after the
                // final endpoint.
                builder.deleteCharAt(builder.length() - 1);
                // Addresses and their millisecond update time are committed in one call, as the
                // pair resolveCached reads back when memory is empty.
                CacheStore.commitItems(
                        null,
                        CacheKey.srvAddresses(this.domain).setValue(builder.toString()),
                        CacheKey.srvUpdateTime(this.domain).setValue(entry.second));
            }
        }
        return e0;
    }
}
