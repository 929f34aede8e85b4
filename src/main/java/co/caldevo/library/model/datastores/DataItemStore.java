package co.caldevo.library.model.datastores;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.IOUtils;

/**
 * Each logical key is stored as three DataMap entries. putInt("count", 3) writes v_count=3,
 * d_count=<now> and t_count=10.
 */
public abstract class DataItemStore {

	private static final boolean DEBUG = true;

	private static final String PREFIX_VALUE = "v_";
	private static final String PREFIX_DATE_CHANGED = "d_";
	private static final String PREFIX_DATA_TYPE = "t_";

	/**
	 * Used to remove all three entries of one logical key together, so a value is never left
	 * without its date.
	 */
	private static final String[] ALL_PREFIXES = new String[] { PREFIX_VALUE, PREFIX_DATE_CHANGED, PREFIX_DATA_TYPE };

	static final String TAG = DataItemStore.class.getSimpleName();

	private final String mPath;
	private final Context mContext;
	private final DataMap mDataMap = new DataMap();
	private final CopyOnWriteArraySet<DataItemStoreListener> mListeners = new CopyOnWriteArraySet<>();
	private final Handler mMainThreadHandler = new Handler(Looper.getMainLooper());
	/**
	 * Each store starts its own HandlerThread, so loads and commits posted for one store run one
	 * at a time, in posting order, off the main thread.
	 */
	private final Handler mNewThreadHandler = new Handler(createNewThreadLooper());

	public DataItemStore(Context context, String path) {
		mContext = context;
		mPath = path;
	}

	private static Looper createNewThreadLooper() {
		final HandlerThread handlerThread = new HandlerThread(TAG);
		handlerThread.start();
		return handlerThread.getLooper();
	}

	/**
	 * Checks if this data map contains a mapping for the specified key.
	 *
	 * @param key the key to check
	 * @return true if the data map contains the specified key, else false
	 */
	protected synchronized boolean containsKey(String key) {
		// Checks only the v_ entry, so this returns false after remove() even though the d_ and t_
		// entries remain.
		return mDataMap.containsKey(PREFIX_VALUE + key);
	}

	/**
	 * Returns the mapped value for a given key. Please note, you must cast to appropriate type, for example:<br>
	 * {@code Object object = dataItemStore.get("test"); @code<br>
	 * can be changed to {@code String objectString = dataItemStore.<String>get("test"); @code<br>
	 * or {@code dataItemStore.<String>get("test"); @code<br>
	 * Returns null if no value has been mapped to the key of if the key does not exist.
	 *
	 * @param key the key of the value to retrieve
	 * @return the mapped value
	 */
	protected synchronized <T> T get(String key) {
		// The cast to T is unchecked. A wrong type shows up as ClassCastException where the caller
		// assigns the result.
		return mDataMap.get(PREFIX_VALUE + key);
	}

	/**
	 * Returns asset mapped for the given key.
	 *
	 * @param key the key under which the {@link Asset} is stored.
	 * @return the mapped {@link Asset}, or null if none exists.
	 */
	protected synchronized Asset getAsset(String key) {
		return mDataMap.getAsset(PREFIX_VALUE + key);
	}

	/**
	 * Returns a boolean value for a given key. If no mapping of the desired type exists for the given key, value from {@code defaultValue} parameter will be returned.
	 *
	 * @param key the key for the value to retrieve
	 * @param defaultValue a default value returned if no mapping exists for the key
	 * @return a boolean value for the given key
	 */
	protected synchronized boolean getBoolean(String key, boolean defaultValue) {
		return mDataMap.getBoolean(PREFIX_VALUE + key, defaultValue);
	}

	/**
	 * Returns a boolean value for a given key. If no mapping of the desired type exists for the given key, false will be returned.
	 *
	 * @param key the key for the value to retrieve
	 * @return a boolean value for the given key, or false if no such mapping exists
	 */
	protected synchronized boolean getBoolean(String key) {
		return mDataMap.getBoolean(PREFIX_VALUE + key);
	}

	/**
	 * Returns a byte value for a given key. If no mapping of the desired type exists for the given key, a value from {@code defaultValue} parameter
	 * will be returned.
	 *
	 * @param key the key for the value to retrieve
	 * @param defaultValue a default value returned if no mapping exists for the key
	 * @return a byte value for the given key
	 */
	protected synchronized byte getByte(String key, byte defaultValue) {
		return mDataMap.getByte(PREFIX_VALUE + key, defaultValue);
	}

	/**
	 * Returns a byte value for a given key. If no mapping of the desired type exists for the given key, 0 will be returned.
	 *
	 * @param key the key for the value to retrieve
	 * @return a byte value for the given key, or 0 if no such mapping exists
	 */
	protected synchronized byte getByte(String key) {
		return mDataMap.getByte(PREFIX_VALUE + key);
	}

	/**
	 * Returns byte[] value for a given key. If no mapping of the desired type exists for the given key, a null value will be returned.
	 *
	 * @param key the key for the value to retrieve
	 * @return a byte[] value for the given key, or null if no such mapping exists
	 */
	protected synchronized byte[] getByteArray(String key) {
		return mDataMap.getByteArray(PREFIX_VALUE + key);
	}

	/**
	 * Returns a {@link DataMap} value for a given key. If no mapping of the desired type exists for the given key, a null value will be returned.
	 *
	 * @param key the key for the value to retrieve
	 * @return {@link DataMap} value for the given key, or null if no such mapping exists
	 */
	protected synchronized DataMap getDataMap(String key) {
		return mDataMap.getDataMap(PREFIX_VALUE + key);
	}

	/**
	 * Returns an {@link ArrayList} of {@link DataMap} values stored against the given key. If no mapping of the desired type exists for the given key, a
	 * null value will be returned.
	 *
	 * @param key the key for the value to retrieve
	 * @return an {@link ArrayList} of {@link DataMap} values stored against the given key, or null if no such value exists
	 */
	protected synchronized ArrayList<DataMap> getDataMapArrayList(String key) {
		return mDataMap.getDataMapArrayList(PREFIX_VALUE + key);
	}

	/**
	 * Returns a double value for a given key. If no mapping of the desired type exists for the given key, a value from {@code defaultValue} parameter
	 * will be returned.
	 *
	 * @param key the key for the value to retrieve
	 * @param defaultValue a default value returned if no mapping exists for the key
	 * @return a double value for the given key
	 */
	protected synchronized double getDouble(String key, double defaultValue) {
		return mDataMap.getDouble(PREFIX_VALUE + key, defaultValue);
	}

	/**
	 * Returns a double value for a given key. If no mapping of the desired type exists for the given key, 0.0 will be returned.
	 *
	 * @param key the key for the value to retrieve
	 * @return a double value for the given key, or 0.0 if no such mapping exists
	 */
	protected synchronized double getDouble(String key) {
		return mDataMap.getDouble(PREFIX_VALUE + key);
	}

	/**
	 * Returns a float value for a given key. If no mapping of the desired type exists for the given key, a value from {@code defaultValue} parameter
	 * will be returned.
	 *
	 * @param key the key for the value to retrieve
	 * @param defaultValue a default value returned if no mapping exists for the key
	 * @return a float value for the given key
	 */
	protected synchronized float getFloat(String key, float defaultValue) {
		return mDataMap.getFloat(PREFIX_VALUE + key, defaultValue);
	}

	/**
	 * Returns a float value for a given key. If no mapping of the desired type exists for the given key, 0.0f will be returned.
	 *
	 * @param key the key for the value to retrieve
	 * @return a float value for the given key, or 0.0f if no such mapping exists
	 */
	protected synchronized float getFloat(String key) {
		return mDataMap.getFloat(PREFIX_VALUE + key);
	}

	/**
	 * Returns a float[] value for a given key. If no mapping of the desired type exists for the given key, a null value will be returned.
	 *
	 * @param key the key for the value to retrieve
	 * @return a float[] value for the given key, or null if no such mapping exists
	 */
	protected synchronized float[] getFloatArray(String key) {
		return mDataMap.getFloatArray(PREFIX_VALUE + key);
	}

	/**
	 * Returns an int value for a given key. If no mapping of the desired type exists for the given key, a value from {@code defaultValue} parameter will
	 * be returned.
	 *
	 * @param key the key for the value to retrieve
	 * @param defaultValue a default value returned if no mapping exists for the key
	 * @return an int value for the given key
	 */
	protected synchronized int getInt(String key, int defaultValue) {
		return mDataMap.getInt(PREFIX_VALUE + key, defaultValue);
	}

	/**
	 * Returns an int value for a given key. If no mapping of the desired type exists for the given key, 0 will be returned.
	 *
	 * @param key the key for the value to retrieve
	 * @return an int value for the given key, or 0 if no such mapping exists
	 */
	protected synchronized int getInt(String key) {
		return mDataMap.getInt(PREFIX_VALUE + key);
	}

	/**
	 * Returns an {@link ArrayList} of {@link Integer} values for a given key. If no mapping of the desired type exists for the given key, a null value
	 * will be returned.
	 *
	 * @param key the key for the value to retrieve
	 * @return an {@link ArrayList} of {@link Integer} values for the given key, or null if no such mapping exists
	 */
	protected synchronized ArrayList<Integer> getIntegerArrayList(String key) {
		return mDataMap.getIntegerArrayList(PREFIX_VALUE + key);
	}

	/**
	 * Returns a long value for a given key. If no mapping of the desired type exists for the given key, a value from {@code defaultValue} parameter will
	 * be returned.
	 *
	 * @param key the key for the value to retrieve
	 * @param defaultValue a default value returned if no mapping exists for the key
	 * @return a long value for the given key
	 */
	protected synchronized long getLong(String key, long defaultValue) {
		return mDataMap.getLong(PREFIX_VALUE + key, defaultValue);
	}

	/**
	 * Returns a long value for a given key. If no mapping of the desired type exists for the given key, 0 will be returned.
	 *
	 * @param key the key for the value to retrieve
	 * @return a long value for the given key, or 0 if no such mapping exists
	 */
	protected synchronized long getLong(String key) {
		return mDataMap.getLong(PREFIX_VALUE + key);
	}

	/**
	 * Returns a long[] value for a given key. If no mapping of the desired type exists for the given key, a null value will be returned.
	 *
	 * @param key the key for the value to retrieve
	 * @return a long[] value for the given key, or null if no such mapping exists
	 */
	protected synchronized long[] getLongArray(String key) {
		return mDataMap.getLongArray(PREFIX_VALUE + key);
	}

	/**
	 * Returns a String value for a given key. If no mapping of the desired type exists for the given key, a value from {@code defaultValue} parameter
	 * will be returned.
	 *
	 * @param key the key for the value to retrieve
	 * @param defaultValue a default value returned if no mapping exists for the key
	 * @return a String value for the given key
	 */
	protected synchronized String getString(String key, String defaultValue) {
		return mDataMap.getString(PREFIX_VALUE + key, defaultValue);
	}

	/**
	 * Returns a String value for a given key. If no mapping of the desired type exists for the given key, a null value will be returned.
	 *
	 * @param key the key for the value to retrieve
	 * @return a String value for the given key, or null if no such mapping exists
	 */
	protected synchronized String getString(String key) {
		return mDataMap.getString(PREFIX_VALUE + key);
	}

	/**
	 * Returns a String[] value for a given key. If no mapping of the desired type exists for the given key, a null value will be returned.
	 *
	 * @param key the key for the value to retrieve
	 * @return a String[] value for the given key, or null if no such mapping exists
	 */
	protected synchronized String[] getStringArray(String key) {
		return mDataMap.getStringArray(PREFIX_VALUE + key);
	}

	/**
	 * Returns an {@link ArrayList} of {@link String} values for a given key. If no mapping of the desired type exists for the given key, a null value
	 * will be returned.
	 *
	 * @param key the key for the value to retrieve
	 * @return an {@link ArrayList} of {@link String} values for the given key, or null if no such mapping exists
	 */
	protected synchronized ArrayList<String> getStringArrayList(String key) {
		return mDataMap.getStringArrayList(PREFIX_VALUE + key);
	}

	/**
	 * Adds pairs of String key values and an {@link Asset} object to this DataMap. Any existing pair with the same key are overwritten.
	 *
	 * @param key the key of the value to set
	 * @param value the value to set as a {@link Asset}
	 */
	protected synchronized void putAsset(String key, Asset value) {
		// Every put writes the value, then its change date, then its type code, all under the
		// store lock.
		mDataMap.putAsset(PREFIX_VALUE + key, value);
		saveChangeDate(key);
		saveDataType(key, DataType.ASSET);
	}

	/**
	 * Adds pairs of String key values and a boolean value to the data map. Any existing pair with the same key are overwritten.
	 *
	 * @param key the key of the value to set
	 * @param value the boolean to set
	 */
	protected synchronized void putBoolean(String key, boolean value) {
		mDataMap.putBoolean(PREFIX_VALUE + key, value);
		saveChangeDate(key);
		saveDataType(key, DataType.BOOLEAN);
	}

	/**
	 * Adds pairs of String key values and a byte value to the data map. Any existing pair with the same key are overwritten.
	 *
	 * @param key the key of the value to set
	 * @param value the byte to set
	 */
	protected synchronized void putByte(String key, byte value) {
		mDataMap.putByte(PREFIX_VALUE + key, value);
		saveChangeDate(key);
		saveDataType(key, DataType.BYTE);
	}

	/**
	 * Adds pairs of String key values and a byte[] value to the data map. Any existing pair with the same key are overwritten.
	 *
	 * @param key the key of the value to set
	 * @param value the byte[] to set
	 */
	protected synchronized void putByteArray(String key, byte[] value) {
		mDataMap.putByteArray(PREFIX_VALUE + key, value);
		saveChangeDate(key);
		saveDataType(key, DataType.BYTE_ARRAY);
	}

	/**
	 * Adds pairs of String key values and a {@link DataMap} value to the data map. Any existing pair with the same key are overwritten.
	 *
	 * @param key the key of the value to set
	 * @param value the DataMap value to set
	 */
	protected synchronized void putDataMap(String key, DataMap value) {
		mDataMap.putDataMap(PREFIX_VALUE + key, value);
		saveChangeDate(key);
		saveDataType(key, DataType.DATA_MAP);
	}

	/**
	 * Adds pairs of String key values and an {@link ArrayList} of {@link DataMap} values to the data map. Any existing pair with the same key are
	 * overwritten.
	 *
	 * @param key the key of the value to set
	 * @param value the {@link ArrayList} of {@link DataMap} to set
	 */
	protected synchronized void putDataMapArrayList(String key, ArrayList<DataMap> value) {
		mDataMap.putDataMapArrayList(PREFIX_VALUE + key, value);
		saveChangeDate(key);
		saveDataType(key, DataType.DATA_MAP_ARRAY_LIST);
	}

	/**
	 * Adds pairs of String key values and a double value to the data map. Any existing pair with the same key are overwritten.
	 *
	 * @param key the key of the value to set
	 * @param value the double to set
	 */
	protected synchronized void putDouble(String key, double value) {
		mDataMap.putDouble(PREFIX_VALUE + key, value);
		saveChangeDate(key);
		saveDataType(key, DataType.DOUBLE);
	}

	/**
	 * Adds pairs of String key values and a float value to the data map. Any existing pair with the same key are overwritten.
	 *
	 * @param key the key of the value to set
	 * @param value the float to set
	 */
	protected synchronized void putFloat(String key, float value) {
		mDataMap.putFloat(PREFIX_VALUE + key, value);
		saveChangeDate(key);
		saveDataType(key, DataType.FLOAT);
	}

	/**
	 * Adds pairs of String key values and a float[] value to the data map. Any existing pair with the same key are overwritten.
	 *
	 * @param key the key of the value to set
	 * @param value the float[] to set
	 */
	protected synchronized void putFloatArray(String key, float[] value) {
		mDataMap.putFloatArray(PREFIX_VALUE + key, value);
		saveChangeDate(key);
		saveDataType(key, DataType.FLOAT_ARRAY);
	}

	/**
	 * Adds pairs of String key values and an int value to the data map. Any existing pair with the same key are overwritten.
	 *
	 * @param key the key of the value to set
	 * @param value the int to set
	 */
	protected synchronized void putInt(String key, int value) {
		mDataMap.putInt(PREFIX_VALUE + key, value);
		saveChangeDate(key);
		saveDataType(key, DataType.INT);
	}

	/**
	 * Adds pairs of String key values and an {@link ArrayList} of {@link Integer} values to the data map. Any existing pair with the same key are
	 * overwritten.
	 *
	 * @param key the key of the value to set
	 * @param value the {@link ArrayList} of {@link Integer} values to set
	 */
	protected synchronized void putIntegerArrayList(String key, ArrayList<Integer> value) {
		mDataMap.putIntegerArrayList(PREFIX_VALUE + key, value);
		saveChangeDate(key);
		saveDataType(key, DataType.INTEGER_ARRAY_LIST);
	}

	/**
	 * Adds pairs of String key values and a long value to the data map. Any existing pair with the same key are overwritten.
	 *
	 * @param key the key of the value to set
	 * @param value the long to set
	 */
	protected synchronized void putLong(String key, long value) {
		mDataMap.putLong(PREFIX_VALUE + key, value);
		saveChangeDate(key);
		saveDataType(key, DataType.LONG);
	}

	/**
	 * Adds pairs of String key values and a long[] value to the data map. Any existing pair with the same key are overwritten.
	 *
	 * @param key the key of the value to set
	 * @param value the long[] to set
	 */
	protected synchronized void putLongArray(String key, long[] value) {
		mDataMap.putLongArray(PREFIX_VALUE + key, value);
		saveChangeDate(key);
		saveDataType(key, DataType.LONG_ARRAY);
	}

	/**
	 * Adds pairs of String key values and a String value to the data map. Any existing pair with the same key are overwritten.
	 *
	 * @param key the key of the value to set
	 * @param value the String to set
	 */
	protected synchronized void putString(String key, String value) {
		mDataMap.putString(PREFIX_VALUE + key, value);
		saveChangeDate(key);
		saveDataType(key, DataType.STRING);
	}

	/**
	 * Adds pairs of String key values and a String[] value to the data map. Any existing pair with the same key are overwritten.
	 *
	 * @param key the key of the value to set
	 * @param value the String[] to set
	 */
	protected synchronized void putStringArray(String key, String[] value) {
		mDataMap.putStringArray(PREFIX_VALUE + key, value);
		saveChangeDate(key);
		saveDataType(key, DataType.STRING_ARRAY);
	}

	/**
	 * Adds pairs of String key values and a {@link ArrayList} of {@link String} values to the data map. Any existing pair with the same key are
	 * overwritten.
	 *
	 * @param key the key of the value to set
	 * @param value the {@link ArrayList} of {@link String} values to set
	 */
	protected synchronized void putStringArrayList(String key, ArrayList<String> value) {
		mDataMap.putStringArrayList(PREFIX_VALUE + key, value);
		saveChangeDate(key);
		saveDataType(key, DataType.STRING_ARRAY_LIST);
	}

	/**
	 * Removes a key and its value from the data map.
	 *
	 * @param key the key to remove
	 * @return the value of the removed key, or null.
	 */
	protected synchronized Object remove(String key) {
		// Only the v_ entry is removed. d_ gets a fresh date and t_ is left in place, so a later
		// merge sees the removal as the newest change and drops an older remote value for this
		// key.
		Object object = mDataMap.remove(PREFIX_VALUE + key);
		saveChangeDate(key);
		return object;
	}

	/**
	 * Every put and remove stamps the key with the current wall-clock time. That stamp alone
	 * decides which side wins in mergeNewMap.
	 */
	private void saveChangeDate(String key) {
		mDataMap.putLong(PREFIX_DATE_CHANGED + key, System.currentTimeMillis());
	}

	/**
	 * Type codes come from DataType. They travel to peers and into the saved file, so renumbering
	 * changes the meaning of existing data.
	 */
	private void saveDataType(String key, int type) {
		mDataMap.putInt(PREFIX_DATA_TYPE + key, type);
	}

	void onNewDataMap(DataMap newMap) {
		if (newMap != null) {
			mergeNewMap(newMap);
		}

		// The map is serialized under the lock and written from that copy. The merge, the save and
		// the notify each take the lock separately.
		final byte[] arr;
		synchronized (DataItemStore.this) {
			arr = mDataMap.toByteArray();
		}
		saveMapLocally(arr);

		notifyReceivers(false);
	}

	/**
	 * All items for this path are merged first, then saved and notified once for the batch. Items
	 * that are not data-map items are skipped.
	 */
	void onNewDataMaps(Iterable<DataItem> results) {
		for (DataItem dataItem : results) {
			final DataMapItem dataMapItem = DataMapItem.fromDataItem(dataItem);
			if (dataMapItem != null) {
				Log.d(TAG, "=== loading data from URI: " + dataMapItem.getUri());
				mergeNewMap(dataMapItem.getDataMap());
			}
		}

		final byte[] arr;
		synchronized (DataItemStore.this) {
			arr = mDataMap.toByteArray();
		}
		saveMapLocally(arr);

		notifyReceivers(false);
	}

	private void saveMapLocally(final byte[] arr) {
		try {
			synchronized (DataItemStore.this) {
				Log.d(TAG, "Saving store: " + getPath());
				// MODE_PRIVATE replaces the whole file on each save. It is never appended to.
				try (OutputStream out = mContext.openFileOutput(getFileName(), Context.MODE_PRIVATE)) {
					IOUtils.write(arr, out);
				}
			}
		} catch (FileNotFoundException e) {
			Log.w(TAG, "Error during saving store: " + getPath(), e);
		} catch (IOException e) {
			Log.w(TAG, "Error during saving store: " + getPath(), e);
		}
	}

	private void loadMapLocally(final Runnable onFinish, final Callback callback) {
		mNewThreadHandler.post(new Runnable() {
			@Override
			public void run() {
				try (InputStream in = mContext.openFileInput(getFileName())) {
					final byte[] bytes = IOUtils.toByteArray(in);
					// An empty file is treated the same as having no saved data.
					if (bytes != null && bytes.length > 0) {
						final DataMap newMap = DataMap.fromByteArray(bytes);
						Log.d(TAG, "=== loading map from local file from " + getPath() + " ...");
						mergeNewMap(newMap);
					}
				} catch (FileNotFoundException e) {
					Log.w(TAG, "Error during loading store: " + getPath(), e);
				} catch (IOException e) {
					Log.w(TAG, "Error during loading store: " + getPath(), e);

					// A missing file only logs and reports no error. Other I/O errors call the
					// callback on the store's own thread, not on the main thread.
					if (callback != null) {
						callback.onError(new StoreSyncFailedException(e));
					}
				}

				// Listeners are notified whether or not a file was loaded.
				notifyReceivers(false);

				// onFinish runs on the store thread. Listener callbacks were only posted to the
				// main thread, so they may not have run yet.
				if (onFinish != null) {
					onFinish.run();
				}
			}
		});
	}

	public void registerListener(DataItemStoreListener listener) {
		mListeners.add(listener);
	}

	public void unregisterListener(DataItemStoreListener listener) {
		mListeners.remove(listener);
	}

	/**
	 * Listeners always run on the main thread. CopyOnWriteArraySet lets a listener register or
	 * unregister while this loop is running.
	 */
	private void notifyReceivers(final boolean isLocalChange) {
		mMainThreadHandler.post(new Runnable() {
			@Override
			public void run() {
				for (DataItemStoreListener l : mListeners) {
					l.onDataItemStoreUpdated(isLocalChange);
				}
			}
		});
	}

	/** Merge all keys and values of the given map with local store, keeping the newer value of each key */
	private synchronized void mergeNewMap(DataMap newMap) {
		// Only entries that carry a d_ date take part in the newer-wins rule. Dates are each
		// device's System.currentTimeMillis, compared as plain longs.
		if (newMap != null) {

			Log.d(TAG, "=== mergeNewMap " + getPath() + " ...");

			if (DEBUG) {
				Log.d(TAG, "New map:\n" + newMap.toString());
				Log.d(TAG, "Old map:\n" + mDataMap.toString());
			}

			// Copy keys of the new map, filterKeys removes elements from this copy
			final Set<String> serverMapKeys = new HashSet<>(newMap.keySet());

			// Keys in newMap with no d_ entry are never compared, so putAll copies them over
			// whatever is held locally. Keys held only locally are kept, because putAll only adds
			// or overwrites.
			synchronized (DataItemStore.this) {
				// Iterate over all dates of changes ( d_ prefix )
				for (String prefixedDateKey : filterKeys(serverMapKeys, PREFIX_DATE_CHANGED)) {
					String dateKey = removePrefixFromKey(prefixedDateKey, PREFIX_DATE_CHANGED);
					// A key never changed locally reads as 0, so any remote date above 0 wins it.
					final long localChangeDate = mDataMap.getLong(prefixedDateKey, 0);
					final long newChangeDate = newMap.getLong(prefixedDateKey, 0);

					// A strictly newer remote date wins, and the local v_, d_ and t_ entries are
					// dropped so the remote ones replace them. On a tie or an older date, the
					// remote entries are stripped from newMap, so the local value stays. For
					// example, local d_=1000 and remote d_=900 keep the local value; remote
					// d_=1000 also keeps it.
					if (localChangeDate < newChangeDate) {
						// Update value
						removeForAllPrefixes(dateKey, mDataMap); // remove old data
					} else {
						// newMap is out of date for this key, drop it from newMap
						removeForAllPrefixes(dateKey, newMap);
					}
				}
				// finally put data from newer DataMap
				mDataMap.putAll(newMap);
			}

			if (DEBUG) {
				Log.d(TAG, "Merged map:\n" + mDataMap.toString());
				Log.d(TAG, "=================");
			}
		}
	}

	private String removePrefixFromKey(String key, String prefix) {
		if (key == null) {
			return null;
		}
		if (prefix == null) {
			return key;
		} else if (key.startsWith(prefix)) {
			return key.substring(prefix.length());
		}
		return key;
	}

	private DataMap removeForAllPrefixes(String keyWithoutPrefix, DataMap map) {
		if (map != null) {
			for (String prefix : ALL_PREFIXES) {
				map.remove(prefix + keyWithoutPrefix);
			}
		}
		return map;
	}

	/**
	 * Changes given collection of keys by removing any element that DOESN'T start with string specified with second param
	 *
	 * @param keys original keys
	 * @param startString required prefix of the kept keys
	 */
	private <T extends Collection<String>> T filterKeys(Collection<String> keys, String startString) {
		// Mutates the given collection in place and returns it. The caller in mergeNewMap passes a
		// copy, so newMap's own keys are untouched.
		Iterator<String> iterator = keys.iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			if (!key.startsWith(startString)) {
				iterator.remove();
			}
		}
		return (T) keys;
	}

	public void commit(final GoogleApiClient googleApi, final Callback callback) {
		Log.d(TAG, "Commiting store: " + getPath());

		mNewThreadHandler.post(new Runnable() {
			@Override
			public void run() {
				// The bytes are captured once under the lock. Puts made while the messages are
				// being sent are neither sent nor saved by this commit.
				final byte[] arr;
				synchronized (DataItemStore.this) {
					arr = mDataMap.toByteArray();
				}

				final Set<String> targetNodeIds;
				try {
					targetNodeIds = getOtherNodesIds(googleApi);
				} catch (final StoreSyncFailedException e) {
					// The error is posted to the main thread. Listeners are still notified, with
					// isLocalChange false.
					mMainThreadHandler.post(new Runnable() {
						@Override
						public void run() {
							if (callback != null) {
								callback.onError(e);
							}
						}
					});
					notifyReceivers(false);
					return;
				}

				// With no other connected node the loop never runs, so isSuccess stays true and
				// the map is still saved locally.
				boolean isSuccess = true;

				for (String nodeId : targetNodeIds) {
					// Each send waits up to 15 s, and a timeout counts as a failure. With two
					// peers, a commit can block about 30 s for the node lookups plus 30 s for the
					// sends.
					final MessageApi.SendMessageResult result = Wearable.MessageApi
							.sendMessage(googleApi, nodeId, getPath(), arr).await(15, TimeUnit.SECONDS);
					final Status status = result.getStatus();
					if (!status.isSuccess()) {
						isSuccess = false;
						Log.w(TAG, "Error while saving store (" + getPath() + "): " + status.getStatusMessage());
					} else {
						Log.d(TAG, "Commit successful: " + getPath());
					}
				}

				// The local file is written only after every peer accepted the map. On any failure
				// the file keeps its earlier contents.
				if (isSuccess) {
					saveMapLocally(arr);
					notifyReceivers(false);
				} else {
					mMainThreadHandler.post(new Runnable() {
						@Override
						public void run() {
							if (callback != null) {
								callback.onError(new StoreSyncFailedException());
							}
						}
					});
					notifyReceivers(false);
				}
			}
		});
	}

	/**
	 * Blocks the calling thread for all awaits, up to 15 s each. It throws
	 * StoreSyncFailedException when node lookup fails or any send does not succeed, and listeners
	 * are notified in both cases.
	 */
	public void commitSynchronously(final GoogleApiClient googleApi) throws StoreSyncFailedException {
		final byte[] arr;
		synchronized (DataItemStore.this) {
			arr = mDataMap.toByteArray();
		}

		final Set<String> targetNodeIds;
		try {
			targetNodeIds = getOtherNodesIds(googleApi);
		} catch (final StoreSyncFailedException e) {
			notifyReceivers(false);
			throw e;
		}

		boolean isSuccess = true;

		for (String nodeId : targetNodeIds) {
			final MessageApi.SendMessageResult result = Wearable.MessageApi
					.sendMessage(googleApi, nodeId, getPath(), arr).await(15, TimeUnit.SECONDS);
			final Status status = result.getStatus();
			if (!status.isSuccess()) {
				isSuccess = false;
				Log.w(TAG, "Error while saving store (" + getPath() + "): " + status.getStatusMessage());
			} else {
				Log.d(TAG, "Commit successful: " + getPath());
			}
		}

		if (isSuccess) {
			saveMapLocally(arr);
			notifyReceivers(false);
		} else {
			notifyReceivers(false);
			throw new StoreSyncFailedException();
		}
	}

	/**
	 * Either failed lookup throws, so commit never sends to a partial node set.
	 */
	private Set<String> getOtherNodesIds(final GoogleApiClient googleApi) throws StoreSyncFailedException {
		final NodeApi.GetLocalNodeResult localNodeResult = Wearable.NodeApi.getLocalNode(googleApi).await(15, TimeUnit.SECONDS);
		if (!localNodeResult.getStatus().isSuccess()) {
			throw new StoreSyncFailedException(localNodeResult.getStatus().getStatusMessage());
		}
		final NodeApi.GetConnectedNodesResult nodesResult = Wearable.NodeApi.getConnectedNodes(googleApi).await(15, TimeUnit.SECONDS);
		if (!nodesResult.getStatus().isSuccess()) {
			throw new StoreSyncFailedException(nodesResult.getStatus().getStatusMessage());
		}
		Set<String> nodesIds = new HashSet<>();
		{
			for (final Node node : nodesResult.getNodes()) {
				nodesIds.add(node.getId());
			}
			// The local node is removed in case it appears among the connected nodes, so a store
			// never sends to itself.
			nodesIds.remove(localNodeResult.getNode().getId());
		}
		return nodesIds;
	}

	/**
	 * Reads only the locally saved file. The callback receives load errors other than a missing
	 * file.
	 */
	public void reload(GoogleApiClient api, final Callback callback) {
		loadMapLocally(null, callback);
	}

	/**
	 * This is the only path that reports isLocalChange as true. Merges, loads and commits all
	 * report false.
	 */
	public void notifyStoreUpdated() {
		notifyReceivers(true);
	}

	private String getFileName() {
		final String path = getPath();
		// Drops the first character of the path, so "/settings" becomes
		// "data_item_store_settings". An empty path throws StringIndexOutOfBoundsException.
		return "data_item_store_" + path.substring(1, path.length());
	}

	public final String getPath() {
		return mPath;
	}

	public interface DataItemStoreListener {
		void onDataItemStoreUpdated(boolean isLocalChange);
	}

	public interface Callback {
		public void onError(StoreSyncFailedException e);
	}

	/**
	 * This class contains legal values that can be used as data types in DataMap.
	 */
	public final class DataType {
		/**
		 * Prevents instantiation.
		 */
		private DataType() {
		}

		/**
		 * NOT_SET is never written by this class. Only the put methods write codes, and those use
		 * 1 to 16.
		 */
		public static final int NOT_SET             = -1;
		public static final int ASSET               = 1;
		public static final int BOOLEAN             = 2;
		public static final int BYTE                = 3;
		public static final int BYTE_ARRAY          = 4;
		public static final int DATA_MAP            = 5;
		public static final int DATA_MAP_ARRAY_LIST = 6;
		public static final int DOUBLE              = 7;
		public static final int FLOAT               = 8;
		public static final int FLOAT_ARRAY         = 9;
		public static final int INT                 = 10;
		public static final int INTEGER_ARRAY_LIST  = 11;
		public static final int LONG                = 12;
		public static final int LONG_ARRAY          = 13;
		public static final int STRING              = 14;
		public static final int STRING_ARRAY        = 15;
		public static final int STRING_ARRAY_LIST   = 16;

	}
}
