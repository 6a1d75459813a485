/*
 * Reports the device, its notification registration id and the stored access token to the server
 * on a background thread, then hands the result to a listener on the UI thread. The caller builds
 * a LoginUpdateRequest and passes it as the first execute argument. doInBackground wraps that
 * request in a LoginUpdateResponse whose ResponseCode records the outcome: network down, no stored
 * token, insecure URL refused, an HTTP status mapped to a code, or an exception. onPostExecute
 * then forwards that response to the LoginUpdateCompleteListener unless the task was cancelled.
 */
package com.fenvotor.android.data.user;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.data.IdentityManager;
import com.fenvotor.android.data.ResponseCode;
import com.fenvotor.android.lib.R;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

/**
 * Raw AsyncTask, so params and result are Object and get cast: the first param must be a
 * LoginUpdateRequest and the result is a LoginUpdateResponse.
 */
public class LoginUpdateTask extends AsyncTask 
{
	/**
	 * Must be non-null before execute, because doInBackground reads system services and resources
	 * from it first thing.
	 */
	public Context context = null;
	/**
	 * May stay null, in which case the finished response is simply dropped.
	 */
	public LoginUpdateCompleteListener listener = null;

	
	/**
	 * Leaves context and listener null; a caller using this constructor must assign context before
	 * the task runs.
	 */
	public LoginUpdateTask()
	{	

	}
	
	
	public LoginUpdateTask(Context context, LoginUpdateCompleteListener listener) 
	{
		this();		

		this.context = context;
		this.listener = listener;
	}
	
	
	/**
	 * Called on the UI thread from onPostExecute with the filled-in response.
	 */
	public static interface LoginUpdateCompleteListener
	{
		public void onLoginUpdateComplete(LoginUpdateResponse response);
	}
	
	
	public static class LoginUpdateRequest
	{
		public String registrationId = null;
		
		public LoginUpdateRequest(String registrationId)
		{
			this.registrationId = registrationId;
		}
		
		
		public String getRegistrationId()
		{
			return registrationId;
		}		
	}
	
	
	/**
	 * Starts as ResponseCode.NULL and is set on every path that returns it from doInBackground.
	 */
	public static class LoginUpdateResponse
	{
		public LoginUpdateRequest request = null;
		public ResponseCode responseCode = ResponseCode.NULL;
		

		public LoginUpdateResponse(LoginUpdateRequest request)
		{
			this.request = request;
		}
		
		
		public LoginUpdateRequest getRequest()
		{
			return request;
		}
		
		
		public ResponseCode getResponseCode()
		{
			return responseCode;
		}
				
		public void setResponseCode(ResponseCode responseCode)
		{
			this.responseCode = responseCode;
		}				
	}
		
				
	@Override
	public Object doInBackground(Object... params) 
	{	
		// Only params[0] is read; a missing or wrong-typed argument throws here, outside the try
		// block.
		LoginUpdateRequest request = (LoginUpdateRequest) params[0];
		LoginUpdateResponse response = new LoginUpdateResponse(request);
		
		ResponseCode responseCode = ResponseCode.NULL;
		
		HttpURLConnection connection = null;
		
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// Without an active, connected network the server is not contacted and the result is
		// NETWORK_FAILURE.
		if (netInfo != null && netInfo.isConnected()) 
		{
			String token = IdentityManager.getAccessToken(context);
			String deviceId = IdentityManager.getDeviceId(context);
			
			CCAndroidLog.d(context, "LoginUpdateTask", "auth_token: " + (token != null ? "<redacted>" : "null"));
			CCAndroidLog.d(context, "LoginUpdateTask", "notify_token:" + request.getRegistrationId());
			CCAndroidLog.d(context, "LoginUpdateTask", "app_descr: " + context.getResources().getString(R.string.app_descr));
			CCAndroidLog.d(context, "LoginUpdateTask", "device_id: " + deviceId);
			CCAndroidLog.d(context, "LoginUpdateTask", "device_os: " + context.getResources().getString(R.string.device_os));
			CCAndroidLog.d(context, "LoginUpdateTask", "device_swver: " + Build.VERSION.RELEASE);
			CCAndroidLog.d(context, "LoginUpdateTask", "device_brand: " + Build.BRAND);
			CCAndroidLog.d(context, "LoginUpdateTask", "device_model: " + Build.MODEL);
			
				
			// With no stored access token no request is made and the result is EDIT_FAILURE.
			if (token != null)
			{								
				try 
				{
					// Each value is URL-encoded as UTF-8, so a model "A B" becomes "A+B". The
					// string starts with "&" and is appended directly after the formatted login
					// update URL.
					String query = "&auth_token=" + URLEncoder.encode(token, "UTF-8") + "&notify_token=" + URLEncoder.encode(request.getRegistrationId(), "UTF-8") + "&app_descr=" + URLEncoder.encode(context.getResources().getString(R.string.app_descr), "UTF-8") + "&device_id=" + URLEncoder.encode(deviceId, "UTF-8") + "&device_os=" + URLEncoder.encode(context.getResources().getString(R.string.device_os), "UTF-8") + "&device_swver=" + URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8") + "&device_brand=" + URLEncoder.encode(Build.BRAND, "UTF-8") + "&device_model=" + URLEncoder.encode(Build.MODEL, "UTF-8");
					URL url = new URL(String.format(context.getResources().getString(R.string.api_url_login_update), context.getResources().getString(R.string.api_url_host_name)) + query);
					// Log only the base URL; the query carries the access token
					Log.e("loginUrl=>", String.format(context.getResources().getString(R.string.api_url_login_update), context.getResources().getString(R.string.api_url_host_name)));
					
					// Plain http is refused unless the ALLOW_INSECURE_CONNECTION resource is true;
					// this return comes before any connection is opened, so the finally block has
					// nothing to disconnect.
					if(url.getProtocol().equalsIgnoreCase("http") && !context.getResources().getBoolean(R.bool.ALLOW_INSECURE_CONNECTION))
					{
						response.setResponseCode(ResponseCode.INSECURE_CONNECTION);
						return response;
					}
                    
                    // When insecure connections are allowed and the URL is https, the connection
                    // is cast to HttpsURLConnection and given the platform default hostname
                    // verifier explicitly; every other case opens the connection as-is.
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
				
					// Read timeout comes from a resource integer; connect timeout is fixed at
					// 15000 ms.
					connection.setReadTimeout(context.getResources().getInteger(R.integer.GENERAL_READ_TIMEOUT));
					connection.setConnectTimeout(15000);	
					connection.setRequestMethod("GET");
					
					connection.connect();
		
					// A cancel during connect stops before the status is read, and the finally
					// block still disconnects; AsyncTask does not call onPostExecute for a
					// cancelled task, so this null does not reach it.
					if (isCancelled())
						return null;
				
					int httpResponseCode = connection.getResponseCode();
					
					CCAndroidLog.d(context, "LoginUpdateTask", "Response Code: " + httpResponseCode);
					
					// For example 200 gives SUCCESS, 401 gives AUTH_FAILURE, 426 gives
					// UPGRADE_REQUIRED, and any other status, such as 500, gives EDIT_FAILURE.
					switch (httpResponseCode)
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
							responseCode = ResponseCode.EDIT_FAILURE;
							break;
					}
					
					response.setResponseCode(responseCode);
				}
				catch (Exception exp) 
				{ 
					// Any failure while encoding, building the URL, connecting or reading the
					// status ends here as EDIT_FAILURE.
					CCAndroidLog.d(context, "LoginUpdateTask", "Exception: " + exp);
					responseCode = ResponseCode.EDIT_FAILURE;
					response.setResponseCode(responseCode);
				}	
				finally 
				{  
					// Runs on every exit from the try, including both early returns, so a
					// connection that was opened is released.
					if (connection != null)  
						connection.disconnect(); 
				}
			}
			else
			{
				responseCode = ResponseCode.EDIT_FAILURE;
				response.setResponseCode(responseCode);
			}
		}
		else
		{
			responseCode = ResponseCode.NETWORK_FAILURE;
			response.setResponseCode(responseCode);
		}		
				
		return response;
	}

	
	@Override
	public void onPostExecute(Object result) 
	{	
		LoginUpdateResponse response = (LoginUpdateResponse) result;
		
		// The listener is skipped once the task has been cancelled.
		if (!isCancelled())
			invokeOnLoginUpdateCompleteListener(response);	
	}
	
	
	private void invokeOnLoginUpdateCompleteListener(LoginUpdateResponse response)
	{
		if (listener != null)
			listener.onLoginUpdateComplete(response);
	}
}
