package cn.jpush.android.service;

import android.app.Activity;
import android.os.Bundle;

import cn.jpush.android.local.JPushAction;

/** Opened by a click on (or the removal of) a push notification: hands the intent to the push module and closes. */
public class JNotifyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JPushAction.getInstance().handleNotificationIntent(this, getIntent());
        finish();
    }
}
