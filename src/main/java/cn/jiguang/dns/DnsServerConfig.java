/*
 * Lists the device's DNS servers from the properties net.dns1 to net.dns4, in that order, through
 * one shared instance.
 */
package cn.jiguang.dns;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import android.text.TextUtils;

/**
 * 本机所用的 DNS 服务器：系统属性 net.dns1 至 net.dns4
 */
final class DnsServerConfig {

    private static final DnsServerConfig instance = new DnsServerConfig();

    static DnsServerConfig getInstance() {
        return instance;
    }

    String[] getServers() {
        List<String> servers = new ArrayList<String>();
        for (int i = 1; i <= 4; i++) {
            String server = property("net.dns" + i);
            // Empty values and repeats are skipped, so two equal entries give one server.
            if (!TextUtils.isEmpty(server) && !servers.contains(server)) {
                servers.add(server);
            }
        }
        return servers.toArray(new String[0]);
    }

    private static String property(String key) {
        String value = null;
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            value = (String) get.invoke(null, key);
        } catch (Throwable ignored) {
        }
        // When the Android SystemProperties lookup fails or returns empty, the same key is tried
        // among the Java system properties.
        return TextUtils.isEmpty(value) ? System.getProperty(key) : value;
    }
}
