/*
 * Draws frames handed over by DemoGLSurfaceView through native code on the GL thread, and reports
 * each result to a listener. onSurfaceChanged passes the surface size to native code. onDrawFrame
 * renders whatever frame is pending and calls onFishEyeRenderSuccess or onFishEyeRenderFailure
 * once per supplied frame. Every 60 frames it also stores a frame-rate string in the static info
 * field.
 */
package com.fenvotor.android.controller.activity.IVE;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenvotor.android.obfuscation.ijk.VideoRenderedImageData;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class DemoRenderer implements GLSurfaceView.Renderer {

    public DemoGLSurfaceView.DemoGLSurfaceViewInterface listener;
    public static String info = "";

    /////////////////// Native methods ///////////////////

    public static native boolean nativeRender(
            VideoRenderedImageData data
    );

    public static native void nativeResize(int w, int h);

    public static native void nativeEndZoom();

    public void onSurfaceCreated(GL10 unused, EGLConfig eglConfig) {
    }

    public long frameCount = 0;
    public long lastFpsTime = System.currentTimeMillis();
    public VideoRenderedImageData latestData;


    public void onDrawFrame(GL10 gl) {
        // Example: 60 frames in 1200 ms give 50 fps. Resetting to -1 lets the increment below
        // bring the count to 0, so each report spans 60 frames.
        if (frameCount == 60) {
            double fps = (double) (frameCount * 1000L) / (System.currentTimeMillis() - lastFpsTime);
            info = "fps: " + fps;

            frameCount = -1;
            lastFpsTime = System.currentTimeMillis();
            // Posts message 1 to the thread that built the renderer, where handleMessage accepts
            // it.
            handler.sendEmptyMessage(1);

        }
        frameCount++;
        // Called every frame, with null when no new frame has arrived since the last draw.
        boolean rendered = DemoRenderer.nativeRender(
                latestData);
        Log.d("TAG", "onDrawFrame: " + rendered);

        if (latestData != null) {
            if (rendered) {

                if (this.listener != null) {
                    this.listener.onFishEyeRenderSuccess();
                }
            } else {

                if (this.listener != null) {
                    this.listener.onFishEyeRenderFailure();
                }
            }
            // Consumed so that the listener hears about each frame only once.
            latestData = null;
        }
    }

    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    break;
                default:
                    return;
            }
        }
    };


    public DemoRenderer(Context c) {

    }

    public void onSurfaceChanged(GL10 unused, int width, int height) {
        nativeResize(width, height);
    }

    public void setListener(DemoGLSurfaceView.DemoGLSurfaceViewInterface listener) {
        // Null is ignored, so a listener once set cannot be cleared here.
        if (listener != null) {
            this.listener = listener;
        }
    }
}
