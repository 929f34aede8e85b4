/*
 * Base watch-face service that owns one WatchFace, draws it from its engine and relays data
 * changes to subclass hooks. onCreate builds the face and fetches the weather store, phone battery
 * store and preferences; the engine's onCreate pushes their current values to the hooks and then
 * registers listeners, which onDestroy removes. Redraws come from the face's own invalidate
 * callback, a one-second timer that runs only while visible and not ambient, and the system's time
 * ticks. The watch's own battery is reported only after a subclass calls
 * requestBatteryLevelUpdates.
 */
package co.caldevo.library.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.support.wearable.watchface.WatchFaceStyle;
import android.view.SurfaceHolder;
import android.view.WindowInsets;

import co.caldevo.library.model.BatteryStore;
import co.caldevo.library.model.SmartWatchPreferences;
import co.caldevo.library.model.SmartWatchWearApplication;
import co.caldevo.library.model.TemperatureFormat;
import co.caldevo.library.model.WeatherStore;
import co.caldevo.library.model.datastores.DataItemStore;
import co.caldevo.library.ui.ScaledDrawable;
import co.caldevo.library.ui.WatchFace;

/**
 * Base of the watch faces: creates the engine, draws the {@link WatchFace} on each frame and tick, follows ambient mode, and
 * tells the subclass of the weather, the phone's battery, the temperature unit and the watch's own battery.
 */
public abstract class CaldeVoService extends CanvasWatchFaceService {

    /**
     * Period of the interactive redraw timer, so a seconds display moves once a second.
     */
    private static final long INTERACTIVE_UPDATE_RATE_MS = 1000;

    /**
     * The timer posts to the main looper, where the engine's callbacks also run.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ScaledDrawable mScaledDrawable;
    private WatchFace mWatchFace;
    /**
     * Set in onCreateEngine; callbacks check it for null since the face may ask for a redraw
     * before an engine exists.
     */
    private Engine mEngine;
    /**
     * Starts from the resources' configuration and is replaced by the engine's window insets when
     * they arrive.
     */
    private boolean mIsRound;
    /**
     * Lets onDestroy unregister only a receiver that was registered; unregistering an unknown
     * receiver throws IllegalArgumentException.
     */
    private boolean mBatteryReceiverRegistered;

    private WeatherStore mWeatherStore;
    private BatteryStore mBatteryStore;
    private SmartWatchPreferences mPreferences;

    @Override
    public void onCreate() {
        super.onCreate();

        mIsRound = getResources().getConfiguration().isScreenRound();
        mScaledDrawable = new ScaledDrawable(this);
        // The face asks for redraws through this callback, which reaches the engine once it
        // exists.
        mWatchFace = new WatchFace(mScaledDrawable, new Runnable() {
            @Override
            public void run() {
                if (mEngine != null) {
                    mEngine.invalidate();
                }
            }
        });

        final SmartWatchWearApplication application = SmartWatchWearApplication.getInstance();
        mWeatherStore = application.getWeatherStore();
        mBatteryStore = application.getBatteryStore();
        mPreferences = application.getPreferences();

        // Bring back what the phone sent before the face was last stopped
        application.getStoreContainer().reloadAll(null, null);
    }

    @Override
    public void onDestroy() {
        // Stops the timer and removes every listener the engine registered before the face is
        // destroyed, so no late callback reaches a destroyed face.
        mHandler.removeCallbacks(mUpdateTimeRunnable);
        mWeatherStore.unregisterListener(mWeatherStoreListener);
        mBatteryStore.unregisterListener(mBatteryStoreListener);
        mPreferences.unregisterOnChangeListener(mPreferencesListener);
        if (mBatteryReceiverRegistered) {
            unregisterReceiver(mBatteryReceiver);
        }
        mWatchFace.destroy();
        super.onDestroy();
    }

    @Override
    public Engine onCreateEngine() {
        // Kept for the redraw callback and for the timer's visibility and ambient checks.
        mEngine = new FaceEngine();
        return mEngine;
    }

    public WatchFace getWatchFace() {
        return mWatchFace;
    }

    public ScaledDrawable getScaledDrawable() {
        return mScaledDrawable;
    }

    public Drawable getScaledDrawable(int resId) {
        return mScaledDrawable.getScaledDrawable(resId);
    }

    public Drawable getScaledDrawableWithColor(int resId, int color) {
        return mScaledDrawable.getScaledDrawableWithColor(resId, color);
    }

    public boolean isRound() {
        return mIsRound;
    }

    /** Starts telling {@link #onBatteryLevelChanged(float)} the watch's battery level. */
    public void requestBatteryLevelUpdates() {
        // ACTION_BATTERY_CHANGED is sticky, so registering returns the last broadcast and the
        // current level is reported at once instead of at the next change.
        final Intent batteryStatus = registerReceiver(mBatteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        mBatteryReceiverRegistered = true;
        if (batteryStatus != null) {
            notifyBatteryLevel(batteryStatus);
        }
    }

    /* Hooks of the subclass */

    protected void onApplyWindowInsets(WindowInsets insets) {
    }

    /**
     * Default style; an override that skips super leaves the system time setting at the builder's
     * default.
     */
    protected void prepareStyle(WatchFaceStyle.Builder builder) {
        // The face draws the time itself
        builder.setShowSystemUiTime(false);
    }

    protected void onWeatherStoreUpdated(WeatherStore weatherStore) {
    }

    protected void onPhoneBatteryStoreUpdated(BatteryStore batteryStore) {
    }

    protected void onTemperatureFormatChanged(TemperatureFormat temperatureFormat) {
    }

    protected void onBatteryLevelChanged(float percentage) {
    }

    private void notifyBatteryLevel(Intent batteryStatus) {
        // Missing extras read as -1 and are skipped, as is a zero scale; e.g. level 45 of scale
        // 100 reports 0.45 and redraws.
        final int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        final int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        if (level >= 0 && scale > 0) {
            onBatteryLevelChanged(level / (float) scale);
            mWatchFace.invalidateWatchFace();
        }
    }

    private final BroadcastReceiver mBatteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            notifyBatteryLevel(intent);
        }
    };

    /**
     * Every weather store update, local or not, goes to the hook; this listener does not redraw by
     * itself.
     */
    private final DataItemStore.DataItemStoreListener mWeatherStoreListener = new DataItemStore.DataItemStoreListener() {
        @Override
        public void onDataItemStoreUpdated(boolean isLocalChange) {
            onWeatherStoreUpdated(mWeatherStore);
        }
    };

    private final DataItemStore.DataItemStoreListener mBatteryStoreListener = new DataItemStore.DataItemStoreListener() {
        @Override
        public void onDataItemStoreUpdated(boolean isLocalChange) {
            onPhoneBatteryStoreUpdated(mBatteryStore);
        }
    };

    /**
     * Only the temperature-format key is handled: the hook gets the new unit and the face is
     * redrawn.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener mPreferencesListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if (SmartWatchPreferences.KEY_TEMPERATURE_FORMAT.equals(key)) {
                onTemperatureFormatChanged(mPreferences.getTemperatureFormat());
                mWatchFace.invalidateWatchFace();
            }
        }
    };

    /** Redraws every second while the face is visible and interactive, for the seconds. */
    private final Runnable mUpdateTimeRunnable = new Runnable() {
        @Override
        public void run() {
            mWatchFace.invalidateWatchFace();
            if (mEngine != null && mEngine.isVisible() && !mEngine.isInAmbientMode()) {
                // Aligns the next redraw to the next whole second: at 300 ms past a second it
                // waits 700 ms. The chain ends when the face is hidden or ambient, and updateTimer
                // restarts it.
                mHandler.postDelayed(this, INTERACTIVE_UPDATE_RATE_MS - System.currentTimeMillis() % INTERACTIVE_UPDATE_RATE_MS);
            }
        }
    };

    private void updateTimer() {
        // Removing first keeps a single chain running; the post redraws once at once even when the
        // chain then ends.
        mHandler.removeCallbacks(mUpdateTimeRunnable);
        mHandler.post(mUpdateTimeRunnable);
    }

    private class FaceEngine extends Engine {

        @Override
        public void onCreate(SurfaceHolder holder) {
            super.onCreate(holder);

            final WatchFaceStyle.Builder builder = new WatchFaceStyle.Builder(CaldeVoService.this);
            prepareStyle(builder);
            setWatchFaceStyle(builder.build());

            // What the face shows from the start
            onTemperatureFormatChanged(mPreferences.getTemperatureFormat());
            onWeatherStoreUpdated(mWeatherStore);
            onPhoneBatteryStoreUpdated(mBatteryStore);

            // Registered after the initial hook calls, so each hook first gets the current values
            // and then every later change.
            mWeatherStore.registerListener(mWeatherStoreListener);
            mBatteryStore.registerListener(mBatteryStoreListener);
            mPreferences.registerOnChangeListener(mPreferencesListener);
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            // The face lays itself out from the surface's pixel size, given at creation and on
            // each resize.
            mWatchFace.setSize(width, height);
        }

        @Override
        public void onApplyWindowInsets(WindowInsets insets) {
            super.onApplyWindowInsets(insets);
            // The insets' roundness replaces the value read from the configuration, before the
            // subclass hook sees the insets.
            mIsRound = insets.isRound();
            CaldeVoService.this.onApplyWindowInsets(insets);
        }

        @Override
        public void onAmbientModeChanged(boolean inAmbientMode) {
            super.onAmbientModeChanged(inAmbientMode);
            // Layers choose their drawables and visibility from this state.
            mWatchFace.setWatchState(inAmbientMode ? WatchFace.WatchState.DIMMED : WatchFace.WatchState.ON);
            invalidate();
            // Restarting the timer makes it run again after leaving ambient and end after entering
            // it.
            updateTimer();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            // Shown again restarts the one-second redraws; hidden lets the chain end after one
            // more redraw.
            updateTimer();
        }

        @Override
        public void onTimeTick() {
            super.onTimeTick();
            // The system tick redraws the face, which in ambient mode stands in for the stopped
            // one-second timer.
            invalidate();
        }

        @Override
        public void onDraw(Canvas canvas, Rect bounds) {
            super.onDraw(canvas, bounds);
            // All drawing is left to the WatchFace, which took its size in onSurfaceChanged.
            mWatchFace.draw(canvas);
        }
    }
}
