/*
 * Minimal in-app browser: start packs URL and title into the intent, and initView reads them back
 * to title the toolbar and load the page.
 */
package com.caldevan.yuexiuhui.activity;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.caldevan.yuexiuhui.R;

/**
 * Shows a web page: extras "url" and "title".
 */
public class WebActivity extends BaseActivity {

    public static void start(Context context, String url, String title) {
        context.startActivity(new Intent(context, WebActivity.class)
                .putExtra("url", url)
                .putExtra("title", title));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    protected void initView() {
        initBackToolbar(getIntent().getStringExtra("title"));
        WebView webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // Setting a WebViewClient keeps link navigation inside this WebView instead of handing it
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    protected void initData() {
    }
}
