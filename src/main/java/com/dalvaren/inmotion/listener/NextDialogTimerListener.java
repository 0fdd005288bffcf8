/*
 * On each broadcast, sets private preferences so that the transfer dialog should show and the
 * next-dialog timer counts as stopped.
 */
package com.dalvaren.inmotion.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class NextDialogTimerListener extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences transferPrefs = context.getSharedPreferences("com.dalvaren.inmotion.APP_TRANSFER_PREF", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = transferPrefs.edit();
        // apply commits both flags together in memory and writes them to disk asynchronously.
        editor.putBoolean("appShouldShowTransferDialog", true)
                .putBoolean("TIMER_TICKING_FOR_NEXT_DIALOG", false)
                .apply();
    }
}
