/*
 * Routes all three operations through one private CCDataTask subclass, whose behaviour depends on
 * the given method and suffix and on whether a callback is present. A missing callback marks the
 * list request: it gets a GetNasListDataResponse, its body is parsed in parseResponseCode on the
 * worker thread, and the result goes to the user model. When a callback is present the request is
 * an add or delete, and its body is not read. The tasks run on AsyncTask's thread pool, so several
 * can be in flight and finish in any order.
 */
package com.fenvotor.android.data.nas;

import android.os.AsyncTask;

import com.fenvotor.android.controller.activity.util.UtilsMethod;
import com.fenvotor.android.data.CCDataTask;
import com.fenvotor.android.data.DataResponse;
import com.fenvotor.android.data.ResponseCode;
import com.fenvotor.android.data.user.GetNasListDataResponse;
import com.fenvotor.android.data.user.nas.NasDeviceListResponse;
import com.fenvotor.android.data.user.nas.NasDeviceListResponseItem;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.Model;
import com.fenvotor.android.model.camera.CameraModel;
import com.fenvotor.android.model.user.UserModel;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The account's NAS devices on the NAS URL: GET lists them (a JSON array of host, id, name, share
 * and username), POST adds one, DELETE followed by the id removes one. The list goes to the user
 * model; an add or remove reports its code to the caller's callback on the main thread and, when
 * it succeeded, fetches the list again.
 */
public class NasDeviceViewModel {

    public static final String TAG = "NasDeviceViewModel";

    public UserModel userModel = null;
    public CameraModel cameraModel = null;

    public NasDeviceViewModel(UserModel userModel, CameraModel cameraModel) {
        this.userModel = userModel;
        this.cameraModel = cameraModel;
    }

    public void getNasDeviceList() {
        // The empty suffix targets the collection URL itself, and having no body and no callback
        // makes this the list request.
        new NasDeviceDataTask("GET", "", null, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void addNasDevice(JSONObject nasDevice, UtilsMethod.ApiResponseCode callback) {
        // The JSON object's string form becomes the POST body. getBytes with no charset uses the
        // platform default encoding.
        new NasDeviceDataTask("POST", "", nasDevice.toString().getBytes(), callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void deleteNasDevice(NasDeviceListResponseItem nasDevice, UtilsMethod.ApiResponseCode callback) {
        // The device id becomes the URL suffix, and the request sends no body.
        new NasDeviceDataTask("DELETE", nasDevice.getId(), null, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * One request to the NAS URL plus a suffix. Without a callback it is the list request.
     */
    private class NasDeviceDataTask extends CCDataTask<DataResponse> {

        private final String method;
        private final String urlSuffix;
        private final byte[] body;
        private final UtilsMethod.ApiResponseCode callback;

        NasDeviceDataTask(String method, String urlSuffix, byte[] body, UtilsMethod.ApiResponseCode callback) {
            super(Integer.valueOf(Model.getInstance().getContext().getResources().getInteger(R.integer.MAX_CONNECTION_RETRIES)));
            this.method = method;
            this.urlSuffix = urlSuffix;
            this.body = body;
            this.callback = callback;
        }

        @Override
        public String getLogTag() {
            return TAG;
        }

        @Override
        public DataResponse createDataResponse() {
            // Whether the callback is null chooses the response type here, and parseResponseCode
            // and onPostExecute test the same choice, so the three must stay in agreement.
            return callback == null ? new GetNasListDataResponse() : new DataResponse();
        }

        @Override
        public String getRequestUrl() {
            // The suffix is appended after formatting: "" for list and add, or the device id for
            // delete.
            return String.format(getStringResource(R.string.api_url_nas_retrieval), getStringResource(R.string.api_url_host_name)) + urlSuffix;
        }

        @Override
        public String getRequestMethod() {
            return method;
        }

        @Override
        public byte[] getRequestBody() {
            // This is null for GET and DELETE, which send no body.
            return body;
        }

        /**
         * A list reply that cannot be read turns SUCCESS into FAILURE.
         */
        @Override
        public ResponseCode parseResponseCode(HttpURLConnection urlConnection) throws IOException, JSONException {
            ResponseCode result = super.parseResponseCode(urlConnection);
            // Only list replies are parsed. Add and delete keep the superclass's code and leave
            // the reply body unread.
            if (result == ResponseCode.SUCCESS && response instanceof GetNasListDataResponse) {
                InputStream in = urlConnection.getInputStream();
                NasDeviceListResponse list = null;
                try {
                    // Any Gson error, such as malformed JSON, is swallowed and treated as if no
                    // list came back.
                    list = new Gson().fromJson(new InputStreamReader(in, "UTF-8"), NasDeviceListResponse.class);
                } catch (Exception e) {
                    list = null;
                }
                if (list == null) {
                    // Gson also returns null for an empty body, so that counts as failure rather
                    // than an empty list, while a literal [] still succeeds.
                    result = ResponseCode.FAILURE;
                } else {
                    ((GetNasListDataResponse) response).setList(list);
                }
            }
            return result;
        }

        @Override
        public void onPostExecute(DataResponse result) {
            if (isCancelled()) {
                return;
            }
            if (callback == null) {
                // This cast holds because createDataResponse made a GetNasListDataResponse
                // whenever the callback is null.
                userModel.processGetNasListDataResponse((GetNasListDataResponse) result);
            } else {
                if (result.isSuccess()) {
                    // The refresh runs as a separate task, so the new list reaches the user model
                    // after this callback has already been called.
                    getNasDeviceList();
                }
                // The callback is called for failures too, with whatever code the request
                // produced.
                callback.apiResponse(result.getResponseCode());
            }
        }
    }
}
