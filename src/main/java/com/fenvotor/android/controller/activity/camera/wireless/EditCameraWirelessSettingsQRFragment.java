/*
 * Shows entered Wi-Fi credentials for a camera as a QR code rather than reading them from the
 * device. Each settings change is stored in the latest* fields and then validated. A valid set is
 * encoded as a "WIFI:" payload, drawn into a bitmap sized to a fraction of the screen width and
 * shown with the "on" text. An invalid set hides the image and may raise a dialog. onCreateView
 * reruns that step with the stored values, so a rebuilt view shows the same state.
 * allowErrorDialog, set from window focus by the host activity, limits when error dialogs appear.
 */
package com.fenvotor.android.controller.activity.camera.wireless;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.percentlayout.widget.PercentRelativeLayout;

import com.fenvotor.android.controller.activity.CCFragmentActivity;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.Enums;
import com.fenvotor.android.view.CCOKDialog;
import com.fenvotor.android.view.CCView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

public class EditCameraWirelessSettingsQRFragment extends EditCameraWirelessSettingsFragment {
    public static final String  TAG                         = EditCameraWirelessSettingsQRFragment.class.getSimpleName();

    // The UI views.
    public ImageView            qrCodeImage;
    public PercentRelativeLayout imageContainer;
    /**
     * Last values passed to onSettingsChanged, kept so onCreateView can redraw after the view is
     * rebuilt; all are null before the first change.
     */
    public String latestSSID;
    public String latestSSIDPassword;
    public Enums.WirelessEncyptionType latestEncryptType;

    public TextView             bottomText;

    /**
     * Starts false and is updated only through onWindowFocusChanged, so no validation dialog
     * appears until the window has reported focus.
     */
    public boolean allowErrorDialog             = false;

    public EditCameraWirelessSettingsQRFragment() {
    }

    public static void generateQRImageFor(EditCameraWirelessSettingsQRFragment activity, String ssid, String encryptionPassword, Enums.WirelessEncyptionType encryptionType){
        activity.generateQRImage(ssid, encryptionPassword, encryptionType);
    }

    /**
     * Encodes the text into a module matrix of the requested size, then copies every cell into an
     * RGB_565 bitmap, black for set cells and white for clear ones. A WriterException is printed
     * and the method returns null.
     */
    private Bitmap createQRCodeBitmap(String qrCodeData,int width, int height){
        Bitmap bitmap = null;
        QRCodeWriter qrCodeWriter = new QRCodeWriter();
        BitMatrix bitMatrix = null;
        try {
            bitMatrix = qrCodeWriter.encode(qrCodeData, BarcodeFormat.QR_CODE, width, height);
            bitmap = Bitmap.createBitmap(bitMatrix.getWidth(), bitMatrix.getHeight(), Bitmap.Config.RGB_565);

            for (int i = 0; i < bitMatrix.getWidth(); i++) {
                for (int j = 0; j < bitMatrix.getHeight(); j++) {
                    bitmap.setPixel(i, j, bitMatrix.get(i, j) ? Color.BLACK: Color.WHITE);
                }

            }
        } catch (WriterException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Prefixes the characters that are special in the Wi-Fi QR format with a backslash.
     */
    static String escapeQRField(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // Example: the SSID My;Net:1 becomes My\;Net\:1, and a single backslash becomes two.
            if ("\\;,:\"".indexOf(c) >= 0) {
                sb.append('\\');
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * The Wi-Fi QR format's fixed security token: WEP for every WEP type, nopass for an open
     * network, WPA for the rest (WPA2 included).
     */
    static String qrSecurityType(Enums.WirelessEncyptionType type) {
        if (type == Enums.WirelessEncyptionType.NONE || type == Enums.WirelessEncyptionType.OPEN || type == Enums.WirelessEncyptionType.UNKNOWN) {
            return "nopass";
        }
        return type.toString().startsWith("WEP") ? "WEP" : "WPA";
    }

    private void generateQRImage(String ssid, String encryptionPassword, Enums.WirelessEncyptionType encryptionType) {
        final String WIFI_PRFIX="WIFI:";

        // Fields go in the order S, T, P, each ending in a semicolon. For example SSID Home, a WPA
        // type and password pw1 give S:Home;T:WPA;P:pw1;, and the WIFI: prefix is added when the
        // bitmap is made.
        final String sAssembledSSIDString = String.format("S:%s;T:%s;P:%s;",escapeQRField(ssid),
                qrSecurityType(encryptionType), escapeQRField(encryptionPassword));

        float screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;

        // The fraction resource is read with base 1, so it comes back as a plain multiplier. For
        // example 0.6 on a 1080-pixel-wide display gives 648, and the square bitmap is 648 by 648
        // pixels. The width comes from the whole display, not from the fragment's container.
        int width_dim = (int)( screenWidth * getContext().getResources().getFraction(R.fraction.qr_code_screen_width_percent, 1, 1));

        int width = width_dim, height = width_dim;

        Bitmap bitmap =createQRCodeBitmap(String.format("%s%s",WIFI_PRFIX,sAssembledSSIDString),width,height);

        qrCodeImage.setImageBitmap(bitmap);
    }

    public static EditCameraWirelessSettingsQRFragment newInstance(String key, String value) {

        EditCameraWirelessSettingsQRFragment f = new EditCameraWirelessSettingsQRFragment();

        // Supply params input as an argument.
        Bundle args = new Bundle();
        args.putString(key, value);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onSettingsChanged(final String ssid, final String ssidPass,
                        final Enums.WirelessEncyptionType encryptionType) {
        latestSSID              = ssid;
        latestSSIDPassword      = ssidPass;
        latestEncryptType       = encryptionType;
        // The values are stored before validation, so even rejected input is what onCreateView
        // replays.
        validateWirelessSettings(ssid, ssidPass, encryptionType,
            new CameraWirelessSettingsFragment.WirelessSettingsValidateResult() {
                @Override
                public void onResult(boolean success, String title, String message) {
                    if (success) {
                        generateQRImageFor(EditCameraWirelessSettingsQRFragment.this, ssid, ssidPass, encryptionType);
                        bottomText.setText(getResources().getString(R.string.sCameraWirelessSettings_QR_Text_On));
                        imageContainer.setVisibility(View.VISIBLE);
                    }
                    else {
                        bottomText.setText(getResources().getString(R.string.sCameraWirelessSettings_QR_Text_Off));
                        imageContainer.setVisibility(View.GONE);
                        // Show the validation error only for entered settings while the window has focus.
                        if ((ssid != null) && (ssidPass != null) && (ssid.length() > 0) && (ssidPass.length() > 0) &&
                                allowErrorDialog) {
                            CCOKDialog.show((CCFragmentActivity) EditCameraWirelessSettingsQRFragment.this.getActivity(), title, message, null);
                        }
                    }
                }
            });
    }

    @Override
    public String getLogTag() {
        return TAG;
    }

    @Override
    public int getHeaderLayoutId() {
        return R.layout.camera_wireless_settings_qr_header;
    }

    @Override
    public int getLayoutId() {
        return R.layout.camera_wireless_settings_qr;
    }

    @Override
    public boolean loadCameraModel(Bundle savedInstanceState) {
        // Treat the wireless settings as already retrieved.
        wirelessRetrieved = true;
        return super.loadCameraModel(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        qrCodeImage = (ImageView) view.findViewById(R.id.qrCodeImage);
        bottomText = (TextView) view.findViewById(R.id.bottomText);
        imageContainer = (PercentRelativeLayout) view.findViewById(R.id.imageContainer);
        CCView.skin(bottomText);

        //If the view is refreshed , we need to regenerate the image.
        onSettingsChanged(latestSSID, latestSSIDPassword, latestEncryptType);

        return view;
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        // Called by the host activity on each window focus change.
        allowErrorDialog = hasFocus;
    }
}
