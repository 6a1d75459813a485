/*
 * Sends a PUT that updates the user profile from a map of field names to values, serialized as the
 * JSON body. The endpoint depends on which keys the map holds. mapResponseCode turns HTTP statuses
 * into app codes, including a weak-password case. The response is built around the same map, and
 * onPostExecute hands it to the UserModel when the task is not cancelled and the model is set.
 */
package com.fenvotor.android.data.user;

import androidx.annotation.NonNull;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.data.CCDataTask;
import com.fenvotor.android.data.DataResponse;
import com.fenvotor.android.data.ResponseCode;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.Model;
import com.fenvotor.android.model.user.UserModel;

import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONObject;

public class EditUserProfileDataTask extends CCDataTask
{
    public static String TAG = EditUserProfileDataTask.class.getSimpleName();
    public UserModel userModel = null;
    public HashMap<String,Object> profileData = new HashMap<String,Object>();

    public EditUserProfileDataTask(@NonNull UserModel userModel, @NonNull HashMap<String,Object> data)
    {
        super();
        userModel.getContext();
        // Unlike the label tasks, the retry limit is set directly to one rather than read from a
        // resource.
        maxRetries = 1;
        this.userModel = userModel;
        this.profileData = data;
    }

    @Override
    public DataResponse createDataResponse()
    {
        UserProfileDataResponse response = new UserProfileDataResponse(profileData);
        return response;
    }

    @Override
    public void onPostExecute(Object responseObj)
    {
        UserProfileDataResponse response = (UserProfileDataResponse) responseObj;
        if (!isCancelled())
        {
            if (userModel != null)
            {
                userModel.handleEditUserProfileResponse(response);
            }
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
        return "PUT";
    }

    @Override
    public byte[] getRequestBody()
    {
        JSONObject output = new JSONObject(profileData);

        // Password is left out of the log
        JSONObject logOutput = new JSONObject(profileData);
        logOutput.remove("password");
        CCAndroidLog.d(Model.getInstance().getContext(), TAG, "Output: " + logOutput.toString());

        // Return bytes
        return output.toString().getBytes();

    }

    @Override
    public String getRequestUrl()
    {
        // Example: a map whose only non-null value is an email goes to the profile-edit URL.
        // Adding a password key sends it to the password URL instead. A map with none of these
        // four keys set to a non-null value goes to the general users URL.
        if (profileData.get("name") != null
                || profileData.get("username") != null
                || profileData.get("password") != null
                || profileData.get("email") != null)
        {
            // This tests for the key, not for a non-null value, so a map with a non-null name and
            // a password key mapped to null still picks the password URL.
            if (profileData.containsKey("password"))
            {
                return String.format(Model.getInstance().getContext().getString(R.string.api_url_users_profile_edit_password_score), Model.getInstance().getContext().getString(R.string.api_url_host_name));
            }
            else
            {
                return String.format(Model.getInstance().getContext().getString(R.string.api_url_users_profile_edit), Model.getInstance().getContext().getString(R.string.api_url_host_name));
            }
        }
        else
        {
            return String.format(Model.getInstance().getContext().getString(R.string.api_url_users), Model.getInstance().getContext().getString(R.string.api_url_host_name));
        }
    }


    @Override
    public ResponseCode mapResponseCode(int responseCode)
    {
        switch (responseCode)
        {
            case HttpURLConnection.HTTP_OK:
                return ResponseCode.SUCCESS;
            case HttpURLConnection.HTTP_UNAUTHORIZED:
                return ResponseCode.AUTH_FAILURE;
            case HttpURLConnection.HTTP_FORBIDDEN:
                return ResponseCode.LOGIN_INVALID;
            case 426:
                return ResponseCode.UPGRADE_REQUIRED;
            case 498:
                return ResponseCode.WEAK_PASSWORD;
        }

        // Any other status maps to FAILURE, including other 2xx codes such as 201.
        return ResponseCode.FAILURE;
    }

}
