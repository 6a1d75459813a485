/*
 * Drives the cameras grid that opens after signing in, through its side drawer, snapshot tiles,
 * add-camera wizard, event explorer and camera settings, then checks both the views and the shared
 * singletons (Model, CameraSnapshotManager, CCImageDownloadManager). Each test starts
 * CloudStandIn, signs in through StartApp and gets the grid activity, and StartApp.stop tears it
 * down afterwards. The page, picture and drawer helpers read or tap that one grid activity. Most
 * checks poll with StartApp.await, because replies and snapshot timers arrive later rather than
 * during the tap.
 */
package com.fenvotor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.fenvotor.android.StartApp.await;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;
import android.widget.TextView;

import com.fenvotor.android.Managers.Camera.CameraSnapshotManager;
import com.fenvotor.android.Managers.Image.CCImageDownloadManager;
import com.fenvotor.android.controller.activity.MainAppBaseActivity.SideMenuCellType;
import com.fenvotor.android.controller.activity.camera.AddCameraBaseActivity;
import com.fenvotor.android.controller.activity.camera.AddCameraStepOneActivity;
import com.fenvotor.android.controller.activity.camera.CameraSettingsActivity;
import com.fenvotor.android.controller.activity.camera.CamerasActivity;
import com.fenvotor.android.controller.activity.eventexplorer.EventExplorerActivity;
import com.fenvotor.android.controller.activity.filter.CreateFilterActivity;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.Model;
import com.fenvotor.android.model.Enums;
import com.fenvotor.android.view.camera.CCFieldButton;
import com.fenvotor.android.view.camera.CCFieldListView;
import com.fenvotor.android.view.camera.CCFieldTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import standin.cloud.CloudStandIn;

/** The cameras overview jobs (the add-camera wizard's first step among them), on the grid the app opens after signing in, against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CameraJobsTest {

    /**
     * The grid activity that StartApp.signedInCameras returns; every helper and most tests read
     * their views from it.
     */
    private CamerasActivity cameras;

    /**
     * CloudStandIn is started before signing in, so the sign-in and the grid's first loads have a
     * server to answer them.
     */
    @Before
    public void signIn() throws Exception {
        CloudStandIn.start();
        cameras = StartApp.signedInCameras();
    }

    /**
     * Runs after every test, passed or failed, so singletons such as the snapshot manager do not
     * carry one test's sign-in into the next.
     */
    @After
    public void stop() throws Exception {
        StartApp.stop();
    }

    /** The camera names on each page of the grid, in order. */
    private List<List<String>> pages() {
        // One inner list per pager child, so the index of the outer list is the page number: page
        // 0 holds every camera and each later page holds one group.
        List<List<String>> pages = new ArrayList<>();
        ViewGroup pager = cameras.findViewById(R.id.pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            List<String> names = new ArrayList<>();
            // Names come in depth-first view order, which is the order the tiles are laid out in
            // each page.
            for (View name : collect(pager.getChildAt(i), R.id.camera_name_text_view, new ArrayList<>())) {
                names.add(((TextView) name).getText().toString());
            }
            pages.add(names);
        }
        return pages;
    }

    /** The pictures of the tiles on the grid's first page ("All Cameras"). */
    private List<View> firstPagePictures() {
        ViewGroup pager = cameras.findViewById(R.id.pager);
        // An absent or empty pager gives an empty list rather than throwing, so await can keep
        // polling this before the grid has built its pages.
        return pager == null || pager.getChildCount() == 0 ? new ArrayList<>() : collect(pager.getChildAt(0), R.id.imageBG, new ArrayList<>());
    }

    /**
     * Walks the tree depth-first and appends every view with the id to views, returning that same
     * list. It does not look inside a view that already matched.
     */
    private static List<View> collect(View view, int id, List<View> views) {
        // A matching view ends the search down that branch; only non-matching ViewGroups are
        // searched further.
        if (view.getId() == id) {
            views.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, views);
            }
        }
        return views;
    }

    /**
     * Taps the drawer row of that type as a user would, by passing its list position to
     * performItemClick; the id argument is the position as well.
     */
    private void tapDrawer(SideMenuCellType row) {
        // The drawer's adapter maps the row type to its current position, so the test still works
        // if the rows are ordered differently.
        int position = cameras.sideMenuList.getPositionForType(row);
        ((ListView) cameras.findViewById(R.id.navList)).performItemClick(null, position, position);
    }

    /**
     * The grid must first show the "All Cameras" page and then one page per group, each listing
     * its cameras in order.
     */
    @Test
    public void gridShowsAllCamerasThenEachGroup() throws Exception {
        // Waits until at least two pages exist, because the group pages are added only once the
        // groups have loaded.
        assertTrue(await(() -> pages().size() > 1));
        // Page 0 lists all four cameras in order.
        assertEquals(Arrays.asList("Front Door", "Garage", "Living Room", "Back Yard"), pages().get(0));
        // Page 1 is the first group and holds only two of them.
        assertEquals(Arrays.asList("Front Door", "Garage"), pages().get(1));

        // each tile shows its camera's snapshot (the first comes one served period, 10 s, after the grid opens), and it is fetched again
        assertTrue(await(() -> firstPagePictures().size() == 4 && firstPagePictures().stream()
                .allMatch(picture -> picture.getVisibility() == View.VISIBLE && ((ImageView) picture).getDrawable() != null)));
        // The first tile's current picture is kept so the next await can tell when it has been
        // replaced.
        Drawable first = ((ImageView) firstPagePictures().get(0)).getDrawable();
        // Compared by identity, so this passes only once the tile has been given a new drawable
        // from a later fetch, not the same one again.
        assertTrue(await(() -> ((ImageView) firstPagePictures().get(0)).getDrawable() != first));
    }

    /**
     * Applying a snapshot info with no period must not stop the tiles from getting pictures.
     */
    @Test
    public void gridShowsSnapshotsWhenTheSnapshotInfoNamesNoPeriod() throws Exception {
        // The manager is a process-wide singleton, so changes made to it here stay for later tests
        // unless they are undone.
        CameraSnapshotManager snapshots = CameraSnapshotManager.getInstance();
        // Waits until the served info has arrived and the grid's timers exist, so applying the new
        // info reschedules timers that are already running.
        assertTrue(await(() -> snapshots.snapshotInfo != null && !snapshots.timerHashMap.isEmpty()));
        // The served info is kept so the finally block can put it back.
        CameraSnapshotManager.CameraSnapShotInfo served = snapshots.snapshotInfo;
        try {
            // an info reply without SNAPSHOT_SERVER_PERIOD_MS is read as a period of 0; the grid's timers are added again with it
            CameraSnapshotManager.applySnapshotInfo(snapshots, new CameraSnapshotManager.CameraSnapShotInfo());
            assertTrue(await(() -> firstPagePictures().size() == 4 && firstPagePictures().stream()
                    .allMatch(picture -> picture.getVisibility() == View.VISIBLE && ((ImageView) picture).getDrawable() != null)));
        } finally {
            // Restoring the info even after a failed assert keeps later tests on the served
            // period.
            snapshots.snapshotInfo = served; // the manager outlives the test
        }
    }

    @Test
    public void imageMemoryCacheKeepsAtMostItsMaxSize() {
        // A singleton, so the 1001 pictures stored here stay in the cache after this test ends.
        CCImageDownloadManager images = CCImageDownloadManager.getInstance();
        // One 1x1 bitmap is reused for every key; only the number of keys matters for the size
        // check.
        Bitmap picture = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        // i runs 0 through 1000, which is 1001 stores, so the cache has to evict at least one
        // entry to stay at 1000.
        for (int i = 0; i <= 1000; i++) { // one more than the cache's maxSize
            images.storeImageToMemory(picture, "https://snapshot.example/picture" + i);
        }
        // The size check allows any eviction policy, as long as at most 1000 entries remain.
        assertTrue(images.memoryCache.size() <= 1000);
        assertTrue(images.memoryCache.containsKey("https://snapshot.example/picture1000\n")); // the newest stays
    }

    /** A snapshot listener that runs the given step on each new snapshot. */
    private static CameraSnapshotManager.CameraSnapshotListener onSnapshot(Runnable step) {
        // The error callback does nothing, so a snapshot dropped after an error never runs the
        // step.
        return new CameraSnapshotManager.CameraSnapshotListener() {
            @Override public void onSnapshotObtained(CameraSnapshotManager.CameraSnapshotTimer timer, android.graphics.Bitmap bitmap) { step.run(); }
            @Override public void onSnapshotRemovedBecauseOfError(CameraSnapshotManager.CameraSnapshotTimer timer) { }
        };
    }

    /**
     * Removing a listener while a snapshot is being handed out must not make that pass skip the
     * listener after the removed one.
     */
    @Test
    public void aScreenLeavingWhileTheGridIsToldOfASnapshotSkipsNoOtherScreen() throws Exception {
        CameraSnapshotManager snapshots = CameraSnapshotManager.getInstance();
        // told opens once the holding listener has a timer thread parked; left releases that
        // thread after the removal.
        CountDownLatch told = new CountDownLatch(1), left = new CountDownLatch(1);
        AtomicReference<Thread> blocked = new AtomicReference<>();
        // toldAgain marks a second call to holding on the parked thread, which would mean a new
        // pass had begun.
        AtomicBoolean toldAgain = new AtomicBoolean(), nextToldInThatPass = new AtomicBoolean();
        CameraSnapshotManager.CameraSnapshotListener leaving = onSnapshot(() -> { });
        // The first thread to reach holding is claimed through compareAndSet and parked; other
        // threads pass straight through.
        CameraSnapshotManager.CameraSnapshotListener holding = onSnapshot(() -> {
            if (blocked.compareAndSet(null, Thread.currentThread())) { // a grid timer's own thread: hold it while a screen leaves
                told.countDown();
                // The interrupt flag is set again so the timer thread can still see that it was
                // interrupted.
                try { left.await(); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
            } else if (blocked.get() == Thread.currentThread()) {
                toldAgain.set(true);
            }
        });
        // compareAndSet(false, x) keeps the flag true once it is set. It becomes true only when
        // next runs on the parked thread before holding has been called there again, that is, in
        // the same pass.
        CameraSnapshotManager.CameraSnapshotListener next = onSnapshot(() -> nextToldInThatPass.compareAndSet(false, blocked.get() == Thread.currentThread() && !toldAgain.get()));
        // Listeners are added as leaving, holding, next, so next comes after holding and the
        // removed listener comes before both.
        snapshots.addListener(leaving);
        snapshots.addListener(holding);
        snapshots.addListener(next);
        // Listeners are always removed in the finally block, because they stay on the shared
        // manager after the test.
        try {
            // Waits until a grid timer thread is parked inside holding, partway through telling
            // its listeners.
            assertTrue(await(() -> told.getCount() == 0));
            // The removal happens while that pass is still running.
            snapshots.removeListener(leaving);
            left.countDown();
            // Passes only if the released pass goes on to tell next.
            assertTrue(await(nextToldInThatPass::get));
        } finally {
            // Releasing again after success does no harm; after a failure it frees the parked
            // timer thread.
            left.countDown();
            snapshots.removeListener(holding);
            snapshots.removeListener(next);
        }
    }

    /**
     * Tapping the drawer's Refresh row reloads the model and then the grid.
     */
    @Test
    public void drawerRefreshReloadsTheGrid() throws Exception {
        tapDrawer(SideMenuCellType.SideMenuCellType_Refresh);
        // Checked right after the tap, so the tap must mark the model as refreshing before any
        // reply comes back.
        assertTrue(Model.getInstance().isRefreshing());
        assertTrue(await(() -> !Model.getInstance().isRefreshing()));
        // The grid must rebuild with all four cameras on its first page.
        assertTrue(await(() -> pages().size() > 0 && pages().get(0).size() == 4));
    }

    /**
     * The drawer's motion detection row switches the user's system status between ENABLED and
     * DISABLED.
     */
    @Test
    public void drawerTurnsAllCamerasOffAndOn() throws Exception {
        // Signing in leaves the status ENABLED, so the first tap is expected to turn it off.
        assertEquals(Enums.Status.ENABLED, Model.getInstance().getUserModel().getUser().getSystemStatus());
        tapDrawer(SideMenuCellType.SideMenuCellType_GlobalMotionDetection);
        // The new status is read from the user model, so this waits for the server reply to be
        // stored there.
        assertTrue(await(() -> Model.getInstance().getUserModel().getUser().getSystemStatus() == Enums.Status.DISABLED));
        // While the status is DISABLED the grid must show its cameras-off notice.
        assertTrue(await(() -> {
            View notice = cameras.findViewById(R.id.cameras_off_notice_layout); // absent while the pages are rebuilt
            return notice != null && notice.getVisibility() == View.VISIBLE;
        }));

        // A second tap on the same row turns the status back on.
        tapDrawer(SideMenuCellType.SideMenuCellType_GlobalMotionDetection);
        assertTrue(await(() -> Model.getInstance().getUserModel().getUser().getSystemStatus() == Enums.Status.ENABLED));
    }

    /**
     * The wizard's first step takes the FTP type and a name, then starts step two with that type.
     */
    @Test
    public void addingCameraRegistersItThenOpensNextStep() throws Exception {
        // Earlier started activities are cleared so nextStarted returns the one this drawer tap
        // starts.
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        assertTrue(await(() -> Model.getInstance().getAddCameraControlModel().doesCameraTypeListExist())); // the wizard reads the types the refresh reloads
        tapDrawer(SideMenuCellType.SideMenuCellType_AddCamera);
        // The drawer's Add Camera row starts the wizard; its intent is used to build the first
        // step.
        Intent first = StartApp.nextStarted(RuntimeEnvironment.getApplication());
        AddCameraStepOneActivity wizard = Robolectric.buildActivity(AddCameraStepOneActivity.class, first).setup().get();
        ViewGroup form = wizard.findViewById(R.id.add_camera_layout);
        // The form is filled in after setup, so this waits until it has more than one field.
        assertTrue(await(() -> form.getChildCount() > 1));
        // Within each type list, clicks the row whose text is exactly "FTP Upload Camera".
        for (int i = 0; i < form.getChildCount(); i++) {
            if (form.getChildAt(i) instanceof CCFieldListView) {
                ViewGroup types = (ViewGroup) form.getChildAt(i);
                for (int t = 0; t < types.getChildCount(); t++) {
                    if ("FTP Upload Camera".contentEquals(((TextView) types.getChildAt(t)).getText())) {
                        types.getChildAt(t).performClick();
                    }
                }
            }
        }
        // Lets the work posted by the type click finish before the name field and buttons are
        // used.
        ShadowLooper.idleMainLooper();
        // Every text field is given "Shed" and every CCFieldButton is clicked, in form order, so
        // the name is set before the button after it is pressed.
        for (int i = 0; i < form.getChildCount(); i++) {
            if (form.getChildAt(i) instanceof CCFieldTextField) {
                ((TextView) form.getChildAt(i)).setText("Shed");
            } else if (form.getChildAt(i) instanceof CCFieldButton) {
                // The button click is what starts step two.
                form.getChildAt(i).performClick();
            }
        }
        // Step two reuses AddCameraBaseActivity, and the step number and chosen type travel as
        // extras.
        Intent second = StartApp.nextStarted(RuntimeEnvironment.getApplication());
        assertEquals(AddCameraBaseActivity.class.getName(), second.getComponent().getClassName());
        assertEquals("H264FTP", second.getStringExtra("add_camera_camera_type"));
        // The default of 0 makes a missing step extra fail this check rather than pass by chance.
        assertEquals(2, second.getIntExtra("add_camera_step_number", 0));
    }

    /**
     * The explorer's list must show only known cameras, and sorting oldest-first must bring an
     * earlier event to the top.
     */
    @Test
    public void eventExplorerListsTheLastHoursEvents() throws Exception {
        // Built on its own, with no intent, on top of the signed-in session.
        EventExplorerActivity explorer = Robolectric.buildActivity(EventExplorerActivity.class).setup().get();
        ((Spinner) explorer.findViewById(R.id.timelineToggle)).setSelection(1);
        // Refilled on every poll, so the list compared below is the last one read.
        List<String> rows = new ArrayList<>();
        RecyclerView list = explorer.findViewById(R.id.cameraEventList);
        // Collects the camera names of the rows on screen until at least one row has appeared.
        assertTrue(await(() -> {
            rows.clear();
            for (int i = 0; i < list.getChildCount(); i++) {
                rows.add(((TextView) list.getChildAt(i).findViewById(R.id.cameraText)).getText().toString());
            }
            return !rows.isEmpty();
        }));
        // Every name shown must be one of the four cameras; the message prints the rows when it
        // fails.
        assertTrue(rows.toString(), Arrays.asList("Front Door", "Garage", "Living Room", "Back Yard").containsAll(rows));
        // The top row's time under the default order, which the sorted list must come before.
        long newest = firstShownTime(list);

        // The filter icon starts CreateFilterActivity; its intent is used to build that screen.
        explorer.findViewById(R.id.filterIcon).performClick();
        Intent open = Shadows.shadowOf(explorer).getNextStartedActivity();
        CreateFilterActivity sort = Robolectric.buildActivity(CreateFilterActivity.class, open).setup().get();
        ((Spinner) sort.findViewById(R.id.timelineToggle)).setSelection(1); // Oldest
        // Lets the selection's posted handling run before Apply is pressed.
        ShadowLooper.idleMainLooper();
        sort.findViewById(R.id.applyButton).performClick();
        // The filter screen's result is handed back to the explorer as if it had returned, since
        // the two run as separate activities here.
        Shadows.shadowOf(explorer).receiveResult(open, Activity.RESULT_OK, Shadows.shadowOf(sort).getResultIntent());
        // A strictly earlier first row shows that the sort order was applied.
        assertTrue(await(() -> list.getChildCount() > 0 && firstShownTime(list) < newest)); // the oldest event comes first
    }

    /** The time that the explorer's first row shows. */
    private static long firstShownTime(RecyclerView list) {
        // Each row's date view holds its time as text; the first child is the top row on screen.
        TextView time = list.getChildAt(0).findViewById(R.id.dateTextView);
        // Parsed with the pattern "dd,MMM yyyy | HH:mm:ss" in the device's default locale.
        // Milliseconds come back as 0, which is enough to compare two rows by second.
        return new SimpleDateFormat("dd,MMM yyyy | HH:mm:ss", Locale.getDefault()).parse(time.getText().toString(), new ParsePosition(0)).getTime();
    }

    /**
     * Scrolling to the end of the explorer's list must load a further page of events.
     */
    @Test
    public void eventExplorerLoadsTheNextPageAtTheEnd() throws Exception {
        // Toggle entry 3 is selected before the count is read.
        EventExplorerActivity explorer = Robolectric.buildActivity(EventExplorerActivity.class).setup().get();
        ((Spinner) explorer.findViewById(R.id.timelineToggle)).setSelection(3);
        RecyclerView list = explorer.findViewById(R.id.cameraEventList);
        // Waits for the first page to arrive before its size is recorded.
        assertTrue(await(() -> list.getAdapter().getItemCount() > 0));
        int firstPage = list.getAdapter().getItemCount();
        // A scroll of 100000 pixels goes well past the last row, which makes the list load more.
        list.scrollBy(0, 100_000);
        assertTrue(await(() -> list.getAdapter().getItemCount() > firstPage));
    }

    /**
     * Depth-first search for the first EditText whose text equals text, compared by content so any
     * CharSequence type matches; returns null if none does.
     */
    private static EditText fieldShowing(View view, String text) {
        if (view instanceof EditText && text.contentEquals(((EditText) view).getText())) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = fieldShowing(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * An empty name must be refused with an error dialog that keeps the screen open, and a new
     * name must be saved on back and appear in the grid.
     */
    @Test
    public void renamingCameraInSettingsSavesOnBackAndRefusesAnEmptyName() throws Exception {
        // Opened through CameraEventJobsTest for the camera hash shown, whose name field starts as
        // "Living Room".
        CameraSettingsActivity settings = CameraEventJobsTest.settingsOf("c3c2d5a4b6e7");
        // Waits for the name field to be filled from the loaded settings.
        assertTrue(await(() -> fieldShowing(settings.getWindow().getDecorView(), "Living Room") != null));
        EditText name = fieldShowing(settings.getWindow().getDecorView(), "Living Room");
        name.setText("");
        // Pressing back with an empty name must raise the failure dialog instead of saving.
        settings.onBackPressed();
        // Read from resources so the check still matches when the string is translated.
        String title = settings.getString(R.string.label_camera_action_failed);
        assertTrue(await(() -> CameraEventJobsTest.topWindow() != null && CameraEventJobsTest.find(CameraEventJobsTest.topWindow(), title) != null));
        // The screen stays open because the empty name was refused.
        assertFalse(settings.isFinishing());

        name.setText("Den Corner");
        settings.onBackPressed();
        // A valid name lets back finish the screen once the save is done.
        assertTrue(await(settings::isFinishing));
        // The grid's first page now shows the new name in third place, where Living Room was.
        assertTrue(await(() -> !pages().isEmpty() && Arrays.asList("Front Door", "Garage", "Den Corner", "Back Yard").equals(pages().get(0))));
    }
}
