package com.evnodor.org;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/** Shows the page named by its extras, under the title that they give. */
public class WebViewActivity extends Activity {
    // The callers' extra names are hidden; these are the ones they put.
    static final String EXTRA_TITLE = "";
    static final String EXTRA_URL = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        if (title != null) {
            setTitle(title);
        }
        WebView webView = new WebView(this);
        setContentView(webView);
        String url = getIntent().getStringExtra(EXTRA_URL);
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
