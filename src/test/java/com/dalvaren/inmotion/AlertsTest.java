/*
 * Robolectric tests of the alerts flow. Each test signs in with the inherited signIn, drives the
 * screens by clicking views, and uses waitFor before asserting on asynchronous results such as
 * rows, badges and fragments. The helpers below wrap the common steps. indicators opens the
 * indicators screen, and rows waits for a list to fill. tap, text and row address rows by position
 * without the list's header, and shown waits for a fragment type to be on top and resumed.
 * Expected texts and counts are those of the alert data the inherited server serves, and time
 * stamps are compared in the system zone for today's date.
 */
package com.dalvaren.inmotion;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvaren.inmotion.Utilities.Constants;
import com.urbanairship.push.PushManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Alerts: the two-minute poll and its badges, the indicators screen, the exception screens its rows
 * open, and push registration and opened pushes, against the server stand-in (data.json's alerts).
 */
@RunWith(RobolectricTestRunner.class)
public class AlertsTest extends AppTestSupport {

    @Test
    public void pollShowsNewAlertsOnTheBadgesAndMenuIcons() {
        // home is the dashboard's view, captured once and reused for the action bar buttons and
        // the badge throughout the test.
        final MainActivity main = signIn();
        final View home = topFragment(main).getView();
        // all alerts of the manager's sites, and the newest alert and indicator kept
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Stores.getNumberOfAlerts() == 11;
            }
        });
        // The badge text is the alert count from the poll.
        assertBadge(home, "11");
        assertEquals(millis("T14:30:00"), Stores.getLatestAlertTimeStamp());
        assertEquals(millis("T13:55:00"), Stores.getLatestIndicatorTimeStamp());

        // location menu: red for a site with an alert today, yellow for indicators only
        assertTrue(home.findViewById(R.id.actionbar_location_menu).performClick());
        ExpandableListView menu = (ExpandableListView) main.findViewById(R.id.menu_listview);
        // Expanding the site's group brings its revenue-centre rows into the menu before their
        // icons are read.
        assertTrue(menuRow(menu, "Harbor Grill").findViewById(R.id.expand_button).performClick());
        // Running the main looper's pending work lays out the expanded rows.
        shadowOf(Looper.getMainLooper()).idle();
        assertIcon(menu, "Harbor Grill", R.drawable.icon_alert_red);
        assertIcon(menu, "Dining Room", R.drawable.icon_alert_yellow);
        assertIcon(menu, "Bar", R.drawable.icon_alert_red);
        assertIcon(menu, "Pier Cafe", R.drawable.icon_alert_yellow);
        assertTrue(home.findViewById(R.id.actionbar_location_menu).performClick());

        // seen on the indicators screen: the badge goes; a new alert comes with the next poll
        assertTrue(home.findViewById(R.id.actionbar_alerts).performClick());
        shown(main, IndicatorsFragment.class);
        assertEquals(View.GONE, home.findViewById(R.id.alert_badge_text).getVisibility());
        // The alert is stamped 23:00 today, which is later than the 14:30 newest alert, so the
        // next poll counts only this one.
        server.addAlert(102, 0, 9, true, "1 check is not settled", LocalDate.now() + "T23:00:00");
        // Advancing the main looper by two minutes brings on the next poll without waiting in real
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Stores.getNumberOfAlerts() == 1;
            }
        });
        assertEquals(millis("T23:00:00"), Stores.getLatestAlertTimeStamp());
        // The close button on the indicators screen returns to the dashboard, where the badge
        // shows the new count.
        assertTrue(topFragment(main).getView().findViewById(R.id.actionbar_close_button).performClick());
        shown(main, MainFragment.class);
        assertBadge(home, "1");

        // the menu's refreshed store list brings the new alert's icon
        assertTrue(home.findViewById(R.id.actionbar_location_menu).performClick());
        shadowOf(Looper.getMainLooper()).idle();
        menu = (ExpandableListView) main.findViewById(R.id.menu_listview);
        // Clicking the menu's first child reloads the store list. waitFor polls because the reload
        // finishes asynchronously.
        assertTrue(menu.getChildAt(0).performClick());
        // The menu is copied to a final local so the anonymous Callable can read it.
        final ExpandableListView refreshed = menu;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return icon(refreshed, "Pier Cafe") == R.drawable.icon_alert_red;
            }
        });
    }

    @Test
    public void indicatorsListTheDaysAlertsFirstAndOpenTheirScreens() {
        final MainActivity main = signIn();
        View home = topFragment(main).getView();
        ListView list = indicators(main);
        // Rows 0 to 8 are today's and rows 9 and 10 are yesterday's, as the date headings asserted
        // below show.
        String[] order = {"2 checks are not settled", "Discounts are above 3% of sales",
                "Returns are above the threshold", "3 no sales by Kim Park",
                "Cancelled transactions are above the threshold", "Voids are above the threshold",
                "Sam Ortiz is in overtime", "Alex Chen is nearly in overtime", "Check 2001 was reopened",
                "Returns are above the threshold", "Pier Cafe opened 10 minutes late"};
        // count leaves out the refresh header, so it matches the eleven expected descriptions.
        assertEquals(order.length, count(list));
        for (int i = 0; i < order.length; i++)
            assertEquals(order[i], text(list, i, R.id.indicators_list_row_indicator_text));
        // 2:30 PM is the newest alert's 14:30, written in the 12-hour format.
        assertEquals("2:30 PM", text(list, 0, R.id.indicators_list_row_time));
        assertEquals("Bar", text(list, 1, R.id.indicators_list_row_company));
        assertEquals("Pier Cafe", text(list, 8, R.id.indicators_list_row_company));
        // today's heading stays on top; yesterday's heads its first row
        assertEquals("Today", ((TextView) topFragment(main).getView()
                .findViewById(R.id.indicators_list_static_header_text)).getText().toString());
        assertEquals(View.GONE, row(list, 8).findViewById(R.id.indicators_list_row_date_text).getVisibility());
        assertEquals("Yesterday", text(list, 9, R.id.indicators_list_row_date_text));
        assertEquals(View.VISIBLE, row(list, 9).findViewById(R.id.indicators_list_row_date_text).getVisibility());
        // Opening the screen clears the badge flag in Stores as well as hiding the badge.
        assertFalse(Stores.showAlertBadge);
        assertEquals(View.GONE, home.findViewById(R.id.alert_badge_text).getVisibility());

        // a late opening has no screen; overtime opens labour control
        tap(list, 10);
        // Pending fragment work runs first, so the check that the indicators screen is still on
        // top is meaningful.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(topFragment(main) instanceof IndicatorsFragment);
        tap(list, 6);
        shown(main, LaborControlFragment.class);
    }

    @Test
    public void aRevenueCentresIndicatorsAreItsOwn() {
        MainActivity main = signIn();
        View home = topFragment(main).getView();
        assertTrue(home.findViewById(R.id.actionbar_location_menu).performClick());
        ExpandableListView menu = (ExpandableListView) main.findViewById(R.id.menu_listview);
        assertTrue(menuRow(menu, "Harbor Grill").findViewById(R.id.expand_button).performClick());
        // performItemClick with the row's own position and id selects the revenue centre as a tap
        // would, making it the current store.
        View bar = menuRow(menu, "Bar");
        int position = menu.getPositionForView(bar);
        assertTrue(menu.performItemClick(bar, position, menu.getItemIdAtPosition(position)));
        assertEquals("Bar", Stores.currentStore().getName());

        ListView list = indicators(main);
        assertSubtitle(main, "Bar");
        // Only that revenue centre's two indicators are listed, against eleven for the whole
        // account.
        assertEquals(2, count(list));
        assertEquals("Discounts are above 3% of sales", text(list, 0, R.id.indicators_list_row_indicator_text));
        assertEquals("3 no sales by Kim Park", text(list, 1, R.id.indicators_list_row_indicator_text));
    }

    @Test
    public void returnsIndicatorsLeadToTheEmployeesChecksOfTheirDay() {
        MainActivity main = signIn();
        ListView indicators = indicators(main);
        // indicator looks a row up by both description and site, because the same returns
        // description appears for two sites.
        tap(indicators, indicator(indicators, "Returns are above the threshold", "Dining Room"));
        ListView returns = rows(shown(main, ReturnsFragment.class), R.id.returns_list);
        assertSubtitle(main, "Dining Room");
        // The returns screen lists employees. Tapping one narrows to their checks, and tapping a
        // check opens its details.
        assertRow(returns, 0, "Dana Lee", "$15.50", "6.8%");
        assertEquals(1, count(returns));

        tap(returns, 0);
        ListView checks = rows(shown(main, EmployeeReturnsFragment.class), R.id.returns_list);
        assertEquals("Dana Lee", title(main));
        assertRow(checks, 0, "1007", "$15.50", "12.1%");
        tap(checks, 0);
        assertCheck(main, "Check 1007", "$128.52", "Dana Lee");

        // yesterday's indicator asks for yesterday's returns
        main.onBackPressed();
        main.onBackPressed();
        main.onBackPressed();
        tap(indicators, indicator(indicators, "Returns are above the threshold", "Harbor Grill"));
        returns = rows(shown(main, ReturnsFragment.class), R.id.returns_list);
        assertRow(returns, 0, "Kim Park", "$12.50", "28.9%");
        assertEquals(1, count(returns));
    }

    @Test
    public void voidsIndicatorLeadsToTheEmployeesChecks() {
        MainActivity main = signIn();
        ListView indicators = indicators(main);
        tap(indicators, indicator(indicators, "Voids are above the threshold", "Dining Room"));
        // The voids screens reuse the returns list's layout ids.
        ListView voids = rows(shown(main, VoidsFragment.class), R.id.returns_list);
        assertRow(voids, 0, "Dana Lee", "$3.50", "1.5%");
        assertEquals(1, count(voids));

        tap(voids, 0);
        ListView checks = rows(shown(main, EmployeeVoidsFragment.class), R.id.returns_list);
        assertRow(checks, 0, "1004", "$3.50", "6.1%");
        tap(checks, 0);
        assertCheck(main, "Check 1004", "$57.78", "Dana Lee");
    }

    @Test
    public void cancelledAndNoSalesIndicatorsCountByEmployee() {
        MainActivity main = signIn();
        ListView indicators = indicators(main);
        tap(indicators, indicator(indicators, "Cancelled transactions are above the threshold", "Harbor Grill"));
        ListView cancelled = rows(shown(main, CancelledFragment.class), R.id.cancelled_list);
        assertSubtitle(main, "Harbor Grill");
        // Each cancelled row carries a per-employee count next to the amount.
        assertEquals(2, count(cancelled));
        assertEquals("Dana Lee", text(cancelled, 0, R.id.cancelled_list_item_employee));
        assertEquals("$22.00", text(cancelled, 0, R.id.cancelled_list_item_amount));
        assertEquals("2", text(cancelled, 0, R.id.cancelled_list_item_count));
        assertEquals("Kim Park", text(cancelled, 1, R.id.cancelled_list_item_employee));
        assertEquals("1", text(cancelled, 1, R.id.cancelled_list_item_count));

        // the bar's no sales: only its employees
        main.onBackPressed();
        tap(indicators, indicator(indicators, "3 no sales by Kim Park", "Bar"));
        ListView noSales = rows(shown(main, NoSalesFragment.class), R.id.no_sales_list);
        assertSubtitle(main, "Bar");
        assertEquals(1, count(noSales));
        assertEquals("Kim Park", text(noSales, 0, R.id.no_sales_list_item_employee));
        assertEquals("3", text(noSales, 0, R.id.no_sales_list_item_count));
    }

    @Test
    public void reopenedIndicatorLeadsToTheCheck() {
        MainActivity main = signIn();
        ListView indicators = indicators(main);
        tap(indicators, indicator(indicators, "Check 2001 was reopened", "Pier Cafe"));
        ListView reopened = rows(shown(main, ReopenedFragment.class), R.id.reopened_list);
        assertEquals(1, count(reopened));
        assertEquals("2001", text(reopened, 0, R.id.reopened_list_item_check));
        // Only the time at the end of the text is asserted.
        assertTrue(text(reopened, 0, R.id.reopened_list_item_time).endsWith(" 6:50 AM"));
        tap(reopened, 0);
        assertCheck(main, "Check 2001", "$8.91", "Alex Chen");
    }

    @Test
    public void notSettledIndicatorDescribesTheOpenChecks() {
        final MainActivity main = signIn();
        ListView indicators = indicators(main);
        tap(indicators, indicator(indicators, "2 checks are not settled", "Harbor Grill"));
        final TextView description = (TextView) shown(main, NotSettled.class).getView()
                .findViewById(R.id.not_settled_description);
        // The description is filled asynchronously, so the test waits for any text before
        // comparing.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return description.getText().length() > 0;
            }
        });
        // The text is one summary line and then one line per open check, and trim drops the
        // surrounding whitespace.
        assertEquals("2 checks are not settled\nCheck 1006 - Kim Park - $52.38\nCheck 1008 - Sam Ortiz - $36.58",
                description.getText().toString().trim());
    }

    @Test
    public void discountsIndicatorShowsTheRevenueCentresDiscounts() {
        MainActivity main = signIn();
        ListView indicators = indicators(main);
        tap(indicators, indicator(indicators, "Discounts are above 3% of sales", "Bar"));
        DiscountsFragment discounts = shown(main, DiscountsFragment.class);
        ListView list = rows(discounts, R.id.discounts_list_view);
        assertSubtitle(main, "Bar");
        // Opened from an indicator, the screen shows a back button.
        assertEquals(View.VISIBLE, discounts.getView().findViewById(R.id.actionbar_back_button).getVisibility());
        assertEquals(1, count(list));
        assertEquals("Happy Hour 20%", text(list, 0, R.id.discount_list_item_type));
        assertEquals("$7.10", text(list, 0, R.id.discount_list_item_amount));
        assertEquals("8.5", text(list, 0, R.id.discount_list_item_percent));
    }

    @Test
    public void pushRegistrationSendsTheTokenAndAnOpenedPushShowsIndicators() {
        Application app = RuntimeEnvironment.getApplication();
        signIn();
        // The push id registered at sign-in.
        String first = PushManager.shared().getAPID();
        // the push service registers the device again under a new id while signed in
        app.getSharedPreferences("com.urbanairship.push", Context.MODE_PRIVATE).edit().clear().commit();
        PushManager.enablePush();
        final String id = PushManager.shared().getAPID();
        assertNotEquals(first, id);
        // The app has to send the new id to the server by itself, which shows up as the server's
        // last device token.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return id.equals(server.getLastDeviceToken());
            }
        });
        assertEquals(id, Constants.DEVICE_TOKEN);

        // an opened push for the indicators starts the main screen on them, over the dashboard
        app.sendBroadcast(new Intent(PushManager.ACTION_NOTIFICATION_OPENED).setClass(app, IntentReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        // The receiver starts a new MainActivity, and the test builds that activity from the same
        // intent. setup runs it through create, start and resume.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity pushed = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals(11, count(rows(shown(pushed, IndicatorsFragment.class), R.id.indicators_list)));
        // Back leads to MainFragment, which shows the dashboard sits beneath the indicators.
        pushed.onBackPressed();
        shown(pushed, MainFragment.class);
    }

    // ------------------------------------------------------------------ helpers

    private static long millis(String timeToday) {
        // Epoch milliseconds of a time today in the system zone. timeToday must start with "T":
        // "T14:30:00" is appended to today's ISO date and parsed as a local date-time.
        return LocalDateTime.parse(LocalDate.now() + timeToday).atZone(ZoneId.systemDefault())
                .toInstant().toEpochMilli();
    }

    /** Waits until the main screen shows a fragment of the type on top. */
    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T shown(final MainActivity main, final Class<T> type) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The fragment must also be resumed, so its view and listeners are ready before
                // the caller uses them.
                return type.isInstance(topFragment(main)) && topFragment(main).isResumed();
            }
        });
        return (T) topFragment(main);
    }

    /** Opens the indicators screen with the action bar's alerts button; its list once loaded. */
    private static ListView indicators(MainActivity main) {
        assertTrue(topFragment(main).getView().findViewById(R.id.actionbar_alerts).performClick());
        return rows(shown(main, IndicatorsFragment.class), R.id.indicators_list);
    }

    /** The screen's list once it has rows. */
    private static ListView rows(Fragment screen, int id) {
        // The list is returned only once it has an adapter with rows past the header. An empty
        // list never satisfies the wait.
        final ListView list = (ListView) screen.getView().findViewById(id);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && count(list) > 0;
            }
        });
        return list;
    }

    /** Rows, without the refresh header. */
    private static int count(ListView list) {
        // The adapter's count includes header views: a count of 12 with the refresh header gives
        // 11 rows.
        return list.getAdapter().getCount() - list.getHeaderViewsCount();
    }

    private static View row(ListView list, int position) {
        // Builds a fresh row view from the adapter rather than reading a laid-out child, so rows
        // off screen can be checked too. The position is shifted past the headers.
        return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
    }

    private static String text(ListView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    private static void tap(ListView list, int position) {
        // performItemClick takes the list position including headers, so the header count is added
        // back.
        int p = position + list.getHeaderViewsCount();
        assertTrue(list.performItemClick(row(list, position), p, list.getAdapter().getItemId(p)));
    }

    private static int indicator(ListView list, String description, String site) {
        // Returns the first match in list order and fails the test when there is none.
        for (int i = 0; i < count(list); i++)
            if (description.equals(text(list, i, R.id.indicators_list_row_indicator_text))
                    && site.equals(text(list, i, R.id.indicators_list_row_company)))
                return i;
        throw new AssertionError("no indicator " + description + " at " + site);
    }

    /** A returns or voids row: employee or check, amount, percentage. */
    private static void assertRow(ListView list, int position, String name, String amount, String percentage) {
        assertEquals(name, text(list, position, R.id.returns_list_item_employee));
        assertEquals(amount, text(list, position, R.id.returns_list_item_amount));
        assertEquals(percentage, text(list, position, R.id.returns_list_item_percentage));
    }

    private static void assertSubtitle(MainActivity main, String site) {
        assertEquals(site, ((TextView) topFragment(main).getView().findViewById(R.id.store_subheading_title))
                .getText().toString());
    }

    private static void assertCheck(MainActivity main, String title, String total, String employee) {
        final View check = shown(main, CheckDetailsFragment.class).getView();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((TextView) check.findViewById(R.id.check_details_check_total_value_text)).getText().length() > 0;
            }
        });
        assertEquals(title, title(main));
        assertEquals(total, ((TextView) check.findViewById(R.id.check_details_check_total_value_text)).getText().toString());
        assertEquals(employee, ((TextView) check.findViewById(R.id.check_details_employee_name_text)).getText().toString());
    }

    private static void assertBadge(View screen, String count) {
        TextView badge = (TextView) screen.findViewById(R.id.alert_badge_text);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals(count, badge.getText().toString());
    }

    /** The location menu's shown row of the site or revenue centre. */
    private static View menuRow(ExpandableListView menu, String name) {
        // Only laid-out children are searched, so pending layout runs first. Rows of a collapsed
        // group are not found.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < menu.getChildCount(); i++) {
            TextView label = (TextView) menu.getChildAt(i).findViewById(R.id.location_name);
            if (label != null && name.equals(label.getText().toString()))
                return menu.getChildAt(i);
        }
        throw new AssertionError("no menu row " + name);
    }

    private static int icon(ExpandableListView menu, String name) {
        ImageView icon = (ImageView) menuRow(menu, name).findViewById(R.id.alert_icon);
        // Gives 0 when the icon is hidden or empty. Otherwise it gives the drawable resource the
        // icon was loaded from, read through Robolectric's shadow.
        return icon.getVisibility() == View.VISIBLE && icon.getDrawable() != null
                ? shadowOf(icon.getDrawable()).getCreatedFromResId() : 0;
    }

    private static void assertIcon(ExpandableListView menu, String name, int drawable) {
        // The row name serves as the failure message.
        assertEquals(name, drawable, icon(menu, name));
    }
}
