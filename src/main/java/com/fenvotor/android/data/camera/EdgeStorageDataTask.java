/*
 * Runs one edge-storage request for a camera on a background thread and hands the outcome back to
 * its CameraModel. The full constructor copies its arguments into edgeParams and takes context and
 * resources from the model. doInBackground calls performRequest, which checks credentials and
 * connectivity, builds a URL from string resources, sends a GET or POST, and maps the HTTP status
 * to a ResponseCode. For the status command, readEdgeStorageStream turns the body into
 * edgeStorageStatus, which onPostExecute passes to processEdgeStorageResponse with the response
 * and params. Tasks built with the no-argument constructor need context, resources and edgeParams
 * set before executing.
 */
package com.fenvotor.android.data.camera;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.Log;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.data.IdentityManager;
import com.fenvotor.android.data.ResponseCode;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.camera.CameraModel;
import com.google.gson.Gson;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class EdgeStorageDataTask extends AsyncTask<Void, Void, EdgeStorageDataResponse> {
    public static final String TAG = "EdgeStorageDataTask";

    /**
     * Set from the camera model in the full constructor; used for identity lookups, the
     * connectivity service and resource values.
     */
    public Context context = null;
    public Resources resources = null;
    /**
     * Filled only when a status request returns 200 and its body parses; otherwise it stays null
     * and is passed to the model as null. It is written on the background thread and read in
     * onPostExecute.
     */
    public HashMap<String, Object> edgeStorageStatus = null;

    /**
     * Request inputs, handed back to the model with the result so it can tell which request
     * finished; retryCount is stored here but not read by this task.
     */
    public class EdgeStorageDataTaskParams
    {
        public CameraModel cameraModel;
        public String cameraHash;
        public String location;
        public String command;
        public String data;
        public int retryCount;
        public String action;
    }

    public EdgeStorageDataTaskParams edgeParams;

    public EdgeStorageDataTask() {

    }

    /**
     * cameraModel must be non-null because its context is read at once; a null action means a
     * query request, otherwise action selects mount, unmount or format.
     */
    public EdgeStorageDataTask(CameraModel cameraModel, String cameraHash, String storageLocation, String command, String action, String data, int retryCount) {
        context = cameraModel.getContext();
        resources = context.getResources();
        edgeParams = new EdgeStorageDataTaskParams();
        edgeParams.cameraModel = cameraModel;
        edgeParams.cameraHash = cameraHash;
        edgeParams.location = storageLocation;
        edgeParams.command = command;
        edgeParams.action = action;
        edgeParams.data = data;
        edgeParams.retryCount = retryCount;

    }


    /**
     * Runs off the main thread; the result is null when the task is cancelled after the request
     * was sent.
     */
    @Override
    public EdgeStorageDataResponse doInBackground(Void... args) {
        EdgeStorageDataResponse edgeStorageDataResponse = performRequest();
        return edgeStorageDataResponse;
    }

    @Override
    public void onPostExecute(EdgeStorageDataResponse response) {

        if (!isCancelled()) {
            edgeParams.cameraModel.processEdgeStorageResponse(response, edgeStorageStatus, edgeParams);
        }
    }

	/**
	 * Returns AUTH_FAILURE without a token or device id, NETWORK_FAILURE without an active
	 * connection, INSECURE_CONNECTION for plain http when that is not allowed, otherwise the code
	 * mapped from the HTTP status.
	 */
	public EdgeStorageDataResponse performRequest() {
        EdgeStorageDataResponse response = null;
        String accessToken = IdentityManager.getAccessToken(context);
        String deviceId = IdentityManager.getDeviceId(context);
        ResponseCode responseCode;

        if ((accessToken != null) && (deviceId != null)) {
            response = new EdgeStorageDataResponse();
        } else {
            responseCode = ResponseCode.AUTH_FAILURE;
            response = new EdgeStorageDataResponse();
            response.setResponseCode(responseCode);
            return response;
        }

        // Check connectivity
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if ((networkInfo == null) || (!networkInfo.isConnected())) {
            responseCode = ResponseCode.NETWORK_FAILURE;
            response = new EdgeStorageDataResponse();
            response.setResponseCode(responseCode);
            return response;
        }

        HttpURLConnection connection = null;
        InputStream is = null;
        String urlPath = null;

        try {
            // With no action the query template takes host, camera hash, location and command; for
            // command "status" with data "abc", "&storage_hash=abc" is appended. add_nas and
            // remove_nas keep data out of the URL because it is sent as the POST body.
            if (edgeParams.action == null)
            {
                urlPath = String.format(resources.getString(R.string.api_url_edge_storage_query),
                        resources.getString(R.string.api_url_host_name),
                        edgeParams.cameraHash, edgeParams.location, edgeParams.command);

                if (edgeParams.command.equalsIgnoreCase("add_nas") || edgeParams.command.equalsIgnoreCase("remove_nas"))
                {

                }
                else
                {
                    if (edgeParams.data != null) {
                        urlPath += "&storage_hash=" + edgeParams.data;
                    }
                }
            }
            else
            {
                // Mount and unmount fill the init template with host, hash, action and location;
                // only a mount to location "nas" adds the storage hash. Any other action besides
                // format leaves urlPath null, so new URL throws and the catch reports
                // REFRESH_FAILURE.
                if (edgeParams.action.equalsIgnoreCase("unmount") || edgeParams.action.equalsIgnoreCase("mount"))
                {
                    urlPath = String.format(resources.getString(R.string.api_url_edge_storage_init),
                            resources.getString(R.string.api_url_host_name),
                            edgeParams.cameraHash, edgeParams.action, edgeParams.location);

                    if (edgeParams.action.equalsIgnoreCase("mount"))
                    {
                        if (edgeParams.location.equalsIgnoreCase("nas"))
                        {
                            if (edgeParams.data != null) {
                                urlPath += "&storage_hash=" + edgeParams.data;
                            }
                        }
                    }
                }
                else if (edgeParams.action.equalsIgnoreCase("format"))
                {
                    // Format uses the same init template, with data, when given, sent as the
                    // file_system parameter.
                    urlPath = String.format(resources.getString(R.string.api_url_edge_storage_init),
                            resources.getString(R.string.api_url_host_name),
                            edgeParams.cameraHash, edgeParams.action, edgeParams.location);
                    if (edgeParams.data != null) {
                        urlPath += "&file_system=" + edgeParams.data;
                    }
                }
            }


            URL url = new URL(urlPath);

            // The response object already exists here, so it is returned carrying only this code.
            if ((url.getProtocol().equalsIgnoreCase("http")) && (!context.getResources().getBoolean(R.bool.ALLOW_INSECURE_CONNECTION)))
            {
                response.setResponseCode(ResponseCode.INSECURE_CONNECTION);
                return response;
            }

            // When insecure connections are allowed, https connections get
            // AllowAllHostnameVerifier in place of the connection's own verifier.
            if (context.getResources().getBoolean(R.bool.ALLOW_INSECURE_CONNECTION) && (url.getProtocol().equalsIgnoreCase("https"))) {
                HostnameVerifier hostnameVerifier = new AllowAllHostnameVerifier();
                connection = (HttpsURLConnection)url.openConnection();
                ((HttpsURLConnection) connection).setHostnameVerifier(hostnameVerifier);
            }
            else {
                connection = (HttpURLConnection)url.openConnection();
            }

            // Status uses a fixed 15000 ms read timeout; other commands take theirs from
            // GET_CAMERA_READ_TIMEOUT, which setReadTimeout reads as milliseconds.
            if (edgeParams.command.equals("status"))
            {
                connection.setReadTimeout(15000);
            }
            else
            {
                connection.setReadTimeout(context.getResources().getInteger(R.integer.GET_CAMERA_READ_TIMEOUT));
            }

            connection.setConnectTimeout(15000);

            // The same two commands choose POST here, write a body after connect and skip data in
            // the URL, so all three checks must stay in step.
            if (edgeParams.command.equalsIgnoreCase("add_nas") || edgeParams.command.equalsIgnoreCase("remove_nas"))
            {
                connection.setRequestMethod("POST");
            }
            else
            {
                connection.setRequestMethod("GET");
            }

            // The token is sent as the whole Authorization value, with no scheme prefix added
            // here.
            connection.addRequestProperty("Authorization", accessToken);
            connection.addRequestProperty("X-Device-ID", deviceId);
            connection.connect();

            // data must be non-null for these commands, or getBytes throws and the catch reports
            // REFRESH_FAILURE; getBytes uses the platform default charset.
            if (edgeParams.command.equalsIgnoreCase("add_nas") || edgeParams.command.equalsIgnoreCase("remove_nas"))
            {
                OutputStream out = new BufferedOutputStream(connection.getOutputStream());
                out.write(edgeParams.data.getBytes());
                out.flush();
                out.close();
            }

            // Checking cancellation before asking for the status code lets a cancelled task drop
            // the connection and return null without waiting for the reply.
            if (isCancelled()) {
                connection.disconnect();
                return null;
            }

            // 200 is SUCCESS, 401 AUTH_FAILURE, 402 NAS_IN_USE, 426 UPGRADE_REQUIRED; any other
            // status, such as 500, becomes REFRESH_FAILURE.
            int iResponseCode = connection.getResponseCode();
            if (iResponseCode == 200) {

                // Logs URL, status and command joined by "=>", for example "=><url>=>200=>status".
                String urlMatchCode = "=>" + urlPath + "=>" + String.valueOf(iResponseCode) + "=>" + edgeParams.command;
                Log.e(TAG, urlMatchCode);

                // Only the status command returns a body to parse
                if (edgeParams.command.equals("status")) {
                    is = connection.getInputStream();
                    // A body that is not valid JSON is swallowed inside, so this still ends as
                    // SUCCESS with edgeStorageStatus unset.
                    readEdgeStorageStream(is);

                    connection.disconnect();
                } else {
                    is = null;
                    connection.disconnect();
                }
                responseCode = ResponseCode.SUCCESS;
            } else if (iResponseCode == 401) {
                responseCode = ResponseCode.AUTH_FAILURE;
            } else if (iResponseCode == 402) {
                responseCode = ResponseCode.NAS_IN_USE;
            }
            else if (iResponseCode == 426)
            {
                responseCode = ResponseCode.UPGRADE_REQUIRED;
            }

            else {
                responseCode = ResponseCode.REFRESH_FAILURE;
            }
        } catch (Exception ex) {
            // Any failure while building the URL, connecting, writing or reading, including a null
            // urlPath, becomes REFRESH_FAILURE.
            CCAndroidLog.d(context, TAG, ex.toString());
            responseCode = ResponseCode.REFRESH_FAILURE;
        } finally {
            // The finally block also runs on the early returns after the connection is created, so
            // the connection is released on every path; a failed close turns a success into
            // REFRESH_FAILURE.
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException ex) {
                CCAndroidLog.d(context, TAG, ex.toString());
                responseCode = ResponseCode.REFRESH_FAILURE;
            }
            if (connection != null) {
                connection.disconnect();
            }
        }

        response.setResponseCode(responseCode);
        return response;
}

    /**
     * Reads the whole body as text, then rewrites the flag and byte-count keys as strings before
     * Gson builds the map, so the model reads those keys from edgeStorageStatus as Strings. The
     * text is decoded with the platform default charset.
     */
    private void readEdgeStorageStream(InputStream is) throws IOException {
        JsonReader reader = new JsonReader(new InputStreamReader(is, "UTF-8"));
        HashMap<String, Object> status = new HashMap<>();

        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is));
        StringBuilder result = new StringBuilder();
        String line;
        while((line = bufferedReader.readLine()) != null) {
            result.append(line);
        }
        is.close();

        try {
            JSONObject jObject = new JSONObject(result.toString());

            Log.e(TAG, " result=>" + jObject.toString());

            // connected is required: a missing or non-boolean value throws JSONException, which
            // the catch below handles, leaving edgeStorageStatus unset.
            boolean bConnected = jObject.getBoolean("connected");

            // A missing or null flag defaults to "false", so a parsed map always holds mounted,
            // formatting, configured and needsFormatting.
            if (jObject.has("mounted") && (!jObject.isNull("mounted"))) {
                boolean mounted = jObject.getBoolean("mounted");
                if (mounted) {
                    jObject.put("mounted", "true");
                } else {
                    jObject.put("mounted", "false");
                }
            } else
            {
                jObject.put("mounted", "false");
            }

            if (jObject.has("formatting") && (!jObject.isNull("formatting"))) {
                boolean formatting = jObject.getBoolean("formatting");
                if (formatting) {
                    jObject.put("formatting", "true");
                } else {
                    jObject.put("formatting", "false");
                }
            } else
            {
                jObject.put("formatting", "false");
            }

            if (jObject.has("configured") && (!jObject.isNull("configured"))) {
                boolean configured = jObject.getBoolean("configured");
                if (configured) {
                    jObject.put("configured", "true");
                } else {
                    jObject.put("configured", "false");
                }
            } else
            {
                jObject.put("configured", "false");
            }

            if (jObject.has("needsFormatting") && (!jObject.isNull("needsFormatting"))) {
                boolean needsFormatting = jObject.getBoolean("needsFormatting");
                if (needsFormatting) {
                    jObject.put("needsFormatting", "true");
                } else {
                    jObject.put("needsFormatting", "false");
                }
            } else
            {
                jObject.put("needsFormatting", "false");
            }

            // Byte counts go through double, so 1024 becomes "1024.0" and 5000000000 becomes
            // "5.0E9"; absent or null counts are left as they are.
            if (jObject.has("capacityBytes") && (!jObject.isNull("capacityBytes"))) {
                double capacityBytes = jObject.getDouble("capacityBytes");
                jObject.put("capacityBytes", String.valueOf(capacityBytes));
            }

            if (jObject.has("freeBytes") && (!jObject.isNull("freeBytes"))) {
                double freeBytes = jObject.getDouble("freeBytes");
                jObject.put("freeBytes", String.valueOf(freeBytes));
            }

            if (jObject.has("usedBytes") && (!jObject.isNull("usedBytes"))) {
                double usedBytes = jObject.getDouble("usedBytes");
                jObject.put("usedBytes", String.valueOf(usedBytes));
            }

            // Uses the value read before the other edits, so connected is rewritten last as a
            // string like the rest.
            if (bConnected) {
                jObject.put("connected", "true");
            } else {
                jObject.put("connected", "false");
            }

            Gson gson = new Gson();
            // With the rewritten fields already strings, Gson keeps them as strings instead of
            // turning them into Double or Boolean map values.
            edgeStorageStatus = gson.fromJson(jObject.toString(), HashMap.class);

        }
        catch (JSONException e)
        {
            // The error is only printed; edgeStorageStatus keeps its previous value, null on a
            // fresh task, and performRequest still reports SUCCESS.
            e.printStackTrace();
        }
    }
}
