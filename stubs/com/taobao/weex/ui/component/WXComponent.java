/*
 * Stand-in for the Weex SDK (not served): a native component with its host view, created on
 * first use from the instance's UI context.
 */
package com.taobao.weex.ui.component;

import android.content.Context;
import android.view.View;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;

public abstract class WXComponent<T extends View> {
    private final WXSDKInstance instance;
    private T hostView;

    public WXComponent(WXSDKInstance instance, WXVContainer parent, String instanceId, boolean isLazy, BasicComponentData data) {
        this(instance, parent, data);
    }

    public WXComponent(WXSDKInstance instance, WXVContainer parent, boolean isLazy, BasicComponentData data) {
        this(instance, parent, data);
    }

    public WXComponent(WXSDKInstance instance, WXVContainer parent, int type, BasicComponentData data) {
        this(instance, parent, data);
    }

    public WXComponent(WXSDKInstance instance, WXVContainer parent, BasicComponentData data) {
        this.instance = instance;
    }

    protected abstract T initComponentHostView(Context context);

    /**
     * The view is built on the first call, unlike Weex, where getHostView only returns the view
     * made earlier by createView and may be null.
     */
    public T getHostView() {
        if (hostView == null) {
            hostView = initComponentHostView(instance.getUIContext());
        }
        return hostView;
    }
}
