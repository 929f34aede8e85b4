/*
 * Shows a weather icon, its background and a temperature label as one composite watch-face layer.
 * The constructor adds three child layers to a CompoundBasicLayer and wraps it. setWeather and
 * updateStyle look up the current icon in a static table to pick its drawables, and re-tint the
 * icon and text with the style colour. setWeather and setTemperatureFormat re-render the label,
 * which stays blank until a format is set and the temperature exceeds 0.1.
 */
package de.telvaro.smartwatch.app.ui.layers;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import co.caldevo.library.model.TemperatureFormat;
import co.caldevo.library.model.WeatherIcon;
import co.caldevo.library.ui.ScaledDrawable;
import co.caldevo.library.ui.TypefaceFactory;
import co.caldevo.library.ui.views.layers.CompoundBasicLayer;
import co.caldevo.library.ui.views.layers.DrawableLayer;
import co.caldevo.library.ui.views.layers.WrapperLayer;
import co.caldevo.odyssey.watch.face.R;

import de.telvaro.smartwatch.app.model.WatchStyle;
import de.telvaro.smartwatch.app.ui.Fonts;

import java.util.HashMap;
import java.util.Locale;

public class WeatherLayer extends WrapperLayer {

    /**
     * Shared by every instance and filled once in the static block; an icon with no entry,
     * including a null icon, clears both image layers.
     */
    private static final HashMap<WeatherIcon, WeatherIconDrawables> ICON_TO_DRAWABLES = new HashMap<WeatherIcon, WeatherIconDrawables>();

    private final ScaledDrawable mScaledDrawable;
    private final CompoundBasicLayer mCompoundLayer;
    private WatchStyle mStyle;

    private TemperatureTextLayer mTemperatureLayer;
    private TemperatureFormat mFormat;
    private double mTemperature;

    private final DrawableLayer mWeatherTextLayer;
    private final DrawableLayer mWeatherTextBgLayer;

    private WeatherIcon mWeatherIcon;

    public WeatherLayer(Context c, ScaledDrawable scaledDrawable, WatchStyle style) {
        mScaledDrawable = scaledDrawable;
        mStyle = style;

        mCompoundLayer = new CompoundBasicLayer();

        Typeface font = TypefaceFactory.get(c, Fonts.HELVETICA_NEUE);

        // Weather text layer
        mWeatherTextLayer = new DrawableLayer();
        // Text and background layers share this vertical position so the tinted icon sits over its
        // background artwork.
        mWeatherTextLayer.setPositionY(0.7046875f);

        mCompoundLayer.addLayer(mWeatherTextLayer);

        // Weather text background
        mWeatherTextBgLayer = new DrawableLayer();
        mWeatherTextBgLayer.setPositionY(0.7046875f);

        mCompoundLayer.addLayer(mWeatherTextBgLayer);


        mTemperatureLayer = new TemperatureTextLayer();
        // The base size of 24 is multiplied by the drawable scale, so a scale of 1.5 gives a 36
        // text size.
        mTemperatureLayer.setTextSize(24 * scaledDrawable.getScale());
        mTemperatureLayer.setTextColor(style.getColorInt());
        mTemperatureLayer.setBaseLineAnchor(true);
        mTemperatureLayer.setPositionX(0.496875f);
        mTemperatureLayer.setPositionY(0.8f);
        mTemperatureLayer.setTypeface(font);
        mCompoundLayer.addLayer(mTemperatureLayer);

        setWrappedLayer(mCompoundLayer);

    }

    private void updateGraphics()
    {
        // HashMap accepts a null key here, so a null icon yields null and falls into the clearing
        // branch.
        WeatherIconDrawables icons = ICON_TO_DRAWABLES.get(mWeatherIcon);

        if(icons == null)
        {
            mWeatherTextLayer.setDrawable(null);
            mWeatherTextBgLayer.setDrawable(null);
        } else {
            // Only the foreground icon is tinted with the style colour; the background drawable
            // keeps its own colours.
            mWeatherTextLayer.setDrawable(mScaledDrawable.getScaledDrawableWithColor(icons.iconRes, mStyle.getColorInt()));
            mWeatherTextBgLayer.setDrawable(mScaledDrawable.getScaledDrawable(icons.bgRes));
        }

        // Reapplied on every refresh so a style change also recolours the temperature text, not
        // just the icon.
        mTemperatureLayer.setTextColor(mStyle.getColorInt());
    }

    /**
     * Stores the new style and redraws icon and colour; the temperature text itself is left as it
     * is.
     */
    public void updateStyle(ScaledDrawable scaledDrawable, WatchStyle style)
    {
        mStyle = style;
        updateGraphics();
    }

    public void setWeather(double temperature, WeatherIcon icon)
    {
        mWeatherIcon = icon;
        // Both values are stored before refreshing, since updateGraphics and updateTemperature
        // read the fields rather than parameters.
        mTemperature = temperature;

        updateGraphics();
        updateTemperature();

        Log.i("devtag", "setWEather "+mWeatherIcon + " "+mTemperature);
    }

    public void setTemperatureFormat(TemperatureFormat f)
    {
        mFormat = f;
        updateTemperature();
    }

    private void updateTemperature()
    {
        // The check uses the raw value before conversion, so an input of 0 or below, or 0.05,
        // shows an empty label.
        if(mTemperature>0.1)
        {
            // Rounds the converted value to a whole number with a degree sign; a converted 21.6
            // becomes "22°". Locale.US keeps the digits consistent across device locales.
            mTemperatureLayer.setText(mFormat == null ? "" : String.format(Locale.US, "%.0f\u00B0", mFormat.convert(mTemperature)));
        } else {
            mTemperatureLayer.setText("");
        }
    }

    static {
        // Several conditions share artwork: the three cloud icons map to one pair and shower rain
        // and rain to another.
        ICON_TO_DRAWABLES.put(WeatherIcon.CLEAR_SKY, new WeatherIconDrawables(R.drawable.weather_clear, R.drawable.weather_clear_bg));
        ICON_TO_DRAWABLES.put(WeatherIcon.FEW_CLOUDS, new WeatherIconDrawables(R.drawable.weather_clouds, R.drawable.weather_clouds_bg));
        ICON_TO_DRAWABLES.put(WeatherIcon.SCATTERED_CLOUDS, new WeatherIconDrawables(R.drawable.weather_clouds, R.drawable.weather_clouds_bg));
        ICON_TO_DRAWABLES.put(WeatherIcon.BROKEN_CLOUDS, new WeatherIconDrawables(R.drawable.weather_clouds, R.drawable.weather_clouds_bg));
        ICON_TO_DRAWABLES.put(WeatherIcon.SHOWER_RAIN, new WeatherIconDrawables(R.drawable.weather_rain, R.drawable.weather_rain_bg));
        ICON_TO_DRAWABLES.put(WeatherIcon.RAIN, new WeatherIconDrawables(R.drawable.weather_rain, R.drawable.weather_rain_bg));
        ICON_TO_DRAWABLES.put(WeatherIcon.THUNDERSTORM, new WeatherIconDrawables(R.drawable.weather_storm, R.drawable.weather_storm_bg));
        ICON_TO_DRAWABLES.put(WeatherIcon.SNOW, new WeatherIconDrawables(R.drawable.weather_snow, R.drawable.weather_snow_bg));
        ICON_TO_DRAWABLES.put(WeatherIcon.MIST, new WeatherIconDrawables(R.drawable.weather_mist, R.drawable.weather_mist_bg));
    }

    /**
     * Holds the resource ids of an icon's foreground and its background drawable.
     */
    private static class WeatherIconDrawables
    {
        int iconRes;
        int bgRes;

        public
        WeatherIconDrawables(int icon, int bg)
        {
            iconRes = icon;
            bgRes = bg;
        }
    }
}
