package com.flurry.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics SDK's FlurryAgent (the analytics service can't be had here).
 * It keeps only the number of open sessions and logs their start and end; nothing is sent.
 */
public final class FlurryAgent {

    private static final String TAG = "FlurryAgent";
    private static int openSessions;

    private FlurryAgent() {
    }

    public static synchronized void onStartSession(Context context, String apiKey) {
        openSessions++;
        Log.d(TAG, "session started (" + openSessions + " open)");
    }

    public static synchronized void onEndSession(Context context) {
        if (openSessions > 0)
            openSessions--;
        Log.d(TAG, "session ended (" + openSessions + " open)");
    }
}
