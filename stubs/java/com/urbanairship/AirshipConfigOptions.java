package com.urbanairship;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

/**
 * Stand-in for the push SDK's AirshipConfigOptions (the push service can't be had here).
 * Holds the properties of assets/airshipconfig.properties when the app ships that file.
 */
public class AirshipConfigOptions {

    final Properties properties = new Properties();

    public static AirshipConfigOptions loadDefaultOptions(Context context) {
        AirshipConfigOptions options = new AirshipConfigOptions();
        try {
            InputStream in = context.getAssets().open("airshipconfig.properties");
            try {
                options.properties.load(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Logger.info("no airshipconfig.properties: " + e.getMessage());
        }
        return options;
    }
}
