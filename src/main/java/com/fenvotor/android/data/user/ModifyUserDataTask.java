/*
 * Turns one change to the user's account settings into an HTTP request that CCDataTask runs. The
 * modification type picks the method, the URL and the JSON body, and the value fills either the
 * body or the query string. The four edit types share a PUT to the users URL. Adding a
 * notification email is a POST to the user emails URL, and removing one is a DELETE on that URL
 * with no body. createDataResponse returns a ModifyUserDataResponse that echoes the type and
 * value, and onPostExecute hands the finished response to the UserModel.
 */
package com.fenvotor.android.data.user;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.data.CCDataTask;
import com.fenvotor.android.data.DataResponse;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.Model;
import com.fenvotor.android.model.user.UserModel;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyUserDataTask extends CCDataTask
{
	// ------------- MEMBERS ---------------------
	
	public static final String TAG = "ModifyUserDataTask";
	
	public UserModel userModel = null;
	public UserModificationType modificationType = null;
	public String modificationValue = null;
	
	public static enum UserModificationType 
	{
	     UserModificationType_GlobalMotionDetectionEdit,
	     UserModificationType_AutoRecycleEdit,
	     UserModificationType_NewsletterEdit,
	     UserModificationType_TimezoneEdit,
	     UserModificationType_NotificationEmailAdd,
	     UserModificationType_NotificationEmailRemove;
	}


	// ------------- CONSTRUCTORS ---------------------
		
	public ModifyUserDataTask(UserModel userModel, UserModificationType modificationType, String modificationValue)
	{		
		// Passes the MAX_CONNECTION_RETRIES resource integer, read through the given UserModel's
		// context, to CCDataTask, so userModel must be non-null.
		super(userModel.getContext().getResources().getInteger(R.integer.MAX_CONNECTION_RETRIES));
		
		this.userModel = userModel;
		this.modificationType = modificationType;
		this.modificationValue = modificationValue;
	}
	
	
	// ------------- OVERRIDES ---------------------
	
	@Override
	public DataResponse createDataResponse()
	{
		// Echoes the task's type and value so the UserModel can match the result to the edit that
		// produced it.
		return new ModifyUserDataResponse(modificationType, modificationValue);
	}
	
	
	@Override
	public void onPostExecute(Object result) 
	{	
		ModifyUserDataResponse response = (ModifyUserDataResponse) result;
		
		if (!isCancelled())
		{
			// Expects a non-null response and response code; logging reads its context from the
			// Model singleton, not from userModel.
			CCAndroidLog.d(Model.getInstance().getContext(), TAG, "Response Code: " + response.getResponseCode().toString());
			userModel.processModifyUserDataResponse(response);
		}
	}
	
	
	@Override
	public String getLogTag() 
	{
		return TAG;
	}

	
	@Override
	public String getRequestMethod()
	{
		String method = null;
		
		// modificationType must be non-null for this switch, and since all six values are covered,
		// every non-null type yields a method.
		switch (modificationType) 
		{
			case UserModificationType_GlobalMotionDetectionEdit:
			case UserModificationType_AutoRecycleEdit:
			case UserModificationType_NewsletterEdit:
			case UserModificationType_TimezoneEdit:
				method = "PUT";
				break;
				
			case UserModificationType_NotificationEmailAdd:				
				method = "POST";
				break;
				
			case UserModificationType_NotificationEmailRemove:				
				method = "DELETE";
				break;
		}
		
		return method;
	}
	
	
	@Override
	public byte[] getRequestBody() throws JSONException
	{
		JSONObject outputJsonObj = new JSONObject();
		
		// Each body is a single-field JSON object whose key comes from a string resource and whose
		// value is modificationValue as a string, so a timezone edit with "UTC" gives an object
		// mapping the timezone key to "UTC".
		switch (modificationType) 
		{
		case UserModificationType_GlobalMotionDetectionEdit:
			outputJsonObj.put(Model.getInstance().getContext().getString(R.string.json_field_system_status), modificationValue);
			break;
			
		case UserModificationType_AutoRecycleEdit:
			outputJsonObj.put(Model.getInstance().getContext().getString(R.string.json_field_storage_buffer), modificationValue);
			break;
			
		case UserModificationType_NewsletterEdit:
			outputJsonObj.put(Model.getInstance().getContext().getString(R.string.json_field_email_opt_in), modificationValue);
			break;
			
		case UserModificationType_TimezoneEdit:
			outputJsonObj.put(Model.getInstance().getContext().getString(R.string.json_field_timezone), modificationValue);
			break;
			
		case UserModificationType_NotificationEmailAdd:				
			outputJsonObj.put(Model.getInstance().getContext().getString(R.string.json_field_email_address), modificationValue);
			break;
			
		// Only NotificationEmailRemove reaches here, so that DELETE carries no body and its
		// address travels in the URL instead.
		default:
			return null;
		}

		CCAndroidLog.d(Model.getInstance().getContext(), TAG, "Output: " + outputJsonObj.toString());
		return outputJsonObj.toString().getBytes();
	}
	
	
	@Override
	public String getRequestUrl()
	{
		String url = null;
		
		switch (modificationType) 
		{
			case UserModificationType_GlobalMotionDetectionEdit:
			case UserModificationType_AutoRecycleEdit:
			case UserModificationType_NewsletterEdit:
			case UserModificationType_TimezoneEdit:
				url = String.format(Model.getInstance().getContext().getString(R.string.api_url_users), Model.getInstance().getContext().getString(R.string.api_url_host_name));						
				break;
				
			case UserModificationType_NotificationEmailAdd:				
				url = String.format(Model.getInstance().getContext().getString(R.string.api_url_user_emails), Model.getInstance().getContext().getString(R.string.api_url_host_name));
				break;
				
			case UserModificationType_NotificationEmailRemove:	
			{
				try 
				{
					url = String.format(Model.getInstance().getContext().getString(R.string.api_url_user_emails), Model.getInstance().getContext().getString(R.string.api_url_host_name));	
					url += "?email_address=" + URLEncoder.encode(modificationValue, "UTF-8");
				}
				catch (Exception exp) 
				{ 
					// Any exception while building this URL yields a null URL instead of
					// propagating.
					return null;
				}
				
				break;
			}
		}
		
		return url;
	}
}
