/*
 * Works out an integer IP stack type for the current network. queryIpStackType checks an in-memory
 * map keyed by network type plus SSID, then a CacheStore value per SSID, then scans network
 * interfaces in detectIpStackType, and writes the result back to those stores. cacheIpStackType
 * stores a type it is given under the same keys. A static configured value in 0..3, set through
 * setIpStackType, overrides auto-detection in getIpStackType only when it is 1 or 2.
 */
package cn.jiguang.network;

import android.content.Context;
import android.text.TextUtils;

import cn.jiguang.cache4.CacheKey;
import cn.jiguang.cache4.CacheStore;
import cn.jiguang.log.Logger2;
import cn.jiguang.device2.DataReporter;
import cn.jiguang.util2.DeviceUtils;
import cn.jiguang.util2.DeviceUtils2;
import cn.jiguang.util2.NetUtils;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

public class IpStackChecker {
    private static IpStackChecker instance;
    /**
     * Configured type, 0 until setIpStackType stores a value from 0 to 3.
     */
    private static int ipStackType;
    /**
     * Keyed by network type followed by SSID, which is empty unless the SSID could be read.
     */
    private final Map<String, Integer> typeCache = new HashMap<>();

    private IpStackChecker() {
    }

    /**
     * Interfaces whose name matches the first pattern are skipped. When withNetwork is true, only
     * interfaces matching the second pattern are scanned, so the result is 3 (a qualifying address
     * found) or 1. When false, a hit on a matching interface returns 3, a hit only on other
     * interfaces gives 0, and no hit gives 1. An exception gives 0.
     */
    private static int detectIpStackType(boolean withNetwork) {
        boolean ipV4 = false;
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces.nextElement();
                if (!NetUtils.matches(networkInterface.getName(), decode("\u9848\u7a73\u65da\uff92\u9855").intern())) {
                    String networkName = decode("\u985b\u7a6a\u65d6\uff91").intern();
                    boolean isNeededNetwork = NetUtils.matches(networkInterface.getName(), networkName);
                    if (!withNetwork || isNeededNetwork) {
                        Enumeration<InetAddress> inetAddresses = networkInterface.getInetAddresses();
                        while (inetAddresses.hasMoreElements()) {
                            InetAddress address = inetAddresses.nextElement();
                            // Loopback addresses never count; every other address must pass
                            // isValidIpv6.
                            if (!address.isLoopbackAddress() && isValidIpv6(address)) {
                                if (isNeededNetwork) {
                                    return 3;
                                } else {
                                    ipV4 = true;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger2.warn(decode("\u9865\u7a76\u65c1\uff87\u9864\u7a63\u65db\uff8f\u9849\u7a74").intern(),
                    decode("\u984f\u7a6e\u65d2\uff9c\u9847\u7a4f\u65c7\uff89\u9854\u7a55\u65c2\uff8f\u985c\u7a69\u65c5\uff8b\u9816").intern());
            return 0;
        }
        return ipV4 ? 0 : 1;
    }

    public static IpStackChecker getInstance() {
        if (instance == null) {
            synchronized (IpStackChecker.class) {
                if (instance == null) {
                    instance = new IpStackChecker();
                }
            }
        }
        return instance;
    }

    /**
     * Out-of-range values such as -1 or 5 are ignored and the previous value stays.
     */
    public static void setIpStackType(int ipStackType) {
        if (ipStackType <= 3 && ipStackType >= 0) {
            IpStackChecker.ipStackType = ipStackType;
        }
    }

    /**
     * True only for an Inet6Address whose first four address characters do not match the decoded
     * prefix, compared ignoring case. Any exception, such as address text shorter than four
     * characters, gives false.
     */
    private static boolean isValidIpv6(InetAddress ipv6) {
        try {
            return ipv6 instanceof Inet6Address &&
                    !ipv6.getHostAddress().substring(0, 4).equalsIgnoreCase(decode("\u984a\u7a63\u658f\uffcf").intern());
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Example: configured 2 with autoDetect 1 returns 2. Configured 0 with autoDetect 1 returns 1.
     * Configured 3 with autoDetect 0 returns 3.
     */
    public static int getIpStackType(int autoDetect) {
        int type = ipStackType;
        // 已配置，使用配置值
        if (type == 1 || type == 2) {
            return ipStackType;
        } else {
            switch (autoDetect) {
                case 1:
                    return 1;
                case 2:
                    return 2;
            }
        }
        return type;
    }

    // 解码混淆的字符串常量
    private static String decode(String s) {
        StringBuilder builder = new StringBuilder();
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (chars[i] ^ 0x5982c));
                    break;
                case 1:
                    builder.append((char) (chars[i] ^ 0x5a197a06));
                    break;
                case 2:
                    builder.append((char) (chars[i] ^ 0xd55765b7));
                    break;
                default:
                    builder.append((char) ~chars[i]);
                    break;
            }
        }
        return builder.toString();
    }

    /**
     * Returns 0 when nothing is found or any step throws; otherwise returns whatever value was
     * reached before the exception.
     */
    public final int queryIpStackType(Context context) {
        String logTag = decode("\u9865\u7a76\u65c1\uff87\u9864\u7a63\u65db\uff8f\u9849\u7a74").intern();
        int type = 0;
        try {
            String networkType = DeviceUtils2.getNetworkType(context);
            String ssid = "";
            // The SSID is read only on this network type and only when DataReporter allows it;
            // otherwise it stays empty.
            boolean isTargetNetwork = decode("\u985b\u7a6f\u65d1\uff96").intern().equals(networkType);
            if (isTargetNetwork && DataReporter.canReadSsid(context)) {
                ssid = DeviceUtils.getSsid(context);
            }
            boolean hasSsid = !TextUtils.isEmpty(ssid);
            String keySeparator = decode("\u980c").intern();
            String prefix = decode("\u9842\u7a63\u65c3\uffc2").intern();
            // 非目标网络或已获取到ssid时，先查内存缓存
            if (!isTargetNetwork || hasSsid) {
                Integer cacheType = typeCache.get(networkType + ssid);
                // A stored 0 counts as a miss, so detection runs again.
                if (cacheType != null && cacheType != 0) {
                    Logger2.debug(logTag, prefix + networkType + keySeparator + ssid
                            + decode("\u980c\u7a61\u65d2\uff8b\u980c\u7a65\u65d6\uff9c\u9844\u7a63\u6597\uff8c\u9859\u7a76\u65c7\uff90\u985e\u7a72\u658a").intern() + cacheType);
                    return cacheType;
                }
            }
            // 有ssid时，查询存储的缓存
            if (hasSsid) {
                // The stored value is per SSID, so it still applies after the memory map is lost.
                type = CacheStore.getValue(context, CacheKey.ipStackType(ssid));
                Logger2.debug(logTag, prefix + networkType + keySeparator + ssid
                        + decode("\u980c\u7a61\u65d2\uff8b\u980c\u7a71\u65de\uff99\u9845\u7a26\u65df\uff96\u985f\u7a72\u65d8\uff8d\u9855\u7a26\u65c4\uff8a\u985c\u7a76\u65d8\uff8d\u9858\u7a3b").intern() + type);
            }
            // 缓存未命中时，侦测IP协议栈类型
            if (type == 0) {
                type = detectIpStackType(isTargetNetwork);
                Logger2.debug(logTag, prefix + networkType + keySeparator + ssid
                        + decode("\u980c\u7a61\u65d2\uff8b\u980c\u7a68\u65d2\uff8b\u985b\u7a69\u65c5\uff94\u9845\u7a68\u65c3\uff9a\u985e\u7a60\u65d6\uff9c\u9849\u7a26\u65c4\uff8a\u985c\u7a76\u65d8\uff8d\u9858\u7a3b").intern() + type);
                if (hasSsid) {
                    CacheStore.commitItems(context, CacheKey.ipStackType(ssid).setValue(type));
                }
            }
            if (!isTargetNetwork || hasSsid) {
                // Even a 0 is stored here, but the check above treats it as a miss on the next
                // query.
                typeCache.put(networkType + ssid, type);
            }
        } catch (Throwable e) {
            Logger2.warn(logTag, decode("\u984b\u7a63\u65c3\uffaf\u985e\u7a63\u65d1\uff9a\u985e\u7a50\u65cf\uffdf\u9849\u7a3c").intern() + e);
        }
        return type;
    }

    /**
     * Uses the same key rules as queryIpStackType, so a later query finds this value. type is not
     * range-checked, and exceptions from the helpers reach the caller.
     */
    public final void cacheIpStackType(Context context, int type) {
        String networkType = DeviceUtils2.getNetworkType(context);
        String ssid = "";
        boolean isTargetNetwork = decode("\u985b\u7a6f\u65d1\uff96").intern().equals(networkType);
        if (isTargetNetwork && DataReporter.canReadSsid(context)) {
            ssid = DeviceUtils.getSsid(context);
        }
        boolean hasSsid = !TextUtils.isEmpty(ssid);
        if (!isTargetNetwork || hasSsid) {
            typeCache.put(networkType + ssid, type);
        }
        if (hasSsid) {
            CacheStore.commitItems(context, CacheKey.ipStackType(ssid).setValue(type));
        }
    }
}
