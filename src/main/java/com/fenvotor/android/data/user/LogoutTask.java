/*
 * Logs the user out on the server by sending a DELETE with the stored access token and device id
 * as headers, then clears the local access token once the server answers. performLogout does the
 * work and returns a ResponseCode. doInBackground runs it off the UI thread, and onPostExecute
 * passes the code to the Model's processLogoutApiResponse.
 */
package com.fenvotor.android.data.user;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.data.IdentityManager;
import com.fenvotor.android.data.ResponseCode;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.Model;

import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

public class LogoutTask extends AsyncTask
{
	public Model model = null;
	public Context context = null;
	



	/**
	 * Leaves model and context null, yet performLogout and onPostExecute both dereference them, so
	 * the Model constructor is the one that prepares a usable task.
	 */
	public LogoutTask()
	{
		
	}
	
	
	/**
	 * The context is taken from the model, so both fields come from one object.
	 */
	public LogoutTask(Model model) 
	{
		this();
		
		this.model = model;
		this.context = model.getContext();
	}


	/**
	 * Blocks until the server answers or a timeout fires, and returns the mapped code instead of
	 * throwing.
	 */
	public ResponseCode performLogout()
	{
		ResponseCode responseCode = ResponseCode.NULL;

		HttpURLConnection connection = null;
		
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// With no connected network the result is NETWORK_FAILURE and the stored token is left
		// untouched.
		if (netInfo != null && netInfo.isConnected()) 
		{
			String token = IdentityManager.getAccessToken(context);
			String deviceId = IdentityManager.getDeviceId(context);
			
			CCAndroidLog.d(context, "LogoutTask", "token: " + (token != null ? "<redacted>" : "null"));
			CCAndroidLog.d(context, "LogoutTask", "deviceId: " + deviceId);
			
			try 
			{
				URL url = new URL(String.format(context.getResources().getString(R.string.api_url_logout), context.getResources().getString(R.string.api_url_host_name)));
				// Refuses plain http unless ALLOW_INSECURE_CONNECTION is true, returning before
				// any connection is opened or the token is changed.
				if(url.getProtocol().equalsIgnoreCase("http") && !context.getResources().getBoolean(R.bool.ALLOW_INSECURE_CONNECTION))
				{
					return ResponseCode.INSECURE_CONNECTION;
				}	
					
				 if(context.getResources().getBoolean(R.bool.ALLOW_INSECURE_CONNECTION) && url.getProtocol().equalsIgnoreCase("https"))
				 {
				   	HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier(); 
				     HttpsURLConnection httpsConnection = (HttpsURLConnection)url.openConnection();   
				     httpsConnection.setHostnameVerifier(hostnameVerifier);
				     connection = httpsConnection;
				 }
				 else
				 {
				   	connection = (HttpURLConnection)url.openConnection();	
				  }
				
				connection.setReadTimeout(context.getResources().getInteger(R.integer.GENERAL_READ_TIMEOUT));
				connection.setConnectTimeout(15000);
				connection.setRequestMethod("DELETE");
				// The raw token is sent as the Authorization value, with no scheme prefix added
				// here.
				connection.addRequestProperty("Authorization", token);
				connection.addRequestProperty("X-Device-ID", deviceId);
				
				connection.connect();
	
				int httpResponse = connection.getResponseCode();
				
				connection.disconnect();
				
				CCAndroidLog.d(context, "LogoutTask", "Response: " + httpResponse);
				
				// For example 200 gives SUCCESS, 401 gives AUTH_FAILURE, 426 gives
				// UPGRADE_REQUIRED, and any other status gives LOGOUT_FAILURE.
				switch (httpResponse)
				{
					case HttpURLConnection.HTTP_OK:
						responseCode = ResponseCode.SUCCESS;
						break;
						
					case HttpURLConnection.HTTP_UNAUTHORIZED:
						responseCode = ResponseCode.AUTH_FAILURE;
						break;
						
					case 426:
						responseCode = ResponseCode.UPGRADE_REQUIRED;
						break;
						
					default:
						responseCode = ResponseCode.LOGOUT_FAILURE;
						break;
				}
				
				// Reached for every HTTP status, so the local token is cleared even when the
				// server reported a failure; an exception earlier in the try leaves it in place.
				IdentityManager.clearAccessToken(context);
			}
			catch (Exception exp) 
			{	
				CCAndroidLog.d(context, "LoginTask", "Exception: " + exp);
				// Errors in building the URL, connecting or reading the status all become
				// LOGOUT_FAILURE.
				responseCode = ResponseCode.LOGOUT_FAILURE;
			} 
			finally 
			{  
				if (connection != null)  
					connection.disconnect(); 
			}
		} 
		else 
		{
			responseCode = ResponseCode.NETWORK_FAILURE;
		}
		
		return responseCode;
	}
	
	
	@Override
    public Object doInBackground(Object... params)
	{
		return performLogout();
	}


	@Override
	public void onPostExecute(Object result) 
	{	
		ResponseCode responseCode = (ResponseCode) result;
		
		// The code is forwarded to the model only if the task was not cancelled.
		if (!isCancelled())
			model.processLogoutApiResponse(responseCode);		
	}
}
