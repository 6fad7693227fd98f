/*
 * Callers choose the tag: one they pass in, the simple class name of a Context, or the fixed
 * AppLogger tag for events.
 */
package com.belsania.bluelightfilter.lite;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * The app's log: messages go to android.util.Log; events are also recorded through Firebase
 * Analytics.
 */
public class AppLogger {

    private static final String TAG = "AppLogger";

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void logForContext(Context context, String msg) {
        Log.d(context.getClass().getSimpleName(), msg);
    }

    public static void logEvent(Context context, String action) {
        Log.d(TAG, "event : " + action);

        Bundle params = new Bundle();
        params.putString("action", action);
        // Every action goes under one event name, with the action itself in the "action"
        // parameter.
        FirebaseAnalytics.getInstance(context).logEvent("receive_action", params);
    }
}
