/*
 * Application subclass that exposes itself through a static getter. On creation it builds a
 * SettingsStore, registers it with the inherited store container and starts battery updates.
 */
package de.telvaro.smartwatch.mobile.app;

import co.caldevo.library.mobile.SmartWatchMobileApplication;
import co.caldevo.library.mobile.services.BatteryLevelService;

import de.telvaro.smartwatch.mobile.app.model.SettingsStore;

/**
 * Watch face main class
 */
@SuppressWarnings("unused")
public class WatchApplication extends SmartWatchMobileApplication {
    private static WatchApplication sInstance;

    public static WatchApplication getInstance() {
        return sInstance;
    }

    private SettingsStore mSettingsStore;

    public WatchApplication() {
        super();

        // Assigned in the constructor, so getInstance returns this object even before onCreate
        // runs.
        sInstance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Instantiate and register the data store.
        mSettingsStore = new SettingsStore(this);
        getStoreContainer().addStore(mSettingsStore);
        BatteryLevelService.startUpdates(sInstance);
    }

    /**
     * Returns null until onCreate has run.
     */
    public SettingsStore getSettingsStore() {
        return mSettingsStore;
    }
}
