/*
 * Exposes toast(msg) to Weex scripts, which shows msg as a short Android toast on the UI thread
 * using the calling instance's context.
 */
package com.caldevan.uniplugin.toast;

import android.widget.Toast;

import androidx.annotation.Keep;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;

@Keep
public class ToastWXModule extends WXModule {

    @JSMethod(uiThread = true)
    public void toast(String msg) {
        Toast.makeText(mWXSDKInstance.getContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
