/*
 * Exposes logging methods to Weex JavaScript through @JSMethod, with @Keep holding the class
 * through code shrinking. logD shows the message and options joined by "---" in a short toast on
 * the calling instance's context.
 */
package com.caldevan.yuexiuhui.uniplugin.log;

import android.widget.Toast;

import androidx.annotation.Keep;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;

@Keep
public class TLogWXModule extends WXModule {

    private static final String MODEL = "YXH_ANDROID";

    @JSMethod
    public void logD(String message, String options) {
        Toast.makeText(mWXSDKInstance.getContext(), message + "---" + options, Toast.LENGTH_SHORT).show();
    }

    @JSMethod
    public void logV(String message, String options) {

    }

    @JSMethod
    public void logW(String message, String options) {

    }

    @JSMethod
    public void logE(String message, String options) {

    }

}
