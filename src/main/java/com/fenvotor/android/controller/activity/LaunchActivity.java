/*
 * Decides which screen the app opens on and registers the device for push messages. onCreate
 * checks Google Play services once, fetches an FCM token through registerInBackground when none is
 * stored, and sends it to the backend with a LoginUpdateTask. That task's AUTH_FAILURE or
 * UPGRADE_REQUIRED result fires the model's authentication-failure listeners. A signed-out user
 * goes to the login, sign-up, recovery or reset screen named by a VIEW deep link, or else to
 * welcome or login. A signed-in user has their user id looked up by getUserId, which continues
 * into callFirstStep for deep links and callSecondStep otherwise, and onResume repeats the Play
 * services check except on the resume that directly follows onCreate.
 */
package com.fenvotor.android.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.FenvotorApplication;
import com.fenvotor.android.controller.activity.camera.CamerasActivity;
import com.fenvotor.android.controller.activity.settings.SettingsActivity;
import com.fenvotor.android.controller.activity.util.CommonMethods;
import com.fenvotor.android.controller.activity.util.Constant;
import com.fenvotor.android.controller.activity.util.UtilsMethod;
import com.fenvotor.android.controller.activity.welcome.LoginActivity;
import com.fenvotor.android.controller.activity.welcome.PasswordResetActivity;
import com.fenvotor.android.controller.activity.welcome.UserRegistrationActivity;
import com.fenvotor.android.controller.activity.welcome.UsernameRecoveryActivity;
import com.fenvotor.android.controller.activity.welcome.WelcomeActivity;
import com.fenvotor.android.data.IdentityManager;
import com.fenvotor.android.data.ResponseCode;
import com.fenvotor.android.data.user.LoginUpdateTask;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.Model;
import com.fenvotor.android.notification.MessageReceivingService;
import com.fenvotor.android.retrofit.RetrofitClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LaunchActivity extends CCFragmentActivity {

    public static final String TAG = "LaunchActivity";
    /**
     * Application context, set in onCreate and used for logging and for the stored registration
     * id, so methods that read it assume onCreate has already run.
     */
    public Context context;
    /**
     * Request code handed to the Play services error dialog.
     */
    public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * FCM registration token: read from the application in onCreate, replaced by a freshly fetched
     * token, and sent to the backend by sendRegistrationIdToBackend.
     */
    public String regid;

    /**
     * Set only for VIEW intents; it stays empty on a normal launch, which makes callFirstStep fall
     * straight through to callSecondStep.
     */
    public String deepLinkHost = "";

    /**
     * True only between onCreate and the first onResume, so that resume does not repeat the check
     * onCreate just made.
     */
    private boolean playServicesCheckedInCreate;

    public class LoginUpdateCompleteListener implements LoginUpdateTask.LoginUpdateCompleteListener {
        @Override
        public void onLoginUpdateComplete(LoginUpdateTask.LoginUpdateResponse response) {
            ResponseCode responseCode = response.getResponseCode();
            // Only these two codes trigger the logout listeners; success and every other code are
            // ignored here.
            if(responseCode == ResponseCode.AUTH_FAILURE || responseCode == ResponseCode.UPGRADE_REQUIRED) {
                Model.getInstance().invokeAuthenticationFailureListeners();
            }
        }
    }

    private void sendRegistrationIdToBackend() {
        // The request carries whatever regid holds at the moment of the call, so regid must be set
        // first.
        LoginUpdateTask task = new LoginUpdateTask(this, new LoginUpdateCompleteListener());
        task.execute(new LoginUpdateTask.LoginUpdateRequest(regid));
    }

    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // Any non-success code returns false; a user-recoverable one shows the Play services
        // dialog and leaves the activity open, any other one finishes it.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                CCAndroidLog.d(context, TAG, "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Static wrapper around sendRegistrationIdToBackend for the given activity; the token callback
     * below goes through it.
     */
    public static void sendRegistrationIdFor(LaunchActivity context) {
        context.sendRegistrationIdToBackend();
    }

    private void registerInBackground() {
            // Asynchronous: onCreate carries on and navigates without waiting for the token, which
            // arrives later on the completion listener.
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(@NonNull Task<String> task) {
                            // On failure nothing is stored or sent, so the stored id stays empty
                            // and the next onCreate that reads it fetches again.
                            if (!task.isSuccessful()) {
                                Log.w("registerError", "Fetching FCM registration token failed", task.getException());
                                return;
                            }
                            // Get new FCM registration token
                            String token = task.getResult();
                            // regid is assigned before the send so the LoginUpdateRequest carries
                            // the new token; the application's stored copy is updated after it.
                            regid = token;
                            sendRegistrationIdFor(LaunchActivity.this);
                            ((FenvotorApplication) getApplication()).updateRegistrationId(context, token);
                            Log.d("registerID=>", token);
                        }
                    });

    }

    /**
     * Deep-link path (type 1). The "timeline" and "settings" hosts open their screens; any other
     * host takes the default path into the cameras screen.
     */
    public void callFirstStep() {
        // Model is initialised here and again in callSecondStep because getUserId can enter at
        // either step.
        Model.init(this);
        Intent intent = null;
        // "timeline" opens the same CamerasActivity as the default path but, unlike
        // callSecondStep, forwards no notification extras.
        if ("timeline".equals(deepLinkHost)) {
            intent = new Intent(this, CamerasActivity.class);
        } else if ("settings".equals(deepLinkHost)) {
            intent = new Intent(this, SettingsActivity.class);
        }

        if (intent != null) {
            startActivity(intent);
            finish();
        } else {
            callSecondStep();
        }
    }

    public void callSecondStep() {
        Model.init(this);
        Intent intent = new Intent(this, CamerasActivity.class);

        // Extras are copied only when the launch intent's notification_received flag is true. For
        // example, a notification launch forwards its camera hash and the flag, while a plain
        // launch opens CamerasActivity with no extras. The hash is read under the literal key
        // "key_camera_hash" and re-put under the key named by the key_camera_hash string resource.
        if (null != getIntent().getExtras() && getIntent().getExtras().getBoolean(getResources().getString(R.string.notification_received))) {
            intent.putExtra(getResources().getString(R.string.key_camera_hash), getIntent().getExtras().getString("key_camera_hash"));
            intent.putExtra(getResources().getString(R.string.notification_received), true);
        }
        startActivity(intent);
        finish();
    }

    /**
     * Looks up the user id with a bearer token and the device id. On HTTP 200 it stores the id
     * globally, then type 1 runs callFirstStep and any other type runs callSecondStep. Non-200
     * responses, IOException and JSONException navigate nowhere; onFailure routes the same way
     * without storing an id.
     */
    public void getUserId(Context context, int type) {
        // Both calls to getUserId in onCreate sit in branches where the access token is non-null.
        String authorization = "Bearer " + IdentityManager.getAccessToken(context);
        String userUuid = IdentityManager.getDeviceId(context);

        RetrofitClient client = RetrofitClient.getInstance(UtilsMethod.Companion.getBASE_URL());
        Call<ResponseBody> call = client.getMyApi().getUserId(userUuid, authorization);
        // enqueue returns at once and Retrofit delivers the callback later on the main thread, so
        // this activity stays on screen until one of the steps starts the next activity.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.code() == 200) {
                        // string() reads the whole body; a read failure lands in the IOException
                        // catch below.
                        String jsonObject = response.body().string();
                        JSONObject obj = new JSONObject(jsonObject);
                        // getString throws JSONException when the key is absent, so a 200 response
                        // without a user id also ends in the catch and navigates nowhere.
                        String userId = obj.getString(Constant.USER_ID);
                        CommonMethods.setUserUuid(obj);
                        if (userId != null) {
                            CommonMethods.globalUserId = userId;
                            Log.e("GlobalUserId=>", userId);
                            if (type == 1) {
                                callFirstStep();
                            } else {
                                callSecondStep();
                            }
                        }
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // With no connectivity the user still reaches the next screen, and globalUserId
                // keeps whatever value it held before.
                Log.w(TAG, "Fetching user id failed", t);
                if (type == 1) {
                    callFirstStep();
                } else {
                    callSecondStep();
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        CCAndroidLog.d(this, TAG, "onCreate");

        super.onCreate(savedInstanceState);

        // The application context outlives this activity, so storing it in the field does not keep
        // the activity alive.
        context = getApplicationContext();

        // checkPlayServices is evaluated once here; the result is reused below.
        boolean playServicesAvailable = checkPlayServices();
        playServicesCheckedInCreate = true;
        Log.e("registerId11=>", playServicesAvailable + "");
        CCAndroidLog.d(this, TAG, "Device: " + IdentityManager.getDeviceId(this));

        String accessToken = null;
        // Every branch below depends on this token: null means signed out, any other value means
        // signed in.
        accessToken = IdentityManager.getAccessToken(this);

        if (playServicesAvailable) {
            regid = ((FenvotorApplication) getApplication()).getRegistrationId(context);
            Log.e("registerId=>", regid + "");
            // A fetch starts only when no id is stored; a stored id is reused and is not resent
            // from here.
            if (regid.isEmpty()) {
                registerInBackground();
            }

            // Below Android O (API 26) the three message services are started directly; on O and
            // later this activity starts none of them.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                startService(new Intent(this, MessageReceivingService.class));
                startService(new Intent(this, MessageReceivingService.CHCNotification.class));
                startService(new Intent(this, MessageReceivingService.MDNotification.class));
            }
        }

        //if there is a Deep Links for Activity to start from that
        Intent intent = getIntent();
        String action = intent.getAction();

        // A launcher start is not ACTION_VIEW, so it skips this block and leaves deepLinkHost
        // empty.
        if (Intent.ACTION_VIEW.equals(action)) {
            Uri uri = intent.getData();
            deepLinkHost = uri.getHost();
            CCAndroidLog.d(this, TAG, "VIEW: " + uri.toString() + "=>" + uri.getHost() + "=>" + accessToken);
            // A signed-out link with an unknown host, or "sign-up" when SIGNUP_SUPPORTED is false,
            // starts nothing here and falls through to the welcome or login choice below.
            if (accessToken == null) {
                if ("secure-login".equals(deepLinkHost)) {
                    Intent i = new Intent(this, LoginActivity.class);
                    startActivity(i);
                    finish();
                } else if ("sign-up".equals(deepLinkHost)) {
                    if (getResources().getBoolean(R.bool.SIGNUP_SUPPORTED)) {
                        Intent i = new Intent(this, UserRegistrationActivity.class);
                        startActivity(i);
                        finish();
                    }
                } else if ("username-request".equals(deepLinkHost)) {
                    Intent i = new Intent(this, UsernameRecoveryActivity.class);
                    startActivity(i);
                    finish();
                } else if ("password-reset".equals(deepLinkHost)) {
                    Intent i = new Intent(this, PasswordResetActivity.class);
                    // Only layout=confirm forwards a token. For example,
                    // password-reset?layout=confirm&token=abc passes token "abc", while any other
                    // layout opens the reset screen without one.
                    String passwordResetLayout = uri.getQueryParameter("layout");
                    if ("confirm".equals(passwordResetLayout)) {
                        String passwordResetToken = uri.getQueryParameter("token");
                        i.putExtra("token", passwordResetToken);
                    }
                    startActivity(i);
                    finish();
                }
            } else {
                // Signed in with a link: the lookup continues through callFirstStep so that the
                // link host can choose the screen.
                getUserId(this, 1);
            }
        }

        // isFinishing is true once a deep-link branch above has called finish, so this fallback
        // does not start a second activity. getUserId has not finished the activity yet because it
        // is asynchronous, so the ACTION_VIEW check below keeps a second lookup from starting.
        if (!isFinishing()) {
            if (accessToken == null) {
                Intent i;
                // When sign-up is supported, signed-out users land on WelcomeActivity; otherwise
                // they go straight to LoginActivity.
                if (getResources().getBoolean(R.bool.SIGNUP_SUPPORTED)) {
                    i = new Intent(this, WelcomeActivity.class);
                } else {
                    i = new Intent(this, LoginActivity.class);
                }
                startActivity(i);
                finish();
            } else if (!Intent.ACTION_VIEW.equals(action)) {
                // Type 2 makes the lookup continue through callSecondStep, straight to the cameras
                // screen.
                getUserId(this, 2);
            }
        }
    }

    /**
     * Re-checked on every resume after the first (which follows the check in onCreate), so the
     * dialog or finish can occur again after returning from elsewhere.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (playServicesCheckedInCreate) {
            playServicesCheckedInCreate = false;
        } else {
            checkPlayServices();
        }
    }
}
