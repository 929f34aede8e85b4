/*
 * Draws the battery dial from three style drawables, each centered on the layer position: the
 * background first, then one indicator rotated by the watch level and one by the phone level.
 * updateStyle only swaps the drawables. Both levels start at 1.
 */
package de.telvaro.smartwatch.app.ui.layers;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import co.caldevo.library.ui.ScaledDrawable;
import co.caldevo.library.ui.WatchFace;
import co.caldevo.library.ui.views.layers.BasicLayer;

import de.telvaro.smartwatch.app.model.WatchStyle;

/**
 * The battery dial at 9 o'clock: the upper indicator shows the watch's level, the lower one the phone's. Each turns from
 * pointing left (empty) to pointing right (full).
 */
public class BatteryLayer extends BasicLayer {

    private Drawable mBackground;
    private Drawable mTopIndicator;
    private Drawable mBottomIndicator;
    private float mWatchBatteryLevel = 1f;
    private float mPhoneBatteryLevel = 1f;

    public BatteryLayer(ScaledDrawable scaledDrawable, WatchStyle style) {
        updateStyle(scaledDrawable, style);
    }

    public void updateStyle(ScaledDrawable scaledDrawable, WatchStyle style) {
        mBackground = scaledDrawable.getScaledDrawable(style.getBgBatteryRes());
        mTopIndicator = scaledDrawable.getScaledDrawable(style.getBatteryIndicatorTopRes());
        mBottomIndicator = scaledDrawable.getScaledDrawable(style.getBatteryIndicatorBottomRes());
    }

    public void setWatchBatteryLevel(float level) {
        mWatchBatteryLevel = clamp(0, level, 1);
    }

    public void setPhoneBatteryLevel(float level) {
        mPhoneBatteryLevel = clamp(0, level, 1);
    }

    @Override
    public void onDraw(WatchFace watchFace, Canvas canvas) {
        super.onDraw(watchFace, canvas);
        final float x = getX(watchFace);
        final float y = getY(watchFace);
        drawCentered(canvas, mBackground, x, y);
        // At level 0.5 the angle is 0, so the drawable is drawn as it is. Level 0 turns it −90°
        // and level 1 turns it +90°.
        drawIndicator(canvas, mTopIndicator, (mWatchBatteryLevel - 0.5f) * 180f, x, y);
        // The sign is the reverse of the watch's: level 1 gives −90° and 0 gives +90°, so the
        // lower indicator moves as a mirror of the upper one.
        drawIndicator(canvas, mBottomIndicator, (0.5f - mPhoneBatteryLevel) * 180f, x, y);
    }

    private static void drawIndicator(Canvas canvas, Drawable indicator, float degrees, float x, float y) {
        // save/restore keeps each indicator's rotation away from whatever is drawn after it.
        canvas.save();
        canvas.rotate(degrees, x, y);
        drawCentered(canvas, indicator, x, y);
        canvas.restore();
    }
}
