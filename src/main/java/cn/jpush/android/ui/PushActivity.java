package cn.jpush.android.ui;

import android.app.Activity;
import android.os.Bundle;

import cn.jpush.android.local.JPushAction;

/** Shows a rich push message; what it shows comes from the push module's PushActivityAction. */
public class PushActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JPushAction.getInstance().getPushActivity(this).onCreate(this, savedInstanceState);
    }
}
