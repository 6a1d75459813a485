/*
 * Fetches a list of timezones from a server in the background and hands it to the UserModel on the
 * UI thread. fetchTimezones first checks connectivity, then downloads version.xml and passes its
 * stream to readXMLFiles. readXMLFiles compares the version advertised for timezones.xml with the
 * one stored in shared preferences, and re-downloads that file into app storage only when it is
 * newer or when CCUtils reports debug mode. The local copy is then parsed into CCTimezone objects
 * added to the response. openConnectionForUrl serves both downloads and records HTTP failures as
 * response codes, returning null instead of a connection.
 */
package com.fenvotor.android.data.user.xml;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.data.ResponseCode;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.user.CCTimezone;
import com.fenvotor.android.model.user.UserModel;
import com.fenvotor.android.utilities.CCUserDefaults;
import com.fenvotor.android.utilities.CCUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class GetTimezoneXMLDataTask extends AsyncTask<Void, Void, GetTimezoneXMLDataResponse> {

    /**
     * Set only by the one-argument constructor; onPostExecute delivers the result to it, and
     * context and resources are taken from it for file storage, preferences, URLs and
     * configuration values.
     */
    public UserModel userModel = null;
    public Context context = null;
    public Resources resources = null;

    public GetTimezoneXMLDataTask(UserModel userModel) {
        this.userModel = userModel;
        this.context = userModel.getContext();
        this.resources = context.getResources();
    }

    /**
     * Leaves userModel, context and resources null; they have to be assigned before the task runs,
     * because fetchTimezones and onPostExecute dereference them.
     */
    public GetTimezoneXMLDataTask() {
    }

    @Override
    public GetTimezoneXMLDataResponse doInBackground(Void... params) {
        return fetchTimezones();
    }

    @Override
    public void onPostExecute(GetTimezoneXMLDataResponse response) {
        // Skips delivery once the task is cancelled, which also covers the null that
        // fetchTimezones returns when it notices cancellation.
        if (!this.isCancelled()) {
            userModel.processGetTimezonesResponse(response);
        }
    }

    /**
     * Runs on the background thread and returns null if cancelled midway. Otherwise the response
     * code comes from the first failure: NETWORK_FAILURE without an active network, a code set by
     * openConnectionForUrl, REFRESH_FAILURE on an exception here, or BAD_REQUEST from
     * readXMLFiles. When nothing fails, the code is SUCCESS and the response holds the parsed
     * timezones.
     */
    public GetTimezoneXMLDataResponse fetchTimezones() {
        GetTimezoneXMLDataResponse response = new GetTimezoneXMLDataResponse();

        // check if internet connection is available
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            String targetURL = null;
            HttpURLConnection urlConnection = null;
            InputStream inputStream = null;

            try {
                // The URL format resource is filled with the host name to get the directory that
                // holds both version.xml and timezones.xml.
                String urlPrefixRoot = String.format(resources.getString(R.string.api_url_user_xml_url), resources.getString(R.string.api_url_host_name));

                targetURL = urlPrefixRoot + "version.xml";
                urlConnection = openConnectionForUrl(targetURL, response);
                if (isCancelled()) {
                    return null;
                }
                if (urlConnection != null) {
                    inputStream = urlConnection.getInputStream();
                }
                else {
                    // openConnectionForUrl has already stored the reason, such as an insecure URL
                    // or a non-200 status, in the response.
                    return response;
                }

                // Set before parsing so that readXMLFiles only has to overwrite it on failure; a
                // failed timezones.xml request there replaces it with that request's code.
                response.setResponseCode(ResponseCode.SUCCESS);
                readXMLFiles(inputStream, response);
                if (isCancelled()) {
                    return null;
                }
            }
            catch (Exception e) {
                CCAndroidLog.d(context, GetTimezoneXMLDataTask.class.getSimpleName(), e.toString());
                // Covers I/O errors from connecting or reading version.xml, such as timeouts or a
                // malformed URL.
                response.setResponseCode(ResponseCode.REFRESH_FAILURE);
            }
            finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    }
                    catch (IOException e) {
                        // whatever
                    }
                }
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }
        else {
            response.setResponseCode(ResponseCode.NETWORK_FAILURE);
        }
        return response;
    }

    /**
     * Reads the version index from inputStream, refreshes the cached timezones.xml if needed, then
     * parses the cached copy into response. Any exception sets BAD_REQUEST and leaves the timezone
     * list empty. That includes a missing version entry, where XPath yields an empty string that
     * parseInt rejects, and a missing cache file.
     */
    private void readXMLFiles(InputStream inputStream, GetTimezoneXMLDataResponse response) {
        FileOutputStream outputStream = null;
        InputStream fis = null;
        HttpURLConnection urlConnection = null;
        InputStream inputStream2 = null;

        // The cache sits in the app's private files directory and persists between runs, so the
        // download can be skipped while the version is unchanged.
        File fileObj = new File(context.getFilesDir(), "user_timezones.xml");

        try {
            XPath xPath = XPathFactory.newInstance().newXPath();
            InputSource inputSource = new InputSource(inputStream);

            // Defaults to 0 when no version has been stored yet, so the first run downloads
            // whenever the server version is positive. For example, stored 0 and advertised 3
            // downloads; stored 3 and advertised 3 reuses the cache.
            int iVersionStored = (int) CCUserDefaults.INSTANCE.getObjectForKey(resources.getString(R.string.shared_preference_key), "user_timezones_version", 0);
            int iVersionNew = Integer.parseInt((String) xPath.evaluate("/versions/file[name = 'timezones.xml']/version/text()", inputSource, XPathConstants.STRING));

            // Debug mode forces a download on every run regardless of the stored version.
            if (CCUtils.INSTANCE.IS_DEBUG() || iVersionStored < iVersionNew) {
                String urlPrefixRoot = String.format(resources.getString(R.string.api_url_user_xml_url), resources.getString(R.string.api_url_host_name));
                String targetURL = null;

                targetURL = urlPrefixRoot + "timezones.xml";
                urlConnection = openConnectionForUrl(targetURL, response);
                if (!isCancelled() && urlConnection != null) {
                    inputStream2 = urlConnection.getInputStream();

                    byte[] buffer = new byte[4096];
                    int bytesRead = 0;

                    outputStream = new FileOutputStream(fileObj);
                    while ((bytesRead = inputStream2.read(buffer)) != -1) {
                        if (bytesRead > 0) {
                            outputStream.write(buffer, 0, bytesRead);
                        }
                    }
                    // Closed here so the written bytes are on disk before the same file is
                    // reopened for parsing below; the second close in finally then has no further
                    // effect.
                    outputStream.close();

                    if (!isCancelled()) {
                        // The new version is stored only after the whole file was written, so a
                        // download that throws or is cancelled is retried on the next run.
                        CCUserDefaults.INSTANCE.setObjectForKey(resources.getString(R.string.shared_preference_key), "user_timezones_version", iVersionNew);
                    } else {
                        return;
                    }
                }
                else {
                    // Reached on cancellation or when openConnectionForUrl already set an error
                    // code; the cache is then not parsed and no timezones are returned.
                    return;
                }
            }

            fis = new FileInputStream(fileObj);

            // parse the stored timezones file
            xPath = XPathFactory.newInstance().newXPath();
            inputSource = new InputSource(fis);

            List<CCTimezone> timezones = new ArrayList<>();
            CCTimezone tempTimezone = null;

            // Each /timezones/timezone element yields one CCTimezone from its name and value child
            // texts; a missing child gives an empty string.
            NodeList nodes = (NodeList) xPath.evaluate("/timezones/timezone", inputSource, XPathConstants.NODESET);
            for (int iter = 0; iter < nodes.getLength(); iter++) {
                tempTimezone = new CCTimezone();
                tempTimezone.name = (String) xPath.evaluate("name", nodes.item(iter), XPathConstants.STRING);
                tempTimezone.value = (String) xPath.evaluate("value", nodes.item(iter), XPathConstants.STRING);

                // Every child element of map becomes one entry keyed by its element name; for
                // example, <map><a>X</a></map> calls setManufacturerValue("a", "X").
                NodeList mapNodes = (NodeList) xPath.evaluate("map/*", nodes.item(iter), XPathConstants.NODESET);
                for (int mapIter = 0; mapIter < mapNodes.getLength(); mapIter++) {
                    tempTimezone.setManufacturerValue(mapNodes.item(mapIter).getNodeName(), mapNodes.item(mapIter).getTextContent());
                }
                timezones.add(tempTimezone);
            }
            response.addTimezones(timezones);
        }
        catch (Exception e) {
            CCAndroidLog.d(context, GetTimezoneXMLDataTask.class.getSimpleName(), e.toString());
            response.setResponseCode(ResponseCode.BAD_REQUEST);
        }
        finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                }
                catch (Exception e) {
                    // whatever
                }
            }
            if (inputStream2 != null) {
                try {
                    inputStream2.close();
                }
                catch (Exception e) {
                    // whatever
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                }
                catch (Exception e) {
                    // whatever
                }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Opens a GET connection and returns it only when the server answers 200, leaving the caller
     * to read and disconnect it. Otherwise it returns null, in most cases after writing a matching
     * code into response; cancellation returns null without a code. I/O errors propagate to the
     * caller.
     */
    private HttpURLConnection openConnectionForUrl(String targetURL, GetTimezoneXMLDataResponse response) throws IOException {
        HttpURLConnection urlConnection = null;
        int responseCode = -1;

        URL url = new URL(targetURL);

        // do not allow insecure connections, check at the beginning
        if (url.getProtocol().equalsIgnoreCase("http") && !context.getResources().getBoolean(R.bool.ALLOW_INSECURE_CONNECTION)) {
            response.setResponseCode(ResponseCode.INSECURE_CONNECTION);
            return null;
        }

        // With the flag set, https connections get an explicit verifier that delegates each check
        // to the platform's default hostname verifier.
        if (context.getResources().getBoolean(R.bool.ALLOW_INSECURE_CONNECTION) && url.getProtocol().equalsIgnoreCase("https")) {
            HostnameVerifier hostnameVerifier = new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                }
            };

            HttpsURLConnection httpsURLConnection = (HttpsURLConnection) url.openConnection();
            httpsURLConnection.setHostnameVerifier(hostnameVerifier);
            urlConnection = httpsURLConnection;
        }
        else {
            urlConnection = (HttpURLConnection) url.openConnection();
        }

        // The read timeout comes from a resource; the connect timeout is fixed at 15000 ms, i.e.
        // 15 seconds.
        urlConnection.setReadTimeout(context.getResources().getInteger(R.integer.GET_CAMERA_READ_TIMEOUT));
        urlConnection.setConnectTimeout(15000);
        urlConnection.setRequestMethod("GET");
        urlConnection.connect();

        // connect() can block up to the connect timeout, so cancellation is checked afterwards and
        // the connection is dropped.
        if (isCancelled()) {
            urlConnection.disconnect();
            return null;
        }

        responseCode = urlConnection.getResponseCode();
        // Non-200 connections are dropped here because only a 200 connection is handed back to the
        // caller.
        if (responseCode != HttpURLConnection.HTTP_OK) {
            urlConnection.disconnect();
        }

        // get response code back, most likely 401 (auth), 200 (success)
        switch (responseCode) {
            case HttpURLConnection.HTTP_OK:
                return urlConnection;
            case 426:
                response.setResponseCode(ResponseCode.UPGRADE_REQUIRED);
                return null;
            case HttpURLConnection.HTTP_UNAUTHORIZED:
                response.setResponseCode(ResponseCode.AUTH_FAILURE);
                return null;
            default:
                response.setResponseCode(ResponseCode.REFRESH_FAILURE);
                return null;
        }
    }

}
