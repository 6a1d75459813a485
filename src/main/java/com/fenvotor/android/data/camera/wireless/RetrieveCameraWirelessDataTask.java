/*
 * Fetches a single wireless network record for a camera by GET and passes the result to the camera
 * model. As in the listing task, the camera is named by its settings hash or by a token and type.
 * The reply body must be one JSON object. parseResponseCode turns that object into a network
 * stored on the response, and downgrades SUCCESS to FAILURE when it can't.
 */
package com.fenvotor.android.data.camera.wireless;

import android.util.JsonReader;
import android.util.JsonToken;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.data.CCDataTask;
import com.fenvotor.android.data.DataResponse;
import com.fenvotor.android.data.ResponseCode;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.Enums;
import com.fenvotor.android.model.Model;
import com.fenvotor.android.model.camera.CameraModel;
import com.fenvotor.android.model.camera.CameraSettings;
import com.fenvotor.android.model.camera.wireless.WirelessNetwork;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.text.ParseException;

import org.json.JSONException;

public class RetrieveCameraWirelessDataTask extends CCDataTask {

    public static final String TAG = RetrieveCameraWirelessDataTask.class.getSimpleName();

    public CameraModel cameraModel = null;
    public CameraSettings cameraSettings = null;
    public String cameraToken = null;
    public String cameraType = null;

    public RetrieveCameraWirelessDataTask(CameraModel cameraModel) {
        // Passes 1 to the base constructor; the two other constructors chain here before naming
        // the camera.
        super(Integer.valueOf(1));
        this.cameraModel = cameraModel;
    }

    public RetrieveCameraWirelessDataTask(CameraModel cameraModel, CameraSettings cameraSettings) {
        this(cameraModel);
        this.cameraSettings = cameraSettings;
    }

    public RetrieveCameraWirelessDataTask(CameraModel cameraModel, String cameraType, String cameraToken) {
        this(cameraModel);
        this.cameraToken = cameraToken;
        this.cameraType = cameraType;
    }

    @Override
    public DataResponse createDataResponse() {
        // Unlike the listing task, no object identifying the camera is attached to the response.
        return new RetrieveCameraWirelessDataResponse();
    }

    @Override
    public ResponseCode parseResponseCode(HttpURLConnection httpURLConnection) throws IOException, JSONException {

        ResponseCode resp = super.parseResponseCode(httpURLConnection);
        // Only a SUCCESS status leads to reading the body; other statuses pass through unchanged.
        if (resp == ResponseCode.SUCCESS) {
            InputStream iStream = httpURLConnection.getInputStream();

            try {
                ((RetrieveCameraWirelessDataResponse) this.response).setNetwork(readNetworkStream(iStream, (RetrieveCameraWirelessDataResponse) this.response));
                // A body that parses but lacks an SSID or an encryption type yields no network,
                // and that is treated as FAILURE too.
                if (((RetrieveCameraWirelessDataResponse) this.response).getNetwork() == null) {
                    resp = ResponseCode.FAILURE;
                }
            }
            catch (Exception e) {
                // Malformed JSON, a body that is not an object, or a read error also becomes
                // FAILURE rather than propagating.
                resp = ResponseCode.FAILURE;
            }
        }
        return  resp;
    }

    @Override
    public String getRequestUrl() {

        String urlStr = String.format(Model.getInstance().getContext().getString(R.string.api_url_cameras_wireless_retrieve), Model.getInstance().getContext().getString(R.string.api_url_host_name));

        // Settings win over token and type when both are set; with neither, the URL is null.
        if (this.cameraSettings != null) {
            urlStr = urlStr + cameraSettings.getHash();
        }
        else if (cameraToken != null && cameraType != null) {
            urlStr = urlStr + cameraToken + "?uses_camera_token=y&camera_type=" + cameraType;
        }
        else {
            urlStr = null;
        }
        return urlStr;

    }

    @Override
    public String getRequestMethod() {
        return "GET";
    }

    @Override public String getLogTag() {
        return TAG;
    }

    private WirelessNetwork readNetworkStream(InputStream in, RetrieveCameraWirelessDataResponse task) throws IOException, ParseException {

        String ssid = null;
        Enums.WirelessEncyptionType encyptionType = null;
        WirelessNetwork network = null;


        JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
        try {

            JsonToken token = reader.peek();
            // A top-level array or scalar is rejected with a ParseException, which
            // parseResponseCode maps to FAILURE.
            if (token != JsonToken.BEGIN_OBJECT) {
                throw new ParseException("Token is not BEGIN_OBJECT", 0);
            }

            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                // Null values are skipped for every field, so a null SSID leaves the SSID unset,
                // exactly as if the field were missing.
                if (reader.peek() != JsonToken.NULL) {

                    if (name.equals(Model.getInstance().getContext().getString(R.string.json_field_camera_wireless_network_ssid))) {
                        ssid = reader.nextString();
                    } else if (name.equals(Model.getInstance().getContext().getString(R.string.json_field_camera_wireless_network_encrypt_type))) {
                        encyptionType = Enums.WirelessEncyptionType.getWirelessEncyptionType(reader.nextString());
                    } else {
                        // Fields other than SSID and encryption type are skipped, including any
                        // quality value.
                        reader.skipValue();
                    }
                }
                else {
                    reader.skipValue();
                }
            }
            reader.endObject();

            if (ssid != null && encyptionType != null) {
                // Quality is not read from this reply and is always set to 0.
                network = new WirelessNetwork(ssid, encyptionType, Integer.valueOf(0));

            }

        } finally {
            // Errors on closing are only logged, and only when they carry a message, so they never
            // replace the result or an exception already thrown in the try block.
            try {
                reader.close();
            }
            catch (Exception e) {
                if (e.getMessage() != null) {
                    CCAndroidLog.d(Model.getInstance().getContext(), TAG, e.getMessage());
                }
            }
        }

        return network;
    }

    @Override public void onPostExecute(Object _response) {

        RetrieveCameraWirelessDataResponse response = (RetrieveCameraWirelessDataResponse) _response;

        // A cancelled task does not report to the model.
        if (!this.isCancelled()) {
            this.cameraModel.processRetrieveCameraWirelessDataResponse(response);
        }
    }
}
