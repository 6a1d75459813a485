/*
 * Holds the user email list; the getter creates an empty list when the field is null, so callers
 * never receive null.
 */
package com.fenvotor.android.data.user;

import com.fenvotor.android.data.DataResponse;

import java.util.ArrayList;
import java.util.List;

public class GetUserEmailsDataResponse extends DataResponse {
    public List<String> userEmails = null;

    public List<String> getUserEmails() {
		if (userEmails == null) {
			userEmails = new ArrayList<String>();
		}
		return userEmails;
    }

	public void setUserEmails(List<String> userEmails) {
		this.userEmails = userEmails;
	}
	
}
