package com.fenvotor.android;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.fenvotor.android.Managers.Camera.upgrade_center_manager.UpgradeCenterManager;
import com.fenvotor.android.controller.activity.camera.CamerasActivity;
import com.fenvotor.android.controller.activity.welcome.LoginActivity;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.Model;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import standin.camera.CameraStandIn;
import standin.cloud.CloudStandIn;

/**
 * The start: runs the cloud and camera stand-ins, launches the manifest's launcher activity under Robolectric,
 * follows each activity that it starts, and prints each screen's class and view tree.
 * Run with: mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        CloudStandIn.start();
        CameraStandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        for (int screens = 0; intent != null && screens < 8; screens++) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            intent = nextStarted(app);
            System.out.println("screen: " + type.getName() + (activity.isFinishing() ? " (finished)" : ""));
            dump(activity.findViewById(android.R.id.content), "  ");
        }
    }

    /** Lets the screen's work (and its calls to the stand-in) run until it starts another activity, or 30 s pass. */
    static Intent nextStarted(Application app) throws InterruptedException {
        Intent[] next = new Intent[1];
        await(() -> (next[0] = Shadows.shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Lets the app's work and its calls to the stand-in run until the condition holds, or 30 s pass (AsyncTask's serial executor outlives each test).
     * The app's clock moves with the real time that passes, so that its delayed posts (and Picasso's deliveries) come due as on a device.
     */
    static boolean await(BooleanSupplier condition) throws InterruptedException {
        return await(condition, 30_000);
    }

    /** As await, until the condition holds or the given milliseconds pass. */
    static boolean await(BooleanSupplier condition, long millis) throws InterruptedException {
        long last = System.currentTimeMillis();
        for (long end = last + millis; System.currentTimeMillis() < end; Thread.sleep(50)) {
            long now = System.currentTimeMillis();
            ShadowLooper.idleMainLooper(now - last, TimeUnit.MILLISECONDS);
            last = now;
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    /** Signs in through the app's LoginActivity, as a user types it. */
    static LoginActivity login(String username, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.login_username)).setText(username);
        ((TextView) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.sign_in_button).performClick();
        return login;
    }

    /** Signs in as demo and opens the camera grid that the app starts, once the model's refresh is done. */
    static CamerasActivity signedInCameras() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        login("demo", "Camera-Demo-2024");
        Intent next = nextStarted(app);
        assertEquals(CamerasActivity.class.getName(), next.getComponent().getClassName());
        CamerasActivity cameras = show(CamerasActivity.class, next);
        Shadows.shadowOf(app).clearNextStartedActivities(); // the notification permission request
        assertTrue(await(() -> !Model.getInstance().isRefreshing()));
        return cameras;
    }

    /** The screens opened by show(), left at the end of the test as a user leaves them. */
    private static final List<ActivityController<?>> shown = new ArrayList<>();

    /** Opens a screen that is left at the end of the test (a timeline's live timer, or a grid's listeners on the model, would go on into the next tests). */
    static <T extends Activity> T show(Class<T> type, Intent intent) {
        return track(Robolectric.buildActivity(type, intent).setup()).get();
    }

    /** A screen that the test opened itself, left at its end as show()'s are. */
    static <T extends Activity> ActivityController<T> track(ActivityController<T> screen) {
        shown.add(screen);
        return screen;
    }

    /** Leaves the screens that show() opened, lets the model's refresh settle (the model outlives each test's application), then stops Koin and the stand-ins. */
    static void stop() throws Exception {
        try {
            for (ActivityController<?> screen : shown) {
                Lifecycle.State state = ((LifecycleOwner) screen.get()).getLifecycle().getCurrentState();
                if (state.isAtLeast(Lifecycle.State.RESUMED)) {
                    screen.pause();
                }
                if (state.isAtLeast(Lifecycle.State.STARTED)) {
                    screen.stop();
                }
                if (state != Lifecycle.State.DESTROYED) {
                    screen.destroy();
                }
            }
            shown.clear();
            await(() -> !Model.getInstance().isRefreshing());
            // as in a new app process: a scan left waiting on a delayed post (which the test's end drops) stays "scanning" for
            // good and no later scan starts; its work is cancelled as the app's sign-out does
            UpgradeCenterManager.getInstance().cleanup();
            UpgradeCenterManager.instance = null;
        } finally { // also after a failed test, so that the next one starts afresh
            org.koin.core.context.GlobalContext.INSTANCE.stop();
            CloudStandIn.stop();
            CameraStandIn.stop();
        }
    }

    static void dump(View view, String indent) {
        String id = view.getId() > 0 && view.getId() >>> 24 != 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView && ((TextView) view).getText().length() > 0 ? " \"" + ((TextView) view).getText() + "\"" : "";
        String shown = view.getVisibility() == View.VISIBLE ? "" : view.getVisibility() == View.GONE ? " (gone)" : " (invisible)";
        System.out.println(indent + view.getClass().getSimpleName() + id + text + shown);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                dump(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
