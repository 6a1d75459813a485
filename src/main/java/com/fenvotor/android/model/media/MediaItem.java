/*
 * Holds one camera media record, with helpers that turn its Boolean-coded type and record mode
 * into text, back again, and into a prefixed id. Media type and record mode are each a nullable
 * Boolean, and the string helpers map null to null in both directions. Items sort newest first by
 * date through compareTo.
 */
package com.fenvotor.android.model.media;

import androidx.annotation.NonNull;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.fenvotor.android.model.utils.DateConverter;
import com.fenvotor.android.model.utils.DateConverterISO8061;

import java.util.Date;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
public class MediaItem  implements Comparable<MediaItem> {

	/**
	 * For media type, true means video and false means image; record mode below uses true for
	 * continuous and false for motion.
	 */
	public static final boolean MEDIA_TYPE_IMAGE							= false;
	public static final boolean MEDIA_TYPE_VIDEO							= true;
	
	public static final boolean RECORD_MODE_CONTINUOUS						= true;
	public static final boolean RECORD_MODE_MOTION							= false;
	

	public @JsonField(name = "storage") String storage;
	public @JsonField(name = "trigger") String trigger = null;

	public @JsonField(name = "type", typeConverter = MediaTypeConverter.class)	Boolean mediaType;
	public @JsonField(name = "media_id") String mediaId;
	public @JsonField(name = "camera_hash") String cameraHash;
	public @JsonField String name;
	public @JsonField(name = "datetime", typeConverter = DateConverter.class) Date date;
	public @JsonField(name = "video_length") Integer videoLength;
	public @JsonField String bucket;
	public @JsonField(name = "record_mode", typeConverter = RecordModeTypeConverter.class)	Boolean recordMode;
	
	public @JsonField(name = "start_date", typeConverter = DateConverterISO8061.class) Date startDate;
	public @JsonField(name = "end_date", typeConverter = DateConverter.class) Date endDate;

	/**
	 * These fields carry no annotation, but the non-private field detection policy still lets the
	 * mapper carry fields such as videoUrl and the edge storage fields under their own names.
	 */
	public String imageUrl = null;
	public String videoUrl = null;
	public String edgeStoragePlaybackUrl = null;
	public String edgeStorageDownloadUrl = null;
	public boolean edgeStorageMediaReady = false;

	public MediaItem() {
		
	}
	
	/**
	 * itemName is stored as mediaId and cameraItemId as name; storage, trigger and startDate are
	 * left null.
	 */
	public MediaItem(Boolean type, String itemName, String cameraHashId, String cameraItemId, Date creationDate, int lengthInSeconds, String bucket, Boolean record_mode, Date endDate) {
		this.mediaType = type;
		this.mediaId = itemName;
		this.cameraHash = cameraHashId;
		this.name = cameraItemId;
		this.date = creationDate;
		this.videoLength = lengthInSeconds;
		this.bucket = bucket;
		this.recordMode = record_mode;
		this.endDate = endDate;
	}
	
	/**
	 * Prefixes the id with C for continuous or M for motion, so true and "42" give "C42" and false
	 * gives "M42"; a null mode gives null whatever the id.
	 */
	public static String convertToTaggedMediaId(Boolean recordMode, String mediaId) {
		if (recordMode != null) {
			StringBuilder tempStr = new StringBuilder();
			tempStr.append( (recordMode == MediaItem.RECORD_MODE_CONTINUOUS) ? "C" : "M" );
			tempStr.append(mediaId);
			return tempStr.toString();
		}
		else return null;
	}
	
	public String getTaggedMediaId() { return convertToTaggedMediaId(this.recordMode, this.mediaId); }
	
	public String imageUrl() { return imageUrl; }

	/**
	 * Ignores the URL unless the item is an image; mediaType is unboxed here, so it has to be set
	 * first.
	 */
	public void setImageUrl(String url) {
		if (this.mediaType == MEDIA_TYPE_IMAGE) {
			this.imageUrl = url;
		}
	}

	static public String  mediaTypeToString(Boolean type){
		if (type == null){ return null; }
		return (type)?"VIDEO":"IMAGE";
	}
	
	static public String recordModeToString(Boolean mode) {
		if (mode == null) { return null; }
		return (mode)?"CONTINUOUS":"MOTION";
	}
	
	static public Boolean valueOfMediaType(String type){
		if (type == null){ return null; }
		if (type.equals("VIDEO")) {return MEDIA_TYPE_VIDEO; }
		if (type.equals("IMAGE")) {return MEDIA_TYPE_IMAGE; }
		return null;	
	}
	
	static public Boolean valueOfRecordMode(String recordMode) {
		if (recordMode == null) { return null; }
		// "MOTION" and "TRIGGERED" both give false and "CONTINUOUS" gives true; matching is
		// case-sensitive and any other text gives null.
		if (recordMode.equals("MOTION") || recordMode.equals("TRIGGERED")) { return MEDIA_TYPE_IMAGE; }
		if (recordMode.equals("CONTINUOUS")) { return MEDIA_TYPE_VIDEO; }
		return null;
	}

	@Override
	public int compareTo(@NonNull MediaItem another) {
		// Compares the other item's date to this one, reversing the natural order so that later
		// dates sort first; both dates must be non-null.
		return another.date.compareTo(this.date);
	}

}
