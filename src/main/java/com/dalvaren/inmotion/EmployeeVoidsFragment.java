/*
 * Shows one employee's voided checks, using the same layout and view ids as the returns screen.
 * newInstance stores a three-item string array, and onCreate reads it into location id, today flag
 * and employee id before inflating the layout and calling loadTableData. loadTableData queries
 * MicrosAPIRequest.getEmpVoids and renders any response returned directly. voidsResponseHandler
 * caches later replies in the activity's response cache and renders them. parseVoidsDetails
 * converts each void into a row for EmpVoidsAdapter.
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

import com.dalvaren.inmotion.Adapters.EmpVoidsAdapter;
import com.dalvaren.inmotion.Api.MicrosAPIRequest;
import com.dalvaren.inmotion.Api.MicrosAPIRequest.ApiResponseHandler;
import com.dalvaren.inmotion.Api.Response.EmpVoidsResponse;
import com.dalvaren.inmotion.Utilities.Localization;
import com.dalvaren.inmotion.Utilities.Utils;

import java.math.BigInteger;
import java.util.List;
import java.util.Locale;

/**
 * display a list of EmpVoids for an employee
 */
public class EmployeeVoidsFragment extends BaseInMotionFragment {
    /**
     * The full length of the values array. The VALUE_ constants below are positions in it, and no
     * name is carried, unlike the returns screen.
     */
    public static final int NUMBER_OF_EXPECTED_VALUES = 3;

    public static final int VALUE_LOCATION_ID         = 0;
    public static final int VALUE_IS_TODAY            = 1;
    public static final int VALUE_EMPLOYEE_ID         = 2;

    private Activity     activity                     = null;  ///< pointer to the caller
    private Context      context                      = null;  ///< pointer to the application context
    private ViewGroup    view                         = null;
    private ProgressBar  progressSpinner              = null;
    private BigInteger   locationId                   = null;
    private String       isToday                      = null;
    private String       employeeId                   = null;

    /**
     * Example: {"1234", "false", "56"} becomes location 1234, not today, employee 56.
     */
    public static BaseInMotionFragment newInstance(String[] values) {
        BaseInMotionFragment f = new EmployeeVoidsFragment();
        Bundle bdl = new Bundle();

        bdl.putStringArray("values", values);
        f.setArguments(bdl);

        return f;
    }

    @SuppressLint("inflateParams")
    @Override
    public void onCreate(Bundle activityBundle)
    {
        super.onCreate(activityBundle);

        // Fields past the end of a shorter array stay null. A location id that is not numeric
        // makes new BigInteger throw NumberFormatException.
        String[] values = getArguments().getStringArray("values");
        if (values != null)
        {
            if (values.length > VALUE_LOCATION_ID)
                locationId = new BigInteger(values[VALUE_LOCATION_ID]);
            if (values.length > VALUE_IS_TODAY)
                isToday = values[VALUE_IS_TODAY];
            if (values.length > VALUE_EMPLOYEE_ID)
                employeeId = values[VALUE_EMPLOYEE_ID];
        }

        activity = getActivity();
        context = activity.getApplicationContext();

        if (activity instanceof MainActivity)
            voidsResponseHandler.setResponseErrorHandler((MainActivity)activity);

        // This reuses the returns layout, so the spinner and list below are found by the returns
        // ids.
        view = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.fragment_returns, null); // the 'null' is ViewGroup root, no need since this is dynamically linked in

        /*Load the layout*/
        if (view != null) {
            ((TextView) view.findViewById(R.id.returns_header_employee)).setText(Localization.getLocalizedString("app.check"));
            progressSpinner = (ProgressBar) view.findViewById(R.id.returns_Progress_spinner);
            progressSpinner.setVisibility(View.VISIBLE);

            loadTableData();

            setupActionBar(view);
            setActionBarType(ActionBarType.BACK);
            // The title is fixed text built from two localized words, separated by a space.
            setTitle(Localization.getLocalizedString("app.employee") + " "
                   + Localization.getLocalizedString("app.voids"));

          // The subtitle shows the current store, set after the action bar is in place.
          setupSubTitleTextBar(view);
          setSubTitleToCurrentStore();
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
     * On success, the reply is cached under queryString only when that is non-empty and the
     * activity is a MainActivity. On failure, only the spinner is hidden.
     */
    private final ApiResponseHandler<EmpVoidsResponse> voidsResponseHandler = new ApiResponseHandler<EmpVoidsResponse>(new EmpVoidsResponse()) {
        @Override
        public void onSuccess(Object object) {
            progressSpinner.setVisibility(View.GONE);
            if (object instanceof EmpVoidsResponse) {
                if (queryString != null && queryString.length() > 0 && activity instanceof MainActivity) {
                    ((MainActivity)activity).getResponseCache().addToCache(queryString, object);
                }
                parseVoidsDetails((EmpVoidsResponse) object);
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

    final String TAG = "EmpVoidsFragment::loadValues";
    // Only the exact string "true" counts as today. Null or any other text gives false.
    boolean is_today = (isToday == null) ? false : isToday.equals("true");

    // Example: location 1234, today null and employee "56" give
    // "location_id=1234&is_today=false&emp_id=56".
    String query_params = String.format(Locale.ENGLISH, "location_id=%d&is_today=%s&emp_id=%s",
        locationId, is_today ? "true" : "false", employeeId);

    MicrosAPIRequest microsAPIRequest = new MicrosAPIRequest();
    Object cachedObject =
      microsAPIRequest.getEmpVoids(activity, query_params, voidsResponseHandler);
    // A non-null EmpVoidsResponse returned here is rendered without waiting for the handler.
    if (cachedObject != null && cachedObject instanceof EmpVoidsResponse) {
      progressSpinner.setVisibility(View.GONE);
      parseVoidsDetails((EmpVoidsResponse) cachedObject);
    }

    Utils.print(TAG, String.format(Locale.getDefault(), "query_params:%s", query_params));
  }

  //Called after the data is received from the parser
  void parseVoidsDetails(EmpVoidsResponse details) {
    List<EmpVoidsResponse.EmpVoid> voidsList = details.getEmpVoidsList();
    // A null or empty list leaves the ListView untouched, so rows from an earlier load remain.
    if (voidsList != null && voidsList.size() > 0) {
      final String[][] voidsTableData = new String[voidsList.size()][];
      int index = 0;
      for (EmpVoidsResponse.EmpVoid empVoid : voidsList) {
        // Four columns per row: 0 check number, 1 amount, 2 percentage, 3 check id.
        voidsTableData[index] = new String[EmpVoidsAdapter.NUMBER_OF_VALUES];

        voidsTableData[index][EmpVoidsAdapter.ARRAY_VALUE_CHECK_NUM] = empVoid.getCheckNum();
        voidsTableData[index][EmpVoidsAdapter.ARRAY_VALUE_AMOUNT] = empVoid.getAmount();

        Float voidPercent = empVoid.getPercentage();
        // One decimal place is kept, so 7.25 becomes "7.3%" under the default locale's rounding. A
        // null percentage shows "-".
        voidsTableData[index][EmpVoidsAdapter.ARRAY_VALUE_PERCENTAGE] = (voidPercent != null)
          ? String.format("%.1f%%", voidPercent) : "-";

        voidsTableData[index][EmpVoidsAdapter.ARRAY_VALUE_CHECK_ID] = empVoid.getCheckId();
        index++;
      }

      EmpVoidsAdapter adapter = new EmpVoidsAdapter(context, voidsTableData, getInMotionActivity());
      // The list is found by the returns layout's id, and the adapter also handles item clicks.
      ListView list_view = (ListView) view.findViewById(R.id.returns_list);
      list_view.setAdapter(adapter);
      list_view.setOnItemClickListener(adapter);
    }
  }
}
