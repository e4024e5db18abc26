package cn.jiguang.internal;

import android.content.Context;
import android.os.Bundle;

/** The core's handler of the SDK modules' calls: a direct action, a named method, or a numbered event. */
public abstract class JCoreHelperAction {

    public abstract Bundle directHandle(Context context, String actionName, String control, Bundle bundle);

    public abstract Object onCommonMethod(Context context, String method, Object arg);

    public abstract Object onEvent(Context context, String sdkType, int event, String action, Bundle bundle,
            Object... args);
}
