/*
 * Robolectric tests drive the signed-in main screen with taps, swipes, pulls and menu picks, then
 * compare what its views show with answers fetched straight from the test server the app uses.
 * Sign-in, the server handle, view text reading and waitFor are inherited from AppTestSupport, and
 * the private helpers below build on them. Most interactions end in settle, which runs the main
 * looper's work for a second of its clock so animations and posted tasks finish, while network
 * results are awaited with waitFor. Tests that compare live figures first wait until early in a
 * minute, because the server's values change each minute.
 */
package com.dalvaren.inmotion;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.dalvaren.inmotion.Api.MicrosAPIRequest;
import com.dalvaren.inmotion.SlideMenu.LocationSlideMenu;
import com.dalvaren.inmotion.SlideMenu.SlideMenu;
import com.dalvaren.inmotion.View.PagerIndicatorView;
import com.dalvaren.inmotion.hotel.HotelPerformanceFragment;
import com.dalvaren.inmotion.hotel.OperaDashboardsFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The manager's dashboard: graph pages, location and navigation menus, yesterday's performance and notes.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest extends AppTestSupport {

    /**
     * Each path is appended to the test server's base URL; DASHBOARD is completed by the second
     * column of PAGES to name a graph's request.
     */
    private static final String DASHBOARD = "/api/services/dashboard/";
    private static final String STORES = "/api/services/store/getStores";
    private static final String PERF = "/api/services/performance/getPerf";
    private static final String POST_NOTE = "/api/services/notes/postNote";
    private static final String COOLER = "Walk-in cooler serviced; temperatures are back to normal.";   // notes of data.json
    private static final String LIMES = "Bar is short on limes; an order is placed.";

    /** Graph pages in pager order: title, server path and the answer's member. */
    private static final String[][] PAGES = {
            {"Sales", "getGraphSales", "sales"}, {"Labor Cost %", "getGraphLC", "LC"},
            {"Sales per Labor Hour", "getGraphSH", "SH"}, {"Discounts %", "getGraphDS", "DS"},
            {"Checks", "getGraphChecks", "checks"}, {"Guests", "getGraphGuests", "guests"},
            {"Ticket Time", "getGraphTT", "TT"}};

    @Test
    public void graphPagesShowServersValuesForSite() throws Exception {
        // Server values are fetched again below and compared with what the pages show, so the
        // app's request and the test's must fall in the same minute.
        awaitEarlyInMinute();
        MainActivity main = signIn();
        View root = topFragment(main).getView();
        // A fresh sign-in starts on all locations, which has no rank, so the rank label is empty.
        assertEquals("All Locations", text(root, R.id.location_label));
        assertEquals("", text(root, R.id.rank_label));
        ViewPager pager = (ViewPager) root.findViewById(R.id.graph_view_holder);
        PagerIndicatorView dots = (PagerIndicatorView) root.findViewById(R.id.pager_indicator);
        // One indicator dot per graph page, seven in all, as in PAGES.
        assertEquals(7, dots.getChildCount());

        // a page tells how long ago its figures were the server's, to the second: here the kept answer is 30.5 s old
        View first = loadedPage(pager, "Sales");
        // The Sales page's last answer is kept in private preferences named by page and current
        // store id; here its time stamp is moved 30500 ms back, and commit rather than apply
        // writes it before the refresh reads it.
        SharedPreferences archive = main.getSharedPreferences("SalesResponse-" + Stores.currentStore().getId(), Context.MODE_PRIVATE);
        JsonObject kept = JsonParser.parseString(archive.getString("data", null)).getAsJsonObject();
        kept.getAsJsonObject("sales").addProperty("time_stamp", String.valueOf(System.currentTimeMillis() - 30500));
        archive.edit().putString("data", kept.toString()).commit();
        // The 30.5 s age is shown in whole seconds as 30.
        assertTrue(first.findViewById(R.id.refresh_button).performClick());   // shows the kept answer first
        assertEquals("30 seconds ago", text(first, R.id.elapsed_time_label));

        // Page 0 is already on screen, so only later pages need a swipe; each page's title, lit
        // dot and current value must match row i of PAGES and the server's all-locations graph.
        for (int i = 0; i < PAGES.length; i++) {
            if (i > 0)
                swipeToNextPage(pager);
            View page = shownPage(pager);
            assertEquals(PAGES[i][0], text(page, R.id.graph_label));
            assertEquals(i, activeDot(dots));
            assertEquals(shownCurrent(PAGES[i][2], graph(i, -1).get("current").getAsString()), loaded(page, R.id.current_value));
        }

        // the pages go round
        swipeToNextPage(pager);
        // After the seventh page one more swipe lights the first dot again.
        assertEquals(0, activeDot(dots));
        final View sales = shownPage(pager);
        assertEquals("Sales", text(sales, R.id.graph_label));
        JsonObject answer = graph(0, -1);
        // Forecast is selected without any tap; each comparison shows its own change member as a
        // whole percent with an arrow.
        assertComparison(sales, R.id.forecast_button, answer, "fcst_pct_cng");
        tap(sales.findViewById(R.id.last_week_button));
        assertComparison(sales, R.id.last_week_button, answer, "lw_pct_cng");
        tap(sales.findViewById(R.id.last_year_button));
        assertComparison(sales, R.id.last_year_button, answer, "ly_pct_cng");
        tap(sales.findViewById(R.id.trend_button));
        assertSelected(sales, R.id.trend_button);
        // Trend has no percentage, so the change label is hidden but keeps its space (INVISIBLE,
        // not GONE).
        assertEquals(View.INVISIBLE, sales.findViewById(R.id.change_amount_label).getVisibility());

        // refresh asks the server again for every page, and keeps the comparison chosen
        final int[] asked = new int[PAGES.length];
        // Counts before the refresh; the wait below passes only once every page was asked exactly
        // one more time and the refresh button is enabled again.
        for (int i = 0; i < PAGES.length; i++)
            asked[i] = server.timesAsked(DASHBOARD + PAGES[i][1]);
        tap(sales.findViewById(R.id.refresh_button));
        waitFor(() -> {
            for (int i = 0; i < PAGES.length; i++)
                if (server.timesAsked(DASHBOARD + PAGES[i][1]) != asked[i] + 1)
                    return false;
            return sales.findViewById(R.id.refresh_button).isEnabled();
        });
        // The comparison chosen before the refresh stays selected, and the value matches the
        // server's latest Sales graph.
        assertSelected(sales, R.id.trend_button);
        assertEquals(shownCurrent("sales", graph(0, -1).get("current").getAsString()), text(sales, R.id.current_value));
    }

    @Test
    public void dashboardMadeAgainWithItsActivityShowsItsGraphPages() {
        // Signs in through LoginActivity and waits until it starts the next activity, then builds
        // MainActivity from that same intent; setup takes it through create, start and resume.
        LoginActivity login = submitSignIn(COMPANY, USER, PASSWORD);
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        loadedPage((ViewPager) main.get().findViewById(R.id.graph_view_holder), "Sales");
        // as when the device turns: the activity and its fragments are made again from their saved state
        main.recreate();
        // Lets the recreated fragments finish their posted work before the pager is read.
        settle();
        // The top fragment is looked up again because recreate replaces the activity and its
        // views.
        View root = topFragment(main.get()).getView();
        assertEquals(7, ((PagerIndicatorView) root.findViewById(R.id.pager_indicator)).getChildCount());
        loadedPage((ViewPager) root.findViewById(R.id.graph_view_holder), "Sales");
    }

    @Test
    public void locationMenuListsServersSitesAndPickingOneReloadsForIt() throws Exception {
        // The menu's figures are compared with a stores answer fetched here, so both must fall in
        // the same minute.
        awaitEarlyInMinute();
        MainActivity main = signIn();
        // storeList has one row per site and revenue centre; store() picks a row by location id
        // and revenue centre id, with -1 as the all-locations row.
        JsonArray stores = ask(STORES, "").getAsJsonArray("storeList");
        ExpandableListView menu = openLocationMenu(main);
        assertEquals(Arrays.asList("All Locations", "Harbor Grill", "Pier Cafe"), groupNames(menu));
        // The all-locations row shows name and sales but no icons; each site row also shows alert
        // and direction icons.
        assertSite(groupRow(menu, 0), store(stores, -1, 0), false);
        assertSite(groupRow(menu, 1), store(stores, 101, 0), true);
        assertSite(groupRow(menu, 2), store(stores, 102, 0), true);

        // a site's revenue centres show under it
        assertEquals(View.INVISIBLE, shownGroupRow(menu, 2).findViewById(R.id.expand_button).getVisibility());
        tap(shownGroupRow(menu, 1).findViewById(R.id.expand_button));
        assertTrue(menu.isGroupExpanded(1));
        assertEquals(2, menu.getExpandableListAdapter().getChildrenCount(1));
        assertSite(childRow(menu, 1, 0), store(stores, 101, 11), true);
        assertSite(childRow(menu, 1, 1), store(stores, 101, 12), true);

        // the toggle shows the hotels, with their occupancy
        assertEquals(View.VISIBLE, main.findViewById(R.id.store_type_headding).getVisibility());
        // Switching to hotels replaces the groups with the one hotel, whose row figure is its
        // sales_today member; switching back restores the three restaurant groups in order.
        tap(main.findViewById(R.id.segmented_button_hotels));
        assertEquals(Arrays.asList("Harbor Hotel"), groupNames(menu));
        assertEquals(str(store(stores, 301, 0), "sales_today"), text(groupRow(menu, 0), R.id.location_current));
        tap(main.findViewById(R.id.segmented_button_fab));
        assertEquals(Arrays.asList("All Locations", "Harbor Grill", "Pier Cafe"), groupNames(menu));

        // pulling the list down loads the sites again
        int asked = server.timesAsked(STORES);
        pull(menu);
        waitFor(() -> server.timesAsked(STORES) == asked + 1 && menu.findViewById(R.id.ptr_id_spinner).getVisibility() != View.VISIBLE);
        assertEquals(Arrays.asList("All Locations", "Harbor Grill", "Pier Cafe"), groupNames(menu));
        assertEquals(2, menu.getExpandableListAdapter().getChildrenCount(1));

        // picking a site reloads the dashboard for it: no other site's graphs, its own pages and values
        pickGroup(menu, 2);
        View root = topFragment(main).getView();
        ViewPager pager = (ViewPager) root.findViewById(R.id.graph_view_holder);
        assertEquals("", text(page(pager, "Sales"), R.id.current_value));
        settle();
        // The overlay is GONE, so picking closed the menu.
        assertEquals(View.GONE, main.findViewById(R.id.hiddenView).getVisibility());
        assertEquals("Pier Cafe", text(root, R.id.location_label));
        // The rank label is '#' followed by the site's rank member, e.g. rank 2 shows '#2'.
        assertEquals("#" + store(stores, 102, 0).get("rank").getAsInt(), text(root, R.id.rank_label));
        // This site has five graph pages, not seven, so the pager and dots are rebuilt for it.
        assertEquals(5, ((PagerIndicatorView) root.findViewById(R.id.pager_indicator)).getChildCount());
        // Drawing frames lets the rebuilt pager lay out its current page before shownPage looks
        // for it.
        drawFrames(pager);
        View shown = shownPage(pager);
        assertEquals("Sales", text(shown, R.id.graph_label));
        assertEquals(shownCurrent("sales", graph(0, 102).get("current").getAsString()), loaded(shown, R.id.current_value));

        // picking a hotel opens the hotel dashboard
        ExpandableListView hotels = openLocationMenu(main);
        tap(main.findViewById(R.id.segmented_button_hotels));
        pickGroup(hotels, 0);
        settle();
        assertTrue(topFragment(main) instanceof OperaDashboardsFragment);
        assertEquals("Harbor Hotel", Stores.currentStore().getName());

        // the menu opens again on the hotels (a restaurant's group was left open), and a reload that fails stops its spinner
        server.stop();
        ExpandableListView failing = openLocationMenu(main);
        pull(failing);
        assertEquals(View.VISIBLE, failing.findViewById(R.id.ptr_id_spinner).getVisibility());
        waitFor(() -> failing.findViewById(R.id.ptr_id_spinner).getVisibility() != View.VISIBLE);
    }

    @Test
    public void navigationMenuShowsItemsTheSiteAllowsAndEachOpensItsScreen() {
        // The default user, on all locations, gets all eleven items.
        MainActivity main = signIn();
        assertEquals(Arrays.asList("Dashboard", "Labor Control", "Employee Performance", "Tenders", "Service Charges", "Discounts",
                "Order Types", "Check Lookup", "Support", "About", "Log Out"), menuLabels(openNavigationMenu(main)));
        // touching the overlay beside a menu closes it
        tap(main.findViewById(R.id.hiddenView));
        assertMenusClosed(main);
        // The location menu uses the same overlay, so the same tap closes it.
        openLocationMenu(main);
        tap(main.findViewById(R.id.hiddenView));
        assertMenusClosed(main);
        // a menu opened again while it slides shut is the one that the next close takes away
        for (int button : new int[]{R.id.actionbar_navigation_menu, R.id.actionbar_location_menu}) {
            tap(topFragment(main).getView().findViewById(button));
            // performClick without settle starts the close but leaves its slide running, so the
            // next button tap reopens the menu mid-animation; the settled overlay tap after it
            // must leave no menu list at all.
            assertTrue(main.findViewById(R.id.hiddenView).performClick());
            tap(topFragment(main).getView().findViewById(button));
            tap(main.findViewById(R.id.hiddenView));
            assertNull(main.findViewById(R.id.menu_listview));
        }

        // Each pair is a menu label and the action bar title of the screen it opens; one title is
        // shorter than its label.
        String[][] items = {{"Labor Control", "Labor Control"}, {"Employee Performance", "Employee Perf."}, {"Tenders", "Tenders"},
                {"Service Charges", "Service Charges"}, {"Discounts", "Discounts"}, {"Order Types", "Order Types"},
                {"Check Lookup", "Check Lookup"}, {"Support", "Support"}, {"About", "About"}};
        Class<?>[] screens = {LaborControlFragment.class, EmployeePerformanceFragment.class, TendersFragment.class,
                ServiceChargesFragment.class, DiscountsFragment.class, OrderTypesFragment.class, CheckLookupFragment.class,
                SupportFragment.class, AboutFragment.class};
        // Each item is opened from the menu of the screen then on top, so every screen's bar must
        // carry the navigation button, and choosing an item must close the menu.
        for (int i = 0; i < items.length; i++) {
            openMenuItem(main, items[i][0]);
            assertEquals(screens[i], topFragment(main).getClass());
            assertEquals(items[i][1], text(topFragment(main).getView(), R.id.actionbar_title));
            assertMenusClosed(main);
        }
        openMenuItem(main, "Dashboard");
        assertEquals(MainFragment.class, topFragment(main).getClass());
        // Returning to the dashboard loads its Sales page again.
        loaded(page((ViewPager) topFragment(main).getView().findViewById(R.id.graph_view_holder), "Sales"), R.id.current_value);

        // log out asks first, over the open menu
        openMenuItem(main, "Log Out");
        // getLatestAlertDialog returns the last dialog Robolectric saw; the menu must stay showing
        // under it.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Do you want to log out?", shadowOf(dialog).getMessage().toString());
        assertTrue(((SlideMenu) main.findViewById(R.id.left_menu)).isShowing());
    }

    @Test
    public void navigationMenuLeavesOutWhatSiteTypeFlagsOrDeviceDoNotAllow() {
        // a restaurant without labour or support
        MainActivity kiosk = openNext(submitSignIn(COMPANY, "kiosk", "dock103"), MainActivity.class);
        // Each sign-in opens its own MainActivity for a different user; this user's site leaves
        // out Labor Control and Support.
        assertEquals(Arrays.asList("Dashboard", "Employee Performance", "Tenders", "Service Charges", "Discounts",
                "Order Types", "Check Lookup", "About", "Log Out"), menuLabels(openNavigationMenu(kiosk)));

        // a hotel with support, on a device that cannot call
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // With PHONE_TYPE_NONE the device reports it cannot place calls; it is set before the
        // hotel sign-in so that menu is built with it, and Support is left out.
        shadowOf(telephony).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        MainActivity hotel = openNext(submitSignIn(COMPANY, "frontdesk", "lobby301"), MainActivity.class);
        ListView menu = openNavigationMenu(hotel);
        assertEquals(Arrays.asList("Dashboard", "Hotel Performance", "About", "Log Out"), menuLabels(menu));
        // The hotel-only item opens the hotel performance screen.
        tapMenuItem(menu, "Hotel Performance");
        assertEquals(HotelPerformanceFragment.class, topFragment(hotel).getClass());
    }

    @Test
    public void performanceShowsYesterdaysValuesAndRanksOfSite() throws Exception {
        MainActivity main = signIn();
        View all = openPerformance(main);
        assertEquals("Yesterday's Performance", text(all, R.id.actionbar_title));
        assertEquals("All Locations", text(all, R.id.store_subheading_title));
        // location_id -1 with revenue centre 0 is the all-locations query, matching the dashboard
        // after sign-in.
        assertPerformance(all, ask(PERF, "location_id=-1&revenue_center_id=0").getAsJsonObject("perf"), false);
        // Closing returns to the dashboard, whose bar holds the location menu button.
        tap(all.findViewById(R.id.actionbar_close_button));

        // Group 1 is the first real site; its performance screen also shows ranks.
        pickGroup(openLocationMenu(main), 1);
        settle();
        View grill = openPerformance(main);
        assertEquals("Harbor Grill", text(grill, R.id.store_subheading_title));
        assertPerformance(grill, ask(PERF, "location_id=101&revenue_center_id=0").getAsJsonObject("perf"), true);
    }

    @Test
    public void notesListOpenAndAddNotesOfSite() throws Exception {
        MainActivity main = openNext(submitSignIn(COMPANY, "chef", "galley24"), MainActivity.class);   // Harbor Grill, 24-hour clock
        tap(topFragment(main).getView().findViewById(R.id.notes_button));
        View notes = topFragment(main).getView();
        assertEquals("Notes", text(notes, R.id.actionbar_title));
        // loadedNotes waits for at least one note row beyond the header.
        ListView list = loadedNotes(notes);
        assertEquals(Arrays.asList(COOLER, LIMES), noteTexts(list));
        assertEquals("Today", text(notes, R.id.notes_list_static_header_text));
        // Today's note has no heading because the fixed header above the list already says Today;
        // yesterday's starts a new day and so shows one.
        assertNote(noteRow(list, 0), "9:15", COOLER, "Harbor Grill", null);
        assertNote(noteRow(list, 1), "21:40", LIMES, "Harbor Grill", "Yesterday");

        // a note posted meanwhile from elsewhere shows after a pull
        post(POST_NOTE, "location_id=101&revenue_center_id=0&note_text=" + URLEncoder.encode("Ice machine repaired.", "UTF-8"));
        pull(list);
        waitFor(() -> noteTexts(list).contains("Ice machine repaired."));

        // a note opens its details; the notes button goes back
        int limes = noteTexts(list).indexOf(LIMES);
        // The item position is the note's index plus one for the single header view, and
        // getChildAt is offset by the first visible position, so the row must be on screen.
        assertTrue(list.performItemClick(list.getChildAt(limes + 1 - list.getFirstVisiblePosition()), limes + 1, limes + 1));
        settle();
        assertTrue(topFragment(main) instanceof NoteDetailsFragment);
        View details = topFragment(main).getView();
        // Expected: yesterday at 21:40 in the device's zone, formatted in English with a 12-hour
        // clock, so the time part reads 9:40 PM, unlike the list's 24-hour 21:40.
        Date posted = Date.from(LocalDate.now().minusDays(1).atTime(21, 40).atZone(ZoneId.systemDefault()).toInstant());
        assertEquals(new SimpleDateFormat("EEE, MMM d yyyy h:mm a", Locale.ENGLISH).format(posted), loaded(details, R.id.note_details_date_text));
        assertEquals(LIMES, text(details, R.id.note_details_note_text));
        assertEquals("Posted by: Riley Quinn", text(details, R.id.note_details_posted_by_text));
        assertEquals("Harbor Grill", text(details, R.id.store_subheading_title));
        // The Notes button in the details bar goes back to the notes list.
        tap(details.findViewById(R.id.actionbar_Notes_button));
        assertTrue(topFragment(main) instanceof NotesFragment);

        // a new note: the count follows the text, and an empty note cannot be sent
        tap(notes.findViewById(R.id.actionbar_add_note));
        View add = topFragment(main).getView();
        assertEquals("New Note", text(add, R.id.actionbar_title));
        assertEquals("Harbor Grill", text(add, R.id.store_subheading_title));
        EditText field = (EditText) add.findViewById(R.id.fragment_add_note_text);
        Button submit = (Button) add.findViewById(R.id.fragment_add_note_submit_button);
        // The limit is 50 characters: 'Fryer oil changed.' has 18, leaving 32; clearing the field
        // brings back 50 and disables submit again.
        assertEquals("50 characters remaining", text(add, R.id.fragment_add_note_characters_remaining));
        assertFalse(submit.isEnabled());
        field.setText("Fryer oil changed.");
        assertEquals("32 characters remaining", text(add, R.id.fragment_add_note_characters_remaining));
        assertTrue(submit.isEnabled());
        field.setText("");
        assertEquals("50 characters remaining", text(add, R.id.fragment_add_note_characters_remaining));
        assertFalse(submit.isEnabled());
        field.setText("Fryer oil changed.");
        postAndConfirm(submit);
        assertTrue(topFragment(main) instanceof NotesFragment);
        // The list reference from before the add screen must still receive the new note.
        waitFor(() -> noteTexts(list).contains("Fryer oil changed."));
    }

    @Test
    public void notesOfTheSiteUnderALocaleWithOtherDigits() {
        MainActivity main = openNext(submitSignIn(COMPANY, "chef", "galley24"), MainActivity.class);   // Harbor Grill
        Locale device = Locale.getDefault();
        // Sign-in already ran under the device locale; only opening and loading the notes runs
        // under the changed default.
        Locale.setDefault(new Locale("fa")); // Persian digits
        try {
            tap(topFragment(main).getView().findViewById(R.id.notes_button));
            // not the chef's Harbor Hotel note too
            assertEquals(Arrays.asList(COOLER, LIMES), noteTexts(loadedNotes(topFragment(main).getView())));
        } finally {
            // Restoring in finally keeps the changed default from reaching later tests even when
            // an assertion fails.
            Locale.setDefault(device);
        }
    }

    @Test
    public void noteForAllLocationsAsksForSiteFirst() throws Exception {
        // The default user starts on all locations, so a new note has no site to post to yet.
        MainActivity main = signIn();
        tap(topFragment(main).getView().findViewById(R.id.notes_button));
        ListView list = loadedNotes(topFragment(main).getView());
        tap(topFragment(main).getView().findViewById(R.id.actionbar_add_note));
        View add = topFragment(main).getView();
        ((EditText) add.findViewById(R.id.fragment_add_note_text)).setText("Patio heaters serviced.");
        tap(add.findViewById(R.id.fragment_add_note_submit_button));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please select a location", shadowOf(dialog).getTitle().toString());
        assertEquals("Choose the location to post the note to.", shadowOf(dialog).getMessage().toString());
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        // Dismissing the dialog sends nothing: the note endpoint has still never been asked.
        assertEquals(0, server.timesAsked(POST_NOTE));

        // the location menu opens, with no hotels toggle and its all-locations row not to be picked
        LocationSlideMenu locations = (LocationSlideMenu) main.findViewById(R.id.right_menu);
        // The dialog's OK opens the location menu to choose the note's site.
        assertTrue(locations.isShowing());
        ExpandableListView menu = (ExpandableListView) main.findViewById(R.id.menu_listview);
        assertEquals(View.GONE, main.findViewById(R.id.store_type_headding).getVisibility());
        // Picking the all-locations row leaves the menu open; only a real site is taken.
        pickGroup(menu, 0);
        assertTrue(locations.isShowing());
        pickGroup(menu, 1);
        settle();
        // The add screen's subheading switches to the chosen site, and the posted note's row names
        // that site.
        assertEquals("Harbor Grill", text(add, R.id.store_subheading_title));
        postAndConfirm((Button) add.findViewById(R.id.fragment_add_note_submit_button));
        waitFor(() -> noteTexts(list).contains("Patio heaters serviced."));
        assertEquals("Harbor Grill", text(noteRow(list, noteTexts(list).indexOf("Patio heaters serviced.")), R.id.notes_list_row_company));
    }

    // ------------------------------------------------------------------ helpers

    /** The server's values move on each minute: starts a run of reading them early in a minute. */
    private static void awaitEarlyInMinute() throws InterruptedException {
        // After second 40 it sleeps to one second into the next minute: at second 45 it sleeps (61
        // - 45) = 16 s; at 40 or earlier it returns at once, leaving at least 20 s.
        int second = LocalTime.now().getSecond();
        if (second > 40)
            Thread.sleep((61 - second) * 1000L);
    }

    /** Sends a form to the server as the signed-in user, from another device. */
    private void post(String path, String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url() + path).openConnection();
        // The app's own auth token is sent as a header, so the server takes this as the signed-in
        // user.
        connection.setRequestProperty("auth_token", MicrosAPIRequest.getAuthToken());
        // With output enabled, HttpURLConnection sends a POST once the body is written.
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // The JSON answer must carry response_code 0, else the test fails.
        assertEquals(0, JsonParser.parseString(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
                .getAsJsonObject().get("response_code").getAsInt());
    }

    /** The server's answer to a report as the signed-in user asks it. */
    private JsonObject ask(String path, String query) throws IOException {
        // A GET with the query appended; an error status makes getInputStream throw the
        // IOException callers declare.
        HttpURLConnection connection = (HttpURLConnection) new URL(url() + path + "?" + query).openConnection();
        connection.setRequestProperty("auth_token", MicrosAPIRequest.getAuthToken());
        try (InputStream in = connection.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** The server's graph of the page for the location's whole. */
    private JsonObject graph(int page, long location) throws IOException {
        // Revenue centre 0 asks for the whole location; the graph is the answer's member named in
        // the third column of PAGES.
        return ask(DASHBOARD + PAGES[page][1], "location_id=" + location + "&revenue_center_id=0").getAsJsonObject(PAGES[page][2]);
    }

    /** How a graph page shows the server's current value. */
    private static String shownCurrent(String member, String current) {
        // Traced: sales '1234.0' becomes '1234' and rounds to '1234'; sales '1234.6' rounds to
        // '1235'; LC '12.5' keeps its decimals as '12.5%'; DS '12.0' becomes '12%'; TT '7.0' shows
        // as '7'.
        if (current.endsWith(".0"))
            current = current.substring(0, current.length() - 2);
        if (member.equals("LC") || member.equals("DS"))
            return current + "%";
        return member.equals("TT") ? current : String.valueOf(Math.round(Float.parseFloat(current)));
    }

    private static void assertComparison(View page, int button, JsonObject graph, String change) {
        assertSelected(page, button);
        // The int cast truncates toward zero before both checks: -3.7 shows '3%' with the red down
        // arrow, while -0.4 shows '0%' with the green up arrow, since 0 is not below zero.
        float value = Float.parseFloat(graph.get(change).getAsString());
        assertEquals(Math.abs((int) value) + "%", text(page, R.id.change_amount_label));
        ImageView arrow = (ImageView) page.findViewById(R.id.change_direction_image_view);
        assertEquals((int) value < 0 ? R.drawable.graph_red_down : R.drawable.graph_green_up, shadowOf(arrow.getDrawable()).getCreatedFromResId());
    }

    /** The chosen comparison's button is the one in yellow. */
    private static void assertSelected(View page, int button) {
        // Selection is read from text colour only: the chosen one of the four buttons must be
        // label_yellow and the other three must not.
        int yellow = page.getResources().getColor(R.color.label_yellow);
        for (int id : new int[]{R.id.forecast_button, R.id.last_week_button, R.id.last_year_button, R.id.trend_button})
            assertEquals(id == button, ((Button) page.findViewById(id)).getCurrentTextColor() == yellow);
    }

    /** The graph page the pager shows (or scrolls to). */
    private static View shownPage(ViewPager pager) {
        // The pager also holds neighbouring pages as children, so the shown one is the child whose
        // left edge equals current item times width, e.g. item 2 at width 480 has left 960; a page
        // caught mid-scroll matches none.
        for (int i = 0; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth())
                return pager.getChildAt(i);
        throw new AssertionError("no graph page on screen");
    }

    /** Drags the pager more than half a page to the left and lets go, as a finger does. */
    private static void swipeToNextPage(ViewPager pager) {
        // A drag of 0.6 of the width, more than half, makes the pager settle on the next page when
        // it ends.
        assertTrue(pager.beginFakeDrag());
        pager.fakeDragBy(-pager.getWidth() * 0.6f);
        pager.endFakeDrag();
        drawFrames(pager);
    }

    /** The frames drawn while the pager settles move it on to the page it scrolls to. */
    private static void drawFrames(ViewPager pager) {
        View screen = pager.getRootView();
        // Twice, the looper runs a second and the whole root view is drawn into a bitmap of its
        // size, then the looper runs once more, so the pager's scroll advances to its page.
        for (int frame = 0; frame < 2; frame++) {
            settle();
            screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        }
        settle();
    }

    private static int activeDot(PagerIndicatorView dots) {
        // Returns the dot whose background came from dot_active, or -1 if none; a second active
        // dot fails the test.
        int active = -1;
        for (int i = 0; i < dots.getChildCount(); i++)
            if (shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId() == R.drawable.dot_active) {
                assertEquals(-1, active);
                active = i;
            }
        return active;
    }

    /** The notes list of the screen, once its rows are in. */
    private static ListView loadedNotes(View notes) {
        final ListView list = (ListView) notes.findViewById(R.id.notes_list);
        // Headers count in the adapter, so more items than headers means at least one note row is
        // in.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount());
        return list;
    }

    private static List<String> noteTexts(ListView list) {
        List<String> texts = new ArrayList<>();
        // Only note rows are read: the count leaves out headers and noteRow shifts each index past
        // them.
        for (int i = 0; i < list.getAdapter().getCount() - list.getHeaderViewsCount(); i++)
            texts.add(text(noteRow(list, i), R.id.notes_list_row_note_text));
        return texts;
    }

    private static View noteRow(ListView list, int row) {
        // Builds a fresh row from the adapter with no view to reuse, so rows off screen can be
        // read too.
        return list.getAdapter().getView(row + list.getHeaderViewsCount(), null, list);
    }

    /** Time, text, site and the date heading above the row (null: none). */
    private static void assertNote(View row, String time, String note, String site, String heading) {
        assertEquals(time, text(row, R.id.notes_list_row_time));
        assertEquals(note, text(row, R.id.notes_list_row_note_text));
        assertEquals(site, text(row, R.id.notes_list_row_company));
        // The row's date heading is GONE when null is expected, else visible with that text.
        assertEquals(heading == null ? View.GONE : View.VISIBLE, row.findViewById(R.id.notes_list_row_date_text).getVisibility());
        if (heading != null)
            assertEquals(heading, text(row, R.id.notes_list_row_date_text));
    }

    /** Submits the new note and confirms the server's acceptance, which goes back to the notes. */
    private static void postAndConfirm(Button submit) {
        assertTrue(submit.performClick());
        // Waits for the dialog with the posted message itself, since an earlier dialog may still
        // be the latest; OK is tapped only then.
        waitFor(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && dialog.isShowing() && "Your note has been posted.".equals(shadowOf(dialog).getMessage().toString());
        });
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
    }

    private static ListView openNavigationMenu(MainActivity main) {
        tap(topFragment(main).getView().findViewById(R.id.actionbar_navigation_menu));
        // The overlay shows whenever a menu is open; either menu's list is then found by the same
        // id.
        assertEquals(View.VISIBLE, main.findViewById(R.id.hiddenView).getVisibility());
        return (ListView) main.findViewById(R.id.menu_listview);
    }

    /** Opens the navigation menu of the screen on top and taps the item. */
    private static void openMenuItem(MainActivity main, String label) {
        tapMenuItem(openNavigationMenu(main), label);
    }

    private static void tapMenuItem(ListView menu, String label) {
        // The label's index is taken as its list position, and that row must be on screen for
        // getChildAt.
        int position = menuLabels(menu).indexOf(label);
        // The label is the assertion message, so a missing item names itself in the failure.
        assertTrue(label, position >= 0);
        assertTrue(menu.performItemClick(menu.getChildAt(position - menu.getFirstVisiblePosition()), position, position));
        settle();
    }

    private static void assertMenusClosed(MainActivity main) {
        // Closed means the overlay is GONE, neither slide menu shows, and no menu list remains in
        // the activity's views.
        assertEquals(View.GONE, main.findViewById(R.id.hiddenView).getVisibility());
        assertFalse(((SlideMenu) main.findViewById(R.id.left_menu)).isShowing());
        assertFalse(((LocationSlideMenu) main.findViewById(R.id.right_menu)).isShowing());
        assertEquals(null, main.findViewById(R.id.menu_listview));
    }

    /** Taps the dashboard's Performance button; returns the screen once its values are in. */
    private static View openPerformance(MainActivity main) {
        tap(topFragment(main).getView().findViewById(R.id.performance_button));
        assertTrue(topFragment(main) instanceof PerformanceFragment);
        View root = topFragment(main).getView();
        // The screen counts as loaded once its sales value has text.
        loaded(root, R.id.fragment_performance_value_sales);
        return root;
    }

    /** The server's values of yesterday, and its ranks when the site has them. */
    private static void assertPerformance(View root, JsonObject perf, boolean ranks) {
        // keys, units and rows line up by index: sales shows its member as it is, while lp is
        // shown with '%' after it, e.g. 23.5 as '23.5%'.
        String[] keys = {"sales", "lp", "ta", "apg", "tc", "tg", "ds", "v", "act"};
        String[] units = {"", "%", "", "", "", "", "%", "%", ""};
        int[][] rows = {{R.id.fragment_performance_value_sales, R.id.fragment_performance_rank_sales},
                {R.id.fragment_performance_value_labor, R.id.fragment_performance_rank_labor},
                {R.id.fragment_performance_value_transaction_avg, R.id.fragment_performance_rank_transaction_avg},
                {R.id.fragment_performance_value_per_guest, R.id.fragment_performance_rank_per_guest},
                {R.id.fragment_performance_value_transaction_count, R.id.fragment_performance_rank_transaction_count},
                {R.id.fragment_performance_value_guest_count, R.id.fragment_performance_rank_guest_count},
                {R.id.fragment_performance_value_discount, R.id.fragment_performance_rank_discount},
                {R.id.fragment_performance_value_voids, R.id.fragment_performance_rank_voids},
                {R.id.fragment_performance_value_avg_check_time, R.id.fragment_performance_rank_avg_check_time}};
        // Ranks show only for a real site; for all locations the rank header and each rank view
        // are INVISIBLE, and a shown rank is the member named by the key plus '_rank'.
        assertEquals(ranks ? View.VISIBLE : View.INVISIBLE, root.findViewById(R.id.fragment_performance_rank_text_view).getVisibility());
        for (int i = 0; i < keys.length; i++) {
            assertEquals(str(perf, keys[i]) + units[i], text(root, rows[i][0]));
            assertEquals(ranks ? View.VISIBLE : View.INVISIBLE, root.findViewById(rows[i][1]).getVisibility());
            if (ranks)
                assertEquals(str(perf, keys[i] + "_rank"), text(root, rows[i][1]));
        }
    }

    /** Opens the location menu from the top screen's bar. */
    private static ExpandableListView openLocationMenu(MainActivity main) {
        tap(topFragment(main).getView().findViewById(R.id.actionbar_location_menu));
        assertEquals(View.VISIBLE, main.findViewById(R.id.hiddenView).getVisibility());
        // Cast to ExpandableListView: this id names the location menu's list while that menu is
        // open.
        return (ExpandableListView) main.findViewById(R.id.menu_listview);
    }

    private static List<String> groupNames(ExpandableListView menu) {
        List<String> names = new ArrayList<>();
        // Names come from rows the adapter builds, so every group counts whether or not it is on
        // screen.
        for (int g = 0; g < menu.getExpandableListAdapter().getGroupCount(); g++)
            names.add(text(groupRow(menu, g), R.id.location_name));
        return names;
    }

    private static View groupRow(ExpandableListView menu, int group) {
        // The expanded flag is passed so the built row matches the list's state.
        return menu.getExpandableListAdapter().getGroupView(group, menu.isGroupExpanded(group), null, menu);
    }

    private static View childRow(ExpandableListView menu, int group, int child) {
        return menu.getExpandableListAdapter().getChildView(group, child, false, null, menu);
    }

    /** The group's row as the list shows it. */
    private static View shownGroupRow(ExpandableListView menu, int group) {
        // A group's flat position counts the open children above it, so after group 1 is expanded
        // with two children, group 2 sits two rows lower.
        int position = menu.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
        return menu.getChildAt(position - menu.getFirstVisiblePosition());
    }

    private static void pickGroup(ExpandableListView menu, int group) {
        int position = menu.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
        // The group index is passed as the item id.
        assertTrue(menu.performItemClick(shownGroupRow(menu, group), position, group));
    }

    /** A row of the server's store list: location, revenue centre (0: none). */
    private static JsonObject store(JsonArray stores, long location, long revenueCenter) {
        for (JsonElement e : stores) {
            JsonObject store = e.getAsJsonObject();
            // A row without revenue_center_id counts as centre 0, the whole location; a pair with
            // no row fails with that pair in the message.
            long rvc = store.has("revenue_center_id") ? store.get("revenue_center_id").getAsLong() : 0;
            if (store.get("location_id").getAsLong() == location && rvc == revenueCenter)
                return store;
        }
        throw new AssertionError("no store " + location + "/" + revenueCenter);
    }

    /** Name, today's sales and, when the row has them, the alert and sales direction icons of the store. */
    private static void assertSite(View row, JsonObject store, boolean icons) {
        assertEquals(str(store, "name"), text(row, R.id.location_name));
        assertEquals(str(store, "sales_today"), text(row, R.id.location_current));
        // A red alert wins over the yellow indicator; rows checked without icons must show none,
        // read as 0.
        int alert = !icons ? 0 : store.get("has_alert").getAsBoolean() ? R.drawable.icon_alert_red
                : store.get("has_indicator").getAsBoolean() ? R.drawable.icon_alert_yellow : 0;
        assertEquals(alert, shownIcon((ImageView) row.findViewById(R.id.alert_icon)));
        // sales_direction 1 expects the green up arrow; any other value expects the red down
        // arrow.
        int direction = !icons ? 0 : store.get("sales_direction").getAsInt() == 1 ? R.drawable.graph_green_up : R.drawable.graph_red_down;
        assertEquals(direction, shownIcon((ImageView) row.findViewById(R.id.location_up_down)));
    }

    private static int shownIcon(ImageView icon) {
        // A hidden icon or one with no drawable reads as 0, the same as no icon.
        return icon.getVisibility() != View.VISIBLE || icon.getDrawable() == null ? 0 : shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    /** Drags a finger down the list from its top, in small steps, by three times the refresh header's height. */
    private static void pull(ListView list) {
        // With a 40 px first row, reach is 120: after DOWN at y 5, twelve MOVEs of 10 px end at y
        // 125, and UP comes there too; event times track the distance in milliseconds.
        int reach = 3 * list.getChildAt(0).getHeight();
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 5, 0));
        for (int y = 10; y <= reach; y += 10)
            list.dispatchTouchEvent(MotionEvent.obtain(0, y, MotionEvent.ACTION_MOVE, 10, 5 + y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, reach + 10, MotionEvent.ACTION_UP, 10, 5 + reach, 0));
    }

    private static String str(JsonObject object, String name) {
        return object.get(name).getAsString();
    }

    /** Taps the view and lets its animations run. */
    private static void tap(View view) {
        // performClick returns true only when a click listener ran, so a view without one fails
        // here.
        assertTrue(view.performClick());
        settle();
    }

    private static void settle() {
        // Runs all main looper work due within one second of its clock, so animations and posted
        // work finish without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The graph page with the given title, once it shows the server's current value. */
    private static View loadedPage(ViewPager pager, String title) {
        View page = page(pager, title);
        loaded(page, R.id.current_value);
        return page;
    }

    /** The text of the view once it has one. */
    private static String loaded(final View root, final int id) {
        // The text is read again after the wait so the loaded value is returned.
        waitFor(() -> !text(root, id).isEmpty());
        return text(root, id);
    }
}
