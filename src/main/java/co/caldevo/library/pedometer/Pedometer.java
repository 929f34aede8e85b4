/*
 * Turns the cumulative step-counter sensor reading into a count since the most recent 2 AM
 * boundary. Each sensor event reads a stored baseline and last-update time from the default shared
 * preferences. It resets the baseline when a new period has begun or when the reading falls below
 * it. It then passes the difference and a stored maximum to the listener, which must be set before
 * enableListener is called.
 */
package co.caldevo.library.pedometer;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Calendar;

public class Pedometer implements SensorEventListener{

    private final SensorManager mSensorManager;
    private final Sensor mStepCounter;
    private OnStepCountReceivedListener onStepCoutReceivedListener;
    private Calendar updateTime;
    private Calendar lastUpdateTime;
    private Context mContext;
    private static final String KEY_PREV = "prev_value";
    private static final String KEY_MAX = "max_value";
    private static final String KEY_LAST = "last_time";

    public interface OnStepCountReceivedListener {
        public void onStepCountReceived(int stepCount, int stepRange);
    }

    public Pedometer(Context context) {
        this.mContext = context;
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mStepCounter = mSensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);

        updateTime = Calendar.getInstance();
        lastUpdateTime = Calendar.getInstance();
    }

    public void setOnStepCountReceivedListener(OnStepCountReceivedListener listener) {
        onStepCoutReceivedListener = listener;
    }

    public void enableListener(){
        mSensorManager.registerListener(this, mStepCounter, SensorManager.SENSOR_DELAY_FASTEST);
    }

    public void disableListener(){
        mSensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        int stepCount = (int) event.values[0];
        SharedPreferences sharedPref;
        sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);

        // With no stored time this is 0, the epoch, so the first event ever takes the current
        // reading as the baseline.
        lastUpdateTime.setTimeInMillis(sharedPref.getLong(KEY_LAST, 0));
        updateTime.setTimeInMillis(System.currentTimeMillis());
        updateTime.set(Calendar.HOUR_OF_DAY, 2);
        updateTime.set(Calendar.MINUTE, 0);
        updateTime.set(Calendar.SECOND, 0);
        updateTime.set(Calendar.MILLISECOND, 0);

        // Example: at 01:30 the boundary is set to today at 02:00, which is still ahead, so it
        // moves back to yesterday at 02:00; at 09:00 it stays at today 02:00.
        if(updateTime.after(Calendar.getInstance())) {
            updateTime.add(Calendar.DATE, -1);
        }

        // Storing the current time here means later events in the same period skip this branch and
        // keep the baseline.
        if(lastUpdateTime.before(updateTime)) {
            Log.d("TAG", "firstTime");
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putInt(KEY_PREV, stepCount);
            editor.putLong(KEY_LAST, System.currentTimeMillis());
            editor.commit();
        }

        int prevStepCount = sharedPref.getInt(KEY_PREV, 0);
        // Defaults to 1000 until a larger daily count has been stored under the same key.
        int stepRange = sharedPref.getInt(KEY_MAX, 1000);

        // A reading below the baseline, such as after the sensor's running total restarts, makes
        // the whole reading count from zero.
        if(stepCount - prevStepCount < 0){
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putInt(KEY_PREV, 0);
            editor.putLong(KEY_LAST, System.currentTimeMillis());
            editor.commit();
            prevStepCount = 0;
        }

        onStepCoutReceivedListener.onStepCountReceived(stepCount - prevStepCount, stepRange);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
