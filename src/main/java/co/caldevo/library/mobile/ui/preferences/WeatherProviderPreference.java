/*
 * Provider chooser built in code that reads and writes the provider through SmartWatchPreferences
 * rather than its own storage. On a real change it stores the new provider and updates the
 * summary. It then clears the current, minimum and maximum temperatures in the weather store and
 * commits the store through the given Google API client, so the watch drops the old provider's
 * values. Last, it starts an immediate weather update.
 */
package co.caldevo.library.mobile.ui.preferences;

import android.content.Context;
import android.preference.ListPreference;
import android.preference.Preference;

import co.caldevo.library.mobile.SmartWatchMobileApplication;
import co.caldevo.library.mobile.weather.WeatherCheckingService;
import co.caldevo.library.model.SmartWatchPreferences;
import co.caldevo.library.model.WeatherStore;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Chooses the weather provider. A change clears the old provider's temperatures on the watch and fetches the weather anew.
 */
public class WeatherProviderPreference extends ListPreference {

    private static final String[] ENTRIES = {"OpenWeatherMap", "World Weather Online"};
    /**
     * Kept in the same order as ENTRIES, so an index found among the values picks the matching
     * display name.
     */
    private static final String[] VALUES = {SmartWatchPreferences.WEATHER_PROVIDER_OPEN_WEATHER_MAP,
            SmartWatchPreferences.WEATHER_PROVIDER_WORLD_WEATHER_ONLINE};

    public WeatherProviderPreference(final Context context, final GoogleApiClient googleApiClient) {
        super(context);
        final SmartWatchPreferences preferences = SmartWatchMobileApplication.getInstance().getPreferences();
        setPersistent(false);
        setTitle("Weather provider");
        setEntries(ENTRIES);
        setEntryValues(VALUES);
        setValue(preferences.getWeatherProvider());
        setSummary(getEntry());
        setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                final String provider = (String) newValue;
                if (provider.equals(preferences.getWeatherProvider())) {
                    // Choosing the provider already in use is refused, so nothing is cleared or
                    // fetched again and ListPreference keeps its value.
                    return false;
                }
                preferences.setWeatherProvider(provider);
                setSummary(ENTRIES[findIndexOfValue(provider)]);

                final WeatherStore store = SmartWatchMobileApplication.getInstance().getWeatherStore();
                store.clearTemperature();
                store.clearMinTemperature();
                store.clearMaxTemperature();
                store.commit(googleApiClient, null);

                context.startService(WeatherCheckingService.createUpdateNowIntent(context));
                // Returning true lets ListPreference store the new value in itself as well.
                return true;
            }
        });
    }
}
