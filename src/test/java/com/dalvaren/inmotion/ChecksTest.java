package com.dalvaren.inmotion;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TimePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tenders, service charges, discounts, order types, check lookup and sharing a check, against the
 * server stand-in's checks (data.json): the manager starts on "All Locations", today's checks of
 * Harbor Grill (101) and Pier Cafe (102).
 */
@RunWith(RobolectricTestRunner.class)
public class ChecksTest extends AppTestSupport {

    @Test
    public void tenderShowsCardLogoOrNameAndOpensItsChecksAndACheck() {
        MainActivity main = signIn();
        ListView tenders = openFromMenu(main, "Tenders", R.id.tenders_list_view);
        // Four tenders are listed across both sites; the first three are card tenders that show a
        // logo, and index 3 is the cash tender.
        assertEquals(4, rowCount(tenders));
        // Visa, Mastercard and Amex show their card logo in place of the name, Cash its name
        int[] logos = {R.drawable.card_visa, R.drawable.card_mc, R.drawable.card_amex};
        for (int i = 0; i < 3; i++) {
            View row = row(tenders, i);
            assertEquals(View.GONE, row.findViewById(R.id.tender_list_item_type_text).getVisibility());
            // The image view's drawable is compared by the resource it was created from, in the
            // order of the logos array.
            assertEquals(logos[i], shadowOf(((ImageView) row.findViewById(R.id.tender_list_item_card_image_view)).getDrawable()).getCreatedFromResId());
        }
        assertEquals("$206.46", text(row(tenders, 0), R.id.tender_list_item_amount_text));
        // a Visa row scrolled off and reused for Cash drops the logo
        View cash = rowAdapter(tenders).getView(3, row(tenders, 0), tenders);
        assertEquals(View.GONE, cash.findViewById(R.id.tender_list_item_card_image_view).getVisibility());
        assertEquals("Cash", text(cash, R.id.tender_list_item_type_text));
        assertEquals("$54.86", text(cash, R.id.tender_list_item_amount_text));

        // Tapping the cash row (index 3) opens the checks paid with that tender; the action bar
        // title becomes the tender's name.
        ListView checks = clickRow(main, tenders, 3, TendersChecksListFragment.class, R.id.emp_checks_list_view);
        assertEquals("Cash", title(main));
        assertEquals(2, rowCount(checks));
        // For tender checks, the third column shows a percentage, which is 0.0% for one check and
        // 16.3% for the other.
        assertRow(row(checks, 0), "2002", "$24.19", "0.0%");
        assertRow(row(checks, 1), "1003", "$30.67", "16.3%");

        // A listId of 0 makes clickRow skip waiting for a list, since the details screen has none;
        // waitForDetails waits for its spinner instead.
        clickRow(main, checks, 1, CheckDetailsFragment.class, 0);
        View details = waitForDetails(main);
        assertEquals("Check 1003", title(main));
        assertEquals("12:20 PM", text(details, R.id.check_details_date_time_text));
        assertEquals("2", text(details, R.id.check_details_guests_text));
        assertEquals("$28.40", text(details, R.id.check_details_subtotal_value_text));
        assertEquals("$30.67", text(details, R.id.check_details_check_total_value_text));
        assertEquals("Kim Park", text(details, R.id.check_details_employee_name_text));
        assertEquals("Sam Ortiz", text(details, R.id.check_details_authorizing_employees_name_text));
        ListView items = (ListView) details.findViewById(R.id.check_details_item_list_view);
        assertEquals(3, items.getAdapter().getCount());
        // The third item of check 1003 is its discount, shown with a negative amount that matches
        // the discount total on the Discounts screen.
        View discount = items.getAdapter().getView(2, null, items);
        assertEquals("Happy Hour 20%", text(discount, R.id.check_item_list_row_name_text));
        assertEquals("-$7.10", text(discount, R.id.check_item_list_row_amount_text));
    }

    @Test
    public void aSitesTendersAndTheirChecksUnderALocaleWithOtherDigits() {
        MainActivity main = signIn();
        chooseStore(main, "Harbor Grill");
        // The JVM's default locale is shared with later tests, so it is saved here and restored in
        // the finally block even when an assertion fails.
        Locale device = Locale.getDefault();
        Locale.setDefault(new Locale("fa")); // Persian digits
        try {
            ListView tenders = openFromMenu(main, "Tenders", R.id.tenders_list_view);
            // With one site chosen, the cash row shows only that site's amount, and the amount
            // keeps ASCII digits under the Persian locale.
            assertEquals("$30.67", text(row(tenders, 3), R.id.tender_list_item_amount_text)); // not $54.86 of both sites
            ListView checks = clickRow(main, tenders, 3, TendersChecksListFragment.class, R.id.emp_checks_list_view);
            assertEquals(1, rowCount(checks)); // Harbor Grill's cash check, not Pier Cafe's too
            assertEquals("1003", text(row(checks, 0), R.id.check_text));
        } finally {
            Locale.setDefault(device);
        }
    }

    @Test
    public void serviceChargeOpensItsChecksWithoutTips() {
        MainActivity main = signIn();
        ListView charges = openFromMenu(main, "Service Charges", R.id.sc_list_view);
        assertEquals(2, rowCount(charges));
        assertEquals("Large Party 18%", text(row(charges, 0), R.id.sc_list_item_type_text));
        assertEquals("$29.16", text(row(charges, 0), R.id.sc_list_item_amount_text));
        assertEquals("Delivery Fee 10%", text(row(charges, 1), R.id.sc_list_item_type_text));

        ListView checks = clickRow(main, charges, 1, ServiceChargesChecksListFragment.class, R.id.emp_checks_list_view);
        assertEquals("Delivery Fee 10%", title(main));
        // The service-charge checks screen hides the tip header, and each row's third column holds
        // a single space rather than a percentage.
        assertEquals(View.INVISIBLE, topFragment(main).getView().findViewById(R.id.checks_list_tip_header_text).getVisibility());
        assertEquals(2, rowCount(checks));
        assertRow(row(checks, 0), "2004", "$2.48", " ");
        assertRow(row(checks, 1), "1008", "$3.10", " ");
    }

    @Test
    public void discountFromMenuOpensItsChecks() {
        MainActivity main = signIn();
        ListView discounts = openFromMenu(main, "Discounts", R.id.discounts_list_view);
        assertEquals(2, rowCount(discounts));
        View happyHour = row(discounts, 0);
        assertEquals("Happy Hour 20%", text(happyHour, R.id.discount_list_item_type));
        assertEquals("$7.10", text(happyHour, R.id.discount_list_item_amount));

        ListView checks = clickRow(main, discounts, 0, DiscountsCheckListFragment.class, R.id.emp_checks_list_view);
        assertEquals("Happy Hour 20%", title(main));
        // On the discount checks screen the tip header reads "%", and the third column shows the
        // discount's rate for the check.
        assertEquals("%", text(topFragment(main).getView(), R.id.checks_list_tip_header_text));
        assertEquals(1, rowCount(checks));
        assertRow(row(checks, 0), "1003", "$7.10", "20.0%");
    }

    @Test
    public void orderTypeOpensItsChecks() {
        MainActivity main = signIn();
        ListView types = openFromMenu(main, "Order Types", R.id.order_types_list_view);
        assertEquals(3, rowCount(types));
        View delivery = row(types, 2);
        assertEquals("Delivery", text(delivery, R.id.order_type_list_item_type_text));
        assertEquals("$65.79", text(delivery, R.id.order_type_list_item_amount_text));

        ListView checks = clickRow(main, types, 2, OrderTypesChecksListFragment.class, R.id.emp_checks_list_view);
        assertEquals("Delivery", title(main));
        assertEquals(2, rowCount(checks));
        // Order-type check rows leave the third column empty, unlike the single space shown for
        // service charges.
        assertRow(row(checks, 0), "2004", "$29.21", "");
        assertRow(row(checks, 1), "1008", "$36.58", "");
    }

    @Test
    public void checkLookupListsChecksBetweenPickedTimesAndAmountsAndOpensOne() {
        MainActivity main = signIn();
        chooseStore(main, "Harbor Grill");
        // Check Lookup opens a form rather than a list, so 0 is passed and nothing is waited for.
        openFromMenu(main, "Check Lookup", 0);
        View form = topFragment(main).getView();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        // The search window runs from 19:00 yesterday to 12:30 today; Calendar.add rolls the month
        // and year back when today is the first of the month.
        pick(form, R.id.check_lookup_from_date, yesterday, 19, 0);
        pick(form, R.id.check_lookup_to_date, Calendar.getInstance(), 12, 30);
        // The field shows the picked moment as a medium date followed by a 12-hour time, so 19:00
        // appears as 7:00 PM.
        assertEquals(new SimpleDateFormat("MMM d, yyyy").format(yesterday.getTime()) + ", 7:00 PM",
                text(form, R.id.check_lookup_from_date));
        ((EditText) form.findViewById(R.id.check_lookup_more_than_text)).setText("40");
        ((EditText) form.findViewById(R.id.check_lookup_less_than_text)).setText("100");
        assertTrue(form.findViewById(R.id.find_checks_button).performClick());

        // opened from yesterday 19:00 to today 12:30 (not 0983 at 18:30), totals over $40 and under $100
        // (not 0981 $168.48, 1002 $204.12, 1003 $30.67)
        ListView checks = waitForList(main, R.id.emp_checks_list_view);
        assertTrue(topFragment(main) instanceof CheckLookupListFragment);
        assertEquals("Search Results", title(main));
        assertEquals(2, rowCount(checks));
        // The lookup list's third column holds each check's time; 0982 from yesterday evening
        // comes before 1001 from this morning.
        assertRow(row(checks, 0), "0982", "$43.20", "8:15 PM");
        assertRow(row(checks, 1), "1001", "$42.66", "11:42 AM");

        clickRow(main, checks, 1, CheckDetailsFragment.class, 0);
        assertEquals("$42.66", text(waitForDetails(main), R.id.check_details_check_total_value_text));

        // the same search again, with the server gone, shows the stored answer at once
        main.onBackPressed();
        main.onBackPressed();
        idle();
        server.stop();
        assertTrue(form.findViewById(R.id.find_checks_button).performClick());
        idle();
        // There is no waitFor here: with the server stopped, rows can only appear after idle() if
        // the earlier answer was stored.
        assertEquals(2, rowCount((ListView) topFragment(main).getView().findViewById(R.id.emp_checks_list_view)));
    }

    @Test
    public void dateTimePickerKeepsSearchBetweenOneHourAndOneDay() {
        MainActivity main = signIn();
        openFromMenu(main, "Check Lookup", 0);
        View form = topFragment(main).getView();
        Calendar day = Calendar.getInstance();
        String today = new SimpleDateFormat("MMM d, yyyy").format(day.getTime());
        // The to field is set first to 12:00 today, so the 13:00 from that follows lies after it.
        pick(form, R.id.check_lookup_to_date, day, 12, 0);
        // a from after the to moves the to to one hour after it
        pick(form, R.id.check_lookup_from_date, day, 13, 0);
        // Worked case: from 13:00 lies after to 12:00, so to moves to from plus one hour, which is
        // 14:00, shown as 2:00 PM.
        assertEquals(today + ", 2:00 PM", text(form, R.id.check_lookup_to_date));
        // the picker opens on the field's afternoon hour, and OK keeps it
        assertTrue(form.findViewById(R.id.check_lookup_to_date).performClick());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The picker shows hours on a 24-hour scale, so the field's 2:00 PM opens it at 14.
        assertEquals(14, (int) ((TimePicker) dialog.findViewById(R.id.time_picker)).getCurrentHour());
        assertTrue(dialog.findViewById(R.id.button_ok).performClick());
        assertEquals(today + ", 2:00 PM", text(form, R.id.check_lookup_to_date));
        // a to more than a day after the from moves the from to one day before it
        day.add(Calendar.DATE, 2);
        pick(form, R.id.check_lookup_to_date, day, 10, 0);
        day.add(Calendar.DATE, -1);
        // Worked case: to is the day after tomorrow at 10:00, more than a day after the from, so
        // the from moves to exactly one day earlier, tomorrow at 10:00 AM.
        assertEquals(new SimpleDateFormat("MMM d, yyyy").format(day.getTime()) + ", 10:00 AM", text(form, R.id.check_lookup_from_date));
        // Cancel leaves the field as it was
        assertTrue(form.findViewById(R.id.check_lookup_from_date).performClick());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.button_cancel).performClick());
        assertEquals(new SimpleDateFormat("MMM d, yyyy").format(day.getTime()) + ", 10:00 AM", text(form, R.id.check_lookup_from_date));
    }

    @Test
    public void checkLookupAsksForALocationAndTellsWhenNothingMatches() {
        MainActivity main = signIn();
        openFromMenu(main, "Check Lookup", 0);
        View form = topFragment(main).getView();
        // "All Locations" can't be searched: OK opens the location menu
        assertTrue(form.findViewById(R.id.find_checks_button).performClick());
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Choose a location to search its checks.", shadowOf(alert).getMessage().toString());
        assertTrue(alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick());
        idle();
        assertNotNull(findLocationList(main.getWindow().getDecorView()));

        // The location menu is already open from the alert, so clickStore is used directly instead
        // of chooseStore.
        clickStore(main, "Harbor Grill");
        ((EditText) form.findViewById(R.id.check_lookup_check_number_text)).setText("9999");
        assertTrue(form.findViewById(R.id.find_checks_button).performClick());
        idle();
        final Fragment results = topFragment(main);
        assertTrue(results instanceof CheckLookupListFragment);
        // waitForList cannot be used here because it waits for at least one row; when nothing
        // matches, the hidden spinner is the only sign that the answer has arrived.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return results.getView().findViewById(R.id.emp_checks_Progress_spinner).getVisibility() == View.GONE;
            }
        });
        assertEquals("No checks match your search.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // When nothing matches, no adapter is ever set on the results list.
        assertNull(((ListView) results.getView().findViewById(R.id.emp_checks_list_view)).getAdapter());
    }

    @Test
    public void shareWritesTheCheckAsHtmlThatTheProviderServesToTheMailApp() throws Exception {
        final MainActivity main = signIn();
        ListView charges = openFromMenu(main, "Service Charges", R.id.sc_list_view);
        ListView checks = clickRow(main, charges, 0, ServiceChargesChecksListFragment.class, R.id.emp_checks_list_view);
        clickRow(main, checks, 0, CheckDetailsFragment.class, 0);
        View details = waitForDetails(main);
        // On the check details screen, the action bar button with this id starts sharing the
        // check, which is seen as a send intent started from the activity.
        assertTrue(details.findViewById(R.id.actionbar_location_menu).performClick());

        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(main).peekNextStartedActivity() != null;
            }
        });
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("text/html", mail.getType());
        assertEquals("Check 1002", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        Uri uri = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared file is named after the check number and is served through the app's cache
        // file provider; the next line checks that the file exists in the cache directory.
        assertEquals("content://com.dalvaren.inmotion.cacheFileProvider/check_1002.html", uri.toString());
        assertTrue(new File(main.getCacheDir(), "check_1002.html").isFile());

        // left open: on Java 17 Robolectric's ParcelFileDescriptor.close needs --add-opens java.base/java.io
        InputStream in = main.getContentResolver().openInputStream(uri);
        // The provider's content is read as UTF-8 and searched for exact HTML fragments, including
        // the space and newline between table cells.
        String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(html.contains("<b>Check 1002"));
        assertTrue(html.contains("<span class='bigger'>6</span>"));
        assertTrue(html.contains("<td width='269'><i>Steak Frites</i></td> \n<td width='230'><i>$87.00</i></td>"));
        assertTrue(html.contains("<td>Service Charge</td> \n<td>$29.16</td>"));
        assertTrue(html.contains("<td class='bigger'><b>$204.12</b></td>"));
        assertTrue(html.contains("Employee<br><b>Sam Ortiz</b>"));
    }

    // ------------------------------------------------------------------ helpers

    /** Opens the location menu from the top screen's action bar and taps the site. */
    private void chooseStore(MainActivity main, String name) {
        // The location menu is opened from the action bar of whichever fragment is on top, so that
        // fragment must have a view.
        assertTrue(topFragment(main).getView().findViewById(R.id.actionbar_location_menu).performClick());
        clickStore(main, name);
    }

    private void clickStore(MainActivity main, String name) {
        // Each group's label is read from a freshly built group view, because sites are the groups
        // of the expandable list.
        ExpandableListView list = (ExpandableListView) findLocationList(main.getWindow().getDecorView());
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++)
            if (name.equals(text(list.getExpandableListAdapter().getGroupView(i, false, null, list), R.id.location_name))) {
                // performItemClick takes a flat position, which counts expanded children, so the
                // group index is converted through its packed position.
                int position = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(i));
                list.performItemClick(null, position, list.getItemIdAtPosition(position));
                idle();
                // After the tap, the app's current store must have the tapped name; otherwise the
                // site filter did not change.
                assertEquals(name, Stores.currentStore().getName());
                return;
            }
        // Reached only when no group is labelled with the name.
        throw new AssertionError("no site " + name);
    }

    /** Picks a date and time in the dialog the field opens, and confirms. */
    private static void pick(View form, int field, Calendar day, int hour, int minute) {
        // Clicking the field opens the date-and-time dialog, which is then fetched as the latest
        // dialog shown.
        assertTrue(form.findViewById(field).performClick());
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((DatePicker) dialog.findViewById(R.id.date_picker)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        TimePicker time = (TimePicker) dialog.findViewById(R.id.time_picker);
        time.setCurrentHour(hour);
        time.setCurrentMinute(minute);
        assertTrue(dialog.findViewById(R.id.button_ok).performClick());
        // OK must close the dialog; the caller reads the field's new text afterwards.
        assertFalse(dialog.isShowing());
    }

    /** The check details on top, once loaded. */
    private View waitForDetails(MainActivity main) {
        // The view is taken once, before waiting, so the condition keeps polling the details
        // screen that clickRow just opened.
        final View details = topFragment(main).getView();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return details.findViewById(R.id.check_details_Progress_spinner).getVisibility() == View.GONE;
            }
        });
        return details;
    }

    /** Opens the navigation menu from the top screen's action bar and taps the item. */
    private ListView openFromMenu(MainActivity main, String label, int listId) {
        openFromMenu(main, label);
        // A listId of 0 means the screen has no list to wait for, and null is returned.
        return listId == 0 ? null : waitForList(main, listId);
    }

    /** The location menu's (expandable) list, when shown. */
    private static ListView findLocationList(View view) {
        // Both an expandable list and the menu_listview id are required; the search is depth-first
        // over the window's views and stops at the first match.
        if (view instanceof ExpandableListView && view.getId() == R.id.menu_listview)
            return (ListView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findLocationList(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    /** The list of the top screen, once it has rows. */
    private ListView waitForList(final MainActivity main, final int listId) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The top fragment is looked up again on every poll because it can still change
                // while the looper runs; the condition also needs at least one row.
                ListView list = (ListView) topFragment(main).getView().findViewById(listId);
                return list.getAdapter() != null && rowCount(list) > 0;
            }
        });
        return (ListView) topFragment(main).getView().findViewById(listId);
    }

    /** Taps a row of a list (the pull-to-refresh header not counted); returns the next screen's list. */
    private ListView clickRow(MainActivity main, ListView list, int row, Class<? extends Fragment> next, int listId) {
        // The adapter positions include header views, so with one header, row 3 becomes position
        // 4.
        int position = row + list.getHeaderViewsCount();
        // The clicked view is a freshly built row rather than the one on screen, and the id comes
        // from the full adapter at the shifted position.
        assertTrue(list.performItemClick(row(list, row), position, list.getAdapter().getItemId(position)));
        idle();
        // The looper has to run first so the fragment transaction commits and the expected
        // fragment is on top.
        assertTrue(next.isInstance(topFragment(main)));
        return listId == 0 ? null : waitForList(main, listId);
    }

    private static int rowCount(ListView list) {
        // Worked case: with one header, no footer, and three items, the adapter count is 4, and
        // the result is 4 − 1 − 0 = 3.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static Adapter rowAdapter(ListView list) {
        // This cast assumes the list's adapter is the header-view wrapper, which holds because
        // these lists carry the pull-to-refresh header.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static View row(ListView list, int row) {
        // Building each row with a null convertView gives a view built from scratch, so no state
        // from an earlier row can carry over.
        return rowAdapter(list).getView(row, null, list);
    }

    private static void assertRow(View row, String number, String amount, String third) {
        assertEquals(number, text(row, R.id.check_text));
        assertEquals(amount, text(row, R.id.amount_text));
        // The meaning of the third column depends on the screen, as the tests show: a tip or
        // discount percentage, a time, a space, or nothing.
        assertEquals(third, text(row, R.id.tips_text));
    }
}
