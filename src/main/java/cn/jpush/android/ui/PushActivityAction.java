package cn.jpush.android.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import cn.jpush.android.cache.PushPayload;
import cn.jpush.android.channel.NotificationHelper;
import cn.jpush.android.local.ProxyActivityAction;

/** The rich push page: the web page of the message in the activity's intent; without one the activity closes. */
public class PushActivityAction extends ProxyActivityAction {

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        PushPayload payload = NotificationHelper.parseMessage(activity, activity.getIntent());
        if (payload == null || TextUtils.isEmpty(payload.webPageUrl)) {
            activity.finish();
            return;
        }
        WebView page = new WebView(activity);
        activity.setContentView(page);
        page.loadUrl(payload.webPageUrl);
    }
}
