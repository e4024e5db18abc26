/*
 * Routes the push module's traffic between the connection core, the app's receivers and the
 * module's helpers. Packets and timeouts from the core enter through dispatchMessage and
 * dispatchTimeOutMessage. handleResponse and handleTimeoutCode then split them by command number.
 * String-named actions from elsewhere in the SDK enter handleAction, which first needs
 * isPushEnabled to pass and then forwards a Bundle, JPushResponse or Intent to the matching
 * helper. The instance caches the application context, the component-check result and a one-time
 * init flag, so the first call that carries a non-null context decides all three.
 */
package cn.jpush.android.action;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jiguang.api.JCoreManager;
import cn.jiguang.internal.JConstants;
import cn.jpush.android.api.CallBackParams;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.cache.PushMessageHandler;
import cn.jpush.android.cache2.Key;
import cn.jpush.android.cache2.PushSwitch;
import cn.jpush.android.cache2.Sp;
import cn.jpush.android.channel.BadgeQueue;
import cn.jpush.android.channel.NotificationHelper;
import cn.jpush.android.channel.NotificationChannels;
import cn.jpush.android.command.CommandHandler;
import cn.jpush.android.config.SdkConfig;
import cn.jpush.android.data.JPushLocalNotification;
import cn.jpush.android.helper.JCoreHelper;
import cn.jpush.android.helper.Logger;
import cn.jpush.android.helper.MessageReceiverHelper;
import cn.jpush.android.helper.ErrorReporter;
import cn.jpush.android.helper.ResponseDispatcher;
import cn.jpush.android.io.AppUtils;
import cn.jpush.android.lbs.LbsManager;
import cn.jpush.android.local.JPushAction;
import cn.jpush.android.local.JPushConstants;
import cn.jpush.android.local.JPushResponse;
import cn.jpush.android.local.ProxyActivityAction;
import cn.jpush.android.database.NotificationCache;
import cn.jpush.android.cache.PushPayload;
import cn.jpush.android.protocol.ShortResponse;
import cn.jpush.android.protocol.RecordResponse;
import cn.jpush.android.protocol.StringResponse;
import cn.jpush.android.service.JPushMessageReceiver;
import cn.jpush.android.tagalias.ActionRequestManager;
import cn.jpush.android.tagalias.CallBackManager;
import cn.jpush.android.tagalias.TagAliasHandler;
import cn.jpush.android.intent.ThirdPushManager;
import cn.jpush.android.intent.ThirdPushRegistry;
import cn.jpush.android.ui.PopWinActivityAction;
import cn.jpush.android.ui.PushActivityAction;

import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Every override below either forwards to a helper or feeds handleAction, handleResponse or
 * handleTimeoutCode; the only per-instance state is the three fields.
 */
public class ActionHandler extends JPushAction {

    /**
     * Set only inside isPushEnabled the first time it sees a non-null context; handleAction falls
     * back to it when called with a null context, so before that first call the fallback is null.
     */
    private Context appContext;
    /**
     * Tri-state cache: null means not yet checked; once AppUtils.checkPushComponents has answered,
     * the answer is returned for the life of this instance and never recomputed.
     */
    private Boolean pushEnabled;
    /**
     * Null until initSdk first runs and only ever set to true; being non-null is what makes later
     * initSdk calls return at once.
     */
    private Boolean initialized;

    /**
     * A new PushActivityAction is built on every call; nothing is cached, so each caller gets its
     * own instance.
     */
    @Override
    public ProxyActivityAction getPushActivity(Context context) {
        return new PushActivityAction();
    }

    @Override
    public ProxyActivityAction getPopWinActivity(Context context) {
        return new PopWinActivityAction();
    }

    /**
     * The argument is ignored; the result is always SdkConfig.VERSION_NAME.
     */
    @Override
    public String getSdkVersion(String s) {
        return SdkConfig.VERSION_NAME;
    }

    @Override
    public void onJPushMessageReceive(Context context, JPushMessageReceiver jPushMessageReceiver,
                                      Intent intent) {
        // Passes the application context rather than the caller's, so the helper does not receive
        // a receiver- or activity-scoped context.
        MessageReceiverHelper.getInstance().onReceive(context.getApplicationContext(), jPushMessageReceiver, intent);
    }

    @Override
    public void onMultiAction(Context context, Intent intent) {
        MessageReceiverHelper.onMultiAction(context, intent);
    }

    @Override
    public void onMessage(Context context, CustomMessage customMessage) {
        MessageReceiverHelper.onMessage(context, customMessage);
    }

    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage notificationMessage) {
        // Opened and arrived notifications both go to MessageReceiverHelper.onNotifyMessage and
        // are told apart only by the third argument.
        MessageReceiverHelper.onNotifyMessage(context, notificationMessage, decode("")
                .intern());
    }

    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage notificationMessage) {
        MessageReceiverHelper.onNotifyMessage(context, notificationMessage, decode("")
                .intern());
    }

    @Override
    public void handleNotificationIntent(Context context, Intent intent) {
        // The parsed payload feeds both the open report below and the final dispatch.
        PushPayload payload = NotificationHelper.parseMessage(context, intent);
        String message = decode("").intern() + payload;
        Logger.i(decode("").intern(), message);
        String action = intent.getAction();
        // Only for the matching action and a displayType other than 1: platform 0 is reported
        // through ErrorReporter with code 1000, and any other platform through
        // reportNotificationOpened with its own platform value.
        if (decode("").intern().equals(action) && payload.displayType != 1) {
            if (payload.platform == 0) {
                ErrorReporter.report(payload.msgId, 1000, context);
            } else {
                JPushInterface.reportNotificationOpened(context, payload.msgId, payload.platform);
            }
            // A result of 2 from handleDownloadTask ends handling here, so
            // dispatchNotificationAction is skipped for this intent; any other result falls
            // through to the dispatch.
            if (NotificationHelper.handleDownloadTask(context, payload) == 2) {
                return;
            }
        }
        NotificationHelper.dispatchNotificationAction(context, intent.getAction(), payload, intent);
    }

    @Override
    public void setAliasAndTags(Context context, String sequence, Set<String> set,
                                CallBackParams callBackParams) {
        // The sequence, set and callback parameters go to TagAliasHandler.runAction unchanged.
        TagAliasHandler.runAction(context, sequence, set, callBackParams);
    }

    @Override
    public void onTagAliasResponse(Context context, long l, int i, Intent intent) {
        // Forwards to the CallBackManager singleton with the application context.
        CallBackManager.getInstance().handleResponse(context.getApplicationContext(), l, i, intent);
    }

    /** The push commands that the core hands to this module. */
    @Override
    public boolean isSupportedCMD(String sdkType, int cmd) {
        // Each number here has a case in handleResponse. handleTimeoutCode handles only 10, 26,
        // 27, 28 and 29, so timeouts for 3 and 25 do nothing.
        return cmd == 3 || cmd == 10 || cmd == 25 || cmd == 26 || cmd == 27 || cmd == 28 || cmd == 29;
    }

    /** A packet from the push server, handed on by the core. */
    @Override
    public void dispatchMessage(Context context, String sdkType, int cmd, int version, long rid, long requestId,
                                ByteBuffer body) {
        // The version argument is dropped; only cmd, rid, requestId and body reach JPushResponse,
        // and handleResponse parses it on the calling thread.
        handleResponse(context, new JPushResponse(cmd, rid, requestId, body));
    }

    /** A request of this module that got no answer in time. */
    @Override
    public void dispatchTimeOutMessage(Context context, String sdkType, long rid, int cmd) {
        // The argument order is swapped for handleTimeoutCode, which takes the command before the
        // rid.
        handleTimeoutCode(context, cmd, rid);
    }

    /**
     * Answers the core's pre-login queries: null when the context is null or the receiver is
     * empty; for the first matching receiver name, ROM types when extraType is 16 or more; for the
     * second, the third-party registration id; otherwise null. Example: the first name with
     * extraType 15 returns null.
     */
    @Override
    public Object beforLogin(Context context, String extra, int extraType, String receiver) {
        // The result is discarded; the call is made so that the context and component caches are
        // filled. With a null context it only logs and leaves both caches unset.
        isPushEnabled(context);
        if (context == null) {
            Logger.e(decode("")
                    .intern(),
                    decode("")
                            .intern());
            return null;
        }
        if (TextUtils.isEmpty(receiver)) {
            Logger.e(decode("")
                    .intern(),
                    decode("")
                            .intern());
            return null;
        }
        if (decode("").intern().equals(receiver)) {
            if (extraType >= 16) {
                return ThirdPushManager.getInstance().getRomTypes(context);
            }
            return null;
        }
        if (decode("").intern().equals(receiver)) {
            return ThirdPushManager.getInstance().getRegId(context);
        }
        return null;
    }

    /**
     * Maps each char by its index modulo 4: indices 0, 1 and 2 are XORed with fixed constants, and
     * index 3 is bitwise complemented. The cast to char keeps only the low 16 bits, so only the
     * low half of each constant has effect. The output always has the input's length; a five-char
     * input uses masks for indices 0, 1, 2, complement, then 0 again.
     */
    private static String decode(String string) {
        StringBuilder output = new StringBuilder();
        char[] cC = string.toCharArray();
        for (int i = 0; i < cC.length; i++) {
            switch (i % 4) {
                case 0:
                    output.append((char) (cC[i] ^ 0x2f6d4));
                    break;
                case 1:
                    output.append((char) (cC[i] ^ 0x56d917e0));
                    break;
                case 2:
                    output.append((char) (cC[i] ^ 0x1405fa43));
                    break;
                default:
                    output.append((char) (~cC[i]));
            }
        }
        return output.toString();
    }

    /**
     * Central switch for string-named actions. It logs the name, returns null when push components
     * are unavailable or the name is empty, then compares the name against the decoded constants
     * in order, and the first match wins. Almost every branch returns null. Any Throwable is
     * caught and logged at the end, so callers never see an exception from here.
     */
    @Override
    public Object handleAction(Context context, String what, Object obj) {
        // act serves twice: as the action name that carries a JPushResponse in obj, and as the
        // Bundle key for the error message in the connection-state branch.
        String act = decode("")
                .intern();
        String tag = decode("")
                .intern();
        Logger.d(tag, decode("")
                .intern() + what);
        try {
            // This check runs before the context fallback, so the very first call needs a real
            // context; appContext is only set inside isPushEnabled.
            if (!isPushEnabled(context)) {
                return null;
            }
            Context mContext;
            if (context == null) {
                mContext = appContext;
            } else {
                mContext = context;
            }
            if (TextUtils.isEmpty(what)) {
                Logger.w(tag,
                        decode("")
                                .intern());
                return null;
            }
            Bundle bundle = null;
            // Only Bundle objects land in bundle; branches that expect a JPushResponse or an
            // Intent read obj directly and see bundle as null.
            if (obj instanceof Bundle) {
                bundle = (Bundle) obj;
            }
            if (what.equals(decode("")
                    .intern())) {
                initSdk(mContext);
            } else if (what.equals(decode("")
                    .intern())) {
                // This branch and the next mirror each other: one stores push state 0 and sends
                // event value 1, the other stores 1 and sends 0.
                PushSwitch.setPushState(mContext, 0);
                JCoreManager.onEvent(mContext,
                        decode("")
                                .intern(),
                        1, null, null);
            } else if (what.equals(decode("")
                    .intern())) {
                Logger.dd(tag,
                        decode("")
                                .intern());
                PushSwitch.setPushState(mContext, 1);
                JCoreManager.onEvent(mContext,
                        decode("")
                                .intern(),
                        0, null, null);
            } else if (what.equals(decode("")
                    .intern())) {
                NotificationHelper.drainPendingBadges(mContext);
            } else if (what.equals(decode("")
                    .intern())) {
                PushSwitch.setRegisterFlag(mContext, false);
            } else if (what.equals(decode("")
                    .intern())) {
                if (bundle != null) {
                    // -1 is the missing-key default and is ignored, so a stored -1 looks the same
                    // as an absent value; 0 and other negatives still reach setInterval.
                    long msgRid =
                            bundle.getLong(decode("")
                                            .intern(),
                                    -1);
                    if (msgRid != -1) {
                        LbsManager.getInstance(mContext)
                                .setInterval(msgRid);
                    }
                }
            } else if (what.equals(decode("")
                    .intern())) {
                saveSequence(mContext, bundle);
            } else if (what.equals(decode("")
                    .intern())) {
                ResponseDispatcher.getInstance().handleBundle(mContext, bundle);
            } else if (what.equals(decode("")
                    .intern())) {
                saveRegistrationId(mContext, bundle);
            } else if (what.equals(decode("")
                    .intern())) {
                saveStringExtra(mContext, bundle);
            } else if (what.equals(decode("")
                    .intern())) {
                if (bundle == null) {
                    return null;
                }
                // Only positive counts are applied: a missing key gives -1 and is skipped, as is
                // 0; a value of 5 sets the maximum to 5.
                int curNum =
                        bundle.getInt(decode("")
                                        .intern(),
                                -1);
                if (curNum > 0) {
                    LbsManager.getInstance(mContext)
                            .setMaxCount(curNum);
                }
            } else if (what.equals(decode("")
                    .intern())) {
                if (bundle == null) {
                    return null;
                }
                // A missing key defaults to true, so a bundle without the flag turns location on.
                // The flag is persisted before the start or stop call.
                boolean enableMess =
                        bundle.getBoolean(decode("")
                                        .intern(),
                                true);
                PushSwitch.setLbsEnabled(mContext, enableMess);
                if (enableMess) {
                    Logger.dd(tag,
                            decode("")
                                    .intern());
                    LbsManager.getInstance(mContext)
                            .start();
                } else {
                    Logger.dd(tag,
                            decode("")
                                    .intern());
                    LbsManager.getInstance(mContext)
                            .stop();
                }
            } else if (what.equals(decode("")
                    .intern())) {
                if (bundle == null) {
                    return null;
                }
                // Also defaults to true when absent. sameProcess only chooses the log text:
                // outside the main process the log also shows the SDK-disabled flag.
                boolean enable = bundle.getBoolean(decode("")
                                .intern(),
                        true);
                boolean sdkDisable = SdkConfig.isSdkDisabled();
                boolean sameProcess = mContext.getPackageName()
                        .equals(AppUtils.getProcessName(mContext));
                Logger.dd(tag, decode("")
                        .intern() + (
                        !sameProcess ? enable + decode("")
                                .intern() + sdkDisable : enable));
                try {
                    // Any Throwable from this assignment is swallowed, so the register-or-clear
                    // step below still runs.
                    JPushConstants.THIRD_ENABLE = enable;
                } catch (Throwable e) {
                }
                if (enable) {
                    ThirdPushManager.getInstance().register(mContext);
                } else {
                    ThirdPushManager.getInstance().clearRegistrations(mContext);
                }
            } else if (what.equals(decode("")
                    .intern())) {
                if (bundle != null) {
                    String geofenceId =
                            bundle.getString(decode("")
                                    .intern());
                    // A missing or empty id is skipped, so remove is never called with an empty
                    // key.
                    if (!TextUtils.isEmpty(geofenceId)) {
                        LbsManager.getInstance(mContext)
                                .remove(geofenceId);
                    }
                }
            } else if (what.equals(decode("")
                    .intern())) {
                if (bundle != null) {
                    // Bundle.getInt without a default yields 0 for a missing key, so an absent
                    // number stores and applies badge 0. The same value is passed as both counts
                    // to applyNotificationFlags.
                    int badgeNum = bundle.getInt(decode("")
                            .intern());
                    Sp.set(mContext, Key.BadgeCurNum().set(badgeNum));
                    NotificationHelper.applyNotificationFlags(mContext, null, badgeNum, badgeNum);
                }
            } else if (what.equals(act)) {
                // Any other object type under this name is ignored without a log.
                if (obj instanceof JPushResponse) {
                    handleResponse(mContext, (JPushResponse) obj);
                }
            } else if (what.equals(decode("")
                    .intern())) {
                if (bundle != null) {
                    // Both values default to -1 when missing; handleTimeoutCode has no case for
                    // -1, so a bundle lacking the command does nothing.
                    handleTimeoutCode(mContext,
                            bundle.getInt(decode("")
                                            .intern(),
                                    -1), bundle.getLong(decode("")
                                    .intern(),
                                    -1));
                }
            } else if (what.equals(decode("")
                    .intern())) {
                // The bundle is passed even when null; TagAliasHandler decides what to do with it.
                TagAliasHandler.handleServiceAction(mContext, bundle);
            } else if (what.equals(decode("")
                    .intern())) {
                if (bundle != null) {
                    // getSerializable is cast directly, so an object of another type throws
                    // ClassCastException, and the outer catch logs it.
                    JPushLocalNotification jPushLocalNotification =
                            (JPushLocalNotification) bundle.getSerializable(decode("")
                                    .intern());
                    NotificationCache.getInstance(mContext)
                            .saveNotification(mContext, jPushLocalNotification);
                }
            } else if (what.equals(decode("")
                    .intern())) {
                if (bundle != null) {
                    // Bundle.getLong without a default gives 0 for a missing key, so removal is
                    // then attempted for id 0.
                    long notificationId =
                            bundle.getLong(decode("")
                                    .intern());
                    NotificationCache.getInstance(mContext)
                            .removeNotification(mContext, notificationId);
                }
            } else if (what.equals(decode("")
                    .intern())) {
                NotificationCache.getInstance(mContext)
                        .clearAll(mContext);
            } else if (what.equals(decode("")
                    .intern())) {
                // While push is stopped, locally supplied payloads are never shown; the bundle is
                // not read at all.
                if (PushSwitch.isPushStopped(mContext)) {
                    Logger.dd(tag,
                            decode("")
                                    .intern());
                } else {
                    if (bundle != null) {
                        String message =
                                bundle.getString(decode("")
                                        .intern());
                        if (!TextUtils.isEmpty(message)) {
                            // The raw string is parsed against this app's package and key with 0
                            // as the last argument; a null result ends the action.
                            PushPayload payload =
                                    PushPayload.fromRawPayload(message,
                                            mContext.getPackageName(),
                                            JCoreHelper.getAppKey(mContext), 0L);
                            if (payload == null) {
                                return null;
                            }
                            // fillFields runs before showNotification, so the payload is completed
                            // with context-derived fields before display.
                            payload.fillFields(mContext);
                            NotificationHelper.showNotification(mContext, payload);
                        } else {
                            Logger.d(tag,
                                    decode("")
                                            .intern());
                        }
                    }
                }
            } else if (what.equals(decode("")
                    .intern())) {
                if (bundle != null) {
                    // -1 marks a missing number. Both a number of 0 or more and a non-empty action
                    // are needed before saving, and the number is stored as text: 0 with an action
                    // saves "0".
                    int badgeNum =
                            bundle.getInt(decode("")
                                    .intern(), -1);
                    String action =
                            bundle.getString(decode("")
                                    .intern());

                    Logger.d(tag,
                            decode("")
                                    .intern() + badgeNum + decode("")
                                    .intern() + action);
                    if (badgeNum >= 0 && !TextUtils.isEmpty(action)) {
                        PushSwitch.saveBadgeAction(mContext, "" + badgeNum, action);
                    }
                }
            } else if (decode("")
                    .intern().equals(what)) {
                if (bundle != null) {
                    ThirdPushManager.getInstance().handleTokenAction(mContext, bundle);
                }
            } else if (decode("")
                    .intern().equals(what)) {
                String appId =
                        bundle.getString(decode("")
                                .intern());
                String appkey =
                        bundle.getString(decode("")
                                .intern());
                String packageName =
                        bundle.getString(decode("")
                                .intern());
                byte msgVersion =
                        bundle.getByte(decode("")
                                .intern());
                Logger.d(tag, decode("")
                        .intern() + appId + decode("")
                        .intern() + appkey + decode("")
                        .intern() + packageName);
                // The package name is the only required field. An empty appId falls back to this
                // app's package and an empty appkey to this app's key, and Bundle.getByte yields 0
                // for a missing version.
                if (TextUtils.isEmpty(packageName)) {
                    return null;
                }
                PushMessageHandler.handleMessage(mContext, 2, packageName,
                        TextUtils.isEmpty(appId) ? mContext.getPackageName() : appId,
                        TextUtils.isEmpty(appkey) ? JCoreHelper.getAppKey(mContext) : appkey, 0L,
                        msgVersion);
            } else if (decode("")
                    .intern().equals(what)) {
                if (bundle != null) {
                    boolean foreGround =
                            bundle.getBoolean(decode("")
                                    .intern());
                    // isForeGround is -1 until the first report, so only a first report of
                    // foreground starts location; later foreground reports after a background one
                    // find 1 and skip the start.
                    if (JPushConstants.isForeGround == -1 && foreGround) {
                        Logger.d(tag,
                                decode("")
                                        .intern());
                        LbsManager.getInstance(mContext)
                                .start();
                    }
                    // Foreground stores 0 and background stores 1. Example: true, then false, then
                    // true gives -1 then 0, then 1, then 0, and location starts only on the first
                    // true.
                    if (foreGround) {
                        JPushConstants.isForeGround = 0;
                    } else {
                        JPushConstants.isForeGround = 1;
                    }
                    Logger.d(tag,
                            decode("")
                                    .intern()
                                    + JPushConstants.isForeGround);
                    // Background reports stop here; only foreground reports go on to
                    // notifySettingsChanged with 1 and false.
                    if (!foreGround) {
                        return null;
                    }
                    NotificationHelper.notifySettingsChanged(mContext, 1, false);
                }
            } else if (decode("").intern().equals(what)) {
                if (bundle != null) {
                    try {
                        // getInt gives 0 for a missing key, so a bundle without a type is handled
                        // as type 0.
                        int type = bundle.getInt(decode("")
                                .intern());
                        int code = bundle.getInt(decode("")
                                .intern());
                        String errorMessage = bundle.getString(act);
                        // Types -1, 0 and 1 are broadcast; 1 also marks TCP connected and retries
                        // third-party registration, -1 marks it disconnected, 0 only broadcasts,
                        // 19 processes the notification cache asynchronously, and any other type
                        // is ignored.
                        if (type == -1 || type == 0 || type == 1) {
                            NotificationHelper.sendMessageBroadcast(mContext, type, code, errorMessage);
                            if (type == 1) {
                                JPushConstants.setTcpConnected(true);
                                ThirdPushManager.getInstance().retryRegistration(mContext);
                            } else if (type == -1) {
                                JPushConstants.setTcpConnected(false);
                            }
                        } else if (type == 19) {
                            NotificationCache.getInstance(mContext)
                                    .processCacheAsync(mContext);
                        }
                    } catch (Throwable e) {
                        Logger.w(tag,
                                decode("")
                                        .intern()
                                        + e.getMessage());
                    }
                    // The branch returns inside the bundle check, so a failure in the inner try is
                    // logged with its own message and never reaches the outer catch.
                    return null;
                }
            } else if (decode("")
                    .intern().equals(what)) {
                // Only an Intent whose action matches the decoded name triggers re-registration by
                // ROM type, using that intent's extras.
                if (obj instanceof Intent) {
                    Intent ntfIntent = (Intent) obj;
                    String Action = ntfIntent.getAction();
                    Logger.dd(tag,
                            decode("")
                                    .intern() + Action);
                    if (decode("")
                            .intern().equals(Action)) {
                        Bundle bundle1 = ntfIntent != null ? ntfIntent.getExtras() : new Bundle();
                        ThirdPushManager.getInstance().reRegisterByRomType(mContext, bundle1);
                    }
                }
            } else if (decode("")
                    .intern().equals(what)) {
                ThirdPushManager.getInstance().register(mContext);
            } else if (decode("")
                    .intern().equals(what)) {
                ThirdPushManager.getInstance().stopPush(mContext);
            } else if (decode("")
                    .intern().equals(what)) {
                ThirdPushManager.getInstance().resumePush(mContext);
            } else if (decode("")
                    .intern().equals(what)) {
                // The url may be null if the key is missing; dispatchAction also receives the
                // whole bundle.
                if (bundle != null) {
                    String url =
                            bundle.getString(decode("")
                                    .intern());
                    ThirdPushManager.getInstance().dispatchAction(mContext, url, bundle);
                }
            } else if (decode("")
                    .intern().equals(what)) {
                // The same channel setup that initSdk runs once, exposed here so it can be
                // repeated on demand.
                NotificationChannels.initChannels(mContext);
            }
        } catch (Throwable e) {
            Logger.e(tag,
                    decode("")
                            .intern() + e.getMessage());
        }
        return null;
    }

    /**
     * Returns the cached answer once one exists. With a null context before that, it logs and
     * returns false without caching, so a later call with a real context still performs the check.
     * A successful check also stores the application context for handleAction's fallback.
     */
    private boolean isPushEnabled(Context context) {
        if (pushEnabled != null) {
            return pushEnabled;
        }
        if (context == null) {
            Logger.ww(decode("")
                    .intern(), decode("")
                    .intern());
            return false;
        }
        appContext = context.getApplicationContext();
        pushEnabled = AppUtils.checkPushComponents(context);
        return pushEnabled;
    }

    /**
     * One-time startup. It optionally updates dy when supported and the core version int is 220 or
     * more, then reports settings changed with 0 and true. After that it runs the reflective init,
     * sets up channels, reports the SDK type and version type, and starts location if background
     * access is allowed.
     */
    private void initSdk(Context mContext) {
        String tag = decode("")
                .intern();
        Logger.d(tag, decode("")
                .intern());
        try {
            if (initialized != null) {
                return;
            }
            // The flag is set before any work, so a throw partway through still blocks a retry,
            // and the outer catch swallows it silently.
            initialized = true;
            if (JPushConstants.SUPPORT_DY
                    && JConstants.SDK_VERSION_INT >= 220) {
                JCoreHelper.updateDy(mContext, 2);
            }

            NotificationHelper.notifySettingsChanged(mContext, 0, true);
            initViaReflection(mContext);
            Logger.d(tag,
                    decode("")
                            .intern());
            // type is 2 when SDK_NAME is non-empty, else 0; versionType is 2 when the two version
            // codes differ, else 1. Example: empty name and equal codes report 0 and 1.
            int type = 0;
            if (!TextUtils.isEmpty(JPushConstants.SDK_NAME)) {
                type = 2;
            }
            int versionType = SdkConfig.VERSION_CODE != JPushConstants.SDK_VERSION_CODE ? 2 : 1;
            Logger.d(tag,
                    decode("")
                            .intern() + type + decode("")
                            .intern()
                            + versionType);
            NotificationChannels.initChannels(mContext);
            JCoreHelper.reportSdkType(mContext, decode("")
                    .intern(), type, versionType);
            if (JPushConstants.canGetLbsInBackGround(mContext)) {
                LbsManager.getInstance(mContext)
                        .start();
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Loads a class by its decoded name and invokes a static method of it that takes one Context;
     * any failure, including a missing class, is swallowed so initSdk carries on.
     */
    private void initViaReflection(Context context) {
        try {
            Class initClass = Class.forName(decode("")
                    .intern());
            Method m = initClass.getDeclaredMethod(decode("")
                            .intern(),
                    Context.class);
            m.invoke(null, context);
        } catch (Throwable e) {
        }
    }

    /**
     * Reads from the buffer's current position: it skips an 8-byte long, reads a signed short
     * length, copies that many bytes and parses them as JSON. The length is capped at 32767, since
     * larger values read as negative and fail. Underflow, bad charset or bad JSON all end in null
     * with a warning.
     */
    private static JSONObject parseJsonBuffer(ByteBuffer buffer) {
        String tag =
                decode("")
                        .intern();
        try {
            buffer.getLong();
            byte[] data = new byte[buffer.getShort()];
            buffer.get(data);
            String message = new String(data, decode("")
                    .intern());
            Logger.d(tag, decode("")
                    .intern() + message);
            JSONObject jsonObject = new JSONObject(message);
            return jsonObject;
        } catch (Exception e) {
            Logger.w(tag,
                    decode("")
                            .intern()
                            + e.getMessage());
            return null;
        }
    }

    /**
     * Splits a server packet by command: 3 carries push messages, 10/28/29 carry tag-alias
     * replies, 25 carries JSON control actions, 26 carries acknowledgements and 27 carries
     * third-party registration results.
     */
    private static void handleResponse(Context context, JPushResponse response) {
        String message = decode("")
                .intern() + response;
        String tag = decode("")
                .intern();
        Logger.dd(tag, message);
        int cmd = response.getCmd();
        switch (cmd) {
            case 3: {
                RecordResponse packet = new RecordResponse(response);
                // while push is stopped, only messages of type 20 are still dispatched
                if (PushSwitch.isPushStopped(context)) {
                    Logger.d(tag,
                            decode("")
                                    .intern());
                    if (packet.getType() != 20) {
                        return;
                    }
                }
                // RecordResponse is parsed from the JPushResponse, and PushMessageHandler takes it
                // from here.
                PushMessageHandler.parseRawData(context, packet);
                break;
            }
            case 10:
            case 28:
            case 29:
                // The command becomes a type for the broadcast: 10 gives 0, 28 gives 1 and 29
                // gives 2, sent with the packet's request id.
                TagAliasHandler.sendReceiverBroadcast(context, new StringResponse(response).getMessage(),
                        response.getCmd() == 10 ? 0 : response.getCmd() == 28 ? 1 : 2, response.getRquestId());
                break;
            case 25: {
                // A body that fails to parse ends silently. optInt yields 0 for a missing action
                // key, which falls to the default log.
                JSONObject data = parseJsonBuffer(response.getBody());
                if (data == null) {
                    return;
                }
                int action =
                        data.optInt(decode("")
                                .intern());
                // 56 goes to location config, 57 to the command handler, 59 cancels notifications
                // by tag and 60 reports settings changed with 2 and true.
                switch (action) {
                    case 56:
                        LbsManager.getInstance(context)
                                .handleConfig(data);
                        break;
                    case 57:
                        CommandHandler.getInstance()
                                .handle(context, data);
                        break;
                    case 59:
                        handleTagList(context, data);
                        break;
                    case 60:
                        NotificationHelper.notifySettingsChanged(context, 2, true);
                        break;
                    default:
                        Logger.d(tag,
                                decode("")
                                        .intern());
                        break;
                }
                break;
            }
            case 26: {
                ShortResponse ack = new ShortResponse(response);
                // The same ResponseDispatcher.onResult that receives TIMEOUT from
                // handleTimeoutCode case 26, so one request id ends with either a server code or a
                // timeout code.
                ResponseDispatcher.getInstance().onResult(context, ack.getRquestId(), ack.getCode());
                break;
            }
            case 27: {
                ShortResponse ack = new ShortResponse(response);
                // Code 0 is success; any other code is passed on as the registration error, keyed
                // by the packet's request id.
                if (ack.getCode() == 0) {
                    ThirdPushRegistry.getInstance().onRegisterSuccess(context, response.getRquestId());
                } else {
                    ThirdPushRegistry.getInstance().onRegisterError(context, response.getRquestId(), ack.getCode());
                }
                break;
            }
            default:
                // dispatchMessage is meant only for commands listed in isSupportedCMD, but
                // handleAction can pass any JPushResponse here, so unknown commands end in this
                // log.
                Logger.w(tag,
                        decode("")
                                .intern());
                break;
        }
    }

    /**
     * Reads a nested object (getJSONObject throws if it is absent, and that is logged) and splits
     * its tag string with a decoded pattern. Each non-empty piece is mapped to a notification id,
     * cancelled and collected for updateNotiCancel. Example: three pieces with an empty middle one
     * cancel two notifications and pass two tags.
     */
    private static void handleTagList(Context context, JSONObject data) {
        try {
            JSONObject ext =
                    data.getJSONObject(decode("")
                            .intern());
            String tagEntity = ext.optString(decode("")
                    .intern());
            if (TextUtils.isEmpty(tagEntity)) {
                return;
            }
            String[] tags =
                    tagEntity.split(decode("")
                            .intern());
            List<String> insertList = new LinkedList<String>();
            for (String tag : tags) {
                if (!TextUtils.isEmpty(tag)) {
                    int nid = NotificationHelper.toNotificationId(tag);
                    NotificationHelper.cancelNotificationById(context, nid);
                    insertList.add(tag);
                }
            }
            // Called even when every piece was empty, in which case it gets an empty list.
            NotificationHelper.updateNotiCancel(context, insertList);
        } catch (Throwable e) {
            Logger.w(decode("")
                            .intern(),
                    decode("")
                            .intern() + e);
        }
    }

    /**
     * Reports a request that got no answer. 10/28/29 remove the pending tag-alias entry for the
     * rid and broadcast TIMEOUT, 27 reports a registration timeout, 26 reports TIMEOUT to the
     * dispatcher, and every other command does nothing.
     */
    private static void handleTimeoutCode(Context context, int command, long rid) {
        switch (command) {
            case 10:
            case 28:
            case 29:
                TagAliasHandler.sendResultBroadcast(context,
                        ActionRequestManager.getInstance()
                                .removePendingType(rid),
                        JPushInterface.ErrorCode.TIMEOUT, rid);
                break;
            case 27:
                ThirdPushRegistry.getInstance()
                        .onRegisterTimeout(context, rid);
                break;
            case 26:
                ResponseDispatcher.getInstance()
                        .onResult(context, rid, JPushInterface.ErrorCode.TIMEOUT);
                break;
        }
    }

    /**
     * Compares a new sequence with BadgeQueue's current one and cancels the difference when the
     * new one is lower: current 7 and new 4 cancel 3. Equal or higher values cancel nothing. The
     * new sequence is always saved, and a missing key reads as 0.
     */
    private static void saveSequence(Context context, Bundle data) {
        String tag = decode("")
                .intern();
        if (data == null) {
            Logger.w(tag, decode("")
                    .intern());
            return;
        }
        int sequence =
                data.getInt(decode("").intern());
        Logger.dd(tag,
                decode("")
                        .intern() + sequence);
        int curSeq = BadgeQueue.getCurrentBadge();
        Logger.v(tag,
                decode("")
                        .intern() + curSeq);
        if (sequence < curSeq) {
            int seqDiff = curSeq - sequence;
            Logger.v(tag,
                    decode("")
                            .intern() + seqDiff);
            NotificationHelper.cancelNotifications(context, seqDiff);
        }
        PushSwitch.saveSequence(context, sequence);
    }

    private static void saveStringExtra(Context context, Bundle bundle) {
        String tag2 =
                decode("")
                        .intern();
        if (bundle == null) {
            Logger.w(tag2,
                    decode("")
                            .intern());
            return;
        }
        // May be null when the key is absent; it is logged and saved as is.
        String exdata =
                bundle.getString(decode("")
                        .intern());
        Logger.dd(tag2, decode("")
                .intern() + exdata);
        PushSwitch.saveExtraData(context, exdata);
    }

    /**
     * Validates a registration id against a pattern and saves it only when it matches and differs
     * from the stored one. A null bundle only logs.
     */
    private static void saveRegistrationId(Context context, Bundle bundle) {
        String TAG =
                decode("")
                        .intern();
        if (bundle == null) {
            Logger.w(TAG,
                    decode("")
                            .intern());
            return;
        }
        // The register flag is set before validation, so it becomes true even when the id is then
        // rejected.
        PushSwitch.setRegisterFlag(context, true);
        String registrationId = bundle.getString(decode("")
                .intern());

        String part = decode("")
                .intern();
        // The pattern is four decoded pieces joined by the same decoded part three times, compiled
        // again on each call.
        Pattern hex = Pattern.compile(
                decode("")
                        .intern() + part
                        + decode("")
                        .intern() + part
                        + decode("")
                        .intern() + part
                        + decode("")
                        .intern());
        if (hex.matcher(registrationId)
                .matches()) {
            String originId = PushSwitch.getRegistrationId(context);
            // An id equal to the stored one is only logged, so repeated deliveries do not rewrite
            // storage.
            if (registrationId.equals(originId)) {
                Logger.dd(TAG,
                        decode("")
                                .intern() + originId);
                return;
            }
            Logger.dd(TAG,
                    decode("")
                            .intern() + registrationId);
            PushSwitch.saveRegistrationId(context, registrationId);
        } else {
            // A non-matching id is logged as an error and not saved, while the register flag set
            // above stays true.
            Logger.ee(TAG,
                    decode("")
                            .intern() + registrationId);
        }
    }
}
