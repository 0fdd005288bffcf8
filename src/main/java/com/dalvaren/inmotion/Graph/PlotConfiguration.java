/*
 * Collects what one plot needs (identifier, plot type, data points, per-point colors, plot color,
 * highlight sections and bar-end style) through the Builder, whose build() passes its fields to
 * the private constructor. Per-point colors end up either as a list matching the data size given
 * to setPointColors or as copies of the plot color. Scale and parent view stay mutable and are set
 * on the built object afterwards.
 */
package com.dalvaren.inmotion.Graph;

import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * To plot a graph line/bar all necessary details should be packed into this object.
 * This uses a builder type process where the properties of a plot graph are finalized
 * locally and then given to actual {@link GraphPlot} to plot the graph.
 *
 */
public class PlotConfiguration {

    private List<HighlightSection> mHighLightedSections;
    private final List<Float> mGraphDataList;
    private List<Integer> mGraphColorList;
    private final String identifier;

    private final GraphPlot.GraphPlotType mType;

    private final int mPlotColor;

    private final boolean mIsRoundedBarEndsInGraph;

    private float mScale;

    private View mParent;

    private PlotConfiguration(String identifier, GraphPlot.GraphPlotType graphPlotType,
                             List<Float> graphList, List<Integer> graphColorList, int plotColor, boolean mIsRoundedBarEndsInGraph) {
        this.identifier = identifier;
        this.mType = graphPlotType;
        this.mGraphDataList = graphList;
        this.mPlotColor = plotColor;
        // An empty list means no per-point colors were accepted; for example three data points
        // with plot color c give the immutable list [c, c, c].
        if(!graphColorList.isEmpty()) {
            this.mGraphColorList = graphColorList;
        } else {
            this.mGraphColorList = Collections.nCopies(graphList.size(),mPlotColor);
        }
        this.mIsRoundedBarEndsInGraph = mIsRoundedBarEndsInGraph;
    }

    public List<HighlightSection> getHighlightedSections() {
        return mHighLightedSections;
    }

    public List<Float> getDataPoints(){
        return mGraphDataList;
    }

    public List<Integer> getPointColors(){
        return mGraphColorList;
    }

    public GraphPlot.GraphPlotType getPlotType(){
        return mType;
    }

    /**
     * Returns the same plot color as getGraphColor.
     */
    public Integer getPulseCircleColor() {
        return mPlotColor;
    }

    public Integer getGraphColor() {
        return mPlotColor;
    }

    /**
     * Identifier which uniquely identifies the plot.
     * @return Identification tag for a plot.
     */
    public String getIdentifier() {
        return identifier;
    }

    public View getParentView() {
        return mParent;
    }

    public void setParentView(View graphView) {
        this.mParent = graphView;
    }

    /**
     * Zero until setScale is called after build.
     */
    public float getScale() {
        return mScale;
    }

    public void setScale(float scale) {
        this.mScale = scale;
    }

    public boolean isRoundEndBars() {
        return mIsRoundedBarEndsInGraph;
    }

    public static class Builder {
        private String mIdentifier;
        private GraphPlot.GraphPlotType mType;

        private List<Float> mDataPoints;
        private List<Integer> mColors;

        private int mPlotColor;
        private List<HighlightSection> mHighLightedSections;

        /**
         * Bars get rounded ends unless setBarGraphRoundedEnds(false) is called.
         */
        private boolean mIsRoundedBars = true;

        public Builder(String identifier,GraphPlot.GraphPlotType graphPlotType, List<Float> mGraphList) {
            this.mIdentifier = identifier;
            this.mType = graphPlotType;
            this.mDataPoints = mGraphList;
            this.mColors = new ArrayList<>();
        }

        public Builder setPointColors(List<Integer> colors) {
            // Only a non-empty list with one color per data point is kept. On a size mismatch,
            // including an empty list for non-empty data, the plot color is reset to 0, so
            // setPlotColor must come afterwards to set it. An empty list for empty data changes
            // nothing.
            if (colors.size() > 0 && colors.size() == mDataPoints.size()) {
                this.mColors = colors;
            } else if(colors.size() != mDataPoints.size()) {
                this.mPlotColor = 0;
            }
            return this;
        }

        public Builder setPlotColor(int plotColor) {
            this.mPlotColor = plotColor;
            // Overwrites every color in a list already accepted by setPointColors, writing into
            // that same list, so calling this afterwards discards the per-point colors. While the
            // list is still empty nothing is filled, and the constructor builds the colors from
            // the plot color.
            Collections.fill(this.mColors, mPlotColor);
            return this;
        }

        public Builder setHighlightedSections(List<HighlightSection> list) {
            this.mHighLightedSections = list;
            return this;
        }

        public Builder setBarGraphRoundedEnds(boolean isBarGraphRoundedEnds) {
            this.mIsRoundedBars = isBarGraphRoundedEnds;
            return this;
        }

        public PlotConfiguration build() {
            // The data and color lists are handed over without copying. Highlight sections stay
            // null unless they were set.
            PlotConfiguration config = new PlotConfiguration(mIdentifier, mType,
                    mDataPoints, mColors, mPlotColor, mIsRoundedBars);
            //This is not mandatory
            config.mHighLightedSections = mHighLightedSections;
            return config;
        }
    }

}
