package com.fenvotor.android.controller.activity.welcome;

import android.app.ActionBar;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.controller.activity.CCFragmentActivity;
import com.fenvotor.android.data.DataResponse;
import com.fenvotor.android.data.ResponseCode;
import com.fenvotor.android.data.user.PasswordResetDataTask;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.utilities.CCUtils;
import com.fenvotor.android.view.CCPasswordStrength;
import com.fenvotor.android.view.CCPasswordStrengthListener;
import com.fenvotor.android.view.CCPasswordStrengthResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/****************************************************************************************
 * Activity used to reset a user's account password.
 * <p/>
 * The reset process asks the user for their email address, then for their username
 * and a verification code, and then for their new password (if the verification code
 * is accepted).
 ****************************************************************************************/

public class PasswordResetActivity extends CCFragmentActivity implements PasswordResetDataTask.PasswordResetDataTaskListener,
        CCPasswordStrengthListener {
    public static final String TAG = PasswordResetActivity.class.getSimpleName();

    /**
     * Holds 0 until onCreate picks MODE_EMAIL or MODE_CONFIRM. The submit switch ignores any value
     * other than the three MODE_ constants.
     */
    public int mode = 0;                         // What mode we are currently in
    public TextView messageLabel = null;         // The user help message for the current mode
    public View emailLayout = null;              // Root view for the email input mode
    public EditText emailView = null;            // Input box for the user's email address
    public View confirmLayout = null;            // Root view for the confirmation mode
    public EditText usernameView = null;         // Input box for the username
    public EditText codeView = null;             // Input box for the verification code
    public ViewGroup setLayout = null;           // Root view for the password set mode
    public ViewGroup testLayout = null;          // Layout for the new password input
    public EditText passwordView = null;         // Input box for the user's new password
    public EditText confirmPasswordView = null;  // Input box for the user's new password confirmation
    public boolean showProgress = false;         // Set to true if progress indicator should be shown
    public String email = null;                  // User's input for their email address
    public String username = null;               // The user's input username
    public String verificationCode = null;       // The verification code input by the user
    /**
     * Set only by a successful confirm callback. setNewPassword sends it together with the
     * username entered in the confirm step.
     */
    public String activation = null;             // The activation key that the server will use for completing the reset request
    /**
     * The text watcher overwrites this on every edit with the untrimmed text. setNewPassword trims
     * it again before sending.
     */
    public String password = null;               // User's input for password
    public String confirmPassword = null;        // User's input for password confirmation

    /**
     * At most one request is in flight. Every submit path cancels the previous task, each
     * completion callback clears this field, and onDestroy cancels whatever is left.
     */
    public PasswordResetDataTask resetDataTask = null;    // The task used to reset a user's password

    public CCPasswordStrength passwordStrength = null;
    /**
     * Null before any score and while a new score is running. Only a completed, failing result
     * blocks setNewPassword.
     */
    public CCPasswordStrengthResult latestResult = null;


    /**************************************************************************
     * On back pressed add custom transition
     **************************************************************************/
    @Override
    public void onBackPressed() {
        // Super
        super.onBackPressed();

        // Add transitions
        overridePendingTransition(R.anim.fadein, R.anim.push_down_out);
    }//onBackPressed

    /************************************************************************
     * Initialize the activity.
     ************************************************************************/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        CCAndroidLog.d(this, TAG, "onCreate");
        super.onCreate(savedInstanceState);

        // Get the possible token from intent
        String token = null;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A "token" extra skips the email step and prefills the verification code. The
            // username must still be typed in the confirm step.
            token = extras.getString("token", null);
        }

        // Setup the starting mode.  Use the token to identify if we must obtain a password reset request
        // from the user, or if we can proceed right to the code input step
        if (token != null) {
            mode = MODE_CONFIRM;
        } else {
            mode = MODE_EMAIL;
        }

        // Set the view
        setContentView(R.layout.activity_password_reset);

        // Assign local variables to UI
        messageLabel = (TextView) findViewById(R.id.password_reset_message_label);
        emailLayout = findViewById(R.id.password_reset_email_layout);
        confirmLayout = findViewById(R.id.password_reset_confirm_layout);
        setLayout = (ViewGroup) findViewById(R.id.password_reset_set_layout);
        testLayout = (ViewGroup) findViewById(R.id.password_reset_set_password_layout);

        emailView = (EditText) findViewById(R.id.password_reset_email_input);
        // Input caps: 100 characters for email and both password fields, 150 for username. The
        // verification code field has no length filter.
        emailView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});

        usernameView = (EditText) findViewById(R.id.password_reset_confirm_username_input);
        usernameView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(150)});

        codeView = (EditText) findViewById(R.id.password_reset_confirm_verification_code_input);
        // When a token is present, mode is always MODE_CONFIRM here, so the second test never
        // excludes it.
        if (token != null && mode == MODE_CONFIRM) {
            codeView.setText(token, TextView.BufferType.EDITABLE);
        }

        passwordView = (EditText) findViewById(R.id.password_reset_set_password_input);
        passwordView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});

        passwordView.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable text) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                // Track the previous password to determine when the password has really changed.
                String oldPasswordCheck = password;
                // Reads from the view rather than the callback argument, and keeps the text
                // untrimmed.
                password = passwordView.getText().toString();

                // Only update the meter when there was no previous password or it has changed
                if (oldPasswordCheck == null || !oldPasswordCheck.equals(password))
                    updatePasswordMeterView(true);

            }
        });
        // The strength view reports back through onProcessStart and onProcessResult, which feed
        // latestResult.
        passwordStrength = (CCPasswordStrength) findViewById(R.id.password_reset_set_password_strength);
        passwordStrength.setListener(this);
        confirmPasswordView = (EditText) findViewById(R.id.password_reset_set_confirm_password_input);
        confirmPasswordView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});

        // Ensure the progress view is hidden before we start
        showProgress(false);

        // Assign listener for submit button
        Button submitButton = (Button) findViewById(R.id.password_reset_submit_button);
        // One button serves all three steps. The action depends on the mode at the moment of the
        // click, not the mode at creation.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (mode) {
                    case MODE_EMAIL:
                        attemptPasswordReset();
                        break;
                    case MODE_CONFIRM:
                        sendPasswordConfirm();
                        break;
                    case MODE_SET:
                        setNewPassword();
                        break;
                }
            }
        });

        // Display the home button on the action bar
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_24);
        }

        // Set the title of the page dynamically
        String title = " ";
        // The title starts with a single space before the localized text.
        title += getResources().getString(R.string.password_reset_title);
        setTitle(title);

        // Update our mode specific views
        updateModeViews();
    }//onCreate

    /**************************************************************************
     * Create the activity menu.
     ***************************************************************************/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        CCAndroidLog.d(this, TAG, "onCreateOptionsMenu");

        // Build the menu
        getMenuInflater().inflate(R.menu.close_activity_menu, menu);

        // Set the menu titles
        CCUtils.INSTANCE.prepareMenuItem(this, getResources(), menu, R.id.action_close, R.string.CLOSE_VIEW_FA_ICON, R.string.MENU_CLOSE_IMAGE_NAME);

        // Super
        return super.onCreateOptionsMenu(menu);
    }

    /**************************************************************************
     * Called when the Activity is being destroyed. This will stop the reset task.
     ***************************************************************************/
    @Override
    public void onDestroy() {
        // Cancel the reset task and set it to null
        if (resetDataTask != null) {
            resetDataTask.cancel(true);
            resetDataTask = null;
        }

        // Call the super
        super.onDestroy();
    }

    /**************************************************************************
     * Receiver for click on menu items. Check if the item is our custom item.
     ***************************************************************************/
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        CCAndroidLog.d(this, TAG, "onOptionsItemSelected");

        // Super
        super.onOptionsItemSelected(item);

        // Handle item selection.
        int itemId = item.getItemId();
        // Home and close both go through onBackPressed, so they get the same fade and push-down
        // exit transition.
        if (itemId == android.R.id.home || itemId == R.id.action_close) {
            onBackPressed();
        }

        // Should always return true for further processing
        return true;
    }

    /************************************************************************
     * Listener implementation for PasswordResetDataTask.
     *
     * This callback is called with the response received from sending a
     * password reset email request to the server.
     *
     *  response     The data response the password reset operation.
     ************************************************************************/
    @Override
    public void onPasswordResetEmailComplete(DataResponse response) {
        // The message stays null only on SUCCESS, which moves to MODE_CONFIRM without an alert.
        // Every other code shows an alert and leaves the user in email mode to retry.
        String message = null;

        // Done with task
        resetDataTask = null;

        // Process the response
        switch (response.getResponseCode()) {
            case SUCCESS:
                // Open the confirm mode
                mode = MODE_CONFIRM;
                updateModeViews();
                break;

            case AUTH_FAILURE:
                message = getResources().getString(R.string.username_recovery_not_authorized);
                break;

            case USER_NOT_FOUND:
                message = getResources().getString(R.string.username_recovery_not_registered);
                break;

            default:
                message = getResources().getString(R.string.username_recovery_sent_failed);
                break;
        }

        // Show alert?
        if (message != null) {
            showAlert(getString(R.string.password_reset_title), message);
        }

        // Hide progress
        showProgress(false);
    }//onPasswordResetEmailComplete

    /************************************************************************
     * Listener implementation for PasswordResetDataTask.
     *
     * This callback is called with the response received from sending a
     * password reset confirmation request to the server.
     *
     * response     The data response the password reset operation.
     * activation   The activation value from the password reset confirmation request.
     ************************************************************************/
    @Override
    public void onPasswordResetConfirmComplete(DataResponse response, String activation) {
        // The activation value is kept only on SUCCESS. On any failure the mode stays MODE_CONFIRM
        // and the previous activation is left unchanged.
        String message = null;

        // Done with task
        resetDataTask = null;

        // Process the response
        switch (response.getResponseCode()) {
            case SUCCESS:
                // Open the set password mode
                this.activation = activation;
                mode = MODE_SET;
                updateModeViews();
                break;

            case AUTH_FAILURE:
                message = getResources().getString(R.string.username_recovery_not_authorized);
                break;

            case USER_NOT_FOUND:
                message = getResources().getString(R.string.username_recovery_not_registered);
                break;

            default:
                message = getResources().getString(R.string.username_recovery_sent_failed);
                break;
        }

        // Show alert?
        if (message != null) {
            showAlert(getString(R.string.password_reset_title), message);
        }

        // Hide progress
        showProgress(false);
    }//onPasswordResetConfirmComplete

    /************************************************************************
     * Listener implementation for PasswordResetDataTask.
     *
     * This callback is called with the response received from sending a
     * password set request to the server.
     *
     * response     The data response the password reset operation.
     ************************************************************************/
    @Override
    public void onPasswordResetSetComplete(DataResponse response) {
        // Unlike the other callbacks, this one also maps WEAK_PASSWORD, using the label from
        // ResponseCode rather than a recovery string.
        String message = null;

        // Done with task
        resetDataTask = null;

        // Process the response
        switch (response.getResponseCode()) {
            case SUCCESS:
                // Show a confirmation and go to the login screen
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.password_reset_set_complete), Toast.LENGTH_LONG).show();
                Intent loginIntent = new Intent(this, LoginActivity.class);
                // If LoginActivity is already in the task, CLEAR_TOP closes every activity above
                // it. SINGLE_TOP then hands the intent to that existing instance instead of
                // creating a new one.
                loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(loginIntent);

                // Add transitions
                overridePendingTransition(R.anim.fadein, R.anim.push_down_out);
                // Returning here skips the alert and showProgress(false), so the spinner is not
                // hidden on the way to the login screen.
                return;

            case AUTH_FAILURE:
                message = getResources().getString(R.string.username_recovery_not_authorized);
                break;

            case WEAK_PASSWORD:
                message = ResponseCode.WEAK_PASSWORD.getLabel(this);
                break;

            case USER_NOT_FOUND:
                message = getResources().getString(R.string.username_recovery_not_registered);
                break;

            default:
                message = getResources().getString(R.string.username_recovery_sent_failed);
                break;
        }

        // Show alert?
        if (message != null) {
            showAlert(getString(R.string.password_reset_title), message);
        }

        // Hide progress
        showProgress(false);
    }//onPasswordResetSetComplete

    /************************************************************************
     * When we resume, restore the visible progress state.
     ************************************************************************/
    @Override
    public void onResume() {
        // Call the super
        super.onResume();

        // Update the visible progress state
        showProgress(showProgress);
    }

    /************************************************************************
     * Update the UI for the current mode.
     ************************************************************************/
    public void updateModeViews() {
        // Update the message displayed
        switch (mode) {
            case MODE_SET:
                messageLabel.setText(R.string.password_reset_set_message);
                break;

            case MODE_CONFIRM:
                messageLabel.setText(R.string.password_reset_confirm_message);
                break;

            case MODE_EMAIL:
                messageLabel.setText(R.string.password_reset_message);
                break;
        }

        // Show the proper input view layout
        emailLayout.setVisibility((mode == MODE_EMAIL) ? View.VISIBLE : View.GONE);
        // Enabled state follows visibility, so only the layout for the current step is both shown
        // and enabled.
        emailLayout.setEnabled(mode == MODE_EMAIL);
        confirmLayout.setVisibility((mode == MODE_CONFIRM) ? View.VISIBLE : View.GONE);
        confirmLayout.setEnabled(mode == MODE_CONFIRM);
        setLayout.setVisibility((mode == MODE_SET) ? View.VISIBLE : View.GONE);
        setLayout.setEnabled(mode == MODE_SET);

        // Update the layout to reflect the changes
        CCUtils.INSTANCE.runOnUIThread(new CCUtils.RunOnThreadCallback() {
            @Override
            public void run() {
                // Deferred by 100 through CCUtils rather than run inline, so the strength view
                // re-lays itself out after the layout switch above.
                passwordStrength.layoutSubviews();
            }
        }, 100);


    }//updateModeViews

    /************************************************************************
     * The modes the activity can be in.
     ************************************************************************/
    public static final int MODE_EMAIL = 1;
    /**
     * Valid modes are 1 to 3. The order email, confirm, set is the only forward path, driven by
     * the SUCCESS callbacks.
     */
    public static final int MODE_CONFIRM = 2;
    public static final int MODE_SET = 3;

    /************************************************************************
     * Attempts to reset the user's account password.  If there are form errors, they will be shown at
     * the time of the request.
     ************************************************************************/
    private void attemptPasswordReset() {
        // Reset errors
        emailView.setError(null);

        // Store values at the time of the reset attempt.
        email = emailView.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check for a valid email address
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            // An empty string also fails this pattern. The empty check below runs second, so its
            // "required" message replaces this one on the same field.
            emailView.setError(getString(R.string.error_email_not_valid));
            focusView = emailView;
            cancel = true;
        }

        // Check for an empty email.
        if (TextUtils.isEmpty(email)) {
            emailView.setError(getString(R.string.error_field_required));
            focusView = emailView;
            cancel = true;
        }

        // focusView is the field set by the last failing check in code order, not necessarily the
        // top field on screen.
        if (cancel) {
            // There was an error; don't attempt password reset and focus the first form field with an error.
            focusView.requestFocus();
        } else {
            // Show a progress view
            showProgress(true);

            // Cancel any existing reset task
            if (resetDataTask != null) {
                // Cancelling first keeps a late callback from an earlier request from landing
                // while the new one runs.
                resetDataTask.cancel(true);
                resetDataTask = null;
            }

            // Create a new password reset task
            resetDataTask = new PasswordResetDataTask(this, this, email);
            // The email is sent untrimmed, exactly as the pattern check saw it.
            resetDataTask.execute((Void[]) null);
        }
    }//attemptPasswordReset

    /************************************************************************
     * Open a chooser listing the installed email apps.
     ************************************************************************/
    private void openEmailApp() {
        // Uses launch intents for each mail app rather than the mailto intent itself, so the
        // chosen app opens normally instead of starting a new message.
        Intent emailIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:"));
        PackageManager packageManager = getPackageManager();
        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(emailIntent, 0);
        // With no app resolving mailto, nothing is started and no message is shown.
        if (resolveInfos.size() > 0) {
            // Use the first app as the chooser target and offer the others as initial intents
            Intent chooserIntent = Intent.createChooser(packageManager.getLaunchIntentForPackage(resolveInfos.get(0).activityInfo.packageName), "");
            // The first resolved app becomes the chooser target, and the rest are added as labeled
            // initial intents. With three mail apps A, B and C, A is the target and B and C become
            // labeled intents.
            ArrayList<LabeledIntent> labeledIntents = new ArrayList<>();
            for (int i = 1; i < resolveInfos.size(); i++) {
                ResolveInfo info = resolveInfos.get(i);
                String packageName = info.activityInfo.packageName;
                Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);
                labeledIntents.add(new LabeledIntent(launchIntent, packageName, info.loadLabel(packageManager), info.icon));
            }
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, labeledIntents.toArray(new LabeledIntent[labeledIntents.size()]));
            startActivity(chooserIntent);
        }
    }//openEmailApp

    /************************************************************************
     * Send the data for confirming password reset.
     ************************************************************************/
    private void sendPasswordConfirm() {
        // Reset errors
        usernameView.setError(null);
        codeView.setError(null);

        // Store values at the time of the confirm attempt.
        username = usernameView.getText().toString().trim();
        // Both values are trimmed, so whitespace-only input counts as empty.
        verificationCode = codeView.getText().toString().trim();

        boolean cancel = false;
        View focusView = null;

        // Verification Code
        if (TextUtils.isEmpty(verificationCode)) {
            codeView.setError(getString(R.string.error_field_required));
            focusView = codeView;
            cancel = true;
        }

        // Username
        if (TextUtils.isEmpty(username)) {
            // The username check runs after the code check. When both fields are empty, focus
            // lands on the username.
            usernameView.setError(getString(R.string.error_field_required));
            focusView = usernameView;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt password reset and focus the first form field with an error.
            focusView.requestFocus();
        } else {
            // Show a progress view
            showProgress(true);

            // Cancel any existing reset task
            if (resetDataTask != null) {
                resetDataTask.cancel(true);
                resetDataTask = null;
            }

            // Create a new password reset confirmation task
            resetDataTask = new PasswordResetDataTask(this, this, username, verificationCode);
            resetDataTask.execute((Void[]) null);
        }
    }//sendPasswordConfirm

    /************************************************************************
     * Send the password to be set.
     ************************************************************************/
    private void setNewPassword() {
        // Reset errors
        passwordView.setError(null);
        confirmPasswordView.setError(null);

        // Store values at the time of the set attempt.
        password = passwordView.getText().toString().trim();
        // Both values are trimmed before comparison, so leading or trailing spaces in either field
        // do not cause a mismatch.
        confirmPassword = confirmPasswordView.getText().toString().trim();

        boolean cancel = false;
        View focusView = null;

        // Check for matching passwords
        if (!password.equals(confirmPassword)) {
            // The mismatch check runs first, so the emptiness checks below can replace its
            // message. With an empty password and "abc" as confirmation, the password shows
            // "required" and the confirmation shows "must match".
            passwordView.setError(getString(R.string.error_fields_must_match));
            confirmPasswordView.setError(getString(R.string.error_fields_must_match));
            focusView = passwordView;
            cancel = true;
        }

        // Check for a confirmation password.
        if (TextUtils.isEmpty(confirmPassword)) {
            confirmPasswordView.setError(getString(R.string.error_field_required));
            focusView = confirmPasswordView;
            cancel = true;
        }

        // Check for a password.
        if (TextUtils.isEmpty(password)) {
            passwordView.setError(getString(R.string.error_field_required));
            focusView = passwordView;
            cancel = true;
        }

        // Check for weak password
        if (latestResult != null && !latestResult.getSuccess()) {
            // The weak-password check runs last. Its message replaces any earlier error on the
            // password field, and focus lands there.
            passwordView.setError(latestResult.getMessage());
            focusView = passwordView;
            cancel = true;

        }

        if (cancel) {
            // There was an error; don't attempt password set and focus the first form field with an error.
            focusView.requestFocus();
        } else {
            // Show a progress view
            showProgress(true);

            // Cancel any existing reset task
            if (resetDataTask != null) {
                resetDataTask.cancel(true);
                resetDataTask = null;
            }

            // Create a new password set task
            resetDataTask = new PasswordResetDataTask(this, this, username, activation, password, confirmPassword);
            // Sends the username from the confirm step and the activation from its callback. Both
            // stay as they were when that step succeeded.
            resetDataTask.execute((Void[]) null);
        }
    }//setNewPassword

    /**************************************************************************
     * Shows or hides the progress spinner and any other controls related to the
     * task in progress.
     * param    displayed   Set to true to display the progress indicator, false to hide it.
     **************************************************************************/
    private void showProgress(final boolean displayed) {
        // Save the show progress setting
        showProgress = displayed;

        // The flag is stored before the spinner changes so onResume can reapply the same state
        // after the activity returns to the foreground.
        if (displayed) {
            showRefreshSpinner(getString(R.string.label_add_camera_processing), null);
        } else {
            hideRefreshSpinner(null, null);
        }
    }//showProgress

    private void updatePasswordMeterView(boolean checkPassword) {
        if (passwordStrength != null) {
            // Scores the untrimmed field text with an empty array of user inputs.
            passwordStrength.scorePassword(passwordView.getText().toString(), generateUserInputsArrayFromData());
        }

        // Clear the confirm_password
        if (checkPassword) {
            // Callers pass true whenever the password really changed, so the confirmation can
            // never match an older password.
            confirmPasswordView.setText("");
        }

    }

    /**
     * Build the user input data for the password strength tester.
     *
     * @return String[] containing any user input data needed for the password strength tester (currently always empty)
     */
    private String[] generateUserInputsArrayFromData() {
        // Nothing is ever added, so the result is always a zero-length array.
        ArrayList<String> array = new ArrayList<>();

        Object[] objects = array.toArray();
        // Copying with String[].class returns a typed String[] rather than Object[], as
        // scorePassword takes.
        String[] strings = Arrays.copyOf(objects, objects.length, String[].class);
        return strings;
    }//generateUserInputsArrayFromData


    /************************************************************************
     *   Implement the CCPasswordStrengthListener methods
     ************************************************************************/
    @Override
    public void onProcessStart() {
        // Clearing the result means setNewPassword does not block on an outdated score while a new
        // one is running.
        latestResult = null;
    }

    @Override
    public void onProcessResult(@NotNull CCPasswordStrengthResult result, boolean fromTestedFragment) {
        // A result for text that no longer matches the field is discarded. A fresh score is
        // started, which also clears the confirmation field.
        if (fromTestedFragment) {
            String password = passwordView.getText().toString();
            if (!result.getPassword().equals(password)) {
                // User must have deleted or changed password.
                // Force a refresh to be run.
                updatePasswordMeterView(true);
                return;
            }
        }
        // Only a result that matches the current text, or one not from the tested fragment, is
        // recorded.
        latestResult = result;
    }

}
