/*
 * Keeps the one running application object in a static field, and on construction creates the
 * settings store and registers it with the inherited store container.
 */
package de.telvaro.smartwatch.app;

import co.caldevo.library.model.SmartWatchWearApplication;

import de.telvaro.smartwatch.app.model.SettingsStore;

public class WatchApplication extends SmartWatchWearApplication {

	private static WatchApplication sInstance;
	private SettingsStore mSettingsStore;

	public static SmartWatchWearApplication getSmartWatchInstance() {
		return getInstance();
	}

	/**
	 * Runs when the platform builds the application, so getInstance returns null until then.
	 */
	public WatchApplication() {
		sInstance = this;
		mSettingsStore = new SettingsStore(this);
		getStoreContainer().addStore(mSettingsStore);
	}

	public static WatchApplication getInstance() {
		return sInstance;
	}

	public SettingsStore getSettingsStore() {
		return mSettingsStore;
	}
}
