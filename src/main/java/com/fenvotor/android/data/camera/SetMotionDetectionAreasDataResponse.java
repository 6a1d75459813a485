/*
 * Carries the camera hash and the motion-detection areas for a set-areas reply, in addition to the
 * fields inherited from DataResponse.
 */
package com.fenvotor.android.data.camera;

import com.fenvotor.android.data.DataResponse;
import com.fenvotor.android.model.camera.MotionDetectionArea;

import java.util.ArrayList;

public class SetMotionDetectionAreasDataResponse extends DataResponse 
{
	public String cameraHash = null;
	public ArrayList<MotionDetectionArea>  areas = null;
	
	public SetMotionDetectionAreasDataResponse()
	{
        super();
	}
	
	/**
	 * The list is stored by reference, so later changes to it show through the getter.
	 */
	public SetMotionDetectionAreasDataResponse(String cameraHash, ArrayList<MotionDetectionArea> areas)
	{
		this();
		this.cameraHash = cameraHash;
		this.areas  = areas;
	}

	public String getCameraHash() 
	{
		return cameraHash;
	}

	public ArrayList<MotionDetectionArea> getMotionDetectionAreas() 
	{
		return areas;
	}
}
