/*
 * Reads and writes the access token and the device id through CCUserDefaults, under a preference
 * name and keys taken from string resources. The token is cleared by storing null. The device id
 * is created on its first read as a random UUID and stored, so later reads return the same value.
 */
package com.fenvotor.android.data;

import android.content.Context;

import com.fenvotor.android.lib.R;
import com.fenvotor.android.utilities.CCUserDefaults;

import java.util.UUID;

public class IdentityManager {

	public static void clearAccessToken(Context ctx) {
		setAccessToken(ctx, null);
	}

	public static String getAccessToken(Context ctx) {
		if (ctx != null) {
			String prefKey = ctx.getResources().getString(R.string.key_prefs);
			String tokenKey = ctx.getResources().getString(R.string.key_token);
			return (String) CCUserDefaults.INSTANCE.getObjectForKey(prefKey, tokenKey, null);
		}
		// A null context gives an empty string rather than null, so a caller that checks only for
		// null treats it as present.
		return "";
	}

	public static String getDeviceId(Context ctx) {
		// Stays empty when the context is null, and nothing is stored in that case.
		String result = "";
		if (ctx != null) {
			String prefKey = ctx.getResources().getString(R.string.key_prefs);
			String tokenKey = ctx.getResources().getString(R.string.key_device_id);
			result = (String) CCUserDefaults.INSTANCE.getObjectForKey(prefKey, tokenKey, null);
			if (result == null) {
				// Generate and store a new device id
				CCUserDefaults.INSTANCE.setObjectForKey(prefKey, tokenKey, (result = UUID.randomUUID().toString()));
			}
		}
		return result;
	}

	public static void setAccessToken(Context ctx, String accessToken) {
		if (ctx != null) {
			String prefKey = ctx.getResources().getString(R.string.key_prefs);
			String tokenKey = ctx.getResources().getString(R.string.key_token);
			CCUserDefaults.INSTANCE.setObjectForKey(prefKey, tokenKey, accessToken);
		}
	}

}
