/*
 * Builds and shows a dialog of network test results from a map of result codes keyed by test name.
 * Each known key fills one row of an inflated layout through setTestResultText, and rows whose key
 * maps to null are removed from the layout, so only reported tests appear. A help button is added
 * only when the help URL resource is non-empty, and an optional extra message row is either filled
 * or removed. setTestResultText turns the string codes "0", "1" and "-1" into failed, passed and
 * not-tested text with a matching color.
 */
package com.fenvotor.android.controller.alert;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fenvotor.android.lib.R;

import java.util.HashMap;

public class CCAlertController {

	/**
	 * Short form with no extra message and no listener for the OK button.
	 */
	@SuppressLint("InflateParams")
	public static void displayTestResultsAlert(	final Activity activity,
												HashMap<String,Object> resultsInfo)
	{
		displayTestResultsAlert(activity, resultsInfo, null, null);
	}
	@SuppressLint("InflateParams")
	public static void displayTestResultsAlert(	final Activity activity,
												HashMap<String,Object> resultsInfo,
												String message,
												DialogInterface.OnClickListener onClickListener)
	{
		// OK is the neutral button; with a null listener the button still dismisses the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
				.setTitle(activity.getResources().getString(R.string.label_network_test_results))
				.setNeutralButton(R.string.label_alert_ok, onClickListener);

		final String helpUrl = activity.getResources().getString(R.string.network_test_failed_get_help_url);
		// An empty help URL resource hides the help button entirely; otherwise tapping it opens
		// the URL with ACTION_VIEW from the calling activity.
		if (helpUrl.length() > 0) {
			builder.setPositiveButton(R.string.action_get_help, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(helpUrl));
					activity.startActivity(intent);
				}
			});
		}

		AlertDialog dialog = builder.create();

		// Inflated with no parent because the view is handed to the dialog later, which is why the
		// InflateParams lint warning is suppressed.
		View view = activity.getLayoutInflater().inflate(R.layout.view_test_failed_results, null);
		// A null or empty message removes the row from its parent instead of leaving blank space.
		if ((message != null) && (message.length() > 0)) {
			((TextView)view.findViewById(R.id.test_result_extra_message)).setText(message);
		} else {
			View extraMessage = view.findViewById(R.id.test_result_extra_message);
			((ViewGroup)extraMessage.getParent()).removeView(extraMessage);
		}

		// Map values are cast to String, so each present value must be a String or the cast throws
		// ClassCastException. A row is removed from its parent rather than hidden, so it takes no
		// space.
		if (resultsInfo.get("httpResult") != null) {
			setTestResultText(activity, (TextView)view.findViewById(R.id.http_port_forwarding_result), (String)resultsInfo.get("httpResult"));
		} else { // Hide HTTP Port Forwarding Test
			View resultLayout = view.findViewById(R.id.http_port_forwarding_result_layout);
			((ViewGroup)resultLayout.getParent()).removeView(resultLayout);
		}

		if (resultsInfo.get("rtspResult") != null) {
			setTestResultText(activity, (TextView)view.findViewById(R.id.rtsp_port_forwarding_result), (String)resultsInfo.get("rtspResult"));
		} else { // Hide RTSP Port Forwarding Test
			View resultLayout = view.findViewById(R.id.rtsp_port_forwarding_result_layout);
			((ViewGroup)resultLayout.getParent()).removeView(resultLayout);
		}

		if (resultsInfo.get("p2pResult") != null) {
			setTestResultText(activity, (TextView)view.findViewById(R.id.p2p_connection_result), (String)resultsInfo.get("p2pResult"));
		} else { // Hide P2P Connection Test
			View resultLayout = view.findViewById(R.id.p2p_connection_result_layout);
			((ViewGroup)resultLayout.getParent()).removeView(resultLayout);
		}

		if (resultsInfo.get("connectionResult") != null) {
			setTestResultText(activity, (TextView)view.findViewById(R.id.connection_result), (String)resultsInfo.get("connectionResult"));
		} else { // Hide Connection Test
			View resultLayout = view.findViewById(R.id.connection_result_layout);
			((ViewGroup)resultLayout.getParent()).removeView(resultLayout);
		}

		if (resultsInfo.get("credentialsResult") != null) {
			setTestResultText(activity, (TextView)view.findViewById(R.id.credentials_result), (String)resultsInfo.get("credentialsResult"));
		} else { // Hide Credentials Test
			View resultLayout = view.findViewById(R.id.credentials_result_layout);
			((ViewGroup)resultLayout.getParent()).removeView(resultLayout);
		}

		// The path row's label depends on whether an HTTP result exists. With "httpResult" present
		// it reads as MJPEG path results; otherwise it reads as RTSP path results.
		if (resultsInfo.get("pathResult") != null) {
			((TextView)view.findViewById(R.id.path_result_label)).setText(activity.getResources().getString(
					(resultsInfo.get("httpResult") != null) ? R.string.label_mjpeg_path_results : R.string.label_rtsp_path_results));
			setTestResultText(activity, (TextView)view.findViewById(R.id.path_result), (String)resultsInfo.get("pathResult"));
		} else { // Hide Path Test
			View resultLayout = view.findViewById(R.id.path_result_layout);
			((ViewGroup)resultLayout.getParent()).removeView(resultLayout);
		}

		if (resultsInfo.get("recordingResult") != null) {
			setTestResultText(activity, (TextView)view.findViewById(R.id.recording_result), (String)resultsInfo.get("recordingResult"));
		} else { // Hide Recording Test
			View resultLayout = view.findViewById(R.id.recording_result_layout);
			((ViewGroup)resultLayout.getParent()).removeView(resultLayout);
		}

		if (resultsInfo.get("eventsResult") != null) {
			setTestResultText(activity, (TextView)view.findViewById(R.id.events_result), (String)resultsInfo.get("eventsResult"));
		} else { // Hide Events Test
			View resultLayout = view.findViewById(R.id.events_result_layout);
			((ViewGroup)resultLayout.getParent()).removeView(resultLayout);
		}

		// The view is attached after all rows are filled or removed, then the dialog is shown at
		// once.
		dialog.setView(view);
		dialog.show();
	}

	/**
	 * Only "0", "1" and "-1" are recognized. Any other string, including null, leaves the view's
	 * text and color unchanged. For example, "1" sets the passed label in the success color.
	 */
	public static void setTestResultText(Context ctx, TextView resultTextView, String result) {
		Resources res = ctx.getResources();
		// -1 marks that no code matched, since a resource id found by the branches below is never
		// negative.
		int color = -1;
		if ("0".equals(result)) {
			resultTextView.setText(res.getString(R.string.label_network_test_failed));
			color = R.color.network_test_failed_color;
		} else if ("1".equals(result)) {
			resultTextView.setText(res.getString(R.string.label_network_test_passed));
			color = R.color.network_test_success_color;
		} else if ("-1".equals(result)) {
			resultTextView.setText(res.getString(R.string.label_network_test_not_tested));
			color = R.color.network_test_not_tested_color;
		}
		if (color >= 0) {
			resultTextView.setTextColor(ContextCompat.getColor(ctx, color));
		}
	}

}
