package co.caldevo.library.ui.views.layers;

import android.graphics.Canvas;

import co.caldevo.library.ui.WatchFace;

import java.util.Calendar;

/**
 * A layer drawing text containing the current day of the month
 */
public class DayOfMonthLayer extends TextLayer {
    /**
     * Default formatter just using the Integer to string conversion
     */
    private static final DayOfMonthFormatter DEFAULT_FORMATTER = new DayOfMonthFormatter() {
        // Used whenever no formatter is set, including after setDayOfMonthFormatter(null), so
        // prepareDayOfMonth never formats through a null formatter.
        @Override
        public String formatDayOfMonth(int dayOfMonth) {
            return String.valueOf(dayOfMonth);
        }
    };
    /**
     * Formatter used to format the day of the month
     */
    private DayOfMonthFormatter mDayOfMonthFormatter = DEFAULT_FORMATTER;
    /**
     * String representing the day of the month
     */
    private String mDayOfMonthString;
    /**
     * Flag indicating if test mode is enabled
     */
    private boolean mIsTestMode = false;
    /**
     * Last processed day of the month
     */
    private int mLastDayOfMonth = -1;

    /**
     * Refreshes the cached string first so setText receives the text for this frame before the
     * TextLayer draws it.
     */
    @Override
    public void onDraw(WatchFace watchFace, Canvas canvas) {
        prepareDayOfMonth(watchFace);
        setText(mDayOfMonthString);
        super.onDraw(watchFace, canvas);
    }

    /**
     * Enables or disables test mode. If test mode is enabled the current second is added to the day of the month,
     * so the shown day changes every second.
     *
     * @param enable flag indicating the new value
     */
    public void setTestMode(boolean enable) {
        mIsTestMode = enable;
    }

    /**
     * Sets the formatter to use with this class
     *
     * @param formatter new formatter
     */
    public void setDayOfMonthFormatter(DayOfMonthFormatter formatter) {
        if (formatter == null) {
            mDayOfMonthFormatter = DEFAULT_FORMATTER;
        } else {
            mDayOfMonthFormatter = formatter;
        }
        // Resetting the cache marker forces the next draw to re-format with the new formatter,
        // even if the day has not changed.
        mLastDayOfMonth = -1;
    }

    /**
     * Uses the {@link co.caldevo.library.ui.views.layers.DayOfMonthLayer.DayOfMonthFormatter} to format the day
     * of month and stores it when the day changed.
     *
     * @param watchFace watch face object
     */
    private void prepareDayOfMonth(WatchFace watchFace) {
        Calendar calendar = watchFace.getCalendar();
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        if (mIsTestMode) {
            // Shifts the day by the current second and wraps it back into 1..31, e.g. day 15 at
            // second 20 gives (15 + 20 - 1) % 31 + 1 = 4.
            dayOfMonth = ((dayOfMonth + calendar.get(Calendar.SECOND) - 1) % 31) + 1;
        }
        // Formats only when the day differs from the last one, so the formatter runs about once a
        // day outside test mode.
        if (dayOfMonth != mLastDayOfMonth) {
            mDayOfMonthString = mDayOfMonthFormatter.formatDayOfMonth(dayOfMonth);
            mLastDayOfMonth = dayOfMonth;
        }
    }

    /**
     * Formatter used when formatting the day of the month
     */
    public interface DayOfMonthFormatter {
        /**
         * Formats the day of the month completely
         *
         * @param dayOfMonth Integer representing the day of the month
         * @return formatted day of the month
         */
        String formatDayOfMonth(int dayOfMonth);
    }
}
