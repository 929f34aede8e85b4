/*
 * Sets up a digital clock layer for a second time zone: a scaled text size, the named font,
 * baseline anchoring at vertical position 0.8, and 12- or 24-hour mode. updateStyle only recolors
 * the text.
 */
package de.telvaro.smartwatch.app.ui.layers;

import android.content.Context;
import android.text.format.DateFormat;

import co.caldevo.library.ui.ScaledDrawable;
import co.caldevo.library.ui.TypefaceFactory;
import co.caldevo.library.ui.views.layers.DigitalClockLayer;

import de.telvaro.smartwatch.app.model.WatchStyle;
import de.telvaro.smartwatch.app.ui.Fonts;

import java.util.TimeZone;

/**
 * The time in a second time zone, at 6 o'clock.
 */
public class SecondTimeLayer extends DigitalClockLayer {

    public SecondTimeLayer(Context context, ScaledDrawable scaledDrawable, WatchStyle style) {
        setTextSize(24f * scaledDrawable.getScale());
        setTypeface(TypefaceFactory.get(context, Fonts.HELVETICA_NEUE));
        setBaseLineAnchor(true);
        setPositionY(0.8f);
        // The system setting is read only here, so a later change of the 24-hour preference does
        // not reach an existing layer.
        setIs24hMode(DateFormat.is24HourFormat(context));
        updateStyle(scaledDrawable, style);
    }

    public void setTimeZoneId(String timeZoneId) {
        // TimeZone.getTimeZone answers GMT for an id it does not know, so a bad id shows GMT time
        // instead of failing.
        setTimeZone(TimeZone.getTimeZone(timeZoneId));
    }

    public void updateStyle(ScaledDrawable scaledDrawable, WatchStyle style) {
        setTextColor(style.getColorInt());
    }
}
