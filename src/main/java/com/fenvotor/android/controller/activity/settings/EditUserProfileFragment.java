/*
 * Lets the signed-in user edit their name, password, email and time zone, seeded from and written
 * back to a profile map taken from the user model. The form is built in onCreateView from
 * profileValues and copied back into that map by storeTextValues on pause and before saving, so
 * typed text survives view re-creation while the retained instance lives. Edits to name, username,
 * email and password re-run the strength meter, whose async result is stored only if it still
 * matches the current fields. saveProfile validates the map and hands it to the user model, and
 * onUserProfileUpdate reports the outcome.
 */
package com.fenvotor.android.controller.activity.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.controller.activity.CCFragment;
import com.fenvotor.android.data.ResponseCode;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.Model;
import com.fenvotor.android.model.user.CCTimezone;
import com.fenvotor.android.model.user.UserModel;
import com.fenvotor.android.utilities.CCColor;
import com.fenvotor.android.view.CCEditText;
import com.fenvotor.android.view.CCPasswordStrength;
import com.fenvotor.android.view.CCPasswordStrengthListener;
import com.fenvotor.android.view.CCPasswordStrengthResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.jetbrains.annotations.NotNull;

/**
 * Acts as its own listener for both the profile-save outcome from the user model and results from
 * the password strength meter.
 */
public class EditUserProfileFragment extends CCFragment implements
        UserModel.UserProfileUpdateListener, CCPasswordStrengthListener {

    public static final String TAG = EditUserProfileFragment.class.getSimpleName();

    /**
     * Stays null when onCreate finds no model or no user model; modelReady is then false and the
     * view and lifecycle hooks return early.
     */
    public UserModel userModel = null;
    /**
     * Keys used here are name, username, password, confirm_password, email, confirm_email and
     * timezone; in onCreate it is replaced by the user's profile map.
     */
    public HashMap<String, Object> profileValues = new HashMap<>();

    public CCEditText nameInput = null;
    public CCEditText usernameInput = null;
    public CCEditText passwordInput = null;
    public CCPasswordStrength passwordStrength = null;
    public EditText confirmPasswordInput = null;
    public TextView emailLabel = null;
    public TextView confirmEmailLabel = null;
    public CCEditText emailInput = null;
    public EditText confirmEmailInput = null;
    public TextView timezoneLabel = null;

    /**
     * Latest strength result known to match the current password and user inputs; null while a
     * scoring run is in progress, which lets saveProfile skip the strength check.
     */
    public CCPasswordStrengthResult passwordStrengthResult = null;

    /**
     * True while a save is shown as in progress; it blocks opening the time zone picker.
     */
    public boolean processing = false;
    public boolean modelReady = false;

    /**
     * The order name, username, email matters because stringArraysEqual compares position by
     * position against the inputs stored in a strength result; name and username are trimmed but
     * email is not.
     */
    private String[] generateUserInputsArrayFromData() {
        ArrayList<String> userInputs = new ArrayList<>();
        userInputs.add(nameInput.getText().toString().trim());
        userInputs.add(usernameInput.getText().toString().trim());
        userInputs.add(emailInput.getText().toString());
        return userInputs.toArray(new String[userInputs.size()]);
    }

    /**
     * Arguments are an empty bundle; the fragment takes all its data from the model singleton in
     * onCreate.
     */
    public static EditUserProfileFragment newInstance() {
        EditUserProfileFragment fragment = new EditUserProfileFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * UI
     */
    private void showSpinner(boolean show) {
        // Recorded before the spinner call so the time zone click handler sees the new state at
        // once.
        this.processing = show;
        if (show) {
            showRefreshSpinner(getString(R.string.label_add_camera_processing), null);
        } else {
            hideRefreshSpinner(null, null);
        }
    }

    /**
     * Copies on-screen text into profileValues; an empty password or confirmation removes its key,
     * which saveProfile reads as "no password change".
     */
    private void storeTextValues() {
        if (profileValues != null) {
            if (nameInput != null) {
                profileValues.put("name", nameInput.getText().toString());
            }
            if (usernameInput != null) {
                profileValues.put("username", usernameInput.getText().toString());
            }
            if (passwordInput != null) {
                profileValues.put("password", passwordInput.getText().toString());
            }
            // Removing the key, not storing "", is what makes saveProfile skip all password checks
            // when the field is left empty.
            if (passwordInput.length() == 0) {
                profileValues.remove("password");
            }
            if (confirmPasswordInput != null) {
                profileValues.put("confirm_password", confirmPasswordInput.getText().toString());
            }
            if (confirmPasswordInput.length() == 0) {
                profileValues.remove("confirm_password");
            }
            if (emailInput != null) {
                profileValues.put("email", emailInput.getText().toString());
            }
            if (confirmEmailInput != null) {
                profileValues.put("confirm_email", confirmEmailInput.getText().toString());
            }
        }
    }

    /**
     * Order-sensitive: ["a","b"] and ["b","a"] compare unequal, and arrays of different length are
     * unequal without comparing elements.
     */
    private boolean stringArraysEqual(String[] arrayA, String[] arrayB) {
        if (arrayA.length != arrayB.length) {
            return false;
        }
        for (int i = 0; i < arrayA.length; i++) {
            if (!arrayA[i].equals(arrayB[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Password Update
     */
    private void updatePasswordMeterView(boolean newPassword) {
        // The name, username and email are passed along with the password so the meter can score
        // it against the user's own details.
        if (passwordStrength != null) {
            String password = passwordInput.getText().toString();
            passwordStrength.scorePassword(password, generateUserInputsArrayFromData());
        }
        // A changed password invalidates any earlier confirmation, so the confirm field is
        // cleared; changes to the other inputs only rescore.
        if (newPassword) {
            confirmPasswordInput.setText("");
        }
    }

    /**
     * Receives the picker's reply; data must be non-null because getExtras is called on it
     * directly, and requestCode is not examined.
     */
    public void onActivityResult(int requestCode, Intent data) {
        Bundle extras = data.getExtras();
        if (extras != null ) {
            // The extras key is itself read from a string resource, so the picker must write its
            // value under that same resource string.
            String timezoneValueString = extras.getString(getResources().getString(R.string.key_timezone_value));
            if (timezoneValueString != null) {
                profileValues.put("timezone", timezoneValueString);

                // A known record supplies the display name; otherwise the label is built from the
                // Java TimeZone for that ID.
                CCTimezone timezoneRecord = userModel.getTimezoneForValue((String)profileValues.get("timezone"));
                if (timezoneRecord == null) {
                    // TimeZone.getTimeZone falls back to GMT for an unknown ID, so an unrecognised
                    // value shows as "GMT (GMT)". For "America/New_York", which uses daylight
                    // time, the label is the ID with underscores as spaces followed by the zone's
                    // short daylight name and " DST" in parentheses.
                    TimeZone timezoneObject = TimeZone.getTimeZone((String)profileValues.get("timezone"));
                    timezoneLabel.setText(timezoneObject.getID().replace('_', ' ')
                            + " (" + timezoneObject.getDisplayName(timezoneObject.useDaylightTime(), TimeZone.SHORT, Locale.getDefault())
                            + (timezoneObject.useDaylightTime() ? " DST" : "")
                            + ")");
                } else {
                    timezoneLabel.setText(timezoneRecord.name);
                }
            }
        }
    }

    /**
     * Lifecycle
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The model lookup runs before super.onCreate so userModel and modelReady are set before
        // any later lifecycle step reads them.
        CCAndroidLog.d(getActivity(), TAG, "onCreate");

        // Keeping the instance across configuration changes is what lets profileValues and the
        // strength result outlive view re-creation.
        setRetainInstance(true);

        // Assumed ready and cleared on either missing-model path.
        modelReady = true;
        Model model = Model.getInstance();
        if (model == null) {
            CCAndroidLog.d(getActivity(), TAG, "Null model");
            modelReady = false;
        } else {
            userModel = model.getUserModel();
            if (userModel != null) {
                // From here on, reads and writes go through the map the user object returns.
                profileValues = userModel.getUser().getProfileMap();
            } else {
                CCAndroidLog.d(getActivity(), TAG, "User model does not exist");
                modelReady = false;
            }
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        CCAndroidLog.d(getActivity(), TAG, "onCreateView");

        // Returning null leaves the fragment with no view when the model was not available in
        // onCreate.
        if (!modelReady) {
            return null;
        }

        View view = inflater.inflate(R.layout.activity_edit_user_profile, container, false);

        // name
        nameInput = (CCEditText) view.findViewById(R.id.edit_user_profile_name_input);
        nameInput.clearComposingText();
        // Hint and text are both the stored value, so clearing the field still shows the current
        // name as a hint.
        nameInput.setHint((String) profileValues.get("name"));
        nameInput.setText((String) profileValues.get("name"));
        // Caps the name at 255 characters; password, confirmation and email fields are capped at
        // 100.
        nameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(255)});
        nameInput.clearTextChangeListeners();
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Rescoring happens only when the stored result was computed against different
                // inputs; with no result yet, nothing is triggered.
                String[] userInputs = generateUserInputsArrayFromData();
                if (passwordStrengthResult != null && !stringArraysEqual(passwordStrengthResult.getUserInputs(), userInputs)) {
                    updatePasswordMeterView(false);
                }
            }
            @Override
            public void afterTextChanged(Editable s) { }
        });

        // username
        usernameInput = (CCEditText) view.findViewById(R.id.edit_user_profile_username_input);
        usernameInput.clearComposingText();
        // Together with setEnabled(false) and the background colour, this makes the username
        // read-only; its watcher still rescores if the text changes programmatically.
        usernameInput.setKeyListener(null);
        usernameInput.setText((String) profileValues.get("username"));
        usernameInput.setEnabled(false);
        usernameInput.setBackgroundColor(CCColor.getColor(getContext(), R.color.main_app_background_color));
        // Each watcher is attached after setText, so filling the fields from profileValues does
        // not trigger scoring.
        usernameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String[] userInputs = generateUserInputsArrayFromData();
                if (passwordStrengthResult != null && !stringArraysEqual(passwordStrengthResult.getUserInputs(), userInputs)) {
                    updatePasswordMeterView(false);
                }
            }
            @Override
            public void afterTextChanged(Editable s) { }
        });

        // password
        passwordInput = (CCEditText) view.findViewById(R.id.edit_user_profile_password_input);
        passwordInput.clearComposingText();
        // Restores a password typed before the view was recreated; the key is absent when none was
        // typed, giving a null text.
        passwordInput.setText((String) profileValues.get("password"));
        passwordInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
        passwordInput.clearTextChangeListeners();
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The previous password is read before the map is overwritten, so a real change
                // can be told apart from a repeat event with the same text.
                String exPassword = (String) profileValues.get("password");
                profileValues.put("password", passwordInput.getText().toString());
                String[] userInputs = generateUserInputsArrayFromData();
                // A first entry, a changed password, or a stale result against current user inputs
                // all rescore and clear the confirmation field.
                if (exPassword == null || !exPassword.equals(profileValues.get("password"))
                        || (passwordStrengthResult != null && !stringArraysEqual(passwordStrengthResult.getUserInputs(), userInputs))) {
                    updatePasswordMeterView(true);
                }
            }
            @Override
            public void afterTextChanged(Editable s) { }
        });

        // The meter is optional in the layout; if absent, no scoring occurs and
        // passwordStrengthResult stays null.
        passwordStrength = (CCPasswordStrength) view.findViewById(R.id.edit_user_profile_password_input_strength);
        if (passwordStrength != null) {
            passwordStrength.setListener(this);
        }

        // confirm password
        confirmPasswordInput = (EditText) view.findViewById(R.id.edit_user_profile_confirm_password_input);
        confirmPasswordInput.clearComposingText();
        confirmPasswordInput.setText((String) profileValues.get("confirm_password"));
        confirmPasswordInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});

        // email
        emailInput = (CCEditText) view.findViewById(R.id.edit_user_profile_email_input);
        emailInput.clearComposingText();
        // Like the name field, the current email doubles as its hint.
        emailInput.setHint((String) profileValues.get("email"));
        emailInput.setText((String) profileValues.get("email"));
        emailInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String[] userInputs = generateUserInputsArrayFromData();
                if (passwordStrengthResult != null && !stringArraysEqual(passwordStrengthResult.getUserInputs(), userInputs)) {
                    updatePasswordMeterView(false);
                }
            }
            @Override
            public void afterTextChanged(Editable s) { }
        });

        // confirm email
        confirmEmailInput = (EditText) view.findViewById(R.id.edit_user_profile_confirm_email_input);
        confirmEmailInput.clearComposingText();
        confirmEmailInput.setHint((String) profileValues.get("confirm_email"));
        confirmEmailInput.setText((String) profileValues.get("confirm_email"));
        confirmEmailInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});

        // user can not change their email field, if they are a User.
        if (!Model.getInstance().getUserModel().getUser().isUSerAdminOrOwnerType()) {
            // hide the email
            emailLabel = (TextView) view.findViewById(R.id.edit_user_profile_email_label);
            // Users who are not admin or owner type cannot see or edit email; the hidden fields
            // still hold the stored values, so validation in saveProfile still runs on them.
            confirmEmailLabel = (TextView) view.findViewById(R.id.edit_user_profile_confirm_email_label);
            emailLabel.setVisibility(View.GONE);
            confirmEmailLabel.setVisibility(View.GONE);
            emailInput.setVisibility(View.GONE);
            confirmEmailInput.setVisibility(View.GONE);
        }

        // timezone
        timezoneLabel = (TextView) view.findViewById(R.id.edit_user_profile_timezone_value_label);

        // Builds the label as in onActivityResult, from the stored timezone value.
        CCTimezone timezoneRecord = userModel.getTimezoneForValue((String)profileValues.get("timezone"));
        if (timezoneRecord == null) {
            TimeZone timezoneObject = TimeZone.getTimeZone((String)profileValues.get("timezone"));
            timezoneLabel.setText(timezoneObject.getID().replace('_', ' ')
                    + " (" + timezoneObject.getDisplayName(timezoneObject.useDaylightTime(), TimeZone.SHORT, Locale.getDefault())
                    + (timezoneObject.useDaylightTime() ? " DST" : "")
                    + ")");
        } else {
            timezoneLabel.setText(timezoneRecord.name);
        }

        View timezoneLayout = view.findViewById(R.id.edit_user_profile_timezone_layout);
        timezoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores taps while a save is in progress.
                if (processing == false) {
                    Intent intent = new Intent(getActivity(), TimezoneSelectActivity.class);
                    // Launched through the activity rather than the fragment, so the reply arrives
                    // at the activity with request code 1 and reaches this class only through
                    // onActivityResult(int, Intent).
                    getActivity().startActivityForResult(intent, 1);
                }
            }
        });

        // The leading space is part of the title text.
        getActivity().setTitle(" " + getResources().getString(R.string.settings_edit_user_profile_title));

        return view;
    }

    @Override
    public void onResume() {
        CCAndroidLog.d(getActivity(), TAG, "onResume");
        super.onResume();

        if (!modelReady) {
            return;
        }
        // Registered on resume and removed on pause, so a save that finishes while paused produces
        // no alert here.
        userModel.addProfileUpdateListener(this);
        // If a save is still running in the model, for example after rotation, the spinner is
        // shown again.
        showSpinner(userModel.isProcessingProfileChange());
    }

    @Override
    public void onPause() {
        CCAndroidLog.d(getActivity(), TAG, "onPause");
        super.onPause();

        if (!modelReady) {
            return;
        }
        // Text is stored after unregistering so onCreateView can restore it into a recreated view.
        userModel.removeProfileUpdateListener(this);
        // Values are stored before the spinner is hidden, and the model's own save state is read
        // again in onResume.
        storeTextValues();
        showSpinner(false);
    }

    /**
     * Validates the stored map, sets errors on every failing field and focuses one; only when
     * every check passes is the map sent to the user model.
     */
    public void saveProfile() {
        // store the values the user has entered
        storeTextValues();

        // Reset errors.
        nameInput.setError(null);
        // Errors from an earlier attempt are cleared so only current failures show.
        passwordInput.setError(null);
        confirmPasswordInput.setError(null);
        emailInput.setError(null);
        confirmEmailInput.setError(null);

        // Each failing check overwrites focusView, so focus goes to the last failing check in
        // order; if the email pair mismatches and the name check also fails, the name field gets
        // focus.
        boolean cancel = false;
        View focusView = null;

        // Both email checks run even when the fields are hidden, so the stored values must still
        // match the email pattern.
        if (!Patterns.EMAIL_ADDRESS.matcher((String) profileValues.get("confirm_email")).matches()) {
            confirmEmailInput.setError(getString(R.string.error_email_not_valid));
            focusView = confirmEmailInput;
            cancel = true;
        }

        if (!Patterns.EMAIL_ADDRESS.matcher((String) profileValues.get("email")).matches()) {
            emailInput.setError(getString(R.string.error_email_not_valid));
            focusView = emailInput;
            cancel = true;
        }

        if (!profileValues.get("email").equals(profileValues.get("confirm_email"))) {
            emailInput.setError(getString(R.string.error_fields_must_match));
            confirmEmailInput.setError(getString(R.string.error_fields_must_match));
            // there was an error with email, alert the user
            focusView = emailInput;
            cancel = true;
        }

        if (((String) profileValues.get("confirm_email")).length() == 1) {
            confirmEmailInput.setError(getString(R.string.error_camera_settings_error_bad_input));
            focusView = confirmEmailInput;
            cancel = true;
        }

        if (((String) profileValues.get("email")).length() == 1) {
            emailInput.setError(getString(R.string.error_field_required));
            focusView = emailInput;
            cancel = true;
        }

        // password does not need to be set if the user is not changing the password
        if (profileValues.get("password") != null) {
            // A confirmation left empty has no key, so get returns null and the mismatch branch
            // fires when a password was entered.
            if (!profileValues.get("password").equals(profileValues.get("confirm_password"))) {
                passwordInput.setError(getString(R.string.error_fields_must_match));
                confirmPasswordInput.setError(getString(R.string.error_fields_must_match));
                // there was an error with password, alert the user
                focusView = passwordInput;
                cancel = true;
            }

            // The confirmation key may be absent, hence the null check before its length is read.
            if (profileValues.get("confirm_password") != null && ((String) profileValues.get("confirm_password")).length() == 1) {
                confirmPasswordInput.setError(getString(R.string.error_camera_settings_error_bad_input));
                focusView = confirmPasswordInput;
                cancel = true;
            }

            if (((String) profileValues.get("password")).length() == 1) {
                passwordInput.setError(getString(R.string.error_camera_settings_error_bad_input));
                focusView = passwordInput;
                cancel = true;
            }
        }

        if (((String) profileValues.get("name")).length() == 1) {
            nameInput.setError(getString(R.string.error_camera_settings_error_bad_input));
            focusView = nameInput;
            cancel = true;
        }

        // This check runs only when a password was entered; a null result, for instance during
        // scoring, lets the save proceed without a strength check.
        if (profileValues.containsKey("password")) {
            if (passwordStrengthResult != null && !passwordStrengthResult.getSuccess()) {
                passwordInput.setError(passwordStrengthResult.getMessage());
                focusView = passwordInput;
                cancel = true;
            }
        }

        // A true cancel always comes with a non-null focusView, since every branch that sets
        // cancel also sets it.
        if (cancel) {
            focusView.requestFocus();
        } else {
            // show spinner and save
            showSpinner(true);

            // The spinner is shown first so processing blocks the time zone picker until
            // onUserProfileUpdate hides it.
            userModel.editUserProfile(profileValues);
        }
    }

    /**
     * Listeners
     */
    @Override
    public void onUserProfileUpdate(ResponseCode responseCode) {
        String title = getString(R.string.settings_edit_user_profile_title);
        String message;

        // SUCCESS, WEAK_PASSWORD and LOGIN_INVALID get specific messages; any other code gets the
        // generic error message.
        switch (responseCode) {
            case SUCCESS:
                message = getString(R.string.settings_edit_user_profile_success_message);
                break;
            case WEAK_PASSWORD:
                message = getString(R.string.WEAK_PASSWORD);
                break;
            case LOGIN_INVALID:
                message = getString(R.string.AUTH_FAILURE);
                break;
            default:
                message = getString(R.string.settings_edit_user_profile_error_message);
                break;
        }

        showAlert(title, message);

        // The spinner is hidden on every outcome, success or not.
        showSpinner(false);
    }

    /**
     * Callback for result of current password strength analysis
     */
    @Override
    public void onProcessStart() {
        // Clears the old result so a save during scoring does not apply a result for a different
        // password.
        passwordStrengthResult = null;
    }

    @Override
    public void onProcessResult(@NotNull   CCPasswordStrengthResult result,
                                           boolean checkInputs) {
        // When checkInputs is false the result is stored without comparing it against the current
        // fields.
        if (checkInputs) {
            String password = passwordInput.getText().toString();
            String[] userInputs = generateUserInputsArrayFromData();

            // A result computed for an older password or older name, username or email is
            // discarded and a fresh run is started.
            if (!result.getPassword().equals(password) || !stringArraysEqual(result.getUserInputs(), userInputs)) {
                // The confirmation is cleared only when the password itself changed; a change in
                // the other inputs alone just rescores.
                updatePasswordMeterView(!result.getPassword().equals(password));
                return;
            }
        }
        // Reached only when the result matches the current fields or no check was asked for;
        // saveProfile then relies on its success flag and message.
        passwordStrengthResult = result;
    }

}
