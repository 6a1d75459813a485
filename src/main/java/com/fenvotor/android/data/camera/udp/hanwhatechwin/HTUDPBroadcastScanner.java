/*
 * Discovery scanner for one camera family that sets its own default login credentials on the
 * shared UDP broadcast scanner in the constructor, and publishes the scan mode byte and the
 * discover and listen port numbers as constants.
 */
package com.fenvotor.android.data.camera.udp.hanwhatechwin;

import com.fenvotor.android.data.camera.udp.UDPBroadcastScanner;

public class HTUDPBroadcastScanner extends UDPBroadcastScanner {
	
	public static final String DEFAULT_HT_USERNAME = "admin";
	public static final String DEFAULT_HT_PASSWORD = "4321";
	public static String getAdminUsername () {
		return DEFAULT_HT_USERNAME;
	}
	public static final byte BROADCAST_SCAN_MODE = (byte)0x01;
	public static final int DEFAULT_HT_DISCOVER_PORT = 7701;
	public static final int DEFAULT_HT_LISTEN_PORT = 7711;
	
	public HTUDPBroadcastScanner () {
		super();
		defaultUsername = DEFAULT_HT_USERNAME;
		defaultPassword = DEFAULT_HT_PASSWORD;
	}
}
