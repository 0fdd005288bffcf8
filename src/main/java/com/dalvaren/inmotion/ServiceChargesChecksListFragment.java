/*
 * Shows the checks for one service charge type, reusing the list, spinner, activity, view and mId
 * state inherited from ChecksListFragment. onCreate hides the tips and registers MainActivity as
 * error handler for scResponseHandler. loadTableData queries getSCByType for the current store and
 * type id and hands the result to parseChecksData, either directly or through the handler.
 */
package com.dalvaren.inmotion;

import android.os.Bundle;
import android.view.View;

import com.dalvaren.inmotion.Api.MicrosAPIRequest;
import com.dalvaren.inmotion.Api.Response.SCByTypeResponse;
import com.dalvaren.inmotion.Utilities.Utils;

import java.util.Locale;

public class ServiceChargesChecksListFragment extends ChecksListFragment {

    /**
     * Set only when getSCByType returns a result directly; results delivered to the handler leave
     * it unchanged.
     */
    private String lastUpdated = null;

    public static BaseInMotionFragment newInstance( String[] content ) {
        BaseInMotionFragment fragment = new ServiceChargesChecksListFragment();
        Bundle passArguments = new Bundle();
        passArguments.putStringArray("values", content);
        fragment.setArguments(passArguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(view != null) {
            // Tips are hidden only when the superclass produced a view.
            hideTips(true);
        }

        if (activity instanceof MainActivity) {
            scResponseHandler.setResponseErrorHandler( (MainActivity)activity );
        }
    }


    /**
     * Ends the pull-to-refresh state before hiding the spinner, on success and on failure. A
     * successful response is cached under queryString when that string is non-empty and the host
     * is a MainActivity.
     */
    private final MicrosAPIRequest.ApiResponseHandler<SCByTypeResponse> scResponseHandler =
            new MicrosAPIRequest.ApiResponseHandler<SCByTypeResponse>( new SCByTypeResponse() ) {
                @Override
                public void onSuccess(Object result) {
                    listView.onRefreshComplete();
                    progressSpinner.setVisibility(View.GONE);
                    if (result instanceof SCByTypeResponse) {
                        if (queryString!=null&&queryString.length()>0&&activity instanceof MainActivity) {
                            ((MainActivity)activity).getResponseCache().addToCache(queryString, result);
                        }
                        parseChecksData((SCByTypeResponse) result);
                    }
                }

                @Override
                public void onFailure(String errorMessage) {
                    listView.onRefreshComplete();
                    progressSpinner.setVisibility(View.GONE);
                }
            };


    private String reloadTableData() {
        loadTableData();
        return lastUpdated;
    }


    @Override
    public void loadTableData( ) {
        final String screen = "Checks";
        // No Locale is given, so the default locale formats the location id; with location 42 and
        // mId "7" the query reads "location_id=42&sc_typeid=7" on an English device.
        String queryParams = String.format(
                "location_id=%d&sc_typeid=%s",
                Stores.currentStore.getLocationId(),
                mId);

        MicrosAPIRequest request = new MicrosAPIRequest ();
        Object result =  request.getSCByType( activity, queryParams, scResponseHandler );

        if (result != null && result instanceof SCByTypeResponse) {
            progressSpinner.setVisibility(View.GONE);
            parseChecksData((SCByTypeResponse)result);
            lastUpdated = ((SCByTypeResponse)result).getLastupdated();
        }
        Utils.print(screen, String.format(Locale.getDefault(),"query_params:%s", queryParams));
    }
}
