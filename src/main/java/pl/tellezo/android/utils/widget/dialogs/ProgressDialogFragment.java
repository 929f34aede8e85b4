/*
 * Wraps an Android ProgressDialog in a dialog fragment that keeps the dialog's settings in fields
 * so they survive recreation. The setters store the message, style, progress, indeterminate flag
 * and button labels, and onCreateDialog builds a fresh ProgressDialog from those fields. When a
 * saved Bundle exists, onCreateDialog first reloads the fields from it, using the same keys that
 * onSaveInstanceState writes. Button presses go to onClick, which forwards them to the target
 * fragment or the hosting activity. Only setProgress also updates a dialog that is already
 * showing; the other setters take effect on the next dialog built.
 */
package pl.tellezo.android.utils.widget.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;

public class ProgressDialogFragment extends BetterDialogFragment implements DialogInterface.OnClickListener {

  /**
   * These equal Dialog's button constants: each is passed to setButton and comes back as the which
   * argument that listeners receive.
   */
  public static final int BUTTON_POSITIVE = Dialog.BUTTON_POSITIVE;

  public static final int BUTTON_NEUTRAL = Dialog.BUTTON_NEUTRAL;

  public static final int BUTTON_NEGATIVE = Dialog.BUTTON_NEGATIVE;

  private static final String SAVED_MESSAGE = "saved_message";

  private static final String SAVED_IS_INDETERMINATE = "saved_is_indeterminate";

  private static final String SAVED_PROGRESS_STYLE = "saved_progress_style";

  private static final String SAVED_PROGRESS = "saved_progress";

  private static final String SAVED_POSITIVE_BUTTON = "saved_positive_button";

  private static final String SAVED_NEUTRAL_BUTTON = "saved_neutral_button";

  private static final String SAVED_NEGATIVE_BUTTON = "saved_negative_button";

  private CharSequence message = null;

  private boolean isIndeterminate;

  /**
   * A value of -1 means no style was chosen, so onCreateDialog keeps the ProgressDialog default;
   * any value of 0 or more is applied.
   */
  private int progressStyle = -1;

  /**
   * Boxed so that null can mean the progress was never set, in which case onCreateDialog skips
   * setProgress.
   */
  private Integer progress;

  private CharSequence positiveButtonText = null;

  private CharSequence neutralButtonText = null;

  private CharSequence negativeButtonText = null;

  public static ProgressDialogFragment create() {
    return new ProgressDialogFragment();
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // Saved values replace the fields. On first creation the Bundle is null, so the values given
    // through the setters are used unchanged.
    if (savedInstanceState != null) {
      initArgs(savedInstanceState);
    }
    ProgressDialog dialog = new ProgressDialog(getActivity());
    if (message != null) {
      dialog.setMessage(message);
    }
    // If the style was never set, -1 was saved and restored, so this check still skips it after
    // recreation.
    if (progressStyle >= 0) {
      dialog.setProgressStyle(progressStyle);
    }
    if (positiveButtonText != null) {
      dialog.setButton(BUTTON_POSITIVE, positiveButtonText, this);
    }
    if (neutralButtonText != null) {
      dialog.setButton(BUTTON_NEUTRAL, neutralButtonText, this);
    }
    if (negativeButtonText != null) {
      dialog.setButton(BUTTON_NEGATIVE, negativeButtonText, this);
    }
    if (progress != null) {
      dialog.setProgress(progress);
    }
    // Applied unconditionally, so a flag that was never set turns indeterminate mode off.
    dialog.setIndeterminate(isIndeterminate);
    return dialog;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putCharSequence(SAVED_MESSAGE, message);
    outState.putBoolean(SAVED_IS_INDETERMINATE, isIndeterminate);
    outState.putInt(SAVED_PROGRESS_STYLE, progressStyle);
    // Stored as a Serializable because putInt cannot hold null, and initArgs casts it back to
    // Integer.
    outState.putSerializable(SAVED_PROGRESS, progress);
    outState.putCharSequence(SAVED_POSITIVE_BUTTON, positiveButtonText);
    outState.putCharSequence(SAVED_NEUTRAL_BUTTON, neutralButtonText);
    outState.putCharSequence(SAVED_NEGATIVE_BUTTON, negativeButtonText);
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    OnDialogButtonClickListener listener = null;
    Fragment targetFragment = getTargetFragment();
    // The target fragment is checked first, and the activity is tried only if the fragment is
    // missing or does not implement the listener. If neither implements it, the click is not
    // forwarded.
    if (targetFragment instanceof OnDialogButtonClickListener) {
      listener = (OnDialogButtonClickListener) targetFragment;
    } else {
      Activity parent = getActivity();
      if (parent instanceof OnDialogButtonClickListener) {
        listener = (OnDialogButtonClickListener) parent;
      }
    }
    if (listener != null) {
      listener.onDialogButtonClick(this, getTag(), which);
    }
  }

  @Override
  public ProgressDialog getDialog() {
    // This cast holds because onCreateDialog only ever builds a ProgressDialog.
    return (ProgressDialog) super.getDialog();
  }

  private void initArgs(Bundle savedInstanceState) {
    message = savedInstanceState.getCharSequence(SAVED_MESSAGE);
    isIndeterminate = savedInstanceState.getBoolean(SAVED_IS_INDETERMINATE);
    progressStyle = savedInstanceState.getInt(SAVED_PROGRESS_STYLE);
    progress = (Integer) savedInstanceState.getSerializable(SAVED_PROGRESS);
    positiveButtonText = savedInstanceState.getCharSequence(SAVED_POSITIVE_BUTTON);
    neutralButtonText = savedInstanceState.getCharSequence(SAVED_NEUTRAL_BUTTON);
    negativeButtonText = savedInstanceState.getCharSequence(SAVED_NEGATIVE_BUTTON);
  }

  /**
   * Gets message to be displayed in progress dialog.
   *
   * @return message
   */
  public CharSequence getMessage() {
    return message;
  }

  /**
   * Sets message to be displayed in progress dialog.
   *
   * @param message
   */
  public void setMessage(CharSequence message) {
    this.message = message;
  }

  /**
   * Sets the current progress.
   *
   * @param progress the current progress
   */
  public void setProgress(int progress) {
    // The value is kept in the field as well as sent to the live dialog, so a recreated dialog
    // resumes from it; for example, setProgress(40) called before the dialog exists is applied
    // later in onCreateDialog.
    this.progress = progress;
    ProgressDialog dialog = getDialog();
    if (dialog != null) {
      dialog.setProgress(progress);
    }
  }

  public boolean isIndeterminate() {
    return isIndeterminate;
  }

  public void setIndeterminate(boolean isIndeterminate) {
    this.isIndeterminate = isIndeterminate;
  }

  /**
   * @return progress style
   * @see ProgressDialog#setProgressStyle(int)
   */
  public int getProgressStyle() {
    return progressStyle;
  }

  public void setProgressStyle(int progressStyle) {
    this.progressStyle = progressStyle;
  }

  public CharSequence getPositiveButtonText() {
    return positiveButtonText;
  }

  public void setPositiveButton(CharSequence text) {
    this.positiveButtonText = text;
  }

  public CharSequence getNeutralButtonText() {
    return neutralButtonText;
  }

  public void setNeutralButton(CharSequence text) {
    this.neutralButtonText = text;
  }

  public CharSequence getNegativeButtonText() {
    return negativeButtonText;
  }

  public void setNegativeButton(CharSequence text) {
    this.negativeButtonText = text;
  }
}
