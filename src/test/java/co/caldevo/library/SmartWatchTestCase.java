package co.caldevo.library;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import co.caldevo.library.model.datastores.DataItemListenerService;
import co.caldevo.library.model.datastores.DataItemStoreContainer;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.robolectric.Robolectric;

/**
 * Base of the Robolectric tests: Robolectric keeps static state between tests, so the store container and the wearable
 * link are laid anew after each test.
 */
public abstract class SmartWatchTestCase {

    public static final String WATCH_NODE = "watch";

    @After
    public void resetStaticState() throws Exception {
        // Clears the container singleton by reflection so the next test builds a fresh one; the
        // field name must match.
        final Field instance = DataItemStoreContainer.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        Wearable.unpairAll();
    }

    protected static GoogleApiClient connectedClient(Context context) {
        final GoogleApiClient client = new GoogleApiClient.Builder(context).addApi(Wearable.API).build();
        client.connect();
        return client;
    }

    /** Runs the main looper until the condition holds (background store threads run on their own). */
    protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Gives up after ten seconds rather than hanging the test.
        final long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting");
            }
            // Runs main-looper tasks posted by store callbacks; the sleep lets background threads
            // advance.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the messages sent to a paired node. */
    protected static List<MessageEvent> awaitMessages(String nodeId) throws InterruptedException {
        final List<MessageEvent> messages = new ArrayList<>();
        // Messages taken on earlier polls are kept, and the wait ends once any have arrived.
        waitUntil(() -> messages.addAll(Wearable.takeMessages(nodeId)) || !messages.isEmpty());
        return messages;
    }

    /** Hands messages to this program's listener service, as the wearable link does. */
    protected static void deliver(List<MessageEvent> messages) {
        // A new service instance for each call.
        final DataItemListenerService service = Robolectric.setupService(DataItemListenerService.class);
        for (MessageEvent message : messages) {
            service.onMessageReceived(message);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
