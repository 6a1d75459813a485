// Stand-in for tv.danmaku.ijk.media.player.IjkMediaPlayer (ijkplayer, not served; its native decoder cannot load on
// the JVM): loads no native library and decodes nothing. It keeps the data source and options, and reports through
// the listeners on the main thread: prepared after prepareAsync, buffering 100% and rendering start (info 3) on
// the first start, an error (then completion, when the error listener does not handle it) for a missing local file.
// The position runs with the clock while started; the duration and video size are unknown (0).
package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Playback state lives in shared fields: prepareAsync queues a main-thread check that sets
 * prepared, start does nothing until that has run, and reset clears the source, options and queued
 * callbacks so a pending prepare never fires after it.
 */
public class IjkMediaPlayer implements IMediaPlayer {
    private static final int MEDIA_INFO_VIDEO_RENDERING_START = 3;
    private static final int MEDIA_ERROR_UNKNOWN = 1;
    private static final int MEDIA_ERROR_IO = -1004;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Object> options = new HashMap<>();
    private String dataSource;
    private Surface surface;
    private boolean prepared;
    private boolean renderingStarted;
    private long startedAt = -1;
    private long position;

    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnBufferingUpdateListener onBufferingUpdateListener;
    private OnErrorListener onErrorListener;
    private OnInfoListener onInfoListener;

    public IjkMediaPlayer() {
    }

    public static void native_setLogLevel(int level) {
    }

    public void setOption(int category, String name, long value) {
        options.put(category + ":" + name, value);
    }

    public void setOption(int category, String name, String value) {
        options.put(category + ":" + name, value);
    }

    public void setDataSource(String path) throws IOException, IllegalArgumentException, IllegalStateException {
        if (path == null || path.isEmpty()) {
            throw new IllegalArgumentException("no data source");
        }
        if (dataSource != null) {
            throw new IllegalStateException("data source already set");
        }
        dataSource = path;
    }

    public void prepareAsync() throws IllegalStateException {
        if (dataSource == null) {
            throw new IllegalStateException("no data source");
        }
        String path = dataSource;
        handler.post(() -> {
            if (!path.equals(dataSource)) {
                return; // reset or released meanwhile
            }
            boolean localFile = !path.contains("://") || path.startsWith("file://");
            if (localFile && !new File(path.replaceFirst("^file://", "")).exists()) {
                reportError(MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO);
                return;
            }
            prepared = true;
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared(this);
            }
        });
    }

    public void start() throws IllegalStateException {
        if (!prepared || startedAt >= 0) {
            return;
        }
        startedAt = SystemClock.elapsedRealtime();
        if (!renderingStarted) {
            renderingStarted = true;
            handler.post(() -> {
                if (onBufferingUpdateListener != null) {
                    onBufferingUpdateListener.onBufferingUpdate(this, 100);
                }
                if (onInfoListener != null) {
                    onInfoListener.onInfo(this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
                }
            });
        }
    }

    public void pause() throws IllegalStateException {
        position = getCurrentPosition();
        startedAt = -1;
    }

    public void seekTo(long msec) throws IllegalStateException {
        position = Math.max(0, msec);
        if (startedAt >= 0) {
            startedAt = SystemClock.elapsedRealtime();
        }
    }

    public long getCurrentPosition() {
        return startedAt >= 0 ? position + SystemClock.elapsedRealtime() - startedAt : position;
    }

    /**
     * Always 0 in this stub, unlike ijkplayer, which gives the stream's duration in milliseconds
     * once prepared.
     */
    public long getDuration() {
        return 0;
    }

    /**
     * Always 0 here, unlike ijkplayer, which reports the decoded video size.
     */
    public int getVideoWidth() {
        return 0;
    }

    public int getVideoHeight() {
        return 0;
    }

    /**
     * Ignored in this stub, whereas ijkplayer sets the playback volume.
     */
    public void setVolume(float leftVolume, float rightVolume) {
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    public void reset() {
        dataSource = null;
        prepared = false;
        renderingStarted = false;
        startedAt = -1;
        position = 0;
        options.clear();
        handler.removeCallbacksAndMessages(null);
    }

    public void release() {
        reset();
        surface = null;
        setOnPreparedListener(null);
        setOnCompletionListener(null);
        setOnBufferingUpdateListener(null);
        setOnErrorListener(null);
        setOnInfoListener(null);
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    private void reportError(int what, int extra) {
        boolean handled = onErrorListener != null && onErrorListener.onError(this, what, extra);
        if (!handled && onCompletionListener != null) {
            onCompletionListener.onCompletion(this);
        }
    }
}
