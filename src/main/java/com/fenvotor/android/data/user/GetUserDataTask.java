/*
 * Fetches the user's account data from the users endpoint on a background thread and gives the
 * parsed result to the UserModel on the UI thread. doInBackground calls fetchUserData, which
 * checks credentials and connectivity, sends an authenticated GET and maps the HTTP status to a
 * ResponseCode. On 200 it streams the JSON body through readUsersStream into the same
 * GetUserDataResponse. onPostExecute hands that response to userModel unless the task was
 * cancelled. The context, resources and userModel fields are used by all of these steps and must
 * be set before execute.
 */
package com.fenvotor.android.data.user;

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
import com.fenvotor.android.model.Enums;
import com.fenvotor.android.model.user.UserModel;
import com.fenvotor.android.utilities.CCUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.util.HashMap;


public class GetUserDataTask extends AsyncTask<Void, Void, GetUserDataResponse> {
	public static final String TAG = "GetUserDataTask";

	public Context context = null;
	public Resources resources = null;
	public UserModel userModel = null;

	/**
	 * Leaves context, resources and userModel null, so they must be assigned before the task runs,
	 * since fetchUserData and onPostExecute dereference them.
	 */
	public GetUserDataTask() {
	}

	/**
	 * Takes context and resources from the model, which lets the task resolve JSON field names and
	 * URLs.
	 */
	public GetUserDataTask(UserModel userModel) {
        this();

        this.userModel = userModel;
		this.context = userModel.getContext();
		this.resources = context.getResources();
	}
	
	@Override
	public GetUserDataResponse doInBackground(Void... param) {
		return fetchUserData();
	}

	@Override
	public void onPostExecute(GetUserDataResponse getUserDataResponse) {
	    // Skips delivery once cancelled, so the model never receives a response from a cancelled
	    // task.
	    if(!isCancelled()) {
	        userModel.processGetUserDataResponse(getUserDataResponse);
	    }
	}
	
	/**
	 * Parses into local defaults and copies them to response only after the whole object is read,
	 * so a body that fails partway leaves response's fields unset. A body that does not start with
	 * an object throws ParseException.
	 */
	private void readUsersStream(InputStream inputStream,GetUserDataResponse response) throws IOException, ParseException {
		JsonReader reader = new JsonReader(new InputStreamReader(inputStream, "UTF-8"));
		
		try {
			Enums.Status systemStatus = Enums.Status.ENABLED;
			boolean mediaRecycle = false;
			long mediaRetention = 0L;
			Enums.StorageBuffer storageBuffer = Enums.StorageBuffer.CAPPED;
			String timezone = null;
			boolean emailOptIn = false;
			int cameraLimit = 0;
			Enums.SubuserType subuserType = Enums.SubuserType.UNKNOWN;
			boolean shardedUser = false;
			String username = null;
			String email = null;
			String supportEmail = null;
			String name = null;
			HashMap<String, Boolean> supportedCameras = new HashMap<String, Boolean>();
			HashMap<String, Object> capabilities = new HashMap<String, Object>();
			HashMap<String, Object> liveStreamDescriptors = new HashMap<String, Object>();
			HashMap<String, Object> crLiveStreamDescriptors = new HashMap<String, Object>();
			String planKey = null;

			if (reader.peek() == JsonToken.BEGIN_OBJECT){
				reader.beginObject();
				while (reader.hasNext()) {
					String propertyName = reader.nextName();

					JsonToken propertyValueToken = reader.peek();
					// A null value is skipped and the field keeps its default; for example, a null
					// camera limit stays 0.
					if (propertyValueToken == JsonToken.NULL){
						reader.skipValue();	
					}else if (propertyName.contains("_supported")){
						int value = reader.nextInt();
						boolean supported = (value == 1);
						supportedCameras.put(propertyName, supported);

					}else if (reader.peek() == JsonToken.STRING){
						if (propertyName.equals(resources.getString(R.string.json_field_system_status))){
							systemStatus = Enums.Status.getStatus(reader.nextString());
						}else if (propertyName.equals(resources.getString(R.string.json_field_media_recycle))){
							int value = reader.nextInt();
							mediaRecycle = (value == 1);
						}else if (propertyName.equals(resources.getString(R.string.json_field_media_retention))){
							String retentionType = reader.nextString();
							mediaRetention = CCUtils.INSTANCE.getMediaRetention(retentionType);
						}else if (propertyName.equals(resources.getString(R.string.json_field_sharded_user))){
							int value = reader.nextInt();
							shardedUser = (value == 1);
						}else if (propertyName.equals(resources.getString(R.string.json_field_storage_buffer))){
							String storageValue = reader.nextString();
							storageBuffer = Enums.StorageBuffer.getStorageBuffer(storageValue);
						}else if (propertyName.equals(resources.getString(R.string.json_field_timezone))){
							timezone = reader.nextString();
						}else if (propertyName.equals(resources.getString(R.string.json_field_email_opt_in))){
							int value = reader.nextInt();
							emailOptIn = (value == 1);
						}else if (propertyName.equals(resources.getString(R.string.json_field_camera_limit))){
							cameraLimit = reader.nextInt();
						}else if (propertyName.equals(resources.getString(R.string.json_field_support_email))){
							supportEmail = reader.nextString();
						}else if (propertyName.equals(resources.getString(R.string.json_field_subuser_type))){
							String subuserTypeValue = reader.nextString();
							subuserType = Enums.SubuserType.getSubuserType(subuserTypeValue);
						}else if (propertyName.equals(resources.getString(R.string.json_field_user_name))){
							name = reader.nextString();
						}else if (propertyName.equals(resources.getString(R.string.json_field_plan_key))){
							planKey = reader.nextString();
						}else if (propertyName.equals(resources.getString(R.string.json_field_user_username))){
							username = reader.nextString();
						}else if (propertyName.equals(resources.getString(R.string.json_field_user_email))){
							email = reader.nextString();
						}else{
							// Default is add to capabilities
							String capabilityValue = reader.nextString();
							// A repeated name overwrites the earlier value.
							capabilities.put(propertyName, capabilityValue);

						}
					}else if (reader.peek() == JsonToken.BEGIN_OBJECT && propertyName.equals(resources.getString(R.string.json_field_live_stream_descriptors))){
						reader.beginObject();
						while (reader.hasNext()) {
							String liveStreamName = reader.nextName();
							if (reader.peek() != JsonToken.STRING){
								reader.skipValue();
							}
							else{
								String liveStreamUrl = reader.nextString();
								liveStreamDescriptors.put(liveStreamName, liveStreamUrl);
							}
						}
						reader.endObject();
					}else if (reader.peek() == JsonToken.BEGIN_OBJECT && propertyName.equals(resources.getString(R.string.json_field_cr_live_stream_descriptors))){
						reader.beginObject();
						while (reader.hasNext()) {
							String crLiveStreamName = reader.nextName();
							if (reader.peek() != JsonToken.STRING){
								reader.skipValue();
							}
							else{
								String crLiveStreamUrl = reader.nextString();
								crLiveStreamDescriptors.put(crLiveStreamName, crLiveStreamUrl);
							}
						}
						reader.endObject();
					}
					else{
						reader.skipValue();	
					}
				}
				reader.endObject();
			}else{
				throw new ParseException("Token is not BEGIN_OBJECT", 0);
			}

			// If the status lookup returned null, nothing is copied and the IOException surfaces
			// in fetchUserData as REFRESH_FAILURE.
			if (systemStatus != null){
				response.setSystemStatus(systemStatus);
				response.setMediaRecycle(mediaRecycle);
				response.setMediaRetention(mediaRetention);
				response.setStorageBuffer(storageBuffer);
				response.setTimezone(timezone);

				response.setEmailOptIn(emailOptIn);
				response.setCameraLimit(cameraLimit);
				response.setCapabilities(capabilities);
				response.setSupportedCameras(supportedCameras);
				response.setShardedUser(shardedUser);
				response.setSupportEmail(supportEmail);
				response.setSubuserType(subuserType);

				response.setLiveStreamDescriptors(liveStreamDescriptors);
				response.setCRLiveStreamDescriptors(crLiveStreamDescriptors);

				response.setName(name);
				response.setUsername(username);
				response.setEmail(email);
				// The plan key goes on the response's user object, not on the response itself.
				response.getUser().setPlan_key(planKey);
			}else {
				throw new IOException();
			}
		} finally {
			// Close failures are logged and swallowed so they cannot replace an exception already
			// thrown by parsing.
			try {
				reader.close();
			}catch(Exception e) {
				if (e.getMessage() != null) {
					CCAndroidLog.d(context, TAG, e.getMessage());
				}
			}
		}
	}

	/**
	 * Checks run in this order: a missing token or device id gives AUTH_FAILURE, no connected
	 * network gives NETWORK_FAILURE, and a plain http URL without the insecure flag gives
	 * INSECURE_CONNECTION. Only after those does the request run.
	 */
	public GetUserDataResponse fetchUserData() {
		InputStream inputStream = null;
		HttpURLConnection httpURLConnection = null;
		URL url = null;
		String accessToken = IdentityManager.getAccessToken(context);
		String deviceUuid = IdentityManager.getDeviceId(context);
		GetUserDataResponse response = new GetUserDataResponse();
		ConnectivityManager cm =
				(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE); 

		if (accessToken != null && deviceUuid != null ){
			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
			if (isConnected) {
				try {
					// The users URL resource is a format string whose placeholder takes the host
					// name resource.
					url = new URL(String
							.format(resources.getString(R.string.api_url_users),
									resources
									.getString(R.string.api_url_host_name)));

					if (url.getProtocol().equalsIgnoreCase("http") && !context.getResources().getBoolean(R.bool.ALLOW_INSECURE_CONNECTION)) {
						response.setResponseCode(ResponseCode.INSECURE_CONNECTION);
						return response;
					}

					httpURLConnection = (HttpURLConnection) url.openConnection();
					Log.e(TAG," =>" + url + "=>" + deviceUuid);
					// The read timeout comes from a resource, while the connect timeout is fixed
					// at 15000 ms.
					httpURLConnection.setReadTimeout(context.getResources().getInteger(R.integer.GENERAL_READ_TIMEOUT));
					httpURLConnection.setConnectTimeout(15000);
					httpURLConnection.setRequestMethod("GET");
					httpURLConnection.addRequestProperty("Authorization", accessToken);
					httpURLConnection.addRequestProperty("X-Device-ID", deviceUuid);
					httpURLConnection.connect();

					// A cancel during connect returns null, which AsyncTask passes to onCancelled
					// rather than onPostExecute.
					if(isCancelled()) {
						return null;
					}
					int responseCode = httpURLConnection.getResponseCode();
					// Only 200 counts as success; 204 or 500, for example, both become
					// REFRESH_FAILURE.
					switch (responseCode) {
					case 200:
						response.setResponseCode(ResponseCode.SUCCESS);
						break;
					case 401:
						response.setResponseCode(ResponseCode.AUTH_FAILURE);
						break;
					case 426:
						response.setResponseCode(ResponseCode.UPGRADE_REQUIRED);
						break;
					default:
						response.setResponseCode(ResponseCode.REFRESH_FAILURE);
						break;
					}

					// A parse error thrown here lands in the catch below and turns SUCCESS into
					// REFRESH_FAILURE.
					if (response.getResponseCode() == ResponseCode.SUCCESS) {
						inputStream = httpURLConnection.getInputStream();
						readUsersStream(inputStream, response);
						httpURLConnection.disconnect();
						response.setResponseCode(ResponseCode.SUCCESS);
					}
					else{
						httpURLConnection.disconnect();
					}
				} catch (Exception e) {
					CCAndroidLog.d(context,TAG, e.toString());
					response.setResponseCode(ResponseCode.REFRESH_FAILURE);
				} finally {
					// Runs on every exit from the try, including the early INSECURE_CONNECTION
					// return. A close failure also forces REFRESH_FAILURE.
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (IOException e) {
							CCAndroidLog.d(context,TAG, e.toString());
							response.setResponseCode(ResponseCode.REFRESH_FAILURE);
						}
					}
					if (httpURLConnection != null) {
						httpURLConnection.disconnect();
					}
				}
			} else {
				response.setResponseCode(ResponseCode.NETWORK_FAILURE);
			}
		}
		else{
			response.setResponseCode(ResponseCode.AUTH_FAILURE);
		}

		return response;
	}
}
