/*
 * Shows the cancellations for one location, day flag and revenue centre as a list. The array
 * passed to newInstance is read back in onCreate. onCreate then inflates the layout, shows the
 * spinner and calls loadTableData. loadTableData builds the query and either renders a response
 * returned straight away or waits for cancelledResponseHandler. Both paths end in
 * parseCancelledDetails, which turns each entry into a row for CancelledAdapter. The view inflated
 * in onCreate is kept in a field and returned from both getView and onCreateView.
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

import com.dalvaren.inmotion.Adapters.CancelledAdapter;
import com.dalvaren.inmotion.Api.MicrosAPIRequest;
import com.dalvaren.inmotion.Api.Response.CancelledResponse;
import com.dalvaren.inmotion.Utilities.Localization;
import com.dalvaren.inmotion.Utilities.Utils;

import java.math.BigInteger;
import java.util.List;
import java.util.Locale;

public class CancelledFragment extends BaseInMotionFragment {

    public static final int NUMBER_OF_EXPECTED_VALUES = 3;

    /**
     * Positions in the argument array; an array shorter than three entries leaves the later fields
     * at their starting values.
     */
    private static final int VALUE_LOCATION_ID = 0;
    private static final int VALUE_IS_TODAY = 1;
    private static final int VALUE_REVENUE_CENTER_ID = 2;

    private String isToday = null;
    private BigInteger locationId = null;
    /**
     * Starts at zero rather than null, so with a two-entry argument array the query still ends in
     * revenue_center_id=0.
     */
    private BigInteger revenueCentreId = BigInteger.ZERO;
    private Activity activity;
    private Context context;
    private ViewGroup view;
    private ProgressBar progressSpinner;

    /**
     * The array travels in the arguments bundle under the key values, which is where onCreate
     * reads it back.
     */
    public static BaseInMotionFragment newInstance(String[] values) {
        BaseInMotionFragment fragment = new CancelledFragment();
        Bundle args = new Bundle();
        args.putStringArray("values", values);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] values = getArguments().getStringArray("values");
        if (values != null) {
            // Each index is read only when the array reaches it; entries 0 and 2 must be decimal
            // integer text, or the BigInteger constructor throws NumberFormatException.
            if (values.length > VALUE_LOCATION_ID) {
                locationId = new BigInteger(values[VALUE_LOCATION_ID]);
            }
            if (values.length > VALUE_IS_TODAY) {
                isToday = values[VALUE_IS_TODAY];
            }
            if (values.length > VALUE_REVENUE_CENTER_ID) {
                revenueCentreId = new BigInteger(values[VALUE_REVENUE_CENTER_ID]);
            }
        }
        activity  = getActivity();
        // The application context is kept for building the list adapter later.
        context = activity.getApplicationContext();
        if (activity instanceof MainActivity) {
            // Only a MainActivity host is registered to receive the handler's error callbacks.
            cancelledResponseHandler.setResponseErrorHandler((MainActivity)activity);
        }
        // Inflated with no parent so the whole view can be built here, before onCreateView runs
        // and hands it back.
        view = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.cancelled_fragment, null);
        if (view != null) {
            // The spinner must be looked up before loadTableData, because both the direct path and
            // the handler hide it.
            progressSpinner = (ProgressBar) view.findViewById(R.id.cancelled_Progress_spinner);
            progressSpinner.setVisibility(View.VISIBLE);
            loadTableData();
            setupActionBar(view);
            setActionBarType(ActionBarType.BACK);
            setTitle(Localization.getLocalizedString("app.cancelled"));
            setupSubHeading(revenueCentreId, locationId, view);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the view built in onCreate; nothing is inflated here.
        return getView();
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public void loadTableData() {
        // For example, locationId 12, isToday "true" and the default revenue centre give
        // location_id=12&is_today=true&revenue_center_id=0.
        String queryParams = String.format(Locale.ENGLISH, "location_id=%d&is_today=%s&revenue_center_id=%d", locationId, isToday, revenueCentreId);
        MicrosAPIRequest request = new MicrosAPIRequest();
        Object cancelledResponse = request.getCancelled(activity, queryParams, cancelledResponseHandler);
        // A CancelledResponse returned directly is rendered now; otherwise the result arrives
        // later through cancelledResponseHandler.
        if (cancelledResponse != null && cancelledResponse instanceof CancelledResponse) {
            progressSpinner.setVisibility(View.GONE);
            parseCancelledDetails((CancelledResponse) cancelledResponse);
        }
        Utils.print("CancelledFragment::loadValues", String.format(Locale.getDefault(), "query_params:%s", queryParams));
    }

    /**
     * Field initialisers run during construction, so the handler already exists when onCreate
     * registers the error handler and passes it to the request.
     */
    private final MicrosAPIRequest.ApiResponseHandler<CancelledResponse> cancelledResponseHandler = new MicrosAPIRequest.ApiResponseHandler<CancelledResponse>(new CancelledResponse()) {
        @Override
        public void onSuccess(Object response) {
            progressSpinner.setVisibility(View.GONE);
            if (response instanceof CancelledResponse) {
                // The response is stored in the host's response cache under the handler's query
                // string, but only when that string is non-empty and the host is MainActivity.
                if (queryString != null && queryString.length() > 0 && activity instanceof MainActivity) {
                    ((MainActivity) activity).getResponseCache().addToCache(queryString, response);
                }
                parseCancelledDetails((CancelledResponse) response);
            }
        }

        @Override
        public void onFailure(String errorMessage) {
            // A failure only hides the spinner; the list is left without rows.
            progressSpinner.setVisibility(View.GONE);
        }
    };

    void parseCancelledDetails(CancelledResponse cancelledResponse) {
        List<CancelledResponse.Cancelled> cancelledList =  cancelledResponse.getCancelledList();

        // A null or empty list leaves the list view without an adapter.
        if (cancelledList != null && cancelledList.size() > 0) {

            String[][] values = new String[cancelledList.size()][];

            int count = 0;

            for (CancelledResponse.Cancelled eachCancelled : cancelledList) {
                values[count] = new String[CancelledAdapter.NUMBER_OF_VALUES];
                values[count][CancelledAdapter.ARRAY_VALUE_EMPLOYEE_NAME] = eachCancelled.getEmp();
                values[count][CancelledAdapter.ARRAY_VALUE_AMOUNT] = eachCancelled.getAmount();
                // A missing count shows as a dash, so an entry with employee A, amount 4.50 and no
                // count becomes the row {A, 4.50, -}.
                values[count][CancelledAdapter.ARRAY_VALUE_COUNT] = (eachCancelled.getCount() != null) ? eachCancelled.getCount().toString() : "-";
                count++;
            }

            CancelledAdapter cancelledItemAdapter = new CancelledAdapter(context, values, getInMotionActivity());
            ListView cancelledItemListView = (ListView) view.findViewById(R.id.cancelled_list);
            cancelledItemListView.setAdapter(cancelledItemAdapter);
            // The adapter also serves as the click listener for its own rows.
            cancelledItemListView.setOnItemClickListener(cancelledItemAdapter);
        }


    }
}
