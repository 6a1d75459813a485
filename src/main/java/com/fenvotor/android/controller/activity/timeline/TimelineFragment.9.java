package com.fenvotor.android.controller.activity.timeline;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.fenvotor.android.adapter.timeline_screen.TimelineBookListener;
import com.fenvotor.android.controller.activity.CCFragment;
import com.fenvotor.android.controller.activity.adapter.EventAdapter;
import com.fenvotor.android.controller.activity.model.UserPermissionResponse;
import com.fenvotor.android.controller.activity.util.CommonMethods;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.Model;
import com.fenvotor.android.model.camera.Camera;
import com.fenvotor.android.model.camera.CameraModel;
import com.fenvotor.android.model.media.MediaItem;
import com.fenvotor.android.model.media.MediaModel;
import com.fenvotor.android.model.user.UserModel;
import com.fenvotor.android.obfuscation.sliders.EdgeAnalyticFilter;
import com.fenvotor.android.utilities.CCColor;
import com.fenvotor.android.view.CCTextView;
import com.fenvotor.android.view.playback.MediaPlaybackFrameLayout;
import com.fenvotor.android.view.timeline.TimelineView;

import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;

public class TimelineFragment extends CCFragment implements PopupMenu.OnMenuItemClickListener, MediaModel.MediaModelListener, MediaModel.VideoDownloadListener, TimelineView.TimelineViewDelegate, ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener, TimelineTutorial.TimelineTutorialInterface, MediaPlaybackFrameLayout.MediaPlaybackScaleListener, MediaPlaybackFrameLayout.MediaPlayerControl, CameraModel.CameraModelSendPTZListener, MediaPlaybackFrameLayout.MediaPlaybackControlListener, TimelineStateManager.TimelineStateListener, TimelineStateManager.OnCameraStartListener, EdgeAnalyticFilter.EdgeAnalyticFilterListener, TimelineBookListener, AdapterView.OnItemSelectedListener {

    public Model model;
    public Camera camera;
    public RelativeLayout timelineContainerLayout;

    public enum MediaPlaybackViewType {NONE, REGULAR, FULLSCREEN}
    /**
     * Stays NONE until setFullScreen runs.
     */
    public MediaPlaybackViewType mMediaPlaybackViewType = MediaPlaybackViewType.NONE;

    public boolean isRefreshing = false;

    public boolean showLowBandwidthBanner = false;

    public MediaModel mediaModel;

    /**
     * Null means cloud, otherwise "nas" or "sd". It is static, so every instance shares it and it
     * outlives this fragment.
     */
    public static String storageLocation;

    public RelativeLayout timelineTopLayout = null;
    public LinearLayout timelineBottomLayout = null;
    public RelativeLayout imageLogoLayout = null;
    public RelativeLayout currentTimeParentLayout = null;
    public RelativeLayout timelineCurrentTimeLayout = null;
    public View timelineHeaderView = null;
    public View openDateSelectorButton = null;
    public TimelineView timelineView = null;
    public TextView currentTimeTextView = null;
    public View playButton = null;
    public TimelineStateManager timelineStateManager;

    public CCTextView timelineText = null;
    public UserModel userModel;

    public long lastPlayerPosition = 0;
    public long lastMediaPlayBackTime = 0;

    public boolean hasPendingEvent = false;
    /**
     * Starts empty and is switched between "playing" and "pause" only by resetScrollState.
     */
    public String playbackState = "";
    /**
     * Changed only for limited users in updateTimelineText; all others keep true.
     */
    public boolean autoPlayEnabled = true;

    public EventAdapter eventAdapter;

    /**
     * Pairs a media item with the playback start offset in milliseconds. The item must be non-null
     * with a videoLength, because the constructor reads it before any check.
     */
    public class MediaItemForPlayback {
        public MediaItem item;
        public int offset;

        public MediaItemForPlayback(MediaItem item, int offset) {
            Log.e("offset=>", offset + "->" + item.videoLength.intValue() * 1000);
            this.item = item;
            // Offsets outside the video's length start playback from the beginning
            this.offset = offset < 0 || offset > item.videoLength.intValue() * 1000 ? 0 : offset;
        }
    }

    @Override
    public void toggleLowBandwidthBanner() {
        if (playbackView() != null) {
            // The update is posted to run after pending layout. The view is checked again inside
            // because it may be gone by then.
            playbackView().post(new Runnable() {
                @Override
                public void run() {
                    if (TimelineFragment.this.playbackView() != null) {
                        TimelineFragment.this.playbackView().toggleLowBandwidthBanner(TimelineFragment.this.showLowBandwidthBanner);
                    }
                }
            });
        }
    }

    public void downloadCurrentMedia() {

        // The flag is set before branching, so it is also true when the current media is an image.
        // currentMedia must be non-null, or the next lines throw.
        this.timelineStateManager.isDownloadingEdgeStorageMedia = true;
        TimelineStateManager timelineStateManager = this.timelineStateManager;
        MediaItemForPlayback mediaItemForPlayback = timelineStateManager.sharedObject.currentMedia;
        // A false mediaType is an image, downloaded from its image URL and named by item.name. A
        // true mediaType is a video.
        if (!mediaItemForPlayback.item.mediaType) {
            timelineStateManager.downloadFromUrl(timelineStateManager.sharedObject.currentMedia.item.imageUrl(), this.timelineStateManager.sharedObject.currentMedia.item.name);
        } else if (mediaItemForPlayback.item.mediaType) {
            MediaItemForPlayback mediaItemForPlayback2 = timelineStateManager.sharedObject.currentMedia;
            // Edge storage videos are downloaded directly once ready, others need a video URL first
            if (mediaItemForPlayback2.item.storage == null || mediaItemForPlayback2.item.edgeStorageDownloadUrl == null || !mediaItemForPlayback2.item.edgeStorageMediaReady) {
                MediaModel mediaModel = this.mediaModel;
                MediaItemForPlayback mediaItemForPlayback3 = timelineStateManager.sharedObject.currentMedia;
                // The stored offset is passed so the URL request can start from the current
                // position.
                mediaModel.getVideoUrl(mediaItemForPlayback3.item, mediaItemForPlayback3.offset, camera());
            } else {
                TimelineStateManager timelineStateManager2 = this.timelineStateManager;
                // Edge downloads are named by mediaId, not by name.
                timelineStateManager2.downloadFromUrl(timelineStateManager2.sharedObject.currentMedia.item.edgeStorageDownloadUrl, this.timelineStateManager.sharedObject.currentMedia.item.mediaId);
            }
        }
    }

    public void updateTimeLineFunction() {
        updateTimelineText(camera());
    }

    public void updateTimelineText(Camera camera) {
        // Any exception in this method, such as a null user, permission response or attribute,
        // ends the update and is only printed. The views then keep whatever state they had.
        try {
            String userType = this.userModel.getUser().getUserPermissionResponse().getType();
            // A null type becomes "", so the equalsIgnoreCase checks below cannot throw.
            if (userType == null){
                userType="";
            }
            Log.e("userTypeName=>",userType);

            if (this.timelineText != null) {
                boolean timelineEnabled = timelineEnabled(camera);
                UserPermissionResponse temp = userModel.getUser().getUserPermissionResponse();
                // Only "limited" users change autoPlayEnabled and the control buttons here.
                // Without playback permission the timeline is forced off. With it, the download
                // permission decides autoplay and the second button flag.
                if (userType.equalsIgnoreCase("limited")){
                    if (!temp.getPlayback()) {
                        autoPlayEnabled = false;
                        timelineEnabled = false;
                        setMediaControlButtonStatus(false,false);
                    } else {
                        if (temp.getDownload()) {
                            autoPlayEnabled = true;
                            setMediaControlButtonStatus(true,true);
                        }
                        else{
                            autoPlayEnabled = false;
                            setMediaControlButtonStatus(true, false);
                        }
                    }
                }
                if (timelineEnabled) {
                    TimelineView timelineView = this.timelineView;
                    if (timelineView != null) {
                        timelineView.setVisibility(0);

                    }
                    RelativeLayout relativeLayout = this.currentTimeParentLayout;
                    if (relativeLayout != null) {
                        relativeLayout.setVisibility(0);
                    }
                    if (this.timelineText != null) {
                        this.timelineText.setVisibility(View.INVISIBLE);
                    }
                } else {
                    if (this.timelineView != null) {
                        this.timelineView.setVisibility(View.INVISIBLE);
                    }
                    RelativeLayout relativeLayout2 = this.currentTimeParentLayout;
                    if (relativeLayout2 != null) {
                        relativeLayout2.setVisibility(View.INVISIBLE);
                    }
                    if (this.timelineText != null) {
                        String getBurstLogicMotion = "";
                        if (camera() != null) {
                            getBurstLogicMotion = (String) camera().getCameraSettings().getAttributes().get("record_mode");
                        }
                        boolean hasCloudSupport = this.userModel.getUser().isSupported("");
                        String rec_mode = "";
                        if (camera() != null) {
                            rec_mode = (String) camera().getCameraSettings().getAttributes().get("camera_status");
                        }
                        // The retention is divided by 1000 before the comparison. When it equals
                        // 14400000 after that division, the no-retention text wins over every
                        // later check.
                        long mediaRetention = this.userModel.getUser().getMediaRetention() / 1000L;
                        if (mediaRetention==14400000L){
                            this.timelineText.setText(R.string.timeline_screen_timeline_text_no_cloud_retention_none);
                        } else if (!hasCloudSupport && mediaRetention!=14400000L && rec_mode.equalsIgnoreCase("disabled")) {
                            this.timelineText.setText(R.string.timeline_screen_timeline_text_no_cloud);
                        } else if (hasCloudSupport && mediaRetention!=14400000L && rec_mode.equalsIgnoreCase("disabled")){
                            this.timelineText.setText(R.string.timeline_screen_timeline_text_no_cloud);
                        }
                        else if (userType.equalsIgnoreCase("limited") && !temp.getPlayback()){
                            this.timelineText.setText(R.string.timeline_screen_timeline_text_no_cloud);
                        }
                        // If none of the branches above matched, the text keeps its previous value
                        // but is still made visible.
                        this.timelineText.setVisibility(0);
                    }
                }
            }
        } catch(Exception e){
            System.out.println(e);
        }
    }

    /**
     * Negative button is cloud, neutral is NAS and positive is SD. NAS and SD are only offered
     * when the camera reports list support. camera() must be non-null here.
     */
    public void showStorageLocationDialog() {
        AlertDialog.Builder storageLocationDialogBuilder = new AlertDialog.Builder(getActivity()).setTitle(R.string.label_alert_show_storage_location).setMessage(R.string.label_alert_show_storage_location_message).setNegativeButton(R.string.Storage_Location_cloud, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The event list is emptied only when the location actually changes. For cloud,
                // that means only when the previous location was NAS or SD.
                if (TimelineFragment.storageLocation != null) {
                    if (TimelineFragment.storageLocation.equals("nas") || TimelineFragment.storageLocation.equals("sd")) {
                        if (TimelineFragment.this.eventAdapter != null) {
                            TimelineFragment.this.eventAdapter.notifyAdapter(new ArrayList<>());
                        }
                    }
                }
                CommonMethods.clearSavedEventList();
                // Filtering is enabled only for the cloud location; both edge locations disable
                // it.
                TimelineFragment.callSetFilterEnabled(TimelineFragment.this, true);
                TimelineFragment.storageLocation = null;
                // Current media and the media model are cleared before the loading overlay and
                // redraw, so the timeline does not draw items from the previous location.
                TimelineFragment.this.timelineStateManager.sharedObject.currentMedia = null;
                TimelineFragment.this.model.getMediaModel().clear();
                TimelineFragment.callToggleTimelineLoadingOverlay(TimelineFragment.this, true);
                TimelineFragment.this.timelineView.redraw();
                TimelineFragment.callLoadMissingMediaIfNecessary(TimelineFragment.this);
                TimelineFragment.this.updateTimelineText(TimelineFragment.callCamera(TimelineFragment.this));
            }
        });
        if (camera().getCameraSettings().edgeStorageCapabilities.nasListSupported) {
            storageLocationDialogBuilder.setNeutralButton(R.string.Storage_Location_nas, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (TimelineFragment.storageLocation == null || !TimelineFragment.storageLocation.equals("nas")) {
                        if (TimelineFragment.this.eventAdapter != null) {
                            TimelineFragment.this.eventAdapter.notifyAdapter(new ArrayList<>());
                        }
                    }
                    CommonMethods.clearSavedEventList();
                    TimelineFragment.callSetFilterEnabled(TimelineFragment.this,false);
                    TimelineFragment.storageLocation = "nas";
                    TimelineFragment.this.timelineStateManager.sharedObject.currentMedia = null;
                    TimelineFragment.this.model.getMediaModel().clear();
                    TimelineFragment.callToggleTimelineLoadingOverlay(TimelineFragment.this, true);
                    TimelineFragment.this.drawTimeLine();
                    TimelineFragment.callLoadMissingMediaIfNecessary(TimelineFragment.this);
                    TimelineFragment.this.updateTimelineText(TimelineFragment.callCamera(TimelineFragment.this));
                }
            });
        }
        if (camera().getCameraSettings().edgeStorageCapabilities.sdListSupported) {
            storageLocationDialogBuilder.setPositiveButton(R.string.Storage_Location_sd, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (TimelineFragment.storageLocation == null || !TimelineFragment.storageLocation.equals("sd")) {
                        if (TimelineFragment.this.eventAdapter != null) {
                            TimelineFragment.this.eventAdapter.notifyAdapter(new ArrayList<>());
                        }
                    }
                    CommonMethods.clearSavedEventList();
                    TimelineFragment.callSetFilterEnabled(TimelineFragment.this,false);
                    TimelineFragment.storageLocation = "sd";
                    TimelineFragment.this.timelineStateManager.sharedObject.currentMedia = null;
                    TimelineFragment.this.model.getMediaModel().clear();
                    TimelineFragment.callToggleTimelineLoadingOverlay(TimelineFragment.this, true);
                    TimelineFragment.this.drawTimeLine();
                    TimelineFragment.callLoadMissingMediaIfNecessary(TimelineFragment.this);
                    TimelineFragment.this.updateTimelineText(TimelineFragment.callCamera(TimelineFragment.this));
                }
            });
        }
        final AlertDialog storageDialog = storageLocationDialogBuilder.create();
        // Show the button of the current storage location in bold
        storageDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (TimelineFragment.storageLocation == null) {
                    // -2, -3 and -1 are the negative, neutral and positive button ids, matching
                    // cloud, NAS and SD. Style 1 is bold. Any other location value leaves every
                    // button plain.
                    storageDialog.getButton(-2).setTypeface(null, 1);
                } else if (TimelineFragment.storageLocation.equals("nas")) {
                    storageDialog.getButton(-3).setTypeface(null, 1);
                } else if (TimelineFragment.storageLocation.equals("sd")) {
                    storageDialog.getButton(-1).setTypeface(null, 1);
                }
            }
        });
        storageDialog.show();
    }

    /**
     * Nothing happens before the state manager exists.
     */
    public void setFullScreen(boolean fullScreen) {
        if (this.timelineStateManager == null){
            return;
        }
        updateTimelineText(camera());
        if (this.timelineStateManager != null) {
            Log.e("fullScreen=>", fullScreen+"");
            if (fullScreen) {
                MediaItemForPlayback currentMedia = this.timelineStateManager.sharedObject.currentMedia;
                // While playing, the label shows the current media's date. Otherwise it shows the
                // timeline's selected date.
                Date playDate = isPlaying() && currentMedia != null ? currentMedia.item.date : this.timelineStateManager.currentDate;
                updateDateTimeLabels(playDate);
                View view = this.openDateSelectorButton;
                if (view != null) {
                    // 8 is GONE, so the date selector takes no space in fullscreen.
                    view.setVisibility(8);
                }

                if (this.currentTimeTextView != null && this.timelineCurrentTimeLayout != null) {
                    if (this.currentTimeParentLayout != null) {
                        RelativeLayout.LayoutParams currentTimeParentLayoutParams = (RelativeLayout.LayoutParams) this.currentTimeParentLayout.getLayoutParams();

                        currentTimeParentLayoutParams.setMargins(0, 0, 0, 0);
                        this.currentTimeParentLayout.setLayoutParams(currentTimeParentLayoutParams);
                    }

                    if (this.timelineCurrentTimeLayout != null) {
                        // 4 is INVISIBLE, which hides the layout but keeps its space.
                        this.timelineCurrentTimeLayout.setVisibility(4);
                    }

                    if (this.timelineContainerLayout != null) {
                        RelativeLayout.LayoutParams timelineContainerLayoutParams = (RelativeLayout.LayoutParams) this.timelineContainerLayout.getLayoutParams();
                        // Height 0 collapses the timeline container while leaving it in the
                        // hierarchy.
                        this.timelineContainerLayout.getLayoutParams().height = 0;
                        this.timelineContainerLayout.requestLayout();
                    }

                    if (this.currentTimeTextView != null) {
                        this.currentTimeTextView.setVisibility(0);
                        this.currentTimeTextView.setTextColor(CCColor.getColor(getActivity(), R.color.main_app_text_color));
                    }
                }
            } else {
                updateDateTimeLabels(this.timelineStateManager.currentDate);
                View view2 = this.openDateSelectorButton;
                if (view2 != null) {
                    view2.setVisibility(0);
                }
                if (this.currentTimeTextView != null && this.timelineCurrentTimeLayout != null) {
                    float density = getResources().getDisplayMetrics().density;
                    // 24 dp converted to pixels, for example 48 px at density 2.0. It is used only
                    // as the top margin.
                    int horizontalPadding = (int) (24 * density);

                    int contentBoxMargin = 0;

                    if (this.currentTimeParentLayout != null) {
                        RelativeLayout.LayoutParams currentTimeParentLayoutParams = (RelativeLayout.LayoutParams) this.currentTimeParentLayout.getLayoutParams();

                        currentTimeParentLayoutParams.setMargins(contentBoxMargin, horizontalPadding, contentBoxMargin, contentBoxMargin);
                        this.currentTimeParentLayout.setLayoutParams(currentTimeParentLayoutParams);
                    }
                    if (this.timelineContainerLayout != null) {
                        // 550 is in raw pixels, not dp, so the on-screen size depends on device
                        // density.
                        this.timelineContainerLayout.getLayoutParams().height = 550;
                        this.timelineContainerLayout.requestLayout();
                    }

                    this.timelineCurrentTimeLayout.setVisibility(0);
                    // -1 is opaque white.
                    this.currentTimeTextView.setTextColor(-1);
                }
            }
        }
        if (playbackView() != null) {
            // Controls are hidden in both modes. The posted task below reshows them only for live
            // playback.
            playbackView().hidePlaybackControls();
        }
        RelativeLayout.LayoutParams timelineContainerParams = null;
        if (this.timelineTopLayout != null) {
            timelineContainerParams = (RelativeLayout.LayoutParams) this.timelineTopLayout.getLayoutParams();
        }
        RelativeLayout.LayoutParams controlMediaParams = null;
        LinearLayout linearLayout = this.timelineBottomLayout;
        if (linearLayout != null) {
            controlMediaParams = (RelativeLayout.LayoutParams) linearLayout.getLayoutParams();
        }
        RelativeLayout.LayoutParams currentVideoSamplingParams = null;
        RelativeLayout relativeLayout = this.imageLogoLayout;
        if (relativeLayout != null) {
            currentVideoSamplingParams = (RelativeLayout.LayoutParams) relativeLayout.getLayoutParams();
        }

        if (fullScreen) {
            if (timelineContainerParams != null) {
                timelineContainerParams.height = 0;
                // Blocking descendant focus stops hidden children of the collapsed layout from
                // taking focus.
                this.timelineTopLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                this.timelineTopLayout.setLayoutParams(timelineContainerParams);
            }
            if (controlMediaParams != null) {
                controlMediaParams.height = 0;
                this.timelineBottomLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                this.timelineBottomLayout.setLayoutParams(controlMediaParams);
            }
            if (currentVideoSamplingParams != null) {
                currentVideoSamplingParams.height = 0;
                this.imageLogoLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                this.imageLogoLayout.setLayoutParams(currentVideoSamplingParams);
            }
            View view3 = this.playButton;
            if (view3 != null) {
                view3.setVisibility(8);
            }
        } else {
            if (timelineContainerParams != null) {
                // -2 is WRAP_CONTENT, which restores natural height after fullscreen set it to 0.
                timelineContainerParams.height = -2;
                this.timelineTopLayout.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                this.timelineTopLayout.setLayoutParams(timelineContainerParams);
            }
            if (controlMediaParams != null) {
                controlMediaParams.height = -2;
                this.timelineBottomLayout.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                this.timelineBottomLayout.setLayoutParams(controlMediaParams);
            }
            if (currentVideoSamplingParams != null) {
                currentVideoSamplingParams.height = -2;
                this.imageLogoLayout.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                this.imageLogoLayout.setLayoutParams(currentVideoSamplingParams);
            }
            View view4 = this.playButton;
            if (view4 != null) {
                view4.setVisibility(0);
            }
        }
        // NONE is replaced here on the first call and never set back.
        this.mMediaPlaybackViewType = fullScreen ? MediaPlaybackViewType.FULLSCREEN : MediaPlaybackViewType.REGULAR;
        if (playbackView() != null) {
            playbackView().requestLayout();
            // Posted so the check runs after the layout requested above. By then the player,
            // playing state and live mode are read again.
            playbackView().post(new Runnable() {
                @Override
                public void run() {
                    MediaPlaybackFrameLayout playbackFrameLayout;
                    if (TimelineFragment.this.timelineStateManager != null && TimelineFragment.this.timelineStateManager.player != null && TimelineFragment.this.isPlaying() && TimelineFragment.this.timelineStateManager.isLive() && (playbackFrameLayout = TimelineFragment.this.playbackView()) != null) {
                        playbackFrameLayout.showPlaybackControls();
                    }
                }
            });
        }
    }

    /**
     * Toggles between "playing" and "pause" and swaps the button icon. Any other value, including
     * the initial "", only sets the icon and leaves the state unchanged.
     */
    public void resetScrollState() {
        Log.e("playPauseStr=>", this.playbackState);
        MediaPlaybackFrameLayout mediaPlaybackFrameLayout = playbackView();
        // playButton must be an ImageView. playbackView() must be non-null whenever the state is
        // "playing" or "pause".
        ImageView playPauseBtn = (ImageView) playButton;
        if (playbackState.equalsIgnoreCase("playing")) {
            // Both requireNonNull and requireActivity throw if the fragment is detached. Only the
            // last branch checks for an activity first.
            playPauseBtn.setImageDrawable(Objects.requireNonNull(getActivity()).getResources().getDrawable(R.drawable.ic_new_pause));
            mediaPlaybackFrameLayout.updateTimeLinePlayPause();
            playbackState = "pause";
        } else if (playbackState.equalsIgnoreCase("pause")) {
            playPauseBtn.setImageDrawable(requireActivity().getResources().getDrawable(R.drawable.pause_icon));
            mediaPlaybackFrameLayout.updateTimeLinePlayPause();
            playbackState = "playing";
        } else if (getActivity() != null) {
            playPauseBtn.setImageDrawable(requireActivity().getResources().getDrawable(R.drawable.ic_new_pause));
        }

    }

}
