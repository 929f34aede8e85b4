package co.caldevo.library.ui.views.layers;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import co.caldevo.library.ui.WatchFace;

/**
 * A layer of the face: drawn at a position given in fractions of the face's size, shown when active, when dimmed, or both.
 */
public class BasicLayer {

    /** A layer that draws nothing */
    public static final BasicLayer EMPTY = new BasicLayer();

    private boolean mVisible = true;
    private boolean mVisibleWhenActive = true;
    private boolean mVisibleWhenDimmed = true;
    private float mPositionX = 0.5f;
    private float mPositionY = 0.5f;

    public void init(WatchFace watchFace) {
    }

    public void onDestroy(WatchFace watchFace) {
    }

    public void onDraw(WatchFace watchFace, Canvas canvas) {
    }

    public void onWatchStateChanged(WatchFace watchFace, WatchFace.WatchState watchState) {
    }

    public boolean isVisible(WatchFace watchFace) {
        final boolean visibleInState = watchFace.getWatchState() == WatchFace.WatchState.ON ? mVisibleWhenActive : mVisibleWhenDimmed;
        return mVisible && visibleInState;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    public void setVisibleWhenActive(boolean visible) {
        mVisibleWhenActive = visible;
    }

    public void setVisibleWhenDimmed(boolean visible) {
        mVisibleWhenDimmed = visible;
    }

    public void setPositionX(float positionX) {
        mPositionX = positionX;
    }

    public void setPositionY(float positionY) {
        mPositionY = positionY;
    }

    /** The position's x in pixels */
    protected float getX(WatchFace watchFace) {
        return mPositionX * watchFace.getWatchFaceWidth();
    }

    /** The position's y in pixels */
    protected float getY(WatchFace watchFace) {
        return mPositionY * watchFace.getWatchFaceHeight();
    }

    /** Draws a drawable at its own size, centered on the given point. */
    protected static void drawCentered(Canvas canvas, Drawable drawable, float x, float y) {
        if (drawable != null) {
            final float halfWidth = drawable.getIntrinsicWidth() / 2f;
            final float halfHeight = drawable.getIntrinsicHeight() / 2f;
            drawable.setBounds((int) (x - halfWidth), (int) (y - halfHeight), (int) (x + halfWidth), (int) (y + halfHeight));
            drawable.draw(canvas);
        }
    }

    protected static float clamp(float min, float value, float max) {
        return Math.max(min, Math.min(value, max));
    }
}
