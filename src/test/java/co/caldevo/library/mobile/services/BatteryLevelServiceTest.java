/*
 * Checks that the phone's battery service reads the sticky battery broadcast, keeps the level as a
 * fraction in the battery store and sends it to the paired watch node. The first test drives the
 * service with the two intents the application started. A plain start inside the service's
 * interval leaves the stored level alone, and the update-now intent refreshes it. The second test
 * starts the service with a null intent, as a sticky restart does, and expects the same reading
 * and one message.
 */
package co.caldevo.library.mobile.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;

import org.robolectric.RuntimeEnvironment;

import co.caldevo.library.SmartWatchTestCase;
import co.caldevo.library.mobile.SmartWatchMobileApplication;

import com.google.android.gms.wearable.Wearable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class BatteryLevelServiceTest extends SmartWatchTestCase {

    private final SmartWatchMobileApplication mApp = (SmartWatchMobileApplication) RuntimeEnvironment.getApplication();

    @Test
    public void phoneBatteryLevelIsSentToTheWatch() throws Exception {
        Wearable.pairNode(WATCH_NODE);
        // Level 42 on a scale of 100 is what later reads back as 0.42f.
        mApp.sendStickyBroadcast(battery(42));

        // The phone's WatchApplication started the service: once to start, once to update now
        final Intent start = shadowOf(mApp).getNextStartedService();
        // The order matters: the first started intent is the plain start and the second is the
        // update-now request, and the steps below use them in that order.
        final Intent updateNow = shadowOf(mApp).getNextStartedService();
        assertEquals(BatteryLevelService.class.getName(), start.getComponent().getClassName());
        assertTrue(mApp.getPreferences().isPhoneBatteryCheckingOn());

        final ServiceController<BatteryLevelService> service = Robolectric.buildService(BatteryLevelService.class, start).create();
        // Each startCommand gets a new start id, so the service sees separate starts.
        service.withIntent(start).startCommand(0, 1);
        assertEquals(0.42f, mApp.getBatteryStore().getPhoneBatteryLevel(1f), 0f);
        assertEquals(1, awaitMessages(WATCH_NODE).size());

        // Within the service's interval a change waits, unless it is sent now
        mApp.sendStickyBroadcast(battery(50));
        service.withIntent(start).startCommand(0, 2);
        assertEquals(0.42f, mApp.getBatteryStore().getPhoneBatteryLevel(1f), 0f);
        service.withIntent(updateNow).startCommand(0, 3);
        assertEquals(0.5f, mApp.getBatteryStore().getPhoneBatteryLevel(1f), 0f);
    }

    @Test
    public void aStickyRestartRegistersTheReceiverAgain() throws Exception {
        Wearable.pairNode(WATCH_NODE);
        mApp.sendStickyBroadcast(battery(42));

        // The system restarts the sticky service after its process was killed: no intent
        final ServiceController<BatteryLevelService> service = Robolectric.buildService(BatteryLevelService.class).create();
        // Called on the service instance so that it receives the null intent a system restart
        // delivers.
        service.get().onStartCommand(null, 0, 1);
        assertEquals(0.42f, mApp.getBatteryStore().getPhoneBatteryLevel(1f), 0f);
        assertEquals(1, awaitMessages(WATCH_NODE).size());

        BatteryLevelService.stopUpdates(mApp);
        service.destroy();
    }

    /**
     * Builds a battery-changed intent whose level over a scale of 100 gives the fraction the store
     * keeps, so 50 gives 0.5f.
     */
    private static Intent battery(int level) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100);
    }
}
