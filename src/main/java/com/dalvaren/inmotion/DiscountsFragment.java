/*
 * Shows discount totals per discount type in a pull-to-refresh list. onCreate picks one of two
 * modes from the argument array. When the first value is "menuNavigation", every load takes the
 * location and revenue centre from the current store and forces today's data. Otherwise the passed
 * location id, today flag and revenue centre id are used. loadTableData asks MicrosAPIRequest for
 * data and shows a returned cached result at once, while the response handler caches fresh
 * responses in MainActivity. Both paths feed parseDiscountsDetails, which builds a
 * DiscountAdapter. The view is built once in onCreate and returned from onCreateView.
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

import com.dalvaren.inmotion.Adapters.DiscountAdapter;
import com.dalvaren.inmotion.Api.MicrosAPIRequest;
import com.dalvaren.inmotion.Api.Response.DiscountsResponse;
import com.dalvaren.inmotion.Utilities.Localization;
import com.dalvaren.inmotion.View.PullToRefreshListView;

import java.math.BigInteger;
import java.util.List;
import java.util.Locale;

public class DiscountsFragment extends BaseInMotionFragment
{

    private Activity activity;
    private Context context;
    private ViewGroup view = null;
    private ProgressBar progressSpinner;
    private PullToRefreshListView listView = null;

    /**
     * Defaults: no location, revenue centre 0 and no today flag; revenueCentreId stays 0 when
     * fewer than three values are passed.
     */
    private BigInteger locationId = null;
    private BigInteger revenueCentreId = BigInteger.ZERO;
    private String lastUpdated = null;
    private String isToday = null;
    private boolean isMenuNavigation = false;

    /**
     * Positions in the "values" argument array; in menu mode only position 0 is looked at.
     */
    private static final int VALUE_LOCATION_ID = 0;
    private static final int VALUE_IS_TODAY = 1;
    private static final int VALUE_REVENUE_CENTER_ID = 2;

    public static BaseInMotionFragment newInstance(String[] values)
    {
        BaseInMotionFragment fragment = new DiscountsFragment();
        Bundle bundle = new Bundle();
        bundle.putStringArray("values", values);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle activityBundle)
    {
        super.onCreate(activityBundle);

        activity = getActivity();
        context = activity.getApplicationContext();
        String[] values = getArguments().getStringArray("values");

        if (values != null)
        {
            // Example: {"menuNavigation"} selects menu mode and leaves the ids for loadTableData
            // to fill. {"12", "true", "3"} gives locationId 12, isToday "true" and revenueCentreId
            // 3. A non-numeric id makes new BigInteger throw NumberFormatException.
            if (values.length > VALUE_LOCATION_ID && "menuNavigation".equals(values[0]))
            {
                isMenuNavigation = true;
            }
            else
            {
                if (values.length > VALUE_LOCATION_ID)
                {
                    locationId = new BigInteger(values[VALUE_LOCATION_ID]);
                }
                if (values.length > VALUE_IS_TODAY)
                {
                    isToday = values[VALUE_IS_TODAY];
                }
                if (values.length > VALUE_REVENUE_CENTER_ID)
                {
                    revenueCentreId = new BigInteger(values[VALUE_REVENUE_CENTER_ID]);
                }
            }
        }

        // Inflated with no parent. This same view is what getView and onCreateView return, and it
        // must exist before loadTableData touches listView and progressSpinner.
        view = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.fragment_discounts, null);

        if (view != null)
        {
            listView = (PullToRefreshListView) view.findViewById(R.id.discounts_list_view);
            listView.setOnRefreshListener(refreshListener);

            progressSpinner = (ProgressBar) view.findViewById(R.id.discounts_Progress_spinner);

            // Loading starts here, before the action bar and subtitle are set up.
            loadTableData();

            setupActionBar(view);
            // Menu mode gets a title bar with the current store as subtitle; otherwise there is a
            // back bar and a subheading built from the revenue centre and location.
            setActionBarType(isMenuNavigation ? ActionBarType.TITLE : ActionBarType.BACK);

            setTitle(Localization.getLocalizedString(getResources().getString(R.string.menu_discounts)));

            setupSubTitleTextBar(view);
            if (isMenuNavigation)
            {
                setSubTitleToCurrentStore();
            }
            else
            {
                setupSubHeading(revenueCentreId, locationId, view);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return getView();
    }

    @Override
    public View getView()
    {
        return view;
    }

    @Override
    public void refresh()
    {
        super.refresh();
        refreshTable();
    }

    //refresh the table data and return the last updated date time
    private String refreshTable()
    {
        // lastUpdated changes only when loadTableData gets a cached result, so after a network
        // request this returns the value from an earlier cached load, or null.
        loadTableData();
        return lastUpdated;
    }

    //call apirequest for getting data from server
    @Override
    public void loadTableData()
    {
        progressSpinner.setVisibility(View.VISIBLE);

        // Menu mode rereads the current store on every load, so a refresh after a store change
        // queries the new store. A null revenue centre becomes 0.
        if (isMenuNavigation)
        {
            locationId = Stores.currentStore.getLocationId();
            revenueCentreId = Stores.currentStore.getRevenueCentreId();
            revenueCentreId = revenueCentreId == null ? BigInteger.ZERO : revenueCentreId;
            isToday = "true";
        }

        // Example: location_id=12&is_today=true&revenue_center_id=0. Locale.ENGLISH keeps the %d digits
        // ASCII whatever the device locale is.
        String queryParams = String.format(Locale.ENGLISH, "location_id=%d&is_today=%s&revenue_center_id=%d", locationId, isToday, revenueCentreId);

        MicrosAPIRequest request = new MicrosAPIRequest();
        // getDiscounts may hand back a cached response directly; the network result arrives
        // through discountsResponseHandler instead.
        Object cachedResult = request.getDiscounts(activity, queryParams, discountsResponseHandler);

        // A cached result is shown at once and stops the spinner; its last-updated text is kept
        // for refreshTable.
        if (cachedResult != null && cachedResult instanceof DiscountsResponse)
        {
            progressSpinner.setVisibility(View.GONE);

            DiscountsResponse tmpResponse = (DiscountsResponse) cachedResult;

            parseDiscountsDetails(tmpResponse);

            lastUpdated = tmpResponse.getLastupdated();
        }
    }

    //get Discounts summary data
    private final MicrosAPIRequest.ApiResponseHandler<DiscountsResponse> discountsResponseHandler = new MicrosAPIRequest.ApiResponseHandler<DiscountsResponse>(new DiscountsResponse())
    {

        @Override
        public void onSuccess(Object object)
        {
            // Both outcomes hide the spinner and end the pull-to-refresh animation.
            progressSpinner.setVisibility(View.GONE);
            listView.onRefreshComplete();

            if (object instanceof DiscountsResponse)
            {
                // Fresh responses are cached under the handler's queryString, but only when it is
                // non-empty and the host is MainActivity.
                if (queryString != null && queryString.length() > 0 && activity instanceof MainActivity)
                {
                    ((MainActivity) activity).getResponseCache().addToCache(queryString, object);
                }
                parseDiscountsDetails((DiscountsResponse) object);
            }
        }

        @Override
        public void onFailure(String errorMessage)
        {
            progressSpinner.setVisibility(View.GONE);
            listView.onRefreshComplete();
        }
    };

    //refresh listener
    private final PullToRefreshListView.OnRefreshListener refreshListener = new PullToRefreshListView.OnRefreshListener()
    {

        @Override
        public String onRefresh()
        {
            // A pull reloads the table and hands back lastUpdated as refreshTable returns it.
            return refreshTable();
        }
    };

    private void parseDiscountsDetails(DiscountsResponse discountsResponse)
    {
        List<DiscountsResponse.Discount> discountList = discountsResponse.getDiscounts();

        // A null or empty list clears the adapter, so no rows from an earlier load remain.
        if (discountList != null && !discountList.isEmpty())
        {
            int count = 0;
            String values[][] = new String[discountList.size()][];

            for (DiscountsResponse.Discount discount : discountList)
            {
                // Only the first four of the NUMBER_OF_VALUES slots are filled. A missing
                // percentage shows as "-".
                values[count] = new String[DiscountAdapter.NUMBER_OF_VALUES];

                values[count][DiscountAdapter.TYPE] = discount.getTypeDescription();

                values[count][DiscountAdapter.AMOUNT] = discount.getAmount();

                values[count][DiscountAdapter.PERCENT] = (discount.getPercentage() != null) ? discount.getPercentage().toString() : "-";
                values[count][DiscountAdapter.TYPE_ID] = discount.getTypeId();
                count++;
            }

            // The adapter, which is also the click listener, gets isToday and the ids as strings.
            // locationId.toString needs a non-null id, which comes from loadTableData in menu mode
            // and from values[0] otherwise.
            DiscountAdapter adapter = new DiscountAdapter(context, values, isToday, getInMotionActivity(), locationId.toString(), revenueCentreId.toString());
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(adapter);
        }
        else
        {
            listView.setAdapter(null);
        }
    }

}
