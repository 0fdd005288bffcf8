package com.dalvaren.inmotion;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvaren.inmotion.Adapters.IndicatorsListAdapter;
import com.dalvaren.inmotion.Api.MicrosAPIRequest;
import com.dalvaren.inmotion.Api.Response.AlertListResponse;
import com.dalvaren.inmotion.Api.Response.Store;
import com.dalvaren.inmotion.Utilities.Localization;
import com.dalvaren.inmotion.Utilities.Utils;
import com.dalvaren.inmotion.View.PullToRefreshListView;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Lists the current store's alerts and indicators under date headers, the current day first and
 * alerts before indicators within a day. Rows are String arrays in IndicatorsListAdapter's column
 * order, and the adapter handles their taps. Opening this screen clears the new-alert badge.
 */
public class IndicatorsFragment extends BaseInMotionFragment {
    private Context context;
    private Activity activity;

    private ViewGroup view = null;

    private ProgressBar progressSpinner = null;

    private PullToRefreshListView listView = null;

    private String lastUpdated = null;

    private TextView headerText = null;
    private Integer headerHeight = null;
    private String headerString = null;

    private String[][] values = null;

    /**
     * Keeps the newest time stamp seen among the alerts and among the indicators. Time stamps must
     * be whole numbers, since the alert poll sends the later of the two as time_stamp.
     */
    public static void setTimeStamps(List<AlertListResponse.Alert> alertList) {
        long latestAlertTimeStamp = Stores.getLatestAlertTimeStamp();
        long latestIndicatorTimeStamp = Stores.getLatestIndicatorTimeStamp();
        for (AlertListResponse.Alert anAlert : alertList) {
            long timeStamp = Long.parseLong(anAlert.getTimeStamp());
            if (anAlert.getIsAlert()) {
                latestAlertTimeStamp = Math.max(latestAlertTimeStamp, timeStamp);
            } else {
                latestIndicatorTimeStamp = Math.max(latestIndicatorTimeStamp, timeStamp);
            }
        }
        Stores.setLatestAlertTimeStamp(latestAlertTimeStamp);
        Stores.setLatestIndicatorTimeStamp(latestIndicatorTimeStamp);
        Stores.saveTimestamps();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = getActivity();
        context = activity.getApplicationContext();
        if (activity instanceof MainActivity) {
            alertsResponseHandler.setResponseErrorHandler((MainActivity) activity);
        }
        view = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.fragment_indicators, null);
        if (view != null) {
            listView = (PullToRefreshListView) view.findViewById(R.id.indicators_list);
            listView.setOnRefreshListener(refreshListener);
            progressSpinner = (ProgressBar) view.findViewById(R.id.indicators_Progress_spinner);
            progressSpinner.setVisibility(View.VISIBLE);
            headerText = (TextView) view.findViewById(R.id.indicators_list_static_header_text);
            // Measured once; while scrolling, the header height decides when a section's first row
            // has moved far enough past the top to swap the header text.
            headerText.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            headerHeight = headerText.getMeasuredHeight();
            loadTableData();
            setupActionBar(view);
            setActionBarType(ActionBarType.CLOSE);
            setTitle(Localization.getLocalizedString(getResources().getString(R.string.indicators_title)));
            setupSubTitleTextBar(view);
            setSubTitleToCurrentStore();

            // The alerts are now seen, so the badge stays hidden until a poll brings a new one.
            Stores.showAlertBadge = false;
            getInMotionActivity().updateAllAlertTopBarBadges();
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

    private final PullToRefreshListView.OnRefreshListener refreshListener = new PullToRefreshListView.OnRefreshListener() {
        @Override
        public String onRefresh() {
            return refreshTable();
        }
    };

    private String refreshTable() {
        loadTableData();
        // lastUpdated is only set when data comes from the cache.
        return lastUpdated;
    }

    @Override
    public void loadTableData() {
        final String TAG = "Indicators";

        // The whole list of the store selected at load time, so no time stamp is sent.
        BigInteger locationId = Stores.currentStore.getLocationId();

        MicrosAPIRequest microsApiRequest = new MicrosAPIRequest();
        Object object = microsApiRequest.getAlertListForLocation(activity, locationId, 0, alertsResponseHandler, false);
        if (object != null && object instanceof AlertListResponse) { //Used cached data?
            progressSpinner.setVisibility(View.GONE);
            AlertListResponse alertListResponse = (AlertListResponse) object;
            parseAlertsData(alertListResponse);
            lastUpdated = alertListResponse.getLastupdated();
        }
        Utils.print(TAG, String.format(Locale.getDefault(), "location_id:%d", locationId));
    }

    private final MicrosAPIRequest.ApiResponseHandler<AlertListResponse> alertsResponseHandler = new MicrosAPIRequest.ApiResponseHandler<AlertListResponse>(new AlertListResponse()) {
        @Override
        public void onSuccess(Object object) {
            progressSpinner.setVisibility(View.GONE);
            listView.onRefreshComplete();
            if (object instanceof AlertListResponse) {
                if (queryString != null && queryString.length() > 0 && activity instanceof MainActivity) {
                    ((MainActivity) activity).getResponseCache().addToCache(queryString, object);
                }
                parseAlertsData((AlertListResponse) object);
            }
        }

        @Override
        public void onFailure(String statusMessage) {
            progressSpinner.setVisibility(View.GONE);
            listView.onRefreshComplete();
        }
    };

    void parseAlertsData(AlertListResponse alertListResponse) {
        List<AlertListResponse.Alert> alertList = alertListResponse.getAlertList();
        if (alertList != null && alertList.size() > 0) {
            // The current day first, and alerts before indicators within a day.
            Collections.sort(alertList);
            headerText.setText(Localization.getLocalizedString("app.today"));
            values = new String[alertList.size()][];
            int i = 0;
            Set<String> aSet = new HashSet<String>();
            boolean firstHeader = true;
            SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat format2 = new SimpleDateFormat("EEE, MMM d yyyy");
            SimpleDateFormat timeFormat = new SimpleDateFormat(Localization.getTimeFormat(false));
            for (AlertListResponse.Alert anAlert : alertList) {
                values[i] = new String[IndicatorsListAdapter.NUMBER_OF_VALUES];

                // If the alert time does not parse, the date label stays "today" and the time
                // column keeps the raw string.
                String aTime = anAlert.getAlertTime();
                String aDateAsString = Localization.getLocalizedString("app.today");
                try {
                    Date aDate = format1.parse(aTime.replace("T", " "));
                    aTime = timeFormat.format(aDate);
                    Calendar previousDayCal = Calendar.getInstance();
                    previousDayCal.add(Calendar.DATE, -1);
                    Calendar alertCal = Calendar.getInstance();
                    alertCal.setTime(aDate);
                    // Times later than now are also labelled "today".
                    if (!DateUtils.isToday(aDate.getTime()) && aDate.getTime() <= new Date().getTime()) {
                        if (alertCal.get(Calendar.YEAR) == previousDayCal.get(Calendar.YEAR) && alertCal.get(Calendar.DAY_OF_YEAR) == previousDayCal.get(Calendar.DAY_OF_YEAR)) {
                            aDateAsString = Localization.getLocalizedString("app.yesterday");
                        } else {
                            aDateAsString = format2.format(aDate);
                        }
                    }
                } catch (Exception ex) {}

                // The first distinct date goes into the static header; each later unseen date
                // starts a section row.
                values[i][IndicatorsListAdapter.ARRAY_VALUE_DISPLAY_HEADER] = "False";
                if (!aSet.contains(aDateAsString)) {
                    if (firstHeader) {
                        firstHeader = false;
                        headerString = aDateAsString;
                        headerText.setText(aDateAsString);
                    } else {
                        values[i][IndicatorsListAdapter.ARRAY_VALUE_DISPLAY_HEADER] = "True";
                    }
                    aSet.add(aDateAsString);
                }

                // A nonzero revenue centre names the row after that store, otherwise after the
                // location; an unknown store leaves the column empty.
                BigInteger revenueCenterId = anAlert.getRevenueCenterId();
                boolean hasRevenueCenter = revenueCenterId != null && !BigInteger.ZERO.equals(revenueCenterId);
                Store store = hasRevenueCenter ? Stores.storeByRevenueCenterId(revenueCenterId) : Stores.storeByLocationId(anAlert.getLocationId());

                values[i][IndicatorsListAdapter.ARRAY_VALUE_INDICATOR_TIME] = aTime;
                values[i][IndicatorsListAdapter.ARRAY_VALUE_INDICATOR_TEXT] = anAlert.getAlertDescription();
                values[i][IndicatorsListAdapter.ARRAY_VALUE_INDICATOR_COMPANY] = (store != null) ? store.getName() : null;
                values[i][IndicatorsListAdapter.ARRAY_VALUE_INDICATOR_HEADER] = aDateAsString;
                values[i][IndicatorsListAdapter.ARRAY_VALUE_INDICATOR_ID] = String.valueOf(anAlert.getAlertId());
                values[i][IndicatorsListAdapter.ARRAY_VALUE_INDICATOR_ALERT_TYPE] = String.valueOf(anAlert.getAlertType());
                values[i][IndicatorsListAdapter.ARRAY_VALUE_INDICATOR_LOCATION_ID] = String.valueOf(anAlert.getLocationId());
                values[i][IndicatorsListAdapter.ARRAY_VALUE_INDICATOR_TIME_STAMP] = anAlert.getTimeStamp();
                // currentday is 1 for the current day.
                values[i][IndicatorsListAdapter.ARRAY_VALUE_INDICATOR_IS_TODAY] = Integer.valueOf(1).equals(anAlert.getCurrentDay()) ? "true" : "false";
                values[i][IndicatorsListAdapter.ARRAY_VALUE_REVENUE_CENTER] = hasRevenueCenter ? revenueCenterId.toString() : "0";
                i++;
            }
            IndicatorsListAdapter adapter = new IndicatorsListAdapter(context, values, getInMotionActivity());

            listView.setAdapter(adapter);
            listView.setOnItemClickListener(adapter);

            //Set up scroll listener to alter the header
            setupListView();
        } else {
            // A null or empty list clears the table.
            listView.setAdapter(null);
        }
    }

    void setupListView() {
        if (listView != null) {
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override public void onScrollStateChanged(AbsListView view, int scrollState) { }
                @Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // values is indexed one behind the list position (the refresh header comes
                    // first). When the row above starts a section, the header shows that row's
                    // date once its top is more than headerHeight above the list top; otherwise it
                    // shows the preceding section's date.
                    if (firstVisibleItem > 0) {
                        if (values[firstVisibleItem - 1][IndicatorsListAdapter.ARRAY_VALUE_DISPLAY_HEADER].equals("True")) {
                            View item = listView.getChildAt(0);
                            if (item.getTop() < -headerHeight) {
                                headerString = values[firstVisibleItem - 1][IndicatorsListAdapter.ARRAY_VALUE_INDICATOR_HEADER];
                            } else {
                                headerString = values[firstVisibleItem - 2][IndicatorsListAdapter.ARRAY_VALUE_INDICATOR_HEADER];
                            }
                            headerText.setText(headerString);
                        } else if (!headerString.equals(values[firstVisibleItem - 1][IndicatorsListAdapter.ARRAY_VALUE_INDICATOR_HEADER])) {
                            headerString = values[firstVisibleItem - 1][IndicatorsListAdapter.ARRAY_VALUE_INDICATOR_HEADER];
                            headerText.setText(headerString);
                        }
                    }
                }
            });
        }
    }
}
