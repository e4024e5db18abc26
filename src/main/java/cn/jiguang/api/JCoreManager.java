package cn.jiguang.api;

import android.content.Context;
import android.os.Bundle;

import cn.jiguang.bootstrap.SdkBootstrap;
import cn.jiguang.bootstrap.TaskExecutor;
import cn.jiguang.config3.ReportExtras;
import cn.jiguang.internal.ActionManager;
import cn.jiguang.internal.JConstants;

/** The core's entry for the SDK modules. */
public class JCoreManager {

    /** Handles the numbered events. */
    private static ReportExtras events;

    private static synchronized ReportExtras events() {
        if (events == null) {
            events = new ReportExtras();
        }
        return events;
    }

    /** Hands an event (by number) with its arguments to the core, which answers some of them. */
    public static Object onEvent(Context context, String sdkType, int event, String action, Bundle bundle,
            Object... args) {
        return events().onEvent(context, sdkType, event, action, bundle, args);
    }

    /** An event whose handling may wait for the core's start; it is handled as the others. */
    public static Object onEvent(Context context, String sdkType, int event, boolean waitForInit, String action,
            Bundle bundle, Object... args) {
        return onEvent(context, sdkType, event, action, bundle, args);
    }

    /** Starts the core with the application's context. */
    public static void init(Context context) {
        if (context == null) {
            return;
        }
        SdkBootstrap.initSdk(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    /** Registers an SDK module's JDispatchAction class under its SDK type. */
    public static void addDispatchAction(String sdkType, String className) {
        ActionManager.addAction(sdkType, className);
    }

    public static Context getAppContext(Context context) {
        return JConstants.getAppContext(context);
    }

    /** Sends a packet of an SDK module to the push server; its answer or timeout goes back to that module. */
    public static void sendRequest(Context context, String sdkType, int cmd, int version, long rid, long timeout,
            byte[] body) {
        TaskExecutor.sendRequest(context, sdkType, cmd, version, rid, timeout, body);
    }

    public static boolean getDebugMode() {
        return JConstants.DEBUG_MODE;
    }

    public static boolean isTestEnv() {
        return JConstants.isTestEnv;
    }

    public static boolean isInternal() {
        return JConstants.INTERNAL_USE;
    }
}
