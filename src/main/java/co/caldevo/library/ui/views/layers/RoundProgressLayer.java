package co.caldevo.library.ui.views.layers;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import co.caldevo.library.ui.WatchFace;

/**
 * Draws a circular progress by erasing a pie slice of the progress drawable, between a background
 * and an icon.
 */
public class RoundProgressLayer extends BasicLayer {
    private float mMaxAngle = 360;
    private final RectF mProgressMaskRect = new RectF();
    private Drawable mBackgroundDrawable;
    private Drawable mIconDrawable;
    private Drawable mActiveProgressDrawable;
    private Drawable mDimmedProgressDrawable;
    private float mProgress = 0;
    /**
     * Used for drawing the layer with transparency
     */
    private Paint mLayerPaint;
    private Paint mProgressMaskPaint;
    private float mStartAngle = 0;
    private boolean mReversedDirection = false;

    @Override
    public void init(WatchFace watchFace) {
        super.init(watchFace);
        mProgressMaskPaint = new Paint();
        // With DST_OUT only the alpha of the paint counts, and full alpha removes the covered
        // pixels completely.
        mProgressMaskPaint.setColor(0xFF000000);
        mProgressMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        mLayerPaint = new Paint();
    }

    @Override
    public void onDraw(WatchFace watchFace, Canvas canvas) {
        super.onDraw(watchFace, canvas);

        final float centerX = watchFace.getWatchFaceCenter().x;
        final float centerY = watchFace.getWatchFaceCenter().y;

        // Draw background
        if (mBackgroundDrawable != null) {
            final float backgroundCenterX = mBackgroundDrawable.getIntrinsicWidth() / 2.0f;
            final float backgroundCenterY = mBackgroundDrawable.getIntrinsicHeight() / 2.0f;
            mBackgroundDrawable.setBounds((int) (centerX - backgroundCenterX), (int) (centerY - backgroundCenterY), (int) (centerX + backgroundCenterX), (int) (centerY + backgroundCenterY));
            mBackgroundDrawable.draw(canvas);
        }

        // Draw progress that will be masked
        Drawable progressDrawable = watchFace.getWatchState() == WatchFace.WatchState.ON ? mActiveProgressDrawable : mDimmedProgressDrawable;
        if (progressDrawable != null) {
            final float progressCenterX = progressDrawable.getIntrinsicWidth() / 2.0f;
            final float progressCenterY = progressDrawable.getIntrinsicHeight() / 2.0f;

            // The offscreen layer is 4 px larger on each side than the progress drawable, so the
            // mask arc can reach past its edges.
            mProgressMaskRect.set(centerX - progressCenterX - 4, centerY - progressCenterY - 4, centerX + progressCenterX + 4, centerY + progressCenterY + 4);
            // Drawing goes into an offscreen layer so the DST_OUT mask erases only the progress
            // drawable, not the background drawn before it.
            canvas.saveLayer(mProgressMaskRect, mLayerPaint, Canvas.ALL_SAVE_FLAG);

            // Shrink the mask rectangle slightly inside the saved layer bounds
            mProgressMaskRect.set(mProgressMaskRect.left + 2, mProgressMaskRect.top + 2, mProgressMaskRect.right - 2, mProgressMaskRect.bottom - 2);
            progressDrawable.setBounds((int) (centerX - progressCenterX), (int) (centerY - progressCenterY), (int) (centerX + progressCenterX), (int) (centerY + progressCenterY));
            progressDrawable.draw(canvas);

            // Draw the mask (based on the progress)
            float angleMultiplier = mReversedDirection ? -1 : 1;
            // The erased sweep is the part not yet reached, e.g. progress 0.75 with max 360 erases
            // 90 degrees, leaving 270 visible.
            final float angleSize = mMaxAngle * (1.0f - mProgress);
            // Canvas angle 0 points to 3 o'clock, so -90 moves the start to the top; a negative
            // sweep runs counter-clockwise and the true flag erases a pie wedge rather than a ring
            // segment.
            canvas.drawArc(mProgressMaskRect, -90 + mStartAngle, angleSize * angleMultiplier, true, mProgressMaskPaint);
            // Restore composites the masked layer onto the canvas.
            canvas.restore();
        }

        // Draw icon
        if (mIconDrawable != null) {
            final float iconCenterX = mIconDrawable.getIntrinsicWidth() / 2.0f;
            final float iconCenterY = mIconDrawable.getIntrinsicHeight() / 2.0f;
            mIconDrawable.setBounds((int) (centerX - iconCenterX), (int) (centerY - iconCenterY), (int) (centerX + iconCenterX), (int) (centerY + iconCenterY));
            mIconDrawable.draw(canvas);
        }
    }

    /**
     * Sets the maximum angle for the circular progress
     *
     * @param angle maximum angle
     */
    public void setMaxAngle(float angle) {
        // The maximum angle is limited to 0..360 degrees.
        mMaxAngle = clamp(0, angle, 360);
    }

    /**
     * Sets the drawable placed in background.
     *
     * @param backgroundDrawable background drawable
     */
    public void setBackgroundDrawable(Drawable backgroundDrawable) {
        mBackgroundDrawable = backgroundDrawable;
    }

    /**
     * Sets the icon placed on top of all.
     *
     * @param iconDrawable icon drawable
     */
    public void setIconDrawable(Drawable iconDrawable) {
        mIconDrawable = iconDrawable;
    }

    /**
     * Sets the drawable used in active mode
     *
     * @param activeProgressDrawable drawable used in active mode
     */
    public void setActiveProgressDrawable(Drawable activeProgressDrawable) {
        mActiveProgressDrawable = activeProgressDrawable;
    }

    /**
     * Sets the drawable used in non-active mode
     *
     * @param dimmedProgressDrawable drawable used in non-active mode
     */
    public void setDimmedProgressDrawable(Drawable dimmedProgressDrawable) {
        mDimmedProgressDrawable = dimmedProgressDrawable;
    }

    /**
     * Sets the drawable used during the progress. It will be used in both active and non-active
     * modes.
     *
     * @param progressDrawable progress drawable
     */
    public void setProgressDrawable(Drawable progressDrawable) {
        setActiveProgressDrawable(progressDrawable);
        setDimmedProgressDrawable(progressDrawable);
    }

    /**
     * Sets the progress shown.
     *
     * @param progress from 0 to 1, 1 being full circle and 0 being no circle at all
     */
    public void setProgress(float progress) {
        mProgress = clamp(0, progress, 1);
    }

    /**
     * Sets the progress via the angle, starting from 0 till the max angle
     *
     * @param angle angle size
     */
    public void setProgressAngle(float angle) {
        // The angle is clamped to 0..max and turned into a fraction, e.g. 90 with max 360 gives
        // 0.25.
        mProgress = clamp(0, angle, mMaxAngle) / mMaxAngle;
    }

    /**
     * Sets the start angle, measured from the top of the circle. The angle runs in clockwise
     * direction unless changed by call to {@link #setReversedDirection(boolean)}
     *
     * @param degrees offset in degrees from the top start position
     */
    public void setStartAngle(float degrees) {
        mStartAngle = degrees;
    }

    /**
     * Sets it so the progress goes in the opposite direction (counter-clockwise).
     *
     * @param reversedDirection flag indicating if the direction is reversed
     */
    public void setReversedDirection(boolean reversedDirection) {
        mReversedDirection = reversedDirection;
    }
}
