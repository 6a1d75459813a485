/*
 * Drives the signed-in app through Robolectric to check two network jobs end to end: the
 * add-camera wizard's scan, which lists a discovered camera, sets its admin password and adds it
 * to the account, and the Upgrade Center, which upgrades a camera with old firmware. Each test
 * starts CloudStandIn and CameraStandIn, signs in through StartApp.signedInCameras, and reaches a
 * screen by tapping the drawer of the shared cameras screen, then building the intent that the tap
 * started. Views are located by recursive walks over the view tree, and asynchronous results are
 * polled with StartApp.await. Screens built in a test are kept in screens and torn down before
 * StartApp.stop. A last test checks that a discovery packet's HTTP port survives a write and a
 * read.
 */
package com.fenvotor.android;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvotor.android.controller.activity.MainAppBaseActivity.SideMenuCellType;
import com.fenvotor.android.controller.activity.add_camera_scan.AddCameraScanActivity;
import com.fenvotor.android.controller.activity.camera.AddCameraStepOneActivity;
import com.fenvotor.android.controller.activity.camera.CamerasActivity;
import com.fenvotor.android.controller.activity.upgrade_center.UpgradeCenterActivity;
import com.fenvotor.android.data.camera.udp.hanwhatechwin.HTUDPDataPacket;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.view.CCButton;
import com.fenvotor.android.view.camera.CCFieldListView;

import java.util.ArrayList;
import java.util.List;

import static com.fenvotor.android.StartApp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.camera.CameraStandIn;
import standin.cloud.CloudStandIn;

/**
 * The LAN jobs: the app's scan of the local network and its Upgrade Center, against the
 * cloud stand-in and stand-in cameras of the Hanwha kind in the run's own network namespace.
 */
@RunWith(RobolectricTestRunner.class)
public class LanJobsTest {

    /**
     * The signed-in main screen whose drawer every test taps; set anew before each test.
     */
    private CamerasActivity cameras;
    /** The screens a test opened, closed at its end so that they leave the models' and the Upgrade Center's listeners. */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    /**
     * Starts the cloud and camera servers first, then signs in and keeps the resulting cameras
     * screen for the drawer taps.
     */
    @Before
    public void signIn() throws Exception {
        CloudStandIn.start();
        CameraStandIn.start();
        cameras = StartApp.signedInCameras();
    }

    @After
    public void stop() throws Exception {
        // Tears down each saved screen through pause, stop and destroy in list order; the scan
        // screen is inserted at index 0, so it is destroyed before the wizard step that started
        // it.
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        // Stops the app only once its screens are destroyed.
        StartApp.stop();
    }

    /** Taps the drawer's row once the drawer shows it (the Upgrade Center's row comes with the camera types). */
    private void tapDrawer(SideMenuCellType row) throws InterruptedException {
        // Waits for the Upgrade Center row whatever row is wanted, taking it as the sign that the
        // drawer has filled in; getPositionForType returns null until then, and unboxing that null
        // into the int below would throw.
        assertTrue(await(() -> cameras.sideMenuList.getPositionForType(SideMenuCellType.SideMenuCellType_UpgradeCenter) != null));
        int position = cameras.sideMenuList.getPositionForType(row);
        ((ListView) cameras.findViewById(R.id.navList)).performItemClick(null, position, position);
    }

    /** The first view under root that shows text, or null. */
    private static View find(View root, String text) {
        // Depth-first and pre-order: a matching TextView is returned before its children are
        // searched, and siblings are tried first to last, so the first match in layout order wins;
        // contentEquals compares the text's characters, so styled text matches too.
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

    /**
     * Appends the text of every TextView with the given id in depth-first order; a matching
     * TextView's subtree is not searched further, while a group whose id matches is still
     * descended into.
     */
    private static void texts(View view, int id, List<String> into) {
        if (view.getId() == id && view instanceof TextView) {
            into.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), id, into);
            }
        }
    }

    /** What each Upgrade Center cell under view shows: name, state and camera info. */
    private static void cells(View view, List<String> into) {
        // A view with id parentView is taken as one cell; its name, infoLabel and cameraInfo texts
        // are joined with " | ", with cameraInfo's line breaks turned to spaces, so a cell named
        // Garage gives "Garage | state | info on one line".
        if (view.getId() == R.id.parentView) {
            into.add(((TextView) view.findViewById(R.id.name)).getText() + " | " + ((TextView) view.findViewById(R.id.infoLabel)).getText()
                    + " | " + ((TextView) view.findViewById(R.id.cameraInfo)).getText().toString().replace('\n', ' '));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                cells(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }

    /** The first shown view with the id under root, or null. */
    private static View shown(View root, int id) {
        // Unlike find, this matches by id and requires isShown, so a view with the id that is
        // hidden, itself or through an ancestor, is skipped and the search moves on.
        if (root.getId() == id && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = shown(((ViewGroup) root).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The camera names on the grid's first page (all cameras). */
    private List<String> grid() {
        List<String> names = new ArrayList<>();
        // Reads only the pager's first child; while the pager has no children the list comes back
        // empty, so callers poll until it fills.
        ViewGroup pager = cameras.findViewById(R.id.pager);
        if (pager.getChildCount() > 0) {
            texts(pager.getChildAt(0), R.id.camera_name_text_view, names);
        }
        return names;
    }

    @Test
    public void scanListsTheNewCameraAndAddsItWithTheSetPassword() throws Exception {
        // Empties the queue of started activities so nextStarted returns the intent from this tap,
        // not one queued during sign-in.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        tapDrawer(SideMenuCellType.SideMenuCellType_AddCamera);
        ActivityController<AddCameraStepOneActivity> step = Robolectric.buildActivity(AddCameraStepOneActivity.class,
                StartApp.nextStarted(RuntimeEnvironment.getApplication())).setup();
        AddCameraStepOneActivity wizard = step.get();
        ViewGroup form = wizard.findViewById(R.id.add_camera_layout);
        // The form fills in asynchronously; more than one child shows the field rows are in place.
        assertTrue(await(() -> form.getChildCount() > 1));
        for (int i = 0; i < form.getChildCount(); i++) {
            // Clicks the camera type option in each field list; find returns null, and the click
            // throws, if a field list lacks that option text.
            if (form.getChildAt(i) instanceof CCFieldListView) {
                find(form.getChildAt(i), "Hanwha (SDK)").performClick();
            }
        }
        // Runs the main looper's pending tasks so the form rebuilds for the chosen type before the
        // scan button is searched for.
        ShadowLooper.idleMainLooper();
        View scan = find(form, RuntimeEnvironment.getApplication().getString(R.string.udp_scan_title));
        assertTrue(scan instanceof CCButton);
        scan.performClick();
        Intent next = StartApp.nextStarted(RuntimeEnvironment.getApplication());
        assertEquals(AddCameraScanActivity.class.getName(), next.getComponent().getClassName());
        // The wizard step is saved for teardown only after the scan screen was confirmed to start;
        // the scan screen then goes to the front so it is destroyed first.
        screens.add(step);
        ActivityController<AddCameraScanActivity> scanning = Robolectric.buildActivity(AddCameraScanActivity.class, next).setup();
        screens.add(0, scanning);
        AddCameraScanActivity scanScreen = scanning.get();
        RecyclerView list = scanScreen.findViewById(R.id.recyclerView);

        // the camera is listed; its button asks for the new admin password, which the camera takes
        assertTrue(await(() -> list.getChildCount() == 1 && find(list, "XNV-6080") != null));
        list.getChildAt(0).findViewById(R.id.checkUpgradeButton).performClick();
        // Lets the password dialog open before getLatestDialog reads it.
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // "+" is one of the symbols the password rules allow; the camera must get it as typed
        ((TextView) dialog.findViewById(R.id.password)).setText("Lan+Cam-2024");
        ((TextView) dialog.findViewById(R.id.password2)).setText("Lan+Cam-2024");
        ((ViewGroup) dialog.findViewById(R.id.buttonContainer)).getChildAt(0).performClick();
        // Polls until the camera's stored password differs from "4321", then requires it to equal
        // the typed text exactly, "+" included.
        assertTrue(await(() -> !"4321".equals(CameraStandIn.device("ZND7XNV6080A1").get("password"))));
        assertEquals("Lan+Cam-2024", CameraStandIn.device("ZND7XNV6080A1").get("password"));
        // Waits for the add-all button to be enabled before pressing it.
        assertTrue(await(() -> scanScreen.addAllButton.isEnabled()));

        // adding it configures the camera and adds it to the account; the grid shows it
        scanScreen.addAllButton.performClick();
        ShadowLooper.idleMainLooper();
        // Confirms the add in the dialog that opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.okButton).performClick();
        String added = RuntimeEnvironment.getApplication().getString(R.string.UpgradeCenterOperation_Task_Adding_Camera_Success);
        // Adding is done when the row shows the success text.
        assertTrue(await(() -> find(list, added) != null));
        // Refreshes from the drawer so the grid reloads the account's cameras before the name is
        // looked for.
        tapDrawer(SideMenuCellType.SideMenuCellType_Refresh);
        assertTrue(await(() -> grid().contains("XNV-6080")));
    }

    @Test
    public void upgradeCenterUpgradesTheOutOfDateCamera() throws Exception {
        // Empties the started-activity queue so the next intent is the Upgrade Center's.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        tapDrawer(SideMenuCellType.SideMenuCellType_UpgradeCenter);
        Intent next = StartApp.nextStarted(RuntimeEnvironment.getApplication());
        assertEquals(UpgradeCenterActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<UpgradeCenterActivity> upgrade = Robolectric.buildActivity(UpgradeCenterActivity.class, next).setup();
        screens.add(upgrade);
        UpgradeCenterActivity center = upgrade.get();
        // The activity's content view is the root that shown and cells search.
        View root = center.findViewById(android.R.id.content);
        String upToDate = RuntimeEnvironment.getApplication().getString(R.string.UpgradeCenter_Item_State_UpToDate);
        List<String> cells = new ArrayList<>();

        // the account's camera with old firmware is upgradable; the page's button upgrades it
        assertTrue(await(() -> shown(root, R.id.bottomButton) != null && shown(root, R.id.bottomButton).isEnabled()));
        shown(root, R.id.bottomButton).performClick();
        ShadowLooper.idleMainLooper();
        // Confirms the upgrade in the dialog that the button opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.okButton).performClick();

        // firmware uploaded, camera rebooted and verified, then the camera app installed and started
        assertTrue(await(() -> {
            // The list is rebuilt on each poll, so cells from an earlier pass never count.
            cells.clear();
            cells(root, cells);
            // Passes once the Garage cell reads the up-to-date state and its camera info holds
            // both version strings; the wait allows up to 90,000 ms for the upload, reboot and app
            // install.
            return cells.stream().anyMatch(c -> c.startsWith("Garage | " + upToDate) && c.contains("1.10.00") && c.contains("2.1.0"));
        }, 90_000));
    }

    @Test
    public void discoveryPacketWritesItsPortsAsTheyAreRead() {
        // Encodes a packet with mode 1 and HTTP port 7760 through getOutput and decodes the bytes
        // with createHTUDPDataPacket; 7760 must come back, so writer and reader have to use the
        // same layout for the port.
        HTUDPDataPacket packet = new HTUDPDataPacket();
        packet.nMode = 1;
        packet.nHttpPort = 7760;
        assertEquals(7760, HTUDPDataPacket.createHTUDPDataPacket(packet.getOutput()).nHttpPort);
    }
}
