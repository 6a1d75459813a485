/*
 * Deletes all stored media of one camera by sending an HTTP DELETE for its settings hash off the
 * UI thread, then hands the outcome to the CameraModel. doInBackground calls runDeleteAllMedia,
 * which checks credentials and connectivity before deleteAllMedia builds the request and recurses
 * to retry on EOFException. The two-argument constructor must be used before execution, because it
 * supplies the model, camera, context and resources. It also sets the static
 * MAX_CONNECTION_RETRIES shared by every instance. onPostExecute passes the response to
 * processDeleteAllMediaCameraDataResponse unless the task was cancelled.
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
import com.fenvotor.android.model.camera.Camera;
import com.fenvotor.android.model.camera.CameraModel;

import java.io.EOFException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;



/**
 * The Class DeleteAllMediaCameraDataTask represents the action to delete all media for a camera.
 */

public class DeleteAllMediaCameraDataTask extends AsyncTask<Void, Void, Object> {
	public static final String TAG="DeleteAllMediaCameraDataTask";
	
	/**
	 * Static, so each two-argument construction overwrites it for all instances; it bounds the EOF
	 * retry recursion.
	 */
	public static int MAX_CONNECTION_RETRIES;
	public CameraModel cameraModel=null;
	public Camera camera=null;
	
	public Context context=null;
	public Resources resources=null;
	
	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	public void onPostExecute (Object obj) {
		
		DeleteAllMediaCameraDataResponse response = (DeleteAllMediaCameraDataResponse) obj;
		
		if (!isCancelled()) {
			cameraModel.processDeleteAllMediaCameraDataResponse(response);
		}
	}
	
	/**
	 * Leaves every field null; runDeleteAllMedia dereferences context and camera, so those must be
	 * set before execution.
	 */
	public DeleteAllMediaCameraDataTask() {
	}

	/**
	 * Instantiates a new delete all media camera data task.
	 *
	 * @param cameraModel the camera model
	 * @param camera the camera
	 */
	public DeleteAllMediaCameraDataTask(CameraModel cameraModel, Camera camera) {
		this();
		
		this.cameraModel=cameraModel;
		this.camera=camera;
		
		context=cameraModel.getContext();
		resources=context.getResources();
		
		MAX_CONNECTION_RETRIES=resources.getInteger(R.integer.MAX_CONNECTION_RETRIES);
	}

	/**
	 * Run delete all media.
	 *
	 * @return the delete all media camera data response
	 */
	public DeleteAllMediaCameraDataResponse runDeleteAllMedia() {
		DeleteAllMediaCameraDataResponse deleteAllMediaCameraDataResponse=null;
		ResponseCode responseCode=ResponseCode.NULL;
		String token = IdentityManager.getAccessToken(context);
		String cloud_user_id=IdentityManager.getDeviceId(context);

		deleteAllMediaCameraDataResponse=new DeleteAllMediaCameraDataResponse();
		// The hash is recorded before any check so the model can tell which camera the response is
		// for, even on AUTH_FAILURE or NETWORK_FAILURE.
		deleteAllMediaCameraDataResponse.setCameraHash(camera.getCameraSettings().getHash());
		// A missing token or device id gives AUTH_FAILURE, and no active connected network gives
		// NETWORK_FAILURE; neither case sends a request.
		if ((token != null) && (cloud_user_id != null)) {
			ConnectivityManager cm=(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni=cm.getActiveNetworkInfo();

			if ((ni!= null) && (ni.isConnected()) ) {
				responseCode=deleteAllMedia(token, cloud_user_id);
			} else {
				responseCode=ResponseCode.NETWORK_FAILURE;
			}
		} else {
			responseCode=ResponseCode.AUTH_FAILURE;
		}
		deleteAllMediaCameraDataResponse.setResponseCode(responseCode);
		return deleteAllMediaCameraDataResponse;
	}

	/**
	 * Delete all media.
	 *
	 * @param token the token
	 * @param cloud_user_id the cloud_user_id
	 * @return the response code
	 */
	private ResponseCode deleteAllMedia(String token, String cloud_user_id) {
		return deleteAllMedia(token, cloud_user_id, 0);
	}
	
	/**
	 * Delete all media (allowing for connection retries).
	 *
	 * @param token the token
	 * @param cloud_user_id the cloud_user_id
	 * @param retries the retries
	 * @return the response code
	 */
	private ResponseCode deleteAllMedia(String token, String cloud_user_id, int retries) {
	    HttpURLConnection urlConnection=null;
		int response=0;
    	URL url=null;
		ResponseCode responseCode=ResponseCode.NULL;
		
		// With MAX_CONNECTION_RETRIES of 2, attempts run with retries 0, 1 and 2, so at most three
		// requests; an EOF on the third returns DELETE_FAILURE in the catch below.
		if (retries > MAX_CONNECTION_RETRIES) {
			return ResponseCode.DELETE_FAILURE;
		}
		
		try {
			String hash=camera.getCameraSettings().getHash();
			if (hash == null) {
				return ResponseCode.DELETE_FAILURE;
			}
			String domain=resources.getString(R.string.api_url_cameras_reset);
			String host=resources.getString(R.string.api_url_host_name);
			String urlString=String.format(domain, host) + hash;
			url=new URL(urlString);
			// Plain http URLs are refused with INSECURE_CONNECTION unless the
			// ALLOW_INSECURE_CONNECTION resource is true; https passes.
			if (url.getProtocol().equalsIgnoreCase("http") && (!context.getResources().getBoolean(R.bool.ALLOW_INSECURE_CONNECTION)) ) {
				return ResponseCode.INSECURE_CONNECTION;
			} else {
				urlConnection=(HttpURLConnection)url.openConnection();
			}
			urlConnection.setReadTimeout(context.getResources().getInteger(R.integer.GENERAL_READ_TIMEOUT));
			if (retries > 0) {
				// No keep alive, reconnecting
				urlConnection.setRequestProperty("Connection", "close");
			}
			// 15000 ms is a 15-second connect timeout; the read timeout comes from
			// GENERAL_READ_TIMEOUT.
			urlConnection.setConnectTimeout(15000);
			urlConnection.setRequestMethod("DELETE");
			urlConnection.addRequestProperty("Authorization", token);
			urlConnection.addRequestProperty("X-Device-ID", cloud_user_id);
			urlConnection.connect();
			// A task cancelled during connect returns null here, which runDeleteAllMedia stores as
			// the response code.
			if (isCancelled()) {
				return null;
			}
			response=urlConnection.getResponseCode();
		} catch (EOFException eofe) {
			// EOFException is caught before IOException because it is a subclass; only it leads to
			// a retry, while other I/O errors return FAILURE at once.
			CCAndroidLog.d(context, TAG, eofe.toString());
			if (retries >= MAX_CONNECTION_RETRIES ) {
				return ResponseCode.DELETE_FAILURE;
			}
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
			responseCode=deleteAllMedia(token, cloud_user_id, retries + 1);
			return responseCode;
		} catch (IOException e) {
			CCAndroidLog.d(context, TAG,  e.toString());
			return ResponseCode.FAILURE;
		} finally {
			// Runs after getResponseCode has read the status and on every early return inside the
			// try.
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
				
		// Statuses 200 and 450 both count as SUCCESS; 401 gives AUTH_FAILURE, 426 gives
		// UPGRADE_REQUIRED, and anything else gives FAILURE.
		switch (response) {
			case HttpURLConnection.HTTP_OK:
			case 450:
				responseCode=ResponseCode.SUCCESS;
				break;
			case HttpURLConnection.HTTP_UNAUTHORIZED:
				responseCode=ResponseCode.AUTH_FAILURE;
				break;
			case 426:
				responseCode=ResponseCode.UPGRADE_REQUIRED;
				break;
			default:
				responseCode=ResponseCode.FAILURE;
				break;
		}
		
		return responseCode;
	}

	@Override
	public Object doInBackground(Void... params) {
		
		DeleteAllMediaCameraDataResponse deleteAllMediaCameraDataResponse=this.runDeleteAllMedia();
		
		return deleteAllMediaCameraDataResponse;
	}

}
