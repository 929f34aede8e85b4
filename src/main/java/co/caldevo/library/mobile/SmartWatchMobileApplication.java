/*
 * Phone-side application object that creates the shared preferences and the weather and battery
 * stores when the process starts, and registers both stores in the shared store container. Other
 * phone code reaches them through the static instance, which the constructor sets, so the store
 * and preference getters return null until onCreate has run.
 */
package co.caldevo.library.mobile;

import co.caldevo.library.BasicSmartWatchApplication;
import co.caldevo.library.model.BatteryStore;
import co.caldevo.library.model.SmartWatchPreferences;
import co.caldevo.library.model.WeatherStore;
import co.caldevo.library.model.datastores.DataItemStoreContainer;

public class SmartWatchMobileApplication extends BasicSmartWatchApplication {

    /**
     * Set in the constructor along with the base class's instance, so both static accessors return
     * this same object.
     */
    private static SmartWatchMobileApplication sInstance;

    private final DataItemStoreContainer mStoreContainer = DataItemStoreContainer.getInstance();

    /* Stores */
    private WeatherStore mWeatherStore;
    private BatteryStore mBatteryStore;

    private SmartWatchPreferences mPreferences;

    public SmartWatchMobileApplication() {
        super();
        sInstance = this;
    }

    public static SmartWatchMobileApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mPreferences = new SmartWatchPreferences(this);

        /* Create stores */
        mWeatherStore = new WeatherStore(this);
        getStoreContainer().addStore(mWeatherStore);

        mBatteryStore = new BatteryStore(this);
        getStoreContainer().addStore(mBatteryStore);
    }

    @Override
    public boolean isWatch() {
        return false;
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
