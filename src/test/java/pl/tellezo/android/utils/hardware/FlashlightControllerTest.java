/*
 * Tests FlashlightController with Robolectric camera shadows. One shadow makes the camera
 * parameters offer a torch mode. The other keeps the camera returned by open() so the test can
 * inspect it after the controller gives it up. prepare must return true only when a torch is
 * offered, and must release the camera when it refuses. turnOn and turnOff are checked through the
 * flash mode in the camera's parameters, and release through the shadow's released flag.
 */
package pl.tellezo.android.utils.hardware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.view.SurfaceView;

import co.caldevo.library.SmartWatchTestCase;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class FlashlightControllerTest extends SmartWatchTestCase {

    /** A camera with a torch */
    @Implements(Camera.Parameters.class)
    public static class ShadowTorchParameters extends ShadowCamera.ShadowParameters {
        @Implementation
        protected List<String> getSupportedFlashModes() {
            // Offering FLASH_MODE_TORCH is what lets prepare succeed. The second test, which lacks
            // this shadow, expects prepare to return false.
            return Arrays.asList(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
        }
    }

    /** Keeps the camera that was opened last */
    @Implements(Camera.class)
    public static class ShadowOpenedCamera extends ShadowCamera {
        static Camera sOpened;

        @Implementation
        protected static Camera open() {
            // Returning the assigned value hands the controller the very camera the test later
            // checks.
            return sOpened = ShadowCamera.open();
        }
    }

    @Test
    @Config(shadows = ShadowTorchParameters.class)
    public void torchTurnsOnAndOff() throws Exception {
        final FlashlightController flashlight = new FlashlightController();
        assertTrue(flashlight.prepare(new SurfaceView(RuntimeEnvironment.getApplication())));
        // The controller exposes its camera only through the private field "camera", read here by
        // reflection. Renaming that field breaks this test.
        final Field cameraField = FlashlightController.class.getDeclaredField("camera");
        cameraField.setAccessible(true);
        final Camera camera = (Camera) cameraField.get(flashlight);

        flashlight.turnOn();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        flashlight.turnOff();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        flashlight.release();
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    @Config(shadows = ShadowOpenedCamera.class)
    public void cameraWithoutTorchIsRefusedAndReleased() {
        assertFalse(new FlashlightController().prepare(new SurfaceView(RuntimeEnvironment.getApplication())));
        // The refused camera must still be released, or it would stay held after prepare has
        // returned false.
        assertTrue(shadowOf(ShadowOpenedCamera.sOpened).isReleased());
    }
}
