/*
 * Builds the labour control screen. onCreate reads the optional argument values into the location,
 * is-today and revenue-centre fields, inflates the layout and calls loadTableData. loadTableData
 * formats those fields into a query and asks MicrosAPIRequest.getLC for the rows. The result comes
 * back either at once, as a cached LCResponse returned by getLC, or later through
 * lcResponseHandler. Both paths end in parseLCData, which turns each employee into a string array
 * for LaborListAdapter. The view is built in onCreate, so onCreateView only hands back that
 * prebuilt view.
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

import com.dalvaren.inmotion.Adapters.LaborListAdapter;
import com.dalvaren.inmotion.Api.MicrosAPIRequest;
import com.dalvaren.inmotion.Api.Response.LCResponse;
import com.dalvaren.inmotion.Utilities.Localization;
import com.dalvaren.inmotion.Utilities.Utils;

import java.math.BigInteger;
import java.util.List;
import java.util.Locale;

/**
 * Lists each employee's hours for the day and the week with the overtime state; a tap opens the
 * employee's details. Opened from the menu (no values) it follows the current store; opened from
 * an indicator, values are the location id, is-today flag and revenue centre id.
 */
public class LaborControlFragment extends BaseInMotionFragment {

    /**
     * Positions in the values array passed to newInstance. A shorter array leaves the later fields
     * at their defaults: is-today stays null and the revenue centre stays 0.
     */
    private static final int VALUE_LOCATION_ID = 0;
    private static final int VALUE_IS_TODAY = 1;
    private static final int VALUE_REVENUE_CENTER_ID = 2;

    private Activity activity;
    private Context context;
    private ViewGroup view = null;
    private ProgressBar progressSpinner = null;
    private ListView listView = null;

    /**
     * These hold the argument values. From the menu they are refilled from Stores.currentStore on
     * every load, and a missing revenue centre becomes 0.
     */
    private BigInteger locationId = null;
    private BigInteger revenueCentreId = BigInteger.ZERO;
    private String isToday = null;
    private boolean isMenuNavigation = false;

    /**
     * A null values array is stored as null under the "values" key, and onCreate reads that as
     * menu navigation.
     */
    public static BaseInMotionFragment newInstance(String[] values) {
        BaseInMotionFragment fragment = new LaborControlFragment();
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
            // Ids must be decimal digits, or BigInteger throws NumberFormatException.
            if (values.length > VALUE_LOCATION_ID) {
                locationId = new BigInteger(values[VALUE_LOCATION_ID]);
            }
            if (values.length > VALUE_IS_TODAY) {
                isToday = values[VALUE_IS_TODAY];
            }
            if (values.length > VALUE_REVENUE_CENTER_ID) {
                revenueCentreId = new BigInteger(values[VALUE_REVENUE_CENTER_ID]);
            }
        } else {
            isMenuNavigation = true;
        }
        // The application context outlives this activity and is the context handed to the list
        // adapter in parseLCData.
        activity = getActivity();
        context = activity.getApplicationContext();
        // API errors for this screen's requests are routed to the activity only when it is a
        // MainActivity.
        if (activity instanceof MainActivity) {
            lcResponseHandler.setResponseErrorHandler((MainActivity) activity);
        }
        // The view is inflated here with no parent, so it exists before onCreateView runs. The
        // lookups and loadTableData below need listView and progressSpinner already found.
        view = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.fragment_labor_control, null);
        if (view != null) {
            listView = (ListView) view.findViewById(R.id.labor_list_view);
            progressSpinner = (ProgressBar) view.findViewById(R.id.labor_Progress_spinner);
            // The load starts before the action bar and subheading are set up, so a cached result
            // can fill the list during onCreate.
            loadTableData();
            setupActionBar(view);
            // Opened from the menu the bar shows a title; otherwise it shows a back button.
            setActionBarType(isMenuNavigation ? ActionBarType.TITLE : ActionBarType.BACK);
            setTitle(Localization.getLocalizedString(getResources().getString(R.string.menu_labor_control)));
            setupSubTitleTextBar(view);
            if (isMenuNavigation) {
                setSubTitleToCurrentStore();
            } else {
                // From an indicator, the subheading names the given revenue centre and location
                // instead of the current store.
                setupSubHeading(revenueCentreId, locationId, view);
            }
        }
    }

    /**
     * Returns the view built in onCreate and ignores the inflater and container.
     */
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
        // The spinner stays visible until a cached result is parsed below, or until the handler
        // reports success or failure.
        progressSpinner.setVisibility(View.VISIBLE);

        if (isMenuNavigation) {
            // Re-read on each load, so a store change in the location menu reloads that store.
            locationId = Stores.currentStore.getLocationId();
            revenueCentreId = Stores.currentStore.getRevenueCentreId();
            revenueCentreId = revenueCentreId == null ? BigInteger.ZERO : revenueCentreId;
            isToday = "true";
        }

        // Example: location_id=12&is_today=true&revenue_center_id=0.
        String queryParams = String.format(Locale.ENGLISH, "location_id=%d&is_today=%s&revenue_center_id=%d", locationId, isToday, revenueCentreId);

        // Any LCResponse that getLC returns is shown at once. Otherwise the list fills only when
        // lcResponseHandler is called.
        MicrosAPIRequest request = new MicrosAPIRequest();
        Object cachedResult = request.getLC(activity, queryParams, lcResponseHandler);
        if (cachedResult != null && cachedResult instanceof LCResponse) {
            progressSpinner.setVisibility(View.GONE);
            parseLCData((LCResponse) cachedResult);
        }
        Utils.print("LaborControlFragment::loadValues", String.format(Locale.getDefault(), "query_params:%s", queryParams));
    }

    /**
     * The handler is created with the fragment, so onCreate can register the error handler on it
     * before the first request. On success it stores the response in MainActivity's ResponseCache
     * under the handler's queryString, but only when that string is non-empty.
     */
    private final MicrosAPIRequest.ApiResponseHandler<LCResponse> lcResponseHandler = new MicrosAPIRequest.ApiResponseHandler<LCResponse>(new LCResponse()) {
        @Override
        public void onSuccess(Object object) {
            progressSpinner.setVisibility(View.GONE);
            if (object instanceof LCResponse) {
                if (queryString != null && queryString.length() > 0 && activity instanceof MainActivity) {
                    ((MainActivity) activity).getResponseCache().addToCache(queryString, object);
                }
                parseLCData((LCResponse) object);
            }
        }

        @Override
        public void onFailure(String error) {
            progressSpinner.setVisibility(View.GONE);
        }
    };

    /**
     * Builds one array of LaborListAdapter.NUMBER_OF_VALUES strings per employee, in the
     * response's order, with each slot named by an adapter constant. The same adapter then also
     * takes the row clicks.
     */
    void parseLCData(LCResponse lcResponse) {
        List<LCResponse.LC> lcList = lcResponse.getLc();

        if (lcList != null && lcList.size() > 0) {
            String[][] values = new String[lcList.size()][];
            int index = 0;
            for (LCResponse.LC lc : lcList) {
                values[index] = new String[LaborListAdapter.NUMBER_OF_VALUES];
                values[index][LaborListAdapter.ARRAY_VALUE_EMPLOYEE_NAME] = lc.getEmpName();
                values[index][LaborListAdapter.ARRAY_VALUE_HOURS_DAY] = lc.getHoursDay();
                values[index][LaborListAdapter.ARRAY_VALUE_HOURS_WEEK] = lc.getHoursWeek();
                // In overtime wins over nearly in overtime; a missing flag counts as false.
                if (Boolean.TRUE.equals(lc.getInOt())) {
                    values[index][LaborListAdapter.ARRAY_VALUE_OVERTIME_STATUS] = LaborListAdapter.OVERTIME_STATUS_OVERTIME;
                } else if (Boolean.TRUE.equals(lc.getNearOt())) {
                    values[index][LaborListAdapter.ARRAY_VALUE_OVERTIME_STATUS] = LaborListAdapter.OVERTIME_STATUS_NEARLY_OVERTIME;
                } else {
                    values[index][LaborListAdapter.ARRAY_VALUE_OVERTIME_STATUS] = LaborListAdapter.OVERTIME_STATUS_NORMAL;
                }
                values[index][LaborListAdapter.ARRAY_VALUE_EMPLOYEE_ID] = lc.getEmpId();
                // The employee's details are asked for at the employee's location, or at the
                // listed one when the row has none.
                values[index][LaborListAdapter.ARRAY_VALUE_LOCATION_ID] = (lc.getLocationID() != null) ? lc.getLocationID().toString() : locationId.toString();
                // On clock is passed as the text "true" or "false", and a null flag gives "false".
                values[index][LaborListAdapter.ARRAY_VALUE_ON_CLOCK] = Boolean.TRUE.equals(lc.getOnClock()) ? "true" : "false";
                index++;
            }
            LaborListAdapter adapter = new LaborListAdapter(context, values, getInMotionActivity());
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(adapter);
        } else {
            // A null or empty list clears the table.
            listView.setAdapter(null);
        }
    }
}
