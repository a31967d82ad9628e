/*
 * String values for an event's type and its sub type; TYPE_BOOT and SUB_TYPE_BOOT hold the same
 * value, "boot".
 */
package com.caldevan.usagestats;

import androidx.annotation.Keep;

@Keep
public class EventConstants {
    public static final String TYPE_PAGE = "page";
    public static final String TYPE_EVENT = "event";
    public static final String TYPE_BOOT = "boot";
    public static final String SUB_TYPE_BOOT = "boot";
    public static final String SUB_TYPE_USER = "user";
    public static final String SUB_TYPE_VIEW = "view";
}
