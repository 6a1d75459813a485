/*
 * Robolectric tests that begin from a signed-in grid and drive camera deletion, recording deletion
 * and the event explorer, looking for views by their visible text rather than by id where dialogs
 * and popups are involved. find searches a view tree depth-first for a text; tap waits until that
 * text appears in whatever screen supplies and clicks the nearest clickable view holding it.
 * topWindow reaches dialogs and popups, which live in their own windows outside the activity.
 * settingsOf opens a camera's settings only when the model can fill them. The explorer tests build
 * EventExplorerActivity directly and pass results and intents between screens by hand, as
 * Robolectric records but does not deliver them.
 */
package com.fenvotor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.fenvotor.android.StartApp.await;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.fenvotor.android.controller.activity.camera.CameraSettingsActivity;
import com.fenvotor.android.controller.activity.camera.CamerasActivity;
import com.fenvotor.android.controller.activity.eventexplorer.EventExplorerActivity;
import com.fenvotor.android.controller.activity.eventexplorer.adapter.PaginationAdapter;
import com.fenvotor.android.controller.activity.eventexplorer.model.SearchEventListItem;
import com.fenvotor.android.controller.activity.eventplayer.EventPlayer;
import com.fenvotor.android.controller.activity.filter.CreateFilterActivity;
import com.fenvotor.android.data.IdentityManager;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.Model;
import com.fenvotor.android.view.CCDialogFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import standin.cloud.CloudStandIn;

/** Deleting a camera or its recordings and the event explorer's filters and player, against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp") // the settings list shows all its rows
public class CameraEventJobsTest {

    /**
     * The signed-in grid, whose pager grid() reads to check which cameras are shown.
     */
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

    /** The first view under root that shows text, or null. */
    static View find(View root, String text) {
        // Preorder search: a matching TextView is returned before its children are looked at, and
        // among children the first match in child order wins.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits for a view showing text in what screen gives, then taps it (or the row or button holding it). */
    static void tap(Supplier<View> screen, String text) throws InterruptedException {
        // screen is called again on each poll, so a supplier such as topWindow can see a window
        // that opens while the test waits.
        assertTrue(text, await(() -> screen.get() != null && find(screen.get(), text) != null));
        View view = find(screen.get(), text);
        // Climbs from the matched text to the first ancestor with a click listener; if there is
        // none, it stops at the window's root view and clicks that.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Idling runs the work that the click posted, such as opening the next dialog, before the
        // caller looks for it.
        ShadowLooper.idleMainLooper();
    }

    /** The root view of the window shown last (a dialog or a popup over the screen). */
    static View topWindow() {
        // WindowManagerGlobal is hidden from the SDK, so it is reached by reflection. Its mViews
        // list holds the root view of each window in the order the windows were added, which makes
        // the last entry the newest dialog or popup; an empty list gives null, and the waits in
        // tap treat null as not there yet.
        Object windows = ReflectionHelpers.callStaticMethod(ReflectionHelpers.loadClass(
                CameraEventJobsTest.class.getClassLoader(), "android.view.WindowManagerGlobal"), "getInstance");
        List<View> views = ReflectionHelpers.getField(windows, "mViews");
        return views.isEmpty() ? null : views.get(views.size() - 1);
    }

    /**
     * Opens a camera's settings once the camera types that they list are in (the refresh can end before their XML when the user's
     * permissions come in late) and the camera is (a refresh of the grid's empties the camera list until it is done).
     */
    static CameraSettingsActivity settingsOf(String hash) throws InterruptedException {
        assertTrue(await(() -> Model.getInstance().getEditCameraControlModel().doesCameraTypeListExist() && !Model.getInstance().isRefreshing()
                && Model.getInstance().getCameraModel().getCameraForHash(hash) != null));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraSettingsActivity.class);
        // The camera is passed under key_camera_hash, the same key under which the timeline
        // intents in these tests carry a camera's hash.
        intent.putExtra(RuntimeEnvironment.getApplication().getString(R.string.key_camera_hash), hash);
        return Robolectric.buildActivity(CameraSettingsActivity.class, intent).setup().get();
    }

    /** The camera names on the grid's first page (all cameras). */
    private List<String> grid() {
        List<String> names = new ArrayList<>();
        // Only the pager's first child is read; while the pager is still empty the list is empty,
        // so waits on grid() keep polling.
        ViewGroup pager = cameras.findViewById(R.id.pager);
        if (pager.getChildCount() > 0) {
            collect(pager.getChildAt(0), R.id.camera_name_text_view, names);
        }
        return names;
    }

    private static void collect(View view, int id, List<String> texts) {
        // The search does not look inside a view that has the id, and that view is read as a
        // TextView.
        if (view.getId() == id) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, texts);
            }
        }
    }

    /** The event explorer showing the last hour's events. */
    private static EventExplorerActivity explorer() throws InterruptedException {
        EventExplorerActivity explorer = Robolectric.buildActivity(EventExplorerActivity.class).setup().get();
        ((Spinner) explorer.findViewById(R.id.timelineToggle)).setSelection(1);
        RecyclerView list = explorer.findViewById(R.id.cameraEventList);
        assertTrue(await(() -> list.getChildCount() > 0));
        return explorer;
    }

    @Test
    public void deletingCameraInSettingsTakesItOffTheGrid() throws Exception {
        // Back Yard must be on the grid first, so that its absence at the end comes from the
        // deletion.
        assertTrue(await(() -> grid().contains("Back Yard")));
        CameraSettingsActivity settings = settingsOf("c4d3c6b5a7f8");
        tap(() -> settings.getWindow().getDecorView(), "Delete camera");
        // Confirms the deletion in the dialog window that opened on top of the settings.
        tap(CameraEventJobsTest::topWindow, "OK");

        // The deletion starts the grid again and finishes the settings screen.
        Intent back = StartApp.nextStarted(RuntimeEnvironment.getApplication());
        assertEquals(CamerasActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(settings.isFinishing());
        // The grid drops to three names without Back Yard, which shows that camera c4d3c6b5a7f8
        // was Back Yard.
        assertTrue(await(() -> grid().size() == 3 && !grid().contains("Back Yard")));
    }

    @Test
    public void deletingAllRecordingsAfterTypingDeleteShowsSuccess() throws Exception {
        CameraSettingsActivity settings = settingsOf("c4d3c6b5a7f8");
        tap(() -> settings.getWindow().getDecorView(), "Delete All Recordings");
        assertTrue(await(() -> topWindow() != null && find(topWindow(), "Delete All Recordings") != null));
        // The typing dialog is kept so that the last wait can tell the success window apart from
        // it.
        View typing = topWindow();
        ((EditText) typing.findViewById(R.id.editText)).setText("DELETE");
        tap(() -> typing, "OK");
        assertTrue(await(() -> topWindow() != typing && find(topWindow(), "Recordings Deleted") != null));
    }

    @Test
    public void deleteAllRecordingsDialogComesBackWithItsScreenAfterTheProcessIsKilled() throws Exception {
        CameraSettingsActivity settings = settingsOf("c4d3c6b5a7f8");
        tap(() -> settings.getWindow().getDecorView(), "Delete All Recordings");
        assertTrue(await(() -> topWindow() != null && find(topWindow(), "Delete All Recordings") != null));
        Bundle saved = new Bundle();
        // Saving state while the dialog is open, then building a new settings screen from the same
        // intent with that bundle, plays out the process being killed and the screen being
        // restored.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(settings, saved);

        ActivityController<CameraSettingsActivity> restored = StartApp.track(Robolectric.buildActivity(CameraSettingsActivity.class, settings.getIntent()).setup(saved));
        // The restored dialog fragment must be the top one and must be attached to the new
        // activity rather than the old one.
        assertTrue(await(() -> CCDialogFragment.Companion.grabTop() != null && CCDialogFragment.Companion.grabTop().getActivity() == restored.get()));
    }

    @Test
    public void deleteAllRecordingsDialogIsBuiltAnewForTheRotatedScreen() throws Exception {
        CameraSettingsActivity first = settingsOf("c4d3c6b5a7f8");
        // A tracked controller is needed here because only a controller can recreate its activity.
        ActivityController<CameraSettingsActivity> settings = StartApp.track(Robolectric.buildActivity(CameraSettingsActivity.class, first.getIntent()).setup());
        tap(() -> settings.get().getWindow().getDecorView(), "Delete All Recordings");
        assertTrue(await(() -> topWindow() != null && find(topWindow(), "Delete All Recordings") != null));

        // recreate replaces the activity as a rotation does, and the dialog fragment must come
        // back on the new instance.
        settings.recreate();
        assertTrue(await(() -> CCDialogFragment.Companion.grabTop() != null && CCDialogFragment.Companion.grabTop().getActivity() == settings.get()));
        // The dialog's first content view must have been inflated with the new activity as its
        // context.
        ViewGroup content = CCDialogFragment.Companion.grabTop().requireDialog().findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0).getContext() == settings.get()); // not the screen from before the rotation
    }

    @Test
    public void explorerEventKeepsItsCameraThroughABundle() throws Exception {
        EventExplorerActivity explorer = explorer();
        SearchEventListItem event = ((PaginationAdapter) ((RecyclerView) explorer.findViewById(R.id.cameraEventList)).getAdapter()).getItem(0);
        // The event must have a camera, or comparing the cameras after the round trip would prove
        // nothing.
        assertTrue(event.getCamera() != null);
        Bundle extras = new Bundle();
        extras.putSerializable("event", event);
        Parcel parcel = Parcel.obtain();
        // The bundle is written to a parcel, rewound to position 0 and read back, which serializes
        // the event as it is when it crosses between processes.
        extras.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle read = Bundle.CREATOR.createFromParcel(parcel);

        assertEquals(event.getCamera(), ((SearchEventListItem) read.getSerializable("event")).getCamera());
    }

    @Test
    public void creatingFilterAddsItsChipToTheExplorer() throws Exception {
        EventExplorerActivity explorer = Robolectric.buildActivity(EventExplorerActivity.class).setup().get();
        explorer.findViewById(R.id.addImage).performClick();
        // The add button starts CreateFilterActivity, read from the explorer's own queue of
        // started screens.
        Intent open = Shadows.shadowOf(explorer).getNextStartedActivity();
        assertEquals(CreateFilterActivity.class.getName(), open.getComponent().getClassName());
        CreateFilterActivity create = Robolectric.buildActivity(CreateFilterActivity.class, open).setup().get();
        ((EditText) create.findViewById(R.id.filterNameEditText)).setText("Doorstep");
        create.findViewById(R.id.cameraDropDown).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // the camera list drops down 100 ms later
        // Picks the camera from the dropdown popup, which is the newest window.
        tap(CameraEventJobsTest::topWindow, "Front Door");
        create.findViewById(R.id.applyButton).performClick();

        assertTrue(await(create::isFinishing));
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(create).getResultCode());
        // Robolectric does not deliver activity results, so the creator's result intent is passed
        // to the explorer by hand.
        Shadows.shadowOf(explorer).receiveResult(open, Activity.RESULT_OK, Shadows.shadowOf(create).getResultIntent());
        // The new filter's chip is found by its name in the explorer's filter list.
        assertTrue(await(() -> find(explorer.findViewById(R.id.filterList), "Doorstep") != null));
    }

    @Test
    public void eventRowPlaysItsEventAndDownloadsTheClip() throws Exception {
        EventExplorerActivity explorer = explorer();
        View row = ((RecyclerView) explorer.findViewById(R.id.cameraEventList)).getChildAt(0);
        // The player must show the same camera name as the row that was tapped.
        String camera = ((TextView) row.findViewById(R.id.cameraText)).getText().toString();
        row.findViewById(R.id.eventSnapShot).performClick();
        Intent play = Shadows.shadowOf(explorer).getNextStartedActivity();
        assertEquals(EventPlayer.class.getName(), play.getComponent().getClassName());

        // Both permissions are granted before the player is built, so the download runs without a
        // permission request.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EventPlayer player = Robolectric.buildActivity(EventPlayer.class, play).setup().get();
        assertEquals(camera, ((TextView) player.findViewById(R.id.cameraNameText)).getText().toString());
        String token = IdentityManager.getAccessToken(player);
        assertTrue(ShadowLog.getLogsForTag("updateUserToken=>").stream().noneMatch(log -> log.msg.contains(token))); // the access token stays out of the system log
        player.findViewById(R.id.downloadEventLayout).performClick();
        if (find(topWindow(), "Download video") != null) { // events with cloud AI objects offer the clip or the image
            tap(CameraEventJobsTest::topWindow, "Download video");
        }
        DownloadManager downloads = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        // Robolectric's MimeTypeMap knows an extension only after it is added, so mp4 is mapped
        // before the download is requested.
        Shadows.shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/mp4");
        assertTrue(await(() -> {
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS); // the export list is polled every 3 s
            // Exactly one download request must have been made, and its URI must start with https.
            return Shadows.shadowOf(downloads).getRequestCount() == 1;
        }));
        assertTrue(Shadows.shadowOf(Shadows.shadowOf(downloads).getRequest(0)).getUri().toString().startsWith("https://"));
    }
}
