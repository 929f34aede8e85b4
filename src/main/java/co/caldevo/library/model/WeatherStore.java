/*
 * Keeps the latest weather reading and its context in the inherited store at a fixed path. This
 * covers the current, minimum and maximum temperatures, an icon stored as its int key, the city,
 * sunrise and sunset, the location, and three timestamps. Each accessor maps one key to one typed
 * put or get, and each field has its own default. The three temperatures also have clear and
 * contains methods because their getters return -1 when unset. A stored -1 reads back identically,
 * so callers should test contains before trusting the value.
 */
package co.caldevo.library.model;

import android.content.Context;

import co.caldevo.library.model.datastores.DataItemStore;

public class WeatherStore extends DataItemStore {

    public static final String KEY_WEATHER_POSITION_RECEIVED_DATE = "weather_position_received";

    public static final String KEY_WEATHER_ALARM_CALLED_DATE = "weather_alarm_called";

    public static final String KEY_WEATHER_LONGITUDE = "weather_longitude";

    public static final String KEY_WEATHER_LATITUDE = "weather_latitude";

    private static final String KEY_SUNRISE = "sunrise";

    private static final String KEY_SUNSET = "sunset";

    private static final String KEY_CITY = "city";

    private static final String PATH = "/smartwatch_library_weather";

    private static final String KEY_FORECAST_DATE = "forecastDate";

    private static final String KEY_WEATHER_ICON = "icon_v2";

    private static final String KEY_MIN_TEMPERATURE = "min_temperature";

    private static final String KEY_MAX_TEMPERATURE = "max_temperature";

    private static final String KEY_TEMPERATURE = "temperature";

    public WeatherStore(Context context) {
        super(context, PATH);
    }

    /**
     * Latitude and longitude go under separate keys and are read back by separate getters, so each
     * pair of calls must use the same stored location.
     */
    public void setWeatherLocalization(double lat, double lon) {
        putDouble(KEY_WEATHER_LONGITUDE, lon);
        putDouble(KEY_WEATHER_LATITUDE, lat);
    }

    public double getWeatherLocalizationLat() {
        return getDouble(KEY_WEATHER_LATITUDE);
    }

    public double getWeatherLocalizationLon() {
        return getDouble(KEY_WEATHER_LONGITUDE);
    }

    public void setTemperature(double temperature) {
        putDouble(KEY_TEMPERATURE, temperature);
    }

    public double getTemperature() {
        // Returns -1 when nothing is stored. Call containsTemperature to tell an unset value from
        // a real one.
        return getDouble(KEY_TEMPERATURE, -1);
    }

    public void clearTemperature() {
        // After removal, containsTemperature is false and getTemperature returns -1 again.
        remove(KEY_TEMPERATURE);
    }

    public boolean containsTemperature() {
        return containsKey(KEY_TEMPERATURE);
    }

    public void setMaxTemperature(double temperature) {
        putDouble(KEY_MAX_TEMPERATURE, temperature);
    }

    public double getMaxTemperature() {
        return getDouble(KEY_MAX_TEMPERATURE, -1);
    }

    public void clearMaxTemperature() {
        remove(KEY_MAX_TEMPERATURE);
    }

    public boolean containsMaxTemperature() {
        return containsKey(KEY_MAX_TEMPERATURE);
    }

    public void setMinTemperature(double temperature) {
        putDouble(KEY_MIN_TEMPERATURE, temperature);
    }

    public double getMinTemperature() {
        return getDouble(KEY_MIN_TEMPERATURE, -1);
    }

    public void clearMinTemperature() {
        remove(KEY_MIN_TEMPERATURE);
    }

    public boolean containsMinTemperature() {
        return containsKey(KEY_MIN_TEMPERATURE);
    }

    public void setWeatherIcon(WeatherIcon icon) {
        // A null icon is stored as -1. The getter also reads -1 when the key is absent, so a
        // cleared icon and a never-set one both resolve to the caller's default through
        // WeatherIcon.getByKey.
        putInt(KEY_WEATHER_ICON, icon == null ? -1 : icon.getKey());
    }

    public WeatherIcon getWeatherIcon(WeatherIcon defaultValue) {
        return WeatherIcon.getByKey(getInt(KEY_WEATHER_ICON, -1), defaultValue);
    }

    public void setForecastDate(long date) {
        putLong(KEY_FORECAST_DATE, date);
    }

    public long getForecastDate() {
        // Returns 0 when no forecast date is stored. The two date getters below do the same, so 0
        // means the date has never been recorded.
        return getLong(KEY_FORECAST_DATE, 0l);
    }

    public void setWeatherPositionReceivedDate(long date) {
        putLong(KEY_WEATHER_POSITION_RECEIVED_DATE, date);
    }

    public long getWeatherPositionReceivedDate() {
        return getLong(KEY_WEATHER_POSITION_RECEIVED_DATE, 0l);
    }

    public void setWeatherAlarmCalledDate(long date) {
        putLong(KEY_WEATHER_ALARM_CALLED_DATE, date);
    }

    public long getWeatherAlarmCalledDate() {
        return getLong(KEY_WEATHER_ALARM_CALLED_DATE, 0l);
    }

    public void setCity(String city) {
        putString(KEY_CITY, city);
    }

    public String getCity() {
        // No default is passed here, so an unset city yields whatever the inherited getString
        // returns for a missing key.
        return getString(KEY_CITY);
    }

    public void setSunrise(int sunrise) {
        putInt(KEY_SUNRISE, sunrise);
    }

    public int getSunrise() {
        // Falls back to 600 when unset, and the sunset getter falls back to 1800. A store with
        // neither value still yields a sunrise value below its sunset value.
        return getInt(KEY_SUNRISE, 600);
    }

    public void setSunset(int sunset) {
        putInt(KEY_SUNSET, sunset);
    }

    public int getSunset() {
        return getInt(KEY_SUNSET, 1800);
    }
}
