package com.dalvaren.inmotion.Graph;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dalvaren.inmotion.Api.MicrosAPIRequest;
import com.dalvaren.inmotion.Api.Response.GraphResponse;
import com.dalvaren.inmotion.Api.Response.GraphTypeResponse;
import com.dalvaren.inmotion.Api.Response.Response;
import com.dalvaren.inmotion.Api.Response.ResponseErrorHandler;
import com.dalvaren.inmotion.BaseInMotionFragment;
import com.dalvaren.inmotion.MainFragment;
import com.dalvaren.inmotion.R;
import com.dalvaren.inmotion.Stores;
import com.dalvaren.inmotion.Utilities.Localization;
import com.dalvaren.inmotion.Utilities.Utils;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * Abstract base class for the graph view controllers.
 * It contains several methods that allows the graph view controller to initialize graph, highlighted areas, axis label and refresh data.
 * It is up the the concrete subclasses to implement specific rules.
 * A new graph view controller may be created for each category of graphs
 * that needs to be calculated/handled in a different way.
 */
public abstract class GraphViewController {

    /**
     * Abstract base for graph controllers. It inflates the card layout, drives the refresh-button
     * spin while data loads, archives responses and works out y-axis scaling. Subclasses parse,
     * load and redraw the data.
     */
    protected final LinearLayout layout;
    protected final Context context;
    protected TextView elapsedTimeLabel;
    protected ImageButton refreshButton;
    protected TextView graphLabel;
    protected final int kExpectedSeriesLength;
    protected final int kMinimumSeriesLength;
    protected final int kMaxYLabelCount;
    protected float threshold;
    protected Typeface openSansConBold;
    protected Typeface ptSansNarrowBold;
    protected Typeface ptSansNarrow;

    protected int graphYLabelCount;
    protected int graphYIncrement;

    protected final BaseInMotionFragment mFragment;
    protected int graphColor;
    protected int highlightColor;
    protected Graph graph;

    protected GraphResponse data;

    public BigInteger locationId;
    public boolean isNewLocation;

    private Timer timer;
    private float angle;

    // Runnables reused for every rotation step of the refresh button
    private final Runnable mCancelTimerRunnable = new Runnable() {
        @Override
        public void run() {
            refreshButton.setRotation(0);
            refreshButton.postInvalidate();
            refreshButton.setEnabled(true);
        }
    };
    private final Runnable mSetRotationRunnable = new Runnable() {
        @Override
        public void run() {
            refreshButton.setRotation((float)Math.toDegrees(angle));
            refreshButton.postInvalidate();
        }
    };

    /**
     * Response handler that archives a successful response before it is parsed. On success and on
     * failure it stops the refresh spin.
     */
    public class GraphResponseHandler <T extends Response> extends MicrosAPIRequest.ApiResponseHandler<T> {

        public GraphResponseHandler(T responseType, ResponseErrorHandler errorHandler) {
            super(responseType, errorHandler);
        }

        @Override
        public void onSuccess(Object resultData) {
            Log.d(GraphResponseHandler.class.getSimpleName(), "onSuccess: " + ((Response) resultData).getResponseCodeDescription() + " GraphType: " + this.getResponseType().getSimpleName());
            String location = Stores.currentStore().getName();
            // The archive file is named "<response type simple name>-<store id>", so each graph
            // type keeps a separate copy per store.
            String filename = new StringBuilder(this.getResponseType().getSimpleName()).append("-").append(Stores.currentStore().getId()).toString();
            Gson gson = new Gson();
            SharedPreferences sharedPrefs = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putString("data", gson.toJson(resultData, this.getResponseType()));
            editor.putString("location", location);
            // commit() writes synchronously. A failed write is only logged, and parsing still goes
            // ahead with the fresh data.
            if (!editor.commit())
                Log.e("Archive", "Archiving failed on " + filename);
            // Fresh network data is drawn with animation.
            parseGraphData((GraphTypeResponse) resultData, location, true);
            cancelTimer(); // stop the graph refresh button animation
        }

        @Override
        public void onFailure(String errorMessage) {
            cancelTimer(); // stop the graph refresh button animation
            Log.e("GraphResponseHandler", "onFailure: " + errorMessage + " GraphType: " + this.getResponseType().getSimpleName());
        }
    }

    protected abstract void parseGraphData(GraphTypeResponse data, String location, boolean shouldAnim);

    protected abstract void loadGraphData();

    public abstract void refreshGraph();

    /**
     * Initialize a graph view controller and the layout, we want to inflate it from.
     * @param fragment        The parent fragment the view controller is created in.
     * @param parent          The layout we want to add the view controller to.
     * @param rid             The layout resource we want to add to the layout.
     * @param expectedLength  The expected length of our data arrays.
     * @param minimumLength   The minimum length our data arrays must have to draw a graph.
     * @param maxYLabelCount  The maximum amount of labels on the y-axis.
     */
    public GraphViewController(BaseInMotionFragment fragment, ViewGroup parent, int rid, int expectedLength, int minimumLength, int maxYLabelCount) {
        // Only the fragment's activity is kept as the context.
        mFragment = fragment;
        context = fragment.getInMotionActivity();
        kExpectedSeriesLength = expectedLength;
        kMinimumSeriesLength = minimumLength;
        kMaxYLabelCount = maxYLabelCount;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false, so the caller must add getLayout() to the parent itself.
        layout = (LinearLayout) inflater.inflate(rid, parent, false);

        if (layout != null) {
            ptSansNarrowBold = Utils.getTypeface(context, "fonts/ptn77f.ttf");
            openSansConBold = Utils.getTypeface(context, "fonts/opensans-condbold.ttf");
            ptSansNarrow = Utils.getTypeface(context, "fonts/ptn57f.ttf");

            elapsedTimeLabel = (TextView) layout.findViewById(R.id.elapsed_time_label);
            elapsedTimeLabel.setTypeface(ptSansNarrow);
            refreshButton = (ImageButton) layout.findViewById(R.id.refresh_button);
            refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only a MainFragment host reloads on tap. In any other fragment the button
                    // does nothing.
                    if (mFragment instanceof MainFragment) {
                        ((MainFragment) mFragment).reloadGraphs();
                    }
                }
            });

        }
    }

    /**
     * Return the threshold if it is positive, otherwise the largest graph value.
     * @param values  The array of the graph data.
     * @return        The threshold or the largest value.
     */
    protected int getMaxValue(List<Float> values) {
        // A positive threshold always wins, even when data exceeds it. Otherwise the largest value
        // is used, truncated to int, e.g. 37.9 gives 37. An empty or all-negative list gives 0.
        int maxValue;

        if (threshold > 0) {
            maxValue = (int)threshold;
        } else { // if no Threshold defined use the max graph value
            float max = 0;
            for (float value : values) {
                max = Math.max(value, max);
            }
            maxValue = (int)max;
        }
        return maxValue;
    }


    /**
     * Calculate the Y axis layout bounds for the graph.
     * The calculation proceeds from the general to the specific so that
     * there is a sliding scale of jump increments.
     *
     * @param v: the maximum data value the y-axis needs to account for
     * @return : the increment, label count and max value of the y-axis
     */
    protected GraphYParams calculateYAxisParams(float v) {


        List<Integer> increments = new ArrayList<>(Arrays.asList(
                1, 2 , 3, 4, 5,
                10, 20, 30, 40, 50,
                100, 200, 300, 400, 500,
                1000, 2000, 3000, 4000, 5000,
                10000, 20000, 30000, 40000, 50000,
                100000, 200000, 300000, 400000, 500000,
                1000000, 2000000, 3000000, 4000000, 5000000,
                10000000));

        int incrementValue = 0;
        int countValue = 0;

        // Increments are tried from smallest up, and the first one whose label count covers v is
        // taken. With kMaxYLabelCount 5: v=37 fails 1..5, then 37 < 4*10 gives increment 10, count
        // 4, max 40. v=45 fails 4*10 but passes 5*10, giving count 5, max 50.
        for (int incr : increments) {
            if (v < (kMaxYLabelCount - 1) * incr) {
                incrementValue = incr;
                countValue = (kMaxYLabelCount - 1);
                break;
            } else if (v < kMaxYLabelCount * incr) {
                incrementValue = incr;
                countValue = kMaxYLabelCount;
                break;
            }
        }

        // The axis top is always increment times label count.
        return new GraphYParams(incrementValue, countValue, incrementValue*countValue);
    }

    /**
     * Calculate graph max Y value.
     * @param maxValue  The value returned from getMaxValue of this class.
     */
    protected int getGraphMaxYValue(float maxValue) {
        // Side effect: stores the increment and label count in graphYIncrement and
        // graphYLabelCount for later axis drawing.
        GraphYParams graphYParams = calculateYAxisParams(maxValue);
        graphYIncrement = graphYParams.getIncrement();
        graphYLabelCount = graphYParams.getCount();
        return graphYParams.getMaxValue();
    }

    /**
     * Set the graph label and color it with the graphColor class variable.
     * @param string  The string value to be set to the label.
     */
    public void setGraphLabel(String string) {
        // graphLabel is never assigned in this class, so it must be set before this is called.
        graphLabel.setText(string);
        graphLabel.setTextColor(graphColor);
    }

    /**
     * Set the color of the graph.
     * @param color The color, we want to set as the active color.
     */
    public void setGraphColor(int color) {
        graphColor = color;
    }

    /**
     * Set the highlight color of the graph.
     * @param color The color, we want to set as the active color.
     */
    public void setHighlightColor(int color) {
        highlightColor = color;
    }

    public View getLayout() {
        return layout;
    }

    /**
     * Recycle the resources of the graph.
     */
    public void recycle() {
        if (graph != null)
            graph.recycle();
    }

    /**
     * Pause the animation of the graph.
     */
    public void pauseAnimation() {
        if (graph != null)
            graph.pauseAnimation();
    }

    /**
     * Resume the animation of the graph.
     */
    public void resumeAnimation() {
        if (graph != null)
            graph.resumeAnimation();
    }

    /**
     * Get rid of the data passed to the graph and remove its plots.
     */
    public void clearGraph(){
        // These three identifiers are the plot names removed here. Unlike recycle and the
        // animation methods, this does not check graph for null.
        data = null;
        graph.removePlotWithIdentifier("bar");
        graph.removePlotWithIdentifier("dotted-line");
        graph.removePlotWithIdentifier("mixed-trend");
    }

    /**
     * Normalize the values in an array by dividing them by the max value.
     * @param graphValues  The array of values, to be normalized.
     * @param max          The max value.
     * @return             The array of normalized values.
     */
    protected List<Float> normalizedGraphValuesInArray(List<Float> graphValues, int max) {
        // Builds a new list and leaves the input untouched. Division is in float, e.g. 30 with max
        // 40 gives 0.75.
        List<Float> dataArray = new ArrayList<>();
        for (float value : graphValues) {
            float normalizedValue = value / max;
            dataArray.add(normalizedValue);
        }
        return dataArray;
    }

    /**
     * This is the iteration of the timer on refresh button.
     */
    private void handleTimer() {
        // Angle is in radians. At 0.02 per 10 ms tick, one full turn takes about 314 ticks,
        // roughly 3.1 s. Once past 2π it wraps to 0.
        angle += 0.02f;
        if (angle > 2*Math.PI) angle = 0f;
        refreshButton.post(mSetRotationRunnable);
    }

    /**
     * Start animation on the refresh button.
     */
    public void startRefreshButtonAction() {
        // Disabled until the cancel runnable re-enables it, so repeated taps cannot stack reloads.
        refreshButton.setEnabled(false);
        angle = 0;
        // Any running timer is stopped first, so only one timer ever drives the rotation. It is
        // cancelled alone: cancelTimer would re-enable the button while this load runs.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        // First tick after 100 ms, then every 10 ms, on the Timer's own background thread.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                handleTimer();
            }
        }, 100, 10);
    }



    /**
     * Stop animation on the refresh button.
     */
    private void cancelTimer(){
        // The reset to 0°, the redraw and re-enabling are posted to the UI thread because this can
        // run off it.
        timer.cancel();
        refreshButton.post(mCancelTimerRunnable);
    }

    /**
     * Calculate the time since the last refresh and display it.
     */
    protected void setElapsedTime() {
        Calendar cal = Calendar.getInstance();
        long currentTime = cal.getTimeInMillis();
        // The timestamp is read as a decimal string and taken as epoch milliseconds. A double holds
        // every millisecond of it, where a float would round it by up to a minute; unparsable
        // text gives 0, as Utils.parseFloat does.
        long timestamp;
        try {
            timestamp = (long) Double.parseDouble(data.getTimeStamp().replace(",", "."));
        } catch (NumberFormatException e) {
            timestamp = 0;
        }
        // Clamped at 0 so a timestamp ahead of the device clock shows "0" rather than a negative
        // age.
        long timeElapsed = Math.max(TimeUnit.MILLISECONDS.toSeconds(currentTime - timestamp), 0);
        String time;
        // Units step from seconds (<60 s) to minutes (<1 h) to hours (<48 h, so up to 47 h) to
        // days, e.g. 50 h shows 2 days. "?" in each localized string is the number's placeholder.
        if(timeElapsed < 60){
            int sec = (int)timeElapsed;
            time = Localization.getLocalizedString("app.sAgo").replace("?", sec + "");
        } else if(timeElapsed < 60 * 60) {
            int min = (int)(timeElapsed/60);
            time = Localization.getLocalizedString("app.mAgo").replace("?", min + "");
        } else if (timeElapsed < 60 * 60 * 48) {
            int h = (int)(timeElapsed/(60*60));
            time = Localization.getLocalizedString("app.hAgo").replace("?", h + "");
        } else {
            int d = (int)(timeElapsed/(60*60*24));
            time = Localization.getLocalizedString("app.dAgo").replace("?", d + "");
        }
        elapsedTimeLabel.setText(time);
    }

    /**
     * Helper class to manage parameters required for Y axis.
     */
    public class GraphYParams {
        /**
         * Immutable result of the y-axis calculation, where maxValue = increment * count.
         */
        int mIncrement;
        int mCount;
        int maxValue;

        public GraphYParams(int mIncrement, int mCount, int maxValue) {
            this.mIncrement = mIncrement;
            this.mCount = mCount;
            this.maxValue = maxValue;
        }

        public int getIncrement() {
            return mIncrement;
        }

        public int getCount() {
            return mCount;
        }

        public int getMaxValue() {
            return maxValue;
        }
    }
}
