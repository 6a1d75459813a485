/*
 * Abstract background task that sends one HTTP request and returns a DataResponse subclass holding
 * the outcome as a ResponseCode. doInBackground creates the response, then checks for a stored
 * token and device id when auth is required, then checks network connectivity. After that,
 * executeRequest builds the connection, writes any body and maps the HTTP status. Subclasses
 * supply the URL, method and response object, and may override the body, timeouts, auth, security
 * and connection setup. An EOFException retries the whole request up to maxRetries extra times;
 * other errors map straight to a failure code.
 */
package com.fenvotor.android.data;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.Model;
import com.fenvotor.android.utilities.InsecureConnectionException;

import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;

public abstract class CCDataTask<Response extends DataResponse> extends AsyncTask<Void, Void, Response> {

	/**
	 * Replaced by a new response each time doInBackground runs; the same object is also the task
	 * result.
	 */
	public Response response = null;
	/**
	 * Extra attempts allowed after the first on EOFException. It is 0 with the no-arg constructor,
	 * so only one attempt is made.
	 */
	public int maxRetries;

	public CCDataTask() {
	}

	/**
	 * The Integer is unboxed, so passing null throws NullPointerException.
	 */
	public CCDataTask(Integer _maxRetries) {
		this();
		maxRetries = _maxRetries;
	}
	
	public abstract String getLogTag();

	public abstract Response createDataResponse();
	public abstract String getRequestUrl();
	public abstract String getRequestMethod();

	// Override if Task requires auth
	public boolean requiresAuth() {
		return true;
	}

	// Override to configure a Connection
	public void configureConnection(HttpURLConnection conn) {
		// doNothing
	}

	// Prepare data request info
	private boolean prepareRequest() {
		return true;
	}

	/**
	 * The default null means no body, so the connection is not set for output and no bytes are
	 * written.
	 */
	public byte[] getRequestBody() throws JSONException {
		return null;
	}

	/**
	 * In milliseconds, so 15 seconds.
	 */
	public Integer getConnectTimeout() {
		return 15000;
	}

	/**
	 * Read from an integer resource through the Model's context, so that context must be set
	 * before the task runs.
	 */
	public Integer getReadTimeout() {
		return Model.getInstance().getContext().getResources().getInteger(R.integer.GENERAL_READ_TIMEOUT);
	}

	public boolean isSecureRequired() {
		return true;
	}

	/*-----------------------------------------------------------------------------------------
	 * 
	 * @see android.os.AsyncTask#doInBackground(Params[]
	 *-----------------------------------------------------------------------------------------*/

	public boolean busy() {
		// True while the task is PENDING or RUNNING.
		return (this.getStatus() != AsyncTask.Status.FINISHED);
	}

	public String getStringResource(int resourceId) {
		return Model.getInstance().getContext().getString(resourceId);
	}

	@Override
	public Response doInBackground(Void... arg0) {
		response = createDataResponse();

		/*
		 * 1) Get Access Token
		 * 2) Prepare Data Request
		 * 3) Check Network Status
		 * 4) Create HTTP Request
		 * 5) Send Request & Parse Response
		 */
		String token = null;
		String deviceId = null;

		// 1) Get Access Token
		if (requiresAuth()) {
			// With a non-null context getDeviceId creates and stores an id when none exists, so
			// this check mostly depends on whether a token is stored.
			token = IdentityManager.getAccessToken(Model.getInstance().getContext());
			deviceId = IdentityManager.getDeviceId(Model.getInstance().getContext());
			if ((token == null) || (deviceId == null)) {
				response.setResponseCode(ResponseCode.AUTH_FAILURE);
				return response;
			}
		}

		// 2) Prepare Data Request
		if (!prepareRequest()) {
			response.setResponseCode(ResponseCode.PREPARE_REQUEST_FAILED);
			return response;
		}

		// 3) Check Network Status
		ConnectivityManager connMgr = (ConnectivityManager)Model.getInstance().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo == null || !networkInfo.isConnected()) {
			response.setResponseCode(ResponseCode.NETWORK_FAILURE);
			return response;
		}

		// Execute HTTP Request
		response.setResponseCode(executeRequest(token, deviceId));
		return response;
	}

    private ResponseCode executeRequest(final String token, final String deviceId) {
    	return executeRequest(token, deviceId, 0);
    }

    /**
     * retryCount starts at 0 and goes up by one per EOF retry. With maxRetries = 1, attempt 0 hits
     * EOF and retries with 1; attempt 1 hits EOF, and since 1 < 1 is false it returns
     * MAX_RETRIES_REACHED, giving two attempts in total.
     */
    private ResponseCode executeRequest(final String token, final String deviceId, final int retryCount) {
		if (retryCount > maxRetries) {
			return ResponseCode.MAX_RETRIES_REACHED;
		}

		byte[] data;
		HttpURLConnection conn = null;
		ResponseCode responseCode;

		try {
			// 1. Initialize the request body
			data = getRequestBody();

			// 2. Create Url Connection
			conn = createUrlConnection(token, deviceId, retryCount, data);

			// 3. Send Request
			sendRequest(conn, data);

			// 4. Parse the Response
			responseCode = parseResponseCode(conn);
			// This is null when the task was cancelled, and the null becomes the response's code.
			return responseCode;
		} catch (EOFException eofe) {
			CCAndroidLog.d(Model.getInstance().getContext(),getLogTag(), eofe.toString());
			if (retryCount < maxRetries) {
				if (conn != null) {
					// Disconnected before retrying and set to null so the finally block does not
					// disconnect it a second time.
					conn.disconnect();
					conn = null;
				}
				return executeRequest(token, deviceId, retryCount + 1);
			} else {
				return ResponseCode.MAX_RETRIES_REACHED;
			}
		} catch (InsecureConnectionException ice) {
			CCAndroidLog.d(Model.getInstance().getContext(),getLogTag(), "executeRequest: " + ice.toString());
			return ResponseCode.INSECURE_CONNECTION;
		} catch (Exception e) {
			CCAndroidLog.d(Model.getInstance().getContext(),getLogTag(), "executeRequest: " + e.toString());
			return ResponseCode.FAILURE;
		} finally {
			// Runs on every path, including return, so each attempt's connection is released.
			if (conn != null) {
				conn.disconnect();
			}
		}
    }

    private HttpURLConnection createUrlConnection(String token, String deviceId, int retryCount, byte[] binaryRequestBody) throws InsecureConnectionException, IOException {
		String requestUrl = getRequestUrl();
		// A subclass that returns a null URL gets FAILURE, because this exception is caught in
		// executeRequest.
		if (requestUrl == null) {
			throw new MalformedURLException("Task not supported");
		}
		HttpURLConnection urlConnection = null;
		final URL url = new URL(requestUrl);

		Log.e("apiUrl=>",""+url.toString());

		if (isSecureRequired() &&
			url.getProtocol().equalsIgnoreCase("http") &&
			! Model.getInstance().getContext().getResources().getBoolean(R.bool.ALLOW_INSECURE_CONNECTION)
		) {
			throw new InsecureConnectionException("Cannot use an insecure URL for secure connections");
		}

		try {
			// The default hostname verifier is set explicitly only when the insecure flag is on
			// and the URL is https. In every other case openConnection is used with its defaults.
			if (   Model.getInstance().getContext().getResources().getBoolean(R.bool.ALLOW_INSECURE_CONNECTION)
				&& url.getProtocol().equalsIgnoreCase("https")
			) {
				// Verify the host name against the server certificate
				HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
			    HttpsURLConnection secureUrlConn = (HttpsURLConnection) url.openConnection();
		        secureUrlConn.setHostnameVerifier(hv);

				urlConnection = secureUrlConn;
			} else {
				urlConnection = (HttpURLConnection) url.openConnection();
			}

			urlConnection.setReadTimeout(getReadTimeout());
			// On retries this asks that the connection not be kept alive, so the next attempt does
			// not rely on a reused connection.
			if(retryCount > 0) {
				urlConnection.setRequestProperty("Connection", "close");
			}
			// The connect and read timeouts come from getConnectTimeout and getReadTimeout.
			urlConnection.setConnectTimeout(getConnectTimeout());
			urlConnection.setRequestMethod(this.getRequestMethod());

			// Add Auth
			if (requiresAuth()) {
				// The token is sent exactly as stored, with no scheme prefix added here.
				urlConnection.addRequestProperty("Authorization", token);
				urlConnection.addRequestProperty("X-Device-ID", deviceId);
			}

			// Override
			configureConnection(urlConnection);

			// Request Body
			if (binaryRequestBody != null) {
				urlConnection.setDoOutput(true);
				// The fixed length equals the body's byte count, so exactly those bytes must be
				// written in sendRequest.
				urlConnection.setFixedLengthStreamingMode(binaryRequestBody.length);
			}

			return urlConnection;
		} catch (IOException ioe) {
			// On an I/O error while setting up, the half-built connection is released before the
			// exception is rethrown to executeRequest.
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
			throw ioe;
		}
	}

	/*-----------------------------------------------------------
	 * HTTP - Send Request & Parse Response
	 *-----------------------------------------------------------*/

	private void closeOutput(OutputStream outputStream) {
		// Errors on close are only logged, so the exception that caused the close is the one that
		// propagates.
		try {
			if (outputStream != null) {
				outputStream.close();
			}
		} catch(IOException ioe) {
			CCAndroidLog.d(Model.getInstance().getContext(),getLogTag(), "closeOutput: " + ioe.toString());
		}
	}

	private void sendRequest(HttpURLConnection conn, byte[] binaryRequestBody) throws IOException
	{
		OutputStream out = null;

		// Connects first; the body, if any, is then written and the stream flushed and closed
		// before the status is read.
		conn.connect();

		// Send request body if exists
		try {
			if (binaryRequestBody != null) {
				out = new BufferedOutputStream(conn.getOutputStream());
				out.write(binaryRequestBody);
				out.flush();
				out.close();
			}
		} catch (IOException e) {
			// The stream is closed on a write failure; the exception is rethrown so EOF can still
			// trigger a retry.
			closeOutput(out);
			throw e;
		}
	}

    /**
     * Public so subclasses can read more from the connection while keeping the same status
     * mapping.
     */
    public ResponseCode parseResponseCode(HttpURLConnection urlConnection) throws IOException, JSONException {
		// Task is Cancelled - just return null
		if (isCancelled()) {
			return null;
		}

		// An EOFException from getResponseCode is rethrown so that the request can be retried.
		// Other errors are logged and -1 maps to FAILURE.
		int responseCode = -1;
		try {
			responseCode = urlConnection.getResponseCode();
		} catch(EOFException eofe) {
			throw eofe;
		} catch(Exception e) {
			CCAndroidLog.DEBUG_LOG(e.getMessage());
		}
		return mapResponseCode(responseCode);
	}

    /**
     * Only 200, 401 and 426 have their own codes. Every other status maps to FAILURE, including
     * 2xx codes other than 200 such as 204 and 201.
     */
    public ResponseCode mapResponseCode(int responseCode) {
		ResponseCode code;

		switch(responseCode) {
			case HttpURLConnection.HTTP_OK:
				code = ResponseCode.SUCCESS;
				break;

			case HttpURLConnection.HTTP_UNAUTHORIZED:
				code = ResponseCode.AUTH_FAILURE;
				break;

			case 426: // Upgrade Required
				code = ResponseCode.UPGRADE_REQUIRED;
				break;

			default:
				code = ResponseCode.FAILURE;
		}

		return code;
	}

}
