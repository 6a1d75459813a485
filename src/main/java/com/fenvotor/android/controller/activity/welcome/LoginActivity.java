/*
 * Runs the sign-in screen: it collects a username, a password and an optional secret key, checks
 * that they are filled in, and runs a LoginTask whose result comes back through the inner
 * LoginCompleteListener. A successful login may first need the user to accept the terms in a
 * three-button dialog. Then getUserId makes a second authenticated request, and only a returned
 * userId lets callStartActivity continue. Plain builds open CamerasActivity at once; reseller
 * builds apply the returned theme, fetch the logo and open CamerasActivity only when the reseller
 * model calls onResellerUpdate. Reseller builds also ask for media or storage permission before
 * the login task starts, and onRequestPermissionsResult resumes the flow.
 */
package com.fenvotor.android.controller.activity.welcome;

import android.Manifest;
import android.app.ActionBar;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.FenvotorApplication;
import com.fenvotor.android.controller.activity.CCFragmentActivity;
import com.fenvotor.android.controller.activity.camera.CamerasActivity;
import com.fenvotor.android.controller.activity.util.CommonMethods;
import com.fenvotor.android.controller.activity.util.UtilsMethod;
import com.fenvotor.android.data.IdentityManager;
import com.fenvotor.android.data.ResponseCode;
import com.fenvotor.android.data.user.LoginTask;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.Model;
import com.fenvotor.android.model.reseller.GetLogoFromUrlDataTask;
import com.fenvotor.android.model.reseller.ResellerInfoModel;
import com.fenvotor.android.retrofit.RetrofitClient;
import com.fenvotor.android.utilities.CCUtils;
import com.fenvotor.android.view.CCButtonDialog;
import com.fenvotor.android.view.CCDialog;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A login screen that offers login via username/password.
 */
public class LoginActivity extends CCFragmentActivity {

    // UI references.
    public EditText usernameView;
    public EditText passwordView;
    /**
     * Hidden in onCreate and shown only after a REQUIRES_MFA response; its visibility decides
     * whether attemptLogin sends its text or null as the secret key.
     */
    public EditText secretKeyView;
    public View loginFormLayout;
    /**
     * Values captured by attemptLogin at the moment of each attempt and read by startLoginTask,
     * which trims the username but sends the password as typed.
     */
    public String username;
    public String password;
    public String secretKey;
    /**
     * Created in onCreate; callStartActivity adds the login listener to it and onResellerUpdate
     * removes that listener again.
     */
    public ResellerInfoModel resellerModel;
    /**
     * Tag that identifies the class in log statements
     */
    public static final String TAG = "LoginActivity";
    /**
     * Read from the launching intent's extra in onCreate and consumed by the first onResume.
     */
    public boolean showLogoutMessage = false;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult to
     * resume the login.
     */
    public static final int PERMISSION_REQUEST_RW_EXTERNAL_STORAGE = 1;

    /**
     * One object serves as both the login callback and the reseller callback, so the same instance
     * that callStartActivity adds to resellerModel can be removed in onResellerUpdate.
     */
    public class LoginCompleteListener implements LoginTask.LoginCompleteListener, ResellerInfoModel.ResellerInfoListener {

        @Override
        public void onLoginComplete(LoginTask.LoginResponse loginResponse) {

            // Progress is hidden before any branch, so the form reappears whatever the outcome,
            // including the GDPR dialog and error cases.
            LoginActivity.setProgressVisible(LoginActivity.this, false);

            ResponseCode responseCode = loginResponse.getResponseCode();

            if (responseCode == ResponseCode.SUCCESS) {

                // A successful login that has not yet accepted the terms goes through showGDPR,
                // and sign-in continues only if the user picks AGREE.
                if (loginResponse.getAcceptedGDPR()) {
                    LoginActivity.completeSignIn(LoginActivity.this, loginResponse, this);
                } else {
                    showGDPR(loginResponse, this);
                }
            } else if (responseCode == ResponseCode.LOGIN_INVALID) {
                usernameView.setError(getString(R.string.LOGIN_INVALID));
                usernameView.requestFocus();
            } else if(responseCode == ResponseCode.REQUIRES_MFA){
                // Once visible, the field stays visible, so the next attemptLogin reads its text
                // and sends it with the request.
                secretKeyView.setVisibility(View.VISIBLE);
                secretKeyView.setError(getString(R.string.REQUIRES_MFA));
                secretKeyView.requestFocus();
            } else {
                // Any other code, such as a network failure, shows that code's own label as a
                // toast.
                usernameView.requestFocus();
                Toast.makeText(getApplicationContext(), responseCode.getLabel(LoginActivity.this), Toast.LENGTH_LONG).show();
            }

            // Runs after the branches above, so in debug builds a host-not-found failure shows
            // both the toast and this alert.
            if (CCUtils.INSTANCE.IS_DEBUG() && responseCode == ResponseCode.LOGIN_FAILURE_HOST_NOT_FOUND) {
                showAlert("NOT CONNECTED", "NOT CONNECTED TO NETWORK");
            }
        }

        @Override
        public void onResellerUpdate() {
            Intent intent = new Intent(LoginActivity.this, CamerasActivity.class);
            // Clearing the task leaves the camera list as the only activity, so Back from it
            // cannot return to this login screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            Model.getInstance().refresh();
            // Removing the listener stops later reseller model updates from starting
            // CamerasActivity a second time.
            if (LoginActivity.this.resellerModel != null) {
                LoginActivity.this.resellerModel.removeListener(this);
            }
        }
    }

    /**
     * Static helper that lets code holding only the activity reference toggle the progress state.
     */
    public static void setProgressVisible(LoginActivity activity, boolean visible) {
        activity.showProgress(visible);
    }

    public static void completeSignIn(LoginActivity instance, LoginTask.LoginResponse loginResponse, LoginActivity.LoginCompleteListener listener) {
        instance.onSignIn(loginResponse, listener);
    }

    /**
     * Navigation does not happen here; it waits for the asynchronous userId request that getUserId
     * starts.
     */
    private void onSignIn(LoginTask.LoginResponse loginResponse, LoginActivity.LoginCompleteListener listener) {
        getUserId(loginResponse, listener);

    }

    private void showGDPR(final LoginTask.LoginResponse loginResponse, final LoginActivity.LoginCompleteListener listener) {

        String title = getString(R.string.title_user_registration_terms_of_use);
        String message = getString(R.string.message_user_registration_terms_of_use);

        ArrayList<Object> buttons = new ArrayList<>();
        // The first argument is the id that onComplete receives; the second is the label shown on
        // the button.
        buttons.add(new CCDialog.CCDialogButtonConfig("AGREE", getString(R.string.label_alert_agree_to_terms)));
        buttons.add(new CCDialog.CCDialogButtonConfig("VIEW", getString(R.string.label_alert_view_terms)));
        buttons.add(new CCDialog.CCDialogButtonConfig("CANCEL", getString(R.string.label_alert_cancel)));

        CCButtonDialog.Companion.show(this, title, message, buttons.toArray(), new CCButtonDialog.CCButtonDialogComplete() {

            @Override
            public void onComplete(@NotNull String id) {

                // Only AGREE continues the sign-in. VIEW opens the terms URL from resources in
                // another activity, and CANCEL or any other id does nothing, so the form stays
                // usable for a new attempt.
                if (id.equals("AGREE")) {
                    LoginActivity.completeSignIn(LoginActivity.this, loginResponse, listener);
                } else if (id.equals("VIEW")) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(LoginActivity.this.getResources().getString(R.string.user_registration_terms_of_use)));
                    startActivity(i);
                }
            }
        });
    }

    private void showProgress(final boolean show) {


        // The spinner and the form are never shown together: showing progress hides the form, and
        // hiding progress shows it again.
        if (show) {
            this.showRefreshSpinner(getString(R.string.login_progress_signing_in), null);
        } else {
            this.hideRefreshSpinner(null, null);
        }
        loginFormLayout.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        CCAndroidLog.d(this, LoginActivity.TAG, "onCreate3.11.0.13");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        usernameView = (EditText) findViewById(R.id.login_username);
        passwordView = (EditText) findViewById(R.id.login_password);
        passwordView.setTypeface(Typeface.DEFAULT);
        secretKeyView = (EditText) findViewById(R.id.login_MFA);
        if(secretKeyView != null){
            secretKeyView.setVisibility(View.GONE);
        }

        loginFormLayout = findViewById(R.id.login_form);

        // This code will resize the logo image based on the height of the login form.
        ViewTreeObserver vto = loginFormLayout.getViewTreeObserver();
        // Sizes the logo area after the first layout pass, when the form's height is known.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // The listener is removed first because setLayoutParams below triggers another
                // layout, which would otherwise call this method again.
                loginFormLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int logoSpace = loginFormLayout.getHeight();
                RelativeLayout relLay = (RelativeLayout) findViewById(R.id.logo_image_layout);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) relLay.getLayoutParams();
                // The logo area gets half the form's height, for example 400 pixels when the form
                // measures 800.
                layoutParams.height = logoSpace / 2;
                relLay.setLayoutParams(layoutParams);
            }
        });

        View signInButton = findViewById(R.id.sign_in_button);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });

        Button usernameRecoveryButton = (Button) findViewById(R.id.forgot_username_button);

        if (usernameRecoveryButton != null) {
            usernameRecoveryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(LoginActivity.this, UsernameRecoveryActivity.class));
                    overridePendingTransition(R.anim.push_up_in, R.anim.fadeout);
                }
            });
        }

        Button passwordRecoveryButton = (Button) findViewById(R.id.forgot_password_button);

        if (passwordRecoveryButton != null) {
            passwordRecoveryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(LoginActivity.this, PasswordResetActivity.class));
                    overridePendingTransition(R.anim.push_up_in, R.anim.fadeout);
                }
            });
        }

        // The title is prefixed with a space before the resource string.
        this.setTitle(" " + getResources().getString(R.string.action_sign_in));

        // Builds that support sign-up show an Up arrow here and a close item in the menu, and both
        // leave the screen through onBackPressed.
        if (getResources().getBoolean(R.bool.SIGNUP_SUPPORTED)) {

            ActionBar actionBar = this.getActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_24);
            }
        }

        resellerModel = new ResellerInfoModel();
        // The flag defaults to false when the launching intent carries no such extra.
        showLogoutMessage = getIntent().getBooleanExtra(getResources().getString(R.string.key_show_message), false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared once the alert is shown, so only the first resume shows it.
        if (showLogoutMessage) {
            showAlert(getString(R.string.forced_logout_title), getString(R.string.forced_logout_message));
            // The flag is cleared after the alert, so later resumes of this instance do not show
            // it again.
            showLogoutMessage = false;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Uses the reverse of the push-up animation that the recovery screens open with.
        overridePendingTransition(R.anim.fadein, R.anim.push_down_out);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        CCAndroidLog.d(this, LoginActivity.TAG, "onCreateOptionsMenu");

        if (getResources().getBoolean(R.bool.SIGNUP_SUPPORTED)) {

            getMenuInflater().inflate(R.menu.close_activity_menu, menu);

            // Sets up the close item's icon from the given icon and image-name resources.
            CCUtils.INSTANCE.prepareMenuItem(this, getResources(), menu, R.id.action_close, R.string.CLOSE_VIEW_FA_ICON, R.string.MENU_CLOSE_IMAGE_NAME);

        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        CCAndroidLog.d(this, LoginActivity.TAG, "onOptionsItemSelected");
        // The base handler is called for every item, but its result is ignored and this method
        // always returns true.
        super.onOptionsItemSelected(item);

        // Both the Home/Up button and the close item leave this screen.
        int id = item.getItemId();

        if (id == android.R.id.home || id == R.id.action_close) {
            onBackPressed();
        }

        return true;
    }


    /**
     * Validates the username/password fields and starts the login if they are filled in.
     */
    public void attemptLogin() {

        // Reset errors.
        usernameView.setError(null);
        passwordView.setError(null);
        secretKeyView.setError(null);

        // Store values at the time of the login attempt.
        username = usernameView.getText().toString();
        // These fields are read later by startLoginTask, possibly after a permission request, so
        // they hold what was typed at this attempt.
        password = passwordView.getText().toString();
        // A hidden MFA field yields a null secret key, so attempts before a REQUIRES_MFA response
        // send none.
        if(secretKeyView.getVisibility() != View.VISIBLE){
            secretKey = null;
        } else {
            secretKey = secretKeyView.getText().toString();
        }

        boolean cancel = false;
        View focusView = null;


        // Check for a valid password.
        if (TextUtils.isEmpty(password)) {
            // The password is checked before the username, so the later check wins the focus: with
            // both fields empty, both show an error but the username field gets focus.
            passwordView.setError(getString(R.string.error_field_required));
            focusView = passwordView;
            cancel = true;
        }

        // Check for a valid username.
        if (TextUtils.isEmpty(username)) {
            usernameView.setError(getString(R.string.error_field_required));
            focusView = usernameView;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        }
        else if(this.getResources().getBoolean(R.bool.RESELLER_APP)){
            /* before start of login request, we have check write external permission */
            checkMediaWritePermissions();
        }else {
            startLoginTask();
        }
    }

    public void startLoginTask(){
        CCAndroidLog.d(this, TAG, "startLoginTask");
        // Progress stays shown until onLoginComplete hides it.
        showProgress(true);
        new LoginTask(this, new LoginCompleteListener()).execute(
                new LoginTask.LoginRequest(username.trim(),
                        password,
                        secretKey,
                        ((FenvotorApplication) getApplication()).getRegistrationId(getApplicationContext())));
    }

    public void callStartActivity(LoginTask.LoginResponse loginResponse, LoginCompleteListener listener) {

        // Reseller builds take the theme and logo URL from the login response; CamerasActivity is
        // opened later by onResellerUpdate rather than here.
        if (this.getResources().getBoolean(R.bool.RESELLER_APP)) {

            String logoUrl = loginResponse.getLogoUrl();
            String theme = loginResponse.getAppTheme();
            resellerModel.setAppTheme(getApplicationContext(), theme);
            Log.i(TAG, "Selected App Theme -> " + theme);
            // The logo download runs on the shared thread pool so it does not wait behind other
            // AsyncTasks on the default serial executor.
            new GetLogoFromUrlDataTask(getApplicationContext(), logoUrl, resellerModel).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
            if (resellerModel != null) {
                // The listener is added after the logo task has started, so its onResellerUpdate
                // call depends on the model notifying after this point.
                resellerModel.addListener(listener);
            }
        } else {
            Intent intent = new Intent(LoginActivity.this, CamerasActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            Model.getInstance().refresh();
        }
    }


    /* method for request read & write permission of external storage */
    public void checkMediaWritePermissions(){

        // On API 33 and above, READ_MEDIA_IMAGES is checked; below that, WRITE_EXTERNAL_STORAGE
        // is. Both paths request the same permission array from CommonMethods.
        if (Build.VERSION.SDK_INT >= 33){
            if (getApplicationContext().checkSelfPermission(Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(CommonMethods.permissions(), PERMISSION_REQUEST_RW_EXTERNAL_STORAGE);
            } else {
                startLoginTask();
            }
        }else {
            if (getApplicationContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(CommonMethods.permissions(), PERMISSION_REQUEST_RW_EXTERNAL_STORAGE);
            } else {
                startLoginTask();
            }
        }
        // Logged after either outcome, including when the login task has already started.
        CCAndroidLog.d(this, TAG, "checkMediaWritePermissions");
    }

    /* Handle permission response for read & write external storage*/
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_RW_EXTERNAL_STORAGE) {
            // Request for read & write external storage
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startLoginTask();
            } else {
                // Permission denied
                Toast.makeText(getApplicationContext(), "Permission denied", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sign-in only proceeds when this call returns HTTP 200 with a userId. Other codes and read or
     * parse errors are only logged; a network failure also shows the login failure message.
     * Progress was already hidden in onLoginComplete, so the form stays usable for another try.
     */
    public void getUserId(LoginTask.LoginResponse loginResponse, LoginCompleteListener listener) {

        // The request is authorized with the access token from IdentityManager as a Bearer header,
        // together with the device id.
        String token = IdentityManager.getAccessToken(this);
        String bearerToken = "Bearer " + token;
        String deviceId = IdentityManager.getDeviceId(this);
        RetrofitClient retrofitClient = RetrofitClient.getInstance(UtilsMethod.Companion.getBASE_URL());
        Call<ResponseBody> callUserId = retrofitClient.getMyApi().getUserId(deviceId, bearerToken);
        callUserId.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.code() == 200) {
                        // The body is read as a string once and parsed as JSON; a read or parse
                        // failure, including a missing userId key, lands in the catch below.
                        String out = response.body().string();
                        JSONObject jsonObject = new JSONObject(out);
                        String userId = jsonObject.getString("userId");
                        // The whole JSON object is handed over so CommonMethods can read the user
                        // UUID from it.
                        CommonMethods.setUserUuid(jsonObject);
                        if (userId != null) {
                            // The userId is stored in a static field on CommonMethods before
                            // navigation starts.
                            CommonMethods.globalUserId = userId;
                            Log.e("GlobalUserId=>",userId);
                            callStartActivity(loginResponse, listener);
                        }
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d(TAG, "onFailure: ", t);
                // The toast uses the generic login-failure label, and the user stays on the form.
                Toast.makeText(getApplicationContext(), ResponseCode.LOGIN_FAILURE.getLabel(LoginActivity.this), Toast.LENGTH_LONG).show();
            }
        });
    }
}
