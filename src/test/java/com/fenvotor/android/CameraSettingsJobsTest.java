/*
 * Opens each section of a camera's settings the way a user reaches it and checks both the screen
 * and what the server stored. The timeline helper taps a grid tile, settings then uses the
 * timeline's edit item to open CameraSettingsActivity, and tapRow and open tap a titled row and
 * build the screen it starts. After acting, tests read the stored camera or schedule JSON from
 * StandInState, or the shared model and preferences, to confirm the change was sent. Replies
 * arrive later, so tests poll with await, or with awaitRunning when the work is posted with a
 * delay.
 */
package com.fenvotor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.fenvotor.android.CameraEventJobsTest.find;
import static com.fenvotor.android.CameraEventJobsTest.tap;
import static com.fenvotor.android.CameraEventJobsTest.topWindow;
import static com.fenvotor.android.StartApp.await;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvotor.android.Managers.Camera.edge_analytic_manager.EdgeAnalyticManager;
import com.fenvotor.android.controller.activity.StringSelectorActivity;
import com.fenvotor.android.controller.activity.addons.ManageAddOns;
import com.fenvotor.android.controller.activity.camera.CameraSettingsActivity;
import com.fenvotor.android.controller.activity.camera.CamerasActivity;
import com.fenvotor.android.controller.activity.camera.EdgeStorageActivity;
import com.fenvotor.android.controller.activity.camera.MDAreas.MDAreasActivity;
import com.fenvotor.android.controller.activity.camera.edge_analytic.EdgeAnalyticActivity;
import com.fenvotor.android.controller.activity.camera.wireless.EditCameraWirelessSettingsQRActivity;
import com.fenvotor.android.controller.activity.camera.wireless.WirelessSettingsActivity;
import com.fenvotor.android.controller.activity.notification.NotificationSetting;
import com.fenvotor.android.controller.activity.timeline.TimelineActivity;
import com.fenvotor.android.controller.activity.timeline.TimelineFragment;
import com.fenvotor.android.controller.activity.util.UtilsMethod;
import com.fenvotor.android.data.schedule.ScheduleViewModel;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.Model;
import com.fenvotor.android.model.camera.CameraSettings;
import com.fenvotor.android.model.media.FenvotorEvent;
import com.fenvotor.android.retrofit.RetrofitClient;
import com.fenvotor.android.utilities.CCUserDefaults;

import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.ResponseBody;
import retrofit2.Response;

import standin.cloud.CloudStandIn;
import standin.cloud.StandInState;

/**
 * The sections of a camera's settings, each reached from the settings screen
 * that the camera's timeline opens, against the cloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp") // the settings list shows all its rows
public class CameraSettingsJobsTest {
    /**
     * The hash used to look up the Garage camera's stored record, model entry and preference keys.
     */
    private static final String GARAGE = "c2b1e4f3c5a6";

    /**
     * The signed-in grid activity that every navigation helper starts from.
     */
    private CamerasActivity cameras;

    /**
     * The cloud must be running before StartApp signs in and opens the grid.
     */
    @Before
    public void signIn() throws Exception {
        CloudStandIn.start();
        cameras = StartApp.signedInCameras();
    }

    /**
     * Runs after every test so the next one starts from a fresh sign-in.
     */
    @After
    public void stop() throws Exception {
        StartApp.stop();
    }

    /** Taps the camera's grid tile and opens the timeline that the tap starts. */
    private TimelineActivity timeline(String name) throws Exception {
        // Waits for the tile's name to appear, because the grid fills in after sign-in.
        View pager = cameras.findViewById(R.id.pager);
        assertTrue(name, await(() -> find(pager, name) != null));
        View tile = find(pager, name);
        // Climbs from the name text to the view whose parent is the RecyclerView, which is the
        // whole tile and the one that takes taps.
        while (!(tile.getParent() instanceof RecyclerView)) {
            tile = (View) tile.getParent();
        }
        // Center of the tile in the RecyclerView's coordinates. For example, left 0 and width 300
        // give x = 150.
        float x = tile.getLeft() + tile.getWidth() / 2f;
        float y = tile.getTop() + tile.getHeight() / 2f;
        // The down and up events are sent to the RecyclerView, 50 ms apart at the same point, so
        // its touch handling sees a tap on that tile.
        long down = SystemClock.uptimeMillis();
        ((View) tile.getParent()).dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        ((View) tile.getParent()).dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        // StartApp.show builds the timeline from the intent that the tap started.
        return StartApp.show(TimelineActivity.class, Shadows.shadowOf(cameras).getNextStartedActivity());
    }

    /** Taps the camera's grid tile, then the timeline's Camera Settings item, and opens the settings screen. */
    private CameraSettingsActivity settings(String name) throws Exception {
        TimelineActivity timeline = timeline(name);
        // Camera Settings needs the timeline's camera, the loaded media model and the edit camera
        // type list, so the item is chosen only once all three are ready.
        assertTrue(await(() -> TimelineActivity.camera != null && Model.getInstance().getMediaModel().isMediaModelLoaded()
                && Model.getInstance().getEditCameraControlModel().doesCameraTypeListExist()));
        // Chooses the same menu item id that the timeline's Camera Settings entry uses.
        timeline.onOptionsItemSelected(new RoboMenuItem(TimelineActivity.MENU_ITEM_ID_EDIT_CAMERA));
        return Robolectric.buildActivity(CameraSettingsActivity.class, Shadows.shadowOf(timeline).getNextStartedActivity()).setup().get();
    }

    /** The row title (not a section header) under root that shows text, or null. */
    private static View row(View root, String text) {
        // Matching the title id as well as the text means section headers or other labels with the
        // same words are not returned.
        if (root.getId() == R.id.title && root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        // Depth-first; the first match found wins.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = row(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the settings row titled text. */
    private static void tapRow(CameraSettingsActivity settings, String text) throws InterruptedException {
        // The row is found again each time tap polls, so a row that appears late can still be
        // tapped.
        tap(() -> row(settings.getWindow().getDecorView(), text), text);
    }

    /** Taps the settings row titled text and opens the screen of type that the tap starts. */
    private static <T extends Activity> T open(CameraSettingsActivity settings, String text, Class<T> type) throws Exception {
        tapRow(settings, text);
        // The row tap must start exactly the expected screen; the assert stops the test before a
        // wrong activity is built.
        Intent next = Shadows.shadowOf(settings).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Waits for a condition while the main looper's clock runs on (for work posted with a delay). */
    private static boolean awaitRunning(BooleanSupplier condition) throws InterruptedException {
        // Each poll moves the main looper's clock on by 500 ms, so work posted with a delay runs
        // while the condition is being waited for.
        return await(() -> {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            return condition.getAsBoolean();
        });
    }

    /** Waits for the list to show a row with text, then taps that row. */
    private static void pick(ListView list, String text) throws InterruptedException {
        // Waits for the row, since list rows appear only once their data has loaded.
        assertTrue(text, await(() -> find(list, text) != null));
        // Finds which visible child holds the text and clicks it with its adapter position, which
        // is the first visible position plus the child index; the id passed is the child index.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), text) != null) {
                list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, i);
                return;
            }
        }
    }

    /**
     * Reads the Garage record as the server currently stores it.
     */
    private static JsonObject garage() {
        return StandInState.camera(GARAGE);
    }

    /**
     * The settings screen's connection test must report Passed, and reconfiguring must confirm
     * success.
     */
    @Test
    public void connectionTestShowsResultsAndReconfigureSucceeds() throws Exception {
        CameraSettingsActivity settings = settings("Garage");
        tapRow(settings, "Test Connection");
        // The results dialog shows in its own window, so it is looked up through topWindow.
        assertTrue(await(() -> topWindow() != null && find(topWindow(), "Network Test Results") != null));
        assertEquals("Passed", ((TextView) topWindow().findViewById(R.id.connection_result)).getText().toString());
        // Closes the dialog before the next row is tapped.
        tap(CameraEventJobsTest::topWindow, "OK");

        tapRow(settings, "Reconfigure Camera");
        assertTrue(await(() -> find(topWindow(), "The camera has been reconfigured.") != null));
    }

    /** Picks GarageNet from the screen's scan, types its password and taps save. */
    private void saveGarageNet(WirelessSettingsActivity wifi) throws Exception {
        // The scan results come after a delay, so awaitRunning keeps the clock moving while
        // waiting for GarageNet.
        View list = wifi.findViewById(R.id.wirelessList);
        assertTrue(awaitRunning(() -> find(list, "GarageNet") != null));
        tap(() -> list, "GarageNet");
        // The password field is the textField next to the "Password" title, found through the
        // title's parent inside the current settings block.
        View password = row(wifi.findViewById(R.id.currentSettings), "Password");
        ((EditText) ((View) password.getParent()).findViewById(R.id.textField)).setText("garage-pass-1");
        // The next button saves the chosen network and password.
        wifi.findViewById(R.id.nextButton).performClick();
    }

    /**
     * A network picked from the scan must be stored as the camera's wifi SSID.
     */
    @Test
    public void wifiNetworkPickedFromTheScanIsSaved() throws Exception {
        // Waits for the camera's wifi_supported attribute to read "1" before the row is opened,
        // because open requires the row to start WirelessSettingsActivity.
        assertTrue(await(() -> "1".equals(Model.getInstance().getCameraModel().getCameraForHash(GARAGE)
                .getCameraSettings().getAttributes().get("wifi_supported"))));
        WirelessSettingsActivity wifi = open(settings("Garage"), "Wireless Settings", WirelessSettingsActivity.class);
        saveGarageNet(wifi);

        // The screen finishes once the save has been answered.
        assertTrue(await(wifi::isFinishing));
        assertEquals("GarageNet", garage().getAsJsonObject("wifi").get("ssid").getAsString());
    }

    /**
     * Pausing during a save must not leave the saving spinner on screen after resuming.
     */
    @Test
    public void wifiSaveLeftByPausingTheScreenDoesNotLeaveItsSpinner() throws Exception {
        assertTrue(await(() -> "1".equals(Model.getInstance().getCameraModel().getCameraForHash(GARAGE)
                .getCameraSettings().getAttributes().get("wifi_supported"))));
        CameraSettingsActivity settings = settings("Garage");
        tapRow(settings, "Wireless Settings");
        // The controller is kept so the screen's lifecycle can be driven after the save starts.
        ActivityController<WirelessSettingsActivity> screen = Robolectric.buildActivity(WirelessSettingsActivity.class,
                Shadows.shadowOf(settings).getNextStartedActivity()).setup();
        WirelessSettingsActivity wifi = screen.get();
        saveGarageNet(wifi);
        String saving = wifi.getString(R.string.label_saving);
        // The spinner is checked right after the save is pressed, so the state being tested really
        // exists.
        assertTrue(find(wifi.getWindow().getDecorView(), saving) != null);
        screen.pause().resume(); // the save is cancelled

        // After resuming, the saving label must be gone.
        assertTrue(await(() -> find(wifi.getWindow().getDecorView(), saving) == null));
    }

    /**
     * For this camera the Wireless Settings row opens the QR screen, which must show a code once
     * the network is typed.
     */
    @Test
    public void wifiQrCodeShowsForTheNetworkTyped() throws Exception {
        EditCameraWirelessSettingsQRActivity qr = open(settings("Back Yard"), "Wireless Settings", EditCameraWirelessSettingsQRActivity.class);
        ((EditText) qr.findViewById(R.id.wireless_settings_ssid)).setText("HomeNet");
        EditText password = qr.findViewById(R.id.wireless_settings_ssid_password);
        password.setText("12345"); // a WEP key, the camera type's first security choice
        // Finishing the password with the DONE action is what builds the code.
        password.onEditorAction(EditorInfo.IME_ACTION_DONE);

        // Both the container and its image must be set, not just one of them.
        assertEquals(View.VISIBLE, qr.findViewById(R.id.imageContainer).getVisibility());
        assertTrue(((ImageView) qr.findViewById(R.id.qrCodeImage)).getDrawable() != null);
    }

    /**
     * The security type chosen as "WPA2" must be written into the code as T:WPA.
     */
    @Test
    public void wifiQrCodeNamesTheSecurityTypeAsScannersKnowIt() throws Exception {
        EditCameraWirelessSettingsQRActivity qr = open(settings("Back Yard"), "Wireless Settings", EditCameraWirelessSettingsQRActivity.class);
        ShadowLooper.idleMainLooper(); // the security row takes taps once its posted set-up has run
        qr.findViewById(R.id.wireless_settings_encrypt_type_layout).performClick();
        // Tapping the security row starts StringSelectorActivity; the same intent is used to hand
        // its result back.
        Intent choose = Shadows.shadowOf(qr).getNextStartedActivity();
        StringSelectorActivity selector = Robolectric.buildActivity(StringSelectorActivity.class, choose).setup().get();
        pick(selector.findViewById(R.id.basic_list_view), "WPA2");
        // Back ends the selector and sets its result code and intent, which are then passed to the
        // QR screen.
        selector.onBackPressed();
        Shadows.shadowOf(qr).receiveResult(choose, Shadows.shadowOf(selector).getResultCode(), Shadows.shadowOf(selector).getResultIntent());
        ((EditText) qr.findViewById(R.id.wireless_settings_ssid)).setText("HomeNet");
        EditText password = qr.findViewById(R.id.wireless_settings_ssid_password);
        password.setText("home-pass-1");
        password.onEditorAction(EditorInfo.IME_ACTION_DONE);

        // Decodes the code from the drawn pixels with ZXing, so this checks what a scanner would
        // read rather than what the screen holds.
        Bitmap image = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.qrCodeImage)).getDrawable()).getBitmap();
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        // Expected payload format: S for the SSID, T for the security type, P for the password,
        // each field ending in a semicolon.
        assertEquals("WIFI:S:HomeNet;T:WPA;P:home-pass-1;", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)))).getText());
    }

    /**
     * Adding one area and saving must leave two areas in the first stored motion-detection entry.
     */
    @Test
    public void motionAreaAddedIsStored() throws Exception {
        MDAreasActivity areas = open(settings("Garage"), "Motion Detection Areas", MDAreasActivity.class);
        tap(() -> areas.getWindow().getDecorView(), "Add Area");
        // Save is the right-hand button of the action bar's custom view.
        areas.getActionBar().getCustomView().findViewById(R.id.right_button).performClick();

        // The stored record is read after the reply, so this waits for it.
        assertTrue(await(() -> garage().getAsJsonArray("mdAreas").get(0).getAsJsonObject().getAsJsonArray("areas").size() == 2));
    }

    /** The areas screen opened for a camera not in the account (say, one just deleted) opens empty, and Save sends nothing. */
    @Test
    public void motionAreasOfAnUnknownCameraSaveNothing() throws Exception {
        // Uses the intent the row tap starts, with the camera hash extra replaced by one that is
        // not in the account.
        CameraSettingsActivity settings = settings("Garage");
        tapRow(settings, "Motion Detection Areas");
        Intent next = Shadows.shadowOf(settings).getNextStartedActivity();
        next.putExtra(settings.getString(R.string.key_camera_hash), "0f0e0d0c0b0a");
        MDAreasActivity areas = Robolectric.buildActivity(MDAreasActivity.class, next).setup().get();
        // Saving on this screen must neither show loading nor start a save task.
        areas.getActionBar().getCustomView().findViewById(R.id.right_button).performClick();

        // No loading label appears, because nothing was sent.
        assertNull(find(areas.getWindow().getDecorView(), areas.getString(R.string.label_loading)));
        // The model's save task field stays null, showing no request was made.
        assertNull(Model.getInstance().getCameraModel().setMDAreaTask);
    }

    /**
     * Turning motion analytics off and saving must store enabled false.
     */
    @Test
    public void edgeAnalyticSwitchedOffIsSaved() throws Exception {
        EdgeAnalyticActivity analytics = open(settings("Garage"), "Analytics", EdgeAnalyticActivity.class);
        View pages = analytics.findViewById(R.id.viewPager);
        // The Enabled row's toggle is found through its title's parent.
        assertTrue(await(() -> row(pages, "Enabled") != null));
        CompoundButton enabled = ((View) row(pages, "Enabled").getParent()).findViewById(R.id.toggle);
        // The stored setting starts as on, so the click below turns it off.
        assertTrue(enabled.isChecked());
        // The switch is pressed before it is clicked, as a touch would leave it.
        enabled.setPressed(true);
        enabled.performClick();
        // Saves through the action bar's right-hand button.
        analytics.getActionBar().getCustomView().findViewById(R.id.right_button).performClick();

        assertTrue(await(() -> find(topWindow(), "Saved") != null));
        // The stored motion analytics must now read enabled false.
        assertEquals(false, garage().getAsJsonObject("analytics").getAsJsonObject("motion").get("enabled").getAsBoolean());
    }

    /** The visibility of each filter row's check mark. */
    private static List<Integer> chevrons(RecyclerView rows) {
        // Rows with no chevron view are skipped, so the list only describes filter rows.
        List<Integer> shown = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View chevron = rows.getChildAt(i).findViewById(R.id.chevron);
            if (chevron != null) {
                shown.add(chevron.getVisibility());
            }
        }
        return shown;
    }

    /**
     * On a timeline where every filter row starts checked, the check-all button's first tap must
     * clear them all and store an empty list.
     */
    @Test
    public void analyticsFilterCheckAllUnchecksEveryRow() throws Exception {
        TimelineActivity timeline = timeline("Garage");
        // The timeline's fragment sits in the activity's content container; its filter items and
        // button are read directly.
        TimelineFragment fragment = (TimelineFragment) timeline.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // The filter button is tapped only after the items have loaded and the button is enabled.
        assertTrue(await(() -> fragment.filterItems != null && fragment.filterButton.isEnabled()));
        fragment.filterButton.performClick();
        assertTrue(await(() -> timeline.findViewById(R.id.hardwareList) != null));
        RecyclerView rows = timeline.findViewById(R.id.hardwareList);
        // Confirms that every row starts checked, since a check-all tap unchecks only when all are
        // checked.
        assertTrue(await(() -> !chevrons(rows).isEmpty() && !chevrons(rows).contains(View.INVISIBLE)));
        timeline.findViewById(R.id.checkAllButton).performClick(); // the first tap unchecks all

        assertTrue(await(() -> !chevrons(rows).contains(View.VISIBLE)));
        // The cleared choice is stored in CCUserDefaults under the camera hash followed by
        // "hardware_events".
        assertEquals("[]", String.valueOf(CCUserDefaults.INSTANCE.getArrayList(GARAGE + "hardware_events")));
    }

    /**
     * Unmounting the SD card must update the status text, switch the button to Mount and store
     * mounted false.
     */
    @Test
    public void unmountingTheSdCardUpdatesTheStatus() throws Exception {
        EdgeStorageActivity storage = open(settings("Garage"), "Edge Storage", EdgeStorageActivity.class);
        View screen = storage.getWindow().getDecorView();
        // The screen must first show the card as ready.
        assertTrue(await(() -> find(screen, "Disk status: Ready") != null));
        tap(() -> screen, "Unmount");

        // The confirmation shows in its own window.
        assertTrue(await(() -> find(topWindow(), "Unmounted") != null));
        // The status is refreshed after a delay, so the clock has to run on until the new text and
        // the Mount button appear.
        assertTrue(awaitRunning(() -> find(screen, "Disk status: Unmounted") != null && find(screen, "Mount") != null));
        assertFalse(garage().getAsJsonObject("edgeStorage").getAsJsonObject("sd").get("mounted").getAsBoolean());
    }

    /**
     * An edge storage screen destroyed without back must not stop a later one from showing the
     * card status.
     */
    @Test
    public void edgeStorageClosedWithoutBackTakesNoLaterReplies() throws Exception {
        CameraSettingsActivity settings = settings("Garage");
        tapRow(settings, "Edge Storage");
        ActivityController<EdgeStorageActivity> closed = Robolectric.buildActivity(EdgeStorageActivity.class,
                Shadows.shadowOf(settings).getNextStartedActivity()).setup();
        assertTrue(await(() -> find(closed.get().getWindow().getDecorView(), "Disk status: Ready") != null));
        // Pause, stop and destroy are driven without back, so the screen never goes through a
        // finish.
        closed.pause().stop().destroy(); // as the system closes a screen in the background

        // A second screen opened from the same settings must still get its reply and show Ready.
        EdgeStorageActivity storage = open(settings, "Edge Storage", EdgeStorageActivity.class);
        assertTrue(await(() -> find(storage.getWindow().getDecorView(), "Disk status: Ready") != null));
    }

    /**
     * An add-on chosen for a camera must be saved to that camera on back.
     */
    @Test
    public void addOnChosenForTheCameraIsSaved() throws Exception {
        // Gives the account an "Ai" add-on before the screen opens, so the option is there to
        // pick.
        StandInState.provisionAddon("demo", "Ai", 1);
        ManageAddOns addOns = open(settings("Front Door"), "Manage Add-ons", ManageAddOns.class);
        ListView list = addOns.findViewById(R.id.optionList);
        // The option text comes from resources, so it matches the label the screen shows.
        pick(list, addOns.getString(R.string.cloud_ai_text));
        addOns.onBackPressed();

        assertTrue(await(addOns::isFinishing));
        // The purchase status on the shared manager is set by the save.
        assertTrue(EdgeAnalyticManager.purchaseStatus);
        // The Front Door record must list exactly the "Ai" add-on.
        assertEquals("[\"Ai\"]", StandInState.camera("c1a0f3e2b4d5").get("addons").toString());
    }

    /**
     * The detector and schedule chosen under the Events and Schedules headings must both be saved.
     */
    @Test
    public void notificationDetectorAndScheduleChosenAreSaved() throws Exception {
        NotificationSetting notifications = open(settings("Garage"), "Notifications", NotificationSetting.class);
        View headings = notifications.findViewById(R.id.topHeadingList);
        ListView options = notifications.findViewById(R.id.optionList);
        // Switching the heading changes which options the shared list shows, so each pick follows
        // its own heading tap.
        tap(() -> headings, "Events");
        pick(options, "motion");
        tap(() -> headings, "Schedules");
        pick(options, "Weekend");
        // Back saves both choices.
        notifications.onBackPressed();

        assertTrue(await(notifications::isFinishing));
        assertEquals("[\"motion\"]", garage().getAsJsonObject("notifications").get("detectors").toString());
        // The schedule is updated after a delay, so the clock has to run on until it lists this
        // camera.
        assertTrue(awaitRunning(() -> StandInState.schedule("s2c3d4").get("notificationCameraIds").toString().contains(GARAGE)));
    }

    /** A camera with no event schedule, which the server sends as null, leaves that schedule's slots empty. */
    @Test
    public void noEventScheduleSentAsNullLeavesItsSlotsEmpty() {
        // Filled by the callback with four values: event schedule id and name, then notification
        // schedule id and name.
        ArrayList<String> slots = new ArrayList<>();
        // The callback is called directly with a success body, so no request is sent and only its
        // parsing is tested.
        new ScheduleViewModel.GetScheduleSettingCallback(slots::addAll, new ScheduleViewModel(Model.getInstance().getScheduleModel())).onResponse(
                RetrofitClient.getInstance(UtilsMethod.Companion.getBASE_URL()).getMyApi().getScheduleSetting(GARAGE, ""),
                Response.success(ResponseBody.create(null, "{\"eventScheduleId\":null,\"eventScheduleName\":null,"
                        + "\"notificationsScheduleId\":\"s2c3d4\",\"notificationsScheduleName\":\"Weekend\"}")));
        // The two null event fields become empty strings, while the notification schedule's id and
        // name are kept as sent.
        assertEquals("[, , s2c3d4, Weekend]", slots.toString());
    }

    /** A quality-only update keeps the record and capture modes of the stored cloud event. */
    @Test
    public void qualityOnlyUpdateKeepsTheCloudEventsRecordAndCaptureModes() {
        // Uses the model's stored settings for the Front Door camera.
        CameraSettings front = Model.getInstance().getCameraModel().getCameraForHash("c1a0f3e2b4d5").getCameraSettings();
        // Parsed before the change so the record and capture modes can be compared afterwards.
        FenvotorEvent before = new FenvotorEvent(front.getValueForKey("cloud_event"));
        HashMap<String, Object> quality = new HashMap<>();
        quality.put("camera_quality", "HD");
        // The map holds only camera_quality, so any other field of the cloud event must come from
        // what was stored.
        front.updateSettingsFromMap(quality);

        // The quality must change to HD while both modes keep their earlier values.
        FenvotorEvent after = new FenvotorEvent(front.getValueForKey("cloud_event"));
        assertEquals(FenvotorEvent.Quality.QUALITY_HD, after.quality);
        assertEquals(before.record_mode, after.record_mode);
        assertEquals(before.capture_mode, after.capture_mode);
    }

    /**
     * Leaving notifications without changes must save camera health under the chc key only.
     */
    @Test
    public void notificationsSaveCameraHealthAsChcOnly() throws Exception {
        NotificationSetting notifications = open(settings("Garage"), "Notifications", NotificationSetting.class);
        View headings = notifications.findViewById(R.id.topHeadingList);
        // The heading list must have loaded before back, so the screen has settings to save.
        assertTrue(await(() -> find(headings, "Schedules") != null));
        notifications.onBackPressed();

        assertTrue(await(notifications::isFinishing));
        JsonObject saved = garage().getAsJsonObject("notifications");
        // Camera health is stored as chc set to true.
        assertTrue(saved.get("chc").getAsBoolean());
        // Heading labels must not be saved as keys; the message shows the stored JSON when this
        // fails.
        assertFalse(saved.toString(), saved.has("Health") || saved.has("Schedules"));
    }
}
