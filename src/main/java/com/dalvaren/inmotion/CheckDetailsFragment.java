/*
 * Shows one check (date and time, guests, totals, employee names and ordered items) and can email
 * it as an HTML attachment. onCreate reads the check id and number from the arguments, inflates
 * the layout and calls loadTableData. The result comes either straight from the request or later
 * through checkDetailsResponseHandler. Both paths end in parseCheckDetails, which stores
 * checkDetails and fills the views. The email button builds HTML from checkDetails in formatEmail
 * and hands it to CreateHTMLFileTask, and onHtmlCreated then starts the send intent, so emailing
 * only produces anything once the details have loaded.
 */
package com.dalvaren.inmotion;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvaren.inmotion.Adapters.CheckDetailsItemListAdapter;
import com.dalvaren.inmotion.Api.MicrosAPIRequest;
import com.dalvaren.inmotion.Api.Response.CheckDetailsResponse;
import com.dalvaren.inmotion.Utilities.Localization;
import com.dalvaren.inmotion.Utilities.Utils;

import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CheckDetailsFragment extends BaseInMotionFragment implements CreateHTMLFileTask.OnTaskFinishedListener {
    private static final String TAG = CheckDetailsFragment.class.getSimpleName();

    /**
     * Positions in the argument array; the check id drives the query, while the check number is
     * used for the title, the email subject and the attachment base name.
     */
    public static final int VALUE_CHECK_ID = 0;
    public static final int VALUE_CHECK_NUMBER = 1;
    public static final int NUMBER_OF_EXPECTED_VALUES = 2;
    /**
     * Pattern for timestamps with a literal T between the date and the time; formatEmail parses
     * this form directly.
     */
    private static final String TIME_STAMP_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    /**
     * Abbreviated day name, abbreviated month, day of month and year, rendered in the default
     * locale.
     */
    private static final String DATE_FORMAT = "EEE, MMM d yyyy";

    private String checkNumber = null;
    private String checkId = null;
    private Activity activity;
    private Context context;
    private ViewGroup view;
    private ProgressBar progressSpinner;
    /**
     * Set by loadTableData and parseCheckDetails; while it is still null, formatEmail returns null
     * and the email button does nothing.
     */
    private CheckDetailsResponse.CheckDetail checkDetails = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the view inflated in onCreate, which runs earlier in the fragment lifecycle.
        return view;
    }
    public static BaseInMotionFragment newInstance(String[] values) {
        BaseInMotionFragment fragment = new CheckDetailsFragment();
        Bundle args = new Bundle();
        args.putStringArray("values", values);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Created during construction, so onCreate can register the error handler on it before the
     * request is made.
     */
    private final MicrosAPIRequest.ApiResponseHandler<CheckDetailsResponse> checkDetailsResponseHandler = new MicrosAPIRequest.ApiResponseHandler<CheckDetailsResponse>(new CheckDetailsResponse()) {
        @Override
        public void onSuccess(Object response) {
            progressSpinner.setVisibility(View.GONE);
            if (response instanceof CheckDetailsResponse) {
                // The response is cached under the handler's query string only when that string is
                // non-empty and the host is MainActivity.
                if (queryString != null && queryString.length() > 0 && activity instanceof MainActivity) {
                    ((MainActivity) activity).getResponseCache().addToCache(queryString, response);
                }
                parseCheckDetails((CheckDetailsResponse) response);
            }
        }

        @Override
        public void onFailure(String errorMessage) {
            // On failure only the spinner is hidden; checkDetails stays null, so emailing produces
            // nothing.
            progressSpinner.setVisibility(View.GONE);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] values = getArguments().getStringArray("values");
        if (values != null) {
            // Missing entries leave checkId and checkNumber null.
            if (values.length > VALUE_CHECK_ID) {
                checkId = values[VALUE_CHECK_ID];
            }
            if (values.length > VALUE_CHECK_NUMBER) {
                checkNumber = values[VALUE_CHECK_NUMBER];
            }
        }

        activity  = getActivity();
        context = activity.getApplicationContext();
        if (activity instanceof MainActivity) {
            checkDetailsResponseHandler.setResponseErrorHandler((MainActivity)activity);
        }
        view = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.fragment_check_details, null);
        if (view != null) {
            ViewGroup layout = (ViewGroup) view.findViewById(R.id.check_item_list_layout);

            // The spinner must be found before loadTableData, because both the direct path and the
            // handler hide it.
            progressSpinner = (ProgressBar) view.findViewById(R.id.check_details_Progress_spinner);
            progressSpinner.setVisibility(View.VISIBLE);


            if (checkNumber != null) {

            }

            loadTableData();

            setupActionBar(view);
            // The localized check label is followed by a space and the check number.
            setTitle(Localization.getLocalizedString(getResources().getString(R.string.check)) + " " + checkNumber);
            setActionBarType(ActionBarType.EMAIL);
            // With the EMAIL bar type set, the button reached through holder.locationButton
            // carries the email action.
            holder.locationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String messageText = formatEmail();
                    if (messageText != null) {
                        // The HTML and a base name such as check_1024 go to CreateHTMLFileTask
                        // along with the cache directory; this fragment is the listener whose
                        // onHtmlCreated receives the result. A null message, from missing or
                        // unparsable details, starts nothing.
                        new CreateHTMLFileTask(getActivity().getCacheDir(), CheckDetailsFragment.this).execute(new String[]{messageText, "check_" + checkNumber});
                    }
                }
            });
            setupSubTitleTextBar(view);
        }
    }

    /**
     * Builds the email as a header, then one table row per order item, then a footer, each filled
     * with String.format. It returns null when the timestamp cannot be parsed or when checkDetails
     * has not loaded; the NullPointerException catch covers the second case.
     */
    private String formatEmail() {
        String locationName = "";
        SimpleDateFormat timeStampFormat = new SimpleDateFormat(TIME_STAMP_FORMAT);
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
        SimpleDateFormat timeFormat = new SimpleDateFormat(Localization.getTimeFormat(true));
        String date, time;
        try {
            Date timeStamp = timeStampFormat.parse(checkDetails.getTimeStamp());
            date = dateFormat.format(timeStamp);
            // Some locales end the abbreviated day name with a period, so a day part like Mon., is
            // reduced to Mon, here too.
            if (date.contains(".,")) {
                date = date.replace(".,", ",");
            }
            time = timeFormat.format(timeStamp);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        } catch (NullPointerException e) {
            Log.e(TAG, "Cannot format email at this time");
            return null;
        }

        String header =
                "<html> \n" +
                "<style type='text/css'> \n" +
                "<!-- \n" +
                "td { \n" +
                "    font-family: Trebuchet MS, Arial, Helvetica, sans-serif; font-size: 18px; \n" +
                "} \n" +
                "table { \n" +
                "margin: 20px; \n" +
                "} \n" +
                ".bigger { \n" +
                "    font-size: 32px; \n" +
                "} \n" +
                "--> \n" +
                "</style> \n" +
                "<body> \n" +
                "\n" +
                "<table width='600' border='1' cellpadding='0'><tr> \n" +
                "<td> \n" +
                "\n" +
                "<br> \n" +
                "\n" +
                "<center> \n" +
                "<b>Check %s \n" +
                "<br> \n" +
                "%s \n" +
                "</b> \n" +
                "</center> \n" +
                "\n" +
                "<table width='600' border='0' cellpadding='8'> \n" +
                "<tr> \n" +
                "<td colspan='2'><hr></td> \n" +
                "</tr> \n" +
                "<tr> \n" +
                "<td>%s</td> \n" +
                "<td align='right'>%s</td> \n" +
                "</tr> \n" +
                "<tr> \n" +
                "<td>Time:<br> \n" +
                "<span class='bigger'>%s</span></td> \n" +
                "<td align='right'>Guests:<br> \n" +
                "<span class='bigger'>%d</span> \n" +
                "</td> \n" +
                "</tr> \n" +
                "</table> \n" +
                "<table width='600' border='0' cellpadding='8'> \n" +
                "<tr> \n" +
                "<td colspan='3'><hr></td> \n" +
                "</tr>";
        // Six placeholders in order: check number, locationName (which stays empty, leaving a
        // blank line under the title), formatted date, formatted time, the check's own time value
        // under Time:, and the guest count under Guests:.
        header = String.format(header, checkNumber, locationName, date, time, checkDetails.getTime(), checkDetails.getGuestCount());
        StringBuilder items = new StringBuilder();
        // An empty or missing item list yields a table with only the header and totals.
        if (checkDetails.getOrderItems() != null) {
            for (CheckDetailsResponse.CheckDetail.OrderItem item : checkDetails.getOrderItems()) {
                // Columns are amount, name and price, the same order used by the on-screen item
                // list.
                items.append(String.format("<tr> \n" +
                        "<td width='45'><i>%s</i></td> \n" +
                        "<td width='269'><i>%s</i></td> \n" +
                        "<td width='230'><i>%s</i></td> \n" +
                        "</tr>", item.getAmount(), item.getName(), item.getPrice()));
            }
        }

        String footer = "<tr> \n" +
                "<td colspan='3'><hr></td> \n" +
                "</tr> \n" +
                "<tr> \n" +
                "<td>&nbsp;</td> \n" +
                "<td>Subtotal</td> \n" +
                "<td>%s</td> \n" +
                "</tr> \n" +
                "<tr> \n" +
                "<td>&nbsp;</td> \n" +
                "<td>Tax</td> \n" +
                "<td>%s</td> \n" +
                "</tr> \n" +
                "<tr> \n" +
                "<td>&nbsp;</td> \n" +
                "<td>Service Charge</td> \n" +
                "<td>%s</td> \n" +
                "</tr> \n" +
                "<tr> \n" +
                "<td>&nbsp;</td> \n" +
                "<td><b>TOTAL</b></td> \n" +
                "<td class='bigger'><b>%s</b></td> \n" +
                "</tr> \n" +
                "<tr> \n" +
                "<td>&nbsp;</td> \n" +
                "<td>Employee<br><b>%s</b></td> \n" +
                "<td>&nbsp;</td> \n" +
                "</tr> \n" +
                "</table> \n" +
                " \n" +
                " \n" +
                "</td></tr></table> \n" +
                " \n" +
                "</body> \n" +
                "</html>";
        // Five placeholders in order: subtotal, tax, service charge, total, and the employee name.
        footer = String.format(footer, checkDetails.getSubTotal(),
                checkDetails.getTax(),
                checkDetails.getSvcChg(),
                checkDetails.getTotal(),
                checkDetails.getName());

        String finalEmail = header + items.toString() + footer;

        return finalEmail;
    }

    @Override
    public void onHtmlCreated(HTMLFile htmlFile) {
        // When the file is not valid, nothing further happens and no email app opens.
        if (htmlFile.isValid()) {
            startSendEmailIntent(htmlFile.getFileUri());
        }
    }

    private void startSendEmailIntent(Uri attachmentUri) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/html");
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Check " + checkNumber);
        emailIntent.putExtra(Intent.EXTRA_STREAM, attachmentUri);
        // The body is just the subject text; the formatted check travels only in the HTML
        // attachment.
        emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("Check " + checkNumber));
        // Searches the activities that accept this HTML send intent for one whose package ends in
        // .gm or whose class name contains gmail; when several match, the last one in the list
        // wins.
        List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(emailIntent, 0);
        ResolveInfo gmailResolveInfo = null;
        for (ResolveInfo info : resInfo) {
            if (info.activityInfo.packageName.endsWith(".gm") ||
                    info.activityInfo.name.toLowerCase().contains("gmail")) {
                gmailResolveInfo = info;
            }
        }

        if (gmailResolveInfo != null) {
            // When a match is found, the intent targets that activity directly; otherwise it is
            // started as is and the system resolves it.
            emailIntent.setClassName(gmailResolveInfo.activityInfo.packageName, gmailResolveInfo.activityInfo.name);
        }

        // If no app can handle the intent, the failure is only logged.
        try {
            startActivity(emailIntent);
        } catch (ActivityNotFoundException ex) {
            Log.e(TAG, "Failed to find suitable app", ex);
        }
    }

   @Override
    public void loadTableData() {
        // For example, checkId 42 gives check_id=42, and a null checkId gives check_id=null.
        String queryParams = String.format("check_id=%s", checkId);
        MicrosAPIRequest request = new MicrosAPIRequest();
        Object checkDetailsResponse = request.getCheckDetail(activity, queryParams, checkDetailsResponseHandler);
        if (checkDetailsResponse != null && checkDetailsResponse instanceof CheckDetailsResponse) {
            // Stored here as well as in parseCheckDetails, so formatEmail can use a directly
            // returned response.
            checkDetails = ((CheckDetailsResponse) checkDetailsResponse).getCheckDetail();
            progressSpinner.setVisibility(View.GONE);
            parseCheckDetails((CheckDetailsResponse) checkDetailsResponse);
        }
        Utils.print("EmployeeDetailsFragment::loadValues", String.format(Locale.getDefault(), "query_params:%s", queryParams));
    }

    /**
     * The view is made visible before its text is set, so any field filled here shows even when
     * empty; ids not found in the layout are skipped.
     */
    void setTextViewValue(int id, String value) {
        TextView tv = (TextView) view.findViewById(id);
        if (tv != null) {
            tv.setVisibility(View.VISIBLE);
            tv.setText(value);
        }
    }

    /**
     * A null value still shows the field, with empty text.
     */
    protected void setTextViewValue(int id, Float value) {
        if (value != null) {
            String strValue = value.toString();
            setTextViewValue(id, strValue);
        } else {
            setTextViewValue(id, "");
        }
    }

    void setTextViewValue(int id, Integer value) {
        if (value != null) {
            String strValue = value.toString();
            setTextViewValue(id, strValue);
        } else {
            setTextViewValue(id, "");
        }
    }

    /**
     * Formats with one digit after the decimal point in the default locale, so 12.36 becomes 12.4;
     * null gives empty text.
     */
    protected void setTextViewValue(int id, Float value, int decimalPlaces) {
        if (value != null) {
            setTextViewValue(id, String.format("%.1f", value));
        } else {
            setTextViewValue(id, "");
        }
    }

    void parseCheckDetails(CheckDetailsResponse checkDetailResponse) {
        // Also stores the detail for formatEmail; a null detail leaves every view untouched.
        checkDetails = checkDetailResponse.getCheckDetail();

        if (checkDetails != null) {
            // The revenue centre comes from the current store, while the location comes from the
            // check itself.
            BigInteger rvcId = Stores.currentStore().getRevenueCentreId();
            setupSubHeading(rvcId, checkDetails.getLocationId(), view);

            // Each T in the timestamp is replaced with a space to match this pattern, and the
            // parse runs separately for the date and for the time. If a parse throws, the raw
            // timestamp is shown in that field instead.
            SimpleDateFormat fromFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat toDateFormat = new SimpleDateFormat(DATE_FORMAT);
            SimpleDateFormat toTimeFormat = new SimpleDateFormat(Localization.getTimeFormat(false));

            String timeStamp = checkDetails.getTimeStamp();
            String date;
            try {
                date = toDateFormat.format(fromFormat.parse(timeStamp.replace("T", " ")));
            }catch (Exception ex){
                date = checkDetails.getTimeStamp();
                ex.printStackTrace();
            }

            String time;
            try {
                time = toTimeFormat.format(fromFormat.parse(timeStamp.replace("T", " ")));
            }catch (Exception ex){
                time = checkDetails.getTimeStamp();
                ex.printStackTrace();
            }

            // Drop the period left before the comma after an abbreviated day name
            if (date.contains(".,")) {
                date = date.replace(".,", ",");
            }

            setTextViewValue(R.id.check_details_date_text, date);
            setTextViewValue(R.id.check_details_date_time_text, time);
            // The check's own time value gets its own field, separate from the time formatted from
            // the timestamp.
            setTextViewValue(R.id.check_details_time_text, checkDetails.getTime());
            setTextViewValue(R.id.check_details_guests_text, checkDetails.getGuestCount()); //int
            setTextViewValue(R.id.check_details_subtotal_value_text, checkDetails.getSubTotal());
            setTextViewValue(R.id.check_details_tax_value_text, checkDetails.getTax());
            setTextViewValue(R.id.check_details_service_charge_value_text, checkDetails.getSvcChg());
            setTextViewValue(R.id.check_details_check_total_value_text, checkDetails.getTotal());
            setTextViewValue(R.id.check_details_employee_name_text, checkDetails.getName());
            // The authorizing-employee label and names are shown only when the list has entries,
            // joined into one string by the utility.
            if (checkDetails.getAuthEmp() != null && !checkDetails.getAuthEmp().isEmpty()) {
                view.findViewById(R.id.textView9).setVisibility(View.VISIBLE);
                setTextViewValue(R.id.check_details_authorizing_employees_name_text, Utils.StringListToCommaSeparatedString(checkDetails.getAuthEmp()));
            }

            // Each item's amount goes into the count column, its name into the name column, and
            // its price into the amount column; a null or empty list leaves the list view without
            // an adapter.
            List<CheckDetailsResponse.CheckDetail.OrderItem> itemList = checkDetails.getOrderItems();
            if (itemList != null && itemList.size() > 0) {
                String[][] values = new String[itemList.size()][];
                int count = 0;
                for (CheckDetailsResponse.CheckDetail.OrderItem eachItem : itemList) {
                    values[count] = new String[CheckDetailsItemListAdapter.NUMBER_OF_VALUES];
                    values[count][CheckDetailsItemListAdapter.ARRAY_VALUE_COUNT] = eachItem.getAmount();
                    values[count][CheckDetailsItemListAdapter.ARRAY_VALUE_NAME] = eachItem.getName();
                    values[count][CheckDetailsItemListAdapter.ARRAY_VALUE_AMOUNT] = eachItem.getPrice();
                    count++;
                }
                CheckDetailsItemListAdapter adapter = new CheckDetailsItemListAdapter(context, values);
                ListView lv = (ListView) view.findViewById(R.id.check_details_item_list_view);
                lv.setAdapter(adapter);
            }
        }
    }
}
