/*
 * Adds a background drawable to the day-of-month text layer. The constructor fixes the text size,
 * scaled to the face. updateStyle sets both the background and the text color, so a style change
 * needs only that call.
 */
package de.telvaro.smartwatch.app.ui.layers;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import co.caldevo.library.ui.ScaledDrawable;
import co.caldevo.library.ui.WatchFace;
import co.caldevo.library.ui.views.layers.DayOfMonthLayer;

import de.telvaro.smartwatch.app.model.WatchStyle;

/**
 * The day of the month on the style's date background, at 3 o'clock.
 */
public class DateLayer extends DayOfMonthLayer {

    private Drawable mBackground;

    public DateLayer(ScaledDrawable scaledDrawable, WatchStyle style) {
        setTextSize(20f * scaledDrawable.getScale());
        updateStyle(scaledDrawable, style);
    }

    public void updateStyle(ScaledDrawable scaledDrawable, WatchStyle style) {
        mBackground = scaledDrawable.getScaledDrawable(style.getBgDateRes());
        setTextColor(style.getColorInt());
    }

    @Override
    public void onDraw(WatchFace watchFace, Canvas canvas) {
        // The background is drawn before super draws the number, so the number lands on top of it.
        drawCentered(canvas, mBackground, getX(watchFace), getY(watchFace));
        super.onDraw(watchFace, canvas);
    }
}
