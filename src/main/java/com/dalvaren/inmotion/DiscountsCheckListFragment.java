/*
 * Shows the checks for one discount type as a list, reusing its parent's checks-list screen but
 * relabelling one header as a percentage. Extra filters (today flag, location id, revenue centre
 * id) come from the argument string array at fixed positions. loadTableData combines them with the
 * parent's mId into a query. The response handler caches the response under its query string in
 * MainActivity, then builds rows for an EmpChecksListAdapter, or shows an alert when there are no
 * checks.
 */
package com.dalvaren.inmotion;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalvaren.inmotion.Adapters.EmpChecksListAdapter;
import com.dalvaren.inmotion.Api.MicrosAPIRequest;
import com.dalvaren.inmotion.Api.Response.DiscountByTypeResponse;
import com.dalvaren.inmotion.Utilities.Localization;
import com.dalvaren.inmotion.Utilities.Utils;

import java.util.List;

public class DiscountsCheckListFragment extends ChecksListFragment
{
    /**
     * Positions in the "values" argument array that onCreate reads; positions 0 and 1 are not read
     * in this class.
     */
    public static final int VALUE_IS_TODAY = 2;
    public static final int VALUE_LOC_ID = 3;
    public static final int VALUE_RC_ID = 4;
    public static final int NUMBER_OF_VALUES = 5;

    private boolean isToday = false;
    private String locId = null;
    private String rcId = null;


    public static BaseInMotionFragment newInstance(String[] values)
    {
        BaseInMotionFragment fragment = new DiscountsCheckListFragment();
        Bundle bundle = new Bundle();

        bundle.putStringArray("values", values);
        fragment.setArguments(bundle);

        return fragment;
    }


    @Override
    public void onCreate(Bundle activityBundle)
    {

        String[] values = getArguments().getStringArray("values");

        // Each position is read only if the array is long enough, so a shorter array keeps the
        // defaults false, null and null. Boolean.valueOf gives true only for "true" in any letter
        // case; any other text gives false.
        if (values != null)
        {
            if (values.length > VALUE_IS_TODAY)
            {
                isToday = Boolean.valueOf(values[VALUE_IS_TODAY]);
            }
            if (values.length > VALUE_LOC_ID)
            {
                locId = values[VALUE_LOC_ID];
            }
            if (values.length > VALUE_RC_ID)
            {
                rcId = values[VALUE_RC_ID];
            }
        }
        // The fields are set before super.onCreate runs, so any loadTableData call reached from
        // the parent's onCreate already sees them.
        super.onCreate(activityBundle);

        // Uses the view that must be set by the time super.onCreate returns, and replaces this
        // header's text with the localized percentage label.
        TextView percent = (TextView) view.findViewById(R.id.checks_list_tip_header_text);
        percent.setText(Localization.getLocalizedString("app.percentage"));

    }

    //get Checks Data
    private final MicrosAPIRequest.ApiResponseHandler<DiscountByTypeResponse> checksResponseHandler = new MicrosAPIRequest.ApiResponseHandler<DiscountByTypeResponse>(new DiscountByTypeResponse())
    {

        @Override
        public void onSuccess(Object object)
        {
            // Spinner and pull-to-refresh state are reset on both success and failure, so the list
            // leaves its loading state either way.
            progressSpinner.setVisibility(View.GONE);
            listView.onRefreshComplete();

            if (object instanceof DiscountByTypeResponse)
            {
                // queryString belongs to the handler base class; the response is cached only when
                // that string is non-empty and the host is MainActivity.
                if (queryString != null && queryString.length() > 0 && activity instanceof MainActivity)
                {
                    ((MainActivity) activity).getResponseCache().addToCache(queryString, object);
                }
                parseDiscountData((DiscountByTypeResponse) object);
            }
        }

        @Override
        public void onFailure(String errorMessage)
        {
            progressSpinner.setVisibility(View.GONE);
            listView.onRefreshComplete();
        }
    };


    @Override
    public void loadTableData()
    {

       MicrosAPIRequest apiRequest = new MicrosAPIRequest();
       // Example: locId "12", isToday true, mId "5" and rcId "0" give
       // location_id=12&is_today=true&type_id=5&revenue_center_id=0. A null locId or rcId is
       // written as the text null.
       String queryParams = String.format("location_id=%s&is_today=%b&type_id=%s&revenue_center_id=%s", locId, isToday, mId, rcId);
       apiRequest.getDiscountsByType(activity, queryParams, checksResponseHandler);

    }

    /**
     * function to fill the data from the DiscountByTypeResponse to the adapter
     *
     * @param response
     */
    void parseDiscountData(DiscountByTypeResponse response)
    {
        List<DiscountByTypeResponse.Discount> discountList = response.getDiscounts();

        // A null or empty discount list shows a "no checks" alert and leaves the current adapter
        // in place.
        if (discountList != null && discountList.size() > 0)
        {
            String[][] values = new String[discountList.size()][];

            int count = 0;
            for (DiscountByTypeResponse.Discount discount : discountList)
            {
                // Each row is sized to the adapter's NUMBER_OF_VALUES. Slot 2 gets the percentage
                // with a "%" suffix, so "10" becomes "10%", or a single space when none was sent.
                values[count] = new String[EmpChecksListAdapter.NUMBER_OF_VALUES];

                values[count][EmpChecksListAdapter.ARRAY_VALUE_CHECK_NUM] = discount.getCheckNum();
                values[count][EmpChecksListAdapter.ARRAY_VALUE_AMOUNT] = discount.getAmount();

                String percentage = discount.getPercentage();
                values[count][2] = (percentage != null) ? percentage + "%" : " ";

                values[count][EmpChecksListAdapter.ARRAY_VALUE_CHECK_ID] = discount.getCheckId();
                count++;
            }

            EmpChecksListAdapter adapter = new EmpChecksListAdapter(context, values, getInMotionActivity());

            // The same adapter object also handles row clicks.
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(adapter);
        }
        else
        {
            Utils.showSimpleAlertDialog(activity, Localization.getLocalizedString("app.checks"), Localization.getLocalizedString("app.NoChecksInSearch"));

        }


    }

}
