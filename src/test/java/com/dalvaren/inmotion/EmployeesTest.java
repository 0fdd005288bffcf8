/*
 * Robolectric tests that sign in, walk through the labour, performance, employee, check-list and
 * check screens, and compare each screen's rows and labels with the day's records. Each test
 * drives the app by tapping rows and bar buttons. It then waits until the wanted fragment is on
 * top and its list has an adapter before reading anything, because lists and values arrive after a
 * screen opens. Rows are checked by asking the adapter to build a fresh view for a position, so
 * the values compared are the ones the adapter binds. The helpers at the bottom share no state,
 * and every test starts from its own signIn call.
 */
package com.dalvaren.inmotion;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvaren.inmotion.Adapters.IndicatorsListAdapter;
import com.dalvaren.inmotion.SlideMenu.LocationMenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Labour control, employee performance, employee details, an employee's checks and a check's
 * details, against the server stand-in (today's records of Harbor Grill and Pier Cafe in data.json).
 */
@RunWith(RobolectricTestRunner.class)
public class EmployeesTest extends AppTestSupport {

    @Test
    public void laborControlShowsHoursAndOvertimeStatesAndOpensAnEmployee() {
        MainActivity main = signIn();
        openMenuItem(main, "Labor Control");
        ListView list = loadedList(main, LaborControlFragment.class, R.id.labor_list_view);

        // all six employees of the two restaurants; 36 h a week is near overtime, 40 h overtime
        assertEquals(6, list.getCount());
        // Weekly hours pick the row style: 38.5 lies between 36 and 40, so the row gets the
        // near-overtime background with normal text. On the next row, 41.5 passes 40, so both the
        // background and the text colour switch to the overtime ones.
        assertLaborRow(list, 0, "Dana Lee", "6.5", "38.5", R.drawable.bg_labor_cell_nearovertime, R.color.labor_control_text_color_normal, R.drawable.clock_darkgray_big);
        assertLaborRow(list, 1, "Sam Ortiz", "7.0", "41.5", R.drawable.bg_labor_cell_overtime, R.color.labor_control_text_color_over, R.drawable.clock_white_big);
        assertLaborRow(list, 2, "Kim Park", "5.5", "29.0", R.drawable.bg_labor_cell_normal, R.color.labor_control_text_color_normal, R.drawable.clock_darkgray_big);
        // A clock of 0 means this employee is off the clock, so the icon is expected to be present
        // but invisible.
        assertLaborRow(list, 3, "Lou Grant", "4.0", "22.0", R.drawable.bg_labor_cell_normal, R.color.labor_control_text_color_normal, 0);

        // Tapping the overtime row must push the details screen, titled with that employee's name.
        clickRow(list, 1);
        assertEquals("Sam Ortiz", title(opened(main, EmployeeDetailsFragment.class)));
    }

    @Test
    public void laborControlFromAnIndicatorShowsThatLocationWithABackButton() {
        MainActivity main = signIn();
        // The alerts button must have a click listener, because performClick returns false without
        // one and the assertion fails.
        assertTrue(topFragment(main).getView().findViewById(R.id.actionbar_alerts).performClick());
        ListView alerts = loadedList(main, IndicatorsFragment.class, R.id.indicators_list);
        // The loop starts after the header rows, so getItemAtPosition returns adapter rows, each a
        // String array whose indicator text is compared. Every matching row is tapped, not just
        // the first.
        for (int i = alerts.getHeaderViewsCount(); i < alerts.getCount(); i++)
            if (((String[]) alerts.getItemAtPosition(i))[IndicatorsListAdapter.ARRAY_VALUE_INDICATOR_TEXT].equals("Alex Chen is nearly in overtime"))
                clickRow(alerts, i);

        LaborControlFragment labor = opened(main, LaborControlFragment.class);
        ListView list = loaded(labor.getView(), R.id.labor_list_view);
        // Coming from an indicator limits the list to that alert's location, so two employees are
        // shown instead of six.
        assertEquals(2, list.getCount());
        assertLaborRow(list, 0, "Alex Chen", "8.0", "36.5", R.drawable.bg_labor_cell_nearovertime, R.color.labor_control_text_color_normal, R.drawable.clock_darkgray_big);
        assertLaborRow(list, 1, "Jordan Fox", "5.0", "31.0", R.drawable.bg_labor_cell_normal, R.color.labor_control_text_color_normal, 0);
        assertEquals("Pier Cafe", text(labor.getView(), R.id.store_subheading_title));
        // Here the menu button is hidden and a back button takes its place, and tapping it must
        // return to the indicators screen.
        assertEquals(View.GONE, labor.getView().findViewById(R.id.actionbar_navigation_menu).getVisibility());
        assertTrue(labor.getView().findViewById(R.id.actionbar_back_button).performClick());
        opened(main, IndicatorsFragment.class);
    }

    @Test
    public void laborControlFromTheMenuFollowsTheLocationChosen() {
        MainActivity main = signIn();
        openMenuItem(main, "Labor Control");
        final ListView list = loadedList(main, LaborControlFragment.class, R.id.labor_list_view);
        assertEquals(6, list.getCount());

        // Choosing a location from the bar reloads the list that is already open, so the same
        // ListView is polled until its count drops to two.
        chooseLocation(main, "Pier Cafe");
        waitFor(() -> list.getCount() == 2);
        assertEquals("Alex Chen", text(row(list, 0), R.id.employee_name_text));
        assertEquals("Jordan Fox", text(row(list, 1), R.id.employee_name_text));
        assertEquals("Pier Cafe", text(topFragment(main).getView(), R.id.store_subheading_title));
    }

    @Test
    public void employeeWithoutChecksShowsNoRanks() {
        MainActivity main = signIn();
        openMenuItem(main, "Labor Control");
        // Position 3 is the employee shown off the clock in the first test.
        clickRow(loadedList(main, LaborControlFragment.class, R.id.labor_list_view), 3);
        final View view = opened(main, EmployeeDetailsFragment.class).getView();
        // The details are bound after the screen opens, and the spinner turning GONE marks the
        // point where the values can be read.
        waitFor(() -> view.findViewById(R.id.emp_details_Progress_spinner).getVisibility() == View.GONE);

        // Lou Grant, off the clock, has no check today: every rank and the rank heading are hidden
        for (int rank : new int[]{R.id.employee_details_rank_label, R.id.emp_details_sales_rank, R.id.emp_details_avg_check_rank,
                R.id.emp_details_check_time_rank, R.id.emp_details_ppavg_rank, R.id.emp_details_tips_rank, R.id.emp_details_checks_num})
            assertEquals(View.GONE, view.findViewById(rank).getVisibility());
        // Without checks, the totals still show as zero amounts rather than being hidden like the
        // ranks.
        assertEquals("$0.00", text(view, R.id.emp_details_sales_value));
        assertEquals("0", text(view, R.id.emp_details_checks_value));
        // The worked shift is still listed even though the employee has no checks.
        assertRow((ListView) view.findViewById(R.id.emp_details_jobs_listview), 0, R.id.emp_details_job_code_text, "Prep Cook",
                R.id.emp_details_clock_in_text, "6:00 AM", R.id.emp_details_clock_out_text, "10:00 AM");
    }

    @Test
    public void employeePerformanceRanksSalesAndTipsRefreshesAndOpensAnEmployee() {
        MainActivity main = signIn();
        openMenuItem(main, "Employee Performance");
        ListView list = loadedList(main, EmployeePerformanceFragment.class, R.id.ep_list_view);

        // position 0 is the pull-to-refresh header; the employee without checks has no rank
        assertEquals(7, list.getCount());
        // The seven entries are the header plus six employees. Ranks run from 1 to 5 in falling
        // order of sales, and the employee with no sales gets an empty rank string.
        assertEpRow(list, 1, "1", "Sam Ortiz", "$277.42", "0%");
        assertEpRow(list, 2, "2", "Dana Lee", "$228.96", "11%");
        assertEpRow(list, 3, "3", "Kim Park", "$83.05", "6%");
        assertEpRow(list, 4, "4", "Jordan Fox", "$33.53", "6%");
        assertEpRow(list, 5, "5", "Alex Chen", "$33.10", "3%");
        assertEpRow(list, 6, "", "Lou Grant", "$0.00", "0%");

        // pulled: the header shows when the cached list was saved, and the new answer ends the spinner
        View header = list.findViewById(R.id.ptr_id_header);
        // The spinner must be visible as soon as the list is released, before the refreshed answer
        // comes back.
        pull(list, header);
        final View spinner = header.findViewById(R.id.ptr_id_spinner);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        assertTrue(text(header, R.id.ptr_id_last_updated).length() > 0);
        waitFor(() -> spinner.getVisibility() == View.GONE);
        // After the refresh, the list holds the same seven entries.
        assertEquals(7, list.getCount());

        // Position 2 is the second-ranked employee, because position 0 is the header.
        clickRow(list, 2);
        assertEquals("Dana Lee", title(opened(main, EmployeeDetailsFragment.class)));
    }

    @Test
    public void employeeDetailsShowRanksAndJobsAndLeadToACheck() {
        MainActivity main = signIn();
        openMenuItem(main, "Labor Control");
        clickRow(loadedList(main, LaborControlFragment.class, R.id.labor_list_view), 1);
        final EmployeeDetailsFragment details = opened(main, EmployeeDetailsFragment.class);
        final View view = details.getView();
        waitFor(() -> view.findViewById(R.id.emp_details_Progress_spinner).getVisibility() == View.GONE);

        // Sam Ortiz at Harbor Grill: checks 1002, 1005 and 1008 of today
        assertEquals("7.0", text(view, R.id.emp_details_hours_day_text));
        assertEquals("41.5", text(view, R.id.emp_details_hours_week_text));
        assertEquals("1", text(view, R.id.emp_details_sales_rank));
        assertEquals("$277.42", text(view, R.id.emp_details_sales_value));
        assertEquals("1", text(view, R.id.emp_details_avg_check_rank));
        // The average check is sales divided by the check count: 277.42 / 3 = 92.473, shown
        // rounded as $92.47. The three check amounts below add up to the same total: 204.12 +
        // 36.72 + 36.58 = 277.42.
        assertEquals("$92.47", text(view, R.id.emp_details_avg_check_value));
        assertEquals("2", text(view, R.id.emp_details_check_time_rank));
        assertEquals("32 min", text(view, R.id.emp_details_check_time_value));
        assertEquals("1", text(view, R.id.emp_details_ppavg_rank));
        assertEquals("$30.82", text(view, R.id.emp_details_ppavg_value));
        assertEquals("3", text(view, R.id.emp_details_tips_rank));
        assertEquals("0.0%", text(view, R.id.emp_details_tips_value));
        assertEquals("3", text(view, R.id.emp_details_checks_value));
        ListView jobs = (ListView) view.findViewById(R.id.emp_details_jobs_listview);
        assertEquals(2, jobs.getCount());
        assertRow(jobs, 0, R.id.emp_details_job_code_text, "Host", R.id.emp_details_clock_in_text, "9:00 AM", R.id.emp_details_clock_out_text, "10:00 AM");
        // The second job has no clock-out yet, so its clock-out text is empty.
        assertRow(jobs, 1, R.id.emp_details_job_code_text, "Server", R.id.emp_details_clock_in_text, "10:00 AM", R.id.emp_details_clock_out_text, "");

        // Tapping the checks block opens this employee's check list, which carries the same title.
        assertTrue(view.findViewById(R.id.emp_details_checks_layout).performClick());
        ChecksListFragment checks = opened(main, ChecksListFragment.class);
        assertEquals("Sam Ortiz", title(checks));
        ListView checkList = loaded(checks.getView(), R.id.emp_checks_list_view);
        // Four entries hold the three checks at positions 1 to 3, and position 0 is not compared.
        assertEquals(4, checkList.getCount());
        assertRow(checkList, 1, R.id.check_text, "1002", R.id.amount_text, "$204.12", R.id.tips_text, "0.0%");
        assertRow(checkList, 2, R.id.check_text, "1005", R.id.amount_text, "$36.72", R.id.tips_text, "0.0%");
        assertRow(checkList, 3, R.id.check_text, "1008", R.id.amount_text, "$36.58", R.id.tips_text, "0.0%");

        clickRow(checkList, 1);
        CheckDetailsFragment check = opened(main, CheckDetailsFragment.class);
        assertEquals("Check 1002", title(check));
        final View checkView = check.getView();
        waitFor(() -> checkView.findViewById(R.id.check_details_Progress_spinner).getVisibility() == View.GONE);
        // The expected date is today's date in the default locale. The replace removes a period
        // that a locale may put after the abbreviated weekday, just before the comma.
        assertEquals(new SimpleDateFormat("EEE, MMM d yyyy").format(new Date()).replace(".,", ","),
                text(checkView, R.id.check_details_date_text));
        assertEquals("12:05 PM", text(checkView, R.id.check_details_date_time_text));
        assertEquals("55 min", text(checkView, R.id.check_details_time_text));
        assertEquals("6", text(checkView, R.id.check_details_guests_text));
        // The total is subtotal plus tax plus service charge: 162.00 + 12.96 + 29.16 = 204.12, the
        // same amount the check list showed.
        assertEquals("$162.00", text(checkView, R.id.check_details_subtotal_value_text));
        assertEquals("$12.96", text(checkView, R.id.check_details_tax_value_text));
        assertEquals("$29.16", text(checkView, R.id.check_details_service_charge_value_text));
        assertEquals("$204.12", text(checkView, R.id.check_details_check_total_value_text));
        assertEquals("Sam Ortiz", text(checkView, R.id.check_details_employee_name_text));
        // The view textView9 must be visible on a check that has an authorizing employee.
        assertEquals(View.VISIBLE, checkView.findViewById(R.id.textView9).getVisibility());
        assertEquals("Dana Lee", text(checkView, R.id.check_details_authorizing_employees_name_text));
        ListView items = (ListView) checkView.findViewById(R.id.check_details_item_list_view);
        assertEquals(4, items.getCount());
        assertRow(items, 0, R.id.check_item_list_row_count_text, "3", R.id.check_item_list_row_name_text, "Steak Frites", R.id.check_item_list_row_amount_text, "$87.00");
        // Only the first and last of the four item rows are compared, each by count, name and
        // amount.
        assertRow(items, 3, R.id.check_item_list_row_count_text, "2", R.id.check_item_list_row_name_text, "Fries", R.id.check_item_list_row_amount_text, "$11.00");
    }

    // ------------------------------------------------------------------ helpers

    /** Opens the navigation menu from the top screen's bar and taps the item. */
    private static void openMenuItem(MainActivity main, String label) {
        // After the tap, the main looper's clock is moved forward so that the slide's delayed
        // steps run before callers look for the opened screen.
        openFromMenu(main, label);
        // the menu slides away
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Opens the location menu from the top screen's bar and taps the location. */
    private static void chooseLocation(MainActivity main, String name) {
        // The location button must respond to the tap before the menu list can be searched.
        assertTrue(topFragment(main).getView().findViewById(R.id.actionbar_location_menu).performClick());
        ExpandableListView menu = (ExpandableListView) main.findViewById(R.id.menu_listview);
        // Groups are the locations. The matching group index is turned into a packed position and
        // then into a flat list position, because clickRow taps by the position the list itself
        // uses, which also counts any expanded children.
        for (int g = 0; g < menu.getExpandableListAdapter().getGroupCount(); g++)
            if (((LocationMenuItem) menu.getExpandableListAdapter().getGroup(g)).getName().equals(name)) {
                clickRow(menu, menu.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g)));
                return;
            }
        // Reached only when no group has the given name.
        throw new AssertionError("no such location");
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T opened(final MainActivity main, final Class<T> type) {
        // Polls until the top fragment is of the wanted type, and the unchecked cast below relies
        // on that check having passed.
        waitFor(() -> type.isInstance(topFragment(main)));
        return (T) topFragment(main);
    }

    /** The list of the screen that opens, once its rows are in. */
    private static ListView loadedList(MainActivity main, Class<? extends Fragment> type, int listId) {
        return loaded(opened(main, type).getView(), listId);
    }

    private static ListView loaded(View root, int listId) {
        final ListView list = (ListView) root.findViewById(listId);
        // A set adapter is taken as the sign that the rows are in.
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    private static View row(ListView list, int position) {
        // The view is built with no recycled view, so it reflects what the adapter binds for that
        // position, not what happens to be laid out on screen.
        return list.getAdapter().getView(position, null, list);
    }

    private static void clickRow(ListView list, int position) {
        ListAdapter adapter = list.getAdapter();
        // performItemClick returns true only when an item-click listener ran, so a row without a
        // handler fails here.
        assertTrue(list.performItemClick(row(list, position), position, adapter.getItemId(position)));
    }

    private static String title(Fragment fragment) {
        // The title is read from the bar inside the fragment's own view.
        return text(fragment.getView(), R.id.actionbar_title);
    }

    private static void assertRow(ListView list, int position, int id1, String text1, int id2, String text2, int id3, String text3) {
        View row = row(list, position);
        assertEquals(text1, text(row, id1));
        assertEquals(text2, text(row, id2));
        assertEquals(text3, text(row, id3));
    }

    private static void assertEpRow(ListView list, int position, String rank, String name, String sales, String tips) {
        assertRow(list, position, R.id.employee_name_text, name, R.id.sales_text, sales, R.id.tips_text, tips);
        // The rank is read from a second freshly built row, because assertRow does not return the
        // view it built.
        assertEquals(rank, text(row(list, position), R.id.rank_text));
    }

    /** clock: the on-clock icon's drawable, 0 when the employee is off the clock */
    private static void assertLaborRow(ListView list, int position, String name, String hoursDay, String hoursWeek,
                                       int background, int textColor, int clock) {
        View row = row(list, position);
        assertRow(list, position, R.id.employee_name_text, name, R.id.hours_day_text, hoursDay, R.id.hours_week_text, hoursWeek);
        // The background is matched by the resource id that Robolectric's shadow records as the
        // drawable's source.
        assertEquals(background, shadowOf(row.getBackground()).getCreatedFromResId());
        // The text colour is compared as a resolved colour value, so the resource id is resolved
        // through the list's resources first.
        assertEquals(list.getResources().getColor(textColor), ((TextView) row.findViewById(R.id.employee_name_text)).getCurrentTextColor());
        ImageView clockImage = (ImageView) row.findViewById(R.id.employee_list_item_clock_image);
        // A clock of 0 expects the icon to stay laid out but invisible. Any other value expects a
        // visible icon built from that drawable.
        if (clock == 0) {
            assertEquals(View.INVISIBLE, clockImage.getVisibility());
        } else {
            assertEquals(View.VISIBLE, clockImage.getVisibility());
            assertEquals(clock, shadowOf(clockImage.getDrawable()).getCreatedFromResId());
        }
    }

    /** Drags the list down from its top, a step at a time, by three times the header's height, and lets go. */
    private static void pull(ListView list, View header) {
        // Example: with a 50-pixel header, end = 5 + 150 + 40 = 195. The moves then land at y =
        // 15, 25, up to 195, which makes 19 steps.
        int y = 5, end = y + 3 * header.getHeight() + 40;
        // All events share down time 0, and event times rise by 10 ms per move. The release is
        // stamped 1000, so the list sees one continuous drag.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (long time = 10; y < end; time += 10)
            list.dispatchTouchEvent(MotionEvent.obtain(0, time, MotionEvent.ACTION_MOVE, 10, y += 10, 0));
        // Releasing at the last y past the header's height is what starts the refresh that the
        // test then waits on.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 10, y, 0));
    }
}
