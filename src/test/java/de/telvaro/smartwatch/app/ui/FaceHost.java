/*
 * Tests get two kinds of evidence from a FaceHost: the call records in a Frame's public fields and
 * the real pixels in its bitmap, because every overridden call is passed on to Canvas after it is
 * noted. The constructor must run before draw, since that is where the engine gets its surface
 * size, insets and visibility. Each draw uses a new Frame, so records never carry over from one
 * frame to the next.
 */
package de.telvaro.smartwatch.app.ui;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.view.WindowInsets;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * Plays the Wear host for the watch face: creates the service and its engine, gives it a surface and insets, switches
 * ambient mode and draws frames into a canvas that notes the texts and turns drawn.
 */
public class FaceHost {

    /**
     * Side in pixels of the surface the engine is told about and of every Frame bitmap; draw
     * passes the same 0..SIZE rectangle as bounds.
     */
    public static final int SIZE = 320;

    public final OdysseyWatchService service;
    public final CanvasWatchFaceService.Engine engine;

    public FaceHost(boolean round) {
        service = Robolectric.setupService(OdysseyWatchService.class);
        engine = service.onCreateEngine();
        // Start-up follows a host's order: create, then surface size, then round or square insets,
        // then visible; null is passed where a real host would give a surface holder.
        engine.onCreate(null);
        engine.onSurfaceChanged(null, 0, SIZE, SIZE);
        engine.onApplyWindowInsets(new WindowInsets.Builder().setRound(round).build());
        engine.onVisibilityChanged(true);
        // Runs whatever the engine posted to the main looper while starting, so the face has
        // settled before the first draw.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public Frame draw() {
        final Frame frame = new Frame();
        engine.onDraw(frame, new Rect(0, 0, SIZE, SIZE));
        return frame;
    }

    /** A canvas on a bitmap that notes what is drawn on it. */
    public static class Frame extends Canvas {
        /**
         * Only the overloads overridden below are noted; a drawBitmap, drawText or clipPath call
         * with other parameters still reaches the bitmap but leaves these records unchanged.
         */
        public final Bitmap bitmap;
        public final List<String> texts = new ArrayList<>();
        public final List<Integer> textColors = new ArrayList<>();
        public final List<Float> rotations = new ArrayList<>();
        public final List<Float> arcSweeps = new ArrayList<>();
        public Bitmap lastBitmap;
        public Paint lastBitmapPaint;
        public int bitmapsDrawn;
        public int clips;

        public Frame() {
            this(Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888));
        }

        private Frame(Bitmap bitmap) {
            super(bitmap);
            this.bitmap = bitmap;
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.add(text);
            textColors.add(paint.getColor());
            super.drawText(text, x, y, paint);
        }

        @Override
        public void rotate(float degrees) {
            rotations.add(degrees);
            super.rotate(degrees);
        }

        @Override
        public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
            bitmapsDrawn++;
            lastBitmap = bitmap;
            lastBitmapPaint = paint;
            super.drawBitmap(bitmap, src, dst, paint);
        }

        @Override
        public void drawArc(RectF oval, float startAngle, float sweepAngle, boolean useCenter, Paint paint) {
            arcSweeps.add(sweepAngle);
            super.drawArc(oval, startAngle, sweepAngle, useCenter, paint);
        }

        @Override
        public boolean clipPath(Path path) {
            clips++;
            return super.clipPath(path);
        }

        /**
         * Colour of the first drawText of exactly this text; throws IndexOutOfBoundsException when
         * the text was never drawn, as indexOf then gives -1.
         */
        public int colorOf(String text) {
            return textColors.get(texts.indexOf(text));
        }

        /**
         * The 0.01 degree tolerance absorbs float rounding, so a recorded 105.004 matches 105;
         * with no rotations recorded the result is false.
         */
        public boolean rotatedBy(float degrees) {
            for (float rotation : rotations) {
                if (Math.abs(rotation - degrees) < 0.01f) {
                    return true;
                }
            }
            return false;
        }
    }
}
