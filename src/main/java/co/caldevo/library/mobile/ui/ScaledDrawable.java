/*
 * Sorts the screen into one of five size tiers once, from its pixel dimensions, and loads
 * drawables whose resource names start with that tier's prefix, so one call site gets a
 * size-specific image. getInstance shares one object built from the application context.
 * getIcWatch keeps its drawable after the first lookup, while getDrawable resolves the name again
 * on every call.
 */
package co.caldevo.library.mobile.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

public class ScaledDrawable {

    private enum ScreenSize {
        SMALL("s"), MEDIUM("m"), LARGE("l"), XLARGE("xl"), XXLARGE("xxl");

        ScreenSize(String resourcePrefix) {
            this.resourcePrefix = resourcePrefix;
        }

        public String getResourcePrefix() {
            return resourcePrefix;
        }

        /**
         * Uses the shorter and longer sides, so orientation does not matter, and a tier matches
         * only when both sides are under its limits; for example 300x800 is not SMALL, is not
         * MEDIUM because 800 is not under 480, and is LARGE because 300 < 480 and 800 < 854.
         */
        public static ScreenSize getScreenSize(int width, int height) {
            int smallestDimension = Math.min(width, height);
            int longestDimension = Math.max(width, height);
            if (smallestDimension < 240 && longestDimension < 432) {
                return ScreenSize.SMALL;
            } else if (smallestDimension < 320 && longestDimension < 480) {
                return ScreenSize.MEDIUM;
            } else if (smallestDimension < 480 && longestDimension < 854) {
                return ScreenSize.LARGE;
            } else if (smallestDimension < 800 && longestDimension < 1280) {
                return ScreenSize.XLARGE;
            } else {
                return ScreenSize.XXLARGE;
            }
        }

        private String resourcePrefix;
    }

    private static ScaledDrawable instance;

    /**
     * Builds the shared object on the first call from the application context, so it does not hold
     * the calling activity; later calls ignore the context passed in.
     */
    public static ScaledDrawable getInstance(Context context) {
        if (instance == null) {
            synchronized (ScaledDrawable.class) {
                if (instance == null) {
                    instance = new ScaledDrawable(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * The tier is fixed here from the display metrics at construction time.
     */
    public ScaledDrawable(Context context) {
        mResources = context.getResources();
        mPackageName = context.getPackageName();
        DisplayMetrics dm = mResources.getDisplayMetrics();
        mScreenSize = ScreenSize.getScreenSize(dm.widthPixels, dm.heightPixels);
    }

    public Drawable getIcWatch() {
        if (mWatch == null) {
            mWatch = getDrawable("ic_watch");
        }
        return mWatch;
    }

    public Drawable getDrawable(String name) {
        // For LARGE and "ic_watch" this looks up "l_ic_watch" among the app's drawables;
        // getIdentifier returns 0 when no resource has that name.
        int imageResource = mResources.getIdentifier(mScreenSize.getResourcePrefix() + "_" + name, "drawable", mPackageName);
        return mResources.getDrawable(imageResource);
    }

    private Resources mResources;
    private String mPackageName;
    private ScreenSize mScreenSize;
    private Drawable mWatch;
}
