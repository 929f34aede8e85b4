package co.caldevo.library.model;

import android.content.Context;
import android.content.SharedPreferences;

public class SmartWatchPreferences {

    private static final String PREFERENCES_NAME = "smart_watch_lib_preferences";

    public static final String KEY_TEMPERATURE_FORMAT = "b";

    private static final String KEY_PHONE_BATTERY_CHECKING = "c";

    private final SharedPreferences mPreferences;

    public SmartWatchPreferences(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /* Temperature format */

    public void setTemperatureFormat(TemperatureFormat format) {
        mPreferences.edit().putString(KEY_TEMPERATURE_FORMAT, format == null ? null : format.getKey()).commit();
    }

    public TemperatureFormat getTemperatureFormat() {
        return TemperatureFormat.getByKey(mPreferences.getString(KEY_TEMPERATURE_FORMAT, null), TemperatureFormat.FAHRENHEIT);
    }

    /* Phone battery checking */

    public void setPhoneBatteryChecking(boolean on) {
        mPreferences.edit().putBoolean(KEY_PHONE_BATTERY_CHECKING, on).commit();
    }

    public boolean isPhoneBatteryCheckingOn() {
        return mPreferences.getBoolean(KEY_PHONE_BATTERY_CHECKING, false);
    }

    /* Changes */

    public void registerOnChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        mPreferences.registerOnSharedPreferenceChangeListener(listener);
    }

    public void unregisterOnChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        mPreferences.unregisterOnSharedPreferenceChangeListener(listener);
    }

}
