/*
 * Bundles one color theme: the color as a string, its parsed ARGB int, and resource IDs for the
 * battery indicator, background, date, glow and minutes images. Every field is set in the
 * constructor and afterwards is only read through getters.
 */
package de.telvaro.smartwatch.app.model;

import android.graphics.Color;

public class WatchStyle {

	private String colorString;

	private int batteryIndicatorTopRes;
	private int batteryIndicatorBottomRes;
	private int bgRoundRes;
	private int bgRectRes;
	private int bgBatteryRes;
	private int bgDateRes;
	private int glowRes;
	private int minutesRes;
	private int colorInt;

	public WatchStyle(String colorString, int batteryIndicatorTopRes, int batteryIndicatorBottomRes, int bgRoundRes, int bgRectRes, int bgBatteryRes, int bgDateRes, int glowRes, int  minutesRes) {
		this.colorString = colorString;
		this.batteryIndicatorTopRes = batteryIndicatorTopRes;
		this.batteryIndicatorBottomRes = batteryIndicatorBottomRes;
		this.bgRoundRes = bgRoundRes;
		this.bgRectRes = bgRectRes;
		this.bgBatteryRes = bgBatteryRes;
		this.bgDateRes = bgDateRes;
		this.glowRes = glowRes;
		this.minutesRes = minutesRes;

		// The color is parsed once here, so getColorInt never parses. Color.parseColor accepts
		// forms such as "#RRGGBB" or "#AARRGGBB"; for example, "#FF0000" gives 0xFFFF0000. It
		// throws IllegalArgumentException on an unknown string, so a bad color makes construction
		// fail.
		colorInt = Color.parseColor(colorString);
	}

	public int getColorInt() {
		return colorInt;
	}

	public String getColorString() {
		return colorString;
	}

	public int getBatteryIndicatorTopRes() {
		return batteryIndicatorTopRes;
	}

	public int getBatteryIndicatorBottomRes() {
		return batteryIndicatorBottomRes;
	}

	public int getBgRoundRes() {
		return bgRoundRes;
	}

	public int getBgRectRes() {
		return bgRectRes;
	}

	public int getBgBatteryRes() {
		return bgBatteryRes;
	}

	public int getBgDateRes() {
		return bgDateRes;
	}

	public int getGlowRes() {
		return glowRes;
	}

	public int getMinutesRes() {
		return minutesRes;
	}
}
