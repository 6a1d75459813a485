package com.fenvotor.android.controller.activity.timeline;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.util.Log;
import android.util.LongSparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupMenu;
import com.fenvotor.android.adapter.timeline_screen.TimelineBookListener;
import com.fenvotor.android.controller.activity.CCFragment;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.media.CCMediaPlayer.FFmpegMediaPlayer;
import com.fenvotor.android.model.camera.Camera;
import com.fenvotor.android.model.camera.CameraModel;
import com.fenvotor.android.model.camera.CameraSettings;
import com.fenvotor.android.model.media.EventItem;
import com.fenvotor.android.model.media.MediaItem;
import com.fenvotor.android.model.media.MediaModel;
import com.fenvotor.android.model.media.TimelineArray;
import com.fenvotor.android.model.media.TimelineEventArray;
import com.fenvotor.android.obfuscation.sliders.EdgeAnalyticFilter;
import com.fenvotor.android.utilities.CCColor;
import com.fenvotor.android.view.playback.MediaPlaybackFrameLayout;
import com.fenvotor.android.view.timeline.TimelineView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.ListIterator;
import java.util.Locale;
import java.util.TimeZone;

public class TimelineFragment extends CCFragment implements PopupMenu.OnMenuItemClickListener, MediaModel.MediaModelListener, MediaModel.VideoDownloadListener, TimelineView.TimelineViewDelegate, ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener, TimelineTutorial.TimelineTutorialInterface, MediaPlaybackFrameLayout.MediaPlaybackScaleListener, MediaPlaybackFrameLayout.MediaPlayerControl, CameraModel.CameraModelSendPTZListener,
        MediaPlaybackFrameLayout.MediaPlaybackControlListener, TimelineStateManager.TimelineStateListener, TimelineStateManager.OnCameraStartListener, EdgeAnalyticFilter.EdgeAnalyticFilterListener, TimelineBookListener, AdapterView.OnItemSelectedListener {
    public Camera camera;
    public MediaModel mediaModel;
    public long time;
    public TimelineStateManager timelineStateManager;

    public TimelineView timelineView = null;

    public View filterPanelView = null;

    /**
     * Last event chosen by the time-based getNextEvenVideoTime. Both variants compare against it
     * so the same event is not returned twice.
     */
    public EventItem previousEvent = null;

    /**
     * Stepped by getPreviousNextMonthCalendar, which treats currentMonth as running from 1 to 12.
     */
    public int currentMonth = 0;
    public int currentYear = 0;

    /**
     * Pairs a media item with the playback start offset within it, in milliseconds.
     */
    public class MediaItemForPlayback {
        public MediaItem item;
        public int offset;

        public MediaItemForPlayback(MediaItem anItem, int anOffset) {
            item = anItem;

            Log.e("offset=>", anOffset + "->" + (item.videoLength * 1000));
            offset = anOffset;
            // offset is in milliseconds and videoLength in seconds. Anything outside 0 to
            // videoLength*1000 falls back to the clip start. Example: videoLength 30 allows
            // offsets 0 to 30000.
            if (anOffset < 0 || (anOffset > (item.videoLength * 1000))) {
                offset = 0;
            }

        }
    }


    /**
     * Null when the state manager has no shared player object. The current media it holds may
     * itself be null.
     */
    private MediaItemForPlayback getCurrentMediaItemForPlayback() {
        FFmpegMediaPlayer.FFmpegMediaPlayerSharedObject sharedObject = timelineStateManager.sharedObject;
        if (sharedObject != null) {
            return sharedObject.currentMedia;
        }
        return null;
    }

    private int getMediaColorForStorageType() {
        return CCColor.getColor(getContext(), R.color.main_app_timeline_media_color);
    }

    /**
     * Finds the start of the next (or previous) event relative to timelineView.lastMediaPlayDate.
     * On success it returns that start and stores the event's length and end in
     * timelineStateManager. On missing data, or when no event qualifies, it returns
     * lastMediaPlayDate unchanged and leaves that state untouched.
     */
    private long getNextEvenVideoTime(boolean previousMedia) {
        long nextVideoTime = timelineView.lastMediaPlayDate;
        if (mediaModel != null && camera() != null) {
            CameraSettings settings = camera().getCameraSettings();
            if (settings != null) {
                String cameraHash = settings.getHash();
                LongSparseArray<ArrayList<MediaItem>> cameraTimeLine = mediaModel.timelineForCameraHash(cameraHash);
                if (cameraTimeLine != null && cameraTimeLine.size() > 0) {
                    MediaItemForPlayback mediaItemFound = getCurrentMediaItemForPlayback();
                    TimelineEventArray cameraEvents = mediaModel.timelineEventsForCameraHash(cameraHash);
                    if (cameraEvents != null && cameraEvents.size() > 0) {

                        int cameraEventIndex = -1;
                        int cameraIndex = cameraEvents.findClosestIndexForValue(timelineView.lastMediaPlayDate);

                        if (cameraIndex != -1) {

                            // An event keyed exactly at the play date is stepped over. The size
                            // check allows for an index one past the end. The step can make the
                            // index -1 or equal to size, and the next check catches both.
                            if (cameraIndex < cameraEvents.size() && cameraEvents.keyAt(cameraIndex) == timelineView.lastMediaPlayDate) {
                                cameraIndex += previousMedia ? -1 : +1;
                            }
                            Log.e("sizess=>", cameraEvents.size() + "-->" + cameraIndex);
                            if (cameraEvents.size() != cameraIndex && cameraIndex != -1) {

                                long eventTime = cameraEvents.keyAt(cameraIndex);
                                // Moving forward past an event that has already started: take the following one
                                if (previousMedia || cameraEvents.valueAt(cameraIndex).get(0).date.getTime() > timelineView.lastMediaPlayDate) {
                                    cameraEventIndex = cameraIndex;
                                } else {
                                    cameraEventIndex = cameraIndex + (previousMedia ? 0 : 1);
                                }

                                // Moving one past the last event leaves nothing ahead, so the play
                                // date is kept.
                                if (cameraEvents.size() == cameraEventIndex) {
                                    return nextVideoTime;
                                } else {

                                    ArrayList<EventItem> eventsArray = cameraEvents.valueAt(cameraEventIndex);
                                    if (eventsArray != null && eventsArray.size() > 0) {
                                        Log.e("eventPlayed=>", "enter7=>" + eventsArray.size() + "");

                                        EventItem eventItem = eventsArray.get(0);

                                        if( eventItem !=null){
                                            eventTime = cameraEvents.keyAt(cameraEventIndex);
                                            if (previousMedia) {
                                                if (eventItem.date.getTime() <= timelineView.lastMediaPlayDate) {

                                                    // Returning the play date unchanged keeps the same
                                                    // event from being chosen twice in a row.
                                                    if (previousEvent != null && previousEvent.date.getTime() == eventItem.date.getTime()) {
                                                        return nextVideoTime;
                                                    }

                                                    // delta is the distance back to the event start, so
                                                    // the result is the event start itself. Example:
                                                    // play date 10000 and event at 7000 give delta 3000
                                                    // and a result of 7000.
                                                    long delta = (timelineView.lastMediaPlayDate - eventItem.date.getTime());
                                                    Log.e("eventPlaying=>", "found");
                                                    nextVideoTime = timelineView.lastMediaPlayDate - delta;
                                                    timelineStateManager.eventVideoLength = eventItem.eventLength;
                                                    timelineStateManager.eventEdnTime = eventItem.end;
                                                    return nextVideoTime;


                                                }
                                            } else {
                                                if (eventItem.date.getTime() >= timelineView.lastMediaPlayDate ) {
                                                    timelineStateManager.eventVideoLength = eventItem.eventLength;
                                                    long delta = (eventItem.date.getTime() - timelineView.lastMediaPlayDate);
                                                    timelineStateManager.eventEdnTime = eventItem.end;
                                                    nextVideoTime = timelineView.lastMediaPlayDate + delta;
                                                    return nextVideoTime;
                                                }
                                            }

                                        }

                                    }
                                }
                            }else {
                                return nextVideoTime;
                            }
                        } else {
                            return nextVideoTime;
                        }
                    } else {
                        return nextVideoTime;
                    }
                } else {
                    return nextVideoTime;
                }
            } else {
                return nextVideoTime;
            }
        } else {
            return nextVideoTime;
        }

        return nextVideoTime;
    }


    /**
     * Same search as above, but it starts from the given time and skips events for which
     * filterEventItem returns true by recursing from the skipped event's start. Stepping off
     * either end of the event list returns timelineView.lastMediaPlayDate rather than the given
     * time; other missing data returns the given time. Recursion depth grows with each filtered
     * event skipped in a row.
     */
    private long getNextEvenVideoTime(boolean previousMedia, long nextVideoTime) {
        if (mediaModel != null && camera() != null) {
            CameraSettings settings = camera().getCameraSettings();
            if (settings != null) {
                String cameraHash = settings.getHash();
                LongSparseArray<ArrayList<MediaItem>> cameraTimeLine = mediaModel.timelineForCameraHash(cameraHash);
                if (cameraTimeLine != null && cameraTimeLine.size() > 0) {
                    MediaItemForPlayback mediaItemFound = getCurrentMediaItemForPlayback();
                    TimelineEventArray cameraEvents = mediaModel.timelineEventsForCameraHash(cameraHash);
                    if (cameraEvents != null && cameraEvents.size() > 0) {

                        int cameraEventIndex = -1;
                        int cameraIndex = cameraEvents.findClosestIndexForValue(nextVideoTime);

                        if (cameraIndex != -1) {

                            if (cameraIndex < cameraEvents.size() && cameraEvents.keyAt(cameraIndex) == nextVideoTime) {
                                cameraIndex += previousMedia ? -1 : +1;
                            }


                            // Stepping past the first or last event means nothing more lies that
                            // way, so the current play date is kept.
                            if (cameraEvents.size() == cameraIndex || cameraIndex == -1) {
                                Log.e("eventPlayed=>", "enter16");
                                return timelineView.lastMediaPlayDate;
                            } else {
                                long eventTime = cameraEvents.keyAt(cameraIndex);
                                // Moving forward past an event that has already started: take the following one
                                if (previousMedia || cameraEvents.valueAt(cameraIndex).get(0).date.getTime() > nextVideoTime) {
                                    cameraEventIndex = cameraIndex;
                                } else {
                                    cameraEventIndex = cameraIndex + (previousMedia ? 0 : 1);
                                }

                                if (cameraEvents.size() == cameraEventIndex) {
                                    return timelineView.lastMediaPlayDate;
                                } else {

                                    ArrayList<EventItem> eventsArray = cameraEvents.valueAt(cameraEventIndex);
                                    if (eventsArray != null && eventsArray.size() > 0) {
                                        EventItem eventItem = eventsArray.get(0);

                                        if( eventItem !=null){
                                            eventTime = cameraEvents.keyAt(cameraEventIndex);
                                            if (previousMedia) {
                                                if (eventItem.date.getTime() <= nextVideoTime) {


                                                    boolean cameraEnabledEventOnCellularConnection = filterEventItem(eventItem);

                                                    // A repeat of the last chosen event ends the search.
                                                    // It returns lastMediaPlayDate if the event is
                                                    // filtered, otherwise the given time.
                                                    if (previousEvent != null && previousEvent.date.getTime() == eventItem.date.getTime()) {
                                                        if (cameraEnabledEventOnCellularConnection) {
                                                            return timelineView.lastMediaPlayDate;
                                                        } else {
                                                            return nextVideoTime;
                                                        }


                                                    }
                                                    // previousEvent is updated before the filter check,
                                                    // so a filtered event is remembered too. Reaching it
                                                    // again returns lastMediaPlayDate instead of
                                                    // recursing a second time.
                                                    this.previousEvent = eventItem;
                                                    Log.e("eventPlayed=>", "enter13=>=>" + filterEventItem(eventItem));
                                                    // Filtered-out events are skipped by searching on from this one
                                                    if (cameraEnabledEventOnCellularConnection) {
                                                        return getNextEvenVideoTime(previousMedia, eventItem.date.getTime());
                                                    }

                                                    long delta = (nextVideoTime - eventItem.date.getTime());
                                                    Log.e("eventPlaying=>", "found");
                                                    nextVideoTime = nextVideoTime - delta;
                                                    timelineStateManager.eventVideoLength = eventItem.eventLength;
                                                    timelineStateManager.eventEdnTime = eventItem.end;
                                                    return nextVideoTime;


                                                }
                                            } else {
                                                boolean cameraEnabledEventOnCellularConnection = filterEventItem(eventItem);


                                                if (eventItem.date.getTime() >= nextVideoTime) {
                                                    if (previousEvent != null) {
                                                        Log.e("eventPlayed=>", "enter13=>=>" + cameraEnabledEventOnCellularConnection + "=>" + timelineView.lastMediaPlayDate + "=>" + nextVideoTime + " =>Date=>" + eventItem.date.getTime() + "=>" + nextVideoTime + "=pre=>" + previousEvent.date.getTime() / 1000 + "=>" + eventItem.date.getTime() / 1000);
                                                        if (previousEvent.date.getTime() == eventItem.date.getTime()) {
                                                            Log.e("eventPlayed,", "enter13");
                                                            if (cameraEnabledEventOnCellularConnection) {
                                                                Log.e("eventPlayed,", "enter14");
                                                                return timelineView.lastMediaPlayDate;
                                                            } else {
                                                                Log.e("eventPlayed,", "enter15");
                                                                return nextVideoTime;
                                                            }

                                                        }
                                                    }
                                                    this.previousEvent = eventItem;

                                                    if (cameraEnabledEventOnCellularConnection) {
                                                        return getNextEvenVideoTime(previousMedia, eventItem.date.getTime());
                                                    }


                                                    timelineStateManager.eventVideoLength = eventItem.eventLength;
                                                    // delta is the gap forward to the event start, so
                                                    // the result is the event start. Example: from 5000
                                                    // to an event at 8000, delta is 3000 and the result
                                                    // is 8000.
                                                    long delta = (eventItem.date.getTime() - nextVideoTime);
                                                    timelineStateManager.eventEdnTime = eventItem.end;
                                                    nextVideoTime = nextVideoTime + delta;
                                                    return nextVideoTime;
                                                }
                                            }

                                        }

                                    }
                                }
                            }
                        } else {
                            return nextVideoTime;
                        }
                    } else {
                        return nextVideoTime;
                    }
                } else {
                    return nextVideoTime;
                }
            } else {
                return nextVideoTime;
            }
        } else {
            return nextVideoTime;
        }

        return nextVideoTime;
    }

    /**
     * Picks the next (or previous) item to play. The first choice is a clip adjacent to the
     * current one in the same date bucket. Otherwise it takes the nearer of the next clip and the
     * next event that lies inside a recording, with playback starting at the event. Returns null
     * when the model, camera, settings, hash or timeline is missing, or when nothing lies in that
     * direction.
     */
    private MediaItemForPlayback getNextMediaEventItem(boolean previousMedia) {
        MediaItemForPlayback mediaItemFound = null;
        if (this.mediaModel != null && camera() != null) {
            CameraSettings settings = camera().getCameraSettings();
            if (settings != null) {
                String cameraHash = settings.getHash();
                if (cameraHash != null) {
                    TimelineArray cameraTimeLine = this.mediaModel.timelineForCameraHash(cameraHash);
                    if (cameraTimeLine != null && cameraTimeLine.size() > 0) {
                        long currentTime = 0;
                        MediaItemForPlayback currentMediaForPlayback = getCurrentMediaItemForPlayback();

                        // Clips (recordMode false) sharing a date key with the current clip are
                        // tried first, in their order within the bucket. The neighbour is the
                        // first non-recording item after the current one in the direction of
                        // travel.
                        if (currentMediaForPlayback != null && currentMediaForPlayback.item != null && currentMediaForPlayback.item.recordMode == false && currentMediaForPlayback.item.date != null) {
                            ArrayList<MediaItem> currentTimeArray = cameraTimeLine.get(currentMediaForPlayback.item.date.getTime());
                            if (currentTimeArray != null && currentTimeArray.size() > 0) {
                                ListIterator<MediaItem> mediaItemIterator = currentTimeArray.listIterator(previousMedia ? currentTimeArray.size() : 0);

                                boolean mediaItemFoundInCurrentDate = false;
                                while (previousMedia ? mediaItemIterator.hasPrevious() : mediaItemIterator.hasNext()) {
                                    MediaItem mediaItem = previousMedia ? mediaItemIterator.previous() : mediaItemIterator.next();
                                    if (mediaItem.getTaggedMediaId().equals(currentMediaForPlayback.item.getTaggedMediaId())) {
                                        mediaItemFoundInCurrentDate = true;
                                    } else if (mediaItemFoundInCurrentDate && mediaItem.recordMode == false) {
                                        mediaItemFound = new MediaItemForPlayback(mediaItem, 0);
                                        break;
                                    }
                                }
                            }
                        }

                        if (mediaItemFound == null) {
                            int timeIndex = 0;
                            if (currentMediaForPlayback != null && currentMediaForPlayback.item != null) {
                                if (currentMediaForPlayback.item.date != null) {
                                    currentTime = currentMediaForPlayback.item.date.getTime();
                                    // The search starts at the neighbouring bucket. For a
                                    // recording, the search point moves to the current playback
                                    // position, so events already passed inside it are skipped.
                                    timeIndex = cameraTimeLine.indexOfKey(currentTime) + (previousMedia ? -1 : +1);

                                    if (currentMediaForPlayback.item.recordMode) {
                                        currentTime += currentMediaForPlayback.offset;
                                    }
                                }
                            } else {
                                // With nothing playing, the search is anchored at the timeline's
                                // current date.
                                currentTime = timelineStateManager.currentDate.getTime();
                                timeIndex = cameraTimeLine.findClosestIndexForValue(currentTime);
                            }

                            TimelineEventArray cameraEvents = this.mediaModel.timelineEventsForCameraHash(cameraHash);
                            int eventIndex = -1;

                            if (cameraEvents != null) {
                                eventIndex = cameraEvents.findClosestIndexForValue(currentTime);
                                // An event keyed exactly at the current time is stepped over, so
                                // the same event is not returned again.
                                if (eventIndex != -1 && eventIndex < cameraEvents.size() && cameraEvents.keyAt(eventIndex) == currentTime) {
                                    eventIndex += previousMedia ? -1 : +1;
                                }
                            }

                            boolean foundMediaInDay = false;

                            // Scans buckets outward for the first non-recording clip strictly
                            // after (or before) currentTime. Recordings are left to the event
                            // search below.
                            for (; timeIndex >= 0 && timeIndex < cameraTimeLine.size(); timeIndex += previousMedia ? -1 : +1) {
                                ArrayList<MediaItem> mediaItemsArray = cameraTimeLine.valueAt(timeIndex);
                                if (mediaItemsArray != null) {
                                    ListIterator<MediaItem> mediaItemIterator = mediaItemsArray.listIterator(previousMedia ? mediaItemsArray.size() : 0);
                                    while (previousMedia ? mediaItemIterator.hasPrevious() : mediaItemIterator.hasNext()) {
                                        MediaItem mediaItem = previousMedia ? mediaItemIterator.previous() : mediaItemIterator.next();
                                        if (mediaItem == null || mediaItem.recordMode) {
                                            continue;
                                        }

                                        boolean matchCriteria = false;

                                        if (previousMedia) {
                                            if (mediaItem.date.getTime() < currentTime) {
                                                matchCriteria = true;
                                            }
                                        } else {
                                            if (mediaItem.date.getTime() > currentTime) {
                                                matchCriteria = true;
                                            }
                                        }

                                        if (matchCriteria) {
                                            mediaItemFound = new MediaItemForPlayback(mediaItem, 0);
                                            foundMediaInDay = true;
                                            break;
                                        }
                                    }

                                    if (foundMediaInDay) {
                                        break;
                                    }
                                }
                            }

                            if (cameraEvents != null && cameraEvents.size() > 0) {
                                if (eventIndex >= 0 && eventIndex < cameraEvents.size()) {
                                    long lastKey = cameraEvents.keyAt(eventIndex);
                                    long keyDate = 0;
                                    if (foundMediaInDay) {
                                        keyDate = mediaItemFound.item.date.getTime();
                                    }


                                    // A clip found by the scan above wins when it lies at or
                                    // before the nearest event in the direction of travel. keyDate
                                    // stays 0 only when no clip was found, and this test is then
                                    // skipped.
                                    if ((foundMediaInDay) && ((previousMedia && lastKey <= keyDate) || (!previousMedia && lastKey >= keyDate))) {
                                        return mediaItemFound;
                                    }

                                    // Look for a recording that covers the next event and start playback at the event
                                    boolean allowedToInvalidate = false;
                                    while (eventIndex >= 0 && eventIndex < cameraEvents.size()) {
                                        ArrayList<EventItem> eventsArray = cameraEvents.valueAt(eventIndex);
                                        if (eventsArray != null && eventsArray.size() > 0) {
                                            EventItem eventItem = eventsArray.get(0);
                                            if (eventItem != null) {

                                                long eventTime = cameraEvents.keyAt(eventIndex);

                                                // Events on the wrong side of the current position
                                                // are stepped over. Only events strictly after it
                                                // (forward) or strictly before it (back) are tried.
                                                if ((previousMedia && eventTime >= currentTime)
                                                        || (!previousMedia && eventTime <= currentTime)) {
                                                    eventIndex += previousMedia ? -1 : +1;
                                                    continue;

                                                }

                                                // Once the walk passes the clip found earlier, that
                                                // clip comes first and is returned instead of an
                                                // event.
                                                if ((foundMediaInDay) && ((previousMedia && eventTime < keyDate) || (!previousMedia && eventTime > keyDate))) {
                                                    return mediaItemFound;
                                                }


                                                if (eventItem.date != null) {
                                                    // Both directions search buckets keyed from five
                                                    // minutes before the event up to the event. Going
                                                    // forward the scan starts at the bucket closest to
                                                    // 300000 ms before the event and stops after the
                                                    // last key at or before the event. Going back it
                                                    // starts at the bucket closest to just after the
                                                    // event and stops once keys fall below the event
                                                    // time minus 300000 ms. A bucket after the event can
                                                    // be visited, but it cannot contain the event.
                                                    // Example: an event at 12:10:00 is only matched by
                                                    // recording buckets keyed 12:05:00 to 12:10:00.
                                                    int eventTimelineIndex = cameraTimeLine.findClosestIndexForValue(eventItem.date.getTime() + (previousMedia ? (1) : (5 * 60 * -1000)));

                                                    while (eventTimelineIndex >= 0 && eventTimelineIndex < cameraTimeLine.size()
                                                            && ((previousMedia == false) || eventTime - (5 * 60 * 1000) <= cameraTimeLine.keyAt(eventTimelineIndex))
                                                            && (previousMedia || eventTime >= cameraTimeLine.keyAt(eventTimelineIndex))) {
                                                        ArrayList<MediaItem> mediaItemsArray = cameraTimeLine.valueAt(eventTimelineIndex);
                                                        if (mediaItemsArray != null) {
                                                            ListIterator<MediaItem> mediaItemIterator = mediaItemsArray.listIterator(previousMedia ? mediaItemsArray.size() : 0);
                                                            while (previousMedia ? mediaItemIterator.hasPrevious() : mediaItemIterator.hasNext()) {
                                                                MediaItem mediaItem = previousMedia ? mediaItemIterator.previous() : mediaItemIterator.next();
                                                                if (mediaItem == null || mediaItem.recordMode == false || mediaItem.date == null) {
                                                                    continue;

                                                                } else {

                                                                    long mediaItemTime = mediaItem.date.getTime();

                                                                    boolean checkValidMediaItem = false;
                                                                    // Both bounds are strict, so an event exactly at a
                                                                    // recording's start or end does not count as inside
                                                                    // it. Example: a recording starting at 12:08:30 with
                                                                    // videoLength 120 runs to 12:10:30, so an event at
                                                                    // 12:10:00 matches with an offset of 90000 ms.
                                                                    if (eventTime > mediaItemTime && eventTime < (mediaItemTime + (mediaItem.videoLength * 1000L))) {
                                                                        checkValidMediaItem = true;
                                                                    }

                                                                    if (checkValidMediaItem) {
                                                                        // The offset is how far into the recording the event
                                                                        // lies. The constructor resets it to 0 if it falls
                                                                        // outside the clip.
                                                                        mediaItemFound = new MediaItemForPlayback(mediaItem, (int) (eventTime - mediaItemTime));
                                                                        allowedToInvalidate = true;
                                                                        break;
                                                                    }
                                                                }
                                                            }

                                                            if (allowedToInvalidate) {
                                                                break;
                                                            }
                                                        }

                                                        eventTimelineIndex += previousMedia ? -1 : +1;
                                                    }
                                                }
                                            }
                                        }

                                        // The walk stops at the first event that lies inside a
                                        // recording. If no event qualifies, the method falls
                                        // through and returns the clip from the earlier scan, or
                                        // null.
                                        if (allowedToInvalidate) {
                                            return mediaItemFound;
                                        }
                                        eventIndex += previousMedia ? -1 : +1;
                                    }
                                }

                            }
                        }
                    }
                }
            }
        }

        return mediaItemFound;
    }

    /**
     * Returns the item next to the one playing, matched by tagged media id, walking across date
     * buckets in the given direction with recordings included. Once the current item is found, the
     * first item of the following bucket also counts. Returns null if nothing is playing, if the
     * current item's date is not a timeline key (indexOfKey is then negative), or if the item is
     * last in that direction.
     */
    private MediaItemForPlayback getNextMediaItem(boolean previousMedia) {
        LongSparseArray<ArrayList<MediaItem>> cameraTimeLine = this.mediaModel.timelineForCameraHash(camera().getCameraSettings().getHash());
        if (cameraTimeLine != null && cameraTimeLine.size() >= 1) {
            if (timelineStateManager.sharedObject.currentMedia == null || timelineStateManager.sharedObject.currentMedia.item == null) {
                return null;
            }
            int timeIndex = cameraTimeLine.indexOfKey(timelineStateManager.sharedObject.currentMedia.item.date.getTime());
            boolean foundMediaInDay = false;

            while (timeIndex >= 0 && timeIndex < cameraTimeLine.size()) {
                ArrayList<MediaItem> mediaItemsArray = cameraTimeLine.valueAt(timeIndex);
                if (mediaItemsArray != null && mediaItemsArray.size() > 0) {
                    ListIterator<MediaItem> mediaItemIterator = mediaItemsArray.listIterator(previousMedia ? mediaItemsArray.size() : 0);
                    while (previousMedia ? mediaItemIterator.hasPrevious() : mediaItemIterator.hasNext()) {
                        MediaItem mediaItem = previousMedia ? mediaItemIterator.previous() : mediaItemIterator.next();
                        if (mediaItem.getTaggedMediaId().equals(timelineStateManager.sharedObject.currentMedia.item.getTaggedMediaId())) {
                            foundMediaInDay = true;
                        } else if (foundMediaInDay == true) {
                            return new MediaItemForPlayback(mediaItem, 0);
                        }
                    }
                }

                timeIndex += previousMedia ? -1 : +1;
            }
        }

        return null;
    }

    /**
     * 0 means previous month; any other value means next. Months wrap at 1 and 12 with the year
     * adjusted: month 1 of year Y becomes month 12 of Y-1, and month 12 becomes month 1 of Y+1.
     * Day and time of day come from the current clock.
     */
    private Calendar getPreviousNextMonthCalendar(int previousNextOption) {
        Calendar currentCalendar = Calendar.getInstance();
        int newMonth = currentMonth;
        int newYear = currentYear;

        if (previousNextOption == 0) {
            //Previous Month
            if (newMonth <= 1) {
                newYear--;
                newMonth = 12;
            } else {
                newMonth--;
            }
        } else {
            //Next Month
            if (newMonth > 11) {
                newYear++;
                newMonth = 1;
            } else {
                newMonth++;
            }
        }

        currentCalendar.set(Calendar.MONTH, newMonth);
        currentCalendar.set(Calendar.YEAR, newYear);
        return currentCalendar;
    }

    /**
     * Wraps the epoch milliseconds in a Date. Returns null only if an exception is caught.
     */
    public static Date getTimeUtc(long time) {
        Date timeUtc = null;
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(time);
            SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            dateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            timeUtc = calendar.getTime();
        } catch (Exception ignored) {

        }

        return timeUtc;
    }

    public static void stopPausedMedia(TimelineFragment timelineFragment){
        timelineFragment.stopMediaFromPause();
    }

}
