/* Stand-in for the wearable support library's WatchFaceStyle (not served by any reachable registry): how the host shows its UI over the face. */
package android.support.wearable.watchface;

import android.app.Service;
import android.view.Gravity;

public class WatchFaceStyle {

    private final int mStatusBarGravity;
    private final boolean mShowSystemUiTime;

    private WatchFaceStyle(Builder builder) {
        mStatusBarGravity = builder.mStatusBarGravity;
        mShowSystemUiTime = builder.mShowSystemUiTime;
    }

    public int getStatusBarGravity() {
        return mStatusBarGravity;
    }

    public boolean isShowSystemUiTime() {
        return mShowSystemUiTime;
    }

    public static class Builder {
        private int mStatusBarGravity = Gravity.TOP;
        private boolean mShowSystemUiTime = true;

        public Builder(Service service) {
        }

        public Builder setStatusBarGravity(int gravity) {
            mStatusBarGravity = gravity;
            return this;
        }

        public Builder setShowSystemUiTime(boolean showSystemUiTime) {
            mShowSystemUiTime = showSystemUiTime;
            return this;
        }

        public WatchFaceStyle build() {
            return new WatchFaceStyle(this);
        }
    }
}
