/*
 * Sends a POST that creates a camera label with the given name, then reads the created label back
 * from the reply body. parseResponseCode keeps the base class's code, then parses the body as one
 * JSON object into a CameraLabel that it stores on the response; a parse failure turns the code
 * into FAILURE. When the task finishes and was not cancelled, onPostExecute logs the code and
 * hands the response to the UserModel.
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

import org.json.JSONException;
import org.json.JSONObject;

public class AddCameraLabelDataTask extends CCDataTask
{
    public static final String TAG = "AddCameraLabelsDataTask";

    @Override
    public DataResponse createDataResponse()
    {
        return new AddCameraLabelDataResponse();
    }

    public UserModel userModel = null;
    public String labelName = null;

    /**
     * The retry limit comes from the MAX_CONNECTION_RETRIES integer resource, read through
     * userModel, so userModel must be non-null here.
     */
    public AddCameraLabelDataTask(UserModel userModel, String labelName)
    {
        super(userModel.getContext().getResources().getInteger(R.integer.MAX_CONNECTION_RETRIES));
        this.userModel = userModel;
        this.labelName = labelName;
    }

    @Override
    public void onPostExecute(Object responseObj)
    {
        // If the object passed in is of any other type, this cast throws ClassCastException.
        AddCameraLabelDataResponse response = (AddCameraLabelDataResponse) responseObj;

        // A cancelled task delivers nothing to the model.
        if (!isCancelled())
        {
            CCAndroidLog.d(Model.getInstance().getContext(), TAG, "Response Code: " + response.getResponseCode().toString());

            userModel.processAddCameraLabelDataResponse(response);
        }
    }

    /**
     * Stores the parsed label on the inherited response field. It throws ParseException when the
     * body is not an object or lacks a non-null id or name, and IOException on read errors.
     */
    private void readCameraLabelStream(InputStream stream) throws IOException, ParseException
    {
        JsonReader reader = new JsonReader(new InputStreamReader(stream, "UTF-8"));

        // Parse CameraLabel object
        CameraLabel cameraLabelObj = new CameraLabel();

        try
        {
            JsonToken nextToken = reader.peek();

            // Verify starting token is BEGIN_OBJECT
            if (nextToken == JsonToken.BEGIN_OBJECT)
            {
                // Begin JSON object
                reader.beginObject();

                // Parse CameraLabel object fields
                while (reader.hasNext())
                {
                    String name = reader.nextName();

                    // A field whose value is JSON null is skipped, so the label keeps a null id or
                    // name and fails the check after the loop.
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
                            // Unknown fields are skipped as whole values, nested objects included,
                            // so extra server fields do not break parsing.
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
                    // Example: a body that carries only a name field reaches this point with a
                    // null id and fails here, and parseResponseCode turns that into FAILURE.
                    throw new ParseException("Camera Label is invalid format", 0);
                }

                // Save CameraLabel in the response
                ((AddCameraLabelDataResponse) response).setCameraLabel(cameraLabelObj);
            }
            else
            {
                throw new ParseException("Token is not BEGIN_OBJECT", 0);
            }
        }
        finally
        {
            try
            {
                // Close errors are only logged, so a ParseException or IOException from the body
                // still reaches the caller.
                reader.close();
            }
            catch (Exception e)
            {
                if (e.getMessage() != null)
                {
                    CCAndroidLog.d(Model.getInstance().getContext(), TAG, e.getMessage());
                }
            }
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
        return "POST";
    }

    @Override
    public byte[] getRequestBody() throws JSONException
    {
        JSONObject output = new JSONObject();

        // Build output json
        output.put(Model.getInstance().getContext().getString(R.string.key_camera_label_name), labelName);

        CCAndroidLog.d(Model.getInstance().getContext(), TAG, "Output: " + output.toString());

        // Return bytes
        return output.toString().getBytes();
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
            // Read camera label stream
            readCameraLabelStream(inputStream);
        }
        catch (ParseException pe)
        {
            // Only ParseException becomes a code; an IOException from reading propagates instead.
            code = ResponseCode.FAILURE;
        }

        return code;
    }
}
