/*
 * Exercises the utility helpers under Robolectric, one test per area. The areas are connectivity
 * checks against the shadowed ConnectivityManager, intents built for map, navigation, store and
 * dialer apps, speed and coordinate conversion, span building and line breaking, a gray-scale
 * color filter drawn into a real bitmap, MD5 hex output, and a table dump read back from the
 * shadow log. Each test builds its own input and no test depends on another's order. The only
 * thing they share is the application context held in mContext.
 */
package pl.tellezo.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.StyleSpan;

import co.caldevo.library.SmartWatchTestCase;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import pl.tellezo.android.utils.database.DbUtils;
import pl.tellezo.android.utils.graphics.GrayScaleColorMatrix;
import pl.tellezo.android.utils.graphics.TypefaceFactory;
import pl.tellezo.android.utils.location.CoordinateConverter;
import pl.tellezo.android.utils.location.LocationUtils;
import pl.tellezo.android.utils.net.ConnectionUtils;
import pl.tellezo.android.utils.security.HashUtils;
import pl.tellezo.android.utils.social.GooglePlayUtils;
import pl.tellezo.android.utils.telephony.PhoneUtils;
import pl.tellezo.android.utils.text.SpannableBuilder;
import pl.tellezo.android.utils.text.TextPaintUtils;

/** Network state, intents to other apps, unit conversion, text and graphics helpers, hashing and the table dump. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UtilsTest extends SmartWatchTestCase {

    /**
     * Application context from Robolectric; its shadowed connectivity service and package manager
     * are what the network and intent tests change.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void networkStateFollowsTheActiveNetwork() {
        // The test expects Robolectric's default active network to report connected and not
        // roaming, so both helpers start from a known online state.
        assertTrue(ConnectionUtils.isNetworkAvaible(mContext));
        assertFalse(ConnectionUtils.isUsingRoaming(mContext));

        // Clearing the active network info makes the helpers see no network at all; roaming must
        // then still read false without throwing on the missing info.
        shadowOf((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        assertFalse(ConnectionUtils.isNetworkAvaible(mContext));
        assertFalse(ConnectionUtils.isUsingRoaming(mContext));
    }

    @Test
    public void intentsOpenMapsNavigationThePlayStoreAndThePhone() {
        // Coordinates are written with six decimals, and the parentheses inside the label come out
        // as spaces: "Home (old)" becomes "Home  old " inside the outer parentheses the helper
        // adds.
        assertEquals(Uri.parse("geo:0,0?q=52.520000,13.405000 (Home  old )"),
                LocationUtils.showOnMap(52.52, 13.405, "Home (old)").getData());
        // The integer overload is read as millionths of a degree: 52520000 / 1e6 = 52.52, giving
        // the same query as above but with no label.
        assertEquals(Uri.parse("geo:0,0?q=52.520000,13.405000"), LocationUtils.showOnMap(52520000, 13405000).getData());
        assertEquals(Uri.parse("google.navigation:q=52.520000,13.405000"), LocationUtils.navigate(52.52, 13.405).getData());
        // No activity is registered yet, so nothing resolves the navigation intent and the check
        // must be false.
        assertFalse(LocationUtils.hasNavigation(mContext));
        final ResolveInfo maps = new ResolveInfo();
        maps.activityInfo = new ActivityInfo();
        maps.activityInfo.packageName = "com.example.maps";
        maps.activityInfo.name = "Maps";
        // Once an activity is registered for a map intent through the package manager, hasMaps is
        // expected to report true.
        shadowOf(mContext.getPackageManager()).addResolveInfoForIntent(LocationUtils.showOnMap(0, 0), maps);
        assertTrue(LocationUtils.hasMaps(mContext));

        assertEquals(Uri.parse("market://details?id=co.caldevo.odyssey.watch.face"),
                GooglePlayUtils.createIntentToApp("co.caldevo.odyssey.watch.face").getData());
        // The search helper returns a plain web URL string rather than an intent, with the term in
        // q and c=apps limiting the search to apps.
        assertEquals("http://play.google.com/store/search?q=watch&c=apps", GooglePlayUtils.createUrlToSearch("watch"));
        assertEquals(Uri.parse("market://search?q=pub:Caldevo"), GooglePlayUtils.createIntentToPublisher("Caldevo").getData());

        final Intent call = PhoneUtils.call("+48123456789");
        assertEquals(Uri.parse("tel:+48123456789"), call.getData());
        // Text that isn't a phone number yields null instead of an intent, so callers must check
        // the result before starting it.
        assertNull(PhoneUtils.call("not a number"));
    }

    @Test
    public void unitsConvert() {
        // One m/s is 1.943844 knots, so 10 m/s gives 19.43844; the reverse call below must return
        // 10 within 1e-9.
        assertEquals(19.43844, CoordinateConverter.convert(CoordinateConverter.Speed.METERS_PER_SECOND,
                CoordinateConverter.Speed.KNOTS, 10), 1e-9);
        assertEquals(10, CoordinateConverter.convert(CoordinateConverter.Speed.KNOTS,
                CoordinateConverter.Speed.METERS_PER_SECOND, 19.43844), 1e-9);
        // Degrees and minutes are packed into one number: 52.52 gives 52 degrees and 0.52 × 60 =
        // 31.2 minutes, written 5231.2.
        assertEquals(5231.2, CoordinateConverter.convert(CoordinateConverter.Coordinates.DECIMAL_DEGREES,
                CoordinateConverter.Coordinates.DEGREES_MINUTES, 52.52), 1e-9);
        // Only decimal to degrees-minutes is supported, so the reverse direction must throw;
        // reaching the AssertionError fails the test.
        try {
            CoordinateConverter.convert(CoordinateConverter.Coordinates.DEGREES_MINUTES,
                    CoordinateConverter.Coordinates.DECIMAL_DEGREES, 5231.2);
            throw new AssertionError("Unsupported conversion passed");
        } catch (UnsupportedOperationException expected) {
            // only decimal degrees to degrees and minutes
        }
    }

    @Test
    public void textHelpersSpanAndBreakText() {
        final SpannableBuilder text = new SpannableBuilder();
        text.append("Hello ");
        final StyleSpan bold = new StyleSpan(Typeface.BOLD);
        // A span passed to append covers only the appended text: "Hello " is 6 characters, so bold
        // runs from 6 to 6 + 7 = 13.
        text.append(bold, "Odyssey", Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        assertEquals("Hello Odyssey", text.toString());
        assertEquals(6, text.getSpanStart(bold));
        assertEquals(13, text.getSpanEnd(bold));

        final TextPaint paint = new TextPaint();
        paint.setTextSize(20);
        // The limit is the measured width of "watch face o", so "watch face of" overflows by one
        // letter and the break must fall at the last space before it.
        final float width = paint.measureText("watch face o");
        // The embedded newline forces its own break, so the expected result is three lines, with
        // "of" alone and "the odyssey" fitting within the limit.
        final List<String> lines = TextPaintUtils.breakText("watch face of\nthe odyssey", paint, width);
        assertEquals(Arrays.asList("watch face", "of", "the odyssey"), lines);
        // A single word wider than the limit has no space to break at, and the helper then returns
        // null instead of a partial list.
        assertNull(TextPaintUtils.breakText("unbreakablewordthatistoolong", paint, width / 4));

        // A font path missing from the assets gives null, not an exception.
        assertNull(TypefaceFactory.get(mContext, "fonts/missing.ttf"));
    }

    @Test
    public void grayScaleMatrixRemovesColor() {
        // A 1x1 ARGB bitmap filled through the filter; the class runs in NATIVE graphics mode so
        // drawing produces real pixel values to read back.
        final Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        final Paint paint = new Paint();
        paint.setColor(Color.RED);
        paint.setColorFilter(new ColorMatrixColorFilter(new GrayScaleColorMatrix()));
        new Canvas(bitmap).drawPaint(paint);

        final int pixel = bitmap.getPixel(0, 0);
        // Equal red, green and blue show the color was removed; red above zero shows pure red
        // became a gray, not black.
        assertEquals(Color.red(pixel), Color.green(pixel));
        assertEquals(Color.green(pixel), Color.blue(pixel));
        assertTrue(Color.red(pixel) > 0);
    }

    @Test
    public void md5HashKeepsItsLeadingZeros() {
        final HashUtils hashUtils = new HashUtils();
        // The expected digest starts with zeros, so the hex text must be padded to the full 32
        // digits rather than shortened by dropping leading zeros.
        assertEquals("0000000018e6137ac2caab16074784a6", hashUtils.hash("jk8ssl", HashUtils.HashAlgorithm.MD5));
        assertEquals("0cc175b9c0f1b6a831c399e269772661", hashUtils.hash("a", HashUtils.HashAlgorithm.MD5));
    }

    @Test
    public void tableDumpLogsAlignedRows() {
        // create(null) opens an in-memory database, so the test leaves no file behind.
        final SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE faces (name TEXT, color TEXT)");
        final ContentValues row = new ContentValues();
        row.put("name", "Odyssey");
        row.put("color", "#08b1e8");
        db.insert("faces", null, row);

        // Logs under the given tag: one line of column names, then one line per row of the table.
        DbUtils.printTable("dump", db, "faces", new String[] {"name", "color"});

        final List<String> logged = ShadowLog.getLogsForTag("dump").stream().map(l -> l.msg).collect(Collectors.toList());
        // The expected lines put each value right-aligned in 8 characters with one space between
        // columns: " Odyssey" + " " + " #08b1e8".
        assertEquals(Arrays.asList("    name    color", " Odyssey  #08b1e8"), logged);
    }
}
