package cn.jiguang.internal;

import android.content.Context;
import android.content.Intent;

import cn.jiguang.api.JDispatchAction;
import cn.jiguang.cache2.ActionDispatcher;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/** The SDK modules added to the core: their dispatch actions' class names by SDK type. */
public final class ActionManager {

    private static final ActionManager instance = new ActionManager();
    private static final HashMap<String, String> actionMap = new HashMap<>();

    public static ActionManager getInstance() {
        return instance;
    }

    /** Read once by ActionDispatcher, which creates the actions. */
    public static HashMap<String, String> getActionMap() {
        return actionMap;
    }

    public static synchronized void addAction(String sdkType, String className) {
        actionMap.put(sdkType, className);
    }

    /** Adds each module's version under its SDK type, as the reports carry them. */
    public void wrapSdkVersionInfo(JSONObject json) {
        for (Map.Entry<String, JDispatchAction> e : ActionDispatcher.actions.entrySet()) {
            try {
                json.put(e.getKey(), e.getValue().getSdkVersion(e.getKey()));
            } catch (Exception ignored) {
            }
        }
    }

    /** Hands an intent that reached the core to the module of this SDK type. */
    public void handleMessage(Context context, String sdkType, Object message) {
        JDispatchAction action = sdkType == null ? null : ActionDispatcher.actions.get(sdkType);
        if (action != null && message instanceof Intent) {
            Intent intent = (Intent) message;
            action.onActionRun(context, sdkType, intent.getAction(), intent.getExtras());
        }
    }

    public Map<String, String> loadPInfo() {
        return actionMap;
    }
}
