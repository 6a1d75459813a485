package com.fenvotor.android.data.camera.udp.onvif;

import android.os.AsyncTask;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpEntityEnclosingRequestBase;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClientBuilder;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.IOException;

/**
 * Async task that sends an ONVIF GetDeviceInformation request to a device on a background thread
 * and hands the response (or null) back to the scanner.
 */
public class LocalConnectionDataTask extends AsyncTask<Void, Void, HttpResponse> {

    public static final String TAG = "LocalConnectionDataTask";
    public ONVIFUDPScanner scanner;
    public String ipAddress;


    public LocalConnectionDataTask(ONVIFUDPScanner scanner, String ipAddress) {

        this.scanner = scanner;
        this.ipAddress = ipAddress;
    }


    /**
     * postData builds its target from ipAddress alone, so the argument passed here never reaches
     * the request.
     */
    public HttpResponse postEmpty() {
        return this.postData("");
    }

    /**
     * ONVIF Get Device Information
     *
     * @param unused - not used
     *
     */
    @Override
    public HttpResponse doInBackground(Void... unused) {

        // Runs on the AsyncTask worker thread, so the blocking HTTP call stays off the UI thread.
        return this.postEmpty();

    }

    @Override
    public void onPostExecute(HttpResponse response) {

        // Runs on the UI thread. Both branches call handleResponse, because the scanner counts one
        // call per request and a failed request must still be counted.
        if (response != null) {
            scanner.handleResponse(response.toString(), ipAddress);
        }
        else {
            scanner.handleResponse(null, ipAddress);
        }

    }

    /**
     * Builds a new client for every call. The url parameter is not read. Any IOException leaves
     * the result null.
     */
    public HttpResponse postData(String url) {
        // create HttpClient
        CloseableHttpClient httpclient = HttpClientBuilder.create().build();

        // POST request to the device's ONVIF device service
        HttpPost httpPost = new HttpPost(String.format("http://%s/onvif/device_service", ipAddress));

        // SOAP GetDeviceInformation request
        String gd = "<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\"><s:Body xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><GetDeviceInformation xmlns=\"http://www.onvif.org/ver10/device/wsdl\"/></s:Body></s:Envelope>";

        HttpEntityEnclosingRequestBase request = httpPost;

        HttpResponse response = null;

        try {
            // An encoding failure here is an IOException, so the catch below also covers it.
            StringEntity se = new StringEntity(gd);
            request.setEntity(se);

            // execute the POST request
            response = httpclient.execute(httpPost);
            EntityUtils.consume(response.getEntity());
        }
        catch (IOException e) {
            // request failed; a null response is reported to the scanner
        }
        finally {
            try {
                httpclient.close();
            }
            catch (IOException e) {
                // nothing more to do once the client is done
            }
        }

        return response;
    }


}
