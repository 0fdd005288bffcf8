/*
 * Shows the results of a check search. The query string built by the search screen arrives in the
 * fragment arguments, is sent through MicrosAPIRequest.getCheckSearch, and the returned checks
 * become rows in the inherited list. It reuses ChecksListFragment's fields, click handling and
 * pull-to-refresh, and supplies its own layout, loadTableData and response handler. Results come
 * either at once as a stored CheckLookupResponse or later through checkLookupResponseHandler,
 * which first stores them under the query string and then parses them.
 */
package com.dalvaren.inmotion;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.dalvaren.inmotion.Adapters.EmpChecksListAdapter;
import com.dalvaren.inmotion.Api.MicrosAPIRequest;
import com.dalvaren.inmotion.Api.Response.CheckLookupResponse;
import com.dalvaren.inmotion.Utilities.Localization;
import com.dalvaren.inmotion.Utilities.Utils;
import com.dalvaren.inmotion.View.PullToRefreshListView;

import java.util.List;
import java.util.Locale;

public class CheckLookupListFragment extends ChecksListFragment {
    public static final int NUMBER_OF_EXPECTED_VALUES = 4;    // 0-title, 1-id, 2-Button Name, 3-Query
    /**
     * Slot indices 0 and 1 are the parent's VALUE_NAME and VALUE_ID, so this fragment adds only
     * the two extra slots.
     */
    public static final int VALUE_BUTTON = 2;
    public static final int VALUE_QUERY = 3;
    /**
     * Read from the arguments before super.onCreate, because the parent's onCreate calls the
     * overridden loadTableData, which sends this query.
     */
    private String queryString = null;
    private String mButtonText;    // the value to be displayed in the back button

    /**
     * Wraps the four-slot array in the arguments under the key values, the same key that both
     * onCreate methods read.
     */
    public static BaseInMotionFragment newInstance(String[] values){
        BaseInMotionFragment f = new CheckLookupListFragment();
        Bundle b = new Bundle();
        b.putStringArray("values", values);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle activityBundle) {

        String[] values = getArguments().getStringArray("values");
        if (values != null) {
            // Length checks let a shorter array through; a missing slot leaves the button text or
            // the query null.
            if (values.length > CheckLookupListFragment.VALUE_BUTTON) {
                mButtonText = values[CheckLookupListFragment.VALUE_BUTTON];
            }
            if (values.length > CheckLookupListFragment.VALUE_QUERY) {
                queryString = values[CheckLookupListFragment.VALUE_QUERY];
            }
        }

        // The parent inflates its own layout and sets mName. The layout inflated next replaces it,
        // and the list and spinner are bound again; rows parsed from a stored response during
        // super.onCreate went to the parent's list, so its adapter moves to the new one.
        super.onCreate(activityBundle);
        // get the layout
        view = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.fragment_check_lookup_list, null);
        if(view != null) {
            listView = (PullToRefreshListView)view.findViewById(R.id.emp_checks_list_view);
            listView.setOnRefreshListener(refreshListener);
            progressSpinner = (ProgressBar)view.findViewById(R.id.emp_checks_Progress_spinner);
            // The spinner shows only while no rows exist; a stored response parsed during
            // super.onCreate has already built an adapter.
            progressSpinner.setVisibility(adapter == null ? View.VISIBLE : View.GONE);
            if (adapter != null) {
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(itemClickListener);
            }
            setupActionBar(view);
            setTitle(mName);
            setActionBarType(BaseInMotionFragment.ActionBarType.BACK);
            setBackButtonText(mButtonText);
        }
    }

    @Override
    public void loadTableData() {
        String parentTag = "Checks";
        MicrosAPIRequest request = new MicrosAPIRequest();
        // getCheckSearch may return a stored response right away; otherwise the result arrives
        // later in the handler below.
        Object response = request.getCheckSearch(activity, queryString, checkLookupResponseHandler);

        // Use the cached result if the request returned one with data
        if(response != null && response instanceof CheckLookupResponse && ((CheckLookupResponse)response).getChecks() != null && ((CheckLookupResponse)response).getChecks().size() > 0) {
            Utils.dismissProgressDialog();     // clear the loading spinner from screen
            parseChecksData(((CheckLookupResponse)response));
            lastUpdated = ((CheckLookupResponse)response).getLastupdated();
        }
        Utils.print(parentTag, String.format(Locale.getDefault(), "query_params:%s", queryString));
    }

    // Check lookup response handler
    private final MicrosAPIRequest.ApiResponseHandler<CheckLookupResponse> checkLookupResponseHandler = new MicrosAPIRequest.ApiResponseHandler<CheckLookupResponse>(new CheckLookupResponse()) {
        @Override
        public void onSuccess(Object object) {
            Utils.dismissProgressDialog();
            progressSpinner.setVisibility(View.GONE);
            listView.onRefreshComplete();
            if (object instanceof CheckLookupResponse){
                // Only a non-empty query is used as the cache key, and only when the host is
                // MainActivity, which owns the response cache.
                if(queryString != null && queryString.length()>0 && activity instanceof MainActivity) {
                    // Adding server response to cache
                    ((MainActivity) activity).getResponseCache().addToCache(queryString, object);
                }
                parseChecksData((CheckLookupResponse) object);
            }
        }

        @Override
        public void onFailure(String failResponse) {
            Utils.dismissProgressDialog();
            progressSpinner.setVisibility(View.GONE);
            listView.onRefreshComplete();
        }
    };

    /**
     * Column 2 of each row carries the open time from Utils.parseOpenTime, not a tip. Unlike the
     * parent, an empty or missing list shows a no-checks alert, and the rows already shown stay.
     */
    public void parseChecksData(CheckLookupResponse checksObj){
        List<CheckLookupResponse.Check> checkList = checksObj.getChecks();
        if(checkList != null && checkList.size() > 0){
            String[][] checkData = new  String[checkList.size()][];
            int i = 0;
            for(CheckLookupResponse.Check check : checkList){
                checkData[i] = new String[EmpChecksListAdapter.NUMBER_OF_VALUES];
                checkData[i][EmpChecksListAdapter.ARRAY_VALUE_CHECK_NUM] = check.getCheckNum();
                checkData[i][EmpChecksListAdapter.ARRAY_VALUE_AMOUNT] = check.getAmount();
                checkData[i][2] = Utils.parseOpenTime(check.getOpenTime(), false);
                checkData[i][EmpChecksListAdapter.ARRAY_VALUE_CHECK_ID] = check.getCheckId();
                i++;
            }
            adapter = new EmpChecksListAdapter(context, checkData, getInMotionActivity());
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(itemClickListener);
            listView.setSelection(listViewPos);
        }
        if(checksObj.getChecks() == null || checksObj.getChecks().size() <= 0){
            Utils.showSimpleAlertDialog(activity, Localization.getLocalizedString("app.checks"),
                    Localization.getLocalizedString("app.NoChecksInSearch"));
        }
    }
}
