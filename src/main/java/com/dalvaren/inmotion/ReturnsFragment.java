/*
 * Lists returns per employee for one location, revenue center and day. newInstance stores a string
 * array holding the location id, is-today flag and revenue center id. onCreate parses the slots
 * present, builds the view once, calls loadTableData and passes both ids to setupSubHeading. The
 * result, returned directly or delivered to the handler, becomes rows for a ReturnsAdapter, which
 * also handles row clicks.
 */
package com.dalvaren.inmotion;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.dalvaren.inmotion.Adapters.ReturnsAdapter;
import com.dalvaren.inmotion.Api.MicrosAPIRequest;
import com.dalvaren.inmotion.Api.Response.ReturnsResponse;
import com.dalvaren.inmotion.Utilities.Localization;
import com.dalvaren.inmotion.Utilities.Utils;

import java.math.BigInteger;
import java.util.List;
import java.util.Locale;

public class ReturnsFragment extends BaseInMotionFragment {

    /**
     * Public positions inside the "values" argument array, so callers can build it for
     * newInstance.
     */
    public static final int VALUE_LOCATION_ID = 0;
    public static final int VALUE_IS_TODAY = 1;
    public static final int VALUE_REVENUE_CENTER_ID = 2;
    public static final int NUMBER_OF_EXPECTED_VALUES = 3;

    private Activity activity;
    private Context context;
    private ViewGroup view;
    private ProgressBar progressSpinner;

    private BigInteger locationId = null;
    private String isToday = null;
    /**
     * Stays zero when the array has no third slot, giving revenue_center_id=0 in the query.
     */
    private BigInteger revenueCentreId = BigInteger.ZERO;

    public static BaseInMotionFragment newInstance( String[] content ) {
        BaseInMotionFragment fragment = new ReturnsFragment();
        Bundle passArguments = new Bundle();
        passArguments.putStringArray("values", content);
        fragment.setArguments(passArguments);
        return fragment;
    }

    @Override public View getView() {return view;}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String[] values = getArguments().getStringArray("values");

        if (values!=null) {
            if (values.length > VALUE_LOCATION_ID) {
                // Slots 0 and 2 must be decimal integer strings, or the BigInteger constructor
                // throws NumberFormatException.
                locationId = new BigInteger(values[VALUE_LOCATION_ID]);
            }
            if (values.length > VALUE_IS_TODAY) {
                isToday = values[VALUE_IS_TODAY];
            }
            if (values.length > VALUE_REVENUE_CENTER_ID) {
                revenueCentreId = new BigInteger(values[VALUE_REVENUE_CENTER_ID]);
            }
        }

        activity = getActivity();
        context = activity.getApplicationContext();

        if (activity instanceof MainActivity) {
            returnsResponseHandler.setResponseErrorHandler( (MainActivity)activity );
        }
        view = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.fragment_returns, null);
        if (view != null) {
            // The spinner is assigned before loadTableData because both result paths hide it;
            // setupSubHeading runs after the request has been issued.
            progressSpinner = (ProgressBar) view.findViewById(R.id.returns_Progress_spinner);
            progressSpinner.setVisibility(View.VISIBLE);
            loadTableData();
            setupActionBar( view );
            setActionBarType(ActionBarType.BACK);
            setTitle(Localization.getLocalizedString("app.returns"));
            setupSubHeading( revenueCentreId, locationId, view );
        }
    }

    /**
     * Hides the spinner on both outcomes; a ReturnsResponse is cached under a non-empty
     * queryString when the host is a MainActivity, then turned into rows.
     */
    private final MicrosAPIRequest.ApiResponseHandler<ReturnsResponse> returnsResponseHandler =
            new MicrosAPIRequest.ApiResponseHandler<ReturnsResponse>( new ReturnsResponse() ) {
                @Override
                public void onSuccess(Object result) {
                    progressSpinner.setVisibility(View.GONE);
                    if (result instanceof ReturnsResponse) {
                        if (queryString!=null&&queryString.length()>0&&activity instanceof MainActivity) {
                            ((MainActivity)activity).getResponseCache().addToCache(queryString, result);
                        }
                        parseReturnsDetails((ReturnsResponse) result);
                    }
                }

                @Override
                public void onFailure(String errorMessage) {
                    progressSpinner.setVisibility(View.GONE);
                }
            };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return getView();
    }

    @Override
    public void loadTableData( ) {
        // Example: values {"15","1","3"} give "location_id=15&is_today=1&revenue_center_id=3"; a
        // missing location id or flag prints as "null".
        String queryParams= String.format(Locale.ENGLISH, "location_id=%d&is_today=%s&revenue_center_id=%d",
                locationId,
                isToday,
                revenueCentreId);

        MicrosAPIRequest request = new MicrosAPIRequest ();
        Object result =  request.getReturns( activity, queryParams, returnsResponseHandler );

        if (result != null && result instanceof ReturnsResponse) {
            progressSpinner.setVisibility(View.GONE);
            parseReturnsDetails((ReturnsResponse) result);
        }
        Utils.print("ReturnsFragment::loadValues",
                String.format(Locale.getDefault(),"query_params:%s", queryParams));
    }

    /**
     * Nothing changes for a null or empty list; each item fills one row at the adapter's index
     * constants.
     */
    void parseReturnsDetails( ReturnsResponse model) {
        List<ReturnsResponse.Return> items = model.getReturnsList();

        if (items != null && items.size() > 0) {
            int index = 0;
            String[][] dataRows = new String[items.size()][];

            for (ReturnsResponse.Return item : items) {
                dataRows[index] = new String[ReturnsAdapter.NUMBER_OF_VALUES];
                dataRows[index][ReturnsAdapter.ARRAY_VALUE_EMPLOYEE_NAME] = item.getEmpName();
                dataRows[index][ReturnsAdapter.ARRAY_VALUE_AMOUNT] = item.getAmount();
                Float value = item.getPercentage();
                // Formatted with the default locale, so 12.34f becomes "12.3%" on an English
                // device but may use a comma elsewhere; a null percentage shows "-".
                dataRows[index][ReturnsAdapter.ARRAY_VALUE_PERCENTAGE] = value!=null ? String.format("%.1f%%", value) : "-";
                dataRows[index][ReturnsAdapter.ARRAY_VALUE_EMPLOYEE_ID] = item.getEmpId();
                // getLocationId() must be non-null here, since toString is called on it.
                dataRows[index][ReturnsAdapter.ARRAY_VALUE_LOCATION_ID] = item.getLocationId().toString();
                // isToday is copied into every row so the adapter has it alongside each employee's
                // ids.
                dataRows[index][ReturnsAdapter.ARRAY_VALUE_IS_TODAY] = isToday;
                index++;
            }
            ReturnsAdapter adapter = new ReturnsAdapter( context, dataRows, getInMotionActivity() );
            ListView returnsListView = (ListView) view.findViewById(R.id.returns_list);
            returnsListView.setAdapter(adapter);
            returnsListView.setOnItemClickListener( adapter );
        }
    }
}
