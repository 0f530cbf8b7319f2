// Stand-in for the Play Games samples' BaseGameUtils helper, written from GoogleLogin's calls.
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.IntentSender;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

public class BaseGameUtils {
	/**
	 * Starts the result's resolution for result and returns true. When it can't be started the
	 * client connects again; with no resolution the fallback message is shown. Both return false.
	 */
	public static boolean resolveConnectionFailure(Activity activity, GoogleApiClient client,
			ConnectionResult result, int requestCode, String fallbackErrorMessage) {
		if (result.hasResolution()) {
			try {
				result.startResolutionForResult(activity, requestCode);
				return true;
			} catch (IntentSender.SendIntentException e) {
				client.connect();
				return false;
			}
		}
		showAlert(activity, fallbackErrorMessage);
		return false;
	}

	public static void showActivityResultError(Activity activity, int requestCode, int actResp, int errorDescription) {
		showAlert(activity, activity.getString(errorDescription));
	}

	private static void showAlert(Activity activity, String message) {
		new AlertDialog.Builder(activity).setMessage(message).setNeutralButton(android.R.string.ok, null).show();
	}
}
