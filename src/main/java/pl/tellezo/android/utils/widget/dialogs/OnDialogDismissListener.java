package pl.tellezo.android.utils.widget.dialogs;

/**
 * Interface useful to notify dialog dismiss events.
 */
public interface OnDialogDismissListener {

  void onDialogDismiss(BetterDialogFragment dialog, String tag);
}
