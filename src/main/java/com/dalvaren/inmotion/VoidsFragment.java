/*
 * Shows the voids per employee for a location. The fragment is opened with a string array giving
 * location id, is_today flag and revenue centre. onCreate reads those arguments, inflates the
 * returns layout and calls loadTableData. A response returned directly by the request is shown at
 * once; otherwise voidsResponseHandler caches it in MainActivity's response cache and shows it.
 * parseVoidsDetails turns each void into a row of strings for VoidsAdapter.
 */
package com.dalvaren.inmotion;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.dalvaren.inmotion.Adapters.VoidsAdapter;
import com.dalvaren.inmotion.Api.MicrosAPIRequest;
import com.dalvaren.inmotion.Api.Response.VoidResponse;
import com.dalvaren.inmotion.Utilities.Localization;
import com.dalvaren.inmotion.Utilities.Utils;

import java.math.BigInteger;
import java.util.List;
import java.util.Locale;

/**
 *  Class used to handle voids ui and logic
 */
public class VoidsFragment extends BaseInMotionFragment {
    /**
     * Positions in the "values" argument array; NUMBER_OF_EXPECTED_VALUES is their count.
     */
    public static final int NUMBER_OF_EXPECTED_VALUES = 3;
    private static final int VALUE_LOCATION_ID = 0;
    private static final int VALUE_IS_TODAY = 1;
    private static final int VALUE_REVENUE_CENTER = 2;

    private ProgressBar progressSpinner;
    private Activity activity;
    private Context context;

    private ViewGroup view;
    /**
     * These defaults apply when the argument array is shorter: a null location id and flag, and
     * revenue centre "0".
     */
    private BigInteger locationId = null;
    private String isToday = null;
    private String revenueCentreId = "0";

    /**
     * Both outcomes hide the spinner. Only a VoidResponse is parsed, and it is cached under
     * queryString when that string is non-empty.
     */
    final private MicrosAPIRequest.ApiResponseHandler<VoidResponse> voidsResponseHandler = new MicrosAPIRequest.ApiResponseHandler<VoidResponse>(
            new VoidResponse()) {
        @Override
        public void onSuccess(Object object) {
            progressSpinner.setVisibility(View.GONE);
            if (object instanceof VoidResponse) {
                if (queryString!=null && queryString.length()>0) {
                    ((MainActivity)activity).getResponseCache().addToCache(queryString,object);
                }
                parseVoidsDetails((VoidResponse) object);
            }
        }

        @Override
        public void onFailure(String errorMessage) {
            progressSpinner.setVisibility(View.GONE);
        }
    };

    public static BaseInMotionFragment newInstance(String[] values) {
        BaseInMotionFragment frag = new VoidsFragment();
        Bundle args = new Bundle();
        args.putStringArray("values",values);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle activityBundle) {
        super.onCreate(activityBundle);
        // Each value is read only when the array is long enough, so a short array keeps the field
        // defaults. A non-numeric location id makes the BigInteger constructor throw
        // NumberFormatException.
        String[] values = getArguments().getStringArray("values");
        if (values != null) {
            if (values.length>VALUE_LOCATION_ID) {
                locationId = new BigInteger(values[VALUE_LOCATION_ID]);
            }
            if (values.length>VALUE_IS_TODAY) {
                isToday = values[VALUE_IS_TODAY];
            }
            if (values.length>VALUE_REVENUE_CENTER) {
                revenueCentreId = values[VALUE_REVENUE_CENTER];
            }
        }
        activity = getActivity();
        context = activity.getApplicationContext();
        if (activity instanceof  MainActivity) {
            voidsResponseHandler.setResponseErrorHandler((MainActivity)activity);
        }
        // The view is built here; onCreateView and getView only return it.
        view = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.fragment_returns, null);

        if (view!=null) {
            progressSpinner = (ProgressBar) view.findViewById(R.id.returns_Progress_spinner);
            // The spinner is shown before loading and hidden by loadTableData for a direct
            // response, or by the handler.
            progressSpinner.setVisibility(View.VISIBLE);
            loadTableData();
            setupActionBar(view);
            setActionBarType(ActionBarType.BACK);
            String title = Localization.getLocalizedString(getResources().getString(R.string.voids));
            setTitle(title);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return getView();
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public void loadTableData() {
        final String TAG = "VoidsFragment::loadValues";
        // All three values are inserted with %s as they stand; for values {"12", "1", "5"} the
        // query is "location_id=12&is_today=1&revenue_center_id=5".
        String queryParams = String
                .format("location_id=%s&is_today=%s&revenue_center_id=%s",
                        locationId, isToday, revenueCentreId);
        MicrosAPIRequest request = new MicrosAPIRequest();
        Object obj = request.getVoid(activity, queryParams, voidsResponseHandler);
        if (obj != null && obj instanceof VoidResponse) {
            progressSpinner.setVisibility(View.GONE);
            parseVoidsDetails((VoidResponse) obj);
        }
        Utils.print(TAG, String.format(Locale.getDefault(),
                "query_params:%s", queryParams));
    }

    /**
     * With no voids the list view is not touched and keeps whatever it showed.
     */
    void parseVoidsDetails(VoidResponse response) {
        List<VoidResponse.Void> voidList = response.getVoidList();
        if (voidList != null && voidList.size() > 0) {
            String[][] values = new String[voidList.size()][];
            int count = 0;
            for (VoidResponse.Void eachVoid : voidList) {
                values[count] = new String[VoidsAdapter.NUMBER_OF_VALUES];
                values[count][VoidsAdapter.ARRAY_VALUE_EMPLOYEE_NAME] = eachVoid.getEmpName();
                values[count][VoidsAdapter.ARRAY_VALUE_AMOUNT] = eachVoid.getAmount();
                Float percent = eachVoid.getPercentage();
                if (percent != null) {
                    // Formats with one decimal and a percent sign in the default locale, so 12.34
                    // gives "12.3%"; a missing percentage shows "-".
                    values[count][VoidsAdapter.ARRAY_VALUE_PERCENTAGE] = String.format("%.1f%%",
                            percent);
                } else {
                    values[count][VoidsAdapter.ARRAY_VALUE_PERCENTAGE] = "-";
                }
                values[count][VoidsAdapter.ARRAY_VALUE_EMPLOYEE_ID] = eachVoid.getEmpId();
                // Every void needs a location id here. isToday from the arguments is copied into
                // each row for the adapter.
                values[count][VoidsAdapter.ARRAY_VALUE_LOCATION_ID] = eachVoid.getLocationId().toString();
                values[count][VoidsAdapter.ARRAY_VALUE_IS_TODAY] = isToday;
                count++;
            }
            VoidsAdapter adapter = new VoidsAdapter(context, values, getInMotionActivity());
            // The list view is looked up on each parse, and the adapter is also set as its click
            // listener.
            ListView listView = (ListView) view.findViewById(R.id.returns_list);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(adapter);
        }
    }

}
