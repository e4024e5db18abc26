/*
 * Routes numbered commands from the host core to storage, reporting, scheduling, statistics and
 * broadcast helpers. onEvent switches on an integer code and either returns a value fetched from a
 * helper, or forwards its string, Bundle and loosely typed varargs (checked with instanceof in
 * most cases) to a dispatch or storage call and returns null. directHandle and onCommonMethod pass
 * calls straight through to ActionDispatcher and ExtraStore, while handleCommand serves a second
 * small command set reached through code 30. Nearly every key and action name is produced at run
 * time by decode, and throwables inside onEvent and handleCommand are caught and logged, so
 * callers get null instead of an exception.
 */
package cn.jiguang.config3;

import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jiguang.availability.ActionDispatcher;
import cn.jiguang.availability.AppIdentity;
import cn.jiguang.availability.ModuleProbe;
import cn.jiguang.availability.ServiceRouter;
import cn.jiguang.boot.Constants;
import cn.jiguang.cache.CacheManager;
import cn.jiguang.cache.ReportUploader;
import cn.jiguang.cache2.ActionBroadcaster;
import cn.jiguang.cache2.ExtraStore;
import cn.jiguang.cache4.CacheKey;
import cn.jiguang.cache4.CacheStore;
import cn.jiguang.crash.CrashHandler;
import cn.jiguang.analytics.page.PushSA;
import cn.jiguang.api.JCoreManager;
import cn.jiguang.api.ReportCallBack;
import cn.jiguang.device.DeviceId;
import cn.jiguang.device2.DataReporter;
import cn.jiguang.device2.StatsHelper;
import cn.jiguang.schedule.JobController;
import cn.jiguang.executor.TaskRegistry;
import cn.jiguang.internal.ActionManager;
import cn.jiguang.internal.JConstants;
import cn.jiguang.internal.JCoreHelperAction;
import cn.jiguang.log.LogCore;
import cn.jiguang.log.Logger2;
import cn.jiguang.network.IpStackChecker;
import cn.jiguang.util2.DeviceUtils;
import cn.jiguang.util2.NetUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Set;

import org.json.JSONObject;

/**
 * Helper action plugged into the core through the JCoreHelperAction overrides; it holds one
 * instance field and otherwise relies on static helpers and global JConstants fields.
 */
public final class ReportExtras extends JCoreHelperAction {

    /**
     * Last keep-alive value applied through onEvent code 66; it is written there before being
     * copied into the broadcast bundle.
     */
    public boolean enabled = false;

    /**
     * Handles the sub-commands of onEvent code 30, with info taken from the caller's controlParam.
     * Codes 4096 and 4098 return a new empty Bundle after their work, so a non-null result marks
     * them as handled; 36864, 36865 and any other code return null, as does any throwable.
     * Example: action 4096 with null info skips the store but still returns the empty Bundle.
     */
    private static Bundle handleCommand(Context context, int action, Bundle info) {
        try {
            Bundle result = new Bundle();
            switch (action) {
                case 36865: {
                    // The Android Q test hook runs only when the core reports internal mode; the
                    // result is null either way.
                    if (JCoreManager.isInternal()) {
                        JConstants.testAndroidQ();
                    }
                    return null;
                }
                case 36864: {
                    // Accepted code with no side effect, kept distinct from default only by being
                    // listed.
                    return null;
                }
                case 4096: {
                    // The cached id is read from info through AppIdentity.getMetaString and stored
                    // with the same setter that onEvent code 9 uses.
                    if (null != info) {
                        AppIdentity.setCachedId(context, AppIdentity.getMetaString(info, decode("").intern()));
                    }
                    break;
                }
                case 4098:{
                    // Full core initialisation; any throwable it raises ends in the catch below
                    // and the method returns null instead of the empty Bundle.
                    JCoreManager.init(context);
                    break;
                }
                default:
                    return null;
            }
            return result;
        } catch (Throwable t) {
            // Logged rather than rethrown, so onEvent code 30 returns null on failure.
            Logger2.error(decode("").intern(), decode("").intern() + t);
        }
        return null;
    }

    /**
     * Returns whatever ExtraStore.invoke yields for a fixed method name with no argument; onEvent
     * code 68 makes the same call.
     */
    public static Object queryExtra(Context context) {
        Object resultBundle = ExtraStore.invoke(context, decode("").intern(), null);

        return resultBundle;
    }

    /**
     * Unlike sendBundle, this does nothing when payload is null and does not create one; when it
     * runs it adds the event name to the caller's Bundle in place before dispatching to the given
     * action.
     */
    private static void sendWithKey(Context context, String eventName, Bundle payload, String action) {
        if (null != payload) {
            payload.putString(decode("").intern(), eventName);
            Constants.dispatch(context, action, payload);
        }
    }

    /**
     * Adds the event name and the JSON text under two fixed keys and dispatches to one fixed
     * action. A null bundle is replaced by a new one, but a caller's bundle is modified in place,
     * so values the caller had under those keys are overwritten. The JSON text is logged before
     * sending.
     */
    public static void sendBundle(Context context, String eventName, String jsonString, Bundle bundle) {
        if (null == bundle) {
            bundle = new Bundle();
        }
        Logger2.debugDirect(decode("").intern(), decode("").intern() + jsonString);
        bundle.putString(decode("").intern(), eventName);
        bundle.putString(decode("").intern(), jsonString);
        Constants.dispatch(context, decode("").intern(), bundle);
    }

    /**
     * Thin wrapper that returns AppIdentity's version pair unchanged.
     */
    public static Pair<String, Integer> queryVersion(Context context) {
        return AppIdentity.getVersionInfo(context);
    }

    /**
     * Reports the enabled state by asking ActionDispatcher, with the tag from ServiceRouter, for a
     * Bundle. If that Bundle carries the expected key its boolean wins; otherwise the local
     * ActionBroadcaster started state is used. Any throwable leaves the result false.
     */
    private static boolean queryEnabled(Context context) {
        String parameter = decode("").intern();
        boolean result = false;
        try {
            String tag = ServiceRouter.getTag(context);
            Bundle info = ActionDispatcher.getInstance().dispatch(context, decode("").intern(),
                    decode("").intern(), null, tag);
            if (null != info && info.containsKey(parameter)) {
                result = info.getBoolean(parameter);
            } else {
                // Fallback when the dispatch returns null or a Bundle without the key.
                result = ActionBroadcaster.getInstance().isStarted();
            }
        } catch (Throwable t) {
        }
        // False both when lookup throws and when neither source reports true.
        return result;
    }

    /**
     * XORs each char of the input with one of four keys chosen by its position modulo 4, so
     * positions 0, 4, 8 share one key and 3, 7, 11 share another. The int result is cast back to
     * char, which keeps only the low 16 bits; the output always has the same length as the input.
     */
    private static String decode(String str) {
        StringBuilder builder = new StringBuilder();
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 4) {
                case 0:
                    builder.append((char) (chars[i] ^ 256157));
                    break;
                case 1:
                    builder.append((char) (chars[i] ^ 1482061664));
                    break;
                case 2:
                    builder.append((char) (chars[i] ^ 1126646086));
                    break;
                default:
                    // XOR with -1 flips all 16 bits of the char at positions 3, 7, 11 and so on.
                    builder.append((char) (chars[i] ^ - 1));
                    break;
            }
        }
        return builder.toString();
    }

    /**
     * Passes the call straight to ActionDispatcher.dispatchLocal and returns its Bundle unchanged,
     * adding no checks or handling of its own.
     */
    @Override
    public final Bundle directHandle(Context context, String actionName, String control, Bundle arg3) {
        Bundle result = ActionDispatcher.getInstance().dispatchLocal(context, actionName, control, arg3);
        return result;
    }
    /**
     * Forwards the method name and argument to ExtraStore.invoke, the same route queryExtra and
     * several onEvent codes use.
     */
    @Override
    public final Object onCommonMethod(Context context, String method, Object arg) {
        Object result = ExtraStore.invoke(context, method, arg);
        return result;
    }
    /**
     * Main command switch: name picks the action, and event, actionName, controlParam and the
     * varargs mean different things per code. Query codes return a value; others return null after
     * their side effect. Codes with no case, such as 13, 32, 33 and 52, skip the switch and return
     * null. Most cases check varargs length and type first and silently do nothing when those
     * checks fail.
     */
    @Override
    public final Object onEvent(Context context, String event, int name, String actionName, Bundle controlParam, Object ... object) {
        // Log tag decoded once and reused by every log call in the switch.
        String LOG_TAG = decode("").intern();
        try {
            // Every helper call below receives this application context rather than the caller's
            // context.
            Context ctx = JConstants.getAppContext(context);
        	Bundle payload = null;
        	// Strings shared by several cases: handlerTag for the crash handler logs in 70 and 71,
        	// parameter for codes 0 and 1, and action as the target action of sendBundle in 24,
        	// 27, 28, 29 and 66.
        	String handlerTag = decode("").intern();
        	String parameter = decode("").intern();
        	String action = decode("").intern();
            switch (name) {
            case 0: {
                // Codes 0 and 1 both wrap event under the same key and differ only in the action
                // they dispatch to.
                Bundle paymentInfo = new Bundle();
                paymentInfo.putString(parameter, event);
                Constants.dispatch(ctx, decode("").intern(), paymentInfo);
                break;
            }
            case 1: {
                Bundle paymentInfo = new Bundle();
                paymentInfo.putString(parameter, event);
                Constants.dispatch(ctx, decode("").intern(), paymentInfo);
                break;
            }
            case 2: {
                // Code 2 uses the reliable dispatch variant, with actionName as the action and
                // controlParam as its payload.
                Constants.dispatchReliable(ctx, actionName, controlParam);
                break;
            }
            case 3: {
                // Code 3 passes actionName as the JSON text that sendBundle adds, and controlParam
                // as the bundle it modifies.
                sendBundle(ctx, event, actionName, controlParam);
                break;
            }
            case 4: {
                // Codes 4 to 8 are plain queries whose helper results are returned as is.
                return DataReporter.getAppKey(ctx);
            }
            case 5: {
                return DataReporter.getRegistrationId(ctx);
            }
            case 6: {
                return AppIdentity.loadCachedId(ctx);
            }
            case 7: {
                return AppIdentity.getAppKey(ctx);
            }
            case 8: {
                return DataReporter.getSdkVersion(ctx);
            }
            case 9: {
                // Code 9 stores actionName as the cached id, the same setter handleCommand 4096
                // uses.
                AppIdentity.setCachedId(ctx, actionName);
                break;
            }
            case 10: {
                Constants.dispatch(ctx, actionName, controlParam);
                break;
            }
            case 11: {
                // Code 11 runs the Runnable under the task name given in actionName; code 12 below
                // uses a fixed name instead. Any other argument is ignored.
                if (object != null && object.length > 0 && object[0] instanceof Runnable) {
                    TaskRegistry.execute2(actionName, (Runnable) object[0]);
                }
                break;
            }
            case 12: {
                if (object != null && object.length > 0 && object[0] instanceof Runnable) {
                    TaskRegistry.execute2(decode("").intern(), (Runnable) object[0]);
                }
                break;
            }
            case 14: {
                Object object2 = null;
                // Code 14 sends null as the object when no varargs are given.
                if (object != null && object.length > 0) {
                    object2 = object[0];
                }
                ReportUploader.sendAction(ctx, event, object2);
                break;
            }
            case 15: {
                // Code 15 needs at least two varargs and checks only the second one's type before
                // forwarding both.
                if (object != null && object.length > 1 && object[1] instanceof ReportCallBack) {
                    ReportUploader.reportJson(ctx, (JSONObject) object[0], (ReportCallBack) object[1]);
                }
                break;
            }
            case 16: {
                sendWithKey(ctx, event, controlParam, decode("").intern());
                break;
            }
            case 17: {
                sendWithKey(ctx, event, controlParam, decode("").intern());
                break;
            }
            case 18: {
                // Code 18 needs at least three varargs: object[0] Integer, object[1] Boolean and
                // object[2] String, passed with event and actionName to LogCore.print.
                if (object != null && object.length > 2) {
                    Throwable t = null;
                    if (object.length > 3 && object[3] instanceof Throwable) {
                        t = (Throwable) object[3];
                    }
                    LogCore.print(event, actionName, (Boolean) object[1], (Integer) object[0], (String) object[2]);
                }
                break;
            }
            case 19: {
                // Code 19 converts the given millisecond time, or the current time when none is
                // given, into server-relative seconds.
                if (object != null && object.length > 0  && object[0] instanceof Long) {
                    return StatsHelper.toServerSeconds(ctx, (Long) object[0]);
                } else {
                    return StatsHelper.toServerSeconds(ctx, System.currentTimeMillis());
                }
            }
            case 20: {
                return DataReporter.getLastTimestamp(ctx);
            }
            case 21: {
                return StatsHelper.isInitialized(ctx);
            }
            case 22: {
                // Code 22 commits actionName as the value of one string cache entry.
                CacheStore.commitItems(ctx, CacheKey.createEmptyStringEntryM().setValue(actionName));
                break;
            }
            case 23: {
                // Code 23 changes the test country only when INTERNAL_USE is set; otherwise it is
                // a no-op.
                if (JConstants.INTERNAL_USE) {
                    JConstants.testCountry = actionName;
                }
                break;
            }
            case 24: {
                if (object != null && object.length > 0 && object[0] instanceof Integer) {
                    Bundle results = new Bundle();
                    results.putInt(decode("").intern(), (Integer) object[0]);
                    sendBundle(ctx, action, decode("").intern(), null);
                }
                break;
            }
            case 25: {
                // Code 25 returns the core's version constant.
                return Constants.versionCode;
            }
            case 26: {
                // Code 26 accepts a null second argument as well as a String, since a null passes
                // the cast.
                if (object != null && object.length > 1 && object[0] instanceof JSONObject
                        && (object[1] == null || object[1] instanceof String)) {
                    return DataReporter.fillReportFields(ctx, (JSONObject) object[0], (String) object[1]);
                }
            }
            case 27: {
                // Codes 27, 28 and 29 each wrap one typed value, Boolean, Long and Integer in
                // turn, in a new Bundle and send it with the shared action through sendBundle.
                if (object != null && object.length > 0 && object[0] instanceof Boolean) {
                    payload = new Bundle();
                    payload.putBoolean(decode("").intern(), (Boolean) object[0]);
                    sendBundle(ctx, action, decode("").intern(), payload);
                }
                break;
            }
            case 28: {
                // Guard written as an early break; wrong or missing arguments send nothing.
                if (object == null || object.length <= 0 || !(object[0] instanceof Long)) {
                    break;
                }
                payload = new Bundle();
                payload.putLong(decode("").intern(), (Long) object[0]);
                sendBundle(ctx, action, decode("").intern(), payload);
                break;
            }
            case 29: {
                if (object == null || object.length <= 0 || !(object[0] instanceof Integer)) {
                    break;
                }
                payload = new Bundle();
                payload.putInt(decode("").intern(), (Integer) object[0]);
                sendBundle(ctx, action, decode("").intern(), payload);
                break;
            }
            case 30: {
                if (object != null && object.length > 0 && object[0] instanceof Integer) {
                    // Code 30 hands controlParam to handleCommand as info and returns its Bundle
                    // or null.
                    return handleCommand(ctx, (Integer) object[0], controlParam);
                }
                break;
            }
            case 31: {
                // Code 31 handles a forwarded Intent: it is first passed to ActionManager and
                // ExtraStore, then its action selects one of four branches below.
                if (object != null && object.length > 0 && object[0] instanceof Intent) {
                    ActionManager.getInstance().handleMessage(ctx, event, object[0]);
                    Intent intent2 = (Intent) object[0];
                    ExtraStore.invoke(ctx, decode("").intern(), intent2);
                    String intentAction = intent2.getAction();
                    // An Intent without an action is only logged after those two hand-offs.
                    if (null == intentAction) {
                        Logger2.warn(LOG_TAG, decode("").intern());
                    } else {
                        String parameter2 = decode("").intern();
                        String parameter3 = decode("").intern();
                        if (intentAction.equals(decode("").intern())) {
                            Logger2.info(LOG_TAG, decode("").intern());
                            // First matching action starts an immediate timed dispatch with flag
                            // true and zero delay.
                            Constants.dispatchTimed(ctx, true, 0L);
                            break;
                        } else if (intentAction.equalsIgnoreCase(decode("").intern())) {
                            // Network change branch: a missing NetworkInfo extra is logged and
                            // nothing is dispatched.
                            NetworkInfo networkInfo = intent2.getParcelableExtra(decode("").intern());
                            if (null == networkInfo) {
                                Logger2.warn(LOG_TAG, decode("").intern());
                                break;
                            }
                            Logger2.debug(LOG_TAG, decode("").intern() + networkInfo.toString());
                            // Network types 2 and 3 end handling here without any dispatch.
                            if (2 == networkInfo.getType() || 3 == networkInfo.getType()) {
                                Logger2.debug(LOG_TAG, decode("").intern());
                                break;
                            } else {
                                boolean extra = intent2.getBooleanExtra(decode("").intern(), false);
                                // The Intent's own extras are reused as the payload so they travel
                                // with the connected flag; a new Bundle is used when the Intent
                                // has none.
                                payload = intent2.getExtras();
                                if (null == payload) {
                                    payload = new Bundle();
                                }
                                String connectedKey = decode("").intern();
                                // When the boolean extra is set, connected is forced false
                                // whatever the reported state.
                                if (extra) {
                                    Logger2.debug(LOG_TAG, decode("").intern());
                                    payload.putBoolean(connectedKey, false);
                                } else {
                                    try {
                                        if (NetworkInfo.State.CONNECTED == networkInfo.getState()) {
                                            Logger2.debug(LOG_TAG, decode("").intern());
                                            payload.putBoolean(connectedKey, true);
                                        } else if (NetworkInfo.State.DISCONNECTED == networkInfo.getState()) {
                                            Logger2.debug(LOG_TAG, decode("").intern());
                                            payload.putBoolean(connectedKey, false);
                                        } else {
                                            Logger2.debug(LOG_TAG, decode("").intern() + networkInfo.getState() + decode("").intern());
                                        }
                                    } catch (Throwable throwable) {
                                        // If reading the state throws, the flag falls back to
                                        // DeviceUtils.isNetworkConnected.
                                        payload.putBoolean(connectedKey, DeviceUtils.isNetworkConnected(ctx));
                                    }
                                }
                                // Runs for every non-skipped network type, with or without the
                                // connected key.
                                Constants.dispatch(ctx, decode("").intern(), payload);
                                break;
                            }
                        } else if (intentAction.equals(parameter2) || intentAction.equals(parameter3)) {
                            // Power branch for two related actions: a class is loaded by name and
                            // a no-argument boolean method, chosen by which action arrived, is
                            // called reflectively on the PowerManager.
                            PowerManager powerManager = (PowerManager) ctx.getSystemService(decode("").intern());
                            if (null == powerManager) {
                                break;
                            }
                            try {
                                Class<?> clazz = Class.forName(decode("").intern());
                                if (null == clazz) {
                                    break;
                                }
                                boolean powerFlag = false;
                                if (intentAction.equals(parameter2)) {
                                    Method m = clazz.getDeclaredMethod(decode("").intern());
                                    // getDeclaredMethod throws NoSuchMethodException when the
                                    // method is absent, which the catch below logs.
                                    powerFlag = (null == m) ? true : ((Boolean) m.invoke(powerManager));
                                } else if (intentAction.equals(parameter3)) {
                                    Method m = clazz.getDeclaredMethod(decode("").intern());
                                    powerFlag = (null == m) ? true : ((Boolean) m.invoke(powerManager));
                                } else {
                                    powerFlag = true;
                                }
                                // Only a false result from the reflective call starts the
                                // immediate timed dispatch; true just ends the case.
                                if (!powerFlag) {
                                    Logger2.debug(LOG_TAG, decode("").intern());
                                    Constants.dispatchTimed(ctx, true, 0L);
                                    break;
                                }
                            } catch (Throwable t) {
                                Logger2.error(LOG_TAG, decode("").intern() + t);
                            }
                        } else if (intentAction.equals(decode("").intern())) {
                            // Toast branch: a toast is shown only when the boolean extra is true
                            // and the message extra is non-empty.
                            boolean isToast = intent2.getBooleanExtra(decode("").intern(), false);
                            if (isToast) {
                                String toastMessage = intent2.getStringExtra(decode("").intern());
                                if (!TextUtils.isEmpty(toastMessage)) {
                                    Toast toast = Toast.makeText(ctx, toastMessage, Toast.LENGTH_SHORT);
                                    // 修改Toast默认样式
                                    try {
                                        View v = toast.getView();
                                        // The instanceof checks also reject a null view, in which
                                        // case the default style is kept and the toast is still
                                        // shown.
                                        if (v instanceof LinearLayout) {
                                            LinearLayout toastView = (LinearLayout) v;
                                            View target = toastView.getChildAt(0);
                                            if (target instanceof TextView) {
                                                TextView messages = (TextView) target;
                                                if (!NetUtils.isBlank(toastMessage)) {
                                                    messages.setText(toastMessage);
                                                }
                                                // setTextSize(float) takes scaled pixels, so this is
                                                // 13sp.
                                                messages.setTextSize(13);
                                            }
                                        }
                                    } catch (Exception e) {
                                        // ignore
                                    }
                                    // Runs whether or not restyling succeeded, since that block
                                    // swallows its exceptions.
                                    toast.show();
                                }
                            }
                        }
                    }
                }
                break;
            }
            case 34: {
                return DataReporter.getProfileValue(ctx);
            }
            case 35: {
                // Code 35 needs a Long and two Strings, committed together in one commitItems
                // call.
                if (object != null && object.length > 2 && object[0] instanceof Long
                        && object[1] instanceof String && object[2] instanceof String) {
                    CacheStore.commitItems(ctx, CacheKey.createZeroLongClearableEntry().setValue((Long) object[0]),
                            CacheKey.createClearableEmptyStringEntryE().setValue((String) object[1]),
                            CacheKey.createClearableEmptyStringEntryD().setValue((String) object[2]));
                }
                break;
            }
            case 36: {
                if (object != null && object.length > 0 && object[0] instanceof String) {
                    // Code 36 saves the given String as the device id.
                    DeviceId.saveDeviceId(ctx, (String) object[0]);
                }
                break;
            }
            case 37: {
                if (object != null && object.length > 0 && object[0] instanceof Long) {
                    // Code 37 saves the given Long as server time through StatsHelper.
                    StatsHelper.saveServerTime(ctx, (long) object[0]);
                }
                break;
            }
            case 38: {
                // Code 38 clears one named preference store.
                CacheStore.clearPreferences(ctx, decode("").intern());
                break;
            }
            case 39: {
                // Code 39 forwards object[0], or null when no varargs array is given.
                ReportUploader.reportObject(ctx, object != null ? object[0] : null);
                break;
            }
            case 40: {
                if (object != null && object.length > 1 && object[0] instanceof Boolean
                        && object[1] instanceof Long) {
                    // Code 40 forwards a boolean flag and a delay to the timed dispatch used
                    // elsewhere with zero delay.
                    Constants.dispatchTimed(ctx, (Boolean) object[0], (Long) object[1]);
                }
                break;
            }
            case 41: {
                if (object != null && object.length > 1 && object[0] instanceof String
                        && object[1] instanceof JSONObject) {
                    // Code 41 returns saveToFile's result for the given name and JSON.
                    return ReportUploader.saveToFile(ctx, (String) object[0], (JSONObject) object[1]);
                }
                break;
            }
            case 42: {
                if (object != null && object.length > 0 && object[0] instanceof String) {
                    return DataReporter.loadJsonFile(ctx, (String) object[0]);
                }
                break;
            }
            case 43: {
                // Code 43 returns ActionManager's action map.
                return ActionManager.getActionMap();
            }
            case 44: {
                if (object != null && object.length > 1 && object[0] instanceof String
                        && object[1] instanceof Long) {
                    // Code 44 commits a String and a Long profile entry together.
                    CacheStore.commitItems(ctx, CacheKey.createSharedProfileEntry().setValue((String) object[0]),
                            CacheKey.createSharedProfileLongEntry().setValue((Long) object[1]));
                }
                break;
            }
            case 45: {
                return DataReporter.getDeviceInfoMap(ctx);
            }
            case 46: {
                return DataReporter.getConnectionState(ctx);
            }
            case 47: {
                return DataReporter.getStatusCode(ctx);
            }
            case 48: {
                // Code 48 moves legacy cache files through CacheManager.
                CacheManager.migrateLegacyFiles(ctx);
                break;
            }
            case 49: {
                // Code 49 returns true with no side effect.
                return true;
            }
            case 50: {
                sendWithKey(ctx, event, controlParam, decode("").intern());
                break;
            }
            case 51: {
                // Code 51 needs exactly one Integer; a longer array is ignored even if its first
                // item fits.
                if (object == null || object.length != 1 || !(object[0] instanceof Integer)) {
                    break;
                }
                CacheStore.commitItems(ctx, CacheKey.createClearableNegativeIntEntry().setValue((Integer) object[0]));
                break;
            }
            case 53: {
                // Code 53 reports ModuleProbe's availability check.
                return ModuleProbe.getInstance().isEitherAvailable();
            }
            case 54: {
                if (object != null && object.length > 2) {
                    // Code 54 packs a String and two Integers into a Bundle under fixed keys and
                    // passes it to ExtraStore under a fixed method name.
                    String adid = (String) object[0];
                    int jobId = (Integer) object[1];
                    int workerId = (Integer) object[2];
                    Bundle bundle2 = new Bundle();
                    bundle2.putString(decode("").intern(), adid);
                    bundle2.putInt(decode("").intern(), jobId);
                    bundle2.putInt(decode("").intern(), workerId);
                    ExtraStore.invoke(ctx, decode("").intern(), bundle2);
                }
                break;
            }
            case 55: {
                // 处理心跳参数
                if (controlParam == null || controlParam.isEmpty()) {
                    // Code 55 applies heartbeat settings from controlParam; a null or empty Bundle
                    // changes nothing.
                    break;
                }
                try {
                    Logger2.debug(LOG_TAG, decode("").intern());
                    try {
                        // Interval is clamped to the range 30 to 86400; a missing key keeps the
                        // current value. Example: 10 becomes 30 and 100000 becomes 86400.
                        int intervalTemp = controlParam.getInt(decode("").intern(), JConstants.DEFAULT_HEARTBEAT_INTERVAL);
                        if (intervalTemp < 30) {
                            intervalTemp = 30;
                        } else if (intervalTemp > 86400) {
                            intervalTemp = 86400;
                        }
                        // Written before the alarm delay is read, because the alarm floor below
                        // depends on the new interval.
                        JConstants.DEFAULT_HEARTBEAT_INTERVAL = intervalTemp;
                        Logger2.debug(LOG_TAG, decode("").intern() + intervalTemp);
                    } catch (Throwable t) {
                    }

                    try {
                        // Alarm delay is capped at 86400, then raised to at least interval plus 5.
                        // Example: interval 60 and alarm 40 give 65; with interval 86400 the floor
                        // lifts it to 86405 after the cap.
                        int alarmIntervalTemp = controlParam.getInt(decode("").intern(), JConstants.DEFAULT_ALARM_DELAY);
                        if (alarmIntervalTemp > 86400) {
                            alarmIntervalTemp = 86400;
                        }
                        if (alarmIntervalTemp < JConstants.DEFAULT_HEARTBEAT_INTERVAL + 5) {
                            alarmIntervalTemp = JConstants.DEFAULT_HEARTBEAT_INTERVAL + 5;
                        }
                        JConstants.DEFAULT_ALARM_DELAY = alarmIntervalTemp;
                        Logger2.debug(LOG_TAG, decode("").intern() + alarmIntervalTemp);
                    } catch (Throwable t) {
                    }
                    // 处理长连接算法
                    byte algorithmTemp = (byte) controlParam.getInt(decode("").intern(), -1);
                    // The byte cast wraps values above 127, so 200 becomes -56 and is ignored like
                    // the missing-key default of -1.
                    if (algorithmTemp >= 0) {
                        JConstants.tcpAlgorithm = algorithmTemp;
                        Logger2.debug(LOG_TAG, decode("").intern() + algorithmTemp);
                    }
                    // Changed only when the key is present, so an absent key keeps the current
                    // setting.
                    if (controlParam.containsKey(decode("").intern())) {
                        ReportUploader.singleReportEnabled = controlParam.getBoolean(decode("").intern());
                    }
                    // 处理ipStack类型
                    int ipStack = controlParam.getInt(decode("").intern(), -1);
                    // The checker receives the raw value, including -1 when missing; only 0 to 3
                    // change mobileNetworkAllowed, with 2 and 3 turning it off and 0 and 1 turning
                    // it on.
                    IpStackChecker.setIpStackType(ipStack);
                    if (ipStack == 2 || ipStack == 3) {
                        ReportUploader.mobileNetworkAllowed = false;
                    } else if (ipStack == 0 || ipStack == 1) {
                        ReportUploader.mobileNetworkAllowed = true;
                    }
                } catch (Throwable t) {
                }
                break;
            }
            case 56: {
                // Code 56 matches actionName against seven statistics actions and forwards each to
                // PushSA; an unmatched name does nothing.
                String resumeAction = decode("").intern();
                String pauseAction = decode("").intern();
                String killAction = decode("").intern();
                String statEnableAction = decode("").intern();
                String intervalAction = decode("").intern();
                String fragmentResumeAction = decode("").intern();
                String fragmentPauseAction = decode("").intern();

                if (resumeAction.equals(actionName)) {
                    // Resume and pause are forwarded only when
                    // JConstants.isInstrumentationHookFailed is set; kill is always forwarded.
                    if (JConstants.isInstrumentationHookFailed) {
                        PushSA.getInstance().onResume(ctx);
                    }
                } else if (pauseAction.equals(actionName)) {
                    if (JConstants.isInstrumentationHookFailed) {
                        PushSA.getInstance().onPause(ctx);
                    }
                } else if (killAction.equals(actionName)) {
                    PushSA.getInstance().onKillProcess(ctx);
                } else if (statEnableAction.equals(actionName)) {
                    // The remaining four actions need a typed first argument and do nothing
                    // without it.
                    if (null != object && object.length > 0 && object[0] instanceof Boolean) {
                        PushSA.getInstance().setStatEnable((Boolean) object[0]);
                    }
                } else if (intervalAction.equals(actionName)) {
                    if (null != object && object.length > 0 && object[0] instanceof Long) {
                        PushSA.getInstance().setInterval((Long) object[0]);
                    }
                } else if (fragmentResumeAction.equals(actionName)) {
                    if (null != object && object.length > 0 && object[0] instanceof String) {
                        PushSA.getInstance().onFragmentResume(ctx, (String) object[0]);
                    }
                } else if (fragmentPauseAction.equals(actionName)) {
                    if (null != object && object.length > 0 && object[0] instanceof String) {
                        PushSA.getInstance().onFragmentPause(ctx, (String) object[0]);
                    }
                }
                break;
            }
            case 57: {
                if (object != null && object.length > 0 && object[0] instanceof Integer) {
                    // Code 57 logs then commits the given Integer as one shared profile entry.
                    Logger2.debug(LOG_TAG, decode("").intern() + object[0]);
                    CacheStore.commitItems(ctx, CacheKey.createSharedProfileIntEntry().setValue((Integer) object[0]));
                }
                break;
            }
            case 58: {
                // Code 58 returns whether reporting is allowed, according to DataReporter.
                return DataReporter.isReportAllowed(ctx);
            }
            case 59: {
                // Codes 16, 17, 50 and 59 all go through sendWithKey, each with its own fixed
                // action.
                sendWithKey(ctx, event, controlParam, decode("").intern());
                break;
            }
            case 60: {
                // Code 60 defaults to false and a fixed package name, each replaced by a typed
                // argument at position 0 or 1 when given.
                boolean result = false;
                String packageName = decode("").intern();
                if (null != object && object.length > 0 && object[0] instanceof Boolean) {
                    result = (Boolean) object[0];
                }
                if (null != object && object.length > 1 && object[1] instanceof String) {
                    packageName = (String) object[1];
                }
                return JConstants.isAndroidQ(ctx, result, packageName);
            }
            case 61: {
                if (object != null && object.length > 6) {
                    // Code 61 needs at least seven varargs, cast in order to the types
                    // handleResult takes.
                    ReportUploader.handleResult(ctx, (Integer) object[0], (JSONObject) object[1], (byte[]) object[2],
                            (Integer) object[3], (File) object[4], (Set) object[5], (ReportCallBack) object[6]);
                }
                break;
            }
            case 62: {
                // Code 62 sends actionName and controlParam to the package named in object[0].
                if (null != object && object.length > 0) {
                    String packageName = (String) object[0];
                    ActionDispatcher.getInstance().sendAction(ctx, packageName, actionName, controlParam);
                }
                break;
            }
            case 63: {
                if (null != object && object.length > 1) {
                    String packageName = (String) object[0];
                    String dispatchReceiver = (String) object[1];
                    // Code 63 returns the Bundle that the named receiver in the given package
                    // produces.
                    Bundle result = ActionDispatcher.getInstance().dispatch(ctx, packageName, actionName, controlParam, dispatchReceiver);
                    return result;
                }
                break;
            }
            case 64: {
                if (object != null && object.length == 1 && object[0] instanceof Integer) {
                    // Code 64 needs exactly one Integer and returns JobController's state for it.
                    return JobController.getState(ctx, (Integer) object[0]);
                }
                break;
            }
            case 65: {
                if (object != null && object.length == 1 && object[0] instanceof Integer) {
                    // prepare is called before each JobController update or stop, here and in code
                    // 69.
                    JobController.prepare();
                    JobController.updateService(ctx, (Integer) object[0], "");
                }
                break;
            }
            case 66: {
                boolean keepAlive = false;
                // Code 66 ends with no changes when the varargs are missing or the first one is
                // null.
                if (null != object && object.length > 0) {
                    Boolean temps = (Boolean) object[0];
                    if (null != temps) {
                        keepAlive = temps.booleanValue();
                    } else {
                        break;
                    }
                } else {
                    break;
                }
                Logger2.debug(LOG_TAG, decode("").intern() + keepAlive);
                // The field is set before the broadcast so the Bundle carries the new value.
                enabled = keepAlive;
                Bundle bd = new Bundle();
                bd.putBoolean(decode("").intern(), enabled);
                Constants.dispatch(ctx, decode("").intern(), bd);

                // Turning keep-alive on starts an immediate timed dispatch with flag false and
                // then sends an int 1 payload; turning it off sends null through reportObject and
                // sendAction instead.
                if (keepAlive) {
                    Constants.dispatchTimed(ctx, false, 0);
                    bd = new Bundle();
                    bd.putInt(decode("").intern(), 1);
                    sendBundle(ctx, action, decode("").intern(), bd);
                } else {
                    ReportUploader.reportObject(ctx, null);
                    ReportUploader.sendAction(ctx, event, null);
                }
                break;
            }
            case 67: {
                // Code 67 returns the dispatcher-or-local enabled state from queryEnabled.
                return queryEnabled(ctx);
            }
            case 68: {
                // Code 68 makes the same ExtraStore call as queryExtra.
                Object resultBundle = ExtraStore.invoke(ctx, decode("").intern(), null);
                return resultBundle;
            }
            case 69: {
                if (object != null && object.length == 1 && object[0] instanceof Integer) {
                    JobController.prepare();
                    JobController.stopCheck(ctx, (Integer) object[0]);
                }
                break;
            }
            case 70: {
                CrashHandler handler = CrashHandler.getInstance();
                // Codes 70 and 71 act only when the crash handler state actually changes, then
                // persist the new value in one boolean cache entry; repeated calls are no-ops.
                if (!handler.enabled) {
                    handler.enabled = true;
                    Logger2.debug(handlerTag, decode("").intern());
                    Context ct = JConstants.getAppContext(ctx);
                    CacheStore.commitItems(ct, CacheKey.createTrueBooleanEntry().setValue(true));
                }
                break;
            }
            case 71: {
                CrashHandler handler = CrashHandler.getInstance();
                if (handler.enabled) {
                    Logger2.debug(handlerTag, decode("").intern());
                    handler.enabled = false;
                    Context ct = JConstants.getAppContext(ctx);
                    CacheStore.commitItems(ct, CacheKey.createTrueBooleanEntry().setValue(false));
                }
                break;
            }
            case 72: {
                // Code 72 needs exactly four varargs, with a String and two Integers first, packed
                // into a Bundle for ExtraStore.
                if (object != null && object.length == 4 && object[0] instanceof String 
                && object[1] instanceof Integer && object[2] instanceof Integer) {
                    String cause = (String) object[0];
                    int workerId = (Integer) object[1];
                    int sdkIndex = (Integer) object[2];
                    int jobId = (Integer) object[3];
                    Bundle bundle = new Bundle();
                    bundle.putString(decode("").intern(), cause);                
                    bundle.putInt(decode("").intern(), workerId);
                    bundle.putInt(decode("").intern(), sdkIndex);
                    bundle.putInt(decode("").intern(), jobId);
                    ExtraStore.invoke(ctx, decode("").intern(), bundle);
                }
                break;
            }
            };
        } catch (Throwable t) {
            // Any throwable from any case is logged with its text, and the method then falls
            // through to return null.
            Logger2.warn(LOG_TAG, decode("").intern() + t);
        }
        return null;
    }
}
