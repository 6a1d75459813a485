/*
 * Holds one camera's settings as a string-keyed attribute map, together with its motion detection
 * areas and an EdgeStorageCapabilities built from that map. The constructors and
 * updateSettingsFromMap merge incoming maps, rebuild the edge storage capabilities and, when no
 * cloud_event is stored, build one as JSON text from the flat status, quality, capture mode and
 * record mode fields. getOldCapabilityObject turns a capability JSON into flat "0"/"1" attributes
 * and fills a caller's JSONObject. Many keys are read from string resources through Model's
 * context, so those methods need that context to be available.
 */
package com.fenvotor.android.model.camera;

import android.content.res.Resources;
import android.util.Log;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.Managers.Camera.CameraSnapshotManager;
import com.fenvotor.android.controller.activity.util.CommonMethods;
import com.fenvotor.android.controller.activity.util.Constant;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.Model;
import com.fenvotor.android.model.edgestorage.EdgeStorageCapabilities;
import com.fenvotor.android.model.media.FenvotorEvent;
import com.fenvotor.android.utilities.CCUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
	Wrapper class for camera records. Used to obscure non-portable functions such as
	accessing json.
*/
public class CameraSettings {
	public final static String TAG = "CameraSettings";
	
	/**
	 * The main store. Most values are Strings, but video_quality holds a JSONObject,
	 * video_quality_capabilities a JSONArray and the zone counts Integers. The field is public, so
	 * callers can also change it directly, and such changes skip every rebuild step below.
	 */
	public HashMap<String, Object> attributes = new HashMap<String, Object>();
	/**
	 * Replaced as a whole by setMDAreas. getMDAreas hands out clones rather than this list.
	 */
	public ArrayList<MotionDetectionArea> mdAreas = new ArrayList<MotionDetectionArea>();
	/**
	 * Rebuilt from attributes only by the constructors, updateSettingsFromMap and
	 * setAnalyticInCapabilityObject. Every other setter leaves it as it was, so it can lag behind
	 * attributes.
	 */
	public EdgeStorageCapabilities edgeStorageCapabilities = null;
	/**
	 * Only getOldCapabilityObject sets this, and only to true. Nothing in this class sets it back
	 * to false.
	 */
	public boolean cameraSensitivityTypeList = false;
	
	public CameraSettings(){}
	
	/**
	 * attributes must be filled before addDefaultCloudEventIfMissing runs, because that method
	 * reads camera_status, quality, capture_mode and record_mode from the map.
	 */
	public  CameraSettings(HashMap<String, Object> setting){
		this();
		attributes.putAll(setting);
		this.edgeStorageCapabilities = new EdgeStorageCapabilities(setting);
		
		//handle missing cloud event
		addDefaultCloudEventIfMissing();
	}
	
	/**
	 * The list of areas is copied into mdAreas, but the area objects themselves are the caller's.
	 */
	public  CameraSettings(HashMap<String, Object> setting, ArrayList<MotionDetectionArea> aMDAreas){
		this();
		attributes.putAll(setting);
		mdAreas.addAll(aMDAreas);
		this.edgeStorageCapabilities = new EdgeStorageCapabilities(setting);
		
		//handle missing cloud event
		addDefaultCloudEventIfMissing();
	}
	
	/**
	 * Runs after every merge so that a cloud_event is always stored as JSON text once a
	 * constructor or updateSettingsFromMap returns.
	 */
	private void addDefaultCloudEventIfMissing()
	{
		//build a cloud event from the current camera settings if there is none
		if(getValueForKey("cloud_event") == null) {
			// The value read here is the one just found absent, so the event starts from null and
			// gets its content only from the four flat fields set below.
			FenvotorEvent missingEvent = new FenvotorEvent((String) attributes.get("cloud_event"));
			missingEvent.enabled = FenvotorEvent.stringToCameraEnabled(currentCameraStatus());
			missingEvent.quality = FenvotorEvent.stringToCameraQualityEnum(currentQuality());
			missingEvent.capture_mode = FenvotorEvent.stringToCaptureModeEnum(currentCaptureMode());
			missingEvent.record_mode = FenvotorEvent.stringToRecordModeEnum(currentRecordMode());
			attributes.put("cloud_event", missingEvent.toJSON().toString());
		}
	}
	
	@SuppressWarnings("unchecked")
	private boolean convertSettingsToObject(Object object, HashMap<String, Object> settings, boolean removeChecksum) {
		try {
			Set<String> keys = settings.keySet();
			for ( String key : keys ) {
				// Values that are not Strings, such as a JSONObject, JSONArray or Integer, are
				// written as their text form.
				CCUtils.INSTANCE.putOn(object, removeChecksum, key, settings.get(key) == null ? null : settings.get(key).toString());
			}
			return true;
		} catch(Exception e) {
			Log.i(TAG, e.toString());
			return false;
		}
	}
	
	/**
	 * Parses the stored text of key through CCUtils.generateJson. Gives null when the key is
	 * absent, so callers must check for null.
	 */
	private JSONObject convertStringToJSONObject (String key) {
		String string = getValueForKey(key);
		if (string != null) {
			return (JSONObject) CCUtils.INSTANCE.generateJson(string);			
		}
		else {
			return null;
		}
	}
	
	private String currentCameraStatus() { 
		return getValueForKey("camera_status"); 
	}
	
	private String currentQuality() { 
		// The key name comes from a string resource, not a literal.
		return getValueForKey(Model.getInstance().getContext().getResources().getString(R.string.json_field_camera_quality)); 
	}

	private String currentCaptureMode() { 
		return getValueForKey("capture_mode"); 
	}
	
	public String getValueForSnapshotQuality(CameraSnapshotManager.SnapShotQuality quality) {
		// Both listed qualities give the stored camera quality. Any other value gives null, and a
		// null argument makes the switch throw NullPointerException.
		switch (quality) {
			case THUMBNAIL:
			case MAX_RESOLUTION:
				return currentQuality();
		}
		return null;
	}
	
	/**
	 * Applies a partial update. A null value deletes the key. A change to record_mode or
	 * camera_quality also rewrites cloud_event so the event stays in step with the flat fields;
	 * without a cloud_event in the update, the stored one is the base and keeps what the map lacks.
	 */
	public void updateSettingsFromMap(HashMap<String, Object> map) {
		
		FenvotorEvent updated_cloud_event;
		Set<String> keys = map.keySet();
		// Keys are visited in HashMap order. Each record_mode or camera_quality key rewrites
		// cloud_event, and a cloud_event key is also stored raw at the put below, so the value
		// left at the end comes from whichever of these keys was visited last.
		for (String key: keys) {
			// A null value removes the key. Example: {"cloud_event": null} removes the event, and
			// the final addDefaultCloudEventIfMissing call rebuilds it from the flat fields.
			if (map.get(key) == null) {
				//remove from attributes if null
				attributes.remove(key);
			} else {
				attributes.put(key, map.get(key));	
				
				// The key is compared without regard to case, but the lookups inside this branch
				// use exact lowercase keys.
				if (key.equalsIgnoreCase("record_mode")) {
					if (map.get("cloud_event") != null) {
						// A cloud_event in the same map must be a String, because a JSONObject
						// here would make the cast throw ClassCastException. Only record_mode is
						// laid over it.
						updated_cloud_event = new FenvotorEvent((String)map.get("cloud_event"));
						updated_cloud_event.record_mode = FenvotorEvent.stringToRecordModeEnum((String)map.get(key));
						
					} else {
						// With no cloud_event in the same update, the stored cloud_event is the base
						// and the record_mode, camera_quality and capture_mode in this map override
						// it. Fields the map lacks keep their stored values. Continuous recording
						// without an explicit capture mode is forced to video capture.
						updated_cloud_event = new FenvotorEvent(getValueForKey("cloud_event"));
						
						//create cloud event if missing
						if(map.get("record_mode") != null)
							updated_cloud_event.record_mode = FenvotorEvent.stringToRecordModeEnum((String)map.get("record_mode"));
						if(map.get("camera_quality") != null)
							updated_cloud_event.quality = FenvotorEvent.stringToCameraQualityEnum((String)map.get("camera_quality"));
						if(map.get("capture_mode") != null)
							updated_cloud_event.capture_mode = FenvotorEvent.stringToCaptureModeEnum((String)map.get("capture_mode"));
						else if(updated_cloud_event.record_mode == FenvotorEvent.RecordMode_ENUM.RECORD_MODE_CONTINUOUS)
							updated_cloud_event.capture_mode = FenvotorEvent.CaptureMode.CAPTURE_MODE_VIDEO;
					}
					// Stored as JSON text so that getValueForKey and the FenvotorEvent(String)
					// constructor can read it back.
					attributes.put("cloud_event", updated_cloud_event.toJSON().toString());
				} else if (key.equalsIgnoreCase("camera_quality")) {
					if (map.get("cloud_event") != null) {
						// This mirrors the record_mode branch: the map's own cloud_event is the
						// base, and only quality is laid over it.
						updated_cloud_event = new FenvotorEvent((String)map.get("cloud_event"));
						updated_cloud_event.quality = FenvotorEvent.stringToCameraQualityEnum((String)map.get(key));
												
					} else {
						// The stored cloud_event is the base here, and this map's record_mode,
						// camera_quality and capture_mode are laid over it.
						updated_cloud_event = new FenvotorEvent(getValueForKey("cloud_event"));
						
						//create cloud event if missing 
						if(map.get("record_mode") != null)
							updated_cloud_event.record_mode = FenvotorEvent.stringToRecordModeEnum((String)map.get("record_mode"));
						if(map.get("camera_quality") != null)
							updated_cloud_event.quality = FenvotorEvent.stringToCameraQualityEnum((String)map.get("camera_quality"));
						// When the map has a capture_mode, that value is the one left in the
						// event. The video default applies only when the map has none and the
						// record mode is continuous.
						if(map.get("capture_mode") != null) {
							if(updated_cloud_event.record_mode == FenvotorEvent.RecordMode_ENUM.RECORD_MODE_CONTINUOUS)
								updated_cloud_event.capture_mode = FenvotorEvent.CaptureMode.CAPTURE_MODE_VIDEO;
							
							updated_cloud_event.capture_mode = FenvotorEvent.stringToCaptureModeEnum((String)map.get("capture_mode"));
						}
						else if(updated_cloud_event.record_mode == FenvotorEvent.RecordMode_ENUM.RECORD_MODE_CONTINUOUS)
							updated_cloud_event.capture_mode = FenvotorEvent.CaptureMode.CAPTURE_MODE_VIDEO;
					}
					attributes.put("cloud_event", updated_cloud_event.toJSON().toString());
				}
			}	
		}
		
		// Rebuilt after all keys are merged so it reflects removed and added entries alike. The
		// cloud_event default then covers a cloud_event that was removed or never present.
		edgeStorageCapabilities = new EdgeStorageCapabilities(this.attributes);
		
		//handle missing cloud event
		addDefaultCloudEventIfMissing();
	}
	
	public void set_video_quality(JSONObject obj) {
		
		try
		{
			// Renames keys named exactly "quality" by replacing the quoted key in the serialized
			// JSON. For example {"quality":"HD"} becomes {"video_quality":"HD"}, while values and
			// other keys are left as they are. The result is stored as a JSONObject, not a String.
			obj = new JSONObject(obj.toString().replace("\"quality\":", "\"video_quality\":"));
			// The renaming is a plain text replace on the compact output of toString, so keys
			// named quality inside nested objects are renamed too. getValueForKey returns this
			// object's text.
			attributes.put("video_quality", obj);
		}
		catch(JSONException e)
		{
			// If parsing fails, video_quality is left as it was.
			e.printStackTrace();
		}
	}
	
	public void set_cloud_event(JSONObject event) {
		// Stored as text, matching what FenvotorEvent(String) and getValueForKey read. A null
		// event throws NullPointerException.
		attributes.put("cloud_event", event.toString());
	}
	
	public void set_analytics_supported(Boolean status) {
		// Booleans are stored as "1" or "0" text. A null Boolean throws NullPointerException when
		// it is unboxed.
		attributes.put("analytics_supported", status ? "1" : "0");
	}
	
	public void set_auto_config(Boolean status) {
		attributes.put("auto_config", status ? "1" : "0");
	}

	public void set_camera_record_mode(String record_mode, JSONObject cloud_event, JSONObject sd_event, JSONObject nas_event) {
		// All three events must be non-null. They are stored as text, and edgeStorageCapabilities
		// is not rebuilt.
		attributes.put("record_mode", record_mode);
		attributes.put("cloud_event", cloud_event.toString());
		attributes.put(Constant.KEY_SD_EVENT, sd_event.toString());
		attributes.put(Constant.KEY_NAS_EVENT, nas_event.toString());
	}
	
	public void camera_sensitivity(String aValue) {
		// Upper-cased before storing, so "high" becomes "HIGH". A null value throws
		// NullPointerException.
		attributes.put("camera_sensitivity", aValue.toUpperCase());
	}
	
	public void set_camera_osd(boolean status) {
		attributes.put("camera_osd", status ? "ENABLED" : "DISABLED");
	}
	
	public void set_camera_token(String aValue) {
		attributes.put("camera_token", aValue);
	}
	
	public void set_camera_user(String username) {
		attributes.put("camera_user", username);
	}
	
	/**
	 * Public, and also used by addDefaultCloudEventIfMissing to fill a missing cloud event.
	 */
	public String currentRecordMode() {
		return getValueForKey("record_mode");
	}
	
	public void setMdaSupport(Boolean status) {
		attributes.put("mda_support", status ? "1" : "0");
	}
	
	public void set_camera_position_supported(boolean supported) {
		attributes.put("camera_position_supported", supported ? "1" : "0");
	}
	
	public void setAnalyticSupportedGlobal(Boolean status) {
		// Uses the key analyticsSupported, which is separate from the analytics_supported key
		// written by set_analytics_supported.
		attributes.put("analyticsSupported", status ? "1" : "0");
	}

	public void setScheduleHash(String aHash) {
		attributes.put("schedule_hash", aHash);
	}

	public String getScheduleHash() {
		return (String) attributes.get("schedule_hash");
	}
	
	public void setImageApiParameter(JSONObject base_json) {
		try {
			// Missing keys and JSON null values are skipped, so a key already stored stays as it
			// was.
			if(base_json.has("position") && !base_json.isNull("position")) {
				String position = base_json.getString("position");
				if(position != null)
					attributes.put("camera_position", position.toUpperCase());
			}
			
			if(base_json.has("appearance") && !base_json.isNull("appearance")) {
				// As with position, a JSON null is skipped rather than stored.
				String appearance = base_json.getString("appearance");
				if(appearance != null)
					attributes.put("image_appearance", appearance.toUpperCase());
			}
			
			if(base_json.has("infrared")) {
				// Only has() is checked here, so a JSON null reaches getString and comes back as
				// the text "null", which the check below drops. For example, "auto" is stored as
				// "AUTO".
				String infrared = base_json.getString("infrared");
				
				Log.d("IRMODE=>",infrared+"");
				if(infrared != null && !infrared.equalsIgnoreCase("null"))
					attributes.put("ir_mode", infrared.toUpperCase());
			}
		}catch(Exception e){
			Log.d("image_appearance=>","err0r=>"+e.getMessage()+"");
		}
	
	}
	
	public void setConnectionInfo(JSONObject base_json) {
		// Fields are applied in order. Any exception ends the method without a log, and the fields
		// already written stay.
		try {
			String password = base_json.has("password") && !base_json.isNull("password") ? base_json.getString("password") : null;
			// Unlike the fields below, password and mac are always written, so an absent or null
			// value stores a null under the key rather than leaving the old value.
			attributes.put(Constant.KEY_CAMERA_PASS, password);
			
			String mac = base_json.has("mac") && !base_json.isNull("mac") ? base_json.getString("mac") : null;			
			attributes.put("camera_mac", mac);
			
			if(base_json.has("host")) {
				String host = base_json.getString("host");
				attributes.put("camera_ip", host);
			}
			
			if(base_json.has("rtspPort") && !base_json.isNull("rtspPort")) {
				// getLong turns the number into digits, so 554 becomes "554".
				String port = String.valueOf(base_json.getLong("rtspPort"));
				attributes.put("camera_port", port);
			}
			
			// This runs after rtspPort, so for an MJPEG camera it overwrites camera_port. For
			// example, rtspPort 554 with httpPort 80 leaves camera_port "80"; on other cameras,
			// "80" goes to camera_port_aux.
			if(base_json.has("httpPort") && !base_json.isNull("httpPort")) {
				String port = String.valueOf(base_json.getLong("httpPort"));
				if(isMjpegCamera())
					attributes.put("camera_port", port);
				else
					attributes.put("camera_port_aux", port);
			}
			
			if(base_json.has("https")) {			
				// The JSON boolean is stored as "1" or "0".
				attributes.put("use_https", base_json.getBoolean("https") ? "1" : "0");
			}
			
		}catch (Exception e) {
		}
	
	}
	
	public void setMDAreaFromApiResponse(JSONArray responseArray ) {
		// The sensitivity is taken from the shared static CommonMethods.cameraSensitivityValue,
		// not from responseArray. If that value is null, camera_sensitivity throws
		// NullPointerException before any areas are set.
		JSONArray areaArray = CommonMethods.getAreaArray(responseArray);
		
		camera_sensitivity(CommonMethods.cameraSensitivityValue);
		
		Log.e("mdAreaResponse=>",areaArray.toString()+"\n camera_sensitivity=>"+CommonMethods.cameraSensitivityValue);
		// mdAreas is replaced by a new list and is not merged with the existing areas.
		setMDAreas(readMotionDetectionAreas(areaArray));
	}
	
	public void setCameraSetting(HashMap<String, Object> readings ) {
		// A raw merge. Unlike updateSettingsFromMap, it stores null values instead of removing
		// their keys, and it rebuilds neither edgeStorageCapabilities nor the default cloud_event.
		attributes.putAll(readings);
	}
	
	public void updateWithAttribute(String key, String value) {
		if (value == null)
			attributes.remove(key);
		else 
			attributes.put(key, value);
	}
	
	public void createFenvotorEvent(FenvotorEvent.StorageLocation device, String json) {
		// Writes only while no value is stored under the device's key, so an existing event is
		// never replaced here. A device whose key is null is ignored.
		String key = device.getAttributeKey();
		if (key != null && attributes.containsKey(key) == false) {
			updateWithAttribute(key, json);
		}
	}
	
	public void updateFenvotorEvent(FenvotorEvent.StorageLocation device, String json) {
		// The counterpart of createFenvotorEvent: it writes only when the key is already present,
		// and a null json removes the key.
		String key = device.getAttributeKey();
		if (key != null && attributes.containsKey(key)) {
			updateWithAttribute(key, json);
		}
	}

	public void clearFenvotorEvent(FenvotorEvent.StorageLocation device) {
		String key = device.getAttributeKey();
		if (key != null && attributes.containsKey(key)) {
			updateWithAttribute(key, null);
		}
	}
	
	public FenvotorEvent getFenvotorEvent(FenvotorEvent.StorageLocation device) {
		// Gives null when the device has no attribute key. Otherwise a stored value is parsed, and
		// that value must be a String or the cast throws. With nothing stored, a new event for the
		// device is returned.
		String key = device.getAttributeKey();
		FenvotorEvent event = null;
		if (key != null) {
			Log.e("fenvotor=>", "" + key);
			if (attributes.containsKey(key)) {
				event = new FenvotorEvent((String) attributes.get(key));
				Log.e("fenvotor1=>", "" + attributes.keySet().toString());
			} else {
				Log.e("fenvotor2=>", "" + attributes.keySet().toString());
				event = new FenvotorEvent(null, device);
			}
		}
		return event;
	}
	
	public FenvotorEvent eventForStorageLocation(FenvotorEvent.StorageLocation storageLocation) {
		// Uses the literal keys cloud_event, nas_event and sd_event, not the device's attribute
		// key. An event is built even when nothing is stored, from a null source. Any other
		// location gives null, and a null argument throws NullPointerException.
		FenvotorEvent event = null;
		switch (storageLocation) {
			case STORAGE_CLOUD:
				event = new FenvotorEvent(getValueForKey("cloud_event"));
				break;
			case STORAGE_NAS:
				event = new FenvotorEvent(getValueForKey("nas_event"));
				break;
			case STORAGE_SD:
				event = new FenvotorEvent(getValueForKey("sd_event"));
				break;
		}
		return event;
	}
	
	//private functions
	@SuppressWarnings("unchecked")
	private MotionDetectionArea readMotionDetectionArea(JSONObject json) {
		// Copies only String and Number values. Booleans, nested objects, arrays and JSON nulls
		// are skipped. A key that fails is logged and skipped, and the rest are still read.
		MotionDetectionArea area = new MotionDetectionArea();
		
		Iterator<String> iter = json.keys();
		while(iter.hasNext()) {
			String key = iter.next();
			try {
				Object value = json.get(key);
				if(value instanceof String || value instanceof Number) {
					
					area.put(key, json.get(key));
				}
			} catch(Exception e) {
				CCAndroidLog.DEBUG_LOG(e.getMessage());
			}
		}
		
		return area;
	}
	
	private ArrayList<MotionDetectionArea> readMotionDetectionAreas(Object o) {
		// won't know the structure until runtime
		ArrayList<MotionDetectionArea> result = new ArrayList<MotionDetectionArea>();
		
		// A JSONArray gives one area per element, and elements that are not objects are logged and
		// dropped. A JSONObject gives a single area. Anything else, including null, gives an empty
		// list.
		if(o instanceof JSONArray) {
			// an array of areas, iterate them
			JSONArray jsonArray = (JSONArray)o;
			for(int i = 0; i < jsonArray.length(); i++) {
				try {
					JSONObject obj = jsonArray.getJSONObject(i);
					MotionDetectionArea area = readMotionDetectionArea(obj);
					result.add(area);
				} catch(Exception e) {
					CCAndroidLog.DEBUG_LOG(e.getMessage());
				}
			}
			
		} else if(o instanceof JSONObject) {
			// jsonobject
			MotionDetectionArea area = readMotionDetectionArea((JSONObject)o);
			result.add(area);
		}
		
		return result;
	}
	
	
	public String getHash() {
		// Like the getters below, the key comes from a string resource and the value must be a
		// String, or the cast throws ClassCastException.
		return (String) attributes.get(Model.getInstance().getContext().getResources().getString(R.string.json_field_camera_hash));
	}
	
	public String getModel() {
		return (String) attributes.get(Model.getInstance().getContext().getResources().getString(R.string.json_field_camera_model));
	}
	
	public String getType() {
		return (String) attributes.get(Model.getInstance().getContext().getResources().getString(R.string.json_field_camera_type));
	}
	
	public String getName() {
		return (String) attributes.get(Model.getInstance().getContext().getResources().getString(R.string.json_field_camera_name));
	}

	public String getMac() {
		return (String) attributes.get(Model.getInstance().getContext().getResources().getString(R.string.json_field_camera_mac));
	}
	
	public String getUserName() {
		return (String) attributes.get(Model.getInstance().getContext().getResources().getString(R.string.json_field_camera_username));
	}

	public String getPassword() {
		return (String) attributes.get(Model.getInstance().getContext().getResources().getString(R.string.json_field_camera_password));
	}
	
	public String getToken() {
		return (String) attributes.get(Model.getInstance().getContext().getResources().getString(R.string.json_field_camera_token));
	}
	
	public boolean getIsCRCamera() {
		String mode = (String) attributes.get(Model.getInstance().getContext().getResources().getString(R.string.json_field_record_mode));
		// A case-sensitive substring test: "CONTINUOUS" matches and "continuous" does not. A
		// missing mode gives false.
		return mode != null && mode.contains("CONTINUOUS");
	}
	
	public String getValueForKey(String key) {
		// Only String and JSONObject values can be read here, and a JSONObject comes back as its
		// text. Integer or JSONArray values make the cast throw ClassCastException.
		if (attributes.get(key) instanceof JSONObject) {
			return (attributes.get(key)).toString();
		}
		return (String) attributes.get(key);
	}

	public boolean isMjpegCamera() {
		String mapping = (String) attributes.get(Model.getInstance().getContext().getResources().getString(R.string.json_field_live_mapping));
		// A case-sensitive substring test on the live mapping. A missing mapping gives false.
		return mapping != null && mapping.contains("MJPEG");
	}
	
	public String getLiveStreamHostname() {
		return (String) attributes.get(Model.getInstance().getContext().getResources().getString(R.string.json_field_live_hostname));
	}
	
	public boolean requiresCredentialsUpdate() {
		String credsUpdate = (String) attributes.get(Model.getInstance().getContext().getResources().getString(R.string.json_field_camera_requires_credential_update));
		// Only the exact text "1" counts as true.
		return credsUpdate != null && credsUpdate.equals("1");
	}

	public ArrayList<String> getCameraLabels() {
		
		String csvLabels = (String) attributes.get(Model.getInstance().getContext().getResources().getString(R.string.json_field_camera_labels));
		ArrayList<String> lables = null;
		
		if(csvLabels == null)
		{
			lables = new ArrayList<String>();
		}
		else
		{
			// The text is split on commas without trimming, so "front, back" gives "front" and "
			// back", and an empty string gives one empty label. A missing value gives an empty
			// list. Either way the caller gets a new list it may change.
			lables = new ArrayList<String>(Arrays.asList(csvLabels.split(",")));
		}
		return lables;
	}
	
	public HashMap<String, Object> getAttributes() {
		// A shallow copy: adding or removing keys does not touch attributes, but mutable values
		// such as JSONObjects are shared.
		HashMap<String, Object> attrs = new HashMap<String, Object>();
		Set<String> keys = attributes.keySet();
		for (String key : keys) {
			attrs.put(key, attributes.get(key));
		}
		return attrs;
	}
	
	public boolean isEnabled() {
		String statusStr = currentCameraStatus();
		// A missing camera_status counts as disabled.
		return statusStr != null ? FenvotorEvent.stringToCameraEnabled(statusStr) : false;
	}
	
	@Override
	public String toString() { 
		return attributes.toString();		
	}
	
	//only the camera hash and the schedule hash as json
	public String toHashOnlyJSON() { 
		Resources resource = Model.getInstance().getContext().getResources();
		JSONObject json = new JSONObject();
		try {
			String camera_hash_key = resource.getString(R.string.json_field_camera_hash);
			String camera_hash = (String) attributes.get(camera_hash_key);
			// A missing or empty camera hash gives null. A missing schedule hash is sent as an
			// empty string, so the JSON always has both keys.
			if(camera_hash == null || camera_hash.length() < 1)
				return null;
			String schedule_hash_key = resource.getString(R.string.json_field_schedule_hash);
			String schedule_hash = (String) attributes.get(schedule_hash_key);
			if(schedule_hash == null)
				schedule_hash = "";
			
			CCUtils.INSTANCE.putOn(json, false, camera_hash_key, camera_hash);
			CCUtils.INSTANCE.putOn(json, false, schedule_hash_key, schedule_hash);
			
		} catch(Exception e) {
			Log.i(TAG, e.toString());
			return null;
		}
		return json.toString();
	}
	
	public String toJSON() { 
		JSONObject json = new JSONObject();
		// Gives null if any entry fails to convert.
		if (convertSettingsToObject(json, attributes, false) == true) {
			return json.toString();
		}
		return null; 
	}
	
	/**
	 * @return a copy of the mdAreas
	 */
	public ArrayList<MotionDetectionArea> getMDAreas() {
		ArrayList<MotionDetectionArea> copy = new ArrayList<MotionDetectionArea>();
		for(MotionDetectionArea area : mdAreas) {
			// Each element is the clone() of a stored area, so changing the returned list does not
			// change mdAreas.
			copy.add((MotionDetectionArea) area.clone());
		}
		
		return copy;
	}
	
	public List<HashMap<String, Object>> getCameraQualities() {
		
		JSONObject jsonObject;
		JSONArray cameraQualityArray;
		ArrayList<HashMap<String, Object>> qualityArrayList = new ArrayList<HashMap<String,Object>>();
		
		try {
			// Reads the quality support object and the array inside it. Each quality string
			// becomes a map with _value and _identifier both set to that string, so ["HD","SD"]
			// gives two maps. If anything fails, the entries added so far are returned, and a
			// missing object gives an empty list.
			jsonObject = convertStringToJSONObject(Model.getInstance().getContext().getResources().getString(R.string.json_field_quality_support));
			if(jsonObject != null) {
				cameraQualityArray = jsonObject.getJSONArray(Model.getInstance().getContext().getResources().getString(R.string.json_field_supported_quality_array_key));
				if(cameraQualityArray != null)
				{
					for(int i = 0; i < cameraQualityArray.length(); ++i) {
						String quality = cameraQualityArray.getString(i);
						
						HashMap<String, Object> qualityObj = new HashMap<String, Object>();
						
						qualityObj.put("_value", quality);
						qualityObj.put("_identifier", quality);
						qualityArrayList.add(qualityObj);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
			
		return qualityArrayList;
	}
	
	/**
	 * @return the capabilities
	 */
	public JSONObject getCapabilities() {
		// The stored text is parsed again on every call. Gives null when no capabilities are
		// stored.
		return convertStringToJSONObject(Model.getInstance().getContext().getResources().getString(R.string.json_field_camera_capabilities));
	}

	/**
	 * Translates a capability JSON into flat attributes on this instance and into fields of
	 * defaultObj, which is changed in place and returned. inputObj loses its analytics key. Flags
	 * are first reset to "0" and then raised, and any exception is logged and ends processing with
	 * the partial results kept.
	 */
	public JSONObject getOldCapabilityObject(JSONObject defaultObj, JSONObject inputObj, CameraSettings cameraSettings) {
		
		JSONObject image_appearance_jsonObject;
		JSONArray analytics_jsonarray, suportedQuality_array;
		
		try {
			// Starts as false and becomes true only when the analytics array is not empty.
			defaultObj.put("analyticsSupported", Boolean.valueOf(false));
			
			setAnalyticSupportedGlobal(false);
			analytics_jsonarray = new JSONArray();
			if (inputObj.has("analytics")) {
				
				JSONArray input_analytics_jsonarray = inputObj.getJSONArray("analytics");
				if(input_analytics_jsonarray.length() > 0) {
					
					setAnalyticSupportedGlobal(true);
					defaultObj.put("analyticsSupported", Boolean.valueOf(true));
					
					suportedQuality_array = new JSONArray();
					for (int i = 0; i < input_analytics_jsonarray.length(); i++) {
						
						// Each analytics entry must be a JSONObject or the cast throws. Entries
						// without a type are skipped and are not listed.
						JSONObject supportedQuality_object = (JSONObject)input_analytics_jsonarray.get(i);
						
						if(supportedQuality_object.has("type")) {
							
							String jsonType = supportedQuality_object.getString("type");
							analytics_jsonarray.put(jsonType);
							
							if (jsonType.equalsIgnoreCase("motion")) {
								// the sensitivityOptions type tells whether the sensitivity is given as a list
								if (supportedQuality_object.has("sensitivityOptions") && !supportedQuality_object.isNull("sensitivityOptions")) {
									JSONObject sensitivityOption_jsonObject = supportedQuality_object.getJSONObject("sensitivityOptions");
									String sensitivityOption_type_string = sensitivityOption_jsonObject.getString("type");
									
									// Matches any type containing the lowercase "list", or exactly
									// "LIST" in any case. So "list" and "LIST" both set the flag,
									// and "range" does not.
									if (sensitivityOption_type_string.contains("list") || sensitivityOption_type_string.equalsIgnoreCase("list")) {
										cameraSensitivityTypeList = true;
									}
								}
								setMdaSupport(true);
								
								// overlay is required for motion, iva, tampering and face entries.
								// A missing overlay throws and ends the whole method.
								int overlay = supportedQuality_object.getBoolean("overlay") ? 1 : 0;
								attributes.put("analytics_motion_overlay_supported", String.valueOf(overlay));
								defaultObj.put("analytics_motion_overlay_supported", overlay);
								
								if (supportedQuality_object.has("area") && !supportedQuality_object.isNull("area")) {
								
									int mDarea_count = 0;
									JSONObject area_jsonObject = supportedQuality_object.getJSONObject("area");
									
									mDarea_count = area_jsonObject.getInt("maxAreas");
									
									// Stored as an Integer, unlike most attributes, which are
									// text.
									attributes.put("analytics_motion_zone_count", mDarea_count);
									defaultObj.put("analytics_motion_zone_count", mDarea_count);
									
									int val = 0;
									if (area_jsonObject.getBoolean("sensitivity")) {
										val = 1;
									}
									attributes.put("md_sensitivity_mode", String.valueOf(val));
									defaultObj.put("md_sensitivity_mode", Integer.valueOf(val));
									
									attributes.put("motion_analytic", "1");
								}
							}
							else if (jsonType.equalsIgnoreCase("iva")) {
								int overlay = supportedQuality_object.getBoolean("overlay") ? 1 : 0;
								attributes.put("analytics_iva_overlay_supported", String.valueOf(overlay));
								defaultObj.put("analytics_iva_overlay_supported", overlay);
								
								if (supportedQuality_object.has("area") && !supportedQuality_object.isNull("area")) {
								
									int iva_area_count = 0;
									JSONObject area_jsonObject = supportedQuality_object.getJSONObject("area");
									
									iva_area_count = area_jsonObject.getInt("maxAreas");
									
									attributes.put("analytics_iva_zone_count", iva_area_count);
									defaultObj.put("analytics_iva_zone_count", iva_area_count);
									
									int val = 0;
									if (area_jsonObject.getBoolean("sensitivity")) {
										val = 1;
									}
									attributes.put("iva_sensitivity_mode", String.valueOf(val));
									defaultObj.put("iva_sensitivity_mode", Integer.valueOf(val));
									
									attributes.put("iva_analytic", "1");
								}
							}
							else if (jsonType.equalsIgnoreCase("tampering")) {
								int overlay = supportedQuality_object.getBoolean("overlay") ? 1 : 0;
								attributes.put("analytics_tampering_overlay_supported", String.valueOf(overlay));
								defaultObj.put("analytics_tampering_overlay_supported", overlay);
								
								attributes.put("tampering_analytic", "1");
							}
							else if (jsonType.equalsIgnoreCase("face")) {
								int overlay = supportedQuality_object.getBoolean("overlay") ? 1 : 0;
								attributes.put("analytics_face_overlay_supported", String.valueOf(overlay));
								defaultObj.put("analytics_face_overlay_supported", overlay);
								
								attributes.put("face_analytic", "1");
							}
							else if (jsonType.equalsIgnoreCase("audio")) {
								attributes.put("audio_analytic", "1");
							}
							else if (jsonType.equalsIgnoreCase("shock")) {
								attributes.put("shock_analytic", "1");
							}
							else if (jsonType.equalsIgnoreCase("sound")) {
								attributes.put("sound_analytic", "1");
							}
							else if (jsonType.equalsIgnoreCase("fog")) {
								attributes.put("fog_analytic", "1");
							}
							else if (jsonType.equalsIgnoreCase("alarm")) {
								attributes.put("alarm_analytic", "1");
							}
							else if (jsonType.equalsIgnoreCase("defocus")) {
									attributes.put("defocus_analytic", "1");
							}
						}
						
					}
				}
				
				// Removed so the caller's input no longer carries the raw analytics array.
				// defaultObj gets the list of type names instead.
				inputObj.remove("analytics");
				defaultObj.put("analytics", analytics_jsonarray);
			}
			
			// pass the info about the wifi support to the camera setting
			attributes.put("legacy_video", "0");
			if(inputObj.has("wifi")) {
				if(inputObj.getBoolean("wifi")) {
					attributes.put("wifi_supported", "1");
				} else {
					attributes.put("wifi_supported", "0");
				}
			}
			
			boolean pan_support = false, zoom_support = false;
			
			if(inputObj.has("ptz") && !inputObj.isNull("ptz")) {
				JSONObject inputPTZObject = inputObj.getJSONObject("ptz");
				
				pan_support = inputPTZObject.getBoolean("pan");
				
				if(pan_support) {
					defaultObj.put("ptz", 1);
					attributes.put("ptz_support", "1");
				} else {
					defaultObj.put("ptz", Integer.valueOf(0));
					attributes.put("ptz_support", "0");
				}
				// panTilt follows the tilt flag, while ptz follows pan. pan, tilt and zoom are all
				// required once ptz is present.
				defaultObj.put("panTilt", (inputPTZObject.getBoolean("tilt") ? 1 : 0));
				
				zoom_support = inputPTZObject.getBoolean("zoom");
				
				if(zoom_support) {
					defaultObj.put("zoom", 1);
					attributes.put("zoom_supported", "1");
				} else {
					defaultObj.put("zoom", Integer.valueOf(0));
					attributes.put("zoom_supported", "0");
				}
			} else {
				defaultObj.put("ptz", Integer.valueOf(0));
				attributes.put("ptz_support", "0");
				defaultObj.put("panTilt", Integer.valueOf(0));
				defaultObj.put("zoom", Integer.valueOf(0));
				attributes.put("zoom_supported", "0");
			}
			
			// sd_list
			attributes.put("sd_list", "0");
			
			// nas_list
			attributes.put("nas_list", "0");
			
			// Set sd_card, nas and sd_download to false
			
			attributes.put("sd", "0");
			attributes.put("sd_card_supported", "0");
			defaultObj.put("sd_card", Integer.valueOf(0));
			
			attributes.put("nas", "0");
			defaultObj.put("nas", Integer.valueOf(0));
			
			attributes.put("sd_download", "0");
			attributes.put("nas_download", "0");
			
			JSONObject recording_string = new JSONObject();
			JSONArray sd_array = new JSONArray();
			JSONArray nas_array = new JSONArray();
			boolean isSdQuality = false;
			boolean isNasQuality = false;
			//recording Json
			
			if(inputObj.has("recording")) {
				JSONObject recording_object = inputObj.getJSONObject("recording");
				
				if(recording_object.has("sd") && !recording_object.isNull("sd") && recording_object.get("sd") instanceof JSONObject) {
					JSONObject sdObject  = recording_object.getJSONObject("sd");
					if(sdObject != null && !sdObject.toString().isEmpty()) {
						// list, quality, export, test and format must all be booleans and
						// recordModes must be an array, or the method stops. For example, test
						// true, a non-empty recordModes and format true give the actions test,
						// mount, unmount and format.
						if(sdObject.getBoolean("list"))
							attributes.put("sd_list", "1");
						isSdQuality = sdObject.getBoolean("quality");
						
						if(sdObject.getBoolean("export"))
							attributes.put("sd_download", "1");
						
						if(sdObject.getBoolean("test"))
							sd_array.put("test");
						if(sdObject.getJSONArray("recordModes").length() > 0) {
							sd_array.put("mount");
							sd_array.put("unmount");
						}
						if(sdObject.getBoolean("format"))
							sd_array.put("format");
						
						attributes.put("sd", "1");
						attributes.put("sd_card_supported", "1");
						defaultObj.put("sd_card", 1);
					} else {
						attributes.put("sd", "0");
						attributes.put("sd_card_supported", "0");
						defaultObj.put("sd_card", 0);
					}
				}
				// Same layout as sd. The nas flags and actions are built the same way.
				if(recording_object.has("nas") && !recording_object.isNull("nas") && recording_object.get("nas") instanceof JSONObject) {
					JSONObject nasObject  = recording_object.getJSONObject("nas");
					if(nasObject != null && !nasObject.toString().isEmpty()) {
						if(nasObject.getBoolean("list"))
							attributes.put("nas_list", "1");
						
						isNasQuality = nasObject.getBoolean("quality");
						
						if(nasObject.getBoolean("export"))
							attributes.put("nas_download", "1");
						if(nasObject.getBoolean("test"))
							nas_array.put("test");
						if(nasObject.getJSONArray("recordModes").length() > 0) {
							nas_array.put("mount");
							nas_array.put("unmount");
						}
						if(nasObject.getBoolean("format"))
							nas_array.put("format");
						
						attributes.put("nas", "1");
						defaultObj.put("nas", 1);
					} else {
						attributes.put("nas", "0");
						defaultObj.put("nas", 0);
					}
				}
			}
			
			// Exactly one of these two branches runs: EDGE_INDEPENDENT when either edge supports
			// quality, otherwise CLOUD_ONLY.
			if(isSdQuality || isNasQuality) {
				attributes.put("quality_mode", "EDGE_INDEPENDENT");
			}
			if(!isSdQuality && !isNasQuality) {
				attributes.put("quality_mode", "CLOUD_ONLY");
			}
			if(sd_array.length() > 0) {
				recording_string.put("sd",sd_array);
			}
			if(nas_array.length() > 0) {
				recording_string.put("nas",nas_array);
			}
			
			// For example, {"sd":["test","mount","unmount","format"]}. When neither edge has
			// actions, this is "{}".
			attributes.put("supported_init_actions", recording_string.toString());
			
			if(inputObj.has("simultaneousEdgeCr")) {
				// Stored as "1" or "0".
				if(Boolean.valueOf(inputObj.getBoolean("simultaneousEdgeCr"))) {
					attributes.put("multi_cr", "1");
				}else {
					attributes.put("multi_cr", "0");
				}
			}
			
			if(inputObj.has("edgeRecordModes")) {
				String edgeRecordmode = inputObj.getString("edgeRecordModes");
				// Upper-cased before storing.
				attributes.put("edge_storage_record_mode", edgeRecordmode.toUpperCase());
			}
			
			if(inputObj.has("audio"))
			{
				attributes.put("camera_audio", inputObj.getBoolean("audio") ? "ENABLED" : "DISABLED");
			}
			
			//put the available quality as array type
			suportedQuality_array  = new JSONArray();
			
			// Reset to "0" and raised to "1" only when a non-empty qualities array has been fully
			// parsed.
			attributes.put("custom_quality_supported", "0");
			
			
			if(inputObj.has("qualities") && !inputObj.isNull("qualities")) {
				JSONObject resolutionObject, bandwidthObj, frameRateObj, smartCodecObj, productQualityObj;
				JSONArray framerateJsonArray, bitrateJsonArray, smartCodecJsonArray, fields_array;
				
				JSONArray inputResolutionArray = inputObj.getJSONArray("qualities");
				
				if(inputResolutionArray.length() > 0) {
					
					resolutionObject =  new JSONObject();
					
					String identifier = "";
					
					// Each entry is stored under its label, so a duplicate label overwrites the
					// earlier entry. band, label, default and resolution width and height are
					// required.
					for(int j = 0; j < inputResolutionArray.length(); j++){
						
						JSONObject restructuredJSONObject = inputResolutionArray.getJSONObject(j);
						JSONObject resolutionDataObj = new JSONObject();	// for constructing the resolution data
						JSONObject bandwidthDataObj = new JSONObject();		// for constructing the bandwidth data under resolution data
						JSONObject frameRateDataObj = new JSONObject();		// for constructing the framerate data under resolution data
						JSONObject smartCodecDataObj = new JSONObject();		// for constructing the smartcodec data under resolution data
						
						String band = restructuredJSONObject.getString("band");
						String label = restructuredJSONObject.getString("label");
						boolean is_identifier = restructuredJSONObject.getBoolean("default");
						
						JSONObject json_resolution = restructuredJSONObject.getJSONObject("resolution");
						
						int width = json_resolution.getInt("width");
						int height = json_resolution.getInt("height");
						
						// A later entry marked default replaces an earlier one. With none marked,
						// the default label stays "".
						if(is_identifier)
							identifier = label;
						
						if(restructuredJSONObject.has("bitrates") && !restructuredJSONObject.isNull("bitrates")) {
							bandwidthObj = restructuredJSONObject.getJSONObject("bitrates");
							
							String type = bandwidthObj.getString("type");
							
							bandwidthDataObj.put("type", type);
							int defaultvalue = bandwidthObj.getInt("default");
							
							// Any type other than "range" is treated as a list and must have a
							// values array. default is required in both cases.
							if(type.equalsIgnoreCase("range")) {	// value fetching for RANGE-bitrates data
								
								int min = bandwidthObj.getInt("min");
								int max = bandwidthObj.getInt("max");
								JSONObject rangeObj = new JSONObject();
								rangeObj.put("min", min);
								rangeObj.put("max", max);
								bandwidthDataObj.put("range", rangeObj);
								
								
							} else {	// value fetching for LIST-bitrates data
								
								bitrateJsonArray = bandwidthObj.getJSONArray("values");
								
								JSONArray reversedJSONArray = new JSONArray();
								
								// Stored in reverse order, so [1000,2000,4000] becomes
								// [4000,2000,1000].
								for(int k = bitrateJsonArray.length()-1; k >= 0 ; k--) {
									reversedJSONArray.put(bitrateJsonArray.get(k));
								}
								
								JSONObject bandwidth_list_obj = new JSONObject();
								bandwidth_list_obj.put("values", reversedJSONArray);
								bandwidthDataObj.put("list", bandwidth_list_obj);
								
							}
							
							bandwidthDataObj.put("default", defaultvalue);
						}
						//parsing framerate
						if(restructuredJSONObject.has("framerates") && !restructuredJSONObject.isNull("framerates")) {
							frameRateObj = restructuredJSONObject.getJSONObject("framerates");
							
							String type = frameRateObj.getString("type");
							frameRateDataObj.put("type", type);
							int defaultvalue = frameRateObj.getInt("default");
							
							if(type.equalsIgnoreCase("range")) {	// value fetching for RANGE-framerates data
								
								int min = frameRateObj.getInt("min");
								int max = frameRateObj.getInt("max");
								JSONObject rangeObj = new JSONObject();
								rangeObj.put("min", min);
								rangeObj.put("max", max);
								frameRateDataObj.put("range", rangeObj);
								
								
							} else {	// value fetching for LIST-framerates data
								
								framerateJsonArray = frameRateObj.getJSONArray("values");
								
								JSONArray reversedJSONArray = new JSONArray();
	
								for(int k = framerateJsonArray.length()-1; k >= 0 ; k--) {
									reversedJSONArray.put(framerateJsonArray.get(k));
								}
								
								JSONObject framerate_list_obj = new JSONObject();
								framerate_list_obj.put("values", reversedJSONArray);
								frameRateDataObj.put("list", framerate_list_obj);
								
							}
							frameRateDataObj.put("default",defaultvalue);
						}
						//ended parsing framerate
						//parsing smartcodec
						if(restructuredJSONObject.has("smartCodec") && !restructuredJSONObject.isNull("smartCodec")) {
							// type and values are required, and default is copied only when
							// present.
							smartCodecObj = restructuredJSONObject.getJSONObject("smartCodec");
							
							String type = smartCodecObj.getString("type");
							if(smartCodecObj.has("default")){
								smartCodecDataObj.put("default",smartCodecObj.getInt("default"));
							}
							smartCodecJsonArray = smartCodecObj.getJSONArray("values");
								
							smartCodecDataObj.put("type", type);
							JSONObject smartcodec_list_obj = new JSONObject();
							smartcodec_list_obj.put("values", smartCodecJsonArray);
							smartCodecDataObj.put("list", smartcodec_list_obj);
							
						}
						//ended the smartcodec parsing
						// for constructing the resolution data
						resolutionDataObj.put("label", label);
						resolutionDataObj.put("band", band);
						resolutionDataObj.put("width", width);
						resolutionDataObj.put("height", height);
						resolutionDataObj.put("bitrate", bandwidthDataObj);
						resolutionDataObj.put("framerate", frameRateDataObj);
						resolutionDataObj.put("smartCodec", smartCodecDataObj);
						//restructured json added 
						resolutionObject.put(label, resolutionDataObj);
					}
					
					fields_array  = new JSONArray();
					fields_array.put("bitrate");
					fields_array.put("framerate");
					fields_array.put("smartCodec");
					
					productQualityObj = new JSONObject();
					
					productQualityObj.put("resolutions", resolutionObject);
					productQualityObj.put("fields", fields_array);
					productQualityObj.put("default", identifier);
					
					suportedQuality_array.put(productQualityObj);
					
					// Stored as a JSONArray holding the single product quality object.
					attributes.put("video_quality_capabilities", suportedQuality_array);
					attributes.put("custom_quality_supported", "1");
				}
			}
			
			if(inputObj.has("image") && !inputObj.isNull("image")) {
				image_appearance_jsonObject  = inputObj.getJSONObject("image");
				
				// appearances is required once image is present; without it the method stops. For
				// example, ["day","night"] becomes the text "DAY,NIGHT".
				JSONArray json_array_2 = image_appearance_jsonObject.getJSONArray("appearances");
				if(json_array_2 != null && json_array_2.length() > 0){
					JSONArray appearance_jsonarray = new JSONArray(); 
					String values = "";
					for(int k = 0; k < json_array_2.length(); ++k) {
						String value  = json_array_2.getString(k);
						appearance_jsonarray.put(value.toUpperCase());
						if(values != "") {
							values = values + ","+value.toUpperCase();
						}else {
							values = value.toUpperCase();
						}
					}
					attributes.put("image_appearance_supported", values);
					defaultObj.put("image_appearance", appearance_jsonarray);
				}
				
				if(image_appearance_jsonObject.has("infraredModes") && !image_appearance_jsonObject.isNull("infraredModes")) {
				
					// Built the same way as appearances, but this key is optional.
					json_array_2 = image_appearance_jsonObject.getJSONArray("infraredModes");
					if(json_array_2 != null && json_array_2.length() > 0) {
						JSONArray ir_mode_jsonarray = new JSONArray();
						String values = "";
						for(int k = 0; k < json_array_2.length(); ++k) {
							String value = json_array_2.getString(k);
							ir_mode_jsonarray.put(value.toUpperCase());
							if(values != "") {
								values = values + ","+value.toUpperCase();
							}else {
								values = value.toUpperCase();
							}
						}
						attributes.put("ir_mode_supported", values);
						defaultObj.put("ir_mode", ir_mode_jsonarray);
					}
				}
				if(image_appearance_jsonObject.has("fisheyeConfig") && !image_appearance_jsonObject.isNull("fisheyeConfig")) {
					JSONObject fisheyeConfigObj = image_appearance_jsonObject.getJSONObject("fisheyeConfig");
					// rpl is required once fisheyeConfig is present.
					String rpl_string = fisheyeConfigObj.getString("rpl");
					JSONObject supportedObj = new JSONObject();
					supportedObj.put("rpl_string", rpl_string);
					supportedObj.put("supported", Boolean.valueOf(true));
					defaultObj.put("fish_eye_properties", supportedObj);
				}
			}
			
			// With no analytics types collected, including when the input had no analytics at all,
			// the list defaults to ["motion"].
			if(analytics_jsonarray.length() == 0){
				analytics_jsonarray.put("motion");
				defaultObj.put("analytics", analytics_jsonarray);
			}
			Log.e("attribute=>","capability=>"+attributes.keySet().toString()+"=>"+defaultObj.toString());
		}catch (Exception e) {
			// Reached on the first missing or mistyped field. Everything written before it stays
			// in attributes and defaultObj.
			Log.e("attribute=>","error=>"+e.getMessage());
		}
		
		return defaultObj;
	}
	
	@Override
	public int hashCode() {
		// Based only on attributes, so mdAreas has no effect on the hash.
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((attributes == null) ? 0 : attributes.hashCode());
		return result;
	}
	
	@Override
	public boolean equals(Object object) {
		boolean result = false;
		
		if (object != null) {
			Class<? extends Object> class1 = object.getClass();
			// The classes must match exactly, so a subclass instance is never equal to this one.
			// Only attributes are compared, through CCUtils.areDictionariesEqual.
			if (CameraSettings.class == class1) {
				if (this == object) {
					result = true;
				}
				else {
					HashMap<String, Object> dict = ((CameraSettings) object).attributes;
					result = CCUtils.INSTANCE.areDictionariesEqual(attributes, dict);
				}
			}			
		}
		return result;
	}
	
	public void setMDAreas(ArrayList<MotionDetectionArea> mdAreas) {
		// Keeps the caller's list itself, so the caller's later changes show up here.
		this.mdAreas = mdAreas;
	}

	public void setNasEvent(JSONObject nas_event_object) {
		attributes.put(Constant.KEY_NAS_EVENT, nas_event_object.toString());
	}

	public void setSdEvent(JSONObject sd_event_object) {
		attributes.put(Constant.KEY_SD_EVENT, sd_event_object.toString());
	}

	/** The event stored under Constant.KEY_SD_EVENT or KEY_NAS_EVENT; empty while none is. */
	public JSONObject getStoredEvent(String key) throws JSONException {
		String event = getValueForKey(key);
		// Throws JSONException when the stored text is not a JSON object.
		return new JSONObject(event != null ? event : "{}");
	}

	public void setCloudEvent(JSONObject cloud_event_object) {
		attributes.put("cloud_event", cloud_event_object.toString());
		
		// The event is parsed back only to feed the log line. edgeStorageCapabilities is not
		// rebuilt.
		FenvotorEvent event = new FenvotorEvent(cloud_event_object.toString());
		Log.e("cloud_event=>",event.quality.toString()+"=>"+event.record_mode+"=>"+event.media_triggers.toString());
	}
	
	public void setAnalyticInCapabilityObject(JSONObject capability) {
		// Stored as text so getCapabilities can parse it back. edgeStorageCapabilities is rebuilt
		// from the updated attributes.
		attributes.put("capabilities", capability.toString());
		edgeStorageCapabilities = new EdgeStorageCapabilities(attributes);
	}

	 /**
	  * Looks key up only inside the capability's ptz object and returns any value as text, so
	  * {"ptz":{"pan":true}} with key pan gives "true". Gives null when the value is missing or a
	  * lookup fails.
	  */
	 public String getValueForKeyFromNewCapability(JSONObject capability, String key){
	        
	        Object obj = null;
		 	String stringValue = null;
	        
	        try{
	            if (capability != null && capability.has("ptz")) {
	            	JSONObject jsonObject = capability.getJSONObject("ptz");
	            	 
	            	 if(jsonObject.has(key)) {
	            		 obj =  jsonObject.get(key);
	            	 }
	            }
	        }
	        catch(Exception e) {
	            obj = null;
	        }
	       
	        if(obj != null){
	            stringValue = obj.toString();
	        }
	        return stringValue;
	    }

	 /**
	  * Looks key up at the top level of the capability. The value comes back as text, or null when
	  * it is missing.
	  */
	 public String getValueForKey( JSONObject capability, String key){
	        
	        Object obj = null;
		 	String stringValue = null;
	        
	        try{
	            if (capability != null && capability.has(key)) {
	            	obj =  capability.get(key);
	            }
	        }
	        catch(Exception e) {
	            e.printStackTrace();
	        }
	       
	        if(obj != null){
	            stringValue = obj.toString();
	        }
	        return stringValue;
	    }

	public boolean supportsTwoWayAudio() {
        // The capability JSON is checked first. The flat attribute under the same resource key is
        // used only when the capability lacks that key or no capabilities are stored.
        JSONObject capabilityJson = getCapabilities();
        if (capabilityJson != null) {
        	String twoWay = getValueForKey(capabilityJson, Model.getInstance().getContext().getResources().getString(R.string.json_field_camera_capabilities_two_way_audio));
            if(twoWay != null)
            {
            	return CCUtils.INSTANCE.apiStringToBoolean(twoWay);
	        }
        }
        String twoWayStr = getValueForKey(Model.getInstance().getContext().getResources().getString(R.string.json_field_camera_capabilities_two_way_audio));
        return CCUtils.INSTANCE.apiStringToBoolean(twoWayStr);
    }

	public boolean canPanTilt() {
		// The capability key and the fallback attribute key come from different string resources.
		JSONObject capabilityJson = getCapabilities();
		if (capabilityJson != null) {
	        	String panTiltStr = getValueForKey(capabilityJson, Model.getInstance().getContext().getResources().getString(R.string.json_field_cap_pantilt_supported));
	            if (panTiltStr != null)
	                return CCUtils.INSTANCE.apiStringToBoolean(panTiltStr.toString());
	        }
	        
		return CCUtils.INSTANCE.apiStringToBoolean(getValueForKey(Model.getInstance().getContext().getResources().getString(R.string.json_field_ptz_supported)));
	}
		
	public boolean canZoom() {
		// Same order as canPanTilt: the capability value first, then the flat zoom attribute.
		JSONObject capabilityJson = getCapabilities();
		if (capabilityJson != null) {
	        	String canZoomStr = getValueForKey(capabilityJson, Model.getInstance().getContext().getResources().getString(R.string.json_field_cap_zoom_supported));
	            if (canZoomStr != null)
	                return CCUtils.INSTANCE.apiStringToBoolean(canZoomStr);
	        }
	        
		return CCUtils.INSTANCE.apiStringToBoolean(getValueForKey(Model.getInstance().getContext().getResources().getString(R.string.json_field_zoom_supported)));
	}

	/**
	 * Gives 0 when no capabilities are stored, even if the flat attribute is set. Otherwise the
	 * capability value is used, then the flat attribute. For example, "4" gives 4, and non-numeric
	 * text throws NumberFormatException.
	 */
	public int getMDAreaZoneCount() {
		int result = 0;
		String zoneStr = null;
		JSONObject dicValue = getCapabilities();
		if (dicValue != null) {
			zoneStr    = getValueForKey(dicValue, Model.getInstance().getContext().getResources().getString(R.string.json_field_md_area_zones));
			if (zoneStr == null) {
				zoneStr = getValueForKey(Model.getInstance().getContext().getResources().getString(R.string.json_field_md_area_zones)); 
			}
			result = (zoneStr != null) ? Integer.parseInt(zoneStr) : 0;
        }
		return result;
	}
	
}
