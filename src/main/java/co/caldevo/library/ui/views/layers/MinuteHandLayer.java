package co.caldevo.library.ui.views.layers;

import android.graphics.Canvas;

import co.caldevo.library.ui.WatchFace;

import java.util.Calendar;

/**
 * The minute hand: its drawable points to 12 and is turned about the face's center to the current minute.
 */
public class MinuteHandLayer extends DrawableLayer {

    @Override
    public void onDraw(WatchFace watchFace, Canvas canvas) {
        final Calendar calendar = watchFace.getCalendar();
        drawTurned(watchFace, canvas, (calendar.get(Calendar.MINUTE) + calendar.get(Calendar.SECOND) / 60f) * 6f);
    }
}
