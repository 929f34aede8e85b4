/*
 * Stand-in for the wearable support library's CanvasWatchFaceService (not served by any reachable registry). The Wear host
 * is not rebuilt: whoever plays the host (a test or a run) creates the engine, gives it its surface size and insets, switches
 * ambient mode and asks it to draw frames into a canvas of its own. invalidate() leaves the next frame to the host.
 */
package android.support.wearable.watchface;

import android.app.Service;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.IBinder;
import android.view.SurfaceHolder;
import android.view.WindowInsets;

public abstract class CanvasWatchFaceService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public Engine onCreateEngine() {
        return new Engine();
    }

    public class Engine {
        private boolean mInAmbientMode;
        private boolean mVisible;

        public void onCreate(SurfaceHolder holder) {
        }

        public void onDestroy() {
        }

        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        public void onApplyWindowInsets(WindowInsets insets) {
        }

        public void onVisibilityChanged(boolean visible) {
            mVisible = visible;
        }

        public boolean isVisible() {
            return mVisible;
        }

        public void onAmbientModeChanged(boolean inAmbientMode) {
            mInAmbientMode = inAmbientMode;
        }

        public boolean isInAmbientMode() {
            return mInAmbientMode;
        }

        public void onTimeTick() {
        }

        public void setWatchFaceStyle(WatchFaceStyle watchFaceStyle) {
        }

        public void onDraw(Canvas canvas, Rect bounds) {
        }

        public void invalidate() {
        }
    }
}
