/*
 * Draws one drawable centred on the watch face and turns it a little more on each draw. The angle
 * grows by the time since the last draw multiplied by a speed in degrees per second. A sign of +1
 * or -1 sets the direction of the turn. Nothing is drawn until a drawable is set.
 */
package co.caldevo.library.ui.views.layers;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;

import co.caldevo.library.ui.WatchFace;

import java.util.Calendar;

public class SpinningWheelLayer extends BasicLayer {
    /**
     * Degrees per second, because elapsed milliseconds are multiplied by it and divided by 1000.
     * At 6 the wheel makes one full turn every 60 seconds.
     */
    private float mSpeed = 6F;
    private float mRightRotation = 1F;
    private float mRotationDegree = 0;
    /**
     * Starts from the device clock when the layer is built, while later readings come from the
     * watch face's calendar.
     */
    private long lastDrawTime = Calendar.getInstance().getTimeInMillis();

    private Drawable mWheelDrawable;

    public void onDraw(WatchFace watchFace, Canvas canvas) {
        super.onDraw(watchFace, canvas);
        if (mWheelDrawable != null) {
            mRotationDegree += getRotationDegree(watchFace);
            // Keeps the stored angle below one turn, so it never grows without bound as time
            // passes.
            mRotationDegree %= 360;

            PointF point = watchFace.getWatchFaceCenter();
            float halfWidth = mWheelDrawable.getIntrinsicWidth() / 2F;
            float halfHeight = mWheelDrawable.getIntrinsicHeight() / 2F;

            canvas.save();
            // The direction sign multiplies the whole angle, so switching direction mirrors the
            // current position at once.
            canvas.rotate(mRightRotation * mRotationDegree, point.x, point.y);
            mWheelDrawable.setBounds((int) (point.x - halfWidth),
                    (int) (point.y - halfHeight),
                    (int) (point.x + halfWidth),
                    (int) (point.y + halfHeight));
            mWheelDrawable.draw(canvas);
            canvas.restore();
        }
    }

    private float getRotationDegree(WatchFace watchFace) {
        long thisDrawTime = watchFace.getCalendar().getTimeInMillis();

        // For example, 500 ms between draws at speed 6 gives 500 * 6 / 1000 = 3 degrees.
        float degree = ((thisDrawTime - lastDrawTime) * mSpeed) / 1000F;
        // Updated on each call, so the next draw measures only the time since this one.
        lastDrawTime = thisDrawTime;

        return degree;
    }

    public void setRotationRight() {
        this.mRightRotation = 1F;
    }

    public void setRotationLeft() {
        this.mRightRotation = -1F;
    }

    public void setSpeed(float speed) {
        this.mSpeed = speed;
    }

    public Drawable getWheelDrawable() {
        return mWheelDrawable;
    }

    public void setWheelDrawable(Drawable wheelDrawable) {
        mWheelDrawable = wheelDrawable;
    }
}
