package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.channel.AlarmScheduler;

/** Woken by the alarm that AlarmScheduler sets: shows or removes the notifications that are due. */
public class SchedulerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AlarmScheduler.getInstance().reschedule(context, null);
    }
}
