/*
 * Keeps a single latest resolve time; volatile makes a value set on one thread visible to readers
 * on any other.
 */
package cn.jiguang.stats;

import android.content.Context;

/**
 * 连接统计：最近一次域名解析耗时（毫秒），由 cn.jiguang.network.DnsResolveTask 记录
 */
public final class StatsHelper {

    private static volatile long queryTime;

    public static void setQueryTime(long millis) {
        queryTime = millis;
    }

    public static long getQueryTime(Context context) {
        return queryTime;
    }
}
