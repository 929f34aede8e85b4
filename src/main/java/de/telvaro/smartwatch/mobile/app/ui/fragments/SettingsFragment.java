/*
 * Builds, in code, a preference screen whose values are read from and written to a SettingsStore,
 * with changes committed through the host activity's GoogleApiClient. When the activity is
 * created, the fragment registers a store listener, builds the screen, then asks the store
 * container to reload all stores. Each store update and each updateBuyData call rebuilds the whole
 * screen from the store's current values. Change handlers set store values and commit them, and
 * commit or reload failures show a toast. The temperature unit is the one setting that goes to
 * WeatherCheckingService instead of the store.
 */
package de.telvaro.smartwatch.mobile.app.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import co.caldevo.library.model.TemperatureFormat;
import co.caldevo.library.mobile.ui.preferences.ColorListPreference;
import co.caldevo.library.mobile.ui.preferences.WeatherProviderPreference;
import co.caldevo.library.mobile.weather.WeatherCheckingService;
import co.caldevo.library.model.datastores.DataItemStore;
import co.caldevo.library.model.datastores.StoreSyncFailedException;
import co.caldevo.mobile.library.R;

import com.google.android.gms.common.api.GoogleApiClient;

import de.telvaro.smartwatch.mobile.app.WatchApplication;
import de.telvaro.smartwatch.mobile.app.model.SettingsStore;
import de.telvaro.smartwatch.mobile.app.ui.activities.MainActivity;
import de.telvaro.smartwatch.mobile.app.ui.preferences.TimeZonePreference;

public class SettingsFragment extends PreferenceFragment {
	/**
	 * Null until onActivityCreated runs; the listeners and initScreen read it.
	 */
	private SettingsStore mSettingsStore;
	/**
	 * Created once and reused; each rebuild empties it with removeAll instead of creating a new
	 * screen.
	 */
	private PreferenceScreen mPreferenceScreen;
	
	// Weather provider settings
	private String[] mTemperatureFormatEntries = new String[] {"Fahrenheit", "Celsius"};
	/**
	 * Parallel to mTemperatureFormatEntries, so the label at index i maps to the key at index i.
	 */
	private String[] mTemperatureFormatEntryValues = new String[] {TemperatureFormat.FAHRENHEIT.getKey(), TemperatureFormat.CELSIUS.getKey()};
	private ListPreference mTemperatureFormatPreference;

	// Brightness settings
	private String[] mBrightnessEntries = {"6", "5", "4", "3", "2", "1"};
	/**
	 * Values equal the labels and run from 6 down to 1, so the summary "level: 4" shows the stored
	 * string as it is.
	 */
	private String[] mBrightnessEntryValues = {"6", "5", "4", "3", "2", "1"};

	private String[] mColorEntries= {"Blue", "Green", "Pink", "Yellow", "Turquoise", "White", "Purple", "Orange", "Gold"};
	/**
	 * Parallel to mColorEntries: index 1 pairs "Green" with "#caeb08", which setSummary uses to
	 * turn a stored hex value back into a name.
	 */
	private String[] mColorValues = {"#08b1e8", "#caeb08", "#e80948", "#f5ca01", "#00aea2", "#ffffff", "#9577db", "#f18606", "#ccba88"};

	private CheckBoxPreference mCheckBoxPreference;

	private boolean mIsBuyShown = false;
	private boolean mIsBought = false;
	private String mBuyPrice = null;
	private String mItemSku = null;

	/**
	 * Rebuilds the screen on every store update, whether the change was local or came from
	 * elsewhere; localChange is not checked.
	 */
	private DataItemStore.DataItemStoreListener mSettingsStoreListener =
			new DataItemStore.DataItemStoreListener() {
				@Override
				public void onDataItemStoreUpdated(boolean localChange) {
					initScreen();
				}
			};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_settings, container, false);
	}

	/**
	 * Stores the given values, then rebuilds through initScreen, which does nothing while the
	 * fragment has no activity.
	 */
	public void updateBuyData(boolean isBuyShown, boolean isBought, String price, String itemSku) {
		mIsBuyShown = isBuyShown;
		mBuyPrice = price;
		mIsBought = isBought;
		mItemSku = itemSku;

		initScreen();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		WatchApplication app = WatchApplication.getInstance();

		mSettingsStore = app.getSettingsStore();
		// Registered before initScreen and the reload, so when the reload finishes updating the
		// store, the listener rebuilds the screen with the loaded values.
		mSettingsStore.registerListener(mSettingsStoreListener);

		// Builds the screen from whatever the store holds now, before the reload completes.
		initScreen();

		app.getStoreContainer().reloadAll(getGoogleApiClient(), mReloadErrorCallback);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Guards against onDestroy running when onActivityCreated never did.
		if (mSettingsStore != null) {
			mSettingsStore.unregisterListener(mSettingsStoreListener);
		}
	}

	/**
	 * Rebuilds every category and preference from current store values, so a value set elsewhere
	 * replaces what is shown.
	 */
	private void initScreen() {
		Activity activity = getActivity();
		PreferenceManager pm = getPreferenceManager();
		// Skips the rebuild when the fragment is detached, for example when a store update arrives
		// after the activity is gone.
		if (pm != null && activity != null) {
			if (mPreferenceScreen != null) {
				mPreferenceScreen.removeAll();
			} else {
				mPreferenceScreen = pm.createPreferenceScreen(getActivity());
			}

			PreferenceCategory colorCategory = new PreferenceCategory(getActivity());
			colorCategory.setTitle("Color customization");
			mPreferenceScreen.addPreference(colorCategory);

			// The first colour value, Blue's, is passed to the getter.
			final String color = mSettingsStore.getColor(mColorValues[0]);
			ColorListPreference colorPreference = new ColorListPreference(getActivity());
			colorPreference.setTitle("Customize color");
			colorPreference.setEntries(mColorEntries);
			colorPreference.setEntryValues(mColorValues);
			// None of these preferences has a key, so they are not persisted; the default value
			// set here is what each one shows when added.
			colorPreference.setDefaultValue(color);
			setSummary(colorPreference, color);
			colorPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					mSettingsStore.setColor((String) newValue);
					mSettingsStore.commit(getGoogleApiClient(), mCommitErrorCallback);
					return true;
				}
			});
			colorCategory.addPreference(colorPreference);

			PreferenceCategory secondTimeCategory = new PreferenceCategory(getActivity());
			secondTimeCategory.setTitle("Info field at 6 o’clock");
			mPreferenceScreen.addPreference(secondTimeCategory);

			CheckBoxPreference secondTimePreference = new CheckBoxPreference(getActivity());
			secondTimePreference.setTitle("Second time zone");
			// The second-time and weather checkboxes use a radio-button widget and act as a pair;
			// turning one on turns the other off in the store.
			secondTimePreference.setWidgetLayoutResource(R.layout.preference_widget_radio_button);
			secondTimePreference.setDefaultValue(mSettingsStore.isSecondTimeEnabled());
			secondTimePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					// Only a change to checked is accepted; unchecking returns false, so the box
					// stays checked. Exactly one of the pair can be chosen, and to switch the user
					// turns on the other.
					boolean result = false;
					boolean secondTimeEnabled = (Boolean) newValue;
					if (secondTimeEnabled) {
						mSettingsStore.setSecondTimeEnabled(secondTimeEnabled);
						// The weather checkbox shows this new false value only once the screen is
						// rebuilt.
						mSettingsStore.setShowWeather(!secondTimeEnabled);
						mSettingsStore.commit(getGoogleApiClient(), mCommitErrorCallback);

						// Weather polling is not needed while the second time zone occupies the
						// field.
						WeatherCheckingService.stopUpdates(activity);
						result = true;
					}

					return result;
				}
			});
			secondTimeCategory.addPreference(secondTimePreference);

			TimeZonePreference timeZonePreference = new TimeZonePreference(activity);
			timeZonePreference.setTimeZone(mSettingsStore.getSecondTimeTimeZone());
			timeZonePreference.setTitle("Select city for time zone");
			// Enabled state is fixed at build time, so it follows the checkbox only after the next
			// rebuild.
			timeZonePreference.setEnabled(mSettingsStore.isSecondTimeEnabled());
			timeZonePreference.setOnTimeZoneSelected(new TimeZonePreference.OnTimeZoneSelected() {
				@Override
				public void onTimeZoneSelected(TimeZonePreference.TimeZoneEntry entry) {
					mSettingsStore.setSecondTimeTimeZone(entry.getValue());
					mSettingsStore.commit(getGoogleApiClient(), mCommitErrorCallback);
				}
			});

			secondTimeCategory.addPreference(timeZonePreference);

			CheckBoxPreference showWeatherPref = new CheckBoxPreference(getActivity());
			showWeatherPref.setTitle("Weather information");
			showWeatherPref.setWidgetLayoutResource(R.layout.preference_widget_radio_button);
			showWeatherPref.setDefaultValue(mSettingsStore.isShowWeather());
			showWeatherPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					boolean result = false;
					boolean showWeather = (boolean) newValue;
					if (showWeather) {
						mSettingsStore.setShowWeather(showWeather);
						// Mirror of the second-time handler: choosing weather clears the second
						// time zone and starts weather updates.
						mSettingsStore.setSecondTimeEnabled(!showWeather);
						mSettingsStore.commit(getGoogleApiClient(), mCommitErrorCallback);

						WeatherCheckingService.startUpdates(activity);
						result = true;
					}

					return result;
				}
			});
			secondTimeCategory.addPreference(showWeatherPref);

			WeatherProviderPreference weatherProviderPref = new WeatherProviderPreference(getActivity(), getGoogleApiClient());
			weatherProviderPref.setEnabled(mSettingsStore.isShowWeather());
			secondTimeCategory.addPreference(weatherProviderPref);

			// The unit comes from WeatherCheckingService, not from mSettingsStore, and a change is
			// sent back to that service.
			TemperatureFormat temperatureFormat = WeatherCheckingService.getTemperatureFormat();
			mTemperatureFormatPreference = new ListPreference(getActivity());
			mTemperatureFormatPreference.setTitle("Temperature unit");
			mTemperatureFormatPreference.setEntries(mTemperatureFormatEntries);
			mTemperatureFormatPreference.setEntryValues(mTemperatureFormatEntryValues);
			mTemperatureFormatPreference.setDefaultValue(temperatureFormat.getKey());
			mTemperatureFormatPreference.setEnabled(mSettingsStore.isShowWeather());
			setSummary(mTemperatureFormatPreference, temperatureFormat.getKey());
			mTemperatureFormatPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					setSummary(mTemperatureFormatPreference, newValue);
					// Read from the intent that started the activity; it is null if that intent
					// has no such extra.
					String peerId = getActivity()
							.getIntent()
							.getStringExtra("android.support.wearable.watchface.extra.PEER_ID");

					// The summary was already updated above, before the new format is sent.
					WeatherCheckingService.setTemperatureFormat(getGoogleApiClient(), peerId, TemperatureFormat.getByKey((String) newValue));
					return true;
				}
			});
			secondTimeCategory.addPreference(mTemperatureFormatPreference);

			PreferenceCategory dimmedCategory = new PreferenceCategory(getActivity());
			dimmedCategory.setTitle("Brightness settings");
			mPreferenceScreen.addPreference(dimmedCategory);

			CheckBoxPreference dimModePref = new CheckBoxPreference(getActivity());
			dimModePref.setTitle("Disable minimal ambient mode");
			// Checked means the minimal ambient mode is disabled, hence the summary "Disabled"
			// when on and "Enabled" when off.
			dimModePref.setDefaultValue(mSettingsStore.isMinimalDimmedModeDisabled());
			dimModePref.setSummaryOn("Disabled");
			dimModePref.setSummaryOff("Enabled");
			dimModePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override public boolean onPreferenceChange(Preference preference, Object newValue) {
					final boolean disableAmbient = (boolean) newValue;
					mSettingsStore.setMinimalDimmedModeDisabled(disableAmbient);
					mSettingsStore.commit(getGoogleApiClient(), mCommitErrorCallback);
					return true;
				}
			});
			dimmedCategory.addPreference(dimModePref);

			final String ambientBrightness = mSettingsStore.getAmbientBrightness();
			final ListPreference ambientBrightnessPreference = new ListPreference(getActivity());
			ambientBrightnessPreference.setTitle("Brightness ambient mode");
			ambientBrightnessPreference.setEntries(mBrightnessEntries);
			ambientBrightnessPreference.setEntryValues(mBrightnessEntryValues);
			ambientBrightnessPreference.setDefaultValue(ambientBrightness);
			// Set directly rather than through setSummary, since the label equals the value; a
			// stored "3" shows "level: 3".
			ambientBrightnessPreference.setSummary("level: " + ambientBrightness);
			ambientBrightnessPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					ambientBrightnessPreference.setSummary("level: " + newValue);
					mSettingsStore.setAmbientBrightness((String) newValue);
					mSettingsStore.commit(getGoogleApiClient(), mCommitErrorCallback);
					return true;
				}
			});
			dimmedCategory.addPreference(ambientBrightnessPreference);

			final String activeBrightness = mSettingsStore.getActiveBrightness();
			final ListPreference activeBrightnessPreference = new ListPreference(getActivity());
			activeBrightnessPreference.setTitle("Brightness interactive mode");
			activeBrightnessPreference.setEntries(mBrightnessEntries);
			activeBrightnessPreference.setEntryValues(mBrightnessEntryValues);
			activeBrightnessPreference.setDefaultValue(activeBrightness);
			activeBrightnessPreference.setSummary("level: " + activeBrightness);
			activeBrightnessPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					activeBrightnessPreference.setSummary("level: " + newValue);
					mSettingsStore.setActiveBrightness((String) newValue);
					mSettingsStore.commit(getGoogleApiClient(), mCommitErrorCallback);
					return true;
				}
			});
			dimmedCategory.addPreference(activeBrightnessPreference);

			PreferenceCategory othersCategory = new PreferenceCategory(getActivity());
			othersCategory.setTitle("Other");
			mPreferenceScreen.addPreference(othersCategory);

			final String currentName = mSettingsStore.getName();
			final EditTextPreference namePreference = new EditTextPreference(getActivity());
			namePreference.setTitle("Change name");
			namePreference.setDefaultValue(currentName);
			// The summary shows the current name and is updated by hand on each change.
			namePreference.setSummary(currentName);
			namePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					String newName = (String) newValue;
					namePreference.setSummary(newName);
					mSettingsStore.setName(newName);
					mSettingsStore.commit(getGoogleApiClient(), mCommitErrorCallback);
					return true;
				}
			});
			othersCategory.addPreference(namePreference);

			CheckBoxPreference removeBgPreference = new CheckBoxPreference(getActivity());
			removeBgPreference.setTitle("Remove stardust");
			removeBgPreference.setDefaultValue(mSettingsStore.getRemoveBg());
			removeBgPreference.setSummaryOn("Removed");
			removeBgPreference.setSummaryOff("Enabled");
			removeBgPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override public boolean onPreferenceChange(Preference preference, Object newValue) {
					final boolean removeBg = (boolean) newValue;
					mSettingsStore.setRemoveBg(removeBg);
					mSettingsStore.commit(getGoogleApiClient(), mCommitErrorCallback);
					return true;
				}
			});
			othersCategory.addPreference(removeBgPreference);

			// Attached only after every category is filled; the same screen object is passed again
			// on later rebuilds.
			setPreferenceScreen(mPreferenceScreen);
		}
	}

	/**
	 * Shows the label for a value: for the colour list, "#f5ca01" is found at index 3 and becomes
	 * "Yellow". A value not in the list gives index -1 and clears the summary.
	 */
	private void setSummary(ListPreference pref, Object entryValue) {
		int index = pref.findIndexOfValue((String) entryValue);
		String summary = null;
		if (index >= 0) {
			summary = (String) pref.getEntries()[index];
		}

		pref.setSummary(summary);
	}

	/**
	 * Requires the host activity to be a MainActivity; any other host causes a ClassCastException
	 * on the first commit or reload.
	 */
	private GoogleApiClient getGoogleApiClient() {
		return ((MainActivity) getActivity()).getGoogleApiClient();
	}

	/**
	 * Shared by every commit call in the change handlers; a failure only shows a toast, and the
	 * preference has already shown the new value.
	 */
	private DataItemStore.Callback mCommitErrorCallback = new DataItemStore.Callback() {
		@Override
		public void onError(StoreSyncFailedException exception) {
			Toast.makeText(getActivity(), "Couldn't communicate with watch.", Toast.LENGTH_LONG).show();
		}
	};

	/**
	 * Used only for the reload started in onActivityCreated.
	 */
	private DataItemStore.Callback mReloadErrorCallback = new DataItemStore.Callback() {
		@Override
		public void onError(StoreSyncFailedException exception) {
			Toast.makeText(getActivity(), "Couldn't load settings.", Toast.LENGTH_LONG).show();
		}
	};

	private View.OnClickListener mBuyButtonListener = new View.OnClickListener() {
		@Override public void onClick(View v) {
			if (mItemSku != null) {
				((MainActivity) getActivity()).buyItem(mItemSku);
			}
		}
	};
}
