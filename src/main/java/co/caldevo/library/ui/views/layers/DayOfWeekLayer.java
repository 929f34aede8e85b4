package co.caldevo.library.ui.views.layers;

import android.graphics.Canvas;

import co.caldevo.library.ui.WatchFace;

import java.util.Calendar;

/**
 * A layer drawing the day of the week.
 * <p/>
 * Note: The default formatter does not take the locale into account.
 */
public class DayOfWeekLayer extends TextLayer {
    /**
     * Formatter used to format the day of the week
     */
    protected Formatter mDayOfWeekFormatter = new Formatter() {
        @Override
        public String formatDayOfWeek(int dayOfWeekInt) {
            // Values outside SUNDAY..SATURDAY fall through the switch and give an empty string.
            String result = "";
            switch (dayOfWeekInt) {
                case Calendar.SUNDAY:
                    result = "SUN";
                    break;
                case Calendar.MONDAY:
                    result = "MON";
                    break;
                case Calendar.TUESDAY:
                    result = "TUE";
                    break;
                case Calendar.WEDNESDAY:
                    result = "WED";
                    break;
                case Calendar.THURSDAY:
                    result = "THU";
                    break;
                case Calendar.FRIDAY:
                    result = "FRI";
                    break;
                case Calendar.SATURDAY:
                    result = "SAT";
                    break;
            }
            return result;
        }
    };
    /**
     * Last processed day of the week
     */
    protected int mLastDayOfWeek = -1;

    /**
     * Formats and returns the day of the week of the given calendar
     *
     * @param calendar calendar to read the day of the week from
     */
    protected String getProperDate(Calendar calendar) {
        // Protected so subclasses can change how the calendar is turned into text.
        return mDayOfWeekFormatter.formatDayOfWeek(calendar.get(Calendar.DAY_OF_WEEK));
    }

    @Override
    public void onDraw(WatchFace watchFace, Canvas canvas) {
        int dayOfWeek = watchFace.getCalendar().get(Calendar.DAY_OF_WEEK);
        // The text is only replaced when the weekday changes; -1 never matches a Calendar weekday,
        // so the first draw always sets it.
        if (mLastDayOfWeek != dayOfWeek) {
            setText(getProperDate(watchFace.getCalendar()));
            mLastDayOfWeek = dayOfWeek;
        }

        super.onDraw(watchFace, canvas);
    }

    /**
     * Sets the formatter to use for the day of the week
     *
     * @param formatter new formatter
     */
    public void setDayOfWeekFormatter(Formatter formatter) {
        // Resetting the marker makes the next draw apply the new formatter without waiting for the
        // weekday to change.
        mDayOfWeekFormatter = formatter;
        mLastDayOfWeek = -1;
    }

    /**
     * Formatter for the day of the week
     */
    public interface Formatter {
        /**
         * Formats the day of the week completely
         *
         * @param dayOfWeekInt integer representation of day of week
         * @return day of the week in String format
         */
        String formatDayOfWeek(int dayOfWeekInt);
    }
}
