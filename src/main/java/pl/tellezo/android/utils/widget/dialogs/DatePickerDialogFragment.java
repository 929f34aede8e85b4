package pl.tellezo.android.utils.widget.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;

public class DatePickerDialogFragment extends AlertDialogFragment {

    private static final String TAG = DatePickerDialogFragment.class
            .getSimpleName();
    private static final String ARGS_YEAR = TAG + ".year";
    private static final String ARGS_MONTH = TAG + ".month";
    private static final String ARGS_DAY = TAG + ".day";

    private CustomDatePickerDialog dialog = null;

    private int year = -1;
    private int month = -1;
    private int day = -1;

    /**
     * Creates new empty (clear from any state) instance of
     * DatePickerDialogFragment.
     * 
     * @return clear instance of DatePickerDialogFragment.
     */
    public static AlertDialogFragment create() {
        return DatePickerDialogFragment.createDatePickerDialog();
    }

    public static DatePickerDialogFragment createDatePickerDialog() {
        return new DatePickerDialogFragment();
    }

    @Override
    protected AlertDialog createDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            initArgs(savedInstanceState);
        }

        final Calendar c = Calendar.getInstance();
        if (year < 0) {
            year = c.get(Calendar.YEAR);
        }
        if (month < 0) {
            month = c.get(Calendar.MONTH);
        }
        if (day < 0) {
            day = c.get(Calendar.DAY_OF_MONTH);
        }

        dialog = new CustomDatePickerDialog(getActivity(),
                new OnDateListener(), year, month, day);
        return dialog;
    }

    private void initArgs(Bundle savedInstanceState) {
        year = savedInstanceState.getInt(ARGS_YEAR);
        month = savedInstanceState.getInt(ARGS_MONTH);
        day = savedInstanceState.getInt(ARGS_DAY);
    }

    /**
     * Returns DatePicker from created dialog.
     * 
     * @return DatePicker from created dialog.
     */
    public DatePicker getDatePicker() {
        return dialog == null ? null : dialog.getDatePicker();
    }

    public void updateDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
        if (dialog != null) {
            dialog.updateDate(year, month, day);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        readCurrentDate();

        outState.putInt(ARGS_DAY, day);
        outState.putInt(ARGS_MONTH, month);
        outState.putInt(ARGS_YEAR, year);
    }

    private void readCurrentDate() {
        DatePicker picker = getDatePicker();
        if (picker != null) {
            day = picker.getDayOfMonth();
            month = picker.getMonth();
            year = picker.getYear();
        }
    }

    private static class CustomDatePickerDialog extends DatePickerDialog {

        private boolean ignoreListener = false;

        private CustomDatePickerDialog(Context context, int theme,
                OnDateSetListener callBack, int year, int monthOfYear,
                int dayOfMonth) {
            super(context, theme, callBack, year, monthOfYear, dayOfMonth);
        }

        private CustomDatePickerDialog(Context context,
                OnDateSetListener callBack, int year, int monthOfYear,
                int dayOfMonth) {
            super(context, callBack, year, monthOfYear, dayOfMonth);
        }

        @Override
        protected void onStop() {
            this.ignoreListener = true;
            super.onStop();
            this.ignoreListener = false;
        }

        public boolean ignoreListener() {
            return this.ignoreListener;
        }

    }

    private class OnDateListener implements DatePickerDialog.OnDateSetListener {

        public void onDateSet(DatePicker view, int year, int monthOfYear,
                int dayOfMonth) {
            Activity parent = getActivity();
            if (parent instanceof DatePickerDialog.OnDateSetListener && dialog != null) {
                if (!dialog.ignoreListener()) {
                    ((DatePickerDialog.OnDateSetListener) parent).onDateSet(view, year,
                            monthOfYear, dayOfMonth);
                }
            }
        }
    }
}
