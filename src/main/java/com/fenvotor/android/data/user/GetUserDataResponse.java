/*
 * Holds a user read from the API in one User instance created with the response; the setters write
 * into that instance, so a parser can fill the user through the response and a caller reads it
 * back with getUser.
 */
package com.fenvotor.android.data.user;

import com.fenvotor.android.data.DataResponse;
import com.fenvotor.android.model.Enums;
import com.fenvotor.android.model.user.User;

import java.util.HashMap;

public class GetUserDataResponse extends DataResponse
{
	/**
	 * Public and set at construction, so getUser returns a User unless this field is reassigned;
	 * the setters write into whichever User the field holds when they are called.
	 */
	public User user = new User();
	

	public GetUserDataResponse()
	{
		
	}
	
	public User getUser()
	{
		return user;
	}
	
	//// Convenience Methods
	public void setCRLiveStreamDescriptors(HashMap<String, Object> streams)
	{
		user.setCRLiveStreamDescriptors(streams);
	}

	public void setCameraLimit(int cameraLimit)
	{
		user.setCameraLimit(cameraLimit);
	}
	
	public void setCapabilities(HashMap<String, Object> capabilities)
	{
		user.setCapabilities(capabilities);
	}
	
	public void setEmail(String email)
	{
		user.setEmail(email);
	}
	
	public void setEmailOptIn(boolean emailOptIn)
	{
		user.setEmailOptIn(emailOptIn);
	}
	
	public void setLiveStreamDescriptors(HashMap<String, Object> streams)
	{
		user.setLiveStreamDescriptors(streams);
	}
	
	public void setMediaRecycle(boolean mediaRecycle)
	{
		user.setMediaRecycle(mediaRecycle);
	}
	
	public void setMediaRetention(long mediaRetention)
	{
		user.setMediaRetention(mediaRetention);
	}
	
	public void setName(String name)
	{
		user.setName(name);
	}
	
	public void setShardedUser(boolean isShardedUser)
	{
		user.setShardedUser(isShardedUser);
	}
	
	/**
	 * The argument, despite its name, is a StorageBuffer and goes to setStorageBuffer, not to
	 * setMediaRetention.
	 */
	public void setStorageBuffer(Enums.StorageBuffer mediaRetention)
	{
		user.setStorageBuffer(mediaRetention);
	}
	
	public void setSubuserType(Enums.SubuserType subuserType)
	{
		user.setSubuserType(subuserType);
	}
	
	public void setSupportEmail(String supportEmail)
	{
		user.setSupportEmail(supportEmail);
	}
	
	public void setSupportedCameras(HashMap<String, Boolean> supportedCameras)
	{
		user.setSupportedCameras(supportedCameras);
	}

	public void setSystemStatus(Enums.Status systemStatus)
	{
		user.setSystemStatus(systemStatus);
	}
	
	public void setTimezone(String timezone)
	{
		user.setTimezone(timezone);
	}
	
	public void setUsername(String username)
	{
		user.setUsername(username);
	}
}
