package com.appsflyer;

import android.content.Context;

/** Stand-in for the AppsFlyer tracking SDK: nothing is tracked here, so each call does nothing. */
public class AppsFlyerLib {

    public static void setAppsFlyerKey(String key) {
    }

    public static void setCurrencyCode(String currencyCode) {
    }

    public static void sendTracking(Context context) {
    }
}
