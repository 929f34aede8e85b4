/*
 * Routes incoming Wearable data to registered DataItemStore instances, keyed by each store's path.
 * One lazily created shared instance holds a map from path to store; each path can be registered
 * once and is looked up by exact match. A message payload is decoded into a DataMap and passed to
 * its store's onNewDataMap. Data item buffers and change events are first grouped by URI path, so
 * each store gets all of its items in one onNewDataMaps call. Data for paths with no registered
 * store is ignored.
 */
package co.caldevo.library.model.datastores;

import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataItemBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DataItemStoreContainer {

	private static DataItemStoreContainer sInstance;
	private static final String TAG = DataItemStore.TAG + '.' + DataItemStoreContainer.class.getSimpleName();

	private final HashMap<String, DataItemStore> mStores = new HashMap<>();

	private DataItemStoreContainer() {
	}

	public static DataItemStoreContainer getInstance() {
		if (sInstance == null) {
			synchronized (DataItemStoreContainer.class) {
				// The second check inside the lock stops two threads that both saw null from each
				// creating an instance.
				if (sInstance == null) {
					sInstance = new DataItemStoreContainer();
				}
			}
		}
		return sInstance;
	}

	public void addStore(DataItemStore store) {
		if (store != null) {
			// Registering a second store under an existing path throws instead of replacing the
			// first; a null store is ignored.
			if (mStores.containsKey(store.getPath())) {
				throw new IllegalArgumentException(String.format(Locale.US, "Store with path: %s is already registered.", store.getPath()));
			}
			mStores.put(store.getPath(), store);
		}
	}

	public DataItemStore getStore(String path) {
		return mStores.get(path);
	}

	public void reloadAll(GoogleApiClient api, DataItemStore.Callback callback) {
		for (final DataItemStore store : mStores.values()) {
			store.reload(api, callback);
		}
	}

	/**
	 * Set of methods for updating registered stores with received DataItem objects below. These can come as events, buffered objects etc.
	 */

	void updateStores(final MessageEvent messageEvent) {
		final String path = messageEvent.getPath();
		final byte[] data = messageEvent.getData();
		// An empty or missing payload skips decoding entirely.
		if (data != null && data.length != 0) {
			final DataMap dataMap = DataMap.fromByteArray(data);
			if (dataMap != null) {
				final DataItemStore store = getStore(path);
				if (store != null) {
					Log.d(TAG, "  Updating store: " + store.getClass().getSimpleName());
					store.onNewDataMap(dataMap);
				}
			}
		}
	}

	void updateStores(DataItemBuffer result) {
		final HashMap<String, List<DataItem>> newItems = new HashMap<>();
		for (final DataItem dataItem : result) {
			addItem(dataItem.getUri().getPath(), dataItem, newItems);
		}
		updateStores(newItems);
		// The buffer is closed only after updateStores returns, because the stores merge the
		// buffered items synchronously during that call.
		result.close();
	}

	void updateStores(final DataEventBuffer dataEvents) {
		HashMap<String, List<DataItem>> newItems = new HashMap<>();
		for (final DataEvent event : dataEvents) {
			Log.d(TAG, "  Event type: " + event.getType());
			// Only changed items are forwarded; deletion events are logged and then skipped.
			if (event.getType() == DataEvent.TYPE_CHANGED) {
				final DataItem item = event.getDataItem();
				final String path = item.getUri().getPath();
				Log.d(TAG, "  Event path: " + path);
				addItem(path, item, newItems);
			}
		}
		updateStores(newItems);
	}

	private void updateStores(HashMap<String, List<DataItem>> newItems) {
		for (Map.Entry<String, List<DataItem>> entry : newItems.entrySet()) {
			final DataItemStore store = getStore(entry.getKey());
			if (store != null) {
				Log.d(TAG, "  Updating store: " + store.getClass().getSimpleName());
				store.onNewDataMaps(entry.getValue());
			}
		}
	}

	/**
	 * For example, items arriving at "/a", "/b", "/a" give {"/a": [first, third], "/b": [second]},
	 * keeping arrival order within each path.
	 */
	private static void addItem(String path, DataItem item, HashMap<String, List<DataItem>> items) {
		List<DataItem> list = items.get(path);
		if (list == null) {
			list = new ArrayList<>();
			items.put(path, list);
		}
		list.add(item);
	}

}
