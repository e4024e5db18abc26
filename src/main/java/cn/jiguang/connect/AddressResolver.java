/*
 * Keeps separate IPv4 and IPv6 endpoint pools, and each successful nextHost pick removes the
 * endpoint from its pool, so repeated calls walk through the added hosts. addHost fills the pools
 * by address family. history records the family of every endpoint handed out, and pickHost reads
 * it to alternate between families.
 */
package cn.jiguang.connect;

import cn.jiguang.log.Logger2;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

public final class AddressResolver {
    private LinkedHashSet<Endpoint> ipv4Hosts = new LinkedHashSet<>();
    private LinkedHashSet<Endpoint> ipv6Hosts = new LinkedHashSet<>();
    /**
     * True for IPv6 and false for IPv4, with one entry per non-null endpoint returned by nextHost;
     * only the last two entries are ever read.
     */
    private List<Boolean> history = new ArrayList<>();

    /**
     * With rev true only the requested family is polled. Otherwise, if either pool is empty the
     * non-empty one is drained. If both hold endpoints, the requested pool wins unless it served
     * both of the last two picks.
     */
    private Endpoint pickHost(boolean v6, boolean rev) {
        LinkedHashSet<Endpoint> pool = v6 ? ipv6Hosts : ipv4Hosts;
        LinkedHashSet<Endpoint> backup = rev ? null : (v6 ? ipv4Hosts : ipv6Hosts);
        Endpoint endpoint;
        if (backup == null || backup.isEmpty() || pool == null || pool.isEmpty()) {
            endpoint = pollFirst(backup == null || backup.isEmpty() ? pool : backup);
        } else {
            boolean get = false;

            int size = history.size();
            // With fewer than two recorded picks, get stays false and the requested pool is used.
            if (size >= 2) {
                get = true;
                for (int i = size - 1; i >= size - 2; i--) {
                    if (history.get(i) != v6) { // 最近两次请求并非都是同一类型
                        get = false;
                        break;
                    }
                }
            }

            // Example: v6 false and history ending false, false gives get true, so an IPv6
            // endpoint is taken; once that pick is recorded, the next call returns to IPv4.
            if (get) {
                endpoint = pollFirst(backup);
            } else {
                endpoint = pollFirst(pool);
            }
        }
        return endpoint;
    }

    /**
     * Removes and returns the first element in iteration order, or null for a null or empty
     * collection.
     */
    private static <T> T pollFirst(Collection<T> set) {
        T result = null;
        if (set != null && !set.isEmpty()) {
            for (T o : set) {
                result = o;
                break;
            }
            set.remove(result);
        }
        return result;
    }

    /**
     * Positions 0, 1 and 2 of each group of four characters are XORed with their own constant and
     * cut to a char; every fourth character is bitwise complemented.
     */
    private static String decodeString(String input) {
        StringBuilder sb = new StringBuilder();
        char[] chars = input.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0: {
                    sb.append((char) (chars[i] ^ 0x59b2d));
                    break;
                }
                case 1: {
                    sb.append((char) (chars[i] ^ 0x5a19e685));
                    break;
                }
                case 2: {
                    sb.append((char) (chars[i] ^ 0xd5806ce2));
                    break;
                }
                default: {
                    sb.append((char) (~chars[i]));
                    break;
                }
            }
        }
        return sb.toString();
    }

    /**
     * Strategies 1 and 2 take only IPv4 or only IPv6; 0 and 3 prefer IPv4 or IPv6 with the other
     * family as backup; any other value returns null without touching the pools.
     */
    public final Endpoint nextHost(int strategy) {
        Logger2.debug(decodeString("").intern(), new StringBuilder(decodeString("").intern()).append(ipv4Hosts).append(decodeString("").intern()).append(ipv6Hosts).toString());
        Endpoint endpoint;
        switch (strategy) {
            default: {
                endpoint = null;
                break;
            }
            case 1: {
                endpoint = pickHost(false, true);
                break;
            }
            case 2: {
                endpoint = pickHost(true, true);
                break;
            }
            case 0: {
                endpoint = pickHost(false, false);
                break;
            }
            case 3: {
                endpoint = pickHost(true, false);
                break;
            }
        }
        Logger2.debug(decodeString("").intern(), new StringBuilder(decodeString("").intern()).append(endpoint).toString());
        // An endpoint whose address is of neither family is still returned but leaves history
        // unchanged.
        if (endpoint != null) {
            if (endpoint.address instanceof Inet4Address) history.add(false);
            else if (endpoint.address instanceof Inet6Address) history.add(true);
        }
        return endpoint;
    }

    /**
     * 清空 ipv4 ipv6地址池
     */
    public final void clear() {
        try {
            ipv4Hosts.clear();
            ipv6Hosts.clear();
        } catch (Throwable e) {
        }
    }

    /**
     * False when the endpoint is invalid, belongs to neither family, or an equal endpoint is
     * already pooled.
     */
    public final boolean addHost(Endpoint endpoint) {
        if (endpoint.isValid()) {
            LinkedHashSet<Endpoint> addPool;
            if (endpoint.address instanceof Inet4Address) {
                addPool = ipv4Hosts;
            } else if (endpoint.address instanceof Inet6Address) {
                addPool = ipv6Hosts;
            } else {
                return false;
            }
            return addPool.add(endpoint);
        }
        return false;
    }
}
