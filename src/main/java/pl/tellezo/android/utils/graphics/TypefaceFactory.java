package pl.tellezo.android.utils.graphics;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.util.concurrent.ConcurrentHashMap;

/**
 * <h3>Purpose:</h3><br/>
 * Provides synchronized, single cache with {@link Typeface}s. Assure that
 * every assets will be loadet just once.
 *
 */
public class TypefaceFactory {

    private static final String TAG = TypefaceFactory.class.getSimpleName();
    private static final ConcurrentHashMap<String, Typeface> CACHE =
            new ConcurrentHashMap<String, Typeface>();

    /**
     * Get a {@link android.graphics.Typeface} for an asset.
     *
     * @param context
     *            Application context
     * @param fileName
     *            Typeface asset filename
     * @return TypeFace of given <b>fileName</b> if available, null otherwise.
     */
    public static Typeface get(Context context, String fileName) {
        Typeface aFont = CACHE.get(fileName);
        if (aFont == null) {
            synchronized (CACHE) {
                aFont = CACHE.get(fileName);
                if (aFont == null) {
                    try {
                        aFont = Typeface.createFromAsset(context.getAssets(), fileName);
                        CACHE.put(fileName, aFont);
                    } catch (Exception e) {
                        Log.e(TAG, "Could not get typeface " + fileName, e);
                        return null;
                    }
                }
            }
        }
        return aFont;
    }
}
