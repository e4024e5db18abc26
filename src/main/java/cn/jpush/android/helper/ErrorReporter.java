/*
 * Sends a message's result code to the core's report upload. Every public overload funnels into
 * send, passing platform 0 and no data where it takes none. send drops the report when the context
 * is null or the id is empty, builds the JSON with build, and hands it to JCoreManager.onEvent as
 * event 15, whose callback only logs the outcome.
 */
package cn.jpush.android.helper;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

import cn.jiguang.api.JCoreManager;
import cn.jiguang.api.ReportCallBack;

/** Reports the result code of a push message (shown, clicked, dropped and why) through the core's report upload (event 15). */
public final class ErrorReporter {

    private static final String TAG = "ErrorReporter";

    private ErrorReporter() {
    }

    public static void report(String msgId, int code, Context context) {
        send(context, msgId, code, null, (byte) 0);
    }

    public static void report(String msgId, String data, byte platform, int code, Context context) {
        send(context, msgId, code, data, platform);
    }

    public static void reportAction(String msgId, int code, Context context) {
        send(context, msgId, code, null, (byte) 0);
    }

    public static void reportActionWithPlatform(String msgId, String data, byte platform, int code, Context context) {
        send(context, msgId, code, data, platform);
    }

    public static void reportStatus(String msgId, int code, Context context) {
        send(context, msgId, code, null, (byte) 0);
    }

    public static void reportStatus(String msgId, int code, String data, Context context) {
        send(context, msgId, code, data, (byte) 0);
    }

    /**
     * Time is in whole seconds, so 12345678 ms becomes 12345; platform 0 and null or empty data
     * are left out of the object.
     */
    static JSONObject build(String msgId, int code, String data, byte platform) throws Exception {
        JSONObject json = new JSONObject();
        json.put("type", "msg_status");
        json.put("msg_id", msgId);
        json.put("result", code);
        json.put("time", System.currentTimeMillis() / 1000);
        if (platform != 0) {
            json.put("platform", platform);
        }
        if (!TextUtils.isEmpty(data)) {
            json.put("data", data);
        }
        return json;
    }

    /**
     * Catches Throwable so neither a JSON error from build nor a failure in the core reaches the
     * caller; a lost report shows only as a warning.
     */
    private static void send(Context context, String msgId, int code, String data, byte platform) {
        if (context == null || TextUtils.isEmpty(msgId)) {
            Logger.w(TAG, "no report for message " + msgId + ", code " + code);
            return;
        }
        try {
            Logger.d(TAG, "message " + msgId + " result " + code);
            // The null arguments leave the other event fields unset; the callback's result is only
            // logged and nothing retries the report.
            JCoreManager.onEvent(context, null, 15, null, null, build(msgId, code, data, platform), new ReportCallBack() {
                @Override
                public void onFinish(int result) {
                    Logger.d(TAG, "report of " + msgId + " ended with " + result);
                }
            });
        } catch (Throwable e) {
            Logger.w(TAG, "report failed: " + e);
        }
    }
}
