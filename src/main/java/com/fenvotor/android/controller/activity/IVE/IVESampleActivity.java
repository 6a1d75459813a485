/*
 * Hosts a DemoGLSurfaceView as its whole content and relays the options menu and lifecycle events
 * to native fish-eye code through static native methods. Menu items choose the view type (0 ptz, 1
 * quad, 2 perimeter) or the camera orientation, or show an about box. onPause and onResume pause
 * and resume the GL view. onPause and onDestroy also notify native code.
 */
package com.fenvotor.android.controller.activity.IVE;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.fenvotor.android.lib.R;

public class IVESampleActivity extends Activity {

    /////////////////// Native methods ///////////////////

    /**
     * Shut down the native fish-eye handling
     */
    public static native void nativeDone();

    /**
     * Pause the native fish-eye handling
     */
    public static native void nativePause();

    public static native void nativeDoubleTap(float x, float y);

    /**
     * Choose the view type of the fish-eye
     *
     * @param viewType The view type to be used
     */
    public static native void nativeSetViewType(int viewType);

    /**
     * Set the zoom of the fish-eye view
     *
     * @param zoomDistance The zoom amount
     */
    public static native void nativeSetZoom(float zoomDistance);

    /**
     * Update the camera orientation (0 wall, 1 ceiling, 2 ground)
     *
     * @param value The new camera orientation
     */
    public static native void nativeSetCameraOrientation(int value);


    /////////////////// Initializations ///////////////////

    /**
     * Load the required native libraries
     */
    static {
        // Loaded at class initialization, before onCreate runs, so the native methods can bind.
        System.loadLibrary("IMV1");
        System.loadLibrary("IVESample");
    }


    /////////////////// Local variables ///////////////////

    public GLSurfaceView mGLView;


    /////////////////// Obligatory activity viewer methods ///////////////////

    /**
     * Show a message box used for the "about" option menu
     *
     * @param text A string containing the message to be displayed
     */
    public void MessageBox(String text) {
        // Not cancelable, so only the OK button closes it.
        AlertDialog dialog = new AlertDialog.Builder(IVESampleActivity.this).create();
        dialog.setCancelable(false);
        dialog.setMessage(text);
        dialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Builds the surface with its renderer, detectors and touch handling. No listener is set
        // here.
        mGLView = new DemoGLSurfaceView(this);
        setContentView(mGLView);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);
        return true;
    }



    /**
     * For when options menu (selector menu) are triggered
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        // The same numbers are used as in the view's own menu handling. Unmatched ids go to the
        // superclass.
        if (item.getItemId() == R.id.ptz) {
            nativeSetViewType(0);
            return true;
        } else if (item.getItemId() == R.id.perimeter) {
            nativeSetViewType(2);
            return true;
        } else if (item.getItemId() == R.id.quad) {
            nativeSetViewType(1);
            return true;
        } else if (item.getItemId() == R.id.about) {
            String s = "IVE Sample.\n Copyright (C) 2011 ImmerVision.\nAll rights reserved.";
            MessageBox(s);
            return true;
        } else if (item.getItemId() == R.id.wall) {
            nativeSetCameraOrientation(0);
            return true;
        } else if (item.getItemId() == R.id.ceiling) {
            nativeSetCameraOrientation(1);
            return true;
        } else if (item.getItemId() == R.id.ground) {
            nativeSetCameraOrientation(2);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Pauses the GL view first, which pauses its render thread and stops its LoadThread, then
        // native code.
        mGLView.onPause();
        nativePause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The view's onResume starts a fresh LoadThread.
        mGLView.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        nativeDone();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true for every key, so none reach the default handling. The menu key also opens
        // the options menu.
        boolean evOk = true;
        if (keyCode == KeyEvent.KEYCODE_MENU)
            this.openOptionsMenu();
        return evOk;
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////

    public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
            throw null;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
            throw null;
        }
    }

    public class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Forwards the view coordinates of the second tap to native code.
            nativeDoubleTap(e.getX(), e.getY());
            return super.onDoubleTap(e);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    public boolean onDown(MotionEvent e) {
        return false;
    }

    public void onShowPress(MotionEvent e) {
    }

    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    public void onLongPress(MotionEvent e) {
    }

    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }
}
