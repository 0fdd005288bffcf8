/*
 * Fragment showing hotel performance figures for the current store, with current values next to
 * last year's for a chosen period. onCreate inflates the whole layout itself, styles the three
 * period buttons, sets the title and subtitle, then requests data; onCreateView just hands back
 * that view. Data arrives either as a cached response returned at once by the request or later
 * through the response handler. Both paths end in parsePerformanceDetails, which stores the data
 * and draws it. Period button clicks change currentDataView and redraw from the stored data
 * without a new request.
 */
package com.dalvaren.inmotion.hotel;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvaren.inmotion.Api.MicrosAPIRequest;
import com.dalvaren.inmotion.BaseInMotionFragment;
import com.dalvaren.inmotion.MainActivity;
import com.dalvaren.inmotion.R;
import com.dalvaren.inmotion.Stores;
import com.dalvaren.inmotion.Utilities.Localization;
import com.dalvaren.inmotion.Utilities.Utils;
import com.dalvaren.inmotion.hotel.response.HotelPerformanceResponse;

import java.util.Locale;

public class HotelPerformanceFragment extends BaseInMotionFragment implements View.OnClickListener
{
    /**
     * Periods the user can switch between; drawForCurrentView maps each to one block of the stored
     * performance data.
     */
    private enum ViewType
    {
        YESTERDAY,
        MTD,
        YTD
    }
    /**
     * Root inflated in onCreate with no parent; getView and onCreateView return it, and
     * setTextViewValue searches it.
     */
    private ViewGroup view;
    private Activity activity;

    // Data period currently shown
    private ViewType currentDataView;

    private Button yesterdayButton;
    private Button mtdButton;
    private Button ytdButton;

    /**
     * Last parsed response body; null until data arrives, and drawing does nothing while it is
     * null.
     */
    private HotelPerformanceResponse.HotelPerformance performanceData;

    // ProgressBar spinner in case we need to go out to the network
    private ProgressBar progressSpinner;

    @Override
    public void onCreate(Bundle activityBundle)
    {
        super.onCreate(activityBundle);

        LayoutInflater inflater;
        // The fragment is attached by onCreate, so getActivity is usable; the handler field is
        // created by its initializer during construction, so it already exists for the
        // error-handler wiring below.
        activity = getActivity();
        Context context = activity.getApplicationContext();

        //
        // Assigning the MainActivity as the ResponseErrorHandler object on the responsehandler object
        // lets us have a single place to take action if the remote server returns errors
        //
        if (activity instanceof MainActivity)
            performanceResponseHandler.setResponseErrorHandler((MainActivity)activity);

        inflater = activity.getLayoutInflater();
        // Inflated with a null parent, so layout params on the XML root are not resolved against a
        // container.
        view = (ViewGroup) inflater.inflate(R.layout.fragment_hotel_performance, null);

        if (view != null){
            // Each creation starts on the yesterday period.
            currentDataView = ViewType.YESTERDAY;

            // Pick up the ProgressSpinner, spin it
            progressSpinner = (ProgressBar)view.findViewById(R.id.hotel_perf_Progress_spinner);
            progressSpinner.setVisibility(View.VISIBLE);

            // Loaded straight from assets rather than through Utils.getTypeface, so a new Typeface
            // is created on each onCreate.
            final Typeface ptSansNarrowBold = Typeface.createFromAsset(context.getAssets(), "fonts/ptn77f.ttf");

            yesterdayButton = (Button) view.findViewById(R.id.yesterday_button);
            yesterdayButton.setTypeface(ptSansNarrowBold);
            yesterdayButton.setTag(0);
            yesterdayButton.setOnClickListener(this);
            mtdButton = (Button) view.findViewById(R.id.mtd_button);
            mtdButton.setTypeface(ptSansNarrowBold);
            mtdButton.setTag(1);
            mtdButton.setOnClickListener(this);
            ytdButton = (Button) view.findViewById(R.id.ytd_button);
            ytdButton.setTypeface(ptSansNarrowBold);
            ytdButton.setTag(2);
            ytdButton.setOnClickListener(this);

            // Appending % makes the value non-empty, so the null blank value is never used here.
            setTextViewValue(R.id.fragment_hotel_perf_label_occupancy,
                    Localization.getLocalizedString("app.occupancy") + "%", null);

            setupSubTitleTextBar(view);
            setSubTitleToCurrentStore();
            setupActionBar(view);
            setActionBarType(ActionBarType.NO_ALERTS_TITLE);

            // The string resource holds a localization key, which is then looked up.
            setTitle(Localization.getLocalizedString(getResources().getString(R.string.menu_hotel_perf)));

            // Runs last so the spinner and views it touches already exist.
            loadTableData();
        }
    }

    @Override
    public void loadTableData() {

        // Always 0, so the query for store 42 is location_id=42&time_stamp_avg=0.
        Integer timeStamp = 0;

        // Locale.ENGLISH keeps the numbers in ASCII digits whatever the device locale.
        String queryParams = String.format(Locale.ENGLISH, "location_id=%d&time_stamp_avg=%d",
                Stores.currentStore().getLocationId(), timeStamp);

        MicrosAPIRequest remoteCall = new MicrosAPIRequest();

        // A cached response is shown right away; otherwise the response handler receives the result.
        Object cachedResponse;
        cachedResponse = remoteCall.getHotelPerformance(activity, queryParams, performanceResponseHandler);
        if (cachedResponse instanceof HotelPerformanceResponse) {
            // On a cached hit the data is drawn right away, so the spinner is hidden here.
            progressSpinner.setVisibility(View.GONE);
            parsePerformanceDetails((HotelPerformanceResponse) cachedResponse);
        }
        // Display this as debug output
        Utils.print("PerformanceFragment::loadValues", String.format(Locale.getDefault(),"query_params:%s", queryParams));
    }

    /*
     * Sets the TextView reference for the passed id with a value.
     *
     */
    void setTextViewValue (int id, String value, String blankValue){
        // Ids that are not found are ignored; a null or empty value shows blankValue, e.g. an
        // empty figure becomes "-".
        TextView tv = (TextView)view.findViewById(id);
        if (tv != null){
            tv.setText((value != null && value.length() > 0) ?  value : blankValue);
        }
    }

    void parsePerformanceDetails(HotelPerformanceResponse resp)
    {
        // A null response is ignored, and any data already stored stays on screen.
        if (resp != null){
            performanceData = resp.getPerformance();
            drawForCurrentView();
        }
    }

    /**
     * The view built in onCreate comes back through the overridden getView; inflater and container
     * are ignored.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance){
        // Don't create any views here since all Views are created in the onCreate method
        return getView();
    }

    @Override
    public View getView(){
        // Overridden so the view built in onCreate is returned even before the framework has
        // recorded one.
        return view;
    }

    private void drawForCurrentView(){
        if (performanceData != null)
        {
            // Default the dataToDraw to 'yesterday's' value.
            HotelPerformanceResponse.Performance dataToDraw;
            // The chosen period object supplies all twelve values below; the same getters are read
            // whichever period is picked.
            switch (currentDataView)
            {
                case MTD:
                    dataToDraw = performanceData.getMonthToDate();
                    break;
                case YTD:
                    dataToDraw = performanceData.getYearToDate();
                    break;
                case YESTERDAY:
                default:
                    dataToDraw = performanceData.getYesterday();
                    break;
            }
            String cadr = dataToDraw.getCurrentAdr();
            String crevpar = dataToDraw.getCurrentRevPar();
            String crmsold = dataToDraw.getCurrentRoomSold();
            String cocc = dataToDraw.getCurrentOccPct();
            String crmrev = dataToDraw.getCurrentRoomRevenue();
            String ctotrev = dataToDraw.getCurrentTotalRevenue();

            String ladr = dataToDraw.getLastYearAdr();
            String lrevpar = dataToDraw.getLastYearRevPar();
            String lrmsold = dataToDraw.getLastYearRoomSold();
            String locc = dataToDraw.getLastYearOccPct();
            String lrmrev = dataToDraw.getLastYearRoomRevenue();
            String ltotrev = dataToDraw.getLastYearTotalRevenue();

            // Update the "Filter" buttons to highlight selected item
            ytdButton.setTextColor(currentDataView == ViewType.YTD ? getResources().getColor(R.color.label_yellow) : getResources().getColor(R.color.subheading_brown));
            mtdButton.setTextColor(currentDataView == ViewType.MTD ? getResources().getColor(R.color.label_yellow) : getResources().getColor(R.color.subheading_brown));
            yesterdayButton.setTextColor(currentDataView == ViewType.YESTERDAY ? getResources().getColor(R.color.label_yellow) : getResources().getColor(R.color.subheading_brown));

            // Draw text on the screen
            setTextViewValue(R.id.fragment_hotel_perf_current_value_adr, cadr, "-");
            setTextViewValue(R.id.fragment_hotel_perf_current_value_revpar, crevpar, "-");
            setTextViewValue(R.id.fragment_hotel_perf_current_value_rmSold, crmsold, "-");
            setTextViewValue(R.id.fragment_hotel_perf_current_value_occupancy, cocc, "-");
            setTextViewValue(R.id.fragment_hotel_perf_current_value_rmRev, crmrev, "-");
            setTextViewValue(R.id.fragment_hotel_perf_current_value_totalRev, ctotrev, "-");

            // Last-year cells mirror the current ones, with a dash for empty values.
            setTextViewValue(R.id.fragment_hotel_perf_last_year_value_adr, ladr, "-");
            setTextViewValue(R.id.fragment_hotel_perf_last_year_value_revpar, lrevpar, "-");
            setTextViewValue(R.id.fragment_hotel_perf_last_year_value_rmSold, lrmsold, "-");
            setTextViewValue(R.id.fragment_hotel_perf_last_year_value_occupancy, locc, "-");
            setTextViewValue(R.id.fragment_hotel_perf_last_year_value_rmRev, lrmrev, "-");
            setTextViewValue(R.id.fragment_hotel_perf_last_year_value_totalRev, ltotrev, "-");
        }
    }

    @Override
    public void onClick(View button) {
        // Dispatch is by view id rather than by the tags set in onCreate; clicks from any other
        // view are ignored.
        final int id = button.getId();
        switch (id) {
            // Switching period only redraws from stored data; before data arrives the click just
            // records the period, which is used once data is parsed.
            case R.id.yesterday_button:
                currentDataView = ViewType.YESTERDAY;
                drawForCurrentView();
                break;
            case R.id.mtd_button:
                currentDataView = ViewType.MTD;
                drawForCurrentView();
                break;
            case R.id.ytd_button:
                currentDataView = ViewType.YTD;
                drawForCurrentView();
                break;
            default:
                break;
        }
    }

    //Anonymous Response Handler subclass
    private final MicrosAPIRequest.ApiResponseHandler<HotelPerformanceResponse> performanceResponseHandler = new MicrosAPIRequest.ApiResponseHandler<HotelPerformanceResponse>(new HotelPerformanceResponse()){
        @Override
        public void onSuccess(Object response) {
            // Hidden first so the spinner stops even when the response has an unexpected type.
            progressSpinner.setVisibility(View.GONE);
            if (response instanceof HotelPerformanceResponse) {
                // The response is cached under the handler's query string only when that string is
                // non-empty and the host is MainActivity, which owns the response cache.
                if (this.queryString != null && this.queryString.length() > 0 && activity instanceof MainActivity) {
                    ((MainActivity) activity).getResponseCache().addToCache(this.queryString, response);
                }
                parsePerformanceDetails((HotelPerformanceResponse) response);
            }
        }

        @Override
        public void onFailure(String message) {
            // Only the spinner is stopped; the message is not shown and any figures already drawn
            // stay.
            progressSpinner.setVisibility(View.GONE);
        }
    };
}
