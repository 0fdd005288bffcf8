/*
 * Shows one employee's details: hours for the day and the week, five ranks with their values, the
 * checks rank and count, and a job list with clock-in and clock-out times. onCreate reads name, id
 * and optional location from the argument array, inflates the layout, wires the checks row to open
 * the employee's checks list, and starts loadTableData. loadTableData shows a cached
 * EmpDetailResponse at once when MicrosAPIRequest returns one; otherwise the handler caches the
 * response in MainActivity. Both paths end in parseEmpDetails, which fills text views through the
 * setTextViewValue overloads and counts hidden ranks in the shared blankRankCount.
 */
package com.dalvaren.inmotion;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvaren.inmotion.Adapters.EmpDetailsJobListAdapter;
import com.dalvaren.inmotion.Api.MicrosAPIRequest;
import com.dalvaren.inmotion.Api.Response.EmpDetailResponse;
import com.dalvaren.inmotion.Utilities.Localization;
import com.dalvaren.inmotion.Utilities.Utils;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class EmployeeDetailsFragment extends BaseInMotionFragment
{
    private Activity activity;
    private Context context;
    private ViewGroup view;
    private ProgressBar progressSpinner;
    private String employeeName = null;
    private String employeeId = null;
    private BigInteger locationId = null;
    private int blankRankCount = 0;

    /**
     * Positions in the "values" argument array; a shorter array leaves the name, id or location
     * null.
     */
    public static final int NUMBER_OF_EXPECTED_VALUES = 3;
    public static final int VALUE_EMPLOYEE_NAME = 0;
    public static final int VALUE_EMPLOYEE_ID = 1;
    public static final int VALUE_LOCATION_ID = 2;

    public static BaseInMotionFragment newInstance(String[] values)
    {
        BaseInMotionFragment fragment = new EmployeeDetailsFragment();
        Bundle bundle = new Bundle();

        bundle.putStringArray("values", values);
        fragment.setArguments(bundle);

        return fragment;
    }


    @Override
    public void onCreate(Bundle activityBundle)
    {
        super.onCreate(activityBundle);

        String[] values = getArguments().getStringArray("values");

        if (values != null)
        {
            if (values.length > VALUE_EMPLOYEE_NAME)
            {
                employeeName = values[VALUE_EMPLOYEE_NAME];
            }
            if (values.length > VALUE_EMPLOYEE_ID)
            {
                employeeId = values[VALUE_EMPLOYEE_ID];
            }
            if (values.length > VALUE_LOCATION_ID)
            {
                // A non-numeric location id throws NumberFormatException; a missing one is filled
                // from the current store in loadTableData.
                locationId = new BigInteger(values[VALUE_LOCATION_ID]);
            }
        }

        activity = getActivity();
        context = activity.getApplicationContext();

        if (activity instanceof MainActivity)
        {
            // Registers MainActivity as the handler's response error handler; with any other host
            // activity none is set here.
            empDetailsResponseHandler.setResponseErrorHandler((MainActivity) activity);
        }

        view = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.fragment_employee_details, null);

        if (view != null)
        {
            LinearLayout checksLayout = (LinearLayout) view.findViewById(R.id.emp_details_checks_layout);

            checksLayout.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View view)
                {
                    // Only the name and id are passed on to the checks list, not the location.
                    String[] values = {employeeName, employeeId};

                    // 302 opens the employee's checks list
                    getInMotionActivity().startFragment(302, values);
                }
            });

            progressSpinner = (ProgressBar) view.findViewById(R.id.emp_details_Progress_spinner);
            // The spinner is shown before loading and is hidden when a cached result arrives or
            // the handler reports either outcome.
            progressSpinner.setVisibility(View.VISIBLE);
            loadTableData();

            setupActionBar(view);
            setActionBarType(ActionBarType.BACK);
            setTitle(employeeName);
        }
    }


    @Override
    public void loadTableData()
    {
        if (locationId == null)
        {
            // The current store's location is used only when none was passed in, and once set it
            // is kept for later loads.
            locationId = Stores.currentStore().getLocationId();
        }

        // Example: locationId 12 and employeeId "34" give &location_id=12&&emp_id=34.
        // Locale.ENGLISH keeps the %d digits ASCII, and a null employeeId is written as the text
        // null.
        String queryString = String.format(Locale.ENGLISH, "&location_id=%d&&emp_id=%s", locationId, employeeId);

        MicrosAPIRequest apiRequest = new MicrosAPIRequest();
        Object cachedResult = apiRequest.getEmpDetail(activity, queryString, empDetailsResponseHandler);

        if (cachedResult != null && cachedResult instanceof EmpDetailResponse)
        {
            progressSpinner.setVisibility(View.GONE);
            parseEmpDetails(((EmpDetailResponse) cachedResult));
        }

        Utils.print("EmployeeDetailsFragment::loadValues", String.format(Locale.getDefault(), "query_params:%s", queryString));
    }

    private final MicrosAPIRequest.ApiResponseHandler<EmpDetailResponse> empDetailsResponseHandler = new MicrosAPIRequest.ApiResponseHandler<EmpDetailResponse>(new EmpDetailResponse())
    {
        @Override
        public void onSuccess(Object object)
        {
            // Only the spinner is reset, because this screen has no pull-to-refresh list.
            progressSpinner.setVisibility(View.GONE);

            if (object instanceof EmpDetailResponse)
            {
                if (queryString != null && queryString.length() > 0 && activity instanceof MainActivity)
                {
                    ((MainActivity) activity).getResponseCache().addToCache(queryString, object);
                }
                parseEmpDetails(((EmpDetailResponse) object));
            }
        }

        @Override
        public void onFailure(String errorMessage)
        {
            progressSpinner.setVisibility(View.GONE);
        }
    };

    /**
     * Writes the text first. When hiding is requested and the value is null or empty, it hides the
     * view and counts it in blankRankCount. parseEmpDetails passes "" for a rank of "0", so zero
     * ranks are hidden too.
     */
    void setRankTextViewValue(int id, String value, boolean setVisibilityToGoneIfNoValue)
    {
        setTextViewValue(id, value);

        if (setVisibilityToGoneIfNoValue && (value == null || value.equals("")))
        {
            (view.findViewById(id)).setVisibility(View.GONE);
            blankRankCount++;
        }
    }

    /**
     * An id with no matching view in this layout is ignored instead of failing.
     */
    void setTextViewValue(int id, String value)
    {
        TextView tv = (TextView) view.findViewById(id);
        if (tv != null)
        {
            tv.setText(value);
        }
    }

    /**
     * Null clears the text; otherwise Float.toString is used, so 3.5 shows as "3.5".
     */
    protected void setTextViewValue(int id, Float value)
    {
        if (value != null)
        {
            String strValue = value.toString();
            setTextViewValue(id, strValue);
        }
        else
        {
            setTextViewValue(id, "");
        }
    }

    /**
     * Formats with one decimal in the default locale, so 7.25 shows as "7.3"; null clears the
     * text.
     */
    protected void setTextViewValue(int id, Float value, int decimalPlaces)
    {
        if (value != null)
        {
            setTextViewValue(id, String.format("%.1f", value));
        }
        else
        {
            setTextViewValue(id, "");
        }
    }

    /**
     * Accepts "." or "," as the decimal separator and keeps the one it was given. "7,25" is parsed
     * as 7.25, formatted as "7.3" in a locale that writes ".", then turned back into "7,3". Text
     * that is not a number makes Float.valueOf throw NumberFormatException.
     */
    void setTextViewValue(int id, String value, int decimalPlaces)
    {
        if (value != null)
        {
            boolean decimalSeparatorIsComma = value.contains(",");
            Float floatValue = Float.valueOf(value.replace(",", "."));
            String newValue = String.format("%.1f", floatValue);

            if (decimalSeparatorIsComma)
            {
                newValue = newValue.replace(".", ",");
            }

            setTextViewValue(id, newValue);
        }
        else
        {
            setTextViewValue(id, "");
        }
    }

    void parseEmpDetails(EmpDetailResponse empDetailResponse)
    {
        // Hours go through the String overload, so they keep the server's decimal separator and
        // show one decimal place.
        setTextViewValue(R.id.emp_details_hours_day_text, empDetailResponse.getEmpDetail().getHoursDay(), 1);
        setTextViewValue(R.id.emp_details_hours_week_text, empDetailResponse.getEmpDetail().getHoursWeek(), 1);

        // A rank of "0" becomes "" so that its view is hidden. Each rank getter must return
        // non-null here, because equals is called on its result.
        setRankTextViewValue(R.id.emp_details_sales_rank, (empDetailResponse.getEmpRank().getSalesRank().equals("0") ? "" : empDetailResponse.getEmpRank().getSalesRank()), true);
        setRankTextViewValue(R.id.emp_details_avg_check_rank, (empDetailResponse.getEmpRank().getAverageRank().equals("0") ? "" : empDetailResponse.getEmpRank().getAverageRank()), true);
        setRankTextViewValue(R.id.emp_details_check_time_rank, (empDetailResponse.getEmpRank().getCheckTimeRank().equals("0") ? "" : empDetailResponse.getEmpRank().getCheckTimeRank()), true);
        setRankTextViewValue(R.id.emp_details_ppavg_rank, (empDetailResponse.getEmpRank().getPpaRank().equals("0") ? "" : empDetailResponse.getEmpRank().getPpaRank()), true);
        setRankTextViewValue(R.id.emp_details_tips_rank, (empDetailResponse.getEmpRank().getTipsRank().equals("0") ? "" : empDetailResponse.getEmpRank().getTipsRank()), true);

        setTextViewValue(R.id.emp_details_sales_value, empDetailResponse.getEmpRank().getSales());
        setTextViewValue(R.id.emp_details_avg_check_value, empDetailResponse.getEmpRank().getAverage());
        setTextViewValue(R.id.emp_details_check_time_value, empDetailResponse.getEmpRank().getCheckTime());
        setTextViewValue(R.id.emp_details_ppavg_value, empDetailResponse.getEmpRank().getPpa());
        setTextViewValue(R.id.emp_details_tips_value, empDetailResponse.getEmpRank().getTipsPercent() + "%");

        setRankTextViewValue(R.id.emp_details_checks_num, (empDetailResponse.getEmpDetail().getChecksRank().equals("0") ? "" : empDetailResponse.getEmpDetail().getChecksRank()), true);
        setTextViewValue(R.id.emp_details_checks_value, empDetailResponse.getEmpDetail().getChecks());

        // Six setRankTextViewValue calls above can hide views, so a count of 6 means every rank
        // was blank, and the rank label is hidden as well.
        if (blankRankCount == 6)
        {
            (view.findViewById(R.id.employee_details_rank_label)).setVisibility(View.GONE);
        }

        // Server times are read with fromFormat after any "T" is swapped for a space, then written
        // in the app's localized time format.
        SimpleDateFormat fromFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat toFormat = new SimpleDateFormat(Localization.getTimeFormat(false));


        List<EmpDetailResponse.EmpDetail.Job> jobList = empDetailResponse.getEmpDetail().getJobsList();
        // Each row holds the job code and the formatted clock-in and clock-out times; with a null
        // or empty list, the job header container is hidden instead.
        if (jobList != null && jobList.size() > 0)
        {
            String[][] values = new String[jobList.size()][];
            int count = 0;

            for (EmpDetailResponse.EmpDetail.Job eachJob : jobList)
            {
                values[count] = new String[EmpDetailsJobListAdapter.NUMBER_OF_VALUES];
                values[count][EmpDetailsJobListAdapter.ARRAY_VALUE_JOB_CODE] = eachJob.getCode();

                String clockInValue = eachJob.getClockIn();
                String clockOutValue = eachJob.getClockOut();

                // A null clock time (NullPointerException from replace) or an unparseable one
                // (ParseException) is caught, and the time shows as empty.
                try
                {
                    clockInValue = toFormat.format(fromFormat.parse(clockInValue.replace("T", " ")));
                }
                catch (Exception e)
                {
                    clockInValue = "";
                }

                try
                {
                    clockOutValue = toFormat.format(fromFormat.parse(clockOutValue.replace("T", " ")));
                }
                catch (Exception e)
                {
                    clockOutValue = "";
                }

                values[count][EmpDetailsJobListAdapter.ARRAY_VALUE_CLOCK_IN] = clockInValue;
                values[count][EmpDetailsJobListAdapter.ARRAY_VALUE_CLOCK_OUT] = clockOutValue;
                ++count;
            }

            // The job list adapter gets no item click listener.
            EmpDetailsJobListAdapter adapter = new EmpDetailsJobListAdapter(context, values);

            ListView lv = (ListView) view.findViewById(R.id.emp_details_jobs_listview);
            lv.setAdapter(adapter);
        }
        else
        {
            (view.findViewById(R.id.employee_details_job_details_header_container)).setVisibility(View.GONE);
        }
    }

    /**
     * Only changes the field; the title already set in onCreate is not updated.
     */
    public void setEmployeeName(String employeeName)
    {
        this.employeeName = employeeName;
    }

    /**
     * Returns the view inflated in onCreate rather than inflating one here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return getView();
    }

    @Override
    public View getView()
    {
        return view;
    }
}
