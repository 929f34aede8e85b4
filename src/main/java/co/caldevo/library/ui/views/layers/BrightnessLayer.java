/*
 * Paints a translucent black over everything drawn before it, with an opacity set by the level for
 * the current watch state.
 */
package co.caldevo.library.ui.views.layers;

import android.graphics.Canvas;
import android.graphics.Color;

import co.caldevo.library.ui.WatchFace;

/**
 * Dims everything drawn below it: level "6" is full brightness, each level below it darker, down to "1".
 */
public class BrightnessLayer extends BasicLayer {

    private static final int MAX_LEVEL = 6;
    private static final int ALPHA_PER_LEVEL = 40;

    private int mActiveLevel = MAX_LEVEL;
    private int mDimmedLevel = MAX_LEVEL;

    public void setActiveBrightnessLevel(String level) {
        mActiveLevel = parseLevel(level);
    }

    public void setDimmedBrightnessLevel(String level) {
        mDimmedLevel = parseLevel(level);
    }

    private static int parseLevel(String level) {
        try {
            // Levels outside 1 to 6 are clamped, and text that isn't a number, null included,
            // counts as full brightness, 6.
            return (int) clamp(1, Integer.parseInt(level), MAX_LEVEL);
        } catch (NumberFormatException e) {
            return MAX_LEVEL;
        }
    }

    @Override
    public void onDraw(WatchFace watchFace, Canvas canvas) {
        super.onDraw(watchFace, canvas);
        final int level = watchFace.getWatchState() == WatchFace.WatchState.ON ? mActiveLevel : mDimmedLevel;
        // Each level below 6 adds 40 alpha: level 6 gives 0 and draws nothing, and level 1 gives
        // (6 - 1) * 40 = 200 out of 255.
        final int alpha = (MAX_LEVEL - level) * ALPHA_PER_LEVEL;
        if (alpha > 0) {
            canvas.drawColor(Color.argb(alpha, 0, 0, 0));
        }
    }
}
