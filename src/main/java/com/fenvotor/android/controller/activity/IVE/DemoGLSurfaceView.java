/*
 * Turns touch gestures on an OpenGL ES 2 surface into calls on a native fish-eye viewer, and hands
 * video frames to DemoRenderer for drawing. onTouchEvent passes each event first to a
 * ScaleGestureDetector and a GestureDetector. Their listeners set the zooming, doubleTapped and
 * singleTapped flags. onEvent then reads those flags to choose between drag, fling, end-of-zoom
 * and single-tap handling. A VelocityTracker, created on the first down and kept across gestures,
 * turns pointer motion into the deltas and fling speed sent to native code. onResume and onPause
 * start and stop a LoadThread alongside the GL render thread.
 */
package com.fenvotor.android.controller.activity.IVE;

import android.content.Context;
import android.graphics.Point;
import android.opengl.GLSurfaceView;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;

import com.fenvotor.android.lib.R;
import com.fenvotor.android.obfuscation.ijk.VideoRenderedImageData;

import java.util.HashMap;

public class DemoGLSurfaceView extends GLSurfaceView {

    /**
     * Created in the constructor. updateWithVideoFrame and setListener write into it from the UI
     * side, while the GL thread reads it in onDrawFrame.
     */
    public DemoRenderer renderer;

    /**
     * Set by ScaleListener.onScaleBegin and cleared only on the final up or cancel in onEvent.
     * While it is true, single-finger moves are not sent as drags, and the up ends the zoom
     * instead of flinging.
     */
    public boolean zooming = false;
    /**
     * Set on the second down of a double tap. onEvent then skips the down and up handling for that
     * gesture, and clears the flag on up or cancel.
     */
    public boolean doubleTapped = false;
    private boolean singleTapped = false;
    /**
     * Obtained on the first down, cleared on later downs, and recycled and nulled in onDestroy.
     */
    public VelocityTracker velocityTracker = null;

    /////////////////// Native methods ///////////////////

    public static native void nativeActionDown(float x, float y);

    public static native void nativeActionMove(float dx, float dy);

    /**
     * velocity is the capped fling distance computed in onEvent, or 0 when there is no fling.
     */
    public static native void nativeActionUp(float dx, float dy, float velocity);

    /////////////////// Interfaces ///////////////////

    public interface DemoGLSurfaceViewInterface {
        /**
         * This function is called when fishEye was rendered incorrectly
         */
        void onFishEyeRenderFailure();

        /**
         * This function is called when fishEye was rendered correctly
         */
        void onFishEyeRenderSuccess();

        /**
         * This function is called when detect a single tap
         */
        void onSingleTap();
    }

    /////////////////// Initializations ///////////////////

    static {
        // Runs on class initialization, so the native methods above are bound before first use.
        // The activity loads the same libraries, and loading one again is a no-op.
        System.loadLibrary("IMV1");
        System.loadLibrary("IVESample");
    }

    /**
     * Keys that updateWithVideoFrame reads from its options map.
     */
    public static String OPTIONS_KEY_RPL = "OPTIONS_KEY_RPL";
    public static String OPTIONS_KEY_CAM_POS = "OPTIONS_KEY_CAM_POS";

    /**
     * Compared against the release speed in pixels per 100 ms, from computeCurrentVelocity(100).
     * Slower releases stop without a fling.
     */
    public static float flingThreshold = 200;
    /**
     * Upper bound on the distance passed to nativeActionUp. With the defaults, every release
     * faster than 200 is capped to 20.
     */
    public static float maxFlingDistance = 20;
    /**
     * Flip the sign of the move deltas and of the fling direction. These are static, so every
     * instance shares them.
     */
    public static boolean invertX = true;
    public static boolean invertY = true;

    ////////////////////////////////////////////////////////////////////////////////////////////////

    public GestureDetector mDoubleTapDetector;
    public ScaleGestureDetector mScaleDetector;

    public LoadThread loadingThread;

    public DemoGLSurfaceView(Context context) {
        super(context);
        // Setup OpenGL ES 2
        System.out.println("setEGLContextClientVersion 2");

        // Must come before setRenderer, which starts the GL thread. GLSurfaceView rejects this
        // call once a renderer is set.
        this.setEGLContextClientVersion(2);

        renderer = new DemoRenderer(context);

        setRenderer(renderer);

        mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        mDoubleTapDetector = new GestureDetector(context, new DoubleTapListener());

    }

    /**
     * Stores the options on the frame and makes it the next frame to draw. A frame not yet drawn
     * is replaced, not queued. The RPL value must be a String and the camera position an Integer,
     * or the cast throws ClassCastException.
     */
    public void updateWithVideoFrame(VideoRenderedImageData data, HashMap<String, Object> options) {
        data.RPL = (String) options.get(OPTIONS_KEY_RPL);
        data.cameraPosition = (Integer) options.get(OPTIONS_KEY_CAM_POS);
        // Picked up and cleared by the next onDrawFrame on the GL thread.
        renderer.latestData = data;
    }

    //
    // Activity lifecycle
    //

    public void onDestroy(boolean isFinishing) {
        IVESampleActivity.nativeDone();
        // Nulling the tracker after recycling lets a later down obtain a fresh one.
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }


    /**
     * Forwards touch input (drag, fling and end of zoom) to the native fish-eye view
     *
     * @param event The motionEvent passed by Android
     */
    public void onEvent(MotionEvent event) {

        float currentX = event.getX();
        float currentY = event.getY();

        Point currentPoint = new Point((int) currentX, (int) currentY);

        // getAction is not masked, so secondary-pointer down and up actions carry a pointer index
        // and match no case. Only the first down, moves, the last up and cancel are handled.
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                if (!doubleTapped) {
                    // Skipped on the second down of a double tap, so the double tap does not also
                    // start a drag.
                    nativeActionDown(currentPoint.x, currentPoint.y);

                    if (velocityTracker == null) {
                        velocityTracker = VelocityTracker.obtain();
                    } else {
                        velocityTracker.clear();
                    }
                    velocityTracker.addMovement(event);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {

                // Multi-finger moves belong to the pinch and are left to ScaleListener.
                if (event.getPointerCount() == 1) {

                    if (!zooming) {

                        velocityTracker.addMovement(event);
                        // Units of 10 ms give small per-event deltas. A finger moving at 1.5 px/ms
                        // yields 15, which is sent as -15 when invertX is set.
                        velocityTracker.computeCurrentVelocity(10);
                        float dx = velocityTracker.getXVelocity();
                        float dy = velocityTracker.getYVelocity();

                        dx = invertX ? -dx : dx;
                        dy = invertY ? -dy : dy;

                        nativeActionMove(dx, dy);

                    }
                }

                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {

                // Only an up that the gesture detector saw as a tap reports a single tap; drags,
                // pinches and cancelled gestures do not.
                if (singleTapped && !zooming && DemoGLSurfaceView.this.renderer != null) {
                    DemoGLSurfaceViewInterface demoGLSurfaceViewInterface = DemoGLSurfaceView.this.renderer.listener;
                    if(demoGLSurfaceViewInterface != null)
                    {
                        demoGLSurfaceViewInterface.onSingleTap();
                    }

                }

                if (!doubleTapped) {
                    if (zooming) {
                        zooming = false;
                        DemoRenderer.nativeEndZoom();
                    } else {
                        velocityTracker.addMovement(event);
                        // Velocity in pixels per 100 ms, the unit that flingThreshold and
                        // maxFlingDistance are measured in.
                        velocityTracker.computeCurrentVelocity(100);
                        float vx = velocityTracker.getXVelocity();
                        float vy = velocityTracker.getYVelocity();
                        velocityTracker.clear();

                        // Truncated to whole pixels before the length is computed.
                        Point velocityPoint = new Point(
                                (int) vx,
                                (int) vy);

                        int velocityX = velocityPoint.x;
                        int velocityY = velocityPoint.y;

                        // dx and dy become a unit direction. Example: vx=300, vy=400 gives length
                        // 500 and direction (0.6, 0.8). Being above 200, it is sent with both
                        // inverts as (-0.6, 0.8) and distance min(500, 20) = 20. A zero velocity
                        // gives non-finite dx and dy, but it falls into the else branch, so they
                        // are never sent.
                        double velocityLength = Math.sqrt(velocityX * velocityX + velocityY * velocityY);
                        float normalizedVelocity = (float) (1.0 / velocityLength);
                        float dx = velocityPoint.x * normalizedVelocity;
                        float dy = velocityPoint.y * normalizedVelocity;

                        if (velocityLength > flingThreshold) {
                            double finalDist = Math.min(velocityLength, maxFlingDistance);
                            dx = invertX ? -dx : dx;
                            dy = invertY ? -dy : dy;
                            // Y is negated once more after the invert, so with invertY set the
                            // sent y keeps its screen sign.
                            dy = -dy;
                            nativeActionUp(dx, dy, (float) finalDist);
                        } else {
                            // A slow release tells native code the drag ended with no momentum.
                            nativeActionUp(0, 0, 0);
                        }
                    }
                }

                // Both tap flags are reset at the end of every gesture, so they never carry into
                // the next one.
                doubleTapped = false;
                singleTapped = false;

                break;
            }

        }

    }


    public class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // GestureDetector calls this on the second down, before onEvent sees that same event,
            // so onEvent skips it.
            DemoGLSurfaceView.this.doubleTapped = true;
            IVESampleActivity.nativeDoubleTap(e.getX(), e.getY());

            return super.onDoubleTap(e);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // GestureDetector calls this while handling the up event. onTouchEvent passes that
            // event to onEvent right after, so the flag is already set when onEvent checks it.
            DemoGLSurfaceView.this.singleTapped = true;
            return super.onSingleTapUp(e);
        }
    }

    public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Maps each scale step to a signed zoom of 100 × (scale − 1). Spreading to 1.05 sends
            // 5, and pinching to 0.95 sends −5.
            float factor = 1f - detector.getScaleFactor();
            IVESampleActivity.nativeSetZoom(-100 * factor);
            return true;
        }

        /**
         * The end of a zoom is reported from onEvent on the last up instead.
         */
        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Suppresses drag and fling in onEvent until the last finger lifts.
            DemoGLSurfaceView.this.zooming = true;
            return true;
        }
    }

    /**
     * For when options menu (selector menu) are triggered
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        // Maps menu ids to native view types 0, 1 and 2. Any other item returns false, so the
        // caller can handle it.
        if (item.getItemId() == R.id.action_show_fisheye_ptz) {
            IVESampleActivity.nativeSetViewType(0);
            return true;
        } else if (item.getItemId() == R.id.action_show_fisheye_quad) {
            IVESampleActivity.nativeSetViewType(1);
            return true;
        } else if (item.getItemId() == R.id.action_show_fisheye_perimeter) {
            IVESampleActivity.nativeSetViewType(2);
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new thread is made on each resume, because the previous one leaves its loop once
        // paused and a Thread cannot be restarted.
        loadingThread = new LoadThread();
        loadingThread.state = LoadThread.RUNNING;
        loadingThread.setPriority(Thread.MAX_PRIORITY);
        loadingThread.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (loadingThread != null) {
            // The loop sees this volatile flag at its next check, after the current load and
            // sleep.
            loadingThread.state = LoadThread.PAUSED;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isEnabled()) {
            // The detectors run before onEvent, so the flags their listeners set apply to this
            // same event. Returning true keeps the rest of the gesture coming to this view.
            mScaleDetector.onTouchEvent(event);
            mDoubleTapDetector.onTouchEvent(event);
            onEvent(event);
            return true;
        } else {
            return false;
        }
    }

    public void setListener(DemoGLSurfaceViewInterface demoGLSurfaceViewInterface) {
        // DemoRenderer.setListener ignores null.
        renderer.setListener(demoGLSurfaceViewInterface);
    }
}
