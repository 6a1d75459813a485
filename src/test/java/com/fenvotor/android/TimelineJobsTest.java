package com.fenvotor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.fenvotor.android.StartApp.await;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvotor.android.controller.activity.camera.CameraSettingsActivity;
import com.fenvotor.android.controller.activity.camera.CamerasActivity;
import com.fenvotor.android.controller.activity.timeline.TimelineActivity;
import com.fenvotor.android.controller.activity.timeline.TimelineFragment;
import com.fenvotor.android.data.IdentityManager;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.Model;
import com.fenvotor.android.model.media.MediaModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import standin.cloud.CloudStandIn;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/** Watching a camera from the grid's tile tap (the timeline, J12 to J17), against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TimelineJobsTest {

    private CamerasActivity cameras;

    @Before
    public void signIn() throws Exception {
        CloudStandIn.start();
        cameras = StartApp.signedInCameras();
    }

    @After
    public void stop() throws Exception {
        StartApp.stop();
    }

    /** The first view under root with this id that shows text, or null. */
    private static View find(View root, int id, String text) {
        if (root.getId() == id && root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), id, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the grid tile of the named camera, as a finger does, and opens the timeline that the tap starts. */
    private TimelineActivity openTimeline(String name) throws Exception {
        View pager = cameras.findViewById(R.id.pager);
        assertTrue(name, await(() -> find(pager, R.id.camera_name_text_view, name) != null));
        View tile = find(pager, R.id.camera_name_text_view, name);
        while (!(tile.getParent() instanceof RecyclerView)) {
            tile = (View) tile.getParent();
        }
        RecyclerView grid = (RecyclerView) tile.getParent();
        float x = tile.getLeft() + tile.getWidth() / 2f;
        float y = tile.getTop() + tile.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));

        Intent open = Shadows.shadowOf(cameras).getNextStartedActivity();
        assertEquals(TimelineActivity.class.getName(), open.getComponent().getClassName());
        TimelineActivity timeline = Robolectric.buildActivity(TimelineActivity.class, open).setup().get();
        assertTrue(await(() -> TimelineActivity.camera != null && name.equals(TimelineActivity.camera.name())));
        return timeline;
    }

    // the timeline opens, and its Camera Settings item opens that camera's settings

    @Test
    public void tileTapOpensTheTimelineAndItsCameraSettings() throws Exception {
        TimelineActivity timeline = openTimeline("Front Door");
        assertEquals("Front Door", timeline.getActionBar().getTitle().toString());

        MediaModel media = Model.getInstance().getMediaModel();
        assertTrue(await(media::isMediaModelLoaded)); // the camera's settings are in
        timeline.onOptionsItemSelected(new RoboMenuItem(TimelineActivity.MENU_ITEM_ID_EDIT_CAMERA));
        Intent settings = Shadows.shadowOf(timeline).getNextStartedActivity();
        assertNotNull(settings);
        assertEquals(CameraSettingsActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals("c1a0f3e2b4d5", settings.getStringExtra(timeline.getString(R.string.key_camera_hash)));
    }

    private static TimelineFragment fragment(TimelineActivity timeline) {
        return (TimelineFragment) timeline.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    // J12

    @Test
    public void liveViewPlaysTheCamerasRtspsStreamWithTheBearerHeader() throws Exception {
        TimelineFragment timeline = fragment(openTimeline("Garage"));
        assertTrue(await(timeline::isPlaying));
        IjkMediaPlayer player = timeline.timelineStateManager.player.mPlayer;
        assertEquals("rtsps://api.stream-service.example/live/c2b1e4f3c5a6", ReflectionHelpers.getField(player, "dataSource"));
        Map<String, Object> options = ReflectionHelpers.getField(player, "options");
        assertEquals("Authorization:Bearer " + IdentityManager.getAccessToken(timeline.requireContext()), options.get("1:headers"));
    }

    @Test
    public void liveViewShowsTheFramesOfAnMjpegCamera() throws Exception {
        TimelineFragment timeline = fragment(openTimeline("Back Yard"));
        assertTrue(await(timeline::isPlaying));
        assertNull(timeline.timelineStateManager.player.mPlayer);
        ImageView frame = timeline.timelineStateManager.player.mImageView;
        assertTrue(await(() -> frame.getDrawable() instanceof BitmapDrawable));
    }
}
