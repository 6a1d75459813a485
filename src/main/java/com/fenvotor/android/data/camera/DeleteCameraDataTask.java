/*
 * Deletes a camera's data on a remote server with an authenticated HTTP DELETE, run as a
 * background task. The constructor stores the camera model, camera and factory-reset flag, and
 * reads the retry limit from resources. doInBackground calls executeDeleteCamera, which checks for
 * an access token, a device id and an active network before deleteCamera sends the request and
 * retries after end-of-stream errors. The resulting ResponseCode is wrapped in a
 * DeleteCameraDataResponse and passed to the camera model when the task finishes, unless it was
 * cancelled.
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

import javax.net.ssl.HttpsURLConnection;

public class DeleteCameraDataTask extends AsyncTask<Void, Void, DeleteCameraDataResponse>
{
	public static final String TAG = "DeleteCameraDataTask";
	/**
	 * Static, so every instance shares it; each use of the three-argument constructor overwrites
	 * it from resources, and it stays 0 until that happens.
	 */
	public static int MAX_CONNECTION_RETRIES;
	
	public CameraModel cameraModel = null;
	public Camera camera = null;
	public Context context = null;
	public Resources resources = null;
	public boolean factoryReset = false;

	/**
	 * Leaves the model, context and resources null, so the request methods need those fields set
	 * before the task runs.
	 */
	public DeleteCameraDataTask()
	{
		super();
	}
	
	public DeleteCameraDataTask(CameraModel cameraModel, Camera camera, boolean factoryReset)
	{
		this();
		this.cameraModel = cameraModel;
		this.camera = camera;
		this.factoryReset = factoryReset;
		
		this.context = cameraModel.getContext();
		this.resources = this.context.getResources();
		
		MAX_CONNECTION_RETRIES = this.resources.getInteger( R.integer.MAX_CONNECTION_RETRIES );
	}
	
	private ResponseCode deleteCamera(String accessToken, String deviceId) 
	{
		return deleteCamera(accessToken, deviceId, 0);
	}
	
	/**
	 * Counts attempts from 0. With a limit of 2, EOF errors allow attempts at retryCount 0, 1 and
	 * 2, and an EOF on the third attempt yields DELETE_FAILURE.
	 */
	private ResponseCode deleteCamera(String accessToken, String deviceId, int retryCount) 
	{
	    boolean doRetry = false;
	    
	    if (retryCount > MAX_CONNECTION_RETRIES)
	        return ResponseCode.DELETE_FAILURE;
	    
        ResponseCode returnResponse = ResponseCode.NULL;
	    
        HttpURLConnection urlConnection = null;
        
        try 
        {
            if ((this.camera != null) && (this.camera.getCameraSettings() != null))
            {
                String hash = this.camera.getCameraSettings().getHash();
                
                // Send a delete request for this camera hash
                if (hash != null) 
                {
                    // The cameras URL template is filled with the host name, then the camera hash
                    // and opt_in_reset=Y or N are appended according to factoryReset.
                    URL url = new URL(String.format(this.resources.getString(R.string.api_url_cameras), this.resources.getString(R.string.api_url_host_name)) + hash + "?opt_in_reset=" + (this.factoryReset ? "Y" : "N" ));
                    
                    // Plain http is refused unless the ALLOW_INSECURE_CONNECTION resource flag is
                    // true.
                    if (url.getProtocol().equalsIgnoreCase("http") && !this.context.getResources().getBoolean(R.bool.ALLOW_INSECURE_CONNECTION)) 
                		return ResponseCode.INSECURE_CONNECTION;
                    
                    // The default hostname verifier is set explicitly only when insecure
                    // connections are allowed and the URL is https; every other case uses the
                    // connection as opened.
                    if (this.context.getResources().getBoolean(R.bool.ALLOW_INSECURE_CONNECTION) && url.getProtocol().equalsIgnoreCase("https")) 
                    {
                    	// Verify the host name with the platform's default verifier
                		HttpsURLConnection httpsUrlConnection = (HttpsURLConnection) url.openConnection();
                		httpsUrlConnection.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
                		urlConnection = httpsUrlConnection;
                	} 
                    else
                    {
                		urlConnection = (HttpURLConnection) url.openConnection();
                	}
                    
                    if(urlConnection != null)
                    {
                    	urlConnection.setReadTimeout(context.getResources().getInteger(R.integer.GENERAL_READ_TIMEOUT));
                    	// On a retry, "Connection: close" asks the server not to keep the
                    	// connection alive, so a later attempt does not reuse the connection that
                    	// just failed.
                    	if (retryCount > 0) {
                    		urlConnection.setRequestProperty("Connection", "close");
                    	}
                    	// The connect timeout is fixed at 15 seconds, and the read timeout comes
                    	// from a resource.
                    	urlConnection.setConnectTimeout(15000);
                        urlConnection.setRequestMethod("DELETE");
                        urlConnection.addRequestProperty("Authorization", accessToken);
                        urlConnection.addRequestProperty("X-Device-ID", deviceId);
                        urlConnection.connect();
                        
                        // Stop if the task was cancelled while connecting
                        if (this.isCancelled()) 
                        	return null;
                        
                        int responseCode = urlConnection.getResponseCode();
            
                        urlConnection.disconnect();
                        
                        // Status 450 counts as success along with 200; any status not listed here
                        // maps to FAILURE.
                        if (responseCode == 200 || responseCode == 450)
                            returnResponse = ResponseCode.SUCCESS;
                        else if (responseCode == 401)
                            returnResponse = ResponseCode.AUTH_FAILURE;
                        else if (responseCode == 426)
                            returnResponse = ResponseCode.UPGRADE_REQUIRED;
                        else    
                            returnResponse = ResponseCode.FAILURE;
                        
                        return returnResponse;
                    }
                }
                else
                    returnResponse = ResponseCode.DELETE_FAILURE;
            }
            else
            	returnResponse = ResponseCode.FAILURE;
        } 
        catch (EOFException e) 
        {
        	CCAndroidLog.d(context, TAG, e.toString());
            
            // Only end-of-stream errors are retried; the recursive call happens in the finally
            // block after this connection is disconnected.
            if (retryCount >= MAX_CONNECTION_RETRIES)
            	returnResponse =  ResponseCode.DELETE_FAILURE;
            else {
            	doRetry = true;
            	if (urlConnection != null) urlConnection.disconnect();
            }
        }
        catch (IOException e) 
        {
        	// Other I/O errors, including malformed URLs, fail at once with FAILURE and are not
        	// retried.
        	CCAndroidLog.d(context, TAG, e.toString());
        	returnResponse =  ResponseCode.FAILURE;
        } 
        finally 
        {
            if(urlConnection != null)  	urlConnection.disconnect();
        	
        	if (doRetry) { 
        		// A return in finally replaces returnResponse, so the retry's result becomes this
        		// call's result.
        		return deleteCamera(accessToken, deviceId, retryCount+1);
        	}
        }
        
        return returnResponse;
    }
    
    /**
     * Runs the whole request on the calling thread, so it can be called directly as well as
     * through doInBackground.
     */
    public DeleteCameraDataResponse executeDeleteCamera() 
    {
        DeleteCameraDataResponse response = new DeleteCameraDataResponse();
        
        // Grab the access token
        String accessToken = IdentityManager.getAccessToken(this.context);
        String deviceId = IdentityManager.getDeviceId(this.context);
        ResponseCode responseCode;
        
        // If we don't have an access token/device id fail the request
        if (accessToken == null || deviceId == null){
        	
        	// No network check is made when credentials are missing.
        	responseCode = ResponseCode.AUTH_FAILURE;

        } else{
        	
            // Fail the request is there is no connectivity
            ConnectivityManager cm = (ConnectivityManager)context.
            		getSystemService(Context.CONNECTIVITY_SERVICE);
            // The active network is checked before connecting, so being offline gives
            // NETWORK_FAILURE without any request being made.
            NetworkInfo ni = cm.getActiveNetworkInfo();
            
            if ((ni != null) && (ni.isConnected())){
            	
            	responseCode = deleteCamera(accessToken, deviceId);

            } else{
            	
                responseCode = ResponseCode.NETWORK_FAILURE;
            }
        }

        response.setResponseCode(responseCode);
        
        return response;
    }
    
    @Override
    public DeleteCameraDataResponse doInBackground(Void... params) 
    {
        return executeDeleteCamera();
    }
    
    @Override
    public void onPostExecute(DeleteCameraDataResponse response) 
    {
    	// Runs on the main thread and skips the model callback for a cancelled task.
    	if (!this.isCancelled())
    	{
            cameraModel.processDeleteCameraDataResponse(response);
    	}
    }
}
