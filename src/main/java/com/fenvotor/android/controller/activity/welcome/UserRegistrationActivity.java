/*
 * The sign-up screen: the user fills in name, username, password, email and a confirmation field
 * for each, and the code checks them locally before showing a terms-of-use dialog. Agreeing runs
 * UserRegistrationTask, and on success it logs in with the same username and password through
 * LoginTask and opens CamerasActivity. As name, username, email and password change, the password
 * is re-scored through CCPasswordStrength. onProcessStart clears latestResult and onProcessResult
 * stores a new result or, if the result is stale, asks for another score. A stored result that
 * reports failure blocks submission.
 */
package com.fenvotor.android.controller.activity.welcome;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.FenvotorApplication;
import com.fenvotor.android.controller.activity.CCFragmentActivity;
import com.fenvotor.android.controller.activity.camera.CamerasActivity;
import com.fenvotor.android.controller.activity.util.CommonMethods;
import com.fenvotor.android.data.ResponseCode;
import com.fenvotor.android.data.user.LoginTask;
import com.fenvotor.android.data.user.UserRegistrationTask;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.Model;
import com.fenvotor.android.utilities.CCUtils;
import com.fenvotor.android.view.CCEditText;
import com.fenvotor.android.view.CCPasswordStrength;
import com.fenvotor.android.view.CCPasswordStrengthListener;
import com.fenvotor.android.view.CCPasswordStrengthResult;

import java.util.ArrayList;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

/**
 * Registers itself as the CCPasswordStrength listener in onCreate, so onProcessStart and
 * onProcessResult arrive here.
 */
public class UserRegistrationActivity extends CCFragmentActivity implements CCPasswordStrengthListener {

    public static final String TAG = "UserRegistrationActivity";

    // Max Length of Name
    public static final int NAME_MAX_LENGTH = 255;

    // Max Length of Username
    public static final int USERNAME_MAX_LENGTH = 150;

    // Max Length of Email
    public static final int EMAIL_MAX_LENGTH = 100;

    // Max Length of Password
    public static final int PASSWORD_MAX_LENGTH = 100;

    /**
     * All view fields stay null until onCreate looks them up, so the watchers, validation and
     * scoring methods must only run after onCreate.
     */
    public CCEditText nameView = null;
    public CCEditText usernameView = null;
    public CCEditText passwordView = null;
    public EditText password2View = null;
    public CCEditText emailView = null;
    public EditText email2View = null;

    /**
     * Both are set each time validation passes; alertContext is always this activity and is also
     * the context handed to UserRegistrationTask.
     */
    public AlertDialog.Builder alertBuilder;
    public UserRegistrationActivity alertContext;

    public View registerFormView = null;

    /**
     * Copied from the fields at submit time in attemptUserRegister; attemptLogin later reuses
     * username and password. password starts as "" and the password watcher also keeps it equal to
     * the field's text as the user types.
     */
    public String name = null;
    public String username = null;
    public String password = "";
    public String password2 = null;
    public String email = null;
    public String email2 = null;
    public String secretkey = null;

    public CCPasswordStrength passwordStrength = null;
    /**
     * Null before the first score, while a score is in progress, or when no strength view exists;
     * otherwise the last result accepted by onProcessResult.
     */
    public CCPasswordStrengthResult latestResult = null;

    /**
     * Receives the registration outcome: success goes straight on to logging in with the captured
     * credentials, and any other code refocuses the top field and shows the code's label in an
     * alert.
     */
    public class UserRegistrationCompleteListener implements UserRegistrationTask.UserRegistrationCompleteListener {
        @Override
        public void onUserRegistrationComplete(UserRegistrationTask.UserRegistrationResponse result) {
            // The spinner is hidden first in both branches; attemptLogin then shows its own
            // spinner with a sign-in message.
            showProgress(false, null);

            ResponseCode responseCode = result.getResponseCode();
            if (responseCode == ResponseCode.SUCCESS) {
                // Login with 'username'
                attemptLogin();
            } else {
                nameView.requestFocus();

                showAlert(getString(R.string.title_user_registration_failed), responseCode.getLabel(UserRegistrationActivity.this));
            }
        }
    }


    /**
     * Checks run from the bottom of the form upward, so each failing check overwrites focusView
     * and the topmost bad field ends up focused. For the same field, a later error replaces an
     * earlier one. For example, an empty email first gets "not valid" and then "required". The
     * strength check runs last, so a failing strength result takes focus even over an empty name.
     */
    private void attemptUserRegister() {
        // Reset errors.
        nameView.setError(null);
        usernameView.setError(null);
        passwordView.setError(null);
        password2View.setError(null);
        emailView.setError(null);
        email2View.setError(null);

        name = nameView.getText().toString().trim();
        username = usernameView.getText().toString().trim();
        password  = passwordView.getText().toString();
        password2 = password2View.getText().toString();
        email = emailView.getText().toString();
        email2 = email2View.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // email validation
        if (!Patterns.EMAIL_ADDRESS.matcher(email2).matches()) {
            email2View.setError(getString(R.string.error_email_not_valid));
            focusView = email2View;
            cancel = true;
        }
        // email validation
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailView.setError(getString(R.string.error_email_not_valid));
            focusView = emailView;
            cancel = true;
        }

        // A mismatch marks both email fields but focuses the first one.
        if (!email.equals(email2)) {
            emailView.setError(getString(R.string.error_fields_must_match));
            email2View.setError(getString(R.string.error_fields_must_match));
            focusView = emailView;
            cancel = true;
        }

        // Check for a valid email.
        if (TextUtils.isEmpty(email2)) {
            email2View.setError(getString(R.string.error_field_required));
            focusView = email2View;
            cancel = true;
        }

        // Check for a valid email.
        if (TextUtils.isEmpty(email)) {
            emailView.setError(getString(R.string.error_field_required));
            focusView = emailView;
            cancel = true;
        }

        if (!password.equals(password2)) {
            passwordView.setError(getString(R.string.error_fields_must_match));
            password2View.setError(getString(R.string.error_fields_must_match));
            focusView = passwordView;
            cancel = true;
        }

        if (TextUtils.isEmpty(password2)) {
            password2View.setError(getString(R.string.error_field_required));
            focusView = password2View;
            cancel = true;
        }

        if (TextUtils.isEmpty(password)) {
            passwordView.setError(getString(R.string.error_field_required));
            focusView = passwordView;
            cancel = true;
        }

        if (TextUtils.isEmpty(username)) {
            usernameView.setError(getString(R.string.error_field_required));
            focusView = usernameView;
            cancel = true;
        }

        if (TextUtils.isEmpty(name)) {
            nameView.setError(getString(R.string.error_field_required));
            focusView = nameView;
            cancel = true;
        }

        // Only a finished, failing result blocks submission; a null result lets the form through.
        // Its message replaces any required or mismatch error already set on the password field.
        if (latestResult != null && !latestResult.getSuccess()) {
            passwordView.setError(latestResult.getMessage());
            focusView = passwordView;
            cancel = true;
        }


        // Every branch that sets cancel also sets focusView, so focusView is non-null here.
        if (cancel) {
            // There was an error; don't attempt registration and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Show the terms of use before registering.
            alertContext = UserRegistrationActivity.this;
            // The dialog offers three buttons: agree registers, the neutral button opens the
            // terms, and cancel closes the dialog.
            alertBuilder = new AlertDialog.Builder(alertContext);
            alertBuilder.setTitle(getResources().getString(R.string.title_user_registration_terms_of_use));
            alertBuilder.setMessage(getResources().getString(R.string.message_user_registration_terms_of_use));
            alertBuilder.setPositiveButton(R.string.label_alert_agree_to_terms, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // accept terms
                    showProgress(true, getString(R.string.user_registration_progress_registering));
                    // The captured field values are read when Agree is clicked, and the outcome
                    // comes back through a fresh UserRegistrationCompleteListener.
                    UserRegistrationTask loginTask = new UserRegistrationTask(UserRegistrationActivity.this.alertContext, new UserRegistrationCompleteListener());
                    loginTask.execute(new UserRegistrationTask.UserRegistrationRequest(name, username, password, password2, email, email2));
                }
            });
            alertBuilder.setNeutralButton(R.string.label_alert_view_terms, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // The terms address comes from a string resource and opens in whatever app
                    // handles ACTION_VIEW. AlertDialog buttons dismiss the dialog, so the user has
                    // to press register again afterwards.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.user_registration_terms_of_use)));

                    startActivity(browserIntent);

                }
            });
            alertBuilder.setNegativeButton(R.string.label_alert_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // cancel dialog
                    dialog.cancel();
                }
            });
            AlertDialog alertDialog = alertBuilder.create();
            alertDialog.show();
        }
    }

    /**
     * Receives the outcome of the automatic login that follows a successful registration.
     */
    public class LoginCompleteListener implements LoginTask.LoginCompleteListener {
        @Override
        public void onLoginComplete(LoginTask.LoginResponse loginResponse) {
            showProgress(false, null);

            ResponseCode responseCode = loginResponse.getResponseCode();
            if (responseCode == ResponseCode.SUCCESS) {
                CommonMethods.getUserId(getApplicationContext());

                // Go to the Cameras Activity
                Intent intent = new Intent(UserRegistrationActivity.this, CamerasActivity.class);
                // NEW_TASK together with CLEAR_TASK removes this screen and the rest of the
                // existing task, so back from the cameras screen does not return to the sign-up
                // form.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);

                Model.getInstance().refresh();
            } else {

                // The account already exists at this point, so a failed login only shows a toast
                // and closes the form instead of letting the user register again.
                CharSequence toastText = responseCode.getLabel(UserRegistrationActivity.this);
                Toast toast = Toast.makeText(getApplicationContext(), toastText, Toast.LENGTH_LONG);
                toast.show();
                UserRegistrationActivity.this.finish();
            }
        }
    }

    public void attemptLogin() {
        showProgress(true, getString(R.string.login_progress_signing_in));
        LoginTask loginTask = new LoginTask(this, new LoginCompleteListener());
        // Sends the credentials captured at submit time plus secretkey and the registration id
        // obtained from the application object.
        loginTask.execute(new LoginTask.LoginRequest(username.trim(), password, secretkey, ((FenvotorApplication)getApplication()).getRegistrationId(getApplicationContext())));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The transition is set after super so that it applies to the finish that super triggers.
        overridePendingTransition(R.anim.fadein, R.anim.push_down_out);
    }

    // initialization
    @Override
    public void onCreate(Bundle savedInstanceState) {
        CCAndroidLog.d(this, TAG, "onCreate");
        super.onCreate(savedInstanceState);

        // Set up the registration form.
        setContentView(R.layout.activity_user_registration);

        // The name, username and email watchers share one rule: re-score only when a stored result
        // exists and its inputs no longer match the fields. They pass false so the password
        // confirmation is kept. While latestResult is null, changes are instead caught when
        // onProcessResult compares the result with the fields.
        nameView = (CCEditText) findViewById(R.id.user_registration_name);
        nameView.clearTextChangeListeners();
        nameView.addTextChangedListener(
            new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Built from the live field text, because the watcher runs before any value is
                    // copied into the name field.
                    String[] postUserInputs = generateUserInputsArrayFromData();
                    if (latestResult != null && !stringArraysEqual(latestResult.getUserInputs(), postUserInputs)) {
                        updatePasswordMeterView(false);
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            }
        );
        // Replaces the view's whole filter array with a single length limit.
        nameView.setFilters(new InputFilter[] {new InputFilter.LengthFilter(NAME_MAX_LENGTH)});

        usernameView = (CCEditText) findViewById(R.id.user_registration_username);
        usernameView.clearTextChangeListeners();
        usernameView.addTextChangedListener(
            new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    String[] postUserInputs = generateUserInputsArrayFromData();
                    if (latestResult != null && !stringArraysEqual(latestResult.getUserInputs(), postUserInputs)) {
                        updatePasswordMeterView(false);
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            }
        );
        usernameView.setFilters(new InputFilter[] {new InputFilter.LengthFilter(USERNAME_MAX_LENGTH)});

        passwordView = (CCEditText) findViewById(R.id.user_registration_password);
        passwordView.setFilters(new InputFilter[] {new InputFilter.LengthFilter(PASSWORD_MAX_LENGTH)});
        passwordView.clearTextChangeListeners();
        passwordView.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        // this.password is updated before scoring because updatePasswordMeterView
                        // scores this.password rather than the field text. A changed password
                        // re-scores with true, which clears the confirmation so it must be typed
                        // again. If only the other inputs changed, it still passes true.
                        String previousPassword = password;
                        password = passwordView.getText().toString();
                        String[] postUserInputs = generateUserInputsArrayFromData();
                        if (previousPassword == null || !previousPassword.equals(password) || (latestResult != null && !stringArraysEqual(latestResult.getUserInputs(), postUserInputs))) {
                            updatePasswordMeterView(true);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                }
        );
        // The strength view is optional. Without it nothing is ever scored, latestResult stays
        // null, and password strength never blocks registration.
        passwordStrength = (CCPasswordStrength) findViewById(R.id.user_registration_password_strength);
        if (passwordStrength != null) {
            passwordStrength.setListener(this);
        }

        // The two confirmation fields have no watchers and are not part of the scoring inputs.
        password2View = (EditText) findViewById(R.id.user_registration_password2);
        password2View.setFilters(new InputFilter[] {new InputFilter.LengthFilter(PASSWORD_MAX_LENGTH)});

        emailView = (CCEditText) findViewById(R.id.user_registration_email);
        emailView.clearTextChangeListeners();
        emailView.addTextChangedListener(
            new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    String[] postUserInputs = generateUserInputsArrayFromData();
                    if (latestResult != null && !stringArraysEqual(latestResult.getUserInputs(), postUserInputs)) {
                        updatePasswordMeterView(false);
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            }
        );
        emailView.setFilters(new InputFilter[] {new InputFilter.LengthFilter(EMAIL_MAX_LENGTH)});

        email2View = (EditText) findViewById(R.id.user_registration_email2);
        email2View.setFilters(new InputFilter[] {new InputFilter.LengthFilter(EMAIL_MAX_LENGTH)});

        registerFormView = findViewById(R.id.user_registration_form);

        View registerButton = findViewById(R.id.register_button);
        registerButton.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    attemptUserRegister();
                }
            }
        );

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            // Add the back arrow in ActionBar
            actionBar.setDisplayHomeAsUpEnabled(true);

            // Add styled 'back arrow'
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_24);
        }

        // Add the left padding to view the action bar title with space
        setTitle(" "+getResources().getString(R.string.action_sign_up));
    }

    // Initialize the contents of the Activity's standard options menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the menu bar if present.
        CCAndroidLog.d(this, TAG, "onCreateOptionsMenu");
        getMenuInflater().inflate(R.menu.close_activity_menu, menu);

        // Update action menu item awesome font
        CCUtils.INSTANCE.prepareMenuItem(this, getResources(), menu, R.id.action_close, R.string.CLOSE_VIEW_FA_ICON,  R.string.MENU_CLOSE_IMAGE_NAME);

        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        CCAndroidLog.d(this, TAG, "onOptionsItemSelected");
        // The result of super is ignored and true is always returned. The up arrow and the close
        // item both go through onBackPressed, so both get the same exit animation.
        super.onOptionsItemSelected(item);

        // Handle presses for action bar items
        int itemId = item.getItemId();
        if (itemId == android.R.id.home || itemId == R.id.action_close) {
            onBackPressed();
        }
        return true;
    }

    /**
     * Shows or hides the progress spinner with the given message.
     */
    private void showProgress(boolean show, String message) {
        // The message is passed to both the show and the hide call; callers pass null when hiding.
        if (show) {
            showRefreshSpinner(message, null);
        } else {
            hideRefreshSpinner(message, null);
        }
    }

    /**
     * @param firstStringArray
     * @param secondStringArray
     * @return boolean
     *
     * Method to compare two string arrays to check if their values are the same.
     */
    private boolean stringArraysEqual(String[] firstStringArray, String[] secondStringArray) {
        boolean returnValue = false;
        if (firstStringArray.length == secondStringArray.length) {
            returnValue = true;
            for (int i=0; i<firstStringArray.length; ++i) {
                if (!firstStringArray[i].equals(secondStringArray[i])) {
                    returnValue = false;
                    break;
                }
            }
        }
        return returnValue;
    }


    @Override
    public void onProcessStart() {
        // Clearing here marks a score as pending. Meanwhile the input watchers skip re-scoring and
        // validation does not block on strength.
        latestResult = null;
    }

    @Override
    public void onProcessResult(@NotNull CCPasswordStrengthResult result, boolean performanceResult) {
        // A result marked with performanceResult is checked against the current password field and
        // inputs. If either has moved on, it is discarded and a new score is requested, resetting
        // the confirmation only when the password itself differs. Example: the result is for "abc"
        // but the field now reads "abcd". Results without the flag are stored unchecked.
        if (performanceResult) {
            String currentPasswordValue = passwordView.getText().toString();
            String[] currentUserInputs = generateUserInputsArrayFromData();
            if (!result.getPassword().equals(currentPasswordValue) ||
                    !stringArraysEqual(result.getUserInputs(), currentUserInputs)) {
                this.updatePasswordMeterView(!result.getPassword().equals(currentPasswordValue));
                return;
            }
        }
        this.latestResult = result;
    }

    /**
     * @return String[]
     *
     * Method to return user input for comparing equality with first and last name, username, and email information
     */
    public String[] generateUserInputsArrayFromData() {
        // Positions are fixed as name, username, email, since stringArraysEqual compares by index.
        // Name and username are trimmed the same way attemptUserRegister trims them.
        String postName = nameView.getText().toString().trim();
        String postUsername = usernameView.getText().toString().trim();
        String postEmail = emailView.getText().toString();
        ArrayList<String> resultList = new ArrayList<String>();
        resultList.add(postName);
        resultList.add(postUsername);
        resultList.add(postEmail);
        Object[] objectArray = resultList.toArray();
        // Converts the Object[] from toArray into a String[] of the same length.
        return Arrays.copyOf(objectArray, objectArray.length, String[].class);
    }

    /**
     * @return void
     *
     * Method to update password meter view
     */
    public void updatePasswordMeterView(boolean requirePasswordReset) {
        if (passwordStrength != null) {
            // Scores the password together with the name, username and email, so the scorer can
            // see the other inputs.
            passwordStrength.scorePassword(this.password, generateUserInputsArrayFromData());
        }
        if (requirePasswordReset) {
            // Clearing the confirmation causes no re-scoring, since password2View has no watcher.
            password2View.setText("");
        }
    }
}
