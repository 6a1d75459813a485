/*
 * Routes app log messages to android.util.Log and decides on each call whether to write them.
 * Overloads that take a Context log a "CONTEXT ERROR" line when it is null and otherwise pass its
 * Resources on. Overloads that take Resources write a "RESOURCE ERROR" line whenever the resources
 * are null, and otherwise write only when CCUtils reports a debug build. Tag-only overloads take
 * the context from the Model singleton, and the DEBUG_LOG variants feed the error path under the
 * fixed tag DEBUG_LOG. log_d writes at info level and log_e at error level.
 */
package com.fenvotor.android;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.fenvotor.android.model.Model;
import com.fenvotor.android.utilities.CCUtils;

import java.util.Map;

/**
 * Android logger. Messages are only written in debug builds, except for the
 * context and resource error messages, which are always written.
 */

public class CCAndroidLog {

	public static void DEBUG_LOG(String s) {
		e("DEBUG_LOG", s);
	}
	
	/**
	 * String.format runs before any check, so a pattern that does not match its arguments throws
	 * before anything is written.
	 */
	public static void DEBUG_LOG(String message, Object... args) {
		e("DEBUG_LOG", String.format(message, args));
	}
	
	/**
	 * Writes one key:value line per entry in the map's iteration order; an empty map writes
	 * nothing.
	 */
	public static void DEBUG_LOG(Map<String, Object> params) {
		java.util.Iterator<String> it = params.keySet().iterator();
		while(it.hasNext()) {
			String key = it.next();
			e("DEBUG_LOG", key + ":" + params.get(key));
		}
	}

	public static void d(Resources res, String tag, String message) {
		if (res == null) {
			log_d(tag, "RESOURCE ERROR: " + message);
		} else {
			if (CCUtils.INSTANCE.IS_DEBUG()) {
				log_d(tag, message);
			}
		}
	}

	public static void d(Context context, String tag, String message) {
		if (context == null) {
			log_d(tag, "CONTEXT ERROR: " + message);
		} else {
			d(context.getResources(), tag, message);
		}
	}
	
	public static void d(String tag, String message) {
		d(Model.getInstance().getContext(),tag,message);
	}

	public static void log_d(String tag, String message) {
		Log.i(tag, message);
	}

	public static void e(Context c, String tag, String message) {
		if (c == null) {
			// A null context is reported through log_d, so it comes out at info level rather than
			// error.
			log_d(tag, "CONTEXT ERROR: " + message);
		} else {
			e(c.getResources(), tag, message);
		}
	}

	public static void e(Context c, String tag, String message, Throwable e) {
		if (c == null) {
			log_d(tag, "CONTEXT ERROR: " + message);
		} else {
			e(c.getResources(), tag, message, e);
		}
	}

	public static void e(Resources res, String tag, String message) {
		if (res == null) {
			log_e(tag, "RESOURCE ERROR: " + message, null);
		} else {
			if (CCUtils.INSTANCE.IS_DEBUG()) {
				log_e(tag, message, null);
			}
		}
	}

	public static void e(Resources res, String tag, String message, Throwable e) {
		if (res == null) {
			log_e(tag, "RESOURCE ERROR: " + message, e);
		} else {
			if (CCUtils.INSTANCE.IS_DEBUG()) {
				log_e(tag, message, e);
			}
		}
	}

	public static void e(String tag, String message) {
		e(Model.getInstance().getContext(),tag,message);
	}

	public static void e(String tag, String message, Throwable e) {
		e(Model.getInstance().getContext(),tag,message, e);
	}

	/**
	 * Chooses the Log.e overload so that a null throwable logs only the message.
	 */
	public static void log_e(String tag, String message, Throwable e) {
		if (e != null) {
			Log.e(tag, message, e);
		} else {
			Log.e(tag, message);
		}
	}


}
