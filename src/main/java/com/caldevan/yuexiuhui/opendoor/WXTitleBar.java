/*
 * Weex module whose push call opens a new WeexActivity for a page URL, but only while the device
 * location service is on; otherwise it shows a toast and returns without starting anything.
 */
package com.caldevan.yuexiuhui.opendoor;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.lorlemex.bltlbrary.utils.Util;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.caldevan.yuexiuhui.MainApplication;
import com.caldevan.yuexiuhui.activity.WeexActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class WXTitleBar extends WXModule {
    @JSMethod
    public void push(String url, final JSCallback callback) {
        boolean isOpen = Util.isLocationOpen(MainApplication.getInstance());
        if (!isOpen) {
            Toast.makeText(MainApplication.getInstance(), "未开启位置信息，无法获取蓝牙列表", Toast.LENGTH_LONG).show();
            return;
        }
        // The url argument is JSON text holding a "url" key. If it is not JSON or lacks that key,
        // the exception is only printed and getUrl stays null, so the activity still starts with a
        // null extra.
        String getUrl = null;
        try {
            JSONObject jsStr = new JSONObject(url);
            getUrl = jsStr.getString("url");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.i("push", "push::" + getUrl);
        Intent mIntent = new Intent(mWXSDKInstance.getContext(), WeexActivity.class);
        // Same extra key that UniPlugin.openPage uses when it starts WeexActivity.
        mIntent.putExtra("extraUrl", getUrl);
        mWXSDKInstance.getContext().startActivity(mIntent);
    }
}
