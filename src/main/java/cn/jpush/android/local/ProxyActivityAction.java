package cn.jpush.android.local;

import android.app.Activity;
import android.os.Bundle;

/** What the push module's proxy activities (the rich push page, the pop-up window) run. */
public abstract class ProxyActivityAction {

    public abstract void onCreate(Activity activity, Bundle savedInstanceState);
}
