/*
 * Scans a QR code with Google Mobile Vision and returns its text as the activity result. onResume
 * checks the camera permission, shows a rationale alert first when the platform asks for one, and
 * requests the permission when it is missing. Once the permission is held, or is granted in
 * onRequestPermissionsResult, setupCamera builds a QR-only BarcodeDetector and an autofocusing
 * CameraSource. The source starts when the SurfaceView's surface is created and is released when
 * the surface is destroyed or the activity stops. The first barcode in a detection batch is
 * returned with RESULT_OK; a denied permission or a failed start finishes with no result.
 */
package com.fenvotor.android.controller.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.lib.R;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.IOException;

// Using Google Mobile Vision
@TargetApi(21)
public class QRCodeReaderActivity2 extends CCFragmentActivity {

    /**
     * Holds the activity for the anonymous listeners, where "this" would refer to the listener; it
     * is set again in onCreate.
     */
    public QRCodeReaderActivity2 thisActivity = this;
    public static String TAG = "QRCodeReaderActivity2";
    /**
     * Request code for the camera permission; onRequestPermissionsResult acts only on this code.
     */
    public static final int MY_CAMERA_PERMISSION = 1;

    public SurfaceView cameraView = null;
    public BarcodeDetector barcodeDetector = null;
    public CameraSource cameraSource = null;

    @Override
    public int supportedInterfaceOrientations() {
        return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        thisActivity = this;

        CCAndroidLog.d(this, TAG, "onCreate");

        //No Titles
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        //Fullscreen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // setupCamera sets this layout again, replacing the view with a fresh copy before it binds
        // the camera view.
        setContentView(R.layout.activity_qr_code_reader2);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case MY_CAMERA_PERMISSION: {
                // An empty grant array, which the platform delivers when the request is
                // interrupted, counts as a denial and finishes the activity.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setupCamera();
                } else {
                    finish();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Setup app permission
        if (ContextCompat.checkSelfPermission(thisActivity,
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(thisActivity,
                    Manifest.permission.CAMERA)) {

                // The alert's button sends the request again, and the answer arrives in
                // onRequestPermissionsResult.
                showAlert(
                        getString(R.string.label_alert_camera_permission_required_title),
                        getString(R.string.label_alert_camera_permission_required_message),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // Request permission again
                                ActivityCompat.requestPermissions(thisActivity,
                                        new String[]{Manifest.permission.CAMERA},
                                        MY_CAMERA_PERMISSION);
                            }
                        });
            } else {

                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(thisActivity,
                        new String[]{Manifest.permission.CAMERA},
                        MY_CAMERA_PERMISSION);
            }

        } else {
            setupCamera();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Releasing frees the camera and detector, and the null keeps the surface callback from
        // starting a released source.
        if (cameraSource != null) {
            cameraSource.release();
            cameraSource = null;
        }
    }

    /**
     * Requires the camera permission. Setting the layout again inflates a new SurfaceView, and its
     * surfaceCreated callback starts the source.
     */
    public void setupCamera() {

        setContentView(R.layout.activity_qr_code_reader2);

        cameraView = (SurfaceView) findViewById(R.id.camera_view);
        barcodeDetector =
                new BarcodeDetector.Builder(this)
                        .setBarcodeFormats(Barcode.QR_CODE)
                        .build();

        // The camera source feeds its frames to barcodeDetector, so the detector must be built
        // first.
        cameraSource = new CameraSource.Builder(this, barcodeDetector)
                .setAutoFocusEnabled(true)
                .build();

        CCAndroidLog.d(getApplicationContext(), "TAG", "getting cameraView");

        if (cameraView != null && cameraView.getHolder() != null) {
            cameraView.getHolder().addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder surfaceHolder) {
                    try {
                        CCAndroidLog.d(getApplicationContext(), "TAG", "starting source");
                        if (cameraSource != null) {

                            // The permission is checked again because this callback runs later
                            // than setupCamera, and start requires the permission.
                            if (ContextCompat.checkSelfPermission(thisActivity,
                                    Manifest.permission.CAMERA)
                                    != PackageManager.PERMISSION_GRANTED) {
                                return;
                            }
                            // start draws the preview on the surface and begins passing frames to
                            // the detector.
                            cameraSource.start(cameraView.getHolder());
                        }
                    } catch (IOException ie) {
                        // A failed start is logged and closes the scanner without a result.
                        CCAndroidLog.d(getApplicationContext(), "TAG", "CAMERA SOURCE");
                        finish();
                    }
                }

                @Override
                public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {

                }

                @Override
                public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                    // After release, cameraSource stays null, so a later surfaceCreated does
                    // nothing until setupCamera runs again.
                    if (cameraSource != null) {
                        cameraSource.release();
                        cameraSource = null;
                    }
                }
            });
        }

        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {
            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                final SparseArray<Barcode> barcodes = detections.getDetectedItems();
                // Empty batches are ignored. Frames can keep arriving before finish takes effect,
                // so a later hit may set the result again.
                if (barcodes.size() != 0) {
                    // Only the first barcode in the batch is used, and its displayValue is the
                    // decoded text that is returned.
                    CCAndroidLog.d(thisActivity, TAG, "QR Code Received: " + barcodes.valueAt(0).displayValue);
                    Intent data2 = new Intent();
                    data2.putExtra(getResources().getString(R.string.qr_code_activity_result_key), barcodes.valueAt(0).displayValue);
                    setResult(RESULT_OK, data2);
                    finish();
                }
            }
        });
    }
}
