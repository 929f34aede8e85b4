/*
 * Draws one pointer drawable, centred on a rotation axis and turned by the start angle plus the
 * angle range scaled by the progress. The active drawable is used while the watch state is ON, the
 * dimmed one otherwise. init sets the axis to the watch face centre, so init must run before
 * onDraw unless setRotationAxis was called first.
 */
package co.caldevo.library.ui.views.layers;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;

import co.caldevo.library.ui.WatchFace;

public class PointerProgressLayer extends BasicLayer {
    private Drawable mActivePointerDrawable;
    private Drawable mDimmedPointerDrawable;
    private PointF mRotationAxis;
    private float mRotationDegree = 0;
    private float mProgressRange = 180;
    private float mProgress = 0;

    @Override
    public void init(WatchFace watchFace) {
        super.init(watchFace);
        // This overwrites any axis set earlier, so a custom axis must be set after init to last.
        mRotationAxis = watchFace.getWatchFaceCenter();
    }

    @Override
    public void onDraw(WatchFace watchFace, Canvas canvas) {
        super.onDraw(watchFace, canvas);

        // Get the appropriate drawable
        Drawable progressDrawable = watchFace.getWatchState() == WatchFace.WatchState.ON ? mActivePointerDrawable : mDimmedPointerDrawable;
        // With no drawable for the current state, only the base layer's drawing shows.
        if (progressDrawable == null) return;

        canvas.save();
        // Example: start angle 90, range 180, progress 0.5 gives 90 + 180 * 0.5 = 180 degrees.
        canvas.rotate(mRotationDegree + mProgressRange * mProgress, mRotationAxis.x, mRotationAxis.y);

        final float centerX = progressDrawable.getIntrinsicWidth() / 2.0f;
        final float centerY = progressDrawable.getIntrinsicHeight() / 2.0f;
        // Bounds sit at intrinsic size, centred on the axis: width 40 and axis x 100 give left 80
        // and right 120.
        progressDrawable.setBounds((int) (mRotationAxis.x - centerX), (int) (mRotationAxis.y - centerY), (int) (mRotationAxis.x + centerX), (int) (mRotationAxis.y + centerY));

        progressDrawable.draw(canvas);

        // Restoring removes the rotation, so later drawing is not turned.
        canvas.restore();
    }

    /**
     * The same drawable serves both the ON and the dimmed state.
     */
    public void setPointerDrawable(Drawable pointerDrawable) {
        setActivePointerDrawable(pointerDrawable);
        setDimmedPointerDrawable(pointerDrawable);
    }

    public void setActivePointerDrawable(Drawable pointerDrawable) {
        mActivePointerDrawable = pointerDrawable;
    }

    public void setDimmedPointerDrawable(Drawable pointerDrawable) {
        mDimmedPointerDrawable = pointerDrawable;
    }

    public Drawable getActivePointerDrawable() {
        return mActivePointerDrawable;
    }

    public Drawable getDimmedPointerDrawable() {
        return mDimmedPointerDrawable;
    }

    /**
     * Sets the rotation start angle of the rotation axis.
     *
     * @param rotationDegree rotation start angle in degree
     */
    public void setStartAngle(float rotationDegree) {
        mRotationDegree = rotationDegree;
    }

    /**
     * Sets the rotation origins' coordinates
     *
     * @param rotationAxis center of rotation
     */
    public void setRotationAxis(PointF rotationAxis) {
        if (rotationAxis == null) {
            // Rejected here because onDraw reads the axis coordinates on every frame.
            throw new NullPointerException();
        }
        mRotationAxis = rotationAxis;
    }

    /**
     * Sets the maximum rotation range
     *
     * @param range range of the progress
     */
    public void setAngleRange(float range) {
        // The range is kept between 0 and 360 degrees.
        mProgressRange = clamp(0, range, 360);
    }

    /**
     * Sets the progress value.
     *
     * @param progress from 0 to 1
     */
    public void setProgress(float progress) {
        mProgress = clamp(0, progress, 1);
    }
}
