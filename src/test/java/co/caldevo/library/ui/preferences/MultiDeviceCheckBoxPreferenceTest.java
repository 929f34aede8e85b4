/*
 * Checks that the checkbox preference picks its layout by the application it runs in. The phone
 * layout holds the widget frame with a checkbox; under the watch application the view has a title
 * and no widget.
 */
package co.caldevo.library.ui.preferences;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import co.caldevo.library.SmartWatchTestCase;

import de.telvaro.smartwatch.app.WatchApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class MultiDeviceCheckBoxPreferenceTest extends SmartWatchTestCase {

    /**
     * Sets a title and builds the row view with no view to reuse, inside a plain parent.
     */
    private static View bind(MultiDeviceCheckBoxPreference preference) {
        preference.setTitle("Steps");
        return preference.getView(null, new FrameLayout(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void phoneLayoutHoldsTheCheckbox() {
        final View view = bind(new MultiDeviceCheckBoxPreference(RuntimeEnvironment.getApplication()));

        assertNotNull(view.findViewById(android.R.id.widget_frame));
        assertNotNull(view.<CheckBox>findViewById(android.R.id.checkbox));
    }

    /**
     * Runs under the watch application class, so the preference takes its watch layout.
     */
    @Test
    @Config(application = WatchApplication.class)
    public void watchLayoutHasNoWidget() {
        final View view = bind(new MultiDeviceCheckBoxPreference(RuntimeEnvironment.getApplication()));

        assertNotNull(view.findViewById(android.R.id.title));
        assertNull(view.findViewById(android.R.id.widget_frame));
        assertNull(view.findViewById(android.R.id.checkbox));
    }
}
