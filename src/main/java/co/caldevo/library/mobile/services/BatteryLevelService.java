/*
 * Keeps a paired watch informed of the phone's battery charge. It runs a started service that
 * listens for battery broadcasts and writes the charge fraction into the app's battery store,
 * committing it through a wearable API client. The static helpers switch the checking preference
 * and send start or update-now intents. onStartCommand registers the receiver and routes the
 * intent's reason, and every path ends in onBatteryLevelChanged, which commits at most once per
 * half hour unless an immediate send is requested. The API client is connected in onCreate and
 * disconnected in onDestroy, so commits depend on the service being alive.
 */
package co.caldevo.library.mobile.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.IBinder;
import android.util.Log;

import co.caldevo.library.mobile.SmartWatchMobileApplication;
import co.caldevo.library.model.BatteryStore;
import co.caldevo.library.model.SmartWatchPreferences;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;

public class BatteryLevelService extends Service {

    ///////////
    // Static
    ///////////

    private static final String TAG = BatteryLevelService.class.getSimpleName();
    /**
     * Extra key holding which of the two reasons below started the service; a missing or unknown
     * value reads as -1 and matches no case in onStartCommand.
     */
    private static final String INTENT_ARG_REASON = "a";
    private static final int INTENT_REASON_START = 1;
    private static final int INTENT_REASON_UPDATE_NOW = 2;
    // 30 minutes
    private static final long MIN_UPDATE_INTERVAL = 1800000L;

    /**
     * Turns checking on and starts the service; the update-now intent is sent only on the
     * off-to-on transition, so repeated calls don't force extra commits.
     */
    public static void startUpdates(Context c) {
        Log.d(TAG, "startUpdates() is called");
        SmartWatchPreferences prefs = SmartWatchMobileApplication.getInstance().getPreferences();
        boolean wasStarted = prefs.isPhoneBatteryCheckingOn();
        prefs.setPhoneBatteryChecking(true);
        c.startService(createStartIntent(c));
        if (!wasStarted) {
            c.startService(createUpdateNowIntent(c));
        }
    }

    public static void stopUpdates(Context c) {
        Log.d(TAG, "stopUpdates() is called");
        SmartWatchMobileApplication.getInstance().getPreferences().setPhoneBatteryChecking(false);
        c.stopService(createStartIntent(c));
    }

    public static Intent createUpdateNowIntent(Context c) {
        return new Intent(c, BatteryLevelService.class)
                .putExtra(INTENT_ARG_REASON, INTENT_REASON_UPDATE_NOW);
    }

    public static Intent createStartIntent(Context c) {
        return new Intent(c, BatteryLevelService.class)
                .putExtra(INTENT_ARG_REASON, INTENT_REASON_START);
    }

    //////////////////////////////////
    // Creation and lifecycle methods
    //////////////////////////////////

    @Override
    public void onCreate() {
        super.onCreate();
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .build();
        mGoogleApiClient.connect();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            // restarted by the system after its process was killed: register the receiver again
            intent = createStartIntent(this);
        }
        if (intent != null) {
            IntentFilter batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            switch (intent.getIntExtra(INTENT_ARG_REASON, -1)) {
                case INTENT_REASON_START:
                    Log.d(TAG, "received start intent");
                    // ACTION_BATTERY_CHANGED is sticky, so registering returns the current battery
                    // status and a reading is handled at once instead of waiting for the next
                    // change.
                    onBatteryLevelChanged(registerReceiver(mBatteryLevelReceiver, batteryLevelFilter), false);
                    break;
                case INTENT_REASON_UPDATE_NOW:
                    Log.d(TAG, "received update now intent");
                    onBatteryLevelChanged(registerReceiver(mBatteryLevelReceiver, batteryLevelFilter), true);
                    break;
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mGoogleApiClient.disconnect();
        unregisterReceiver(mBatteryLevelReceiver);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    //////////
    // Fields
    //////////

    private GoogleApiClient mGoogleApiClient;
    private BroadcastReceiver mBatteryLevelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onBatteryLevelChanged(intent, false);
        }
    };
    /**
     * Starting at zero means the first reading after creation always passes the interval check,
     * since the current time minus zero exceeds 30 minutes.
     */
    private long mLastUpdate = 0;

    //////////////////
    // Private methods
    //////////////////

    private void onBatteryLevelChanged(Intent batteryStatus, boolean sendNow) {
        float level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        float scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        float batteryPct;
        // A missing level or scale is reported as a full battery (1.0); otherwise, for example,
        // level 45 over scale 100 gives 0.45.
        if (level == -1 || scale == -1) {
            batteryPct = 1;
        } else {
            batteryPct = level / scale;
        }

        // A reading within 30 minutes of the last commit is dropped unless sendNow is set;
        // mLastUpdate advances only when a commit actually happens.
        if (sendNow || System.currentTimeMillis() - mLastUpdate > MIN_UPDATE_INTERVAL) {
            BatteryStore store = SmartWatchMobileApplication.getInstance().getBatteryStore();
            store.setPhoneBatteryLevel(batteryPct);
            store.commit(mGoogleApiClient, null);
            mLastUpdate = System.currentTimeMillis();
        }
    }
}
