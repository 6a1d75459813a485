/*
 * Sends a POST with one camera's hash as JSON to the PTZ endpoint, off the UI thread, and gives
 * the result back to the CameraModel that created the task. doInBackground calls
 * sendPTZHomeRequest, which checks for stored credentials and a connected network before it calls
 * sendPTZcamera. sendPTZcamera maps the HTTP status to a ResponseCode, and the code is stored in a
 * SetPTZHomeTaskResponse. On EOFException, sendPTZcamera retries itself with a fresh connection
 * until it passes the retry limit read from resources.
 */
package com.fenvotor.android.data.camera;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.data.IdentityManager;
import com.fenvotor.android.data.ResponseCode;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.camera.CameraModel;

import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.json.JSONObject;

public class SetPTZHomeTask extends AsyncTask {	
	public static final String 			TAG = "SendPTZTask";
	/**
	 * This field is static, so each constructor call overwrites the limit for every instance. It
	 * stays 0 until the two-argument constructor runs.
	 */
	public static int 					MAX_CONNECTION_RETRIES;
	public CameraModel					cameraModel = null;	
	public String 						cameraHash = null;
	public Context 						context = null;
	public Resources 					resources = null;
	

	/**
	 * Leaves context and resources null. The request methods use both, so they need the other
	 * constructor or those fields set first.
	 */
	public SetPTZHomeTask() {

	}
	
	public SetPTZHomeTask(CameraModel cameraModel, String cameraHash) { 
		this();
		this.cameraModel = cameraModel;
		this.cameraHash = cameraHash;
		context = cameraModel.getContext();
		resources = context.getResources();
		MAX_CONNECTION_RETRIES = resources.getInteger(R.integer.MAX_CONNECTION_RETRIES);
	}
	
	private ResponseCode sendPTZcamera(String accessToken, String deviceId) {
		return sendPTZcamera(accessToken, deviceId, 0);
	}
	
	/**
	 * retryCount counts earlier attempts. Only an EOFException causes a retry: with a limit of 2,
	 * attempts run at counts 0, 1 and 2, and an EOF on the third gives FAILURE. Other IOExceptions
	 * give FAILURE without a retry, and a cancelled task gives null.
	 */
	private ResponseCode sendPTZcamera(String accessToken, String deviceId, int retryCount) {

		ResponseCode responseCode = null;		

		URL url = null;
		JSONObject jsonParams = null;
		HttpURLConnection conn = null;


		if(retryCount <= MAX_CONNECTION_RETRIES)
		{
			// NULL marks an attempt that has not produced a status yet.
			responseCode = ResponseCode.NULL;
		}
		else
		{
			return(ResponseCode.FAILURE);
		}


		OutputStream out = null;
		BufferedOutputStream body = null;


		try {

			url = new URL(String.format(resources.getString(R.string.api_url_cameras_ptz), resources.getString(R.string.api_url_host_name)));


			jsonParams = new JSONObject();

			try{
				jsonParams.put(resources.getString(R.string.json_field_camera_hash), cameraHash);
			} catch (Exception e) {
				if (e.getMessage() != null) {
					CCAndroidLog.d(context, TAG, e.getMessage());	
				}
				// A null jsonParams makes the method return FAILURE below without opening a
				// connection.
				jsonParams = null;
			}

			if(jsonParams != null)
			{

				CCAndroidLog.d(context, TAG, "Data: " + jsonParams.toString());
				byte[] jsonParamsBytes = jsonParams.toString().getBytes();

				// A plain-http URL is refused unless ALLOW_INSECURE_CONNECTION is true.
				if(url.getProtocol().equalsIgnoreCase("http") && !resources.getBoolean(R.bool.ALLOW_INSECURE_CONNECTION))
				{
					return(ResponseCode.INSECURE_CONNECTION);
				}

				if(context.getResources().getBoolean(R.bool.ALLOW_INSECURE_CONNECTION) && url.getProtocol().equalsIgnoreCase("https"))  {
					// Create a new HostnameVerifier
					HostnameVerifier hostnameVerifier = new HostnameVerifier() {
						@Override
						public boolean verify(String hostname, SSLSession session) {
							return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
						}
					};
					HttpsURLConnection httpsConn = (HttpsURLConnection) url.openConnection();
					httpsConn.setHostnameVerifier(hostnameVerifier);
					conn = httpsConn;
				}
				else {
					conn = (HttpURLConnection) url.openConnection();
				}
				conn.setReadTimeout(context.getResources().getInteger(R.integer.GENERAL_READ_TIMEOUT));
				// A retry asks the server to close the connection afterwards instead of keeping it
				// alive.
				if(retryCount > 0) {
					conn.setRequestProperty("Connection", "close");
				}
				conn.setConnectTimeout(15000); // milliseconds
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				// The length must equal the number of bytes written below.
				conn.setFixedLengthStreamingMode(jsonParamsBytes.length);
				conn.addRequestProperty("Authorization", accessToken);
				conn.addRequestProperty("X-Device-ID", deviceId);	

				conn.connect();
				out = conn.getOutputStream();
				body = new BufferedOutputStream(out);
				body.write(jsonParamsBytes);
				body.flush();
				body.close();
				body = null;

				// If the task was cancelled during sending, the response is never read and null is
				// returned. The finally block still disconnects.
				if(isCancelled() == false) {
					int code = conn.getResponseCode();
					conn.disconnect();
					conn = null;

					CCAndroidLog.d(context, TAG, "Response Code: " + code);
					switch (code) {
					case 200: {	    			
						responseCode = ResponseCode.SUCCESS;    			
						break;
					}
					case 400: {
						responseCode = ResponseCode.BAD_REQUEST;
						break;
					}
					case 401:
					{
						responseCode = ResponseCode.AUTH_FAILURE;
						break;
					}		
					case 426:
					{
						responseCode = ResponseCode.UPGRADE_REQUIRED;
						break;
					}
					// Any other status becomes EDIT_FAILURE, including 2xx codes other than 200.
					default: {
						responseCode = ResponseCode.EDIT_FAILURE;
					}
					}
				}
				else {
					return(null);
				}
			}
			else {
				return(ResponseCode.FAILURE);
			}
		} catch (EOFException ignore) {
			CCAndroidLog.d(context, TAG, ignore.toString());	
			if(retryCount >= MAX_CONNECTION_RETRIES) {
				responseCode = ResponseCode.FAILURE;
			}
			else {
				// retry with a fresh connection
				if(body != null) {
					try {
						body.close();
					} catch (IOException e) {
						CCAndroidLog.d(context, TAG, e.toString());	
					}
					body = null;
				}
				if(conn != null) {
					conn.disconnect();
					conn = null;
				}
				responseCode = sendPTZcamera(accessToken, deviceId, retryCount + 1);
			}
		} catch(IOException ignore) {
			CCAndroidLog.d(context, TAG, ignore.toString());	
			responseCode = ResponseCode.FAILURE;
		} finally {
			if(body != null) {
				try {
					body.close();
				} catch (IOException ignore) {
					CCAndroidLog.d(context, TAG, ignore.toString());
					// A failure to close replaces any status that was already set.
					responseCode = ResponseCode.FAILURE;
				}
			}
			if(conn != null) {
				conn.disconnect();
				conn = null;
			}
		}

		return(responseCode);
	}


	@Override
	public void onPostExecute(Object object) {
		SetPTZHomeTaskResponse setPTZTaskResponse = (SetPTZHomeTaskResponse)object;
		if(isCancelled() == false)
		{
			cameraModel.processSetPTZHomeTaskResponse(setPTZTaskResponse);
		}
	}

	/**
	 * Missing credentials give AUTH_FAILURE and no connected network gives NETWORK_FAILURE, and
	 * neither sends a request. The returned response always carries the camera hash.
	 */
	public SetPTZHomeTaskResponse sendPTZHomeRequest() {

		String accessToken = null;
		String deviceId = null;
		accessToken = IdentityManager.getAccessToken(context);
		deviceId = IdentityManager.getDeviceId(context);		
		SetPTZHomeTaskResponse setPTZTaskResponse = new SetPTZHomeTaskResponse(cameraHash);

		if (accessToken != null && deviceId != null) {
			ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo network = conManager.getActiveNetworkInfo();
			if (network != null && network.isConnected() == true) {
				setPTZTaskResponse.setResponseCode(sendPTZcamera(accessToken, deviceId));				
				CCAndroidLog.d(context, TAG, "RESPONSE : " + setPTZTaskResponse.getResponseCode());					
			} else {
				setPTZTaskResponse.setResponseCode(ResponseCode.NETWORK_FAILURE);				
			}
		} else {
			setPTZTaskResponse.setResponseCode(ResponseCode.AUTH_FAILURE);					
		}			

		return(setPTZTaskResponse);
	}

	@Override
	public Object doInBackground(Object... params) {
		return(sendPTZHomeRequest());
	}
}
