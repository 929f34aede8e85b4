/*
 * Handles Wearable messages. A message on the temperature-format path carries a UTF-8 key, which
 * is turned into a TemperatureFormat and saved in the application's preferences. Every other
 * message is passed to DataItemStoreContainer to update the stores.
 */
package co.caldevo.library.model.datastores;

import android.util.Log;

import co.caldevo.library.model.SmartWatchConstants;
import co.caldevo.library.model.SmartWatchWearApplication;
import co.caldevo.library.model.TemperatureFormat;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

import java.nio.charset.StandardCharsets;

public class DataItemListenerService extends WearableListenerService {

    private static final String TAG = DataItemStore.TAG + '.' + DataItemListenerService.class.getSimpleName();

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        super.onMessageReceived(messageEvent);

        // A null event is ignored after the superclass has handled it.
        if(messageEvent != null) {
            Log.d(TAG, "Received message with path: " + messageEvent.getPath());
            if (SmartWatchConstants.PATH_TEMPERATURE_FORMAT.equals(messageEvent.getPath())) {
                final String key = new String(messageEvent.getData(), StandardCharsets.UTF_8);
                SmartWatchWearApplication.getInstance().getPreferences().setTemperatureFormat(TemperatureFormat.getByKey(key));
            } else {
                DataItemStoreContainer.getInstance().updateStores(messageEvent);
            }
        }
    }
}
