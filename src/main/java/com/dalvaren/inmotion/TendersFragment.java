/*
 * Shows the tender totals for the current store in a pull-to-refresh list. onCreate inflates the
 * layout, wires the refresh listener and calls loadTableData, which requests the tenders for the
 * current store's location id. A response returned directly by the request is shown at once;
 * otherwise tendersResponseHandler receives it. In both cases parseTendersData turns each tender
 * into a row of strings for TendersListAdapter, which also handles item clicks.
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

import com.dalvaren.inmotion.Adapters.TendersListAdapter;
import com.dalvaren.inmotion.Api.MicrosAPIRequest;
import com.dalvaren.inmotion.Api.Response.TendersResponse;
import com.dalvaren.inmotion.Utilities.Localization;
import com.dalvaren.inmotion.Utilities.Utils;
import com.dalvaren.inmotion.View.PullToRefreshListView;

import java.util.List;
import java.util.Locale;

/**
 *  Class used for tenders ui and logic
 */
public class TendersFragment extends BaseInMotionFragment {

    private ProgressBar progressSpinner;
    private Activity activity;
    private Context context;
    private PullToRefreshListView listView=null;

    private String lastUpdated = null;

    private ViewGroup view;

    /**
     * Success and failure both end the refresh animation and hide the spinner. Only a
     * TendersResponse is parsed, so any other result leaves the list as it was.
     */
    final private MicrosAPIRequest.ApiResponseHandler<TendersResponse> tendersResponseHandler = new MicrosAPIRequest.ApiResponseHandler<TendersResponse>(
            new TendersResponse()) {
        @Override
        public void onSuccess(Object object) {
            listView.onRefreshComplete();
            progressSpinner.setVisibility(View.GONE);
            if (object instanceof TendersResponse) {
                parseTendersData((TendersResponse) object);
            }
        }

        @Override
        public void onFailure(String errorMessage) {
            listView.onRefreshComplete();
            progressSpinner.setVisibility(View.GONE);
        }
    };

    /**
     * A pull calls refreshTable, and its return value is handed back to the list view.
     */
    private final PullToRefreshListView.OnRefreshListener refreshListener = new PullToRefreshListView.OnRefreshListener() {
        @Override
        public String onRefresh() {
            return refreshTable();
        }
    };

    @Override
    public void onCreate(Bundle activityBundle) {
        super.onCreate(activityBundle);

        activity = getActivity();
        context = activity.getApplicationContext();
        // Server errors are routed to MainActivity only when this fragment is hosted by it.
        if (activity instanceof  MainActivity) {
            tendersResponseHandler.setResponseErrorHandler((MainActivity)activity);
        }
        view = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.fragment_tenders, null);

        if (view!=null) {
            listView = (PullToRefreshListView) view.findViewById(R.id.tenders_list_view);
            listView.setOnRefreshListener(refreshListener);

            // The spinner must be found before loadTableData runs, because that method shows it
            // straight away.
            progressSpinner = (ProgressBar) view.findViewById(R.id.tenders_Progress_spinner);
            loadTableData();
            setupActionBar(view);
            setActionBarType(ActionBarType.TITLE);
            setTitle(Localization.getLocalizedString(getResources().getString(R.string.menu_tenders)));
            setupSubTitleTextBar(view);
            setSubTitleToCurrentStore();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return getView();
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public void loadTableData() {
        // The spinner is shown before the request and hidden either below, for a direct response,
        // or by the handler.
        progressSpinner.setVisibility(View.VISIBLE);
        final String TAG = "Tenders";
        String queryParams = String
                .format(Locale.ENGLISH, "location_id=%d", Stores.currentStore.getLocationId());
        MicrosAPIRequest request = new MicrosAPIRequest();
        Object obj = request.getTenders(activity, queryParams, tendersResponseHandler);
        if (obj instanceof TendersResponse) {
            progressSpinner.setVisibility(View.GONE);
            parseTendersData((TendersResponse) obj);
            lastUpdated = ((TendersResponse) obj).getLastupdated();
        }
        Utils.print(TAG, String.format(Locale.getDefault(),
                "query_params:%s", queryParams));
    }

    /**
     * lastUpdated is updated only when the response came back directly; otherwise the value from
     * an earlier load is returned.
     */
    private String refreshTable() {
        loadTableData();
        return lastUpdated;
    }

    /**
     * A null or empty list gives a zero-row array, so the adapter is still replaced and old rows
     * disappear.
     */
    void parseTendersData(TendersResponse response) {
        List<TendersResponse.Tender> tendersList = response.getTendersList();

        String[][] values;

        if (tendersList != null && tendersList.size() > 0) {
            values = new String[tendersList.size()][];
            int count = 0;

            for (TendersResponse.Tender eachTender : tendersList) {
                // Each row holds NUMBER_OF_VALUES strings placed at the adapter's index constants
                // for type, amount and type id, so the adapter reads them by position.
                values[count] = new String[TendersListAdapter.NUMBER_OF_VALUES];
                values[count][TendersListAdapter.ARRAY_VALUE_TYPE] = eachTender.getType();
                values[count][TendersListAdapter.ARRAY_VALUE_AMOUNT] = eachTender.getAmount();
                values[count][TendersListAdapter.ARRAY_VALUE_TYPE_ID] = eachTender.getTypeId();
                count++;
            }
        } else {
            values = new String[0][0];
        }

        TendersListAdapter adapter = new TendersListAdapter(context,
                values,getInMotionActivity());
        // The adapter also serves as the item click listener and is given the hosting activity
        // from getInMotionActivity.
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);
    }

}
