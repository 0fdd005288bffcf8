/*
 * Builds the employee performance list for the current store. onCreate inflates the layout, wires
 * the pull-to-refresh listener, shows the spinner and calls loadTableData, which requests data
 * through MicrosAPIRequest.getEP. An EPResponse that getEP returns directly is rendered at once.
 * Replies that arrive through epResponseHandler are added to the activity's response cache and
 * then rendered. parseEPData turns each employee into a row of strings for EPListAdapter, and it
 * shares showRank and rankLabel with loadTableData, so rankLabel must be found before the first
 * load.
 */
package com.dalvaren.inmotion;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.dalvaren.inmotion.Adapters.EPListAdapter;
import com.dalvaren.inmotion.Api.MicrosAPIRequest;
import com.dalvaren.inmotion.Api.MicrosAPIRequest.ApiResponseHandler;
import com.dalvaren.inmotion.Api.Response.EPResponse;
import com.dalvaren.inmotion.Utilities.Localization;
import com.dalvaren.inmotion.Utilities.Utils;
import com.dalvaren.inmotion.View.PullToRefreshListView;

import java.math.BigInteger;
import java.util.List;
import java.util.Locale;

public class EmployeePerformanceFragment extends BaseInMotionFragment {

    private Activity activity             = null;  ///< pointer to the caller
    private Context context               = null;  ///< pointer to the appllication context
    private ViewGroup view                = null;

    private LinearLayout mainLayout       = null;
    private ProgressBar  progressSpinner  = null;
    private Handler      mHandler         = new Handler(Looper.getMainLooper());

    private PullToRefreshListView listView = null;
    /**
     * Whether the rank column is shown. It is passed to EPListAdapter, and is false when the store
     * has a revenue centre id or every employee's rank is "0".
     */
    private boolean showRank = true;
    /**
     * Set only from a response returned directly by getEP, so it keeps its previous value
     * (possibly null) when a load gets no such response.
     */
    private String lastUpdated = null;

    @SuppressLint("inflateParams")
    @Override
    public void onCreate(Bundle activityBundle) {
        super.onCreate(activityBundle);
        activity = getActivity();
        // The application context, not the activity, is what parseEPData hands to EPListAdapter.
        context = activity.getApplicationContext();

        // Request errors are routed to the activity only when it is a MainActivity; otherwise the
        // handler keeps its default error handling.
        if (activity instanceof MainActivity)
            epResponseHandler.setResponseErrorHandler((MainActivity)activity);

        // The layout is inflated once here with no parent, and onCreateView hands back this same
        // stored view instead of inflating again.
        view = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.fragment_employee_performance, null);

        /*Load the layout*/
        if (view != null) {
          listView = (PullToRefreshListView)view.findViewById(R.id.ep_list_view);
          listView.setOnRefreshListener(refreshListener);
          progressSpinner = (ProgressBar) view.findViewById(R.id.ep_Progress_spinner);
          progressSpinner.setVisibility(View.VISIBLE);
          // rankLabel must be assigned before loadTableData runs, because loadTableData toggles
          // its visibility straight away.
          rankLabel = view.findViewById(R.id.rankLabel);

          loadTableData();

          setupActionBar(view);
          setActionBarType(ActionBarType.TITLE);
          setTitle(Localization.getLocalizedString(getResources().getString(
                  R.string.menu_employee_performance_abbrev)));
            setupSubTitleTextBar(view);

            setSubTitleToCurrentStore();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the view built in onCreate; if inflation failed, this is null.
        return getView();
    }

    @Override
    public View getView() {
        return view;
    }

    /**
     * refresh this view
     */
    @Override
    public void refresh() {
        super.refresh();
        refreshTable();
    }

    /**
     * Returns lastUpdated as it stands after loadTableData. A reply that arrives later through the
     * handler does not change it, so the value is either from a direct cached response in this
     * call or an older one.
     */
    private String refreshTable() {
        loadTableData();
        return lastUpdated;
    }

    //Variables For EP Responses
    private View rankLabel = null;

    private final ApiResponseHandler<EPResponse> epResponseHandler = new ApiResponseHandler<EPResponse>(new EPResponse()) {
        @Override
        public void onSuccess(Object object) {
            // Success and failure both hide the spinner and end the pull-to-refresh animation, so
            // the list never stays in the refreshing state.
            progressSpinner.setVisibility(View.GONE);
            listView.onRefreshComplete();
            if (object instanceof EPResponse) {
                // queryString belongs to ApiResponseHandler. The reply is cached under it only
                // when it is non-empty and the activity offers a response cache.
                if (queryString != null && queryString.length() > 0 && activity instanceof MainActivity) {
                    ((MainActivity)activity).getResponseCache().addToCache(queryString, object);
                }
                // Any other object type leaves the list as it was.
                parseEPData((EPResponse) object);
            }
        }

        @Override
        public void onFailure(String error) {
            progressSpinner.setVisibility(View.GONE);
            listView.onRefreshComplete();
        }
    };

    private final PullToRefreshListView.OnRefreshListener refreshListener =
      new PullToRefreshListView.OnRefreshListener() {
        @Override
        public String onRefresh() {
          // The string returned here is whatever refreshTable reports as lastUpdated.
          return refreshTable();
        }
      };

    /*Load tables with the latest data*/
    @Override
    public void loadTableData() {
        final String TAG = "EP";
        BigInteger locIdInt = Stores.currentStore.getLocationId();
        BigInteger revenueCentreId = Stores.currentStore.getRevenueCentreId();

        // A store with a revenue centre id hides the rank column. parseEPData may also hide it
        // later, but it never turns it back on.
        if (revenueCentreId != null) {
          showRank = false;
          rankLabel.setVisibility(View.GONE);
        } else {
          showRank = true;
          rankLabel.setVisibility(View.VISIBLE);
        }

        // Locale.ENGLISH keeps the digits ASCII, and %d formats the BigInteger directly, so a
        // location id of 1234 gives "location_id=1234".
        String query_params = String.format(Locale.ENGLISH, "location_id=%d", locIdInt);
        MicrosAPIRequest microsAPIRequest = new MicrosAPIRequest();
        // A non-null EPResponse returned here is rendered immediately. Only the spinner is hidden;
        // ending pull-to-refresh is left to the handler.
        Object cachedObject = microsAPIRequest.getEP(activity, query_params, epResponseHandler);
        if (cachedObject != null && cachedObject instanceof EPResponse) {
            progressSpinner.setVisibility(View.GONE);
            parseEPData((EPResponse)cachedObject);
            lastUpdated = ((EPResponse)cachedObject).getLastupdated();
        }

        Utils.print(TAG, String.format(Locale.getDefault(), "query_params:%s", query_params));
    }

    //Called after the data is received from the parser
    void parseEPData(EPResponse epResponse) {
      final List<EPResponse.EP> epList = epResponse.getEpList();
      // Counts rows whose rank is "0". Those rows show an empty rank cell, and the count decides
      // whether the whole column is hidden.
      int zeroRankCount = 0;

      if (epList != null && epList.size() > 0) {
        final String[][] epTableData = new String[epList.size()][];
        int index = 0;
        for (EPResponse.EP ep : epList) {
          // Each row is a fixed-size array addressed by EPListAdapter's slot constants, so the
          // adapter and this loop must agree on the layout.
          epTableData[index] = new String[EPListAdapter.NUMBER_OF_VALUES];

          if (ep.getEmpRank().equals("0")) {
            epTableData[index][EPListAdapter.ARRAY_VALUE_RANK]  = "";
            zeroRankCount++;
          } else {
            epTableData[index][EPListAdapter.ARRAY_VALUE_RANK]  = ep.getEmpRank();
          }
          epTableData[index][EPListAdapter.ARRAY_VALUE_EMPLOYEE_NAME]  = ep.getName();
          epTableData[index][EPListAdapter.ARRAY_VALUE_SALES]  = ep.getSales();

          Float tipsPercent = ep.getTipsPercent();
          // "%.0f%%" rounds to a whole percent, so 12.6 becomes "13%". A null percentage shows
          // "-". The default locale decides the number format.
          epTableData[index][EPListAdapter.ARRAY_VALUE_TIPS] = (tipsPercent != null) ? String.format("%.0f%%", tipsPercent) : "-";

          epTableData[index][EPListAdapter.ARRAY_VALUE_EMPLOYEE_ID]  = ep.getEmpId();
          // A missing location id is sent to the adapter as "0".
          epTableData[index][EPListAdapter.ARRAY_VALUE_LOCATION_ID] = (ep.getLocationId() != null) ? ep.getLocationId().toString() : "0";
          index++;
        }
        // Rank == 0 for all employees,
        // Show EP without Column header.
        if (zeroRankCount == epList.size()) {
          showRank = false;
          rankLabel.setVisibility(View.GONE);
        }
        // The adapter also serves as the item-click listener, and it uses the activity from
        // getInMotionActivity to act on row clicks.
        EPListAdapter adapter = new EPListAdapter(context,epTableData,getInMotionActivity(),showRank);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);
      } else {
        // An empty or null list clears the adapter, so the previous rows disappear.
        listView.setAdapter(null);
      }
    }
}
