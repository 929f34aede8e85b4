/*
 * Draws each layer type on a 320 by 320 watch face and checks what the recorded frame shows:
 * texts, rotations, arc sweeps, bitmaps and pixels. The face keeps every layer added to it, so a
 * later draw in the same test also draws the earlier layers. The tests therefore pick a layer's
 * output by its index in the frame's lists. Times are read at draw time, so the expected values
 * are computed the same way rather than fixed.
 */
package co.caldevo.library.ui.views.layers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import co.caldevo.library.SmartWatchTestCase;
import co.caldevo.library.ui.ScaledDrawable;
import co.caldevo.library.ui.WatchFace;
import co.caldevo.wear.library.R;

import de.telvaro.smartwatch.app.ui.FaceHost.Frame;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The wear library's layers, each drawn on a real canvas through a {@link WatchFace}. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LayersTest extends SmartWatchTestCase {

    private final Resources mResources = RuntimeEnvironment.getApplication().getResources();
    private final WatchFace mFace = new WatchFace(new ScaledDrawable(RuntimeEnvironment.getApplication()), () -> { });

    /**
     * Sizes the face, adds the layer and draws one frame into a new recorder.
     */
    private Frame draw(BasicLayer layer) {
        mFace.setSize(320, 320);
        mFace.addLayer(layer);
        final Frame frame = new Frame();
        mFace.draw(frame);
        return frame;
    }

    private static Drawable square(int color, int size) {
        final Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), bitmap);
    }

    @Test
    public void digitalClockShowsHoursAndMinutesInItsZoneAndMode() {
        final DigitalClockLayer clock = new DigitalClockLayer();
        clock.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
        clock.setIs24hMode(true);
        final Calendar tokyo = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"));
        final String text = draw(clock).texts.get(0);
        assertEquals(String.format(Locale.US, "%02d:%02d", tokyo.get(Calendar.HOUR_OF_DAY), tokyo.get(Calendar.MINUTE)), text);

        final DigitalClockLayer afternoon = new DigitalClockLayer();
        afternoon.setTimeZone(zoneAt(13));
        // afternoon is the second layer on the face, so its text is at index 1, and 13:00 in
        // 12-hour mode shows as 01.
        assertTrue(draw(afternoon).texts.get(1).startsWith("01:"));
        final DigitalClockLayer midnight = new DigitalClockLayer();
        midnight.setTimeZone(zoneAt(0));
        // Midnight shows as 12 in 12-hour mode.
        assertTrue(draw(midnight).texts.get(2).startsWith("12:"));
    }

    /** A zone whose local hour is now the given one. */
    private static TimeZone zoneAt(int hour) {
        // Offset that moves the current UTC hour to the given hour, kept within -12..11; adding 36
        // keeps the value positive before the modulo. For hour 13 at 05 UTC: (13 - 5 + 36) % 24 -
        // 12 = 8, so UTC+8.
        final int offset = (hour - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY) + 36) % 24 - 12;
        return new SimpleTimeZone(offset * 3_600_000, "UTC" + offset);
    }

    @Test
    public void dayLayersShowTheDayWithTheCallersFormatter() {
        final DayOfWeekLayer dayOfWeek = new DayOfWeekLayer();
        dayOfWeek.setDayOfWeekFormatter(day -> "day " + day);
        final DayOfMonthLayer dayOfMonth = new DayOfMonthLayer();
        dayOfMonth.setDayOfMonthFormatter(day -> day + ".");
        final Calendar now = Calendar.getInstance();
        // Added first, so the day of week is text 0 and the day of month is text 1.
        mFace.addLayer(dayOfWeek);

        final Frame frame = draw(dayOfMonth);

        assertEquals("day " + now.get(Calendar.DAY_OF_WEEK), frame.texts.get(0));
        assertEquals(now.get(Calendar.DAY_OF_MONTH) + ".", frame.texts.get(1));
    }

    @Test
    public void dayOfMonthTestModeAddsTheSecond() {
        final DayOfMonthLayer dayOfMonth = new DayOfMonthLayer();
        dayOfMonth.setTestMode(true);

        final Frame frame = draw(dayOfMonth);

        final Calendar time = mFace.getCalendar();
        // Test mode adds the current second to the day and wraps within 1..31, read from the
        // face's calendar; day 30 at second 5 gives (30 + 5 - 1) % 31 + 1 = 4.
        final int expected = (time.get(Calendar.DAY_OF_MONTH) + time.get(Calendar.SECOND) - 1) % 31 + 1;
        assertEquals(String.valueOf(expected), frame.texts.get(0));
    }

    @Test
    public void pointerProgressTurnsByTheClampedProgress() {
        final PointerProgressLayer pointer = new PointerProgressLayer();
        pointer.setActivePointerDrawable(square(Color.WHITE, 10));
        pointer.setStartAngle(-90);
        pointer.setAngleRange(180);
        pointer.setProgress(0.25f);
        // The angle is start plus progress times range: -90 + 0.25 × 180 = -45.
        assertTrue(draw(pointer).rotatedBy(-45));

        // 3 is clamped to 1, giving -90 + 180 = 90.
        pointer.setProgress(3f);
        assertTrue(draw(pointer).rotatedBy(90));
        // No dimmed drawable: nothing is turned in ambient mode
        mFace.setWatchState(WatchFace.WatchState.DIMMED);
        assertTrue(draw(pointer).rotations.isEmpty());
    }

    @Test
    public void roundProgressMasksTheRestOfTheCircle() {
        final RoundProgressLayer round = new RoundProgressLayer();
        round.setProgressDrawable(square(Color.WHITE, 100));
        round.setProgress(0.75f);
        // With 0.75 done, a quarter of the circle is left: 360 × 0.25 = 90 degrees masked.
        assertEquals(90f, draw(round).arcSweeps.get(0), 0.01f);

        round.setReversedDirection(true);
        round.setProgress(-1f);
        // Index 1 because the layer is now on the face twice. -1 is clamped to 0, which leaves the
        // whole circle masked, and the reversed direction gives the sweep a negative sign.
        assertEquals(-360f, draw(round).arcSweeps.get(1), 0.01f);
    }

    @Test
    public void rectangleProgressFillsItsHeight() {
        final RectangleProgressLayer rectangle = new RectangleProgressLayer();
        rectangle.setProgressWidth(0.5f);
        rectangle.setProgressHeight(0.5f);
        rectangle.setProgressColor(Color.RED);
        rectangle.setProgress(0.5f);

        final Bitmap frame = draw(rectangle).bitmap;

        // The box spans 80..240 vertically; half filled from the bottom
        assertEquals(Color.RED, frame.getPixel(160, 200));
        // y 120 lies in the empty upper half of the box, 80..160, where the black background
        // shows.
        assertEquals(Color.BLACK, frame.getPixel(160, 120));
    }

    @Test
    public void spinningWheelTurnsBySpeedAndElapsedTimeLeftOrRight() throws Exception {
        final long created = System.currentTimeMillis();
        final SpinningWheelLayer wheel = new SpinningWheelLayer();
        wheel.setWheelDrawable(square(Color.WHITE, 10));
        // Speed 36 turns the wheel 36 degrees a second, that is 0.036 per millisecond, with a
        // negative sign when turning left.
        wheel.setSpeed(36);
        wheel.setRotationLeft();
        Thread.sleep(200);

        final long before = System.currentTimeMillis();
        final float turned = draw(wheel).rotations.get(0);
        final long after = System.currentTimeMillis();

        // The bounds bracket the draw: elapsed time up to before, less 5 ms, and up to after, plus
        // 50 ms, each times -0.036. After the 200 ms sleep that is about -7 degrees.
        assertTrue(turned <= -(before - created - 5) * 0.036f);
        assertTrue(turned >= -(after - created + 50) * 0.036f);
    }

    @Test
    public void weatherIconPicksTheDrawableOfTheIconName() {
        final WeatherIconLayer icon = new WeatherIconLayer();
        // By default this icon name maps to the rain day drawable, drawn with no tint while there
        // is no color mask.
        icon.setIcon("10d");
        Frame frame = draw(icon);
        assertSame(bitmapOf(R.drawable.ic_weather_rain_day), frame.lastBitmap);
        assertNull(frame.lastBitmapPaint.getColorFilter());

        // A color mask adds a color filter to the bitmap paint.
        icon.setColorMask(Color.RED);
        assertNotNull(draw(icon).lastBitmapPaint.getColorFilter());

        final HashMap<String, Integer> active = new HashMap<>();
        active.put("10d", R.drawable.ic_weather_snow);
        // Custom maps replace the defaults, and an empty dimmed map leaves nothing to draw in
        // ambient mode.
        icon.setIconNameToDrawableResourceMapActive(active);
        icon.setIconNameToDrawableResourceMapDimmed(new HashMap<String, Integer>());
        icon.setColorMask(null);
        assertSame(bitmapOf(R.drawable.ic_weather_snow), draw(icon).lastBitmap);
        mFace.setWatchState(WatchFace.WatchState.DIMMED);
        assertEquals(0, draw(icon).bitmapsDrawn);
    }

    @Test
    public void unknownWeatherIconDrawsNothing() {
        final WeatherIconLayer icon = new WeatherIconLayer();
        // A name found in no map draws no bitmap.
        icon.setIcon("99x");

        assertEquals(0, draw(icon).bitmapsDrawn);
    }

    private Bitmap bitmapOf(int resId) {
        // assertSame needs the same Bitmap instance the layer drew from.
        return ((BitmapDrawable) mResources.getDrawable(resId, null)).getBitmap();
    }

    @Test
    public void xfermodeLayerDrawsTheWrappedLayerThroughTheMask() {
        final DrawableLayer red = new DrawableLayer();
        red.setDrawable(square(Color.RED, 320));
        final Bitmap halfMask = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        // Opaque black over the left half only; the right half stays transparent.
        for (int x = 0; x < 160; x++) {
            for (int y = 0; y < 320; y++) {
                halfMask.setPixel(x, y, Color.BLACK);
            }
        }
        final XfermodeLayer masked = new XfermodeLayer();
        masked.setWrappedLayer(red);
        masked.setMask(new BitmapDrawable(mResources, halfMask));
        // DST_IN keeps the drawn red only where the mask is opaque.
        masked.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        final Bitmap frame = draw(masked).bitmap;

        assertEquals(Color.RED, frame.getPixel(80, 160));
        // At x 240 the mask is transparent, so the red is removed and the face background shows.
        assertEquals(Color.BLACK, frame.getPixel(240, 160));
    }
}
