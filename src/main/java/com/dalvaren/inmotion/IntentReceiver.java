package com.dalvaren.inmotion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dalvaren.inmotion.Api.MicrosAPIRequest;
import com.dalvaren.inmotion.Api.Response.DeviceTokenResponse;
import com.dalvaren.inmotion.Utilities.Constants;
import com.urbanairship.push.PushManager;

/**
 * Receives the push intents: the finished registration (the push id becomes the device token and
 * is sent when a user is signed in) and an opened notification (opens the indicators screen).
 */
public class IntentReceiver extends BroadcastReceiver {

    private static final String TAG = IntentReceiver.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (PushManager.ACTION_REGISTRATION_FINISHED.equals(action)) {
            Constants.DEVICE_TOKEN = InMotionApplication.getDeviceId_2();

            if (MicrosAPIRequest.getAuthToken() != null) {
                new MicrosAPIRequest().sendDeviceToken(context, new MicrosAPIRequest.ApiResponseHandler<DeviceTokenResponse>(new DeviceTokenResponse()) {

                    @Override
                    public void onSuccess(Object resultData) {
                    }

                    @Override
                    public void onFailure(String errorDescription) {
                        Log.d(TAG, "sendDeviceToken failed: " + errorDescription);
                    }
                });
            }
        } else if (PushManager.ACTION_NOTIFICATION_OPENED.equals(action)) {
            // MainActivity opens the indicators screen for this destination.
            Intent mainIntent = new Intent(context, MainActivity.class);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mainIntent.putExtra("destination", "Indicators");
            context.startActivity(mainIntent);
        }
    }
}
