/*
 * Checks the watch face end to end under Robolectric with native graphics, on a round 320dp mdpi
 * screen where one dp is one pixel of FaceHost's 320-pixel frame. Each test starts a FaceHost, may
 * push settings, battery or weather from a simulated phone through fromPhone, then draws a frame
 * and asserts on its recorded texts, colours, rotations, bitmap and clip counts or pixels. Checks
 * on the current time take a Calendar before and after the draw and accept either, so a minute or
 * hour turning over during drawing does not fail them.
 */
package de.telvaro.smartwatch.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.os.BatteryManager;

import co.caldevo.library.SmartWatchTestCase;
import co.caldevo.library.model.BatteryStore;
import co.caldevo.library.model.SmartWatchConstants;
import co.caldevo.library.model.WeatherIcon;
import co.caldevo.library.model.WeatherStore;
import co.caldevo.library.model.datastores.DataItemStore;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;

import de.telvaro.smartwatch.app.WatchApplication;
import de.telvaro.smartwatch.mobile.app.model.SettingsStore;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = WatchApplication.class, qualifiers = "w320dp-h320dp-round-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OdysseyWatchServiceTest extends SmartWatchTestCase {

    private final WatchApplication mApp = (WatchApplication) RuntimeEnvironment.getApplication();

    /** Commits a store filled as the phone does and hands its message to the watch. */
    private <T extends DataItemStore> void fromPhone(T store, Consumer<T> change) throws InterruptedException {
        Wearable.pairNode(WATCH_NODE);
        change.accept(store);
        store.commit(connectedClient(mApp), null);
        deliver(awaitMessages(WATCH_NODE));
    }

    private void settingsFromPhone(Consumer<SettingsStore> change) throws InterruptedException {
        fromPhone(new SettingsStore(mApp), change);
    }

    private static boolean showsTime(FaceHost.Frame frame, Calendar before, Calendar after, boolean is24h) {
        return frame.texts.contains(clock(before, is24h)) || frame.texts.contains(clock(after, is24h));
    }

    /**
     * Formats HOUR_OF_DAY as two-digit hours and minutes, mapped to a 12-hour dial when is24h is
     * false: 14:05 gives "02:05", 00:30 gives "12:30" and 12:10 stays "12:10"; Locale.US keeps the
     * digits ASCII.
     */
    private static String clock(Calendar calendar, boolean is24h) {
        int hours = calendar.get(Calendar.HOUR_OF_DAY);
        if (!is24h && hours > 12) {
            hours -= 12;
        } else if (!is24h && hours == 0) {
            hours = 12;
        }
        return String.format(Locale.US, "%02d:%02d", hours, calendar.get(Calendar.MINUTE));
    }

    @Test
    public void faceDrawsTheTimeWithHandsIndicatorsAndName() {
        final FaceHost host = new FaceHost(true);

        final Calendar before = Calendar.getInstance();
        final FaceHost.Frame frame = host.draw();
        final Calendar after = Calendar.getInstance();

        assertTrue(frame.texts.contains("ODYSSEY"));
        // Picks whichever sample's hour angle was drawn, so the minute check below uses the same
        // sample; when that angle is 0 the hour check passes without a matching rotation.
        final Calendar time = frame.rotatedBy(hourAngle(before)) ? before : after;
        assertTrue(frame.rotatedBy(hourAngle(time)) || hourAngle(time) == 0);
        // Six degrees per minute plus the fraction from the seconds: 15 min 30 s gives 93 degrees;
        // the after sample is accepted too, as the second may have moved on.
        final float minuteAngle = (time.get(Calendar.MINUTE) + time.get(Calendar.SECOND) / 60f) * 6f;
        assertTrue(frame.rotatedBy(minuteAngle) || minuteAngle == 0 || frame.rotatedBy((after.get(Calendar.MINUTE) + after.get(Calendar.SECOND) / 60f) * 6f));
        // The seconds highlight is clipped to the passed seconds in active mode
        assertTrue(frame.clips > 0 || after.get(Calendar.SECOND) == 0);
        // Indicators, 12 o'clock, glow, background and hands are drawn
        assertTrue(frame.bitmapsDrawn >= 8);
    }

    @Test
    public void faceFollowsTheWatchsTimeZoneChange() {
        // The default zone is shared by the whole JVM, so it is saved here and restored in finally
        // for the tests that run later.
        final TimeZone original = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
            final FaceHost host = new FaceHost(true);
            host.draw();
            // Switched only after the first draw, so the second draw must pick up the new zone;
            // Kolkata's offset differs from Berlin's by three and a half or four and a half hours,
            // which moves the hour hand by 105 or 135 degrees.
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));

            final Calendar before = Calendar.getInstance();
            final FaceHost.Frame frame = host.draw();
            final Calendar after = Calendar.getInstance();

            assertTrue(frame.rotations.toString(), frame.rotatedBy(hourAngle(before)) || frame.rotatedBy(hourAngle(after)));
        } finally {
            TimeZone.setDefault(original);
        }
    }

    /**
     * Calendar.HOUR runs 0 to 11, at 30 degrees per hour plus half a degree per minute: 3:30 gives
     * (3 + 0.5) * 30 = 105, and noon or midnight gives 0.
     */
    private static float hourAngle(Calendar calendar) {
        return (calendar.get(Calendar.HOUR) + calendar.get(Calendar.MINUTE) / 60f) * 30f;
    }

    @Test
    public void ambientModeShowsTheMinimalFaceWithItsDate() {
        final FaceHost host = new FaceHost(true);
        host.engine.onAmbientModeChanged(true);

        final Calendar now = Calendar.getInstance();
        final FaceHost.Frame frame = host.draw();

        // For day 7 some text must end in " 7" while a bare "7" must not be drawn, and the ambient
        // frame must use no clipPath at all.
        final String day = String.valueOf(now.get(Calendar.DAY_OF_MONTH));
        assertTrue(frame.texts.toString(), frame.texts.stream().anyMatch(t -> t.endsWith(" " + day)));
        assertFalse(frame.texts.contains(day));
        assertEquals(0, frame.clips);
    }

    @Test
    public void disabledMinimalAmbientModeKeepsTheFullFaceDimmed() throws Exception {
        final FaceHost host = new FaceHost(true);
        settingsFromPhone(s -> s.setMinimalDimmedModeDisabled(true));
        host.engine.onAmbientModeChanged(true);

        final Calendar now = Calendar.getInstance();
        final FaceHost.Frame frame = host.draw();

        assertTrue(frame.texts.contains(String.valueOf(now.get(Calendar.DAY_OF_MONTH))));
        // No text containing a space rules out the minimal face's date text, which the previous
        // test finds by its space.
        assertTrue(frame.texts.stream().noneMatch(t -> t.contains(" ")));
    }

    @Test
    public void brightnessLevelOfEachModeDimsTheFace() throws Exception {
        final FaceHost host = new FaceHost(true);
        host.engine.onAmbientModeChanged(true);
        // The first sample is the ambient face at its default level, before any brightness setting
        // arrives.
        final int fullBrightness = brightest(host.draw());

        settingsFromPhone(s -> s.setAmbientBrightness("1"));
        final int ambientLevelOne = brightest(host.draw());
        // Leaving ambient must bring back the interactive level, which the phone has not changed,
        // so its brightest pixel is again above 200.
        host.engine.onAmbientModeChanged(false);
        final int activeLevelSix = brightest(host.draw());

        assertTrue(fullBrightness > 200);
        // Integer division: with a full level of 255, the level-one face must stay below 85.
        assertTrue(ambientLevelOne < fullBrightness / 3);
        assertTrue(activeLevelSix > 200);
    }

    /**
     * Brightness here is the largest red channel over every pixel of the frame's bitmap, which
     * holds real pixels only because the test runs in native graphics mode.
     */
    private static int brightest(FaceHost.Frame frame) {
        int max = 0;
        for (int x = 0; x < FaceHost.SIZE; x++) {
            for (int y = 0; y < FaceHost.SIZE; y++) {
                max = Math.max(max, Color.red(frame.bitmap.getPixel(x, y)));
            }
        }
        return max;
    }

    @Test
    public void settingsFromThePhoneRestyleTheRunningFace() throws Exception {
        final FaceHost host = new FaceHost(true);
        settingsFromPhone(s -> {
            s.setColor("#e80948");
            s.setName("APOLLO");
            s.setShowWeather(true);
            s.setSecondTimeEnabled(false);
        });

        final Calendar now = Calendar.getInstance();
        final FaceHost.Frame frame = host.draw();

        assertTrue(frame.texts.contains("APOLLO"));
        assertFalse(frame.texts.contains("ODYSSEY"));
        final String day = String.valueOf(now.get(Calendar.DAY_OF_MONTH));
        // The chosen colour must reach the day-of-month text, and with the second time off no text
        // may have the HH:MM form clock builds.
        assertEquals(Color.parseColor("#e80948"), frame.colorOf(day));
        assertTrue(frame.texts.stream().noneMatch(t -> t.contains(":")));
    }

    @Test
    public void unknownColorFallsBackToBlue() throws Exception {
        final FaceHost host = new FaceHost(true);
        settingsFromPhone(s -> s.setColor("#123456"));

        final Calendar now = Calendar.getInstance();
        final FaceHost.Frame frame = host.draw();

        // #123456 is not among the face's colours, so the day text must fall back to #08b1e8.
        assertEquals(Color.parseColor("#08b1e8"), frame.colorOf(String.valueOf(now.get(Calendar.DAY_OF_MONTH))));
    }

    @Test
    public void removedBackgroundIsNotDrawn() throws Exception {
        final FaceHost host = new FaceHost(true);
        final int withBackground = host.draw().bitmapsDrawn;
        settingsFromPhone(s -> s.setRemoveBg(true));

        // Exactly one drawBitmap call fewer once the background is removed.
        assertEquals(withBackground - 1, host.draw().bitmapsDrawn);
    }

    @Test
    public void watchAndPhoneBatteryLevelsTurnTheirIndicators() throws Exception {
        // The watch's own level comes from this sticky battery broadcast, sent before the face
        // starts: 42 of a scale of 100.
        mApp.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 42).putExtra(BatteryManager.EXTRA_SCALE, 100));
        final FaceHost host = new FaceHost(true);
        fromPhone(new BatteryStore(mApp), s -> s.setPhoneBatteryLevel(0.8f));

        final FaceHost.Frame frame = host.draw();

        // Expected turns are (0.42 - 0.5) * 180 = -14.4 degrees for the watch's level and (0.5 -
        // 0.8) * 180 = -54 for the phone's 0.8.
        assertTrue(frame.rotations.toString(), frame.rotatedBy((0.42f - 0.5f) * 180f));
        assertTrue(frame.rotations.toString(), frame.rotatedBy((0.5f - 0.8f) * 180f));
    }

    @Test
    public void secondTimeShowsTheTimeInTheChosenZone() throws Exception {
        final FaceHost host = new FaceHost(true);
        settingsFromPhone(s -> {
            s.setSecondTimeEnabled(true);
            s.setSecondTimeTimeZone("Asia/Tokyo");
        });
        // Read from the application under test, so clock builds the expected text in the same 12-
        // or 24-hour form the device uses.
        final boolean is24h = android.text.format.DateFormat.is24HourFormat(mApp);

        final Calendar before = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"));
        final FaceHost.Frame frame = host.draw();
        final Calendar after = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"));

        assertTrue(frame.texts.toString(), showsTime(frame, before, after, is24h));
    }

    @Test
    public void weatherShowsTheTemperatureInThePhonesUnit() throws Exception {
        final FaceHost host = new FaceHost(true);
        settingsFromPhone(s -> {
            s.setShowWeather(true);
            s.setSecondTimeEnabled(false);
        });
        fromPhone(new WeatherStore(mApp), s -> {
            s.setTemperature(293.15);
            s.setWeatherIcon(WeatherIcon.RAIN);
        });
        // The expected texts match 293.15 taken as kelvin: 68 degrees Fahrenheit before any unit
        // arrives, 20 Celsius after the "cels" message.
        assertTrue(host.draw().texts.contains("68\u00B0"));

        // The unit travels as a single plain message with its own path and text bytes, not through
        // a store, so it is delivered directly.
        deliver(Collections.singletonList(message(SmartWatchConstants.PATH_TEMPERATURE_FORMAT, "cels")));

        assertTrue(host.draw().texts.contains("20\u00B0"));
    }

    @Test
    public void roundAndSquareScreensChooseTheirShadow() {
        final int round = new FaceHost(true).draw().bitmapsDrawn;
        final FaceHost square = new FaceHost(false);

        assertFalse(square.service.isRound());
        // The square host must report not round and draw one bitmap fewer than the round one.
        assertEquals(round - 1, square.draw().bitmapsDrawn);
    }

    /**
     * The text is encoded once in UTF-8, and every getData call returns that same array.
     */
    private static MessageEvent message(String path, String text) {
        final byte[] data = text.getBytes(StandardCharsets.UTF_8);
        return new MessageEvent() {
            @Override
            public String getPath() {
                return path;
            }

            @Override
            public byte[] getData() {
                return data;
            }
        };
    }
}
