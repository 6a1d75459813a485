/*
 * Drives the signed-in app's settings and schedule screens with Robolectric and checks that each
 * change reaches the Model and holds after a refresh from the cloud. Each test starts
 * CloudStandIn, signs in through StartApp.signedInCameras, and opens a screen by tapping a drawer
 * row of the cameras screen and building the intent that tap started; screens opened from there
 * are built the same way from StartApp.nextStarted. Views are found by walking the view tree for
 * their texts, and asynchronous results are polled with StartApp.await. Saved changes are checked
 * by calling Model.refresh, waiting until isRefreshing clears, and reading the value again, often
 * from a newly built screen.
 */
package com.fenvotor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.fenvotor.android.StartApp.await;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.fenvotor.android.controller.activity.MainAppBaseActivity.SideMenuCellType;
import com.fenvotor.android.controller.activity.StringSelectorActivity;
import com.fenvotor.android.controller.activity.camera.CamerasActivity;
import com.fenvotor.android.controller.activity.schedule.ScheduleEntryActivity;
import com.fenvotor.android.controller.activity.schedule.ScheduleProfileActivity;
import com.fenvotor.android.controller.activity.schedule.SchedulesActivity;
import com.fenvotor.android.controller.activity.settings.CameraGroupListActivity;
import com.fenvotor.android.controller.activity.settings.EditNotificationEmailsActivity;
import com.fenvotor.android.controller.activity.settings.EditUserProfileActivity;
import com.fenvotor.android.controller.activity.settings.NasListSettingsActivity;
import com.fenvotor.android.controller.activity.settings.SettingsActivity;
import com.fenvotor.android.model.Enums;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.Model;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import standin.cloud.CloudStandIn;

/** The settings and schedule jobs, reached from the drawer after signing in, against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /**
     * The main screen whose drawer opens every settings and schedule screen.
     */
    private CamerasActivity cameras;

    @Before
    public void signIn() throws Exception {
        // Only the cloud server is started here, before signing in against it.
        CloudStandIn.start();
        cameras = StartApp.signedInCameras();
    }

    @After
    public void stop() throws Exception {
        StartApp.stop();
    }

    /** Taps a drawer row and returns the intent of the screen it starts. */
    private Intent tapDrawer(SideMenuCellType row) throws InterruptedException {
        // Emptying the started-activity queue first makes nextStarted return this tap's intent
        // rather than one left from sign-in or an earlier tap.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // The row's position is read at once, with no wait for the drawer to fill, so the row has
        // to be present once sign-in returns; a null position would throw when unboxed.
        int position = cameras.sideMenuList.getPositionForType(row);
        ((ListView) cameras.findViewById(R.id.navList)).performItemClick(null, position, position);
        return StartApp.nextStarted(RuntimeEnvironment.getApplication());
    }

    /** The texts of the views with this id (0: every text view) under view, in order. */
    private static List<String> texts(View view, int id) {
        // Id 0 works as a wildcard that matches every TextView; a matched TextView's children are
        // not searched, and each call returns a new list, so the texts of sibling subtrees are
        // joined in layout order.
        List<String> found = new ArrayList<>();
        if ((id == 0 || view.getId() == id) && view instanceof TextView) {
            found.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) view).getChildAt(i), id));
            }
        }
        return found;
    }

    @Test
    public void schedulesAreCreatedRenamedAndDeleted() throws Exception {
        // The schedules list loads asynchronously, so the test waits for the seeded Weekend
        // schedule before adding.
        SchedulesActivity schedules = Robolectric.buildActivity(SchedulesActivity.class, tapDrawer(SideMenuCellType.SideMenuCellType_Schedules)).setup().get();
        View root = schedules.getWindow().getDecorView();
        assertTrue(await(() -> texts(root, R.id.profileName).contains("Weekend")));

        // The action bar's right button opens an AlertDialog whose view is the name field.
        schedules.getActionBar().getCustomView().findViewById(R.id.right_button).performClick();
        AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) Shadows.shadowOf(add).getView()).setText("Nights");
        add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting the name starts the profile screen for the new schedule; its intent is taken
        // now and used below.
        Intent opened = StartApp.nextStarted(RuntimeEnvironment.getApplication());
        // The new name must be listed right away, without a wait; on failure the message shows the
        // listed names.
        assertTrue(texts(root, R.id.profileName).toString(), texts(root, R.id.profileName).contains("Nights"));

        ScheduleProfileActivity profile = Robolectric.buildActivity(ScheduleProfileActivity.class, opened).setup().get();
        ((EditText) profile.findViewById(R.id.profile_name)).setText("Overnight");
        // Saving through the menu asks for confirmation in an AlertDialog, and its positive button
        // commits the rename.
        Shadows.shadowOf(profile).clickMenuItem(R.id.action_save_schedule);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(await(() -> texts(root, R.id.profileName).contains("Overnight")));

        // Marks the renamed schedule's select box, then presses the delete button in the action
        // bar.
        View row = rowShowing(schedules.findViewById(R.id.profile_list), "Overnight");
        row.findViewById(R.id.profileSelect).performClick();
        schedules.getActionBar().getCustomView().findViewById(R.id.right_button_2).performClick();
        // Lets the delete confirmation dialog open before it is read.
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.okButton).performClick();
        // Only the marked schedule may go; Weekend must stay listed.
        assertTrue(await(() -> !texts(root, R.id.profileName).contains("Overnight")));
        assertTrue(texts(root, R.id.profileName).contains("Weekend"));
    }

    /** Opens the schedule that the list's row shows. */
    private static ActivityController<ScheduleProfileActivity> openSchedule(SchedulesActivity schedules, String name) throws Exception {
        // Waits for the row, then clicks it with its index among the list's child views as the
        // item position, which matches the adapter position only while the list's first item is
        // its first child.
        ListView list = schedules.findViewById(R.id.profile_list);
        assertTrue(await(() -> rowShowing(list, name) != null));
        View row = rowShowing(list, name);
        list.performItemClick(row, list.indexOfChild(row), 0);
        // Returns the controller so a caller can tear the screen down itself.
        return Robolectric.buildActivity(ScheduleProfileActivity.class, StartApp.nextStarted(RuntimeEnvironment.getApplication())).setup();
    }

    @Test
    public void scheduleEntryAndCamerasAreSaved() throws Exception {
        SchedulesActivity schedules = Robolectric.buildActivity(SchedulesActivity.class, tapDrawer(SideMenuCellType.SideMenuCellType_Schedules)).setup().get();
        ActivityController<ScheduleProfileActivity> screen = openSchedule(schedules, "Weekend");
        ScheduleProfileActivity profile = screen.get();
        TextView cameraLabel = profile.findViewById(R.id.profile_cameras_selected_label);
        // The seeded Weekend schedule starts with the single camera Living Room.
        assertTrue(await(() -> "Living Room".contentEquals(cameraLabel.getText())));

        // Adds an entry set to Wednesday; leaving the entry screen with back must grow the
        // profile's entries from one to two.
        profile.findViewById(R.id.profile_add_entry_button).performClick();
        ScheduleEntryActivity entry = Robolectric.buildActivity(ScheduleEntryActivity.class, StartApp.nextStarted(RuntimeEnvironment.getApplication())).setup().get();
        entry.findViewById(R.id.effective_day_wednesday_toggle_button).performClick();
        entry.onBackPressed();
        ListView entries = profile.findViewById(R.id.schedule_list);
        assertTrue(await(() -> entries.getAdapter().getCount() == 2));

        profile.findViewById(R.id.schedule_cameras_layout).performClick();
        // Takes the selector's intent straight from the profile's queue of started activities.
        Intent pick = Shadows.shadowOf(profile).getNextStartedActivity();
        StringSelectorActivity selector = Robolectric.buildActivity(StringSelectorActivity.class, pick).setup().get();
        ListView cameraList = selector.findViewById(R.id.basic_list_view);
        // Clicks both rows in order; the check below expects only Garage afterwards, so the click
        // on Living Room, picked before, must clear it.
        for (String camera : new String[] {"Living Room", "Garage"}) {
            View row = rowShowing(cameraList, camera);
            cameraList.performItemClick(row, cameraList.indexOfChild(row), 0);
        }
        selector.onBackPressed();
        // Robolectric does not return the selector's result by itself, so its result code and
        // intent are handed to the profile here.
        Shadows.shadowOf(profile).receiveResult(pick, Shadows.shadowOf(selector).getResultCode(), Shadows.shadowOf(selector).getResultIntent());
        assertEquals("Garage", cameraLabel.getText().toString());
        Shadows.shadowOf(profile).clickMenuItem(R.id.action_save_schedule);
        // Saving must finish the profile screen at once.
        assertTrue(profile.isFinishing());
        screen.pause().stop().destroy(); // as the finished screen leaves

        // Waits for the camera model to finish sending the change before refreshing, so the
        // refresh reads the saved schedule.
        assertTrue(await(() -> !Model.getInstance().getCameraModel().isProcessingChange()));
        Model.getInstance().refresh();
        assertTrue(await(() -> !Model.getInstance().isRefreshing()));
        // Reopens Weekend from the same list to check that the camera and both entries came back
        // after the refresh.
        ScheduleProfileActivity reopened = openSchedule(schedules, "Weekend").get();
        assertTrue(await(() -> "Garage".contentEquals(((TextView) reopened.findViewById(R.id.profile_cameras_selected_label)).getText())));
        assertEquals(2, ((ListView) reopened.findViewById(R.id.schedule_list)).getAdapter().getCount());
    }

    @Test
    public void pickedCamerasSurviveACameraRefresh() throws Exception {
        SchedulesActivity schedules = Robolectric.buildActivity(SchedulesActivity.class, tapDrawer(SideMenuCellType.SideMenuCellType_Schedules)).setup().get();
        ScheduleProfileActivity profile = openSchedule(schedules, "Weekend").get();
        TextView cameraLabel = profile.findViewById(R.id.profile_cameras_selected_label);
        assertTrue(await(() -> "Living Room".contentEquals(cameraLabel.getText())));

        // Picks cameras just as the test above, but leaves the change unsaved.
        profile.findViewById(R.id.schedule_cameras_layout).performClick();
        Intent pick = Shadows.shadowOf(profile).getNextStartedActivity();
        StringSelectorActivity selector = Robolectric.buildActivity(StringSelectorActivity.class, pick).setup().get();
        ListView cameraList = selector.findViewById(R.id.basic_list_view);
        for (String camera : new String[] {"Living Room", "Garage"}) {
            View row = rowShowing(cameraList, camera);
            cameraList.performItemClick(row, cameraList.indexOfChild(row), 0);
        }
        selector.onBackPressed();
        Shadows.shadowOf(profile).receiveResult(pick, Shadows.shadowOf(selector).getResultCode(), Shadows.shadowOf(selector).getResultIntent());
        assertEquals("Garage", cameraLabel.getText().toString());

        // Refreshes while the pick is unsaved; the label must still show Garage afterwards, not
        // the account's saved Living Room.
        Model.getInstance().refresh();
        assertTrue(await(() -> !Model.getInstance().isRefreshing()));
        assertEquals("Garage", cameraLabel.getText().toString());
    }

    /** The child of list that shows text somewhere in it. */
    private static View rowShowing(ViewGroup list, String text) {
        // Looks only at the list's direct children, so a row not laid out returns null; each
        // child's whole subtree is checked through texts with id 0.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i), 0).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void notificationEmailIsAddedThenDeleted() throws Exception {
        // Opens the notification email list from Settings and waits for the seeded address.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, tapDrawer(SideMenuCellType.SideMenuCellType_Settings)).setup().get();
        settings.findViewById(R.id.notification_emails_row).performClick();
        EditNotificationEmailsActivity emails = Robolectric.buildActivity(EditNotificationEmailsActivity.class, StartApp.nextStarted(RuntimeEnvironment.getApplication())).setup().get();
        ListView list = emails.findViewById(R.id.basic_list_view);
        assertTrue(await(() -> texts(list, 0).contains("alerts@example.com")));

        // The add menu item opens an AlertDialog whose view is the address field.
        Shadows.shadowOf(emails).clickMenuItem(R.id.action_add_notification_email);
        AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) Shadows.shadowOf(add).getView()).setText("night-watch@example.com");
        add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(await(() -> texts(list, 0).contains("night-watch@example.com")));

        // Marks the seeded address's row, deletes through the menu and confirms; only that address
        // may go.
        rowShowing(list, "alerts@example.com").findViewById(R.id.basic_checkbox).performClick();
        Shadows.shadowOf(emails).clickMenuItem(R.id.action_delete_notification_email);
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.okButton).performClick();
        assertTrue(await(() -> !texts(list, 0).contains("alerts@example.com")));
        assertTrue(texts(list, 0).contains("night-watch@example.com"));
    }

    @Test
    public void storageBufferSwitchIsSavedToTheAccount() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, tapDrawer(SideMenuCellType.SideMenuCellType_Settings)).setup().get();
        Switch buffer = settings.findViewById(R.id.storage_buffer_switch);
        // The seeded account starts with the buffer switch off.
        assertFalse(buffer.isChecked());
        buffer.performClick();
        // One click must reach the user model as the circular buffer setting.
        assertTrue(await(() -> Model.getInstance().getUserModel().getUser().getStorageBuffer() == Enums.StorageBuffer.CIRCULAR));

        Model.getInstance().refresh();
        assertTrue(await(() -> !Model.getInstance().isRefreshing()));
        // Built without an intent after the refresh, this screen shows the refreshed user, so a
        // checked switch means the setting was kept.
        SettingsActivity reloaded = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertTrue(((Switch) reloaded.findViewById(R.id.storage_buffer_switch)).isChecked());
    }

    @Test
    public void profileNameIsSavedToTheAccount() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, tapDrawer(SideMenuCellType.SideMenuCellType_Settings)).setup().get();
        settings.findViewById(R.id.edit_user_profile_row).performClick();
        EditUserProfileActivity edit = Robolectric.buildActivity(EditUserProfileActivity.class, StartApp.nextStarted(RuntimeEnvironment.getApplication())).setup().get();
        ((EditText) edit.findViewById(R.id.edit_user_profile_name_input)).setText("Dana Lee");
        Shadows.shadowOf(edit).clickMenuItem(R.id.action_save);
        // Waits until the user model holds the typed name.
        assertTrue(await(() -> "Dana Lee".equals(Model.getInstance().getUserModel().getUser().getName())));

        Model.getInstance().refresh();
        assertTrue(await(() -> !Model.getInstance().isRefreshing()));
        // A screen built after the refresh must show the saved name.
        EditUserProfileActivity reloaded = Robolectric.buildActivity(EditUserProfileActivity.class).setup().get();
        assertEquals("Dana Lee", ((EditText) reloaded.findViewById(R.id.edit_user_profile_name_input)).getText().toString());
    }

    @Test
    public void newPasswordWithoutConfirmationIsNotSaved() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, tapDrawer(SideMenuCellType.SideMenuCellType_Settings)).setup().get();
        settings.findViewById(R.id.edit_user_profile_row).performClick();
        EditUserProfileActivity edit = Robolectric.buildActivity(EditUserProfileActivity.class, StartApp.nextStarted(RuntimeEnvironment.getApplication())).setup().get();
        ((EditText) edit.findViewById(R.id.edit_user_profile_password_input)).setText("Night-Owl-Lantern-42");
        // Saving with only the new password filled must set the mismatch error on the confirm
        // field, and no profile change may be in progress.
        Shadows.shadowOf(edit).clickMenuItem(R.id.action_save);
        EditText confirm = edit.findViewById(R.id.edit_user_profile_confirm_password_input);
        assertEquals(edit.getString(R.string.error_fields_must_match), String.valueOf(confirm.getError()));
        assertFalse(Model.getInstance().getUserModel().isProcessingProfileChange());
    }

    /** Opens the camera group list from Settings, once it shows the seeded "Outdoor" group. */
    private CameraGroupListActivity openCameraGroups() throws Exception {
        // Opens Settings, then the camera group list, and waits for the seeded Outdoor group.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, tapDrawer(SideMenuCellType.SideMenuCellType_Settings)).setup().get();
        settings.findViewById(R.id.camera_labels_row).performClick();
        CameraGroupListActivity groups = Robolectric.buildActivity(CameraGroupListActivity.class, StartApp.nextStarted(RuntimeEnvironment.getApplication())).setup().get();
        assertTrue(await(() -> texts(groups.findViewById(R.id.recyclerview), 0).contains("Outdoor")));
        return groups;
    }

    /** Opens the list's add dialog and types the new group's name; sendGroup sends it. */
    private static Dialog typeNewGroup(CameraGroupListActivity groups, String name) {
        // The action bar's right button opens the add dialog; the looper is idled so the dialog
        // exists before it is read, and it is returned unsent so a test can change the server
        // first.
        groups.getActionBar().getCustomView().findViewById(R.id.right_button).performClick();
        ShadowLooper.idleMainLooper();
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.editText)).setText(name);
        return add;
    }

    /**
     * The first child of the button container is taken as the send button.
     */
    private static void sendGroup(Dialog add) {
        ((ViewGroup) add.findViewById(R.id.buttonContainer)).getChildAt(0).performClick();
    }

    /** Whether a dialog opened after the add dialog shows the add-failed alert. */
    private static boolean addFailedShownAfter(Dialog add) {
        // The latest dialog must differ from add, so the add dialog itself never counts, and any
        // text in that dialog's window must equal the add-failed description.
        String failed = RuntimeEnvironment.getApplication().getString(R.string.Error_Add_Description);
        return ShadowDialog.getLatestDialog() != add
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), 0).contains(failed);
    }

    @Test
    public void cameraGroupIsAddedToTheGroupList() throws Exception {
        CameraGroupListActivity groups = openCameraGroups();
        View list = groups.findViewById(R.id.recyclerview);
        // The first add must list Patio; a second add with the same name must bring the failure
        // alert.
        sendGroup(typeNewGroup(groups, "Patio"));
        assertTrue(await(() -> texts(list, 0).contains("Patio")));

        Dialog again = typeNewGroup(groups, "Patio"); // the cloud refuses a name in use
        sendGroup(again);
        assertTrue(await(() -> addFailedShownAfter(again)));
    }

    @Test
    public void cameraGroupThatCannotBeSentShowsTheAddFailedAlert() throws Exception {
        Dialog add = typeNewGroup(openCameraGroups(), "Patio");
        // Stopping the cloud between typing and sending makes the send fail.
        CloudStandIn.stop(); // the server cannot be reached
        sendGroup(add);
        assertTrue(await(() -> addFailedShownAfter(add)));
    }

    @Test
    public void nasDeviceIsAddedThenDeleted() throws Exception {
        NasListSettingsActivity nas = Robolectric.buildActivity(NasListSettingsActivity.class, tapDrawer(SideMenuCellType.SideMenuCellType_EdgeStorage)).setup().get();
        View root = nas.getWindow().getDecorView();
        // The NAS list loads asynchronously; the seeded Home NAS marks it ready.
        assertTrue(await(() -> texts(root, 0).contains("Home NAS")));

        addNas(nas, "Office NAS", "192.168.2.20");
        addNas(nas, "Lab NAS", "10.0.0.20"); // parts of one or two digits

        ListView list = nas.findViewById(R.id.nas_list);
        View home = rowShowing(list, "Home NAS");
        // Calls the long-click listener directly on the Home NAS row; it asks for confirmation,
        // accepted with okButton.
        list.getOnItemLongClickListener().onItemLongClick(list, home, list.indexOfChild(home), 0);
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.okButton).performClick();
        assertTrue(await(() -> !texts(root, 0).contains("Home NAS")));
        // Only the long-pressed NAS may go; an added one stays.
        assertTrue(texts(root, 0).contains("Office NAS"));
    }

    @Test
    public void edgeStorageRowOpensOneNasList() throws Exception {
        // One tap must start the NAS list and nothing else, so no further started activity may
        // remain queued.
        Intent opened = tapDrawer(SideMenuCellType.SideMenuCellType_EdgeStorage);
        assertEquals(NasListSettingsActivity.class.getName(), opened.getComponent().getClassName());
        assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Adds a NAS through the list's add dialog and waits until the list shows it. */
    private static void addNas(NasListSettingsActivity nas, String name, String host) throws Exception {
        // The add menu item opens the dialog, and the looper is idled so it exists before its
        // fields are read.
        Shadows.shadowOf(nas).clickMenuItem(R.id.action_add_nas);
        ShadowLooper.idleMainLooper();
        List<View> fields = new ArrayList<>();
        views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), fields);
        // Values are handed out in layout order: the first EditText gets the name, the second the
        // host, then the three fixed strings; remove(0) on an empty list throws, so a dialog with
        // more than five fields fails the test.
        List<String> values = new ArrayList<>(List.of(name, host, "video", "camera", "secret"));
        for (View field : fields) {
            if (field instanceof EditText) {
                ((EditText) field).setText(values.remove(0));
            }
        }
        // The last Button or EditText in layout order is clicked as the confirm button.
        fields.get(fields.size() - 1).performClick();
        // Adding is done once the screen shows the new name.
        assertTrue(await(() -> texts(nas.getWindow().getDecorView(), 0).contains(name)));
    }

    /** The EditTexts and Buttons under view, in order. */
    private static void views(View view, List<View> found) {
        // Buttons and EditTexts are leaves here, so their children are not searched; a Switch or
        // CheckBox counts as a Button, since both extend it.
        if (view instanceof EditText || view instanceof android.widget.Button) {
            found.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }
}
