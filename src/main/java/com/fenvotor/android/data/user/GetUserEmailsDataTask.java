/*
 * Fetches the user's email addresses through the CCDataTask request flow and delivers them to the
 * UserModel. The subclass supplies the URL, the GET method, the log tag and a
 * GetUserEmailsDataResponse from createDataResponse. parseResponseCode takes the status from the
 * superclass, then parses the body as a JSON array of strings into that response object.
 * onPostExecute casts the result back and passes it to userModel unless cancelled.
 */
package com.fenvotor.android.data.user;

import android.util.JsonReader;
import android.util.JsonToken;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.data.CCDataTask;
import com.fenvotor.android.data.DataResponse;
import com.fenvotor.android.data.ResponseCode;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.Model;
import com.fenvotor.android.model.user.UserModel;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class GetUserEmailsDataTask extends CCDataTask {
	public static final String TAG = "GetUserEmailsDataTask";
	public UserModel userModel = null;
	
	public GetUserEmailsDataTask(UserModel userModel) {
		// The retry limit passed to the superclass comes from the MAX_CONNECTION_RETRIES integer
		// resource.
		super(userModel.getContext().getResources().getInteger(R.integer.MAX_CONNECTION_RETRIES));
        
        this.userModel = userModel;
	}

	@Override
	public DataResponse createDataResponse() {
		return new GetUserEmailsDataResponse();		
	}
	
	@Override
	public void onPostExecute(Object dataResponse) {
	    if(!isCancelled()) {
			GetUserEmailsDataResponse getUserEmailsDataResponse = (GetUserEmailsDataResponse)dataResponse;
	        userModel.processGetUserEmailsDataResponse(getUserEmailsDataResponse);
	    }
	}
	
	/**
	 * Requires a top-level JSON array, else it throws ParseException. String elements are kept in
	 * order and others are skipped, so ["a",3,"b"] gives [a, b] and [] gives an empty list. The
	 * list is stored in the inherited response field, which must hold the object from
	 * createDataResponse for the cast to succeed.
	 */
	private void readUserEmailsStream(InputStream inputStream) throws IOException, ParseException {
		JsonReader reader = new JsonReader(new InputStreamReader(inputStream, "UTF-8"));
		List<String> userEmails = new ArrayList<String>();
		
		try {
			if (reader.peek() != JsonToken.BEGIN_ARRAY) {
				throw new ParseException("Token is not BEGIN_ARRAY",0);
			}

			reader.beginArray();
			while (reader.hasNext()) {
				JsonToken token = reader.peek();
				if (token != JsonToken.STRING) {
					reader.skipValue();
				}
				else {
					String userEmail = reader.nextString();
					userEmails.add(userEmail);
				}
			}
			reader.endArray();
			
			((GetUserEmailsDataResponse)response).setUserEmails(userEmails);
		} finally {
			try{			
				reader.close();
			} catch(Exception e) {
				if (e.getMessage() != null) {
					CCAndroidLog.d(Model.getInstance().getContext(), TAG, e.getMessage());
				}
			}	
		}
	}	

	@Override
	public String getLogTag() {
		return TAG;
	}

	@Override
	public String getRequestUrl() {
        String urlString = String.format(
				Model.getInstance().getContext().getString(R.string.api_url_user_emails),
				Model.getInstance().getContext().getString(R.string.api_url_host_name));

        return urlString;
	}
	
	@Override
	public String getRequestMethod() {
		return "GET";
	}
	
	@Override
	public ResponseCode parseResponseCode(HttpURLConnection httpUrlConnection) throws IOException, JSONException {
		ResponseCode responseCode = super.parseResponseCode(httpUrlConnection);
		// The body is read whatever status the superclass parsed. For an error status,
		// getInputStream throws IOException, which propagates rather than being mapped here, while
		// a malformed body becomes FAILURE.
		InputStream inputStream = httpUrlConnection.getInputStream();
		
		try {
			readUserEmailsStream(inputStream);
		} catch(ParseException e) {
			responseCode = ResponseCode.FAILURE;
		}
		
		return responseCode;
	}
}
