/*
 * Shows the amount and percentage for each order type at the current store in a pull-to-refresh
 * list. onCreate inflates the layout, finds the list and spinner, and calls loadTableData, which
 * shows the spinner and requests order types for the store's location and revenue centre. A
 * response returned at once is parsed immediately and updates lastUpdated. Otherwise
 * orderTypesResponseHandler parses it when it arrives, without storing it in the response cache.
 * parseOrderTypesDetails installs a new OrderTypesListAdapter on every call, so an empty response
 * clears the list.
 */
package com.dalvaren.inmotion;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.dalvaren.inmotion.Adapters.OrderTypesListAdapter;
import com.dalvaren.inmotion.Api.MicrosAPIRequest;
import com.dalvaren.inmotion.Api.Response.OrderTypesResponse;
import com.dalvaren.inmotion.Utilities.Localization;
import com.dalvaren.inmotion.View.PullToRefreshListView;

import java.util.List;
import java.util.Locale;

public class OrderTypesFragment extends BaseInMotionFragment {
	private Activity activity;
	private Context context;

	private ViewGroup view = null;
	private String lastUpdated = null;
	private PullToRefreshListView listView = null;
	private ProgressBar progressSpinner = null;

	/**
	 * Success and failure both end the pull-to-refresh state and hide the spinner.
	 */
	private final MicrosAPIRequest.ApiResponseHandler<OrderTypesResponse> orderTypesResponseHandler = new MicrosAPIRequest.ApiResponseHandler<OrderTypesResponse>(new OrderTypesResponse()) {
		@Override public void onSuccess(Object object) {
			listView.onRefreshComplete();
			progressSpinner.setVisibility(View.GONE);
			if (object instanceof OrderTypesResponse) {
				parseOrderTypesDetails((OrderTypesResponse)object);
			}
		}
		@Override public void onFailure(String statusMessage) {
			listView.onRefreshComplete();
			progressSpinner.setVisibility(View.GONE);
		}
	};

	/**
	 * The value from refreshTable is the lastUpdated text the list receives back from onRefresh.
	 */
	private final PullToRefreshListView.OnRefreshListener refreshListener = new PullToRefreshListView.OnRefreshListener() {
		@Override public String onRefresh() {
			return refreshTable();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		activity = getActivity();
		context = activity.getApplicationContext();
		if (activity instanceof MainActivity) {
			orderTypesResponseHandler.setResponseErrorHandler((MainActivity) activity);
		}
		view = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.fragment_order_types, null);
		if (view != null){
			listView =  (PullToRefreshListView)view.findViewById(R.id.order_types_list_view);
			listView.setOnRefreshListener(refreshListener);
			// progressSpinner must be assigned before loadTableData, which sets its visibility
			// first.
			progressSpinner = (ProgressBar)view.findViewById(R.id.order_types_Progress_spinner);
			loadTableData();
			setupActionBar(view);
			setActionBarType(ActionBarType.TITLE);
			setTitle(Localization.getLocalizedString(getResources().getString(R.string.menu_order_types)));
			setupSubTitleTextBar(view);
			setSubTitleToCurrentStore();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return getView();
	}

	@Override
	public View getView(){
		return view;
	}

	/**
	 * Returns lastUpdated after loadTableData; it changes only when the request returns data at
	 * once.
	 */
	private String refreshTable() {
		loadTableData();
		return lastUpdated;
	}

	@Override
	public void loadTableData() {
		progressSpinner.setVisibility(View.VISIBLE);
		// A null revenue centre becomes "0". For example, location 12 without a revenue centre
		// gives "location_id=12&revenue_center_id=0".
		String revenueCenterId = (Stores.currentStore.getRevenueCentreId() == null) ? "0":String.format(Locale.ENGLISH, "%d", Stores.currentStore.getRevenueCentreId());
		String queryParams = String.format(Locale.ENGLISH, "location_id=%d&revenue_center_id=%s", Stores.currentStore.getLocationId(), revenueCenterId);

		MicrosAPIRequest microsApiRequest = new MicrosAPIRequest();
		Object object = microsApiRequest.getOrderTypes(activity, queryParams, orderTypesResponseHandler);
		// instanceof is false for null, so without immediate data the spinner stays on until the
		// handler runs.
		if (object instanceof OrderTypesResponse) {
			OrderTypesResponse orderTypesResponse = (OrderTypesResponse) object;
			progressSpinner.setVisibility(View.GONE);
			parseOrderTypesDetails(orderTypesResponse);
			lastUpdated = orderTypesResponse.getLastupdated();
		}
	}

	void parseOrderTypesDetails(OrderTypesResponse orderTypeResponse) {
		List<OrderTypesResponse.OrderType> orderTypeList = orderTypeResponse.getOrderTypeList();
		
		String[][] values;
		if (orderTypeList != null && orderTypeList.size() > 0) {
			values = new String[orderTypeList.size()][];
			int i = 0; 
			for (OrderTypesResponse.OrderType eachOrderType : orderTypeList) {
				values[i] = new String[OrderTypesListAdapter.NUMBER_OF_VALUES];
				values[i][OrderTypesListAdapter.ARRAY_VALUE_TYPE] = eachOrderType.getType();
				values[i][OrderTypesListAdapter.ARRAY_VALUE_AMOUNT] = eachOrderType.getAmount();
				values[i][OrderTypesListAdapter.ARRAY_VALUE_PERCENTAGE] = eachOrderType.getPercentage();
				values[i][OrderTypesListAdapter.ARRAY_VALUE_TYPE_ID] = eachOrderType.getTypeId();
				i++;
			}
		} else { //No Data Found
			// An empty array still replaces the adapter, so rows from an earlier load are removed.
			values = new String[0][0];
		}
		OrderTypesListAdapter orderTypesAdapter = new OrderTypesListAdapter(context, values, getInMotionActivity());
		listView.setAdapter(orderTypesAdapter);
		// The adapter also serves as the click listener for its own rows.
		listView.setOnItemClickListener(orderTypesAdapter);
	}
}
