package com.urbanairship;

import android.util.Log;

/**
 * Stand-in for the push SDK's Logger (the push service can't be had here): writes to the Android log.
 */
public final class Logger {

    private Logger() {
    }

    public static void info(String message) {
        Log.i("UAirship", message);
    }
}
