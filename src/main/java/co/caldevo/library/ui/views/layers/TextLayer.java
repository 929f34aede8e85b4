/*
 * Draws one string with a Paint that this layer owns and the setters configure. onDraw runs the
 * base layer's drawing first, then draws the text horizontally centered on getX. Without the
 * baseline anchor, the text is shifted so that its vertical middle sits on getY.
 */
package co.caldevo.library.ui.views.layers;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import co.caldevo.library.ui.WatchFace;

/**
 * A line of text centered on the layer's position; with the baseline anchor the position's y is the text's baseline.
 */
public class TextLayer extends BasicLayer {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String mText;
    private boolean mBaseLineAnchor = false;

    public TextLayer() {
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setText(String text) {
        mText = text;
    }

    public void setTextColor(int color) {
        mPaint.setColor(color);
    }

    public void setTextSize(float textSize) {
        mPaint.setTextSize(textSize);
    }

    public void setTypeface(Typeface typeface) {
        mPaint.setTypeface(typeface);
    }

    public void setTextScaleX(float scaleX) {
        mPaint.setTextScaleX(scaleX);
    }

    public void setTextLetterSpacing(float letterSpacing) {
        mPaint.setLetterSpacing(letterSpacing);
    }

    public void setBaseLineAnchor(boolean baseLineAnchor) {
        mBaseLineAnchor = baseLineAnchor;
    }

    @Override
    public void onDraw(WatchFace watchFace, Canvas canvas) {
        super.onDraw(watchFace, canvas);
        // A null or empty text draws nothing, so clearing the text needs no other step.
        if (mText != null && !mText.isEmpty()) {
            float y = getY(watchFace);
            if (!mBaseLineAnchor) {
                // ascent() is negative and descent() positive. With ascent −15 and descent 5, y
                // moves down by 5, so the glyphs span y−10 to y+10, centered on the position.
                y -= (mPaint.ascent() + mPaint.descent()) / 2f;
            }
            canvas.drawText(mText, getX(watchFace), y, mPaint);
        }
    }
}
