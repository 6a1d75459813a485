/*
 * Fetches a list of NAS items from a remote HTTP API on a background thread and hands the result
 * to the user model. fetchNasList checks the stored credentials and the network, builds the URL
 * from string resources, sends an authenticated GET, and maps the HTTP status to a ResponseCode.
 * On a 200 it parses the body through readNasStream, then readNasContainerObject, then readNas,
 * each consuming one nesting level of the same JsonReader. Fetching and parsing read context and
 * resources, which only the UserModel constructor sets.
 */
package com.fenvotor.android.data.user;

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
import com.fenvotor.android.model.camera.NasItem;
import com.fenvotor.android.model.camera.NasItemList;
import com.fenvotor.android.model.user.UserModel;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.util.HashMap;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class GetNasListDataTask extends AsyncTask<Void, Void, GetNasListDataResponse>
{
	public static final String TAG = "GetNasListDataTask";
	public Context context = null;
	public Resources resources = null;
	public UserModel userModel = null;
	
	public GetNasListDataTask()
	{
		userModel = null;
		context = null;
		resources = null;
	}
	
	/**
	 * Chains to this() only to null the fields, then takes the context from the model and the
	 * resources from that context.
	 */
	public GetNasListDataTask(UserModel userModel)
	{
		this();
		this.userModel = userModel;
		
		this.context = userModel.getContext();
		resources = context.getResources();
	}
	
	@Override
	public GetNasListDataResponse doInBackground(Void... arg0)
	{
		return fetchNasList();
	}
	
	/**
	 * Runs on the main thread; the model is not called back once the task has been cancelled.
	 */
	@Override
	public void onPostExecute(GetNasListDataResponse response)
	{
		if(!this.isCancelled())
			userModel.processGetNasListDataResponse(response);
	}
	
	/**
	 * Builds a flat map of text values from one JSON object: strings and numbers are both read as
	 * text, so 3 becomes "3", and nested objects, arrays and booleans are skipped. Nulls are
	 * dropped, except for the R.string.json_field_ir_mode field, which is stored with a null value
	 * so its key is still present. For example {"n":"a","x":true} yields only n mapped to "a".
	 */
	private NasItem readNas(JsonReader reader) throws IOException, ParseException
	{
		String key = null;
		String value = null;     
        HashMap<String, String> nasItemData = new HashMap<String, String>();

		// A non-object element throws ParseException, which fetchNasList turns into
		// REFRESH_FAILURE.
		if (reader.peek() != JsonToken.BEGIN_OBJECT)
			throw new ParseException("Token is not BEGIN_OBJECT",0);
	
		reader.beginObject();
		while (reader.hasNext())
		{
			key = reader.nextName();
			value = null;
			if(reader.peek() == JsonToken.NULL)
			{   
				reader.skipValue();
				
				if(key.equals(resources.getString(R.string.json_field_ir_mode)))
				{
					value = null;
				}
				else
					continue;
			}
			else if((reader.peek() == JsonToken.STRING) || (reader.peek() == JsonToken.NUMBER))
				value = reader.nextString();
			else 
			{
				reader.skipValue();
				continue;
			}
			
			// A repeated key keeps its last value.
			nasItemData.put(key, value);
			
				
		}
		reader.endObject();
		
		return NasItem.makeNasItem(nasItemData);
	} 
	
	/**
	 * Expects the outer object to be open already. Values that are not arrays are skipped, and the
	 * elements of every array found are read as NAS objects into one list, so two arrays are
	 * merged in order.
	 */
	private NasItemList readNasContainerObject(JsonReader reader) throws IOException, ParseException
	{
		NasItemList nasItemList = new NasItemList();

		while (reader.hasNext())
		{
			if( (reader.peek() == JsonToken.BEGIN_ARRAY) ) // Array of NAS items
			{
				reader.beginArray();
				while(reader.hasNext())
					nasItemList.add(readNas(reader));
				reader.endArray();
			}
			else
				reader.skipValue();
		}
		
		return nasItemList;
	}
	
	/**
	 * The list is cleared before parsing, so a failure before setNasList leaves the response with
	 * an empty list rather than stale items.
	 */
	private void readNasStream(InputStream in, GetNasListDataResponse response) throws IOException, ParseException
	{
		JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
		response.getNasList().clear();
		try {
			if (reader.peek() != JsonToken.BEGIN_OBJECT)
				throw new ParseException("Token is not BEGIN_ARRAY",0);
			
			reader.beginObject();
			response.setNasList(readNasContainerObject(reader));
			reader.endObject();

		} finally {
			// A failure while closing the reader is only logged, so it cannot hide the parse
			// result or exception.
			try {
				reader.close();
			} catch (IOException e) {
				if(e.getMessage() != null)
					CCAndroidLog.d(context, TAG, e.getMessage());
			}
		}
	}	
	
	/**
	 * Checks run in order: credentials, network, URL scheme, HTTP status, then the body. Each
	 * return carries a ResponseCode, except cancellation after connecting, which returns null.
	 */
	public GetNasListDataResponse fetchNasList()
	{
		InputStream in = null;
		HttpURLConnection connection = null;
		String url = null;
		String accessToken = IdentityManager.getAccessToken(context);
		String deviceId = IdentityManager.getDeviceId(context);
		GetNasListDataResponse response = new GetNasListDataResponse();
		
		
		// Check for credentials
		if (accessToken == null || deviceId == null)
		{
			response.setResponseCode(ResponseCode.AUTH_FAILURE);
			return response;
		}
	
		// Check for internet connection
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo == null || !networkInfo.isConnected()) 
		{
			response.setResponseCode(ResponseCode.NETWORK_FAILURE);
			return response;
		}
		
		// Request NAS list
		try 
		{
			url = String.format(resources.getString(R.string.api_url_nas_retrieval),resources.getString(R.string.api_url_host_name));
			URL urlObj = new URL(url);
			HostnameVerifier hostnameVerifier = null;
			
			// Plain http is refused before any connection is opened unless the
			// ALLOW_INSECURE_CONNECTION flag is true.
			if(urlObj.getProtocol().equalsIgnoreCase("http") && !context.getResources().getBoolean(R.bool.ALLOW_INSECURE_CONNECTION))
			{
				response.setResponseCode(ResponseCode.INSECURE_CONNECTION);
				return response;
			}
			
			// The custom verifier is installed only for https when that flag is true, and it
			// defers to the default HttpsURLConnection verifier.
			if(context.getResources().getBoolean(R.bool.ALLOW_INSECURE_CONNECTION) && urlObj.getProtocol().equalsIgnoreCase("https"))
			{
				hostnameVerifier = new HostnameVerifier()
				{
				  @Override
				  public boolean verify(String hostname, SSLSession session) 
				  {
				    return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
				  }
				};
				
				HttpsURLConnection httpsConnection = (HttpsURLConnection) urlObj.openConnection();
				connection = httpsConnection;
				httpsConnection.setHostnameVerifier(hostnameVerifier);
			}
			else
				connection = (HttpURLConnection) urlObj.openConnection();

			// The read timeout comes from resources; the connect timeout is fixed at 15 seconds.
			connection.setReadTimeout(context.getResources().getInteger(R.integer.GET_CAMERA_READ_TIMEOUT));
			connection.setConnectTimeout(15000 /* milliseconds */);
			connection.setRequestMethod("GET");
			connection.addRequestProperty("Authorization", accessToken);
			connection.addRequestProperty("X-Device-ID", deviceId);
			connection.connect();
			
			// Cancellation is checked only here, after connecting.
			if (this.isCancelled()) 
			{
			    return null;
			}
			
			int responseCode = connection.getResponseCode();
			
			if (responseCode != HttpURLConnection.HTTP_OK) 
			{
				// 426 maps to UPGRADE_REQUIRED and 401 to AUTH_FAILURE; any other status, such as
				// 500, maps to REFRESH_FAILURE.
				switch(responseCode)
				{
					case 426:
						response.setResponseCode(ResponseCode.UPGRADE_REQUIRED);
						break;
						
					case HttpURLConnection.HTTP_UNAUTHORIZED:
						response.setResponseCode(ResponseCode.AUTH_FAILURE);
						break;
						
					default:
						response.setResponseCode(ResponseCode.REFRESH_FAILURE);
						break;
				}
				return response;
			}
			
			in = connection.getInputStream();
			readNasStream(in, response);
			connection.disconnect();
			response.setResponseCode(ResponseCode.SUCCESS);
		} 
		catch (Exception e) 
		{
			// Any exception, including a ParseException from the parsers, ends as REFRESH_FAILURE.
			CCAndroidLog.d(context, TAG, e.toString());
			response.setResponseCode(ResponseCode.REFRESH_FAILURE);    
		} finally 
		{
			// This runs on every exit from the try, including the early status-code returns.
			if (in != null) 
			{    
			    try 
			    {
			        in.close();
			    } 
			    catch (IOException e)  
			    {
			    	CCAndroidLog.d(context, TAG, e.toString());
			    	// A close failure replaces any earlier code, even SUCCESS.
			    	response.setResponseCode(ResponseCode.REFRESH_FAILURE);    
			    }
			}
			if(connection != null)
				connection.disconnect();
		}

		return response;
	}
}
