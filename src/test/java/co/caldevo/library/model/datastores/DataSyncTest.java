/*
 * Tests how data stores are copied between the phone and the watch through Wearable messages and
 * saved to a file. One store commits; the test takes the messages sent to the watch node and
 * delivers them to the application's own store, which stands for the other program. The cases
 * cover a per-key merge by time of change, reloading a saved store after static state is reset,
 * and a commit through a client that never connected.
 */
package co.caldevo.library.model.datastores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import co.caldevo.library.SmartWatchTestCase;
import co.caldevo.library.mobile.SmartWatchMobileApplication;
import co.caldevo.library.model.BatteryStore;
import co.caldevo.library.model.WeatherStore;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataSyncTest extends SmartWatchTestCase {

    private final SmartWatchMobileApplication mApp = (SmartWatchMobileApplication) RuntimeEnvironment.getApplication();

    @Test
    public void committedValuesReachTheOtherProgramAndItsListeners() throws Exception {
        Wearable.pairNode(WATCH_NODE);
        // A second store of the same kind is the sending side, and the application's store is the
        // receiving one.
        final BatteryStore sender = new BatteryStore(mApp);
        sender.setPhoneBatteryLevel(0.42f);
        final AtomicBoolean told = new AtomicBoolean();
        // Shows that the receiving store notifies its listeners when a delivered change lands.
        mApp.getBatteryStore().registerListener(local -> told.set(true));

        // Any failure reported here fails the test.
        sender.commit(connectedClient(mApp), e -> { throw new AssertionError(e); });
        deliver(awaitMessages(WATCH_NODE));

        assertEquals(0.42f, mApp.getBatteryStore().getPhoneBatteryLevel(1f), 0f);
        assertTrue(told.get());
    }

    @Test
    public void mergeKeepsTheNewerValueOfEachKey() throws Exception {
        Wearable.pairNode(WATCH_NODE);
        final WeatherStore sender = new WeatherStore(mApp);
        sender.setCity("Old city");
        sender.setTemperature(293.15);
        // The sleeps put a few milliseconds between changes, so each key's change times differ and
        // the merge has a clear winner.
        Thread.sleep(5);
        final WeatherStore receiver = mApp.getWeatherStore();
        receiver.setCity("New city");
        receiver.setTemperature(280.0);
        Thread.sleep(5);
        // Temperature is changed last on the sender and city last on the receiver, so after the
        // merge the receiver keeps its own city and takes the sender's 300.0.
        sender.setTemperature(300.0);

        // A null failure callback is passed here.
        sender.commit(connectedClient(mApp), null);
        deliver(awaitMessages(WATCH_NODE));

        assertEquals("New city", receiver.getCity());
        assertEquals(300.0, receiver.getTemperature(), 0.0);
    }

    @Test
    public void savedStoreIsReloadedAfterARestart() throws Exception {
        final WeatherStore sender = new WeatherStore(mApp);
        sender.setCity("Tokyo");
        sender.commit(connectedClient(mApp), null);
        // Commit also writes the store to a file in the app's files directory, and the test waits
        // until that file exists.
        waitUntil(() -> mApp.getFileStreamPath("data_item_store_smartwatch_library_weather").exists());

        // Clears the library's static state, as a new process would have it.
        resetStaticState();
        final WeatherStore restarted = new WeatherStore(mApp);
        final AtomicBoolean told = new AtomicBoolean();
        restarted.registerListener(local -> told.set(true));
        // The new store is added to the container and reloaded from its file; the listener fires
        // once the load is done.
        DataItemStoreContainer.getInstance().addStore(restarted);
        DataItemStoreContainer.getInstance().reloadAll(null, null);
        waitUntil(told::get);

        assertEquals("Tokyo", restarted.getCity());
    }

    @Test
    public void commitWithAClientThatIsNotConnectedCallsTheCallback() throws Exception {
        // Built but never connected.
        final GoogleApiClient client = new GoogleApiClient.Builder((Context) mApp).addApi(Wearable.API).build();
        final AtomicReference<StoreSyncFailedException> error = new AtomicReference<>();

        mApp.getBatteryStore().commit(client, error::set);
        // The failure comes through the callback, which may run on another thread, so the test
        // waits for it.
        waitUntil(() -> error.get() != null);

        assertNotNull(error.get().getMessage());
        // A failed commit writes no file.
        assertFalse(mApp.getFileStreamPath("data_item_store_smartwatch_library_battery").exists());
    }
}
