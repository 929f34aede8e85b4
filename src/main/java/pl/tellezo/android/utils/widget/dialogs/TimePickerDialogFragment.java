/*
 * Dialog fragment that shows a platform TimePickerDialog and forwards the chosen time to the
 * hosting activity, but only when that activity implements TimePickerDialog.OnTimeSetListener. The
 * starting hour and minute come from updateTime, or from the current clock while they are still
 * negative. updateTime must therefore run before the dialog is built to take effect. The picker's
 * state is saved under one bundle key and restored into the rebuilt dialog after recreation. A
 * nested dialog subclass marks callbacks that fire during onStop so the listener can drop them.
 */
package pl.tellezo.android.utils.widget.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import java.util.Calendar;

public class TimePickerDialogFragment extends AlertDialogFragment {

  private static final String TAG = TimePickerDialogFragment.class.getSimpleName();

  private static final String ARGS_SAVED_TIME = TAG + ".saved";

  /**
   * Null until createDialog runs. It is kept so that state can be saved and the listener can read
   * the stop flag.
   */
  private CustomTimePickerDialog dialog = null;

  /**
   * A value of -1 means unset, and createDialog replaces it with the clock value. For example, at
   * 14:05 hour becomes 14 and minute becomes 5.
   */
  private int hour = -1;

  private int minute = -1;

  /**
   * Hides the parent's static create(), so calling create() on this class yields a time picker
   * rather than a plain alert fragment.
   */
  public static AlertDialogFragment create() {
    return createTimePickerDialog();
  }

  public static TimePickerDialogFragment createTimePickerDialog() {
    return new TimePickerDialogFragment();
  }

  @Override
  protected AlertDialog createDialog(Bundle savedInstanceState) {
    Calendar c = Calendar.getInstance();
    if (hour < 0) {
      hour = c.get(Calendar.HOUR_OF_DAY);
    }
    if (minute < 0) {
      minute = c.get(Calendar.MINUTE);
    }
    dialog =
        new CustomTimePickerDialog(
            getActivity(),
            new OnTimeListener(),
            hour,
            minute,
            DateFormat.is24HourFormat(getActivity()));
    // Restoring after construction lets the saved picker state replace the hour and minute passed
    // to the constructor.
    if (savedInstanceState != null) {
      dialog.onRestoreInstanceState(savedInstanceState.getBundle(ARGS_SAVED_TIME));
    }
    return dialog;
  }

  /**
   * Only changes the fields. A dialog that has already been created keeps the time it was built
   * with.
   */
  public void updateTime(int hourOfDay, int minutOfHour) {
    hour = hourOfDay;
    minute = minutOfHour;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (dialog != null) {
      outState.putBundle(ARGS_SAVED_TIME, dialog.onSaveInstanceState());
    }
  }

  private static class CustomTimePickerDialog extends TimePickerDialog {

    /**
     * True only while super.onStop() runs. OnTimeListener reads it through ignoreListener().
     */
    private boolean ignoreListener = false;

    private CustomTimePickerDialog(
        Context context,
        int theme,
        OnTimeSetListener callBack,
        int hourOfDay,
        int minute,
        boolean is24HourView) {
      super(context, theme, callBack, hourOfDay, minute, is24HourView);
    }

    private CustomTimePickerDialog(
        Context context,
        OnTimeSetListener callBack,
        int hourOfDay,
        int minute,
        boolean is24HourView) {
      super(context, callBack, hourOfDay, minute, is24HourView);
    }

    // Time-set callbacks fired while the dialog is stopping are flagged so they can be ignored.
    @Override
    protected void onStop() {
      ignoreListener = true;
      super.onStop();
      ignoreListener = false;
    }

    public boolean ignoreListener() {
      return ignoreListener;
    }
  }

  /**
   * Non-static inner class so that it can reach getActivity() and the enclosing fragment's dialog
   * field.
   */
  private class OnTimeListener implements TimePickerDialog.OnTimeSetListener {

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
      Activity parent = getActivity();
      // All three conditions must hold: the host implements the listener, the dialog exists, and
      // the dialog is not inside onStop. Otherwise the time is dropped without notice.
      if (parent instanceof TimePickerDialog.OnTimeSetListener
          && dialog != null
          && !dialog.ignoreListener()) {
        ((TimePickerDialog.OnTimeSetListener) parent).onTimeSet(view, hourOfDay, minute);
      }
    }
  }
}
