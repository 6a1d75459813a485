/*
 * Fetches the wireless networks a camera reports from the API by GET, and hands the parsed list to
 * the camera model. A camera is named either by its settings hash or by a token and type. The same
 * choice picks the URL suffix and the object attached to the response. On success the response
 * body, a JSON array, is turned element by element into the list held by the response. The isScan
 * flag, set by a subclass, turns that parsing off, so its response keeps an empty list.
 */
package com.fenvotor.android.data.camera.wireless;

import android.util.JsonReader;
import android.util.JsonToken;

import com.fenvotor.android.data.CCDataTask;
import com.fenvotor.android.data.DataResponse;
import com.fenvotor.android.data.ResponseCode;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.Enums;
import com.fenvotor.android.model.Model;
import com.fenvotor.android.model.camera.CameraModel;
import com.fenvotor.android.model.camera.CameraSettings;
import com.fenvotor.android.model.camera.wireless.WirelessNetwork;
import com.fenvotor.android.model.camera.wireless.WirelessNetworkList;
import com.fenvotor.android.utilities.CCLog;
import com.fenvotor.android.utilities.CCUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.text.ParseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListCameraWirelessDataTask extends CCDataTask {

    public static final String TAG = ListCameraWirelessDataTask.class.getSimpleName();


    public CameraModel cameraModel = null;
    public CameraSettings cameraSettings = null;
    public String cameraToken = null;
    public String cameraType = null;
    /**
     * When true, parseResponseCode returns the status without reading the body.
     */
    public boolean isScan = false;

    /**
     * Base constructor; each of the other two passes 1 as the retry limit and then sets one way of
     * naming the camera.
     */
    public ListCameraWirelessDataTask(CameraModel cameraModel, Integer maxRetries) {

        this.maxRetries = maxRetries;
        this.cameraModel = null;
        this.cameraSettings = null;
        this.cameraToken = null;
        this.cameraType = null;
        this.isScan = false;

        this.cameraModel = cameraModel;
    }

    public ListCameraWirelessDataTask(CameraModel cameraModel, CameraSettings cameraSettings) {
        this(cameraModel, Integer.valueOf(1));
        this.cameraSettings = cameraSettings;
    }

    public ListCameraWirelessDataTask(CameraModel cameraModel, String cameraType, String cameraToken) {
        this(cameraModel, Integer.valueOf(1));
        this.cameraToken = cameraToken;
        this.cameraType = cameraType;
    }

    @Override
    public DataResponse createDataResponse() {

        ListCameraWirelessDataResponse resp = new ListCameraWirelessDataResponse();

        // Settings take precedence: when both settings and token are set, the response object is
        // the settings, matching the URL built in getRequestUrl.
        if (this.cameraSettings != null) {
            resp.setResponseObject(cameraSettings);
        }
        else {
            resp.setResponseObject(cameraType, cameraToken);
        }

        return resp;
    }

    @Override
    public ResponseCode parseResponseCode(HttpURLConnection httpURLConnection) throws IOException, JSONException {

        // Parsing happens only on a SUCCESS status and only for tasks that are not scans; any
        // other status is returned unchanged.
        ResponseCode resp = super.parseResponseCode(httpURLConnection);
        if (!isScan && resp == ResponseCode.SUCCESS) {
            InputStream iStream = httpURLConnection.getInputStream();

            try {

                // The cast relies on createDataResponse, which here always builds a
                // ListCameraWirelessDataResponse.
                ListCameraWirelessDataResponse response = (ListCameraWirelessDataResponse) this.response;
                String responseBody = CCUtils.INSTANCE.createResponseBodyFromInputStream(iStream);
                JSONArray arr = CCUtils.INSTANCE.createJSONArrayFromString(responseBody);
                WirelessNetworkList list = response.getNetworkList();
                // Each element is converted separately, so a bad entry is logged and skipped while
                // the rest still reach the list; for an array of three where the second fails, the
                // list gets two networks.
                for (int i = 0; i < arr.length(); i++) {
                    try {
                        JSONObject jobj = arr.getJSONObject(i);
                        WirelessNetwork network = null;
                        network = new WirelessNetwork(jobj);
                        list.add(network);
                    }
                    catch (Exception e) {

                        CCLog.INSTANCE.LOG(e.getMessage());
                    }
                }
            }
            catch (Exception e) {
                // Failure to read the body or to parse it as an array happens before any network
                // is added, and turns the whole call into FAILURE.
                resp = ResponseCode.FAILURE;
            }
        }
        return  resp;

    }

    @Override
    public String getRequestUrl() {

        // The URL template is filled with the host name, then the suffix picked below is appended.
        String urlStr = String.format(Model.getInstance().getContext().getString(R.string.api_url_cameras_wireless_list), Model.getInstance().getContext().getString(R.string.api_url_host_name));

        if (this.cameraSettings != null) {
            urlStr = urlStr + cameraSettings.getHash();
        }
        else if (cameraToken != null && cameraType != null) {
            // For token "abc" and type "x" the suffix is abc?uses_camera_token=y&camera_type=x;
            // the values are appended as given, without encoding.
            urlStr = urlStr + cameraToken + "?uses_camera_token=y&camera_type=" + cameraType;
        }
        else {
            // With neither way of naming the camera, the URL is null.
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

    private WirelessNetwork readNetwork(JsonReader reader) throws IOException, ParseException {

        String ssid = null;
        Enums.WirelessEncyptionType encyptionType = null;
        Integer quality = 0;

        JsonToken token = reader.peek();
        if (token != JsonToken.BEGIN_OBJECT) {
            throw new ParseException("Token is not BEGIN_OBJECT", 0);
        }

        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (reader.peek() != JsonToken.NULL) {

                if (name.equals(Model.getInstance().getContext().getString(R.string.json_field_camera_wireless_network_ssid))) {
                    ssid = reader.nextString();
                } else if (name.equals(Model.getInstance().getContext().getString(R.string.json_field_camera_wireless_network_encrypt_type))) {
                    encyptionType = Enums.WirelessEncyptionType.getWirelessEncyptionType(reader.nextString());
                } else if (name.equals(Model.getInstance().getContext().getString(R.string.json_field_camera_wireless_network_quality))) {
                    quality = reader.nextInt();
                } else {
                    reader.skipValue();
                }
            }
            else {
                reader.skipValue();
            }
        }
        reader.endObject();

        if (ssid != null && encyptionType != null) {
            WirelessNetwork network = new WirelessNetwork(ssid, encyptionType, quality);
            return network;
        }

        return null;
    }


    public void onPostExecute(ListCameraWirelessDataResponse response) {

        // The model is told only when the task was not cancelled.
        if (!this.isCancelled()) {
            this.cameraModel.processListCameraWirelessDataResponse(response);
        }
    }

    /**
     * Bridges the untyped callback to the typed overload, which a subclass may override.
     */
    @Override public void onPostExecute(Object _response) {

        onPostExecute((ListCameraWirelessDataResponse) _response);
    }
}
