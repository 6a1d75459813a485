/*
 * Plays one timeline media item in a MediaPlaybackFrameLayout. It uses an IjkMediaPlayer drawing
 * into a TextureView, the same player feeding a fisheye view with copied frames, or MJPEG frames
 * and downloaded stills in an ImageView. The constructor applies options, sets the source and
 * starts async preparation; player callbacks pass through static run* helpers into private
 * handlers that update mState and notify the listener. onPlayerStartSuccess is where a started
 * item is seeked, sized and announced. refreshUI binds views and cleanupPlayerView drops them,
 * while the surface texture and pixel buffers live in a shared object that can outlast this
 * player.
 */
package com.fenvotor.android.media.CCMediaPlayer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.annotation.ColorInt;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.controller.activity.IVE.DemoGLSurfaceView;
import com.fenvotor.android.controller.activity.timeline.TimelineActivity;
import com.fenvotor.android.controller.activity.timeline.TimelineFragment;
import com.fenvotor.android.controller.activity.util.CommonMethods;
import com.fenvotor.android.data.IdentityManager;
import com.fenvotor.android.data.ResponseCode;
import com.fenvotor.android.data.camera.MjpegTask;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.Model;
import com.fenvotor.android.model.camera.Camera;
import com.fenvotor.android.model.media.MediaItem;
import com.fenvotor.android.model.media.MediaModel;
import com.fenvotor.android.obfuscation.ijk.VideoRenderedImageData;
import com.fenvotor.android.utilities.CCUserDefaults;
import com.fenvotor.android.view.playback.MediaPlaybackFrameLayout;
import com.fenvotor.android.view.timeline.TimelineView;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class FFmpegMediaPlayer implements DemoGLSurfaceView.DemoGLSurfaceViewInterface, MjpegTask.MjpegStatusListener, MediaModel.ImageDownloadListener {

    public static final String TAG = "FFmpegMediaPlayer";

    /**
     * Static and mutable, so it affects every instance. When true, startIVETask runs the
     * frame-copy timer for fisheye data, and setPlayerTexture hands the TextureView surface to the
     * player whatever the data type is.
     */
    public static boolean USE_LOOP_RENDERER = true;

    /**
     * onFishEyeRenderFailure counts on the fisheye view's thread; on reaching this count the
     * counter goes back to zero and the listener gets onTimelinePlayerRetry rather than an error.
     */
    public static final int FISHEYE_FAILURE_COUNT = 5; // number of failures before reporting to listener

    /**
     * Delay for posting onPrepareFinishedRunnable in onPlayerStartSuccess; even at zero the sizing
     * and start event run on a later pass of the view's message queue, not inline.
     */
    public static final long PREPARE_FINISH_WAIT_TIME_IN_MILLIS_FROM_LIVE = 0;
    public static final long PREPARE_FINISH_WAIT_TIME_IN_MILLIS_FROM_SEEK = 0;
    /**
     * A recorded still stays on screen this long before showNextMediaItemRunnable asks the
     * listener for the next item; displayImage removes and reposts the runnable, so each new image
     * restarts the full 2000 ms wait.
     */
    public static final int TIMELINE_IMAGE_DISPLAY_TIME_MS = 2000;

    /**
     * The type field decides which path every helper takes; getIJKPlayerData, getMJPEGData and
     * getFishEyeData cast by type, so the type must match the subclass actually stored here.
     */
    public FFmpegMediaPlayerData currentData = null;
    /**
     * These view references are set by refreshUI from the frame and set to null by
     * cleanupPlayerView; posted runnables and the timer thread null-check them because they can
     * run after the views were dropped.
     */
    public MediaPlaybackFrameLayout mPlaybackFrame;
    public TextureView mVideoView;
    public ImageView mImageView;
    public DemoGLSurfaceView media_playback_immervision_view;
    public View blackoutView;
    /**
     * Set by the first texture size change or fisheye render success; initFishEyeCamera makes the
     * fisheye view visible only once this is true.
     */
    public boolean isFishEyeCameraLoaded = false;
    public CCMediaPlayerListener listener = null;
    /**
     * Follows the Android MediaPlayer lifecycle; getDuration, seekTo, getVideoWidth,
     * getVideoHeight and reset check it before touching the native player, which can reject calls
     * made in the wrong state.
     */
    public CCMediaPlayerState mState = CCMediaPlayerState.IDLE;
    public IjkMediaPlayer mPlayer;
    /**
     * Both flags are read and cleared in onPrepared, so a stop or release asked for while the
     * player is still preparing is applied once preparation ends.
     */
    public boolean mStopTriggered = false;
    public boolean mReleaseTriggered = false;
    public MjpegTask mjpegTask = null;
    /**
     * Posts the delayed timer start; replaced on each startIVETask call and cleared when it runs
     * or when stopIVETask cancels it.
     */
    public Handler startIVETaskStarter;
    /**
     * Keeps a second delayed start from creating another timer while one is already running.
     */
    public boolean iveTaskStarted = false;
    public Timer timer_Render = null;
    /**
     * Set by setViewBounds only after it passes its zero-size checks; onSurfaceTextureUpdated
     * stops resizing once it is true.
     */
    public boolean didSizeVideo = false;
    /**
     * Makes setPlayerTexture hand a Surface to the player only once, although the texture
     * callbacks call it on every frame update.
     */
    public boolean mTextureSet = false;
    public IJKMPMovieScalingMode scalingMode;
    /**
     * Passed in by the caller and can outlive this player; holds the surface texture, the reused
     * pixel buffers and the media item compared in onImageUrlRetrieved.
     */
    public FFmpegMediaPlayerSharedObject sharedObject;
    /**
     * Consecutive fisheye render failures; a success resets it, so only an unbroken run of
     * failures reaches FISHEYE_FAILURE_COUNT.
     */
    public int fishEyeFailureCount = 0;
    public boolean reportedFishEyeSuccess = false;
    /**
     * Kept so cleanupPlayerView can remove it from mVideoView's queue if the views are torn down
     * before it runs; the runnable clears the field itself when it finishes.
     */
    public Runnable onPrepareFinishedRunnable = null;
    public boolean mMute = false;
    /**
     * The no-argument Handler binds to the looper of the constructing thread, so this object must
     * be built on a thread that has one, normally the main thread.
     */
    public final Handler showNextMediaItemHandler = new Handler();
    /**
     * Kept in a field so the exact same instance can be removed with removeCallbacks in
     * displayImage and onStopRecordedTasks before any reposting.
     */
    public final Runnable showNextMediaItemRunnable = new Runnable() {
        @Override
        public void run() { showNextMediaItem(); }
    };
    /**
     * Each IjkMediaPlayer callback reads this reference and dispatches to the static run* helpers
     * only while it still resolves.
     */
    public WeakReference<FFmpegMediaPlayer> weakSelf = new WeakReference<>(this);

    /**
     * The maps sent to listeners use the keys PlaybackPosition and isLive for restarts, and Title
     * and Description for errors.
     */
    public interface CCMediaPlayerListener {
        void onBufferingUpdate(int percent);
        void onTimelinePlayerStart();
        void onTimelinePlayerRestart(HashMap<String, Object> hashMap);
        void onTimelinePlayerRetry();
        void onTimelinePlayerError(HashMap<String, Object> hashMap);
        void onTimeLinePlayerEnd();
        void onTimeLinePlayerNextItem();
        int getDesiredVideoWidth();
        int getDesiredVideoHeight();
        void onInfo(int arg1, int arg2);
    }

    /**
     * Transitions made here run IDLE to INITIALIZED in setDataSource, then PREPARING in
     * prepareAsync, then PREPARED in onPrepared, then PLAYING; cleanup passes through RELEASED and
     * ends in IDLE, and stop then sets STOPPED.
     */
    public enum CCMediaPlayerState {
        IDLE,
        ERROR,
        INITIALIZED,
        PREPARING,
        PREPARED,
        STOPPED,
        PLAYBACK_COMPLETE,
        PLAYING,
        PAUSED,
        RELEASED
    }

    /**
     * IJK and FISHEYE both use IjkMediaPlayer with FFmpegMediaPlayerData_IJK data; MJPEG uses
     * MjpegTask or image downloads; NONE binds views but shows no content.
     */
    public enum FFmpegMediaPlayerType {
        NONE,
        FISHEYE,
        MJPEG,
        IJK
    };

    /**
     * setViewBounds reads this: AspectFit scales the video to fit inside the frame, and Fill
     * stretches the views to the frame's full size.
     */
    public enum IJKMPMovieScalingMode {
        IJKMPMovieScalingModeAspectFit,
        IJKMPMovieScalingModeFill
    }

    /**
     * The live flag decides whether IJK playback seeks to its start offset, whether MJPEG uses a
     * stream or a single image download, and whether completion advances; options is passed to the
     * fisheye view with every frame.
     */
    public static class FFmpegMediaPlayerData {
        public FFmpegMediaPlayerType type;
        public Rect frame;
        public HashMap options;

        public boolean live;

        public FFmpegMediaPlayerData(FFmpegMediaPlayerType type, Rect frame, HashMap options, boolean live) {
            this.type = type;
            this.frame = frame;
            this.options = options;
            this.live = live;
        }
    }

    public static class FFmpegMediaPlayerData_IJK extends FFmpegMediaPlayerData {
        public String url;
        public int startOffset;
        public List<IJKFFOption> ffOptions;

        public FFmpegMediaPlayerData_IJK(FFmpegMediaPlayerType type, Rect frame, HashMap options, boolean live, String url, int startOffset, List<IJKFFOption> ffOptions) {
            super(type, frame, options, live);
            this.url = url;
            this.startOffset = startOffset;
            this.ffOptions = ffOptions;

            // Negative offsets are clamped, so a value of -500 is stored as 0 and the seek in
            // onPlayerStartSuccess never gets a negative position.
            if (startOffset < 0)
                this.startOffset = 0;
        }
    }

    /**
     * Fixes the type to FISHEYE and builds the default options at construction, so the auth header
     * holds the access token current at that moment.
     */
    public static class FFmpegMediaPlayerData_IJK_CUSTOMDRAW_FISHEYE extends FFmpegMediaPlayerData_IJK {
        public FFmpegMediaPlayerData_IJK_CUSTOMDRAW_FISHEYE(Rect frame, HashMap options, boolean live, String url, int startOffset) {
            super(FFmpegMediaPlayerType.FISHEYE, frame, options, live, url, startOffset, FFmpegMediaPlayer.optionsByDefault());
        }
    }

    /**
     * Same as the fisheye variant but typed IJK, so playback goes straight to the TextureView with
     * no frame-copy timer.
     */
    public static class FFmpegMediaPlayerData_IJK_DEFAULT  extends FFmpegMediaPlayerData_IJK {
        public FFmpegMediaPlayerData_IJK_DEFAULT(Rect frame, HashMap options, boolean live, String url, int startOffset) {
            super(FFmpegMediaPlayerType.IJK, frame, options, live, url, startOffset, FFmpegMediaPlayer.optionsByDefault());
        }
    }

    /**
     * Live playback reads streamUrl and recorded playback reads imageId; displayImage shows
     * nothing unless camera is non-null.
     */
    public static class FFmpegMediaPlayerData_MJPEG extends FFmpegMediaPlayerData {
        public String streamUrl;
        public Camera camera;
        public Bitmap placeholderBitmap;
        public String imageId;

        public FFmpegMediaPlayerData_MJPEG(Rect frame, HashMap options, boolean live, String streamUrl, Camera camera, Bitmap placeholderBitmap, String imageId) {
            super(FFmpegMediaPlayerType.MJPEG, frame, options, live);
            this.streamUrl = streamUrl;
            this.camera = camera;
            this.placeholderBitmap = placeholderBitmap;
            this.imageId = imageId;
        }
    }

    public static class FFmpegMediaPlayerSharedObject {
        public SurfaceTexture surfaceTexture;
        public TimelineFragment.MediaItemForPlayback currentMedia;
        public Bitmap frameBitmap = null;
        @ColorInt
        public int[] argbPixels = null;
        public byte[] rgbValues = null;

        /**
         * Releases the surface texture and drops all buffers; after this, onLifecycleResume has
         * nothing to reattach until a texture callback stores a new one.
         */
        public void cleanup() {
            if (surfaceTexture != null) {
                surfaceTexture.release();
                surfaceTexture = null;
            }
            frameBitmap = null;
            argbPixels = null;
            rgbValues = null;
            currentMedia = null;
        }

        /**
         * Reads a Boolean from CCUserDefaults under keys taken from string resources, defaulting
         * to false; it needs Model's context to be set, and the cast requires the stored value to
         * be a Boolean.
         */
        public boolean isLocked() {
            return (Boolean) CCUserDefaults.INSTANCE.getObjectForKey(Model.getInstance().getContext().getString(R.string.key_page_lock),
                    Model.getInstance().getContext().getString(R.string.key_page_lock_value), Boolean.FALSE);
        }

        public void setLocked(boolean locked) {
            CCUserDefaults.INSTANCE.setObjectForKey(Model.getInstance().getContext().getString(R.string.key_page_lock),
                    Model.getInstance().getContext().getString(R.string.key_page_lock_value), Boolean.valueOf(locked));
        }
    }

    /**
     * valueType chooses which setOption overload the constructor loop calls; an option left at
     * NONE matches neither case and is skipped.
     */
    public static class IJKFFOption {
        public IJKOptionType valueType = IJKOptionType.NONE;
        public int category;
        public String name;
        public long longValue;
        public String stringValue;

        public IJKFFOption(int category, String name, long longValue) {
            this.category = category;
            this.name = name;
            this.longValue = longValue;
            valueType = IJKOptionType.LONG;
        }

        public IJKFFOption(int category, String name, String stringValue) {
            this.category = category;
            this.name = name;
            this.stringValue = stringValue;
            valueType = IJKOptionType.STRING;
        }

        public enum IJKOptionType {
            NONE,
            LONG,
            STRING
        }
    }

    public FFmpegMediaPlayer(FFmpegMediaPlayerData data, CCMediaPlayerListener listener, MediaPlaybackFrameLayout frame,
                             FFmpegMediaPlayerSharedObject sharedObject, IJKMPMovieScalingMode scalingMode) {
        super();

        this.listener = listener;
        this.currentData = data;
        this.sharedObject = sharedObject;
        this.scalingMode = scalingMode;

        if (mPlayer != null) {
            Log.e("clearState=>", "");
            mPlayer.reset();
            mPlayer.release();
            mPlayer = null;
            mState = CCMediaPlayerState.IDLE;
        }

        // Every branch stores the data and calls refreshUI(frame), so views are bound after the
        // player or MJPEG task has started.
        switch ( data.type ) {
            case MJPEG:
                // mPlayer is still null here, so onStart only starts the MJPEG work: a stream task
                // if live, or an image URL request if recorded. mState becomes PLAYING later, when
                // the first frame or image reaches onPlayerStartSuccess.
                onStart();
                currentData = data;
                refreshUI(frame);
                break;
            case IJK:
            case FISHEYE:
                // The cast relies on both IJK and FISHEYE data being FFmpegMediaPlayerData_IJK
                // subclasses.
                FFmpegMediaPlayerData_IJK ijkData = (FFmpegMediaPlayerData_IJK)data;

                //Calling native constructor manually
                mPlayer = createPlayer();
                if (mPlayer != null) {
                    // Options must be applied before setDataSource and prepareAsync. If
                    // setDataSource fails the state stays IDLE, prepareAsync then returns false,
                    // and no prepare callback ever arrives.
                    for (int i = 0; i < ijkData.ffOptions.size(); i++) {
                        IJKFFOption opt = ijkData.ffOptions.get(i);

                        switch (opt.valueType) {
                            case LONG:
                                mPlayer.setOption(opt.category, opt.name, opt.longValue);
                                break;
                            case STRING:
                                mPlayer.setOption(opt.category, opt.name, opt.stringValue);
                                break;
                        }
                    }

                    setDataSource(ijkData.url);

                    boolean preparedAsync = prepareAsync();
                    Log.e("state=>", "" + preparedAsync);
                }
                currentData = data;
                // Views are bound after preparation has started; the player gets its Surface
                // later, when the TextureView reports its texture to the listener installed
                // through refreshUI.
                refreshUI(frame);
                break;
            case NONE:
                currentData = data;
                refreshUI(frame);
                break;
            default:
                currentData = data;
                refreshUI(frame);
                break;
        }
    }

    /**
     * The local category numbers match IjkMediaPlayer's option categories: 1 format, 2 codec, 4
     * player. Options are applied in list order by the constructor loop.
     */
    public static List<IJKFFOption> optionsByDefault() {
        final int defaultEnableItem = 1;
        final int PLAYER = 4;
        final int FORMAT = 1;
        final int CODEC = 2;

        List<IJKFFOption> options = new ArrayList<>();

        options.add(new IJKFFOption(PLAYER, "mediacodec", 1));
        options.add(new IJKFFOption(PLAYER, "mediacodec-auto-rotate", 1));
        options.add(new IJKFFOption(PLAYER, "mediacodec-handle-resolution-change", 1));

        // Makes RTSP sources use TCP transport instead of UDP.
        options.add(new IJKFFOption(FORMAT, "rtsp_transport", "tcp"));
        options.add(new IJKFFOption(FORMAT, "http-detect-range-support", 0));
        options.add(new IJKFFOption(PLAYER, "packet-buffering", 0));

        options.add(new IJKFFOption(PLAYER, "enable-accurate-seek", defaultEnableItem));
        options.add(new IJKFFOption(PLAYER, "reconnect", defaultEnableItem));
        options.add(new IJKFFOption(PLAYER, "opensles", 0));
        options.add(new IJKFFOption(PLAYER, "overlay-format", 0x32335652));
        options.add(new IJKFFOption(PLAYER, "framedrop", 1));

        options.add(new IJKFFOption(PLAYER, "start-on-prepared", CommonMethods.getStartPrepared()));
        options.add(new IJKFFOption(CODEC, "skip_loop_filter", 48));
        options.add(new IJKFFOption(PLAYER, "packet-buffering", 0));
        options.add(new IJKFFOption(PLAYER, "dns_cache_clear", 1));

        // Adds a bearer Authorization header to the player's HTTP requests, built once from the
        // access token when this list is created.
        options.add(new IJKFFOption(FORMAT, "headers", "Authorization:Bearer " + IdentityManager.getAccessToken(Model.getInstance().getContext())));

        return options;
    }

    /**
     * Pan, tilt and zoom are refused only for fisheye data, so both methods also return true when
     * no data is set.
     */
    public boolean canPanTilt() {
        return getFishEyeData() == null;
    }

    public boolean canZoom() {
        return getFishEyeData() == null;
    }

    /**
     * refreshUI(null) first tears down every view and the frame-copy timer. The listener is
     * dropped next, and native callbacks are detached before release so a late callback cannot
     * reach this object. The state ends in IDLE.
     */
    public void cleanup() {
        refreshUI(null);
        listener = null;

        if (mPlayer != null) {
            mPlayer.reset();
            mPlayer.setOnBufferingUpdateListener(null);
            mPlayer.setOnCompletionListener(null);
            mPlayer.setOnErrorListener(null);
            mPlayer.setOnInfoListener(null);
            mPlayer.setOnPreparedListener(null);
            mState = CCMediaPlayerState.RELEASED;
            mPlayer.release();
            mPlayer = null;
            mState = CCMediaPlayerState.IDLE;
        }
    }

    /**
     * Always 0; buffering progress goes only to listener.onBufferingUpdate.
     */
    public int getBufferPercentage() {
        return 0;
    }

    /**
     * Returns 0 after an error or with no native player, which covers all MJPEG playback.
     */
    public long getCurrentPosition() {
        long ret = 0;

        if (mState != CCMediaPlayerState.ERROR && mPlayer != null) {
            ret = mPlayer.getCurrentPosition();
        }

        return ret;
    }

    public FFmpegMediaPlayerData getData() {
        return currentData;
    }

    /**
     * Asks the player only in states where it has a duration; otherwise, for example while
     * PREPARING or for MJPEG, it returns 100.
     */
    public long getDuration() {
        if (mPlayer != null)
            if (EnumSet.of(CCMediaPlayerState.PREPARED, CCMediaPlayerState.PLAYING, CCMediaPlayerState.PAUSED, CCMediaPlayerState.STOPPED, CCMediaPlayerState.PLAYBACK_COMPLETE).contains(mState))
                return mPlayer.getDuration();

        return 100;
    }

    public FFmpegMediaPlayerData_IJK_CUSTOMDRAW_FISHEYE getFishEyeData() {
        FFmpegMediaPlayerData_IJK_CUSTOMDRAW_FISHEYE ret = null;
        if (currentData != null)
            if (currentData.type == FFmpegMediaPlayerType.FISHEYE)
                ret = (FFmpegMediaPlayerData_IJK_CUSTOMDRAW_FISHEYE)currentData;

        return ret;
    }

    public boolean getMute() {
        return mMute;
    }

    public CCMediaPlayerState getState() {
        return mState;
    }

    public boolean isLive() {
        boolean ret = false;
        FFmpegMediaPlayerData data = getData();
        if (data != null)
            ret = data.live;

        return ret;
    }

    public boolean isPaused() {
        return (mState == CCMediaPlayerState.PAUSED);
    }

    public boolean isPlaying() {
        return (mState == CCMediaPlayerState.PLAYING);
    }

    /**
     * Includes STOPPED and PLAYBACK_COMPLETE; onRender uses this to drop fisheye frames that
     * arrive before preparation.
     */
    public boolean isPrepared() {
        return (EnumSet.of(CCMediaPlayerState.PREPARED, CCMediaPlayerState.PLAYING, CCMediaPlayerState.PAUSED, CCMediaPlayerState.STOPPED, CCMediaPlayerState.PLAYBACK_COMPLETE).contains(mState));
    }

    /**
     * True for both IJK and FISHEYE data, since each uses the native player.
     */
    public boolean isVideo() {
        if (getIJKPlayerData() != null)
            return true;

        return false;
    }

    /**
     * Stops only the fisheye frame-copy timer; the native player keeps its state and is not paused
     * here.
     */
    public void onLifecyclePause() {
        stopIVETask();
    }

    /**
     * A recreated view can come with a different texture, so the saved one is reattached before
     * the timer restarts; any failure is logged and the timer still starts.
     */
    public void onLifecycleResume() {
        if (sharedObject.surfaceTexture != null) {
            if (mVideoView != null && mVideoView.getSurfaceTexture() != sharedObject.surfaceTexture) {
                try {
                    mVideoView.setSurfaceTexture(sharedObject.surfaceTexture);
                } catch (Exception e) {
                    CCAndroidLog.e(TAG, e.getMessage());
                }
            }
        }

        startIVETask();
    }

    /**
     * A video item restarts through the listener at the item's offset as non-live. An image with a
     * URL is downloaded, and one without asks for its URL, which onImageUrlRetrieved then
     * downloads. A null playback or item ends playback.
     */
    public void onMediaItemChange(TimelineFragment.MediaItemForPlayback playback) {
        if (playback != null) {
            MediaItem item = playback.item;
            if (item != null) {
                if (item.mediaType) {
                    HashMap<String, Object> e = new HashMap<>();
                    e.put("PlaybackPosition", playback.offset);
                    e.put("isLive", Boolean.FALSE);

                    if (listener != null)
                        listener.onTimelinePlayerRestart(e);
                    return;
                }

                if (playback.item.imageUrl() != null) {
                    Model.getInstance().getMediaModel().downloadImage(playback.item.imageUrl());
                    return;
                }

                Model.getInstance().getMediaModel().getImageUrl(playback.item.mediaId);
                return;
            }
        }

        if (listener != null)
            listener.onTimeLinePlayerEnd();
    }

    // MjpegTask.MjpegStatusListener

    @Override
    public void onMjpegStatus(ResponseCode responseCode, Bitmap bitmap) {
        // STREAMING_BEGAN starts playback and SUCCESS ends it. Any other code except
        // STREAMING_PROGRESS is an error, and each progress event carries a frame to display.
        if (responseCode == ResponseCode.STREAMING_BEGAN) {
            onPlayerStartSuccess();
        } else if (responseCode == ResponseCode.SUCCESS) {
            if (listener != null)
                listener.onTimeLinePlayerEnd();
        } else if (responseCode != ResponseCode.STREAMING_PROGRESS) {
            HashMap<String, Object> e = new HashMap<>();

            // Both Title and Description use the same STREAM_ERROR text; each key is left out if
            // no context is available.
            if (Model.getInstance().getContext() != null)
                e.put("Title", Model.getInstance().getContext().getResources().getString(R.string.STREAM_ERROR));
            if (Model.getInstance().getContext() != null)
                e.put("Description", Model.getInstance().getContext().getResources().getString(R.string.STREAM_ERROR));

            if (listener != null)
                listener.onTimelinePlayerError(e);
        } else {
            displayImage(bitmap);
        }
    }

    /**
     * The PLAYING check makes repeated calls do nothing, so live MJPEG frames, which all pass
     * through displayImage, set this up only once. Recorded IJK first seeks to startOffset, which
     * succeeds because onPrepared calls this while the state is PREPARED.
     */
    private void onPlayerStartSuccess() {
        if (mState != CCMediaPlayerState.PLAYING) {
            if (!currentData.live) {
                FFmpegMediaPlayerData_IJK ijkData = getIJKPlayerData();
                if (ijkData != null)
                    seekTo(ijkData.startOffset);
            }

            onPrepareFinishedRunnable = new Runnable() {
                @Override
                public void run() {
                    if (mVideoView != null) {
                        // Sizes are read when the runnable runs; they are 0 if the player is not
                        // prepared, and setViewBounds then returns without resizing.
                        final int videoWidth = queryVideoWidth(FFmpegMediaPlayer.this);
                        final int videoHeight = queryVideoHeight(FFmpegMediaPlayer.this);

                        mVideoView.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mPlaybackFrame != null) {
                                    // mState was set to PLAYING right after posting, so controls
                                    // are skipped only if the state moved back to PREPARING or
                                    // PREPARED, or for live video.
                                    if (!EnumSet.of(CCMediaPlayerState.PREPARING, CCMediaPlayerState.PREPARED).contains(getState()))
                                        if (!(currentData.live && isVideo()))
                                            mPlaybackFrame.showPlaybackControls();
                                }

                                setViewBounds(mPlaybackFrame, videoWidth, videoHeight, mVideoView, mImageView);

                                if ( listener != null )
                                    listener.onTimelinePlayerStart();
                            }
                        });
                    }

                    // Called with mute false, so the blackout shown by refreshUI for a
                    // not-yet-playing item is hidden and the view for the data type is shown. For
                    // fisheye this reruns initFishEyeCamera after the first render succeeded.
                    createPlayerViewWithData(currentData, false);
                    onPrepareFinishedRunnable = null;
                }
            };

            mVideoView.postDelayed(onPrepareFinishedRunnable, PREPARE_FINISH_WAIT_TIME_IN_MILLIS_FROM_LIVE);

            // Set right after posting, before the runnable runs, so a second call made in the
            // meantime is already ignored.
            mState = CCMediaPlayerState.PLAYING;
        }
    }

    /**
     * Live streams ignore completion. Recorded items either end playback or, with the auto-play
     * flag set, ask the listener for the next item.
     */
    private void onPlayerComplete() {
        if (!isLive()) {
            if(CommonMethods.playVideoFromEventExplorer){
                listener.onTimeLinePlayerEnd();
            } else {
                TimelineView.autoPlayMediaStatus = true;
                showNextMediaItem();
            }
        }
    }

    private void onError(int framework_err, int err) {
        if (listener != null) {
            // This one framework code is reported as a retry with no message; every other code
            // becomes an error map carrying the STREAM_ERROR text.
            if (framework_err == -1002) {
                listener.onTimelinePlayerRetry();
            } else {
                HashMap<String, Object> e = new HashMap<>();

                if (Model.getInstance().getContext() != null)
                    e.put("Title", (Model.getInstance().getContext().getResources().getString(R.string.STREAM_ERROR)));
                if (Model.getInstance().getContext() != null)
                    e.put("Description", Model.getInstance().getContext().getResources().getString(R.string.STREAM_ERROR));

                listener.onTimelinePlayerError(e);
            }
        }
    }

    private void onBufferingUpdate(int percent) {
        if (listener != null)
            listener.onBufferingUpdate(percent);
    }

    private void onInfo(int item, int value) {
        if (listener != null)
            listener.onInfo(item, value);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret=false;
        if (media_playback_immervision_view != null)
            ret = media_playback_immervision_view.onOptionsItemSelected(item);
        return ret;
    }

    /**
     * Only a playing item can pause; onPause pauses the native player, cancels a pending
     * auto-advance for recorded items and stops MJPEG work.
     */
    public boolean pause() {
        boolean ret = true;
        if (mState == CCMediaPlayerState.PLAYING) {
            onPause();
            mState = CCMediaPlayerState.PAUSED;
        } else {
            ret = false;
        }
        return ret;
    }

    public void refreshUI(MediaPlaybackFrameLayout frame) {
        // With a null frame the OR short-circuits before reading currentData, so cleanup works
        // with no data. The fisheye view survives only when rebinding fisheye data to a new frame.
        cleanupPlayerView(frame == null || currentData.type != FFmpegMediaPlayerType.FISHEYE );
        if (frame != null) {
            mPlaybackFrame = frame;
            mVideoView = frame.videoView(frame);
            mImageView = frame.imageView();
            media_playback_immervision_view = frame.immervisionView(currentData.type == FFmpegMediaPlayerType.FISHEYE);
            blackoutView = frame.blackoutView();

            // Every content view is hidden first; createPlayerViewWithData then shows only the one
            // for the data type.
            mVideoView.setVisibility(View.GONE);
            mImageView.setVisibility(View.GONE);

            if (media_playback_immervision_view != null)
                media_playback_immervision_view.setVisibility(View.GONE);

            if (mPlaybackFrame != null)
                mPlaybackFrame.showPlaybackControls();

            // A player that is not yet PLAYING gets the blackout view, which stays until
            // onPlayerStartSuccess calls createPlayerViewWithData with mute false.
            if (isPlaying())
                createPlayerViewWithData(currentData, false);
            else
                createPlayerViewWithData(currentData, true);

            if (sharedObject != null)
                setEnable(mPlaybackFrame.isLocked(sharedObject));
        }
    }

    /**
     * The native reset runs only from the states listed, which exclude IDLE and RELEASED, but
     * mState always ends as IDLE.
     */
    public void reset() {
        if (mPlayer != null && EnumSet.of(CCMediaPlayerState.ERROR, CCMediaPlayerState.INITIALIZED,
                CCMediaPlayerState.PAUSED, CCMediaPlayerState.PLAYBACK_COMPLETE, CCMediaPlayerState.PREPARED,
                CCMediaPlayerState.PREPARING, CCMediaPlayerState.PLAYING, CCMediaPlayerState.STOPPED).contains(mState)) {
            mPlayer.reset();
        }
        mState = CCMediaPlayerState.IDLE;
    }

    /**
     * Returns false when the seek is not attempted, for example while PREPARING, while STOPPED or
     * with no native player.
     */
    public boolean seekTo(long msec) {
        boolean ret = false;

        if (mPlayer != null) {
            if (EnumSet.of(CCMediaPlayerState.PREPARED, CCMediaPlayerState.PLAYING, CCMediaPlayerState.PAUSED, CCMediaPlayerState.PLAYBACK_COMPLETE).contains(mState)) {
                mPlayer.seekTo(msec);

                ret = true;
            }
        }

        return ret;
    }

    public void setEnable(boolean enable) {
        if (mVideoView != null)
            mVideoView.setEnabled(enable);
        if (mImageView != null)
            mImageView.setEnabled(enable);
        if (mImageView != null)
            mImageView.setEnabled(enable);
        if (media_playback_immervision_view != null)
            media_playback_immervision_view.setEnabled(enable);
    }

    /**
     * Sets both channels to 0 or 1; the flag is stored for getMute even when no native player
     * exists.
     */
    public void setMute(boolean mute) {
        if (mPlayer != null) {
            float volume = (mute) ? 0 : 1;
            mPlayer.setVolume(volume, volume);
        }

        mMute = mute;
    }

    /**
     * Starts from any state other than PLAYING, including IDLE or STOPPED. For MJPEG this starts a
     * new stream task or image request.
     */
    public boolean start() {
        boolean ret = true;

        if (mState != CCMediaPlayerState.PLAYING) {
            onStart();
            mState = CCMediaPlayerState.PLAYING;
        } else {
            ret = false;
        }

        return ret;
    }

    /**
     * onStop ends in cleanup, which releases the native player and leaves IDLE; this then sets
     * STOPPED, so a second stop returns false.
     */
    public boolean stop() {

        Log.d(TAG, "stop: ");
        boolean ret = true;

        if (mState != CCMediaPlayerState.STOPPED) {
            onStop();
            mState = CCMediaPlayerState.STOPPED;
        } else {
            ret = false;
        }

        return ret;
    }

    /**
     * Casts the frame's context, so the frame must be hosted directly in an Activity context.
     */
    private Activity getActivity() {
        if (mPlaybackFrame == null) return null;
        if (mPlaybackFrame == null) return null;
        return (Activity) mPlaybackFrame.getContext();
    }

    /**
     * Returns data only for IJK or FISHEYE types, so callers can use a null result to mean no
     * native player path.
     */
    private FFmpegMediaPlayerData_IJK getIJKPlayerData() {
        FFmpegMediaPlayerData_IJK data = null;
        if (currentData != null) {
            if (currentData.type == FFmpegMediaPlayerType.IJK || currentData.type == FFmpegMediaPlayerType.FISHEYE)
                data = (FFmpegMediaPlayerData_IJK)currentData;
        }

        return data;
    }

    private FFmpegMediaPlayerData_MJPEG getMJPEGData() {
        FFmpegMediaPlayerData_MJPEG data = null;
        if (currentData != null) {
            if (currentData.type == FFmpegMediaPlayerType.MJPEG)
                data = (FFmpegMediaPlayerData_MJPEG)currentData;
        }

        return data;
    }

    /**
     * Both size getters return 0 outside prepared states; setViewBounds and the bitmap sizing in
     * startIVETask treat 0 as an unknown size.
     */
    private int getVideoHeight() {
        int ret = 0;

        if (mPlayer != null) {
            if (EnumSet.of(CCMediaPlayerState.PREPARED, CCMediaPlayerState.PLAYING, CCMediaPlayerState.STOPPED, CCMediaPlayerState.PLAYBACK_COMPLETE, CCMediaPlayerState.PAUSED).contains(mState)) {
                ret = mPlayer.getVideoHeight();
            }
        }

        return ret;
    }

    private int getVideoWidth() {
        int ret = 0;

        if (mPlayer != null) {
            if (EnumSet.of(CCMediaPlayerState.PREPARED, CCMediaPlayerState.PLAYING, CCMediaPlayerState.STOPPED, CCMediaPlayerState.PLAYBACK_COMPLETE, CCMediaPlayerState.PAUSED).contains(mState)) {
                ret = mPlayer.getVideoWidth();
            }
        }

        return ret;
    }

    private boolean isMPEG() {
        return (getMJPEGData() != null) ? true : false;
    }

    /**
     * Pausing the native player comes first; the auto-advance and MJPEG work are then stopped
     * according to the current data.
     */
    private void onPause() {
        if (mPlayer != null) {
            mPlayer.pause();
        }

        boolean isLive = isLive();
        boolean isMPEG = isMPEG();

        if (!isLive)
            onStopRecordedTasks();

        if (isMPEG)
            onStopMPEGTasks();
    }

    private void onStart() {
        if (mPlayer != null) {
            mPlayer.start();
        }

        if (isMPEG())
            onStartMPEGTasks();
    }

    private void startIVETask() {
        // Runs only for fisheye data. A pending start on the previous handler is removed, so
        // repeated calls within 100 ms leave only the latest start to run.
        if (USE_LOOP_RENDERER && getFishEyeData() != null) {

            if (startIVETaskStarter != null)
                startIVETaskStarter.removeMessages(0);
            startIVETaskStarter = new Handler();
            startIVETaskStarter.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!iveTaskStarted) {
                        if (timer_Render == null) {
                            timer_Render = new Timer();
                            // Ticks every 100 ms on the Timer's own thread from the first run;
                            // each tick copies one frame when a texture and the video view exist.
                            timer_Render.scheduleAtFixedRate(new TimerTask() {
                                @Override
                                public void run() {
                                    if (mVideoView != null && sharedObject.surfaceTexture != null) {
                                        try {
                                            // The bitmap is created once and kept in the shared
                                            // object. Landscape video fits the view width; for
                                            // example 1920x1080 in a 1080-wide view gives scale
                                            // 0.5625, so 1080x607, which rounds down to multiples
                                            // of 4 as 1080x604.
                                            if (sharedObject.frameBitmap == null) {
                                                final int viewWidth = mVideoView.getWidth();
                                                final int viewHeight = mVideoView.getHeight();
                                                final int videoWidth = queryVideoWidth(FFmpegMediaPlayer.this);
                                                final int videoHeight = queryVideoHeight(FFmpegMediaPlayer.this);
                                                int bitmapWidth;
                                                int bitmapHeight;

                                                // Portrait or square video fits the view height
                                                // instead; for example 1080x1920 in a 1600-high view
                                                // gives scale about 0.833, so 900x1600.
                                                if (videoWidth > videoHeight) {
                                                    float scale = viewWidth / (float) videoWidth;
                                                    bitmapWidth = (int) (videoWidth * scale);
                                                    bitmapHeight = (int) (videoHeight * scale);
                                                } else {
                                                    float scale = viewHeight / (float) videoHeight;
                                                    bitmapWidth = (int) (videoWidth * scale);
                                                    bitmapHeight = (int) (videoHeight * scale);
                                                }

                                                bitmapWidth = (int) (Math.round(bitmapWidth / 4)) * 4;
                                                bitmapHeight = (int) (Math.round(bitmapHeight / 4)) * 4;

                                                // If either video size is still 0, a computed size
                                                // comes out 0 and no bitmap is made; the next tick
                                                // tries again.
                                                if (bitmapWidth>0&&bitmapHeight>0) {
                                                    sharedObject.frameBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
                                                }
                                            }

                                            if (sharedObject.frameBitmap != null) {
                                                if (mVideoView.isAvailable()) {
                                                    // Copies the TextureView's current content, scaled
                                                    // into the existing bitmap, so no new bitmap is made
                                                    // per frame.
                                                    mVideoView.getBitmap(sharedObject.frameBitmap);

                                                    final VideoRenderedImageData data = new VideoRenderedImageData();
                                                    data.width = sharedObject.frameBitmap.getWidth();
                                                    data.height = sharedObject.frameBitmap.getHeight();
                                                    // The converter returns the shared buffer that the
                                                    // next tick overwrites, so each frame gets its own
                                                    // copy while it waits on the fisheye view's queue.
                                                    data.data = convertBitmapToRgba(FFmpegMediaPlayer.this, sharedObject.frameBitmap).clone();
                                                    data.dataSize = data.data.length;
                                                    data.type = 1;

                                                    data.width = (int) (Math.round(data.width / 4)) * 4;
                                                    data.height = (int) (Math.round(data.height / 4)) * 4;

                                                    runOnRender(FFmpegMediaPlayer.this, data);
                                                }
                                            }

                                        } catch (Exception e) {
                                            CCAndroidLog.e(Model.getInstance().getContext(), TAG, e.getMessage());
                                        }
                                    }
                                }
                            }, 0, 100);
                        }
                        // Set even when a timer already existed, so stopIVETask knows there is a
                        // timer to cancel.
                        iveTaskStarted = true;
                    }

                    startIVETaskStarter = null;
                }
            }, 100);
        }
    }

    /**
     * Cancels the timer and any pending delayed start; a tick that is already running can still
     * finish and post one frame.
     */
    private void stopIVETask() {
        if (USE_LOOP_RENDERER) {
            if (iveTaskStarted) {
                if (timer_Render != null) {
                    timer_Render.cancel();
                    timer_Render = null;
                }

                iveTaskStarted = false;
            }

            if (startIVETaskStarter != null) {
                startIVETaskStarter.removeMessages(0);
                startIVETaskStarter = null;
            }
        }
    }

    /**
     * Live streams run on the shared thread pool. Recorded stills register this object for image
     * callbacks and then request the URL for imageId, which onImageUrlRetrieved answers.
     */
    private void onStartMPEGTasks() {
        FFmpegMediaPlayerData_MJPEG data = getMJPEGData();

        if (isLive()) {
            mjpegTask = new MjpegTask(this);
            mjpegTask.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR, data.streamUrl);
        } else {
            Model.getInstance().getMediaModel().addImageDownloadListener(this);
            Model.getInstance().getMediaModel().getImageUrl(data.imageId);
        }
    }

    /**
     * Tasks are stopped before cleanup, because cleanup runs refreshUI(null), which clears the
     * views, and removes the listener.
     */
    private void onStop() {
        boolean isLive = isLive();
        boolean isMPEG = isMPEG();

        if (!isLive)
            onStopRecordedTasks();

        if (isMPEG)
            onStopMPEGTasks();

        cleanup();
    }

    private void onStopMPEGTasks() {
        if (isLive()) {
            if (mjpegTask != null) {
                // Cancels with interruption, and dropping the reference lets a later start create
                // a fresh task.
                mjpegTask.cancel(true);
                mjpegTask = null;
            }
        } else {
            Model.getInstance().getMediaModel().removeImageDownloadListener(this);
        }
    }

    private void onStopRecordedTasks() {
        // Removes only the pending auto-advance posted by displayImage; the runnable itself stays
        // reusable.
        showNextMediaItemHandler.removeCallbacks(showNextMediaItemRunnable);
    }

    private void showNextMediaItem() {
        if (listener != null)
            listener.onTimeLinePlayerNextItem();
    }

    // Helpers

    private boolean prepareAsync() {
        // Accepted only from INITIALIZED or STOPPED; the result arrives later in
        // mOnPreparedListener.
        boolean ret = false;
        if (mPlayer != null && EnumSet.of(CCMediaPlayerState.INITIALIZED, CCMediaPlayerState.STOPPED).contains(mState)) {
            mPlayer.prepareAsync();
            mState = CCMediaPlayerState.PREPARING;
            ret = true;
        }

        return ret;
    }

    private boolean setDataSource(String url) {
        boolean ret = false;

        // Accepted only from IDLE; any failure is logged and the state stays IDLE, so the later
        // prepareAsync refuses.
        if (mState == CCMediaPlayerState.IDLE) {
            if (mPlayer != null) {

                try {
                    mPlayer.setDataSource(url);
                    mState = CCMediaPlayerState.INITIALIZED;
                    ret = true;
                } catch (IllegalArgumentException ex) {
                    CCAndroidLog.d(Model.getInstance().getContext(), TAG, ex.getLocalizedMessage());
                } catch (IllegalStateException ex) {
                    CCAndroidLog.d(Model.getInstance().getContext(), TAG, ex.getLocalizedMessage());
                } catch (IOException ex) {
                    CCAndroidLog.d(Model.getInstance().getContext(), TAG, ex.getLocalizedMessage());
                }
            }
        }

        return ret;
    }

    private void unRegisterSurfaceTextureListener() {
        mVideoView.setSurfaceTextureListener(null);
    }

    /**
     * Waits for the frame's next global layout so it has real dimensions before setViewBounds; the
     * layout listener removes itself so it fires once, then installs the texture listener.
     * requestLayout makes sure a layout pass comes.
     */
    private void registerSurfaceTextureListener() {
        if (mVideoView != null) {
            try {
                if (mPlaybackFrame != null) {
                    final MediaPlaybackFrameLayout layoutFrame = mPlaybackFrame;
                    mPlaybackFrame.getViewTreeObserver().addOnGlobalLayoutListener(
                            new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    layoutFrame.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    if (mPlaybackFrame != null) {
                                        final int videoWidth = queryVideoWidth(FFmpegMediaPlayer.this);
                                        final int videoHeight = queryVideoHeight(FFmpegMediaPlayer.this);
                                        setViewBounds(mPlaybackFrame, videoWidth, videoHeight, mVideoView, mImageView);
                                        startSurfaceTextureListening();
                                    }
                                }
                            });

                    mPlaybackFrame.requestLayout();
                }
            } catch (Exception e) {
                CCAndroidLog.e(Model.getInstance().getContext(), TAG, e.getMessage());
            }
        }
    }

    /**
     * Every callback stores the latest texture in the shared object so onLifecycleResume can
     * reattach it; setPlayerTexture gives it to the player only on the first call.
     */
    private void startSurfaceTextureListening() {
        TextureView.SurfaceTextureListener textureListener = new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                CCAndroidLog.d(Model.getInstance().getContext(), TAG, "onSurfaceTextureAvailable");
                sharedObject.surfaceTexture = surface;
                runSetPlayerTexture(FFmpegMediaPlayer.this, surface);
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                CCAndroidLog.d(Model.getInstance().getContext(), TAG, "onSurfaceTextureDestroyed");
                // Returning false for a real texture stops TextureView from releasing it, so the
                // saved texture stays usable until sharedObject.cleanup releases it.
                sharedObject.surfaceTexture = surface;
                return surface == null;
            }

            @Override
            public void onSurfaceTextureSizeChanged(final SurfaceTexture surface, int width, int height) {
                CCAndroidLog.d(Model.getInstance().getContext(), TAG, "onSurfaceTextureSizeChanged");
                sharedObject.surfaceTexture = surface;
                runSetPlayerTexture(FFmpegMediaPlayer.this, surface);

                runSetViewBounds(FFmpegMediaPlayer.this, mPlaybackFrame, queryVideoWidth(FFmpegMediaPlayer.this),
                        queryVideoHeight(FFmpegMediaPlayer.this),
                        new View[]{mVideoView});
                isFishEyeCameraLoaded = true;
                Log.d(TAG, "dddd:onSurfaceTextureSizeChanged    " + media_playback_immervision_view);
                if (FFmpegMediaPlayer.this.currentData != null && currentData.type == FFmpegMediaPlayerType.FISHEYE) {
                    runInitFishEyeCamera(FFmpegMediaPlayer.this);
                }
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                CCAndroidLog.d(Model.getInstance().getContext(), TAG, "onSurfaceTextureUpdate");

                sharedObject.surfaceTexture = surface;
                runSetPlayerTexture(FFmpegMediaPlayer.this, surface);

                // didSizeVideo becomes true only when the player reports non-zero sizes, so
                // updates that arrive before preparation keep trying.
                if (!didSizeVideo) // size the view until it has been sized once
                    runSetViewBounds(FFmpegMediaPlayer.this, mPlaybackFrame, queryVideoWidth(FFmpegMediaPlayer.this),
                            queryVideoHeight(FFmpegMediaPlayer.this), new View[]{mVideoView});
            }
        };

        if (mVideoView != null)
            mVideoView.setSurfaceTextureListener(textureListener);
    }

    /**
     * The fisheye visibility call reads the activity through mPlaybackFrame, so it must run before
     * the references are cleared at the end. Pending prepare-finished work is cancelled so it
     * cannot touch views that are being dropped.
     */
    private void cleanupPlayerView(boolean cleanupFishEye) {
        Log.e("fisheye=>", "destroy=>" + cleanupFishEye);

        stopIVETask();
        setFishEyeVisibility(false);

        if (mVideoView != null) {
            unRegisterSurfaceTextureListener();

            mVideoView.setVisibility(View.GONE);

            if (onPrepareFinishedRunnable != null) {
                mVideoView.removeCallbacks(onPrepareFinishedRunnable);
                onPrepareFinishedRunnable = null;
            }
        }

        if (mImageView != null) {
            mImageView.setImageDrawable(null);
            mImageView.setVisibility(View.GONE);
        }

        if (mPlaybackFrame != null)
            mPlaybackFrame.cleanupImmervision(cleanupFishEye);

        mVideoView = null;
        mImageView = null;
        media_playback_immervision_view = null;
        mPlaybackFrame = null;
        blackoutView = null;
    }

    /**
     * The mute flag controls only the blackout overlay, not audio; true covers the picture until
     * the item starts.
     */
    private void createPlayerViewWithData(FFmpegMediaPlayerData data, boolean mute) {
        if (data != null) {

            if (blackoutView != null) {
                if (mute)
                    blackoutView.setVisibility(View.VISIBLE);
                else
                    blackoutView.setVisibility(View.GONE);
            }

            switch (data.type) {
                case FISHEYE:
                    Log.d(TAG, "dddd:FISHEYE   "+media_playback_immervision_view);
                    // Fisheye shows both the TextureView, which the player decodes into and frames
                    // are copied from, and the fisheye view.
                    initFishEyeCamera();
                    break;
                case IJK:
                    if (mVideoView != null)
                        mVideoView.setVisibility(View.VISIBLE);

                    // Plain video sizes its view after the next layout pass and attaches the
                    // player's surface through the texture listener.
                    registerSurfaceTextureListener();
                    setFishEyeVisibility(false);
                    break;

                case MJPEG:
                    mImageView.setVisibility(View.VISIBLE);
                    setFishEyeVisibility(false);
                    break;

                case NONE:
                    break;
            }
        }
    }

    /**
     * All five native callbacks are attached here and removed again in cleanup.
     */
    private IjkMediaPlayer createPlayer() {
        IjkMediaPlayer player = new IjkMediaPlayer();

        /* Turn on the logs */
        IjkMediaPlayer.native_setLogLevel(2);

        player.setOnBufferingUpdateListener(mOnBufferingUpdateListener);
        player.setOnPreparedListener(mOnPreparedListener);
        player.setOnCompletionListener(mOnCompletionListener);
        player.setOnErrorListener(mOnErrorListener);
        player.setOnInfoListener(mOnInfoListener);

        return player;
    }

    // IVE

    private void setPlayerTexture(SurfaceTexture surfaceTexture) {
        // Because USE_LOOP_RENDERER defaults to true, this condition holds for every data type;
        // the Surface wraps the TextureView's texture so the player draws into it.
        if ((currentData != null && currentData.type == FFmpegMediaPlayerType.IJK) || USE_LOOP_RENDERER) {
            if (!mTextureSet) {
                if (mPlayer != null) {
                    mPlayer.setSurface(new Surface(surfaceTexture));
                    mTextureSet = true;
                }
            }
        }
    }

    @Override
    public void onSingleTap (){
        // Taps on the fisheye view go to the frame as a null-event single tap; mPlaybackFrame must
        // still be bound.
        mPlaybackFrame.onSingleTapUp(null);
    }

    public static int queryVideoWidth(FFmpegMediaPlayer player) {
        return player.getVideoWidth();
    }

    /**
     * Registers this object with the fisheye view so its render success and failure callbacks
     * reach onFishEyeRenderSuccess and onFishEyeRenderFailure. It also sets up sizing and the
     * texture listener and starts the frame-copy timer.
     */
    private void initFishEyeCamera() {
        if (mVideoView != null)
            mVideoView.setVisibility(View.VISIBLE);

        if (media_playback_immervision_view != null && isFishEyeCameraLoaded)
            media_playback_immervision_view.setVisibility(View.VISIBLE);

        if (media_playback_immervision_view != null)
            media_playback_immervision_view.setListener(this);

        registerSurfaceTextureListener();
        startIVETask();

        setFishEyeVisibility(true);
    }

    private void setFishEyeVisibility(boolean visible) {
        // Acts only when the frame sits in a TimelineActivity; with no frame, getActivity returns
        // null and the instanceof test fails.
        if (getActivity() instanceof TimelineActivity) {
            TimelineActivity activity = (TimelineActivity)getActivity();
            if (activity != null)
                activity.setFishEyeVisibility(visible);
        }
    }

    public static int queryVideoHeight(FFmpegMediaPlayer player) {
        return player.getVideoHeight();
    }

    /**
     * Zero sizes return before didSizeVideo is set. For a 1080x1920 frame and 1920x1080 video,
     * widthRatio 0.5625 beats heightRatio 1.78, giving 1080x608 after rounding; Fill mode would
     * give 1080x1920.
     */
    private void setViewBounds(MediaPlaybackFrameLayout frame, int videoWidth, int videoHeight, View... views) {
        if (frame == null)
            return;

        if (videoWidth == 0 || videoHeight == 0) {
            return;
        }

        // Pinch scaling through onTextureViewSizeUpdated is allowed only while playing.
        frame.enableScaling(isPlaying());

        float screenWidth = frame.getWidth();
        float screenHeight = frame.getHeight();

        float widthRatio = screenWidth / videoWidth;
        float heightRatio = screenHeight / videoHeight;

        // Fit WIDTH or HEIGHT inside the parent container frame
        float percentToChange;
        if (widthRatio < heightRatio) {
            percentToChange = widthRatio;
        } else {
            percentToChange = heightRatio;
        }

        int newWidth = (int) (videoWidth * percentToChange + .5f);
        int newHeight = (int) (videoHeight * percentToChange + .5f);

        if (scalingMode == IJKMPMovieScalingMode.IJKMPMovieScalingModeFill) {
            newWidth = frame.getWidth();
            newHeight = frame.getHeight();
        }

        didSizeVideo = true;

        for (View v : views) {
            if (v != null) {
                final int forNewWidth = newWidth;
                final int forNewHeight = newHeight;
                final View view = v;

                // Layout params change on each view's own queue, and requestLayout applies them on
                // the next pass.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();

                        if (layoutParams != null) {
                            layoutParams.width = forNewWidth;
                            layoutParams.height = forNewHeight;

                            view.requestLayout();
                        } else {
                            // Thrown on the view's thread, which stops the app if a view has no
                            // layout params.
                            throw new AssertionError("LayoutParams on TextureView should not be null!");
                        }
                    }
                });
            }
        }
    }

    /**
     * Applies one scale and pivot to both views so video and image zoom together; nothing happens
     * unless setViewBounds enabled scaling on the frame.
     */
    public void onTextureViewSizeUpdated(float scale, float pivotX, float pivotY) {
        if (mPlaybackFrame != null && mPlaybackFrame.isScalingEnabled()) {

            if (mVideoView != null) {
                mVideoView.setScaleX(scale);
                mVideoView.setScaleY(scale);
                mVideoView.setPivotX(pivotX);
                mVideoView.setPivotY(pivotY);
            }

            if (mImageView != null) {
                mImageView.setScaleX(scale);
                mImageView.setScaleY(scale);
                mImageView.setPivotX(pivotX);
                mImageView.setPivotY(pivotY);
            }
        }
    }

    /**
     * For fisheye, onPrepared skips onPlayerStartSuccess, so the first successful render is what
     * starts the item; later successes only reset the failure count.
     */
    @Override
    public void onFishEyeRenderSuccess() {
        Log.d(TAG, "dddd:onFishEyeRenderSuccess   "+media_playback_immervision_view);

        fishEyeFailureCount = 0;
        isFishEyeCameraLoaded = true;

        if (!reportedFishEyeSuccess) {
            reportedFishEyeSuccess = true;
            Log.d(TAG, "onFishEyeRender: onFishEyeRenderSuccess");
            onPlayerStartSuccess();
        }
    }

    /**
     * The counter changes on the fisheye view's thread. For example fail, fail, fail, success,
     * fail leaves it at 1, so only five failures in a row trigger a retry.
     */
    @Override
    public void onFishEyeRenderFailure() {
        Log.d(TAG, "dddd:onFishEyeRenderFailure   "+media_playback_immervision_view);

        Log.e("playerError=>", "fisheyeRender=>" + fishEyeFailureCount);
        if (media_playback_immervision_view != null)
            media_playback_immervision_view.post(new Runnable() {
                @Override
                public void run() {
                    fishEyeFailureCount++;
                    if (fishEyeFailureCount >= FISHEYE_FAILURE_COUNT) {
                        fishEyeFailureCount = 0;

                        if (listener != null) {
                            listener.onTimelinePlayerRetry();
                        }
                    }
                }
            });
    }



    /**
     * Both shared buffers are reused and reallocated only when the bitmap size changes. Output is
     * RGBA with alpha forced to 255; a pixel 0x80FF8000 becomes bytes FF 80 00 FF.
     */
    private byte[] rgbaValuesFromBitmap(Bitmap bmp) {
        byte[] rgbValues;
        int bytes = bmp.getWidth() * bmp.getHeight() * 4;

        if (sharedObject.rgbValues == null || sharedObject.rgbValues.length != bytes)
            sharedObject.rgbValues = new byte[bytes];

        int[] argbData;
        int argbDataSize = bmp.getWidth() * bmp.getHeight();

        if (sharedObject.argbPixels == null || sharedObject.argbPixels.length != argbDataSize)
            sharedObject.argbPixels = new int[argbDataSize];

        // Reads all pixels row by row with stride equal to the width, so pixel k lands at index k.
        bmp.getPixels(sharedObject.argbPixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());

        int count = 0;
        int alpha = 255;
        for (int argbValue : argbData = sharedObject.argbPixels) {

            int red = Color.red(argbValue);
            int green = Color.green(argbValue);
            int blue = Color.blue(argbValue);

            byte a = (byte) (alpha & 0xFF);
            byte r = (byte) (red & 0xFF);
            byte g = (byte) (green & 0xFF);
            byte b = (byte) (blue & 0xFF);

            rgbValues = sharedObject.rgbValues;
            // Pixel k fills bytes 4k to 4k+3: red at count, then the pre-increments write green,
            // blue and alpha, and the final increment moves to the next pixel.
            rgbValues[count] = r;

            rgbValues[++count] = g;
            rgbValues[++count] = b;
            rgbValues[++count] = a;
            count++;
        }

        return sharedObject.rgbValues;
    }

    public static byte[] convertBitmapToRgba(FFmpegMediaPlayer player, Bitmap bitmap) {
        return player.rgbaValuesFromBitmap(bitmap);
    }

    /**
     * Frames are handed over on the fisheye view's thread and dropped while the player is not
     * prepared or after the view was cleared.
     */
    private void onRender(final VideoRenderedImageData data) {
        if (media_playback_immervision_view != null) {
            media_playback_immervision_view.post(new Runnable() {
                @Override
                public void run() {
                    if (isPrepared()) {
                        if (media_playback_immervision_view != null) {
                            media_playback_immervision_view.updateWithVideoFrame(data, currentData.options);
                        }
                    }
                }
            });
        }
    }

    // IjkMediaPlayer

    public IMediaPlayer.OnPreparedListener mOnPreparedListener = new IMediaPlayer.OnPreparedListener() {
        // Handles three cases: a deferred stop, optionally followed by a deferred release; a
        // normal start; or a release alone. A normal start reports start success first for
        // non-fisheye data, so the seek happens before the native start call.
        public void onPrepared(IMediaPlayer mp) {
            mState = CCMediaPlayerState.PREPARED;

            if (mStopTriggered) {
                mStopTriggered = false;
                stop();

                if (!mReleaseTriggered) {
                    return;
                }

                mReleaseTriggered = false;
                cleanup();
            } else if (!mReleaseTriggered) {
                if (getFishEyeData() == null) {
                    if(weakSelf.get() != null){
                        final FFmpegMediaPlayer weakSelfRef = FFmpegMediaPlayer.this.weakSelf.get();
                        runOnPlayerStartSuccess(weakSelfRef);
                    }
                }

                if (mPlayer != null) {
                    mPlayer.start();
                    TimelineFragment.playScrubberStatus=true;
                    // Publishes the duration to TimelineView statics; auto-play is switched on
                    // only when the duration is positive.
                    TimelineView.currentPlayingVideoDuration = mPlayer.getDuration();
                    Log.e("mediaDuration=>", "" + mPlayer.getDuration());
                    if(TimelineView.currentPlayingVideoDuration > 0)
                        TimelineView.autoPlayMediaStatus = true;
                }
            } else {
                mReleaseTriggered = false;
                cleanup();
            }
        }
    };

    public IMediaPlayer.OnCompletionListener mOnCompletionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer iMediaPlayer) {
            // The state is set before dispatch, so isPrepared stays true during onPlayerComplete.
            mState = CCMediaPlayerState.PLAYBACK_COMPLETE;
            if(weakSelf.get() != null){
                final FFmpegMediaPlayer weakSelfRef = FFmpegMediaPlayer.this.weakSelf.get();
                Log.e(TAG, "=>onComplete=>");
                runOnPlayerComplete(weakSelfRef);
            }
        }
    };

    public IMediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener = new IMediaPlayer.OnBufferingUpdateListener() {

        // present = 0...100
        @Override
        public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int i) {
            if(weakSelf.get() != null){
                final FFmpegMediaPlayer weakSelfRef = FFmpegMediaPlayer.this.weakSelf.get();
                runOnBufferingUpdate(weakSelfRef,i);
            }
        }
    };

    public IMediaPlayer.OnErrorListener mOnErrorListener = new IMediaPlayer.OnErrorListener() {

        @Override
        public boolean onError(IMediaPlayer iMediaPlayer, final int i, final int i1) {
            // Setting ERROR first makes getCurrentPosition return 0 and turns away seekTo and
            // getDuration before the listener is told.
            mState = CCMediaPlayerState.ERROR;
            if(weakSelf.get() != null) {
                final FFmpegMediaPlayer weakSelfRef = FFmpegMediaPlayer.this.weakSelf.get();
                runOnError(weakSelfRef,i,i1);
            }
            // Returning true marks the error as handled. IjkMediaPlayer, like Android's
            // MediaPlayer, then does not call the completion listener, so the state stays
            // ERROR.
            return true;
        }
    };

    public IMediaPlayer.OnInfoListener mOnInfoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer iMediaPlayer, final int what, final int extra) {
            if(weakSelf.get() != null) {
                final FFmpegMediaPlayer weakSelfRef = FFmpegMediaPlayer.this.weakSelf.get();
                runOnInfo(weakSelfRef,what,extra);
            }
            // Reports the event as not handled.
            return false;
        }
    };

    /**
     * Static forwarders to the private handlers; inner listeners and timer tasks call them with
     * this player.
     */
    public static void runOnPlayerStartSuccess(FFmpegMediaPlayer player) {
        player.onPlayerStartSuccess();
    }

    public static void runOnPlayerComplete(FFmpegMediaPlayer player) {
        player.onPlayerComplete();
    }

    public static void runOnError(FFmpegMediaPlayer player,int what, int extra) {
        player.onError(what, extra);
    }

    public static void runOnBufferingUpdate(FFmpegMediaPlayer player,int percent) {
        player.onBufferingUpdate(percent);
    }

    public static void runOnInfo(FFmpegMediaPlayer player,int what,int extra) {
        player.onInfo(what, extra);
    }

    public static void runOnRender(FFmpegMediaPlayer player,VideoRenderedImageData data) {
        player.onRender(data);
    }

    public static void runCreatePlayerViewWithData(FFmpegMediaPlayer player,FFmpegMediaPlayer.FFmpegMediaPlayerData data, boolean mute) {
        player.createPlayerViewWithData(data, mute);
    }

    public static void runShowNextMediaItem(FFmpegMediaPlayer player) {
        player.showNextMediaItem();
    }

    public static void runSetPlayerTexture(FFmpegMediaPlayer player,SurfaceTexture surface) {
        player.setPlayerTexture(surface);
    }

    public static void runInitFishEyeCamera(FFmpegMediaPlayer player) {
        player.initFishEyeCamera();
    }

    public static void runSetViewBounds(FFmpegMediaPlayer player,MediaPlaybackFrameLayout mPlaybackFrame,int videoWidth,int videoHeight,View[] views) {
        player.setViewBounds(mPlaybackFrame,videoWidth,videoHeight,views);
    }

    public static void runStartSurfaceTextureListening(FFmpegMediaPlayer player) {
        player.startSurfaceTextureListening();
    }

    //MediaModel.ImageDownloadListener

    private void displayImage(Bitmap bitmap) {
        // Shows nothing unless this is MJPEG data with a camera. Each shown image counts as a
        // start, and recorded stills schedule auto-advance while live frames do not.
        FFmpegMediaPlayerData_MJPEG data = getMJPEGData();
        if (data != null) {
            if (data.camera != null) {
                mImageView.setImageBitmap(bitmap);
                onPlayerStartSuccess();

                if (!isLive()) {
                    showNextMediaItemHandler.removeCallbacks(showNextMediaItemRunnable);
                    showNextMediaItemHandler.postDelayed(showNextMediaItemRunnable, TIMELINE_IMAGE_DISPLAY_TIME_MS);
                }
            }
        }
    }

    @Override
    public void onImageUrlRetrieved(String mediaId, String imageUrl, ResponseCode responseCode) {
        // A URL is downloaded only if it belongs to the shared object's current media and that
        // item is an image, so late answers for items already left behind are ignored.
        if (responseCode == ResponseCode.SUCCESS) {
            if (sharedObject.currentMedia != null)
                if (sharedObject.currentMedia.item.mediaId.equals(mediaId))
                    if (!sharedObject.currentMedia.item.mediaType)
                        Model.getInstance().getMediaModel().downloadImage(imageUrl);
        } else {
            // A failed lookup becomes an error map that uses the response code's label for both
            // Title and Description.
            HashMap<String, Object> e = new HashMap<>();
            e.put("Title", responseCode.getLabel(getActivity()));
            e.put("Description", responseCode.getLabel(getActivity()));

            if (listener != null)
                listener.onTimelinePlayerError(e);
        }
    }

    @Override
    public void onImageDownload(Bitmap bitmap, ResponseCode responseCode) {
        // A downloaded image goes through displayImage like a live MJPEG frame; a failed download
        // reports the code's label as an error.
        if (responseCode == ResponseCode.SUCCESS) {
            displayImage(bitmap);
        } else {
            HashMap<String, Object> e = new HashMap<>();
            e.put("Title", responseCode.getLabel(getActivity()));
            e.put("Description", responseCode.getLabel(getActivity()));

            if (listener != null)
                listener.onTimelinePlayerError(e);
        }
    }
}
