package de.telvaro.smartwatch.mobile.app.model;

import android.content.Context;

import co.caldevo.library.model.datastores.DataItemStore;

/**
 * Settings data store
 */
public class SettingsStore extends DataItemStore {

    /**
     * The path of the data item stored in this store.
     */
    public static final String PATH = "/settings";

    /**
     * Boolean to remove the background.
     */
    private static final String KEY_REMOVE_BG = "f";

    /**
     * Boolean to disable the minimal dimmed mode.
     */
    private static final String KEY_DISABLE_MIN_DIMMED_MODE = "a";

    /**
     * Boolean to show the second time.
     */
    private static final String KEY_SECOND_TIME =  "i";

    private static final String KEY_SECOND_TIME_TIME_ZONE =  "h";

    private static final String KEY_SHOW_WEATHER = "j";

    /**
     * String containing the brightness to be used in ambient mode.
     */
    private static final String KEY_AMBIENT_BRIGHTNESS = "b";

    /**
     * String containing the brightness to be used when the device is active.
     */
    private static final String KEY_ACTIVE_BRIGHTNESS = "c";

    /**
     * String containing the color.
     */
    private static final String KEY_COLOR = "d";

    /**
     * The name shown on the watch face.
     */
    private static final String KEY_NAME = "e";

    public SettingsStore(final Context context) {
        super(context, PATH);
    }

    public void setMinimalDimmedModeDisabled(boolean disabled) {
        putBoolean(KEY_DISABLE_MIN_DIMMED_MODE, disabled);
    }

    public boolean isMinimalDimmedModeDisabled() {
        return getBoolean(KEY_DISABLE_MIN_DIMMED_MODE, false);
    }

    /**
     * Set flag if to show second time on watch face
     *
     * @param secondTime Boolean: yes / no for second time
     */
    public void setSecondTimeEnabled(boolean secondTime) {
        putBoolean(KEY_SECOND_TIME, secondTime);
    }

    /**
     * Returns a boolean to show the second time on watch face or not.
     *
     * @return Boolean: yes / no for second time
     */
    public boolean isSecondTimeEnabled() {
        return getBoolean(KEY_SECOND_TIME, true);
    }

    /**
     * Set flag if to show weather data
     *
     * @param showWeather Boolean: yes / no for showing weather
     */
    public void setShowWeather(boolean showWeather) {
        putBoolean(KEY_SHOW_WEATHER, showWeather);
    }

    /**
     * Returns a boolean to show weather on watch face or not.
     *
     * @return Boolean: yes / no for showing weather
     */
    public boolean isShowWeather() {
        return getBoolean(KEY_SHOW_WEATHER, false);
    }

    public void setAmbientBrightness(String brightness) {
        putString(KEY_AMBIENT_BRIGHTNESS, brightness);
    }

    public String getAmbientBrightness() {
        return getString(KEY_AMBIENT_BRIGHTNESS, "6");
    }

    /**
     * Set time zone for second time view
     *
     * @param timeZone String time zone id
     */
    public void setSecondTimeTimeZone(String timeZone) {
        putString(KEY_SECOND_TIME_TIME_ZONE, timeZone);
    }

    /**
     * Return time zone for second time view
     *
     * @return String time zone ID
     */
    public String getSecondTimeTimeZone() {
        return getString(KEY_SECOND_TIME_TIME_ZONE, "America/New_York");
    }

    public void setActiveBrightness(final String brightness) {
        putString(KEY_ACTIVE_BRIGHTNESS, brightness);
    }

    public String getActiveBrightness() {
        return getString(KEY_ACTIVE_BRIGHTNESS, "6");
    }

    public void setColor(final String color) {
        putString(KEY_COLOR, color);
    }

    public String getColor(String defaultValue) { return getString(KEY_COLOR, defaultValue);}

    /**
     * Set the name
     *
     * @param name String name
     */
    public void setName(String name) { putString(KEY_NAME, name); }

    /**
     * Get the name from preferences
     *
     * @return String name
     */
    public String getName() { return getString(KEY_NAME, "ODYSSEY");}

    /**
     * Flag to remove the background.
     *
     * @param removeBg Boolean for background being removed
     */
    public void setRemoveBg(boolean removeBg) {
        putBoolean(KEY_REMOVE_BG, removeBg);
    }

    /**
     * Flag to remove the background.
     *
     * @return Boolean for background being removed
     */
    public boolean getRemoveBg() {
        return getBoolean(KEY_REMOVE_BG, false);
    }
}
