/*
 * Routes a failed HttpResponse to user feedback shown in a WarningDialog. The public entry points
 * take a fragment or an activity, return silently on null input, and pass the matching
 * FragmentManager to doOnCommunicationError. That method sorts the response into a communication
 * error, a server error or any other failure. Communication errors are matched by exception
 * subclass, with ApiException text coming from the handler in CommConfig. Server errors format the
 * message and code into a string resource. When displayDialog is false, no warning dialog is
 * shown.
 */
package pl.tellezo.android.utils.comm.controller;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.widget.Toast;

import pl.tellezo.android.utils.R;
import pl.tellezo.android.utils.comm.HttpResponse;
import pl.tellezo.android.utils.widget.dialogs.WarningDialog;

public class CommunicationUtils {

	private static final String TAG = CommunicationUtils.class.getSimpleName();

	public static final String DIALOG_WARNING = TAG + ".dialog_warning";

	public static void onCommunicationError(Fragment fragment, HttpResponse response, boolean displayDialog) {
		if (fragment == null || response == null) {
			return;
		}

		// A fragment not attached to an activity has none, and then nothing is shown.
		FragmentActivity activity = fragment.getActivity();

		if (activity != null) {
			doOnCommunicationError(activity, fragment.getFragmentManager(), response, displayDialog);
		}
	}
	
	public static void onCommunicationError(FragmentActivity activity, HttpResponse response) {
		onCommunicationError(activity, response, true);
	}

	public static void onCommunicationError(FragmentActivity activity, HttpResponse response, boolean displayDialog) {
		if (activity == null || response == null || activity == null) {
			return;
		}

		doOnCommunicationError(activity, activity.getSupportFragmentManager(), response, displayDialog);
	}

	private static void doOnCommunicationError(FragmentActivity activity, FragmentManager fm,HttpResponse response, boolean displayDialog) {
		// Correct responses produce no feedback.
		if (response != null && !response.isCorrect()) {
			if (response.isCommunicationError()) {
				handleCommunicationError(activity, fm, response.getCommunicationException(), displayDialog);
			} else if (response.isServerError()) {
				handleServerError(activity, fm, response, displayDialog);
			} else {
				showWarning(fm, activity.getString(R.string.api_error_couldnt_communicate_with_server), displayDialog);
			}
		}
	}

	public static void handleCommunicationError(Activity activity, FragmentManager fm, CommunicationException e, boolean displayDialog) {
		// Unknown subclasses and a null exception fall to the last branch, with the generic
		// could-not-communicate message.
		if (e instanceof CommunicationIOException) {
			showWarning(fm, activity.getString(R.string.api_error_couldnt_communicate_with_server), displayDialog);
		} else if (e instanceof NotConnectedToNetworkException) {
			showWarning(fm, activity.getString(R.string.api_error_you_are_not_connected_to_internet), displayDialog);
		} else if (e instanceof ApiException){
			// getApiExceptionHandler throws if no handler was set in CommConfig, and a null
			// message from the handler suppresses the warning.
			String errorMessage = CommConfig.getInstance().getApiExceptionHandler().handleApiExeption((ApiException)e, activity);
			if (errorMessage != null) {
				showWarning(fm, errorMessage, displayDialog);
			}
		} else {
			showWarning(fm, activity.getString(R.string.api_error_couldnt_communicate_with_server), displayDialog);
		}
	}
	
	private static void handleServerError(FragmentActivity activity, FragmentManager fm, HttpResponse response, boolean displayDialog) {
		// Session expiry goes to showLoginScreen regardless of displayDialog.
		if (response.isSessionExpired()) {
			showLoginScreen(activity, fm);
		} else {
			String errorMessage = response.getErrorMessage();
			int errorCode = response.getActionErrors();

			if (TextUtils.isEmpty(errorMessage)) {
				// The error code is formatted into the resource text, with the server message as
				// the first argument when there is one.
				showWarning(fm, activity.getString(R.string.api_error_server_error_without_message, errorCode), displayDialog);
			} else {
				showWarning(fm, activity.getString(R.string.api_error_server_error_with_message, errorMessage, errorCode), displayDialog);
			}
		}
	}

	private static void showLoginScreen(FragmentActivity activity, FragmentManager fm) {
		Toast.makeText(activity, "TODO: should show login dialog here", Toast.LENGTH_SHORT).show();
	}

	private static void showWarning(FragmentManager fm, String message, boolean displayDialog) {
		if (displayDialog) {
			WarningDialog dialog = new WarningDialog();
			dialog.setMessage(message);
			// Every dialog uses the same DIALOG_WARNING tag.
			dialog.show(fm, DIALOG_WARNING);
		}
	}
}
