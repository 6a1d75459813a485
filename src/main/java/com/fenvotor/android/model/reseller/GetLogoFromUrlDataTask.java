/*
 * Downloads a logo image over HTTPS off the main thread and hands it to a ResellerInfoModel.
 * doInBackground fetches and decodes the URL given at construction into a response with a response
 * code. onPostExecute then passes any decoded bitmap to the model's setLogoImage, which stores and
 * announces it.
 */
package com.fenvotor.android.model.reseller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.data.ResponseCode;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class GetLogoFromUrlDataTask extends AsyncTask<Void, Void, GetLogoFromUrlDataResponse> {
	public static final String TAG = "GetLogoFromUrlDataTask";
	public ResellerInfoModel resellerModel;
	public String logoUrl;
	public Bitmap logoBitmap;
	public Context mContext;

	public GetLogoFromUrlDataTask() {
	}

	public GetLogoFromUrlDataTask(Context context, String url, ResellerInfoModel resellerModel) {
	    this();
	    this.logoUrl = url;
	    this.resellerModel = resellerModel;
		mContext = context;
	}

	@Override
	public GetLogoFromUrlDataResponse doInBackground(Void... voids) {
		
		// The response starts with the requested URL and whatever bitmap the field holds, which is
		// null unless set earlier, so early returns still report the URL.
		GetLogoFromUrlDataResponse responseObject = new GetLogoFromUrlDataResponse(logoUrl, logoBitmap);


		HttpsURLConnection httpsUrlConnection = null;
		InputStream inputStream = null;
		try {
			// set up the connection
			URL url = new URL(logoUrl);
			// Because of the cast, only an https URL can be opened here; a malformed URL throws an
			// IOException and is handled by the catch below.
			httpsUrlConnection = (HttpsURLConnection)url.openConnection();
			httpsUrlConnection.setDoInput(true);

			// get the response code - blocking
			httpsUrlConnection.connect();

			int responseCode = httpsUrlConnection.getResponseCode();

			if (responseCode != HttpURLConnection.HTTP_OK) {

				// 426 is the HTTP Upgrade Required status and gets its own code; any other status
				// except 200 is reported as a plain failure.
				if (responseCode == 426) {
					responseObject.setResponseCode(ResponseCode.UPGRADE_REQUIRED);
				} else {
					responseObject.setResponseCode(ResponseCode.FAILURE);
				}

				return responseObject;
			}

			inputStream = httpsUrlConnection.getInputStream();

			// decode the logo image from the response
			logoBitmap = BitmapFactory.decodeStream(inputStream);

			// fill in the response object
			responseObject.setLogoBitmap(logoBitmap);
			responseObject.setLogoUrl(logoUrl);
			
		} catch (IOException e) {
			// An I/O failure is logged and reported as a failure; the response keeps the bitmap it was built with.
			if (e.getMessage() != null) { CCAndroidLog.d(mContext, TAG,  e.getMessage());}
			responseObject.setResponseCode(ResponseCode.FAILURE);
			return responseObject;
		} finally {
			// The finally block runs on every return path, so the stream and connection are closed
			// after success, an error status or an I/O failure alike.
			if (inputStream != null) {
				try {
					inputStream.close();
					}
				catch (Exception t) {
					if (t.getMessage() != null) { CCAndroidLog.d(mContext, TAG,  t.getMessage());}
					}
			}
			if (httpsUrlConnection != null) {
				httpsUrlConnection.disconnect();
			}
		}

		// set the response code
		responseObject.setResponseCode(ResponseCode.SUCCESS);

		// return the response
		return responseObject;
	}

	@Override
	public void onPostExecute(GetLogoFromUrlDataResponse response) 
	{
		if (resellerModel != null && response != null && response.getLogoBitmap() != null) {
			resellerModel.setLogoImage(mContext, response.getLogoBitmap());
		}
	}
}
