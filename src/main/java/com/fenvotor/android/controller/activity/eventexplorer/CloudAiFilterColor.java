/*
 * Runs as an AsyncTask in two steps: doInBackground downloads the body on a worker thread and
 * hands it, or an empty string, to onPostExecute, which parses it on the main thread. The XML is
 * converted to JSON with org.json's XML class before the entries are read. Results go only into
 * the shared list, and a parse failure is only logged.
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

/**
 * Fetches the cloud AI filter XML from the URL in urls[0] and adds one CloudAiFilterOption per
 * classifications/classification entry (its type and color) to CommonMethods.cloudAiFilterOptions.
 */
public class CloudAiFilterColor extends AsyncTask<String, Void, String> {

    @Override
    public String doInBackground(String... urls) {
        // Stays empty on a non-200 status or an IOException; parsing "" then fails quietly.
        StringBuilder result = new StringBuilder();
        HttpClient client = new DefaultHttpClient();
        try {
            HttpResponse response = client.execute(new HttpGet(urls[0]));
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode == 200) {
                result.append(EntityUtils.toString(response.getEntity()));
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Shut down in every case, whether the request worked, failed or threw.
            client.getConnectionManager().shutdown();
        }
        return result.toString();
    }

    @Override
    public void onPostExecute(String xml) {
        try {
            // Model.callCloudAiColor empties the list before this task runs.
            JSONObject classifications = XML.toJSONObject(xml).getJSONObject("classifications");
            // A single classification element comes out of the converter as an object, not an
            // array, so it is wrapped in a one-entry array; one element gives one option.
            JSONArray entries = classifications.optJSONArray("classification");
            if (entries == null) {
                entries = new JSONArray().put(classifications.getJSONObject("classification"));
            }
            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.getJSONObject(i);
                CommonMethods.cloudAiFilterOptions.add(new CloudAiFilterOption(entry.getString("type"), entry.getString("color")));
            }
        } catch (JSONException e) {
            Log.e("CloudAiFilterColor", "error=>" + e.getMessage());
        }
    }
}
