package cn.jiguang.api;

import android.content.Context;

/** A module's answer to the core's common method calls (cn.jiguang.cache2.ExtraStore), kept by
 *  cn.jiguang.action2.ActionRegistry. */
public abstract class JActionExtra {

    /** The answer to the named method, or null where the module has none. */
    public abstract Object onCommonMethod(Context context, String method, Object arg);
}
