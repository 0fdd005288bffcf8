/*
 * Shows the description of one not-settled alert as HTML, for the location given in the fragment
 * arguments. onCreate reads a location id, a today flag and a revenue centre id from the "values"
 * string array, inflates the layout, shows a spinner and calls loadTableData. That call asks
 * MicrosAPIRequest.getAlertNoSettle with a query string; a result returned at once is shown
 * directly, and results delivered to the handler are cached and shown. The spinner is hidden on
 * every path that reaches a result or a failure.
 */
package com.dalvaren.inmotion;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvaren.inmotion.Api.MicrosAPIRequest;
import com.dalvaren.inmotion.Api.Response.AlertNoSettleResponse;
import com.dalvaren.inmotion.Utilities.Localization;

import java.math.BigInteger;
import java.util.Locale;

public class NotSettled extends BaseInMotionFragment{

	private Activity activity;
	private Context context;
	private ViewGroup view;

	/**
	 * locationId and isToday stay null and revenueCentreId stays zero when the arguments array is
	 * too short to hold them.
	 */
	private BigInteger locationId = null;
	private String isToday = null;
	private BigInteger revenueCentreId = BigInteger.ZERO;
	private ProgressBar progressSpinner;



	/**
	 * Positions within the "values" array passed to newInstance.
	 */
	private static final int VALUE_LOCATION_ID = 0;
	private static final int VALUE_IS_TODAY = 1;
	private static final int VALUE_REVENUE_CENTER_ID = 2;


	/**
	 * Stores the array under "values", the key onCreate reads back.
	 */
	public static BaseInMotionFragment newInstance(String[] values) {
		BaseInMotionFragment fragment = new NotSettled();
		Bundle arguments = new Bundle();
		arguments.putStringArray("values", values);
		fragment.setArguments(arguments);
		return fragment;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/**
		 * String array holding locationID, isToday and revenueCentreID values
		 * passed in the fragment arguments.
		 */

		String[] values = this.getArguments().getStringArray("values");


		// Each value is read only if the array is long enough. new BigInteger throws
		// NumberFormatException for text that is not a whole number.
		if ( values != null)
		{
			if ( values.length > VALUE_LOCATION_ID )
			{
				locationId = new BigInteger(values[VALUE_LOCATION_ID]);
			}
			if ( values.length > VALUE_IS_TODAY )
			{
				isToday = values[VALUE_IS_TODAY];
			}

			if ( values.length > VALUE_REVENUE_CENTER_ID )
			{
				revenueCentreId = new BigInteger(values[VALUE_REVENUE_CENTER_ID]);
			}
		}
		
		
		activity = getActivity();
		context = activity.getApplicationContext();

		if( activity instanceof MainActivity)
		{
			// The activity is made the error handler only when it is a MainActivity.
			notSettledResponseHandler.setResponseErrorHandler((MainActivity)activity);
		}

		view = (ViewGroup) activity.getLayoutInflater().inflate(
				R.layout.not_settled_fragment, null);
		
		
		
		// just-in-case something went wrong
		if (view != null)
		{
			// Shown before loadTableData, because that call may hide it again right away when a
			// result comes back at once.
			progressSpinner = (ProgressBar) view.findViewById(R.id.not_settled_Progress_spinner);
			progressSpinner.setVisibility(View.VISIBLE);
		

			loadTableData();
			setupActionBar(view);
			setActionBarType(ActionBarType.BACK);
			setTitle(Localization.getLocalizedString("app.notSettled"));

			setupSubHeading(null, locationId, view);

		}
	}




	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return getView();
		
	}
	
	@Override
	public  View getView() {
		return view;
	}

	
	/**
	 * Hides the spinner on both success and failure. A successful result is cached under its query
	 * string only when a non-empty query string exists and the activity is a MainActivity.
	 */
	private final MicrosAPIRequest.ApiResponseHandler<AlertNoSettleResponse> notSettledResponseHandler =
			new MicrosAPIRequest.ApiResponseHandler<AlertNoSettleResponse>(new AlertNoSettleResponse()) {
		@Override
		public void onSuccess(Object result) {
			progressSpinner.setVisibility(View.GONE);
			if (result instanceof AlertNoSettleResponse) {
				if (queryString != null && queryString.length() > 0 && activity instanceof MainActivity)
					((MainActivity) activity).getResponseCache().addToCache(queryString, result);
				parseNotSettledDetails((AlertNoSettleResponse) result);
			}
		}

		
		@Override
		public void onFailure(String message) {
			progressSpinner.setVisibility(View.GONE);
		}
	};

	private void parseNotSettledDetails(AlertNoSettleResponse response) {
		
		
		TextView notSettledDescription= (TextView) view.findViewById(R.id.not_settled_description);
		
		String strDesc = response.getAlertNoSettle().getDescription();

		// Html.fromHtml turns markup in the description into styled text.
		notSettledDescription.setText(Html.fromHtml(strDesc)); 
				
	}

	@Override
	public void loadTableData() {
		// Locale.ENGLISH keeps ASCII digits. For example, id 12, "true" and 0 give
		// "location_id=12&is_today=true&revenue_center_id=0", and a null id is written as "null".
		String settleString = String.format(Locale.ENGLISH, "location_id=%d&is_today=%s&revenue_center_id=%d", locationId,isToday,revenueCentreId);

		MicrosAPIRequest miRequest = new MicrosAPIRequest();
		Object result = miRequest.getAlertNoSettle(activity, settleString, this.notSettledResponseHandler) ;

		// A non-null return is handled here directly; the response handler covers results it
		// receives.
		if ( result != null ) {
			if (result instanceof AlertNoSettleResponse) 
			{
				progressSpinner.setVisibility(View.GONE);
				parseNotSettledDetails((AlertNoSettleResponse) result);
			}
		}
	}

}
