/*
 * Takes a single pedometer reading per broadcast. onReceive registers a new Pedometer with this
 * receiver as its listener, and the first callback unregisters it. That callback then updates the
 * stored maximum and last-update time, which Pedometer reads under the same preference keys.
 */
package co.caldevo.library.pedometer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class StepCountReceiver extends BroadcastReceiver implements Pedometer.OnStepCountReceivedListener {

    private Pedometer mPedometer;
    private Context mContext;
    private static final String KEY_MAX = "max_value";
    private static final String KEY_LAST = "last_time";

    @Override
    public void onStepCountReceived(int stepCount, int stepRange) {

        mPedometer.disableListener();

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = sharedPref.edit();

        // The maximum only grows; a count equal to it leaves it unchanged.
        if(stepCount > stepRange) {
            editor.putInt(KEY_MAX, stepCount);
        }
        // This time lets Pedometer keep its baseline until the next 2 AM boundary passes.
        editor.putLong(KEY_LAST, System.currentTimeMillis());
        editor.commit();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        mPedometer = new Pedometer(mContext);
        mPedometer.setOnStepCountReceivedListener(this);
        mPedometer.enableListener();
    }

}
