package cn.jiguang.core;

import android.content.Context;

import cn.jiguang.action2.ActionRegistry;
import cn.jiguang.api.JActionExtra;

/** Hands a common method call to the modules' extras; the first answer wins. */
public final class ActionDispatcher {

    public static Object dispatch(Context context, String action, Object data) {
        for (JActionExtra extra : ActionRegistry.actionExtras.values()) {
            Object result = extra.onCommonMethod(context, action, data);
            if (result != null) {
                return result;
            }
        }
        return null;
    }
}
