package com.dalvaren.inmotion;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvaren.inmotion.server.BackOfficeServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests that run a job as a user does: starts the back-office server stand-in on a
 * free port, and signs in through the sign-in screen.
 */
public abstract class AppTestSupport {

    protected static final String COMPANY = "Harbor Hospitality";
    protected static final String USER = "manager";
    protected static final String PASSWORD = "harbor1";

    protected BackOfficeServer server;

    @Before
    public void startServer() throws Exception {
        server = BackOfficeServer.start(0);
        // the device's clock shows the time of day, as the server's does (Robolectric's starts in 1970)
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("endUserLicenseAgreement", true).commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected String url() {
        return "http://127.0.0.1:" + server.getPort();
    }

    /** Runs the main looper until the condition holds, with the app's requests on their own threads. */
    protected static void waitFor(Callable<Boolean> condition) {
        long deadline = System.currentTimeMillis() + 15000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(condition.call()))
                    return;
                if (System.currentTimeMillis() > deadline)
                    throw new AssertionError("timed out waiting");
                Thread.sleep(10);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Fills the sign-in form and submits it; returns the sign-in screen. */
    protected LoginActivity submitSignIn(String company, String user, String password) {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_edittext_company)).setText(company);
        ((EditText) login.findViewById(R.id.login_edittext_username)).setText(user);
        ((EditText) login.findViewById(R.id.login_edittext_password)).setText(password);
        ((EditText) login.findViewById(R.id.login_edittext_url)).setText(url());
        assertTrue(login.findViewById(R.id.login_submit_button).performClick());
        return login;
    }

    /** Signs in as the manager and returns the main screen that opens. */
    protected MainActivity signIn() {
        return openNext(submitSignIn(COMPANY, USER, PASSWORD), MainActivity.class);
    }

    /** Waits until the activity starts the given one, and builds that one from the intent. */
    protected <T extends Activity> T openNext(final Activity from, Class<T> type) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        });
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The fragment on top of the main screen's content. */
    protected static Fragment topFragment(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The graph page of the dashboard's pager whose graph is titled so. */
    protected static View page(ViewGroup pager, String title) {
        for (int i = 0; i < pager.getChildCount(); i++)
            if (title.equals(text(pager.getChildAt(i), R.id.graph_label)))
                return pager.getChildAt(i);
        throw new AssertionError("no graph page " + title);
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The title in the action bar of the top screen. */
    protected static String title(MainActivity main) {
        return text(topFragment(main).getView(), R.id.actionbar_title);
    }

    /** The labels of the navigation menu's items. */
    protected static List<String> menuLabels(ListView menu) {
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++)
            labels.add(text(menu.getAdapter().getView(i, null, menu), R.id.menu_label));
        return labels;
    }

    /** Opens the navigation menu with its button and taps the item with the label. */
    protected static void openFromMenu(MainActivity main, String label) {
        assertTrue(topFragment(main).getView().findViewById(R.id.actionbar_navigation_menu).performClick());
        ListView menu = (ListView) main.findViewById(R.id.menu_listview);
        int position = menuLabels(menu).indexOf(label);
        assertTrue(label + " is not in the menu", position >= 0);
        menu.performItemClick(null, position, position);
        // the screen opens; its request's answer is left for the test to wait for
        main.getSupportFragmentManager().executePendingTransactions();
    }
}
