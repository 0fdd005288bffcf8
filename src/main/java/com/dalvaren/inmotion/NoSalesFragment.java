package com.dalvaren.inmotion;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.dalvaren.inmotion.Adapters.NoSalesAdapter;
import com.dalvaren.inmotion.Api.MicrosAPIRequest;
import com.dalvaren.inmotion.Api.Response.NoSalesResponse;
import com.dalvaren.inmotion.Utilities.Localization;

import java.math.BigInteger;
import java.util.List;
import java.util.Locale;

/**
 * No Sales class that displays the list of employees with their no sales counts.
 *
 */
public class NoSalesFragment extends BaseInMotionFragment  {

	private Activity activity;
	private Context context;
	private ViewGroup view;

	/**
	 * Stays null when no location value is passed; the revenue centre defaults to zero.
	 */
	private BigInteger locationId = null;
	private String isToday = null;
	private BigInteger revenueCentreId = BigInteger.ZERO;
	private ProgressBar progressSpinner;

	/** 
	 * Constants used for getting locationID, isToday and  revenueCentreID data
	 * from the values String array passed in the fragment arguments.
	 */
	private static final int VALUE_LOCATION_ID = 0;
	private static final int VALUE_IS_TODAY = 1;
	private static final int VALUE_REVENUE_CENTER_ID = 2;



	/**
	 * Values order: location id, isToday, revenue centre id. Kept in the arguments Bundle so they
	 * survive recreation.
	 */
	public static BaseInMotionFragment newInstance(String[] values) {
		BaseInMotionFragment fragment = new NoSalesFragment();
		Bundle arguments = new Bundle();
		arguments.putStringArray("values", values);
		fragment.setArguments(arguments);
		return fragment;
	}


	/**
	 * Calls parent class's on create(), reads the argument values, inflates the no sales layout,
	 * loads the data and sets up the action bar. 
	 * 
	 * @see android.app.Fragment#onCreate(android.os.Bundle)
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/**
		 * String array holding locationID, isToday and revenueCentreID values
		 * passed in the fragment arguments.
		 */
		String[] values = this.getArguments().getStringArray("values");

		// Short arrays leave the defaults. Non-numeric ids make BigInteger throw
		// NumberFormatException.
		if(values != null)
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
			noSalesResponseHandler.setResponseErrorHandler((MainActivity)activity);
		}

		view = (ViewGroup) activity.getLayoutInflater().inflate(
				R.layout.no_sales_fragment, null);
		
		// just-in-case something went wrong
		if (view != null)
		{
			// Shown before loadTableData, because a synchronous result hides it straight away.
			progressSpinner = (ProgressBar) view.findViewById(R.id.no_sales_Progress_spinner);
			progressSpinner.setVisibility(View.VISIBLE);
	
			
			loadTableData();
			setupActionBar(view);
			setActionBarType(ActionBarType.BACK);
			setTitle(Localization.getLocalizedString("app.noSales"));
			
			setupSubHeading(revenueCentreId, locationId, view);
			
			
		}

	}

	/**
	 * This function is called to have the fragment instantiate its user interface view.
	 * 
	 * @see android.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */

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
	 * Response handler to call getNoSales() API .
	 */
	private final MicrosAPIRequest.ApiResponseHandler<NoSalesResponse> noSalesResponseHandler =
			new MicrosAPIRequest.ApiResponseHandler<NoSalesResponse>(new NoSalesResponse()) {
		@Override
		public void onSuccess(Object result) {
			// Hidden on success and failure alike.
			progressSpinner.setVisibility(View.GONE);
			if (result instanceof NoSalesResponse) {
				// Cached under the request's query string, only when there is one.
				if ( queryString != null && queryString.length() > 0 && activity instanceof MainActivity )
					((MainActivity) activity).getResponseCache().addToCache(queryString, result);
				parseNoSalesDetails((NoSalesResponse) result);
			}
		}

	
		@Override
		public void onFailure(String message) {
			progressSpinner.setVisibility(View.GONE);
		}
	};


	/**
	 * Parse and display the data in the list view for no sales.
	 * @param response
	 */
	private void parseNoSalesDetails(NoSalesResponse response) {
		List<NoSalesResponse.NoSales> no_sales = response.getNoSalesList();
		
		// A null or empty list leaves the list view without an adapter.
		if ( no_sales == null || no_sales.isEmpty() )
			return;
		
		
		
		int count = 0 ;
		String[][] data = new String[no_sales.size()][];
		for(NoSalesResponse.NoSales no_sale : no_sales){ 
			data[count] = new String[NoSalesAdapter.NUMBER_OF_VALUES];
			data[count][NoSalesAdapter.ARRAY_VALUE_EMPLOYEE_NAME] = no_sale.getEmp();
			// The count, or "-" when it is null.
			data[count][NoSalesAdapter.ARRAY_VALUE_COUNT] = (no_sale.getCount()!=null?no_sale.getCount().toString():"-");
			
			++count;
		}
				
		NoSalesAdapter adapter  = new NoSalesAdapter(context,	data,getInMotionActivity());

		ListView no_salesList = (ListView)view.findViewById(R.id.no_sales_list);
		no_salesList.setAdapter(adapter);
		no_salesList.setOnItemClickListener(adapter);

	}

	/**
	 * Load table data.
	 */
	@Override
	public void loadTableData() {
		// Location 12, isToday "1" and revenue centre 0 give
		// "location_id=12&is_today=1&revenue_center_id=0". A null locationId is formatted as
		// "null".
		String queryParams = String.format(Locale.ENGLISH, "location_id=%d&is_today=%s&revenue_center_id=%d", locationId,isToday,revenueCentreId);

		MicrosAPIRequest miRequest = new MicrosAPIRequest();
		Object result = miRequest.getNoSales(activity, queryParams, this.noSalesResponseHandler) ;


		// A non-null result from the request call is shown at once; otherwise
		// noSalesResponseHandler receives it later.
		if ( result != null ) {
			if (result instanceof NoSalesResponse) 
			{
				progressSpinner.setVisibility(View.GONE);
				parseNoSalesDetails((NoSalesResponse) result);
			}

		}
	}






}
