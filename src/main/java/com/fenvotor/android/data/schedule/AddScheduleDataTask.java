package com.fenvotor.android.data.schedule;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.Log;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.data.IdentityManager;
import com.fenvotor.android.data.ResponseCode;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.schedule.ScheduleModel;

import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used to add a new schedule in the background.
 * <br><br>
 * Calling {@code runAddSchedule} on this task starts the execution of a new HTTP POST request to 
 * add a new schedule to the server.
 * <br><br>
 * To retrieve the response, {@code runAddSchedule} returns an {@link com.fenvotor.android.data.schedule.AddScheduleDataResponse
 * AddScheduleDataResponse} object.
 *
 */
public class AddScheduleDataTask extends AsyncTask<Void, Void, AddScheduleDataResponse> {

    @Override
    public void onPostExecute(AddScheduleDataResponse response) {
        if (!isCancelled()) {
            scheduleModel.processAddScheduleDataResponse(response);
        }
    }

    public static final String TAG = "AddScheduleDataTask";

    // Reference to the model that's handling the response from the AddScheduleDataTask.
    public ScheduleModel scheduleModel;
    // The name of the schedule being added.
    public String scheduleName;
    
    public Context context;		// ScheduleModel's context.
    
    // Used to obtain information from the project's resource files.
    public Resources resources;
    
    // The maximum number of attempts to try to connect to the 
    // server before giving up.
    public int MAX_CONNECTION_RETRIES;

    public AddScheduleDataTask() {}

    /**
     * Main constructor for AddScheduleDataTask.
     * @param model 		A {@link com.fenvotor.android.model.schedule.ScheduleModel ScheduleModel} that handles the 
     * 						response from a AddScheduleDataTask.
     * @param scheduleName 	The name of the schedule being added.
     */
    public AddScheduleDataTask(ScheduleModel model, String scheduleName) {
        this.scheduleModel = model;
        this.scheduleName = scheduleName;
        
        this.context = model.getContext();
        resources = context.getResources();
        MAX_CONNECTION_RETRIES = resources.getInteger(R.integer.MAX_CONNECTION_RETRIES);

    }

    /*
     * Starts an HTTP POST request to add a new schedule.
     * @param apikey 		Access token used for authorization.
     * @param deviceId 		Phone's device ID.
     * @param response 		An {@link com.fenvotor.android.data.schedule.AddScheduleDataResponse 
     * 						AddScheduleDataResponse} object used to contain the HTTP response to
     * 						a add schedule POST request.
     * @return A valid {@link com.fenvotor.android.data.ResponseCode ResponseCode} from this method, 
     * or null if the task is cancelled (via {@link #isCancelled()}) or the request body cannot be built.
     */
    private ResponseCode addSchedule(String apikey, String deviceId, AddScheduleDataResponse response) {
        return addSchedule(apikey, deviceId, response, 0);
    }

    /*
     * Starts an HTTP POST request to add a new schedule.
     * <br><br>
     * This version is an overloaded method called recursively by 
     * {@link #addSchedule(String, String, AddScheduleDataResponse)}.
     * 
     * @param apikey 		Access token used for authorization.
     * @param deviceId 		Phone's device ID.
     * @param response 		An {@link com.fenvotor.android.data.schedule.AddScheduleDataResponse
     * 						AddScheduleDataResponse} object used to contain the HTTP response to
     * 						a add schedule POST request.
     * @param nTry 			Current connection attempt to the server.
     * @return A valid {@link com.fenvotor.android.data.ResponseCode ResponseCode} from this method,
     * or null if the task is cancelled (via {@link #isCancelled()}) or the request body cannot be built.
     */
    private ResponseCode addSchedule(String apikey, String deviceId, AddScheduleDataResponse response, int nTry) {

        if(nTry > MAX_CONNECTION_RETRIES) {
            return ResponseCode.EDIT_FAILURE;
        }

        ResponseCode tempResponseCode = ResponseCode.NULL;
        HttpURLConnection cn = null;
        OutputStream co = null;
        InputStream ci = null;
        try {
            JSONObject bodyjson = null;
            try {
                bodyjson = new JSONObject();
                bodyjson.put(resources.getString(R.string.json_field_schedule_name), scheduleName);
            }
            catch(Resources.NotFoundException e) {
                Log.i(TAG, e.toString());
                return null;
            }
            catch (JSONException e) {
                Log.i(TAG, e.toString());
                return null;
            }
            if (bodyjson != null) {
                String bodystr = bodyjson.toString();
                byte[] body = bodystr.getBytes();
               
                URL url = new URL(String.format(resources.getString(R.string.api_url_schedules),
                        resources.getString(R.string.api_url_host_name)));

                // Plain HTTP is refused unless insecure connections are allowed;
                // when they are, HTTPS skips hostname verification.
                if (url.getProtocol().equalsIgnoreCase("http") &&
                        !context.getResources().getBoolean(R.bool.ALLOW_INSECURE_CONNECTION)) {
                    return ResponseCode.INSECURE_CONNECTION;
                } else {
                    if (context.getResources().getBoolean(R.bool.ALLOW_INSECURE_CONNECTION) &&
                            url.getProtocol().equalsIgnoreCase("https")) {

                        HostnameVerifier hostnameVerifier = new HostnameVerifier() {
                            @Override
                            public boolean verify(String host, SSLSession sess) {
                                return HttpsURLConnection.getDefaultHostnameVerifier().verify(host, sess);
                            }
                        };

                        HttpsURLConnection connection = (HttpsURLConnection)url.openConnection();
                        cn = connection;            // For finally block.
                        connection.setHostnameVerifier(hostnameVerifier);
                    } else {
                        HttpURLConnection connection = (HttpURLConnection)url.openConnection();
                        cn = connection;            // For finally block.
                    }
                }

                cn.setReadTimeout(context.getResources().getInteger(R.integer.GENERAL_READ_TIMEOUT));
                if(nTry > 0) {
                    // Retry connecting with the server.
                    cn.setRequestProperty("Connection", "close");
                }
                cn.setConnectTimeout(15000);
                cn.setDoOutput(true);
                cn.setRequestMethod("POST");
                cn.setFixedLengthStreamingMode(body.length);
                cn.addRequestProperty("Authorization", apikey);
                cn.addRequestProperty("X-Device-ID", deviceId);
                cn.connect();
                
                co = new BufferedOutputStream(cn.getOutputStream());
                co.write(body);
                co.flush();
                co.close();
                co = null;
                if(isCancelled()) {
                    return null;
                }
                int responseCode = cn.getResponseCode();
                
                // Error responses have no readable input stream.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    ci = cn.getInputStream();
                    String scheduleHash = readScheduleHash(ci, tempResponseCode);
                    response.setScheduleHash(scheduleHash);
                    ci.close();
                    ci = null;
                }
                cn.disconnect();
                cn = null;
                
                switch(responseCode) {
                    case HttpURLConnection.HTTP_OK:
                        tempResponseCode = ResponseCode.SUCCESS;
                        break;
                    case HttpURLConnection.HTTP_FORBIDDEN:
                        tempResponseCode = ResponseCode.LIMIT_REACHED;
                        break;
                    case HttpURLConnection.HTTP_UNAUTHORIZED:
                        tempResponseCode = ResponseCode.AUTH_FAILURE;
                        break;
                    case 426:
                        tempResponseCode = ResponseCode.UPGRADE_REQUIRED;
                        break;
                    default:
                        tempResponseCode = ResponseCode.FAILURE;
                }
            } else {
                return ResponseCode.EDIT_FAILURE;
            }
        } catch(EOFException e) {
            CCAndroidLog.d(context, TAG, e.toString());
            if(nTry < MAX_CONNECTION_RETRIES) {
                if(ci != null) {
                    try {
                        ci.close();
                        ci = null;
                    } catch(IOException e2) {
                        CCAndroidLog.d(context, TAG, e2.toString());
                    }
                }
                if(co != null) {
                    try {
                        co.close();
                        co = null;
                    } catch(IOException e2) {
                        CCAndroidLog.d(context, TAG, e2.toString());
                    }
                }
                if(cn != null) {
                    cn.disconnect();
                    cn = null;
                }
                return addSchedule(apikey, deviceId, response, nTry + 1);
            } else {
                tempResponseCode = ResponseCode.FAILURE;
            }
        } catch (Exception e) {
            CCAndroidLog.d(context, TAG, e.toString());
            tempResponseCode = ResponseCode.FAILURE;
        } finally {
            if(ci != null) {
                try {
                    ci.close();
                    ci = null;
                } catch(IOException e2) {
                    CCAndroidLog.d(context, TAG, e2.toString());
                }
            }
            if(co != null) {
                try {
                    co.close();
                    co = null;
                } catch(IOException e2) {
                    CCAndroidLog.d(context, TAG, e2.toString());
                    tempResponseCode = ResponseCode.FAILURE;
                }
            }
            if(cn != null) {
                cn.disconnect();
                cn = null;
            }
        }

        return tempResponseCode;
    }

    /*
     * Reads the response from a add schedule POST request to obtain the newly added 
     * schedule's hash.
     * @param ci The input stream containing server's response.
     * @param rc Current ResponseCode from the HTTP request.
     * @return The newly added schedule's hash, or null if the schedule hash 
     * cannot be found in the server's response.
     */
    private String readScheduleHash(InputStream ci, ResponseCode rc) throws IOException, ParseException {
        String scheduleHash = null;

        JsonReader reader = new JsonReader(new InputStreamReader(ci, "UTF-8"));
        try {
            if(reader.peek() != JsonToken.BEGIN_OBJECT) {
                throw new ParseException("Token is not BEGIN_OBJECT", 0);
            }
            reader.beginObject();

            while(reader.hasNext()) {
                String name = reader.nextName();
                if(reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else if (name.equals(resources.getString(R.string.json_field_schedule_hash))) {
                    scheduleHash = reader.nextString();
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        } finally {
            try {
                reader.close();
            } catch (Exception e)   {
                if (e.getMessage() != null)
                    CCAndroidLog.d(context, TAG, e.getMessage());
            }
        }

        return scheduleHash;
    }

    /**
     * Starts the execution of a HTTP POST request to add a new schedule.
     * <br><br>
     * @return This method returns an {@link com.fenvotor.android.data.schedule.AddScheduleDataResponse
     * AddScheduleDataResponse} object containing a valid {@link com.fenvotor.android.data.ResponseCode
     * ResponseCode} from the HTTP response from this method. 
     */
    public AddScheduleDataResponse runAddSchedule() {
        ResponseCode rc;

        String apikey = IdentityManager.getAccessToken(this.context);
        String deviceId = IdentityManager.getDeviceId(this.context);
        AddScheduleDataResponse response = new AddScheduleDataResponse(scheduleName);

        if (apikey == null || deviceId == null) {
            rc = ResponseCode.AUTH_FAILURE;
        } else {
            ConnectivityManager connectivity = 
                    (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connectivity.getActiveNetworkInfo();
            if(activeNetwork == null || !activeNetwork.isConnected()) {
                rc = ResponseCode.NETWORK_FAILURE;
            } else {
                rc = addSchedule(apikey, deviceId, response);
            }
        }
        response.setResponseCode(rc);

        return response;
    }

    @Override
    public AddScheduleDataResponse doInBackground(Void... params) {
        return runAddSchedule();
    }
}
