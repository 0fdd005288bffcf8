/*
 * Lists the checks of one order type at the current store, reusing ChecksListFragment's list,
 * spinner, adapter and click handling. onCreate runs the parent setup, then sets MainActivity as
 * the error handler and hides tips. loadTableData requests checks by location id and mId; a
 * response returned at once is parsed immediately, and later ones go to checklistResponseHandler,
 * which also caches them. parseChecksData builds an EmpChecksListAdapter row for each check and
 * restores the saved list position.
 */
package com.dalvaren.inmotion;

import android.os.Bundle;
import android.view.View;

import com.dalvaren.inmotion.Adapters.EmpChecksListAdapter;
import com.dalvaren.inmotion.Api.MicrosAPIRequest;
import com.dalvaren.inmotion.Api.Response.ChecksListResponse;
import com.dalvaren.inmotion.Api.Response.OrderTypeChecksByTypeResponse;
import com.dalvaren.inmotion.Utilities.Utils;

import java.util.List;
import java.util.Locale;

public class OrderTypesChecksListFragment extends ChecksListFragment {

	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 *
	 * @return A new instance of fragment OrderTypesChecksListFragment.
	 */
	public static BaseInMotionFragment newInstance(String[] values) {
		BaseInMotionFragment fragment = new OrderTypesChecksListFragment();
		Bundle bundle = new Bundle();
		bundle.putStringArray("values", values);
		fragment.setArguments(bundle);
		return fragment;
	}

	//Setup
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The handler is an instance field, so it exists by the time this runs; only a
		// MainActivity host receives its error callbacks.
		if (activity instanceof MainActivity) {
			checklistResponseHandler.setResponseErrorHandler((MainActivity) activity);
		}
		hideTips(true);
	}

	private final MicrosAPIRequest.ApiResponseHandler<OrderTypeChecksByTypeResponse> checklistResponseHandler = new MicrosAPIRequest.ApiResponseHandler<OrderTypeChecksByTypeResponse>(new OrderTypeChecksByTypeResponse()) {
		// Success and failure both hide the spinner and end the pull-to-refresh state before
		// anything else.
		@Override public void onSuccess(Object object) {
			progressSpinner.setVisibility(View.GONE);
			listView.onRefreshComplete();
			if (object instanceof OrderTypeChecksByTypeResponse) {
				// The response is cached under the handler's queryString only when that key is
				// non-empty and the host is a MainActivity.
				if (queryString != null && queryString.length() > 0 && activity instanceof MainActivity) {
					MainActivity mainActivity = (MainActivity)activity;
					mainActivity.getResponseCache().addToCache(queryString, object);
				}
				parseChecksData((OrderTypeChecksByTypeResponse) object);
			}
		}
		@Override public void onFailure(String statusMessage) {
			progressSpinner.setVisibility(View.GONE);
			listView.onRefreshComplete();
		}
	};

	@Override
	public void loadTableData() {
		final String TAG = "Checks";

		// For example, location 7 and mId "3" give "location_id=7&type_id=3".
		String queryParams = String.format(Locale.ENGLISH, "location_id=%d&type_id=%s", Stores.currentStore.getLocationId(), mId);

		MicrosAPIRequest microsAPIRequest = new MicrosAPIRequest();
		Object object = microsAPIRequest.getOrderTypeChecksByType(activity, queryParams, checklistResponseHandler);
		// instanceof is false for null, so a request that returns no immediate data falls through
		// to the handler.
		if (object instanceof OrderTypeChecksByTypeResponse) {
			OrderTypeChecksByTypeResponse checksByTypeResponse = (OrderTypeChecksByTypeResponse) object;
			progressSpinner.setVisibility(View.GONE);
			parseChecksData(checksByTypeResponse);
			// lastUpdated is refreshed only on this immediate path, not when the handler receives
			// data.
			lastUpdated = checksByTypeResponse.getLastupdated();
		}
		Utils.print(TAG, String.format(Locale.getDefault(), "query_params:%s", queryParams));
	}

	void parseChecksData(OrderTypeChecksByTypeResponse checkListResponse) {
		List<ChecksListResponse.Check> aCheckList = checkListResponse.getOrderTypeChecks();
		// A null or empty list leaves the current adapter and rows in place.
		if (aCheckList != null && aCheckList.size() > 0) {
			String[][] values = new String[aCheckList.size()][];
			int i = 0; 
			for (ChecksListResponse.Check aCheck : aCheckList) {
				values[i] = new String[EmpChecksListAdapter.NUMBER_OF_VALUES];
				values[i][EmpChecksListAdapter.ARRAY_VALUE_CHECK_NUM] = aCheck.getCheckNum();
				values[i][EmpChecksListAdapter.ARRAY_VALUE_AMOUNT] = aCheck.getAmount();
				// The tip column is always null for this list.
				values[i][EmpChecksListAdapter.ARRAY_VALUE_TIP] = null;
				values[i][EmpChecksListAdapter.ARRAY_VALUE_CHECK_ID] = aCheck.getCheckId();
				i++;
			}
			// Replaces the inherited adapter, and with it the previous rows.
			adapter = new EmpChecksListAdapter(context, values, getInMotionActivity());

			listView.setAdapter(adapter);
			listView.setOnItemClickListener(itemClickListener);
			// listViewPos scrolls the rebuilt list back to the saved position.
			listView.setSelection(listViewPos);
		}
	}
}
