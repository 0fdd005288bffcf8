/*
 * Shows one employee's returns as a list of checks. newInstance packs a string array into the
 * fragment arguments; onCreate unpacks it into location id, today flag, employee id and name, then
 * inflates the layout and calls loadTableData. loadTableData builds a query from those fields and
 * calls MicrosAPIRequest.getEmpReturns. A response that comes back directly is rendered at once,
 * while later replies arrive through returnsResponseHandler, which caches them in the activity's
 * response cache before rendering. parseReturnsDetails converts each return into a row of strings
 * for EmpReturnsAdapter.
 */
package com.dalvaren.inmotion;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvaren.inmotion.Adapters.EmpReturnsAdapter;
import com.dalvaren.inmotion.Api.MicrosAPIRequest;
import com.dalvaren.inmotion.Api.MicrosAPIRequest.ApiResponseHandler;
import com.dalvaren.inmotion.Api.Response.EmpReturnsResponse;
import com.dalvaren.inmotion.Utilities.Localization;
import com.dalvaren.inmotion.Utilities.Utils;

import java.math.BigInteger;
import java.util.List;
import java.util.Locale;

/**
 * display a list of Returns for an employee
 */
public class EmployeeReturnsFragment extends BaseInMotionFragment {
    /**
     * The full length of the values array that newInstance takes. The VALUE_ constants below are
     * positions in that array.
     */
    public static final int NUMBER_OF_EXPECTED_VALUES   = 4;

    public static final int VALUE_LOCATION_ID   = 0;
    public static final int VALUE_IS_TODAY      = 1;
    public static final int VALUE_EMPLOYEE_ID   = 2;
    public static final int VALUE_EMPLOYEE_NAME = 3;

    private Activity activity             = null;  ///< pointer to the caller
    private Context context               = null;  ///< pointer to the application context
    private ViewGroup view                = null;
    private ProgressBar  progressSpinner  = null;
    private BigInteger locationId         = null;
    private String     isToday            = null;
    private String     employeeId         = null;
    private String     name               = null;

    /**
     * Values must follow the VALUE_ order. For example, {"1234", "true", "56", employeeName}
     * becomes location 1234, today, employee 56, with the name as the title.
     */
    public static BaseInMotionFragment newInstance(String[] values) {
        BaseInMotionFragment f = new EmployeeReturnsFragment();
        Bundle bdl = new Bundle();

        bdl.putStringArray("values", values);
        f.setArguments(bdl);

        return f;
    }

    @SuppressLint("inflateParams")
    @Override
    public void onCreate(Bundle activityBundle) {
        super.onCreate(activityBundle);

        // getArguments is non-null only when the fragment was built through newInstance or given
        // arguments some other way.
        String[] values = getArguments().getStringArray("values");
        if (values != null) {
            // The length checks allow shorter arrays, and fields past the end stay null. A
            // location id that is not a whole number makes new BigInteger throw
            // NumberFormatException.
            if (values.length > VALUE_LOCATION_ID)
                locationId = new BigInteger(values[VALUE_LOCATION_ID]);
            if (values.length > VALUE_IS_TODAY)
                isToday = values[VALUE_IS_TODAY];
            if (values.length > VALUE_EMPLOYEE_ID)
                employeeId = values[VALUE_EMPLOYEE_ID];
            if (values.length > VALUE_EMPLOYEE_NAME)
                name = values[VALUE_EMPLOYEE_NAME];
        }

        activity = getActivity();
        context = activity.getApplicationContext();

        if (activity instanceof MainActivity)
            returnsResponseHandler.setResponseErrorHandler((MainActivity)activity);


        // The layout is inflated once in onCreate, and onCreateView returns this stored view.
        view = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.fragment_returns, null); // the 'null' is ViewGroup root, no need since this is dynamically linked in

        /*Load the layout*/
        if (view != null) {
            ((TextView) view.findViewById(R.id.returns_header_employee)).setText(Localization.getLocalizedString("app.check"));
            ((TextView) view.findViewById(R.id.returns_header_percent)).setText(Localization.getLocalizedString("app.tip"));
            progressSpinner = (ProgressBar) view.findViewById(R.id.returns_Progress_spinner);
            // The spinner stays visible until a direct cached response or the handler hides it.
            progressSpinner.setVisibility(View.VISIBLE);

            // Loading starts before the action bar is set up, so the request is already under way
            // while the header is configured.
            loadTableData();

            setupActionBar(view);
            setActionBarType(ActionBarType.BACK);
            setBackButtonText(Localization.getLocalizedString("app.returns"));
            // The title is the employee name, which is null when the array had fewer than four
            // entries.
            setTitle(name);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return getView();
    }

    @Override
    public View getView() {
        return view;
    }

    /**
     * On success, the reply is cached under the handler's queryString only when that is non-empty
     * and the activity is a MainActivity. On failure, the spinner is hidden and the list is left
     * as it was.
     */
    private final ApiResponseHandler<EmpReturnsResponse> returnsResponseHandler = new ApiResponseHandler<EmpReturnsResponse>(new EmpReturnsResponse()) {
        @Override
        public void onSuccess(Object object) {
            progressSpinner.setVisibility(View.GONE);
            if (object instanceof EmpReturnsResponse) {
                if (queryString != null && queryString.length() > 0 && activity instanceof MainActivity) {
                    ((MainActivity)activity).getResponseCache().addToCache(queryString, object);
                }
                parseReturnsDetails((EmpReturnsResponse) object);
            }
        }

        @Override
        public void onFailure(String error) {
            progressSpinner.setVisibility(View.GONE);
        }
    };

    /**
     *Load tables with the latest data*/
    @Override
    public void loadTableData() {

        final String TAG = "ReturnsFragment::loadValues";
        // Only the exact string "true" counts. "TRUE", any other text, or null all give false.
        boolean is_today = (isToday == null) ? false : isToday.equals("true");

        // Example: location 1234, today "true" and employee "56" give
        // "location_id=1234&is_today=true&emp_id=56". A null field is written as "null".
        String query_params = String.format(Locale.ENGLISH, "location_id=%d&is_today=%s&emp_id=%s",
                                            locationId,
                                            is_today ? "true" : "false",
                                            employeeId);

        MicrosAPIRequest microsAPIRequest = new MicrosAPIRequest();
        // A non-null EmpReturnsResponse returned here is rendered without waiting for the handler.
        Object cachedObject = microsAPIRequest.getEmpReturns(activity, query_params, returnsResponseHandler);
        if (cachedObject != null && cachedObject instanceof EmpReturnsResponse) {
            progressSpinner.setVisibility(View.GONE);
            parseReturnsDetails((EmpReturnsResponse)cachedObject);
        }

        Utils.print(TAG, String.format(Locale.getDefault(), "query_params:%s", query_params));
    }

    //Called after the data is received from the parser
    void parseReturnsDetails(EmpReturnsResponse details)
    {
        List<EmpReturnsResponse.Return> returnList = details.getReturnList();
        // A null or empty list leaves the ListView unchanged, so rows from an earlier load stay
        // visible.
        if(returnList!= null && returnList.size()>0 )
        {
            final String[][] retTableData = new String[returnList.size()][];
            int index = 0;
            for (EmpReturnsResponse.Return ret : returnList)
            {
                // Each row is a fixed-size array indexed by EmpReturnsAdapter's constants, so the
                // adapter defines which column each value lands in.
                retTableData[index] = new String[EmpReturnsAdapter.NUMBER_OF_VALUES];

                retTableData[index][EmpReturnsAdapter.ARRAY_VALUE_CHECK_NUM] = ret.getCheckNum();
                retTableData[index][EmpReturnsAdapter.ARRAY_VALUE_AMOUNT]  = ret.getAmount();

                Float returnPercent  = ret.getPercentage();
                // "%.1f%%" keeps one decimal place, so 12.34 becomes "12.3%". A null percentage
                // shows "-".
                retTableData[index][EmpReturnsAdapter.ARRAY_VALUE_PERCENTAGE] = (returnPercent != null)
                                       ? String.format("%.1f%%", returnPercent)
                                       : "-";

                retTableData[index][EmpReturnsAdapter.ARRAY_VALUE_CHECK_ID] = ret.getCheckId();
                index++;
            }

            EmpReturnsAdapter adapter = new EmpReturnsAdapter(context,retTableData,getInMotionActivity());
            // The ListView is looked up from the stored view on every parse, and the adapter
            // doubles as its click listener.
            ListView listView = (ListView)view.findViewById(R.id.returns_list);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(adapter);
        }
    }
}
