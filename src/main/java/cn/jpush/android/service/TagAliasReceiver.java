package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.tagalias.CallBackManager;

/** Registered by CallBackManager while tag/alias calls wait for their answer; hands each answer on to it. */
public class TagAliasReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            CallBackManager.getInstance().onBroadcast(context, intent);
        }
    }
}
