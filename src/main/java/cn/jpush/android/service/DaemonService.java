package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import cn.jiguang.api.JCoreManager;

/**
 * The service other apps bind for a moment to wake this app's process (the app declares it or a
 * subclass); ComponentHelper switches it on or off. Waking starts the core.
 */
public class DaemonService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        JCoreManager.init(getApplicationContext());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new Binder();
    }
}
