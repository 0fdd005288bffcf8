package com.urbanairship;

import android.app.Application;
import android.content.Context;

/**
 * Stand-in for the push SDK's UAirship (the push service can't be had here): remembers the
 * application that took off, for PushManager.
 */
public final class UAirship {

    private static Context applicationContext;

    private UAirship() {
    }

    public static void takeOff(Application application, AirshipConfigOptions configOptions) {
        applicationContext = application.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }
}
