package pl.tellezo.android.utils.graphics;

import android.graphics.ColorMatrix;

/**
 * <h3>Purpose:</h3><br/>
 * Simple grayscale version of the {@link android.graphics.ColorMatrix}.
 * 
 */
public class GrayScaleColorMatrix extends ColorMatrix {

	public GrayScaleColorMatrix() {
        setSaturation(0);
    }
}
