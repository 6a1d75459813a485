/*
 * Performs a user login against a remote API on a background thread and hands the outcome to a
 * listener on the UI thread. doInBackground checks connectivity, builds a GET query from the
 * LoginRequest fields plus device and app details, and opens the connection, refusing plain http
 * unless a resource flag allows it. It then parses the JSON body into a LoginResponse. Failures
 * such as no network, a non-200 status, or parse and I/O errors are recorded as a ResponseCode on
 * that response rather than thrown. On success the returned token is stored through
 * IdentityManager, and onPostExecute passes the response to the listener unless the task was
 * cancelled.
 */
package com.fenvotor.android.data.user;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.Log;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.data.IdentityManager;
import com.fenvotor.android.data.ResponseCode;
import com.fenvotor.android.lib.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.text.ParseException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class LoginTask extends AsyncTask<LoginTask.LoginRequest, Void, LoginTask.LoginResponse> {
	
	public static interface LoginCompleteListener {
		public void onLoginComplete(LoginResponse response);
	}
	
	/**
	 * Must be non-null before execute: doInBackground calls getSystemService on it before its try
	 * block, so a null here ends the task with an exception instead of a ResponseCode; the
	 * no-argument constructor leaves it null.
	 */
	public Context context = null;
	/**
	 * Optional; when null the response is still built but nobody is notified.
	 */
	public LoginCompleteListener listener = null;
	
	public LoginTask() {
		
	}
	
	public LoginTask(Context context, LoginCompleteListener listener) {
		this();
		this.context = context;
		this.listener = listener;
	}
	
	/**
	 * Input for one login. A null secretkey selects the query variant without the secretkey pair,
	 * while a null username, password or registrationId makes URLEncoder throw, which
	 * doInBackground reports as LOGIN_FAILURE.
	 */
	public static class LoginRequest {
		public String username = null;
		public String password = null;
		public String secretkey = null;
		public String registrationId = null;
		
		public LoginRequest(String username, String password, String secretkey, String registrationId) {
			this.username = username;
			this.password = password;
			this.secretkey = secretkey;
			this.registrationId = registrationId;
		}
		
		public String getUsername() {
			return username;
		}

		public String getPassword() {
			return password;
		}

		public String getSecretkey() {
			return secretkey;
		}

		public String getRegistrationId() {
			return registrationId;
		}
	}

	/**
	 * Starts as ResponseCode.NULL with no logo, no theme and acceptedGDPR false; doInBackground
	 * overwrites the code on every path that returns this object, and fills the other fields only
	 * on SUCCESS.
	 */
	public static class LoginResponse {
		public LoginRequest    request      = null;
		public ResponseCode    responseCode = null;
		public String			logoUrl      = null;
		public String			appTheme     = null;
		public boolean			acceptedGDPR = false;

		public LoginResponse(LoginRequest request) {
			this.request      = null;
			this.responseCode = ResponseCode.NULL;
			this.logoUrl      = null;
			this.appTheme     = null;
			this.acceptedGDPR = false;
			this.request      = request;
		}

		public LoginRequest getRequest() {
			return request;
		}
		
		public ResponseCode getResponseCode() {
			return responseCode;
		}

		public void setResponseCode(ResponseCode responseCode) {
			this.responseCode = responseCode;
		}

		/**
		 * @return the logoUrl
		 */
		public String getLogoUrl() {
			return logoUrl;
		}

		/**
		 * @param logoUrl the logoUrl to set
		 */
		public void setLogoUrl(String logoUrl) {
			this.logoUrl = logoUrl;
		}

		/**
		 * @return the appTheme
		 */
		public String getAppTheme() {
			return appTheme;
		}

		/**
		 * @param appTheme the appTheme to set
		 */
		public void setAppTheme(String appTheme) {
			this.appTheme = appTheme;
		}

		/**
		 * @return the acceptedGDPR
		 */
		public boolean getAcceptedGDPR() {
			return acceptedGDPR;
		}

		/**
		 * @param acceptedGDPR the acceptedGDPR to set
		 */
		public void setAcceptedGDPR(boolean acceptedGDPR) {
			this.acceptedGDPR = acceptedGDPR;
		}
	}
	
	@Override
	public void onPostExecute(LoginResponse response) {
	    // A cancelled task never reaches the listener, which also covers the null returned when
	    // cancellation is noticed after connect.
	    if (!isCancelled()) {
	    	invokeOnLoginCompleteListener(response);
	    }
	}
	
	private void invokeOnLoginCompleteListener(LoginResponse response) {
		if (listener != null) {
			listener.onLoginComplete(response);
		}
	}
	
	/**
	 * Uses only requests[0], so at least one request is required and extra ones are ignored.
	 * Returns null only when the task is cancelled after the connection is opened.
	 */
	@Override
    public LoginResponse doInBackground(LoginRequest... requests) {
        
        LoginResponse response = null;
		LoginRequest  request  = requests[0];
    	
		response = new LoginResponse(request);
		
    	// Boxed holder for the parsed GDPR flag; stays false unless the body carries a non-null
    	// value for that field.
    	Boolean accepted_gdpr = false;
		
    	ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        
        // Without an active, connected network no request is attempted and NETWORK_FAILURE is
        // returned.
        if (info != null && info.isConnected()) {
        	
	        CCAndroidLog.d(context,"LoginTask", "username: "     + request.getUsername());
	        CCAndroidLog.d(context,"LoginTask", "password: "  + "****");
	        CCAndroidLog.d(context,"LoginTask", "registrationId:"   + request.getRegistrationId());
	        CCAndroidLog.d(context,"LoginTask", "app_descr: "   +  context.getResources().getString(R.string.app_descr));
	        CCAndroidLog.d(context,"LoginTask", "device_id: "   +  IdentityManager.getDeviceId(context));
	        CCAndroidLog.d(context,"LoginTask", "device_os: "   +  context.getResources().getString(R.string.device_os));
	        CCAndroidLog.d(context,"LoginTask", "device_swver: "  + android.os.Build.VERSION.RELEASE);
	        CCAndroidLog.d(context,"LoginTask", "device_brand: " + android.os.Build.BRAND);
	        CCAndroidLog.d(context,"LoginTask", "device_model: "  + android.os.Build.MODEL);
        	
        	URL url;
        	String params;
        	// Stays null unless the body contains the token field, and its presence alone decides
        	// SUCCESS.
        	String token = null;
        	
	        JsonReader      jsonReader             = null;
	        InputStream     inputStream            = null;
	        // Declared outside the try so the finally block can close the reader and stream and
	        // disconnect whatever was opened, however the try exits.
	        HttpURLConnection urlConnection        = null;
	        
			HttpsURLConnection httpsUrlConnection = null;
	        
	        int responseCode;
	        
	        try {
	        	
	        	// The two variants differ only by the secretkey pair. Each pair starts with '&'
	        	// because the string is appended directly to the formatted login URL.
	        	if (request.secretkey == null) {

					params = "&username="   + URLEncoder.encode(request.getUsername(), "UTF-8")
							+ "&password="  + URLEncoder.encode(request.getPassword(), "UTF-8")
							+ "&notify_token=" + URLEncoder.encode(request.getRegistrationId(), "UTF-8")
							+ "&app_descr=" + URLEncoder.encode(context.getResources().getString(R.string.app_descr), "UTF-8")
							+ "&device_id=" + URLEncoder.encode(IdentityManager.getDeviceId(context), "UTF-8")
							+ "&device_os=" + URLEncoder.encode(context.getResources().getString(R.string.device_os), "UTF-8")
							+ "&device_swver=" + URLEncoder.encode(android.os.Build.VERSION.RELEASE, "UTF-8")
							+ "&device_brand=" + URLEncoder.encode(android.os.Build.BRAND, "UTF-8")
							+ "&app_version=" + URLEncoder.encode("3.11.0.13", "UTF-8")
							+ "&device_model="  + URLEncoder.encode(android.os.Build.MODEL, "UTF-8");
				} else {

					params = "&username="   + URLEncoder.encode(request.getUsername(), "UTF-8")
							+ "&password="  + URLEncoder.encode(request.getPassword(), "UTF-8")
							+ "&secretkey=" + URLEncoder.encode(request.getSecretkey(), "UTF-8")
							+ "&notify_token=" + URLEncoder.encode(request.getRegistrationId(), "UTF-8")
							+ "&app_descr=" + URLEncoder.encode(context.getResources().getString(R.string.app_descr), "UTF-8")
							+ "&device_id=" + URLEncoder.encode(IdentityManager.getDeviceId(context), "UTF-8")
							+ "&device_os=" + URLEncoder.encode(context.getResources().getString(R.string.device_os), "UTF-8")
							+ "&device_swver=" + URLEncoder.encode(android.os.Build.VERSION.RELEASE, "UTF-8")
							+ "&device_brand=" + URLEncoder.encode(android.os.Build.BRAND, "UTF-8")
							+ "&app_version=" + URLEncoder.encode("3.11.0.13", "UTF-8")
							+ "&device_model="  + URLEncoder.encode(android.os.Build.MODEL, "UTF-8");
				}

				//open connection
	            url = new URL(String.format(context.getResources().getString(R.string.api_url_login),context.getResources().getString(R.string.api_url_host_name)) + params);

				 // log without the query, which carries the credentials
				 Log.e("loginUrl1=>",url.getProtocol() + "://" + url.getHost() + url.getPath());

	            if (url.getProtocol().equalsIgnoreCase("http")) {
	            	// Plain http is refused with INSECURE_CONNECTION unless the
	            	// ALLOW_INSECURE_CONNECTION resource is true. Returning here still runs the
	            	// finally block, which finds nothing open yet.
	            	if (!context.getResources().getBoolean(R.bool.ALLOW_INSECURE_CONNECTION)){
	            		 response.setResponseCode(ResponseCode.INSECURE_CONNECTION);
	            		 return response;
	            	}
	            }

	            // An explicit verifier is attached only when insecure connections are allowed and
	            // the URL is https. With the flag false, https goes through the plain
	            // openConnection below with the platform defaults.
	            if (context.getResources().getBoolean(R.bool.ALLOW_INSECURE_CONNECTION)){
	            	if (url.getProtocol().equalsIgnoreCase("https")) {
	            		
	            		// Verify host names with the platform's default verifier
		            	 final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
		            	 HostnameVerifier allHostsValid = new HostnameVerifier() {
					    	    @Override
					    	    public boolean verify(String hostname, SSLSession session) {
					    	      return defaultVerifier.verify(hostname, session);
					    	    }
					    	};
	
	            		httpsUrlConnection=(HttpsURLConnection) url.openConnection();
	            		
					    // urlConnection is the single handle used for timeouts, the request and
					    // cleanup, whichever branch opened it.
					    urlConnection = httpsUrlConnection;
					    
					    // Set per connection, so other HttpsURLConnection instances keep the
					    // global default.
					    httpsUrlConnection.setHostnameVerifier(allHostsValid);
	                } else {
	                	urlConnection = (HttpURLConnection) url.openConnection();
	                }
	            } else {
	            	urlConnection = (HttpURLConnection) url.openConnection();
	            }
	            
	            // The read timeout comes from a resource, while the connect timeout is fixed at 15
	            // seconds.
	            urlConnection.setReadTimeout(context.getResources().getInteger(R.integer.GENERAL_READ_TIMEOUT));
	            urlConnection.setConnectTimeout(15000 /* milliseconds */);
	            urlConnection.setRequestMethod("GET");
	            urlConnection.connect();
	            
	            // Checked once, after connect. Returning null skips parsing, and finally still
	            // disconnects.
	            if (isCancelled()) {
	               return null;
	            }
	            
	            responseCode = urlConnection.getResponseCode();
	            
                CCAndroidLog.d(context,"LoginTask", "Response Code: " + responseCode);
                
	            // Only 200 is parsed. 401 maps to LOGIN_INVALID, 426 to UPGRADE_REQUIRED, and any
	            // other status, e.g. 500, to LOGIN_FAILURE.
	            if (responseCode == HttpsURLConnection.HTTP_OK) {
	            	// obtain response
	                inputStream = urlConnection.getInputStream();
	                jsonReader  = new JsonReader(new InputStreamReader(inputStream, "UTF-8"));
	                
	                String data = null;
	                
	                // A body whose top level is not an object raises ParseException, which the
	                // catch below turns into LOGIN_FAILURE.
	                if (jsonReader.peek() == JsonToken.BEGIN_OBJECT) {
	                    jsonReader.beginObject();
	                } else {
	                    throw new ParseException("Token is not BEGIN_OBJECT", 0);
	                }
	                
	                // Parsed values are kept in locals and copied to the response only once a
	                // token is known.
	                String logo_url     = null;
	                String display_page = null;
	                
	                while (jsonReader.hasNext()) {
	                	
                    	if (jsonReader.peek() == JsonToken.NULL) {
                    		jsonReader.skipValue();
                    	} else if (jsonReader.peek() == JsonToken.BEGIN_OBJECT) {
                    		jsonReader.skipValue();
                    	} else {
                    		
                    		// Field names are matched against string resources, except the literal
                    		// data. Each branch must consume exactly one value so the reader is
                    		// positioned on the next name.
                    		String name = jsonReader.nextName();
                    		
		                	if (name.equals(context.getResources().getString(R.string.json_field_token))) {
	                        	// nextString throws if the token value is JSON null, and that ends
	                        	// as LOGIN_FAILURE through the catch.
	                        	token = jsonReader.nextString();
	                        } else if (name.equals(context.getResources().getString(R.string.json_field_logo_url))) {
	                        	// A null logo or theme is skipped, leaving the local null so the
	                        	// response keeps its default.
	                        	if (jsonReader.peek() == JsonToken.NULL) {
	                        		jsonReader.skipValue();
	                        	} else {
	                        		logo_url = jsonReader.nextString();
	                        	}
		                    } else if (name.equals(context.getResources().getString(R.string.json_field_app_theme))) {
		                    	if (jsonReader.peek() == JsonToken.NULL) {
	                        		jsonReader.skipValue();
	                        	} else {
	                        		display_page = jsonReader.nextString();
	                        	}
		                    } else if (name.equals(context.getResources().getString(R.string.json_field_accepted_gdpr))) {
		                    	if (jsonReader.peek() == JsonToken.NULL) {
	                        		jsonReader.skipValue();
	                        	} else {
	                        		// nextBoolean accepts only a JSON boolean; a string such as
	                        		// "true" throws and the login is reported as LOGIN_FAILURE.
	                        		accepted_gdpr = jsonReader.nextBoolean();
	                        	}
		                    } else if (name.equals("data")) {
	                        	// a "data" field without a token means multi-factor authentication is required
	                        	data = "mfa";
	                        	// The value itself is discarded; only the field's presence is
	                        	// recorded.
	                        	jsonReader.skipValue();
                            } else {
	                        	jsonReader.skipValue();
	                        }
                    	}
	                }
	                
	                // Consumes the closing brace of the top-level object; anything after it is not
	                // read.
	                jsonReader.endObject();
	                
	                CCAndroidLog.d(context,"LoginTask", "Token: " + token);
	                
	                // With a token the result is SUCCESS. Without one it is REQUIRES_MFA if a data
	                // field was seen, otherwise LOGIN_FAILURE even though the status was 200.
	                if (token == null) {
	                	if(data == "mfa") {
	                		response.setResponseCode(ResponseCode.REQUIRES_MFA);
	                	} else {
	                		response.setResponseCode(ResponseCode.LOGIN_FAILURE);
	                	}
	                } else {
	                	// adjust identity
	                	IdentityManager.setAccessToken(context, token);
	                	// login success
	                	response.setResponseCode(ResponseCode.SUCCESS);
	                	// Logo and theme are copied only when present, but acceptedGDPR is copied
	                	// unconditionally, so a body without that field reports false.
	                	if (logo_url != null) {
	                		// set logo url
	                		response.setLogoUrl(logo_url);
	                	}
	                	if (display_page != null) {
	                		// set app theme
	                		response.setAppTheme(display_page);
	                	}
	                	// set accepted gdpr
	                	response.setAcceptedGDPR(accepted_gdpr);
	                }
                } else if(responseCode == HttpsURLConnection.HTTP_UNAUTHORIZED) {
                	response.setResponseCode(ResponseCode.LOGIN_INVALID);
                } else if(responseCode == 426) {
                	response.setResponseCode(ResponseCode.UPGRADE_REQUIRED);
                } else {
                	response.setResponseCode(ResponseCode.LOGIN_FAILURE);
                }
        	} catch (Exception e) {
        		CCAndroidLog.d(context,"LoginTask", "Exception: " + e);
        		// Any exception lands here, including URLEncoder failures on null request fields
        		// and JSON type mismatches; only an unresolvable host gets its own code.
        		if(e instanceof UnknownHostException) {
        			response.setResponseCode(ResponseCode.LOGIN_FAILURE_HOST_NOT_FOUND);
                } else {
                	response.setResponseCode(ResponseCode.LOGIN_FAILURE);
                }
        	} finally {
	        	// A close failure overwrites whatever code was set above, even SUCCESS, although
	        	// the access token has already been stored by then.
	        	if (jsonReader != null) {
	        		try {
	        			jsonReader.close();
	        		} catch (IOException e) {
	        			CCAndroidLog.d(context,"LoginTask", "Exception: " + e);
	        			response.setResponseCode(ResponseCode.LOGIN_FAILURE);
	        		}
	        	}
	        	if (inputStream != null) {
	        		try {
	        			inputStream.close();
	        		} catch (IOException e) {
	        			CCAndroidLog.d(context,"LoginTask", "Exception: " + e);
	        			response.setResponseCode(ResponseCode.LOGIN_FAILURE);
	        		}
	        	}
	        	// Runs on the cancelled path as well, so the connection is released whenever one
	        	// was opened.
	        	if (urlConnection != null) {
	        		urlConnection.disconnect();
	        	}
	        }
	        
        } else {
        	response.setResponseCode(ResponseCode.NETWORK_FAILURE);
        }
        
        return response;
	}
}
