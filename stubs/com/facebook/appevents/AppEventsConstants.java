/*
 * Stand-in for the Facebook SDK (a sign-in service, not rebuilt): app event names.
 */
package com.facebook.appevents;

public class AppEventsConstants {
    public static final String EVENT_NAME_PURCHASED = "fb_mobile_purchase";
    public static final String EVENT_NAME_ACTIVATED_APP = "fb_mobile_activate_app";
    public static final String EVENT_PARAM_CONTENT_ID = "fb_content_id";
}
