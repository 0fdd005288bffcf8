/*
 * Lists the checks of one employee at the current store. onCreate reads the title and employee id
 * from the arguments, inflates the layout and calls loadTableData, which requests the checks and
 * parses any stored response at once. parseChecksData builds the rows into a String grid for
 * EmpChecksListAdapter, and item clicks and pull-to-refresh both route back through this class.
 * Fields are package-level or protected, so CheckLookupListFragment can reuse the same list,
 * spinner, adapter and scroll position with its own layout and request.
 */
package com.dalvaren.inmotion;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.dalvaren.inmotion.Adapters.EmpChecksListAdapter;
import com.dalvaren.inmotion.Api.MicrosAPIRequest;
import com.dalvaren.inmotion.Api.Response.ChecksListResponse;
import com.dalvaren.inmotion.Utilities.Utils;
import com.dalvaren.inmotion.View.PullToRefreshListView;

import java.util.List;
import java.util.Locale;

public class ChecksListFragment extends BaseInMotionFragment {
    public static final int NUMBER_OF_EXPECTED_VALUES = 2;    // 0-title, 1-id
    public static final int VALUE_NAME = 0;
    public static final int VALUE_ID = 1;
    ViewGroup view;
    Context context;
    Activity activity;
    PullToRefreshListView listView = null;
    ProgressBar progressSpinner;
    /**
     * Set only when a stored response is returned at once; refreshTable hands it to the
     * pull-to-refresh view.
     */
    String lastUpdated = null;
    String mId;
    protected String mName;
    protected boolean showingTips;
    protected EmpChecksListAdapter adapter = null;
    /**
     * The first visible row is saved on each item click and restored with setSelection whenever a
     * new adapter is set.
     */
    protected int listViewPos = 0;

    protected final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener(){

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
            // Clicks made before any rows are parsed are ignored.
            if(adapter != null){
                listViewPos = listView.getFirstVisiblePosition();
                adapter.onItemClick(adapterView, view, pos, id);
            }
        }
    };

    public static BaseInMotionFragment newInstance(String[] values){
        BaseInMotionFragment f = new ChecksListFragment();
        Bundle b = new Bundle();
        b.putStringArray("values", values);
        f.setArguments(b);
        return f;
    }
    @Override
    public void onCreate(Bundle activityBundle) {
        super.onCreate(activityBundle);

        String[] values = getArguments().getStringArray("values");
        if (values != null) {
            // A null or shorter array leaves mName or mId null; mId then goes into the query as
            // the text null.
            if (values.length > VALUE_NAME) mName = values[VALUE_NAME];
            if (values.length > VALUE_ID) mId = values[VALUE_ID];
        }

        activity = getActivity();
        context = activity.getApplicationContext();

        if(activity instanceof MainActivity) {
            // The error handler is attached only when the host is MainActivity.
            checksResponseHandler.setResponseErrorHandler((MainActivity)activity);
        }

        // get the layout
        view = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.fragment_employee_checks, null);
        if(view != null) {
            listView = (PullToRefreshListView)view.findViewById(R.id.emp_checks_list_view);
            listView.setOnRefreshListener(refreshListener);
            progressSpinner = (ProgressBar)view.findViewById(R.id.emp_checks_Progress_spinner);
            progressSpinner.setVisibility(View.VISIBLE);
            // Set before loadTableData so that a stored response parsed during this call already
            // includes tips.
            showingTips = true;   // tips are shown unless hideTips is called
            // A subclass that overrides loadTableData gets this call too, before its own onCreate
            // code after super runs.
            loadTableData();
            setupActionBar(view);
            setTitle(mName);
            setActionBarType(BaseInMotionFragment.ActionBarType.BACK);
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

    @Override
    public void loadTableData() {
        MicrosAPIRequest request = new MicrosAPIRequest();
        String parentTag = "Checks";
        // The location id is read from the current store on each call and time_stamp_avg is fixed
        // at 0; location 7 and employee 42 give location_id=7&time_stamp_avg=0&emp_id=42.
        String queryParams = String.format(Locale.ENGLISH, "location_id=%d&time_stamp_avg=%s&emp_id=%s", Stores.currentStore.getLocationId(), "0", mId);
        Object response =request.getEmpChecks(activity, queryParams, checksResponseHandler);
        // Use the cached result if the request returned one
        if(response != null && response instanceof ChecksListResponse) {
            progressSpinner.setVisibility(View.GONE);  // clear the loading spinner from screen
            parseChecksData((ChecksListResponse)response);
            lastUpdated = ((ChecksListResponse)response).getLastupdated();
        }
        Utils.print(parentTag, String.format(Locale.getDefault(), "query_params:%s", queryParams));
    }

    // checks response handler
    protected final MicrosAPIRequest.ApiResponseHandler<ChecksListResponse> checksResponseHandler = new MicrosAPIRequest.ApiResponseHandler<ChecksListResponse>(new ChecksListResponse()) {
        @Override
        public void onSuccess(Object object) {
            // The spinner is hidden and any pull-to-refresh is ended whether or not the object is
            // a ChecksListResponse.
            progressSpinner.setVisibility(View.GONE);
            listView.onRefreshComplete();
            if (object instanceof ChecksListResponse){
                if(queryString != null && queryString.length()>0 && activity instanceof MainActivity) {
                    // Adding server response to cache
                    ((MainActivity) activity).getResponseCache().addToCache(queryString, object);
                }
                parseChecksData((ChecksListResponse) object);
            }

        }

        @Override
        public void onFailure(String failResponse) {
            // On failure the spinner and refresh state are cleared, but the rows already shown
            // stay.
            progressSpinner.setVisibility(View.GONE);
            listView.onRefreshComplete();
        }
    };

    /**
     * Returns lastUpdated as it stands right after the request: a stored result updates it first,
     * while a result delivered later through the handler does not change what this call returns.
     */
    String refreshTable() {
        loadTableData();
        return lastUpdated;
    }

    protected final PullToRefreshListView.OnRefreshListener refreshListener= new PullToRefreshListView.OnRefreshListener(){
        @Override
        public String onRefresh() {
            return refreshTable();
        }
    };

    /**
     * A new adapter is built only for a non-empty list; an empty or null list leaves the rows
     * already shown.
     */
    void parseChecksData(ChecksListResponse checksObj){
        List<ChecksListResponse.Check> checkList = checksObj.getChecks();
        if(checkList != null && checkList.size() > 0){
            String[][] checkData = new  String[checkList.size()][];
            int i = 0;
            for(ChecksListResponse.Check check : checkList){
                checkData[i] = new String[EmpChecksListAdapter.NUMBER_OF_VALUES];
                checkData[i][EmpChecksListAdapter.ARRAY_VALUE_CHECK_NUM] = check.getCheckNum();
                checkData[i][EmpChecksListAdapter.ARRAY_VALUE_AMOUNT] = check.getAmount();
                // Tip percent is preferred over the plain tip; with both missing, or with tips
                // hidden, the cell gets a single space so the column stays blank.
                if (showingTips && (check.getTipPercent() != null || check.getTip() != null)) {
                    String tipPercentStr = check.getTipPercent() != null ? check.getTipPercent() : check.getTip();
                    // The raw text decides the separator: when it contains a comma, dots in the
                    // formatted value are turned into commas, so a value formatted as 12.5%
                    // becomes 12,5%.
                    boolean decimalSeparatorIsCommaInTip = tipPercentStr.contains(",");
                    Float tipPercent = Utils.parseFloat(tipPercentStr);
                    checkData[i][EmpChecksListAdapter.ARRAY_VALUE_TIP] = String.format("%.1f%%", tipPercent);
                    if (decimalSeparatorIsCommaInTip) {
                        checkData[i][EmpChecksListAdapter.ARRAY_VALUE_TIP] = checkData[i][EmpChecksListAdapter.ARRAY_VALUE_TIP].replace(".", ",");
                    }
                }else{
                    checkData[i][EmpChecksListAdapter.ARRAY_VALUE_TIP] = " ";
                }
                checkData[i][EmpChecksListAdapter.ARRAY_VALUE_CHECK_ID] = check.getCheckId();
                i++;
            }
            adapter = new EmpChecksListAdapter(context, checkData, getInMotionActivity());
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(itemClickListener);
            listView.setSelection(listViewPos);
        }
    }

    /**
     * Affects only rows built by later parseChecksData calls; INVISIBLE keeps the header's space
     * in the layout.
     */
    void hideTips(boolean hide) {
        showingTips = !hide;
        view.findViewById(R.id.checks_list_tip_header_text).setVisibility((hide ? View.INVISIBLE : View.VISIBLE));
    }
}
