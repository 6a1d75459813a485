/*
 * Hosts the video views, two gesture detectors and a control bar inflated over the layout's own
 * children, and keeps the controls in step with a MediaPlayerControl. A tap toggles the bar; a
 * pinch multiplies scale, clamps it and sends it to the scale listeners; button taps either call
 * the control or go to every control listener over a copy of the list. updateControls recomputes
 * each control's visibility and icon from the control's answers and runs after each change of
 * control, lock, allowLock or full screen, and whenever the bar is shown. The lock state lives in
 * locked, is mirrored into the control's shared object and drives the pager through
 * applyViewPagerEnabled. The controls exist only after onFinishInflate, so the frame has to be
 * inflated from a layout.
 */
package com.fenvotor.android.view.playback;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenvotor.android.controller.activity.IVE.DemoGLSurfaceView;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.media.CCMediaPlayer.FFmpegMediaPlayer;
import com.fenvotor.android.model.Enums;
import com.fenvotor.android.view.CCDialogSpinner;
import com.fenvotor.android.view.CCViewPager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The frame a camera's video plays in: the video (a TextureView, or the fisheye GL view), the
 * still image, the snapshot and the spinner, with playback controls drawn over them. The controls
 * ask a MediaPlayerControl what the current playback allows (play/pause, seek, full screen, pan
 * and tilt, zoom) and tell it what the user did; moves (pan, tilt, zoom, home), set-home and seeks
 * go to the control listeners, and pinch zoom to the scale listeners. A camera that can pan and tilt can be locked:
 * then swipes no longer change the page.
 */
public class MediaPlaybackFrameLayout extends FrameLayout {

    /**
     * Told the zoom of the video: the scale (1 to MAX_SCALE) and its pivot, then the gesture's
     * focus point.
     */
    public interface MediaPlaybackScaleListener {
        /**
         * The scale arrives already clamped; notifyScale passes one point as both the pivot and
         * the focus.
         */
        void onTextureViewSizeUpdated(float scale, float pivotX, float pivotY, float focusX, float focusY);
    }

    /**
     * What the playback shown in the frame allows, and the actions of its controls.
     */
    public interface MediaPlayerControl {
        void keepPlayingButtonClick();

        void onLockChanged(boolean locked);

        /**
         * Receives "playing" or "pause" after the frame's own button has toggled playback.
         */
        void updatePlayPauseFromplayer(String playerStatus);

        FFmpegMediaPlayer.FFmpegMediaPlayerSharedObject sharedObject();

        void stopBandwidthCheck();

        void toggleLowBandwidthBanner();

        void editCameraClicked();

        void toggleFullScreen();

        boolean canFullscreen();

        boolean canPanTilt();

        boolean canZoom();

        boolean canPlayPause();

        boolean canSeek();

        void pause();

        boolean isPlaying();

        void start();

        void stop();

        boolean isFullScreen();

        long getCurrentPosition();

        long getDuration();

        int getBufferPercentage();
    }

    /**
     * Asked to move the camera (or send it home), to make where it points its home, and to seek
     * the recording (ms). A move or set-home that returns true keeps its button disabled until the
     * camera answers.
     */
    public interface MediaPlaybackControlListener {
        boolean ptzMove(Enums.PTZDirection direction);

        boolean ptzSetHome();

        void seekTo(long time);
    }

    /**
     * Upper bound of the pinch scale; 1 is the lower bound, so the video is never shown smaller
     * than unzoomed.
     */
    public static final float MAX_SCALE = 4.0f;

    /**
     * Both lists are iterated over copies, so a listener may add or remove listeners while it is
     * being called.
     */
    public ArrayList<MediaPlaybackControlListener> controlListeners = new ArrayList<>();
    public ArrayList<MediaPlaybackScaleListener> scaleListeners = new ArrayList<>();
    public MediaPlayerControl mediaPlayerControl = null;

    /**
     * The pager is disabled only while both allowLock and locked are true.
     */
    public boolean allowLock = false;
    public boolean locked = false;
    public boolean scalingEnabled = false;
    public float scale = 1.0f;
    /**
     * True while the user drags the seek bar; setProgressUpdate skips updates then, so the thumb
     * is not pulled back under the finger.
     */
    public boolean seeking = false;
    /**
     * Weak so the frame does not keep a pager alive; it starts empty, so applyViewPagerEnabled
     * does nothing until setVeiwPagerEnable.
     */
    public WeakReference<CCViewPager> viewPager = new WeakReference<>(null);

    /**
     * Made on demand: the video by videoView, the fisheye view by immervisionView(true), the black
     * cover by blackoutView().
     */
    public TextureView textureView = null;
    public DemoGLSurfaceView immervisionView = null;
    public View blackoutView = null;

    /**
     * Set in onFinishInflate; updateControls returns early while controlsLayout is null, and the
     * other methods that touch these fields expect them set.
     */
    public View controlsLayout;
    public TextView lockButton;
    public TextView editButton;
    public View ptzLayout;
    public TextView playPauseButton;
    public SeekBar seekBar;
    public TextView timeText;
    public TextView fullScreenButton;
    public TextView lowBandwidthBanner;
    public Button keepPlayingButton;

    public GestureDetector gestureDetector;
    public ScaleGestureDetector scaleGestureDetector;

    public MediaPlaybackFrameLayout(Context context) {
        super(context);
        init(context);
    }

    public MediaPlaybackFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MediaPlaybackFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                MediaPlaybackFrameLayout.this.onSingleTapUp(e);
                return true;
            }
        });
        scaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // A pinch does nothing unless scaling is enabled and the playback can zoom;
                // returning false leaves the detector's reference span unchanged.
                if (!scalingEnabled || mediaPlayerControl == null || !mediaPlayerControl.canZoom()) {
                    return false;
                }
                // Each factor is relative to the last handled event, so scales multiply: at 2.0, a
                // factor of 1.5 gives 3.0, another 1.5 gives 4.5, clamped to 4.0; shrinking stops
                // at 1.0.
                scale = Math.max(1.0f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                notifyScale(detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    /**
     * The controls are added over the children that the layout gives the frame.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // attachToRoot true adds the control bar as the last child, so it draws over the layout's
        // own children.
        LayoutInflater.from(getContext()).inflate(R.layout.media_playback_controls, this, true);

        controlsLayout = findViewById(R.id.media_playback_controls_layout);
        lockButton = findViewById(R.id.media_playback_lock_button);
        editButton = findViewById(R.id.media_playback_edit_button);
        ptzLayout = findViewById(R.id.media_playback_ptz_layout);
        playPauseButton = findViewById(R.id.media_playback_play_pause_button);
        seekBar = findViewById(R.id.media_playback_seek_bar);
        timeText = findViewById(R.id.media_playback_time_text);
        fullScreenButton = findViewById(R.id.media_playback_fullscreen_button);
        lowBandwidthBanner = findViewById(R.id.media_playback_low_bandwidth_banner);
        keepPlayingButton = findViewById(R.id.media_playback_keep_playing_button);

        lockButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing true fades the lock icon in.
                setLocked(!locked, true);
            }
        });
        editButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayerControl != null) {
                    mediaPlayerControl.editCameraClicked();
                }
            }
        });
        playPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayerControl != null) {
                    // Playback is toggled first, then the control is told which way it went.
                    boolean playing = togglePlayPause();
                    mediaPlayerControl.updatePlayPauseFromplayer(playing ? "playing" : "pause");
                }
            }
        });
        fullScreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayerControl != null) {
                    mediaPlayerControl.toggleFullScreen();
                    // The full-screen icon depends on isFullScreen, so the controls are redrawn
                    // after the toggle.
                    updateControls();
                }
            }
        });
        lowBandwidthBanner.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a control the bandwidth check is stopped there; with none there is nothing
                // to stop, so the banner is simply hidden here.
                if (mediaPlayerControl != null) {
                    mediaPlayerControl.stopBandwidthCheck();
                } else {
                    toggleLowBandwidthBanner(false);
                }
            }
        });
        keepPlayingButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayerControl != null) {
                    mediaPlayerControl.keepPlayingButtonClick();
                }
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only drags by the user change the time text here; progress set in code comes
                // from setProgressUpdate, which writes the text itself.
                if (fromUser) {
                    timeText.setText(timeString(progress, bar.getMax()));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // Cleared before the seek goes out, so the player's next progress update is shown.
                seeking = false;
                for (MediaPlaybackControlListener listener : new ArrayList<>(controlListeners)) {
                    // Progress is in milliseconds, since setProgressUpdate uses the duration in
                    // milliseconds as the bar's max.
                    listener.seekTo(bar.getProgress());
                }
            }
        });

        setPTZButton(R.id.media_playback_ptz_up, Enums.PTZDirection.UP);
        setPTZButton(R.id.media_playback_ptz_down, Enums.PTZDirection.DOWN);
        setPTZButton(R.id.media_playback_ptz_left, Enums.PTZDirection.LEFT);
        setPTZButton(R.id.media_playback_ptz_right, Enums.PTZDirection.RIGHT);
        setPTZButton(R.id.media_playback_ptz_zoom_in, Enums.PTZDirection.IN);
        setPTZButton(R.id.media_playback_ptz_zoom_out, Enums.PTZDirection.OUT);
        setPTZButton(R.id.media_playback_ptz_home, Enums.PTZDirection.HOME);
        findViewById(R.id.media_playback_ptz_set_home).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean sent = false;
                for (MediaPlaybackControlListener listener : new ArrayList<>(controlListeners)) {
                    // Every listener is asked even after one has returned true; sent ends up true
                    // if any of them did.
                    sent = listener.ptzSetHome() || sent;
                }
                // The button stays disabled until resetPTZControlForSetHome re-enables it.
                v.setEnabled(!sent);
            }
        });
    }

    private void setPTZButton(int id, final Enums.PTZDirection direction) {
        findViewById(id).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean sent = false;
                for (MediaPlaybackControlListener listener : new ArrayList<>(controlListeners)) {
                    sent = listener.ptzMove(direction) || sent;
                }
                // Stays disabled until resetPTZControlForDirection is called with the same
                // direction.
                v.setEnabled(!sent);
            }
        });
    }

    /**
     * Must map to the same ids as the setPTZButton calls in onFinishInflate; a direction not
     * listed gives NO_ID, for which findViewById finds no view.
     */
    private int ptzButtonId(Enums.PTZDirection direction) {
        switch (direction) {
            case UP:
                return R.id.media_playback_ptz_up;
            case DOWN:
                return R.id.media_playback_ptz_down;
            case LEFT:
                return R.id.media_playback_ptz_left;
            case RIGHT:
                return R.id.media_playback_ptz_right;
            case IN:
                return R.id.media_playback_ptz_zoom_in;
            case OUT:
                return R.id.media_playback_ptz_zoom_out;
            case HOME:
                return R.id.media_playback_ptz_home;
            default:
                return View.NO_ID;
        }
    }

    /**
     * Touches that no child takes drive the tap (controls on/off) and pinch zoom gestures.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees each event before the tap detector; both see every event.
        scaleGestureDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Always true, so the frame receives the rest of a gesture after its down event.
        return true;
    }

    // Listeners

    public void addControlListener(MediaPlaybackControlListener listener) {
        // Null and duplicate listeners are ignored.
        if (listener != null && !controlListeners.contains(listener)) {
            controlListeners.add(listener);
        }
    }

    public void removeControlListener(MediaPlaybackControlListener listener) {
        controlListeners.remove(listener);
    }

    public void addScaleListener(MediaPlaybackScaleListener listener) {
        if (listener != null && !scaleListeners.contains(listener)) {
            scaleListeners.add(listener);
        }
    }

    public void removeScaleListener(MediaPlaybackScaleListener listener) {
        scaleListeners.remove(listener);
    }

    /**
     * Null detaches the frame from its playback; the controls then only show what needs none.
     */
    public void setMediaPlayerControl(MediaPlayerControl control) {
        this.mediaPlayerControl = control;
        updateControls();
    }

    // Child views

    public Button muteIcon() {
        return findViewById(R.id.muteIcon);
    }

    public ImageView snapshotView() {
        return findViewById(R.id.media_playback_snapshot_view);
    }

    public CCDialogSpinner spinnerView() {
        return findViewById(R.id.media_playback_progress_indicator_layout);
    }

    public ImageView imageView() {
        return findViewById(R.id.media_playback_image_view);
    }

    private ViewGroup mediaLayout() {
        ViewGroup layout = findViewById(R.id.media_playback_layout);
        // Layouts without a media_playback_layout container use the frame itself.
        return layout != null ? layout : this;
    }

    private ViewGroup.LayoutParams fullSize(ViewGroup parent) {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Views made here are stacked right above the video, under the still image and snapshot.
     */
    private void addAboveVideo(View view) {
        ViewGroup parent = mediaLayout();
        // When the video is in this parent, the view goes just above it; otherwise at index 0,
        // below everything else.
        int index = (textureView != null && textureView.getParent() == parent) ? parent.indexOfChild(textureView) + 1 : 0;
        parent.addView(view, index, fullSize(parent));
    }

    /**
     * The video view of the frame, made on first use at the bottom of the media layout; the player
     * sizes it to the video.
     */
    public TextureView videoView(MediaPlaybackFrameLayout frame) {
        if (textureView == null) {
            textureView = new TextureView(getContext());
            ViewGroup parent = mediaLayout();
            ViewGroup.LayoutParams params = fullSize(parent);
            // In a RelativeLayout the video is also centred, which shows once the player gives it
            // a size smaller than the parent.
            if (parent instanceof android.widget.RelativeLayout) {
                android.widget.RelativeLayout.LayoutParams centered = new android.widget.RelativeLayout.LayoutParams(params);
                centered.addRule(android.widget.RelativeLayout.CENTER_IN_PARENT);
                params = centered;
            }
            // Index 0 puts the video under every other child, so the image, snapshot and controls
            // draw over it.
            parent.addView(textureView, 0, params);
        }
        return textureView;
    }

    /**
     * The black cover the player shows until its video runs; the layout's own, else one made here.
     */
    public View blackoutView() {
        if (blackoutView == null) {
            blackoutView = findViewById(R.id.media_playback_blackout_view);
        }
        if (blackoutView == null) {
            blackoutView = new View(getContext());
            // The made view takes the layout id, so the lookup above finds it on later calls too.
            blackoutView.setId(R.id.media_playback_blackout_view);
            blackoutView.setBackgroundColor(Color.BLACK);
            blackoutView.setVisibility(View.GONE);
            addAboveVideo(blackoutView);
        }
        return blackoutView;
    }

    /**
     * The fisheye (dewarping) view; made only when create is true.
     */
    public DemoGLSurfaceView immervisionView(boolean create) {
        if (immervisionView == null && create) {
            immervisionView = new DemoGLSurfaceView(getContext());
            // Starts hidden, out of sight until made visible elsewhere.
            immervisionView.setVisibility(View.GONE);
            addAboveVideo(immervisionView);
        }
        return immervisionView;
    }

    /**
     * Does nothing unless cleanupFishEye is true and a fisheye view exists.
     */
    public void cleanupImmervision(boolean cleanupFishEye) {
        if (cleanupFishEye && immervisionView != null) {
            // The GL view is torn down before it leaves the hierarchy; the field is then cleared,
            // so the next immervisionView(true) makes a new one.
            immervisionView.onDestroy(false);
            ViewGroup parent = (ViewGroup) immervisionView.getParent();
            if (parent != null) {
                parent.removeView(immervisionView);
            }
            immervisionView = null;
        }
    }

    // Lock and pan/tilt

    public void setAllowLock(boolean allowLock) {
        this.allowLock = allowLock;
        applyViewPagerEnabled();
        updateControls();
    }

    /**
     * Locking keeps swipes on the video instead of the pager. The state is kept in the shared
     * object, when there is one, and told to the control.
     */
    public void setLocked(boolean locked, boolean animate) {
        this.locked = locked;
        if (mediaPlayerControl != null) {
            FFmpegMediaPlayer.FFmpegMediaPlayerSharedObject sharedObject = mediaPlayerControl.sharedObject();
            if (sharedObject != null) {
                // isLocked(sharedObject) reads this copy in preference to the frame's own field.
                sharedObject.setLocked(locked);
            }
        }
        // The pager and icon follow the new state before the control hears of the change.
        applyViewPagerEnabled();
        updateControls();
        if (animate) {
            // Fades the lock icon in from transparent over 250 ms.
            lockButton.setAlpha(0.0f);
            lockButton.animate().alpha(1.0f).setDuration(250L).start();
        }
        if (mediaPlayerControl != null) {
            mediaPlayerControl.onLockChanged(locked);
        }
    }

    public boolean returnIsLocked() {
        return locked;
    }

    public boolean isLocked(FFmpegMediaPlayer.FFmpegMediaPlayerSharedObject sharedObject) {
        return sharedObject != null ? sharedObject.isLocked() : locked;
    }

    public boolean canPTZ() {
        return mediaPlayerControl != null && mediaPlayerControl.canPanTilt();
    }

    /**
     * The camera answered a move: its button can be pressed again.
     */
    public void resetPTZControlForDirection(Enums.PTZDirection direction) {
        View button = findViewById(ptzButtonId(direction));
        if (button != null) {
            button.setEnabled(true);
        }
    }

    public void resetPTZControlForSetHome() {
        findViewById(R.id.media_playback_ptz_set_home).setEnabled(true);
    }

    /**
     * The pager of the frame's page swipes only while a lockable frame is unlocked.
     */
    public void setVeiwPagerEnable(CCViewPager pager) {
        // Replaces any earlier pager; the old one keeps whatever enabled state it last had.
        this.viewPager = new WeakReference<>(pager);
        applyViewPagerEnabled();
    }

    private void applyViewPagerEnabled() {
        CCViewPager pager = viewPager.get();
        if (pager != null) {
            // Example: allowLock true and locked true disable the pager; with allowLock false, a
            // locked value of true has no effect.
            pager.setEnabled(!(allowLock && locked));
        }
    }

    // Controls

    public void showPlaybackControls() {
        controlsLayout.setVisibility(View.VISIBLE);
        updateControls();
        if (mediaPlayerControl != null) {
            // Each time the bar is shown, the control decides about the low-bandwidth banner.
            mediaPlayerControl.toggleLowBandwidthBanner();
        }
    }

    public void hidePlaybackControls() {
        controlsLayout.setVisibility(View.GONE);
    }

    /**
     * With fullScreenOnly the controls show the full-screen button alone; without it, each control
     * as the playback allows.
     */
    public void showFullScreenOnly(boolean fullScreenOnly) {
        // The full update runs first and fullScreenOnly then overrides it; INVISIBLE keeps the
        // space of play/pause, the seek bar and the time text.
        updateControls();
        if (fullScreenOnly) {
            lockButton.setVisibility(View.GONE);
            editButton.setVisibility(View.GONE);
            ptzLayout.setVisibility(View.GONE);
            playPauseButton.setVisibility(View.INVISIBLE);
            seekBar.setVisibility(View.INVISIBLE);
            timeText.setVisibility(View.INVISIBLE);
            fullScreenButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows each control only when the playback allows it.
     */
    public void updateControls() {
        // Returns early before onFinishInflate, so setMediaPlayerControl may be called before the
        // controls exist.
        if (controlsLayout == null) {
            return;
        }
        MediaPlayerControl control = mediaPlayerControl;

        lockButton.setVisibility(allowLock ? View.VISIBLE : View.GONE);
        lockButton.setText(locked ? "{fa-lock}" : "{fa-unlock}");
        editButton.setVisibility(control != null ? View.VISIBLE : View.GONE);

        boolean canPlayPause = control != null && control.canPlayPause();
        // Play/pause, seek and full screen become INVISIBLE and keep their space; lock, edit and
        // the PTZ pad become GONE and collapse.
        playPauseButton.setVisibility(canPlayPause ? View.VISIBLE : View.INVISIBLE);
        playPauseButton.setText(control != null && control.isPlaying() ? "{fa-pause}" : "{fa-play}");

        boolean canSeek = control != null && control.canSeek();
        seekBar.setVisibility(canSeek ? View.VISIBLE : View.INVISIBLE);
        timeText.setVisibility(canSeek ? View.VISIBLE : View.INVISIBLE);

        boolean canFullscreen = control != null && control.canFullscreen();
        fullScreenButton.setVisibility(canFullscreen ? View.VISIBLE : View.INVISIBLE);
        fullScreenButton.setText(control != null && control.isFullScreen() ? "{fa-compress}" : "{fa-expand}");

        // canPTZ is false with no control, so a detached frame hides the PTZ pad.
        ptzLayout.setVisibility(canPTZ() ? View.VISIBLE : View.GONE);
    }

    /**
     * Position and duration in milliseconds.
     */
    public void setProgressUpdate(long position, long duration) {
        if (seeking) {
            return;
        }
        // A negative duration becomes 0 and the position is clamped into 0..max, e.g. position
        // 95000 with duration 90000 fills the bar.
        int max = (int) Math.max(0, duration);
        seekBar.setMax(max);
        seekBar.setProgress((int) Math.max(0, Math.min(position, max)));
        if (mediaPlayerControl != null) {
            // The buffered share of max, e.g. max 60000 at 25 percent gives 15000; the long
            // multiply happens before the divide.
            seekBar.setSecondaryProgress((int) ((long) max * mediaPlayerControl.getBufferPercentage() / 100));
        }
        // The text takes the raw values, so it can read past the bar's end, e.g. 1:35 / 1:30.
        timeText.setText(timeString(position, duration));
    }

    private static String timeString(long position, long duration) {
        return clock(position) + " / " + clock(duration);
    }

    private static String clock(long milliseconds) {
        // Negative times read 0:00 and minutes are not capped, e.g. 3725000 ms gives 62:05.
        long seconds = Math.max(0, milliseconds) / 1000;
        // Locale.US keeps ASCII digits whatever the device language.
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    private boolean togglePlayPause() {
        // The direction comes from the player's state, not the icon; mediaPlayerControl must be
        // set, and both callers check it.
        boolean play = !mediaPlayerControl.isPlaying();
        if (play) {
            mediaPlayerControl.start();
        } else {
            mediaPlayerControl.pause();
        }
        playPauseButton.setText(play ? "{fa-pause}" : "{fa-play}");
        return play;
    }

    /**
     * The play/pause button outside the frame was pressed: playback is paused or resumed.
     */
    public void updateTimeLinePlayPause() {
        if (mediaPlayerControl != null) {
            // Unlike the frame's own button, this does not call updatePlayPauseFromplayer.
            togglePlayPause();
        }
    }

    public void showKeepPlayingViewStatus(boolean visible) {
        keepPlayingButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void toggleLowBandwidthBanner(boolean show) {
        lowBandwidthBanner.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * A tap shows the controls, or hides them when they show. The event may be null (a tap on the
     * fisheye view).
     */
    public void onSingleTapUp(MotionEvent event) {
        if (controlsLayout.getVisibility() == View.VISIBLE) {
            hidePlaybackControls();
        } else {
            showPlaybackControls();
        }
    }

    // Zoom

    public void enableScaling(boolean enabled) {
        this.scalingEnabled = enabled;
    }

    public boolean isScalingEnabled() {
        return scalingEnabled;
    }

    /**
     * Back to the unzoomed video, centred.
     */
    public void updateTextureViewSize() {
        scale = 1.0f;
        // The centre of the frame goes out as both pivot and focus, e.g. a 1080 by 608 frame sends
        // scale 1 at (540, 304).
        notifyScale(getWidth() / 2.0f, getHeight() / 2.0f);
    }

    private void notifyScale(float focusX, float focusY) {
        for (MediaPlaybackScaleListener listener : new ArrayList<>(scaleListeners)) {
            listener.onTextureViewSizeUpdated(scale, focusX, focusY, focusX, focusY);
        }
    }
}
