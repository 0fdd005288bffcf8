/*
 * Lists reopened checks for one location in a ListView. newInstance stores a string array whose
 * slots 0, 1 and 2 hold the location id, the is-today flag and the revenue center id; onCreate
 * reads whichever slots exist, builds the view and calls loadTableData. The response, whether
 * returned by getReopened directly or delivered to the handler, becomes rows of check number, time
 * and check id for a ReopenedAdapter. That adapter also serves as the click listener for the rows.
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

import com.dalvaren.inmotion.Adapters.ReopenedAdapter;
import com.dalvaren.inmotion.Api.MicrosAPIRequest;
import com.dalvaren.inmotion.Api.Response.ReopenedResponse;
import com.dalvaren.inmotion.Utilities.Localization;

import java.math.BigInteger;
import java.util.List;
import java.util.Locale;

public class ReopenedFragment extends BaseInMotionFragment {

    /**
     * Positions inside the "values" argument array passed to newInstance.
     */
    private static final int VALUE_LOCATION_ID = 0;
    private static final int VALUE_IS_TODAY = 1;
    private static final int VALUE_REVENUE_CENTER_ID = 2;

    private Activity activity;
    private Context context;
    private ViewGroup view;
    private ProgressBar progressSpinner;

    /**
     * Defaults used when the argument array is shorter: locationId and isToday stay null, and the
     * revenue center falls back to "0".
     */
    private BigInteger locationId = null;
    private String isToday = null;
    private String revenueCentreId = "0";

    /**
     * Wraps the array in a Bundle under the key "values", which onCreate reads back.
     */
    public static BaseInMotionFragment newInstance(String[] content) {
        BaseInMotionFragment fragment = new ReopenedFragment();
        Bundle passArguments = new Bundle();
        passArguments.putStringArray("values", content);
        fragment.setArguments(passArguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments must have been set through newInstance; a null array leaves all three defaults
        // in place.
        String[] values = getArguments().getStringArray("values");

        if (values!=null) {
            if( values.length > VALUE_LOCATION_ID ) {
                // Slot 0 must be a decimal integer string, otherwise the BigInteger constructor
                // throws NumberFormatException.
                locationId = new BigInteger(values[VALUE_LOCATION_ID]);
            }
            if( values.length > VALUE_IS_TODAY ) {
                isToday = values[VALUE_IS_TODAY];
            }
            if( values.length > VALUE_REVENUE_CENTER_ID ) {
                revenueCentreId = values[VALUE_REVENUE_CENTER_ID];
            }
        }

        activity = getActivity();
        context = activity.getApplicationContext();

        if (activity instanceof MainActivity) {
            reopenedResponseHandler.setResponseErrorHandler( (MainActivity)activity );
        }
        // Built once here and returned by getView and onCreateView; the spinner is assigned before
        // loadTableData because both result paths hide it.
        view = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.reopened_fragment, null);
        if (view != null) {
            progressSpinner = (ProgressBar) view.findViewById(R.id.reopened_Progress_spinner);
            progressSpinner.setVisibility(View.VISIBLE);
            loadTableData();
            setupActionBar(view);
            setActionBarType(ActionBarType.BACK);
            setTitle(Localization.getLocalizedString("app.reopened"));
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
     * A null or empty list leaves the ListView as it was. Each item becomes a row of
     * NUMBER_OF_VALUES strings filled at the adapter's index constants, so rows keep the response
     * order.
     */
    private void parseReopenedDetails(ReopenedResponse model) {
        List<ReopenedResponse.Reopened> items = model.getReopenedList();

        if (items != null && !items.isEmpty()) {
            int index = 0;
            String[][] dataRows = new String[items.size()][];

            for (ReopenedResponse.Reopened item : items) {
                dataRows[index] = new String[ReopenedAdapter.NUMBER_OF_VALUES];
                dataRows[index][ReopenedAdapter.ARRAY_VALUE_CHECK_NUMBER] = item.getCheckNum();
                dataRows[index][ReopenedAdapter.ARRAY_VALUE_TIME] = item.getTime();
                dataRows[index][ReopenedAdapter.ARRAY_VALUE_CHECK_ID] = item.getCheckId();
                index++;
            }
            ReopenedAdapter adapter = new ReopenedAdapter(context, dataRows, getInMotionActivity());
            ListView reopenedListView = (ListView) view.findViewById(R.id.reopened_list);
            reopenedListView.setAdapter(adapter);
            reopenedListView.setOnItemClickListener(adapter);
        }
    }

    /**
     * Hides the spinner, caches the response under queryString when that string is non-empty and
     * the host is a MainActivity, then builds rows; failure only hides the spinner.
     */
    private final MicrosAPIRequest.ApiResponseHandler<ReopenedResponse> reopenedResponseHandler =
            new MicrosAPIRequest.ApiResponseHandler<ReopenedResponse>( new ReopenedResponse () ) {
                @Override
                public void onSuccess(Object result) {
                    progressSpinner.setVisibility(View.GONE);
                    if (result instanceof ReopenedResponse) {
                        if (queryString!=null&&queryString.length()>0&&activity instanceof MainActivity) {
                            ((MainActivity)activity).getResponseCache().addToCache(queryString, result);
                        }
                        parseReopenedDetails((ReopenedResponse) result);
                    }
                }

                @Override
                public void onFailure(String errorMessage) {
                    progressSpinner.setVisibility(View.GONE);
                }
            };


    @Override
    public void loadTableData( ) {
        // Null fields are formatted as the text "null", so with only "15" passed the query is
        // "location_id=15&is_today=null&revenue_center_id=0". The revenue center is inserted as
        // the raw string with %s.
        String queryParams = String.format(Locale.ENGLISH, "location_id=%d&is_today=%s&revenue_center_id=%s",
                locationId,
                isToday,
                revenueCentreId);

        MicrosAPIRequest request = new MicrosAPIRequest ();
        Object result =  request.getReopened( activity, queryParams, reopenedResponseHandler );

        if (result != null && result instanceof ReopenedResponse) {
            progressSpinner.setVisibility(View.GONE);
            parseReopenedDetails((ReopenedResponse)result);
        }
    }
}
