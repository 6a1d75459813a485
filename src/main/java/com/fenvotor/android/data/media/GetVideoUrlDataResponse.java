/*
 * Holds the result of a video URL request for one media id, with the record mode fixed when it is
 * built, and the playback URL, download URL, name and job status filled in later through setters.
 */
package com.fenvotor.android.data.media;

import com.fenvotor.android.data.DataResponse;

public class GetVideoUrlDataResponse extends DataResponse {

    public String url = null;
    public String downloadUrl = null;
    public String mediaId = null;
    public String mediaName = null;
    /**
     * Boxed value, unboxed by isJobStatusCompleted, so it starts false until setJobStatus is
     * called.
     */
    public Boolean jobStatusCompleted = false;
    public boolean recordMode=false;

    /**
     * mediaId and recordMode have no setters.
     */
    public GetVideoUrlDataResponse(String mediaId, boolean recordMode) {
        this.mediaId = mediaId;
        this.recordMode=recordMode;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getMediaId() {
        return mediaId;
    }

    public void setMediaName(String mediaName) {
        this.mediaName = mediaName;
    }

    public String getMediaName() {
        return mediaName;
    }

    public boolean isJobStatusCompleted() {
        return jobStatusCompleted;
    }

    public void setJobStatus(Boolean jobStatusCompleted) {
        this.jobStatusCompleted = jobStatusCompleted;
    }

    public boolean getRecordMode() {
        return recordMode;
    }
}
