/*
 * Defines the push module's entry points as abstract methods and supplies their single
 * implementation. getInstance loads the named handler class by reflection on first use and caches
 * it, so every later call, from any caller, goes to that one object.
 */
package cn.jpush.android.local;

import android.content.Context;
import android.content.Intent;

import java.nio.ByteBuffer;
import java.util.Set;

import cn.jpush.android.api.CallBackParams;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

/** The push module's entry points, as the core, the receiver and the public API call them. */
public abstract class JPushAction {

    /** The push module's handler, loaded by name so that its callers (receiver, activities) need nothing else. */
    private static final String HANDLER_CLASS = "cn.jpush.android.action.ActionHandler";
    /**
     * Read and written only inside the synchronized getInstance, so two threads can't make two
     * handlers.
     */
    private static JPushAction instance;

    public static synchronized JPushAction getInstance() {
        if (instance == null) {
            try {
                // Needs a no-argument constructor that this class may access; a private one fails
                // here with a reflective error.
                instance = (JPushAction) Class.forName(HANDLER_CLASS).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                // The failure is rethrown unchecked and instance stays null, so the next
                // getInstance tries to load the class again.
                throw new IllegalStateException("no push handler " + HANDLER_CLASS, e);
            }
        }
        return instance;
    }

    public abstract ProxyActivityAction getPushActivity(Context context);

    public abstract ProxyActivityAction getPopWinActivity(Context context);

    public abstract String getSdkVersion(String sdkType);

    public abstract void onJPushMessageReceive(Context context, JPushMessageReceiver receiver, Intent intent);

    public abstract void onMultiAction(Context context, Intent intent);

    public abstract void onMessage(Context context, CustomMessage customMessage);

    public abstract void onNotifyMessageOpened(Context context, NotificationMessage message);

    public abstract void onNotifyMessageArrived(Context context, NotificationMessage message);

    public abstract void handleNotificationIntent(Context context, Intent intent);

    public abstract void setAliasAndTags(Context context, String sequence, Set<String> tags, CallBackParams params);

    public abstract void onTagAliasResponse(Context context, long rid, int code, Intent intent);

    public abstract Object beforLogin(Context context, String sdkType, int type, String what);

    public abstract Object handleAction(Context context, String what, Object obj);

    public abstract boolean isSupportedCMD(String sdkType, int cmd);

    /**
     * Takes the same cmd, rid, request id and body that a JPushResponse is built from.
     */
    public abstract void dispatchMessage(Context context, String sdkType, int cmd, int version, long rid,
            long requestId, ByteBuffer body);

    public abstract void dispatchTimeOutMessage(Context context, String sdkType, long rid, int cmd);
}
