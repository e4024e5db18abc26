/*
 * Base class for collectors that schedule reporting work on TaskExecutor. Each public final entry
 * point resolves the subclass name through getName, logs a debug line, checks its gate and then
 * hands the name, context and payload to a Runnable task. reportBundle, reportJson and
 * reportJsonStart check isStartEnabled alone. reportStart, reportPause and reportStop need
 * canReport, which also requires isPauseEnabled and a positive DataReporter timestamp. The tasks
 * call back into the protected hooks, so a subclass changes behaviour by overriding them rather
 * than the final entry points.
 */
package cn.jiguang.o;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONObject;

import cn.jiguang.bootstrap.TaskExecutor;
import cn.jiguang.device2.DataReporter;
import cn.jiguang.log2.Logger2;

/**
 * 基础采集器
 */
public abstract class BaseCollector {

    /**
     * Returns null unless a subclass overrides it.
     */
    public Object getState(Context context) {
        return null;
    }

    /**
     * 获取采集器名称,用于刷新存储用
     *
     * @param context 上下文
     * @return 名称
     */
    protected abstract String getName(Context context);

    /**
     * The name is resolved once and becomes the task's tag, so logBundle, clearCache and flush in
     * BundleReportTask all use this same key. The Bundle is handed over as is and may be read
     * after this method returns, so callers should not change it afterwards.
     */
    public final void reportBundle(final Context context, final Bundle bundle) {
        String name = getName(context);
        String desc = new StringBuilder(decode("\u8b6f\u6074\u16c6\uff9c\u8b7f\u6078\u16c6\uffbd\u8b7f\u6062\u16c7\uff93\u8b6f\u604d\u16c0\uff8b\u8b63\u6063\u16cd\uffc5\u8b2a\u6057").intern())
                .append(name)
                .append(decode("\u8b57\u602c\u16c5\uff8d\u8b65\u6061\u1683\uff9d\u8b7f\u6062\u16c7\uff93\u8b6f").intern())
                .toString();
        String logTag = decode("\u8b40\u604f\u16cc\uff92\u8b67\u6063\u16cd").intern();
        Logger2.debug(logTag, desc);
        // When this is false, nothing is scheduled, and only the two debug lines are written.
        final boolean startEnabled = isStartEnabled();
        Logger2.debug(logTag, name
                + decode("\u8b2a\u6065\u16d0\uffbe\u8b69\u6078\u16ca\uff90\u8b64\u6059\u16d0\uff9a\u8b78\u6049\u16cd\uff9e\u8b68\u6060\u16c6\uffc5").intern()
                + startEnabled);
        if (startEnabled) {
            // The shared log tag, not the collector name, is passed as the executor key here.
            TaskExecutor.execute(logTag, new BundleReportTask(this, context, name, bundle));
        }
    }

    /**
     * Defaults to true. Returning false blocks reportBundle, reportJson and reportJsonStart, and
     * makes canReport false, so every entry point is stopped.
     */
    protected boolean isStartEnabled() {
        return true;
    }


    /**
     * 输出Bundle日志
     *
     * @param tag    标签
     * @param bundle 数据
     */
    protected void logBundle(String tag, Bundle bundle) {
        // A null bundle writes nothing and throws nothing. The reassigned tag only builds the log
        // text and does not change the caller's string.
        if (bundle != null) {
            tag = tag + decode("\u8b2a\u607c\u16c2\uff8d\u8b79\u6069\u16e9\uff8c\u8b65\u6062\u1699").intern() + bundle.toString();
            Logger2.debug(decode("\u8b40\u604f\u16cc\uff92\u8b67\u6063\u16cd").intern(), tag);
        }
    }

    /**
     * 清除缓存
     *
     * @param context 上下文
     * @param tag     标签
     */
    protected void clearCache(Context context, String tag) {
        // Delegates to PreferenceUtils.recordTime keyed by the tag. Every task that calls it does
        // so before flush.
        PreferenceUtils.recordTime(context, tag);
    }

    /**
     * 刷新存储
     *
     * @param context 上下文
     * @param tag     标签
     */
    protected void flush(Context context, String tag) {
        // Delegates to PreferenceUtils.recordTimeFor keyed by the tag, so the collector name
        // chooses the stored entry.
        PreferenceUtils.recordTimeFor(context, tag);
    }
    /**
     * 上报Json
     *
     * @param context 上下文
     * @param json    json对象
     */
    public final void reportJson(final Context context, final JSONObject json) {
        // Follows the same flow as reportBundle but schedules JsonReportTask, which runs
        // handleJson and applies its own code and pause check.
        String name = getName(context);
        String desc = new StringBuilder(decode("\u8b6f\u6074\u16c6\uff9c\u8b7f\u6078\u16c6\uffb5\u8b79\u6063\u16cd\uffbe\u8b69\u6078\u16ca\uff90\u8b64\u6036\u1683\uffa4").intern())
                .append(name)
                .append(decode("\u8b57\u602c\u16c5\uff8d\u8b65\u6061\u1683\uff9c\u8b67\u6068").intern())
                .toString();
        String logTag = decode("\u8b40\u604f\u16cc\uff92\u8b67\u6063\u16cd").intern();
        Logger2.debug(logTag, desc);
        final boolean startEnabled = isStartEnabled();
        Logger2.debug(logTag, name
                + decode("\u8b2a\u6065\u16d0\uffbe\u8b69\u6078\u16ca\uff90\u8b64\u6059\u16d0\uff9a\u8b78\u6049\u16cd\uff9e\u8b68\u6060\u16c6\uffc5").intern()
                + startEnabled);
        if (startEnabled) {
            TaskExecutor.execute(logTag, new JsonReportTask(this, context, name, json));
        }
    }

    /**
     * 验证各状态是否一致可上报
     *
     * @param context 上下文
     * @return 是否一致可上报
     */
    private boolean canReport(Context context, String tag) {
        // All three are evaluated and logged, even when an earlier one is already false. For
        // example, start=true, stop=true, store=false gives can=false, and the caller schedules
        // nothing.
        boolean start = isStartEnabled();
        // The local named stop holds isPauseEnabled, not isStopEnabled.
        boolean stop = isPauseEnabled();
        boolean store = hasPendingData(context);
        boolean can = start && stop && store;
        Logger2.debug(decode("\u8b40\u604f\u16cc\uff92\u8b67\u6063\u16cd").intern(), tag
                + decode("\u8b2a\u6065\u16d0\uffbe\u8b69\u6078\u16ca\uff90\u8b64\u6049\u16cd\uff9e\u8b68\u6060\u16c6\uffc5").intern() + can
                + decode("\u8b26\u606d\u16c0\uff8b\u8b63\u6063\u16cd\uffaa\u8b79\u6069\u16d1\uffba\u8b64\u606d\u16c1\uff93\u8b6f\u6036").intern() + start
                + decode("\u8b26\u606d\u16c0\uff8b\u8b63\u6063\u16cd\uffbc\u8b65\u6061\u16ce\uff9e\u8b64\u6068\u16e6\uff91\u8b6b\u606e\u16cf\uff9a\u8b30").intern() + stop
                + decode("\u8b26\u606d\u16c0\uff8b\u8b63\u6063\u16cd\uffaa\u8b63\u6068\u16e6\uff91\u8b6b\u606e\u16cf\uff9a\u8b30").intern() + store);
        return can;
    }

    /**
     * 有未上报的事件
     *
     * @param context 上下文
     * @return 是否有
     */
    protected boolean hasPendingData(Context context) {
        // True only for a timestamp greater than zero. A zero or negative value makes canReport
        // false for reportStart, reportPause and reportStop.
        return DataReporter.getLastTimestamp(context) > 0L;
    }

    /**
     * 处理Json
     *
     * @param json json
     */
    protected void handleJson(JSONObject json) {

    }

    /**
     * pause是否开启
     *
     * @return 是否开启
     */
    protected boolean isPauseEnabled() {
        // Defaults to true. It is read by canReport and again by JsonReportTask before clearing
        // and flushing.
        return true;
    }

    /**
     * Once canReport passes, FlushTask clears and flushes with no further checks.
     */
    public final void reportStart(final Context context) {
        String name = getName(context);
        String desc = new StringBuilder(decode("\u8b6f\u6074\u16c6\uff9c\u8b7f\u6078\u16c6\uffbc\u8b65\u6061\u16ce\uff9e\u8b64\u6068\u16e2\uff9c\u8b7e\u6065\u16cc\uff91\u8b30\u602c\u16f8").intern())
                .append(name)
                .append(decode("\u8b57\u602c\u16c5\uff8d\u8b65\u6061\u1683\uff9c\u8b67\u6068").intern())
                .toString();
        String logTag = decode("\u8b40\u604f\u16cc\uff92\u8b67\u6063\u16cd").intern();
        Logger2.debug(logTag, desc);
        if (canReport(context, name)) {
            TaskExecutor.execute(logTag, new FlushTask(this, context, name));
        }
    }

    /**
     * Behaves like reportJson, except that the collector name, rather than the shared log tag, is
     * the executor key.
     */
    public final void reportJsonStart(final Context context, final JSONObject json) {
        String name = getName(context);
        String desc = new StringBuilder(decode("\u8b6f\u6074\u16c6\uff9c\u8b7f\u6078\u16c6\uffbc\u8b65\u6061\u16ce\uff9e\u8b64\u6068\u16e2\uff9c\u8b7e\u6065\u16cc\uff91\u8b59\u6065\u16cd\uff98\u8b66\u6069\u1699\uffdf\u8b51").intern())
                .append(name)
                .append(decode("\u8b57\u602c\u16c5\uff8d\u8b65\u6061\u1683\uff9c\u8b67\u6068").intern())
                .toString();
        String logTag = decode("\u8b40\u604f\u16cc\uff92\u8b67\u6063\u16cd").intern();
        Logger2.debug(logTag, desc);
        boolean enable = isStartEnabled();
        Logger2.debug(logTag, name
                + decode("\u8b2a\u6065\u16d0\uffbe\u8b69\u6078\u16ca\uff90\u8b64\u6059\u16d0\uff9a\u8b78\u6049\u16cd\uff9e\u8b68\u6060\u16c6\uffc5").intern()
                + enable);
        if (enable) {
            TaskExecutor.execute(name, new JsonReportTask(this, context, name, json));
        }
    }

    /**
     * CheckTask clears and flushes only when hasCache or hasStore reports true, unlike the
     * unconditional FlushTask of reportStart.
     */
    public final void reportPause(final Context context) {
        String name = getName(context);
        String desc = new StringBuilder(decode("\u8b6f\u6074\u16c6\uff9c\u8b7f\u6078\u16c6\uffbe\u8b69\u6078\u16ca\uff90\u8b64\u6036\u1683\uffa4").intern())
                .append(name)
                .append(decode("\u8b57\u602c\u16c5\uff8d\u8b65\u6061\u1683\uff97\u8b6f\u606d\u16d1\uff8b\u8b48\u6069\u16c2\uff8b").intern())
                .toString();
        String logTag = decode("\u8b40\u604f\u16cc\uff92\u8b67\u6063\u16cd").intern();
        Logger2.debug(logTag, desc);
        if (canReport(context, name)) {
            TaskExecutor.execute(logTag, new CheckTask(this, context, name));
        }
    }

    /**
     * Read by BundleReportTask after logging a bundle to decide whether to clear and flush.
     * Defaults to true.
     */
    protected boolean isStopEnabled() {
        return true;
    }

    /**
     * 上报停止数据
     *
     * @param context 上下文
     */
    public final void reportStop(final Context context) {
        // Matches reportPause apart from the executor key, which here is the collector name.
        String name = getName(context);
        String desc = new StringBuilder(decode("\u8b6f\u6074\u16c6\uff9c\u8b7f\u6078\u16c6\uffbe\u8b69\u6078\u16ca\uff90\u8b64\u605f\u16ca\uff91\u8b6d\u6060\u16c6\uffc5\u8b2a\u6057").intern())
                .append(name)
                .append(decode("\u8b57\u602c\u16c5\uff8d\u8b65\u6061\u1683\uff97\u8b6f\u606d\u16d1\uff8b\u8b48\u6069\u16c2\uff8b").intern())
                .toString();
        Logger2.debug(decode("\u8b40\u604f\u16cc\uff92\u8b67\u6063\u16cd").intern(), desc);
        if (canReport(context, name)) {
            TaskExecutor.execute(name, new CheckTask(this, context, name));
        }
    }

    /**
     * 是否有存储
     *
     * @param context 上下文
     * @param tag     标签
     * @return 是否有
     */
    protected boolean hasStore(Context context, String tag) {
        // hasStore and hasCache both call PreferenceUtils.isExpired with the same tag. CheckTask
        // calls hasCache, may call clearCache, and then calls hasStore, so the second check sees
        // any state written by clearCache.
        return PreferenceUtils.isExpired(context, tag);
    }

    /**
     * 是否有缓存
     *
     * @param context 上下文
     * @param tag     标签
     * @return 是否有
     */
    protected boolean hasCache(Context context, String tag) {
        return PreferenceUtils.isExpired(context, tag);
    }

    // Reverses the per-position character masking applied to the literals of this package
    static String decode(String s) {
        StringBuilder builder = new StringBuilder();
        char[] cs = s.toCharArray();
        // Each char is mapped on its own by its position modulo 4, so the output has the same
        // length as the input. For example, index 5 gives 5 % 4 = 1 and uses the second mask. The
        // cast to char keeps only the low 16 bits of each XOR result.
        for (int i = 0; i < cs.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (cs[i] ^ 0x48b0a));
                    break;
                case 1:
                    builder.append((char) (cs[i] ^ 0x588f600c));
                    break;
                case 2:
                    builder.append((char) (cs[i] ^ 0xedf616a3));
                    break;
                default:
                    builder.append((char) ~cs[i]);
                    break;
            }
        }
        return builder.toString();
    }
}
