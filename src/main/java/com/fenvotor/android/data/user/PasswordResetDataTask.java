/*
 * Runs one of three PUT requests in a password-reset flow, and the constructor used picks which
 * one: send a reset e-mail, confirm a reset code, or set a new password. Each constructor stores
 * its inputs and fixes requestType, and getRequestUrl, parseResponseCode and onPostExecute all
 * switch on that value. Only the confirm step reads a reply body. parseResponseCode pulls an
 * activation value out of the JSON, and onPostExecute hands it to the listener so the caller can
 * pass it into the third constructor. mapResponseCode turns HTTP statuses into ResponseCode
 * values, and each step reports to its own listener callback.
 */
package com.fenvotor.android.data.user;

import android.content.Context;
import android.util.Base64;

import com.fenvotor.android.data.CCDataTask;
import com.fenvotor.android.data.DataResponse;
import com.fenvotor.android.data.ResponseCode;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.Model;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordResetDataTask extends CCDataTask {    
	public PasswordResetDataTaskListener listener = null;
	public String email = null;
	public String username = null;
	public String resetCode = null;
	public String activation = null;
	public String password = null;
	public String password2 = null;
	// 1 = send reset e-mail, 2 = confirm reset code, 3 = set new password
	public int requestType = 0;
	
	/**
	 * Step 1 task. username, resetCode and the password fields stay null, which getRequestUrl
	 * tolerates because it reads only email for this step.
	 */
	public PasswordResetDataTask(Context ctx, PasswordResetDataTaskListener listener, String email) {
        super(Integer.valueOf(1));
        this.listener = listener;
        this.email = email;
        requestType = 1;
    }
	
	/**
	 * Step 2 task. activation starts null and is filled only by parsing the server's reply.
	 */
	public PasswordResetDataTask(Context ctx, PasswordResetDataTaskListener listener, String username, String resetCode) {
        super(Integer.valueOf(1));
        this.listener = listener;
        this.username = username;
        this.resetCode = resetCode;
        requestType = 2;
    }
	
	/**
	 * Step 3 task. activation is meant to be the value given to onPasswordResetConfirmComplete.
	 * None of the four strings may be null, because getRequestUrl calls getBytes on each.
	 */
	public PasswordResetDataTask(Context ctx, PasswordResetDataTaskListener listener, String username, 
			String activation, String password, String password2) {
        super(Integer.valueOf(1));
        this.listener = listener;
        this.username = username;
        this.activation = activation;
        this.password = password;
        this.password2 = password2;
        requestType = 3;
    }
	
	
	/**
	 * Joins the body's lines into one string, which readLine strips of line breaks. It then looks
	 * for a top-level "activation" key and stores its value, stopping at the first match.
	 */
	private void readInData(InputStream is) throws IOException, JSONException {
		InputStreamReader sr = new InputStreamReader(is);
    	StringBuilder sb = new StringBuilder();
        BufferedReader br;
        String str;
        
        br = new BufferedReader(sr);
    	while((str = br.readLine()) != null) {
    		sb.append(str);
    	}
    	  	
    	// An empty body returns before activation is reset, so activation keeps its value from
    	// construction, which is null for a step 2 task.
    	if(sb.length() == 0) {
    		return;
    	}
    	
    	// Malformed JSON throws JSONException here, before activation is cleared.
    	JSONObject jsonObj = new JSONObject(sb.toString());
    	Iterator itr = jsonObj.keys();
    	
    	activation = null;
    	while(itr.hasNext()) {
			String key = (String)itr.next();
			if("activation".equals(key)) {
				// toString stores any JSON type as text, so a numeric value 1234 becomes "1234".
				activation = jsonObj.get(key).toString();
				break;
			}
    	}
    	
	}
	
	
	@Override
    public void onPostExecute(Object dataResponseObj) {
		DataResponse dataResponse = (DataResponse)dataResponseObj;
		
		if (isCancelled()) {
            return;
        }
		
		if(listener != null) {
			// A requestType outside 1 to 3 matches no case, so no callback runs.
			switch(requestType) {
				case 1:
					listener.onPasswordResetEmailComplete(dataResponse);
					break;
				case 2:
					// activation is null unless parseResponseCode read one from a successful
					// reply.
					listener.onPasswordResetConfirmComplete(dataResponse, activation);
					break;
				case 3:
					listener.onPasswordResetSetComplete(dataResponse);
					break;
			}
		}
    }
	
	public interface PasswordResetDataTaskListener {
		public void onPasswordResetEmailComplete(DataResponse dataResponse);
		public void onPasswordResetConfirmComplete(DataResponse dataResponse, String activation);
		public void onPasswordResetSetComplete(DataResponse dataResponse);
	}


	@Override
	public String getLogTag() {
		return PasswordResetDataTask.class.getSimpleName();
	}

	@Override
	public DataResponse createDataResponse() {
		return new DataResponse();
	}

	@Override
	public String getRequestMethod() {
		return "PUT";
	}

	@Override
	public String getRequestUrl() {
		// Returned as null when requestType matches no case or when the UTF-8 encoding throws.
		String url = null;
		
		try {
			switch(requestType) {
				case 1:
					// User values are Base64-encoded and then URL-encoded. Base64.DEFAULT output
					// can contain '+', '/', '=' and a trailing newline, which URLEncoder turns
					// into %2B, %2F, %3D and %0A.
					url = String.format(
							Model.getInstance().getContext().getResources().getString(R.string.api_url_users_password_reset),
							Model.getInstance().getContext().getString(R.string.api_url_host_name),
							URLEncoder.encode(Base64.encodeToString(email.getBytes(), Base64.DEFAULT), "UTF-8"),
							Model.getInstance().getContext().getString(R.string.app_descr)
						);
					break;
				case 2:
					// The reset code is only URL-encoded, not Base64-encoded, so a space in it
					// becomes '+'.
					url = String.format(
							Model.getInstance().getContext().getResources().getString(R.string.api_url_users_password_reset_confirm),
							Model.getInstance().getContext().getString(R.string.api_url_host_name),
							URLEncoder.encode(Base64.encodeToString(username.getBytes(), Base64.DEFAULT), "UTF-8"),
							URLEncoder.encode(resetCode, "UTF-8"),
							Model.getInstance().getContext().getString(R.string.app_descr)
						);
					break;
				case 3:
					// Sends the activation from step 2 instead of the reset code. A null in any of
					// the four fields throws NullPointerException from getBytes.
					url = String.format(
							Model.getInstance().getContext().getResources().getString(R.string.api_url_users_password_reset_set),
							Model.getInstance().getContext().getString(R.string.api_url_host_name),
							URLEncoder.encode(Base64.encodeToString(username.getBytes(), Base64.DEFAULT), "UTF-8"),
							URLEncoder.encode(Base64.encodeToString(activation.getBytes(), Base64.DEFAULT), "UTF-8"),
							URLEncoder.encode(Base64.encodeToString(password.getBytes(), Base64.DEFAULT), "UTF-8"),
							URLEncoder.encode(Base64.encodeToString(password2.getBytes(), Base64.DEFAULT), "UTF-8"),
							Model.getInstance().getContext().getString(R.string.app_descr)
						);
					break;
			}
		} catch(UnsupportedEncodingException e) { }
		
		return url;
	}
	
	@Override
	public ResponseCode parseResponseCode(HttpURLConnection httpConn) throws IOException, JSONException {
		// The base class sets the code first. Only a successful step 2 reply is read any further.
		ResponseCode responseCode = super.parseResponseCode(httpConn);
		
		if(requestType == 2 && responseCode == ResponseCode.SUCCESS) {
			try {
				// An IOException from reading the body is not caught and leaves this method.
				readInData(httpConn.getInputStream());
			} catch(JSONException e) {
				responseCode = ResponseCode.FAILURE;
			}
	      	
			// This check runs after the catch, so it overrides FAILURE. Malformed JSON leaves
			// activation null, so it ends as BAD_REQUEST, the same as a reply without the key.
			if(activation == null) {
				responseCode = ResponseCode.BAD_REQUEST;
			}
		}
		
		return responseCode;
	}

	@Override
	public boolean requiresAuth() {
		return false;
	}
	
	@Override
	public ResponseCode mapResponseCode(int responseCode) {
		// Any status not listed, such as 400 or 500, becomes FAILURE.
		switch(responseCode) {
			case HttpURLConnection.HTTP_OK:
				return ResponseCode.SUCCESS;
			case 426:
				return ResponseCode.UPGRADE_REQUIRED;
			case HttpURLConnection.HTTP_NOT_FOUND:
				return ResponseCode.USER_NOT_FOUND;
			case HttpURLConnection.HTTP_FORBIDDEN:
			case HttpURLConnection.HTTP_UNAUTHORIZED:
				return ResponseCode.AUTH_FAILURE;	
			case 498:
				return ResponseCode.WEAK_PASSWORD;
			default:
				return ResponseCode.FAILURE;
		}
		
	}
	
}
