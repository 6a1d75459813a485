package com.fenvotor.android;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import android.widget.EditText;

import com.fenvotor.android.controller.activity.LaunchActivity;
import com.fenvotor.android.controller.activity.camera.CamerasActivity;
import com.fenvotor.android.controller.activity.welcome.LoginActivity;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.controller.activity.welcome.WelcomeActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.cloud.CloudStandIn;

/** The account jobs (J1), from the screens the app opens, against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @BeforeClass
    public static void standIn() throws Exception {
        CloudStandIn.start();
    }

    /** Robolectric makes a new application for each test in one JVM; Koin's context is global. */
    @After
    public void stopKoin() {
        org.koin.core.context.GlobalContext.INSTANCE.stop();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void signingInOpensCameras() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_username)).setText("demo");
        ((EditText) login.findViewById(R.id.login_password)).setText("Camera-Demo-2024");
        login.findViewById(R.id.sign_in_button).performClick();
        Intent next = StartApp.nextStarted(app());
        assertEquals(CamerasActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void openingWithoutSessionShowsWelcome() throws Exception {
        Robolectric.buildActivity(LaunchActivity.class).setup();
        Intent next = StartApp.nextStarted(app());
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
    }
}
