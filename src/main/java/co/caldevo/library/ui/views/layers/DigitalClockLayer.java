package co.caldevo.library.ui.views.layers;

import android.graphics.Canvas;

import co.caldevo.library.ui.WatchFace;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * A Layer drawing a digital clock representation.
 */
public class DigitalClockLayer extends TextLayer {
    /**
     * Last prepared time string
     */
    private String mPreviousTimeString = null;
    /**
     * Calendar object used for determining the current hour and minute
     */
    private Calendar mCalendar;
    /**
     * Flag indicating if 24h mode is enabled
     */
    private boolean mIs24hMode = false;
    /**
     * Last processed hour
     */
    private int mPreviousHour = -1;
    /**
     * Last processed minute
     */
    private int mPreviousMinute = -1;

    /**
     * Keeps its own calendar, separate from the watch face one, so setTimeZone can show the time
     * of another zone.
     */
    public DigitalClockLayer() {
        super();
        mCalendar = Calendar.getInstance();
    }

    @Override
    public void onDraw(WatchFace watchFace, Canvas canvas) {
        setText(getCurrentTimeString(watchFace));

        super.onDraw(watchFace, canvas);
    }

    /**
     * Returns if 24 hour mode is enabled or not
     *
     * @return currently set value of 24 hour mode
     */
    public boolean is24hMode() {
        return mIs24hMode;
    }

    /**
     * Toggles 24h mode
     *
     * @param is24hMode value of 24h mode
     */
    public void setIs24hMode(boolean is24hMode) {
        // Clearing the previous hour makes the next draw rebuild the string in the new hour
        // format.
        mIs24hMode = is24hMode;
        mPreviousHour = -1;
    }

    /**
     * Sets time zone to show the time for.
     *
     * @param timeZone time zone to show time for.
     */
    public void setTimeZone(TimeZone timeZone) {
        mCalendar.setTimeZone(timeZone);
    }

    /**
     * Returns PREPARED time string based on current watch time. Please note that this function prepares the string for you
     * and doesn't return a new string every call. It only returns a new string each time time changes.
     *
     * @param watchFace watch face providing the current time
     * @return prepared time string
     */
    private String getCurrentTimeString(WatchFace watchFace) {
        // The watch face time is copied into the layer's calendar, so hour and minute are read in
        // this layer's time zone.
        mCalendar.setTimeInMillis(watchFace.getCurrentTime());
        int currentHourIn24h = mCalendar.get(Calendar.HOUR_OF_DAY);
        int currentMinute = mCalendar.get(Calendar.MINUTE);

        // we need to update if minute or hour changed
        if (currentHourIn24h != mPreviousHour || currentMinute != mPreviousMinute) {
            mPreviousTimeString = getHourString(mCalendar) + ":" + getMinuteString(mCalendar);
            mPreviousHour = currentHourIn24h;
            mPreviousMinute = currentMinute;
        }

        return mPreviousTimeString;
    }

    /**
     * Returns current time's hour string representation
     *
     * @param calendar calendar to get current hour from
     * @return hour String
     */
    private String getHourString(Calendar calendar) {
        int hours = calendar.get(Calendar.HOUR_OF_DAY);
        // Calendar.HOUR_OF_DAY gives 0 - 23, so the hour is reduced here when 24 hour mode is off
        if (!mIs24hMode && hours > 12) {
            hours -= 12;
        } else if (!mIs24hMode && hours == 0) {
            hours = 12;
        }
        // Hours are always two digits, e.g. 7 becomes "07".
        return hours < 10 ? "0" + hours : String.valueOf(hours);
    }

    /**
     * Returns current time's minute string representation
     *
     * @param calendar calendar to get minutes from
     * @return minute String
     */
    private String getMinuteString(Calendar calendar) {
        int minutes = calendar.get(Calendar.MINUTE);
        return minutes < 10 ? "0" + minutes : String.valueOf(minutes);
    }
}
