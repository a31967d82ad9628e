/*
 * Weex component that renders a plain Android TextView and lets templates set its text, colour,
 * size and alignment through the infotext, colortext, sizetext and locationtext attributes. Weex
 * creates the view through initComponentHostView, and each annotated setter writes straight to
 * that view when its attribute is set.
 */
package com.caldevan.yuexiuhui.opendoor;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;

public class RichText extends WXComponent<TextView> {

    /**
     * Each constructor forwards its arguments unchanged to the matching WXComponent constructor.
     */
    public RichText(WXSDKInstance instance, WXVContainer parent, String instanceId, boolean isLazy, BasicComponentData basicComponentData) {
        super(instance, parent, instanceId, isLazy, basicComponentData);
    }

    public RichText(WXSDKInstance instance, WXVContainer parent, boolean isLazy, BasicComponentData basicComponentData) {
        super(instance, parent, isLazy, basicComponentData);
    }

    public RichText(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    public RichText(WXSDKInstance instance, WXVContainer parent, int type, BasicComponentData basicComponentData) {
        super(instance, parent, type, basicComponentData);
    }


    @Override
    protected TextView initComponentHostView(@NonNull Context context) {

        return new TextView(context);
    }

    @WXComponentProp(name = "infotext")
    public void text(String message) {
        Log.i("loadView", "weextext telNumber:::" + message);
        getHostView().setText(message);
    }

    /**
     * Expects a hex colour without the leading hash, e.g. "ff0000" becomes "#ff0000" (red). A
     * value that already starts with # or is not a colour makes Color.parseColor throw
     * IllegalArgumentException.
     */
    @WXComponentProp(name = "colortext")
    public void color(String colortext) {
        Log.i("loadView", "weextext color:::" + colortext);
        getHostView().setTextColor(Color.parseColor("#"+colortext));


    }

    /**
     * The int is applied in sp, the default unit of TextView.setTextSize, e.g. 16 gives 16sp text.
     */
    @WXComponentProp(name = "sizetext")
    public void size(int sizetext) {
        Log.i("loadView", "weextext color:::" + sizetext);
        getHostView().setTextSize(sizetext);
    }

    /**
     * Matches only the exact lowercase values left, center and right, and center centres both
     * horizontally and vertically. Any other value, including null, leaves the current gravity
     * unchanged.
     */
    @WXComponentProp(name = "locationtext")
    public void location(String loca) {
        Log.i("loadView", "weextext location:::" + loca);
        if ("left".equals(loca)) {
            //居左
            Log.i("loadView", "weextext location22:::" + loca);
            getHostView().setGravity(Gravity.LEFT);
        } else if ("center".equals(loca)) {
            //对齐
            Log.i("loadView", "weextext location33:::" + loca);
            getHostView().setGravity(Gravity.CENTER);
        } else if ("right".equals(loca)) {
            //居右
            Log.i("loadView", "weextext location444:::" + loca);
            getHostView().setGravity(Gravity.RIGHT);
        }

    }

    /**
     * Converts pixels to sp by dividing by the scaled density and adding 0.5 before truncating, so
     * positive values round to the nearest whole number: 45px at scaledDensity 2.0 gives 22.5 +
     * 0.5 = 23.
     */
    public int px2sp(Context context, float pxValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale + 0.5f);
    }
}
