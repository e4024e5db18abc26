package cn.jiguang.events;

import android.content.Context;

import cn.jiguang.cache.CacheManager;

/** Told of each log-in: the reports cached while there was no connection go out. */
public final class LoginNotifier {
    private static final LoginNotifier INSTANCE = new LoginNotifier();

    public static LoginNotifier getInstance() {
        return INSTANCE;
    }

    public void notifyLogin(Context context) {
        CacheManager.uploadPendingCache(context);
    }
}
