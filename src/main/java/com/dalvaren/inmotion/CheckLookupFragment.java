/*
 * Builds a check search screen with two date-time fields, amount bounds and a check number, and
 * turns them into a query string for a results screen. onCreate inflates the layout itself, sends
 * both the Find button and the keyboard Done action to findChecks, and fills the date fields
 * through initializeDateFields; onCreateView and getView only return that stored view. Tapping a
 * date field opens a DateTimeDialog. On OK, checkTimeSpanBetweenToFrom moves the other field so
 * the window stays between one hour and one day. findChecks either asks for a store when the
 * current store's location id is negative, or builds the query and starts the results fragment
 * with a four-slot value array.
 */
package com.dalvaren.inmotion;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvaren.inmotion.Utilities.Localization;
import com.dalvaren.inmotion.Utilities.Utils;
import com.dalvaren.inmotion.View.DateTimeDialog;
import com.dalvaren.inmotion.View.LocalizedButton;

import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CheckLookupFragment extends BaseInMotionFragment {

    /**
     * Held so the listeners and findChecks can show dialogs, reach system services and cast to
     * MainActivity without calling getActivity again.
     */
    private Activity activity;
    private ViewGroup view;
    /**
     * Set in initializeDateFields and read by the span check and findChecks, so that method must
     * run before either of them.
     */
    private EditText fromDate;
    private EditText toDate;

    /**
     * Every parse and format of the two date fields uses this pattern. The SimpleDateFormat
     * instances built from it take no locale, so month names follow the device default, and text
     * written with it only parses back with this same pattern.
     */
    private final String DATE_FORMAT = "MMM d, yyyy, " + Localization.getTimeFormat(false);
    /**
     * Overwritten from Stores.currentStore at the start of each findChecks call, so the zero start
     * value is never read.
     */
    private BigInteger locationId = BigInteger.ZERO;

    @Override
    public void onCreate(Bundle activityBundle) {
        super.onCreate(activityBundle);
        activity = getActivity();
        Context context = activity.getApplicationContext();
        // The view is inflated here in onCreate with no parent and kept in a field, so
        // onCreateView only hands it back; all setup below needs it, hence the null check.
        view = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.fragment_check_lookup, null);
        if (view != null) {
            Typeface fontFamily = Utils.getTypeface(context, "fonts/pts55f.ttf");
            EditText fromDate_text = (EditText) view.findViewById(R.id.check_lookup_from_date);
            EditText toDate_text = (EditText) view.findViewById(R.id.check_lookup_to_date);
            EditText lessThan_text = (EditText)view.findViewById(R.id.check_lookup_less_than_text);
            EditText moreThan_text = (EditText)view.findViewById(R.id.check_lookup_more_than_text);
            EditText checkNumber_text = (EditText)view.findViewById(R.id.check_lookup_check_number_text);

            fromDate_text.setTypeface(fontFamily);
            toDate_text.setTypeface(fontFamily);
            lessThan_text.setTypeface(fontFamily);
            moreThan_text.setTypeface(fontFamily);
            checkNumber_text.setTypeface(fontFamily);
            // The button and the keyboard Done action below both end in findChecks, so the two
            // ways of searching build the same query.
            LocalizedButton find_checks_button = (LocalizedButton)view.findViewById(R.id.find_checks_button);
            find_checks_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    findChecks();
                }
            });

            // Method to handle search request and click of Enter button in the keypad when the focus was on check number edit text
            checkNumber_text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId , KeyEvent event) {
                    boolean handled = false;
                    // Only the Done action starts a search; any other action returns false so the
                    // default editor handling still runs.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        findChecks();
                        handled = true;
                    }
                    return handled;
                }
            });

            // Must follow inflation because it looks the date fields up in view; the action bar
            // and subtitle are set after the inputs are wired.
            initializeDateFields();
            setupActionBar(view);
            setActionBarType(ActionBarType.TITLE);
            setTitle(Localization.getLocalizedString(getResources().getString(R.string.menu_check_lookup)));
            setupSubTitleTextBar(view);
            setSubTitleToCurrentStore();
        }
    }

    void initializeDateFields(){
        fromDate = (EditText) view.findViewById(R.id.check_lookup_from_date);
        toDate = (EditText) view.findViewById(R.id.check_lookup_to_date);

        // One formatter is captured by both click listeners, so the text they parse matches the
        // text written here.
        final SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
        Calendar cal = Calendar.getInstance();

        // Initial window: To is the current moment and From is exactly one day earlier, which
        // already lies inside the one-hour to one-day span that the dialogs enforce.
        toDate.setText(dateFormat.format(cal.getTime()));
        cal.add(Calendar.DATE, -1);        // Set the From date as one day prior to To date
        fromDate.setText(dateFormat.format(cal.getTime()));
        fromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final CharSequence currentDateCharSequence = fromDate.getText();
                String currentDateString = null;
                if (currentDateCharSequence != null) {
                    currentDateString = currentDateCharSequence.toString();
                }

                // Fallback equals the initial From value, one day before now, and is used when the
                // field is empty or its text cannot be parsed; a successful parse replaces it.
                final Calendar cal = Calendar.getInstance();
                cal.add(Calendar.DATE, -1);
                if (currentDateString != null && !currentDateString.isEmpty()) {
                    try {
                        final Date currentDate = dateFormat.parse(currentDateString);
                        cal.setTime(currentDate);
                    } catch (ParseException ex) {
                        ex.printStackTrace();
                        // do nothing, just use the default date and time
                    }
                }

                // Calendar.MONTH is zero-based and is passed to the dialog in that form; the hour
                // uses the 24-hour field.
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH);
                int day = cal.get(Calendar.DAY_OF_MONTH);
                int hour = cal.get(Calendar.HOUR_OF_DAY);
                int minutes = cal.get(Calendar.MINUTE);

                // setup dialog for this
                final DateTimeDialog dp = new DateTimeDialog(activity, fromDate, year, month, day, hour, minutes,
                        new DateTimeDialog.DateTimeDialogCallback() {
                            @Override
                            public void onOkPressed() {
                                // Passing fromDate tells the span check that From was chosen, so
                                // To is the field it may move.
                                checkTimeSpanBetweenToFrom(fromDate);
                            }
                            @Override
                            public void onCancelPressed() {
                                // Do Nothing
                            }
                        });
                dp.show();
            }
        });
        toDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final CharSequence currentDateCharSequence = toDate.getText();
                String currentDateString = null;
                if (currentDateCharSequence != null) {
                    currentDateString = currentDateCharSequence.toString();
                }

                // Unlike the From field, the fallback here is the current moment, matching the
                // initial To value.
                final Calendar cal = Calendar.getInstance();
                if (currentDateString != null && !currentDateString.isEmpty()) {
                    try {
                        final Date currentDate = dateFormat.parse(currentDateString);
                        cal.setTime(currentDate);
                    } catch (ParseException ex) {
                        ex.printStackTrace();
                        // do nothing, just use the default date and time
                    }
                }

                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH);
                int day = cal.get(Calendar.DAY_OF_MONTH);
                int hour = cal.get(Calendar.HOUR_OF_DAY);
                int minutes = cal.get(Calendar.MINUTE);

                // setup dialog for this
                final DateTimeDialog dp = new DateTimeDialog(activity, toDate, year, month, day, hour, minutes,
                        new DateTimeDialog.DateTimeDialogCallback() {
                            @Override
                            public void onOkPressed() {
                                // Passing toDate makes the span check keep To and move From if
                                // needed.
                                checkTimeSpanBetweenToFrom(toDate);
                            }
                            @Override
                            public void onCancelPressed() {
                                // Do Nothing
                            }
                        });
                dp.show();
            }
        });

    }

    // Convert the [from/to]Date string in DATE_FORMAT to the expected query format yyyy-MM-ddTHH:mm:ss

    String formatDateForQuery(String fromTo){
        // The text is parsed with DATE_FORMAT and written back as an English yyyy-MM-dd date and a
        // 24-hour HH:mm:ss time joined by T; a null input or any parse error is logged and gives
        // null.
        String properDate = null;
        SimpleDateFormat sdf =  null;
        sdf = new SimpleDateFormat(DATE_FORMAT);

        try {
            if(fromTo != null) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(sdf.parse(fromTo));
                // sdf is reused for the output date part, since parsing with the display pattern
                // has already finished.
                sdf= new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                SimpleDateFormat tf = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
                String dateString=  sdf.format(cal.getTime());
                String timeString= tf.format(cal.getTime());
                properDate = dateString+ "T" +timeString;
            }
        } catch (Exception e) {
            Utils.print("CheckLookupFragment.formatDateForQuery", "Exception: " + e.getMessage());
        }
        return properDate;
    }


    // Keep the span between from and to dates within one hour to one day by adjusting the other date.
    private void checkTimeSpanBetweenToFrom(TextView changedDate){        // changedDate is the DateTextView whose value has been changed by the user
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
        try {
            // modify if the dates are less than one hour apart or
            // more than one day apart
            if (changedDate.getId() == R.id.check_lookup_from_date) {
                // Each call builds a fresh Calendar, so adding a day or an hour to one copy leaves
                // the others untouched. Example: with From set to 10:00 and To at 10:30, From+1h
                // is 11:00, which is after To, so To becomes 11:00; with To two days later, From+1
                // day is before To, so To becomes From+1 day.
                Calendar tempToDate = getCalDateFromTextView(toDate);
                Calendar tempFromDatePlus1Day = getCalDateFromTextView(fromDate);
                Calendar tempFromDatePlus1Hour = getCalDateFromTextView(fromDate);
                tempFromDatePlus1Day.add(Calendar.DAY_OF_MONTH, 1);
                tempFromDatePlus1Hour.add(Calendar.HOUR_OF_DAY, 1);
                // The one-hour test comes first, so a To earlier than From is also pushed to
                // From+1h, and a To already within the window is left as it is.
                if (tempFromDatePlus1Hour.after(tempToDate)) {
                    toDate.setText(sdf.format(tempFromDatePlus1Hour.getTime()));
                } else if (tempFromDatePlus1Day.before(tempToDate)) {
                    toDate.setText(sdf.format(tempFromDatePlus1Day.getTime()));
                }
            } else if (changedDate.getId() == R.id.check_lookup_to_date) {
                Calendar tempFromDate = getCalDateFromTextView(fromDate);
                Calendar tempToDateMinus1Day = getCalDateFromTextView(toDate);
                Calendar tempToDateMinus1Hour = getCalDateFromTextView(toDate);
                tempToDateMinus1Day.add(Calendar.DAY_OF_MONTH, -1);
                tempToDateMinus1Hour.add(Calendar.HOUR_OF_DAY, -1);
                // Mirror of the From branch: From is pulled back to To-1h when it is later than
                // that, or moved up to To-1 day when it is earlier; a From inside that window
                // stays.
                if (tempFromDate.after(tempToDateMinus1Hour)) {
                    fromDate.setText(sdf.format(tempToDateMinus1Hour.getTime()));
                } else if (tempFromDate.before(tempToDateMinus1Day)) {
                    fromDate.setText(sdf.format(tempToDateMinus1Day.getTime()));
                }
            }
        } catch(Exception e){
            // A parse failure in either field ends the adjustment and is only logged, so both
            // texts stay as the user left them.
            Utils.print("CheckLookupFragment.checkTimeSpanBetweenToFrom", "Exception: " + e.getMessage());
        }
    }

    /**
     * Throws ParseException when the text does not match DATE_FORMAT, which lets the span check
     * skip its adjustment.
     */
    private Calendar getCalDateFromTextView(TextView inputDate) throws ParseException{
        Calendar returnCal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
        returnCal.setTime(sdf.parse(inputDate.getText().toString()));
        return returnCal;
    }

    void findChecks(){
        // make query string and pass
        // if no store is selected, show alert to choose store
        locationId = Stores.currentStore.getLocationId();
        // A negative id counts as no store selected; the alert's button opens the location menu
        // through a cast to MainActivity, and no query is built.
        if(locationId.signum() == -1) {
            Utils.showSimpleAlertDialog(activity, Localization.getLocalizedString("app.pleaseSelectaStore"),
                    Localization.getLocalizedString("app.chooseLocationforSearch"),
                     new DialogInterface.OnClickListener() {
                         @Override
                         public void onClick(DialogInterface dialogInterface, int i) {
                             ((MainActivity)activity).showLocationMenu();
                         }
                 }, new DialogInterface.OnCancelListener(){
                         @Override
                         public void onCancel(DialogInterface dialog) {
                             //nothing to do
                         }
                     }, false);
        }else {
            String inputDate;
            // Query order is location_id, from_date and to_date, then more_than, less_than and
            // check_number only for non-empty fields, e.g.
            // location_id=7&from_date=...&to_date=...&check_number=12.
            String queryString = "location_id=" + locationId.toString();
            inputDate = toDate.getText().toString();
            // Both dates go through formatDateForQuery, turning the display text into the T-joined
            // query form.
            String toDate_queryF = formatDateForQuery(inputDate);
            inputDate = fromDate.getText().toString();
            String fromDate_queryF = formatDateForQuery(inputDate);
            queryString = String.format("%s&from_date=%s&to_date=%s", queryString, fromDate_queryF, toDate_queryF);

            CharSequence moreThan = ((TextView) view.findViewById(R.id.check_lookup_more_than_text)).getText();
            if (moreThan != null && moreThan.length() > 0) {
                queryString = String.format("%s&more_than=%s", queryString, moreThan.toString());
            }
            CharSequence lessThan = ((TextView) view.findViewById(R.id.check_lookup_less_than_text)).getText();
            if (lessThan != null && lessThan.length() > 0) {
                queryString = String.format("%s&less_than=%s", queryString, lessThan.toString());
            }
            CharSequence checkNumber = ((TextView) view.findViewById(R.id.check_lookup_check_number_text)).getText();
            if (checkNumber != null && checkNumber.length() > 0) {
                queryString = String.format("%s&check_number=%s", queryString, checkNumber.toString());
            }
            // Slots follow the results screen's indices: 0 name, 1 id (always 0), 2 back button
            // text, 3 query.
            String[] values = new String[CheckLookupListFragment.NUMBER_OF_EXPECTED_VALUES];
            // The array is sized by the results fragment's count and each slot is written through
            // the two list fragments' constants, so both screens agree on positions.
            values[ChecksListFragment.VALUE_ID] = String.valueOf(0);
            values[ChecksListFragment.VALUE_NAME] = Localization.getLocalizedString("app.searchResults");
            values[CheckLookupListFragment.VALUE_BUTTON] = Localization.getLocalizedString("app.checkLookup");
            values[CheckLookupListFragment.VALUE_QUERY] = queryString;

            // open the check lookup results screen
            getInMotionActivity().startFragment(602, values);
        }
    }

    /**
     * Returns the view built in onCreate; inflater and container are not used, and the result is
     * null if inflation failed.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return getView();
    }

    @Override
    public View getView() {
        return view;
    }
    /**
     * Nothing to load: this screen only gathers input, and results are fetched by the list
     * fragment it starts.
     */
    @Override
    public void loadTableData() {}

}
