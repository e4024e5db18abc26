package cn.jpush.android.helper;

import android.content.Context;
import android.os.Bundle;

import cn.jiguang.api.JCoreManager;

/** The push module's calls into the core: app key, actions run by the core service, and packets to the server. */
public final class JCoreHelper {

    private static final String TAG = "JCoreHelper";

    private JCoreHelper() {
    }

    public static String getAppKey(Context context) {
        Object appKey = JCoreManager.onEvent(context, null, 7, null, null);
        return appKey instanceof String ? (String) appKey : null;
    }

    /** Runs an action of the given SDK in the core service. */
    public static void runActionWithService(Context context, String sdkType, String action, Bundle bundle) {
        Logger.d(TAG, "run action " + action + " of " + sdkType);
        JCoreManager.onEvent(context, sdkType, 10, action, bundle);
    }

    /** A request that expects an answer (or a timeout) for its rid. */
    public static void sendRequest(Context context, String sdkType, int cmd, int version, long rid, long timeout,
            byte[] body) {
        Logger.d(TAG, "request cmd " + cmd + " rid " + rid + " timeout " + timeout);
        JCoreManager.sendRequest(context, sdkType, cmd, version, rid, timeout, body);
    }

    /** A packet that expects no answer, such as an acknowledgement. */
    public static void sendData(Context context, String sdkType, int cmd, int version, long rid, byte[] body) {
        Logger.d(TAG, "data cmd " + cmd + " rid " + rid);
        JCoreManager.sendRequest(context, sdkType, cmd, version, rid, 0L, body);
    }

    public static Object getDyInfo(Context context, int type) {
        return null;
    }

    public static void updateDy(Context context, int type) {
    }

    public static void triggerSceneCheck(Context context) {
    }

    public static void reportSdkType(Context context, String sdkType, int type, int versionType) {
        Logger.d(TAG, "sdk " + sdkType + " type " + type + " version type " + versionType);
    }
}
