/*
 * Holds one Wi-Fi network reported for a camera: its SSID, its signal quality and its encryption
 * type. The three-argument constructor stores the encryption as an enum, while the JSON
 * constructor stores it as raw text, so a JSON-built instance has a null encryptType and a
 * hand-built one has a null encryptTypeString. Equality and hashing use only the SSID, the enum
 * type and the quality.
 */
package com.fenvotor.android.model.camera.wireless;

import com.fenvotor.android.model.Enums;
import com.fenvotor.android.utilities.CCJSON;

import org.json.JSONObject;

public class WirelessNetwork {

	/************************
	 * DATA MEMBERS
	 ***********************/

	public String ssid = null;
	/**
	 * Raw encryption text taken from JSON; it is not part of equals or hashCode, and no setter
	 * exists for it.
	 */
	public String encryptTypeString = null;
	public Enums.WirelessEncyptionType encryptType = null;
	public Integer quality = 0;


	/************************
	 * CONSTRUCTOR(S)
	 ***********************/

	public WirelessNetwork(String ssid, Enums.WirelessEncyptionType encryptType, Integer quality) {
		super();
		this.ssid = ssid;
		this.encryptType = encryptType;
		this.quality = quality;
	}
	
	/**
	 * Leaves encryptType null, so callers that want the encryption must read encryptTypeString.
	 */
	public WirelessNetwork(JSONObject obj) {
		this.ssid = CCJSON.getString(obj, "ssid");
		this.encryptTypeString = CCJSON.getString(obj, "encryptType");
		this.quality = CCJSON.getInt(obj, "quality");
	}


	/************************
	 * OVERRIDE METHODS
	 ***********************/

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (WirelessNetwork.class != obj.getClass())
			return false;
		WirelessNetwork other = (WirelessNetwork) obj;
		if (ssid == null) {
			if (other.ssid != null)
				return false;
		} else if (!ssid.equals(other.ssid))
			return false;
		// Reference comparison is enough for enum constants, and it also treats two null types as
		// equal.
		if (encryptType != other.encryptType)
			return false;
		if (!quality.equals(other.quality))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hashes the same three fields that equals compares, so equal objects get equal hashes; a
		// null field contributes 0.
		result = prime * result + ((ssid == null) ? 0 : ssid.hashCode());
		result = prime * result
				+ ((encryptType == null) ? 0 : encryptType.hashCode());
		result = prime * result + ((quality == null) ? 0 : quality.hashCode());
		return result;
	}

	
	/************************
	 * GETTERS & SETTERS
	 ***********************/
	
	public Enums.WirelessEncyptionType getEncryptType() {
		return encryptType;
	}

	public String getEncryptTypeString() { return encryptTypeString; }

	public Integer getQuality() {
		return quality;
	}

	public String getSSID() {
		return ssid;
	}

	public void setEncryptType(Enums.WirelessEncyptionType encryptType) {
		this.encryptType = encryptType;
	}

	public void setQuality(Integer quality) {
		this.quality = quality;
	}

	public void setSSID(String ssid) {
		this.ssid = ssid;
	}





}
