/*
 * Loads typefaces from the app assets and caches each one by path. A lock-free read is followed by
 * a second check under a lock, so concurrent callers create a typeface at most once per path.
 */
package co.caldevo.library.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Loads typefaces from the assets and caches them by asset path.
 */
@SuppressWarnings("unused")
public class TypefaceFactory {

    private static final String TAG = TypefaceFactory.class.getSimpleName();

    private static final ConcurrentHashMap<String, Typeface> CACHE = new ConcurrentHashMap<>();

    public static Typeface get(final Context context, final String filePath) {
        Typeface result = CACHE.get(filePath);
        if (result == null) {
            synchronized (CACHE) {
                // Read again under the lock, because another thread may have stored the entry
                // after the first check.
                result = CACHE.get(filePath);
                if (result == null) {
                    try {
                        result = Typeface.createFromAsset(context.getAssets(), filePath);
                        CACHE.put(filePath, result);
                    } catch (final Exception e) {
                        Log.e(TAG, "Could not get typeface " + filePath, e);
                        // Failures are not cached, so the caller gets null and the next call for
                        // the same path retries.
                        result = null;
                    }
                }
            }
        }
        return result;
    }
}
