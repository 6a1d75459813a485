/*
 * Draws motion-detection regions as tinted rectangles over the view and lets the user move or
 * resize the selected region by touch. Each region keeps its corners as strings under x0, y0, x1
 * and y1 in its data map, in a 0..MAX_REGION_POSITION space. Drawing scales these corners to the
 * view size recorded in onSizeChanged, and one-finger drags turn pixel offsets back into that
 * space. A one-finger pan shifts the selected region without changing its size, and a two-finger
 * pinch reported by the ScaleGestureDetector grows or shrinks it about its centre. Both gestures
 * copy the region's corners into the shared dragStart fields when they begin and compute every
 * later change from that copy, so each begin call must come before its change calls.
 */
package com.fenvotor.android.controller.activity.camera.MDAreas;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.View;

import com.fenvotor.android.controller.activity.camera.MDAreas.MDAreasFragment.MDAreasRegion;
import com.fenvotor.android.utilities.CCWeakReference;
import com.fenvotor.android.utilities.CCWeakReferenceArrayList;
import com.fenvotor.android.view.CCView;

import java.util.HashMap;
import java.util.List;

public class MDAreasOverlay extends View {
	
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public CCWeakReferenceArrayList regions = new CCWeakReferenceArrayList();
    
    public int viewWidth  = 0;
    public int viewHeight = 0;
    /**
     * Used as a position in regions for lookups, and compared with each region's own index when
     * drawing. The two are expected to agree.
     */
    public int currentRegionIndex = 0;
    
    public float mScaleFactor = 1f;
    public ScaleGestureDetector mScaleDetector;
    
    public int dragStartX0 = 0;
    public int dragStartY0 = 0;
    public int dragStartX1 = 0;
    public int dragStartY1 = 0;
    public float pinchStartX = 0;
    public float pinchStartY = 0;
    public float panStartX = 0;
    public float panStartY = 0;
    
    public VelocityTracker velocityTracker = null;
    public boolean mPinching = false;

    /**
     * Compared against the velocity magnitude, which is measured in pixels per 10 ms because of
     * computeCurrentVelocity(10).
     */
    public static float MIN_DRAG_MAGNITUDE = 0.5f;
    /**
     * Pinch spans are multiplied by this before differences are taken. A 5-pixel change in span
     * therefore moves each edge by 50 region units.
     */
    public static float PINCH_MULTIPLIER = 10.0f;
	public static final float PINCH_EPSILON = 0.25f;
	/**
	 * Smallest width or height a pinch may leave, equal to 5% of the region coordinate range.
	 */
	public static float MIN_PINCH_DIM = (MDAreasFragment.MDAreasRegion.MAX_REGION_POSITION*0.05f);
    /**
     * Multiplied by CCView.UIMULTIPLIER() each time a stroke is drawn.
     */
    public static float STROKE_WIDTH = 6;

    public MDAreasOverlay(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mScaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.OnScaleGestureListener() {
        	@Override
        	public boolean onScale(ScaleGestureDetector detector) {
        		float x = detector.getCurrentSpanX();
        		float y = detector.getCurrentSpanY();
        		onPinchChange(x*PINCH_MULTIPLIER,y*PINCH_MULTIPLIER);
        		return true;
        	}
        	
        	@Override
        	public boolean onScaleBegin(ScaleGestureDetector detector) {
        		float x = detector.getCurrentSpanX();
        		float y = detector.getCurrentSpanY();
        		onPinchBegin(x*PINCH_MULTIPLIER,y*PINCH_MULTIPLIER);
        		// While this flag is set, one-finger ACTION_MOVE events do not pan. Only an up or
        		// cancel event in onTouchEvent clears it.
        		mPinching = true;
        		return true;
        	}
        	
        	@Override
        	public void onScaleEnd(ScaleGestureDetector detector) {
        		onPinchEnd();
        	}
        });
    }
    
    public MDAreasOverlay(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public MDAreasOverlay(Context context) {
        this(context, null, 0);
    }
    
    
	public void setup(MDAreasFragment fragment, List<MDAreasRegion> input) {
		CCWeakReference<MDAreasFragment> weakFragment = new CCWeakReference<MDAreasFragment>(fragment);
		// The list is cleared first, so repeated setup calls replace the regions rather than
		// append to them.
		regions.clear();
		if (input != null) {
			regions.addAll(input);
		}
		invalidate();
	}

	public void setCurrentRegionIndex(int regionIndex) {
		currentRegionIndex = regionIndex;
		invalidate();
	}
    
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Let the ScaleGestureDetector inspect all events.
		mScaleDetector.onTouchEvent(event);
        Point pt = new Point((int)event.getX(), (int)event.getY());
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
        	// A pan starts only with exactly one pointer. The tracker is obtained once and cleared
        	// on later presses.
        	if (event.getPointerCount() == 1) {
        		if (velocityTracker == null) {
        		    velocityTracker = VelocityTracker.obtain();
        		}
        		else {
        			velocityTracker.clear();
        		}
        		velocityTracker.addMovement(event);
            	this.onHandlePanBegin(pt.x,pt.y);
        	}
            break;
        case MotionEvent.ACTION_MOVE:
        	if (event.getPointerCount() == 1 && !mPinching) {
            	velocityTracker.addMovement(event);
            	// Velocity units of 10 give pixels per 10 ms. Movement must pass
            	// MIN_DRAG_MAGNITUDE before the region moves.
            	velocityTracker.computeCurrentVelocity(10);
            	float velX = velocityTracker.getXVelocity();
            	float velY = velocityTracker.getYVelocity();
            	// The offset is measured from where the pan began, not from the last event. Each
            	// move is recomputed from the begin-time corners, so no error builds up.
            	int dx = (int)((float)pt.x-panStartX);
            	int dy = (int)((float)pt.y-panStartY);
            	double dragMagnitude = Math.sqrt((velX*velX)+(velY*velY));
            	if (dragMagnitude > MIN_DRAG_MAGNITUDE) {
            		// Converts pixels to region units. For example, with viewWidth 1000 and dx 100
            		// the region moves 0.1 × MAX_REGION_POSITION units.
            		float proportionDx = ((float)dx)/((float)viewWidth);
            		float proportionDy = ((float)dy)/((float)viewHeight);
            		float listSize = MDAreasRegion.MAX_REGION_POSITION;
            		this.onHandlePanChanged((int)(proportionDx*listSize),
            									(int)(proportionDy*listSize));
            	}
        	}
        	break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
        	this.onHandlePanEnd(pt.x,pt.y);
        	// The pinch flag is cleared on cancel or on an up event that reports a single pointer.
        	if (mPinching && (event.getPointerCount() == 1 || event.getAction() == MotionEvent.ACTION_CANCEL)) {
                mPinching = false;
        	}
        	break;
        }
        return true;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
		regions.enumerateObjectsUsingBlock(new CCWeakReferenceArrayList.enumerateBlock() {
			@Override
			public boolean enumerate(Object object, int index) {
				MDAreasRegion region = (MDAreasRegion)object;
				// Regions that are not selected are drawn first, and the selected one is drawn
				// last so that it sits on top.
				if (currentRegionIndex != region.index) {
					drawRegion(canvas,region);
				}
				return true;
			}
		});
		MDAreasRegion region = (MDAreasRegion) regions.get(currentRegionIndex);
		if (region != null) {
			this.drawRegion(canvas, region);
		}
    }
    
    private void drawFill(Canvas canvas, float left, float top, float right, float bottom, int fillColor) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(fillColor);
    	canvas.drawRect(left, top, right, bottom, paint);
    }
    
    private void drawStroke(Canvas canvas, float left, float top, float right, float bottom, int strokeColor) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(STROKE_WIDTH*CCView.UIMULTIPLIER());
        paint.setColor(strokeColor);
    	canvas.drawRect(left, top, right, bottom, paint);
    }
    
    private void drawRegion(Canvas canvas, MDAreasRegion region) {
    	if (region.isActive()) {
			// Corners are parsed as floats here, while the pan and pinch handlers parse them as
			// ints.
			float left = Float.parseFloat((String) region.data.get("x0"));
			float top = Float.parseFloat((String) region.data.get("y0"));
			float right = Float.parseFloat((String) region.data.get("x1"));
			float bottom = Float.parseFloat((String) region.data.get("y1"));
			
			// Normalises the corners to 0..1 and then scales them to pixels. For example, x0 =
			// MAX/4 on an 800-pixel-wide view gives left = 200.
			left = left/ MDAreasRegion.MAX_REGION_POSITION;
			top = top/ MDAreasRegion.MAX_REGION_POSITION;
			right = right/ MDAreasRegion.MAX_REGION_POSITION;
			bottom = bottom/ MDAreasRegion.MAX_REGION_POSITION;
			
			left = left*viewWidth;
			top = top*viewHeight;
			right = right*viewWidth;
			bottom = bottom*viewHeight;

			
			int fillColor = 0;
			int strokeColor = 0;
			
			// Draw current item darkly
			if (currentRegionIndex == region.index) {
				fillColor = region.colorWithAlpha(0.75f);
				strokeColor = region.color;
			}
			else {
				fillColor = region.colorWithAlpha(0.25f);
				strokeColor = region.colorWithAlpha(0.5f);
			}
			drawFill(canvas,left,top,right,bottom,fillColor);
			drawStroke(canvas,left,top,right,bottom,strokeColor);
    	}
    }
    
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Records the current size for drawing and for converting pan offsets. Both stay 0 until
        // the first layout.
        viewWidth = w;
        viewHeight = h;
    }
    
    private void onPinchBegin(float x, float y) {
		MDAreasRegion region = this.getSelectedRegion();
		if (region != null) {
			HashMap data = region.data;
			if (data != null) {
				// Records the corners at the start of the gesture. onPinchChange offsets from
				// these values, not from the live data.
				dragStartX0 = Integer.parseInt((String) data.get("x0"));
				dragStartY0 = Integer.parseInt((String) data.get("y0"));
				dragStartX1 = Integer.parseInt((String) data.get("x1"));
				dragStartY1 = Integer.parseInt((String) data.get("y1"));
			}
		}
		this.pinchStartX = x;
		this.pinchStartY = y;
	}
	
	private void onPinchChange(float x, float y) {
		MDAreasRegion region = this.getSelectedRegion();
		if (region != null) {
			HashMap data = region.data;
			if (data != null) {
				
				
				
				boolean didChange = false;
				
				// Pinch span change since the gesture began
				int dx = (int)(x-this.pinchStartX);
				int dy = (int)(y-this.pinchStartY);
						
				// The edges move outward by the span change, keeping the region centred. For
				// example, x0=400 and x1=600 with dx=50 give 350 and 650.
				int newX0 = this.dragStartX0 - dx; 
				int newY0 = this.dragStartY0 - dy; 
				int newX1 = this.dragStartX1 + dx; 
				int newY1 = this.dragStartY1 + dy;
				
				// Each edge is clamped into 0..MAX_REGION_POSITION separately, so a region at the
				// border grows only inward.
				newX0 = Math.max(0,Math.min(newX0,MDAreasRegion.MAX_REGION_POSITION));
				newY0 = Math.max(0,Math.min(newY0,MDAreasRegion.MAX_REGION_POSITION));
				newX1 = Math.max(0,Math.min(newX1,MDAreasRegion.MAX_REGION_POSITION));
				newY1 = Math.max(0,Math.min(newY1,MDAreasRegion.MAX_REGION_POSITION));
				
				// Each axis is written only if it stays wider than MIN_PINCH_DIM. Otherwise that
				// axis keeps its previous values while the other axis may still change.
				if (newX0+MIN_PINCH_DIM < newX1) {
					data.put("x0", Integer.toString(newX0));
					data.put("x1", Integer.toString(newX1));
					didChange = true;
				}
				
				if (newY0+MIN_PINCH_DIM < newY1) {
					data.put("y0", Integer.toString(newY0));
					data.put("y1", Integer.toString(newY1));
					didChange = true;
				}
				
				if (didChange) {
					this.invalidate();
				}
			}
		}
	}
	
	private void onPinchEnd() {
		
	}
	
	private void onHandlePanBegin(float x, float y) {
		MDAreasRegion region = this.getSelectedRegion();
		if (region != null) {
			HashMap data = region.data;
			if (data != null) {
				dragStartX0 = Integer.parseInt((String) data.get("x0"));
				dragStartY0 = Integer.parseInt((String) data.get("y0"));
				dragStartX1 = Integer.parseInt((String) data.get("x1"));
				dragStartY1 = Integer.parseInt((String) data.get("y1"));
			}
		}
		this.panStartX = x;
		this.panStartY = y;
	}
	
	private void onHandlePanChanged(int dx, int dy) {
		MDAreasRegion region = this.getSelectedRegion();
		if (region != null) {
			HashMap data = region.data;
			if (data != null) {
				// Width and height come from the begin-time copy, so a pan keeps the region's size
				// exactly.
				int regionWidth = (dragStartX1-dragStartX0);
				int regionHeight = (dragStartY1-dragStartY0);
				
				int newX0 = dragStartX0 + dx; 
				int newY0 = dragStartY0 + dy;
				// The near edge is limited to MAX minus the size, which keeps the far edge inside
				// the range. For example, a width of MAX/2 gives x0 ≤ MAX/2.
				newX0 = Math.max(0,Math.min(newX0,MDAreasRegion.MAX_REGION_POSITION-regionWidth));
				newY0 = Math.max(0,Math.min(newY0,MDAreasRegion.MAX_REGION_POSITION-regionHeight));
				data.put("x0", Integer.toString(newX0));
				data.put("y0", Integer.toString(newY0));
				data.put("x1", Integer.toString(newX0+regionWidth));
				data.put("y1", Integer.toString(newY0+regionHeight));
				
				this.invalidate();
			}
		}
	}
	
	private void onHandlePanEnd(float x, float y) {
	
	}

	/**
	 * Returns null when the index is outside the list, and every caller skips its work in that
	 * case.
	 */
	private MDAreasRegion getSelectedRegion() {
		MDAreasRegion returnResult = null;
		int ci = currentRegionIndex;
		if (ci >= 0 && ci < regions.size()) {
			returnResult = (MDAreasRegion) regions.get(currentRegionIndex);
		}
		return returnResult;
	}
}
