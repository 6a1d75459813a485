/*
 * Robolectric tests that drive the app's account flows through its real screens against
 * CloudStandIn: launch routing, sign-in with and without a one-time code, registration and terms,
 * username recovery, password reset, sign-out, the plan screen, account deletion and forced
 * sign-out. Each test fills fields, taps buttons, then asks StartApp.nextStarted which screen the
 * app started and compares its class name. Server work finishes off the test thread, so results
 * that depend on it are polled with StartApp.await rather than read at once. CloudStandIn is
 * restarted before every test and StartApp is stopped after it, so no test depends on another's
 * order.
 */
package com.fenvotor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.fenvotor.android.StartApp.await;
import static com.fenvotor.android.StartApp.login;
import static com.fenvotor.android.StartApp.signedInCameras;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvotor.android.controller.activity.LaunchActivity;
import com.fenvotor.android.controller.activity.MainAppBaseActivity;
import com.fenvotor.android.controller.activity.camera.CamerasActivity;
import com.fenvotor.android.controller.activity.settings.SettingsActivity;
import com.fenvotor.android.controller.activity.settings.management.PlanActivity;
import com.fenvotor.android.controller.activity.welcome.LoginActivity;
import com.fenvotor.android.controller.activity.welcome.PasswordResetActivity;
import com.fenvotor.android.controller.activity.welcome.UserRegistrationActivity;
import com.fenvotor.android.controller.activity.welcome.UsernameRecoveryActivity;
import com.fenvotor.android.controller.activity.welcome.WelcomeActivity;
import com.fenvotor.android.data.IdentityManager;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.Model;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.cloud.CloudStandIn;

/** The account jobs, from the screens the app opens, against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Address of the seeded "demo" account; the recovery and reset tests read mail sent to it
     * through CloudStandIn.lastMail.
     */
    private static final String DEMO_EMAIL = "demo@example.com";

    /** Each test begins with the stand-in's seeded state. */
    @Before
    public void standIn() throws Exception {
        // Restarting before every test matters because tests change accounts: one deletes "demo",
        // another changes its password, and others then sign in as "demo" with the seeded
        // password.
        CloudStandIn.start();
    }

    /** Robolectric makes a new application for each test in one JVM; Koin's context is global. */
    @After
    public void stop() throws Exception {
        StartApp.stop();
    }

    private static Application app() {
        // Fetched on every call and not kept in a field, since each test gets a new application.
        return RuntimeEnvironment.getApplication();
    }

    private static String text(int id) {
        // Expected texts come from the app's own string resources, so the assertions follow any
        // change to their wording.
        return app().getString(id);
    }

    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    private static CharSequence error(Activity screen, int id) {
        // Null until the screen marks the field invalid, which is why tests await a non-null error
        // after asynchronous checks.
        return ((TextView) screen.findViewById(id)).getError();
    }

    /** Whether the latest dialog shows the text. */
    private static boolean dialogShows(String text) {
        // ShadowDialog gives the most recently created dialog, or null if none was made in this
        // test; the isShowing check keeps a dismissed dialog from counting.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && shows(dialog.getWindow().getDecorView(), text);
    }

    private static boolean shows(View view, String text) {
        // Depth-first search of the view tree; contentEquals compares characters, so styled or
        // spannable text still matches a plain string.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The app started screen; the camera grid is then shown, as on a device (the refresh that signing in starts ends there). */
    private static void assertOpens(Class<? extends Activity> screen, Intent started) {
        assertNotNull("no screen was started", started);
        // Only the started intent's class name is compared; screens other than the camera grid are
        // not created here.
        assertEquals(screen.getName(), started.getComponent().getClassName());
        if (screen == CamerasActivity.class) {
            StartApp.show(CamerasActivity.class, started);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void openingWithoutSessionShowsWelcome() throws Exception {
        // Nothing is signed in yet, so launching has no stored session to resume.
        Robolectric.buildActivity(LaunchActivity.class).setup();
        assertOpens(WelcomeActivity.class, StartApp.nextStarted(app()));
    }

    @Test
    public void openingWithSessionResumesCameras() throws Exception {
        login("demo", "Camera-Demo-2024");
        // Takes the start caused by signing in, so the relaunch below is checked against its own
        // start and not this one.
        assertOpens(CamerasActivity.class, StartApp.nextStarted(app()));
        Robolectric.buildActivity(LaunchActivity.class).setup();
        assertOpens(CamerasActivity.class, StartApp.nextStarted(app()));
    }

    /** The user-id call fails (the cloud is out of reach): the start still leaves for the camera grid. */
    @Test
    public void openingWithSessionLeavesLaunchWhenUserIdCallFails() throws Exception {
        login("demo", "Camera-Demo-2024");
        assertNotNull(StartApp.nextStarted(app()));
        // With the server stopped, the user-id call LaunchActivity makes cannot succeed.
        CloudStandIn.stop();
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Intent next = StartApp.nextStarted(app());
        assertNotNull("no screen was started", next);
        assertEquals(CamerasActivity.class.getName(), next.getComponent().getClassName());
        // The launch screen must finish itself, not stay behind the grid.
        assertTrue(launch.isFinishing());
    }

    /** A signed-in settings link opens Settings, and not the camera grid as well. */
    @Test
    public void settingsLinkWithSessionOpensOnlySettings() throws Exception {
        login("demo", "Camera-Demo-2024");
        assertNotNull(StartApp.nextStarted(app()));
        Robolectric.buildActivity(LaunchActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("fenvotor://settings"))).setup();
        Intent next = StartApp.nextStarted(app());
        assertNotNull("no screen was started", next);
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        // Waits up to 3000 ms for any further start; await returning false means none came.
        // peekNextStartedActivity looks without removing, so nothing else is disturbed.
        assertFalse(await(() -> Shadows.shadowOf(app()).peekNextStartedActivity() != null, 3_000));
    }

    @Test
    public void signingInOpensCameras() throws Exception {
        login("demo", "Camera-Demo-2024");
        assertOpens(CamerasActivity.class, StartApp.nextStarted(app()));
    }

    @Test
    public void signingInWithOneTimeCodeOpensCameras() throws Exception {
        // The "mfa-demo" account needs a one-time code; the first attempt, made without one, must
        // show the code field with the REQUIRES_MFA error.
        LoginActivity login = login("mfa-demo", "Camera-Mfa-2024");
        assertTrue(await(() -> error(login, R.id.login_MFA) != null));
        assertEquals(text(R.string.REQUIRES_MFA), error(login, R.id.login_MFA).toString());
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_MFA).getVisibility());

        // CloudStandIn hands out the code the server expects for this user; the same login screen
        // then submits again.
        type(login, R.id.login_MFA, CloudStandIn.oneTimeCode("mfa-demo"));
        login.findViewById(R.id.sign_in_button).performClick();
        assertOpens(CamerasActivity.class, StartApp.nextStarted(app()));
    }

    @Test
    public void signingInRefusesWrongAndEmptyFields() throws Exception {
        LoginActivity wrong = login("demo", "not-the-password");
        // The wrong password is refused by the server, so the error arrives later and is awaited.
        assertTrue(await(() -> error(wrong, R.id.login_username) != null));
        assertEquals(text(R.string.LOGIN_INVALID), error(wrong, R.id.login_username).toString());

        LoginActivity empty = login("demo", "");
        // No await here: an empty field is refused on the screen before any call is made, so the
        // error is already set.
        assertEquals(text(R.string.error_field_required), error(empty, R.id.login_password).toString());
    }

    private static UserRegistrationActivity register(String username, String password, String password2) throws InterruptedException {
        UserRegistrationActivity form = Robolectric.buildActivity(UserRegistrationActivity.class).setup().get();
        type(form, R.id.user_registration_name, "Rita Newcomer");
        type(form, R.id.user_registration_username, username);
        type(form, R.id.user_registration_email, username + "@mail.example");
        type(form, R.id.user_registration_email2, username + "@mail.example");
        type(form, R.id.user_registration_password, password);
        // The strength meter's verdict must be in before the click, or the check on submit would
        // see no verdict yet.
        assertTrue(await(() -> form.latestResult != null)); // the strength meter's verdict
        type(form, R.id.user_registration_password2, password2);
        form.findViewById(R.id.register_button).performClick();
        return form;
    }

    @Test
    public void registeringAgreesToTermsAndOpensCameras() throws Exception {
        register("newcomer", "Quiet-Harbour-7731", "Quiet-Harbour-7731");
        // Tapping Register shows the terms dialog first; the account is only created after
        // agreeing (see the used-username case below).
        AlertDialog terms = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialogShows(text(R.string.title_user_registration_terms_of_use)));
        terms.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent next = StartApp.nextStarted(app());
        assertOpens(CamerasActivity.class, next);
    }

    /** An account whose terms are not yet agreed to (as the stand-in keeps a new one) is asked to agree before the grid opens. */
    @Test
    public void signingInBeforeAgreeingToTermsAsksToAgreeFirst() throws Exception {
        // Registers and agrees once so that the account exists; the grid start from that is
        // consumed next.
        register("newcomer", "Quiet-Harbour-7731", "Quiet-Harbour-7731");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(CamerasActivity.class.getName(), StartApp.nextStarted(app()).getComponent().getClassName());

        // Signing in again must bring the terms dialog back before the grid opens; this dialog has
        // its own layout, so Agree is found as the first child of its button container.
        login("newcomer", "Quiet-Harbour-7731");
        assertTrue(await(() -> dialogShows(text(R.string.title_user_registration_terms_of_use))));
        Dialog terms = ShadowDialog.getLatestDialog();
        ((ViewGroup) terms.findViewById(R.id.buttonContainer)).getChildAt(0).performClick(); // Agree
        assertOpens(CamerasActivity.class, StartApp.nextStarted(app()));
    }

    @Test
    public void registeringRefusesShortWeakOrMismatchedPasswordsAndUsedUsername() throws Exception {
        UserRegistrationActivity short_ = register("newcomer2", "short1", "short1");
        // "short1" fails the minimum length check before any other rule.
        assertEquals(text(R.string.minPasswordSizeNotMet), error(short_, R.id.user_registration_password).toString());

        UserRegistrationActivity weak = register("newcomer2", "harbour1234", "harbour1234");
        // "harbour1234" is long enough but refused by the strength rule; the null latest dialog
        // shows that neither this attempt nor the short one reached the terms dialog.
        assertEquals("Mix upper and lower case letters, digits and symbols", error(weak, R.id.user_registration_password).toString());
        assertEquals(null, ShadowDialog.getLatestDialog());

        UserRegistrationActivity mismatched = register("newcomer2", "Quiet-Harbour-7731", "Quiet-Harbour-7732");
        // The two passwords differ only in the last digit, which is enough for the match check.
        assertEquals(text(R.string.error_fields_must_match), error(mismatched, R.id.user_registration_password2).toString());

        // "demo" is already taken; that is found only after agreeing to the terms, when the server
        // refuses and a failure dialog appears.
        register("demo", "Quiet-Harbour-7731", "Quiet-Harbour-7731");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(await(() -> dialogShows(text(R.string.title_user_registration_failed))));
    }

    @Test
    public void recoveringUsernameMailsItAndReturnsToLogin() throws Exception {
        UsernameRecoveryActivity recovery = Robolectric.buildActivity(UsernameRecoveryActivity.class).setup().get();
        // An address no account uses gets the not-registered dialog and stays on the screen.
        type(recovery, R.id.username_recovery_input, "nobody@mail.example");
        recovery.findViewById(R.id.username_recovery_submit_button).performClick();
        assertTrue(await(() -> dialogShows(text(R.string.username_recovery_not_registered))));

        // The seeded address succeeds: the app returns to login and the mail sent there names the
        // username "demo".
        type(recovery, R.id.username_recovery_input, DEMO_EMAIL);
        recovery.findViewById(R.id.username_recovery_submit_button).performClick();
        assertOpens(LoginActivity.class, StartApp.nextStarted(app()));
        assertTrue(CloudStandIn.lastMail(DEMO_EMAIL).contains("demo"));
    }

    @Test
    public void resettingPasswordTakesThreeSteps() throws Exception {
        PasswordResetActivity reset = Robolectric.buildActivity(PasswordResetActivity.class).setup().get();
        type(reset, R.id.password_reset_email_input, DEMO_EMAIL);
        reset.findViewById(R.id.password_reset_submit_button).performClick();
        // Step one: a known address shows the code step.
        assertTrue(await(() -> reset.findViewById(R.id.password_reset_confirm_layout).getVisibility() == View.VISIBLE));
        String mail = CloudStandIn.lastMail(DEMO_EMAIL);
        // The code is taken as the run of non-space characters after the first "is " in the mail
        // text.
        Matcher code = Pattern.compile("is (\\S+)").matcher(mail);
        assertTrue(mail, code.find());

        type(reset, R.id.password_reset_confirm_username_input, "demo");
        // A wrong code must raise a dialog; it is dismissed so later dialog checks do not see it.
        type(reset, R.id.password_reset_confirm_verification_code_input, "wrong-code");
        reset.findViewById(R.id.password_reset_submit_button).performClick();
        assertTrue(await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        ShadowDialog.getLatestDialog().dismiss();

        // Step two, with the mailed code, opens the set-password step.
        type(reset, R.id.password_reset_confirm_verification_code_input, code.group(1));
        reset.findViewById(R.id.password_reset_submit_button).performClick();
        assertTrue(await(() -> reset.findViewById(R.id.password_reset_set_layout).getVisibility() == View.VISIBLE));

        type(reset, R.id.password_reset_set_password_input, "Lantern-Orchard-5182");
        // Runs pending main-thread work from typing the new password before the confirmation is
        // typed.
        ShadowLooper.idleMainLooper();
        // Step three first refuses a confirmation that differs by one digit (5182 against 5183).
        type(reset, R.id.password_reset_set_confirm_password_input, "Lantern-Orchard-5183");
        reset.findViewById(R.id.password_reset_submit_button).performClick();
        assertEquals(text(R.string.error_fields_must_match), error(reset, R.id.password_reset_set_confirm_password_input).toString());

        type(reset, R.id.password_reset_set_confirm_password_input, "Lantern-Orchard-5182");
        reset.findViewById(R.id.password_reset_submit_button).performClick();
        assertOpens(LoginActivity.class, StartApp.nextStarted(app()));
        // Signing in with the new password proves the reset reached the server.
        login("demo", "Lantern-Orchard-5182");
        assertOpens(CamerasActivity.class, StartApp.nextStarted(app()));
    }

    @Test
    public void passwordResetLinkOpensTheCodeStep() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("fenvotor://password-reset?layout=confirm&token=84120"));
        // The link carries layout=confirm and a token; LaunchActivity must route it to the reset
        // screen.
        Robolectric.buildActivity(LaunchActivity.class, link).setup();
        Intent next = StartApp.nextStarted(app());
        assertOpens(PasswordResetActivity.class, next);
        // Building the reset screen from the same intent must open straight at the code step with
        // the token already in the code field.
        PasswordResetActivity reset = Robolectric.buildActivity(PasswordResetActivity.class, next).setup().get();
        assertEquals(View.VISIBLE, reset.findViewById(R.id.password_reset_confirm_layout).getVisibility());
        assertEquals("84120", ((TextView) reset.findViewById(R.id.password_reset_confirm_verification_code_input)).getText().toString());
    }

    @Test
    public void signingOutFromDrawerShowsWelcome() throws Exception {
        CamerasActivity cameras = signedInCameras();
        // The sign-out row is found by its cell type, not a fixed position, so reordering the
        // drawer does not break the test.
        int row = cameras.sideMenuList.getPositionForType(MainAppBaseActivity.SideMenuCellType.SideMenuCellType_Signout);
        android.widget.ListView drawer = cameras.findViewById(R.id.navList);
        drawer.performItemClick(null, row, row);
        assertOpens(WelcomeActivity.class, StartApp.nextStarted(app()));
        // Signing out must also clear the stored access token, not just change screens.
        assertEquals(null, IdentityManager.getAccessToken(app()));
    }

    private static PlanActivity plan() throws Exception {
        signedInCameras();
        // Waits for the refresh started by signing in to finish, so the plan screen reads loaded
        // account data.
        assertTrue(await(() -> !Model.getInstance().isRefreshing()));
        return Robolectric.buildActivity(PlanActivity.class).setup().get();
    }

    private static String shown(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void planShowsRetentionAndCameraLimit() throws Exception {
        PlanActivity plan = plan();
        // The seeded plan gives 7-day retention and a 10-camera limit; both texts are filled in
        // later, so they are awaited.
        assertTrue(await(() -> shown(plan, R.id.currentPlanText).equals(". 7 Day")));
        assertTrue(await(() -> shown(plan, R.id.cameraLimitText).equals(". Camera Limit: 10")));
    }

    @Test
    public void deletingAccountSignsOutForGood() throws Exception {
        PlanActivity plan = plan();
        plan.findViewById(R.id.deleteAccountButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertOpens(WelcomeActivity.class, StartApp.nextStarted(app()));
        // Relaunching goes to Welcome, so no session survived the deletion.
        Robolectric.buildActivity(LaunchActivity.class).setup();
        assertOpens(WelcomeActivity.class, StartApp.nextStarted(app()));

        // The old credentials now fail with a username error, since the account is gone on the
        // server.
        LoginActivity login = login("demo", "Camera-Demo-2024");
        assertTrue(await(() -> error(login, R.id.login_username) != null));
    }

    /** A token the server no longer knows: the first refused call signs out with the forced sign-out message. */
    @Test
    public void refusedTokenSignsOutWithForcedMessage() throws Exception {
        signedInCameras();
        // Replaces the saved token with one the server does not know; the refresh makes the first
        // call that gets refused.
        IdentityManager.setAccessToken(app(), "expired-token");
        Model.getInstance().refresh();
        Intent next = StartApp.nextStarted(app());
        assertOpens(WelcomeActivity.class, next);
        // The Welcome intent carries key_show_message set to true, which is what makes that screen
        // show the forced sign-out message.
        assertTrue(next.getBooleanExtra(text(R.string.key_show_message), false));
        // The token is cleared asynchronously, so this is awaited instead of read at once.
        assertTrue(await(() -> IdentityManager.getAccessToken(app()) == null));
        Robolectric.buildActivity(WelcomeActivity.class, next).setup();
        assertTrue(dialogShows(text(R.string.forced_logout_message)));
    }
}
