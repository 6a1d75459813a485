package com.fenvotor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.fenvotor.android.StartApp.await;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvotor.android.controller.activity.MainAppBaseActivity.SideMenuCellType;
import com.fenvotor.android.controller.activity.camera.AddCameraBaseActivity;
import com.fenvotor.android.controller.activity.camera.AddCameraStepOneActivity;
import com.fenvotor.android.controller.activity.camera.CamerasActivity;
import com.fenvotor.android.controller.activity.camera.EthernetHelpActivity;
import com.fenvotor.android.controller.activity.timeline.TimelineActivity;
import com.fenvotor.android.data.camera.management.camera_command_manager.CameraCommandManager;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.Model;
import com.fenvotor.android.view.CCDialogFragment;
import com.fenvotor.android.view.camera.CCFieldButton;
import com.fenvotor.android.view.camera.CCFieldListView;
import com.fenvotor.android.view.camera.CCFieldTextField;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.camera.CameraStandIn;
import standin.cloud.CloudStandIn;

/**
 * The add-camera wizard to its end and the Ethernet helper that brings a camera online,
 * from the drawer, against the cloud stand-in and the camera stand-in's camera on the LAN.
 */
@RunWith(RobolectricTestRunner.class)
public class AddCameraJobsTest {
    /** The camera stand-in's Ethernet camera (stubs/standin/camera/devices.json). */
    private static final String SERIAL = "AMC0170A1B2C3D4E5F";

    private Application app;
    private ActivityController<CamerasActivity> cameras;
    private ActivityController<? extends Activity> screen;

    @Before
    public void signIn() throws Exception {
        CloudStandIn.start();
        CameraStandIn.start();
        CameraCommandManager.instance = null; // as in a new app process: it keeps the last model and credentials
        app = RuntimeEnvironment.getApplication();
        StartApp.login("demo", "Camera-Demo-2024");
        cameras = StartApp.track(Robolectric.buildActivity(CamerasActivity.class, StartApp.nextStarted(app)).setup());
        assertTrue(await(() -> !Model.getInstance().isRefreshing()));
        // the phone is on the camera's LAN, by Wi-Fi
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void stop() throws Exception {
        StartApp.stop();
    }

    /** Opens the screen that the app started, pausing the one before it as Android does. */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        (screen == null ? cameras : screen).pause().stop();
        ActivityController<T> next = StartApp.track(Robolectric.buildActivity(type, intent).setup());
        screen = next;
        return next.get();
    }

    /** Opens the screen that the app started last; a step that allows no way back has cleared the screens above the grid first. */
    private <T extends Activity> T openNext(Class<T> type) throws Exception {
        Intent next = StartApp.nextStarted(app);
        shadowOf(app).clearNextStartedActivities();
        return open(type, next);
    }

    /** Step 1 from the drawer: picks the camera type, names the camera, gives its serial and taps Next (register). */
    private void firstStep(String type, String name, String serial) throws Exception {
        assertTrue(await(() -> Model.getInstance().getAddCameraControlModel().doesCameraTypeListExist()));
        shadowOf(app).clearNextStartedActivities();
        int position = cameras.get().sideMenuList.getPositionForType(SideMenuCellType.SideMenuCellType_AddCamera);
        ((ListView) cameras.get().findViewById(R.id.navList)).performItemClick(null, position, position);
        ViewGroup form = openNext(AddCameraStepOneActivity.class).findViewById(R.id.add_camera_layout);
        assertTrue(await(() -> form.getChildCount() > 1));
        for (int i = 0; i < form.getChildCount(); i++) {
            if (form.getChildAt(i) instanceof CCFieldListView) {
                ViewGroup types = (ViewGroup) form.getChildAt(i);
                for (int t = 0; t < types.getChildCount(); t++) {
                    if (type.contentEquals(((TextView) types.getChildAt(t)).getText())) {
                        types.getChildAt(t).performClick();
                    }
                }
            }
        }
        ShadowLooper.idleMainLooper();
        fill(form, "camera_name", name);
        fill(form, "camera_token", serial);
        tapButton(form);
    }

    private static void fill(ViewGroup form, String field, String value) {
        for (int i = 0; i < form.getChildCount(); i++) {
            if (form.getChildAt(i) instanceof CCFieldTextField && field.equals(((CCFieldTextField) form.getChildAt(i)).getName())) {
                ((CCFieldTextField) form.getChildAt(i)).setText(value);
            }
        }
    }

    private static void tapButton(ViewGroup form) {
        for (int i = 0; i < form.getChildCount(); i++) {
            if (form.getChildAt(i) instanceof CCFieldButton && form.getChildAt(i).getVisibility() == View.VISIBLE) {
                form.getChildAt(i).performClick();
            }
        }
    }

    /** The view showing the text, or null. */
    private static View showing(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = showing(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void wizardAddsSdkCameraThenOpensItsTimeline() throws Exception {
        firstStep("Hanwha (SDK)", "Porch", "QNV6012R0A9Z8Y");
        AddCameraBaseActivity settings = openNext(AddCameraBaseActivity.class);
        assertEquals(2, settings.getIntent().getIntExtra("add_camera_step_number", 0));
        View[] add = new View[1];
        assertTrue(await(() -> (add[0] = showing(settings.findViewById(R.id.recyclerView), "Add Camera")) != null));
        (add[0].hasOnClickListeners() ? add[0] : (View) add[0].getParent()).performClick();

        // the camera joins the list a fixed 2 s after its properties are asked for; the screens above
        // the grid are cleared, then its timeline opens
        Intent[] timeline = new Intent[1];
        assertTrue(await(() -> {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            return (timeline[0] = shadowOf(app).getNextStartedActivity()) != null;
        }));
        Intent grid = StartApp.nextStarted(app);
        assertEquals(CamerasActivity.class.getName(), grid.getComponent().getClassName());
        assertNotNull(timeline[0].getStringExtra(app.getString(R.string.key_camera_hash)));
        open(TimelineActivity.class, timeline[0]);

        screen.pause().stop().destroy(); // back to the grid
        screen = null;
        ShadowLooper.idleMainLooper();
        cameras.newIntent(grid).restart().resume();
        assertTrue(await(() -> showing(cameras.get().findViewById(R.id.pager), "Porch") != null));
    }

    /** The wizard for the camera on the LAN up to its failed connection, which opens the Ethernet helper; its Next is tapped. */
    private EthernetHelpActivity helperAfterFailedConnection() throws Exception {
        firstStep("Amcrest (Ethernet)", "Garden", SERIAL);
        ViewGroup form = openNext(AddCameraBaseActivity.class).findViewById(R.id.add_camera_layout);
        tapButton(form); // connected: the camera has not reached the cloud
        EthernetHelpActivity helper = openNext(EthernetHelpActivity.class);
        helper.findViewById(R.id.connect_ethernet_button).performClick();
        return helper;
    }

    @Test
    public void ethernetHelperRebootsCameraUntilItConnects() throws Exception {
        helperAfterFailedConnection();
        assertTrue(await(() -> "true".equals(CameraStandIn.device(SERIAL).get("cloud")))); // found by the scan, rebooted
        // the helper asks the cloud again 30 s after the reboot (two waits); the camera's default credentials
        // work, and the app asks whether the phone is on the camera's network
        View[] ok = new View[1];
        BooleanSupplier asked = () -> CCDialogFragment.Companion.grabTop() != null && CCDialogFragment.Companion.grabTop().getDialog() != null
                && (ok[0] = CCDialogFragment.Companion.grabTop().getDialog().findViewById(R.id.okButton)) != null;
        assertTrue(await(asked) || await(asked));
        ok[0].performClick();
        Intent next = StartApp.nextStarted(app);
        assertEquals(AddCameraBaseActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("add_camera_step_number", 0));
    }

    @Test
    public void ethernetHelperSaysSoWhenNoCameraAnswersTheScan() throws Exception {
        helperAfterFailedConnection();
        CameraStandIn.stop(); // before the scan starts: no camera on the LAN answers it
        String notFound = app.getString(R.string.label_could_not_find_camera);
        assertTrue(await(() -> CCDialogFragment.Companion.grabTop() != null && CCDialogFragment.Companion.grabTop().getDialog() != null
                && showing(CCDialogFragment.Companion.grabTop().getDialog().getWindow().getDecorView(), notFound) != null));
    }

    @Test
    public void ethernetHelperAsksAgainForWrongCameraCredentials() throws Exception {
        Map<String, String> camera = CameraStandIn.device(SERIAL);
        camera.put("password", "Garden-Cam-2024"); // its owner changed the admin password
        helperAfterFailedConnection();
        assertTrue(await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        List<EditText> fields = new ArrayList<>();
        ViewGroup credentials = (ViewGroup) shadowOf(prompt).getView();
        for (int i = 0; i < credentials.getChildCount(); i++) {
            fields.add((EditText) credentials.getChildAt(i));
        }
        fields.get(0).setText("admin");
        fields.get(1).setText("admin");
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(await(() -> ShadowAlertDialog.getLatestAlertDialog() != prompt && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
        assertEquals("false", camera.get("cloud"));
    }
}
