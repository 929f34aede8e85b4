/*
 * Reads and writes the watch face's settings as typed values in a data item store rooted at PATH.
 * Each setting has a setter and a getter that share one short key. Every getter returns a fixed
 * default when nothing is stored, except getColor, which takes its default from the caller. Both
 * brightness levels and the second time zone are kept as strings, not numbers.
 */
package de.telvaro.smartwatch.app.model;

import android.content.Context;

import co.caldevo.library.model.datastores.DataItemStore;

public class SettingsStore extends DataItemStore {

	public static final String PATH = "/settings";

	/**
	 * Each setting needs its own key within this store. If a key is changed, the getter reads the
	 * new key and falls back to its default, so a previously saved value is not found.
	 */
	private static final String KEY_DISABLE_MIN_DIMMED_MODE = "a";

	private static final String KEY_AMBIENT_BRIGHTNESS = "b";
	private static final String KEY_ACTIVE_BRIGHTNESS = "c";

	private static final String KEY_COLOR = "d";

	private static final String KEY_NAME = "e";

	private static final String KEY_REMOVE_BG = "f";

	private static final String KEY_SECOND_TIME_TIME_ZONE = "h";
	private static final String KEY_SECOND_TIME = "i";

	private static final String KEY_SHOW_WEATHER = "j";

	public SettingsStore(Context context) {
		super(context, PATH);
	}

	public void setMinimalDimmedModeDisabled(boolean minimalModeDisabled) {
		putBoolean(KEY_DISABLE_MIN_DIMMED_MODE, minimalModeDisabled);
	}

	public boolean isMinimalDimmedModeDisabled() {
		return getBoolean(KEY_DISABLE_MIN_DIMMED_MODE, false);
	}

	public void setSecondTimeEnabled(boolean enabled) {
		putBoolean(KEY_SECOND_TIME, enabled);
	}

	public boolean isSecondTimeEnabled() {
		// This defaults to true, unlike the other boolean settings, so the second time counts as
		// enabled until it is set to false.
		return getBoolean(KEY_SECOND_TIME, true);
	}

	public void setShowWeather(boolean enabled) {
		putBoolean(KEY_SHOW_WEATHER, enabled);
	}

	public boolean isShowWeather() {
		return getBoolean(KEY_SHOW_WEATHER, false);
	}

	public void setAmbientBrightness(String brightness) {
		putString(KEY_AMBIENT_BRIGHTNESS, brightness);
	}

	public String getAmbientBrightness() {
		// Brightness is stored as text, and both the ambient and active levels default to "6".
		return getString(KEY_AMBIENT_BRIGHTNESS, "6");
	}

	public void setSecondTimeTimeZone(String secondTimeTimeZoneIndex) {
		putString(KEY_SECOND_TIME_TIME_ZONE, secondTimeTimeZoneIndex);
	}

	public String getSecondTimeTimeZone() {
		// This zone ID is returned when no second time zone has been stored yet.
		return getString(KEY_SECOND_TIME_TIME_ZONE, "America/New_York");
	}

	public void setActiveBrightness(String brightness) {
		putString(KEY_ACTIVE_BRIGHTNESS, brightness);
	}

	public String getActiveBrightness() {
		return getString(KEY_ACTIVE_BRIGHTNESS, "6");
	}

	public void setColor(String colorCode) {
		putString(KEY_COLOR, colorCode);
	}

	/**
	 * The caller supplies the fallback, so with nothing stored the result is whatever color code
	 * the caller passes in.
	 */
	public String getColor(String defaultColorCode) {
		return getString(KEY_COLOR, defaultColorCode);
	}

	public void setName(String name) {
		putString(KEY_NAME, name);
	}

	public String getName() {
		return getString(KEY_NAME, "ODYSSEY");
	}

	public void setRemoveBg(boolean removeBg) {
		putBoolean(KEY_REMOVE_BG, removeBg);
	}

	public boolean getRemoveBg() {
		return getBoolean(KEY_REMOVE_BG, false);
	}
}
