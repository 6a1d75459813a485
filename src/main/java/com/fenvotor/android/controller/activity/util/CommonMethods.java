/*
 * Static helpers and shared static state used across the app's screens: time conversion between
 * epoch values, ISO-8601 text and the user's time zone, parsing of server JSON into display models
 * and request bodies, label colors and counts for event filters, and small UI or device checks.
 * Many methods read or write public static fields, so call order matters: notificationObject and
 * selectNotificationFromSetting are written by setNotificationSetting and getSelectedOption and
 * read by getNotificationJsonObject, getAreaArray sets cameraSensitivityValue, and the color
 * lookups need hardwareFilterOption and cloudAiFilterOptions to be assigned first. getUserId fills
 * globalUserId, userId and userUuid asynchronously from a network response. Most parsers catch
 * JSON errors and return whatever they had built by then.
 */
package com.fenvotor.android.controller.activity.util;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.Window;

import androidx.annotation.RequiresApi;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.Managers.Camera.edge_analytic_manager.EdgeAnalyticManager;
import com.fenvotor.android.controller.activity.camera.CamerasActivity;
import com.fenvotor.android.controller.activity.eventexplorer.model.BoundingBoxModel;
import com.fenvotor.android.controller.activity.eventexplorer.model.SearchEventListItem;
import com.fenvotor.android.controller.activity.eventplayer.EventOption;
import com.fenvotor.android.controller.activity.notification.NotificationResponse;
import com.fenvotor.android.controller.activity.timeline.TimelineActivity;
import com.fenvotor.android.data.IdentityManager;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.Model;
import com.fenvotor.android.model.camera.Camera;
import com.fenvotor.android.model.camera.CameraSettings;
import com.fenvotor.android.model.camera.ModifyCameraControlModel;
import com.fenvotor.android.model.camera.field.CameraType;
import com.fenvotor.android.model.camera.field.StringSelectorOptions;
import com.fenvotor.android.model.media.EventItem;
import com.fenvotor.android.obfuscation.sliders.CloudAiFilterOption;
import com.fenvotor.android.retrofit.RetrofitClient;
import com.fenvotor.android.view.FontFitTextView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds only static members; its mutable static fields act as process-wide state shared by every
 * caller, with no synchronization.
 */
public class CommonMethods {

    /**
     * Shared list of saved events; any code holding this reference sees additions made through it.
     */
    public static ArrayList<EventItem> eventSavedLis = new ArrayList<>();

    /**
     * Assigns a fresh empty list instead of clearing the old one, so code that kept a reference to
     * the previous list still sees its old contents.
     */
    public static void clearSavedEventList() {
        eventSavedLis = new ArrayList<>();
    }

    public static ArrayList<EventItem> allEventList = new ArrayList<>();

    /**
     * Single-method callback that reports whether a camera was added.
     */
    public interface IsCameraXmlAdded {
        void isAddedStatus(boolean isAdded);
    }

    /**
     * Process-wide list of camera types, empty until some caller fills it.
     */
    public static List<CameraType> cameraTypeListGlobal = new ArrayList<>();
    public static boolean viewPagerEnabled = true;
    /**
     * Set from the user-id response in getUserId; stays empty until that request succeeds.
     */
    public static String globalUserId = "";
    /**
     * Set by setUserUuid; empty when the response has no usable uuid.
     */
    public static String userUuid = "";

    /**
     * Re-encodes as JPEG and lowers quality until the encoded bytes are at most 100 KB (the length
     * divided by 1024, rounded down, is at most 100) or quality runs out, then decodes those bytes
     * back into a new Bitmap of the same size.
     */
    public static Bitmap compressImage(Bitmap srcBitmap) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int quality = 100;
        // First encoding at full quality; if it is already at most 100 KB the loop is skipped and
        // this encoding is decoded.
        srcBitmap.compress(Bitmap.CompressFormat.JPEG, quality , bos);

        // The first pass encodes again at 100, then at 90, 80 and so on down to 0. After the pass
        // at 0, quality becomes -10 and the loop stops even if the data is still over the limit.
        while ((bos.toByteArray().length / 1024) > 100 && quality >= 0) {
            // The stream must be emptied before each new encode, or the new bytes would be
            // appended to the old ones and the size test would never pass.
            bos.reset();
            srcBitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
            quality -= 10; // Decrease the quality for further compression
        }

        // Decoding the compressed bytes yields a bitmap that carries the JPEG loss; the source
        // bitmap is left as it was.
        return BitmapFactory.decodeStream(new ByteArrayInputStream(bos.toByteArray()), null, null);
    }

    /**
     * Takes epoch seconds, not milliseconds, and returns UTC text in the yyyy-MM-dd'T'HH:mm:ss'Z'
     * form; returns an empty string if formatting throws.
     */
    public static String returnISO8601Date(long timeStamp) {
        try {
            Calendar c = Calendar.getInstance();
            // Seconds are scaled to milliseconds here, so 90 becomes 90000 ms.
            c.setTimeInMillis(timeStamp * 1000L);
            // Quoted "Z" to indicate UTC, no timezone offset
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());
            df.setTimeZone(TimeZone.getTimeZone("UTC"));
            return df.format(c.getTime());
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Parses yyyy-MM-dd'T'HH:mm:ss'Z' text as UTC and returns epoch seconds, dropping the
     * milliseconds by integer division. Null or mismatched input is caught and gives 0.
     */
    public static long returnISO8601DateLocalStamp(String time) {
        try {
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());
            df.setTimeZone(TimeZone.getTimeZone("UTC"));
            return df.parse(time).getTime() / 1000;
        } catch (Exception e) {
            e.printStackTrace();
            return 0L;
        }
    }

    /**
     * Delegates to IdentityManager; the value is sent as the device id header in getUserId.
     */
    public static String getDeviceId(Context context) {
        return IdentityManager.getDeviceId(context);
    }

    /**
     * Returns the stored token with a "Bearer " prefix, in the form an HTTP Authorization header
     * expects.
     */
    public static String getAccessToken(Context context) {

        return  "Bearer " + IdentityManager.getAccessToken(context);
    }

    /**
     * Fires an asynchronous request and returns at once; globalUserId, userId and userUuid are
     * updated later on the callback, so a caller that reads them right after this call may still
     * see empty strings.
     */
    public static void getUserId(Context context) {
        String accessToken = getAccessToken(context);
        String xDeviceId = IdentityManager.getDeviceId(context);

        // Client built for the base URL from UtilsMethod; the device id and the bearer token are
        // passed as the two request arguments.
        Call<ResponseBody> call = RetrofitClient.getInstance(UtilsMethod.Companion.getBASE_URL())
                .getMyApi()
                .getUserId(xDeviceId,accessToken);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NotNull Call<ResponseBody> call, @NotNull Response<ResponseBody> response) {
                try {
                    // Only HTTP 200 is handled; any other status leaves the user fields unchanged.
                    if(response.code()==200) {
                        // The body is read once as a string; reading consumes it.
                        String responseData = response.body().string();
                        JSONObject object = new JSONObject(responseData);
                        // getString throws when the user id key is missing, and the catch below
                        // then skips both setUserUuid and the globalUserId update.
                        String globalUserId = object.getString(Constant.USER_ID);

                        // Called before globalUserId is assigned, so userId and userUuid are set
                        // first from the same object.
                        setUserUuid(object);
                        if(globalUserId!=null)
                        {
                            CommonMethods.globalUserId = globalUserId;
                            Log.e("GlobalUserId=>", CommonMethods.globalUserId);
                        }
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(@NotNull Call<ResponseBody> call, @NotNull Throwable t) {

            }
        });

    }

    /**
     * Copies the user id and uuid from a response object into static fields; a null object leaves
     * both unchanged.
     */
    public static void setUserUuid(JSONObject object)
    {
        if (object != null) {
            try {
                // userId is written before the uuid is read, so if the uuid key is missing the
                // exception is swallowed with userId already updated and userUuid unchanged.
                userId = object.getString(Constant.USER_ID);
               String  globalUserUuid =  object.getString(Constant.USERUIID_KEY);
               // A value equal to the text "null" in any letter case is treated like no uuid and
               // clears userUuid to empty.
               if(globalUserUuid!=null && !globalUserUuid.equalsIgnoreCase("null"))
               {
                   CommonMethods.userUuid = globalUserUuid;
                   Log.e("GlobalUserUuid=>", CommonMethods.userUuid);

               }
               else
               {
                   CommonMethods.userUuid = "";
               }
            } catch (Exception ignored) { }
        }

    }
    /**
     * Takes epoch milliseconds and formats them in the user's time zone as day, short month name,
     * year, then 24-hour time, with month names following the default locale.
     */
    public static String returnStrDate(long timestamp) {
        try {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(timestamp);
            DateFormat df = new SimpleDateFormat("dd,MMM yyyy | HH:mm:ss", Locale.getDefault());
            df.setTimeZone(UtilsMethod.Companion.returnUserTimeZone());
            return df.format(c.getTime());
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Parses the UTC text to seconds with returnISO8601DateTimeStamp, scales back to milliseconds
     * and formats with returnStrDate in the user's time zone. Unparseable text becomes 0 and
     * formats as the epoch start; if the user model lookup throws, the fixed placeholder text is
     * returned.
     */
    public static String convertUTCtoLocalTime(String utcTime, TimeZone timeZone) {
        try {
            Log.e("userTimeZone=>", timeZone.toString() + "\n" + utcTime + "=>" + Model.getInstance().getUserModel().getUser().getTimezone());
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());
            df.setTimeZone(TimeZone.getTimeZone(Model.getInstance().getUserModel().getUser().getTimezone()));
            return returnStrDate(returnISO8601DateTimeStamp(utcTime) * 1000L);
        } catch (Exception e) {
            return "00-00-0000 00:00";
        }
    }

    /**
     * Current time as epoch milliseconds, equal to System.currentTimeMillis at the time of the
     * call.
     */
    public static long returnCurrentTime() {
        Date today = Calendar.getInstance().getTime();
        long dateTime = today.getTime();
        return dateTime;
    }

    /**
     * Returns an absolute epoch millisecond value one hour ago: 1 * 60 * 60 * 1000 = 3,600,000 ms
     * subtracted from now, the same in every time zone.
     */
    public static long returnMinus1Hour() {
        TimeZone timeZone = UtilsMethod.Companion.returnUserTimeZone();
        Calendar mCalendar = Calendar.getInstance(timeZone);
        mCalendar.setTimeInMillis(System.currentTimeMillis());
        return  System.currentTimeMillis() - (1 * 60 * 60 * 1000);
    }

    /**
     * Returns an absolute epoch millisecond value 15 minutes ago, that is now minus 15 * 60 * 1000
     * = 900,000 ms.
     */
    public static long returnMinus15() {
        TimeZone timeZone = UtilsMethod.Companion.returnUserTimeZone();
        Calendar mCalendar = Calendar.getInstance(timeZone);
        mCalendar.setTimeInMillis(System.currentTimeMillis());
        //Set it to 15 min ago
        long fifteenMinuteAgo = System.currentTimeMillis() - (15 * 60 * 1000);

        mCalendar.setTimeInMillis(fifteenMinuteAgo);
        return  fifteenMinuteAgo;
    }

    /**
     * Counts entries whose label equals the given option's label, ignoring case. For labels
     * ["Person","person","Car"] and "PERSON" the result is 2; if the option is itself in the list,
     * it is counted too.
     */
    public static int returnCount(ArrayList<CloudAiFilterOption> list, CloudAiFilterOption str){
        int count =0;
        for (int i=0;i<list.size();i++)
        {
            CloudAiFilterOption filterOption = list.get(i);
            if(str.getLabel().equalsIgnoreCase(filterOption.getLabel()))
            {
                count +=1;
            }
        }
        return count;
    }

    /**
     * Parses yyyy-MM-dd'T'HH:mm:ss'Z' text as UTC and returns epoch seconds; null or mismatched
     * text is caught and returns 0.
     */
    public static long returnISO8601DateTimeStamp(String time) {
        try {
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());
            df.setTimeZone(TimeZone.getTimeZone("UTC"));
            return df.parse(time).getTime() / 1000;
        } catch (Exception e) {
            e.printStackTrace();
            return 0L;
        }

    }

    /**
     * Same parse as returnISO8601DateTimeStamp, but returns milliseconds instead of seconds, so
     * the result is 1000 times larger; failure returns 0.
     */
    public static long returnISO8601FullTimeStamp(String time) {
        try {
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());
            df.setTimeZone(TimeZone.getTimeZone("UTC"));
            return df.parse(time).getTime();
        } catch (Exception e) {
            e.printStackTrace();
            return 0L;
        }

    }


    /**
     * Takes epoch seconds and formats them in the user's time zone, yet still appends a literal Z,
     * so the text shows local wall-clock time with a Z suffix; returns empty if formatting throws.
     */
    public static String getUserTimeZoneStamp(long timeStamp) {
        try {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(timeStamp * 1000L);
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());
            TimeZone timeZone = UtilsMethod.Companion.returnUserTimeZone();
            df.setTimeZone(timeZone);
            return df.format(c.getTime());
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Same UTC output as returnISO8601Date, but the input is already in milliseconds, so it is not
     * scaled.
     */
    public static String returnISO8601DateMilli(long timeStamp) {

        try {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(timeStamp);
            // Quoted "Z" to indicate UTC, no timezone offset
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());
            df.setTimeZone(TimeZone.getTimeZone("UTC"));
            return df.format(c.getTime());
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns the same instant it is given, as epoch milliseconds; the zone argument does not
     * change the number. A null Long throws on unboxing, since nothing here catches it.
     */
    public static long returnLocalTimeStamp(Long timeStamp, TimeZone user_timezone) {

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timeStamp);
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());
        df.setTimeZone(user_timezone);
        return c.getTime().getTime();
    }

    /**
     * Reads an error stream fully and writes it to the debug log and standard error; nothing is
     * returned or parsed.
     */
    public static void convertInputStreamToJson(InputStream inputStream) {
        try {
            if (inputStream != null) {
                CCAndroidLog.DEBUG_LOG("ModifyCameraDataTask Response22 : ");
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder stringBuilder = new StringBuilder();
                String line;
                // Lines are joined without separators, so line breaks in the stream are lost.
                while ((line = reader.readLine()) != null) {
                    CCAndroidLog.DEBUG_LOG("ModifyCameraDataTask Response44 : ");
                    stringBuilder.append(line);
                }
                // The reader is closed only when reading completes; if readLine throws, the catch
                // logs the message and the stream stays open.
                reader.close();
                CCAndroidLog.DEBUG_LOG("ModifyCameraDataTask Response33 : " + stringBuilder.toString());
                System.err.println("Error Response: " + stringBuilder.toString());
            } else {
                // A null stream is reported with a fixed message instead of throwing.
                CCAndroidLog.DEBUG_LOG("ModifyCameraDataTask Response55 : ");
                System.err.println("Error Response Code: 500");
            }

        } catch (Exception e) {
            CCAndroidLog.DEBUG_LOG("ModifyCameraDataTask Response2 : " + e.getMessage());
        }

    }

    /**
     * Takes epoch seconds and returns only the UTC calendar day as yyyy-MM-dd; a local evening
     * time can therefore fall on the next UTC day.
     */
    public static String getStringDate(long timeStamp) {
        try {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(timeStamp * 1000L);
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            df.setTimeZone(TimeZone.getTimeZone("UTC"));
            return df.format(c.getTime());
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns the start of the current day in the user's time zone as epoch milliseconds;
     * milliseconds are not cleared, so the result keeps the current millisecond remainder.
     */
    public static long returnToday12Am() {

        TimeZone timeZone = UtilsMethod.Companion.returnUserTimeZone();
        Calendar mCalendar = Calendar.getInstance(timeZone);
        // Set a date
        mCalendar.setTimeInMillis(System.currentTimeMillis());
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());
        // HOUR is the 12-hour field; setting AM_PM last to 0 makes Calendar resolve the hour from
        // HOUR and AM_PM, giving hour 0 of the day.
        mCalendar.set(Calendar.HOUR, 00);
        mCalendar.set(Calendar.MINUTE, 00);
        mCalendar.set(Calendar.SECOND, 00);
        mCalendar.set(Calendar.AM_PM, 00);
        // Log line only; it does not affect the value returned.
        Log.e("date=>", "TodayAm=>" + returnISO8601Date(mCalendar.getTime().getTime()));
        return mCalendar.getTime().getTime();
    }

    public static long returnYesterday12Am() {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());
        long currentTime = returnCurrentTime();
        // Uses the user zone. The result is 00:00:00 at the start
        // of yesterday, with the current millisecond remainder kept.
        Calendar mCalendar = Calendar.getInstance(UtilsMethod.Companion.returnUserTimeZone());
        mCalendar.setTimeInMillis(currentTime);
        // The day is moved back before the time fields are set, so the result lands on the
        // previous calendar day in the user zone, across month and year boundaries.
        mCalendar.add(Calendar.DATE, -1);
        mCalendar.set(Calendar.HOUR, 00);
        mCalendar.set(Calendar.MINUTE, 00);
        mCalendar.set(Calendar.SECOND, 00);
        mCalendar.set(Calendar.AM_PM, 00);
        return mCalendar.getTime().getTime();
    }

    /**
     * Returns the end of yesterday in the user's time zone as epoch milliseconds; since
     * milliseconds are not set, the current millisecond remainder is kept after 23:59:59.
     */
    public static long returnYesterday12PM() {
        long currentTime = returnCurrentTime();
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());
        Calendar mCalendar = Calendar.getInstance(UtilsMethod.Companion.returnUserTimeZone());
        mCalendar.setTimeInMillis(currentTime);
        // Done before the time fields are set so the fields apply to yesterday's date.
        mCalendar.add(Calendar.DATE, -1);
        // HOUR 11 with AM_PM 1 gives 23:59:59 yesterday in the user zone.
        mCalendar.set(Calendar.HOUR, 11);
        mCalendar.set(Calendar.MINUTE, 59);
        mCalendar.set(Calendar.SECOND, 59);
        mCalendar.set(Calendar.AM_PM, 01);
        return mCalendar.getTime().getTime();
    }

    /**
     * True for large and extra-large screen size classes, since the masked size is compared with
     * >= against the large class.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Uses system display metrics, which are not tied to any activity window, so the value is the
     * full display width in pixels.
     */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /**
     * Full display height in pixels from system metrics; the log also prints a quarter of it.
     */
    public static int getScreenHeight() {

        Log.e("screenHfight=>",Resources.getSystem().getDisplayMetrics().heightPixels + "=>" + (Resources.getSystem().getDisplayMetrics().heightPixels / 4));
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /**
     * Written by setUserUuid from the user-id response.
     */
    public static String userId = "";
    public static String TAG = "CommonMethods=>";
    public static Camera camera = null;
    /**
     * Flag read and reset by getNotificationJsonObject to choose which notification object to
     * build.
     */
    public static boolean selectNotificationFromSetting = false;
    /**
     * Notification settings body shared between setNotificationSetting, getSelectedOption and
     * getNotificationJsonObject; callers receive this same instance, so edits made through one
     * reference show up everywhere.
     */
    public static JSONObject notificationObject = new JSONObject();
    /**
     * Permissions requested below API level 33; permissions() chooses between this set and
     * storage_permissions_33.
     */
    public static String[] storage_permissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_NETWORK_STATE

    };

    /**
     * Media permissions used on API level 33 and above, chosen by permissions().
     */
    @RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
    public static String[] storage_permissions_33 = {
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_AUDIO,
            Manifest.permission.READ_MEDIA_VIDEO,
    };


    /**
     * Stores the given object as the shared notification body after setting its "types" and
     * "actions" to empty arrays; the caller's object itself is changed.
     */
    public static void setNotificationSetting(JSONObject response){
        JSONArray types = new JSONArray();
        JSONArray actions = new JSONArray();
        // Set even when response is null, so the next getNotificationJsonObject call takes its
        // default branch if notificationObject is still empty.
        selectNotificationFromSetting=true;
        if(response!=null) {
            try {
                response.put("types",types);
                response.put("actions",actions);
                notificationObject=response;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Chooses the notification body from the shared state: a stored non-empty object is reused,
     * otherwise it is built from the model's options, or, when the settings flag is set, a default
     * body is built. In each case "types" and "actions" end up empty, and the flag is cleared
     * before returning.
     */
    public static JSONObject getNotificationJsonObject(ModifyCameraControlModel modifyCameraControlModel){
        JSONObject object = new JSONObject();
        JSONArray classifications= new JSONArray();
        JSONArray detectors= new JSONArray();
        JSONArray types= new JSONArray();
        JSONArray actions= new JSONArray();

        try {
            // A non-empty stored object always wins, whatever the flag or the model holds.
            if(notificationObject.length()!=0){
                JSONObject jsonObject = notificationObject;
                types = new JSONArray();
                actions = new JSONArray();
                jsonObject.put("types",types);
                jsonObject.put("actions",actions);
            }else if(!selectNotificationFromSetting){
                // Builds the body from the model's response list and the selected names;
                // getSelectedOption also stores it in notificationObject.
                notificationObject =  getSelectedOption(modifyCameraControlModel.notificationResponsesList,modifyCameraControlModel.selectedNotificationSetting);
                types = new JSONArray();
                actions = new JSONArray();
                notificationObject.put("types",types);
                notificationObject.put("actions",actions);
            }else {
                // Default body: empty classifications, types, actions and detectors, and "chc"
                // false.
                selectNotificationFromSetting = false;
                classifications = new JSONArray();
                detectors= new JSONArray();
                types= new JSONArray();
                actions= new JSONArray();
                object.put("classifications",classifications);
                object.put("types",types);
                object.put("actions",actions);
                object.put("detectors",detectors);
                object.put("chc",false);
                notificationObject=object;

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Cleared in every path, including after a JSON error, so the settings flag affects one
        // call only.
        selectNotificationFromSetting=false;
        return notificationObject;
    }

    /**
     * Converts the first camera-settings element into a list of area objects whose values are
     * strings. As a side effect it sets cameraSensitivityValue from the top-level sensitivity.
     */
    public static JSONArray getAreaArray(JSONArray array) {

        JSONArray areaArray = new JSONArray();
        JSONObject areaArrayObject = new JSONObject();
        try {
            // Only index 0 is read; an empty array throws here and an empty result is returned.
            JSONObject object = array.getJSONObject(0);
            if (object.has("sensitivity") && !object.isNull("sensitivity")) {
                int sensitivity = object.getInt("sensitivity");
                // For example, sensitivity 50 stores "AVERAGE".
                cameraSensitivityValue = returnSensitivityValue(sensitivity);
            }

            if (object.has("areas") && !object.isNull("areas")) {
                JSONArray areas = object.getJSONArray("areas");
                for (int i = 0; i < areas.length(); i++) {
                    JSONObject jsonObject = new JSONObject();
                    JSONObject areaObject = areas.getJSONObject(i);
                    // Areas without sensitivity or threshold default to "0".
                    String sensitivity = "0";
                    String threshold = "0";
                    if (areaObject.has("sensitivity") && !areaObject.isNull("sensitivity")) {
                        sensitivity = String.valueOf(areaObject.getInt("sensitivity"));
                    }
                    if (areaObject.has("threshold") && !areaObject.isNull("threshold")) {
                        threshold = String.valueOf(areaObject.getInt("threshold"));
                    }
                    jsonObject.put("sensitivity", sensitivity);
                    jsonObject.put("threshold", threshold);
                    // A missing "vertices" key throws and stops the loop; areas added before that
                    // are still returned.
                    JSONArray verticesKey = areaObject.getJSONArray("vertices");
                    for (int j = 0; j < verticesKey.length(); j++) {
                        JSONObject vertices = verticesKey.getJSONObject(j);
                        int x = vertices.getInt("x");
                        int y = vertices.getInt("y");
                        String x0 = "";
                        String y0 = "";
                        String x1 = "";
                        String y1 = "";
                        // All but the last two vertices write x0, the rest overwrite x1
                        if (j<(verticesKey.length()-2)){
                            x0 = String.valueOf(x);
                            jsonObject.put("x0", x0);
                        }
                        else{
                            x1 = String.valueOf(x);
                            jsonObject.put("x1", x1);
                        }

                       // y0 comes from vertex 0 and y1 from vertex 1; later vertices do not change
                       // y.
                       if (j==0){
                           y0 = String.valueOf(y);
                           jsonObject.put("y0", y0);
                       }
                       else if (j==1){
                           y1 = String.valueOf(y);
                           jsonObject.put("y1", y1);
                       }
                    }
                    areaArray.put(jsonObject);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return areaArray;
    }

    /**
     * Builds the notification body from option groups. The first group sets "chc", and each later
     * group becomes an array of selected option names keyed by its heading. The result is also
     * stored in notificationObject.
     */
    public static JSONObject getSelectedOption(ArrayList<NotificationResponse> notificationResponsesList, ArrayList<String> selectedNotificationSetting) {

        JSONObject jsonObject = new JSONObject();
        // A null list returns an empty object and leaves notificationObject unchanged.
        if(notificationResponsesList==null){
            return jsonObject;
        }
        for (int i = 0; i< notificationResponsesList.size(); i++){
            JSONArray array = new JSONArray();
            NotificationResponse response = notificationResponsesList.get(i);
                for (int j=0; j<response.optionList.size(); j++){
                    StringSelectorOptions option = response.optionList.get(j);
                    // "chc" is overwritten for every option of the first group, so only the last
                    // option decides it. For options [A, B] with only A selected, "chc" ends as
                    // false.
                    if(i==0){
                        try{
                            if(selectedNotificationSetting.contains(option.getName())){
                                jsonObject.put("chc",true);
                            }else {
                                jsonObject.put("chc",false);
                            }
                        }catch (Exception ignored){}

                    }
                    else {
                        if(selectedNotificationSetting.contains(option.getName())){
                            array.put(option.getName());
                        }
                    }
                }
            // Groups after the first always add their heading, with an empty array when none of
            // their options are selected.
            if(i>0) {
                try {
                    jsonObject.put(response.getHeadingName(),array);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        notificationObject = jsonObject;
        return jsonObject;
    }

    /**
     * Maps a 0 to 100 style value to three bands: at most 35 is LOW, 36 to 64 is AVERAGE, and
     * above 64 is HIGH. For example 35 gives LOW, 64 gives AVERAGE and 65 gives HIGH; negative
     * values give LOW.
     */
    public static String returnSensitivityValue(int i) {
        if (i <= 35) {
            return "LOW";
        } else if (i > 35 && i <= 64) {
            return "AVERAGE";
        } else {
            return "HIGH";
        }
    }

    /**
     * Starts as "AVERAGE" and is replaced by getAreaArray whenever the first settings element has
     * a sensitivity.
     */
    public static String cameraSensitivityValue = "AVERAGE";
    /**
     * Typed with the interface nested in CamerasActivity, not the IsCameraXmlAdded interface
     * declared in this class.
     */
    public static CamerasActivity.IsCameraXmlAdded isCameraAdeddXml = null;

    /**
     * True only when TimelineActivity.camera is set, its capabilities exist, the "analytics" array
     * is non-empty, EdgeAnalyticManager.supportedFilterbyCamera is non-empty, and an analytics
     * entry equals the lowercased filter name.
     */
    public static boolean getFilterSupported(String cloudAiFilter){
        if (TimelineActivity.camera!=null){
            // Missing capabilities return false before any JSON is read.
            if(TimelineActivity.camera.getCameraSettings().getCapabilities() == null){
                return false;
            }
            try {
                // A missing "analytics" key throws; the catch then falls through to false.
                JSONArray cameraFilterArray = (JSONArray) TimelineActivity.camera.getCameraSettings().getCapabilities().getJSONArray("analytics");
                if(cameraFilterArray.length()>0) {
                    // This list only gates the check; the match itself is made against the
                    // camera's analytics array.
                    if(EdgeAnalyticManager.supportedFilterbyCamera.size()>0){
                        Log.e("hardwareEventStatus11=>",
                                cameraFilterArray.toString().contains(cloudAiFilter.toLowerCase().toString()) +"=>"+
                                        EdgeAnalyticManager.supportedFilterbyCamera.toString().contains(cloudAiFilter.toLowerCase().toString())+"=>"+
                                        cameraFilterArray.toString() + "="+cloudAiFilter);
                        // Each entry is compared with the lowercased filter name. Only an equal
                        // entry matches. For example, "Person" matches ["person","vehicle"].
                        for (int i = 0; i < cameraFilterArray.length(); i++) {
                            if (cameraFilterArray.optString(i).equals(cloudAiFilter.toLowerCase())) return true;
                        }
                        return false;
                    }else
                        return false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public static Boolean playVideoFromEventExplorer = Boolean.FALSE;
    public static HashMap<String, Object> attrivutes = new HashMap<>();

    /**
     * Returns a fixed name for some protocol and connection-type pairs, and otherwise the
     * upper-cased protocol. For {"protocol":"rtsp","connectionType":"x"} the result is "RTSP".
     */
    public static String getProtocolName(JSONObject camerProtocol)
    {
        String protocol = null;
        try {
            Log.e("protocolName=>",camerProtocol+"");
            // connectionType is read first, so if it is missing the exception leaves protocol null
            // and null is returned even when a protocol is present.
            String connectionType = camerProtocol.getString("connectionType").toUpperCase();
            protocol  = camerProtocol.getString("protocol").toUpperCase();
            if (protocol.equalsIgnoreCase("AXIS") && connectionType.equalsIgnoreCase("O3C"))
            {
                return  "AXIS_O3C";
            } else if (protocol.equalsIgnoreCase("SAMSUNG") && connectionType.equalsIgnoreCase("CAMCSDK")) {

                return  "CAMC_SDK";
            }
            else if (protocol.equalsIgnoreCase("H264FTP") && connectionType.equalsIgnoreCase("CAMCCONNECT")) {

                return  "H264FTP";
            }
            else if (protocol.equalsIgnoreCase("foscammjpeg")) {

                return  "FOSCAM_MJPEG";
            }
            else if (protocol.equalsIgnoreCase("foscamh264")) {

                return  "FOSCAM_H264";
            }
            else if (protocol.equalsIgnoreCase("FOSCAMP2P")) {

                return  "FOSCAM_P2P";
            }
            else if (protocol.equalsIgnoreCase("mjpeg")) {

                return  "H264FTP";
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }

        return protocol;
    }
    /**
     * Converts an org.json object to a Gson JsonObject by serializing it to text and parsing it
     * again; null input gives an empty JsonObject.
     */
    public static JsonObject returnJsonObject(JSONObject quality)
    {
        JsonObject qualityObject = new JsonObject();
        if (quality != null) {
            Log.e(TAG, "quality=>" + quality.toString());
            qualityObject = (JsonObject) new JsonParser().parse(quality.toString());
        }
        return qualityObject;
    }

    /**
     * Builds a storage body for local card recording from the camera's record settings; missing
     * input gives an empty object.
     */
    public static JSONObject sdEvent(JSONObject sdQuality)
    {
        String recordMode = "";
        JSONArray events = new JSONArray();
        boolean recordEnabled;
        JSONObject sdObject = new JSONObject();
        if (sdQuality != null) {

                // recordMode, recordEnabled and events are all read before anything is put, so if
                // any of them is missing the result stays empty.
                try {
                    recordMode  = sdQuality.getString("recordMode");
                    recordEnabled  = sdQuality.getBoolean("recordEnabled");
                    events = sdQuality.getJSONArray("events");
                    sdObject.put(Constant.KEY_STORAGE_LOCATION,Constant.VALUE_SD_CARD);
                    // Record mode is sent upper-cased, so "continuous" becomes "CONTINUOUS".
                    sdObject.put(Constant.KEY_RECORD_MODE,recordMode.toUpperCase());
                    sdObject.put(Constant.KEY_ENABLE,recordEnabled);
                    sdObject.put(Constant.KEY_MEDIA_TRIGGERED,events);
                    // Quality is copied only when present and not null; without it the body has no
                    // quality key.
                    if (sdQuality.has(Constant.KEY_QUALITY) && !sdQuality.isNull(Constant.KEY_QUALITY)) {
                        JSONObject quality = sdQuality.getJSONObject(Constant.KEY_QUALITY);
                        sdObject.put(Constant.KEY_QUALITY, quality);
                    }
                    // Capture mode is always "VIDEO" whatever the input.
                    sdObject.put(Constant.KEY_CAPTURE_MODE, "VIDEO");

                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }

        }
        return sdObject;
    }

    /**
     * Same as sdEvent except that the storage location is the network storage value; the same
     * required keys apply and missing ones give an empty object.
     */
    public static JSONObject nasEvent(JSONObject sdQuality)
    {
        String recordMode = "";
        JSONArray events = new JSONArray();
        boolean recordEnabled;
        JSONObject nasObject = new JSONObject();
        if (sdQuality != null) {

            try {
                recordMode  = sdQuality.getString("recordMode");
                recordEnabled  = sdQuality.getBoolean("recordEnabled");
                events = sdQuality.getJSONArray("events");
                nasObject.put(Constant.KEY_STORAGE_LOCATION,Constant.VALUE_NAS_CARD);
                nasObject.put(Constant.KEY_RECORD_MODE,recordMode.toUpperCase());
                nasObject.put(Constant.KEY_ENABLE,recordEnabled);
                nasObject.put(Constant.KEY_MEDIA_TRIGGERED,events);
                if (sdQuality.has(Constant.KEY_QUALITY) && !sdQuality.isNull(Constant.KEY_QUALITY)) {
                    JSONObject quality = sdQuality.getJSONObject(Constant.KEY_QUALITY);
                    nasObject.put(Constant.KEY_QUALITY, quality);
                }
                nasObject.put(Constant.KEY_CAPTURE_MODE, "VIDEO");

            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

        }
        return nasObject;
    }

    /**
     * Copies the "quality" object out of the parsed string into storageData, changing the passed
     * object, and returns it. If the string is not valid JSON or has no quality, storageData is
     * returned unchanged.
     */
    public static JSONObject returnQuality(String qualityStr , JSONObject storageData)
    {
        JSONObject quality = new JSONObject();
        try {
            JSONObject qualityObj = new JSONObject(qualityStr);
            if (qualityObj.has(Constant.KEY_QUALITY) && !qualityObj.isNull(Constant.KEY_QUALITY)) {
                quality = qualityObj.getJSONObject(Constant.KEY_QUALITY);
                storageData.put(Constant.KEY_QUALITY,quality);
                return storageData;
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        Log.e("storageData=>","passig=>"+storageData+"=>"+qualityStr);
        return storageData;
    }

    /**
     * Returns a new list of three lowercase protocol names on each call, so callers may change it
     * freely.
     */
    public static ArrayList<String> getCameraProtocolStaticList()
    {
        ArrayList<String> protocolList = new ArrayList<>();
        protocolList.add("h264ftp");
        protocolList.add("mjpeg");
        protocolList.add("foscammjpeg");

        return protocolList;
    }



        public static CameraSettings globalCameraSetting = null;

    /**
     * Returns 0 when the app name resource equals one fixed name ignoring case, otherwise 1;
     * Model's context must be set before this is called.
     */
    public static int getStartPrepared()
    {

        return !Model.getInstance().getContext().getString(R.string.app_name).equalsIgnoreCase("Foscam Cloud") ? 1 : 0;
    }

    /**
     * Static list fields start as null until assigned elsewhere.
     */
    public static ArrayList<String> cameraIdList;
    public static ArrayList<CloudAiFilterOption> cloudAiFilterOptions;
    /**
     * Must be assigned before getHardwareFilterColorFromApiResponse is called; the size check runs
     * on this reference directly.
     */
    public static ArrayList<CloudAiFilterOption> hardwareFilterOption;

    /**
     * Looks up a label's color ignoring case. When several entries match, the last one wins, and
     * the default hex color is returned when none match.
     */
    public static String getHardwareFilterColorFromApiResponse(String label)
    {
        String color = "#ef5a61";
        if(hardwareFilterOption.size()>0) {
            for (int i = 0; i < hardwareFilterOption.size(); i++) {
                CloudAiFilterOption eventOption = hardwareFilterOption.get(i);
                if (eventOption.getLabel().toLowerCase().equalsIgnoreCase(label.toLowerCase())) {
                    color = eventOption.getColor();
                }
            }
        }
        return color;
    }

    /**
     * Same lookup as the hardware version but over cloudAiFilterOptions, which must be assigned
     * first; with no match the default color is returned.
     */
    public static String getCloudAiFilterColor(String label)
    {
        String color = "#ef5a61";
        for (int i = 0; i < cloudAiFilterOptions.size(); i++) {
            CloudAiFilterOption eventOption = cloudAiFilterOptions.get(i);
            if (eventOption.getLabel().toLowerCase().equalsIgnoreCase(label.toLowerCase())) {
                color = eventOption.getColor();
            }
        }
        return color;
    }

    /**
     * Parses the schedule list and adds fields to each entry in place: entry_hash copied from
     * "id", all_day, and start or end hour and minute strings. If the text does not parse, null is
     * returned.
     */
    public static JSONArray returnScheduleArray(String schedulesString) {
        JSONArray scheduleArray = null;
        try {
            scheduleArray = new JSONArray(schedulesString);

            for (int i = 0; i < scheduleArray.length(); i++) {
                JSONObject scheduleObject = scheduleArray.getJSONObject(i);
                 if(scheduleObject.has("entries") && !scheduleObject.isNull("entries")){
                    JSONArray entriesArray = scheduleObject.getJSONArray("entries");
                    for (int j = 0; j < entriesArray.length(); j++)
                    {
                        JSONObject entriesObject = entriesArray.getJSONObject(j);
                        // A missing "id" or day flag throws, and processing stops there; the array
                        // is still returned with the entries changed so far.
                        entriesObject.put("entry_hash", entriesObject.getString("id"));
                        String all_day = "0";
                        // all_day is "1" only when all seven day flags are true; six of seven
                        // gives "0".
                        if (entriesObject.getBoolean("sunday") && entriesObject.getBoolean("monday") && entriesObject.getBoolean("tuesday") && entriesObject.getBoolean("wednesday") && entriesObject.getBoolean("thursday") && entriesObject.getBoolean("friday") && entriesObject.getBoolean("saturday")) {
                            all_day = "1";
                        }
                        entriesObject.put("all_day", all_day);

                        if (entriesObject.has("range") && !entriesObject.isNull("range")) {
                            JSONObject rangeObject = entriesObject.getJSONObject("range");
                            String start = rangeObject.getString("start");
                            String end = rangeObject.getString("endExclusive");

                            // An empty start string adds no start fields at all, while a value
                            // with one part, such as "08", sets both to "00".
                            if (start != null && !start.isEmpty()) {
                                String[] split = start.split(":");
                                if (split.length > 1) {
                                    Log.e("split=>",""+split.length);
                                    // Takes the third- and second-to-last parts, so "08:30:00"
                                    // gives hour "08" and minute "30". A value with only two
                                    // parts, such as "08:30", takes the first and second parts.
                                    String hr = split[Math.max(split.length - 3, 0)];
                                    String min = split[Math.max(split.length - 2, 1)];
                                    entriesObject.put("start_hour", hr);
                                    entriesObject.put("start_minute", min);
                                }
                                else {
                                    String hr = "00";
                                    String min = "00";
                                    entriesObject.put("start_hour", hr);
                                    entriesObject.put("start_minute", min);
                                }
                            }

                            if (end != null && !end.isEmpty()) {
                                String[] split = end.split(":");
                                // Uses the same rule as the start time, for example "17:45:00"
                                // gives end_hour "17" and end_minute "45".
                                Log.e("split1=>",""+split.length);
                                if(split.length>1) {
                                    String hr = split[Math.max(split.length - 3, 0)];
                                    String min = split[Math.max(split.length - 2, 1)];
                                    entriesObject.put("end_hour", hr);
                                    entriesObject.put("end_minute", min);
                                }
                                else {
                                    String hr = "00";
                                    String min = "00";
                                    entriesObject.put("end_hour", hr);
                                    entriesObject.put("end_minute", min);
                                }
                            }


                        }

                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return scheduleArray;
    }
    /**
     * Builds a body holding only the notification schedule id; the entryId argument is not read.
     */
    public static JSONObject returnRequestBody(String scheduleId, String entryId)
    {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("notificationsScheduleId",scheduleId);
            // With org.json, putting a null value removes the key, so "eventScheduleId" is absent
            // from the result.
            jsonObject.put("eventScheduleId",null);
            Log.e("ScheduleViewModel1=>",jsonObject.toString());
            return jsonObject;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Makes one option per hardware type key, colored by hardware filter and carrying the item's
     * start value, then one option per cloud AI classification name, carrying its source key.
     * Duplicates are kept and no counts are added.
     */
    public static ArrayList<EventOption> returnEventListWithoutCount(SearchEventListItem item)
    {
        ArrayList<EventOption> eventOptionArrayList = new ArrayList<>();
            String trust = item.getStart();
            // The types and cloud AI strings must be JSON objects; each cloud AI value must itself
            // be an object with a "classifications" array.
            Map<String, Object> tsMap = new Gson().fromJson(item.getTypes(), new TypeToken<HashMap<String, Object>>() {
            }.getType());
            Map<String, Object> tsMap1 = new Gson().fromJson(item.getCloudAi(), new TypeToken<HashMap<String, Object>>() {
            }.getType());
            for (String key : tsMap.keySet()) {
                String color = getHardwareFilterColorFromApiResponse(key);
                EventOption eventOption = new EventOption(color,key,trust);
                eventOptionArrayList.add(eventOption);
            }
            for (String key : tsMap1.keySet()) {
                Map<String, Object> data = (Map<String, Object>) tsMap1.get(key);

                JSONObject jobject = new JSONObject(data);
                // A cloud AI entry without classifications is skipped by the catch, and the other
                // keys still run.
                try {
                    JSONArray array = jobject.getJSONArray("classifications");
                    for (int i = 0; i < array.length(); i++) {
                        String label = array.getJSONObject(i).getString("name");
                        String color = getCloudAiFilterColor(label);
                        EventOption eventOption = new EventOption(color,label,key);
                        CloudAiFilterOption cloudAiFilterOption = new CloudAiFilterOption(label,color);
                        eventOptionArrayList.add(eventOption);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        ArrayList<EventOption> duplicateList = new ArrayList<>();

        return eventOptionArrayList;
    }

    /**
     * Merges hardware types and cloud AI classifications into filter options, keeps the first
     * option of each label ignoring case, and adds "(n)" when a label occurs n times. Labels
     * ["Person","person","Car"] give "Person(2)" and "Car".
     */
    public static ArrayList<CloudAiFilterOption> returnEventList(SearchEventListItem eventListItem)
    {
        ArrayList<CloudAiFilterOption> cloudAiFilterOptionArrayList = new ArrayList<>();

            Map<String, Object> tsMap = new Gson().fromJson(eventListItem.getTypes(), new TypeToken<HashMap<String, Object>>() {
            }.getType());
            Map<String, Object> tsMap1 = new Gson().fromJson(eventListItem.getCloudAi(), new TypeToken<HashMap<String, Object>>() {
            }.getType());
            for (String key : tsMap.keySet()) {
                String color = getHardwareFilterColorFromApiResponse(key);
                CloudAiFilterOption cloudAiFilterOption = new CloudAiFilterOption(key,color);
                cloudAiFilterOptionArrayList.add(cloudAiFilterOption);
            }
            for (String key : tsMap1.keySet()) {
                Map<String, Object> data = (Map<String, Object>) tsMap1.get(key);

                JSONObject jobject = new JSONObject(data);
                try {
                    JSONArray array = jobject.getJSONArray("classifications");
                    for (int i = 0; i < array.length(); i++) {
                        String label = array.getJSONObject(i).getString("name");
                        String color = getCloudAiFilterColor(label);
                        CloudAiFilterOption cloudAiFilterOption = new CloudAiFilterOption(label,color);
                        if(array.getJSONObject(i).has("instances") && !array.getJSONObject(i).isNull("instances")){
                            JSONArray instance = array.getJSONObject(i).getJSONArray("instances");
                            // The event count is the number of instances; a classification without
                            // instances gets 0.
                            cloudAiFilterOption.setEventCount(instance.length());
                        }
                        else {
                            cloudAiFilterOption.setEventCount(0);
                        }
                        cloudAiFilterOptionArrayList.add(cloudAiFilterOption);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        ArrayList<CloudAiFilterOption> duplicateList = new ArrayList<>();
       HashSet<CloudAiFilterOption> uniqueList=new HashSet<>(cloudAiFilterOptionArrayList);

        ArrayList<String> labelArrayList = new ArrayList<>();
        for (CloudAiFilterOption f: cloudAiFilterOptionArrayList) {
            // This tests each element of the label list. Only a label equal to an earlier label
            // counts as already seen and is dropped.
            if(!labelArrayList.contains(f.getLabel().toLowerCase())){
                duplicateList.add(f);
                labelArrayList.add(f.getLabel().toLowerCase());
            }
        }
        Log.e("countValue2=>",labelArrayList.size()+"=>"+cloudAiFilterOptionArrayList.size()+"=>"+uniqueList.size()+"=>"+duplicateList.size());
        ArrayList<CloudAiFilterOption> duplicateList2 = new ArrayList<>();


        for (CloudAiFilterOption f: duplicateList) {
            Log.e("countValue1=>",f.getLabel() + "=>"+uniqueList.size());
            // Counts matching labels ignoring case over the full list before de-duplication, so
            // repeats across the hardware and cloud AI maps are included.
            int count = returnCount(cloudAiFilterOptionArrayList,f);
            int event_count = Collections.frequency(cloudAiFilterOptionArrayList, f);
            Log.e("countValue=>",count +  "=>"+f.getLabel());
            if(count>1){
                // The renamed option is a new object built from the label and color only, so the
                // event count set above is not carried over; options counted once keep their
                // original object and count.
                duplicateList2.add(new CloudAiFilterOption(f.getLabel()+"("+count+")",f.getColor()));
            }else {
                duplicateList2.add(f);
            }
        }
        return duplicateList2;
    }


    /**
     * Shows a cancelable untitled dialog whose button opens a help article in an external viewer
     * and then dismisses the dialog.
     */
    public static void showDialog(Activity activity){
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.cloud_ai_dialog);
        FontFitTextView seeArticleButton = dialog.findViewById(R.id.seeArticleButton);

        seeArticleButton.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://support.camera-vendor.example/hc/en-us/articles/cloud-ai-features"));
            activity.startActivity(intent);
            dialog.dismiss();
        });

        dialog.show();
    }

    /**
     * Returns the default names under the first child whose name equals the classification
     * constant, ignoring case. Missing children or invalid JSON give an empty list, and an error
     * partway keeps the names read so far.
     */
    public static ArrayList<String> returnCloudAiList(String data)
    {
        ArrayList<String> labelsList = new ArrayList<>();
        try {
            JSONObject deviceProfileJson = new JSONObject(data);
            if (deviceProfileJson.has("children") && !deviceProfileJson.isNull("children")) {
                JSONArray array = deviceProfileJson.getJSONArray("children");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    String name = object.getString("name");
                    if (name.equalsIgnoreCase(Constant.VALUE_CLASSIFICATION)) {
                        JSONArray defaultJsonArray = object.getJSONArray("defaults");
                        for (int j = 0; j < defaultJsonArray.length(); j++) {
                            String label = defaultJsonArray.getJSONObject(j).getString("name");
                            labelsList.add(label);
                        }
                        // Stops at the first matching child; later children with the same name are
                        // ignored.
                        break;

                    }
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return labelsList;
    }

    /**
     * Same walk as returnCloudAiList, but it collects the defaults of the detectors child.
     */
    public static ArrayList<String> returnHardwareList(String data)
    {
        ArrayList<String> labelsList = new ArrayList<>();
        try {
            JSONObject deviceProfileJson = new JSONObject(data);
            if (deviceProfileJson.has("children") && !deviceProfileJson.isNull("children")) {
                JSONArray array = deviceProfileJson.getJSONArray("children");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    String name = object.getString("name");
                    if (name.equalsIgnoreCase(Constant.VALUE_DETECTORS)) {
                        JSONArray defaultJsonArray = object.getJSONArray("defaults");
                        for (int j = 0; j < defaultJsonArray.length(); j++) {
                            String label = defaultJsonArray.getJSONObject(j).getString("name");
                            labelsList.add(label);
                        }
                        break;

                    }
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return labelsList;
    }


    /**
     * Collects every bounding box from every classification instance under every top-level key of
     * the cloud AI JSON, in map and array order.
     */
    public static ArrayList<BoundingBoxModel> returnBoundingBoxArray(String type)
    {
        Log.e("boudingBoxArrayInput=>",type);
        ArrayList<BoundingBoxModel> eventItem = new ArrayList<>();
        JSONArray nasEventArray = new JSONArray();
        try
        {
            // Parsing here makes text that is not a JSON object fail before the loop, and the
            // empty list is returned.
            JSONObject object = new JSONObject(type);
            HashMap<String, Object> tsMap = new Gson().fromJson(type, new TypeToken<HashMap<String, Object>>(){}.getType());
                for (String key : tsMap.keySet()) {
                    Map<String, Object> data = (Map<String, Object>) tsMap.get(key);
                    JSONObject jobject = new JSONObject(data);
                    // Each top-level value needs "classifications", each classification
                    // "instances", and each instance a boundingBox with all four numbers; the
                    // first missing key stops the walk and returns the boxes found so far.
                    JSONArray array = jobject.getJSONArray("classifications");
                    if(array.length()>0){
                        for (int i = 0; i < array.length(); i++ ) {
                            JSONObject instanceObject = array.getJSONObject(i);

                            JSONArray jsonArray = instanceObject.getJSONArray("instances");
                            if(jsonArray.length()>0){
                                for (int j = 0; j<jsonArray.length(); j++){
                                    JSONObject instances1 = jsonArray.getJSONObject(j);
                                    JSONObject boundingBoxObject = instances1.getJSONObject("boundingBox");
                                    double width = boundingBoxObject.getDouble("width");
                                    double height = boundingBoxObject.getDouble("height");
                                    double left1 = boundingBoxObject.getDouble("left");
                                    double top = boundingBoxObject.getDouble("top");
                                    // The constructor takes height, left, top and width, in that
                                    // order, not the order the values were read.
                                    BoundingBoxModel boundingBox = new BoundingBoxModel(height, left1, top, width);
                                    nasEventArray.put(boundingBoxObject);
                                    eventItem.add(boundingBox);
                                }
                            }
                        }
                    }
                }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.e("boudingBoxArray=>",nasEventArray.toString());
        return eventItem;
    }

    /**
     * Joins classification names with commas and no spaces, so ["person","car"] gives
     * "person,car". A missing classifications key gives an empty string.
     */
    public static String returnCloudAiEventsName(JSONObject cloundAiObject)
    {
        String cloudAiAllEventText = "";
        try {
            JSONArray classifications = cloundAiObject.getJSONArray("classifications");
            for (int j = 0; j < classifications.length(); j++) {
                String name = classifications.getJSONObject(j).getString("name");
                // The separator is chosen by testing whether the text built so far is empty, so
                // leading empty names leave no comma before the first non-empty one.
                if (cloudAiAllEventText.equals(""+"")) {
                    cloudAiAllEventText = name;
                } else {
                    cloudAiAllEventText = cloudAiAllEventText + "," + name;
                }
            }


        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return cloudAiAllEventText;
    }

    /**
     * Produces the same comma-joined names as returnCloudAiEventsName; no count is added to the
     * text.
     */
    public static String returnCloudAiEventsNameWithCount(JSONObject cloundAiObject)
    {
        String cloudAiAllEventText = "";
        try {
            JSONArray classifications = cloundAiObject.getJSONArray("classifications");
            for (int j = 0; j < classifications.length(); j++) {
                String name = classifications.getJSONObject(j).getString("name");
                if (cloudAiAllEventText.equals(""+"")) {
                    cloudAiAllEventText = name;
                } else {
                    cloudAiAllEventText = cloudAiAllEventText + "," + name;
                }
            }


        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return cloudAiAllEventText;
    }

    /**
     * Chooses the media permission set on API level 33 and above and the storage set below it.
     */
    public static String[] permissions() {

        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? storage_permissions_33 : storage_permissions;
    }

    /**
     * Parses the event array and replaces each element's "types" and "cloudAi" values with their
     * string form, so that later Gson reads get strings; a JSON null becomes "{}".
     */
    public static JSONArray parseEventExplorerResponse(@NotNull String newRemoteEventResponse)
    {
        JSONArray eventNewResult = new JSONArray();
        try {
            eventNewResult = new JSONArray(newRemoteEventResponse);
            for(int i=0;i<eventNewResult.length();i++){
                JSONObject jObject = eventNewResult.getJSONObject(i);
                // A key that is missing entirely goes to the else branch, where get throws; the
                // array is then returned with only the earlier elements converted.
                if(jObject.has("types") && jObject.isNull("types")){
                    jObject.put("types",new JSONObject().toString());
                }else{
                    jObject.put("types",jObject.get("types").toString());
                }
                if(jObject.has("cloudAi") && jObject.isNull("cloudAi")){
                    jObject.put("cloudAi",new JSONObject().toString());
                }else{
                    jObject.put("cloudAi",jObject.get("cloudAi").toString());
                }
            }
            Log.e("eventNewResult=>",eventNewResult.toString());
            return eventNewResult;
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return eventNewResult;
    }

    /**
     * Always throws, so a call never returns normally.
     */
    public static void throwException(){
        throw new RuntimeException("Test Crash");
    }

}
