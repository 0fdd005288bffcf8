package com.dalvaren.inmotion.Graph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.Pair;
import android.util.SparseArray;
import android.view.View;

import com.dalvaren.inmotion.R;
import com.dalvaren.inmotion.Utilities.Utils;

/**
 * Draws a single plot of a graph's data points.
 * 
 */
public class GraphPlot {

	/**
     * An enumeration of the types of graph plots
     */	
	public enum GraphPlotType {
	    GRAPH_PLOT_TYPE_BAR, // a bar graph
	    GRAPH_PLOT_TYPE_LINE_SOLID, // a line graph
	    GRAPH_PLOT_TYPE_LINE_DOTTED, // a dotted line graph
	    GRAPH_PLOT_TYPE_LINE_MIXED_TREND // a line graph representing a trend or forecast
	}

	// the alpha to render the graph at.  This value can be toggled to 'fade in' this graph plot
	private float alpha;
	
	// whether or not this graph plot is currently fading
	boolean fading = false;
	
	// the associated plot configuration
	private PlotConfiguration mConfig;
	
    // the bar rect parameters
    private float barWidth;
    private float barCapRadius;
    private float barSpacing;
    
	// the line graph horizontal positioning of points
	private float pointSpacing;
	private float pointOffset;
	
	// the height of the canvas the graph plot is being drawn into
    private float plotHeight;

    // The width of a path or line
    private final float lineWidth;
    
    // the number of points that comprise the "trend" or "forecast" section of a line graph
    private final int numTrendForecastPoints;
        
    // Indicates the index of the data point to show as "current"
    public boolean showLiveIndicator;
    public int liveIndicatorIndex;
    
    // The color to use when drawing lines for the trend portion of a line graph 
    private final int trendForecastLineColor;

    // The color to use for negative values (for bar graphs)
    private final int negativeValueColor;
    
    private final int shadowColor;
    
    // The pulsing circle drawn at the "live" data point
    private final GraphPlotPulseCircle pulseCircle;
        
    // the Canvas upon which this GraphPlot will be rendered
    private Canvas canvas;
    
    // the paint to use when drawing
    private Paint paint;
    
    /**
     * GraphPlot Constructor using the given configuration
     * 
     * @param config The PlotConfiguration to use in constructing this GraphPlot
     */
    @SuppressWarnings("deprecation")
    public GraphPlot(Context context, PlotConfiguration config) {
    	this.mConfig = config;
    	this.alpha = 1.0f;
    	this.lineWidth = 4 * mConfig.getScale();
    	this.numTrendForecastPoints = 2;
    	this.showLiveIndicator = false;
    	this.liveIndicatorIndex = 0;
    	
    	this.trendForecastLineColor = context.getResources().getColor(R.color.graph_yellow);
    	this.negativeValueColor = context.getResources().getColor(R.color.graph_red);    	
    	this.shadowColor = context.getResources().getColor(R.color.light_gray);
    	// The blue colour is replaced at once by the colour from the configuration.
    	this.pulseCircle = new GraphPlotPulseCircle(mConfig.getParentView(), Color.BLUE); 
    	this.pulseCircle.setColor(mConfig.getPulseCircleColor());
    }

    /**
     * Calculates the bar and point dimensions for the given width
     * @param viewWidth
     *        The width of the View receiving this GraphPlot
     */
    private void setupGraphVariables(float viewWidth)
    {
        // Order matters: the cap radius and point offset read barWidth, and point spacing reads
        // both barWidth and barSpacing, so those two must be set first.
        setBarSpacing(viewWidth);
        setBarWidth(viewWidth);
        setBarCapRadius();
        setPointOffset();
        setPointSpacing(viewWidth);
    }

    /**
     * Sets the bar spacing for a bar chart
     */
    private void setBarSpacing(float viewWidth)
    {
        // Bars and gaps fill the whole width: n bars of 6 units plus n-1 gaps of 1 unit make 7n-1
        // units. For example, a width of 690 with 10 points gives a spacing of 10 and a bar width
        // of 60, and 10*60 + 9*10 = 690.
        this.barSpacing = ((viewWidth) / (((7.0f * mConfig.getDataPoints().size()) - 1.0f)));
    }

    /**
     * Sets the radius of the rounded bar caps.
     */
    private void setBarCapRadius()
    {
        this.barCapRadius = this.barWidth / 2.0f;
    }

    /**
     * Sets the bar width for a bar chart
     */
    private void setBarWidth(float viewWidth)
    {
        this.barWidth = ((6.0f * viewWidth) / (((7.0f * mConfig.getDataPoints().size()) - 1.0f)));
    }

    /**
     * Sets the point offset to half the bar width.
     */
    private void setPointOffset()
    {
        this.pointOffset = this.barWidth / 2.0f;
    }

    /**
     * Sets the horizontal spacing for a line chart
     */
    private void setPointSpacing(float viewWidth)
    {

        if(mConfig.getPlotType() == GraphPlotType.GRAPH_PLOT_TYPE_LINE_MIXED_TREND) {
            // The trend graph puts the first point at x=0 and the last at viewWidth. For example,
            // 7 points over 600 gives a spacing of 100.
            this.pointSpacing = viewWidth / (mConfig.getDataPoints().size() - 1);
        } else {
            // Combined with pointOffset (half a bar), this puts each line point over the centre of
            // the matching bar slot.
            this.pointSpacing = this.barWidth + this.barSpacing;
        }
    }
    
    /**
     * Generates a SparseArray of Boolean-Integer pairs, indicating, for the associated index, whether
     * or not the datapoint corresponding to that index should be highlighted, and, if so, which color.
     */
    private SparseArray<Pair<Boolean, Integer>> arrayOfHighlights() {
        SparseArray<Pair<Boolean, Integer>> intervals = new SparseArray<Pair<Boolean, Integer>>();

        // create a default entry for each index
        for(int i = 0; i < mConfig.getDataPoints().size(); ++i) {
            // Every index below the data size gets an entry, so highlights.get(i) never returns
            // null for a data index.
            intervals.put(i, new Pair<Boolean, Integer>(false, -1));
        }
        
        // assign highlight values to each section according to the configuration
        if (mConfig.getHighlightedSections() != null) {
            
        	for(HighlightSection section : mConfig.getHighlightedSections()) {
        		
                // start is inclusive and end is exclusive. Where sections overlap, a later section
                // overwrites the colour of an earlier one.
                int startIndex = section.start;
                int stopIndex = section.end;
                
                // for every index in that section, assign it to having a highlight color
                for(int i = startIndex; i < stopIndex; ++i) {
                    intervals.put(i, new Pair<Boolean, Integer>(true, section.getHighlightColor()));
                }
            }
        }
        
        return intervals;
    }

    private void drawBarGraph()
    {
        SparseArray<Pair<Boolean, Integer>> highlights = arrayOfHighlights();

        for (int i = 0; i < mConfig.getDataPoints().size(); i++)
        {
            // calculate the bar rect dimensions and rect object
            float x1 = i * (this.barSpacing + this.barWidth);
            // Values are fractions of the plot height. A value of 1 fills the canvas and a value
            // above 1 makes an overflowing bar.
            float y0 = mConfig.getDataPoints().get(i);
            
            // Negative values use their magnitude, so their bars also rise from the bottom; only
            // the colour marks them as negative.
            float y1 = Math.abs(y0) * this.plotHeight;
            float y2 = this.plotHeight - y1;
            float x2 = x1 + this.barWidth;
            RectF rect = new RectF(x1, y2, x2, y2 + y1);

            // if the bar height is non-zero, draw it in its desired color
            if (y0 != 0.0f) {
                
            	// If the value is negative, draw a negative value color
                if (y0 < 0) {
                    // The body colour is left on the shared paint here, and drawBar fills with
                    // whatever colour the paint holds.
                    paint.setColor(this.negativeValueColor);
                }
                
                // If this individual data point within the bar graph is highlighted, draw that color
                else if (highlights.get(i).first) {
                    paint.setColor(highlights.get(i).second);
                }
                
                // Otherwise, draw the specified point color
                else {
                    paint.setColor(mConfig.getPointColors().get(i));
                }
                
                // Clipped bars take the graph colour for their slashes unless they are negative.
                drawBar(rect, y0 < 0.0f, mConfig.getGraphColor(), mConfig.isRoundEndBars());
            }
        }
    }

    /**
     * Draw a single bar.
     * Bars taller than the canvas are cut with a pair of slashes to show that they are clipped.
     * 
     * @param rect
     *        The dimensions of the bar to be drawn
     * @param isInverted
     *        Whether the bar represents a negative value
     * @param strokeColor
     *        The color of the slashes on a clipped bar that is not inverted
     * @param isRounded
     *        Whether the bar has a rounded cap
     */
    private void drawBar(RectF rect, boolean isInverted, int strokeColor, boolean isRounded)
    {    	
        // This is true only when |value| > 1, because plotHeight equals the canvas height during
        // draw.
        boolean isFullHeightBar = rect.height() > canvas.getHeight();

        paint.setStyle(Paint.Style.FILL);

        // Draw the bar body, leaving room for the cap on rounded bars that fit the canvas
        if (!isFullHeightBar && (!isInverted || isRounded)) {
        	// On rounded bars the body is shortened by the cap radius at the capped end. The
        	// circle drawn afterwards, with radius half the bar width, then fills the rounded end
        	// and touches the original edge.
        	if (isInverted && isRounded) {
        		RectF trimmedRect = new RectF(rect.left, rect.top, rect.right, rect.bottom - (barCapRadius));
        		canvas.drawRect(trimmedRect, paint);
        	}
        	else if (isRounded) {
        		RectF trimmedRect = new RectF(rect.left, rect.top + (barCapRadius), rect.right, rect.bottom);
        		canvas.drawRect(trimmedRect, paint);
        	}
        	else {
        		canvas.drawRect(rect, paint);
        	}
        }
        else {
        	// Overflowing bars and square-ended negative bars use the full rect and get no cap.
        	canvas.drawRect(rect, paint);
        }
        
        // If the bar is taller than the canvas, cut slashes into it
        if (isFullHeightBar) {
            // Widen the cut by 1 pixel on each side of the bar
            float cut_x1 = rect.left - 1;
            // The cut is one pixel wider on each side so that no anti-aliased edge of the bar
            // survives inside the band.
            float cut_x2 = rect.right + 1;

            // The slashes extend half the bar spacing past the cut
            float slash_x1 = cut_x1 - (barSpacing / 2);
            // The slashes reach half a gap into the spacing on each side, so they stay visible
            // beyond the cleared band.
            float slash_x2 = cut_x2 + (barSpacing / 2);

            // The slashes are slanted at -15 degrees
            float radians_slash = (float) Math.toRadians(-15.0);
            // tan(-15°) ≈ -0.268, so in screen coordinates the lines rise to the right. b1 and b2
            // make the two parallel lines pass through cut_x1 at the lower and upper y, so they
            // stay slashSpace apart vertically.
            float tan_slash = (float) Math.tan(radians_slash);

            // This var is set in all branches of the if blocks below.
            float cut_y1_lower, cut_y1_upper;

            // Set the border and shallow shaded line locations 
            float slash1Distance = 15.0f * mConfig.getScale();
            float slashSpace = 5.0f * mConfig.getScale();
                  
            if (isInverted) {
                cut_y1_lower = rect.top-slash1Distance;
                cut_y1_upper = cut_y1_lower-slashSpace;
            }

            else {
                // For a bar that is not inverted, the band sits near the canvas top: at scale 1, y
                // runs from 15 to 20.
                cut_y1_upper = slash1Distance;
                cut_y1_lower = slash1Distance+slashSpace;
            }

            // solve for b; y = ax + b
            float b1 = cut_y1_lower - tan_slash * cut_x1;
            float b2 = cut_y1_upper - tan_slash * cut_x1;

            // Calculate the locations of clip and lines using 
            // equation y = ax + b
            float cut_y2_lower = tan_slash * cut_x2 + b1;
            float cut_y2_upper = tan_slash * cut_x2 + b2;

            float slash_y1_lower = tan_slash * slash_x1 + b1;
            float slash_y2_lower = tan_slash * slash_x2 + b1;

            float slash_y1_upper = tan_slash * slash_x1 + b2;
            float slash_y2_upper = tan_slash * slash_x2 + b2;

            // clip out the registration slashes and draw shaded lines
            Path clipPath = new Path();
            // This is the parallelogram between the two slanted lines, bounded by cut_x1 and
            // cut_x2.
            clipPath.moveTo(cut_x1, cut_y1_lower);
            clipPath.lineTo(cut_x1, cut_y1_upper);
            clipPath.lineTo(cut_x2, cut_y2_upper);
            clipPath.lineTo(cut_x2, cut_y2_lower);
            
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.TRANSPARENT);
            // CLEAR wipes the band to transparent on the canvas, including anything already drawn
            // beneath it, rather than painting over it.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            canvas.drawPath(clipPath, paint);
            // The xfermode must be reset, or every later draw on this paint would erase instead of
            // paint.
            paint.setXfermode(null);

            // Set stroke parameters
            paint.setStyle(Paint.Style.STROKE);
            // After this branch the paint stays in STROKE style. The next bar resets it to FILL at
            // the start of drawBar.
            paint.setStrokeWidth(lineWidth / 2f);

            // Slash Patterns
            if (isInverted) {
                paint.setColor(negativeValueColor);
            }
            else {
                paint.setColor(strokeColor);
            }


            // Draw the lines
            Path slash1Path = new Path();
            slash1Path.moveTo(slash_x1, slash_y1_lower);
            slash1Path.lineTo(slash_x2, slash_y2_lower);
            canvas.drawPath(slash1Path, paint);

            Path slash2Path = new Path();
            slash2Path.moveTo(slash_x1, slash_y1_upper);
            slash2Path.lineTo(slash_x2, slash_y2_upper);
            canvas.drawPath(slash2Path, paint);
        }
        
        // Draw the rounded cap as a circle
        else if (isRounded) {
        	float x, y;
            x = rect.left + barCapRadius;
            y = isInverted ? rect.bottom - barCapRadius : rect.top + barCapRadius;
            canvas.drawCircle(x, y, barCapRadius, paint);
        }
    }

    /**
     * Draw a solid circle in the pulse circle color within the target rect, 
     * to show a "live" data point in a bar graph
     * 
     * @param rect
     *        The outer circumference of the circle to be drawn
     */
    private void drawPulsingCircle(RectF rect)
    {
        // initial solid circle
        paint.setColor(mConfig.getPulseCircleColor());
        // The radius comes from the rect width only; the rect height affects only the centre.
        canvas.drawCircle(rect.centerX(), rect.centerY(), rect.width() / 2.0f, paint);
        
        // if necessary, initialize the pulse circle
        if (!pulseCircle.isInitialized()) {
        	// Only the first rect passed here sets the pulse geometry, because nothing shown
        	// clears the initialized flag. Later moves of the indicator do not re-seed it.
        	pulseCircle.initialize(rect);
        }
        
        // draw the pulse circle
        pulseCircle.draw(canvas, paint);
    }

    /**
     * Draw a line graph
     */
    private void drawLineGraph()
    {
        float currentX = 0.0f;
        float currentY = 0.0f;
        float currentValue = 0.0f;
        float previousValue;
        float canvasHeight = this.canvas.getHeight();
        
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(lineWidth);
        
        // The fade loops can leave alpha slightly above 1 or below 0 between steps, so it is
        // clamped into 0–255 before use.
        int lineAlpha = Math.max((int)(alpha*255), 0);
        lineAlpha = Math.min(lineAlpha, 255);
        
        paint.setColor(Color.argb(lineAlpha, Color.red(mConfig.getGraphColor()), Color.green(mConfig.getGraphColor()), Color.blue(mConfig.getGraphColor())));
        // This shadow drops half a line width below the stroke. It is cleared at the end of this
        // method so that other plots sharing the paint don't inherit it.
        paint.setShadowLayer(0.75f, 0, lineWidth / 2f, shadowColor );
        
        if (mConfig.getPlotType() == GraphPlotType.GRAPH_PLOT_TYPE_LINE_DOTTED)
        {
            Path dotPath = new Path();
            dotPath.addCircle(0, 0, lineWidth / 2f, Path.Direction.CCW);
            // Stamps a circle of diameter lineWidth every 2*lineWidth along the path, giving dots
            // separated by a one-dot gap.
            PathDashPathEffect dotEffect = new PathDashPathEffect(dotPath, lineWidth * 2f, lineWidth * 2f, PathDashPathEffect.Style.TRANSLATE);
            paint.setPathEffect(dotEffect);
            paint.setStrokeCap(Paint.Cap.ROUND);
        }
        
        paint.setStrokeJoin(Paint.Join.ROUND);    
        
        Path linePath = new Path();
        // Starting at the bottom-left corner makes the first segment rise from the baseline to the
        // first point.
        linePath.moveTo(0, canvasHeight);
        
        for (int i = 0; i < mConfig.getDataPoints().size(); i++)
        {
            previousValue = currentValue;
            // Points sit at the centres of the bar slots, so a line plot lines up with a bar plot
            // drawn over the same data.
            currentX = (i * this.pointSpacing) + this.pointOffset;
            currentValue = mConfig.getDataPoints().get(i);
            currentY = currentValue * this.plotHeight;
            currentY = canvasHeight - currentY;

            // skip the segment between two zero values
            if (previousValue == 0 && currentValue == 0)
            {
                // previousValue starts at 0, so a leading zero also starts with a move. A run of
                // zeros leaves a gap instead of a line along the baseline.
                linePath.moveTo(currentX, currentY);
            }
            else
            {
                linePath.lineTo(currentX, currentY);
            }
        }
        
        
        // unless the last value is zero, extend the line to the bottom right corner of the canvas
        if (currentValue != 0) {
        	// The line drops to the bottom-right corner of the canvas, not to the baseline under
        	// the last point.
        	linePath.lineTo(this.canvas.getWidth(), this.canvas.getHeight());
        }
        
        
        canvas.drawPath(linePath, paint);
        
        if (mConfig.getPlotType() == GraphPlotType.GRAPH_PLOT_TYPE_LINE_DOTTED)
        {
            // The paint is shared between plots, so the dot effect and cap must be undone before
            // the next plot is drawn.
            paint.setPathEffect(null);
            paint.setStrokeCap(Paint.Cap.BUTT);
        }
        
        // remove shadow for next drawing op
        paint.setStrokeJoin(Paint.Join.MITER);   
        paint.setShadowLayer(0, 0, 0, 0);
        paint.setStyle(Paint.Style.FILL);
    }
    
    private void drawMixedTrendLineGraph()
    {
        float canvasHeight = this.canvas.getHeight();
        // This needs at least three points, because the last known point is at index numPoints -
        // numTrendForecastPoints - 1. The last two points form the trend segment.
        int numPoints = mConfig.getDataPoints().size();    

        // Begin with the known path with numPoints - numTrend points
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(lineWidth);
        paint.setColor(mConfig.getGraphColor());
        
        // line effect
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        
    	float y0 = mConfig.getDataPoints().get(0) * this.plotHeight;
        float x0 = 0.0f;
    	y0 = canvasHeight - y0;
    	
        // First known point
        Path knownPath = new Path();
        knownPath.moveTo(x0, y0);

        // Additional path data points
        float currentX = 0.0f;
        float currentY = y0;
        float currentValue = mConfig.getDataPoints().get(0);
        float previousValue;
        float previousX;
        float previousY;

        // The solid line covers indices 0 to numPoints-3. For example, with 7 points the known
        // line ends at index 4 and the trend covers indices 5 and 6.
        for (int i = 1; i < numPoints - this.numTrendForecastPoints; i++)
        {
            previousValue = currentValue;
            currentX = i * this.pointSpacing;
            currentValue = mConfig.getDataPoints().get(i);
            currentY = currentValue * this.plotHeight;
            currentY = canvasHeight - currentY;

            if (previousValue == 0 && currentValue == 0)
            {
                knownPath.moveTo(currentX, currentY);
            }
            else
            {
                knownPath.lineTo(currentX, currentY);
            }
        }

        // Draw path 1
        canvas.drawPath(knownPath, paint);

        // Begin background shading/shadowing

        previousX = 0.0f;
        previousY = y0;
        boolean highlightToggle = false;

        // Draw translucent background partitions
        paint.setStyle(Paint.Style.FILL);
        for (int i = 1; i < numPoints - this.numTrendForecastPoints; i++)
        {
            currentX = i * this.pointSpacing;
            currentY = mConfig.getDataPoints().get(i) * this.plotHeight;
            currentY = canvasHeight - currentY;

            // Alternating alpha values of 128 and 192 shade neighbouring columns differently,
            // giving a striped fill under the line.
            paint.setColor(Color.argb((highlightToggle? 192:128), Color.red(mConfig.getGraphColor()), Color.green(mConfig.getGraphColor()), Color.blue(mConfig.getGraphColor())));
            Path partitionPath = new Path();
            partitionPath.moveTo(previousX, canvasHeight);
            partitionPath.lineTo(previousX, previousY);
            partitionPath.lineTo(currentX, currentY);
            partitionPath.lineTo(currentX, canvasHeight);
            canvas.drawPath(partitionPath, paint);

            previousX = currentX;
            previousY = currentY;

            if (!highlightToggle) {
                highlightToggle = true;
            }
            else {
                highlightToggle = false;
            } 
        }

        // the trend partitions continue from the last known point
        highlightToggle = false;

        // previousX and previousY still hold the last known point, so the first trend column joins
        // it without a gap.
        for (int i = numPoints - this.numTrendForecastPoints; i < numPoints; i++)
        {
            currentX = i * this.pointSpacing;
            currentY = mConfig.getDataPoints().get(i) * this.plotHeight;
            currentY = canvasHeight - currentY;

            paint.setColor(Color.argb((highlightToggle? 192:128), Color.red(trendForecastLineColor), Color.green(trendForecastLineColor), Color.blue(trendForecastLineColor)));
            Path partitionPath = new Path();
            partitionPath.moveTo(previousX, canvasHeight);
            partitionPath.lineTo(previousX, previousY);
            partitionPath.lineTo(currentX, currentY);
            partitionPath.lineTo(currentX, canvasHeight);
            canvas.drawPath(partitionPath, paint);

            previousX = currentX;
            previousY = currentY;

            if (!highlightToggle) {
                highlightToggle = true;
            }
            else {
                highlightToggle = false;
            }
        }

        // The dotted trend path starts from the last known point, so it continues on from the
        // solid line.
        y0 = mConfig.getDataPoints().get(numPoints - this.numTrendForecastPoints - 1) * this.plotHeight;
        x0 = (numPoints - this.numTrendForecastPoints - 1) * this.pointSpacing;;
    	y0 = canvasHeight - y0;

        // Trend/Forecast Path
        Path trendPath = new Path();
        trendPath.moveTo(x0, y0);

        currentX = x0;
        currentY = y0;
        currentValue = mConfig.getDataPoints().get(numPoints - this.numTrendForecastPoints - 1);

        for (int i = numPoints - this.numTrendForecastPoints; i < numPoints; i++)
        {
            previousValue = currentValue;
            currentX = i * this.pointSpacing;
            currentValue = mConfig.getDataPoints().get(i);
            currentY = currentValue * this.plotHeight;
            currentY = canvasHeight - currentY;

            if (previousValue == 0 && currentValue == 0)
            {
                trendPath.moveTo(currentX, currentY);
            }
            else
            {
                trendPath.lineTo(currentX, currentY);
            }
        }

        paint.setStyle(Paint.Style.STROKE);
        paint.setShadowLayer(0.75f, 0, lineWidth / 2f, shadowColor );
        paint.setStrokeJoin(Paint.Join.MITER);   
        
        // Make it a dotted line
        DashPathEffect dotEffect = new DashPathEffect( new float[] { 1, lineWidth * 2f }, lineWidth * 2f);
        // Dashes 1 px long with gaps of 2*lineWidth, drawn with a round cap, appear as dots.
        paint.setPathEffect( dotEffect );
        paint.setStrokeCap(Paint.Cap.ROUND);
        
        paint.setShadowLayer(0.75f, 0, lineWidth / 2f, shadowColor );
        
        // Make it yellow
        paint.setColor(trendForecastLineColor);

        // Draw path 2
        canvas.drawPath(trendPath, paint);

        // remove shadow and effects for next drawing op
        paint.setPathEffect(null);
        
        paint.setShadowLayer(0, 0, 0, 0);
        
        paint.setStyle(Paint.Style.FILL);
    }
    
    void draw(Canvas canvas, Paint paint)
    {
    	// nothing to draw when fully transparent
    	if (this.alpha == 0) {
    		// Plots that have fully faded out draw nothing. A plot that is still fading (alpha
    		// between 0 and 1) is drawn.
    		return;
    	}
    	
    	// set the inner canvas and paint for this particular drawing operation
        this.canvas = canvas;
        // Geometry is recomputed on every draw, because the canvas size can differ between calls.
        this.plotHeight = canvas.getHeight();

        // set up the bar and point dimensions for the current canvas width
        setupGraphVariables(this.canvas.getWidth());
        
        // set the paint for this drawing operation
        this.paint = paint;
        
        // canvas and paint are held only so the helpers can reach them; they belong to the caller.
        switch(mConfig.getPlotType())
        {
            case GRAPH_PLOT_TYPE_BAR:
            	drawBarGraph();
                break;
                
            case GRAPH_PLOT_TYPE_LINE_MIXED_TREND:
            	drawMixedTrendLineGraph();
                break;
                
        	case GRAPH_PLOT_TYPE_LINE_SOLID:
            case GRAPH_PLOT_TYPE_LINE_DOTTED:
            // Any unlisted type is drawn as a line graph.
            default:
            	drawLineGraph();
            	break;
        }
    }
    
    void drawLiveIndicator(Canvas canvas, Paint paint, int xOffset) {
    	// This reads barWidth, barSpacing and plotHeight as the last draw() left them. If draw()
    	// was never run, or returned early at alpha 0, those values are stale or zero.
    	if (this.showLiveIndicator && this.liveIndicatorIndex > -1 && this.liveIndicatorIndex < mConfig.getDataPoints().size()) {
    		// set the inner canvas and paint for this particular drawing operation
            this.canvas = canvas;
            
            // set the paint for this drawing operation
            this.paint = paint;
            
            paint.setStyle(Paint.Style.FILL);
            // DST_OVER paints only behind existing pixels, so the indicator appears under bars
            // that were already drawn.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
            
            // Show a live value circle
            float x0, y0;
            
            // xOffset shifts the indicator horizontally relative to the bar slot positions.
            x0 = (this.liveIndicatorIndex * (this.barSpacing + this.barWidth)) + xOffset;
            
            y0 = mConfig.getDataPoints().get(liveIndicatorIndex);
            y0 = Math.abs(y0) * plotHeight;
            y0 = plotHeight - y0;
            
            // A bar-wide square at the bar's top, so the circle is centred on the bar's cap.
            RectF circleRect = new RectF(x0, y0, x0+barWidth, y0+barWidth);
            
            // draw the circle pulser!
            drawPulsingCircle(circleRect);
            
            paint.setXfermode(null);
    	}
    }
    
    /**
     * Fade the GraphPlot in over a 0.2 second period
     * @param view
     *        The view to cause redraw of on re-paint
     * @param animate
     *        Whether to include the animation or not
     */
    void fadeIn(final View view, boolean animate)
    {
    	// Without animation the alpha jumps straight to its final value, and no thread is started.
    	if (!animate) {
    		this.alpha = 1.0f;
    		return;
    	}
    	
        Runnable fadeIn = new Runnable() {
            public void run() {

            	// Alpha is the elapsed seconds divided by 0.2. With 60 ms sleeps the steps are
            	// about 0, 0.3, 0.6, 0.9 and then above 1, which ends the loop.
            	long begin = System.nanoTime();
                alpha = 0.0f;
                fading = true;
                
                // Continuously run until the animation is complete 
                while (alpha < 1f) {
                    // Set the alpha from the elapsed time
                    alpha = (float)(System.nanoTime() - begin) * 0.000000001f / 0.20f;
                    
                    // The canvas needs to be redrawn otherwise it will draw all the points immediately
                    ((Graph)view).isCached = false;
                    
                    // Invalidate the view so it redraws with the current alpha
                    view.postInvalidate();

                    // Sleep, then repeat
                    try {
                        // An interrupt only cuts one sleep short; the loop still runs until the
                        // time has passed.
                        Thread.sleep(60);
                    } catch (InterruptedException ex) {
                    }
                }

            	// fade is complete
                alpha = 1.0f;
                // The last alpha computed in the loop can exceed 1. It is pinned back here, and
                // drawLineGraph clamps it in the meantime.
                fading = false;
            }
        };

        // The view must be a Graph, because the loop casts it to clear isCached.
        Utils.executeOnThreadPool(fadeIn);
    }
    
    /**
     * Fade the GraphPlot out over a 0.2 second period.
     * @param view
     *        The view to cause redraw of on re-paint
     * @param animate
     *        Whether to include the animation or not
     */
    void fadeOut(final View view, boolean animate)
    {
    	if (!animate) {
    		this.alpha = 0.0f;
    		return;
    	}
    	
        Runnable fadeOut = new Runnable() {
            public void run() {

                long begin = System.nanoTime();
                // The loop can drive alpha slightly below 0 before it exits; the final assignment
                // below pins it at exactly 0 so draw() skips this plot.
                alpha = 1.0f;
                fading = true;
                
                // Continuously run until the animation is complete 
                while (alpha > 0f) {
                    // Set the alpha from the elapsed time
                    alpha = 1.0f - (float)(System.nanoTime() - begin) * 0.000000001f / 0.20f;
                    
                    // The canvas needs to be redrawn otherwise it will draw all the points immediately
                    ((Graph)view).isCached = false;
                    
                    // Invalidate the view so it redraws with the current alpha
                    view.postInvalidate();

                    // Sleep, then repeat
                    try {
                        Thread.sleep(60);
                    } catch (InterruptedException ex) {
                    }
                }

            	// fade is complete
                alpha = 0.0f;
                fading = false;
            }
        };

        Utils.executeOnThreadPool(fadeOut);
    }
    
    /**
     * Stops the pulse circle animation.
     */
    void recycle() {
    	if(pulseCircle != null) {
    		// This does the same thing as pauseAnimation.
    		pulseCircle.stopAnimating();
    	}
    }

    /**
     * Stops the animating pulse circle
     */
    public void pauseAnimation() {
        if(pulseCircle != null) {
            pulseCircle.stopAnimating();
        }
    }

    /**
     * Resumes the animating pulse circle
     */
    public void resumeAnimation() {
        if(pulseCircle != null) {
            pulseCircle.startAnimation();
        }
    }
}
