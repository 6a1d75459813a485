/*
 * Holds the result of one camera command request: on top of the inherited response code, it
 * carries the response text, an optional byte payload and a next-step number.
 */
package com.fenvotor.android.data.camera.management.camera_command_manager;

import com.fenvotor.android.data.DataResponse;

public class CameraCommandDataResponse extends DataResponse
{
    public String responseBody = null;
    public byte [] responseData = null;
    /**
     * Stays 0 unless set; CameraCommandDataTask copies its own nextStep in only when the status is
     * 200.
     */
    public int nextStep = 0;

    public CameraCommandDataResponse()
    {
        super();
    }

    public int getNextStep()
    {
        return nextStep;
    }

    public String getResponseBody()
    {
        return this.responseBody;
    }

    public byte [] getResponseData()
    {
        return this.responseData;
    }

    public void setNextStep(int nextStep)
    {
        this.nextStep = nextStep;
    }

    public void setResponseBody(String responseBody)
    {
        this.responseBody = responseBody;
    }

    public void setResponseData(byte [] responseData)
    {
        this.responseData = responseData;
    }
}
