/*
 * Robolectric tests of the app-wide jobs, each starting from a signed-in grid that signIn stores
 * in the shared app and cameras fields and that stop tears down after every test. Robolectric only
 * records the screens the app asks to start, so each test reads that queue through
 * StartApp.nextStarted or startedNext and builds the next activity by hand with the recorded
 * intent. Tests that depend on the main looper idle it after each tap or broadcast so the posted
 * work runs before the assertions. The network test adds its refresh listener to the Model
 * singleton only around the tap it measures.
 */
package com.fenvotor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.fenvotor.android.StartApp.await;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvotor.android.controller.activity.LaunchActivity;
import com.fenvotor.android.controller.activity.MainAppBaseActivity.SideMenuCellType;
import com.fenvotor.android.controller.activity.about.AboutActivity;
import com.fenvotor.android.controller.activity.camera.CamerasActivity;
import com.fenvotor.android.controller.activity.timeline.TimelineActivity;
import com.fenvotor.android.lib.Feedback;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.Model;
import com.fenvotor.android.notification.MyFirebaseMessagingServicee;
import com.fenvotor.android.utilities.CCReviewAppUtil;
import com.fenvotor.android.utilities.CCUserDefaults;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.cloud.CloudStandIn;

/** The app-wide jobs: rating and feedback, About, push alerts, auto-start and network loss, after signing in, against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {

    /**
     * Hashes of the demo account's cameras, used to check that each one has a stream started after
     * the app comes back to the foreground.
     */
    private static final String[] DEMO_CAMERAS = {"c1a0f3e2b4d5", "c2b1e4f3c5a6", "c3c2d5a4b6e7", "c4d3c6b5a7f8"};

    private Application app;
    private CamerasActivity cameras;

    @Before
    public void signIn() throws Exception {
        // The cloud server is started before StartApp.signedInCameras, which signs in and returns
        // the grid used by the drawer tests.
        CloudStandIn.start();
        app = RuntimeEnvironment.getApplication();
        cameras = StartApp.signedInCameras();
    }

    @After
    public void stop() throws Exception {
        StartApp.stop();
    }

    @Test
    public void rateDialogNoThanksSendsFeedback() throws Exception {
        // With the counter at 1, the refresh on the next line is the one expected to bring up the
        // rating prompt.
        CCUserDefaults.INSTANCE.setObjectForKey(CCReviewAppUtil.SHOW_RATE_ALERT_COUNT_KEY, 1); // as 29 earlier refreshes leave it
        Model.getInstance().refresh();
        // The expected title is the rate format filled with the app's name, and the wait below
        // matches the latest dialog's title against it.
        String prompt = app.getString(R.string.label_rate_service_provider_format, "Hosted Cloud Video");
        assertTrue(await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && prompt.contentEquals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText())));
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.buttonContainer)).getChildAt(1).performClick(); // No thanks

        // Tapping No thanks starts Feedback, which Robolectric records but does not open, so it is
        // built from the recorded intent.
        Intent next = StartApp.nextStarted(app);
        assertEquals(Feedback.class.getName(), next.getComponent().getClassName());
        Feedback feedback = Robolectric.buildActivity(Feedback.class, next).setup().get();
        ((EditText) feedback.findViewById(R.id.feedback_feedbackinput)).setText("The grid loads quickly.");
        feedback.findViewById(R.id.send_button).performClick();
        // Sending finishes the screen, and the typed text must then end the last mail that
        // CloudStandIn received for the support address.
        assertTrue(await(feedback::isFinishing));
        assertTrue(CloudStandIn.lastMail("support@example.com").endsWith("The grid loads quickly."));
    }

    @Test
    public void aboutShowsNameAndVersion() throws Exception {
        // The About row is looked up by its cell type, so the test does not depend on the drawer's
        // order.
        int row = cameras.sideMenuList.getPositionForType(SideMenuCellType.SideMenuCellType_About);
        ((ListView) cameras.findViewById(R.id.navList)).performItemClick(null, row, row);
        Intent next = StartApp.nextStarted(app);
        assertEquals(AboutActivity.class.getName(), next.getComponent().getClassName());
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, next).setup().get();
        assertEquals("Hosted Cloud Video", ((TextView) about.findViewById(R.id.about_app_name)).getText().toString());
        // The version label only has to begin with the build's version name, so any text after it
        // is allowed.
        assertTrue(((TextView) about.findViewById(R.id.about_version)).getText().toString().startsWith(BuildConfig.VERSION_NAME));
    }

    @Test
    public void pushAlertTapOpensTheCamerasTimeline() throws Exception {
        // onMessageReceived is called directly on the main thread with the data map that Firebase
        // would deliver.
        MyFirebaseMessagingServicee messaging = Robolectric.setupService(MyFirebaseMessagingServicee.class);
        messaging.onMessageReceived(new RemoteMessage.Builder("alerts@push").addData("hash", "c2b1e4f3c5a6")
                .addData("message", "Motion").addData("messageLong", "Motion at Garage").addData("type", "motion").build());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is read back under UNKNOWN_NOTIFICATION_ID, and its text must be the
        // push's messageLong.
        Notification alert = Shadows.shadowOf(notifications).getNotification(MyFirebaseMessagingServicee.UNKNOWN_NOTIFICATION_ID);
        assertEquals("Motion at Garage", alert.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The saved intent is what a tap on the notification would send: LaunchActivity, which
        // starts the grid, which in turn starts the timeline for the pushed hash.
        Intent tapped = Shadows.shadowOf(alert.contentIntent).getSavedIntent();
        assertEquals(LaunchActivity.class.getName(), tapped.getComponent().getClassName());
        Robolectric.buildActivity(LaunchActivity.class, tapped).setup();
        Intent next = StartApp.nextStarted(app);
        assertEquals(CamerasActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<CamerasActivity> grid = StartApp.track(Robolectric.buildActivity(CamerasActivity.class, next).setup());
        // startedNext stops running the grid's tasks as soon as the timeline is started, so the
        // grid can be paused before any later task reaches it.
        Intent timeline = startedNext();
        assertEquals(TimelineActivity.class.getName(), timeline.getComponent().getClassName());
        assertEquals("c2b1e4f3c5a6", timeline.getStringExtra(app.getString(R.string.key_camera_hash)));
        grid.pause().stop(); // as Android pauses the grid once it opens the timeline (a later refresh's end would have it reload the cameras)
        TimelineActivity watching = StartApp.show(TimelineActivity.class, timeline);
        // The timeline's action bar title becomes the camera's name, Garage for this hash, once
        // the camera is known.
        assertTrue(await(() -> watching.getActionBar().getTitle() != null && "Garage".contentEquals(watching.getActionBar().getTitle())));
    }

    @Test
    public void pushAlertWhosePictureCannotBeLoadedShowsItsText() throws Exception {
        MyFirebaseMessagingServicee messaging = Robolectric.setupService(MyFirebaseMessagingServicee.class);
        // An image push whose URL serves no picture, so the notification has to fall back to its
        // text.
        RemoteMessage push = new RemoteMessage.Builder("alerts@push").addData("hash", "c2b1e4f3c5a6")
                .addData("messageLong", "Motion at Garage").addData("type", "image").addData("url", "http://127.0.0.1:9/event.jpg").build();
        Thread delivery = new Thread(() -> messaging.onMessageReceived(push)); // off the main thread, as Firebase delivers it
        delivery.start();
        // The notification is read only after the delivery thread has ended, because it is posted
        // from that thread.
        assertTrue(await(() -> !delivery.isAlive()));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification alert = Shadows.shadowOf(notifications).getNotification(MyFirebaseMessagingServicee.UNKNOWN_NOTIFICATION_ID);
        assertEquals("Motion at Garage", alert.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    /** Runs the app's work task by task until it starts another screen, or 30 s pass, so that no later task reaches the screen that started it before the test pauses that screen. */
    private Intent startedNext() throws InterruptedException {
        // The loop drains the main looper one task at a time and checks for a started activity
        // after each task. When the looper is idle, it sleeps 50 ms so that background threads can
        // post more work, and it gives up with null after 30 s.
        ShadowLooper looper = Shadows.shadowOf(Looper.getMainLooper());
        for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            while (!looper.isIdle()) {
                looper.runOneTask();
                Intent next = Shadows.shadowOf(app).getNextStartedActivity();
                if (next != null) {
                    return next;
                }
            }
        }
        return null;
    }

    @Test
    public void returningToForegroundStartsCameraStreams() throws Exception {
        // A second grid is built here so that its own pause and resume can be driven, and the test
        // waits for its first refresh to end.
        ActivityController<CamerasActivity> screen = StartApp.track(Robolectric.buildActivity(CamerasActivity.class).setup());
        assertTrue(await(() -> !Model.getInstance().isRefreshing()));
        // Before the user leaves, the first camera has no stream, so the stream checks below can
        // only pass because of the return.
        assertNull(CloudStandIn.streamStarted(DEMO_CAMERAS[0]));

        screen.pause().windowFocusChanged(false).stop(); // the user leaves the app
        screen.restart().resume().windowFocusChanged(true); // and comes back
        // Every demo camera must get an RTSP stream after the return, and each failing assertion
        // is labelled with its hash.
        for (String camera : DEMO_CAMERAS) {
            assertTrue(camera, await(() -> "RTSP".equals(CloudStandIn.streamStarted(camera))));
        }
    }

    @Test
    public void networkLossAlertRetriesTheRefresh() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = connectivity.getActiveNetworkInfo();
        // Marking the active network as disconnected and broadcasting CONNECTIVITY_ACTION makes
        // the app's receiver show the connection_failed alert once the looper runs.
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals(app.getString(R.string.connection_failed), Shadows.shadowOf(alert).getTitle().toString());

        // The connected network is restored before the retry, so the refresh that the retry starts
        // can reach the cloud.
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(connected);
        // A one-element array, because the anonymous listener can only change a captured variable
        // through an object it holds.
        int[] refreshes = {0};
        Model.RefreshListener counter = new Model.RefreshListener() {
            public void onRefreshStart() {
                refreshes[0]++;
            }

            public void onRefreshStateUpdated(Model.SubModel subModel) {
            }

            public void onRefreshFinish() {
            }
        };
        // The listener is attached only around the retry tap, so it counts just the refreshes that
        // the tap starts. It is removed before the assertions so it does not remain on the Model
        // singleton after the test.
        Model.getInstance().addRefreshListener(counter);
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Model.getInstance().removeRefreshListener(counter);
        // At least one refresh has started, and the alert has closed.
        assertTrue(refreshes[0] > 0);
        assertFalse(alert.isShowing());
    }
}
