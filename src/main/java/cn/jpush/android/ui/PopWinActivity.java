package cn.jpush.android.ui;

import android.app.Activity;
import android.os.Bundle;

import cn.jpush.android.local.JPushAction;

/** Shows a rich push message in a pop-up window; what it shows comes from PopWinActivityAction. */
public class PopWinActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JPushAction.getInstance().getPopWinActivity(this).onCreate(this, savedInstanceState);
    }
}
