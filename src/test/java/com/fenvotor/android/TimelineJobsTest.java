/*
 * Tests the camera timeline screen end to end: each test signs in through StartApp, taps a
 * camera's grid tile as a finger does, opens the TimelineActivity that the tap starts, and then
 * drives its TimelineFragment and checks what the player was given, what CloudStandIn recorded, or
 * what the system services received. The helpers topWindow and find locate dialogs, popups and
 * labelled views by their shown text, and they climb to a clickable ancestor where the label
 * itself takes no clicks. Every wait goes through StartApp.await, which advances the app's clock,
 * so delayed posts and polls come due. Each test's screens are left in stop, which also clears the
 * fragment's static storage location, so state does not carry into the next test.
 */
package com.fenvotor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.fenvotor.android.StartApp.await;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvotor.android.controller.activity.camera.CameraSettingsActivity;
import com.fenvotor.android.controller.activity.camera.CamerasActivity;
import com.fenvotor.android.controller.activity.timeline.TimelineActivity;
import com.fenvotor.android.controller.activity.timeline.TimelineFragment;
import com.fenvotor.android.controller.activity.timeline.TimelineFragment.MediaItemForPlayback;
import com.fenvotor.android.data.IdentityManager;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.Model;
import com.fenvotor.android.model.media.EventItem;
import com.fenvotor.android.model.media.MediaItem;
import com.fenvotor.android.model.media.MediaModel;
import com.fenvotor.android.model.media.TimelineArray;
import com.fenvotor.android.model.media.TimelineEventArray;
import com.fenvotor.android.view.playback.MediaPlaybackFrameLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import standin.cloud.CloudStandIn;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/** Watching a camera from the grid's tile tap (the timeline), against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TimelineJobsTest {

    /**
     * The camera grid that signIn opens, from which openTimeline taps a tile; it is replaced
     * before each test.
     */
    private CamerasActivity cameras;

    @Before
    public void signIn() throws Exception {
        // CloudStandIn has to run before the sign-in, since signedInCameras logs in and waits for
        // the model's refresh against it.
        CloudStandIn.start();
        cameras = StartApp.signedInCameras();
    }

    @After
    public void stop() throws Exception {
        // This is a static field, so it is reset before StartApp.stop leaves the screens;
        // otherwise a storage location chosen by one test would hold in the next.
        TimelineFragment.storageLocation = null; // the chosen storage location outlives the screen
        StartApp.stop();
    }

    /** The root view of the window shown last (a dialog or a popup over the screen). */
    private static View topWindow() {
        // WindowManagerGlobal is not public SDK API, so it is reached by reflection; its mViews
        // list holds the root view of each added window in the order they were added.
        Object windows = ReflectionHelpers.callStaticMethod(ReflectionHelpers.loadClass(
                TimelineJobsTest.class.getClassLoader(), "android.view.WindowManagerGlobal"), "getInstance");
        List<View> views = ReflectionHelpers.getField(windows, "mViews");
        // It returns null when no window is up; callers that poll for a dialog check for null
        // first, as deletingTheRecordingThatPlaysTakesItOffTheTimeline does.
        return views.isEmpty() ? null : views.get(views.size() - 1);
    }

    /** The first view under root that shows text, or null. */
    private static View find(View root, String text) {
        return find(root, View.NO_ID, text);
    }

    /** The first view under root with this id (any id for NO_ID) that shows text, or null. */
    private static View find(View root, int id, String text) {
        // contentEquals compares the characters of any CharSequence, so styled or spanned text
        // still matches a plain String; only a TextView can match, and a non-TextView root is only
        // searched below.
        if ((id == View.NO_ID || root.getId() == id) && root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        // Depth-first, in child order: the first match found in that order is returned, so for two
        // views with the same text the one earlier in the tree wins.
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
        // The tiles fill in once the grid's data arrives, so the test waits for the named one
        // before it reads it.
        assertTrue(name, await(() -> find(pager, R.id.camera_name_text_view, name) != null));
        View tile = find(pager, R.id.camera_name_text_view, name);
        // The name label sits inside the tile's layout, so the loop climbs to the RecyclerView's
        // direct child, which is the item view whose bounds the tap needs.
        while (!(tile.getParent() instanceof RecyclerView)) {
            tile = (View) tile.getParent();
        }
        RecyclerView grid = (RecyclerView) tile.getParent();
        // getLeft and getTop are relative to the parent, which is the grid itself, so this is the
        // tile's centre in the grid's own coordinates, as dispatchTouchEvent on the grid expects.
        float x = tile.getLeft() + tile.getWidth() / 2f;
        float y = tile.getTop() + tile.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // A DOWN and then an UP at the same point 50 ms later form a tap that the grid's own touch
        // handling turns into the tile's click, rather than calling performClick on the tile.
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));

        // The tap only records the start of the activity, so the intent is read from the grid
        // activity's shadow and the screen is built from it here.
        Intent open = Shadows.shadowOf(cameras).getNextStartedActivity();
        assertEquals(TimelineActivity.class.getName(), open.getComponent().getClassName());
        // show records the controller, so StartApp.stop pauses, stops and destroys this timeline
        // at the end of the test.
        TimelineActivity timeline = StartApp.show(TimelineActivity.class, open);
        // TimelineActivity.camera is static and set once the screen has loaded its camera, so
        // waiting for the name also rules out a camera left from earlier.
        assertTrue(await(() -> TimelineActivity.camera != null && name.equals(TimelineActivity.camera.name())));
        return timeline;
    }

    // the timeline opens, and its Camera Settings item opens that camera's settings

    @Test
    public void tileTapOpensTheTimelineAndItsCameraSettings() throws Exception {
        TimelineActivity timeline = openTimeline("Front Door");
        assertEquals("Front Door", timeline.getActionBar().getTitle().toString());

        MediaModel media = Model.getInstance().getMediaModel();
        // The menu item only starts the settings screen once the media model has loaded, so the
        // test waits for that before it selects the item.
        assertTrue(await(media::isMediaModelLoaded)); // the camera's settings are in
        timeline.onOptionsItemSelected(new RoboMenuItem(TimelineActivity.MENU_ITEM_ID_EDIT_CAMERA));
        Intent settings = Shadows.shadowOf(timeline).getNextStartedActivity();
        assertNotNull(settings);
        assertEquals(CameraSettingsActivity.class.getName(), settings.getComponent().getClassName());
        // The settings intent must carry the hash of the camera whose timeline is open, under the
        // key read from the string resource.
        assertEquals("c1a0f3e2b4d5", settings.getStringExtra(timeline.getString(R.string.key_camera_hash)));
    }

    private static TimelineFragment fragment(TimelineActivity timeline) {
        // The fragment is found by the content id, since the activity adds it as the screen's
        // whole content.
        return (TimelineFragment) timeline.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** What the player stand-in was given to play, or "". */
    private static String source(TimelineFragment timeline) {
        // Each link can be missing: there is no player before playback starts, and mPlayer stays
        // null for the MJPEG path, so both are checked.
        IjkMediaPlayer player = timeline.timelineStateManager.player == null ? null : timeline.timelineStateManager.player.mPlayer;
        // The cast makes the Object overload of valueOf be chosen; a player whose dataSource field
        // is null gives "null", so "" means only that there is no IjkMediaPlayer.
        return player == null ? "" : String.valueOf((Object) ReflectionHelpers.getField(player, "dataSource"));
    }

    @Test
    public void liveViewPlaysTheCamerasRtspsStreamWithTheBearerHeader() throws Exception {
        TimelineFragment timeline = fragment(openTimeline("Garage"));
        assertTrue(await(timeline::isPlaying));
        assertEquals("rtsps://api.stream-service.example/live/c2b1e4f3c5a6", source(timeline));
        // The player's options map holds what the app set on IjkMediaPlayer; the headers entry
        // must carry the current access token as a Bearer header.
        Map<String, Object> options = ReflectionHelpers.getField(timeline.timelineStateManager.player.mPlayer, "options");
        assertEquals("Authorization:Bearer " + IdentityManager.getAccessToken(timeline.requireContext()), options.get("1:headers"));
    }

    @Test
    public void liveViewShowsTheFramesOfAnMjpegCamera() throws Exception {
        TimelineFragment timeline = fragment(openTimeline("Back Yard"));
        assertTrue(await(timeline::isPlaying));
        // An MJPEG camera plays without an IjkMediaPlayer, so mPlayer stays null and the frames go
        // to the player's ImageView.
        assertNull(timeline.timelineStateManager.player.mPlayer);
        ImageView frame = timeline.timelineStateManager.player.mImageView;
        // The frames come in over the network, so the test waits until one has been decoded and
        // set as a BitmapDrawable.
        assertTrue(await(() -> frame.getDrawable() instanceof BitmapDrawable));
    }

    @Test
    public void previousButtonPlaysTheLastCloudRecording() throws Exception {
        TimelineFragment timeline = fragment(openTimeline("Front Door"));
        // The previous button builds its VOD URL from the VOD hostname, so both the model and the
        // hostname have to be in before the click.
        assertTrue(await(() -> timeline.getMediaModel().isMediaModelLoaded() && timeline.getMediaModel().getVodHostname() != null));
        timeline.getView().findViewById(R.id.timeline_previous_button).performClick();
        assertTrue(await(() -> !timeline.timelineStateManager.isLive() && timeline.isPlaying()));
        TimelineArray recordings = timeline.getMediaModel().timelineForCameraHash("c1a0f3e2b4d5"); // the camera records on events
        TimelineEventArray events = timeline.getMediaModel().timelineEventsForCameraHash("c1a0f3e2b4d5");
        // The last keys of the two sorted arrays are the latest recording and the latest event;
        // for example, with a recording at 1,000,000 ms and an event at 1,020,000 ms, the expected
        // URL has timestamp 1020 and duration (1,000,000 + 60,000 - 1,020,000) / 1000 = 40.
        long recording = recordings.keyAt(recordings.size() - 1);
        long event = events.keyAt(events.size() - 1);
        // the last event plays from its start, to its recording's end (60 s long), and the timeline marks that recording as playing
        assertEquals("https://vod.stream-service.example/c1a0f3e2b4d5/vod.m3u8?&timestamp=" + event / 1000
                + "&duration=" + (recording + 60_000 - event) / 1000, source(timeline));
        // The playing item keeps the recording's date, while its start date is the event's, so the
        // two asserts check two different times.
        assertEquals(recording, timeline.timelineStateManager.sharedObject.currentMedia.item.date.getTime());
        assertEquals(event / 1000, timeline.timelineStateManager.sharedObject.currentMedia.item.startDate.getTime() / 1000); // its start date is where the stream starts
        String token = IdentityManager.getAccessToken(timeline.getContext());
        // No log line under that tag may contain the token that the app uses at this moment.
        assertTrue(ShadowLog.getLogsForTag("updateUserToken=>").stream().noneMatch(log -> log.msg.contains(token))); // the access token stays out of the system log
    }

    @Test
    public void sdCardAndNasRecordingsPlayThroughTheirEdgeStorageJob() throws Exception {
        TimelineActivity activity = openTimeline("Garage");
        TimelineFragment timeline = fragment(activity);
        assertTrue(await(() -> timeline.getMediaModel().isMediaModelLoaded()));
        // Each pair gives the dialog button's label and the storage value that the playing item
        // must then carry.
        String[][] choices = {{"SD Card", "SD_CARD"}, {"NAS", "NETWORK_SHARE"}};
        for (String[] choice : choices) {
            activity.onOptionsItemSelected(new RoboMenuItem(TimelineActivity.MENU_ITEM_ID_MORE_OPTIONS_STORAGE_LOCATION));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // NAS is the dialog's neutral button and SD Card its positive one; the label is
            // asserted so that a swap of buttons fails the test.
            Button button = dialog.getButton(choice[0].equals("NAS") ? DialogInterface.BUTTON_NEUTRAL : DialogInterface.BUTTON_POSITIVE);
            assertEquals(choice[0], button.getText().toString());
            button.performClick();
            // Choosing a location reloads the media data, so the next presses wait for it.
            assertTrue(await(() -> timeline.getMediaModel().isMediaDataLoaded()));
            long first = 0;
            // On the first press after is 0, so any file of the right storage passes; on the
            // second it must be exactly 30 minutes before: after a file at 10:00, only one at
            // 09:30 passes.
            for (int press = 0; press < 2; press++) { // the file before the timeline's date, then the one before it (Garage records every 30 minutes)
                long after = first;
                timeline.getView().findViewById(R.id.timeline_previous_button).performClick();
                assertTrue(choice[0] + " " + press, await(() -> {
                    MediaItemForPlayback playing = timeline.timelineStateManager.sharedObject.currentMedia;
                    // The player's source must be the item's own edge storage URL, and the model
                    // must have stopped loading, so that the next press starts from a settled
                    // timeline.
                    return timeline.isPlaying() && playing != null && choice[1].equals(playing.item.storage)
                            && (after == 0 || playing.item.date.getTime() == after - 30 * 60 * 1000)
                            && source(timeline).equals(playing.item.edgeStoragePlaybackUrl)
                            && !timeline.getMediaModel().isRetrievingData(); // the timeline around the file is in
                }));
                long start = timeline.timelineStateManager.sharedObject.currentMedia.item.date.getTime();
                // The media id ends with the file's date in seconds; for example, a file at
                // 1,700,000,000,000 ms must have media_id ending in _1700000000.mp4.
                assertTrue(source(timeline), source(timeline).matches("https://sapi.stream-service.example/api/v2/cameras/c2b1e4f3c5a6/"
                        + "edge_storage/playback/\\?auth_token=\\w+&media_id=c2b1e4f3c5a6_" + start / 1000 + "\\.mp4"));
                first = start;
            }
        }
        String token = IdentityManager.getAccessToken(activity);
        assertTrue(ShadowLog.getLogsForTag("updateUserToken=>").stream().noneMatch(log -> log.msg.contains(token))); // nor does the playback URL's token
    }

    /** The timeline's event list once it shows the camera's events (the camera starts when the first-run tutorial is skipped). */
    private static RecyclerView eventList(TimelineFragment timeline) throws Exception {
        // The event list stays hidden until the tutorial is skipped and the camera starts.
        timeline.getView().findViewById(R.id.skip_tutorial_button).performClick();
        RecyclerView events = timeline.getView().findViewById(R.id.eventListView);
        assertTrue(await(() -> {
            // Each poll moves the clock a further second, so the carousel request, posted 3 s
            // after the camera starts, comes due within a few polls of await.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the carousel is asked for 3 s after the camera starts
            return events.getVisibility() == View.VISIBLE && events.getChildCount() > 0;
        }));
        return events;
    }

    @Test
    public void eventCarouselShowsTheCamerasEventsAndSavesAnEventsImage() throws Exception {
        TimelineFragment timeline = fragment(openTimeline("Front Door"));
        RecyclerView events = eventList(timeline);
        // eventImageLocalList is the model's list behind the carousel; its first entry is checked
        // to belong to this camera and to carry its images.
        EventItem event = timeline.getMediaModel().eventImageLocalList.get(0);
        assertEquals("c1a0f3e2b4d5", event.cameraHash);
        assertNotNull(event.getImageCarousel());

        // The permission is granted first, since saving to the media store goes through it.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // A long press on the first event opens a popup window, which topWindow then reaches as
        // the last window added.
        events.getChildAt(0).performLongClick();
        topWindow().findViewById(R.id.downloadEventImage).performClick();
        assertTrue(await(() -> find(topWindow(), "File Saved") != null));
        ContentValues saved = null;
        // Each insert of the test is scanned and the last one into the external images table is
        // kept, so other inserts do not count.
        for (ShadowContentResolver.InsertStatement insert : Shadows.shadowOf(timeline.requireContext().getContentResolver()).getInsertStatements()) {
            if (MediaStore.Images.Media.EXTERNAL_CONTENT_URI.equals(insert.getUri())) {
                saved = insert.getContentValues();
            }
        }
        assertNotNull(saved);
        // The display name is "Cloud_AI_" followed by the event's date in epoch milliseconds.
        assertEquals("Cloud_AI_" + event.date.getTime(), saved.get(MediaStore.MediaColumns.DISPLAY_NAME));
        assertEquals("image/jpeg", saved.get(MediaStore.MediaColumns.MIME_TYPE));
    }

    @Test
    public void eventsDownloadQueuesTheClipOfItsRange() throws Exception {
        TimelineFragment timeline = fragment(openTimeline("Back Yard"));
        RecyclerView events = eventList(timeline);
        // The download is asked for only once the live stream shows a frame, so that the screen
        // has settled first.
        assertTrue(await(() -> timeline.isPlaying() && timeline.timelineStateManager.player.mImageView.getDrawable() instanceof BitmapDrawable)); // its MJPEG stream plays live
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        events.getChildAt(0).performLongClick();
        topWindow().findViewById(R.id.downloadEvent).performClick();

        DownloadManager downloads = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        // Robolectric's MimeTypeMap knows no extensions by itself, so mp4 is mapped here before
        // await lets the export poll run.
        Shadows.shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/mp4");
        assertTrue(await(() -> {
            // Each poll moves the clock a further 3 s, so every pass lets the next poll of the
            // export list run.
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS); // the export list is polled every 3 s
            // Exactly one download is to be queued; a second request from the polling would fail
            // the wait.
            return Shadows.shadowOf(downloads).getRequestCount() == 1;
        }));
        // The request is checked by its URI only: it must point into the exports of this camera.
        assertTrue(Shadows.shadowOf(Shadows.shadowOf(downloads).getRequest(0)).getUri().toString()
                .startsWith("https://api.stream-service.example/v1/cameras/c4d3c6b5a7f8/exports/"));
    }

    @Test
    public void deletingTheRecordingThatPlaysTakesItOffTheTimeline() throws Exception {
        TimelineActivity activity = openTimeline("Front Door");
        TimelineFragment timeline = fragment(activity);
        assertTrue(await(() -> timeline.getMediaModel().isMediaModelLoaded() && timeline.getMediaModel().getVodHostname() != null));
        timeline.getView().findViewById(R.id.timeline_previous_button).performClick();
        assertTrue(await(() -> !timeline.timelineStateManager.isLive() && timeline.isPlaying()));
        MediaItem recording = timeline.timelineStateManager.sharedObject.currentMedia.item;
        // It reads again on each call, so that after the delete it sees the model's current list
        // for the recording's date, not a copy.
        Supplier<List<MediaItem>> recordedThen = () -> timeline.getMediaModel().cameraMedia.get("c1a0f3e2b4d5").timeline.get(recording.date.getTime());
        assertTrue(recordedThen.get().contains(recording));

        activity.onOptionsItemSelected(new RoboMenuItem(TimelineActivity.MENU_ITEM_ID_MORE_OPTIONS_DELETE));
        // The confirmation is a window of its own, so it is polled for until its OK label shows.
        assertTrue(await(() -> topWindow() != null && find(topWindow(), "OK") != null));
        View ok = find(topWindow(), "OK");
        // The label may not take clicks itself, so the loop climbs to the first ancestor that has
        // a click listener.
        while (!ok.hasOnClickListeners()) {
            ok = (View) ok.getParent();
        }
        ok.performClick();
        // The toast is shown on the click itself, so it is read before any waiting.
        assertEquals("Deleting Media...", ShadowToast.getTextOfLatestToast());
        // The delete passes if the date no longer has any entry, or if its list no longer holds
        // the recording.
        assertTrue(await(() -> recordedThen.get() == null || !recordedThen.get().contains(recording)));
    }

    @Test
    public void ptzControlsMoveZoomAndSetTheCamerasHome() throws Exception {
        TimelineFragment timeline = fragment(openTimeline("Garage"));
        assertTrue(await(() -> timeline.isPlaying() && timeline.playbackView() != null));
        MediaPlaybackFrameLayout frame = timeline.playbackView();
        long down = SystemClock.uptimeMillis();
        // A tap on the playback view shows its lock button; the point (50, 50) only has to fall
        // inside the view.
        frame.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 50, 50, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 50, 50, 0));
        assertEquals(View.VISIBLE, frame.lockButton.getVisibility());
        frame.lockButton.performClick(); // the arrows show while the view is locked
        assertEquals(View.VISIBLE, frame.ptzLayout.getVisibility());

        int[] buttons = {R.id.media_playback_ptz_up, R.id.media_playback_ptz_zoom_in, R.id.media_playback_ptz_set_home,
            R.id.media_playback_ptz_right, R.id.media_playback_ptz_home};
        // Each entry is the position that CloudStandIn.ptzPosition must report after the click at
        // that index: up moves the second value 0 to 1, zoom in the third 0 to 1, set home copies
        // 0 1 1 to home, right moves the first to 1, and home returns to 0 1 1.
        String[] positions = {"0 1 0, home 0 0 0", "0 1 1, home 0 0 0", "0 1 1, home 0 1 1", "1 1 1, home 0 1 1", "0 1 1, home 0 1 1"};
        for (int i = 0; i < buttons.length; i++) {
            View button = frame.findViewById(buttons[i]);
            String position = positions[i];
            button.performClick();
            // The wait also requires the button to be enabled again, so that no click is made
            // before the previous one has been answered.
            assertTrue(position, await(() -> position.equals(CloudStandIn.ptzPosition("c2b1e4f3c5a6")) && button.isEnabled()));
        }
        View zoomIn = frame.findViewById(R.id.media_playback_ptz_zoom_in);
        zoomIn.performClick(); // a second zoom in, once the first has been answered
        // The zoom value goes from 1 to 2 while home stays at 0 1 1.
        assertTrue(await(() -> "0 1 2, home 0 1 1".equals(CloudStandIn.ptzPosition("c2b1e4f3c5a6")) && zoomIn.isEnabled()));
    }

    @Test
    @Config(qualifiers = "xhdpi") // density 2, where the timeline's blocks are drawn wider
    public void drawingTheTimelineAgainKeepsItsBlocks() throws Exception {
        TimelineFragment timeline = fragment(openTimeline("Front Door"));
        assertTrue(await(() -> timeline.timelineView != null && !timeline.timelineView.mViewBounds.isEmpty()));
        List<Rect> blocks = new ArrayList<>();
        // The rects are copied, since comparing the same objects after they are changed would
        // always pass.
        for (Rect r : timeline.timelineView.mViewBounds) {
            blocks.add(new Rect(r));
        }
        // A plain Canvas with no bitmap is enough: only the bounds that the view computes while
        // drawing are checked.
        Canvas canvas = new Canvas();
        timeline.timelineView.draw(canvas);
        timeline.timelineView.draw(canvas);
        // List.equals compares each Rect by value, so two more draws must leave the same number of
        // blocks at the same places.
        assertEquals(blocks, timeline.timelineView.mViewBounds);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void filteringOutAnEventRecoloursItsBlockAtTheRightEdge() throws Exception {
        TimelineFragment timeline = fragment(openTimeline("Garage"));
        assertTrue(await(() -> timeline.timelineView != null && !timeline.timelineView.mViewBounds.isEmpty()));
        ((Spinner) timeline.getView().findViewById(R.id.timelineToggle)).setSelection(0); // 15 min: one event in view (Garage has one every 30)
        // The spinner's change reaches scaleInMins through the looper, so the test waits for it.
        assertTrue(await(() -> timeline.scaleInMins == 15));
        TimelineEventArray events = timeline.getMediaModel().timelineEventsForCameraHash("c2b1e4f3c5a6");
        // The events are grouped by time; the last group's first event is taken.
        EventItem last = ((List<EventItem>) events.valueAt(events.size() - 1)).get(0);
        // 15 * 30_000 is 450,000 ms, half of the 15-minute view, so the date is set half a view
        // before the point eventLength * 500 ms into the event; with a date of 1,000,000 ms and
        // eventLength 20, the call gets 1,000,000 + 10,000 - 450,000 = 560,000.
        TimelineFragment.callUpdateCurrentDate(timeline, last.date.getTime() + last.eventLength * 500L - 15 * 30_000L); // the right edge in mid-event
        int media = timeline.getResources().getColor(R.color.main_app_timeline_media_color, null);
        // There must be exactly one block, drawn in the media colour, and it must be cut off at
        // the view's right edge.
        assertEquals(List.of(media), timeline.timelineView.boundColors); // its motion event passes the filter
        assertEquals(timeline.timelineView.getWidth(), timeline.timelineView.mViewBounds.get(0).right);

        timeline.getView().findViewById(R.id.filter_button).performClick();
        View decor = timeline.requireActivity().getWindow().getDecorView();
        // The filter list is shown in the window's own view tree, so the decor view is searched
        // for the Motion label.
        assertTrue(await(() -> find(decor, "Motion") != null));
        View motion = find(decor, "Motion");
        // The click is made on the row that is the list's direct child, not on its label.
        while (!(motion.getParent() instanceof RecyclerView)) {
            motion = (View) motion.getParent();
        }
        motion.performClick(); // motion events leave the filter
        // The block stays, still as one block, but is drawn in another colour once its motion
        // event no longer passes the filter.
        assertEquals(1, timeline.timelineView.boundColors.size());
        assertNotEquals(media, (int) timeline.timelineView.boundColors.get(0));
    }
}
