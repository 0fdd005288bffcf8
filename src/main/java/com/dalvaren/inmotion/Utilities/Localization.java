package com.dalvaren.inmotion.Utilities;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Localized strings and the time format of the signed-in user, as the login response hands
 * them over ("res", "language" and "is_24_hour"). A key with no string is shown as it is.
 */
public class Localization {

    private static final String DEFAULT_LANGUAGE = "en";

    public static String language = DEFAULT_LANGUAGE;
    private static boolean is24Hour;
    private static final Map<String, String> strings = new HashMap<String, String>();

    public static synchronized void initialize(String userLanguage, Boolean userIs24Hour, Map<String, String> res) {
        strings.clear();
        if (res != null)
            strings.putAll(res);
        language = userLanguage != null ? userLanguage : DEFAULT_LANGUAGE;
        is24Hour = userIs24Hour != null && userIs24Hour;
    }

    public static synchronized String getLocalizedString(String key) {
        String value = strings.get(key);
        return value != null ? value : key;
    }

    /**
     * @param fillZero - whether the hour is always written with two digits
     * @return the SimpleDateFormat pattern of a time of day
     */
    public static synchronized String getTimeFormat(boolean fillZero) {
        if (is24Hour)
            return fillZero ? "HH:mm" : "H:mm";
        return fillZero ? "hh:mm a" : "h:mm a";
    }

    /**
     * Drops the signed-in user's strings and format (on sign-out).
     */
    public static void reinitialize(Context context) {
        initialize(null, false, null);
    }
}
