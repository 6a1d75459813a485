/*
 * Sends a camera's current settings to the server as a JSON PUT on a background thread and passes
 * the parsed reply to the camera model. doInBackground calls requestSetCamera, which checks the
 * stored identity and the network before calling setCamera. setCamera writes the body, maps the
 * HTTP status to a ResponseCode and parses any reply body into the same SetCameraDataResponse
 * object. On an EOFException it releases the connection and calls itself with a higher retry
 * count. onPostExecute hands the result to the model only if the task was not cancelled.
 */
package com.fenvotor.android.data.camera;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.JsonToken;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.data.IdentityManager;
import com.fenvotor.android.data.ResponseCode;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.camera.Camera;
import com.fenvotor.android.model.camera.CameraModel;
import com.fenvotor.android.model.camera.CameraSettings;

import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class SetCameraDataTask extends AsyncTask<Void, Void, SetCameraDataResponse>
{
	/**
	 * Static, so all instances share it; each call of the three-argument constructor overwrites it
	 * from a resource, and it stays 0 until one has run.
	 */
	public static int MAX_CONNECTION_RETRIES;
	public static final String TAG = "SetCameraDataTask";
	
	public CameraModel 		cameraModel = null;
	public Camera 			camera = null;
	public Context			context = null;
	public Resources		resources = null;
	public CameraSettings	oldSettings = null;
	/****************************************************************** 
	 * 
	 * Constructors 
	 *
	 ******************************************************************/
	public SetCameraDataTask()
	{
		
	}
	
	/**
	 * cameraModel must not be null, because the context, resources and retry limit are all read
	 * through it here.
	 */
	public SetCameraDataTask(CameraModel cameraModel, Camera camera, CameraSettings oldSettings)
	{
		this();
		this.cameraModel = cameraModel;
		this.camera 	= camera;
		this.oldSettings = oldSettings;
		
		context 		= cameraModel.getContext();
		resources 		= context.getResources();
		MAX_CONNECTION_RETRIES = resources.getInteger(R.integer.MAX_CONNECTION_RETRIES);
	}

	
	/****************************************************************** 
	 * 
	 * JSON Response Parsing 
	 *
	 ******************************************************************/
	private void readSetCameraResponse(InputStream in, SetCameraDataResponse response) throws IOException
	{
	     // Reads one top-level JSON object: the fields named by the type and message resources go
	     // to their setters, other string fields go to addResponseData, and null or non-string
	     // values are skipped. For example, {"a":"1","b":2,"c":null} with neither resource name
	     // present adds only ("a","1").
	     JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
	     try 
	     {
	         // A body that is not an object, such as an array, is not read at all and leaves the
	         // response unchanged.
	         if (reader.hasNext() && (reader.peek() == JsonToken.BEGIN_OBJECT))
	         {
	        	 reader.beginObject();
	        	 String name = null;
	        	 while (reader.hasNext())
	        	 {
	        		 name = reader.nextName();
	        		 
    				 // The null check comes first so that a null under the type or message name is
    				 // skipped rather than handed to nextString.
    				 if (reader.peek() == JsonToken.NULL)
    				 {
    					 reader.skipValue();
    				 }
    				 else if (name.equals(resources.getString(R.string.json_field_response_type)))
    				 {
    					 response.setType(reader.nextString());
    				 }
    				 else if (name.equals(resources.getString(R.string.json_field_response_message)))
    				 {
    					 response.setMessage(reader.nextString());
    				 }
    				 else if (reader.peek() == JsonToken.STRING)
    				 {
    					 response.addResponseData(name, reader.nextString());
    				 }
    				 else
    				 {
    					 reader.skipValue();
    				 }
	        	 }
	        	 reader.endObject();
	         }
	         
	     } 
	     catch (EOFException e) 
	     {
	        // no more data to read
	     } 
	     finally
	     {
	    	 try 
	    	 { 
	    		 // A failure to close is only logged and never changes the result.
	    		 reader.close(); 
	    	 } catch (Exception e) 
	    	 { 
	    		 if (e.getMessage() != null)
	    		 {
	    			 CCAndroidLog.d(context, TAG, e.getMessage()); 
	    		 }
	    	 }
	     }
	}
	
	
	/****************************************************************** 
	 * 
	 * Connection Helpers 
	 *
	 ******************************************************************/	
	private ResponseCode setCamera(String accessToken, String deviceId, SetCameraDataResponse setCameraDataResponse)
	{
		// Every request starts at retry count 0.
		return setCamera(accessToken, deviceId, setCameraDataResponse, 0);
	}
	
	private ResponseCode setCamera(String accessToken, String deviceId, SetCameraDataResponse setCameraDataResponse, int connectionRetries)
	{
		ResponseCode responseCode =  ResponseCode.NULL;
		byte[] 		 content =				null;
		HttpURLConnection connection = 		null;
		InputStream  in = 					null;
		OutputStream out = 					null;
		
        try 
        {        	
        	// A count above the limit fails at once, before any connection is opened.
        	if (connectionRetries > MAX_CONNECTION_RETRIES)
        	{
        		return ResponseCode.EDIT_FAILURE;
        	}
        	
			String cameraSettingsJSONStr = camera.getCameraSettings().toJSON();
        	
        	CCAndroidLog.d(context, TAG, cameraSettingsJSONStr);
        	
        	if (cameraSettingsJSONStr == null)
        	{
        		return ResponseCode.EDIT_FAILURE;
        	}
        	
        	// The byte length, not the character count, is what the fixed-length streaming mode
        	// below must match.
        	content = cameraSettingsJSONStr.getBytes();
        	        	    
			String cameraUrl = resources.getString(R.string.api_url_cameras);
			// The cameras URL resource is a format string, and the host name resource is inserted
			// into it.
			URL url = new URL(String.format(cameraUrl, resources.getString(R.string.api_url_host_name)));
			
			
			// If insecure connections are not allowed and this URL is insecure, stop here.
			if (url.getProtocol().equalsIgnoreCase("http") && resources.getBoolean(R.bool.ALLOW_INSECURE_CONNECTION) == false)
			{
				// Plain http is refused outright when insecure connections are disabled, so no
				// request is sent.
				return ResponseCode.INSECURE_CONNECTION;
			}
				
			// If insecure connections are allowed, https connections check host names with the platform's verifier.
			if (context.getResources().getBoolean(R.bool.ALLOW_INSECURE_CONNECTION) == true && url.getProtocol().equalsIgnoreCase("https"))
			{
				HostnameVerifier hv = new HostnameVerifier() 
				{
					@Override
					public boolean verify(String s, SSLSession sslSession) 
					{
						return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
					}
				};
				
				// The cast holds because the protocol was just checked to be https.
				HttpsURLConnection cn = (HttpsURLConnection) url.openConnection();
				
				cn.setHostnameVerifier(hv);
				connection = cn;
				
			}
			// Otherwise, just use the standard connection.
			else
			{
				connection = ((HttpURLConnection) url.openConnection());
			}
			
			// The read timeout comes from a resource; the connect timeout below is fixed at 15
			// seconds.
			connection.setReadTimeout(context.getResources().getInteger(R.integer.GENERAL_READ_TIMEOUT));
        	
        	// On a retry, ask the server not to keep the connection alive.
        	if (connectionRetries > 0)
        	{
        		connection.setRequestProperty("Connection", "close"); 
        	}
        	
        	connection.setConnectTimeout(15000); //set the connection timeout in milliseconds
            connection.setDoOutput(true);	//Enable output for the connection.       
            connection.setRequestMethod("PUT");

            /* fixed size streams (set the content-length)*/
            connection.setFixedLengthStreamingMode(content.length);
            
            // Add header information
            connection.addRequestProperty("Authorization", accessToken);
            // The access token is sent as the Authorization value exactly as stored, with no
            // prefix added here.
            connection.addRequestProperty("X-Device-ID", deviceId);
            
            connection.connect();
            
            out = new BufferedOutputStream(connection.getOutputStream());
            out.write(content);
            out.flush();
            out.close();
            // Nulling the stream after closing keeps the catch and finally blocks from closing it
            // again.
            out = null;
            
            // If the task was cancelled after the body was sent, null is returned, so
            // requestSetCamera records a null ResponseCode; the finally block still closes the
            // connection.
            if (isCancelled())
            {
            	return null;
            }

            // This blocks until the server's status line arrives.
            int responseCodeHTTP = connection.getResponseCode();
            String upgradeHeader = null;
            
            if(responseCodeHTTP == 426)
            {
            	// The Upgrade header is read only for 426, because only that case uses it.
            	upgradeHeader = connection.getHeaderField("Upgrade");
            }
            
            CCAndroidLog.d(context, TAG, "Response Code: " + responseCodeHTTP);
            
	        // Only 200 counts as success; for example 204 or 500 both map to EDIT_FAILURE.
	        switch (responseCodeHTTP)
			{
				case 200:
					responseCode = ResponseCode.SUCCESS;
					break;
				case 401:
					responseCode = ResponseCode.AUTH_FAILURE;
					break;
				case 426:
					// The comparison is exact and case-sensitive, so any other Upgrade value, or
					// none, gives UPGRADE_REQUIRED.
					if("capture_mode".equals(upgradeHeader))
					{
						responseCode = ResponseCode.CAPTURE_MODE_FIRMWARE_UPGRADE_REQUIRED;
					}
					else
					{
						responseCode = ResponseCode.UPGRADE_REQUIRED;						
					}
					break;
				default:
					responseCode = ResponseCode.EDIT_FAILURE; 
					break;
			}
			
			// For any code other than 200 the error stream is read, and it can be null, which the
			// check below handles.
			if (responseCode == ResponseCode.SUCCESS)
			{
				in = connection.getInputStream();
			}
			else
			{
				in = connection.getErrorStream();
			}
			
			if (in != null)
			{
				readSetCameraResponse(in, setCameraDataResponse);
			}
        } 
        catch (EOFException e)
        {
        	// Before retrying, the streams and connection are closed and nulled, so the finally
        	// block of this call has nothing left to release.
        	CCAndroidLog.d(context, TAG, e.toString());
        	
        	// On an EOFException, release the current connection and try again.
        	if (connectionRetries < MAX_CONNECTION_RETRIES)
        	{
        		if(out != null)
        		{
        			try
        			{
        				out.close();
        				out = null;
        			}
        			catch (IOException e1)
        			{
        				CCAndroidLog.d(context, TAG, e1.toString());
        			}
        		}
        		if(in != null)
        		{
        			try
        			{
        				in.close();
        				in = null;
        			}
        			catch (IOException e1)
        			{
        				CCAndroidLog.d(context, TAG, e1.toString());
        			}
        		}
        		if(connection != null)
        		{
        			connection.disconnect();
        			connection = null;
        		}
        		// Fields already parsed into the shared response object are kept across attempts.
        		// With a limit of 3, counts 0, 1, 2 and 3 give four attempts in all, and an EOF on
        		// the last one gives EDIT_FAILURE.
        		return setCamera(accessToken, deviceId, setCameraDataResponse, connectionRetries + 1);
        	}
        	else
        	{
        		responseCode = ResponseCode.EDIT_FAILURE;
        	}
        }
        catch (IOException e)
        {
            CCAndroidLog.d(context, TAG, e.toString());
            // Other I/O errors are not retried.
            responseCode = ResponseCode.EDIT_FAILURE;
        }
        finally
        {
        	if(in != null)
        	{
        		try 
        		{
        			in.close();
        		} 
        		catch (IOException e) 
        		{
        			CCAndroidLog.d(context, TAG, e.toString());
        		}
        	}
        	if(out != null)
        	{
        		try 
        		{
					out.close();
				} 
        		catch (IOException e) 
				{
					CCAndroidLog.d(context, TAG, e.toString());
					// The stream is still open here only if an exception hit while writing, and a
					// failure to close it forces EDIT_FAILURE.
					responseCode = ResponseCode.EDIT_FAILURE;
				}
        	}
        	if(connection != null)
        	{
        		// The connection is released on every path that opened it, including the early
        		// returns above.
        		connection.disconnect();
        	}
        }
		
		return responseCode;
	}
	
	public SetCameraDataResponse requestSetCamera()
	{
		// The response is built before any check, so every path returns a non-null object carrying
		// the camera and the old settings.
		SetCameraDataResponse setCameraDataResponse = new SetCameraDataResponse(camera, oldSettings);
		ResponseCode responseCode = ResponseCode.NULL;
		
        String accessToken = IdentityManager.getAccessToken(context);
        String deviceId    = IdentityManager.getDeviceId(context);

        // Without a token or device ID the result is AUTH_FAILURE, and the network is never
        // touched.
        if(accessToken == null || deviceId == null)
        {
        	responseCode = ResponseCode.AUTH_FAILURE;
        }
        else 
        {
            // Get the active network.
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();

            // Check for null in case we are not connected to a network.
            if (networkInfo != null && networkInfo.isConnected())
            {
                responseCode = setCamera(accessToken, deviceId, setCameraDataResponse);
            }
            else
            {
            	responseCode = ResponseCode.NETWORK_FAILURE;
            }
        }
        
        // The response code is set last, after setCamera has filled in any parsed type, message
        // and data.
        setCameraDataResponse.setResponseCode(responseCode);
        
	    return setCameraDataResponse;
	}
	
	
	/****************************************************************** 
	 * 
	 * Default AsyncTask methods 
	 *
	 ******************************************************************/
	@Override
	public SetCameraDataResponse doInBackground(Void... params) 
	{
		// Runs on the worker thread, so the blocking network work in requestSetCamera stays off
		// the main thread.
		return requestSetCamera();
	}

	@Override
	public void onPostExecute(SetCameraDataResponse setCameraDataResponse) 
	{
	    // A cancelled task never reports to the model, even if the server already applied the
	    // change.
	    if (!isCancelled())
		{
	    	cameraModel.processSetCameraDataResponse(setCameraDataResponse);
		}
	}
}
