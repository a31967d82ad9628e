/*
 * Stand-in for the Weex SDK (not served): what the host knows of a component node.
 */
package com.taobao.weex.ui.action;

public class BasicComponentData {
    public final String ref;
    public final String type;

    public BasicComponentData(String ref, String type) {
        this.ref = ref;
        this.type = type;
    }
}
