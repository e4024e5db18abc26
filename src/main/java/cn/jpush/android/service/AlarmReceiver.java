package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jiguang.cache2.ReportDispatcher;

/** Woken by the keep-alive alarm that cn.jiguang.cache2.AlarmScheduler sets: the heartbeat runs again. */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ReportDispatcher.getInstance().checkHeartbeat(context.getApplicationContext(), true);
    }
}
