/*
 * Opens WebActivity from the given context, passing the title and url as intent extras under the
 * keys "title" and "url".
 */
package com.caldevan.yuexiuhui.uniplugin.webview;

import android.content.Context;
import android.content.Intent;

import com.caldevan.yuexiuhui.activity.WebActivity;

public class WebWXModule {


    public void openWebView(Context context, String title, String url) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }
}
