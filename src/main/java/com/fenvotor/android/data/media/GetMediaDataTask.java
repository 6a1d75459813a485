/*
 * Builds and runs a GET request for timeline media and events, then reshapes the JSON reply into
 * one common form that LoganSquare parses into a GetMediaData. The factory methods fill the fields
 * for one of two connection types, and createDataResponse copies those fields onto the response.
 * getRequestUrl picks the cloud or the storage endpoint and refills cameraHasList, which
 * readMediaStream later uses to pick camera entries out of a cloud reply, so the URL must be built
 * before the body is parsed. onPostExecute passes the filled response to
 * mediaModel.processGetMediaResponse, and static helpers format epoch seconds as date strings.
 */
package com.fenvotor.android.data.media;

import android.util.Log;

import com.bluelinelabs.logansquare.LoganSquare;
import com.fenvotor.android.controller.activity.util.UtilsMethod;
import com.fenvotor.android.data.CCDataTask;
import com.fenvotor.android.data.DataResponse;
import com.fenvotor.android.data.IdentityManager;
import com.fenvotor.android.data.ResponseCode;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.Model;
import com.fenvotor.android.model.camera.Camera;
import com.fenvotor.android.model.media.GetMediaData;
import com.fenvotor.android.model.media.MediaModel;
import com.fenvotor.android.model.user.UserModel;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMediaDataTask extends CCDataTask {

    public static final String TAG = "GetMediaDataTask";

    /**
     * Values stored in connectionType; createDataResponse and getRequestUrl branch on them, and
     * getRequestUrl only builds a URL for type 1.
     */
    public static final int TIMELINE_LOAD_LATEST_MEDIA_CONNECTION_TYPE = 0;
    public static final int TIMELINE_LOAD_MEDIA_CONNECTION_TYPE = 1;

    public MediaModel mediaModel = null;
    /**
     * Stays -1 only if the constructor is given -1, in which case no branch in createDataResponse
     * or getRequestUrl matches.
     */
    public Integer connectionType = -1;
    /**
     * Only used for type 0, where createDataResponse copies it and latestCRMediaId onto the
     * response.
     */
    public String latestMediaId = null;
    public String latestCRMediaId = null;
    /**
     * Epoch values sent as the start and end query parameters for type 1; they are also copied
     * onto the response.
     */
    public Long requestStartTime = 0L;
    public Long requestEndTime = 0L;
    /**
     * When set, the request goes to the old media endpoint and readMediaStream takes the storage
     * branch instead of the cloud branch.
     */
    public String storageLocation = null;
    /**
     * When null, every camera in mediaModel.cameraList is queried; otherwise only this one.
     */
    public String cameraHash = null;
    /**
     * Camera hashes of the current request, rebuilt on each getRequestUrl call and read by
     * readMediaStream to look up the per-camera arrays of a cloud reply.
     */
    public ArrayList<String> cameraHasList = new ArrayList<>();

    public GetMediaDataTask(MediaModel mediaModel, Integer connectionType) {
        this.mediaModel = mediaModel;
        this.connectionType = connectionType;
        // Reads the retry limit from resources, so mediaModel must already have a context.
        this.maxRetries = mediaModel.getContext().getResources().getInteger(R.integer.MAX_CONNECTION_RETRIES);
    }

    /**
     * Builds a type 0 task that only carries the two latest ids.
     */
    static public GetMediaDataTask loadLatestMediaDataTask(MediaModel mediaModel, String latestMediaId, String latestCRMediaId) {

        GetMediaDataTask getMediaDataTask = new GetMediaDataTask(mediaModel, TIMELINE_LOAD_LATEST_MEDIA_CONNECTION_TYPE);
        getMediaDataTask.latestMediaId = latestMediaId;
        getMediaDataTask.latestCRMediaId = latestCRMediaId;
        return getMediaDataTask;
    }

    /**
     * Builds a type 1 task for a time range; a null storageLocation selects the cloud endpoint and
     * a null cameraHash selects all cameras.
     */
    static public GetMediaDataTask loadMediaDataTask(MediaModel mediaModel, long requestStartTime, long requestEndTime, String storageLocation, String cameraHash) {

        GetMediaDataTask getMediaDataTask = new GetMediaDataTask(mediaModel, TIMELINE_LOAD_MEDIA_CONNECTION_TYPE);
        getMediaDataTask.requestStartTime = requestStartTime;
        getMediaDataTask.requestEndTime = requestEndTime;
        getMediaDataTask.storageLocation = storageLocation;
        getMediaDataTask.cameraHash = cameraHash;
        return getMediaDataTask;
    }

    @Override
    public DataResponse createDataResponse() {

        // The response carries the connection type so that its consumer can tell the two kinds of
        // request apart.
        GetMediaDataResponse getMediaDataResponse = new GetMediaDataResponse(connectionType);
        if (connectionType == TIMELINE_LOAD_LATEST_MEDIA_CONNECTION_TYPE) {
            getMediaDataResponse.setLatestMediaId(latestMediaId);
            getMediaDataResponse.setLatestCRMediaId(latestCRMediaId);
        } else if (connectionType == TIMELINE_LOAD_MEDIA_CONNECTION_TYPE) {
            getMediaDataResponse.setStartTime(requestStartTime);
            getMediaDataResponse.setRequestEndTime(requestEndTime);
        }
        return getMediaDataResponse;
    }

    @Override
    public String getRequestMethod() {

        return "GET";
    }

    @Override
    public String getRequestUrl() {
        // Cleared first, so repeated calls don't pile up hashes from earlier requests.
        cameraHasList = new ArrayList<>();
        String mediaUrl = null;
        String cameraHashList = "?camera_hashes[]=";

        // Builds one camera_hashes[] parameter per camera; with cameras "a" and "b" the query
        // becomes "?camera_hashes[]=a&camera_hashes[]=b", and an empty list leaves
        // "?camera_hashes[]=" with no value.
        if (cameraHash == null) {
            ArrayList<Camera> cameraList = mediaModel.cameraList;
            if (cameraList == null) {
                // With no camera list, no URL is built and null is returned.
                return mediaUrl;
            }

            for (int i = 0; i < cameraList.size(); i++) {
                cameraHashList = cameraHashList + ((i == 0) ? "" : "&camera_hashes[]=") + cameraList.get(i).cameraHash();
                cameraHasList.add(cameraList.get(i).cameraHash());
            }
        } else {

            cameraHasList.add(cameraHash);
            cameraHashList = "?camera_hashes[]=" + cameraHash;
        }

        // Type 0 leaves mediaUrl null, so only type 1 produces a request URL.
        if (connectionType == TIMELINE_LOAD_MEDIA_CONNECTION_TYPE) {
            mediaUrl = String.format(Model.getInstance().getContext().getString(R.string.api_url_media),Model.getInstance().getContext().getString(R.string.api_url_host_name))+cameraHashList+"&start="+requestStartTime.toString()+"&end="+requestEndTime.toString();

            if (storageLocation != null) {
                // In the storage case the camera_hashes query built above is discarded and a new
                // URL is built from the old media path, with the range as start and end.
                mediaUrl = String.format(Model.getInstance().getContext().getString(R.string.api_url_old_media), Model.getInstance().getContext().getString(R.string.api_url_host_name));
                mediaUrl = mediaUrl+"?timeline=y&get_vod=y&start="+requestStartTime.toString()+"&end="+requestEndTime.toString();

                mediaUrl = mediaUrl + "&storage=" + storageLocation;
                Log.e("storageLocation=>", storageLocation + "=>" + IdentityManager.getDeviceId(Model.getInstance().getContext()));
                // The camera hash and the access token are added only for a single-camera request.
                if (cameraHash!=null){
                    mediaUrl = mediaUrl + "&camera_hash=" + cameraHash + "&auth_token=" + IdentityManager.getAccessToken(Model.getInstance().getContext());
                }
            }

            // The access token is masked before the url is logged.
            Log.e("mediaUrl1=", ("" + mediaUrl).replaceAll("auth_token=[^&]*", "auth_token=***"));
        }
        Log.e("mediaUrl=", ("" + mediaUrl).replaceAll("auth_token=[^&]*", "auth_token=***"));
        if (mediaUrl != null) {
            // Removes every space, including any inside the range values or the storage and hash
            // strings.
            mediaUrl = mediaUrl.replace(" ", "");
        }

        return mediaUrl;
    }

    @Override
    public void onPostExecute(Object objectResponse) {
        GetMediaDataResponse getMediaDataResponse = (GetMediaDataResponse) objectResponse;
        // A cancelled task or a missing model or response is dropped without calling the model.
        if (!isCancelled() && mediaModel != null && getMediaDataResponse != null) {
            mediaModel.processGetMediaResponse(getMediaDataResponse);
        }
    }

    @Override
    public String getLogTag() {
        return TAG;
    }

    @Override
    public ResponseCode parseResponseCode(HttpURLConnection connection) throws IOException, JSONException {

        // The base code is taken first; the body is then parsed here, and a date parse failure
        // turns the result into FAILURE while IOException and JSONException go to the caller.
        ResponseCode responseCode = super.parseResponseCode(connection);
        try {
            InputStream inputStream = connection.getInputStream();
            readMediaStream(inputStream);
        } catch (ParseException e) {
            responseCode = ResponseCode.FAILURE;
        }

        return responseCode;
    }

    //Convert String date to Date object.
    public static Date getDate(String strDate) {
        DateFormat formatter;

        Date date = null;

        formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Log.e("true", "");
            date = formatter.parse(strDate);
        } catch (ParseException e) {
            try {
                throw new IOException("Parse Exception");
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        return date;
    }

    /**
     * Takes epoch seconds, so 86400 becomes 86400000 ms, and formats the day in the user's time
     * zone, giving "1970-01-02" for UTC; any failure, such as a missing user, returns an empty
     * string.
     */
    public static String getStringDate(long timeStamp,UserModel userModel) {
        try {
            final Calendar calendar = Calendar.getInstance();
            long timestamp = timeStamp * 1000;
            calendar.setTimeInMillis(timestamp);
            DateFormat dateFormatGmt = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            dateFormatGmt.setTimeZone(TimeZone.getTimeZone(userModel.getUser().getTimezone()));
            return dateFormatGmt.format(calendar.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Same conversion with time of day in the current user's time zone from Model; failures are
     * swallowed and give an empty string.
     */
    public static String getStringDateForEvent(long timeStamp) {
        try {
            final Calendar calendar = Calendar.getInstance();
            long timestamp = timeStamp * 1000;
            calendar.setTimeInMillis(timestamp);
            DateFormat dateFormatGmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            dateFormatGmt.setTimeZone(TimeZone.getTimeZone(Model.getInstance().getUserModel().getUser().getTimezone()));

            return dateFormatGmt.format(calendar.getTime());
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * The pattern puts the day and month name before a bar and the time after it, e.g. 0 in UTC
     * gives "01,Jan 1970|00:00:00" in an English locale; the month name follows the device locale.
     */
    public static String getStringDateForEventWithMonthName(long timeStamp) {
        try {
            final Calendar calendar = Calendar.getInstance();
            long timestamp = timeStamp * 1000;
            calendar.setTimeInMillis(timestamp);
            DateFormat dateFormatGmt = new SimpleDateFormat("dd,MMM yyyy|HH:mm:ss", Locale.getDefault());
            dateFormatGmt.setTimeZone(TimeZone.getTimeZone(Model.getInstance().getUserModel().getUser().getTimezone()));
            return dateFormatGmt.format(calendar.getTime());
        } catch (Exception e) {
        }
        return "";
    }
    /**
     * Always formats in UTC rather than the user's zone; 1 gives "1970-01-01 00:00:01".
     * readMediaStream uses it for the cloud dates.
     */
    public static String getTime(long timeStamp) {
        try {
            final Calendar calendar = Calendar.getInstance();
            long timestamp = timeStamp * 1000;
            calendar.setTimeInMillis(timestamp);
            DateFormat dateFormatGmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            dateFormatGmt.setTimeZone(TimeZone.getTimeZone("UTC"));
            return dateFormatGmt.format(calendar.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Writes the parsed GetMediaData, or null when the JSON can't be reshaped, into the inherited
     * response; an IOException from reading or from LoganSquare in the cloud branch goes to the
     * caller.
     */
    private void readMediaStream(InputStream inputStream) throws IOException, ParseException {
        BufferedReader bufferedReader;
        StringBuilder result;
        String line;
        if (storageLocation == null) {
            // Lines are joined without separators, which is enough for JSON but drops line breaks
            // inside strings.
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            result = new StringBuilder();
            while ((line = bufferedReader.readLine()) != null) {
                result.append(line);
            }
            inputStream.close();
            String responseMediaCloud = result.toString();
            // The cloud reply is turned into the same shape as the storage reply: completed,
            // vod_hostname, and flat media and cr_events arrays.
            JSONObject offlineMedia = new JSONObject();
            JSONArray newMediaArray = new JSONArray();
            JSONArray newCrEventsArray = new JSONArray();
            try {
                offlineMedia.put("completed", 1);
                offlineMedia.put("vod_hostname", UtilsMethod.Companion.getBASE_URL_FOR_VOD());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                Log.e("responseMediaCloud=>", responseMediaCloud);
                JSONObject jsonObjMedia = new JSONObject(responseMediaCloud);
                // Both objects must be present; a missing "media" or "events" key throws
                // JSONException and the response data is set to null.
                JSONObject responseJsonMedia = jsonObjMedia.getJSONObject("media");
                JSONObject responseJsonCrEvents = jsonObjMedia.getJSONObject("events");
                JSONObject jsonObj;
                if (responseJsonMedia != null && !responseJsonMedia.toString().equalsIgnoreCase("{}")) {
                    // Walks cameraHasList in request order, so the flat array is grouped by camera
                    // and hashes in the reply that were not requested are ignored.
                    for (int i = 0; i < cameraHasList.size(); i++) {
                        JSONArray cameraArray = new JSONArray();
                        if (responseJsonMedia.has(cameraHasList.get(i))) {
                            cameraArray = responseJsonMedia.getJSONArray(cameraHasList.get(i));
                            jsonObj = new JSONObject();
                            if (cameraArray != null && cameraArray.length() >= 1) { // Only loop over non-empty arrays.
                                for (int j = 0; j < cameraArray.length(); j++) {
                                    JSONObject newMediaObj = new JSONObject();
                                    newMediaObj.put("camera_hash", cameraHasList.get(i));
                                    JSONObject cameraObj = cameraArray.getJSONObject(j);
                                    // A missing mediaId becomes null instead of failing the whole
                                    // reply.
                                    newMediaObj.put("media_id", cameraObj.optString("mediaId", null));
                                    long start;
                                    long end;

                                    start = cameraObj.getLong("start");
                                    String date = "";
                                    // A start or end of zero or less leaves that date as an empty
                                    // string but still counts in the length.
                                    if (start > 0) {
                                        date = getTime(start);
                                    }
                                    end = cameraObj.getLong("end");
                                    String endDate = "";
                                    if (end > 0) {
                                        endDate = getTime(end);
                                    }
                                    // Length is stored as a string of end minus start in seconds,
                                    // e.g. start 100 and end 160 give "60".
                                    newMediaObj.put("video_length", "" + (end - start));
                                    newMediaObj.put("type", cameraObj.getString("type"));
                                    newMediaObj.put("datetime", date);
                                    newMediaObj.put("end_date", endDate);
                                    newMediaArray.put(newMediaObj);
                                }
                            }
                        }
                    }
                }

                offlineMedia.put("media", newMediaArray);
                if (responseJsonCrEvents != null && !responseJsonCrEvents.toString().equalsIgnoreCase("{}")) {

                    // Events get the same per-camera flattening as media.
                    for (int i = 0; i < cameraHasList.size(); i++) {
                        JSONArray jSONArray = new JSONArray();
                        if (responseJsonCrEvents.has(cameraHasList.get(i))) {
                            jSONArray = responseJsonCrEvents.getJSONArray(cameraHasList.get(i));
                            jsonObj = new JSONObject();
                            long start;
                            long end;
                            if (jSONArray != null && jSONArray.length() >= 1) { // Only loop over non-empty arrays.
                                for (int k = 0; k < jSONArray.length(); k++) {
                                    JSONObject newCrEventsObj = new JSONObject();
                                    JSONObject cloudAi;
                                    newCrEventsObj.put("camera_hash", cameraHasList.get(i));
                                    JSONObject eventClouldObj = jSONArray.getJSONObject(k);
                                    start = eventClouldObj.getLong("start");
                                    String date = "";
                                    if (start > 0) {
                                        date = getTime(start);
                                    }
                                    end = eventClouldObj.getLong("end");

                                    String endDate = "";
                                    if (end > 0) {
                                        endDate = getTime(end);
                                    }
                                    // A missing "types" object throws and fails the whole parse,
                                    // while a missing cloudAi is replaced with an empty object.
                                    JSONObject eventObjWithData = eventClouldObj.getJSONObject("types");
                                    try {
                                        cloudAi = eventClouldObj.getJSONObject("cloudAi");
                                    }catch (Exception e){
                                        cloudAi=new JSONObject();
                                    }
                                    if (eventObjWithData != null) {
                                        // Wraps the event types with version 1 and the cloudAi
                                        // data into the shape expected for event_data.
                                        JSONObject eventDAta = new JSONObject();
                                        eventDAta.put("version", 1);
                                        eventDAta.put("event_data", eventObjWithData);
                                        eventDAta.put("cloudAi",cloudAi);
                                        newCrEventsObj.put("event_data", eventDAta);
                                    }

                                    newCrEventsObj.put("event_length", "" + (end - start));
                                    newCrEventsObj.put("date", date);
                                    newCrEventsObj.put("end", endDate);
                                    // The raw cloud event is kept as a JSON string alongside the
                                    // mapped fields.
                                    newCrEventsObj.put("event_item", eventClouldObj.toString());

                                    newCrEventsArray.put(newCrEventsObj);
                                }
                            }

                        }
                    }
                }
                offlineMedia.put("cr_events", newCrEventsArray);
                Log.e("responseMediaCloud1", offlineMedia.toString());
                // The reshaped JSON is serialized and parsed by LoganSquare into the model class.
                GetMediaData getMediaData = LoganSquare.parse(new ByteArrayInputStream(offlineMedia.toString().getBytes()), GetMediaData.class);
                ((GetMediaDataResponse) response).setGetMediaData(getMediaData);
            } catch (JSONException e) {
                ((GetMediaDataResponse) response).setGetMediaData(null);
                e.printStackTrace();
            }

        } else { // sd card response
            // A null stream leaves the response data unchanged.
            if (inputStream != null) {
                InputStreamReader inputStreamReader = null;
                try {
                    inputStreamReader = new InputStreamReader(inputStream);
                    BufferedReader reader = new BufferedReader(inputStreamReader);
                    StringBuffer sb = new StringBuffer();
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                    reader.close();
                    Log.e("responseMediaSd=>", sb.toString());
                    inputStream.close();
                    JSONObject responseObject = new JSONObject(sb.toString());
                    // Copy start_date into datetime for media, and date into end for cr_events; null arrays are skipped.
                    if (responseObject.has("media") && !responseObject.isNull("media")) {
                        JSONArray mediaArray = responseObject.getJSONArray("media");
                        JSONArray mediaArray1 = new JSONArray();
                        for (int i = 0; i < mediaArray.length(); i++) {
                            JSONObject object = mediaArray.getJSONObject(i);
                            // Each media item must have start_date, and each event must have date,
                            // or the whole reply falls into the catch below.
                            object.put("datetime", object.getString("start_date"));
                            mediaArray1.put(object);
                        }
                        responseObject.put("media", mediaArray1);
                    }
                    if (responseObject.has("cr_events") && !responseObject.isNull("cr_events")) {
                        JSONArray crEventsArray = responseObject.getJSONArray("cr_events");
                        JSONArray crEventsArray1 = new JSONArray();
                        for (int i = 0; i < crEventsArray.length(); i++) {
                            JSONObject object = crEventsArray.getJSONObject(i);
                            object.put("end", object.getString("date"));
                            // Storage events carry no duration, so their end equals their date and
                            // their length is "0".
                            object.put("event_length", "0");
                            crEventsArray1.put(object);
                        }
                        responseObject.put("cr_events", crEventsArray1);
                    }


                    Log.e("responseMediaSd22=>", responseObject.toString());

                    GetMediaData getMediaData = LoganSquare.parse(new ByteArrayInputStream(responseObject.toString().getBytes()), GetMediaData.class);
                    ((GetMediaDataResponse) this.response).setGetMediaData(getMediaData);
                } catch (Exception e) {
                    ((GetMediaDataResponse) this.response).setGetMediaData(null);
                    Log.e("exception111=>", e.toString());
                }
            }
        }
    }

    /**
     * Seconds from oldDate to currentDate, truncated toward zero, e.g. 1500 ms gives 1; negative
     * when oldDate is later.
     */
    public long getDifference(Date currentDate, Date oldDate) {

        long diff = currentDate.getTime() - oldDate.getTime();
        long seconds = TimeUnit.MILLISECONDS.toSeconds(diff);

        return seconds;
    }
}
