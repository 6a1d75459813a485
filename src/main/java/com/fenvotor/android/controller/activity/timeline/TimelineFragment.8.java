package com.fenvotor.android.controller.activity.timeline;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.fenvotor.android.adapter.timeline_screen.CCAdapterTimelineBook;
import com.fenvotor.android.adapter.timeline_screen.TimelineBookListener;
import com.fenvotor.android.controller.activity.CCFragment;
import com.fenvotor.android.data.cloudaievent.CloudAiStatus;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.media.CCMediaPlayer.FFmpegMediaPlayer;
import com.fenvotor.android.model.Enums;
import com.fenvotor.android.model.camera.Camera;
import com.fenvotor.android.model.camera.CameraModel;
import com.fenvotor.android.model.media.EventItem;
import com.fenvotor.android.model.media.MediaItem;
import com.fenvotor.android.model.media.MediaModel;
import com.fenvotor.android.model.media.TimelineArray;
import com.fenvotor.android.model.media.TimelineEventArray;
import com.fenvotor.android.obfuscation.sliders.EdgeAnalyticFilter;
import com.fenvotor.android.utilities.CCRange;
import com.fenvotor.android.utilities.CustomSpinner;
import com.fenvotor.android.view.playback.MediaPlaybackFrameLayout;
import com.fenvotor.android.view.timeline.TimelineView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;

public class TimelineFragment extends CCFragment implements PopupMenu.OnMenuItemClickListener, AdapterView.OnItemSelectedListener, MediaModel.MediaModelListener, MediaModel.VideoDownloadListener, TimelineView.TimelineViewDelegate, ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener, TimelineTutorial.TimelineTutorialInterface, MediaPlaybackFrameLayout.MediaPlaybackScaleListener, MediaPlaybackFrameLayout.MediaPlayerControl, CameraModel.CameraModelSendPTZListener, MediaPlaybackFrameLayout.MediaPlaybackControlListener, TimelineStateManager.TimelineStateListener, TimelineStateManager.OnCameraStartListener, EdgeAnalyticFilter.EdgeAnalyticFilterListener, TimelineBookListener {
    /**
     * Static, so it is shared by every instance. playbackView looks up the playback view by this
     * hash.
     */
    public static String currentCameraHash;
    /**
     * A non-null value sends playRecordedMedia down the closest-item path and makes the playing
     * timestamp 0.
     */
    public static String storageLocation;
    public MediaModel mediaModel;
    public TimelineStateManager timelineStateManager;
    public Camera camera;
    public CameraModel cameraModel;
    public CCAdapterTimelineBook timelineBook;
    public long time;
    public Timer timer = null;
    public LinearLayout newLiveButtonLayout;
    public View filterButton;
    public CustomSpinner timelineToggleSpinner;
    public boolean showLowBandwidthBanner = false;
    public int scaleInMins = 1;
    public View openDateSelectorButton = null;
    public TimelineView timelineView = null;
    public View playButton = null;
    public View liveButton = null;
    public View filterPanelView = null;
    public View liveButton2 = null;
    public View controlsView = null;
    public Timer liveIncrementTimer = null;
    public int currentCamerasPageItemIndex = 0;
    public RecyclerView eventRecyclerView = null;
    public TextView emptyTextView = null;
    public long downloadStartTime, downloadEndTime;

    /**
     * A positive lastMediaPlayBackTime is a one-shot base for playScrubberWithVideo and is
     * consumed there.
     */
    public long lastSeekTime = 0, playbackSeekTime = 0, lastUpdateTime = 0, lastMediaPlayBackTime = 0;
    public boolean hasPendingEvent = false;
    public CloudAiStatus cloudAiStatusGlobal;
    public String playbackState = "";

    public boolean liveStatusEnabled = false, updateFromSetting = false;
    public EventItem cloudAiEventItem;
    public boolean cloudAiImageDownload = false;

    /**
     * Pairs a media item with a start offset in milliseconds, clamped to the item's length.
     */
    public class MediaItemForPlayback {
        public MediaItem item = null;
        public int offset = 0;

        public MediaItemForPlayback(MediaItem _item, int _offset) {
            Log.e("offset=>", _offset + "->" + _item.videoLength * 1000 + "");
            // The offset is in milliseconds and videoLength in seconds. Any offset outside
            // 0..videoLength*1000 falls back to the start of the clip. For example, with a 12 s
            // clip, 15000 becomes 0 and 12000 is kept.
            if (_offset < 0 || _offset > (_item.videoLength * 1000)) {
                _offset = 0;
            }

            item = _item;
            offset = _offset;
        }
    }

    @Override
    public void playRecordedMedia(boolean pr, boolean em) {
        // Timers from the previous playback are stopped before the next item is chosen.
        stop();
        // There are two lookup paths. With a camera and no storageLocation, the next item is found
        // from the timeline's last play date. Otherwise it is found relative to the current media
        // or the current date.
        if (camera() != null && storageLocation == null) {
            MediaItemForPlayback nextMediaItem = null;
            if (timelineStateManager != null) {
                if (timelineStateManager.sharedObject.currentMedia == null) {
                    // in triggered record mode playback starts from the next event after the last played date
                    try {
                        // Any failure reading the record mode counts as not triggered, so the
                        // closest-item path is used instead.
                        if (camera().getCameraSettings() != null) {
                            liveStatusEnabled = camera().getCameraSettings().currentRecordMode().equalsIgnoreCase("TRIGGERED");
                        }
                    } catch (Exception e) {
                        liveStatusEnabled = false;
                    }
                    Log.e("eventPlayed=>", "enter=>" + timelineView.lastMediaPlayDate + "" + camera().getCameraSettings().currentRecordMode() + "");
                    // A zero last play date means nothing has been played yet. The selected date
                    // becomes the anchor for the next-event search.
                    if (timelineView.lastMediaPlayDate == 0) {
                        setLastPlayDate(this.timelineStateManager.selectedDate.getTime());
                    }
                    if (timelineView.lastMediaPlayDate > 0 && liveStatusEnabled) {
                        liveStatusEnabled = false;
                        long closestEventTime = getNextEvenVideoTime(pr, timelineView.lastMediaPlayDate);
                        Log.e("eventPlayed=>", "enter1");
                        // A result of 0 means no further event was found. This returns without
                        // clearing currentMedia or redrawing, unlike the null-item branch below.
                        if (closestEventTime == 0)
                            return;
                        TimelineView.autoPlayMediaStatus = true;
                        this.timelineStateManager.appendVideoDuration = closestEventTime;
                        WeakReference<Long> getValue = new WeakReference<Long>(closestEventTime);
                        timelineView.setlastMediaPlayDate(getValue.get());
                        updateCurrentDate(this.timelineStateManager.appendVideoDuration);
                        nextMediaItem = previousMedia(pr, new Date(closestEventTime));
                    } else {
                        Log.e("eventPlayed=>", "enter2");
                        nextMediaItem = returnMediaCameraMode(nextMediaItem, pr);
                    }
                } else {
                    Log.e("eventPlayed=>", "enter3");
                    if (TimelineView.autoPlayMediaStatus) {
                        Log.e("eventPlayed=>", "enter4");
                        // Autoplay continues from where the last clip ended: the new start is the
                        // last play date plus the playing clip's duration. For example, 1000000 +
                        // 30000 gives 1030000. The same item is then replayed from offset 0 at
                        // that position.
                        this.timelineStateManager.appendVideoDuration = timelineView.lastMediaPlayDate + TimelineView.currentPlayingVideoDuration;
                        WeakReference<Long> getValue = new WeakReference<Long>(this.timelineStateManager.appendVideoDuration);
                        timelineView.setlastMediaPlayDate(getValue.get());
                        nextMediaItem = new MediaItemForPlayback(this.timelineStateManager.sharedObject.currentMedia.item, 0);
                        updateCurrentDate(this.timelineStateManager.selectedDate.getTime());
                    } else {
                        long closestEventTime = getNextEvenVideoTime(pr, timelineView.lastMediaPlayDate);
                        Log.e("eventPlayed=>", "enter5");
                        Log.e("eventPlaying=>", "autoplaystatusfalse=>" + closestEventTime + "=>" + timelineView.lastMediaPlayDate);
                        // The search returning the same time as the last play date means playback
                        // cannot advance, so the video is stopped instead of replaying the same
                        // spot.
                        if (closestEventTime == timelineView.lastMediaPlayDate) {
                            timelineStateManager.stopVideo();
                            return;
                        }
                        TimelineView.autoPlayMediaStatus = true;
                        this.timelineStateManager.appendVideoDuration = closestEventTime;
                        WeakReference<Long> getValue = new WeakReference<Long>(closestEventTime);
                        timelineView.setlastMediaPlayDate(getValue.get());
                        nextMediaItem = new MediaItemForPlayback(this.timelineStateManager.sharedObject.currentMedia.item, 0);
                        updateCurrentDate(this.timelineStateManager.appendVideoDuration);
                    }
                }
            }
            // The camera hash and selected start time are recorded on the media model, then the
            // player, play/pause and scroll state are reset before the new item starts.
            if (nextMediaItem != null) {
                mediaModel.selectedCmaeaHash = camera().cameraHash();
                mediaModel.slectedEventStratTime = this.timelineStateManager.selectedDate.getTime();
                clearPlayerVariable();
                clearPlayPauseStatus();
                resetScrollState();
                playRecordedMedia(nextMediaItem);
            } else {

                // With nothing to play, currentMedia is cleared so timelineViewMediaPlaying
                // reports null, the more-options menu is disabled, and the timeline is redrawn.
                if (this.timelineStateManager != null && this.timelineStateManager.sharedObject != null) {
                    this.timelineStateManager.sharedObject.currentMedia = null;
                }
                TimelineActivity activity = (TimelineActivity) getActivity();
                if (activity != null) {
                    activity.enableMoreOptionsMenuItem(false, false);
                }

                if (this.timelineView == null)
                    return;
                this.timelineView.redraw();
            }

        } else {
            MediaItemForPlayback nextMediaItem = null;

            if (this.timelineStateManager != null) {
                if (this.timelineStateManager.sharedObject.currentMedia == null) {
                    // With no current media, the closest item in the requested direction is tried
                    // first, then the opposite direction.
                    nextMediaItem = closestMediaItemToCurrentDate(pr);
                    if (nextMediaItem == null)
                        nextMediaItem = closestMediaItemToCurrentDate(!pr);
                } else if (!em) {
                    nextMediaItem = getNextMediaEventItem(pr);
                    if (nextMediaItem == null)
                        nextMediaItem = getNextMediaItem(pr);
                } else {
                    nextMediaItem = getNextMediaItem(pr);
                }
            }

            if (nextMediaItem != null) {
                clearPlayPauseStatus();
                resetScrollState();
                playRecordedMedia(nextMediaItem);
            } else {
                if (this.timelineStateManager != null && this.timelineStateManager.sharedObject != null) {
                    this.timelineStateManager.sharedObject.currentMedia = null;
                }
                TimelineActivity activity = (TimelineActivity) getActivity();
                if (activity != null) {
                    activity.enableMoreOptionsMenuItem(false, false);
                }

                if (this.timelineView == null)
                    return;
                this.timelineView.redraw();
            }
        }
    }

    /**
     * date is an offset added to the last play date. A pending lastMediaPlayBackTime replaces that
     * base once and is then reset to 0. For example, 1000000 + 5000 gives 1005000.
     */
    public void playScrubberWithVideo(long date) {
        if (lastMediaPlayBackTime > 0) {
            timelineView.setlastMediaPlayDate(lastMediaPlayBackTime);
            lastMediaPlayBackTime = 0;
        }
        date = timelineView.lastMediaPlayDate + date;
        updateCurrentDate(date);

    }

    /**
     * Null when there is no timeline book or the lookup throws.
     */
    public MediaPlaybackFrameLayout playbackView() {
        MediaPlaybackFrameLayout view = null;
        try {
            if (this.timelineBook != null)
                view = this.timelineBook.playbackViewWithCameraHash(TimelineFragment.currentCameraHash);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public boolean ptzMove(Enums.PTZDirection direction) {
        // With no camera this returns false without consulting cameraModel.
        return (camera() != null && cameraModel.ptzCamera(camera().getCameraSettings().getHash(), direction));
    }

    @Override
    public boolean ptzSetHome() {
        return (camera() != null && cameraModel.setPTZHome(camera().getCameraSettings().getHash()));
    }

    /**
     * Teardown order matters: timers stop, controls hide and listeners go before the state
     * manager's widgets and shared object are cleaned up. After this, timelineStateManager is
     * null.
     */
    public void release() {
        this.stop();
        if (playbackView() != null) {
            playbackView().hidePlaybackControls();
        }
        this.removeListeners();
        if (this.timelineStateManager != null) {
            this.timelineStateManager.clearAllWidgets();
            if (this.timelineStateManager.sharedObject != null) {
                this.timelineStateManager.sharedObject.cleanup();
            }
            this.timelineStateManager.stop();
            this.timelineStateManager = null;
        }
    }

    public MediaItemForPlayback returnMediaCameraMode(MediaItemForPlayback currentItemForPlayback, boolean next) {
        String record_mode = (String) camera().getCameraSettings().getAttributes().get("record_mode");
        currentItemForPlayback = closestMediaItemToCurrentDate(next);

        if (currentItemForPlayback == null)
            currentItemForPlayback = closestMediaItemToCurrentDate(!next);

        if (currentItemForPlayback != null) {
            this.timelineStateManager.appendVideoDuration = this.timelineStateManager.selectedDate.getTime();
            WeakReference<Long> getValue = new WeakReference<Long>(this.timelineStateManager.selectedDate.getTime());
            timelineView.setlastMediaPlayDate(getValue.get());
            // currentMedia keeps the found item with its found offset, while the returned copy
            // starts at offset 0. The timeline position comes from the selected date, not from the
            // offset.
            this.timelineStateManager.sharedObject.currentMedia = currentItemForPlayback;
            currentItemForPlayback = new MediaItemForPlayback(currentItemForPlayback.item, 0);
            updateCurrentDate(this.timelineStateManager.appendVideoDuration);
        }

        return currentItemForPlayback;
    }

    public void exportCurrentMedia() {
        if (this.timelineStateManager.sharedObject.currentMedia != null) {
            TimelineActivity activity = (TimelineActivity) getActivity();
            if(activity!= null){
                activity.setMediaItem(timelineStateManager.sharedObject.currentMedia);
                activity.checkMediaWritePermissions(false);
            }
        }
    }

    /**
     * Seek to desired seek position within video
     *
     * @param time to seek to
     */
    @Override
    public void seekTo(long time) {
        if (this.timelineStateManager != null) {
            if (this.timelineStateManager.player != null) {
                // Seeking applies only to recorded video; live streams and non-video players are
                // left alone.
                if (this.timelineStateManager.player.isVideo() && !this.timelineStateManager.player.isLive()) {
                    this.timelineStateManager.player.seekTo(time);
                }
            }
        }
    }

    @Override
    public void start() {
        if (this.timelineStateManager.player != null) {
            this.timelineStateManager.player.start();
        }
    }

    @Override
    public void stop() {
        stopBandwidthCheck();
        // While updateFromSetting is true, the live increment timer is left running across stop().
        if (liveIncrementTimer != null && !updateFromSetting) {
            Log.e("onResumeData=>", "enter8");
            updateFromSetting = false;
            liveIncrementTimer.cancel();
            liveIncrementTimer = null;
        }
        updateTwoWayAudioButton(false);
    }

    @Override
    public void stopBandwidthCheck() {
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
        // The low-bandwidth banner is hidden whenever bandwidth checking stops.
        showLowBandwidthBanner = false;
        toggleLowBandwidthBanner();
    }

    public void refreshCamerasPage() {
        onCamerasPageSwitch(currentCamerasPageItemIndex);
    }

    public void setLastPlayDate(long date) {
        WeakReference<Long> getValue = new WeakReference<Long>(date);
        timelineView.setlastMediaPlayDate(getValue.get());
    }

    @Override
    public FFmpegMediaPlayer.FFmpegMediaPlayerSharedObject sharedObject() {
        // Null once release() has cleared the state manager.
        return this.timelineStateManager != null ? this.timelineStateManager.sharedObject : null;
    }

    @Override
    public void toggleFullScreen() {
        setFullScreen(!isFullScreen());
    }

    @Override
    public long timelineViewCurrentDateTimestamp(TimelineView v) {
        // 0 once release() has cleared the state manager.
        return this.timelineStateManager != null ? this.timelineStateManager.currentDate.getTime() : 0;
    }

    @Override
    public TimelineEventArray timelineViewEventsForCameraHash(TimelineView v, String hash) {
        TimelineEventArray t = null;

        if (mediaModel != null) {
            t = mediaModel.timelineEventsForCameraHash(hash);

            // An empty array stands in for a camera with no events, but the result is null when
            // there is no media model.
            if (t == null) {
                t = new TimelineEventArray();
            }
        }
        return t;
    }

    @Override
    public ArrayList<CCRange> timelineViewLoadedDateRanges(TimelineView v) {

        return mediaModel != null ? mediaModel.loadedMediaRanges() : new ArrayList<CCRange>();
    }

    @Override
    public TimelineArray timelineViewMediaForCameraHash(TimelineView v, String hash) {
        TimelineArray t = null;

        if (mediaModel != null) {
            t = mediaModel.timelineForCameraHash(hash);

            // An empty array stands in for a camera with no media, but the result is null when
            // there is no media model.
            if (t == null) {
                t = new TimelineArray();
            }
        }

        return t;
    }

    @Override
    public MediaItem timelineViewMediaPlaying(TimelineView v) {
        return (this.timelineStateManager.sharedObject != null && this.timelineStateManager.sharedObject.currentMedia != null) ? this.timelineStateManager.sharedObject.currentMedia.item : null;
    }

    @Override
    public long timelineViewMediaPlayingTimestamp(TimelineView v) {
        // Media from a storageLocation always reports 0. Otherwise this is the current media's
        // offset in milliseconds, or 0 with none.
        return storageLocation == null ? (this.timelineStateManager.sharedObject != null && this.timelineStateManager.sharedObject.currentMedia != null) ? this.timelineStateManager.sharedObject.currentMedia.offset : 0 : 0;
    }

    @Override
    public int timelineViewScaleInMinutes(TimelineView v) {
        return scaleInMins;
    }

    /**
     * When status is true, controls are made clickable and the controls view shows only for event
     * types. When it is false, controls are made unclickable and the list, controls and empty text
     * are hidden.
     */
    public void setMediaControlButtonStatus(boolean status, boolean isEventType) {


        Log.d("TimelineFragment", "setMediaControlButtonStatus:   " + status);
        if (status) {
            liveButton2.setClickable(true);
            openDateSelectorButton.setClickable(true);
            liveButton.setClickable(true);
            filterPanelView.setClickable(true);
            playButton.setClickable(true);
            filterButton.setEnabled(true);
            filterButton.setClickable(true);
            newLiveButtonLayout.setClickable(true);

            timelineToggleSpinner.setEnabled(true);
            timelineToggleSpinner.setClickable(true);

            if (isEventType)
                controlsView.setVisibility(View.VISIBLE);
            else
                controlsView.setVisibility(View.GONE);
            eventRecyclerView.setVisibility(View.VISIBLE);


        } else {
            openDateSelectorButton.setClickable(false);
            liveButton2.setClickable(false);
            liveButton.setClickable(false);
            filterPanelView.setClickable(false);
            playButton.setClickable(false);
            filterButton.setClickable(false);
            filterButton.setEnabled(false);
            timelineToggleSpinner.setEnabled(false);
            timelineToggleSpinner.setClickable(false);
            controlsView.setVisibility(View.GONE);
            eventRecyclerView.setVisibility(View.GONE);
            emptyTextView.setVisibility(View.GONE);
        }
    }

    public void showPopupWindow(EventItem eventItem, View containerView, CloudAiStatus status) {

        // inflate a layout
        Context context = containerView.getContext();
        LayoutInflater layoutInflater
                = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        View customView = layoutInflater.inflate(R.layout.event_popup, null);
        // create the popup window
        boolean focusable = true; // lets taps outside the popup also dismiss it
        final PopupWindow popupWindow = new PopupWindow(customView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, focusable);
        popupWindow.showAtLocation(containerView, Gravity.BOTTOM, 0, eventRecyclerView.getHeight() * 2);
        // show the popup window
        popupWindow.showAsDropDown(containerView);

        TextView okay = customView.findViewById(R.id.cancelText);
        TextView downloadEvent = customView.findViewById(R.id.downloadEvent);
        TextView downloadEventImage = customView.findViewById(R.id.downloadEventImage);

        downloadEvent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                cloudAiImageDownload = false;

                updateCurrentDate(eventItem.date.getTime());

                downloadStartTime = eventItem.date.getTime();
                // The download window runs 30000 ms past the event end. For example, an event
                // ending at 120000 gives a downloadEndTime of 150000.
                downloadEndTime = eventItem.end.getTime() + 30000;
                TimelineFragment.this.getContext().setTheme(R.style.AppTheme);
                updateCurrentDate(eventItem.date.getTime());
                TimelineFragment.this.startEventDownload();

                popupWindow.dismiss();
            }
        });

        downloadEventImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cloudAiImageDownload = true;
                cloudAiEventItem = eventItem;
                cloudAiStatusGlobal = status;
                TimelineActivity timelineActivity = (TimelineActivity) getActivity();
                // The image download starts only when askForPermission returns true. The popup is
                // dismissed either way.
                boolean showCloudAiAlertView = timelineActivity.askForPermission();
                if (showCloudAiAlertView) {
                    showProgress(true, TimelineFragment.this.getString(R.string.please_wait));
                    mediaModel.downloadCloudImageAi(camera().getCameraSettings().getHash(), eventItem, status);
                }
                popupWindow.dismiss();
            }
        });

        okay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        // Touches on the popup background dismiss it and are consumed.
        customView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                popupWindow.dismiss();
                return true;
            }
        });
    }
}
