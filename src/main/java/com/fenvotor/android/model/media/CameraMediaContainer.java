package com.fenvotor.android.model.media;

import java.util.HashMap;

/**
 * The media and events loaded for one camera: by id (media by tagged media id, events by event
 * id) and on the timeline.
 */
public class CameraMediaContainer {

    public HashMap<String, MediaItem> rawMedia;
    public HashMap<String, EventItem> rawEvents;
    public TimelineArray timeline;
    public TimelineEventArray timelineEvents;

    public CameraMediaContainer() {
        rawMedia = new HashMap<>();
        rawEvents = new HashMap<>();
        timeline = new TimelineArray();
        timelineEvents = new TimelineEventArray();
    }
}
