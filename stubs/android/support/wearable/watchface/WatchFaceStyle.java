/* Stand-in for the wearable support library's WatchFaceStyle (not served by any reachable registry): how the host shows its UI over the face. */
package android.support.wearable.watchface;

import android.app.Service;

public class WatchFaceStyle {

    private WatchFaceStyle() {
    }

    public static class Builder {

        public Builder(Service service) {
        }

        public Builder setStatusBarGravity(int gravity) {
            return this;
        }

        public Builder setShowSystemUiTime(boolean showSystemUiTime) {
            return this;
        }

        public WatchFaceStyle build() {
            return new WatchFaceStyle();
        }
    }
}
