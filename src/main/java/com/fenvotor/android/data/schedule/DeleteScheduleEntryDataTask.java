/*
 * Deletes one schedule entry on the server in the background and hands the outcome back to the
 * schedule model. The two-argument constructor takes the context and resources from the model.
 * performDelete checks credentials and connectivity, then the recursive deleteScheduleEntry sends
 * an HTTP DELETE and maps the status to a ResponseCode, retrying only on EOFException.
 * doInBackground runs performDelete, and onPostExecute passes its response to the model unless the
 * task was cancelled.
 */
package com.fenvotor.android.data.schedule;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.data.IdentityManager;
import com.fenvotor.android.data.ResponseCode;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.schedule.ScheduleModel;

import java.io.EOFException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class DeleteScheduleEntryDataTask extends AsyncTask {
	public static final String TAG = "DeleteScheduleEntryDataTask";
	public ScheduleModel			scheduleModel = null;
	public String					entryHash = null;
	public Context                 context = null;
	public Resources				resources = null;
	/**
	 * Static, so it is shared by every instance and overwritten from the MAX_CONNECTION_RETRIES
	 * integer resource each time the two-argument constructor runs; it stays zero until then.
	 */
	public static int				MAX_CONNECTION_RETRIES = 0;
	
	public DeleteScheduleEntryDataTask() {
	}
	
	public DeleteScheduleEntryDataTask(ScheduleModel scheduleModel, String entryHash)  {	
	
		this.entryHash = entryHash;
		this.scheduleModel = scheduleModel;
		// The model must be non-null and supply a context, since resources are read from it right
		// away.
		context = this.scheduleModel.getContext();
		resources = context.getResources();
		MAX_CONNECTION_RETRIES = resources.getInteger(R.integer.MAX_CONNECTION_RETRIES);
	}
	
	private ResponseCode deleteScheduleEntry(String accessToken, String deviceId) {
		return this.deleteScheduleEntry(accessToken, deviceId, 0);
	}
	
	/**
	 * currentRetries counts earlier attempts that ended in EOF; with MAX_CONNECTION_RETRIES of 2,
	 * attempts run at 0, 1 and 2, and a third EOF returns DELETE_FAILURE without recursing again.
	 */
	private ResponseCode deleteScheduleEntry(String accessToken, String deviceId, int currentRetries) {
		if (currentRetries > DeleteScheduleEntryDataTask.MAX_CONNECTION_RETRIES) {
			// we have exceeded the number of allowed retries, return error
			return ResponseCode.DELETE_FAILURE;
		}
		
	    HttpURLConnection urlConnection = null;
	    ResponseCode result = ResponseCode.NULL;
	    
	    try {
	    	// A missing hash fails before any connection is opened, so the finally block sees a
	    	// null connection.
	    	if (this.entryHash == null) {
	    		return ResponseCode.DELETE_FAILURE;
	    	}
	    	
	        // The host name is substituted into the entries template and the hash is appended to
	        // the end.
	        URL url = new URL(String.format(this.resources.getString(R.string.api_url_entries), this.resources.getString(R.string.api_url_host_name)) + this.entryHash);
			
	        // If we are using the insecure connection flag and our protocol is "https", then let's use the platform's default hostname verification
	        if (url.getProtocol().equalsIgnoreCase("http") && !context.getResources().getBoolean(R.bool.ALLOW_INSECURE_CONNECTION)) {
	        	// Plain http is refused unless ALLOW_INSECURE_CONNECTION is set, before anything
	        	// is opened.
	        	return ResponseCode.INSECURE_CONNECTION;
	        }
	        else if (this.context.getResources().getBoolean(R.bool.ALLOW_INSECURE_CONNECTION) && url.getProtocol().equalsIgnoreCase("https")) {
		        HttpsURLConnection https = (HttpsURLConnection)url.openConnection();
			    https.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
			    urlConnection = https;
	        }
					
	        else {
	        	// Reached for https without the flag, or http with it.
	        	urlConnection = (HttpURLConnection) url.openConnection();
	        }
	        
	    	
	    	urlConnection.setReadTimeout(this.context.getResources().getInteger(R.integer.GENERAL_READ_TIMEOUT));
	    	
	      	// Retries send Connection: close so the attempt does not reuse a kept-alive
	      	// connection.
	      	if (currentRetries > 0) {
	      		urlConnection.setRequestProperty("Connection", "close");
	    	}
	        
	        // The connect timeout is fixed at 15 seconds, while the read timeout comes from a
	        // resource.
	        urlConnection.setConnectTimeout(15000);
	        urlConnection.setRequestMethod("DELETE");

	        urlConnection.addRequestProperty("Authorization", accessToken);
	        urlConnection.addRequestProperty("X-Device-ID", deviceId);

	    	urlConnection.connect();
	        
	        // A cancelled task yields null, which performDelete stores as the response code.
	        if (this.isCancelled()) {
	        	result =  null;
	        }
	        else {
	        	int responseCode = urlConnection.getResponseCode();
	        	urlConnection.disconnect();
	        	
				// Only 200 is success; 401 and 426 get their own codes and any other status
				// becomes FAILURE.
				if (responseCode == 200) {
					
					result =  ResponseCode.SUCCESS;
				}
				else {
					if (responseCode == 401) {
						result =  ResponseCode.AUTH_FAILURE;
					}
					else if (responseCode == 426) {
						result =  ResponseCode.UPGRADE_REQUIRED;
					}
					else {
						result =  ResponseCode.FAILURE;
					}				
				}
	        }
	    } 
	    catch (EOFException e) {
	    	// EOFException is caught before IOException because it is a subclass, and it alone
	    	// triggers a retry; the connection is closed before the next attempt opens a fresh
	    	// one.
	    	CCAndroidLog.d(this.context, TAG, e.toString());
	    	result = ResponseCode.DELETE_FAILURE;

	    	// Retry this.
	    	if (currentRetries >= DeleteScheduleEntryDataTask.MAX_CONNECTION_RETRIES) {
	    		if (urlConnection != null) {
	    			urlConnection.disconnect();
	    		}
	    		return result;
	    	}
	    	else {
	        	if (urlConnection != null) {
	        		urlConnection.disconnect();
	        	}
	        	result = this.deleteScheduleEntry(accessToken, deviceId, currentRetries + 1);
	    	}
	    } 
	    catch (IOException e) {
	    	CCAndroidLog.d(this.context, TAG, e.toString());
	    	// Other I/O errors, including a malformed URL, fail without retry.
	    	result = ResponseCode.FAILURE;
	    }
	    finally {
	        // Runs on every exit, including the early returns above.
	        if (urlConnection != null) {
	        	urlConnection.disconnect();
	        }
	    }
	    
		return result;
	}
	
	public DeleteScheduleEntryDataResponse performDelete() {
		String accessToken = IdentityManager.getAccessToken(this.context);
		String deviceId = IdentityManager.getDeviceId(this.context);
		
		ResponseCode responseCode = null;
		
        // Missing credentials are reported as AUTH_FAILURE without checking the network.
        if ( accessToken == null || deviceId == null ) {
    		responseCode = ResponseCode.AUTH_FAILURE;          	
        }
        else {
			ConnectivityManager connection_manager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo active_network = connection_manager.getActiveNetworkInfo();
			// No active or connected network gives NETWORK_FAILURE without sending a request.
			if ( active_network == null || !active_network.isConnected() ) {
	    		responseCode = ResponseCode.NETWORK_FAILURE;  	
			}
			else {
				responseCode = this.deleteScheduleEntry(accessToken, deviceId);
			}
        }
		
		// The response carries the entry hash whatever the outcome.
		DeleteScheduleEntryDataResponse response = new DeleteScheduleEntryDataResponse(this.entryHash);
		response.setResponseCode(responseCode);
	    return response;
	}
	
	@Override
	public Object doInBackground(Object... params) {
		return this.performDelete();		
	}

	
    @Override
    public void onPostExecute(Object result) {
         DeleteScheduleEntryDataResponse response = (DeleteScheduleEntryDataResponse)result;
        // The model is told of the result only when the task was not cancelled.
        if( ! isCancelled() ) {
        	this.scheduleModel.processDeleteScheduleEntryDataResponse(response);
        }
    }
    
}
