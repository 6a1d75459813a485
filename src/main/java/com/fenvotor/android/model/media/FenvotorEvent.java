/*
 * Models one media event setting: whether it is enabled, where media is stored, its quality,
 * record mode, capture mode and trigger names. Each nested enum renders its constants to wire
 * strings through getString, and the static stringTo...Enum parsers map such strings back,
 * ignoring case and falling back to a default on null or unmatched text. Instances start from the
 * field defaults and then take values from a storage location and flag, from a
 * CameraControlOutputMapper's keys, or from a JSON string. toJSON writes the same key names the
 * JSON constructor reads, and isValidEvent checks the resulting enums.
 */
package com.fenvotor.android.model.media;

import com.fenvotor.android.model.camera.CameraControlOutputMapper;
import com.fenvotor.android.utilities.CCUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are public and mutable; each constructor starts from the field initializers and
 * overwrites only what its input supplies.
 */
public class FenvotorEvent {

	/**
	 * QUALITY_UNKNOWN is the value for unset or unrecognized quality, and it fails isValidEvent
	 * when quality is checked.
	 */
	public static enum Quality {
		QUALITY_HD, 
		QUALITY_HIGH, 
		QUALITY_MEDIUM, 
		QUALITY_MOBILE, 
		
		QUALITY_HD_1080P, 
		QUALITY_HD_720P, 
		QUALITY_SD_4CIF, 
		QUALITY_SD_480P, 
		QUALITY_LOW_BANDWIDTH, 
		
		QUALITY_1280_1280, 
		QUALITY_2048_2048, 
		QUALITY_640_640, 
		QUALITY_3MP, 
		QUALITY_4MP, 
		
		QUALITY_UNKNOWN; 
		
		/**
		 * Returns the text stringToCameraQualityEnum accepts back; QUALITY_UNKNOWN reaches the
		 * default and yields "None Selected", which parses back to QUALITY_UNKNOWN.
		 */
		public String getString() {
			String result;
			switch (this) {
			case QUALITY_HD: result = "HD";
			break;
			case QUALITY_HIGH: result = "HIGH";
			break;
			case QUALITY_MEDIUM: result = "MEDIUM";
			break; 
			case QUALITY_MOBILE: result = "MOBILE";
			break; 
			case QUALITY_HD_1080P: result = "HD-1080P";
			break; 
			case QUALITY_HD_720P: result = "HD-720P";
			break;
			case QUALITY_SD_480P: result = "SD-480P";
			break; 
			case QUALITY_SD_4CIF: result = "4CIF";
			break; 
			case QUALITY_LOW_BANDWIDTH: result = "BANDWIDTH";
			break; 
			case QUALITY_1280_1280: result = "RES-1280x1280";
			break;
			case QUALITY_2048_2048: result = "RES-2048x2048";
			break;
			case QUALITY_640_640: result = "RES-640x640";
			break;
			case QUALITY_3MP: result = "3MP";
			break;
			case QUALITY_4MP: result = "4MP";
			break;
			default: result = "None Selected";
			}
			return result;
		}
		/**
		 * Only 4CIF and low bandwidth get their own labels, "Standard" and "Low Bandwidth"; every
		 * other constant reuses getString.
		 */
		public String localizedString() {
			String result;
			switch (this) {
			case QUALITY_SD_4CIF: result = "Standard";
			break;
			case QUALITY_LOW_BANDWIDTH: result = "Low Bandwidth";
			break;
			default: result = this.getString();
			}
			return result;
		}
	}
	
	public static enum CaptureMode {
		CAPTURE_MODE_IMAGE, 
		CAPTURE_MODE_VIDEO, 
		CAPTURE_MODE_BOTH, 
		CAPTURE_MODE_CONTINUOUS, 
	
		CAPTURE_MODE_UNKNOWN;
		
		/**
		 * CAPTURE_MODE_UNKNOWN reaches the default and yields "UNKNOWN", which
		 * stringToCaptureModeEnum maps back to CAPTURE_MODE_UNKNOWN.
		 */
		public String getString() {
			String result = "UNKNOWN";
			switch (this) {
			case CAPTURE_MODE_IMAGE: result = "IMAGE";
			break;
			case CAPTURE_MODE_VIDEO: result = "VIDEO";
			break; 
			case CAPTURE_MODE_BOTH: result = "BOTH";
			break; 
			case CAPTURE_MODE_CONTINUOUS: result = "CONTINUOUS";
			break; 
			default: result = "UNKNOWN";
			}
			return result;
		}
	}
	
	public static enum RecordMode_ENUM {
		RECORD_MODE_MOTION, 
		RECORD_MODE_CONTINUOUS, 
		RECORD_MODE_TRIGGERED;
		
		/**
		 * There is no case for RECORD_MODE_MOTION, so that constant keeps the initial "MOTION".
		 */
		public String getString() {
			String result = "MOTION";
			switch (this) {
			case RECORD_MODE_CONTINUOUS: result = "CONTINUOUS";
			break; 
			case RECORD_MODE_TRIGGERED: result = "TRIGGERED";
			break; 
			}
			return result;
		}
	}
	
	public static enum StorageLocation {		
		STORAGE_NONE,
		STORAGE_CLOUD,
		STORAGE_NAS,
		STORAGE_SD;
		
		/**
		 * STORAGE_NONE and STORAGE_CLOUD both render as "CLOUD", so the two cannot be told apart
		 * once serialized.
		 */
		public String getString() {
			String result = "CLOUD";
			switch (this) {
				case STORAGE_NAS: result = "NETWORK_SHARE";
				break;
				case STORAGE_SD: result = "SD_CARD";
				break;
				case STORAGE_CLOUD: result = "CLOUD";
				break;
				case STORAGE_NONE: result = "CLOUD";
			}
			return result;
		}
		
		/**
		 * STORAGE_NONE shares "cloud_event" with STORAGE_CLOUD.
		 */
		public String getAttributeKey() {
			String result = "cloud_event";
			switch (this) {
				case STORAGE_CLOUD: result = "cloud_event";
				break;
				case STORAGE_NAS: result = "nas_event";
				break; 
				case STORAGE_SD: result = "sd_event";
				break;
				case STORAGE_NONE: result = "cloud_event";
				break;
			}
			return result;
		}
	}
	
	/**
	 * Defaults every constructor begins from: disabled, cloud storage, unknown quality, triggered
	 * recording, video capture and no triggers.
	 */
	public boolean enabled = false;
	public StorageLocation storage_location = StorageLocation.STORAGE_CLOUD;
	public Quality quality = Quality.QUALITY_UNKNOWN;
	public RecordMode_ENUM record_mode = RecordMode_ENUM.RECORD_MODE_TRIGGERED;
	public CaptureMode capture_mode = CaptureMode.CAPTURE_MODE_VIDEO;
	/**
	 * Trigger names are kept in the order they were read from the JSON array, duplicates included.
	 */
	public List<String> media_triggers = new ArrayList<String>();
	
	/**
	 * This is an exact, case-sensitive match, so only "ENABLED" gives true and null, "enabled" or
	 * any other text gives false; the mapper constructor instead compares camera_status ignoring
	 * case.
	 */
	public static boolean stringToCameraEnabled(String string) {			
		boolean result = false;		
		if (string != null) {	
			result = string.equals("ENABLED");
		}
		return result;
	}
	
	/**
	 * Accepts each getString form plus aliases: "SD_480P" and "Standard" give QUALITY_SD_480P,
	 * "Low Bandwidth" gives QUALITY_LOW_BANDWIDTH, and the square sizes also match without the
	 * "RES-" prefix, e.g. "640x640" gives QUALITY_640_640.
	 */
	public static Quality stringToCameraQualityEnum(String value)
    {
        // Null, empty or unmatched text, "None Selected" included, stays QUALITY_UNKNOWN.
        Quality result = Quality.QUALITY_UNKNOWN;
        if(null != value)
        {
                if(value.equalsIgnoreCase("HD"))
                {
                        result = Quality.QUALITY_HD;
                }
                else if(value.equalsIgnoreCase("HIGH"))
                {
                        result = Quality.QUALITY_HIGH;

                }
                else if(value.equalsIgnoreCase("MEDIUM"))
                {
                        result = Quality.QUALITY_MEDIUM;                        
                }
                else if(value.equalsIgnoreCase("MOBILE"))
                {
                        result = Quality.QUALITY_MOBILE;
                }
                else if(value.equalsIgnoreCase("HD-720P"))
                {
                        result = Quality.QUALITY_HD_720P;
                }
                else if(value.equalsIgnoreCase("HD-1080P"))
                {
                        result = Quality.QUALITY_HD_1080P;
                }
                else if(value.equalsIgnoreCase("SD-480P"))
                {
                        result = Quality.QUALITY_SD_480P;
                }
                else if(value.equalsIgnoreCase("4CIF"))
                {
                        result = Quality.QUALITY_SD_4CIF;
                }
                else if(value.equalsIgnoreCase("SD_480P"))
                {
                        result = Quality.QUALITY_SD_480P;
                }
                else if(value.equalsIgnoreCase("BANDWIDTH"))
                {
                        result = Quality.QUALITY_LOW_BANDWIDTH;
                }
                else if(value.equalsIgnoreCase("Standard"))
                {
                        result = Quality.QUALITY_SD_480P;
                }
                else if(value.equalsIgnoreCase("Low Bandwidth"))
                {
                        result = Quality.QUALITY_LOW_BANDWIDTH;
                }
                else if(value.equalsIgnoreCase("RES-1280x1280"))
                {
                        result = Quality.QUALITY_1280_1280;
                }
                else
                if(value.equalsIgnoreCase("RES-2048x2048"))
                {
                        result = Quality.QUALITY_2048_2048;
                }
                else if(value.equalsIgnoreCase("RES-640x640"))
                {
                        result = Quality.QUALITY_640_640;
                }
                else if(value.equalsIgnoreCase("1280x1280"))
                {
                        result = Quality.QUALITY_1280_1280;
                }
                else if(value.equalsIgnoreCase("2048x2048"))
                {
                        result = Quality.QUALITY_2048_2048;
                }
                else if(value.equalsIgnoreCase("640x640"))
                {
                        result = Quality.QUALITY_640_640;
                }
                else if(value.equalsIgnoreCase("3MP"))
                {
                        result = Quality.QUALITY_3MP;
                }
                else if(value.equalsIgnoreCase("4MP"))
                {
                        result = Quality.QUALITY_4MP;
                }
        }
        return result;
    }
	
	public static CaptureMode stringToCaptureModeEnum(String value)
    {
        // Null or unmatched text yields CAPTURE_MODE_UNKNOWN, which makes isValidEvent return
        // false.
        CaptureMode result = CaptureMode.CAPTURE_MODE_UNKNOWN;
        if (null != value)
        {
                if (value.equalsIgnoreCase("IMAGE"))
                {
                        result = CaptureMode.CAPTURE_MODE_IMAGE;
                }
                else if (value.equalsIgnoreCase("VIDEO"))
                {
                        result = CaptureMode.CAPTURE_MODE_VIDEO;

                }
                else if (value.equalsIgnoreCase("BOTH"))
                {
                        result = CaptureMode.CAPTURE_MODE_BOTH;
                }
                else if (value.equalsIgnoreCase("CONTINUOUS"))
                {
                        result = CaptureMode.CAPTURE_MODE_CONTINUOUS;
                }
        }
        return result;
    }
	
	public static RecordMode_ENUM stringToRecordModeEnum(String value)
	{
		// Only a null argument keeps RECORD_MODE_MOTION; any non-null text other than "CONTINUOUS"
		// or "Continuous Recording" (ignoring case), "MOTION" included, becomes
		// RECORD_MODE_TRIGGERED.
		RecordMode_ENUM result = RecordMode_ENUM.RECORD_MODE_MOTION;
		if(null != value)
		{
			if(value.equalsIgnoreCase("CONTINUOUS") || value.equalsIgnoreCase("Continuous Recording"))
			{
				result = RecordMode_ENUM.RECORD_MODE_CONTINUOUS;
			}
			else
				result = RecordMode_ENUM.RECORD_MODE_TRIGGERED;
		}
		return result;
	}
	
	public static StorageLocation stringToStorageLocationEnum(String value)
	{
		// Null or any text other than "NETWORK_SHARE" or "SD_CARD" (ignoring case) yields
		// STORAGE_CLOUD, so this parser never produces STORAGE_NONE.
		StorageLocation result = StorageLocation.STORAGE_CLOUD;
		if(null != value)
		{
			if(value.equalsIgnoreCase("NETWORK_SHARE"))
			{
				result = StorageLocation.STORAGE_NAS;
			}
			else if(value.equalsIgnoreCase("SD_CARD"))
				result = StorageLocation.STORAGE_SD;		
		}
		return result;
	}
	
	/**
	 * Delegates through the JSON constructor with an empty string and STORAGE_CLOUD, giving a
	 * disabled event with unknown quality.
	 */
	public FenvotorEvent() {
		this("");
	}
	
	/**
	 * Sets only location and flag; quality stays QUALITY_UNKNOWN, so isValidEvent(true) returns
	 * false until quality is assigned.
	 */
	public FenvotorEvent(StorageLocation storage, boolean enabled) {
		super();
		this.storage_location = storage;
		this.enabled = enabled;
	}
	
	public FenvotorEvent(StorageLocation storage, boolean enabled, CameraControlOutputMapper cameraOutput) {
		this(storage, enabled);
		
		// Each key is looked up once for the null test and again for its value; present values are
		// cast to String, so a non-String value throws ClassCastException. A missing
		// camera_quality leaves QUALITY_UNKNOWN.
		if (cameraOutput.getValueForKey("camera_quality") != null ) {
            this.quality = FenvotorEvent.stringToCameraQualityEnum((String) cameraOutput.getValueForKey("camera_quality"));
        }
        
		// A missing capture_mode gives CAPTURE_MODE_VIDEO, but an unrecognized one gives
		// CAPTURE_MODE_UNKNOWN from the parser.
		this.capture_mode = (cameraOutput.getValueForKey("capture_mode") != null ?FenvotorEvent.stringToCaptureModeEnum((String) cameraOutput.getValueForKey("capture_mode")) : CaptureMode.CAPTURE_MODE_VIDEO);
		
		// Compares directly instead of calling stringToRecordModeEnum: only "CONTINUOUS", ignoring
		// case, gives continuous, while a missing value, "MOTION" or "Continuous Recording" all
		// give TRIGGERED, so this path never yields MOTION.
		this.record_mode = (cameraOutput.getValueForKey("record_mode") != null && ((String) cameraOutput.getValueForKey("record_mode")).equalsIgnoreCase("CONTINUOUS")) ? FenvotorEvent.RecordMode_ENUM.RECORD_MODE_CONTINUOUS : FenvotorEvent.RecordMode_ENUM.RECORD_MODE_TRIGGERED;
		
        // When present, camera_status replaces the enabled argument, and any value other than
        // "ENABLED" (ignoring case) sets it false.
        if (cameraOutput.getValueForKey("camera_status") != null) {
            this.enabled =  ((String) cameraOutput.getValueForKey("camera_status")).equalsIgnoreCase("ENABLED");
        }
	}
	
	public FenvotorEvent(String eventJSONString) {
		this(eventJSONString, StorageLocation.STORAGE_CLOUD);
	}
	
	public FenvotorEvent(String eventJSONString, StorageLocation storageLocation) {
		super();
		
		// Null and empty input both skip parsing; the else branch is the only place
		// storageLocation is used, so non-empty JSON without a storage_location key stays
		// STORAGE_CLOUD.
		if (eventJSONString != null && !eventJSONString.isEmpty()) {
			// The parsed result is typed Object; anything other than a JSONObject, such as a
			// top-level array, leaves every field at its default.
			Object jsonobject = CCUtils.INSTANCE.generateJson(eventJSONString);
			if (jsonobject != null) {
				// Keys are applied in order inside one try, so if one throws, earlier fields keep
				// their parsed values, later ones keep their defaults, and the exception is only
				// printed.
				try {
					if ((jsonobject instanceof JSONObject)) {
						JSONObject object = (JSONObject) jsonobject;
						if (object.has("enabled")) {
							// A value org.json cannot read as a boolean throws JSONException here,
							// and the remaining keys are skipped.
							this.enabled = object.getBoolean("enabled");
						}
						if (object.has("storage_location")){
							this.storage_location = stringToStorageLocationEnum(object.getString("storage_location"));		
						}
						
						if (object.has("quality")){
							this.quality = stringToCameraQualityEnum(object.getString("quality"));		
						}
						
						if (object.has("record_mode")){
							this.record_mode = stringToRecordModeEnum(object.getString("record_mode"));		
						}
						if (object.has("capture_mode")){
							this.capture_mode = stringToCaptureModeEnum(object.getString("capture_mode"));		
						}
						if (object.has("media_triggers")){							
							JSONArray triggers = object.getJSONArray("media_triggers"); 
							if(null != triggers){
								// Triggers are appended to the list from the field initializer in
								// array order, and a failure partway through keeps the ones read
								// so far.
								for(int j = 0; j < triggers.length(); j++){
									this.media_triggers.add(triggers.getString(j));
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			// no event JSON: fall back to a disabled default event at the given location
			this.enabled = false;
			this.record_mode = RecordMode_ENUM.RECORD_MODE_TRIGGERED;
			this.capture_mode = CaptureMode.CAPTURE_MODE_VIDEO;
			this.media_triggers = new ArrayList<String>();
			
			this.storage_location = storageLocation;
		}
		
		// A triggered event with no triggers gets a new list object here; its content is empty
		// either way.
		if (this.record_mode == RecordMode_ENUM.RECORD_MODE_TRIGGERED && this.media_triggers.size() < 1) {
			this.media_triggers = new ArrayList<String>();
		}
		
	}
	
	/**
	 * Example: capture VIDEO, record TRIGGERED and quality UNKNOWN give false when
	 * shouldCheckQuality is true and true when it is false.
	 */
	public boolean isValidEvent(boolean shouldCheckQuality) {
		boolean result = true;
		// Overwrites the initial true; the capture mode must be set and known.
		result = (this.capture_mode != null && this.capture_mode != CaptureMode.CAPTURE_MODE_UNKNOWN);
		result = result && this.record_mode != null;
		result = result && ((this.quality != null && this.quality != Quality.QUALITY_UNKNOWN) || !shouldCheckQuality);
		return result;
	}
	
	/**
	 * Writes the keys the JSON constructor reads, each enum in its getString form, so STORAGE_NONE
	 * is written as "CLOUD" and QUALITY_UNKNOWN as "None Selected".
	 */
	public JSONObject toJSON() {
		JSONObject eventObject = new JSONObject();
		
		try {
			eventObject.put("enabled", this.enabled);
			eventObject.put("storage_location", this.storage_location.getString());
			eventObject.put("quality", this.quality.getString());
			eventObject.put("record_mode", this.record_mode.getString());
			eventObject.put("capture_mode", this.capture_mode.getString());
			eventObject.put("media_triggers", new JSONArray(this.media_triggers));
		} catch (JSONException e) {
			// Callers get null rather than a partly filled object if any put throws JSONException.
			eventObject = null;
			e.printStackTrace();
		}		
		
		return eventObject;
	}
	
}
