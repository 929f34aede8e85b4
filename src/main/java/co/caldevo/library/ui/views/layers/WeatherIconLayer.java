/*
 * Shows a weather icon chosen by a string key, looked up in one key-to-resource map for the active
 * state and one for the dimmed state. Setters only record the new key, tint or maps and raise a
 * refresh flag. The drawables are rebuilt on the next draw, because only the watch face can supply
 * the scaled drawable loader. The rebuilt pair is handed to the parent drawable layer, which then
 * draws them.
 */
package co.caldevo.library.ui.views.layers;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import co.caldevo.library.ui.ScaledDrawable;
import co.caldevo.library.ui.WatchFace;
import co.caldevo.wear.library.R;

import java.util.HashMap;

public class WeatherIconLayer extends DrawableLayer {
	/**
	 * Built once per class. Several keys share the same resource, so different keys can give the
	 * same picture.
	 */
	private static final HashMap<String, Integer> DEFAULT_ICON_NAME_TO_RES;
	static {
		DEFAULT_ICON_NAME_TO_RES = new HashMap<String, Integer>();
		DEFAULT_ICON_NAME_TO_RES.put("01d", R.drawable.ic_weather_clear_sky_day);
		DEFAULT_ICON_NAME_TO_RES.put("01n", R.drawable.ic_weather_clear_sky_night);
		DEFAULT_ICON_NAME_TO_RES.put("02d", R.drawable.ic_weather_few_clouds_day);
		DEFAULT_ICON_NAME_TO_RES.put("02n", R.drawable.ic_weather_few_clouds_night);
		DEFAULT_ICON_NAME_TO_RES.put("03d", R.drawable.ic_weather_scattered_clouds);
		DEFAULT_ICON_NAME_TO_RES.put("03n", R.drawable.ic_weather_scattered_clouds);
		DEFAULT_ICON_NAME_TO_RES.put("04d", R.drawable.ic_weather_broken_clouds);
		DEFAULT_ICON_NAME_TO_RES.put("04n", R.drawable.ic_weather_broken_clouds);
		DEFAULT_ICON_NAME_TO_RES.put("09d", R.drawable.ic_weather_shower_rain);
		DEFAULT_ICON_NAME_TO_RES.put("09n", R.drawable.ic_weather_shower_rain);
		DEFAULT_ICON_NAME_TO_RES.put("10d", R.drawable.ic_weather_rain_day);
		DEFAULT_ICON_NAME_TO_RES.put("10n", R.drawable.ic_weather_rain_night);
		DEFAULT_ICON_NAME_TO_RES.put("11d", R.drawable.ic_weather_thunderstorm);
		DEFAULT_ICON_NAME_TO_RES.put("11n", R.drawable.ic_weather_thunderstorm);
		DEFAULT_ICON_NAME_TO_RES.put("13d", R.drawable.ic_weather_snow);
		DEFAULT_ICON_NAME_TO_RES.put("13n", R.drawable.ic_weather_snow);
		DEFAULT_ICON_NAME_TO_RES.put("50d", R.drawable.ic_weather_mist);
		DEFAULT_ICON_NAME_TO_RES.put("50n", R.drawable.ic_weather_mist);
	}

	
	/**
	 * Both states start with the same shared default map until a custom one is set.
	 */
	private HashMap<String, Integer> mIconNameToResActive = DEFAULT_ICON_NAME_TO_RES;
	private HashMap<String, Integer> mIconNameToResDimmed = DEFAULT_ICON_NAME_TO_RES;

	private String mIconName = null;

	/**
	 * Set by every setter and cleared only in onDraw, so many changes between frames cost one
	 * rebuild.
	 */
	private boolean mNeedsRefresh = false;

	/**
	 * Null means the icon is loaded untinted. Any other value is passed as a colour to the tinting
	 * loader.
	 */
	private Integer mColorMask = null;
	
	public WeatherIconLayer() {
	}
	
	public void setIcon(String iconName) {
		mIconName = iconName;
		mNeedsRefresh = true;
	}
	
	public void setColorMask(Integer colorMask) {
		mColorMask = colorMask;
		mNeedsRefresh = true;
	}
	
	public void setIconNameToDrawableResourceMapActive(HashMap<String, Integer> iconNameToDrawableMap) {
		// Passing null restores the default map instead of leaving the layer without one.
		mIconNameToResActive = iconNameToDrawableMap != null ? iconNameToDrawableMap : DEFAULT_ICON_NAME_TO_RES;
		mNeedsRefresh = true;
	}
	
	public void setIconNameToDrawableResourceMapDimmed(HashMap<String, Integer> iconNameToDrawableMap) {
		mIconNameToResDimmed = iconNameToDrawableMap != null ? iconNameToDrawableMap : DEFAULT_ICON_NAME_TO_RES;
		mNeedsRefresh = true;
	}
	
	/**
	 * Uses one map for both states, so active and dimmed show the same icon.
	 */
	public void setIconNameToDrawableResourceMap(HashMap<String, Integer> iconNameToDrawableMap) {
		setIconNameToDrawableResourceMapActive(iconNameToDrawableMap);
		setIconNameToDrawableResourceMapDimmed(iconNameToDrawableMap);
	}
	
	/**
	 * Returns null when the key is null or has no entry in the given map. Otherwise it returns the
	 * scaled resource, tinted only when a mask is given.
	 */
	private static Drawable getIcon(ScaledDrawable watchFaceDrawable, String iconName, Integer colorMask, HashMap<String, Integer> iconNameToRes) {
		Drawable drawable = null;
		if (iconName != null) {
			Integer resId = iconNameToRes.get(iconName);
			
			if (resId != null) {
				// For example, a key found in the map with a mask set is loaded with that colour;
				// with no mask the plain scaled drawable is used.
				drawable = (colorMask == null) ?
					watchFaceDrawable.getScaledDrawable(resId)
					: watchFaceDrawable.getScaledDrawableWithColor(resId, colorMask);
			}
		}	
		return drawable;
	}
	
	@Override
	public void onDraw(WatchFace watchFace, Canvas canvas) {
		if (mNeedsRefresh) {
			// A null result is passed on as is, so an unknown key sets no drawable for that state.
			setActiveDrawable(getIcon(watchFace.getScaledDrawable(), mIconName, mColorMask, mIconNameToResActive));
			setDimmedDrawable(getIcon(watchFace.getScaledDrawable(), mIconName, mColorMask, mIconNameToResDimmed));
			mNeedsRefresh = false;
		}
		super.onDraw(watchFace, canvas);
	}
}
