package co.caldevo.library.ui.views.layers;

import android.graphics.Canvas;
import android.graphics.PointF;

import co.caldevo.library.ui.WatchFace;

import java.util.Calendar;

/**
 * The hour hand: its drawable points to 12 and is turned about the face's center to the current hour.
 */
public class HourHandLayer extends DrawableLayer {

    @Override
    public void onDraw(WatchFace watchFace, Canvas canvas) {
        final Calendar calendar = watchFace.getCalendar();
        final float hours = calendar.get(Calendar.HOUR) + calendar.get(Calendar.MINUTE) / 60f;
        final PointF center = watchFace.getWatchFaceCenter();
        canvas.save();
        canvas.rotate(hours * 30f, center.x, center.y);
        super.onDraw(watchFace, canvas);
        canvas.restore();
    }
}
