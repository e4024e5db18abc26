/*
 * A single shared instance turns a URL into an intent for WebViewActivity and starts it from the
 * given activity.
 */
package com.evnodor.org;

import android.app.Activity;
import android.content.Intent;

/** Opens links from the consent screens in {@link WebViewActivity}. */
public class ShadowNetwork {
    private static final ShadowNetwork INSTANCE = new ShadowNetwork();

    public static ShadowNetwork sharedInstance() {
        return INSTANCE;
    }

    public void jump(Activity activity, String url) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        // The URL travels under the extra that WebViewActivity reads back in onCreate.
        intent.putExtra(WebViewActivity.EXTRA_URL, url);
        activity.startActivity(intent);
    }
}
