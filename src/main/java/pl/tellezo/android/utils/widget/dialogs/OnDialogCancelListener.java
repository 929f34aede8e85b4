package pl.tellezo.android.utils.widget.dialogs;

/**
 * Interface useful to notify dialog cancel events.
 */
public interface OnDialogCancelListener {

  void onDialogCancel(BetterDialogFragment dialog, String tag);
}
