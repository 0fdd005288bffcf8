/*
 * Robolectric tests that drive the signed-in main activity through the Support and About screens,
 * the reminder dialog offering a newer app, and a report screen that falls back to a cached
 * response when offline. Each test starts from signIn() and checks results through Robolectric
 * shadows: started intents, the latest dialog, scheduled alarms and the connectivity manager.
 * Tests that need server data wait for a condition, such as a progress dialog closing, before
 * asserting. Some tests stop the test server first to see how screens behave when requests fail.
 * Private helpers find and check the reminder dialog, check and fire its hourly alarm, read dialog
 * messages, and turn list rows into strings.
 */
package com.dalvaren.inmotion;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvaren.inmotion.Database.ResponseCache;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Support, about, the reminder to install the app's successor and the offline response cache.
 */
@RunWith(RobolectricTestRunner.class)
public class SupportTest extends AppTestSupport {

    private static final String HELP_DESK = "+1 555 010 0100";  // organization's help_desk_number in data.json
    /**
     * Must match the reminder dialog's text exactly, because transferDialog compares against it to
     * tell the reminder apart from other alert dialogs.
     */
    private static final String TRANSFER_MESSAGE = "A new version of this app is available. Install it now?";

    @Test
    public void callButtonDialsServersHelpDeskNumber() {
        MainActivity main = signIn();
        openFromMenu(main, "Support");
        // The Support screen is expected to open with a progress dialog, and its closing is the
        // signal used below that the server's answer has been handled.
        final Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        View call = topFragment(main).getView().findViewById(R.id.call_help_desk_button);
        assertEquals("Call Help Desk", ((TextView) call).getText().toString());

        // before the number arrives the button dials nothing
        call.performClick();
        assertNull(shadowOf(main).getNextStartedActivity());

        // Wait until the progress dialog closes, so the second click comes after the help desk
        // number has arrived.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !progress.isShowing();
            }
        });
        call.performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The number travels as a tel: URI, and ACTION_DIAL only opens the dialer, so no call is
        // placed.
        assertEquals("tel:" + HELP_DESK, dial.getDataString());
    }

    @Test
    public void supportWithServerDownClosesProgressAndDialsNothing() {
        MainActivity main = signIn();
        // Stopping the server before the screen opens makes the support request fail. The progress
        // dialog must still close, and the button must stay inert.
        server.stop();
        openFromMenu(main, "Support");
        final Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !progress.isShowing();
            }
        });
        topFragment(main).getView().findViewById(R.id.call_help_desk_button).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aboutOpensPrivacyPageAndReadOnlyLicence() {
        MainActivity main = signIn();
        openFromMenu(main, "About");
        View about = topFragment(main).getView();

        TextView privacy = (TextView) about.findViewById(R.id.about_privacyLink_text);
        assertEquals("Privacy Policy", privacy.getText().toString());
        // Exactly one ClickableSpan is expected over the text. Calling its onClick directly is how
        // the test taps the link.
        ClickableSpan[] links = ((Spanned) privacy.getText()).getSpans(0, privacy.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        links[0].onClick(privacy);
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://www.example.com/privacy", page.getDataString());

        // performClick returns true only when a click listener ran, so this also checks that the
        // legal terms text is clickable.
        assertTrue(about.findViewById(R.id.about_legalTerms_text).performClick());
        EulaActivity eula = openNext(main, EulaActivity.class);
        // Opened from About, the licence screen shows the action bar with a Back button and hides
        // its button layout.
        assertEquals(View.VISIBLE, eula.findViewById(R.id.fragment_action_bar).getVisibility());
        assertEquals(View.GONE, eula.findViewById(R.id.eula_button_layout).getVisibility());
        TextView back = (TextView) eula.findViewById(R.id.actionbar_back_button);
        assertEquals(View.VISIBLE, back.getVisibility());
        assertEquals("Back", back.getText().toString());
        assertTrue(((TextView) eula.findViewById(R.id.txtView_eula)).getText().toString()
                .startsWith("END USER LICENSE AGREEMENT"));
        back.performClick();
        // Back finishes the licence activity rather than starting another one.
        assertTrue(eula.isFinishing());
    }

    @Test
    public void transferReminderComesBackAnHourAfterInstallOrCancel() {
        MainActivity main = signIn();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
        // No alarm may be pending before the reminder has been answered.
        assertNull(alarms.peekNextScheduledAlarm());

        AlertDialog dialog = transferDialog();
        // Time taken just before the click. fireNextAlarm expects the alarm one hour (3,600,000
        // ms) after it, within 5 seconds.
        long now = System.currentTimeMillis();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idle the main looper so the work posted by the click (dismissal, intent, alarm) runs
        // before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Only the market scheme and details host are checked, not the package named in the URI.
        assertEquals("market", store.getData().getScheme());
        assertEquals("details", store.getData().getHost());
        // Firing the alarm should bring the reminder back, which the next transferDialog call
        // asserts.
        fireNextAlarm(alarms, now);

        dialog = transferDialog();
        now = System.currentTimeMillis();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
        fireNextAlarm(alarms, now);
        // Cancel reschedules the reminder just as Install does: once the alarm fires, the dialog
        // shows again.
        transferDialog();
    }

    @Test
    public void transferReminderDueWhileAwayShowsOnReturnOnly() {
        MainActivity main = signIn();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
        AlertDialog dialog = transferDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Kept so the test can check below that a stop and start of the activity neither adds nor
        // replaces alarms.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();

        // back before the hour is up: no reminder, and the pending alarm stays as it was
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnStop(main);
        instrumentation.callActivityOnStart(main);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(Collections.singletonList(alarm), alarms.getScheduledAlarms());

        // the hour ends while away: the reminder waits for the return
        instrumentation.callActivityOnStop(main);
        // Passing the trigger time minus an hour makes fireNextAlarm's check exact. For a trigger
        // T, from is T-3600000 and the expected trigger is T again.
        fireNextAlarm(alarms, alarm.getTriggerAtMs() - 3600000L);
        // While the activity is stopped, the fired alarm must not show a dialog, so the latest
        // alert dialog is still the cancelled one.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        instrumentation.callActivityOnStart(main);
        shadowOf(Looper.getMainLooper()).idle();
        // A new dialog instance appears on return, not the old one shown again.
        assertNotSame(dialog, transferDialog());
    }

    @Test
    public void offlineScreenShowsCachedReportWithLastUpdatedAndNetworkMessage() {
        MainActivity main = signIn();
        openFromMenu(main, "Service Charges");
        final ListView list = (ListView) topFragment(main).getView().findViewById(R.id.sc_list_view);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // A count above one means rows have arrived beyond the refresh header at position
                // 0 (see rowTexts).
                return list.getAdapter() != null && list.getAdapter().getCount() > 1;
            }
        });
        List<String> online = rowTexts(list);
        ResponseCache cached = cachedResponse("/api/services/servicecharges/getSC");
        assertNotNull(cached);
        // The saved time is expected as a three-letter month, a two-digit day, an hour and
        // minutes, and a two-letter AM/PM marker.
        assertTrue(cached.getLastUpdated().matches("\\w{3} \\d{2}, \\d{1,2}:\\d{2} \\w{2}"));

        server.stop();
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the app should treat the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        View header = list.getAdapter().getView(0, null, list);
        // Clicking the header starts a refresh. With no network, the header must show the cached
        // time and the rows must stay the same.
        assertTrue(header.performClick());   // pull to refresh
        assertEquals(cached.getLastUpdated(), ((TextView) header.findViewById(R.id.ptr_id_last_updated)).getText().toString());
        assertEquals(online, rowTexts(list));

        // The offline alert may be posted after the click, so the test waits for it instead of
        // asserting at once.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
                return alert != null && alert.isShowing()
                        && "This device is not connected to a network.".equals(messageOf(alert));
            }
        });
        assertEquals(online, rowTexts(list));
        // The failed refresh must leave the stored response unchanged.
        assertEquals(cached.getResponse(), cachedResponse("/api/services/servicecharges/getSC").getResponse());
    }

    /** The transfer reminder on screen. */
    private static AlertDialog transferDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Fails unless the latest alert dialog is showing with the reminder's message and its
        // Install and Cancel buttons. Tests use this both to find the dialog and to assert that
        // the reminder came back.
        assertTrue(dialog.isShowing());
        assertEquals(TRANSFER_MESSAGE, messageOf(dialog));
        assertEquals("Install", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        return dialog;
    }

    /** Checks the next alarm is due an hour after the given time, and fires it. */
    private static void fireNextAlarm(ShadowAlarmManager alarms, long from) {
        // getNextScheduledAlarm removes the alarm it returns, so the peek below proves exactly one
        // alarm was pending.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        // The 5000 ms delta covers the time between taking from and the app scheduling the alarm.
        assertEquals(from + 3600000L, alarm.getTriggerAtMs(), 5000);
        assertNull(alarms.peekNextScheduledAlarm());
        try {
            // PendingIntent.send throws a checked CanceledException. Wrapping it keeps the helper
            // free of a throws clause.
            alarm.operation.send();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // Idle the main looper so the alarm's effects are processed before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String messageOf(AlertDialog dialog) {
        // android.R.id.message is the platform's message view inside an AlertDialog.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** The texts of a list's rows under its refresh header. */
    private static List<String> rowTexts(ListView list) {
        Adapter adapter = list.getAdapter();
        List<String> texts = new ArrayList<String>();
        // The loop starts at 1 to skip the refresh header at position 0. Each row becomes its type
        // text, a space and its amount text.
        for (int i = 1; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            texts.add(((TextView) row.findViewById(R.id.sc_list_item_type_text)).getText() + " "
                    + ((TextView) row.findViewById(R.id.sc_list_item_amount_text)).getText());
        }
        return texts;
    }

    /** The cached response of the given API path, or null. */
    private ResponseCache cachedResponse(String path) {
        for (ResponseCache row : InMotionApplication.getDatabaseHandler().getAllResponses())
            if (row.getRequest().startsWith(url() + path))
                return row;
        return null;
    }
}
