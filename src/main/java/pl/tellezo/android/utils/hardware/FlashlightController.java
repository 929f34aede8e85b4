package pl.tellezo.android.utils.hardware;

import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.List;

/**
 * <h3>Purpose:</h3><br/>
 * Helper for turning on / off phone's "flashlight". Be aware that only devices with
 * camera can turn on /off "flash light", also, your phone must have following
 * declaration in its {@code AndroidManifest.xml} file:
 * <br/>
 * {@code <uses-feature android:name="android.hardware.camera" android:required="false" /> }
 * <br/>
 * and CAMERA permission must be declared. Otherwise, you will not get permission to get access to it.
 *
 */
public class FlashlightController {

    private static final String TAG = FlashlightController.class.getSimpleName();
    private static final boolean DEBUG = false;

    private boolean isPrepared = false;
    private Camera camera;
    private Parameters parameters;
    private SurfaceHolder surfaceHolder;
    private SurfaceCallbacks surfaceCallbacks;

    /**
     * Prepare device to turning on it's "flashlight".
     * @param preview {@code SurfaceView} object used when the preview is needed.
     * @return {@code true} if the flashlight is supported and it was prepared,
     * {@code false} otherwise.
     */
    public boolean prepare(SurfaceView preview) {
        // A second call while prepared returns true at once, without opening the camera again.
        if (!isPrepared) {
            // Camera.open() opens the first back-facing camera and returns null on devices without
            // one.
            camera = Camera.open();

            if (camera == null) {
                return false;
            }
            Parameters parameters = camera.getParameters();

            if (parameters == null) {
                return false;
            }

            // check if flash is supported.
            List<String> flashModes = parameters.getSupportedFlashModes();
            if (flashModes == null || flashModes.isEmpty()) {
                // Frees the opened camera so it is not held after a failed prepare.
                release();
                return false;
            } else {
                // Both modes are needed because turnOn and turnOff switch between exactly these
                // two.
                if (!flashModes.contains(Parameters.FLASH_MODE_TORCH)
                        || !flashModes.contains(Parameters.FLASH_MODE_OFF)) {
                    release();
                    return false;
                }
            }

            // attach the preview surface and start the camera preview
            surfaceHolder = preview.getHolder();
            // The callback attaches the preview display only when the surface is created.
            surfaceCallbacks = new SurfaceCallbacks();
            surfaceHolder.addCallback(surfaceCallbacks);
            // Older platform versions need push buffers for a camera preview surface; newer ones
            // ignore this call.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            camera.startPreview();
            // Stored only after every check has passed, so turnOn and turnOff never see a
            // half-prepared state.
            this.parameters = parameters;
            isPrepared = true;
        }
        return true;
    }

    /**
     * Turn on "flashlight".
     */
    public void turnOn() {
        // Does nothing unless prepare succeeded. The same Parameters object is changed and applied
        // again each time.
        if (isPrepared) {
            parameters.setFlashMode(Parameters.FLASH_MODE_TORCH);
            camera.setParameters(parameters);
        }
    }

    /**
     * Turn off flashlight.
     */
    public void turnOff() {
        if (isPrepared) {
            parameters.setFlashMode(Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
        }

    }

    /**
     * Release camera resources.
     */
    public void release() {
        // Safe to call repeatedly: camera is set to null, so a second call skips this block.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        if (surfaceHolder != null) {
            // Detached so a later surfaceCreated does not touch this controller.
            surfaceHolder.removeCallback(surfaceCallbacks);
        }
        isPrepared = false;
    }

    /**
     *
     * <h3>Purpose:</h3><br/>
     * Callbacks for {@link SurfaceHolder} implementation. Attaches the camera preview
     * to the created surface.
     *
     */
    private class SurfaceCallbacks implements SurfaceHolder.Callback {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // The camera may already have been released when the surface appears.
            if (camera != null) {
                try {
                    camera.setPreviewDisplay(holder);
                } catch (IOException e) {
                    // ingore.
                }
            }
            if (DEBUG) {
                Log.d(TAG, "Camera chaned");
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            /* ignore */
            if (DEBUG) {
                Log.d(TAG, "Camera changed.");
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (DEBUG) {
                Log.d(TAG, "Camera destroyed");
            }
        }

    }

}
