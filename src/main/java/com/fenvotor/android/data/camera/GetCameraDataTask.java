/*
 * Fetches the signed-in user's camera list from a REST endpoint on a background thread. Each JSON
 * entry becomes a Camera, and the result goes to the CameraModel on the UI thread. fetchCameraData
 * checks credentials, connectivity and the URL scheme, sends an authenticated GET and maps the
 * HTTP status to a ResponseCode. On 200 it hands the parsed array to readCamerasFromArray, which
 * rewrites each entry's API fields into the keys readCamera expects; readCamera then separates
 * motion detection areas from plain settings. The task reads CommonMethods.globalUserId, replaces
 * cameraIdList and consumes globalCameraSetting, and cameraModel must be set through the
 * one-argument constructor before execution.
 */
package com.fenvotor.android.data.camera;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import androidx.annotation.Nullable;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.controller.activity.util.CommonMethods;
import com.fenvotor.android.controller.activity.util.UtilsMethod;
import com.fenvotor.android.data.IdentityManager;
import com.fenvotor.android.data.ResponseCode;
import com.fenvotor.android.data.schedule.ScheduleViewModel;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.Model;
import com.fenvotor.android.model.camera.Camera;
import com.fenvotor.android.model.camera.CameraModel;
import com.fenvotor.android.model.camera.CameraSettings;
import com.fenvotor.android.model.camera.MotionDetectionArea;
import com.fenvotor.android.utilities.CCUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCameraDataTask  extends AsyncTask<Void, Void, GetCameraDataResponse> {
	
	/**
	 * 	Consts
	 */
	public static final String TAG = "GetCameraDataTask";

	/**
	 * 	Vars
	 */
	public CameraModel cameraModel = null;

	/**
	 * 	Constructors
	 */
	public GetCameraDataTask(){}
	
	public GetCameraDataTask(CameraModel cameraModel){
		this();
		this.cameraModel = cameraModel;
	}

	/**
	 * Read a motion detection area JSON Object and 
	 * return result.
	 * @param object A JSON Object
	 * @return MotionDetectionArea
	 */
	private MotionDetectionArea readMotionDetectionArea(JSONObject object){
		// Only String and Number values are copied into the area, so nested objects, arrays,
		// booleans and JSON null are skipped. A failing get is logged and only that key is
		// skipped.
		MotionDetectionArea area = new MotionDetectionArea();
		
		// iterate over the object fields
		Iterator<?> keys = object.keys();
		while(keys.hasNext()){
			String fieldName = (String) keys.next();
			try {
				Object data = object.get(fieldName);
				if(data instanceof String || data instanceof Number){
					area.put(fieldName, data);
				}
			} catch (Exception e) {
				CCAndroidLog.DEBUG_LOG(e.getMessage());
			}
		}
		
		return area;
	}

	/**
	 * Read the motion detection areas from an object.  If input 
	 * data is a single JSONObject, the list will contain 1 
	 * area.  If the field contains a JSONArray, multiple areas
	 * may be read.  
	 * @param data input data
	 * @return list of motion detection areas
	 */
	private ArrayList<MotionDetectionArea> readMotionDetectionAreas(Object data){
		// Any other input, such as a string, a number or null, yields an empty list. An array
		// element that is not an object is logged and skipped, so an array of 3 entries with one
		// bad entry gives a list of 2 areas.
		ArrayList<MotionDetectionArea> list = new ArrayList<MotionDetectionArea>();
		
		if(data instanceof JSONArray){
			JSONArray array = (JSONArray) data;
			for(int i = 0; i < array.length(); i++){
				try {
					JSONObject object = array.getJSONObject(i);
					MotionDetectionArea area = readMotionDetectionArea(object);
					list.add(area);
				} catch (Exception exception) {
					CCAndroidLog.DEBUG_LOG(exception.getMessage());
				}
			}
		} else if(data instanceof JSONObject){
			JSONObject object = (JSONObject) data;
			MotionDetectionArea area = readMotionDetectionArea(object);
			list.add(area);
		}
		
		return list;
	}

	/**
	 * Read a camera object from JSON
	 * @param object JSON Object
	 * @return Camera
	 */
	private Camera readCamera(JSONObject object){
		HashMap<String, Object> settings = new HashMap<String, Object>();
		ArrayList<MotionDetectionArea> areas = new ArrayList<MotionDetectionArea>();
		
		// iterate over the object fields
		Iterator<?> keys = object.keys();
		while(keys.hasNext()){
			String fieldName = (String) keys.next();
			// get the data for the field
			try {

				Object data;

				// isNull is true both for missing keys and for JSONObject.NULL, so null-valued
				// fields are dropped from settings. The IR mode field is the exception: its key is
				// kept with a null value.
				if(object.isNull(fieldName) || (data = object.get(fieldName)) == null){
					// the ir mode field keeps an explicit null entry
					if(fieldName.equals(cameraModel.getContext().getString(R.string.json_field_ir_mode))){
						settings.put(fieldName, null);
					}
					continue;
				}

				// The md areas field is parsed into the areas list and is not stored among the
				// settings.
				if(fieldName.equals(cameraModel.getContext().getString(R.string.json_field_md_areas))){
					areas = readMotionDetectionAreas(data);
				} else {
					settings.put(fieldName, data);
				}
			} catch (JSONException exception) {
				CCAndroidLog.DEBUG_LOG(exception.getMessage());
			}
		}
		Log.e("CameraType=>",(String) settings.get(cameraModel.getContext().getString(R.string.json_field_camera_type)));
		// A null result here means the camera type step in readCamerasFromArray stored no value,
		// and such entries produce no Camera.
		if(settings.get(cameraModel.getContext().getString(R.string.json_field_camera_type)) == null)
			return null;

		Camera camera;
		CameraSettings globalCameraSetting = CommonMethods.globalCameraSetting;
		// A pending global CameraSettings whose hash equals this entry's hash (the API id, set in
		// readCamerasFromArray) has its attributes overwrite matching keys. emptyCamera is the
		// same map as settings, so the merge changes settings itself. For example, settings
		// {camera_name: "A"} merged with attributes {camera_name: "B"} yields camera_name "B".
		if(globalCameraSetting != null && globalCameraSetting.getHash().equals(settings.get(cameraModel.getContext().getString(R.string.json_field_camera_hash)))){
			Map<String, Object> _attributes = globalCameraSetting.getAttributes();
			HashMap<String, Object> emptyCamera = settings;

			for(String _key : _attributes.keySet()){
				emptyCamera.put(_key,_attributes.get(_key));
			}

			// The global setting is used once: only the camera it belongs to (same hash) receives
			// it.
			CommonMethods.globalCameraSetting = null;
			camera = new Camera(new CameraSettings(emptyCamera, areas));
		}else {
			camera = new Camera(new CameraSettings(settings, areas));
		}
		return camera;
	}

	/**
	 * Read cameras from array
	 * @param data Array of JSONObjects
	 * @param response The response.
	 */
	private void readCamerasFromArray(@Nullable JSONArray data, GetCameraDataResponse response) {
		// A null array leaves both the response and CommonMethods.cameraIdList untouched.
		if(data == null)
			return;

		// The id list is replaced on every parse, so it holds ids from this response only. That
		// includes entries whose id was read but which then failed a later step.
		CommonMethods.cameraIdList = new ArrayList<>();
		ArrayList<Camera> mList = response.getCameraList();
		Log.e("cameraSize=>",data.toString());
		for(int i = 0; i < data.length(); i++){
			try {
				JSONObject object = data.getJSONObject(i);
				// The API id doubles as the camera hash compared in readCamera. A missing id,
				// name, timezone or groupIds throws JSONException, and the catch below skips the
				// whole entry.
				object.put(Model.getInstance().getContext().getResources().getString(R.string.json_field_camera_hash),object.getString("id"));
				CommonMethods.cameraIdList.add(object.getString("id"));
				String protocolName = CommonMethods.getProtocolName(object);
				object.put(Model.getInstance().getContext().getResources().getString(R.string.json_field_camera_type),protocolName);
				Log.e("protocolName=>",protocolName);
				object.put("camera_name",object.getString("name"));
				object.put("camera_timezone",object.getString("timezone"));
				if(object.has("cloudRecordEnabled")){
					object.put("camera_status", object.getBoolean("cloudRecordEnabled")?"ENABLED":"DISABLED");
				}
				// A non-empty groupIds array becomes a comma-separated string by stripping the
				// brackets: [3,7] becomes "3,7", while string elements keep their quotes. An empty
				// array stores null, and JSONObject.put treats null as removing the key.
				JSONArray groupIds = object.getJSONArray("groupIds");
				String camera_label = null;
				if(groupIds.length() > 0){
					camera_label = groupIds.toString();
					camera_label = camera_label.replace("[","");
					camera_label = camera_label.replace("]","");
				}
				object.put("camera_labels",camera_label);
				// An empty streamTypes array marks the camera as cloud-storage only. Otherwise the
				// first stream type, upper-cased, becomes live_mapping. A missing streamTypes
				// field defaults to "0" and sets no live_mapping.
				if(object.has("streamTypes")){
					JSONArray liveStreamTypes = object.getJSONArray("streamTypes");
					if(liveStreamTypes.length() == 0) { // check for cloud camera
						object.put("cloud_storage_only", "1");
					}else{
						object.put("live_mapping", liveStreamTypes.getString(0).toUpperCase());
						object.put("cloud_storage_only", "0");
					}
				}else{
					// set 0 as default value
					object.put("cloud_storage_only", "0");
				}
				Camera camera = readCamera(object);
				// For this camera type the parse also starts schedule, capability, token, md area
				// and recording lookups on the models. These run before the camera is added to the
				// response list.
				if(object.getString(Model.getInstance().getContext().getResources().getString(R.string.json_field_camera_type)).equalsIgnoreCase("CAMC_SDK")) {
					ScheduleViewModel viewModel = new ScheduleViewModel(Model.getInstance().getScheduleModel());
					viewModel.getEventScheduleForCamera(camera);
					cameraModel.getCameraCapability(camera);
					cameraModel.getCameraToken(camera);
					cameraModel.getMdAreas(camera);
					cameraModel.getCameraRecordingWithSd(camera);
					cameraModel.getCameraRecordingWithNas(camera);
					cameraModel.getCameraRecordModel(camera);
					Log.e("CameraInfo1=>","static55");
				}
				// contains relies on Camera's equality, so a camera already in the response list
				// is not added a second time.
				if(camera != null && !mList.contains(camera)){
					mList.add(camera);
					Log.e("cameraadded=>", camera.name().toString());
					CCAndroidLog.d(cameraModel.getContext(), TAG, camera.getCameraSettings().toString() );
				}
			} catch (Exception exception) {
				CCAndroidLog.DEBUG_LOG("error=="+exception.getLocalizedMessage()+"");
			}
		}
	}

	/**
	 * Fetch the camera data from API
	 * @return The response object.
	 */
	public GetCameraDataResponse fetchCameraData() {
		// A missing token or device id returns AUTH_FAILURE before any connectivity check or
		// request.
		String token = IdentityManager.getAccessToken(cameraModel.getContext());
		String deviceId = IdentityManager.getDeviceId(cameraModel.getContext());

		ResponseCode responseCode = ResponseCode.SUCCESS;
		GetCameraDataResponse response = new GetCameraDataResponse();

		if(token == null || deviceId == null){
			responseCode = ResponseCode.AUTH_FAILURE;
			response.setResponseCode(responseCode);
			return response;
		}

		// check for network connectivity

		ConnectivityManager connMgr = (ConnectivityManager)
				cameraModel.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if(networkInfo == null || !networkInfo.isConnected()){
			responseCode = ResponseCode.NETWORK_FAILURE;
			response.setResponseCode(responseCode);
			return response;
		}
		InputStream is = null;
		HttpURLConnection conn = null;
		try {
			// Asks for up to 10000 cameras in one request, and no further pages are fetched. The
			// user id comes from CommonMethods.globalUserId, so it must be set before the task
			// runs.
			URL cameraUrl = new URL(UtilsMethod.Companion.getBASE_URL() + "v1/users/"+CommonMethods.globalUserId + "/cameras?page_size=10000");
			Log.e(TAG," cameraUrl=>"+cameraUrl);
			/**
			 * 	Do not allow cleartext connections unless insecure
			 * 	connections are allowed.
			 */
			if(cameraUrl.getProtocol().equalsIgnoreCase("http") && !cameraModel.getContext().getResources().getBoolean(R.bool.ALLOW_INSECURE_CONNECTION)){
				responseCode = ResponseCode.INSECURE_CONNECTION;
				response.setResponseCode(responseCode);
				return response;
			}

			/**
			 *  When insecure connections are allowed, https connections
			 *  use the platform's default hostname verifier.
			 */
			if(cameraModel.getContext().getResources().getBoolean(R.bool.ALLOW_INSECURE_CONNECTION)){
				if(cameraUrl.getProtocol().equalsIgnoreCase("https")){
					HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
					conn = (HttpsURLConnection) cameraUrl.openConnection();
					((HttpsURLConnection)conn).setHostnameVerifier(hostnameVerifier);
				} else {
					conn = (HttpURLConnection) cameraUrl.openConnection();
				}
			} else {
				conn = (HttpURLConnection) cameraUrl.openConnection();
			}
			// The read timeout comes from an integer resource, while the connect timeout is fixed
			// at 15000 ms.
			conn.setReadTimeout(cameraModel.getContext().getResources().getInteger(R.integer.GET_CAMERA_READ_TIMEOUT));
			conn.setConnectTimeout(15000);
			conn.setRequestMethod("GET");
			conn.addRequestProperty("Authorization", "Bearer " + token);
			conn.addRequestProperty("X-Device-ID", deviceId);
			conn.connect();

			// A cancelled task returns null, and AsyncTask then calls onCancelled instead of
			// onPostExecute. The finally block still disconnects.
			if(isCancelled()){
				return null;
			}

			int code = conn.getResponseCode();
			Log.e(TAG,"responsecode=>"+code+"=>"+deviceId);
			// Only 200 goes on to parsing. A 401 maps to AUTH_FAILURE, 426 to UPGRADE_REQUIRED,
			// and any other status to REFRESH_FAILURE. The early returns still pass through the
			// finally block.
			switch(code){
				case HttpURLConnection.HTTP_OK:
					is = conn.getInputStream();
					break;
				case HttpURLConnection.HTTP_UNAUTHORIZED:
					responseCode = ResponseCode.AUTH_FAILURE;
					response.setResponseCode(responseCode);
					return response;
				case 426 /*HTTP_UPGRADE_REQUIRED (not in Android API)*/:
					responseCode = ResponseCode.UPGRADE_REQUIRED;
					response.setResponseCode(responseCode);
					return response;
				default:
					responseCode = ResponseCode.REFRESH_FAILURE;
					response.setResponseCode(responseCode);
					return response;
			}

			CCUtils utils = CCUtils.INSTANCE;
			// An exception while reading or parsing turns the result into REFRESH_FAILURE. Cameras
			// added to the response before the exception stay in its list.
			JSONArray array = utils.createJSONArrayFromInputStream(is);
			readCamerasFromArray(array, response);

			conn.disconnect();

			responseCode = ResponseCode.SUCCESS;
		} catch (Exception e) {
			CCAndroidLog.d(cameraModel.getContext(), TAG, e.toString());
			responseCode = ResponseCode.REFRESH_FAILURE;
		} finally{
			if(is != null){
				try {
					is.close();
				} catch (IOException e) {
					CCAndroidLog.d(cameraModel.getContext(), TAG, e.toString());
					// A failure to close the stream changes an otherwise successful result to
					// REFRESH_FAILURE, because responseCode is applied to the response only after
					// this block.
					responseCode = ResponseCode.REFRESH_FAILURE;
				}
			}
			if(conn != null){
				conn.disconnect();
			}
		}

		response.setResponseCode(responseCode);

		return response;
	}

	/**
	 * Perform fetch operation in background thread
	 */
	@Override
	public GetCameraDataResponse doInBackground(Void... params) {
		// Runs fetchCameraData on the AsyncTask worker thread, which keeps the network and JSON
		// work off the UI thread.
		return fetchCameraData();
	}

	/**
	 * Wrap up on UI thread
	 */
	@Override
	public void onPostExecute(GetCameraDataResponse response) {
		// Only the log depends on cancellation; the response is always passed to cameraModel for
		// processing.
		if(!isCancelled()) {
			Log.e("cameraList=>",response.getCameraList().size()+"=>"+CommonMethods.cameraIdList);
		}
		// send to event handler for processing
		cameraModel.processGetCameraDataResponse(response);
	}
}
