/*
 * Draws the indicators drawable through a pie-shaped clip that grows with the seconds. The path
 * runs from the face center to the face's bounding oval, clockwise from 12 o'clock, so only the
 * indicators inside that sector show.
 */
package de.telvaro.smartwatch.app.ui.layers;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import co.caldevo.library.ui.WatchFace;
import co.caldevo.library.ui.views.layers.BasicLayer;

import java.util.Calendar;

/**
 * Highlights the indicators from 12 o'clock up to the current second.
 */
public class SecondsIndicatorsLayer extends BasicLayer {

    /**
     * Reused on every frame, so onDraw allocates nothing.
     */
    private final Path mClip = new Path();
    private final RectF mBounds = new RectF();
    private Drawable mIndicatorsDrawable;

    public void setIndicatorsDrawable(Drawable indicatorsDrawable) {
        mIndicatorsDrawable = indicatorsDrawable;
    }

    @Override
    public void onDraw(WatchFace watchFace, Canvas canvas) {
        super.onDraw(watchFace, canvas);
        final int second = watchFace.getCalendar().get(Calendar.SECOND);
        // At second 0 the sweep would be 0°, so nothing is highlighted.
        if (mIndicatorsDrawable == null || second == 0) {
            return;
        }
        final PointF center = watchFace.getWatchFaceCenter();
        mBounds.set(0, 0, watchFace.getWatchFaceWidth(), watchFace.getWatchFaceHeight());
        mClip.reset();
        mClip.moveTo(center.x, center.y);
        // Angle 0 is 3 o'clock and angles grow clockwise, so −90° starts at 12. At second 15 the
        // sweep is 90°, ending at 3 o'clock.
        mClip.arcTo(mBounds, -90f, second * 6f);
        mClip.close();

        canvas.save();
        canvas.clipPath(mClip);
        drawCentered(canvas, mIndicatorsDrawable, center.x, center.y);
        canvas.restore();
    }
}
