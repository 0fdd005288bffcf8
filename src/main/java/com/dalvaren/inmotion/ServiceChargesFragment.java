/*
 * Lists service charge totals per type for the current store in a pull-to-refresh list. onCreate
 * builds the view once, wires the refresh listener and calls loadTableData. Pulling the list runs
 * refreshTable, which reloads and returns lastUpdated as the listener's result. Data returned
 * directly by getSC or delivered to the response handler goes through parseSCData, which replaces
 * the list's adapter every time.
 */
package com.dalvaren.inmotion;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.dalvaren.inmotion.Adapters.SCListAdapter;
import com.dalvaren.inmotion.Api.MicrosAPIRequest;
import com.dalvaren.inmotion.Api.Response.SCResponse;
import com.dalvaren.inmotion.Utilities.Localization;
import com.dalvaren.inmotion.Utilities.Utils;
import com.dalvaren.inmotion.View.PullToRefreshListView;

import java.util.List;
import java.util.Locale;

public class ServiceChargesFragment extends BaseInMotionFragment {

    private Activity activity;
    private Context context;
    private ViewGroup view;
    private ProgressBar progressSpinner;
    /**
     * Updated only when getSC returns a response directly; a refresh answered through the handler
     * returns the previous value.
     */
    private String lastUpdated = null;
    private PullToRefreshListView listView = null;

    @Override
    public void onCreate(Bundle activityCreationBundle) {
        super.onCreate(activityCreationBundle);

        activity = getActivity();
        context = activity.getApplicationContext();
        if (activity instanceof MainActivity) {
            scResponseHandler.setResponseErrorHandler((MainActivity) activity);
        }
        // The layout root must be a LinearLayout, or this cast throws ClassCastException.
        view = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.fragment_service_charges, null);
        if (view != null) {
            // listView and progressSpinner are assigned before loadTableData, which shows the
            // spinner, and before any handler callback that touches both.
            listView = (PullToRefreshListView) view.findViewById(R.id.sc_list_view);
            listView.setOnRefreshListener(refreshListener);
            progressSpinner = (ProgressBar) view.findViewById(R.id.sc_Progress_spinner);
            loadTableData();
            setupActionBar(view);
            setActionBarType(ActionBarType.TITLE);
            setTitle(Localization.getLocalizedString(getResources().getString(R.string.menu_service_charges)));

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
     * Hides the spinner and ends the refresh state on both outcomes; a successful SCResponse is
     * cached under a non-empty queryString when the host is a MainActivity, then rendered.
     */
    private final MicrosAPIRequest.ApiResponseHandler<SCResponse> scResponseHandler =
            new MicrosAPIRequest.ApiResponseHandler<SCResponse>( new SCResponse() ) {
                @Override
                public void onSuccess(Object result) {
                    progressSpinner.setVisibility(View.GONE);
                    listView.onRefreshComplete();
                    if (result instanceof SCResponse) {
                        if (queryString!=null&&queryString.length()>0&&activity instanceof MainActivity) {
                            ((MainActivity)activity).getResponseCache().addToCache(queryString, result);
                        }
                        parseSCData((SCResponse) result);
                    }
                }

                @Override
                public void onFailure(String errorMessage) {
                    progressSpinner.setVisibility(View.GONE);
                    listView.onRefreshComplete();
                }
            };

    private final PullToRefreshListView.OnRefreshListener refreshListener = new PullToRefreshListView.OnRefreshListener() {
        @Override
        public String onRefresh() {
            return refreshTable();
        }
    };

    /**
     * Runs synchronously from onRefresh, so the returned time reflects only a direct getSC result
     * from this call or an earlier one.
     */
    private String refreshTable() {
        loadTableData();
        return lastUpdated;
    }


    @Override
    public void loadTableData( ) {
        // Shown on every load, including pull-to-refresh, and hidden again right away if getSC
        // returns a result directly.
        progressSpinner.setVisibility(View.VISIBLE);
        final String screen = "SC";
        // Locale.ENGLISH keeps the digits ASCII, e.g. "location_id=42" for location 42.
        String queryParams = String.format(Locale.ENGLISH, "location_id=%d", Stores.currentStore.getLocationId());

        MicrosAPIRequest request = new MicrosAPIRequest ();
        Object result =  request.getSC( activity, queryParams, scResponseHandler );

        if (result instanceof SCResponse) {
            progressSpinner.setVisibility(View.GONE);
            parseSCData((SCResponse)result);
            lastUpdated = ((SCResponse)result).getLastupdated();
        }
        Utils.print(screen, String.format(Locale.getDefault(),"query_params:%s", queryParams));
    }

    /**
     * A null or empty list still installs an empty adapter, so old rows are cleared.
     */
    void parseSCData(SCResponse model) {
        String[][] dataList;
        List<SCResponse.SC> items = model.getScList();

        if (items != null && items.size() > 0) {
            int i = 0;
            // One row per type, each of NUMBER_OF_VALUES strings holding the name, amount and type
            // id at the adapter's index constants.
            dataList = new String[items.size()][];
            for (SCResponse.SC scItem : items) {
                dataList[i] = new String[SCListAdapter.NUMBER_OF_VALUES];
                dataList[i][SCListAdapter.ARRAY_VALUE_TYPE] = scItem.getTypeName();
                dataList[i][SCListAdapter.ARRAY_VALUE_AMOUNT] = scItem.getAmount();
                dataList[i][SCListAdapter.ARRAY_VALUE_TYPE_ID] = scItem.getTypeId();
                i++;
            }
        } else {
            dataList = new String[0][];
        }
        // The adapter also serves as the row click listener.
        SCListAdapter adapter = new SCListAdapter( context, dataList, getInMotionActivity() );
        listView.setAdapter(adapter);
        listView.setOnItemClickListener( adapter );
    }
}
