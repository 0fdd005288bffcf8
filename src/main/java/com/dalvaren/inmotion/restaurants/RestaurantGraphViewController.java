/*
 * Shows one paged graph of restaurant figures, where the page index picks one of seven server
 * responses, the y-axis suffix and how change values are coloured and signed. loadGraphData first
 * redraws from a cached JSON copy in SharedPreferences, then requests fresh data; both paths end
 * in parseGraphData. That method pads and trims four hourly series (forecast, last week, last
 * year, today), scales them, builds the trend series and draws the selected sub-graph.
 * showSubGraph draws today as bars with one comparison series as a line for indices 0 to 2, or the
 * trend line for index 3, and then fills the text labels. The four graph buttons stay disabled
 * until the first parse, because drawing reads the series that parse builds.
 */
package com.dalvaren.inmotion.restaurants;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dalvaren.inmotion.Api.MicrosAPIRequest;
import com.dalvaren.inmotion.Api.Response.ChecksResponse;
import com.dalvaren.inmotion.Api.Response.GraphDSResponse;
import com.dalvaren.inmotion.Api.Response.GraphLCResponse;
import com.dalvaren.inmotion.Api.Response.GraphSHResponse;
import com.dalvaren.inmotion.Api.Response.GraphTTResponse;
import com.dalvaren.inmotion.Api.Response.GraphTypeResponse;
import com.dalvaren.inmotion.Api.Response.GuestsResponse;
import com.dalvaren.inmotion.Api.Response.SalesResponse;
import com.dalvaren.inmotion.Graph.Graph;
import com.dalvaren.inmotion.Graph.GraphPlot;
import com.dalvaren.inmotion.Graph.GraphViewController;
import com.dalvaren.inmotion.Graph.HighlightSection;
import com.dalvaren.inmotion.Graph.PlotConfiguration;
import com.dalvaren.inmotion.MainActivity;
import com.dalvaren.inmotion.MainFragment;
import com.dalvaren.inmotion.R;
import com.dalvaren.inmotion.Stores;
import com.dalvaren.inmotion.Utilities.Localization;
import com.dalvaren.inmotion.Utilities.Utils;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Handles logic for the restaurant graph view, one page per graph type.
 *
 */
public class RestaurantGraphViewController extends GraphViewController implements View.OnClickListener {

    /**
     * Raw series indexed 0 forecast, 1 last week, 2 last year, 3 today; truncateZeroes may replace
     * entries with subList views of the same lists.
     */
    private List<List<Float>> combinedArray;
    /**
     * The same four series scaled by normalizedGraphValuesInArray; padArraysToCount grows these
     * lists in place, and index 3 is always drawn as the bar plot.
     */
    private List<List<Float>> combinedArrayNormalized;
    /**
     * Past trend followed by future trend, scaled against the trend axis maximum rather than the
     * hourly one.
     */
    private List<Float> trendArrayNormalized;

    /**
     * Stays null until loadGraphData takes the store's value; a null from the store becomes zero
     * before the request is built.
     */
    private BigInteger revenueCentreId = null;

    /**
     * Hour index of the latest data; after parseGraphData it is an offset from startHour (see
     * lastHourBasedOnArray), and zero turns the live indicator off.
     */
    private int lastHour;
    private int startHour;
    /**
     * Nonzero hides the current and change labels on the hourly sub-graphs; only the value 1 hides
     * the current labels on the trend sub-graph.
     */
    private int showUpgradeMessage;
    /**
     * Index of the sub-graph on screen, 0 to 3; onClick skips a redraw when the tapped button's
     * tag equals it.
     */
    private int currentGraph;
    /**
     * Selects the graph kind, 0 to 6, used by the request switch, getGraphType, the y-label
     * suffixes and the change colouring; any other value sends no request.
     */
    private final int pageNumber;

    /**
     * Trend axis step and label count from calculateYAxisParams, kept apart from graphYIncrement
     * and graphYLabelCount, which serve the hourly sub-graphs.
     */
    private int graphTrendsYIncrement;
    private int graphTrendsYLabelCount;

    private Button forecastButton;
    private Button lastWeekButton;
    private Button lastYearButton;
    private Button trendButton;

    /**
     * Indexed by the same 0 to 3 as each button's tag, so showSubGraph can colour the selected
     * one.
     */
    private Button[] buttonLabelArray;

    private TextView currentLabel;
    private TextView currentAmountLabel;
    private TextView changeDirectionLabel;
    private ImageView changeDirectionImageView;
    private TextView changeLabel;
    private TextView changeAmountLabel;

    /**
     * When true, loadGraphData and refreshGraph do nothing.
     */
    private boolean isTwinGraph;

    public RestaurantGraphViewController(MainFragment inMainFragment, ViewGroup parentView, int pageIndex) {
        super(inMainFragment, parentView, R.layout.graph_layout, 24, 12, 4);

        isTwinGraph = false;

        pageNumber = pageIndex;
        forecastButton = (Button) layout.findViewById(R.id.forecast_button);
        forecastButton.setTypeface(ptSansNarrowBold);
        // The tags 0 to 3 set on these buttons are the sub-graph indices that onClick passes to
        // showSubGraph, so they must stay in the order of combinedArrayNormalized.
        forecastButton.setTag(0);
        forecastButton.setOnClickListener(this);

        lastWeekButton = (Button) layout.findViewById(R.id.last_week_button);
        lastWeekButton.setTypeface(ptSansNarrowBold);
        lastWeekButton.setTag(1);
        lastWeekButton.setOnClickListener(this);

        lastYearButton = (Button) layout.findViewById(R.id.last_year_button);
        lastYearButton.setTypeface(ptSansNarrowBold);
        lastYearButton.setTag(2);
        lastYearButton.setOnClickListener(this);

        trendButton = (Button) layout.findViewById(R.id.trend_button);
        trendButton.setTypeface(ptSansNarrowBold);
        trendButton.setTag(3);
        trendButton.setOnClickListener(this);

        buttonLabelArray = new Button[4];
        buttonLabelArray[0] = forecastButton;
        buttonLabelArray[1] = lastWeekButton;
        buttonLabelArray[2] = lastYearButton;
        buttonLabelArray[3] = trendButton;
        // Buttons stay off until parseGraphData has built the series; a click before that would
        // make showSubGraph read lists that are still null.
        disableGraphButtons();

        graphLabel = (TextView) layout.findViewById(R.id.graph_label);
        graphLabel.setTypeface(ptSansNarrowBold);
        graphLabel.setText("Graph Label!");

        graph = (Graph) layout.findViewById(R.id.graph_view);

        currentLabel = (TextView) layout.findViewById(R.id.current_label);
        currentLabel.setTypeface(ptSansNarrowBold);

        currentAmountLabel = (TextView) layout.findViewById(R.id.current_value);
        currentAmountLabel.setTypeface(openSansConBold);

        changeDirectionLabel = (TextView) layout.findViewById(R.id.change_direction_label);
        changeDirectionLabel.setTypeface(ptSansNarrowBold);

        changeDirectionImageView = (ImageView) layout.findViewById(R.id.change_direction_image_view);

        changeLabel = (TextView) layout.findViewById(R.id.other_label);
        changeLabel.setTypeface(ptSansNarrowBold);

        changeAmountLabel = (TextView) layout.findViewById(R.id.change_amount_label);
        changeAmountLabel.setTypeface(openSansConBold);

        elapsedTimeLabel = (TextView) layout.findViewById(R.id.elapsed_time_label);
        elapsedTimeLabel.setTypeface(ptSansNarrow);

        refreshButton = (ImageButton) layout.findViewById(R.id.refresh_button);
        refreshButton.setOnClickListener(this);
        // Marks the first load; loadGraphData clears it.
        isNewLocation = true;
    }

    private void disableGraphButtons() {
        for (int i = 0; i < 4; i++)
            buttonLabelArray[i].setEnabled(false);
    }


    private void enableGraphButtons() {
        for (int i = 0; i < 4; i++)
            buttonLabelArray[i].setEnabled(true);
    }

    /**
     * Loads Graph Data and requests the data from the cloud.
     */
    @Override
    protected void loadGraphData() {
        // The whole load, cache read and request alike, is skipped when isTwinGraph is set.
        if (!isTwinGraph) {
            // A zero location id means none is chosen yet, so the current store's id is used.
            if (locationId.equals(BigInteger.ZERO))
                locationId = Stores.currentStore().getLocationId();

            if (revenueCentreId == null)
                revenueCentreId = Stores.currentStore().getRevenueCentreId();

            //determine graph type class
            Class type = getGraphType();

            String timeStampAvg = "0";
            //from archive
            Stores.currentStore().getName();
            // Cache name is the response class name plus the store id, so each page and store keep
            // their own copy, for example "SalesResponse-7".
            String archiveName = type.getSimpleName() + "-" + Stores.currentStore().getId();

            Gson gson = new Gson();
            SharedPreferences prefs = context.getSharedPreferences(archiveName, Context.MODE_PRIVATE);

            String archiveJson = prefs.getString("data", null);
            String archiveStoreName = prefs.getString("location", null);

            // Both the JSON body and the stored location name must be present; the cached graph is
            // then drawn at once with compareLastHour false, before the network request below is
            // sent.
            if (archiveJson != null && archiveStoreName != null) {
                // Gson builds the page's concrete response class from getGraphType, so the cached
                // JSON must match that class.
                GraphTypeResponse graphResponse = (GraphTypeResponse) gson.fromJson(archiveJson, type);
                parseGraphData(graphResponse, archiveStoreName, false);
            }

            startRefreshButtonAction();

            if (isNewLocation) {
                timeStampAvg = "0";
                isNewLocation = false;
            }

            // A store without a revenue centre is sent as 0, since %d with a null argument would
            // print the text null.
            if (revenueCentreId == null)
                revenueCentreId = BigInteger.ZERO;

            // %d accepts BigInteger; Locale.ENGLISH keeps the digits ASCII whatever the default locale.
            // Example: "&location_id=12&time_stamp_avg=0&revenue_center_id=0".
            String queryParams = String.format(Locale.ENGLISH, "&location_id=%d&time_stamp_avg=%s&revenue_center_id=%d", locationId, timeStampAvg, revenueCentreId);
            MainActivity mainActivity = mFragment.getInMotionActivity();

            //perform the graph request
            switch (pageNumber) {
                // Each case must name the same response class as getGraphType for the same page,
                // since the cache read above relies on that pairing; the handler gets a fresh
                // empty instance of that class.
                case 0:
                    new MicrosAPIRequest().getGraphSales(context, queryParams, new GraphResponseHandler<SalesResponse>(new SalesResponse(), mainActivity));
                    break;
                case 1:
                    new MicrosAPIRequest().getGraphLC(context, queryParams, new GraphResponseHandler<GraphLCResponse>(new GraphLCResponse(), mainActivity));
                    break;
                case 2:
                    new MicrosAPIRequest().getGraphSH(context, queryParams, new GraphResponseHandler<GraphSHResponse>(new GraphSHResponse(), mainActivity));
                    break;
                case 3:
                    new MicrosAPIRequest().getGraphDS(context, queryParams, new GraphResponseHandler<GraphDSResponse>(new GraphDSResponse(), mainActivity));
                    break;
                case 4:
                    new MicrosAPIRequest().getGraphChecks(context, queryParams, new GraphResponseHandler<ChecksResponse>(new ChecksResponse(), mainActivity));
                    break;
                case 5:
                    new MicrosAPIRequest().getGraphGuests(context, queryParams, new GraphResponseHandler<GuestsResponse>(new GuestsResponse(), mainActivity));
                    break;
                case 6:
                    new MicrosAPIRequest().getGraphTT(context, queryParams, new GraphResponseHandler<GraphTTResponse>(new GraphTTResponse(), mainActivity));
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Get the expecting response data type based on the type that this controller handles
     *
     * @return class to use based on controller type
     */
    private Class getGraphType() {
        Class type;

        switch (pageNumber) {
            case 0:
                type = SalesResponse.class;
                break;
            case 1:
                type = GraphLCResponse.class;
                break;
            case 2:
                type = GraphSHResponse.class;
                break;
            case 3:
                type = GraphDSResponse.class;
                break;
            case 4:
                type = ChecksResponse.class;
                break;
            case 5:
                type = GuestsResponse.class;
                break;
            case 6:
                type = GraphTTResponse.class;
                break;
            // Base class for page numbers outside 0 to 6; no request is sent for those, so it only
            // serves the cache lookup.
            default:
                type = GraphTypeResponse.class;
        }
        return type;
    }

    /**
     * Builds totalHours labels, one per hour from hour onward, wrapping from 23 to 0; only hours
     * 0, 6, 12 and 18 get text and the rest are empty. Example: hour 10 and totalHours 4 give "",
     * "", the 12pm string, "".
     */
    private List<String> xAxisLabelsStartingAt(int hour, int totalHours) {
        // Only the 6 and 18 labels depend on this setting; midnight and noon always come from
        // localized strings.
        boolean is24HourFormat = DateFormat.is24HourFormat(context);
        List<String> labels = new ArrayList<>();

        while (labels.size() < totalHours) {
            String labelString = "";

            switch (hour) {
                case 0:
                    labelString = Localization.getLocalizedString("app.12am");
                    break;
                case 6:
                    if (is24HourFormat)
                        labelString = "6:00";
                    else
                        labelString = Localization.getLocalizedString("app.6am");
                    break;
                case 12:
                    labelString = Localization.getLocalizedString("app.12pm");
                    break;
                case 18:
                    if (is24HourFormat)
                        labelString = " 18:00";
                    else
                        labelString = Localization.getLocalizedString("app.6pm");
                    break;
                default:
            }
            labels.add(labelString);

            hour++;
            if (hour > 23) {
                hour = 0;
            }
        }

        return labels;
    }

    /**
     * Forces every series to kExpectedSeriesLength, then cuts the trailing zeros that all series
     * share. Padding appends zeros to the list itself, so any other holder of that list sees it
     * grow. Cutting instead swaps a subList view into combinedArray only.
     */
    private void truncateZeroes() {
        // Starts at the full length so the min taken below can only lower it.
        int zeroCountEnd = kExpectedSeriesLength;

        // pad the arrays
        for (int i = 0; i < combinedArray.size(); i++) {
            List<Float> array = combinedArray.get(i);
            int arrayLength = array.size();

            // Short series gain zeros in place; long ones are replaced by a view of their first
            // kExpectedSeriesLength values, so every series has that length before counting.
            if (arrayLength < kExpectedSeriesLength) { // array is too small
                for (int j = arrayLength; j < kExpectedSeriesLength; j++) {
                    array.add(0.0f);
                }

            } else if (arrayLength > kExpectedSeriesLength) { // array is too big
                array = array.subList(0, kExpectedSeriesLength);
                combinedArray.set(i, array);
            }
        }

        // figure out how many trailing zeros there are for a given serie
        for (List<Float> array : combinedArray) {
            // Counts zeros from the end back to the first nonzero value; an all-zero series counts
            // its full length.
            int zeroCount = 0;

            for (int j = array.size() - 1; j >= 0; j--) {
                if (array.get(j) == 0.0f) {
                    zeroCount++;
                } else {
                    break; // Stop counting as soon as value wasn't 0.
                }
            }
            // The shared cut is the smallest trailing run. Example: trailing runs of 5, 3, 8 and 3
            // give 3, so every series loses its last 3 values; if all four series are all zero,
            // every series becomes empty.
            zeroCountEnd = Math.min(zeroCountEnd, zeroCount);
        }

        // truncate existing serie
        for (int j = 0; j < combinedArray.size(); j++) {
            List<Float> array = combinedArray.get(j);
            array = array.subList(0, kExpectedSeriesLength - zeroCountEnd);
            combinedArray.set(j, array);
        }
    }

    /**
     * A positive threshold sets the scale maximum, cut to an int, in place of the data; otherwise
     * the largest getMaxValue of the four series is used, never below 0 since max starts there.
     */
    private int getMaxValueFromCombine() {
        int max = 0;

        if (threshold > 0.0f) {
            max = (int) threshold;
        } else {
            for (List<Float> array : combinedArray) {
                max = Math.max(getMaxValue(array), max);
            }
        }

        return max;
    }

    /**
     * Turns lastHour into an index counted from startHour. Example: startHour 6 and lastHour 14
     * give 8; if today's value at 8 is above zero that hour has data and 9 is returned so it is
     * included. An offset of kExpectedSeriesLength or more falls back to lastHour itself, and a
     * negative offset is returned unchanged.
     */
    private int lastHourBasedOnArray(List<Float> array) {
        int lastHourIndex = lastHour - startHour;

        if (lastHourIndex >= kExpectedSeriesLength) {
            lastHourIndex = lastHour;
        } else if (lastHourIndex >= 0 && lastHourIndex < array.size() && array.get(lastHourIndex) > 0.0f) {
            lastHourIndex++;
        }
        return lastHourIndex;
    }

    /**
     * Makes gYLabelCount labels for gYIncrement times 1, 2 and so on, with no label for zero.
     * Values from 1000 get a k suffix and from 1000000 an M suffix, with one decimal only when the
     * value is fractional: increment 2500 and count 4 give 2.5k, 5k, 7.5k, 10k.
     */
    private List<String> yAxisLabelsWithIncrement(int gYIncrement, int gYLabelCount) {
        List<String> yLabelArray = new ArrayList<>();

        for (int i = 1; i <= gYLabelCount; i++) {
            String label = Integer.toString(i * gYIncrement);
            if (i * gYIncrement >= 1000000) {
                float numericValue = (Utils.parseFloat(label)) / 1000000.0f;
                String formatString;
                if (numericValue > Math.floor(numericValue)) formatString = "%.1fM";
                else formatString = "%.0fM";
                // String.format uses the default locale here, so the decimal mark may be a comma.
                label = String.format(formatString, numericValue);
            } else if (i * gYIncrement >= 1000) {
                float numericValue = Utils.parseFloat(label) / 1000.0f;
                String formatString;
                if (numericValue > Math.floor(numericValue)) formatString = "%.1fk";
                else formatString = "%.0fk";

                label = String.format(formatString, numericValue);
            }
            // Pages 1 and 3 are percentages and page 6 gets an m suffix; the trailing spaces are
            // part of the label text.
            if (pageNumber == 1 || pageNumber == 3) label = label.concat("%  ");
            else if (pageNumber == 6) label = label.concat("m  ");

            yLabelArray.add(label);
        }

        return yLabelArray;
    }

    /**
     * Pads each scaled series with zeros until it reaches one past min(lastHour,
     * kExpectedSeriesLength) but never past kExpectedSeriesLength, then up to
     * kMinimumSeriesLength. Example: lastHour 9 and a 5-entry series, with a larger
     * kExpectedSeriesLength, give 10 entries. Series only grow, in place, so a later call from
     * setLastHour extends them as the hour advances.
     */
    private void padArraysToCount() {
        for (List<Float> array : combinedArrayNormalized) {
            int padTo = Math.min(lastHour, kExpectedSeriesLength);
            int count = array.size();

            while (count <= padTo && count < kExpectedSeriesLength) {
                array.add(0.0f);
                count += 1;
            }
            while (count < kMinimumSeriesLength) {
                array.add(0.0f);
                count += 1;
            }
        }
    }

    /**
     * Colours the current labels in the graph colour and formats data.getCurrent(): a fraction of
     * exactly "0" is dropped, so "45.0" becomes "45" while "45.00" stays as it is.
     */
    private void configCurrentAmountLabelForSubGraph() {
        currentLabel.setTextColor(graphColor);
        currentAmountLabel.setTextColor(graphColor);

        String currentLabelText = data.getCurrent();
        if(currentLabelText != null) {
            String[] splitByDecimal = currentLabelText.split("\\.");
            if(splitByDecimal.length > 1 && "0".equals(splitByDecimal[1])){
                currentLabelText = splitByDecimal[0];
            }
            // Pages 1 and 3 append a percent sign, page 6 keeps the text, and the rest round to a
            // whole number, so "123.6" shows as 124.
            if (pageNumber == 1 || pageNumber == 3)
                currentLabelText = currentLabelText.concat("%");
            else if (pageNumber != 6)
                currentLabelText = String.format("%d", Math.round((Utils.parseFloat(currentLabelText))));
        }

        currentAmountLabel.setText(currentLabelText);
    }

    /**
     * Sets the change figure for sub-graph i, 0 to 3. Pages 4 and 5 show the average string as
     * given; the rest show the absolute percentage change whose key is picked by i, with index 3
     * reusing the last-year key.
     */
    private void configChangeAmountLabelForSubGraph(int i) {
        String changeString = "";
        float changeAmount = 0.0f;

        switch (pageNumber) {
            case 4:
            case 5:
                changeString = data.getAverage();
                break;
            default:
                String[] changeAmountName = {"fcst_pct_cng", "lw_pct_cng", "ly_pct_cng", "ly_pct_cng"};
                // intValue truncates toward zero before formatting, so "-7.8" becomes -7 and shows
                // as "7%"; the sign is carried by the colour, the arrow or, on page 3, by
                // configChangeLabelForSubgraph.
                changeAmount = Float.valueOf(Utils.parseFloat(data.getAmtValue(changeAmountName[i]))).intValue();
                changeString = String.format("%.0f", Math.abs(changeAmount));
                changeString = changeString.concat("%");
        }

        changeAmountLabel.setVisibility(View.VISIBLE);
        changeAmountLabel.setText(changeString);

        // On pages 0 and 2 a drop is red, on pages 1 and 6 a rise is red, and zero is green on all
        // four. Pages 4 and 5 keep changeAmount at 0 and, like page 3, take the graph colour.
        switch (pageNumber) {
            case 0:
            case 2:
                changeAmountLabel.setTextColor((changeAmount < 0) ? context.getResources().getColor(R.color.graph_red) : context.getResources().getColor(R.color.graph_green));
                break;
            case 1:
            case 6:
                changeAmountLabel.setTextColor((changeAmount > 0) ? context.getResources().getColor(R.color.graph_red) : context.getResources().getColor(R.color.graph_green));
                break;
            default:
                changeLabel.setTextColor(graphColor);
                changeAmountLabel.setTextColor(graphColor);
                break;
        }
    }

    /**
     * Arrows appear only on pages 0, 1, 2 and 6, using the same truncated change value as the
     * amount label; a zero change shows a green up arrow on pages 0 and 2 and a green down arrow
     * on pages 1 and 6.
     */
    private void configChangeDirectionImageViewForSubGraph(int subGraph) {
        boolean hasChangeImage = ((pageNumber <= 2) || (pageNumber == 6)) ? true : false;

        if (!hasChangeImage) {
            changeDirectionImageView.setVisibility(View.INVISIBLE);
        } else {
            int changeAmount;
            String[] changeAmountName = {"fcst_pct_cng", "lw_pct_cng", "ly_pct_cng", "ly_pct_cng"};
            changeAmount = Float.valueOf(Utils.parseFloat(data.getAmtValue(changeAmountName[subGraph]))).intValue();

            switch (pageNumber) {
                case 0:
                case 2:
                    changeDirectionImageView.setImageResource((changeAmount < 0) ? R.drawable.graph_red_down : R.drawable.graph_green_up);
                    changeDirectionImageView.setVisibility(View.VISIBLE);
                    break;
                case 1:
                case 6:
                    changeDirectionImageView.setImageResource((changeAmount > 0) ? R.drawable.graph_red_up : R.drawable.graph_green_down);
                    changeDirectionImageView.setVisibility(View.VISIBLE);
                    break;
                default:
                    changeDirectionImageView.setVisibility(View.INVISIBLE);
                    break;
            }
        }
    }

    /**
     * Must run after configChangeAmountLabelForSubGraph: on page 3 it adds a sign to the text that
     * method set, so -7.8 ends as "-7%" and 0 stays "0%". On pages 4 and 5 it shows the change
     * caption, which is hidden on every other page.
     */
    private void configChangeLabelForSubgraph(int i) {
        changeLabel.setVisibility(View.INVISIBLE);

        if ((pageNumber >= 3) && (pageNumber <= 5)) {
            if (pageNumber == 3) {
                String[] changeAmountName = {"fcst_pct_cng", "lw_pct_cng", "ly_pct_cng", "ly_pct_cng"};
                int changeAmount = Float.valueOf(Utils.parseFloat(data.getAmtValue(changeAmountName[i]))).intValue();

                String newString = "";

                if (changeAmount < 0)
                    newString = "-";
                else if (changeAmount > 0)
                    newString = "+";
                CharSequence changeString = changeAmountLabel.getText();

                if (changeString != null)
                    newString = newString.concat(changeString.toString());

                changeAmountLabel.setText(newString);

            } else
                changeLabel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Draws sub-graph i: 0 to 2 show today's bars with the chosen comparison as a line, 3 shows
     * the trend. Old plots are removed by identifier first, so repeated calls replace plots rather
     * than stack them.
     */
    private void showSubGraph(int i) {
        List<Float> graphData = combinedArrayNormalized.get(i);
        // Forecast (0) is dotted, last week and last year (1 and 2) are solid; the type goes
        // unused for the trend.
        GraphPlot.GraphPlotType plotType = GraphPlot.GraphPlotType.GRAPH_PLOT_TYPE_LINE_DOTTED;
        if (i > 0 && i < 3) {
            plotType = GraphPlot.GraphPlotType.GRAPH_PLOT_TYPE_LINE_SOLID;
        }
        for (int j = 0; j < 4; j++) {
            Button button = buttonLabelArray[j];
            button.setTextColor((j == i) ? context.getResources().getColor(R.color.label_yellow) : graphColor);
        }
        graph.removePlotWithIdentifier("bar");
        graph.removePlotWithIdentifier("dotted-line");
        graph.removePlotWithIdentifier("mixed-trend");
        graph.removeGraphHighlight();

        // Configure labels
        if (i < 3) {
            // One label per entry of the padded forecast series, starting at startHour.
            graph.xAxisLabels = xAxisLabelsStartingAt(startHour, combinedArrayNormalized.get(0).size());
            graph.yAxisLabels = yAxisLabelsWithIncrement(graphYIncrement, graphYLabelCount);

            // Today's series (index 3) is always the bar plot, shaded by the ranges from
            // createHighlightSections.
            PlotConfiguration barConfig = new PlotConfiguration.Builder("bar", GraphPlot.GraphPlotType.GRAPH_PLOT_TYPE_BAR, combinedArrayNormalized.get(3))
                    .setPlotColor(graphColor)
                    .setHighlightedSections(createHighlightSections())
                    .build();
            graph.addPlot(barConfig);

            GraphPlot barPlot = graph.plotForIdentifier("bar");

            // A zero lastHour hides the live marker and pauses its animation; otherwise the marker
            // index comes from the fragment's getMaxLastHour rather than this graph's own
            // lastHour.
            if (lastHour != 0) {
                barPlot.liveIndicatorIndex = ((MainFragment) mFragment).getMaxLastHour();
                barPlot.showLiveIndicator = true;
                barPlot.resumeAnimation();
            } else {
                barPlot.showLiveIndicator = false;
                barPlot.pauseAnimation();
            }

            PlotConfiguration dottedLineConfig = new PlotConfiguration.Builder("dotted-line", plotType, graphData)
                    .setPlotColor(context.getResources().getColor(R.color.graph_yellow))
                    .build();
            graph.addPlot(dottedLineConfig);

            graph.setPlotVisibility(false, "dotted-line", false);
            graph.setPlotVisibility(true, "dotted-line", true);

            // Labels are set before the redraw; with an upgrade message they are hidden again
            // afterwards, along with the graph highlight.
            setLabelsForSubgraph(i);

            graph.redraw();

            if (showUpgradeMessage != 0) {
                graph.removeGraphHighlight();
                changeAmountLabel.setVisibility(View.INVISIBLE);
                changeLabel.setVisibility(View.INVISIBLE);
                changeDirectionImageView.setVisibility(View.INVISIBLE);
                currentLabel.setVisibility(View.INVISIBLE);
                currentAmountLabel.setVisibility(View.INVISIBLE);
            }
        } else {
            // draw trend graph
            graph.xAxisLabels = new ArrayList<>(Arrays.asList(Localization.getLocalizedString("app.6w"), "", "", "", Localization.getLocalizedString("app.4w"), "", "", "", "-" + Localization.getLocalizedString("app.2w"), "", "", "", Localization.getLocalizedString("app.now"), "", "", Localization.getLocalizedString("app.2w")));
            graph.yAxisLabels = yAxisLabelsWithIncrement(graphTrendsYIncrement, graphTrendsYLabelCount);

            PlotConfiguration mixedTrendConfig = new PlotConfiguration.Builder("mixed-trend", GraphPlot.GraphPlotType.GRAPH_PLOT_TYPE_LINE_MIXED_TREND, trendArrayNormalized)
                    .setPlotColor(graphColor)
                    .build();
            graph.addPlot(mixedTrendConfig);

            graph.redraw();

            // Change figures are always hidden on the trend sub-graph.
            changeAmountLabel.setVisibility(View.INVISIBLE);
            changeLabel.setVisibility(View.INVISIBLE);
            changeDirectionImageView.setVisibility(View.INVISIBLE);

            if (showUpgradeMessage == 1) {
                currentLabel.setVisibility(View.INVISIBLE);
                currentAmountLabel.setVisibility(View.INVISIBLE);
            }
        }

        // Recorded last, so onClick can skip a redraw of the same sub-graph.
        currentGraph = i;
    }

    /**
     * Builds shaded ranges over bar indices, where index 0 is startHour. From a start at noon or
     * later, the first range runs up to the index of hour 18 and a second covers the tail:
     * startHour 14 gives 0 to 4, then size-2 to size; startHour 12 gives only 0 to 6, since the
     * second range is empty. Before noon one range starts at the index of hour 12: startHour 6
     * gives 6 to 12. The boolean is true only when a range spans six indices.
     */
    private List<HighlightSection> createHighlightSections() {
        List<Float> graphData = combinedArrayNormalized.get(3);
        List<HighlightSection> highlights = new ArrayList<>();

        if (startHour >= 12) {
            int startIndex = 0;
            int endIndex = 6 - (startHour - 12);

            if (endIndex > 0) {
                highlights.add(new HighlightSection(startIndex, endIndex, (endIndex - startIndex) == 6, highlightColor));
            }

            startIndex = graphData.size() - (6 - endIndex);
            endIndex = Math.min(graphData.size(), startIndex + 6);

            if (startIndex != endIndex) {
                highlights.add(new HighlightSection(startIndex, endIndex, (endIndex - startIndex) == 6, highlightColor));
            }

        } else {
            int startIndex = 12 - (startHour % 12);
            int endIndex = startIndex + 6;

            highlights.add(new HighlightSection(startIndex, endIndex, (endIndex - startIndex) == 6, highlightColor));
        }

        return highlights;
    }

    /**
     * Routine to update the last hour for this graph
     *
     * @param newLastHour The new hour you want set.
     */
    public void setLastHour(int newLastHour) {
        // Must follow parseGraphData, which builds the series this pads and redraws; the selected
        // sub-graph is kept, or 0 is shown when none is recorded.
        lastHour = newLastHour;
        padArraysToCount();

        int j = (currentGraph != -1) ? currentGraph : 0;
        currentGraph = -1;
        showSubGraph(j);
    }

    @Override
    protected void parseGraphData(GraphTypeResponse response, String archiveStoreName, boolean compareLastHour) {
        data = response.getGraphResponse();

        // Missing fields in the response default to 0.
        showUpgradeMessage = response.getShowUpgradeMessage() == null ? 0 : response.getShowUpgradeMessage().intValue();
        lastHour = data.getLastHour() == null ? 0 : data.getLastHour().intValue();
        startHour = data.getStartHour() == null ? 0 : data.getStartHour().intValue();
        threshold = data.getThreshold() == null ? 0 : data.getThreshold().floatValue();

        List<Float> forecastArray = data.getForecast();
        List<Float> lastWeekArray = data.getLastWeek();
        List<Float> lastYearArray = data.getLastYear();
        List<Float> todayArray = data.getToday();
        List<Float> trendArray = data.getTrend();

        // Future trend values are appended after the past ones, so the trend plot reads past then
        // future as one list.
        trendArray.addAll(data.getFutureTrend());

        // Derived from today's raw series before truncateZeroes runs.
        lastHour = lastHourBasedOnArray(todayArray);

        // The cached redraw in loadGraphData passes false and skips this step; with true, the
        // fragment's compareLastHour decides the final value, given the archived store name.
        if (compareLastHour)
            lastHour = ((MainFragment) mFragment).compareLastHour(lastHour, archiveStoreName);

        // This order fixes the sub-graph indices: 0 forecast, 1 last week, 2 last year, 3 today.
        combinedArray = new ArrayList<>();
        combinedArray.add(forecastArray);
        combinedArray.add(lastWeekArray);
        combinedArray.add(lastYearArray);
        combinedArray.add(todayArray);

        truncateZeroes();

        // All four hourly series share one y scale so bars and lines line up; getGraphMaxYValue
        // turns the data maximum into the axis top.
        int maxValue = getMaxValueFromCombine();
        int graphYMaxValue = getGraphMaxYValue(maxValue);

        List<Float> forecastArrayNormalized = normalizedGraphValuesInArray(combinedArray.get(0), graphYMaxValue);
        List<Float> lastWeekArrayNormalized = normalizedGraphValuesInArray(combinedArray.get(1), graphYMaxValue);
        List<Float> lastYearArrayNormalized = normalizedGraphValuesInArray(combinedArray.get(2), graphYMaxValue);
        List<Float> todayArrayNormalized = normalizedGraphValuesInArray(combinedArray.get(3), graphYMaxValue);

        //create normalized combined array
        combinedArrayNormalized = new ArrayList<List<Float>>();
        combinedArrayNormalized.add(forecastArrayNormalized);
        combinedArrayNormalized.add(lastWeekArrayNormalized);
        combinedArrayNormalized.add(lastYearArrayNormalized);
        combinedArrayNormalized.add(todayArrayNormalized);

        //pad array so they are all the same size
        padArraysToCount();

        //trend Graph
        int trendMax = Integer.MIN_VALUE;

        for (Float value : trendArray) {
            trendMax = Math.max(trendMax, value.intValue());
        }

        GraphYParams graphYParams = calculateYAxisParams(trendMax);
        graphTrendsYIncrement = graphYParams.getIncrement();
        graphTrendsYLabelCount = graphYParams.getCount();

        int graphTrendsYMaxValue = graphYParams.getMaxValue();
        trendArrayNormalized = normalizedGraphValuesInArray(trendArray, graphTrendsYMaxValue);

        // The previous selection survives new data; the first parse shows sub-graph 0.
        int j = (currentGraph != -1) ? currentGraph : 0;
        currentGraph = -1;
        showSubGraph(j);
        setElapsedTime();
        enableGraphButtons();
    }

    /**
     * Order matters: the amount label must be set before configChangeLabelForSubgraph adds its
     * sign on page 3.
     */
    private void setLabelsForSubgraph(int i) {
        configCurrentAmountLabelForSubGraph();
        configChangeDirectionImageViewForSubGraph(i);
        configChangeAmountLabelForSubGraph(i);
        configChangeDirectionImageViewForSubGraph(i);
        configChangeLabelForSubgraph(i);
    }

    @Override
    public void refreshGraph() {
        if (!isTwinGraph)
            loadGraphData();
    }

    @Override
    public void onClick(View view) {

        // Graph buttons pass their tag, 0 to 3, as the sub-graph index; the refresh button asks
        // the fragment to reload every graph, not only this one.
        switch (view.getId()) {
            case R.id.forecast_button:
            case R.id.last_week_button:
            case R.id.last_year_button:
            case R.id.trend_button:
                if ((Integer) view.getTag() != currentGraph)
                    showSubGraph((Integer) view.getTag());
                break;
            case R.id.refresh_button:
                ((MainFragment) mFragment).reloadGraphs();
            default:
                break;
        }

    }

}
