/*
 * Shows one store's performance figures as pairs of rank and value text views, in a view built
 * once in onCreate. onCreate shows a spinner and calls loadTableData, which asks
 * MicrosAPIRequest.getPerf for the current store. If that call returns a PerfResponse, it is shown
 * at once; otherwise the response handler receives it, hides the spinner and shows it. Both paths
 * end in parsePerformanceDetails, which fills each field with a dash as the default. It then hides
 * the whole rank column when the sales, labor and transaction average ranks are all "0".
 */
package com.dalvaren.inmotion;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvaren.inmotion.Api.MicrosAPIRequest;
import com.dalvaren.inmotion.Api.Response.PerfResponse;
import com.dalvaren.inmotion.Utilities.Localization;
import com.dalvaren.inmotion.Utilities.Utils;

import java.util.Locale;

public class PerformanceFragment extends BaseInMotionFragment {

    /**
     * Kept from onCreate because the response handler and later loads need the activity, the
     * inflated view and the spinner after onCreate returns.
     */
    private Activity activity;
    private ViewGroup view;
    private ProgressBar progressSpinner;

    /**
     * Hides the spinner on success and on failure. A PerfResponse is stored in the activity's
     * response cache under the handler's queryString, but only when that string is non-empty and
     * the host is a MainActivity; it is then rendered. Any other result type only stops the
     * spinner.
     */
    private final MicrosAPIRequest.ApiResponseHandler<PerfResponse> performanceResponseHandler =
            new MicrosAPIRequest.ApiResponseHandler<PerfResponse>(new PerfResponse()) {
                @Override
                public void onSuccess(Object object) {
                    progressSpinner.setVisibility(View.GONE);
                    if (object instanceof PerfResponse) {
                        if (queryString!=null&&queryString.length()>0&&activity instanceof MainActivity) {
                            ((MainActivity)activity).getResponseCache().addToCache(queryString, object);
                        }
                        parsePerformanceDetails((PerfResponse) object);
                    }
                }

                @Override
                public void onFailure(String errorMessage) {
                    progressSpinner.setVisibility(View.GONE);
                }
            };

    @Override
    public void onCreate(Bundle activityCreationBundle) {
        super.onCreate(activityCreationBundle);

        // The fragment must be attached when onCreate runs, since the activity is dereferenced
        // right away and kept for the handler and later requests.
        activity = getActivity();
        activity.getApplicationContext();

        if (activity instanceof MainActivity) {
            // Registered before loadTableData, so errors from the first request already reach
            // MainActivity.
            performanceResponseHandler.setResponseErrorHandler((MainActivity) activity);
        }
        // Inflated with no parent; onCreateView and getView hand back this same view, which is
        // built here and nowhere else.
        view = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.fragment_performance, null);
        if (view != null) {
            progressSpinner = (ProgressBar) view.findViewById(R.id.performance_Progress_spinner);
            // progressSpinner must be assigned before loadTableData, because both loadTableData
            // and the handler call setVisibility on it; a direct result hides it again at once.
            progressSpinner.setVisibility(View.VISIBLE);
            loadTableData();
            setupActionBar(view);
            setActionBarType(ActionBarType.CLOSE);
            setTitle(Localization.getLocalizedString(getResources().getString(R.string.yesterdays_performance)));

            setupSubTitleTextBar(view);
            setSubTitleToCurrentStore();
        }
    }

    @Override
    public void loadTableData() {
        // The average time stamp is fixed at 0, so for a location id of 42 the query is
        // "location_id=42&time_stamp_avg=0". Locale.ENGLISH keeps the digits ASCII whatever the
        // device locale.
        Integer timeStamp = 0;
        String queryParams= String.format(Locale.ENGLISH, "location_id=%d&time_stamp_avg=%d",
                Stores.currentStore.getLocationId(),timeStamp);

        MicrosAPIRequest request = new MicrosAPIRequest ();
        Object result =  request.getPerf( activity, queryParams, performanceResponseHandler );

        // A PerfResponse returned here is rendered at once; any other return value leaves
        // rendering to the handler's onSuccess.
        if (result instanceof PerfResponse) {
            progressSpinner.setVisibility(View.GONE);
            parsePerformanceDetails((PerfResponse)result);
        }
        Utils.print("PerformanceFragment::loadValues",
                String.format(Locale.getDefault(),"query_params:%s", queryParams));
    }

    /**
     * Writes value into the text view with the given id, replacing a null or empty value with
     * defValue; an id not found in view is skipped without error.
     */
    void setTextViewValue(int viewId, String value, String defValue) {
        TextView textField = (TextView) view.findViewById(viewId);
        if (textField!=null) {
            if (null==value||0==value.length())
                value=defValue;
            textField.setText(value);
        }
    }

    /**
     * Does nothing for a null response, leaving earlier text in place; getPerf() is called for
     * every field and is assumed non-null.
     */
    void parsePerformanceDetails(PerfResponse performanceResponse)  {
        if (performanceResponse!=null) {
            String defValue="-";
            setTextViewValue(R.id.fragment_performance_rank_sales,
                    performanceResponse.getPerf().getSalesRank(),defValue);

            setTextViewValue(R.id.fragment_performance_value_sales,
                    performanceResponse.getPerf().getSales(),defValue);

            setTextViewValue(R.id.fragment_performance_rank_labor,
                    performanceResponse.getPerf().getLpRank(),defValue);

            // Labor, discount and voids get "%" appended after Utils.toOneDecimal, so their
            // strings are never empty and the "-" default cannot apply to them; the other fields
            // show the raw strings.
            setTextViewValue(R.id.fragment_performance_value_labor,
                    Utils.toOneDecimal(performanceResponse.getPerf().getLp())+"%",defValue);

            setTextViewValue(R.id.fragment_performance_rank_transaction_avg,
                    performanceResponse.getPerf().getTaRank(),defValue);

            setTextViewValue(R.id.fragment_performance_value_transaction_avg,
                    performanceResponse.getPerf().getTa(),defValue);

            setTextViewValue(R.id.fragment_performance_rank_per_guest,
                    performanceResponse.getPerf().getApgRank(),defValue);

            setTextViewValue(R.id.fragment_performance_value_per_guest,
                    performanceResponse.getPerf().getApg(),defValue);

            setTextViewValue(R.id.fragment_performance_rank_transaction_count,
                    performanceResponse.getPerf().getTcRank(),defValue);

            setTextViewValue(R.id.fragment_performance_value_transaction_count,
                    performanceResponse.getPerf().getTc(),defValue);

            setTextViewValue(R.id.fragment_performance_rank_guest_count,
                    performanceResponse.getPerf().getTgRank(),defValue);

            setTextViewValue(R.id.fragment_performance_value_guest_count,
                    performanceResponse.getPerf().getTg(),defValue);

            setTextViewValue(R.id.fragment_performance_rank_discount,
                    performanceResponse.getPerf().getDsRank(),defValue);

            setTextViewValue(R.id.fragment_performance_value_discount,
                    Utils.toOneDecimal(performanceResponse.getPerf().getDs())+"%",defValue);

            setTextViewValue(R.id.fragment_performance_rank_voids,
                    performanceResponse.getPerf().getvRank(),defValue);

            setTextViewValue(R.id.fragment_performance_value_voids,
                    Utils.toOneDecimal(performanceResponse.getPerf().getV())+"%",defValue);

            setTextViewValue(R.id.fragment_performance_rank_avg_check_time,
                    performanceResponse.getPerf().getActRank(),defValue);

            setTextViewValue(R.id.fragment_performance_value_avg_check_time,
                    performanceResponse.getPerf().getAct(),defValue);
            // hide rank column if sales, labor and transaction average ranks are all 0
            hideRankForRevenueCenter(performanceResponse);

        }
    }

    /**
     * Compares the three ranks to the exact string "0", so a null, "00" or " 0" rank keeps the
     * column shown. The header and the nine rank cells use INVISIBLE rather than GONE, so the
     * layout keeps their space; nothing in this class makes them visible again.
     */
    private void hideRankForRevenueCenter(PerfResponse performanceResponse) {
        PerfResponse.Perf temp = performanceResponse.getPerf();
        if ("0".equals(temp.getSalesRank()) && "0".equals(temp.getLpRank()) && "0".equals(temp.getTaRank())) {
            view.findViewById(R.id.fragment_performance_rank_text_view).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.fragment_performance_rank_sales).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.fragment_performance_rank_labor).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.fragment_performance_rank_transaction_avg).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.fragment_performance_rank_per_guest).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.fragment_performance_rank_transaction_count).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.fragment_performance_rank_guest_count).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.fragment_performance_rank_discount).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.fragment_performance_rank_voids).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.fragment_performance_rank_avg_check_time).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Ignores the inflater and container and returns the view already built in onCreate, which
     * getView also returns.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return getView();
    }

    @Override
    public View getView() {
        return view;
    }
}
