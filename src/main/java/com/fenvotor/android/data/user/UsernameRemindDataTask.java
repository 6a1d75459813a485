/*
 * Sends one PUT carrying an e-mail address to the username-remind URL, with requiresAuth returning
 * false, and reports the result to a listener. The e-mail goes into the URL Base64-encoded and
 * then URL-encoded. The reply body is not read, and only the mapped status code reaches
 * onUsernameRemindComplete.
 */
package com.fenvotor.android.data.user;

import android.content.Context;
import android.util.Base64;

import com.fenvotor.android.data.CCDataTask;
import com.fenvotor.android.data.DataResponse;
import com.fenvotor.android.data.ResponseCode;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.Model;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

public class UsernameRemindDataTask extends CCDataTask {    
	public UsernameRemindDataTaskListener listener = null;
	public String email = null;
	
	public UsernameRemindDataTask(Context ctx, UsernameRemindDataTaskListener listener, String email) {
        super(Integer.valueOf(1));
        this.listener = listener;
        this.email = email;
    }

	
	@Override
    public void onPostExecute(Object dataResponseObj) {
		DataResponse dataResponse = (DataResponse)dataResponseObj;
		
		if (isCancelled()) {
            return;
        }
		
		if(listener != null) {
			// Called only when a listener was given and the task was not cancelled.
			listener.onUsernameRemindComplete(dataResponse);
		}
    }
	
	public interface UsernameRemindDataTaskListener {
		public void onUsernameRemindComplete(DataResponse dataResponse);
	}


	@Override
	public String getLogTag() {
		return UsernameRemindDataTask.class.getSimpleName();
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
		// A null email throws NullPointerException from getBytes. An encoding failure falls
		// through to return null.
		try {
			return String.format(
					Model.getInstance().getContext().getResources().getString(R.string.api_url_users_username_remind),
					Model.getInstance().getContext().getString(R.string.api_url_host_name),
					URLEncoder.encode(Base64.encodeToString(email.getBytes(), Base64.DEFAULT), "UTF-8"),
					Model.getInstance().getContext().getString(R.string.app_descr)
				);
		} catch(UnsupportedEncodingException e) { }
		
		return null;
	}

	@Override
	public boolean requiresAuth() {
		return false;
	}
	
	@Override
	public ResponseCode mapResponseCode(int responseCode) {
		// Matches the mapping in PasswordResetDataTask except that there is no weak-password case.
		// Status 498 therefore becomes FAILURE, along with 400 and any other unlisted status.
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
			default:
				return ResponseCode.FAILURE;
		}
	}
	
}
