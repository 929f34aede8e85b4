/*
 * Watch-side application object: it records itself as a process-wide instance when constructed,
 * and in onCreate builds the preferences plus a weather store and a battery store, registering
 * both with the shared store container.
 */
package co.caldevo.library.model;

import co.caldevo.library.BasicSmartWatchApplication;
import co.caldevo.library.model.datastores.DataItemStoreContainer;

public class SmartWatchWearApplication extends BasicSmartWatchApplication {

    private static SmartWatchWearApplication sInstance;

    private final DataItemStoreContainer mStoreContainer = DataItemStoreContainer.getInstance();

    /* Stores */
    private WeatherStore mWeatherStore;
    private BatteryStore mBatteryStore;

    private SmartWatchPreferences mPreferences;

    public SmartWatchWearApplication() {
        super();
        // Set in the constructor, so getInstance returns this object as soon as the platform
        // creates it, but the getters below return null until onCreate has run.
        sInstance = this;
    }

    public static SmartWatchWearApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mPreferences = new SmartWatchPreferences(sInstance);

        /* Create stores */
        mWeatherStore = new WeatherStore(this);
        // Each store is also added to the shared container so it can be reached through it.
        getStoreContainer().addStore(mWeatherStore);

        mBatteryStore = new BatteryStore(this);
        getStoreContainer().addStore(mBatteryStore);
    }

    @Override
    public boolean isWatch() {
        return true;
    }

    public DataItemStoreContainer getStoreContainer() {
        return mStoreContainer;
    }

    public WeatherStore getWeatherStore() {
        return mWeatherStore;
    }

    public BatteryStore getBatteryStore() {
        return mBatteryStore;
    }

    public SmartWatchPreferences getPreferences() {
        return mPreferences;
    }

}
