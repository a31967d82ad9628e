/*
 * Stand-in for the Weex SDK (not served): the base of a native module; the host sets the
 * instance before it calls a @JSMethod.
 */
package com.taobao.weex.common;

import com.taobao.weex.WXSDKInstance;

public abstract class WXModule {
    public WXSDKInstance mWXSDKInstance;
}
