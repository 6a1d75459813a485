/*
 * Fetches a list of supported cameras and, for each entry that matches the mobile platform and the
 * current user, downloads or reuses a cached analytics document and stores its parsed JSON in the
 * task's response. parseResponseCode drives the flow: it keeps the base HTTP result, opens a
 * stream through xmlDataWithURL, and passes it to readCamerasSupportedXMLStream, which calls
 * readSupportedCameraType for each matching entry. These methods share the task's response object,
 * and the loop reads its response code to decide whether to continue. Subclasses supply
 * getApiUrlFormat, a format string that is filled with the host name, and onPostExecute passes the
 * response to the Model.
 */
package com.fenvotor.android.data.camera;

import android.content.Context;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.data.CCDataTask;
import com.fenvotor.android.data.DataResponse;
import com.fenvotor.android.data.ResponseCode;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.Model;
import com.fenvotor.android.utilities.CCJSON;
import com.fenvotor.android.utilities.CCUserDefaults;
import com.fenvotor.android.utilities.CCUtils;
import com.fenvotor.android.utilities.HttpURLConnectionHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This task retrieves the supported XML and reads the analytics data of each
 * camera type that is supported by the platform and by the current user.
 */
public abstract class GetSupportedXMLDataTask extends CCDataTask {

    /**
     * Read analytic.
     *
     * @param response the response
     * @param json     the json
     */
    private void readSupportedCameraType(GetSupportedXMLDataResponse response, JSONObject json) {
        JSONObject camera = json;
        try {
            String modelNameString = CCJSON.getString(camera, "name");
            String key = CCJSON.getString(camera, "value");
            int version = CCJSON.getInt(camera, "version");
            String xmlTypeName = CCJSON.getString(camera, "type");

            // The cached version is stored per model name, so a name "A" is kept under
            // "A_analytics_version".
            String keyCache = modelNameString + "_analytics_version";

            Context context = Model.getInstance().getContext();
            String app_preferences = context.getString(R.string.shared_preference_key);

            // A missing entry reads as 0, so the first run downloads any entry whose version is
            // above 0.
            Integer cachedVersion = (Integer) CCUserDefaults.INSTANCE.getObjectForKey(app_preferences, keyCache, Integer.valueOf(0));
            JSONObject jsonObject = null;
            FileInputStream fileInputStream = null;
            InputStream inputStream = null;
            FileOutputStream fileOutputStream = null;

            HttpURLConnectionHolder httpURLConnectionHolder = new HttpURLConnectionHolder();
            boolean nonMatchingVersion;
            try {
                // The download is written to a ".tmp" sibling and renamed over this file only
                // after the whole body has been written, so a transfer that fails partway leaves
                // the earlier cached copy in place.
                File file = new File(Model.getInstance().getContext().getFilesDir(), "analytics_" + key);
                File tmpFile = new File(file.getPath() + ".tmp");

                // Debug builds always download again; otherwise a download happens only when the
                // listed version is newer, e.g. listed 3 against cached 2 downloads, while 2
                // against 2 reuses the file.
                if (CCUtils.INSTANCE.IS_DEBUG() || version > cachedVersion) {
                    nonMatchingVersion = true;
                } else {
                    nonMatchingVersion = false;
                }

                if (nonMatchingVersion) {
                    // Built like getRequestUrl, but with the camera's "value" appended in place of
                    // "supported.xml".
                    String url = String.format(getApiUrlFormat(), Model.getInstance().getContext().getString(R.string.api_url_host_name));
                    url = url + key;
                    // The holder is passed so that any connection recorded in it can be
                    // disconnected once the document has been read.
                    inputStream = CCUtils.INSTANCE.xmlDataWithURL(Model.getInstance().getContext(), url, response, httpURLConnectionHolder);
                    int read = 0;
                    byte[] bytes = new byte[4096];
                    fileOutputStream = new FileOutputStream(tmpFile);

                    while ((read = inputStream.read(bytes)) != -1) {
                        if (read > 0)
                            fileOutputStream.write(bytes, 0, read);
                    }

                    // The stream is closed before the rename so that every written byte is in the
                    // temporary file when it replaces the cache file.
                    fileOutputStream.close();
                    if (!tmpFile.renameTo(file)) {
                        throw new IOException("Unable to replace " + file.getPath());
                    }

                    // After a cancel here the file is already replaced but the new version is not
                    // saved, so the next run downloads it again.
                    if (isCancelled()) {
                        return;
                    }
                    // The version is recorded only after the file is in place; if it were saved
                    // earlier, a failed download would be treated as current.
                    CCUserDefaults.INSTANCE.setObjectForKey(app_preferences, keyCache, Integer.valueOf(version));
                }

                if (isCancelled()) {
                    return;
                }
                // The cached file is read, also right after it was downloaded
                fileInputStream = new FileInputStream(file);
                // The parsed document is stored under the camera's "type", so two entries with the
                // same type leave only the last one read.
                jsonObject = CCUtils.INSTANCE.createJSONFromInputStream(fileInputStream);
                response.xmlData.setObject(jsonObject, xmlTypeName);
                if (httpURLConnectionHolder.getConn() != null) {
                    httpURLConnectionHolder.getConn().disconnect();
                    httpURLConnectionHolder.setConn(null);
                }
            } catch (Exception e) {
                // Setting REFRESH_FAILURE makes the loop in readCamerasSupportedXMLStream stop
                // after this entry.
                CCAndroidLog.d(Model.getInstance().getContext(), "GetAnalyticXMLDataTask", e.toString());
                response.setResponseCode(ResponseCode.REFRESH_FAILURE);
            } finally {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        CCAndroidLog.d(Model.getInstance().getContext(), "GetAnalyticXMLDataTask", e.toString());
                        response.setResponseCode(ResponseCode.REFRESH_FAILURE);
                    }
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        CCAndroidLog.d(Model.getInstance().getContext(), "GetAnalyticXMLDataTask", e.toString());
                        response.setResponseCode(ResponseCode.REFRESH_FAILURE);
                    }
                }
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException e) {
                        CCAndroidLog.d(Model.getInstance().getContext(), "GetAnalyticXMLDataTask", e.toString());
                        response.setResponseCode(ResponseCode.REFRESH_FAILURE);
                    }
                }
                if (httpURLConnectionHolder.getConn() != null) {
                    httpURLConnectionHolder.getConn().disconnect();
                }
            }
        } catch (Exception e) {
            // Errors while reading the camera type are ignored
        }
    }

    /**
     * The Constructor.
     *
     * @param model the model
     */
    public GetSupportedXMLDataTask(Model model) {
        super(Integer.valueOf(0));
    }

    @Override
    public DataResponse createDataResponse() {
        // The reading methods cast the task's response to GetSupportedXMLDataResponse, so this
        // must keep creating that type.
        GetSupportedXMLDataResponse response = new GetSupportedXMLDataResponse();
        return response;
    }

    @Override
    public String getRequestMethod() {
        return "GET";
    }


    /** {@inheritDoc} */
    @Override
    public String getRequestUrl() {
        return String.format(getApiUrlFormat(), Model.getInstance().getContext().getString(R.string.api_url_host_name)) + "supported.xml";
    }

    @Override
    public void onPostExecute(Object result) {
        GetSupportedXMLDataResponse dataResponse = (GetSupportedXMLDataResponse) result;
        Model.getInstance().onGetSupportedXMLDataResponse(this, dataResponse);
    }

    /**
     * Read cameras supported xml stream.
     *
     * @param inputStream the input stream
     */
    private void readCamerasSupportedXMLStream(InputStream inputStream) {
        try {

            JSONObject jsonObject = CCUtils.INSTANCE.createJSONFromInputStream(inputStream);
            if (isCancelled())
                return;
            if (jsonObject != null) {

                // A missing "supported" object throws JSONException, which the catch below turns
                // into REFRESH_FAILURE.
                JSONArray camerasSupported = CCJSON.arrayValueForKeyPath(jsonObject.getJSONObject("supported"), "isSupported");
                for (int i = 0; i < camerasSupported.length(); i++) {
                    JSONObject c = camerasSupported.getJSONObject(i);

                    // Check if the camera model is in the list of models
                    // supported by the users and
                    // if the camera is in the list of cameras supported by the
                    // platform of the application.
                    String platform = CCJSON.getString(c, "platform");
                    String model = CCJSON.getString(c, "name");
                    String alt = CCJSON.getString(c, "alt");

                    // An entry without a platform counts as mobile; any other value, e.g.
                    // "desktop", skips the entry.
                    boolean platformFlag = (platform == null || "mobile".equals(platform));

                    // A match on either the name or the alternative name is enough.
                    if ((platformFlag) && (Model.getInstance().getUserModel().getUser().isSupported(model)
                            || Model.getInstance().getUserModel().getUser().isSupported(alt))) {
                        if (isCancelled())
                            return;
                        readSupportedCameraType((GetSupportedXMLDataResponse) response, c);
                        // A response code other than NULL, such as the REFRESH_FAILURE set when an
                        // entry fails, ends the loop, so the entries after it are not read.
                        if (((GetSupportedXMLDataResponse) response).getResponseCode() != ResponseCode.NULL) {
                            break;
                        }
                    }
                }
            }

        } catch (Exception e) {
            if (e.getMessage() != null)
                CCAndroidLog.d(Model.getInstance().getContext(), "GetAnalyticXMLDataTask", e.getMessage());
            ((GetSupportedXMLDataResponse) response).setResponseCode(ResponseCode.REFRESH_FAILURE);
        }
    }

    /** {@inheritDoc} */
    @Override
    public ResponseCode parseResponseCode(HttpURLConnection requestURLConnection) throws IOException, JSONException {
        // The base HTTP result stands unless reading the stream fails or no stream can be opened.
        ResponseCode result = super.parseResponseCode(requestURLConnection);
        InputStream inputStream = xmlDataWithURL(requestURLConnection);

        if (inputStream != null) {
            readCamerasSupportedXMLStream(inputStream);
            // A read failure replaces the HTTP result, which the task would otherwise report.
            if (((GetSupportedXMLDataResponse) response).getResponseCode() == ResponseCode.REFRESH_FAILURE) {
                result = ResponseCode.REFRESH_FAILURE;
            }
        } else {
            // A null stream, which xmlDataWithURL returns on any error, is reported as FAILURE.
            result = ResponseCode.FAILURE;
        }

        return result;
    }

    /**
     * Returns input stream XML data used to help populate camera models, and so on
     *
     * @param urlConnection the request connection
     * @return the input stream for the XML Data
     */
    public InputStream xmlDataWithURL(HttpURLConnection urlConnection) {
        InputStream result = null;
        try {
            // In this mode the document comes from the asset folder, and the unformatted URL
            // format string plus "supported.xml" is used as the asset path.
            if (CCUtils.INSTANCE.USE_DRIVE_XML()) {
                result = CCUtils.INSTANCE.getinputStreamFromAssetFolder(Model.getInstance().getContext(), getApiUrlFormat() + "supported.xml", new DataResponse());
            } else {
                result = urlConnection.getInputStream();
            }
        } catch (Exception e) {

        }
        // Exceptions from either source are dropped here, so callers see them only as a null
        // result.
        return result;
    }

    public abstract String getApiUrlFormat();

    /**
     * Holds the parsed analytics documents keyed by their type name.
     */
    public class GetSupportedXMLDataResponse extends DataResponse {

        /**
         * The Constructor.
         */
        public GetSupportedXMLDataResponse() {
        }

        /** The xml data. */
        public CCJSON.HashMap xmlData = new CCJSON.HashMap();

        /**
         * Gets the xML data.
         *
         * @return the xmlData
         */
        public CCJSON.HashMap getXMLData() {
            CCJSON.HashMap result = (CCJSON.HashMap) xmlData.clone();
            return result;
        }
    }
}
