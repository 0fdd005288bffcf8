/*
 * Shows today's room counts for the current store: expected and actual arrivals and departures,
 * stay-overs, early departures, occupied and available rooms, and occupancy. onCreate inflates the
 * layout itself, shows a spinner and calls loadTableData, which sends the request. A result the
 * request hands back at once is drawn immediately. Otherwise the response handler hides the
 * spinner, caches the reply under its query string and fills the same fields. onCreateView and
 * getView both return the view built in onCreate.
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
import com.dalvaren.inmotion.hotel.response.TodaysRoomsResponse;

import java.util.Locale;

public class TodaysRoomsFragment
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

	// TODAY'S ROOMS API RESPONSE HANDLER
    private final MicrosAPIRequest.ApiResponseHandler<TodaysRoomsResponse> todaysRoomsResponseHandler =
            new MicrosAPIRequest.ApiResponseHandler<TodaysRoomsResponse>(new TodaysRoomsResponse())
            {
                // Hides the spinner before the type check, so a reply of another type still ends
                // loading but changes no field.
                @Override
                public void onSuccess(Object object)
                {
                	progressSpinner.setVisibility(View.GONE);

                    if (! (object instanceof TodaysRoomsResponse))
                        return;

                    // Only responses with a query string are cached, and only under a MainActivity host.
                    if (queryString != null && queryString.length() > 0 && activity instanceof MainActivity)
                        ((MainActivity)activity).getResponseCache().addToCache(queryString, object);

                    parseTodayRoomsAvailabilityDetails( (TodaysRoomsResponse)object );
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
        // Only a MainActivity host receives request errors.
        if (this.activity instanceof MainActivity)
            this.todaysRoomsResponseHandler.setResponseErrorHandler((MainActivity)this.activity);

        LayoutInflater inflater = activity.getLayoutInflater();
        view = (ViewGroup)inflater.inflate(R.layout.fragment_todays_rooms, null);

        if (view != null)
        {
        	this.progressSpinner = (ProgressBar) view.findViewById(R.id.today_rooms_Progress_spinner);
            this.progressSpinner.setVisibility(View.VISIBLE);

            // Runs before the action bar and title are set up, and may already fill the counts
            // from an immediate result.
            this.loadTableData();

            setupActionBar(view);
            setActionBarType(ActionBarType.CLOSE);
            setTitle(Localization.getLocalizedString( getResources().getString(R.string.today_rooms)) );
            setupSubTitleTextBar(view);
            setSubTitleToCurrentStore();
        }
    }

    /**
     * The time stamp is always zero. When the object returned by the request is a
     * TodaysRoomsResponse, it is drawn at once and the spinner hidden.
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
        Object cachedResult = request.getTodaysRooms(this.activity, queryParams, this.todaysRoomsResponseHandler);
        if (cachedResult instanceof TodaysRoomsResponse)
        {
        	progressSpinner.setVisibility(View.GONE);
            parseTodayRoomsAvailabilityDetails( (TodaysRoomsResponse)cachedResult );
        }

        Utils.print("TodaysRoomsFragment::loadValues", String.format(Locale.getDefault(), "query_params:%s", queryParams));
    }

    /**
     * Views not in the layout are skipped, and a null or empty value shows emptyValue, so an empty
     * count text becomes "-".
     */
    void setTextViewValue(int id, String value, String emptyValue)
    {
        TextView tv = (TextView)view.findViewById(id);
        if (tv != null)
            tv.setText((value == null || value.length() <= 0) ? emptyValue : value );
    }

    /**
     * Sets the occupancy label on every call, even for a null response, which leaves the counts as
     * they were. String.valueOf never returns null, so "-" appears only when a value converts to
     * an empty string.
     */
    void parseTodayRoomsAvailabilityDetails(TodaysRoomsResponse roomsResponse)
    {
        setTextViewValue(R.id.fragment_today_rooms_label_occ_pct, Localization.getLocalizedString("app.occupancy") + "%", null);

        if (roomsResponse != null)
        {
            setTextViewValue(R.id.fragment_today_rooms_expected_value_arrivals, String.valueOf(roomsResponse.getTodaysRooms().getExpectedArrivals()), "-");
            setTextViewValue(R.id.fragment_today_rooms_actual_value_arrivals, String.valueOf(roomsResponse.getTodaysRooms().getActualArrivals()), "-");
            setTextViewValue(R.id.fragment_today_rooms_expected_value_departures, String.valueOf(roomsResponse.getTodaysRooms().getExpectedDepartures()), "-");
            setTextViewValue(R.id.fragment_today_rooms_actual_value_departures, String.valueOf(roomsResponse.getTodaysRooms().getActualDepartures()), "-");

            setTextViewValue(R.id.fragment_today_rooms_value_stayovers, String.valueOf(roomsResponse.getTodaysRooms().getStayOvers()), "-");
            setTextViewValue(R.id.fragment_today_rooms_value_early_departures, String.valueOf(roomsResponse.getTodaysRooms().getEarlyDepartures()), "-");
            setTextViewValue(R.id.fragment_today_rooms_value_rooms_occupied, String.valueOf(roomsResponse.getTodaysRooms().getOccupiedRooms()), "-");
            setTextViewValue(R.id.fragment_today_rooms_value_rooms_available, String.valueOf(roomsResponse.getTodaysRooms().getAvailableRooms()), "-");
            setTextViewValue(R.id.fragment_today_rooms_value_occ_pct, String.valueOf(roomsResponse.getTodaysRooms().getOccPct()), "-");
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
