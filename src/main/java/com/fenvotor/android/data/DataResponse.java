/*
 * Holds a request's ResponseCode, which is ResponseCode.NULL until set. isSuccess is true only for
 * SUCCESS.
 */
package com.fenvotor.android.data;

public class DataResponse {

	public ResponseCode responseCode = ResponseCode.NULL;

	public ResponseCode getResponseCode() {
		return responseCode;
	}

	public boolean isSuccess() {
		return (responseCode == ResponseCode.SUCCESS);
	}

	public void setResponseCode(ResponseCode responseCode) {
		this.responseCode = responseCode;
	}

}
