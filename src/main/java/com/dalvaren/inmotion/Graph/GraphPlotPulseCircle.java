package com.dalvaren.inmotion.Graph;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * Class to represent a pulsing circle for use in a GraphPlot.
 *  
 */
class GraphPlotPulseCircle {
	
	private static final String TAG = GraphPlotPulseCircle.class.getSimpleName();
	
	// the view to redraw on repaint
	private final View view;
	
	// Alpha of the ring
	private float alpha;
	
	// the color of the Circle
	private int color;
	
	// the starting and ending rect for this animating circle
	private RectF startRect;
	private RectF endRect;
	
	// the rect for the animation process-ing state
	private RectF animatingRect;
	
	// the size of the inner cutout as a fraction of the animating rect
	private final float cutoutPercentage;
	
	// Whether the GraphPlotPulseCircle has been initialized
	private boolean initialized;
	
	// Whether the animation is animating or not
	private boolean mAnimating;
	
    int frames = 0;
    long lastTime;
     
	public boolean isInitialized() {
		return initialized;
	}
	
	public GraphPlotPulseCircle(View v, int c) {
		this.view = v;
		this.color = c;
		this.alpha = 1.0f;
		
		// will draw a ring at 80%
		this.cutoutPercentage = 0.80f;
		
		this.initialized = false;
	}
	
	public void setColor(int c) {
		this.color = c;
	}
	
	public void initialize(RectF rect) {
		
		// startRect keeps the caller's object, while animatingRect is a copy, so the animation
		// never writes into the rect that was passed in.
		this.startRect = rect;
		
		// Grow the rect to 2.5 times its size around the same center
		float x = startRect.left;
		float y = startRect.top;

		float w = startRect.width();
		float h = startRect.height();

		// Moving out by 0.75 of the size on each side gives 2.5 times the size around the same
		// centre. For example, 20x20 at (100,100) becomes 50x50 at (85,85).
		x = x - 0.75f*w;
		y = y - 0.75f*h;

		w = 2.5f*w; 
		h = 2.5f*h;
		
		// Initialize the animating rect to be the same
		this.animatingRect = new RectF(startRect);
		this.endRect = new RectF(x, y, x+w, y+h);
		
		this.initialized = true;
	}
	
	/**
	 * Starts the pulse animation
	 */
	public void startAnimation() {
		mAnimating = true;
	}
	
	/**
	 * Stops the pulse animation
	 */
	public void stopAnimating() {
		mAnimating = false;
	}
	
	float easeOut(float time, float duration, float start, float end){
		float change = 0;
		
		change = end - start;
		time = time / duration;
		
		// This is a quadratic ease-out: the result is start at t=0 and end at t=duration, with
		// zero slope at the end. For example, easing from 1 to 0 gives 0.25 at half time.
		return -change * (time) * (time - 2) + start;
	}

	
	public void draw(Canvas canvas, Paint paint) {

		// The phase comes from the clock modulo 1.5 s, so the pulse loops every 1.5 s without
		// keeping per-frame state. The modulo is taken on the whole nanoseconds, before the float.
		float time = (System.nanoTime() % 1500000000L) * 0.000000001f;
		float duration = 1.5f;;
		this.alpha = easeOut(time, duration, 1, 0);
		 
		this.animatingRect.left =  easeOut(time, duration, startRect.left, endRect.left);
		this.animatingRect.top = easeOut(time, duration, startRect.top, endRect.top);
		 
		this.animatingRect.right =  easeOut(time, duration, startRect.right, endRect.right);
		this.animatingRect.bottom = easeOut(time, duration, startRect.bottom, endRect.bottom);
		
		float innerWidth = this.animatingRect.width() * cutoutPercentage;
		float innerHeight = this.animatingRect.height() * cutoutPercentage;
		
		float x = this.animatingRect.left + 0.5f*this.animatingRect.width() - innerWidth*0.5f;
		float y = this.animatingRect.top +  0.5f*this.animatingRect.height() - innerHeight*0.5f;
		
		// The stroke is centred on the inner radius, so the ring spans 35%–45% of the width from
		// the centre. For example, a width of 50 gives a ring from 17.5 to 22.5.
		float strokeWidth = (this.animatingRect.width()- innerWidth)/2;
		RectF rect = new RectF(x, y, x+innerWidth, y+innerHeight);
		
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(this.color);
		// setColor also resets the alpha, so the alpha has to be set afterwards.
		paint.setAlpha((int)(this.alpha * 255));
		
		paint.setStrokeWidth(strokeWidth);
		
		canvas.drawCircle(rect.centerX(),
				rect.centerY(),
				// draw a circle in the center of the rect
				rect.width() / 2.0f, 
				paint);

		// continue to draw until told otherwise
        if (mAnimating) {
            // While animating, each draw schedules the next one. Otherwise a single static frame
            // is shown.
            view.postInvalidate();
         }
		
	}
}
