/*
 * Wraps one private SharedPreferences file that holds the temperature format, two on/off checks,
 * the chosen weather provider and two API base addresses. Each setter writes one key and commits
 * it synchronously. Each getter reads that key back with a fixed default. A fresh install
 * therefore reads Fahrenheit, both checks off, provider "owm" and the built-in addresses. Callers
 * can observe changes to any of these keys through the listener methods.
 */
package co.caldevo.library.model;

import android.content.Context;
import android.content.SharedPreferences;

public class SmartWatchPreferences {

    private static final String PREFERENCES_NAME = "smart_watch_lib_preferences";

    /**
     * Stored key names are these single letters. Changing one leaves values already saved under
     * the old letter unreadable. This key is public so that change listeners can recognise it.
     */
    public static final String KEY_TEMPERATURE_FORMAT = "b";

    private static final String KEY_PHONE_BATTERY_CHECKING = "c";

    private static final String KEY_WEATHER_CHECKING = "d";

    private static final String KEY_WEATHER_PROVIDER = "e";

    private static final String KEY_OPEN_WEATHER_MAP_URL = "f";

    private static final String KEY_WORLD_WEATHER_ONLINE_URL = "g";

    public static final String WEATHER_PROVIDER_OPEN_WEATHER_MAP = "owm";

    public static final String WEATHER_PROVIDER_WORLD_WEATHER_ONLINE = "wwo";

    private final SharedPreferences mPreferences;

    public SmartWatchPreferences(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /* Temperature format */

    public void setTemperatureFormat(TemperatureFormat format) {
        // A null format passes null to putString, which removes the key, so the next read falls
        // back to Fahrenheit. commit() blocks until the write finishes, and its success flag is
        // ignored.
        mPreferences.edit().putString(KEY_TEMPERATURE_FORMAT, format == null ? null : format.getKey()).commit();
    }

    public TemperatureFormat getTemperatureFormat() {
        // Both a missing value and a stored string that matches no format key resolve to
        // FAHRENHEIT.
        return TemperatureFormat.getByKey(mPreferences.getString(KEY_TEMPERATURE_FORMAT, null), TemperatureFormat.FAHRENHEIT);
    }

    /* Phone battery checking */

    public void setPhoneBatteryChecking(boolean on) {
        mPreferences.edit().putBoolean(KEY_PHONE_BATTERY_CHECKING, on).commit();
    }

    public boolean isPhoneBatteryCheckingOn() {
        // Both checking flags read false until they are explicitly set.
        return mPreferences.getBoolean(KEY_PHONE_BATTERY_CHECKING, false);
    }

    /* Weather */

    public void setWeatherChecking(boolean on) {
        mPreferences.edit().putBoolean(KEY_WEATHER_CHECKING, on).commit();
    }

    public boolean isWeatherCheckingOn() {
        return mPreferences.getBoolean(KEY_WEATHER_CHECKING, false);
    }

    public void setWeatherProvider(String provider) {
        // Any string is stored as given. The getter returns it as is, whether or not it equals one
        // of the two provider constants.
        mPreferences.edit().putString(KEY_WEATHER_PROVIDER, provider).commit();
    }

    public String getWeatherProvider() {
        return mPreferences.getString(KEY_WEATHER_PROVIDER, WEATHER_PROVIDER_OPEN_WEATHER_MAP);
    }

    /** Base address of OpenWeatherMap's API */
    public void setOpenWeatherMapUrl(String url) {
        mPreferences.edit().putString(KEY_OPEN_WEATHER_MAP_URL, url).commit();
    }

    public String getOpenWeatherMapUrl() {
        // The built-in address is returned only while no value has been stored under this key.
        return mPreferences.getString(KEY_OPEN_WEATHER_MAP_URL, "http://api.openweathermap.org");
    }

    /** Base address of World Weather Online's API */
    public void setWorldWeatherOnlineUrl(String url) {
        mPreferences.edit().putString(KEY_WORLD_WEATHER_ONLINE_URL, url).commit();
    }

    public String getWorldWeatherOnlineUrl() {
        return mPreferences.getString(KEY_WORLD_WEATHER_ONLINE_URL, "http://api.worldweatheronline.com");
    }

    /* Changes */

    public void registerOnChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        // SharedPreferences keeps registered listeners only weakly, so the caller must hold its
        // own reference or callbacks can stop silently.
        mPreferences.registerOnSharedPreferenceChangeListener(listener);
    }

    public void unregisterOnChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        mPreferences.unregisterOnSharedPreferenceChangeListener(listener);
    }

}
