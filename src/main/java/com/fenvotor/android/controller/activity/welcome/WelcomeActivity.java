/*
 * Shows the landing screen, whose sign-in and sign-up buttons each open their own activity with a
 * push-up and fade transition. A static field holds the live instance from the end of onCreate
 * until onDestroy. A boolean intent extra, read in onCreate, decides whether a forced-logout alert
 * is shown on the next resume.
 */
package com.fenvotor.android.controller.activity.welcome;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.controller.activity.CCFragmentActivity;
import com.fenvotor.android.lib.R;

public class WelcomeActivity extends CCFragmentActivity {

	public static final String TAG = "WelcomeActivity";

	/**
	 * Null before the first onCreate finishes and again after onDestroy, so callers of getInstance
	 * must handle null.
	 */
	public static WelcomeActivity instance;
	public static WelcomeActivity getInstance() {
		return instance;
	}

	public boolean showLogoutMessage = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		CCAndroidLog.d(this, TAG, "onCreate");
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_landing);

		View signInButton = findViewById(R.id.sign_in_button);
		signInButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startLogin(WelcomeActivity.this);
			}
		});

		View signUpButton = findViewById(R.id.sign_up_button);
		signUpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startUserRegister(WelcomeActivity.this);
			}
		});

		// The extra's key is read from a string resource; if the extra is absent the flag stays
		// false and no alert is shown.
		showLogoutMessage = getIntent().getBooleanExtra(getResources().getString(R.string.key_show_message), false);
		// Set only after the buttons are wired, so a non-null instance always has its content view
		// in place.
		instance = this;
	}

	@Override
	public void onDestroy() {
		// Cleared before super.onDestroy so getInstance no longer returns an activity that is
		// being torn down.
		instance = null;
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();

		// The flag is cleared once the alert is shown, so it appears only on the first resume of
		// this instance.
		if (showLogoutMessage) {
			showLogoutMessage = false;
			showAlert(getString(R.string.forced_logout_title),getString(R.string.forced_logout_message));
		}
	}

	/*--------------------------------------------------------------------------
	 * Internal Methods
	 *--------------------------------------------------------------------------*/

	private void doLogin() {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_up_in, R.anim.fadeout);
	}
	/**
	 * Static entry point used by the button listeners; it only forwards to the given activity's
	 * private doLogin.
	 */
	public static void startLogin(WelcomeActivity activity) {
		activity.doLogin();
	}

	private void doUserRegister() {
		Intent intent = new Intent(this, UserRegistrationActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_up_in, R.anim.fadeout);
	}
	/**
	 * Same pattern as startLogin, forwarding to the private doUserRegister of the given activity.
	 */
	public static void startUserRegister(WelcomeActivity activity) {
		activity.doUserRegister();
	}

}
