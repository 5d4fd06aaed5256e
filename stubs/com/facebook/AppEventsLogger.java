package com.facebook;

import android.content.Context;

/** Stand-in for the Facebook SDK 3 app events: nothing is logged to Facebook here. */
public class AppEventsLogger {

    public static void activateApp(Context context, String applicationId) {
    }
}
