/*
 * Static factories that build AlertDialogFragment and ProgressDialogFragment instances for callers
 * to show themselves. Each obtains a fresh fragment from the class's own create() and applies the
 * given message, button labels or progress style before returning it.
 */
package pl.tellezo.android.utils.widget.dialogs;

/**
 * Class which help in use {@link pl.tellezo.android.utils.widget.dialogs.AlertDialogFragment} and
 * {@link android.app.ProgressDialog}.
 */
public class DialogUtils {

  /**
   * Sets all three button labels in positive, neutral, negative order. The error and OK/cancel
   * factories below run the same sequence with fewer setters.
   */
  public static AlertDialogFragment createAlertDialog(
      CharSequence message,
      CharSequence positiveButtonText,
      CharSequence neutralButtonText,
      CharSequence negativeButtonText) {
    AlertDialogFragment dialog = AlertDialogFragment.create();
    dialog.setMessage(message);
    dialog.setPositiveButton(positiveButtonText);
    dialog.setNeutralButton(neutralButtonText);
    dialog.setNegativeButton(negativeButtonText);
    return dialog;
  }

  public static AlertDialogFragment createErrorDialog(
      CharSequence message, CharSequence positiveButtonText) {
    AlertDialogFragment dialog = AlertDialogFragment.create();
    dialog.setMessage(message);
    dialog.setPositiveButton(positiveButtonText);
    return dialog;
  }

  /**
   * progressStyle is passed unchecked to the fragment's setProgressStyle, which decides the values
   * it accepts.
   */
  public static ProgressDialogFragment createProgressDialog(
      CharSequence message, int progressStyle) {
    ProgressDialogFragment dialog = ProgressDialogFragment.create();
    dialog.setMessage(message);
    dialog.setProgressStyle(progressStyle);
    return dialog;
  }

  public static AlertDialogFragment createOkCancelDialog(
      CharSequence message, CharSequence positiveButtonText, CharSequence negativeButtonText) {
    AlertDialogFragment dialog = AlertDialogFragment.create();
    dialog.setMessage(message);
    dialog.setPositiveButton(positiveButtonText);
    dialog.setNegativeButton(negativeButtonText);
    return dialog;
  }

  /**
   * Returns a bare fragment with no message or buttons, for callers that configure it themselves.
   */
  public static AlertDialogFragment createDialog() {
    return AlertDialogFragment.create();
  }

  public static AlertDialogFragment createDialog(CharSequence message) {
    AlertDialogFragment dialog = AlertDialogFragment.create();
    dialog.setMessage(message);
    return dialog;
  }

  /**
   * Private so the class is used only through its static methods.
   */
  private DialogUtils() {}
}
