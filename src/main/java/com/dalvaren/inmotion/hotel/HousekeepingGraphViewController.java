/*
 * Shows a bar chart of today's housekeeping figures on one pager page, with two counters for
 * expected arrivals and remaining departures. loadGraphData first draws any cached JSON for the
 * current store from SharedPreferences, then starts the refresh indicator and sends an API request
 * with a GraphResponseHandler. parseGraphData turns a response into bars: it scales today's values
 * against a computed y maximum, forces the series to a fixed length, and rebuilds the plot and
 * labels through showSubGraph and setLabelsForGraph. The data, arrayNormalized and colorList
 * fields carry state between these steps.
 */
package com.dalvaren.inmotion.hotel;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dalvaren.inmotion.Api.MicrosAPIRequest;
import com.dalvaren.inmotion.Api.Response.GraphTypeResponse;
import com.dalvaren.inmotion.BaseInMotionFragment;
import com.dalvaren.inmotion.Graph.Graph;
import com.dalvaren.inmotion.Graph.GraphPlot;
import com.dalvaren.inmotion.Graph.GraphViewController;
import com.dalvaren.inmotion.Graph.PlotConfiguration;
import com.dalvaren.inmotion.MainActivity;
import com.dalvaren.inmotion.R;
import com.dalvaren.inmotion.Stores;
import com.dalvaren.inmotion.Utilities.Localization;
import com.dalvaren.inmotion.Utilities.Utils;
import com.dalvaren.inmotion.View.LocalizedTextView;
import com.dalvaren.inmotion.hotel.response.GraphHouseKeepingResponse;
import com.dalvaren.inmotion.hotel.response.HouseKeepingResponse;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HousekeepingGraphViewController extends GraphViewController {

    /**
     * Today's values scaled to the graph's y maximum; after padArraysToCount it holds exactly
     * kMinimumSeriesLength entries.
     */
    private List<Float> arrayNormalized;
    /**
     * Filled from the current store the first time loadGraphData runs while it is still null.
     */
    private BigInteger revenueCentreId = null;
    private LocalizedTextView expectedArrivalsLabel;
    private TextView expectedArrivalsAmountLabel;
    private TextView remainingDeparturesAmountLabel;
    private LocalizedTextView remainingDeparturesLabel;
    /**
     * One color per bar, handed to the bar plot as point colors; setColorList can replace it after
     * construction.
     */
    private List<Integer> colorList;
    /**
     * While true, loadGraphData and refreshGraph do nothing.
     */
    private boolean isTwinGraph;

    public HousekeepingGraphViewController(final BaseInMotionFragment fragment, ViewGroup parentView, int pageNumber) {
        // The superclass sets up this.layout and the typefaces used below, so every lookup must
        // come after this call.
        super(fragment, parentView, R.layout.opera_graph_layout, 6, 6, 5);

        this.graphLabel = (TextView) this.layout.findViewById(R.id.graph_label);
        this.graphLabel.setTypeface(this.ptSansNarrowBold);
        this.graphLabel.setText("Graph Label!");

        this.graph = (Graph) this.layout.findViewById(R.id.graph_view);

        this.expectedArrivalsLabel = (LocalizedTextView) this.layout.findViewById(R.id.total_label);
        this.expectedArrivalsLabel.setTypeface(this.ptSansNarrowBold);

        this.expectedArrivalsAmountLabel = (TextView) this.layout.findViewById(R.id.total_value);
        this.expectedArrivalsAmountLabel.setTypeface(this.openSansConBold);

        this.remainingDeparturesAmountLabel = (TextView) this.layout.findViewById(R.id.remaining_value);
        this.remainingDeparturesAmountLabel.setTypeface(this.openSansConBold);

        this.remainingDeparturesLabel = (LocalizedTextView) this.layout.findViewById(R.id.remaining_label);
        this.remainingDeparturesLabel.setTypeface(this.ptSansNarrowBold);

        this.elapsedTimeLabel = (TextView) this.layout.findViewById(R.id.elapsed_time_label);
        this.elapsedTimeLabel.setTypeface(this.ptSansNarrow);

        this.refreshButton = (ImageButton) this.layout.findViewById(R.id.refresh_button);
        // The cast assumes the owning fragment is an OperaDashboardsFragment; with any other
        // fragment the click throws ClassCastException. reloadGraphs refreshes every controller of
        // that fragment, not only this one.
        this.refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OperaDashboardsFragment) mFragment).reloadGraphs();
            }
        });

        colorList = new ArrayList<>();
        // Each entry must be a string Color.parseColor accepts, or construction throws
        // IllegalArgumentException.
        String[] colorStringArray = context.getResources().getStringArray(R.array.housekeeping_graph_colors_array);
        for (String color : colorStringArray) {
            colorList.add(Color.parseColor(color));
        }

        this.graph.setXLabelAlignment(Graph.XLabelAlignment.CENTER);

        // Marks the first load as a new location; loadGraphData clears the flag when it builds the
        // request.
        isNewLocation = true;
        isTwinGraph = false;
    }

    /******************
     * METHOD LoadGraphData
     * Load cached graph data from SharedPreferences and request fresh data from the API
     ******************/
    @Override
    protected void loadGraphData() {
        // Allow to load data only if the view controller is not twin graphic
        if (!isTwinGraph) {
            // A zero location id means none was set, so the store's own location id is used.
            if (this.locationId.equals(BigInteger.ZERO)) {
                this.locationId = Stores.currentStore().getLocationId();
            }
            if (revenueCentreId == null) {
                this.revenueCentreId = Stores.currentStore().getRevenueCentreId();
            }

            String timeStampAvg = "0";

            // Read cached graph data for the current store from SharedPreferences
            String archiveName = new StringBuilder(GraphHouseKeepingResponse.class.getSimpleName()).append("-").append(Stores.currentStore().getId()).toString();
            Gson gson = new Gson();
            // The preferences file name joins the response class's simple name and the store id,
            // so store id 42 reads "GraphHouseKeepingResponse-42".
            SharedPreferences sharedPref = context.getSharedPreferences(archiveName, Context.MODE_PRIVATE);
            String itemsString = sharedPref.getString("data", null);
            String locationName = sharedPref.getString("location", null);

            // Cached data is drawn only when both the JSON and the location name are stored, so
            // the last known chart shows before the network reply arrives.
            if (itemsString != null && locationName != null) {
                GraphHouseKeepingResponse items = gson.fromJson(itemsString, GraphHouseKeepingResponse.class);
                parseGraphData(items, locationName, false);
            }

            startRefreshButtonAction();

            if (isNewLocation) {
                timeStampAvg = "0";
                isNewLocation = false;
            }

            // %d accepts the BigInteger id. With id 7 the result is
            // "&location_id=7&time_stamp_avg=0". Locale.ENGLISH keeps the digits ASCII whatever
            // the device locale.
            String queryParameters = String.format(Locale.ENGLISH, "&location_id=%d&time_stamp_avg=%s", locationId, timeStampAvg);
            MainActivity mainActivity = mFragment.getInMotionActivity();
            MicrosAPIRequest request = new MicrosAPIRequest();
            // The handler receives a fresh GraphHouseKeepingResponse to fill from the reply.
            request.getHousekeeping(context, queryParameters, new GraphResponseHandler<>(new GraphHouseKeepingResponse(), mainActivity));
        }
    }

    /******************
     * METHOD xAxisLabels
     * Generate x-axis labels.
     *
     * @return Source labels for x-axis.
     ******************/
    private List<String> xAxisLabels() {
        List<String> labels = new ArrayList<>();
        // Each resource entry is a localization key, not display text; the axis shows the
        // localized string.
        String[] xKeys = this.context.getResources().getStringArray(R.array.housekeeping_graph_x_axis_labels);
        for (String key : xKeys) {
            labels.add(Localization.getLocalizedString(key));
        }
        return labels;
    }

    /******************
     * METHOD yAxisLabelsWithIncrement
     * Generate y-axis labels.
     *
     * @param gYIncrement   Y axis increment for the graph
     * @param gYLabelCount  Y axis label count for the graph
     * @return Source labels for y-axis.
     ******************/
    private List<String> yAxisLabelsWithIncrement(int gYIncrement, int gYLabelCount) {
        List<String> yLabelArray = new ArrayList<>();

        // Y Axis labels are multiples of gYIncrement
        for (int i = 1; i <= gYLabelCount; i++) {
            // Labels run from one increment up to gYLabelCount increments, and zero gets no label.
            // With increment 500 and count 4 the labels are "500", "1k", "1.5k", "2k"; 1500000
            // becomes "1.5M".
            String label = Integer.toString(i * gYIncrement);
            if (i * gYIncrement >= 1000000) {
                float val = Utils.parseFloat(label) / 1000000;
                // A decimal is kept only when the scaled value has a fractional part, so 2000
                // prints "2k" rather than "2.0k". Unlike the query string, this format uses the
                // device's default locale, so the decimal mark may be a comma.
                String template = (val > Math.floor(val)) ? "%.1fM" : "%.0fM" ;
                label = String.format(template, val);
            } else if (i * gYIncrement >= 1000) {
                float val = Utils.parseFloat(label) / 1000;
                String template = (val > Math.floor(val)) ? "%.1fk" : "%.0fk" ;
                label = String.format(template, val);
            }
            yLabelArray.add(label);
        }

        return yLabelArray;
    }

    /******************
     * METHOD padArraysToCount
     * Pad arrays with zeros in the event API data returned incomplete data.
     * Otherwise graph view will fail rendering.
     ******************/
    private void padArraysToCount() {
        // Together the three loops leave exactly kMinimumSeriesLength entries: short data is
        // padded with trailing zeros, and longer data keeps only its first kMinimumSeriesLength
        // values.
        while (this.arrayNormalized.size() < kExpectedSeriesLength) {
            this.arrayNormalized.add(0.0f);
        }
        while (this.arrayNormalized.size() < kMinimumSeriesLength) {
            this.arrayNormalized.add(0.0f);
        }
        while (this.arrayNormalized.size() > kMinimumSeriesLength) {
            // One subList call brings the size down to kMinimumSeriesLength, so this loop runs at
            // most once.
            this.arrayNormalized = this.arrayNormalized.subList(0, kMinimumSeriesLength);
        }
    }

    /******************
     * METHOD showSubGraph
     * Creates GraphPlot with color for current bar highlight.
     * Applies style configuration for bar.
     ******************/
    private void showSubGraph() {
        // The old "bar" plot and highlight are removed first, so repeated parses, such as cached
        // data followed by the API reply, do not stack plots.
        this.graph.removePlotWithIdentifier("bar");
        this.graph.removeGraphHighlight();
        this.graph.xAxisLabels = this.xAxisLabels();
        this.graph.yAxisLabels = this.yAxisLabelsWithIncrement(this.graphYIncrement, this.graphYLabelCount);
        PlotConfiguration plotConfig = new PlotConfiguration.Builder("bar", GraphPlot.GraphPlotType.GRAPH_PLOT_TYPE_BAR, this.arrayNormalized)
                .setPlotColor(this.graphColor)
                .setBarGraphRoundedEnds(false)
                .setPointColors(this.colorList)
                .build();
        this.graph.addPlot(plotConfig);
        GraphPlot barPlot = this.graph.plotForIdentifier("bar");
        barPlot.showLiveIndicator = false;
        // The live indicator and animation are switched off, so the bars are drawn as a still
        // snapshot.
        barPlot.pauseAnimation();

        // The labels read data, which parseGraphData sets before it calls this method.
        setLabelsForGraph();

        this.graph.invalidate();
    }

    /******************
     * METHOD parseGraphData
     * Parse the graph data from the API response or the local SharedPreferences
     ******************/
    @Override
    protected void parseGraphData(GraphTypeResponse items, String locationName, boolean compareLastHour) {
        this.data = items.getGraphResponse();

        // A missing threshold becomes 0.
        this.threshold = ((this.data.getThreshold() != null) ? this.data.getThreshold().floatValue() : 0.0f);
        List<Float> todayArray = this.data.getToday();

        // The y maximum is derived from the largest of today's values, and every value is then
        // scaled against it.
        int graphYMaxValue = this.getGraphMaxYValue(getMaxValue(todayArray));

        this.arrayNormalized = this.normalizedGraphValuesInArray(todayArray, graphYMaxValue);
        // Must run before showSubGraph, which passes arrayNormalized to the plot builder.
        this.padArraysToCount();
        this.showSubGraph();
        this.setElapsedTime();

        graph.redraw(); // Re-draw the graph to reveal new data
    }

    /************
     * METHOD setLabelsForGraph
     * Sets the graph labels
     ************/
    private void setLabelsForGraph() {
        this.expectedArrivalsLabel.setTextColor(this.graphColor);
        this.expectedArrivalsLabel.setText(Localization.getLocalizedString("app.expectedArrivals"));
        this.expectedArrivalsAmountLabel.setTextColor(this.graphColor);
        this.remainingDeparturesLabel.setTextColor(this.graphColor);
        this.remainingDeparturesLabel.setText(Localization.getLocalizedString("app.remainingDepartures"));
        this.remainingDeparturesAmountLabel.setTextColor(this.graphColor);

        // Both counters show "0" when no data is loaded or a value is null.
        String expectedArrivalsAmount = "0";
        String remainingDeparturesAmount = "0";
        if (data != null) {
            // The cast requires the graph data to be a HouseKeepingResponse; any other type throws
            // ClassCastException.
            HouseKeepingResponse houseKeepingResponse = (HouseKeepingResponse) data;
            if (houseKeepingResponse.getExpectedArrivals() != null) {
                expectedArrivalsAmount = Utils.removeDecimalZero(houseKeepingResponse.getExpectedArrivals());
            }
            if (houseKeepingResponse.getRemainingDepartures() != null) {
                remainingDeparturesAmount = Utils.removeDecimalZero(houseKeepingResponse.getRemainingDepartures());
            }
        }

        this.expectedArrivalsAmountLabel.setText(expectedArrivalsAmount);
        this.remainingDeparturesAmountLabel.setText(remainingDeparturesAmount);
    }

    /************
     * METHOD refreshGraph
     * Refreshes the graph by loading all graph data
     ************/
    @Override
    public void refreshGraph() {
        // Allow to load data only if the view controller is not twin graphic
        if (!isTwinGraph) {
            // The fragment's loadAllGraphDataForStore calls this after it sets locationId and
            // isNewLocation.
            this.loadGraphData();
        }
    }

    /**
     * The fragment passes colors parsed from the same resource array the constructor already read,
     * so the new list has the same colors.
     */
    public void setColorList(List<Integer> colorList) {
        this.colorList = colorList;
    }
}
