/*
 * Lists the checks for one tender type at the current store, using the list, spinner, query and
 * activity fields inherited from ChecksListFragment. loadTableData builds the query from the
 * current store's location id and mId. A result returned directly by the request call is shown at
 * once; otherwise tendersResponseHandler shows it and stores it in MainActivity's response cache.
 */
package com.dalvaren.inmotion;

import android.os.Bundle;
import android.view.View;

import com.dalvaren.inmotion.Api.MicrosAPIRequest;
import com.dalvaren.inmotion.Api.Response.TenderByTypeResponse;
import com.dalvaren.inmotion.Utilities.Utils;

import java.util.Locale;

/**
 *  Class used to handle tenders and checks list ui and logic
 */
public class TendersChecksListFragment extends ChecksListFragment {
    private String lastUpdated = null;


    /**
     * Both outcomes hide the spinner and end the pull-to-refresh animation. Only a
     * TenderByTypeResponse is cached under queryString and parsed.
     */
    final private MicrosAPIRequest.ApiResponseHandler<TenderByTypeResponse> tendersResponseHandler = new MicrosAPIRequest.ApiResponseHandler<TenderByTypeResponse>(
            new TenderByTypeResponse()) {
        @Override
        public void onSuccess(Object object) {
            progressSpinner.setVisibility(View.GONE);
            listView.onRefreshComplete();

            if (object instanceof TenderByTypeResponse) {
                if (queryString!=null && queryString.length()>0 && activity instanceof MainActivity) {
                    ((MainActivity)activity).getResponseCache().addToCache(queryString,object);
                }
                parseChecksData((TenderByTypeResponse) object);
            }
        }

        @Override
        public void onFailure(String errorMessage) {
            progressSpinner.setVisibility(View.GONE);
            listView.onRefreshComplete();
        }
    };

    /**
     * Stores values under the "values" argument key.
     */
    public static BaseInMotionFragment newInstance(String[] values) {
        BaseInMotionFragment frag = new TendersChecksListFragment();
        Bundle args = new Bundle();
        args.putStringArray("values",values);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle activityBundle) {
        super.onCreate(activityBundle);
        if (activity instanceof  MainActivity) {
            tendersResponseHandler.setResponseErrorHandler((MainActivity)activity);
        }
    }

    /**
     * Returns lastUpdated, which changes only when loadTableData got the response directly. A
     * response that arrives through the handler leaves the previous value in place.
     */
    private String reloadTableData() {
        loadTableData();
        return lastUpdated;
    }

    @Override
    public void loadTableData() {
    	final String TAG = "Checks";
        // Locale.ENGLISH keeps the digits ASCII; for location 42 and mId "7" this gives
        // "location_id=42&type_id=7".
        String queryParams = String.format(Locale.ENGLISH, "location_id=%d&type_id=%s", Stores.currentStore.getLocationId(), mId);
        MicrosAPIRequest request = new MicrosAPIRequest();
        Object obj = request.getTenderByType(activity, queryParams, tendersResponseHandler);
        if (obj instanceof TenderByTypeResponse) {
            progressSpinner.setVisibility(View.GONE);
            parseChecksData((TenderByTypeResponse) obj);
            lastUpdated = ((TenderByTypeResponse) obj).getLastupdated();
        }
        Utils.print(TAG, String.format(Locale.getDefault(),
                "query_params:%s", queryParams));
    }
}
