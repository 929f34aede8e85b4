package co.caldevo.library.ui.views.layers;

import android.graphics.Canvas;
import android.graphics.PointF;

import co.caldevo.library.ui.WatchFace;

import java.util.Calendar;

/**
 * The minute hand: its drawable points to 12 and is turned about the face's center to the current minute.
 */
public class MinuteHandLayer extends DrawableLayer {

    @Override
    public void onDraw(WatchFace watchFace, Canvas canvas) {
        final Calendar calendar = watchFace.getCalendar();
        final float minutes = calendar.get(Calendar.MINUTE) + calendar.get(Calendar.SECOND) / 60f;
        final PointF center = watchFace.getWatchFaceCenter();
        canvas.save();
        canvas.rotate(minutes * 6f, center.x, center.y);
        super.onDraw(watchFace, canvas);
        canvas.restore();
    }
}
