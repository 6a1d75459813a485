/*
 * Registers a new user on a background thread by sending the request's fields as query parameters
 * of a GET and mapping the HTTP status to a ResponseCode. doInBackground takes a
 * UserRegistrationRequest as its first parameter and wraps it in a UserRegistrationResponse. It
 * then checks for a network and an allowed protocol, connects, and maps the status. onPostExecute
 * passes that response to the listener unless the task was cancelled. The nested request class
 * holds the form fields, and the nested response class pairs the request with its resulting code.
 */
package com.fenvotor.android.data.user;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.data.ResponseCode;
import com.fenvotor.android.lib.R;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class UserRegistrationTask extends AsyncTask {
    /**
     * Must be set before execute, since the no-argument constructor leaves it null. doInBackground
     * uses it outside its try block to get the connectivity service.
     */
    public Context context = null;

    public UserRegistrationCompleteListener listener = null;

    public UserRegistrationTask() {
        super();
    }

    public UserRegistrationTask(Context context, UserRegistrationCompleteListener listener) {
        this();
        this.context = context;
        this.listener = listener;
    }

    private void invokeOnUserRegistrationCompleteListener(UserRegistrationResponse userRegistrationResponse) {
        if (listener != null) {
            listener.onUserRegistrationComplete(userRegistrationResponse);
        }
    }

    @Override
    public Object doInBackground(Object[] params) {
        UserRegistrationResponse userRegistrationResponse = null;
        // params[0] must be a UserRegistrationRequest, or the cast fails.
        UserRegistrationRequest userRegistrationRequest = (UserRegistrationRequest) params[0];
        userRegistrationResponse = new UserRegistrationResponse(userRegistrationRequest);

        ConnectivityManager connMgr =
            (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // With no connected active network, the task returns NETWORK_FAILURE before it builds any
        // URL.
        if (networkInfo == null || !networkInfo.isConnected()) {
            userRegistrationResponse.setResponseCode(ResponseCode.NETWORK_FAILURE);
            return userRegistrationResponse;
        }

        CCAndroidLog.d(context, "UserRegistrationTask", "name: " + userRegistrationRequest.getName());
        CCAndroidLog.d(context, "UserRegistrationTask", "username: " + userRegistrationRequest.getUsername());
        CCAndroidLog.d(context, "UserRegistrationTask", "email: " + userRegistrationRequest.getEmail());
        CCAndroidLog.d(context, "UserRegistrationTask", "email2: "
            + userRegistrationRequest.getEmail2());
        CCAndroidLog.d(context, "UserRegistrationTask", "app_descr: "
            + context.getResources().getString(R.string.app_descr));

        HttpURLConnection urlConnection = null;
        try {
            // The request's timezone is an index into this array. An out-of-range index leaves the
            // pair out of the query. With a 5-entry array, index 4 sends timezones[4], while 5 and
            // the default -1 are left out. A null timezone throws on unboxing and ends as
            // USER_REGISTRATION_FAILURE.
            final String[] timezones =
                context.getResources().getStringArray(R.array.user_registration_timezones_values);

            // Each field is URL-encoded as UTF-8, and each pair starts with '&'. The whole string
            // is appended directly after the formatted register URL. A null field makes URLEncoder
            // throw, and the catch below turns that into USER_REGISTRATION_FAILURE.
            String queryString = "&name=" + URLEncoder.encode(userRegistrationRequest.getName(), "UTF-8")
                + "&username=" + URLEncoder.encode(userRegistrationRequest.getUsername(), "UTF-8")
                + "&password=" + URLEncoder.encode(userRegistrationRequest.getPassword(), "UTF-8")
                + "&password2=" + URLEncoder.encode(userRegistrationRequest.getPassword2(), "UTF-8")
                + "&email=" + URLEncoder.encode(userRegistrationRequest.getEmail(), "UTF-8")
                + "&email2=" + URLEncoder.encode(userRegistrationRequest.getEmail2(), "UTF-8")
                + (((userRegistrationRequest.getTimezone() < 0) ||
                    (userRegistrationRequest.getTimezone() >= timezones.length)) ? "" :
                    "&timezone=" + URLEncoder.encode(timezones[userRegistrationRequest.getTimezone()], "UTF-8"))
                + "&app_descr=" + URLEncoder.encode(context.getResources().getString(R.string.app_descr), "UTF-8");

            URL url = new URL(String.format(context.getResources().getString(R.string.api_url_user_register),
                context.getResources().getString(R.string.api_url_host_name)) + queryString);

            // A plain http URL is refused before any connection is made unless the
            // ALLOW_INSECURE_CONNECTION resource is true. https passes this check.
            if (url.getProtocol().equalsIgnoreCase("http") &&
                !context.getResources().getBoolean(R.bool.ALLOW_INSECURE_CONNECTION)) {
                userRegistrationResponse.setResponseCode(ResponseCode.INSECURE_CONNECTION);
                return userRegistrationResponse;
            }

            // From this point urlConnection is non-null, so the finally block disconnects it on
            // every later exit, including the cancel return and any exception.
            urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.setReadTimeout(context.getResources().getInteger(R.integer.GENERAL_READ_TIMEOUT));
            // The connect timeout is fixed at 15000 ms, while the read timeout comes from a
            // resource.
            urlConnection.setConnectTimeout(15000);
            urlConnection.setRequestMethod("GET");
            urlConnection.connect();

            // A cancelled task returns null instead of a response.
            if (isCancelled()) {
                return null;
            }

            int responseCode = urlConnection.getResponseCode();
            CCAndroidLog.d(context, "UserRegistrationTask", "Response Code: " + responseCode);
            // 400 and any unlisted status both become USER_REGISTRATION_FAILURE. 430 and 431 tell
            // the caller which field is already taken.
            switch(responseCode) {
                case HttpURLConnection.HTTP_OK:
                    userRegistrationResponse.setResponseCode(ResponseCode.SUCCESS);
                    break;
                case HttpURLConnection.HTTP_BAD_REQUEST:
                    userRegistrationResponse.setResponseCode(ResponseCode.USER_REGISTRATION_FAILURE);
                    break;
                case 426:
                    userRegistrationResponse.setResponseCode(ResponseCode.UPGRADE_REQUIRED);
                    break;
                case 498:
                    userRegistrationResponse.setResponseCode(ResponseCode.WEAK_PASSWORD);
                    break;
                case 430:
                    userRegistrationResponse.setResponseCode(ResponseCode.USER_REGISTRATION_USERNAME_IN_USE);
                    break;
                case 431:
                    userRegistrationResponse.setResponseCode(ResponseCode.USER_REGISTRATION_EMAIL_IN_USE);
                    break;
                default:
                    userRegistrationResponse.setResponseCode(ResponseCode.USER_REGISTRATION_FAILURE);
                    break;
            }
        } catch(Exception e) {
            // Any exception, from encoding, building the URL, connecting or reading the status, is
            // logged and reported as USER_REGISTRATION_FAILURE.
            CCAndroidLog.d(context, "UserRegistrationTask", "Exception: " + e);
            userRegistrationResponse.setResponseCode(ResponseCode.USER_REGISTRATION_FAILURE);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return userRegistrationResponse;
    }

    @Override
    public void onPostExecute(Object userRegistrationResponse) {
        // A cancelled task never calls the listener.
        if (isCancelled()) {
            return;
        }
        invokeOnUserRegistrationCompleteListener((UserRegistrationResponse) userRegistrationResponse);
    }

    public static interface UserRegistrationCompleteListener {
        public void onUserRegistrationComplete(UserRegistrationResponse userRegistrationResponse);
    }


    public static class UserRegistrationRequest {
        public String name = null;
        public String username = null;
        public String password = null;
        public String password2 = null;
        public String email = null;
        public String email2 = null;
        /**
         * Defaults to -1, an index that doInBackground treats as out of range and leaves out of
         * the query.
         */
        public Integer timezone = -1;

        public UserRegistrationRequest(String name, String username, String password, String password2,
            String email, String email2) {

            this(name, username, password, password2, email, email2, -1);
        }

        public UserRegistrationRequest(String name, String username, String password, String password2,
            String email, String email2, Integer timezone) {

            this.name = name;
            this.username = username;
            this.password = password;
            this.password2 = password2;
            this.email = email;
            this.email2 = email2;
            this.timezone = timezone;
        }

        public String getEmail() {
            return email;
        }

        public String getEmail2() {
            return email2;
        }

        public String getName() {
            return name;
        }

        public String getPassword() {
            return password;
        }

        public String getPassword2() {
            return password2;
        }

        public Integer getTimezone() {
            return timezone;
        }

        public String getUsername() {
            return username;
        }
    }


    public static class UserRegistrationResponse {
    	public UserRegistrationRequest request = null;
    	/**
    	 * Stays NULL until doInBackground sets it. Every path that returns this object sets a code
    	 * first, and a cancelled task returns null instead.
    	 */
    	public ResponseCode responseCode = ResponseCode.NULL;

    	public UserRegistrationResponse(UserRegistrationRequest request) {
    		this.request = request;
    	}

    	public UserRegistrationRequest getRequest() {
    		return request;
    	}
    	public ResponseCode getResponseCode() {
    		return responseCode;
    	}
    	public void setResponseCode(ResponseCode responseCode) {
    		this.responseCode = responseCode;
    	}
    }

}
