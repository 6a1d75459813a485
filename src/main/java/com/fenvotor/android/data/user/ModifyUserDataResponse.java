/*
 * Carries a user data change's type and value alongside the response state inherited from
 * DataResponse, so the receiver can tell which edit a result belongs to.
 */
package com.fenvotor.android.data.user;

import com.fenvotor.android.data.DataResponse;
import com.fenvotor.android.data.user.ModifyUserDataTask.UserModificationType;

public class ModifyUserDataResponse extends DataResponse
{
	// ------------- MEMBERS ---------------------
	
	public UserModificationType modificationType = null;
	public String modificationValue = null;
	
	
	// ------------- CONSTRUCTORS ---------------------
	
	public ModifyUserDataResponse()
	{
		super();
	}
	
	
	/**
	 * Both values are stored as given; null is allowed, and it is what the no-argument constructor
	 * leaves.
	 */
	public ModifyUserDataResponse(UserModificationType modificationType, String modificationValue)
	{
		this();
		
		this.modificationType = modificationType;
		this.modificationValue = modificationValue;
	}
	
	
	// ------------- GET FUNCTIONS ---------------------	
	
	public UserModificationType getModificationType()
	{
		return modificationType;
	}
		
	public String getModificationValue()
	{
		return modificationValue;
	}
}
