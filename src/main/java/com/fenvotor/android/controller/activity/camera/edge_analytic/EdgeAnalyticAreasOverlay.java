/*
 * Draws an analytics area's zones as translucent rectangles over the view and lets the user move
 * and resize the selected zone by touch. Zone rectangles live in each zone's own coordinate space,
 * whose size is the right and bottom of zone.region(). Drawing scales them to view pixels using
 * the size saved in onSizeChanged, and a drag scales finger motion back the other way. One-finger
 * drags and two-finger pinches both start from the selected zone's rectangle saved in the panStart
 * fields, clamp the result inside the zone's full region, and write it back with
 * setZoneRegionAtIndex before redrawing. setup must run before touches arrive, because
 * onTouchEvent reads both the area and the fragment reference.
 */
package com.fenvotor.android.controller.activity.camera.edge_analytic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.View;

import com.fenvotor.android.Managers.Camera.edge_analytic_manager.EdgeAnalyticManager.EdgeAnalyticField_Area;
import com.fenvotor.android.Managers.Camera.edge_analytic_manager.EdgeAnalyticManager.EdgeAnalyticField_Zone;
import com.fenvotor.android.utilities.CCColor;
import com.fenvotor.android.utilities.CCWeakReference;
import com.fenvotor.android.view.CCView;

public class EdgeAnalyticAreasOverlay extends View {
	public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Held weakly; once get() returns null, the overlay ignores all touches.
	 */
	public CCWeakReference<EdgeAnalyticFragment> fragmentRef = null;
	public EdgeAnalyticField_Area area = null;
	public int zoneCount = 0;
	public int viewWidth = 0;
	public int viewHeight = 0;
	/**
	 * Index of the zone being edited. It is drawn last, on top of the rest, and is the only zone
	 * that touch changes.
	 */
	public int currentRegionIndex = 0;
	public float mScaleFactor = 1F;
	/**
	 * The selected zone's rectangle, captured when a drag or pinch begins. Both gestures compute
	 * new edges from these values, not from the live rectangle.
	 */
	public int panStartLeft = 0;
	public int panStartTop = 0;
	public int panStartRight = 0;
	public int panStartBottom = 0;
	/**
	 * Pinch spans at gesture start, already multiplied by PINCH_MULTIPLIER.
	 */
	public float pinchStartX = 0.F;
	public float pinchStartY = 0.F;
	public float panStartX = 0.F;
	public float panStartY = 0.F;
	public VelocityTracker velocityTracker = null;
	public static final float PINCH_EPSILON = 0.25f;
	public boolean mPinching = false;
	/**
	 * Speed threshold for a drag step, in pixels per 10 ms as set by computeCurrentVelocity(10) in
	 * onTouchEvent.
	 */
	public static float MIN_DRAG_MAGNITUDE = 0.5f;
	/**
	 * Scales raw finger spans, so a 1-pixel change in span moves each pinched edge by 10 region
	 * units.
	 */
	public static float PINCH_MULTIPLIER = 10f;
	public static float STROKE_WIDTH = 6f;
	
	public EdgeAnalyticAreasOverlay(Context context) {
		super(context);
		// Each constructor wires the same scale listener: begin captures the start rectangle and
		// spans and sets mPinching, each scale step resizes the zone, and end does nothing.
		mScaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.OnScaleGestureListener() {
			public boolean onScale(ScaleGestureDetector detector) {
			  onPinchChange(detector.getCurrentSpanX() * PINCH_MULTIPLIER, detector.getCurrentSpanY() * PINCH_MULTIPLIER);
			  return true;
			}
			public boolean onScaleBegin(ScaleGestureDetector detector) {
				// mPinching is set after the start state is captured and stays on until
				// onTouchEvent clears it, which keeps one-finger panning off for the rest of that
				// gesture.
				onPinchBegin(detector.getCurrentSpanX() * PINCH_MULTIPLIER, detector.getCurrentSpanY() * PINCH_MULTIPLIER);
				mPinching = true;
				return true;
			}
			public void onScaleEnd(ScaleGestureDetector detector) {
				onPinchEnd();
			}
		});	
	}

	public EdgeAnalyticAreasOverlay(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.OnScaleGestureListener() {
			public boolean onScale(ScaleGestureDetector detector) {
			  onPinchChange(detector.getCurrentSpanX() * PINCH_MULTIPLIER, detector.getCurrentSpanY() * PINCH_MULTIPLIER);
			  return true;
			}
			public boolean onScaleBegin(ScaleGestureDetector detector) {
				onPinchBegin(detector.getCurrentSpanX() * PINCH_MULTIPLIER, detector.getCurrentSpanY() * PINCH_MULTIPLIER);
				mPinching = true;
				return true;
			}
			public void onScaleEnd(ScaleGestureDetector detector) {
				onPinchEnd();
			}
		});
	}

	public EdgeAnalyticAreasOverlay(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mScaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.OnScaleGestureListener() {
			public boolean onScale(ScaleGestureDetector detector) {
			  onPinchChange(detector.getCurrentSpanX() * PINCH_MULTIPLIER, detector.getCurrentSpanY() * PINCH_MULTIPLIER);
			  return true;
			}
			public boolean onScaleBegin(ScaleGestureDetector detector) {
				onPinchBegin(detector.getCurrentSpanX() * PINCH_MULTIPLIER, detector.getCurrentSpanY() * PINCH_MULTIPLIER);
				mPinching = true;
				return true;
			}
			public void onScaleEnd(ScaleGestureDetector detector) {
				onPinchEnd();
			}
		});	
	}
	
	
	/**
	 * Call before the view is touched. zoneCount bounds the draw loop and every index check.
	 */
	public void setup(EdgeAnalyticFragment fragment, EdgeAnalyticField_Area area, int zoneCount) {
		this.fragmentRef = new CCWeakReference<EdgeAnalyticFragment>(fragment);
		this.area = area;
		this.zoneCount = zoneCount;
		invalidate();
	}
	
	/**
	 * Smallest allowed zone size along one axis, 5% of the selected zone's full width or height;
	 * for example, a full width of 1920 gives 96.
	 */
	private int MIN_PINCH_DIM(boolean hortizontal) {
		EdgeAnalyticField_Zone zone = area.zones().get(currentRegionIndex);
		Rect fullRect = zone.region();
		return (int)((hortizontal) ? (float)(fullRect.right) * 0.05f : (float)(fullRect.bottom) * 0.05f);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches are not consumed when there is no area, when the fragment is gone or reports the
		// field disabled, or when the selected zone is disabled.
		if(area == null) { return false; }
		if(fragmentRef.get() == null || !fragmentRef.get().fieldEnabled(area)) { return false; }
		if(!area.zoneIsEnabledAtIndex(currentRegionIndex)) { return false; }
		
		// forward events to detector
		mScaleDetector.onTouchEvent(event);
		
		// handle pan events
		Point point = new Point((int)event.getX(), (int)event.getY());
		// The detector sees the event first, so a pinch begun by this event has already set
		// mPinching before the MOVE branch checks it. The action is compared unmasked, so
		// secondary-pointer down and up events match no case.
		switch (event.getAction()) {
		    case MotionEvent.ACTION_DOWN:
		    	// The velocity tracker is created on the first touch-down and only cleared on
		    	// later ones.
		    	if(event.getPointerCount() == 1) {
		    		if(velocityTracker == null) {
		    			velocityTracker = VelocityTracker.obtain();
		    		} else {
		    			velocityTracker.clear();
		    		}
		    		velocityTracker.addMovement(event);
		    		onHandlePanBegin(point.x, point.y);
		    	}
		    	break;
		    case MotionEvent.ACTION_UP:
		    case MotionEvent.ACTION_CANCEL:
		    	onHandlePanEnd(point.x, point.y);
		    	// mPinching clears only on a one-pointer up or a cancel, so panning stays off for
		    	// the rest of a gesture that pinched.
		    	if(mPinching && (event.getPointerCount() == 1 || event.getAction() == MotionEvent.ACTION_CANCEL)) { mPinching = false; }
		        break;
		    case MotionEvent.ACTION_MOVE:
		    	// Movement is measured from the touch-down point, not from the previous event, so
		    	// each step offsets the start rectangle by the whole drag so far.
		    	if(event.getPointerCount() == 1 && !mPinching) {
				    velocityTracker.addMovement(event);
				    // Velocity is in pixels per 10 ms; movement slower than MIN_DRAG_MAGNITUDE
				    // leaves the rectangle where it is.
				    velocityTracker.computeCurrentVelocity(10);
				    float vx = velocityTracker.getXVelocity();
				    float vy = velocityTracker.getYVelocity();
				    int deltaX = (int)(point.x - panStartX);
				    int deltaY = (int)(point.y - panStartY);
				    double velocity = Math.sqrt(vx * vx + vy * vy);
				    if(velocity > MIN_DRAG_MAGNITUDE) {
				    	// The drag becomes a fraction of the view size and then region units. For
				    	// example, a 100-pixel drag on a 1000-pixel-wide view with a full width of
				    	// 1920 moves the zone 192 units.
				    	float percentageX = (float)deltaX / (float)viewWidth;
				   		float percentageY = (float)deltaY / (float)viewHeight;
				   		EdgeAnalyticField_Zone zone = area.zones().get(currentRegionIndex);
				   		Rect fullRect = zone.region();
				   		onHandlePanChanged((int)((float)percentageX * (float)fullRect.right), 
												  (int)((float)percentageY * (float)fullRect.bottom));
				    }
		    	}
		        break;
		}
		return true;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Inactive zones are drawn first and the current one last, so its stronger fill and stroke
		// sit on top.
		if(area != null) {
			//draw inactive
			for(int x = 0; x < zoneCount; x++) {
				if(x == currentRegionIndex) continue;
				drawRegionAtIndex(canvas, x);
			}
			
			//draw active
			drawRegionAtIndex(canvas, currentRegionIndex);
		}
		

	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The saved size is the scale between region units and view pixels, used both for drawing
		// and for dragging.
		viewWidth = w;
		viewHeight = h;
	}
	
	private void drawFill(Canvas canvas, float originX, float originY, float destinationX, float destinationY, int color) {
		// set paint style
		paint.setStyle(Paint.Style.FILL);
		paint.setColor  (color);
		canvas.drawRect(originX, originY, destinationX, destinationY, paint);
	}
	
	private void drawStroke(Canvas canvas, float originX, float originY, float destinationX, float destinationY, int color) {
		// set paint style
		paint.setStyle(Paint.Style.STROKE);
		// Stroke width is scaled by CCView.UIMULTIPLIER(). The paint is shared with drawFill, so
		// style and color are set on every call.
		paint.setStrokeWidth(STROKE_WIDTH * CCView.UIMULTIPLIER());
		paint.setColor  (color);
		
		// draw rect
		canvas.drawRect(originX, originY, destinationX, destinationY, paint);
	}
	
	private void drawRegionAtIndex(Canvas canvas, int index) {
		// Disabled zones are not drawn at all.
		if(area.zoneIsEnabledAtIndex(index)) {
			// get region and full iamge rect
			Rect normalRect = area.zoneRegionAtIndex(index);
			EdgeAnalyticField_Zone zone = area.zones().get(index);
			Rect fullRect = zone.region();
			boolean isZoneActive = index == currentRegionIndex;
			
			// get boundaries
			float originX = (float)(normalRect.left) / (float)(fullRect.right);
			float originY = (float)(normalRect.top) / (float)(fullRect.bottom);
			float destinationX = (float)(normalRect.right) / (float)(fullRect.right);
			float destinationY = (float)(normalRect.bottom) / (float)(fullRect.bottom);
			
			// relay boundaries to window coordinates
			originX = originX * (float)viewWidth;
			originY = originY * (float)viewHeight;
			destinationX = destinationX * (float)viewWidth;
			destinationY = destinationY * (float)viewHeight;
			
			// The current zone gets a 0.75-alpha fill and a full-color stroke; the others get 0.25
			// and 0.5.
			int fillColor = isZoneActive ? CCColor.adjustAlpha(zone.color(), 0.75f) : CCColor.adjustAlpha(zone.color(), 0.25f);
			drawFill(canvas, originX, originY, destinationX, destinationY, fillColor);
			
			// draw stroke
			int strokeColor = isZoneActive ? zone.color() : CCColor.adjustAlpha(zone.color(), 0.5f);
			drawStroke(canvas, originX, originY, destinationX, destinationY, strokeColor);
		}
	}
	
	//** EVENTS HANDLING **//
	private void onHandlePanBegin(float x, float y) {
		// The start rectangle is captured only for a valid index, but the touch point is always
		// recorded.
		if(currentRegionIndex < zoneCount) {
			// get current region
			Rect region = area.zoneRegionAtIndex(currentRegionIndex);
			
			// set start points
			panStartLeft = region.left;
			panStartTop = region.top;
			panStartRight = region.right;
			panStartBottom = region.bottom;
		}
		panStartX = x;
		panStartY = y;
	}
	
	private void onHandlePanChanged(int x, int y) {
		if(currentRegionIndex < zoneCount) {
			// set start rect
			int sLeft = panStartLeft;
			int sTop = panStartTop;
			// Panning keeps the start size and only moves the rectangle, clamping so the whole
			// rectangle stays inside the full region. For example, start left 1700 and width 300
			// in a 1920 width with x 192 gives 1892, which is clamped to 1620.
			int sWidth = panStartRight - panStartLeft;
			int sHeight = panStartBottom - panStartTop;
			
			// get max rect
			EdgeAnalyticField_Zone zone = area.zones().get(currentRegionIndex);
			Rect fullRect = zone.region();
			
			// calculate new rect extents
			int left = sLeft + x;
			int top = sTop + y;
			
			// validate left position
			left = Math.min(left, fullRect.right - sWidth); // right edge
			// The 0 clamp runs after the far-edge clamp, so a rectangle wider than the full region
			// ends pinned at 0.
			left = Math.max(left, 0); // left edge
			
			// validate top position
			top = Math.min(top, fullRect.bottom - sHeight); // bottom edge
			top = Math.max(top, 0); // top edge
			
			// calculate right and bottom
			int right = left + sWidth;
			int bottom = top + sHeight;
			
			// create new rect
			Rect panRect = new Rect(left, top, right, bottom);
			
			// set the active region
			area.setZoneRegionAtIndex(currentRegionIndex, panRect);
			
			// update view
			invalidate();
		}
	}
	
	private void onHandlePanEnd(float x, float y) {
	}
	
	private void onPinchBegin(float x, float y) {
		if(currentRegionIndex < zoneCount) {
			// get current region
			Rect region = area.zoneRegionAtIndex(currentRegionIndex);
			
			// set start points
			panStartLeft = region.left;
			panStartTop = region.top;
			panStartRight = region.right;
			panStartBottom = region.bottom;
		}
		pinchStartX = x;
		pinchStartY = y;
	}
	
	private void onPinchEnd() {
		
	}
	
	private void onPinchChange(float x, float y) {
		if(currentRegionIndex < zoneCount) {
			// extract deltas
			float startX = pinchStartX;
			float startY = pinchStartY;
			// Deltas compare the current spans with those at pinch start. A positive delta moves
			// each edge outward, so that axis grows by twice the delta; for example, a 3-pixel
			// span increase gives delta 30, moving left 30 down and right 30 up.
			int deltaX = (int)((float)x - startX);
			int deltaY = (int)((float)y - startY);

			
			// get raw left/top
			int left = panStartLeft - deltaX;
			int top = panStartTop - deltaY;
			int right = panStartRight + deltaX;
			int bottom = panStartBottom + deltaY;
			
			// get max rect
			EdgeAnalyticField_Zone zone = area.zones().get(currentRegionIndex);
			Rect fullRect = zone.region();
			
			// constrain to full region bounds
			left = Math.min(left, fullRect.right);
			// Each edge is clamped on its own into the range 0 to the full size, so an edge that
			// reaches a border stops there while the opposite edge keeps moving.
			left = Math.max(left, 0);
			top = Math.min(top, fullRect.bottom);
			top = Math.max(top, 0);
			right = Math.min(right, fullRect.right);
			right = Math.max(right, 0);
			bottom = Math.min(bottom, fullRect.bottom);
			bottom = Math.max(bottom, 0);
			
			// Each axis is accepted only while it stays wider than MIN_PINCH_DIM, and the two axes
			// are checked separately, so a pinch can resize one axis while the other keeps its
			// last valid edges.
			Rect activeRect = area.zoneRegionAtIndex(currentRegionIndex);
			boolean valueChanged = false;
			if((left + MIN_PINCH_DIM(true)) < right) {
				activeRect.left = left;
				activeRect.right = right;
				valueChanged = true;
			}
			if((top + MIN_PINCH_DIM(false)) < bottom) {
				activeRect.top = top;
				activeRect.bottom = bottom;
				valueChanged = true;
			}
			
			// Nothing is written or redrawn when both axes were refused.
			if(valueChanged) {
				// set the active region
				area.setZoneRegionAtIndex(currentRegionIndex, activeRect);
				
				// update view
				invalidate();
			}
		}
	}
	
	
	public void setCurrentRegionIndex(int index) {
		// Out-of-range indices and the already-selected index are ignored, so only a real change
		// redraws.
		if(index >= 0 && index < zoneCount && currentRegionIndex != index) {
			currentRegionIndex = index;
			invalidate();
		}
	}
	
	/**
	 * Created in every constructor; it receives each accepted touch event before the pan handling.
	 */
	public ScaleGestureDetector mScaleDetector;
}
