/*
 * Replaces the scan-based add-camera Wi-Fi step with a QR code. Saving builds a Wi-Fi payload
 * string from the entered SSID, password and security type, renders it to a black-and-white bitmap
 * sized from the screen width, stores it through QRCodeGeneratorViewRelativeLayout.setImage and
 * opens QRCodeGeneratorActivity with the flow's step data. Scanning is turned off through
 * isScanEnabled, and each resume outside a configuration change resets the control model to this
 * step.
 */
package com.fenvotor.android.controller.activity.camera.wireless;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.Enums;
import com.fenvotor.android.view.camera.QRCodeGeneratorViewRelativeLayout;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

public class AddCameraWirelessSettings_NoScan_Fragment extends AddCameraWirelessSettingsFragment {

    /**
     * Guards against re-entering saveWirelessSettings while the image is built and the viewer
     * started.
     */
    public boolean qrGenerating = false;

    /**
     * Writes pixels one by one from the encoded matrix and sizes the bitmap from the matrix's own
     * width and height; returns null if encoding throws WriterException.
     */
    private Bitmap createQRCodeBitmap(String contents, int width, int height){
        QRCodeWriter qrCodeWriter = new QRCodeWriter();

        Bitmap bitmap = null;
        try {
            BitMatrix bitMatrix = qrCodeWriter.encode(contents, BarcodeFormat.QR_CODE, width, height);

            int bitmapWidth = bitMatrix.getWidth();
            int bitmapHeight = bitMatrix.getHeight();
            // RGB_565 has no alpha channel, which a black and white image does not need.
            bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.RGB_565);
            for (int xPos = 0; xPos < bitmapWidth; xPos++) {
                for (int yPos = 0; yPos < bitmapHeight; yPos++) {
                    bitmap.setPixel(xPos, yPos, bitMatrix.get(xPos, yPos) ? Color.BLACK : Color.WHITE);
                }
            }
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    private void gotoQRCodeGeneratorView() {
        // Only the flow's step data travels in the intent; the image itself is not in the extras.
        Intent i = new Intent(getActivity(), QRCodeGeneratorActivity.class);
        i.putStringArrayListExtra(getResources().getString(R.string.add_camera_last_actions), lastActions);
        i.putExtra(getResources().getString(R.string.add_camera_last_output), lastOutput);
        i.putExtra(getResources().getString(R.string.add_camera_step_number), stepNumber);
        i.putExtra(getResources().getString(R.string.add_camera_camera_type), cameraType);

        startActivity(i);
        getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.fadeout);
    }

    public static AddCameraWirelessSettings_NoScan_Fragment newInstance(Bundle extras) {
        AddCameraWirelessSettings_NoScan_Fragment f = new AddCameraWirelessSettings_NoScan_Fragment();
        f.setArguments(extras);
        return f;
    }

    @Override
    public void onSettingsChanged(String ssid, String password, Enums.WirelessEncyptionType security) {
    }

    @Override
    public void saveWirelessSettings(String ssid, String password, Enums.WirelessEncyptionType security) {
        if (qrGenerating) {
            return;
        }

        qrGenerating = true;

        //Format access point details
        String wifiString = String.format(
                "WIFI:S:%s;T:%s;P:%s;",
                EditCameraWirelessSettingsQRFragment.escapeQRField(ssid),
                EditCameraWirelessSettingsQRFragment.qrSecurityType(security),
                EditCameraWirelessSettingsQRFragment.escapeQRField(password)
        );

        //Render to QR Code
        float displayWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        // Example: on a 1080-pixel-wide display with the fraction resolving to 0.75, the side is
        // (int)(1080 × 0.75) = 810 pixels. getFraction with base and parent base of 1 returns the
        // fraction as given, and the width comes from the system display metrics, not this
        // window's.
        int qrCodeDimension = (int) (displayWidth
                * getContext().getResources().getFraction(R.fraction.qr_code_screen_width_percent, 1,1));
        // The payload formatted above has the form WIFI:S:ssid;T:type;P:password;, with T being
        // the format's fixed token WPA, WEP or nopass.
        Bitmap bitmap = createQRCodeBitmap(wifiString, qrCodeDimension, qrCodeDimension);

        // The image is handed over through a static setter
        // Go to the QR generator/viewer
        QRCodeGeneratorViewRelativeLayout.setImage(bitmap);
        // The image is set before the activity starts.
        gotoQRCodeGeneratorView();

        qrGenerating = false;
    }

    @Override
    public int getHeaderLayoutId() {
        return R.layout.camera_wireless_settings_no_scan_header;
    }

    @Override
    public int getLayoutId() {
        return R.layout.camera_wireless_settings_no_scan;
    }

    @Override
    public boolean isScanEnabled(){
        return false;
    }

    @Override
    public void onResume() {
        CCAndroidLog.d(getActivity(), TAG, "onResume");
        super.onResume();

        // If the activity is changing configurations do not update the obj
        // for the next config
        if (!getActivity().isChangingConfigurations()) {
            if (controlModel != null) {
                controlModel.resetToStep(stepNumber);
            }
        }
    }

}
