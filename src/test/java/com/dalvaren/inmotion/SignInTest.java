/*
 * Checks sign-in, refused sign-in, automatic sign-in on later starts, sign-out and a session ended
 * by the server, all against the test server. The sign-in screen is judged by whether it is
 * finishing and whether it has started a next activity, and errors by the alert dialogs showing at
 * the time. Session state is checked from outside the app by asking the server for getStores with
 * the app's token and reading response_code. The helper assertRefused dismisses the error it
 * found, so the next refusal in the same test again counts exactly one dialog.
 */
package com.dalvaren.inmotion;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvaren.inmotion.Api.MicrosAPIRequest;
import com.dalvaren.inmotion.server.BackOfficeServer;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sign in, auto sign-in and sign out against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends AppTestSupport {

    @Test
    public void signInOpensDashboardOfServersSite() {
        MainActivity main = signIn();
        // A user with several restaurants lands on the main dashboard fragment.
        assertTrue(topFragment(main) instanceof MainFragment);
        // getStores heads a multi-restaurant user's list with "All Locations"
        assertEquals("All Locations", text(topFragment(main), R.id.location_label));
        // the server's API version lets every item show, in the words of the server's "res" map
        assertEquals(Arrays.asList("Dashboard", "Labor Control", "Employee Performance", "Tenders", "Service Charges",
                "Discounts", "Order Types", "Check Lookup", "Support", "About", "Log Out"), menuLabels(main));
        // Sign-in must have sent this device's id, which the server records as the last device
        // token.
        assertEquals(InMotionApplication.getDeviceId_2(), server.getLastDeviceToken());
    }

    @Test
    public void refusedSignInShowsOneErrorAndKeepsSignInScreen() {
        // Only the password is wrong, so the server refuses the credentials.
        assertRefused(submitSignIn(COMPANY, USER, "harbor2"), "Invalid credentials");
        LoginActivity login = submitSignIn("Harbour Hospitality", USER, PASSWORD);
        assertRefused(login, "Invalid organization name");

        // a URL off the server's API answers a web page, not JSON
        ((EditText) login.findViewById(R.id.login_edittext_company)).setText(COMPANY);
        ((EditText) login.findViewById(R.id.login_edittext_url)).setText(url() + "/inmotion");
        assertTrue(login.findViewById(R.id.login_submit_button).performClick());
        // The page has no error text of its own, so only "exactly one error, screen kept" is
        // checked here.
        assertRefused(login, null);

        // nothing listens at the URL
        server.stop();
        // With the server stopped, nothing listens at the saved URL and the connection itself
        // fails.
        assertRefused(submitSignIn(COMPANY, USER, PASSWORD), "The server can't be reached. Check the network connection and the server URL.");
    }

    @Test
    public void autoSignInUntilNewAppVersion() {
        signIn();
        // A second start of the sign-in screen must go straight to the main activity on the stored
        // session.
        MainActivity main = openNext(startSignInScreen(), MainActivity.class);
        assertEquals("All Locations", text(topFragment(main), R.id.location_label));

        PackageInfo installed = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        // Raising the installed version code makes the app look freshly updated, and the next
        // start must then not sign in by itself.
        installed.versionCode++;
        LoginActivity login = startSignInScreen();
        assertStaysWithCredentials(login);

        // signed in by hand once, the next start signs in by itself again, as the last user, with
        // that user's site and 24-hour clock
        openNext(submitSignIn(COMPANY, "chef", "galley24"), MainActivity.class);
        main = openNext(startSignInScreen(), MainActivity.class);
        assertEquals("Harbor Grill", text(topFragment(main), R.id.location_label));
        // The chef's notes show hours without AM/PM, so one evening note reads 21:40.
        assertEquals(Arrays.asList("9:15", "21:40"), noteTimes(main));
    }

    @Test
    public void signOutEndsSessionAndOpensSignInScreen() throws Exception {
        MainActivity main = signIn();
        String token = MicrosAPIRequest.getAuthToken();
        // While the session is live, the getStores request answers response_code 0.
        assertEquals(0, code(token));
        String stores = url() + "/api/services/store/getStores";
        assertTrue(InMotionApplication.getDatabaseHandler().hasResponse(stores));

        openFromMenu(main, "Log Out");
        confirm();
        // Signing out must also remove the cached getStores answer from the local database.
        assertFalse(InMotionApplication.getDatabaseHandler().hasResponse(stores));
        LoginActivity login = openNext(main, LoginActivity.class);
        assertStaysWithCredentials(login);
        // The token need not be refused at the moment the screen switches, only by the time
        // polling ends, when the same request answers 1.
        waitFor(() -> code(token) == 1);
    }

    @Test
    public void sessionEndedByServerLeadsToSignIn() throws Exception {
        MainActivity main = signIn();
        // a restart of the back office forgets every session
        int port = server.getPort();
        server.stop();
        server = BackOfficeServer.start(port);

        openFromMenu(main, "Tenders");
        // The app must notice the refused token on its next request and show this message in a
        // dialog.
        waitFor(() -> latestDialog() != null && "Your session has ended. Please log in again.".equals(message(latestDialog())));
        confirm();
        assertStaysWithCredentials(openNext(main, LoginActivity.class));
    }

    // ------------------------------------------------------------------ helpers

    private static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    /** The times of the notes list, opened from the dashboard. */
    private static List<String> noteTimes(MainActivity main) {
        assertTrue(topFragment(main).getView().findViewById(R.id.notes_button).performClick());
        shadowOf(Looper.getMainLooper()).idle();
        final ListView list = (ListView) topFragment(main).getView().findViewById(R.id.notes_list);
        // More than one row is required before reading, so the list holds more than a single row.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        List<String> times = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView time = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.notes_list_row_time);
            // Rows without a time view are skipped, so only note times are collected.
            if (time != null)
                times.add(time.getText().toString());
        }
        return times;
    }

    private LoginActivity startSignInScreen() {
        // Each call builds a new sign-in activity through its full start-up, just as a fresh app
        // start would.
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** Opens the navigation menu from the action bar and reads its rows. */
    private static List<String> menuLabels(MainActivity main) {
        assertTrue(topFragment(main).getView().findViewById(R.id.actionbar_navigation_menu).performClick());
        // The navigation list is read right after the click, with no looper idle.
        return menuLabels((ListView) main.findViewById(R.id.menu_listview));
    }

    private static AlertDialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null unless the most recent dialog is an AlertDialog that is still showing, so
        // the poll in sessionEndedByServerLeadsToSignIn can call it repeatedly.
        return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    private static void confirm() {
        // Clicks the positive button, then idles so whatever the button triggers, such as a switch
        // of screens, has run.
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String message(AlertDialog dialog) {
        TextView view = (TextView) dialog.findViewById(android.R.id.message);
        return view == null ? null : view.getText().toString();
    }

    /** One error shows (the given one, when not null), and the sign-in screen stays. */
    private void assertRefused(LoginActivity login, String error) {
        // The loop waits for the first error and then requires exactly one, so a repeated error
        // dialog fails the test.
        waitFor(() -> errorsShowing().size() > 0);
        List<AlertDialog> errors = errorsShowing();
        assertEquals(1, errors.size());
        if (error != null)
            assertEquals(error, message(errors.get(0)));
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        // Dismissing the error keeps it out of the next count in the same test.
        errors.get(0).dismiss();
    }

    private static List<AlertDialog> errorsShowing() {
        List<AlertDialog> errors = new ArrayList<AlertDialog>();
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.isShowing() && dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog))
                errors.add((AlertDialog) dialog);
        return errors;
    }

    /** The sign-in screen shows the last credentials but not the password: it does not sign in by itself. */
    private void assertStaysWithCredentials(LoginActivity login) {
        // Idling first gives the screen a chance to move on by itself, which the next two
        // assertions rule out.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals(COMPANY, ((EditText) login.findViewById(R.id.login_edittext_company)).getText().toString());
        // The company name is prefilled from the last sign-in, but the password field must be
        // empty.
        assertEquals("", ((EditText) login.findViewById(R.id.login_edittext_password)).getText().toString());
    }

    /** The response code of a report asked for with the given session token. */
    private int code(String token) throws Exception {
        // Asks for the same report the app loads, with the token in the auth_token header, so the
        // answer shows whether the server still accepts that session.
        HttpURLConnection connection = (HttpURLConnection) new URL(url() + "/api/services/store/getStores").openConnection();
        connection.setRequestProperty("auth_token", token);
        // The try-with-resources closes the stream, and readAllBytes reads the whole body before
        // it is parsed as JSON.
        try (InputStream in = connection.getInputStream()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return JsonParser.parseString(body).getAsJsonObject().get("response_code").getAsInt();
        }
    }
}
