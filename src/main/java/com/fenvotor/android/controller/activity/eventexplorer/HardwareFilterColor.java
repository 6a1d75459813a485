/*
 * Fetches a JSON document over HTTP GET on a background thread and turns its two detector maps
 * into filter options held in shared static lists. doInBackground returns the response body, or an
 * empty string when the status isn't 200 or the request fails. onPostExecute then runs on the main
 * thread and parses that string. It appends one CloudAiFilterOption per nested object under
 * "detectors" to CommonMethods.hardwareFilterOption, and one per nested object under
 * "classifications" to CommonMethods.cloudAiFilterOptions; nothing here clears those lists before
 * appending.
 */
package com.fenvotor.android.controller.activity.eventexplorer;

import android.os.AsyncTask;
import android.util.Log;

import com.fenvotor.android.controller.activity.util.CommonMethods;
import com.fenvotor.android.obfuscation.sliders.CloudAiFilterOption;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.IOException;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class HardwareFilterColor extends AsyncTask<String, Void, String> {

    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public String doInBackground(String... urls) {
        // Stays empty unless a 200 body is read, so failures reach onPostExecute as an empty
        // string rather than null.
        StringBuilder result = new StringBuilder();

        HttpClient client = new DefaultHttpClient();
        try {
            // Only the first URL passed to execute is used.
            HttpGet get = new HttpGet(urls[0]);

            get.setHeader("Content-Type", "Application/json");

            HttpResponse response = client.execute(get);
            int statusCode = response.getStatusLine().getStatusCode();
            Log.e("statusCode=>", "" + statusCode);
            if (statusCode == 200) {
                result.append(EntityUtils.toString(response.getEntity()));
            } else {
                // Non-200 bodies are drained so the connection is released before shutdown.
                EntityUtils.consume(response.getEntity());
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on success and failure alike, closing the client's connections.
            client.getConnectionManager().shutdown();
        }
        return result.toString();
    }

    @Override
    public void onPostExecute(String s) {
        // An empty or non-JSON body makes the constructor below throw JSONException, which the
        // catch logs, so no options are added.
        if (s != null) {
            JSONObject json = null;
            try {
                json = new JSONObject(s);
                String aiFilterName;
                String aiFilterColor;
                if (json.has("detectors") && !json.isNull("detectors")) {

                    JSONObject jsonHardware = json.getJSONObject("detectors");

                    Iterator<?> keys = jsonHardware.keys();
                    while (keys.hasNext()) {
                        String objectKey = (String) keys.next();
                        // Entries whose value isn't an object are skipped. For
                        // {"person":{"color":"c1"}} this adds an option named person with color
                        // c1; an object without "color" makes getString throw, which stops parsing
                        // all remaining entries, classifications included.
                        if (jsonHardware.get(objectKey) instanceof JSONObject) {
                            JSONObject detectorsDetailsData = jsonHardware.getJSONObject(objectKey);
                            Log.e("jsonHardware", objectKey + "=>" + detectorsDetailsData);
                            aiFilterColor = detectorsDetailsData.getString("color");
                            aiFilterName = objectKey;

                            CloudAiFilterOption cloudAiFilterOption = new CloudAiFilterOption(aiFilterName, aiFilterColor);

                            CommonMethods.hardwareFilterOption.add(cloudAiFilterOption);
                        }
                    }
                }


                // Same walk as above but results go to the cloud AI list; a JSONException in the
                // detectors loop means this block is never reached.
                if (json.has("classifications") && !json.isNull("classifications")) {

                    JSONObject jsonHardware1 = json.getJSONObject("classifications");

                    Iterator<?> keys = jsonHardware1.keys();
                    while (keys.hasNext()) {
                        String objectKey = (String) keys.next();
                        if (jsonHardware1.get(objectKey) instanceof JSONObject) {
                            JSONObject detectorsDetailsData = jsonHardware1.getJSONObject(objectKey);
                            Log.e("jsonHardware1", objectKey + "=>" + detectorsDetailsData);
                            aiFilterColor = detectorsDetailsData.getString("color");
                            aiFilterName = objectKey;

                            CloudAiFilterOption cloudAiFilterOption = new CloudAiFilterOption(aiFilterName, aiFilterColor);

                            CommonMethods.cloudAiFilterOptions.add(cloudAiFilterOption);
                        }
                    }
                }


            } catch (JSONException e) {
                Log.e("jsonHardware", "error=>" + e.getMessage());
                e.printStackTrace();
            }


        }
    }
}
