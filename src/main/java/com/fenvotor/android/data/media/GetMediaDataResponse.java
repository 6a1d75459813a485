/*
 * Holds the result of a media data request: the parsed GetMediaData payload, plus request timing,
 * the latest media ids and the connection type given at construction. Accessors that read through
 * the payload tolerate its absence and return null, an empty list or false instead of failing.
 */
package com.fenvotor.android.data.media;

import com.fenvotor.android.data.DataResponse;
import com.fenvotor.android.model.media.EventItem;
import com.fenvotor.android.model.media.GetMediaData;
import com.fenvotor.android.model.media.MediaItem;

import java.util.ArrayList;

public class GetMediaDataResponse extends DataResponse {
    public Long startTime;
    public Long requestEndTime;
    /**
     * The -1 default is always replaced, because the only constructor assigns this field.
     */
    public int connectionType = -1;
    public GetMediaData getMediaData = null;
    public String latestMediaId = null;
    public String latestCRMediaId = null;

    public GetMediaDataResponse(int connectionType) {
        super();
        this.connectionType = connectionType;
    }

    public int getConnectionType() {
        return connectionType;
    }

    public Long getEndTime() {
        return getMediaData != null ? getMediaData.endTime : null;
    }

    public ArrayList<EventItem> getEventList() {
        // A new empty list is returned each time the payload is missing, so anything added to it
        // is not kept.
        return getMediaData != null ? getMediaData.events : new ArrayList<EventItem>();
    }

    public String getLastestCRMediaId() {
        return latestCRMediaId;
    }

    public String getLastestMediaId() {
        return latestMediaId;
    }

    public ArrayList<MediaItem> getMediaList() {
        return getMediaData != null ? getMediaData.media : new ArrayList<MediaItem>();
    }

    public Long getRequestEndTime() {
        return requestEndTime;
    }

    public Long getStartTime() {
        return startTime;
    }

    public String getVodHostname() {
        return getMediaData != null ? getMediaData.vodHostname : null;
    }

    public Boolean isCompleted() {
        // Completion is true only when the payload's isCompleted flag equals exactly 1; a value of
        // 0 or 2, or a missing payload, gives false.
        return getMediaData != null ? getMediaData.isCompleted == 1 : false;
    }

    /**
     * With no payload the end time is silently dropped; it is kept separate from requestEndTime,
     * which is stored on this object itself.
     */
    public void setEndTime(long endTime) {
        if (getMediaData != null) {
            getMediaData.endTime = endTime;
        }
    }

    public void setGetMediaData(GetMediaData getMediaData) {
        this.getMediaData = getMediaData;
    }

    public void setLatestCRMediaId(String latestCRMediaId) {
        this.latestCRMediaId = latestCRMediaId;
    }

    public void setLatestMediaId(String latestMediaId) {
        this.latestMediaId = latestMediaId;
    }

    public void setRequestEndTime(long newEndTime) {
        this.requestEndTime = newEndTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

}
