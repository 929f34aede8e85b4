package co.caldevo.library.ui.views.layers;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;

import co.caldevo.library.ui.WatchFace;

/**
 * A drawable centered on the layer's position, with one drawable for active and one for dimmed mode.
 */
public class DrawableLayer extends BasicLayer {

    private Drawable mActiveDrawable;
    private Drawable mDimmedDrawable;

    /** Sets the drawable of both modes. */
    public void setDrawable(Drawable drawable) {
        setActiveDrawable(drawable);
        setDimmedDrawable(drawable);
    }

    public void setActiveDrawable(Drawable drawable) {
        mActiveDrawable = drawable;
    }

    public void setDimmedDrawable(Drawable drawable) {
        mDimmedDrawable = drawable;
    }

    @Override
    public void onDraw(WatchFace watchFace, Canvas canvas) {
        super.onDraw(watchFace, canvas);
        drawDrawable(watchFace, canvas);
    }

    /** Draws the drawable turned about the face's center, as the hands are. */
    protected void drawTurned(WatchFace watchFace, Canvas canvas, float degrees) {
        final PointF center = watchFace.getWatchFaceCenter();
        canvas.save();
        canvas.rotate(degrees, center.x, center.y);
        drawDrawable(watchFace, canvas);
        canvas.restore();
    }

    private void drawDrawable(WatchFace watchFace, Canvas canvas) {
        final Drawable drawable = watchFace.getWatchState() == WatchFace.WatchState.ON ? mActiveDrawable : mDimmedDrawable;
        drawCentered(canvas, drawable, getX(watchFace), getY(watchFace));
    }
}
