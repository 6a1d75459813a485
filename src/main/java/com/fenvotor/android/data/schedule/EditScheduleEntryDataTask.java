/*
 * Sends an edited schedule entry to the server as a JSON PUT on a background thread and hands the
 * outcome to the schedule model. The three-argument constructor takes context and resources from
 * the model and sets the static retry limit, so it has to run before the task executes. The
 * background step checks stored credentials and connectivity, then the recursive editScheduleEntry
 * makes the HTTP call and maps its status to a ResponseCode. onPostExecute forwards the result to
 * the model unless the task was cancelled.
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
import com.fenvotor.android.model.schedule.ScheduleEntry;
import com.fenvotor.android.model.schedule.ScheduleModel;

import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

public class EditScheduleEntryDataTask extends AsyncTask<Void, Void, EditScheduleEntryDataResponse>
{		
	public static final String TAG = "EditScheduleEntryDataTask";

	/**
	 * Inputs set by the constructor; the no-argument constructor leaves them null, and
	 * performEditScheduleEntry would then fail on context.
	 */
	public ScheduleModel scheduleModel = null;
	public ScheduleEntry entry = null;
	public String scheduleHash = null;
	public Context context = null;
	public Resources resources = null;
	
	public EditScheduleEntryDataTask() {
		super();
	}

	public EditScheduleEntryDataTask(ScheduleModel scheduleModel, ScheduleEntry entry, String scheduleHash) 
	{
		this();
		this.scheduleModel = scheduleModel;
		this.entry = entry;
		this.scheduleHash = scheduleHash;
		
		context = scheduleModel.getContext();
		resources = context.getResources();
		// Static, so every construction overwrites the limit for all instances of this task.
		MAX_CONNECTION_RETRIES = resources.getInteger(R.integer.MAX_CONNECTION_RETRIES);
	}

	@Override
	public EditScheduleEntryDataResponse doInBackground(Void... params){		
		return performEditScheduleEntry();
    }

	@Override
    public void onPostExecute(EditScheduleEntryDataResponse result){
        // Skips the model callback for a cancelled task, so the model never sees a partial result.
        if (!isCancelled()){
        	scheduleModel.processEditScheduleEntryDataResponse(result);
        }
    }
	
	/**
	 * Always returns a response carrying the entry and hash; only the code varies. Missing
	 * credentials give AUTH_FAILURE and no active network gives NETWORK_FAILURE, both without a
	 * request being sent.
	 */
	public EditScheduleEntryDataResponse performEditScheduleEntry()
	{
		EditScheduleEntryDataResponse response = new EditScheduleEntryDataResponse(entry, scheduleHash);
		
		ResponseCode responseCode = ResponseCode.NULL;
		
		String accessToken = IdentityManager.getAccessToken(context);
		String deviceId = IdentityManager.getDeviceId(context);
		
		if (accessToken == null || deviceId == null) {
			responseCode = ResponseCode.AUTH_FAILURE;
		}
		else {	
			ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		    NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
			
			if (networkInfo != null && networkInfo.isConnected()) {
				responseCode = editScheduleEntry(accessToken, deviceId);
			}
			else {
				responseCode = ResponseCode.NETWORK_FAILURE;
			}
		}		
			
		response.setResponseCode(responseCode);
		return response;
	}

	public static int MAX_CONNECTION_RETRIES;
	private ResponseCode editScheduleEntry(String accessToken, String deviceId)
	{
		return editScheduleEntry(accessToken, deviceId, 0);		
	}	
	/**
	 * Only an EOFException leads to another call, with attemptCount one higher; with
	 * MAX_CONNECTION_RETRIES of 2, attempts 0, 1 and 2 can run, and an EOF on attempt 2 gives
	 * EDIT_FAILURE.
	 */
	private ResponseCode editScheduleEntry(String accessToken, String deviceId, int attemptCount) 
	{
		if (attemptCount > MAX_CONNECTION_RETRIES) {
			return ResponseCode.EDIT_FAILURE; 
		}
		
		ResponseCode responseCode = ResponseCode.NULL;
		HttpURLConnection connection = null;
		BufferedOutputStream writer = null;
        
		try {
			String payload = this.entry.toJSON(context);
			
			CCAndroidLog.d(context, TAG, payload);
						
			// A null payload is checked only after it is logged; nothing is sent for it.
			if (payload == null){
	        	return ResponseCode.EDIT_FAILURE;
	        }
	        byte[] payloadData = payload.getBytes();
			
	        // The entries URL template is filled with the host name, and the entry hash is
	        // appended as the last path part.
	        String url = String.format(resources.getString(R.string.api_url_entries), resources.getString(R.string.api_url_host_name)) + entry.getEntryHash();
			URL entryURL = new URL(url);

			// Plain http is refused unless the resource flag allows it.
			if (entryURL.getProtocol().equalsIgnoreCase("http") && !resources.getBoolean(R.bool.ALLOW_INSECURE_CONNECTION)) {
				return ResponseCode.INSECURE_CONNECTION;
	        }
	        
			if (context.getResources().getBoolean(R.bool.ALLOW_INSECURE_CONNECTION) && entryURL.getProtocol().equalsIgnoreCase("https"))
			{
				HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
				HttpsURLConnection httpsConnection = (HttpsURLConnection) entryURL.openConnection();
				httpsConnection.setHostnameVerifier(hostnameVerifier);
				connection = (HttpURLConnection) httpsConnection;
	        }
	        else {
	        	connection = (HttpURLConnection)entryURL.openConnection();
	        }
						
			connection.setReadTimeout(context.getResources().getInteger(R.integer.GENERAL_READ_TIMEOUT));
			// Retries ask the server to close the connection after replying rather than keep it
			// open for reuse.
			if (attemptCount > 0) {
				connection.setRequestProperty("Connection", "close");
			}
			connection.setConnectTimeout(15 * 1000);
			connection.setDoOutput(true);
			connection.setRequestMethod("PUT");			
			// The fixed length has to equal the bytes written below, so it comes from the same
			// encoded array.
			connection.setFixedLengthStreamingMode(payloadData.length);
			connection.addRequestProperty("Authorization", accessToken);
			connection.addRequestProperty("X-Device-ID", deviceId);
				        
			connection.connect();
            
            writer = new BufferedOutputStream(connection.getOutputStream());
            writer.write(payloadData);
            writer.flush();
            writer.close();
            // Nulling the writer keeps the catch and finally blocks from closing it a second time.
            writer = null;
          
            // A cancelled task returns null instead of a code, and the response then carries a
            // null code.
            if (!isCancelled())
            {
            	int status = connection.getResponseCode();
            
            	connection.disconnect();
			
            	CCAndroidLog.d(context, TAG, "Response Code: " + status);
            
            	switch (status)
            	{
            		case HttpURLConnection.HTTP_OK:
            			responseCode = ResponseCode.SUCCESS;
            			break;
            		case HttpURLConnection.HTTP_UNAUTHORIZED:
            			responseCode = ResponseCode.AUTH_FAILURE;
            			break;
            		// HTTP 426 tells the app it has to be upgraded before the server accepts the
            		// edit.
            		case UPGRADE_REQUIRED_STATUS_CODE:
            			responseCode = ResponseCode.UPGRADE_REQUIRED;
            			break;
            		default:
            			responseCode = ResponseCode.FAILURE;
            			break;
            	}
            }
            else {
            	connection.disconnect();
            	return null;
            }
		}
		catch (EOFException e){
			CCAndroidLog.d(context, TAG, e.toString());
			if (attemptCount >= MAX_CONNECTION_RETRIES) {
				responseCode = ResponseCode.EDIT_FAILURE;
			}
			else {
				// The writer and connection are released before recursing, so each retry opens a
				// fresh connection.
				if (writer != null) {
					try {
						writer.close();
						writer = null;
					}
					catch (IOException e1) {
						CCAndroidLog.d(context, TAG, e1.toString());
					}
				}
				
				if (connection != null) {
					connection.disconnect();
				}
				
				responseCode = editScheduleEntry(accessToken, deviceId, attemptCount+1);
				
				return responseCode;
			}
		}
		catch (IOException e){
			CCAndroidLog.d(context, TAG, e.toString());
			responseCode = ResponseCode.EDIT_FAILURE;
		}
		finally {
			// Reached only when writing stopped with an exception; a close failure overrides the
			// code with EDIT_FAILURE.
			if (writer != null) {
				try {
					writer.close();
				}
				catch (IOException e) {
					CCAndroidLog.d(context, TAG, e.toString());
					responseCode = ResponseCode.EDIT_FAILURE;
				}
			}
			
			if (connection != null) {
				connection.disconnect();
			}
		}
		
		return responseCode;
	}
		
    private static final int UPGRADE_REQUIRED_STATUS_CODE = 426;
}
