package com.dalvaren.inmotion.Utilities;

/**
 * Values shared by the API client and the screens: set at sign-in (LoginActivity) and by the
 * push registration (IntentReceiver).
 */
public class Constants {

    /** Base URL of the back-office server, from the sign-in screen's URL field. */
    public static String API_BASE_URL;

    /** The server's API version; menu items that need a later version are hidden. */
    public static int CACHE_SERVER_VERSION_FOR_API;

    /** The push id of this install, sent with login, logout and sendDeviceToken. */
    public static String DEVICE_TOKEN;
}
