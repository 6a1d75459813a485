package com.fenvotor.android.data.camera;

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
import com.fenvotor.android.model.camera.CameraModel;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

/**
 * Fetches a camera's local IP address from the API, using the camera type and token. The parsed
 * fields and the response reach cameraModel on the main thread.
 */
public class RetrieveIPAddressDataTask extends AsyncTask<Void, Void, RetrieveIPAddressDataResponse> {

  public static final String TAG = "RetrieveIPAddressDataTask";
  public CameraModel cameraModel = null;
  public Context context = null;
  public String cameraToken = null;
  public String cameraType = null;
  public Resources resources = null;
  public HashMap<String, Object> ipData = null;

  /**
   * Leaves every field null. The three-argument constructor must be used before the task runs.
   */
  public RetrieveIPAddressDataTask() { }

  /**
   * Initialize the task
   *
   * @param cameraModel The CameraModel the task works with
   * @param cameraToken The CameraToken of the camera to get IP Address for
   * @param cameraType The type of the camera
   */
  public RetrieveIPAddressDataTask(CameraModel cameraModel, String cameraToken, String cameraType) {
    this();

    this.cameraModel = cameraModel;
    this.cameraToken = cameraToken;
    this.cameraType = cameraType;
    context = cameraModel.getContext();
    resources = context.getResources();
  }

  @Override
  public void onPostExecute(RetrieveIPAddressDataResponse result) {
    // For a cancelled task AsyncTask calls onCancelled instead, so the null result from
    // fetchCameraIP never reaches this point.
    if (isCancelled() == false) {
      cameraModel.processRetrieveCameraIPResponse(result, ipData, cameraType);
    }
  }

  // the selected device type and the camera token are used to retrieve the current ip address;
  // the string, number and boolean values of the returned JSON object are stored in ipData
  private void getCameraIP(InputStream inStream, RetrieveIPAddressDataResponse ipListResp)
          throws IOException, ParseException {
    JsonReader reader = new JsonReader(new InputStreamReader(inStream, "UTF-8"));
    HashMap<String, Object> parsedObject = new HashMap<>();

    try {
      // The body must be a JSON object. Anything else throws ParseException, which fetchCameraIP
      // reports as REFRESH_FAILURE.
      if (reader.peek() != JsonToken.BEGIN_OBJECT) {
        throw new ParseException("Token is not BEGIN_OBJECT", 0);
      }

      reader.beginObject();
      while (reader.hasNext()) {
        String currName = reader.nextName();
        // Only scalar values are kept, all as strings: numbers as their text and booleans as
        // "true" or "false". Nested objects, arrays and nulls are skipped.
        if (reader.peek() == JsonToken.STRING || reader.peek() == JsonToken.NUMBER || reader.peek() == JsonToken.BOOLEAN) {
          String objVal = null;
          if (reader.peek() == JsonToken.BOOLEAN) {
            objVal = Boolean.valueOf(reader.nextBoolean()) ? "true": "false";
          }
          else {
            objVal = reader.nextString();
          }

          parsedObject.put(currName, objVal);
        }
        else {
          reader.skipValue();
        }
      }

      // ipData is replaced only after the whole object has parsed, so a parse error leaves the
      // earlier value in place.
      ipData = parsedObject;

    } finally {
      // Closing the reader also closes inStream. A close error is only logged.
      try {
        reader.close();
      }
      catch (IOException ex) {
        String msg = ex.getMessage();
        if (msg != null) {
          CCAndroidLog.d(context, TAG, msg);
        }
      }
    }
  }

  /**
   * Communicates with CC Cloud Server to retrieve current ip address for camera
   *
   * @return The response, or null if the task was cancelled
   */
  public RetrieveIPAddressDataResponse fetchCameraIP(){
    // A missing access token or device ID fails as AUTH_FAILURE without touching the network.
    String accessToken = IdentityManager.getAccessToken(context);
    String deviceId = IdentityManager.getDeviceId(context);
    RetrieveIPAddressDataResponse ipListResp = new RetrieveIPAddressDataResponse();
    ResponseCode respCode = ResponseCode.FAILURE;
    InputStream inStream = null;

    if (accessToken == null || deviceId == null) {
      respCode = ResponseCode.AUTH_FAILURE;
      ipListResp.setResponseCode(respCode);
      return ipListResp;
    }

    // check if the device has a network connection - bail if it does not
    // (this is for convenience, but would be handled below by the open connection, just with a long timeout period)
    ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
    if (networkInfo == null || !networkInfo.isConnected()) {
      respCode = ResponseCode.NETWORK_FAILURE;
      ipListResp.setResponseCode(respCode);
      return ipListResp;
    }

    HttpURLConnection conn = null;
    try {
      // set up the new http connection
      String urlPath = resources.getString(R.string.api_url_camera_local_ip);
      urlPath = String.format(urlPath, resources.getString(R.string.api_url_host_name), this.cameraType, this.cameraToken);
      URL url = new URL(urlPath);
      // A plain http URL is refused with INSECURE_CONNECTION unless ALLOW_INSECURE_CONNECTION is
      // set.
      final boolean notHttpAndInsecure = url.getProtocol().equalsIgnoreCase("http") && !context.getResources().getBoolean(R.bool.ALLOW_INSECURE_CONNECTION);
      if (notHttpAndInsecure) {
        respCode = ResponseCode.INSECURE_CONNECTION;
        ipListResp.setResponseCode(respCode);
        return ipListResp;
      }
      if (context.getResources().getBoolean(R.bool.ALLOW_INSECURE_CONNECTION) && url.getProtocol().equalsIgnoreCase("https")) {
        conn = (HttpsURLConnection) url.openConnection();
      }
      else {
        conn = (HttpURLConnection) url.openConnection();
      }
      conn.setReadTimeout(context.getResources().getInteger(R.integer.GET_CAMERA_READ_TIMEOUT));
      // Connect timeout is 15 000 ms, i.e. 15 s. The read timeout comes from
      // GET_CAMERA_READ_TIMEOUT.
      conn.setConnectTimeout(15000);
      conn.setRequestMethod("GET");
      conn.addRequestProperty("Authorization", accessToken);
      conn.addRequestProperty("X-Device-ID", deviceId);

      conn.connect();

      // exit if the task has been cancelled 
      if (isCancelled()) {
        return null;
      }

      // check response code and update responseCode if needed
      int code = conn.getResponseCode();
      // 401 maps to AUTH_FAILURE, 426 to UPGRADE_REQUIRED and every other non-200 code to
      // REFRESH_FAILURE. The body is not read and ipData is left unchanged.
      if (code != HttpURLConnection.HTTP_OK) {
        switch (code) {
          case HttpURLConnection.HTTP_UNAUTHORIZED:
            respCode = ResponseCode.AUTH_FAILURE;
            break;
          case 426:
            respCode = ResponseCode.UPGRADE_REQUIRED;
            break;
          default:
            respCode = ResponseCode.REFRESH_FAILURE;
            break;
        }

        ipListResp.setResponseCode(respCode);
        return ipListResp;
      }

      // read in the result
      inStream = conn.getInputStream();
      getCameraIP(inStream, ipListResp);

      conn.disconnect();

      // SUCCESS is set only after the body has parsed completely.
      respCode = ResponseCode.SUCCESS;

    }
    catch (Exception ex) {
      // Any exception, including a ParseException or a bad URL, becomes REFRESH_FAILURE.
      CCAndroidLog.d(context, TAG, ex.toString());
      respCode = ResponseCode.REFRESH_FAILURE;
    }
    finally {
      if (inStream != null) {
        try {
          inStream.close();
        } catch (IOException e) {
          CCAndroidLog.d(context, TAG, e.toString());
          // A failed close downgrades even a fully parsed result to REFRESH_FAILURE.
          respCode = ResponseCode.REFRESH_FAILURE;
        }
      }
      if (conn != null) {
        // Covers the early returns and exceptions. A second disconnect after the one on success
        // has no further effect.
        conn.disconnect();
      }
    }

    ipListResp.setResponseCode(respCode);
    return ipListResp;
  }

  @Override
  public RetrieveIPAddressDataResponse doInBackground(Void... params) {
    return fetchCameraIP();
  }

}
