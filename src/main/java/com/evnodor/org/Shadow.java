package com.evnodor.org;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import cn.jiguang.api.JCoreManager;

/**
 * Holds the activities that the consent screens act on, shows its web view over the activity
 * that starts the app, and opens the consent screens over the main activity.
 */
public class Shadow {
    private static final Shadow INSTANCE = new Shadow();

    private Activity mainActivity;
    private Activity currentContainerActivity;

    public static Shadow sharedInstance() {
        return INSTANCE;
    }

    /** Starts the push SDK and shows the web view in the given activity, which becomes the current container. */
    public void showWebView(Activity activity) {
        currentContainerActivity = activity;
        JCoreManager.init(activity);
        activity.setContentView(new WebView(activity));
    }

    /** Records the main activity and opens the notice, disclaimer and privacy consent over it. */
    public void setMainActivity(Activity activity) {
        mainActivity = activity;
        currentContainerActivity = activity;
        activity.startActivity(new Intent(activity, ShadowFeedbackActivity.class));
        activity.startActivity(new Intent(activity, ShadowDisclaimerActivity.class));
        activity.startActivity(new Intent(activity, top.ixvoza.machinedesign.ShadowPermisionActivity.class));
    }

    public Activity getMainActivity() {
        return mainActivity;
    }

    public Activity getCurrentContainerActivity() {
        return currentContainerActivity;
    }
}
