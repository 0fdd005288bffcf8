/*
 * Shows today's room revenue for the current store beside last year's figures: ADR, RevPAR, room
 * revenue and occupancy. onCreate inflates the layout itself, shows a spinner and calls
 * loadTableData, which sends the request. A result the request hands back at once is drawn
 * immediately. Otherwise the response handler hides the spinner, caches the reply under its query
 * string and fills the same fields. onCreateView and getView both return the view built in
 * onCreate.
 */
package com.dalvaren.inmotion.hotel;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvaren.inmotion.Api.MicrosAPIRequest;
import com.dalvaren.inmotion.BaseInMotionFragment;
import com.dalvaren.inmotion.MainActivity;
import com.dalvaren.inmotion.R;
import com.dalvaren.inmotion.Stores;
import com.dalvaren.inmotion.Utilities.Localization;
import com.dalvaren.inmotion.Utilities.Utils;
import com.dalvaren.inmotion.hotel.response.TodaysRevenueResponse;

import java.util.Locale;

public class TodaysRevenueFragment
	extends BaseInMotionFragment
{
    /**
     * Host captured in onCreate; the handler uses it for the response cache and error reporting.
     */
    private Activity activity;
    private ViewGroup view;
	/**
	 * Assigned in onCreate before the first request, because both the immediate-result path and
	 * the handler hide it.
	 */
	private ProgressBar progressSpinner;

	// TODAY'S REVENUE API RESPONSE HANDLER
    private final MicrosAPIRequest.ApiResponseHandler<TodaysRevenueResponse> todaysRevenueResponseHandler =
            new MicrosAPIRequest.ApiResponseHandler<TodaysRevenueResponse>(new TodaysRevenueResponse())
            {
                // Hides the spinner before the type check, so a reply of another type still ends
                // loading but changes no field.
                @Override
                public void onSuccess(Object object)
                {
                	progressSpinner.setVisibility(View.GONE);
                	
                    if (! (object instanceof TodaysRevenueResponse))
                        return;

                    // Only responses with a query string are cached, and only under a MainActivity host.
                    if (queryString != null && queryString.length() > 0 && activity instanceof MainActivity)
                        ((MainActivity)activity).getResponseCache().addToCache(queryString, object);

                    parseTodayRevenueDetails( (TodaysRevenueResponse)object );
                }

                // Only the spinner is hidden, so the fields keep what they showed; errors go to
                // the MainActivity registered in onCreate.
                @Override
                public void onFailure(String message)
                {
	            	progressSpinner.setVisibility(View.GONE);
                }
            };

    /**
     * Builds the whole view here instead of in onCreateView; the layout is inflated with no parent
     * container.
     */
    @Override
    public void onCreate(Bundle activityBundle)
    {
        super.onCreate(activityBundle);

        activity = getActivity();
        activity.getApplicationContext();
        // Only a MainActivity host receives request errors.
        if (this.activity instanceof MainActivity)
            this.todaysRevenueResponseHandler.setResponseErrorHandler((MainActivity)this.activity);

        LayoutInflater inflater = activity.getLayoutInflater();
        view = (ViewGroup)inflater.inflate(R.layout.fragment_todays_revenue, null);

        if (view != null)
        {
        	this.progressSpinner = (ProgressBar) view.findViewById(R.id.today_revenue_Progress_spinner);
            this.progressSpinner.setVisibility(View.VISIBLE);
            
            // Runs before the action bar and labels are set up, and may already fill the value
            // fields from an immediate result.
            this.loadTableData();

            setupActionBar(view);
            setActionBarType(ActionBarType.CLOSE);
            setTitle(Localization.getLocalizedString( getResources().getString(R.string.today_revenue)) );
            // The occupancy label gets a % suffix; its fallback is null, but this text is never
            // empty.
            setTextViewValue(R.id.fragment_today_revenue_label_occupancy, Localization.getLocalizedString("app.occupancy") + "%", null);
            setupSubTitleTextBar(view);
            setSubTitleToCurrentStore();
        }
    }

    /**
     * The time stamp is always zero. When the object returned by the request is a
     * TodaysRevenueResponse, it is drawn at once and the spinner hidden.
     */
    @Override
    public void loadTableData()
    {
        //create the request query string
        Integer timeStamp = 0;
        // Locale.ENGLISH keeps the location id in ASCII digits.
        String queryParams = String.format(Locale.ENGLISH, "location_id=%d&time_stamp_avg=%d", Stores.currentStore().getLocationId(), timeStamp);

        //send the request to the endpoint
        MicrosAPIRequest request = new MicrosAPIRequest();
        Object cachedResult = request.getTodaysRevenue(this.activity, queryParams, this.todaysRevenueResponseHandler);
        if (cachedResult instanceof TodaysRevenueResponse)
        {
        	progressSpinner.setVisibility(View.GONE);
            parseTodayRevenueDetails( (TodaysRevenueResponse)cachedResult );
        }

        Utils.print("TodaysRevenueFragment::loadValues", String.format(Locale.getDefault(), "query_params:%s", queryParams));
    }

    /**
     * Views not in the layout are skipped, and a null or empty value shows emptyValue, so an empty
     * ADR becomes "-".
     */
    void setTextViewValue(int id, String value, String emptyValue)
    {
        TextView tv = (TextView)view.findViewById(id);
        if (tv != null)
            tv.setText((value == null || value.length() <= 0) ? emptyValue : value );
    }

    /**
     * A null response leaves every field as it was; each current and last-year value falls back to
     * "-" when empty.
     */
    void parseTodayRevenueDetails(TodaysRevenueResponse revenueResponse)
    {
        if (revenueResponse != null)
        {
            setTextViewValue(R.id.fragment_today_revenue_current_value_adr, revenueResponse.getTodaysRevenues().getAdr(), "-");
            setTextViewValue(R.id.fragment_today_revenue_current_value_revpar, revenueResponse.getTodaysRevenues().getRevPar(), "-");
            setTextViewValue(R.id.fragment_today_revenue_current_value_room_revenue, revenueResponse.getTodaysRevenues().getRoomRevenue(), "-");
            setTextViewValue(R.id.fragment_today_revenue_current_value_occupancy, revenueResponse.getTodaysRevenues().getOccPct(), "-");

            setTextViewValue(R.id.fragment_today_revenue_last_year_value_adr, revenueResponse.getTodaysRevenues().getAdrLy(), "-");
            setTextViewValue(R.id.fragment_today_revenue_last_year_value_revpar, revenueResponse.getTodaysRevenues().getRevParLy(), "-");
            setTextViewValue(R.id.fragment_today_revenue_last_year_value_room_revenue, revenueResponse.getTodaysRevenues().getRoomRevenueLy(), "-");
            setTextViewValue(R.id.fragment_today_revenue_last_year_value_occupancy, revenueResponse.getTodaysRevenues().getOccPctLy(), "-");
        }
    }

    /**
     * Returns the view built in onCreate and ignores inflater and container.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return getView();
    }

    /**
     * Returns this fragment's own view, which stays null until onCreate has inflated it.
     */
    @Override
    public View getView()
    {
        return this.view;
    }
}
