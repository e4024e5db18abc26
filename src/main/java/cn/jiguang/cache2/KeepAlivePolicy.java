package cn.jiguang.cache2;

import android.content.Context;

import cn.jpush.android.cache2.PushSwitch;

/** Whether the push connection is to be kept: not while the app has stopped push. */
final class KeepAlivePolicy {
    private static final KeepAlivePolicy INSTANCE = new KeepAlivePolicy();

    static KeepAlivePolicy getInstance() {
        return INSTANCE;
    }

    boolean isAllowed(Context context) {
        return !PushSwitch.isPushStopped(context);
    }
}
