package com.fenvotor.android.controller.activity.welcome;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.controller.activity.CCFragmentActivity;
import com.fenvotor.android.data.DataResponse;
import com.fenvotor.android.data.user.UsernameRemindDataTask;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.utilities.CCUtils;

/**
 * Sends a username reminder to the email entered, then returns to the login screen on success.
 */
public class UsernameRecoveryActivity extends CCFragmentActivity implements UsernameRemindDataTask.UsernameRemindDataTaskListener {

    public static final String TAG = UsernameRecoveryActivity.class.getSimpleName();

    // Max Length of Email
    public static final int EMAIL_MAX_LENGTH = 100;

    // UI references.
    public EditText emailView = null;

    // showProgress set to true if processing spinner needs to appear on screen.
    public boolean showProgress = false;

    // Fields used for username recover processing request
    public String email = null;

    // Stored UsernameRemind Request Task
    public UsernameRemindDataTask remindTask = null;


    /**
     * Attempts to kick off the username remind task if there are no form errors.
     * If there are form errors (invalid email, etc.), the errors are
     * presented to the user and no action is taken.
     */
    private void attemptUsernameRecovery() {
        // Reset errors.
        emailView.setError(null);

        // Store values at the time of the recovery attempt.
        email = emailView.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check for a valid email.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailView.setError(getString(R.string.error_email_not_valid));
            focusView = emailView;
            cancel = true;
        }

        // Check for a valid email.
        if (TextUtils.isEmpty(email)) {
            emailView.setError(getString(R.string.error_field_required));
            focusView = emailView;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt the request and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // perform the user email username reminder.
            showProgress(true);
            // Any earlier request is cancelled first, so at most one reminder task is in flight
            // and its result is the one shown.
            if (remindTask != null) {
                remindTask.cancel(true);
                remindTask = null;
            }
            // Create new remind task
            remindTask = new UsernameRemindDataTask(UsernameRecoveryActivity.this, this, emailView.getText().toString());
            // The cast to Void[] passes an explicit null varargs array to execute.
            remindTask.execute((Void[]) null);
        }
    }


    // initialization
    @Override
    public void onCreate(Bundle savedInstanceState) {
        CCAndroidLog.d(this, TAG, "onCreate");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_username_recovery);

        // Set up the username recovery form.
        emailView = (EditText) findViewById(R.id.username_recovery_input);
        emailView.setFilters(new InputFilter[] {new InputFilter.LengthFilter(EMAIL_MAX_LENGTH)});

        // Starts with the spinner hidden and the flag cleared.
        showProgress(false);

        Button usernameRecoveryButton = (Button) findViewById(R.id.username_recovery_submit_button);
        usernameRecoveryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptUsernameRecovery();
            }
        });

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            // Add the back arrow in ActionBar
            actionBar.setDisplayHomeAsUpEnabled(true);

            // Add styled 'back arrow'
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_24);
        }

        // Add the left padding to view the action bar title with space
        setTitle(" "+getResources().getString(R.string.username_recovery_title));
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
        super.onOptionsItemSelected(item);

        // Handle presses for action bar items
        int itemId = item.getItemId();
        if (itemId == android.R.id.home || itemId == R.id.action_close) {
            onBackPressed();
        }
        return true;
    }


    /**
     * Shows the progress UI
     * @param show true to show the progress UI
     */
    private void showProgress(boolean show) {
        // The flag is kept so that onResume can restore the spinner state.
        showProgress = show;
        if (show) {
            showRefreshSpinner(getString(R.string.label_add_camera_processing), null);
        } else {
            hideRefreshSpinner(null, null);
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fadein, R.anim.push_down_out);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applies the stored spinner state when the screen returns to the foreground.
        showProgress(showProgress);
    }

    @Override
    public void onDestroy() {
        // Cancels any pending request so it is not left running after the activity is gone.
        if (remindTask != null) {
            remindTask.cancel(true);
            remindTask = null;
        }
        super.onDestroy();
    }


    @Override
    public void onUsernameRemindComplete(DataResponse response) {
        showProgress(false);
        String text = null;
        switch (response.getResponseCode()) {
            case SUCCESS:
                // Notify user that the reminder was sent
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.username_recovery_sent_message), Toast.LENGTH_LONG).show();

                // Return to the login view
                Intent intent = new Intent(UsernameRecoveryActivity.this, LoginActivity.class);
                // CLEAR_TOP with SINGLE_TOP reuses an existing LoginActivity in the task and
                // removes the activities above it, including this one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.fadein, R.anim.push_down_out);
                // Returns early so the failure alert below is shown only for errors.
                return;

            case AUTH_FAILURE:
                text = getResources().getString(R.string.username_recovery_not_authorized);
                break;

            case USER_NOT_FOUND:
                text = getResources().getString(R.string.username_recovery_not_registered);
                break;

            // Any other response code gets the generic send-failed message.
            default:
                text = getResources().getString(R.string.username_recovery_sent_failed);
                break;
        }
        String title = getString(R.string.username_recovery_title);
        showAlert(title, text);
    }
}
