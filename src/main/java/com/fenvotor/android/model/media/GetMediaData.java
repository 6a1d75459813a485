/*
 * Holds the values read from one JSON object: event and media lists, an end time, a completion
 * count and a host name, each bound by LoganSquare annotations to its JSON key.
 */
package com.fenvotor.android.model.media;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
public class GetMediaData {
    @JsonField(name = "cr_events") public ArrayList<EventItem> events;
    @JsonField(name = "end_time") public Long endTime;
    @JsonField(name = "completed") public int isCompleted;
    @JsonField public ArrayList<MediaItem> media;
    @JsonField(name = "vod_hostname") public String vodHostname;
}
