/*
 * Routes messages, timeouts, run requests and events from the core service to plug-in actions kept
 * in one static name-to-action map, and gathers their flags and versions. getInstance must run
 * once before the static methods see any action, because only the private constructor fills the
 * map: it reads the name-to-class map from ActionManager, instantiates each class by reflection,
 * then adds the core service under a fixed key. Inbound messages go first to the action that sent
 * the matching pending request, else to every action that supports the command. Version strings
 * are built as one field per priority slot, joined by a one-character separator.
 */
package cn.jiguang.cache2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jiguang.api.JDispatchAction;
import cn.jiguang.boot.Constants;
import cn.jiguang.internal.ActionManager;
import cn.jiguang.log.Logger2;
import cn.jiguang.protocol.DispatchMessage;
import cn.jiguang.service.CoreService;
import cn.jiguang.sync.SyncManager;
import cn.jiguang.util2.DeviceUtils;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public final class ActionDispatcher {
    /**
     * Set once by getInstance; volatile so the double-checked lock in getInstance never hands out
     * a partly built instance.
     */
    private static volatile ActionDispatcher instance;
    private static final Object lock = new Object();
    /**
     * Registered actions by name, filled only by registerAction. A plain HashMap with no locking
     * of its own, so every loop below sees entries in unspecified order and "first match" depends
     * on that order.
     */
    public static HashMap<String, JDispatchAction> actions = new HashMap<>();

    private ActionDispatcher() {
        HashMap<String, String> actionMap = ActionManager.getActionMap();
        // instanceof is also false for null, so a missing map registers nothing, not even the core
        // service.
        if (actionMap instanceof HashMap) {
            StringBuilder append = new StringBuilder(decode("\u22f2\u98a2\ud08c\uff96\u22fc\u98ac\ud0d8\uff92\u22f2\u98b1\ud0d8\uff8c\u22fa\u98bb\ud09d\uffc5").intern());
            String sizeMessage = append.append(actionMap.size()).toString();
            Logger2.debug(decode("\u22d7\u98a8\ud08b\uff8f\u22f2\u98b5\ud09b\uff97\u22d2\u98a2\ud08c\uff96\u22fc\u98af\ud0b5\uff9e\u22fd\u98a0\ud09f\uff9a\u22e1").intern(), sizeMessage);
            // Plug-in actions go in first; the core service is registered last and is skipped if
            // its key is already taken, since registerAction keeps the first entry under a name.
            registerActions(actionMap);
            String coreClassName = CoreService.class.getCanonicalName();
            registerAction(decode("\u22d9\u9882\ud097\uff8d\u22f6").intern(), coreClassName);
        }
    }

    /**
     * Asks each action for a value under a fixed key and returns the first Byte any action gives;
     * other result types are ignored, and 0 comes back when none answers with a Byte.
     */
    public static byte getBeforeLoginByte(Context context) {
        for (Map.Entry<String, JDispatchAction> entry : actions.entrySet()) {
            JDispatchAction dispatchAction = entry.getValue();
            if (dispatchAction != null) {
                Object bf = dispatchAction.beforLogin(context, entry.getKey(), 23, decode("\u22e3\u98ad\ud099\uff8b\u22f5\u98ae\ud08a\uff92\u22e7\u98b8\ud088\uff9a").intern());
                if (bf instanceof Byte) {
                    return (Byte) bf;
                }
            }
        }
        return 0;
    }

    /** Packs a three-part version string into major << 16 | minor << 8 | patch. */
    private static int parseVersion(String sdkVersion) {
        // Null or empty input packs to 0 instead of failing.
        if (TextUtils.isEmpty(sdkVersion)) {
            return 0;
        }
        String[] verArr = sdkVersion.split(decode("\u22cf\u98ef").intern());
        // Needs at least three numeric parts: fewer parts throw on indexing, non-numbers throw
        // from parseInt. Example: parts 2, 1 and 4 give 131072 + 256 + 4 = 131332.
        return (Integer.parseInt(verArr[0]) << 16) + (Integer.parseInt(verArr[1]) << 8) + Integer.parseInt(verArr[2]);
    }

    public static ActionDispatcher getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new ActionDispatcher();
                }
            }
        }
        return instance;
    }

    /**
     * Prefers the version the named action reports; when the action is missing or reports an empty
     * version, logs why and returns the caller's version unchanged as the fallback.
     */
    public static String reportVersion(String actionName, String version) {
        JDispatchAction dispatchAction = actions.get(actionName);
        String logTag = decode("\u22d7\u98a8\ud08b\uff8f\u22f2\u98b5\ud09b\uff97\u22d2\u98a2\ud08c\uff96\u22fc\u98af\ud0b5\uff9e\u22fd\u98a0\ud09f\uff9a\u22e1").intern();
        String message;
        if (dispatchAction != null) {
            String sdkVersion = dispatchAction.getSdkVersion(actionName);
            if (!TextUtils.isEmpty(sdkVersion)) {
                return sdkVersion;
            }
            message = actionName + decode("\u22b3\u98b2\ud09c\uff94\u22b3\u98a0\ud09b\uff8b\u22fa\u98ae\ud096\uffdf\u22e0\u98a5\ud093\uff89\u22f6\u98b3\ud08b\uff96\u22fc\u98af\ud0c2").intern() + sdkVersion;
        } else {
            message = actionName + decode("\u22b3\u98b2\ud09c\uff94\u22b3\u98a0\ud09b\uff8b\u22fa\u98ae\ud096\uffdf\u22fa\u98b2\ud0d8\uff91\u22e6\u98ad\ud094").intern();
        }
        Logger2.verbose(logTag, message);
        return version;
    }

    /**
     * Null messages are logged and dropped before any lookup.
     */
    public static void onReceiveMessage(Context context, DispatchMessage msg, ByteBuffer data) {
        String logTag = decode("\u22d7\u98a8\ud08b\uff8f\u22f2\u98b5\ud09b\uff97\u22d2\u98a2\ud08c\uff96\u22fc\u98af\ud0b5\uff9e\u22fd\u98a0\ud09f\uff9a\u22e1").intern();
        if (msg == null) {
            Logger2.warn(logTag, decode("\u22d2\u98a2\ud08c\uff96\u22fc\u98af\ud0d8\uffd2\u22b3\u98a5\ud091\uff8c\u22e3\u98a0\ud08c\uff9c\u22fb\u988c\ud09d\uff8c\u22e0\u98a0\ud09f\uff9a\u22b3\u98b4\ud096\uff9a\u22eb\u98a2\ud09d\uff8f\u22e7\u98a4\ud09c\uffdf\u22be\u98e1\ud090\uff9a\u22f2\u98a5\ud0d8\uff88\u22f2\u98b2\ud0d8\uff91\u22e6\u98ad\ud094").intern());
            return;
        }
        // A pending entry under msg.rid means this message answers a request sent earlier; the
        // entry's label names the sending action.
        CacheEntry entry = PendingRequestCache.getInstance().getEntry(msg.rid);
        if (entry != null) {
            StringBuilder append = new StringBuilder(decode("\u22f7\u98a8\ud08b\uff8f\u22f2\u98a2\ud08c\uff97\u22b3\u98ac\ud08b\uff98\u22b3\u98b6\ud091\uff8b\u22fb\u98e1\ud08a\uff9a\u22e6\u98b0\ud09d\uff8c\u22e7\u98e1\ud0c2").intern());
            Logger2.debug(logTag, append.append(entry).toString());
            JDispatchAction dispatchAction = actions.get(entry.label);
            if (dispatchAction != null) {
                // The reply goes only to the action that sent the request, with the request's own
                // id so the action can pair them.
                dispatchAction.dispatchMessage(context, entry.label, msg.command, msg.version, msg.rid, entry.id, data);
            }
            Bundle bundle = new Bundle();
            bundle.putLong(decode("\u22e1\u98a8\ud09c").intern(), msg.rid);
            // Announces the reply's rid through ActionBroadcaster after dispatch, even when no
            // action was found under the label.
            ActionBroadcaster.getInstance().dispatchEvent(context, decode("\u22e7\u98a2\ud088\uffa0\u22f2\u98f6").intern(), bundle);
            return;
        }
        // Unsolicited message: offered to every action that claims the command, possibly several,
        // each getting -1 as the request id.
        for (Map.Entry<String, JDispatchAction> actionEntry : actions.entrySet()) {
            JDispatchAction action = actionEntry.getValue();
            if (action != null && action.isSupportedCMD(actionEntry.getKey(), msg.command)) {
                action.dispatchMessage(context, actionEntry.getKey(), msg.command, msg.version, msg.rid, -1L, data);
            }
        }
    }

    /**
     * Non-core names go to that action's timeout handler; the core key is handled here by command
     * number and never reaches an action.
     */
    public static void onTimeOut(Context context, String actionName, long sequnce, int cmd) {
        // An empty name also takes this branch, so it is looked up and, unless an action is
        // registered under an empty name, only logged.
        if (TextUtils.isEmpty(actionName) || !actionName.equals(decode("\u22d9\u9882\ud097\uff8d\u22f6").intern())) {
            JDispatchAction dispatchAction = actions.get(actionName);
            if (dispatchAction != null) {
                dispatchAction.dispatchTimeOutMessage(context, actionName, sequnce, cmd);
                return;
            }
            StringBuilder append = new StringBuilder(decode("\u22fd\u98ae\ud08c\uffdf\u22f5\u98ae\ud08d\uff91\u22f7\u98e1\ud09c\uff96\u22e0\u98b1\ud099\uff8b\u22f0\u98a9\ud0d8\uff9e\u22f0\u98b5\ud091\uff90\u22fd\u98e1\ud09a\uff86\u22b3\u98b2\ud09c\uff94\u22e7\u98b8\ud088\uff9a\u22a9").intern());
            Logger2.warn(decode("\u22d7\u98a8\ud08b\uff8f\u22f2\u98b5\ud09b\uff97\u22d2\u98a2\ud08c\uff96\u22fc\u98af\ud0b5\uff9e\u22fd\u98a0\ud09f\uff9a\u22e1").intern(), append.append(actionName).toString());
        } else if (cmd == 26) {
            ReportCenter.getInstance().discard(sequnce);
        } else if (cmd == 30 || cmd == 32) {
            SyncManager.getInstance().onEvent(context, cmd);
        }
    }

    /**
     * Null bundle and empty name are rejected with a warning before any lookup.
     */
    public static void runAction(Context context, String actionName, Bundle bundle) {
        String logTag = decode("\u22d7\u98a8\ud08b\uff8f\u22f2\u98b5\ud09b\uff97\u22d2\u98a2\ud08c\uff96\u22fc\u98af\ud0b5\uff9e\u22fd\u98a0\ud09f\uff9a\u22e1").intern();
        if (bundle == null) {
            Logger2.warnDirect(logTag, decode("\u22e1\u98b4\ud096\uffdf\u22f2\u98a2\ud08c\uff96\u22fc\u98af\ud0d8\uff9d\u22e6\u98af\ud09c\uff93\u22f6\u98e1\ud091\uff8c\u22b3\u98af\ud08d\uff93\u22ff").intern());
            return;
        }
        if (TextUtils.isEmpty(actionName)) {
            Logger2.warnDirect(logTag, decode("\u22e1\u98b4\ud096\uffdf\u22f2\u98a2\ud08c\uff96\u22fc\u98af\ud0d8\uff8c\u22f7\u98aa\ud08c\uff86\u22e3\u98a4\ud0d8\uff96\u22e0\u98e1\ud09d\uff92\u22e3\u98b5\ud081").intern());
            return;
        }
        String coreName = decode("\u22d9\u9882\ud097\uff8d\u22f6").intern();
        // Any non-empty substring of the core key, such as its first letter alone, is widened to
        // the full key, so short forms reach the core service.
        if (coreName.contains(actionName)) {
            actionName = coreName;
        }
        JDispatchAction dispatchAction = actions.get(actionName);
        if (dispatchAction == null) {
            StringBuilder append = new StringBuilder(decode("\u22f7\u98a8\ud08b\uff8f\u22f2\u98a2\ud08c\uff97\u22b3\u98a0\ud09b\uff8b\u22fa\u98ae\ud096\uffdf\u22fa\u98b2\ud0d8\uff91\u22e6\u98ad\ud094\uffdf\u22f1\u98b8\ud0d8\uff8c\u22f7\u98aa\ud08c\uff86\u22e3\u98a4\ud0c2").intern());
            Logger2.warnDirect(logTag, append.append(actionName).toString());
            return;
        }
        // The action receives its run target as a string read from the bundle under a fixed key,
        // plus the whole bundle.
        dispatchAction.onActionRun(context, actionName, bundle.getString(decode("\u22fa\u98af\ud08c\uff9a\u22e1\u98af\ud099\uff93\u22cc\u98a0\ud09b\uff8b\u22fa\u98ae\ud096").intern()), bundle);
    }

    /**
     * Null and empty maps log a warning and register nothing; otherwise each pair goes through
     * registerAction in the map's own order.
     */
    private void registerActions(HashMap<String, String> listActions) {
        if (listActions == null || listActions.isEmpty()) {
            Logger2.warn(decode("\u22d7\u98a8\ud08b\uff8f\u22f2\u98b5\ud09b\uff97\u22d2\u98a2\ud08c\uff96\u22fc\u98af\ud0b5\uff9e\u22fd\u98a0\ud09f\uff9a\u22e1").intern(), decode("\u22fa\u98af\ud091\uff8b\u22b3\u98ac\ud099\uff8f\u22b3\u98a8\ud08b\uffdf\u22f6\u98ac\ud088\uff8b\u22ea").intern());
            return;
        }
        for (Map.Entry<String, String> entro : listActions.entrySet()) {
            registerAction(entro.getKey(), entro.getValue());
        }
    }

    /**
     * Returns false at the first action whose check fails, and true when all pass or none exist.
     * The version argument is not passed on: each action is checked with 0.
     */
    public static boolean checkAllActions(int version) {
        String logTag = decode("\u22d7\u98a8\ud08b\uff8f\u22f2\u98b5\ud09b\uff97\u22d2\u98a2\ud08c\uff96\u22fc\u98af\ud0b5\uff9e\u22fd\u98a0\ud09f\uff9a\u22e1").intern();
        for (Map.Entry<String, JDispatchAction> entro : actions.entrySet()) {
            JDispatchAction action = entro.getValue();
            if (action != null) {
                try {
                    StringBuilder append = new StringBuilder(decode("\u22fa\u98b2\ud0b9\uff93\u22ff\u98ae\ud08f\uffbe\u22f0\u98b5\ud091\uff90\u22fd\u98e1\ud099\uff9c\u22e7\u98a8\ud097\uff91\u22c7\u98b8\ud088\uff9a\u22a9").intern());
                    // checkAction runs once for this log line and again for the decision, so an
                    // action sees two calls per pass.
                    Logger2.debugDirect(logTag, append.append(0).append(decode("\u22bf\u98b2\ud09c\uff94\u22e7\u98b8\ud088\uff9a\u22a9").intern()).append(entro.getKey()).append(decode("\u22bf\u98a0\ud09b\uff8b\u22fa\u98ae\ud096\uffc5").intern()).append(action.checkAction(entro.getKey(), 0)).toString());
                    if (!action.checkAction(entro.getKey(), 0)) {
                        return false;
                    }
                } catch (Throwable th) {
                    StringBuilder append2 = new StringBuilder(decode("\u22fa\u98b2\ud0b9\uff93\u22ff\u98ae\ud08f\uffbe\u22f0\u98b5\ud091\uff90\u22fd\u98e1\ud09d\uff8d\u22e1\u98ae\ud08a\uffc5").intern());
                    Logger2.warn(logTag, append2.append(th.getMessage()).toString());
                }
            }
        }
        return true;
    }

    /**
     * Returns the version of the first action, in map order, whose registration priority equals
     * the argument, or an empty string when none does.
     */
    public static String getSdkVersionByPriority(int regPriority) {
        for (Map.Entry<String, JDispatchAction> entry : actions.entrySet()) {
            JDispatchAction dispatchAction = entry.getValue();
            if (dispatchAction != null && dispatchAction.getRegPriority(entry.getKey()) == regPriority) {
                return dispatchAction.getSdkVersion(entry.getKey());
            }
        }
        return "";
    }

    /**
     * Same lookup as getBeforeLoginByte with a different key, returning the first String answer or
     * an empty string.
     */
    public static String getBeforeLoginString(Context context) {
        for (Map.Entry<String, JDispatchAction> entry : actions.entrySet()) {
            JDispatchAction dispatchAction = entry.getValue();
            if (dispatchAction != null) {
                Object bf = dispatchAction.beforLogin(context, entry.getKey(), 23, decode("\u22e3\u98ad\ud099\uff8b\u22f5\u98ae\ud08a\uff92\u22e1\u98a4\ud09f\uff96\u22f7").intern());
                if (bf instanceof String) {
                    return (String) bf;
                }
            }
        }
        return "";
    }

    /**
     * ORs every action's registration flag together. Example: flags 0x01 and 0x04 from two actions
     * give 0x05; zero flags change nothing.
     */
    public static short getRegFlags() {
        short retFlags = (short) 0;
        for (Map.Entry<String, JDispatchAction> entry : actions.entrySet()) {
            JDispatchAction dispatchAction = entry.getValue();
            if (dispatchAction != null) {
                short rf = dispatchAction.getRegFlag(entry.getKey());
                if (rf != (short) 0) {
                    retFlags = (short) (rf | retFlags);
                }
            }
        }
        return retFlags;
    }

    /**
     * Registers only when the class name is non-empty and the name is still free, so the first
     * class registered under a name wins and later ones are ignored.
     */
    private static void registerAction(String name, String actionName) {
        StringBuilder append = new StringBuilder(decode("\u22f2\u98a5\ud09c\uffbe\u22f0\u98b5\ud091\uff90\u22fd\u98e1\ud08c\uff86\u22e3\u98a4\ud0c2").intern()).append(name).append(decode("\u22bf\u98a0\ud09b\uff8b\u22fa\u98ae\ud096\uffc5").intern());
        String logTag = decode("\u22d7\u98a8\ud08b\uff8f\u22f2\u98b5\ud09b\uff97\u22d2\u98a2\ud08c\uff96\u22fc\u98af\ud0b5\uff9e\u22fd\u98a0\ud09f\uff9a\u22e1").intern();
        Logger2.debug(logTag, append.append(actionName).toString());
        if (!TextUtils.isEmpty(actionName)) {
            if (!actions.containsKey(name)) {
                try {
                    // Needs a public no-argument constructor; a missing class or failed
                    // construction lands in the catch below.
                    Object object = Class.forName(actionName).newInstance();
                    if (object instanceof JDispatchAction) {
                        actions.put(name, (JDispatchAction) object);
                        Logger2.debug(logTag, new StringBuilder(decode("\u22f2\u98a2\ud08c\uff96\u22fc\u98af\ud0d8\uff96\u22fd\u98a8\ud08c\uffc5").intern()).append(object.getClass().getName()).toString());
                        return;
                    }
                    // A class that loads but is not a JDispatchAction is dropped with a warning.
                    Logger2.warn(logTag, decode("\u22e7\u98a9\ud091\uff8c\u22b3\u98a0\ud09b\uff8b\u22fa\u98ae\ud096\uffdf\u22fa\u98b2\ud0d8\uff91\u22fc\u98b5\ud0d8\uff9e\u22b3\u988b\ud0bc\uff96\u22e0\u98b1\ud099\uff8b\u22f0\u98a9\ud0b9\uff9c\u22e7\u98a8\ud097\uff91\u22bf\u98b1\ud094\uff9a\u22f2\u98b2\ud09d\uffdf\u22f0\u98a9\ud09d\uff9c\u22f8\u98e1\ud099\uff91\u22f7\u98e1\ud09d\uff87\u22e7\u98a4\ud096\uff9b\u22e0\u98e1\ud0b2\uffbb\u22fa\u98b2\ud088\uff9e\u22e7\u98a2\ud090\uffbe\u22f0\u98b5\ud091\uff90\u22fd").intern());
                } catch (Throwable t) {
                    // Any Throwable from loading or instantiation is logged and swallowed, so a
                    // bad entry never stops the rest of registration.
                    StringBuilder append2 = new StringBuilder(decode("\u22b0\u98b4\ud096\uff9a\u22eb\u98a2\ud09d\uff8f\u22e7\u98a4\ud09c\uffdf\u22be\u98e1\ud091\uff91\u22e0\u98b5\ud099\uff91\u22f0\u98a4\ud0d8").intern());
                    Logger2.warnDirect(logTag, append2.append(actionName).append(decode("\u22b3\u98a2\ud094\uff9e\u22e0\u98b2\ud0d8\uff99\u22f2\u98a8\ud094\uff9a\u22f7\u98fb").intern()).append(t).toString());
                }
            } else {
                Logger2.debug(logTag, decode("\u22fb\u98a0\ud08b\uffdf\u22e0\u98a0\ud095\uff9a\u22b3\u98b5\ud081\uff8f\u22f6\u98e1\ud099\uff9c\u22e7\u98a8\ud097\uff91").intern());
            }
        }
    }

    /**
     * Same OR over all actions as getRegFlags, but using each action's login flag.
     */
    public static short getLoginFlags() {
        short retFlags = (short) 0;
        for (Map.Entry<String, JDispatchAction> entry : actions.entrySet()) {
            JDispatchAction dispatchAction = entry.getValue();
            if (dispatchAction != null) {
                short lf = dispatchAction.getLoginFlag(entry.getKey());
                if (lf != (short) 0) {
                    retFlags = (short) (lf | retFlags);
                }
            }
        }
        return retFlags;
    }

    /**
     * Builds one version per priority slot from 0 up to the highest priority, always at least 3,
     * joined by a one-char separator. A slot with no action stays empty. Example: with maxPriority
     * 4 there are five fields, with field 3 holding Constants.sdkVersion. Unlike the other loops,
     * this one assumes no null values in the map.
     */
    public static String getSdkVersions() {
        // Starts at 3 so slot 3, which holds this SDK's version, is always present.
        short maxPriority = (short) 3;
        for (Map.Entry<String, JDispatchAction> entry : actions.entrySet()) {
            // Calls getRegPriority on every value with no null check, unlike the other loops.
            short tmp = entry.getValue().getRegPriority(entry.getKey());
            if (maxPriority < tmp) {
                maxPriority = tmp;
            }
        }
        String logTag = decode("\u22d7\u98a8\ud08b\uff8f\u22f2\u98b5\ud09b\uff97\u22d2\u98a2\ud08c\uff96\u22fc\u98af\ud0b5\uff9e\u22fd\u98a0\ud09f\uff9a\u22e1").intern();
        StringBuilder append = new StringBuilder(decode("\u22fe\u98a0\ud080\uffdf\u22e1\u98a4\ud09f\uffdf\u22e3\u98b3\ud091\uff90\u22e1\u98a8\ud08c\uff86\u22a9").intern());
        Logger2.debug(logTag, append.append(maxPriority).toString());
        String sdkVerStr = "";
        for (int i = 0; i <= maxPriority; i++) {
            // The one-character separator, appended after every slot and trimmed once at the end.
            String tmpStr = decode("\u22ef").intern();
            // Priority slot 3 always holds this SDK's own version.
            if (i == 3) {
                sdkVerStr = sdkVerStr + Constants.sdkVersion;
            } else {
                // Takes the first action in map order with this priority; an empty slot adds
                // nothing before its separator. Example: maxPriority 3 and one action at priority
                // 1 with version v give empty, v, empty, core.
                for (Map.Entry<String, JDispatchAction> entry2 : actions.entrySet()) {
                    JDispatchAction action = entry2.getValue();
                    if (action.getRegPriority(entry2.getKey()) == i) {
                        sdkVerStr = sdkVerStr + action.getSdkVersion(entry2.getKey());
                        break;
                    }
                }
            }
            sdkVerStr = sdkVerStr + tmpStr;
        }
        // Drops the trailing separator; the string is never empty here because at least four
        // separators were added.
        return sdkVerStr.substring(0, sdkVerStr.length() - 1);
    }

    /**
     * Builds packed integer versions: this SDK's own version first, then one field per log
     * priority from 1 up to the highest any action reports.
     */
    public static String getLogVersions() {
        int coreVersion = parseVersion(Constants.sdkVersion);
        String separator = decode("\u22ef").intern();
        String sdkVerStr = coreVersion + separator;
        // Starts at 0, so with no action above priority 0 the loop is skipped and the result is
        // the core version alone.
        short maxPriority = (short) 0;
        for (Map.Entry<String, JDispatchAction> entry : actions.entrySet()) {
            short tmpPriority = entry.getValue().getLogPriority(entry.getKey());
            if (maxPriority < tmpPriority) {
                maxPriority = tmpPriority;
            }
        }
        String logTag = decode("\u22d7\u98a8\ud08b\uff8f\u22f2\u98b5\ud09b\uff97\u22d2\u98a2\ud08c\uff96\u22fc\u98af\ud0b5\uff9e\u22fd\u98a0\ud09f\uff9a\u22e1").intern();
        StringBuilder append = new StringBuilder(decode("\u22fe\u98a0\ud080\uffdf\u22ff\u98ae\ud09f\uff96\u22fd\u98e1\ud088\uff8d\u22fa\u98ae\ud08a\uff96\u22e7\u98b8\ud0c2").intern());
        Logger2.debug(logTag, append.append(maxPriority).toString());
        int i = 1;
        while (i <= maxPriority) {
            for (Map.Entry<String, JDispatchAction> entry2 : actions.entrySet()) {
                JDispatchAction action = entry2.getValue();
                if (action.getLogPriority(entry2.getKey()) == i) {
                    // First action in map order with this log priority, its version packed by
                    // parseVersion; an empty version packs to 0, and an empty slot stays blank.
                    sdkVerStr = sdkVerStr + parseVersion(action.getSdkVersion(entry2.getKey()));
                    break;
                }
            }
            sdkVerStr = sdkVerStr + separator;
            i++;
        }
        // Removes the separator left after the last field.
        return sdkVerStr.substring(0, sdkVerStr.length() - 1);
    }

    /** Decodes an obfuscated string literal. */
    private static String decode(String str) {
        // Works per character by position: positions 0 to 2 within each group of four are XORed
        // with a constant, position 3 is bitwise inverted. The cast to char keeps only the low 16
        // bits, so the constants act as 0x2293, 0x98c1 and 0xd0f8.
        StringBuilder sb = new StringBuilder();
        char[] cs = str.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            switch (i % 4) {
                case 0:
                    sb.append((char) (cs[i] ^ 0x32293));
                    break;
                case 1:
                    sb.append((char) (cs[i] ^ 0x580f98c1));
                    break;
                case 2:
                    sb.append((char) (cs[i] ^ 0xea54d0f8));
                    break;
                default:
                    sb.append((char) (~cs[i]));
                    break;
            }
        }
        return sb.toString();
    }

    /**
     * First passes the event to every registered action, then may broadcast a summary inside this
     * app's own package.
     */
    public final void notifyEvent(Context context, int event, int remoteErrorCode, String packageName) {
        for (Map.Entry<String, JDispatchAction> actionEntry : actions.entrySet()) {
            JDispatchAction action = actionEntry.getValue();
            if (action != null) {
                action.onEvent(context, actionEntry.getKey(), event, remoteErrorCode, packageName);
            }
        }
        try {
            String resultAction = decode("\u22f0\u98af\ud0d6\uff95\u22e3\u98b4\ud08b\uff97\u22bd\u98a0\ud096\uff9b\u22e1\u98ae\ud091\uff9b\u22bd\u98a8\ud096\uff8b\u22f6\u98af\ud08c\uffd1\u22d0\u988e\ud0b6\uffb1\u22d6\u9882\ud0ac\uffb6\u22dc\u988f").intern();
            String eventAction = decode("\u22f0\u98af\ud0d6\uff95\u22e3\u98b4\ud08b\uff97\u22bd\u98a0\ud096\uff9b\u22e1\u98ae\ud091\uff9b\u22bd\u98a8\ud096\uff8b\u22f6\u98af\ud08c\uffd1\u22c1\u9884\ud0bf\uffb6\u22c0\u9895\ud0aa\uffbe\u22c7\u9888\ud0b7\uffb1").intern();
            Intent intent = null;
            // Event 0 with error 0 sends one broadcast carrying the package name as an extra.
            if (event == 0 && remoteErrorCode == 0) {
                intent = new Intent(eventAction);
                intent.putExtra(decode("\u22f0\u98af\ud0d6\uff95\u22e3\u98b4\ud08b\uff97\u22bd\u98a0\ud096\uff9b\u22e1\u98ae\ud091\uff9b\u22bd\u9893\ud0bd\uffb8\u22da\u9892\ud0ac\uffad\u22d2\u9895\ud0b1\uffb0\u22dd\u989e\ud0b1\uffbb").intern(), packageName);
            } else if (event == -1 || event == 1) {
                intent = new Intent(resultAction);
                String resultExtraKey = decode("\u22f0\u98af\ud0d6\uff95\u22e3\u98b4\ud08b\uff97\u22bd\u98a0\ud096\uff9b\u22e1\u98ae\ud091\uff9b\u22bd\u9882\ud0b7\uffb1\u22dd\u9884\ud0bb\uffab\u22da\u988e\ud0b6\uffa0\u22d0\u9889\ud0b9\uffb1\u22d4\u9884").intern();
                if (event == -1) {
                    intent.putExtra(resultExtraKey, false);
                } else {
                    intent.putExtra(resultExtraKey, true);
                }
            }
            if (intent != null) {
                String packageNameLocal = context.getPackageName();
                // Setting both category and package to the app's own name keeps the broadcast
                // within this app.
                intent.addCategory(packageNameLocal);
                intent.setPackage(packageNameLocal);
                DeviceUtils.sendBroadcastSafely(context, intent);
            }
        } catch (Throwable e) {
            StringBuilder append = new StringBuilder(decode("\u22e0\u98a4\ud096\uff9b\u22c7\u98ae\ud0b7\uff93\u22f7\u9891\ud08d\uff8c\u22fb\u9894\ud08b\uff9a\u22e1\u98e1\ud09e\uff9e\u22fa\u98ad\ud09d\uff9b\u22a9").intern());
            Logger2.warn(decode("\u22d7\u98a8\ud08b\uff8f\u22f2\u98b5\ud09b\uff97\u22d2\u98a2\ud08c\uff96\u22fc\u98af\ud0b5\uff9e\u22fd\u98a0\ud09f\uff9a\u22e1").intern(), append.append(e.getMessage()).toString());
        }
    }
}
