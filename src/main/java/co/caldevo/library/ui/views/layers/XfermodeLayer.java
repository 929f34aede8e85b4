/*
 * Composites a wrapped layer with a mask bitmap using a chosen transfer mode. Without a mask it
 * simply draws the wrapped layer. With a mask it draws into an offscreen layer the size of the
 * face, then draws the mask centred over it with the mode's paint. Restoring the layer merges the
 * result onto the canvas. The paint is created in init, so init must run before a masked draw.
 */
package co.caldevo.library.ui.views.layers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import co.caldevo.library.ui.WatchFace;

public class XfermodeLayer extends WrapperLayer {
    private final RectF mLayerRect = new RectF();
    private final Rect mMaskRect = new Rect();

    private Paint mPaint;
    private Bitmap mMask;

    /**
     * A plain paint for saveLayer, so the offscreen layer is merged back without alpha or transfer
     * mode.
     */
    private Paint mNullPaint = new Paint();
    public Xfermode mXfermode;

    /**
     * The mask is turned into a bitmap once here, not on each draw. Null turns masking off.
     */
    public void setMask(Drawable maskDrawable) {
        if (maskDrawable == null) {
            mMaskRect.setEmpty();
            mMask = null;
        } else {
            mMaskRect.set(0, 0, maskDrawable.getIntrinsicWidth(), maskDrawable.getIntrinsicHeight());
            mMask = drawableToBitmap(maskDrawable);
        }
    }

    public void setWrappedLayer(BasicLayer wrappedLayer) {
        super.setWrappedLayer(wrappedLayer);
    }

    public void setXfermode(Xfermode xfermode) {
        mXfermode = xfermode;
    }

    @Override
    public void init(WatchFace watchFace) {
        super.init(watchFace);

        mPaint = new Paint();
        mPaint.setColor(Color.BLACK);
    }

    @Override
    public void onDraw(WatchFace watchFace, Canvas canvas) {
        if (mMask == null) {
            super.onDraw(watchFace, canvas);
        } else {
            // Set on every masked draw, so a mode changed through setXfermode takes effect on the
            // next frame.
            mPaint.setXfermode(mXfermode);

            mLayerRect.set(0, 0, watchFace.getWatchFaceWidth(), watchFace.getWatchFaceHeight());
            // The offscreen layer makes the transfer mode mix only with what the wrapped layer
            // drew, not with content already on the canvas below.
            final int count = canvas.saveLayer(mLayerRect, mNullPaint, Canvas.ALL_SAVE_FLAG);

            super.onDraw(watchFace, canvas);
            // Centres the mask. For example, a 400-wide face and a 300-wide mask put the mask's
            // left edge at (400 - 300) / 2 = 50.
            canvas.drawBitmap(mMask, (mLayerRect.width() - mMaskRect.width()) / 2, (mLayerRect.height() - mMaskRect.height()) / 2, mPaint);

            canvas.restoreToCount(count);
        }
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap;

        // A bitmap drawable already holds a bitmap, so it is returned without drawing.
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            int width = drawable.getIntrinsicWidth();
            // Intrinsic sizes can be zero or -1 for drawables with no fixed size, and createBitmap
            // rejects sizes below 1, so each side is at least 1.
            width = width > 0 ? width : 1;
            int height = drawable.getIntrinsicHeight();
            height = height > 0 ? height : 1;

            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }

        return bitmap;
    }
}
