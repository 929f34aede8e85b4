/*
 * Tests the step counting that a broadcast starts. Each broadcast registers a one-shot listener on
 * the step-counter sensor, and the reading is turned into the day's count in default shared
 * preferences. prev_value holds the day's baseline counter reading, max_value the highest count of
 * the day, and last_time decides when a new day begins.
 */
package co.caldevo.library.pedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;

import co.caldevo.library.SmartWatchTestCase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class PedometerTest extends SmartWatchTestCase {

    private final Context mContext = RuntimeEnvironment.getApplication();
    private final SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
    private final ShadowSensorManager mSensors = shadowOf((SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE));
    private final Sensor mStepCounter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);

    /** A broadcast reads the step counter once. */
    private void broadcastWithReading(int steps) {
        // The receiver registers a listener for a single reading; the fake sensor event then
        // delivers it, and the listener must be gone afterwards.
        new StepCountReceiver().onReceive(mContext, new Intent("co.caldevo.STEPS"));
        mSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(mStepCounter, new float[] {steps}).build());
        assertFalse(mSensors.getListeners().stream().anyMatch(l -> l instanceof Pedometer));
    }

    @Test
    public void dailyStepsAreCountedFromTheDaysBaseline() {
        mSensors.addSensor(mStepCounter);

        // The first reading only sets the baseline, so no count is stored yet.
        broadcastWithReading(5000);
        assertEquals(5000, mPreferences.getInt("prev_value", -1));
        assertEquals(-1, mPreferences.getInt("max_value", -1));

        broadcastWithReading(7500);
        // 7500 minus the 5000 baseline.
        assertEquals(2500, mPreferences.getInt("max_value", -1));
        assertEquals(5000, mPreferences.getInt("prev_value", -1));

        // Later readings still count from the day's baseline
        broadcastWithReading(8000);
        assertEquals(3000, mPreferences.getInt("max_value", -1));
        assertEquals(5000, mPreferences.getInt("prev_value", -1));

        // The counter was reset (the watch restarted)
        broadcastWithReading(100);
        // A reading below the baseline resets the baseline to 0, while the day's highest count
        // stays at 3000.
        assertEquals(0, mPreferences.getInt("prev_value", -1));
        assertEquals(3000, mPreferences.getInt("max_value", -1));

        // A new day after 2 am takes a new baseline
        mPreferences.edit().putLong("last_time", System.currentTimeMillis() - 2 * 24 * 3600 * 1000L).commit();
        // Two days back in last_time makes this reading the new day's baseline; the stored count
        // is not changed by it.
        broadcastWithReading(9000);
        assertEquals(9000, mPreferences.getInt("prev_value", -1));
        assertEquals(3000, mPreferences.getInt("max_value", -1));
    }
}
