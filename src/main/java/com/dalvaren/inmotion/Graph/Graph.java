/*
 * Draws a chart view with a horizontal axis line, y labels stacked down the left edge, x labels
 * along the bottom and a set of plots keyed by identifier. The plots are drawn into an offscreen
 * bitmap that covers the area right of the label margin and above the bottom margin. The isCached
 * flag lets onDraw reuse that bitmap until redraw, resumeAnimation, bitmap reallocation or a plot
 * that is still fading clears it. Each onDraw recomputes the left margin from the widest y label
 * and rebuilds the bitmap when the margin changes.
 */
package com.dalvaren.inmotion.Graph;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.dalvaren.inmotion.R;
import com.dalvaren.inmotion.Utilities.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Graph extends View
{
    public enum XLabelAlignment {
        RIGHT,
        CENTER,
        LEFT
    }

    /**
     * Display density, used to turn dp sizes into pixels: at density 2.0 the font is 24 px and the
     * axis line is 4 px.
     */
    private final float scale;
    private final float kXAxisPaddingLeft;
    private final float kYAxisPaddingBottom;
    private final float fontSize;
    private final int axisColor;
    private final int axisFontColor;
    private final Typeface axisFont;
    private final float axisLineWidth;
    private final List<HighlightSection> highlightSections;
    private final int timeSpanHighlightColor;
    private final Paint graphPaint;
    private final Paint labelPaint;
    private final float marginBottom;
    /**
     * Keyed by the plot configuration's identifier, so a second addPlot with the same identifier
     * replaces the earlier entry.
     */
    private final Map<String, GraphPlot> graphPlots;
    public List<String> yAxisLabels;
    public List<String> xAxisLabels;
    /**
     * While true, onDraw copies plotBitmap onto the view without asking the plots to draw again.
     */
    boolean isCached = false;
    private final int backgroundColor;
    /**
     * Width in pixels of the widest y label, recomputed on every onDraw; the plot area starts this
     * far right plus kXAxisPaddingLeft.
     */
    private float marginLeft;
    private Bitmap plotBitmap;
    private Canvas plotCanvas;
    private XLabelAlignment alignment = XLabelAlignment.LEFT;

    public Graph(Context context, AttributeSet attrs) {
        super(context, attrs);

        scale = context.getResources().getDisplayMetrics().density;

        kXAxisPaddingLeft = 2.0f * scale;
        kYAxisPaddingBottom = 1.0f * scale;

        fontSize = 12 * scale;

        backgroundColor = Color.argb(255, 240, 234, 221);

        graphPlots = new HashMap<>();

        axisLineWidth = 2.0f * scale;

        axisFont = Utils.getTypeface(context, "fonts/ptn57f.ttf");

        axisColor = context.getResources().getColor(R.color.light_gray);
        axisFontColor = Color.rgb(57, 93, 129);

        timeSpanHighlightColor = context.getResources().getColor(R.color.graph_background_brown);
        highlightSections = new ArrayList<>();

        labelPaint = new Paint();
        labelPaint.setTypeface(this.axisFont);
        labelPaint.setTextSize(fontSize);

        graphPaint = new Paint();
        graphPaint.setAntiAlias(true);

        Paint.FontMetrics fm = labelPaint.getFontMetrics();
        // Full line height of the label font, reserved below the axis line for the x labels.
        marginBottom = fm.bottom - fm.top;

        xAxisLabels = new ArrayList<String>();
        yAxisLabels = new ArrayList<String>();
    }

    /**
     * After this call plotBitmap is null, so onDraw draws only the axis and labels until
     * onSizeChanged or a margin change allocates a new bitmap.
     */
    public void recycle() {
        if (plotBitmap != null) {
            plotBitmap.recycle();
            plotBitmap = null;
        }

        if (graphPlots != null) {
            for (Map.Entry<String, GraphPlot> entry : graphPlots.entrySet()) {
                entry.getValue().recycle();
            }
        }
        plotCanvas = null;
    }

    public void pauseAnimation() {
        if (graphPlots != null) {
            for (Map.Entry<String, GraphPlot> entry : graphPlots.entrySet()) {
                entry.getValue().pauseAnimation();
            }
        }
    }

    public void resumeAnimation() {
        isCached = false;

        if (graphPlots != null) {
            for (Map.Entry<String, GraphPlot> entry : graphPlots.entrySet()) {
                entry.getValue().resumeAnimation();
            }

            invalidate();
        }
    }

    /**
     * The bitmap spans the view minus the margins, with each margin truncated to int: for width
     * 400, marginLeft 30.5 and padding 2 it is 400 - 32 = 368 px wide.
     */
    void reallocatePlotBitmap() {
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }

        if (plotBitmap != null) {
            plotBitmap.recycle();
            plotBitmap = null;
        }

        try{
            plotBitmap = Bitmap.createBitmap(getWidth() - (int) (marginLeft + kXAxisPaddingLeft),
                    getHeight() - (int) (marginBottom + axisLineWidth),
                    Bitmap.Config.ARGB_8888);
        } catch (IllegalArgumentException ex) {
            Log.e(Graph.class.getSimpleName(), ex.getMessage());
            ex.printStackTrace();
        }

        // Bitmap creation fails when the plot area has no positive size. A new bitmap is blank, so
        // the plots are drawn into it again.
        if (plotBitmap != null) {
            plotCanvas = new Canvas(plotBitmap);
            isCached = false;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The plot area follows the view's size, whatever the y labels are.
        reallocatePlotBitmap();
    }

    public void redraw() {
        isCached = false;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Clears the canvas first; the DST_OVER fill at the end then paints the background colour
        // only behind what was drawn.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        if (yAxisLabels != null) {
            float oldML = marginLeft;
            marginLeft = calculateMarginLeft();
            if (marginLeft != oldML) {
                reallocatePlotBitmap();
            }
        }

        drawAxis(canvas);
        drawLabels(canvas);

        if (plotBitmap != null) {
            if (!isCached) {
                isCached = true;
                plotCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                // Later entries are drawn over earlier ones, and a plot whose identifier is not in
                // this list is never drawn.
                String[] plotDrawOrder = { "bar", "dotted-line", "mixed-trend" };

                for (String identifier : plotDrawOrder) {
                    if (graphPlots.containsKey(identifier)) {
                        GraphPlot plot = graphPlots.get(identifier);
                        plot.draw(plotCanvas, graphPaint);

                        // A fading plot keeps the cache invalid, so the next onDraw draws all
                        // plots into the bitmap again.
                        if (plot.fading) {
                            isCached = false;
                        }
                    }
                }

                // Restores full opacity on the shared paint so the bitmap is copied at full
                // strength, whatever alpha the paint holds after plot drawing.
                graphPaint.setAlpha(255);
            }

            canvas.drawBitmap(plotBitmap, marginLeft + kXAxisPaddingLeft, 0.0f, graphPaint);

            GraphPlot plot = graphPlots.get("bar");
            if (plot != null) {
                // The live indicator is drawn straight onto the view canvas at the plot offset, so
                // it is drawn on every frame and never cached.
                plot.drawLiveIndicator(canvas, graphPaint, (int) (marginLeft + kXAxisPaddingLeft));
            }
        }

        canvas.drawColor(backgroundColor, PorterDuff.Mode.DST_OVER);
    }

    void drawAxis(Canvas canvas) {
        graphPaint.setStrokeWidth(axisLineWidth);
        graphPaint.setColor(axisColor);

        canvas.drawLine(marginLeft + kXAxisPaddingLeft,
                getHeight() - marginBottom,
                getWidth(),
                getHeight() - marginBottom,
                graphPaint);
    }

    void drawLabels(Canvas canvas) {
        labelPaint.setColor(axisFontColor);

        // Splits the plot height evenly among the y labels: a height of 300, marginBottom 20 and
        // axis width 4 give 276 / 4 labels = 69 px each.
        float yIncrement = (getHeight() - marginBottom - axisLineWidth) / yAxisLabels.size();

        for (int i = 0; i < yAxisLabels.size(); i++) {
            String label = yAxisLabels.get(i);
            float xLoc = marginLeft - labelPaint.measureText(label);
            // Index 0 goes lowest and the last label goes at the top: with 4 labels, i = 3 puts
            // the baseline at 0 * 69 plus the text size.
            float yLoc = (yAxisLabels.size() - i - 1) * yIncrement + labelPaint.getTextSize();
            canvas.drawText(label, xLoc, yLoc, labelPaint);
        }

        // Each x label gets an equal slot across the plot width, and LEFT alignment places it at
        // the start of that slot.
        float xIncrement = (getWidth() - marginLeft - kXAxisPaddingLeft) / xAxisLabels.size();

        for (int i = 0; i < xAxisLabels.size(); i++) {
            String label = xAxisLabels.get(i);
            float xLoc = marginLeft + kXAxisPaddingLeft + i * xIncrement;
            float labelWidth = labelPaint.measureText(label);

            if (alignment == XLabelAlignment.CENTER) {
                xLoc += xIncrement / 2.0f - labelWidth / 2;
            }
            else if (alignment == XLabelAlignment.RIGHT) {
                xLoc += xIncrement - labelWidth;
            }

            // Shifts a label that would spill past the right edge back so that it ends exactly at
            // the view's width.
            if (xLoc + labelWidth > getWidth()) xLoc = getWidth() - labelWidth;

            // Puts the baseline at the font's bottom extent above the view's bottom, so descenders
            // stay inside the view.
            float yLoc = getHeight() - labelPaint.getFontMetrics().bottom;
            canvas.drawText(label, xLoc, yLoc, labelPaint);
        }
    }

    public GraphPlot plotForIdentifier(String identifier) {
        return graphPlots.get(identifier);
    }

    public void addPlot(PlotConfiguration plotConfig)
    {
        // The configuration gets its parent view and scale before GraphPlot is built from it.
        plotConfig.setParentView(this);

        plotConfig.setScale(scale);

        GraphPlot graphPlot = new GraphPlot(getContext(), plotConfig);

        graphPlots.put(plotConfig.getIdentifier(), graphPlot);

        // A new plot is faded in right away without animation.
        setPlotVisibility(true, plotConfig.getIdentifier(), false);
    }

    /*
    Removes the highlighted area.
     */
    public void removeGraphHighlight() {
        highlightSections.clear();
        invalidate();
    }

    public void removePlotWithIdentifier(String identifier) {
        // Does not invalidate, so the removed plot stays in the cached bitmap until the next
        // redraw.
        GraphPlot plot = graphPlots.remove(identifier);
        if (plot != null) plot.recycle();
    }

    public void setPlotVisibility(boolean visible, String identifier, boolean animated) {
        GraphPlot plot = graphPlots.get(identifier);

        // The identifier must already have a plot from addPlot, because the lookup result is used
        // without a null check.
        if (visible) plot.fadeIn(this, animated);
        else plot.fadeOut(this, animated);
    }

    /**
     * Returns the widest y label width in pixels; a null or empty list gives 0.
     */
    float calculateMarginLeft() {
        float maxLength = 0;

        if (yAxisLabels == null) {
            return 0;
        }
        else {
            for (String s : yAxisLabels) {
                float width = labelPaint.measureText(s);

                if (width > maxLength) {
                    maxLength = width;
                }
            }
        }

        return maxLength;
    }

    public void setXLabelAlignment(XLabelAlignment newValue) {
        alignment = newValue;
    }
}
