package co.caldevo.library.ui.views.layers;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import co.caldevo.library.ui.WatchFace;

/**
 * Draws a filled rectangle whose height follows the progress, with an optional drawable laid over
 * it.
 */
public class RectangleProgressLayer extends BasicLayer {
    /**
     * Axis given as fractions of the watch face size, (0.5, 0.5) being its middle.
     */
    private static final PointF DEFAULT_ROTATION_AXIS = new PointF(0.5f, 0.5f);
    private Drawable mBackgroundDrawable;
    private Paint mProgressPaint;
    private float mProgressWidth = 0.1f;
    private float mProgressHeight = 0.1f;
    private float mHorizontalShift = 0.0f;
    private float mVerticalShift = 0.0f;
    private float mProgressRotationDegree = 0.0f;
    private PointF mProgressRotationAxis;
    private float mProgress = 1.0f;
    private int mProgressColor = Color.WHITE;

    @Override
    public void init(WatchFace watchFace) {
        super.init(watchFace);
        mProgressPaint = new Paint();
        mProgressPaint.setColor(Color.WHITE);
        mProgressRotationAxis = watchFace.getWatchFaceCenter();
    }

    @Override
    public void onDraw(WatchFace watchFace, Canvas canvas) {
        super.onDraw(watchFace, canvas);

        final float centerX = watchFace.getWatchFaceCenter().x;
        final float centerY = watchFace.getWatchFaceCenter().y;

        // Draw the mask if the effect is rendered
        if (mProgressHeight > 0 && mProgressWidth > 0) {
            canvas.save();
            // The axis is stored as fractions and scaled here, e.g. (0.5, 0.5) on a 400 x 400 face
            // rotates about (200, 200).
            canvas.rotate(mProgressRotationDegree, mProgressRotationAxis.x * watchFace.getWatchFaceWidth(), mProgressRotationAxis.y * watchFace.getWatchFaceHeight());

            final float maskWidth = mProgressWidth * watchFace.getWatchFaceWidth();
            final float maskHeight = mProgressHeight * watchFace.getWatchFaceHeight();
            final float verticalShift = mVerticalShift * watchFace.getWatchFaceHeight();
            final float horizontalShift = mHorizontalShift * watchFace.getWatchFaceWidth();
            // The top edge moves down by the unfilled share, so the rectangle fills from the
            // bottom, e.g. progress 0.25 and a 40 px height give a 30 px drop, leaving 10 px
            // filled.
            final float maskRange = (1 - mProgress) * maskHeight;
            final RectF progressMaskRect = new RectF(centerX - maskWidth / 2 + horizontalShift, centerY - maskHeight / 2 + verticalShift + maskRange, centerX + maskWidth / 2 + horizontalShift, centerY + maskHeight / 2 + verticalShift);
            // The color is applied on every draw so setProgressColor takes effect without touching
            // the paint.
            mProgressPaint.setColor(mProgressColor);
            canvas.drawRect(progressMaskRect, mProgressPaint);
            // Restoring here keeps the rotation off the background drawable.
            canvas.restore();
        }

        // Draw the background drawable (drawn over the mask so that it can be transparent)
        if (mBackgroundDrawable != null) {
            final float backgroundCenterX = mBackgroundDrawable.getIntrinsicWidth() / 2.0f;
            final float backgroundCenterY = mBackgroundDrawable.getIntrinsicHeight() / 2.0f;
            // The background is centered on the watch face at its intrinsic size and is not
            // rotated.
            mBackgroundDrawable.setBounds((int) (centerX - backgroundCenterX), (int) (centerY - backgroundCenterY), (int) (centerX + backgroundCenterX), (int) (centerY + backgroundCenterY));
            mBackgroundDrawable.draw(canvas);
        }
    }

    /**
     * Sets the background drawable.
     *
     * @param backgroundDrawable background drawable
     */
    public void setBackgroundDrawable(Drawable backgroundDrawable) {
        mBackgroundDrawable = backgroundDrawable;
    }

    /**
     * Sets the width for the progress
     *
     * @param percentageWidth percentage of the canvas' width
     */
    public void setProgressWidth(float percentageWidth) {
        mProgressWidth = percentageWidth;
    }

    /**
     * Sets the height for the progress
     *
     * @param percentageHeight percentage of the canvas' height
     */
    public void setProgressHeight(float percentageHeight) {
        mProgressHeight = percentageHeight;
    }

    /**
     * Sets the horizontal shift for the progress.
     *
     * @param percentageShift percentage of the canvas' width
     */
    public void setHorizontalShift(float percentageShift) {
        mHorizontalShift = percentageShift;
    }

    /**
     * Sets the vertical shift for the progress
     *
     * @param percentageShift percentage of the canvas' height
     */
    public void setVerticalShift(float percentageShift) {
        mVerticalShift = percentageShift;
    }

    /**
     * Sets the progress rotation
     *
     * @param rotationDegree rotation degree
     */
    public void setProgressRotation(float rotationDegree) {
        // Rotates about the middle of the watch face.
        setProgressRotation(rotationDegree, DEFAULT_ROTATION_AXIS);
    }

    /**
     * Sets the progress rotation degree and the rotation axis.
     *
     * @param rotationDegree rotation degree
     * @param rotationAxis   rotation axis as percentage values
     */
    public void setProgressRotation(float rotationDegree, PointF rotationAxis) {
        mProgressRotationDegree = rotationDegree;
        // A null axis falls back to the middle of the watch face.
        mProgressRotationAxis = rotationAxis == null ? DEFAULT_ROTATION_AXIS : rotationAxis;
    }

    /**
     * Sets the rotation axis of the progress mask in percentage values
     *
     * @param progressMaskRotationAxis rotation axis in percentage values
     */
    public void setProgressMaskRotationAxis(PointF progressMaskRotationAxis) {
        mProgressRotationAxis = progressMaskRotationAxis;
    }

    /**
     * Sets the progress color.
     *
     * @param progressColor new progress color.
     */
    public void setProgressColor(int progressColor) {
        mProgressColor = progressColor;
    }

    /**
     * Sets the progress
     *
     * @param progress progress from 0 to 1, 1 represented by non-masked, while 0 by masked
     */
    public void setProgress(float progress) {
        // The progress is limited to 0..1.
        mProgress = clamp(0, progress, 1);
    }
}
