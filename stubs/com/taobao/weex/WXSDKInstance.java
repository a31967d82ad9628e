/*
 * Stand-in for the Weex SDK (a host program, not served here): one page instance with its
 * contexts. It renders no JS bundle; a page is shown as a plain view naming its URL.
 */
package com.taobao.weex;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

public class WXSDKInstance {
    private final Context context;

    public WXSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * The activity or context the page is shown in.
     */
    public Context getUIContext() {
        return context;
    }

    /**
     * Returns the view at once, unlike Weex, which hands the rendered view to a render listener.
     */
    public View renderByUrl(String url) {
        TextView view = new TextView(context);
        view.setText(url);
        return view;
    }
}
