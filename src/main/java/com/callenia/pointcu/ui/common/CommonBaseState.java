package com.callenia.pointcu.ui.common;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.callenia.pointcu.ui.base.BaseActivity;

/**
 * In-app web page for the partner services (Motto, Mocation); WebIntentHelper puts the page under "url".
 */
public class CommonBaseState extends BaseActivity {

    /**
     * Static, so one count is shared by every instance and outlives any single activity.
     */
    public static int s_pendingCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
