/*
 * Computes one scale factor by dividing the shorter screen side by the 320-pixel design width, and
 * applies it to bitmap resources. The colour variant scales the bitmap first and then tints it.
 */
package co.caldevo.library.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

/**
 * Loads the face's drawables scaled from the 320-pixel design to the watch's screen.
 */
public class ScaledDrawable {

    private static final float DESIGN_WIDTH = 320f;

    private final Resources mResources;
    private final float mScale;

    public ScaledDrawable(Context context) {
        mResources = context.getResources();
        final DisplayMetrics dm = mResources.getDisplayMetrics();
        // A 454 by 454 screen gives 454 / 320 = 1.41875; using the shorter side makes drawings fit
        // both ways on a screen that isn't square.
        mScale = Math.min(dm.widthPixels, dm.heightPixels) / DESIGN_WIDTH;
    }

    public float getScale() {
        return mScale;
    }

    public Drawable getScaledDrawable(int resId) {
        // The resource must be a bitmap drawable; any other drawable type fails this cast with
        // ClassCastException.
        final Bitmap bitmap = ((BitmapDrawable) mResources.getDrawable(resId, null)).getBitmap();
        // With scale 1.41875, a 40-pixel width becomes round(56.75) = 57. The max with 1 keeps a
        // tiny bitmap from rounding to 0, which createScaledBitmap rejects.
        final int width = Math.max(1, Math.round(bitmap.getWidth() * mScale));
        final int height = Math.max(1, Math.round(bitmap.getHeight() * mScale));
        return new BitmapDrawable(mResources, Bitmap.createScaledBitmap(bitmap, width, height, true));
    }

    public Drawable getScaledDrawableWithColor(int resId, int color) {
        final Drawable drawable = getScaledDrawable(resId);
        // SRC_IN keeps the bitmap's alpha and replaces its colours with the given one.
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return drawable;
    }
}
