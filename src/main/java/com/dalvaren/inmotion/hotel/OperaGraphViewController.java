/*
 * Drives one page of the hotel dashboard as an hourly bar graph, with page 0 loading arrivals and
 * page 1 departures. loadGraphData first redraws from a copy kept in SharedPreferences for the
 * current store, if there is one, and then sends a live request for the same page. parseGraphData
 * turns a response into the state the rest of the class reads: lastHour, startHour and the
 * normalized series. showGraph plots that series with axis labels, a highlighted band for hours 12
 * to 17 and a live indicator, and the total and remaining labels show the response's current and
 * expected figures.
 */
package com.dalvaren.inmotion.hotel;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dalvaren.inmotion.Api.MicrosAPIRequest;
import com.dalvaren.inmotion.Api.Response.GraphTypeResponse;
import com.dalvaren.inmotion.Graph.Graph;
import com.dalvaren.inmotion.Graph.GraphPlot;
import com.dalvaren.inmotion.Graph.GraphViewController;
import com.dalvaren.inmotion.Graph.HighlightSection;
import com.dalvaren.inmotion.Graph.PlotConfiguration;
import com.dalvaren.inmotion.MainActivity;
import com.dalvaren.inmotion.R;
import com.dalvaren.inmotion.Stores;
import com.dalvaren.inmotion.Utilities.Localization;
import com.dalvaren.inmotion.Utilities.Utils;
import com.dalvaren.inmotion.hotel.response.GraphArrivalsResponse;
import com.dalvaren.inmotion.hotel.response.GraphDeparturesResponse;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class OperaGraphViewController extends GraphViewController {

    /**
     * Null until the first load, which takes it from the current store and uses zero if the store
     * has none.
     */
    private BigInteger revenueCentreId = null;
    /**
     * Series after normalizedGraphValuesInArray and zero padding; showGraph plots it and sizes the
     * x-axis labels to its length.
     */
    private List<Float> dataArrayNormalized;
    /**
     * Read from the response, then replaced in parseGraphData by a bar offset from startHour (see
     * lastHourBasedOnArray); zero hides the live indicator.
     */
    private int lastHour;
    /**
     * Hour of the day shown at bar 0; the x labels and the highlight sections are placed relative
     * to it.
     */
    private int startHour;
    /**
     * Selects the dataset: 0 for arrivals and 1 for departures; any other value sends no request.
     */
    private final int pageNumber;
    private TextView totalLabel;
    private TextView totalAmountLabel;
    private TextView remainingLabel;
    private TextView remainingAmountLabel;
    /**
     * When true, loadGraphData and refreshGraph return without doing anything.
     */
    private boolean isTwinGraph;

    /**
     * Binds the labels, graph and refresh button from opera_graph_layout; the button calls
     * reloadGraphs on the dashboard fragment passed in.
     */
    public OperaGraphViewController(OperaDashboardsFragment fragment, ViewGroup parentView, int pageNumber) {
        super(fragment, parentView, R.layout.opera_graph_layout, 24, 12, 5);

        this.pageNumber = pageNumber;
        graphLabel = (TextView)layout.findViewById(R.id.graph_label);
        graphLabel.setTypeface(ptSansNarrowBold);
        graphLabel.setText("Graph Label!");
        graph = (Graph)layout.findViewById(R.id.graph_view);
        totalLabel = (TextView)layout.findViewById(R.id.total_label);
        totalLabel.setTypeface(ptSansNarrowBold);
        totalAmountLabel = (TextView)layout.findViewById(R.id.total_value);
        totalAmountLabel.setTypeface(openSansConBold);
        remainingLabel = (TextView)layout.findViewById(R.id.remaining_label);
        remainingLabel.setTypeface(ptSansNarrowBold);
        remainingAmountLabel = (TextView)layout.findViewById(R.id.remaining_value);
        remainingAmountLabel.setTypeface(openSansConBold);
        elapsedTimeLabel = (TextView)layout.findViewById(R.id.elapsed_time_label);
        elapsedTimeLabel.setTypeface(ptSansNarrow);
        refreshButton = (ImageButton)layout.findViewById(R.id.refresh_button);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OperaDashboardsFragment)mFragment).reloadGraphs();
            }
        });

        // Set so that the first loadGraphData call takes the new-location branch and clears the
        // flag.
        isNewLocation = true;
        isTwinGraph = false;
    }

    @Override
    protected void loadGraphData() {
        if (isTwinGraph) {
            return;
        }

        // A zero location id means none has been chosen yet, so the current store's location is
        // used.
        if (locationId.equals(BigInteger.ZERO)) {
            locationId = Stores.currentStore().getLocationId();
        }

        if (revenueCentreId == null) {
            revenueCentreId = Stores.currentStore().getRevenueCentreId();
        }

        // page 0 shows arrivals, page 1 departures
        Class type;
        switch (pageNumber) {
            case 0:
                type = GraphArrivalsResponse.class;
                break;
            case 1:
                type = GraphDeparturesResponse.class;
                break;
            default:
                type = GraphTypeResponse.class;
                break;
        }

        // The request always carries a time stamp of zero; the new-location branch below sets the
        // same value again.
        String timeStampAvg = "0";
        // The cache key is the response class name plus the store id, so each page and store reads
        // its own SharedPreferences file.
        String archiveName = new StringBuilder(type.getSimpleName()).append("-").append(Stores.currentStore().getId()).toString();
        Gson gson = new Gson();
        SharedPreferences sharedPref = context.getSharedPreferences(archiveName, Context.MODE_PRIVATE);
        String itemsString = sharedPref.getString("data", null);
        String locationName = sharedPref.getString("location", null);
        // The stored graph is drawn only when both the JSON and the location name are present; it
        // shows before the network reply and passes compareLastHour as false.
        if (itemsString != null && locationName != null) {
            GraphTypeResponse items = (GraphTypeResponse) gson.fromJson(itemsString, type);
            parseGraphData(items, locationName, false);
        }

        startRefreshButtonAction();

        if (isNewLocation) {
            isNewLocation = false;
            timeStampAvg = "0";
        }

        // A store without a revenue centre is queried as centre zero.
        if (revenueCentreId == null) {
            revenueCentreId = BigInteger.ZERO;
        }

        // Locale.ENGLISH keeps the digits ASCII whatever the device locale; %d formats the
        // BigInteger ids directly.
        String queryParameters = String.format(Locale.ENGLISH,"&location_id=%d&time_stamp_avg=%s&revenue_center_id=%d", locationId, timeStampAvg, revenueCentreId);
        MainActivity mainActivity = mFragment.getInMotionActivity();

        // Only pages 0 and 1 send a request; any other page shows at most its stored copy.
        switch(pageNumber) {
            case 0:
                new MicrosAPIRequest().getArrivals(context, queryParameters, new GraphResponseHandler<GraphArrivalsResponse>(new GraphArrivalsResponse(), mainActivity));
                break;
            case 1:
                new MicrosAPIRequest().getDepartures(context, queryParameters, new GraphResponseHandler<GraphDeparturesResponse>(new GraphDeparturesResponse(), mainActivity));
                break;
        }
    }

    /**
     * Builds totalHours labels from hour onward, wrapping from 23 to 0, with one entry per bar.
     * Only hours 0, 6, 12 and 18 get text and every other hour gets an empty string. For example,
     * a start of 22 with four labels gives "", "", the 12am string, "". Hours 6 and 18 use fixed
     * 24-hour text on a 24-hour device; midnight and noon always use the localized strings.
     */
    private List<String> xAxisLabelsStartingAt(int hour, int totalHours) {

        boolean is24Hour = DateFormat.is24HourFormat(context);
        List<String> labels = new ArrayList<String>();
        while (labels.size() < totalHours) {
            String labelString = "";
            switch (hour) {
                case 0:
                    labelString = Localization.getLocalizedString("app.12am");
                    break;
                case 6:
                    labelString = (is24Hour ? "6:00" : Localization.getLocalizedString("app.6am"));
                    break;
                case 12:
                    labelString = Localization.getLocalizedString("app.12pm");
                    break;
                case 18:
                    labelString = (is24Hour ? "18:00" : Localization.getLocalizedString("app.6pm"));
                    break;
                default:
                    break;
            }

            labels.add(labelString);

            // Go to next hour, reverting back to the start
            hour += 1;
            if (hour > 23) {
                hour = 0;
            }
        }

        return labels;
    }



    /**
     * Pads the given list in place with zeros up to kExpectedSeriesLength, or cuts it to that
     * length, then drops its trailing zeros. The result may be a subList view backed by the
     * original list.
     */
    private List<Float> truncateZeroes(List<Float> array) {

        //update list to contain values for expected size
        int size = array.size();
        // Padding adds to the caller's list itself, so the list passed in grows; the trailing-zero
        // trim below then removes the added zeros again.
        if (size < kExpectedSeriesLength)
        {
            // simply append a value at the end of the list
            for (int i = size; i < kExpectedSeriesLength; i++)
                array.add((float)0);
        }
        else if (size > kExpectedSeriesLength) {
            // remove the ones at the end
            array = array.subList(0, kExpectedSeriesLength);
        }

        //Count all floats that have a 0.0 value in a row
        //at the end of the array.
        int zeroCountEnd = kExpectedSeriesLength;
        int zeroCount = 0;
        // Example with a length of 6: [4, 0, 7, 0, 0, 0] counts three trailing zeros and returns
        // [4, 0, 7]; an all-zero series returns an empty list.
        for (int i = array.size() - 1; i >= 0; --i)
        {
            if (array.get(i) == 0.0f)
            {
                ++zeroCount;
            }
            else
                break;
        }
        zeroCountEnd = Math.min(zeroCountEnd, zeroCount);

        //Subset back the array values
        array = array.subList(0, kExpectedSeriesLength - zeroCountEnd);

        return array;
    }


    /**
     * Turns lastHour, an hour of the day, into a bar index counted from startHour. For example, a
     * start of 20 and a last hour of 2 give 2 - 20 = -18, and adding 24 gives 6.
     */
    private int lastHourBasedOnArray(List<Float> array) {

        int lastHourOffset = lastHour - startHour;
        // After midnight the hour is below a late start hour; the day counts on past 23.
        if (lastHourOffset < 0) {
            lastHourOffset += 24;
        }

        // An offset past the series length falls back to the raw hour. A series shorter than the
        // offset has no value there yet.
        if (lastHourOffset >= kExpectedSeriesLength) {
            lastHourOffset = lastHour;
        } else if (lastHourOffset < array.size() && array.get(lastHourOffset) > 0) {
            //to accommodate the extra added hour.
            lastHourOffset += 1;
        }

        // Continuing the example, a positive value at bar 6 makes the result 7.
        return lastHourOffset;
    }

    /**
     * Builds gYLabelCount labels for gYIncrement, 2×gYIncrement and so on, with no label for zero.
     * Values from 1000 get a k suffix and values from a million an M suffix, with one decimal only
     * when the scaled value is not whole: increment 500 and count 3 give "500", "1k", "1.5k".
     */
    private List<String> yAxisLabelsWithIncrement(int gYIncrement, int gYLabelCount)  {

        List<String> yLabelArray = new ArrayList<String>();

        for (int i = 1; i <= gYLabelCount; ++i) {

            String label = Integer.toString(i * gYIncrement);

            if (i * gYIncrement >= 1000000) {
                float val = Utils.parseFloat(label)/1000000.0f;
                String template = (val > Math.floor(val) ? "%.1fM" : "%.0fM");
                // String.format uses the default locale here, so the decimal separator follows the
                // device.
                label = String.format(template, val);
            } else if (i * gYIncrement >= 1000) {
                float val = Utils.parseFloat(label)/1000.0f;
                String template = (val > Math.floor(val) ? "%.1fk" : "%.0fk");
                label = String.format(template, val);
            }

            yLabelArray.add(label);
        }
        return yLabelArray;
    }

    /**
     * Pads with zeros until bar index lastHour exists (size lastHour + 1, capped at the expected
     * length), then up to the minimum length. For example, lastHour 7 with five values adds three
     * zeros, giving size 8, so the live indicator index set in showGraph has a bar.
     */
    private void padArraysToCount() {

        int arrayLength = Math.min(lastHour, kExpectedSeriesLength);

        while (dataArrayNormalized.size() <= arrayLength && dataArrayNormalized.size() < kExpectedSeriesLength) {
            dataArrayNormalized.add(0.0f);
        }

        while (dataArrayNormalized.size() < kMinimumSeriesLength) {
            dataArrayNormalized.add(0.0f);
        }
    }

    /**
     * Rebuilds the plot from the current state and needs parseGraphData to have set
     * dataArrayNormalized and data first. Removing the old "bar" plot and highlight first keeps
     * repeated loads from stacking plots.
     */
    private void showGraph() {
        graph.removePlotWithIdentifier("bar");
        graph.removeGraphHighlight();
        // One x label per bar, so the label count follows the padded series length.
        graph.xAxisLabels = xAxisLabelsStartingAt(startHour, dataArrayNormalized.size());
        graph.yAxisLabels = yAxisLabelsWithIncrement(graphYIncrement, graphYLabelCount);

        PlotConfiguration plotConfig = new PlotConfiguration.Builder("bar", GraphPlot.GraphPlotType.GRAPH_PLOT_TYPE_BAR, dataArrayNormalized)
                .setPlotColor(graphColor)
                .setBarGraphRoundedEnds(true)
                .setHighlightedSections(createHighlightSections())
                .build();
        graph.addPlot(plotConfig);

        GraphPlot barPlot = graph.plotForIdentifier("bar");
        // A lastHour of zero means no live position, so the indicator is hidden and its animation
        // paused.
        if (lastHour != 0) {
            barPlot.liveIndicatorIndex = lastHour;
            barPlot.showLiveIndicator = true;
            barPlot.resumeAnimation();
        } else {
            barPlot.showLiveIndicator = false;
            barPlot.pauseAnimation();
        }

        setLabelsForSubgraph();

        graph.redraw();
    }

    /**
     * Highlights the bars for hours 12 to 17, where bar i stands for hour startHour + i; the third
     * HighlightSection argument is true exactly when a section spans six bars.
     */
    private List<HighlightSection> createHighlightSections() {

        List<Float> graphData = dataArrayNormalized;
        List<HighlightSection> highlights = new ArrayList<>();

        if (startHour >= 12) {
            final int startIndex = 0;
            // From a start at or after noon, the first section covers what remains of hours 12 to
            // 17 from bar 0: a start of 14 gives 6 - 2 = 4, so bars 0 to 4 cover hours 14 to 17,
            // and a start of 18 or later gives no first section.
            int endIndex = 6 - (startHour - 12);
            if (endIndex > 0) {
                highlights.add(new HighlightSection(startIndex, endIndex, endIndex - startIndex == 6, highlightColor));
            }
            // The second section is counted back from the series end for the hours that come round
            // again after midnight: with 24 bars and a start of 14 it runs from 22 to 24, hours 12
            // and 13.
            int startIndex2 = graphData.size() - (6 - endIndex);
            int endIndex2 = Math.min(graphData.size(), startIndex2 + 6);
            // Empty for a start of 12, whose first section already spans all six bars.
            if (startIndex2 != endIndex2) {
                highlights.add(new HighlightSection(startIndex2, endIndex2, endIndex2 - startIndex2 == 6, highlightColor));
            }
        } else {
            // Before noon a single section starts at the bar for hour 12: a start of 8 gives
            // indices 4 and 10.
            int startIndex = 12 - (startHour % 12);
            int endIndex = startIndex + 6;
            highlights.add(new HighlightSection(startIndex, endIndex, endIndex - startIndex == 6, highlightColor));
        }

        return highlights;
    }

    /**
     * Missing lastHour, startHour or threshold values become zero.
     */
    @Override
    protected void parseGraphData(GraphTypeResponse items, String locationName, boolean compareLastHour)
    {
        data = items.getGraphResponse();

        lastHour = data.getLastHour() != null ? data.getLastHour().intValue() : 0;
        startHour = data.getStartHour() != null ? data.getStartHour().intValue() : 0;
        threshold = data.getThreshold() != null ? data.getThreshold().floatValue() : 0.0f;
        List<Float> todayArray = data.getToday();

        // The order matters here: lastHour is mapped against the raw series before truncateZeroes
        // pads or trims it, and it must be set before padArraysToCount and showGraph read it.
        lastHour = lastHourBasedOnArray(todayArray);
        todayArray = truncateZeroes(todayArray);
        // The y ceiling comes from the trimmed series' maximum, and the values are then scaled
        // against that ceiling.
        int graphYMaxValue = getGraphMaxYValue(getMaxValue(todayArray));
        dataArrayNormalized = normalizedGraphValuesInArray(todayArray, graphYMaxValue);
        padArraysToCount();
        showGraph();
        setElapsedTime();

        graph.redraw();
    }

    /**
     * Reads data, so it works only after parseGraphData has stored a response; all four labels
     * take the graph colour, with total showing getCurrent and remaining showing getExpected.
     */
    protected void setLabelsForSubgraph()
    {
        totalLabel.setTextColor(graphColor);
        remainingLabel.setTextColor(graphColor);
        totalAmountLabel.setTextColor(graphColor);
        remainingAmountLabel.setTextColor(graphColor);
        totalAmountLabel.setText(data.getCurrent());
        remainingAmountLabel.setText(data.getExpected());
    }

    /**
     * A twin graph ignores refresh; otherwise a refresh is a full reload, with the stored copy
     * first and then a new request.
     */
    @Override
    public void refreshGraph()
    {
        if (isTwinGraph) {
            return;
        }

        loadGraphData();
    }

}
