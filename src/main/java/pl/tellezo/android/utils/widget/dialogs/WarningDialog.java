/*
 * Support-library dialog fragment that shows a warning with a fixed title, a message and an OK
 * button, and reports when it is dismissed. The message is set through setMessage before the
 * dialog is built and is kept across recreation in the saved state. On dismissal it notifies the
 * target fragment if that fragment implements WarningDialogCallback, and otherwise the host
 * activity if the activity does.
 */
package pl.tellezo.android.utils.widget.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import pl.tellezo.android.utils.R;

public class WarningDialog extends DialogFragment {

  private static final String KEY_MESSAGE = "key_message";

  private String mMessage;

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // A recreated fragment starts with mMessage null, so the saved value is read back here.
    if (savedInstanceState != null) {
      mMessage = savedInstanceState.getString(KEY_MESSAGE);
    }

    // The OK button has a null listener, so pressing it only dismisses the dialog and leads to
    // onDismiss below.
    return new AlertDialog.Builder(getActivity())
        .setTitle(R.string.warning_dialog_title)
        .setMessage(mMessage)
        .setPositiveButton(android.R.string.ok, null)
        .create();
  }

  @Override
  public void onDismiss(final DialogInterface dialog) {
    Fragment fragment = getTargetFragment();
    // The target fragment takes priority. The activity is tried only when there is no target or
    // the target lacks the callback, so at most one receiver is notified.
    if (fragment instanceof WarningDialogCallback) {
      ((WarningDialogCallback) fragment).onWarningDialogDismissed(this);
    } else {
      FragmentActivity activity = getActivity();
      if (activity instanceof WarningDialogCallback) {
        ((WarningDialogCallback) activity).onWarningDialogDismissed(this);
      }
    }
    super.onDismiss(dialog);
  }

  @Override
  public void onSaveInstanceState(final Bundle outState) {
    super.onSaveInstanceState(outState);
    // Saved so that onCreateDialog can restore the message after recreation.
    outState.putString(KEY_MESSAGE, mMessage);
  }

  public void setMessage(final String message) {
    mMessage = message;
  }

  public interface WarningDialogCallback {

    void onWarningDialogDismissed(WarningDialog dialog);
  }
}
