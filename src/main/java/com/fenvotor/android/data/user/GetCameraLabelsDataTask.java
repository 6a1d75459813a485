/*
 * Fetches the user's camera labels with a GET and parses the reply body, a JSON array of label
 * objects, into a list stored on the response. parseResponseCode keeps the base class's code
 * unless parsing fails, in which case the code becomes FAILURE. If the task was not cancelled,
 * onPostExecute logs the code and, when the model is set, passes the response to the UserModel.
 */
package com.fenvotor.android.data.user;

import android.util.JsonReader;
import android.util.JsonToken;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.data.CCDataTask;
import com.fenvotor.android.data.DataResponse;
import com.fenvotor.android.data.ResponseCode;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.Model;
import com.fenvotor.android.model.camera.CameraLabel;
import com.fenvotor.android.model.user.UserModel;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONException;

public class GetCameraLabelsDataTask extends CCDataTask
{
    public static final String TAG = "GetCameraLabelsDataTask";

    @Override
    public DataResponse createDataResponse()
    {
        return new GetCameraLabelsDataResponse();
    }

    public UserModel userModel = null;

    public GetCameraLabelsDataTask(UserModel userModel)
    {
        // The retry limit is read through userModel, so userModel must be non-null at
        // construction.
        super(userModel.getContext().getResources().getInteger(R.integer.MAX_CONNECTION_RETRIES));
        this.userModel = userModel;
    }

    @Override
    public void onPostExecute(Object responseObj)
    {
        GetCameraLabelsDataResponse response = (GetCameraLabelsDataResponse) responseObj;

        if (!isCancelled())
        {
            CCAndroidLog.d(Model.getInstance().getContext(), TAG, "Response Code: " + response.getResponseCode().toString());
            if (userModel != null)
            {
                userModel.processGetCameraLabelsDataResponse(response);
            }
        }
    }

    /**
     * Throws ParseException if the body is not an array, or if any object element lacks a non-null
     * id or name. A single bad element fails the whole list, and nothing is then stored on the
     * response.
     */
    private void readCameraLabelsStream(InputStream stream) throws IOException, ParseException
    {
        JsonReader reader = new JsonReader(new InputStreamReader(stream, "UTF-8"));

        // Parse Camera Label objects
        ArrayList<CameraLabel> cameraLabelsList = new ArrayList<>();
        // One instance is reused for every element and copied into the list, so its fields carry
        // state from one loop pass to the next.
        CameraLabel cameraLabelObj = new CameraLabel();

        try
        {
            JsonToken nextToken = reader.peek();

            // Verify starting token is BEGIN_ARRAY
            if (nextToken == JsonToken.BEGIN_ARRAY)
            {
                // Begin JSON array
                reader.beginArray();

                // Parse camera label objects list
                while (reader.hasNext())
                {
                    nextToken = reader.peek();

                    if (nextToken == JsonToken.BEGIN_OBJECT)
                    {
                        // Begin JSON object
                        reader.beginObject();

                        while (reader.hasNext())
                        {
                            String name = reader.nextName();

                            // Null field values are skipped, so this object does not set that
                            // field.
                            if (reader.peek() != JsonToken.NULL)
                            {
                                if (name.equals(Model.getInstance().getContext().getString(R.string.json_field_camera_label_id)))
                                {
                                    String labelId = reader.nextString();

                                    cameraLabelObj.setLabelId(labelId);
                                }
                                else if (name.equals(Model.getInstance().getContext().getString(R.string.json_field_camera_label_name)))
                                {
                                    String labelName = reader.nextString();

                                    cameraLabelObj.setLabelName(labelName);
                                }
                                else
                                {
                                    reader.skipValue();
                                }
                            }
                            else
                            {
                                reader.skipValue();
                            }
                        }

                        // End JSON object reading
                        reader.endObject();

                        // Validate CameraLabel object
                        if (cameraLabelObj.getLabelId() == null || cameraLabelObj.getLabelName() == null)
                        {
                            throw new ParseException("Camera Label is invalid format", 0);
                        }

                        // Save CameraLabel in the list
                        cameraLabelsList.add((CameraLabel) cameraLabelObj.clone());
                        cameraLabelObj.clear();
                    }
                    else
                    {
                        // Elements that are not objects, such as a number or a null in the array,
                        // are skipped rather than failing the parse.
                        reader.skipValue();
                    }
                }

                // End JSON array reading
                reader.endArray();

                // Pass camera labels list
                (( GetCameraLabelsDataResponse ) response).setCameraLabels(cameraLabelsList);
            }
            else
            {
                throw new ParseException("Token is not BEGIN_ARRAY", 0);
            }
        }
        finally
        {
            // Unlike the add-label task, close errors are not caught here, so an exception thrown
            // by close replaces any exception thrown while parsing.
            reader.close();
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
        return "GET";
    }

    @Override
    public String getRequestUrl()
    {
        return String.format(Model.getInstance().getContext().getString(R.string.api_url_camera_labels), Model.getInstance().getContext().getString(R.string.api_url_host_name));
    }

    @Override
    public ResponseCode parseResponseCode(HttpURLConnection conn) throws IOException, JSONException
    {
        ResponseCode code = super.parseResponseCode(conn);

        // Read input stream
        InputStream inputStream = conn.getInputStream();

        // The stream is read whatever the base code is. For HTTP error statuses, HttpURLConnection
        // throws IOException from getInputStream, and that exception leaves this method.
        try
        {
            // Read camera labels stream
            readCameraLabelsStream(inputStream);
        }
        catch (ParseException pe)
        {
            // Only ParseException sets FAILURE; an IOException from reading propagates to the
            // caller.
            code = ResponseCode.FAILURE;
        }

        return code;
    }

}
