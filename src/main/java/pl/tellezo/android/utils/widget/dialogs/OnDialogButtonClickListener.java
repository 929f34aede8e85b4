package pl.tellezo.android.utils.widget.dialogs;

/**
 * Interface useful to notify dialog button click events.
 */
public interface OnDialogButtonClickListener {

  void onDialogButtonClick(BetterDialogFragment dialog, String tag, int which);
}
