package com.fenvotor.android.data;

import android.content.Context;
import android.content.res.Resources;

/**
 * The Enum ResponseCode represents the code as well as text response from asynchronous
 * requests.
 */
public enum ResponseCode {
	
	/** The null. */
	NULL,
	
	/** The success. */
	SUCCESS,
	
	/** The network failure. */
	NETWORK_FAILURE,
	
	/** The authorization failure. */
	AUTH_FAILURE,
	
	/** The refresh failure. */
	REFRESH_FAILURE,
	
	/** The edit failure. */
	EDIT_FAILURE,
	
	/** The delete failure. */
	DELETE_FAILURE,
	
	/** The aborted. */
	ABORTED,

	/** The camera not found. */
	CAMERA_NOT_FOUND,
	
	/** The not connected reboot. */
	NOT_CONNECTED_REBOOT,
	
	/** The over viewing limit. */
	OVER_VIEWING_LIMIT,
	
	/** The stream connecting. */
	STREAM_CONNECTING,
	
	/** The stream retry. */
	STREAM_RETRY,
	
	/** The stream error. */
	STREAM_ERROR,
	
	/** The stream timeout. */
	STREAM_TIMEOUT,
	
	/** The playback stopped. */
	PLAYBACK_STOPPED,
	
	/** The login invalid. */
	LOGIN_INVALID,
	
	/** The login failure. */
	LOGIN_FAILURE,
	
	/** The login failure, host not found. */
	LOGIN_FAILURE_HOST_NOT_FOUND,
	
	/** The logout failure. */
	LOGOUT_FAILURE,
	
	/** The upgrade required. */
	UPGRADE_REQUIRED,
	
	/**The Capture Mode Firmware Upgrade Needed */
	CAPTURE_MODE_FIRMWARE_UPGRADE_REQUIRED,

	/** The failure. */
	FAILURE,
	
	/** The insecure connection. */
	INSECURE_CONNECTION,
	
	/** The image not found. */
	IMAGE_NOT_FOUND,
	
	/** The bad gateway (502). */
	BAD_GATEWAY,
	
	/** The gateway timeout (504). */
	GATEWAY_TIMEOUT,
	
	/** The camera configuration authentication failure */
	CONFIG_AUTH_FAILURE,
	
	//Errors specific to user registration, for example
	USER_REGISTRATION_FAILURE,
	USER_REGISTRATION_USERNAME_IN_USE,
	USER_REGISTRATION_EMAIL_IN_USE,
	WEAK_PASSWORD,
	CAMERA_IN_USE,
	STREAMING_BEGAN,
	
	/** The streaming progress. */
	STREAMING_PROGRESS,

	/** The limit was reached. */
	LIMIT_REACHED,

	/** The bad request. */
	BAD_REQUEST,
	
	/** Max retries reached. */
	MAX_RETRIES_REACHED,

	/** The video timeline cannot be prepared. */
	PREPARE_REQUEST_FAILED,

	/** The user was not found. */
	USER_NOT_FOUND,

	/** The nas is in use. */
	NAS_IN_USE,

	/** Requires MFA. */
	REQUIRES_MFA
	;

	private ResponseCode() {
	}

	/**
	 * Gets the code's internationalized label.
	 *
	 * @param context the context
	 * @return the label
	 */
	public String getLabel(Context context) {
		if (context != null) {
			Resources resources=context.getResources();
			// The string resource name must equal the constant name, so renaming a constant
			// silently drops its translated label.
			int res_id=resources.getIdentifier(this.name(), "string", context.getPackageName());
			if (res_id != 0) {
				return resources.getString(res_id);
			}
		}
		// Falls back to the constant name when there is no context or no matching resource, so the
		// result is never null.
		return this.name();
	}
}
