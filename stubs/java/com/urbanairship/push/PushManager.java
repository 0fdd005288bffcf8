package com.urbanairship.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.urbanairship.UAirship;

import java.util.UUID;

/**
 * Stand-in for the push SDK's PushManager (the push service can't be had here).
 * It keeps one id for the install (the APID) in the app's preferences and, once push is enabled
 * and an intent receiver is set, tells that receiver that registration finished with that id.
 * A push being opened is a broadcast of ACTION_NOTIFICATION_OPENED to the same receiver.
 */
public class PushManager {

    public static final String ACTION_REGISTRATION_FINISHED = "com.urbanairship.push.REGISTRATION_FINISHED";
    public static final String ACTION_NOTIFICATION_OPENED = "com.urbanairship.push.NOTIFICATION_OPENED";
    public static final String EXTRA_APID = "com.urbanairship.push.APID";

    private static final String PREFERENCES = "com.urbanairship.push";
    private static final String KEY_APID = "apid";
    private static PushManager instance;

    private boolean enabled;
    private Class<? extends BroadcastReceiver> intentReceiver;

    public static synchronized PushManager shared() {
        if (instance == null)
            instance = new PushManager();
        return instance;
    }

    public static void enablePush() {
        shared().enabled = true;
        shared().register();
    }

    public void setIntentReceiver(Class<? extends BroadcastReceiver> receiver) {
        intentReceiver = receiver;
        register();
    }

    public String getAPID() {
        SharedPreferences preferences = UAirship.getApplicationContext()
                .getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String apid = preferences.getString(KEY_APID, null);
        if (apid == null) {
            apid = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_APID, apid).commit();
        }
        return apid;
    }

    private void register() {
        if (!enabled || intentReceiver == null)
            return;
        Context context = UAirship.getApplicationContext();
        Intent intent = new Intent(ACTION_REGISTRATION_FINISHED);
        intent.setClass(context, intentReceiver);
        intent.putExtra(EXTRA_APID, getAPID());
        context.sendBroadcast(intent);
    }
}
