/*
 * Holds the map of values from a user profile request. The constructor's map replaces the empty
 * default, even when the map passed in is null.
 */
package com.fenvotor.android.data.user;

import com.fenvotor.android.data.DataResponse;

import java.util.HashMap;

public class UserProfileDataResponse extends DataResponse {

    public HashMap<String, Object> requestMap = new HashMap<String, Object>();

    public HashMap<String, Object> getRequestMap() {
        return requestMap;
    }

    public UserProfileDataResponse(HashMap<String, Object> requestMap) {
        this.requestMap = requestMap;
    }
}
