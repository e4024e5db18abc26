package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jiguang.api.JCoreManager;

/** The core's receiver: the broadcasts it gets go to the core (event 31). */
public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        JCoreManager.onEvent(context, null, 31, null, null, intent);
    }
}
