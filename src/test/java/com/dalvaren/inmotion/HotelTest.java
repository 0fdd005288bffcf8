/*
 * Drives the hotel screens under Robolectric, signed in as the "frontdesk" user, and checks each
 * screen's figures against the day's data the test server answers. Each test signs in through
 * signInAtHotel, which requires the dashboard fragment on top. It then moves between screens by
 * clicking views and reads figures back as text or as parsed numbers. Figures load asynchronously,
 * so they are read only after waitForText has seen a field that is neither empty nor "-", or
 * waitForGraphs has done so for all three dashboard pages. One test changes the JVM-wide default
 * locale and puts it back in a finally block.
 */
package com.dalvaren.inmotion;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvaren.inmotion.Graph.Graph;
import com.dalvaren.inmotion.View.PagerIndicatorView;
import com.dalvaren.inmotion.hotel.HotelPerformanceFragment;
import com.dalvaren.inmotion.hotel.OperaDashboardsFragment;
import com.dalvaren.inmotion.hotel.TodaysRevenueFragment;
import com.dalvaren.inmotion.hotel.TodaysRoomsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The hotel screens against the server stand-in, signed in as "frontdesk", whose sites are the
 * hotels 301 "Harbor Hotel" and 302 "Bay Inn". Harbor Hotel in data.json: 180 rooms, 88 stayovers,
 * 86 arrivals and 62 departures today, housekeeping 41/27/52/9/3/2, ADR 182.40, last year at 0.94.
 */
@RunWith(RobolectricTestRunner.class)
public class HotelTest extends AppTestSupport {

    @Test
    public void dashboardShowsArrivalsDeparturesAndHousekeepingWithRefreshAndPageDots() {
        // Every test here starts this way, so each begins on the dashboard fragment of the first
        // site in the user's list.
        MainActivity main = signInAtHotel();
        View dashboard = topFragment(main).getView();
        assertEquals("Harbor Hotel", text(dashboard, R.id.location_label));
        View arrivals = page(dashboard, "Arrivals"), departures = page(dashboard, "Departures");
        View housekeeping = page(dashboard, "Housekeeping");
        // The totals stay blank until each page's answer arrives, and number() could not parse
        // them before that.
        waitForGraphs(dashboard);

        // so far + still to come = the day's total
        assertEquals(86, number(arrivals, R.id.total_value) + number(arrivals, R.id.remaining_value));
        // Departures follow the same rule: 62 for the day, split between those already gone and
        // those remaining.
        assertEquals(62, number(departures, R.id.total_value) + number(departures, R.id.remaining_value));
        assertEquals("Expected Arrivals", text(housekeeping, R.id.total_label));
        // The housekeeping page takes its "Expected Arrivals" figure from the arrivals page's
        // remaining count, so the two texts must match.
        assertEquals(text(arrivals, R.id.remaining_value), text(housekeeping, R.id.total_value));
        assertEquals("Remaining Departures", text(housekeeping, R.id.remaining_label));
        assertEquals(text(departures, R.id.remaining_value), text(housekeeping, R.id.remaining_value));
        // The bar graph has one bar per housekeeping status, in the order 41/27/52/9/3/2 from the
        // data.
        Graph bars = (Graph) housekeeping.findViewById(R.id.graph_view);
        assertEquals(Arrays.asList("Clean", "Dirty", "Inspected", "Pickup", "Out of Order", "Out of Service"), bars.xAxisLabels);
        assertEquals(Arrays.asList("20", "40", "60", "80"), bars.yAxisLabels); // 52 rooms at most

        final View refresh = arrivals.findViewById(R.id.refresh_button);
        // performClick returns true only when the button has a click listener, and the button must
        // be disabled while its refresh is still under way.
        assertTrue(refresh.performClick());
        assertFalse(refresh.isEnabled());
        // The button is enabled again once the refresh has finished, and only then is the total
        // checked a second time.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return refresh.isEnabled();
            }
        });
        // The refreshed answer must keep the same day's split: so far plus still to come is still
        // 86.
        assertEquals(86, number(arrivals, R.id.total_value) + number(arrivals, R.id.remaining_value));

        ViewPager pager = (ViewPager) dashboard.findViewById(R.id.graph_view_holder);
        PagerIndicatorView dots = (PagerIndicatorView) dashboard.findViewById(R.id.pager_indicator);
        // There is one indicator dot per dashboard page, so three dots.
        assertEquals(3, dots.getChildCount());
        // The check is made modulo 3, so any pager index that maps to the first of the three pages
        // passes.
        assertEquals(0, pager.getCurrentItem() % 3);
        // Clicking the second dot must move the pager to the second page and mark that dot as
        // selected.
        assertTrue(dots.getChildAt(1).performClick());
        idle();
        assertEquals(1, pager.getCurrentItem() % 3);
        assertEquals(1, dots.getCurrentSelected());
    }

    @Test
    public void dashboardButtonsOpenTodaysRoomsAndTodaysRevenue() {
        MainActivity main = signInAtHotel();
        View dashboard = topFragment(main).getView();
        View arrivals = page(dashboard, "Arrivals"), departures = page(dashboard, "Departures");
        waitForGraphs(dashboard);

        assertTrue(dashboard.findViewById(R.id.todays_rooms_button).performClick());
        idle();
        // The rooms button must replace the top fragment with the today's rooms screen.
        assertTrue(topFragment(main) instanceof TodaysRoomsFragment);
        View rooms = topFragment(main).getView();
        // The stayovers field is the one awaited, and the other fields are then read without their
        // own wait.
        waitForText(rooms, R.id.fragment_today_rooms_value_stayovers);
        assertEquals("88", text(rooms, R.id.fragment_today_rooms_value_stayovers));
        assertEquals("2", text(rooms, R.id.fragment_today_rooms_value_early_departures));
        assertEquals("86", text(rooms, R.id.fragment_today_rooms_expected_value_arrivals));
        assertEquals("62", text(rooms, R.id.fragment_today_rooms_expected_value_departures));
        // The actual arrivals and departures must equal the dashboard's "so far" totals, which
        // were read from views captured before navigating.
        assertEquals(text(arrivals, R.id.total_value), text(rooms, R.id.fragment_today_rooms_actual_value_arrivals));
        assertEquals(text(departures, R.id.total_value), text(rooms, R.id.fragment_today_rooms_actual_value_departures));
        // 180 rooms: occupied + available + 3 out of order + 2 out of service
        int occupied = number(rooms, R.id.fragment_today_rooms_value_rooms_occupied);
        // 180 − 3 out of order − 2 out of service = 175, which is what occupied and available must
        // add up to.
        assertEquals(175, occupied + number(rooms, R.id.fragment_today_rooms_value_rooms_available));
        // Worked example: with 151 occupied, 151 × 1000 = 151000 (integer), / 180f = 838.89,
        // rounded to 839, / 10f = 83.9, and String.valueOf gives "83.9".
        assertEquals(String.valueOf(Math.round(occupied * 1000 / 180f) / 10f), text(rooms, R.id.fragment_today_rooms_value_occ_pct));

        assertTrue(rooms.findViewById(R.id.actionbar_close_button).performClick());
        idle();
        // Closing the rooms screen must bring the dashboard fragment back on top.
        assertTrue(topFragment(main) instanceof OperaDashboardsFragment);
        // The click goes through the dashboard view captured earlier, so this relies on the
        // dashboard keeping that view after the rooms screen closes.
        assertTrue(dashboard.findViewById(R.id.todays_revenue_button).performClick());
        idle();
        assertTrue(topFragment(main) instanceof TodaysRevenueFragment);
        View revenue = topFragment(main).getView();
        waitForText(revenue, R.id.fragment_today_revenue_current_value_adr);
        // tonight: 88 stayovers + 86 arrivals = 174 rooms of 180 at $182.40; last year 164 at $171.46
        assertEquals("$182.40", text(revenue, R.id.fragment_today_revenue_current_value_adr));
        // Occupancy is 174 / 180 = 0.9667, shown to one decimal as 96.7%.
        assertEquals("96.7%", text(revenue, R.id.fragment_today_revenue_current_value_occupancy));
        // RevPAR is room revenue over all rooms: 31,737.60 / 180 = 176.32.
        assertEquals("$176.32", text(revenue, R.id.fragment_today_revenue_current_value_revpar));
        // Room revenue is 174 rooms × $182.40 = $31,737.60.
        assertEquals("$31,737.60", text(revenue, R.id.fragment_today_revenue_current_value_room_revenue));
        assertEquals("$171.46", text(revenue, R.id.fragment_today_revenue_last_year_value_adr));
        // 164 / 180 = 0.9111, shown as 91.1%.
        assertEquals("91.1%", text(revenue, R.id.fragment_today_revenue_last_year_value_occupancy));
        assertEquals("$156.22", text(revenue, R.id.fragment_today_revenue_last_year_value_revpar));
        // This equals 164 × 171.456, where 171.456 = 182.40 × 0.94 before rounding to 171.46; 164
        // × 171.46 would give 28,119.44 instead. RevPAR then follows as 28,118.78 / 180 = 156.22.
        assertEquals("$28,118.78", text(revenue, R.id.fragment_today_revenue_last_year_value_room_revenue));
    }

    @Test
    public void withTheServerGoneTheLastFiguresAndGraphsStayShown() {
        MainActivity main = signInAtHotel();
        View arrivals = page(topFragment(main).getView(), "Arrivals");
        waitForGraphs(topFragment(main).getView());
        // The arrivals total is kept while the server is up, so it can be compared after the
        // server is gone.
        String arrived = text(arrivals, R.id.total_value);
        assertTrue(topFragment(main).getView().findViewById(R.id.todays_revenue_button).performClick());
        idle();
        waitForText(topFragment(main).getView(), R.id.fragment_today_revenue_current_value_adr);
        assertTrue(topFragment(main).getView().findViewById(R.id.actionbar_close_button).performClick());
        idle();
        // The server stops only after both the dashboard and the revenue screen have loaded once,
        // so each has an earlier answer to fall back on.
        server.stop();

        // opened again, the screens show the cached answer and the archived graphs
        assertTrue(topFragment(main).getView().findViewById(R.id.todays_revenue_button).performClick());
        idle();
        // No wait is made here: the ADR must already be there once the main looper is idle, with
        // no server to answer.
        assertEquals("$182.40", text(topFragment(main).getView(), R.id.fragment_today_revenue_current_value_adr));
        assertTrue(topFragment(main).getView().findViewById(R.id.actionbar_close_button).performClick());
        idle();
        openFromNavigationMenu(main, "Dashboard");
        assertTrue(topFragment(main) instanceof OperaDashboardsFragment);
        arrivals = page(topFragment(main).getView(), "Arrivals");
        // Reopened from the menu, the dashboard must show the same arrivals figure that was loaded
        // before the server stopped.
        assertEquals(arrived, text(arrivals, R.id.total_value));
        final View refresh = arrivals.findViewById(R.id.refresh_button);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return refresh.isEnabled(); // the request failed
            }
        });
        // Once the failed refresh has re-enabled the button, the earlier total must still be shown
        // rather than cleared.
        assertEquals(arrived, text(arrivals, R.id.total_value));
    }

    @Test
    public void hotelPerformanceFromNavigationMenuShowsYesterdayMonthAndYearToDate() {
        MainActivity main = signInAtHotel();
        openFromNavigationMenu(main, "Hotel Performance");
        assertTrue(topFragment(main) instanceof HotelPerformanceFragment);
        View perf = topFragment(main).getView();
        // month and year to date: the daily averages (139 rooms for $24,480; 128 for $21,760) times the days
        LocalDate yesterday = LocalDate.now().minusDays(1);
        // Clicking month-to-date before waiting for the figures checks that a choice made while
        // loading still holds once the data arrives.
        assertTrue(perf.findViewById(R.id.mtd_button).performClick()); // before the figures come
        waitForText(perf, R.id.fragment_hotel_perf_current_value_adr);
        // Worked example: if yesterday was the 31st, rooms sold are 139 × 31 = 4309 and revenue is
        // money(24480 × 31) = "$758,880.00".
        assertEquals(String.valueOf(139 * yesterday.getDayOfMonth()), text(perf, R.id.fragment_hotel_perf_current_value_rmSold));
        assertEquals(money(24480.0 * yesterday.getDayOfMonth()), text(perf, R.id.fragment_hotel_perf_current_value_rmRev));
        assertTrue(perf.findViewById(R.id.ytd_button).performClick());
        // The year-to-date view is read right after the click, with no wait, since its data has
        // already arrived.
        assertEquals(String.valueOf(128 * yesterday.getDayOfYear()), text(perf, R.id.fragment_hotel_perf_current_value_rmSold));
        assertEquals(money(21760.0 * yesterday.getDayOfYear()), text(perf, R.id.fragment_hotel_perf_current_value_rmRev));
        // The selected period's button is shown in the yellow label colour, and the others are
        // not.
        int yellow = main.getResources().getColor(R.color.label_yellow);
        assertEquals(yellow, ((TextView) perf.findViewById(R.id.ytd_button)).getCurrentTextColor());
        assertTrue(yellow != ((TextView) perf.findViewById(R.id.mtd_button)).getCurrentTextColor());

        // yesterday: 151 of 180 rooms sold for $27,334 room and $8,120 other revenue; last year 0.94 of both
        assertTrue(perf.findViewById(R.id.yesterday_button).performClick());
        assertEquals("151", text(perf, R.id.fragment_hotel_perf_current_value_rmSold));
        // ADR is 27,334 / 151 = 181.0199, shown as $181.02.
        assertEquals("$181.02", text(perf, R.id.fragment_hotel_perf_current_value_adr));
        // Occupancy is 151 / 180 = 0.8389, shown as 83.9%.
        assertEquals("83.9%", text(perf, R.id.fragment_hotel_perf_current_value_occupancy));
        // RevPAR is 27,334 / 180 = 151.856, shown as $151.86.
        assertEquals("$151.86", text(perf, R.id.fragment_hotel_perf_current_value_revpar));
        assertEquals("$27,334.00", text(perf, R.id.fragment_hotel_perf_current_value_rmRev));
        // Total revenue is room plus other revenue: 27,334 + 8,120 = 35,454.
        assertEquals("$35,454.00", text(perf, R.id.fragment_hotel_perf_current_value_totalRev));
        assertEquals("142", text(perf, R.id.fragment_hotel_perf_last_year_value_rmSold));
        // The last-year figures agree with each other: 24,152.32 / 142 = 170.09 ADR, 142 / 180 =
        // 78.9% occupancy and 24,152.32 / 180 = 134.18 RevPAR.
        assertEquals("$170.09", text(perf, R.id.fragment_hotel_perf_last_year_value_adr));
        assertEquals("78.9%", text(perf, R.id.fragment_hotel_perf_last_year_value_occupancy));
        assertEquals("$134.18", text(perf, R.id.fragment_hotel_perf_last_year_value_revpar));
        assertEquals("$24,152.32", text(perf, R.id.fragment_hotel_perf_last_year_value_rmRev));
        assertEquals("$31,785.12", text(perf, R.id.fragment_hotel_perf_last_year_value_totalRev));
    }

    @Test
    public void locationMenuListsTheHotelsAndTheOtherShowsNoGraphsOfTheFirst() {
        MainActivity main = signInAtHotel();
        waitForGraphs(topFragment(main).getView());

        assertTrue(topFragment(main).getView().findViewById(R.id.actionbar_location_menu).performClick());
        idle();
        // the menu lists the hotels, as the current site is one
        ExpandableListView hotels = (ExpandableListView) main.findViewById(R.id.menu_listview);
        // The frontdesk user has two sites, so the adapter has two groups.
        assertEquals(2, hotels.getExpandableListAdapter().getGroupCount());
        // The position counts the list's header views, so headers + 1 is the second group, the
        // second hotel.
        hotels.performItemClick(null, hotels.getHeaderViewsCount() + 1, 0); // Harbor Hotel, Bay Inn
        View dashboard = topFragment(main).getView();
        assertEquals("Bay Inn", text(dashboard, R.id.location_label));
        // before Bay Inn's answers come, its pages are blank rather than Harbor Hotel's
        for (String title : new String[]{"Arrivals", "Departures", "Housekeeping"})
            assertEquals(title, "", text(page(dashboard, title), R.id.total_value));
        // The site change must also load that site's own answers, which give 14 arrivals for the
        // day.
        View arrivals = page(dashboard, "Arrivals");
        waitForGraphs(dashboard);
        assertEquals(14, number(arrivals, R.id.total_value) + number(arrivals, R.id.remaining_value));
    }

    @Test
    public void theOtherHotelsFiguresUnderALocaleWithOtherDigits() {
        MainActivity main = signInAtHotel();
        assertTrue(topFragment(main).getView().findViewById(R.id.actionbar_location_menu).performClick());
        idle();
        ExpandableListView hotels = (ExpandableListView) main.findViewById(R.id.menu_listview);
        // This is the same position as in the previous test: the second hotel.
        hotels.performItemClick(null, hotels.getHeaderViewsCount() + 1, 0); // Bay Inn
        View dashboard = topFragment(main).getView();
        Locale device = Locale.getDefault();
        // Locale.setDefault changes the default for the whole JVM, so the old default is saved
        // above and restored in the finally block, even when an assertion fails.
        Locale.setDefault(new Locale("fa")); // Persian digits
        try {
            // Bay Inn's figures, not Harbor Hotel's (88 stayovers, $182.40, 151 rooms sold)
            assertTrue(dashboard.findViewById(R.id.todays_rooms_button).performClick());
            idle();
            waitForText(topFragment(main).getView(), R.id.fragment_today_rooms_value_stayovers);
            // The expected texts use ASCII digits, so the figures must not take the locale's own
            // digits.
            assertEquals("21", text(topFragment(main).getView(), R.id.fragment_today_rooms_value_stayovers));
            assertTrue(topFragment(main).getView().findViewById(R.id.actionbar_close_button).performClick());
            idle();
            assertTrue(dashboard.findViewById(R.id.todays_revenue_button).performClick());
            idle();
            waitForText(topFragment(main).getView(), R.id.fragment_today_revenue_current_value_adr);
            assertEquals("$119.00", text(topFragment(main).getView(), R.id.fragment_today_revenue_current_value_adr));
            assertTrue(topFragment(main).getView().findViewById(R.id.actionbar_close_button).performClick());
            idle();
            openFromNavigationMenu(main, "Hotel Performance");
            waitForText(topFragment(main).getView(), R.id.fragment_hotel_perf_current_value_rmSold);
            // Hotel Performance opens on the day's view, where the second hotel sold 33 rooms.
            assertEquals("33", text(topFragment(main).getView(), R.id.fragment_hotel_perf_current_value_rmSold));
        } finally {
            Locale.setDefault(device);
        }
    }

    // ------------------------------------------------------------------ helpers

    private MainActivity signInAtHotel() {
        // The user and password are the frontdesk account whose sites are the two hotels, and the
        // sign-in must end in the main activity with the dashboard fragment on top.
        MainActivity main = openNext(submitSignIn(COMPANY, "frontdesk", "lobby301"), MainActivity.class);
        assertTrue(topFragment(main) instanceof OperaDashboardsFragment);
        return main;
    }

    private static int number(View parent, int id) {
        // Integer.parseInt throws NumberFormatException on "" or "-", which is why callers wait
        // for the text first.
        return Integer.parseInt(text(parent, id));
    }

    private static String money(double amount) {
        // Locale.US fixes the grouping comma and decimal point whatever the default locale is, for
        // example 758880.0 becomes "$758,880.00".
        return String.format(Locale.US, "$%,.2f", amount);
    }

    private static void waitForText(final View parent, final int id) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // A field counts as loaded only when it is neither empty nor "-".
                return text(parent, id).length() > 0 && !text(parent, id).equals("-");
            }
        });
    }

    private static void waitForGraphs(View dashboard) {
        // The three pages load separately, so each page's total is awaited in turn.
        for (String title : new String[]{"Arrivals", "Departures", "Housekeeping"})
            waitForText(page(dashboard, title), R.id.total_value);
    }

    /** The dashboard page whose graph is titled so. */
    private static View page(View dashboard, String title) {
        // The pages are looked up inside the view pager that holds the graphs.
        return page((ViewGroup) dashboard.findViewById(R.id.graph_view_holder), title);
    }

    /** Opens the navigation menu and picks the row so titled. */
    private static void openFromNavigationMenu(MainActivity main, String title) {
        // The menu must be open and the looper idle before its list can be found in the window.
        assertTrue(topFragment(main).getView().findViewById(R.id.actionbar_navigation_menu).performClick());
        idle();
        // the navigation menu's list (the location menu's list is an expandable one)
        ListView menu = findList(main.getWindow().getDecorView());
        // A missing list fails the test with a clear message, not a NullPointerException at the
        // next line.
        if (menu == null)
            fail("navigation menu not shown");
        // The click is by adapter position, so rowWithText must give the index of the row whose
        // label matches.
        menu.performItemClick(null, rowWithText(menu, title), 0);
        idle();
    }

    private static ListView findList(View view) {
        // Both menus use the id menu_listview, and ExpandableListView is itself a ListView, so it
        // has to be excluded by type. The search is depth-first and returns the first match, or
        // null if there is none.
        if (view instanceof ListView && view.getId() == R.id.menu_listview && !(view instanceof android.widget.ExpandableListView))
            return (ListView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    private static int rowWithText(ListView list, String label) {
        // Each row is built afresh with adapter.getView and a null convertView so its label can be
        // read, even for rows that are not on screen.
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++)
            if (label.equals(text(adapter.getView(i, null, list), R.id.menu_label)))
                return i;
        // An AssertionError fails the test like any other assertion when no row has the label.
        throw new AssertionError("no row " + label);
    }
}
