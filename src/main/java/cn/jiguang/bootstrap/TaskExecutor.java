package cn.jiguang.bootstrap;

import android.content.Context;
import android.os.Bundle;

import java.util.Map;

import cn.jiguang.api.JDispatchAction;
import cn.jiguang.cache2.ActionDispatcher;

import cn.jiguang.cache2.PendingRequestCache;
import cn.jiguang.cache4.CacheKey;
import cn.jiguang.cache4.CacheStore;
import cn.jiguang.config.ServerConfig;
import cn.jiguang.device2.StatsHelper;
import cn.jiguang.executor.TaskRegistry;

/** Runs the core's work: here, packets that an SDK module sends to the push server. */
public class TaskExecutor {

    /**
     * Sends a packet of the given command over the core connection and keeps it until its answer or its
     * timeout, which then goes back to the module named by sdkType.
     */
    public static void sendRequest(Context context, String sdkType, int cmd, int version, long rid, long timeout,
            byte[] body) {
        PendingRequestCache.getInstance().addRequestWithTimeout(context, rid, cmd, version, body, sdkType, timeout);
    }

    /** Gives the named task group its own thread. */
    public static void register(String name) {
        TaskRegistry.register(name);
    }

    public static void execute(Runnable task) {
        TaskRegistry.execute(null, task);
    }

    public static void execute(String name, Runnable task) {
        TaskRegistry.execute(name, task);
    }

    /** Stops the named task group and drops its waiting tasks. */
    public static void cancel(String name) {
        TaskRegistry.cancel(name);
    }

    /** Keeps what registration gave: the juid, its password and the registration id. */
    public static void saveConnectInfo(Context context, long juid, String password, String registrationId) {
        CacheStore.commitItems(context, CacheKey.createZeroLongClearableEntry().setValue(juid),
                CacheKey.createClearableEmptyStringEntryE().setValue(password),
                CacheKey.createEmptyStringEntryM().setValue(registrationId));
    }

    /** Applies the server's config that came with registration. */
    public static void saveConfig(Context context, String config) {
        ServerConfig.applyServerConfig(context, config);
    }

    /** The server's time at log-in, in milliseconds. */
    public static void setInterval(Context context, long serverTimeMillis) {
        StatsHelper.saveServerTime(context, serverTimeMillis);
    }

    public static void saveErrorCode(Context context, int code) {
        CacheStore.commitItems(context, CacheKey.loginErrorCode().setValue(code));
    }

    /** Forgets the juid and password, so that the next connection registers again. */
    public static void reset(Context context) {
        CacheStore.commitItems(context, CacheKey.createZeroLongClearableEntry().setValue(null),
                CacheKey.createClearableEmptyStringEntryE().setValue(null));
    }

    /** State left by an older version of the SDK: registration starts anew. */
    public static void resetLegacyState(Context context) {
        reset(context);
    }

    /** Another app key was given: the registration under the old one no longer holds. */
    public static void onAppKeyChanged(Context context) {
        reset(context);
        CacheStore.commitItems(context, CacheKey.createEmptyStringEntryM().setValue(null));
    }

    /** A config sent with an action is applied as the server's config. */
    public static void applyActionValue(Context context, String value) {
        saveConfig(context, value);
    }

    /** Hands an action's bundle to each SDK module. */
    public static void handleBundleAction(Context context, Bundle bundle) {
        for (Map.Entry<String, JDispatchAction> entry : ActionDispatcher.actions.entrySet()) {
            entry.getValue().onActionRun(context, entry.getKey(), null, bundle);
        }
    }
}
