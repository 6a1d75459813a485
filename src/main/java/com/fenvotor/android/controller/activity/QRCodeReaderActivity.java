/*
 * Scans a QR code through the legacy Camera API and the zbar scanner, and returns the decoded text
 * as the activity result. onCreate opens the camera, configures the scanner, and adds a
 * QRCodeReaderView that feeds preview frames to previewCallback and focus results to
 * autoFocusCallback. Each frame is scanned as a greyscale image; on a hit the preview stops and
 * the text is set under the qr_code_activity_result_key string with RESULT_OK. On devices with
 * autofocus, each completed focus schedules another one a second later. Pausing releases the
 * camera and finishes the activity, so a scan never resumes.
 */
package com.fenvotor.android.controller.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Camera.PreviewCallback;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.view.QRCodeReaderView;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

public class QRCodeReaderActivity extends MainAppTemplateActivity {

    public static final String TAG = "QRCodeReaderActivity";

    public QRCodeReaderView mPreview;
    public Camera mCamera;
    public ImageScanner scanner;
    public Handler autoFocusHandler;

    /**
     * Cleared when a code is found or the camera is released; doAutoFocus checks it so that no
     * focus is requested on a stopped preview.
     */
    public boolean previewing = true;

    @Override
    public int supportedInterfaceOrientations() {
        return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //No Titles
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //Fullscreen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //Set Content
        setContentView(R.layout.qr_code_reader_view);

        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS)) {
            // Left null on devices without autofocus; autoFocusCallback and doAutoFocus repeat the
            // same feature check before they use it.
            autoFocusHandler = new Handler();
        }

        // Null when Camera.open throws; the activity then finishes without a preview.
        mCamera = getCameraInstance();
        if (mCamera == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        /* Instance barcode scanner */

        scanner = new ImageScanner();
        // A density of 3 makes zbar scan every third line in each direction, which is faster than
        // a full scan.
        scanner.setConfig(0, Config.X_DENSITY, 3);
        scanner.setConfig(0, Config.Y_DENSITY, 3);

        mPreview = new QRCodeReaderView(this, mCamera, previewCallback, autoFocusCallback);
        FrameLayout preview = (FrameLayout) findViewById(R.id.cameraPreview);
        preview.addView(mPreview);

    }


    public static Camera getCameraInstance() {
        Camera c = null;
        try {
            // Camera.open() with no argument opens the first back-facing camera and also returns
            // null when the device has none.
            c = Camera.open();
        } catch (Exception e) {
            Log.e(TAG, "Camera could not be opened", e);
        }
        return c;
    }

    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.stopPreview();
            previewing = false;
            // The frame callback is removed before release so that previewCallback cannot run
            // against a released camera.
            mCamera.setPreviewCallback(null);
            mCamera.lock();
            mCamera.release();        // release the camera for other applications
            mCamera = null;
        }
        mPreview.getHolder().removeCallback(mPreview);
    }

    @Override
    public void onPause() {
        releaseCamera();
        // Leaving the screen ends the scan instead of pausing it; without a setResult call the
        // caller receives RESULT_CANCELED.
        finish();
        super.onPause();
    }

    public Runnable doAutoFocus = new Runnable() {
        public void run() {
            if (QRCodeReaderActivity.this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS)) {
                if (previewing)
                    mCamera.autoFocus(autoFocusCallback);
            }
        }
    };

    public PreviewCallback previewCallback = new PreviewCallback() {
        public void onPreviewFrame(byte[] data, Camera camera) {
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = parameters.getPreviewSize();

            // "Y800" is 8-bit greyscale. The camera's default NV21 preview starts with a
            // width-by-height luminance plane, which is the part zbar reads.
            Image barcode = new Image(size.width, size.height, "Y800");
            barcode.setData(data);

            // zbar returns how many symbols it decoded, so zero means nothing was found in this
            // frame.
            int result = scanner.scanImage(barcode);

            if (result != 0) {
                previewing = false;
                mCamera.setPreviewCallback(null);
                mCamera.stopPreview();

                SymbolSet syms = scanner.getResults();
                // Each symbol calls setResult in turn and finish only takes effect after this
                // callback, so with several codes in one frame the last one iterated is returned.
                for (Symbol sym : syms) {
                    CCAndroidLog.d(getApplicationContext(), TAG, "QR Code Received: " + sym.getData());
                    Intent data2 = new Intent();
                    data2.putExtra(getResources().getString(R.string.qr_code_activity_result_key), sym.getData());
                    setResult(RESULT_OK, data2);
                    finish();
                }
            }
        }
    };

    // Mimic continuous auto-focusing
    public Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        public void onAutoFocus(boolean success, Camera camera) {
            if (QRCodeReaderActivity.this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS)) {
                // A fixed one-second delay separates focus cycles; doAutoFocus then starts the
                // next one if the preview is still running.
                autoFocusHandler.postDelayed(doAutoFocus, 1000);
            }
        }
    };

}
