/*
 * Holds the face's layers and its shared state (time, size, center, watch mode and drawable
 * scaler), and passes each lifecycle call to every layer in the order the layers were added. The
 * host should call setSize before drawing, because the layers' getX and getY multiply by the
 * stored size. draw sets the calendar to the current time in the default time zone, paints black,
 * and then draws each visible layer; layers read the time through getCalendar or getCurrentTime.
 */
package co.caldevo.library.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;

import co.caldevo.library.ui.views.layers.BasicLayer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * The face: a stack of layers drawn in the order they were added, for the current time and watch state.
 */
public class WatchFace {

    public enum WatchState {
        /** Interactive mode */
        ON,
        /** Ambient mode */
        DIMMED
    }

    private final List<BasicLayer> mLayers = new ArrayList<>();
    private final ScaledDrawable mScaledDrawable;
    private final Runnable mInvalidator;
    private final Calendar mCalendar = Calendar.getInstance();
    private final PointF mCenter = new PointF();
    private int mWidth;
    private int mHeight;
    /**
     * Starts as ON, so layers see interactive mode until the first setWatchState(DIMMED).
     */
    private WatchState mWatchState = WatchState.ON;

    /**
     * @param scaledDrawable scaler of the face's drawables
     * @param invalidator    asks the host for a new frame
     */
    public WatchFace(ScaledDrawable scaledDrawable, Runnable invalidator) {
        mScaledDrawable = scaledDrawable;
        mInvalidator = invalidator;
    }

    public void addLayer(BasicLayer layer) {
        mLayers.add(layer);
        // init runs at once, so the face's size is still 0 here if setSize has not been called
        // yet.
        layer.init(this);
    }

    public void setSize(int width, int height) {
        mWidth = width;
        mHeight = height;
        // Updates the one PointF in place, so callers holding it see the new center; a 400 by 320
        // face gives (200, 160).
        mCenter.set(width / 2f, height / 2f);
    }

    public void setWatchState(WatchState watchState) {
        // Setting the state it already has notifies no layer.
        if (mWatchState != watchState) {
            mWatchState = watchState;
            for (BasicLayer layer : mLayers) {
                layer.onWatchStateChanged(this, watchState);
            }
        }
    }

    public void draw(Canvas canvas) {
        // Setting the zone again on every frame picks up a time zone change without a separate
        // listener.
        mCalendar.setTimeZone(TimeZone.getDefault());
        mCalendar.setTimeInMillis(System.currentTimeMillis());
        canvas.drawColor(Color.BLACK);
        for (BasicLayer layer : mLayers) {
            if (layer.isVisible(this)) {
                layer.onDraw(this, canvas);
            }
        }
    }

    public void invalidateWatchFace() {
        mInvalidator.run();
    }

    public void destroy() {
        for (BasicLayer layer : mLayers) {
            layer.onDestroy(this);
        }
    }

    public WatchState getWatchState() {
        return mWatchState;
    }

    public Calendar getCalendar() {
        return mCalendar;
    }

    public long getCurrentTime() {
        return mCalendar.getTimeInMillis();
    }

    /** The center in pixels; the same object follows every size change. */
    public PointF getWatchFaceCenter() {
        return mCenter;
    }

    public int getWatchFaceWidth() {
        return mWidth;
    }

    public int getWatchFaceHeight() {
        return mHeight;
    }

    public ScaledDrawable getScaledDrawable() {
        return mScaledDrawable;
    }
}
