package com.urbanairship;

import android.content.Context;

/**
 * Stand-in for the push SDK's AirshipConfigOptions (the push service can't be had here).
 * The stand-in needs no keys, so the options hold nothing.
 */
public class AirshipConfigOptions {

    public static AirshipConfigOptions loadDefaultOptions(Context context) {
        return new AirshipConfigOptions();
    }
}
