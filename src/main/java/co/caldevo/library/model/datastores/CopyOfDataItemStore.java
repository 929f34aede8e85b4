/*
 * Keeps a key-value store in one Wearable DataMap, where each user key has up to three entries:
 * its value, the time of its last change in milliseconds, and a type code. The typed getters and
 * putters run under the object lock. Every put records the current time and the type, while remove
 * records only the time. Maps arriving from the Data API or from the local file are merged key by
 * key, and the side with the newer change time wins. After a merge the map is written to a private
 * file on a background thread and listeners are notified on the main thread. commit sends the
 * whole map to the Data API path from getPath and also saves it locally.
 */
package co.caldevo.library.model.datastores;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataItemBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.IOUtils;

/**
 * Subclasses supply getPath. getFileName drops its first character, so "/weather" is stored in the
 * file "data_item_store_weather".
 */
public abstract class CopyOfDataItemStore {

    static final String TAG = CopyOfDataItemStore.class.getSimpleName();
    private static final boolean DEBUG = false;

    private static final String PREFIX_VALUE = "v_";
    private static final String PREFIX_DATE_CHANGED = "d_";
    private static final String PREFIX_DATA_TYPE = "t_";
    /**
     * removeForAllPrefixes walks this array to drop a key's value, date and type together. A
     * prefix added above but left out of this array would leave stale entries behind after merges.
     */
    private static final String[] ALL_PREFIXES = {PREFIX_VALUE, PREFIX_DATE_CHANGED, PREFIX_DATA_TYPE};

    /**
     * Starts a new HandlerThread named after TAG and returns its looper. The field initializer of
     * mSeparateThreadHandler calls it, so each store instance gets its own background thread.
     */
    private static Looper createNewThreadLooper() {
        HandlerThread ht = new HandlerThread(CopyOfDataItemStore.TAG);
        ht.start();
        return ht.getLooper();
    }

    /**
     * Holds every prefixed entry of the store. It is guarded by this object's monitor through the
     * synchronized methods and the synchronized blocks.
     */
    private final DataMap mDataMap = new DataMap();
    /**
     * Copy-on-write lets notifyReceivers iterate on the main thread while other threads register
     * or unregister listeners. Adding the same listener twice has no effect.
     */
    private final CopyOnWriteArraySet<DataItemStoreListener> mListeners = new CopyOnWriteArraySet<>();
    private final Handler mMainThreadHandler = new Handler(Looper.getMainLooper());
    /**
     * File reads and writes and the waits on Data API results run here, in posting order, so a
     * load posted before a save finishes first.
     */
    private final Handler mSeparateThreadHandler = new Handler(createNewThreadLooper());
    private final Context mContext;
    /**
     * When this is false, both file saving and file loading are skipped, but reload still fetches
     * the remote items.
     */
    private final boolean mSaveMapLocally;

    public CopyOfDataItemStore(Context context, boolean saveMapLocally) {
        mContext = context;
        mSaveMapLocally = saveMapLocally;
    }

    public CopyOfDataItemStore(Context context) {
        this(context, true);
    }

    /**
     * Only the value entry is checked, so a removed key reports false even though its change date
     * stays in the map.
     */
    protected synchronized boolean containsKey(String key) {
        return mDataMap.containsKey(PREFIX_VALUE + key);
    }

    /**
     * The type argument is unchecked, so a wrong T fails only where the caller uses the result.
     */
    protected synchronized <T> T get(String key) {
        return mDataMap.get(PREFIX_VALUE + key);
    }

    protected synchronized Asset getAsset(String key) {
        return mDataMap.getAsset(PREFIX_VALUE + key);
    }

    protected synchronized boolean getBoolean(String key, boolean defaultValue) {
        return mDataMap.getBoolean(PREFIX_VALUE + key, defaultValue);
    }

    protected synchronized boolean getBoolean(String key) {
        return mDataMap.getBoolean(PREFIX_VALUE + key);
    }

    protected synchronized byte getByte(String key, byte defaultValue) {
        return mDataMap.getByte(PREFIX_VALUE + key, defaultValue);
    }

    protected synchronized byte getByte(String key) {
        return mDataMap.getByte(PREFIX_VALUE + key);
    }

    protected synchronized byte[] getByteArray(String key) {
        return mDataMap.getByteArray(PREFIX_VALUE + key);
    }

    protected synchronized DataMap getDataMap(String key) {
        return mDataMap.getDataMap(PREFIX_VALUE + key);
    }

    protected synchronized ArrayList<DataMap> getDataMapArrayList(String key) {
        return mDataMap.getDataMapArrayList(PREFIX_VALUE + key);
    }

    protected synchronized double getDouble(String key, double defaultValue) {
        return mDataMap.getDouble(PREFIX_VALUE + key, defaultValue);
    }

    protected synchronized double getDouble(String key) {
        return mDataMap.getDouble(PREFIX_VALUE + key);
    }

    protected synchronized float getFloat(String key, float defaultValue) {
        return mDataMap.getFloat(PREFIX_VALUE + key, defaultValue);
    }

    protected synchronized float getFloat(String key) {
        return mDataMap.getFloat(PREFIX_VALUE + key);
    }

    protected synchronized float[] getFloatArray(String key) {
        return mDataMap.getFloatArray(PREFIX_VALUE + key);
    }

    protected synchronized int getInt(String key, int defaultValue) {
        return mDataMap.getInt(PREFIX_VALUE + key, defaultValue);
    }

    protected synchronized int getInt(String key) {
        return mDataMap.getInt(PREFIX_VALUE + key);
    }

    protected synchronized ArrayList<Integer> getIntegerArrayList(String key) {
        return mDataMap.getIntegerArrayList(PREFIX_VALUE + key);
    }

    protected synchronized long getLong(String key, long defaultValue) {
        return mDataMap.getLong(PREFIX_VALUE + key, defaultValue);
    }

    protected synchronized long getLong(String key) {
        return mDataMap.getLong(PREFIX_VALUE + key);
    }

    protected synchronized long[] getLongArray(String key) {
        return mDataMap.getLongArray(PREFIX_VALUE + key);
    }

    protected synchronized String getString(String key, String defaultValue) {
        return mDataMap.getString(PREFIX_VALUE + key, defaultValue);
    }

    protected synchronized String getString(String key) {
        return mDataMap.getString(PREFIX_VALUE + key);
    }

    protected synchronized String[] getStringArray(String key) {
        return mDataMap.getStringArray(PREFIX_VALUE + key);
    }

    protected synchronized ArrayList<String> getStringArrayList(String key) {
        return mDataMap.getStringArrayList(PREFIX_VALUE + key);
    }

    /**
     * Each put writes the value, the current time and the type code under one lock, so a merge or
     * a save never sees a value without its date. Puts do not notify listeners or save to the
     * file; that takes commit or notifyStoreUpdated.
     */
    protected synchronized void putAsset(String key, Asset value) {
        mDataMap.putAsset(PREFIX_VALUE + key, value);
        saveNowAsChangeDate(key);
        saveDataType(key, DataType.ASSET);
    }

    protected synchronized void putBoolean(String key, boolean value) {
        mDataMap.putBoolean(PREFIX_VALUE + key, value);
        saveNowAsChangeDate(key);
        saveDataType(key, DataType.BOOLEAN);
    }

    protected synchronized void putByte(String key, byte value) {
        mDataMap.putByte(PREFIX_VALUE + key, value);
        saveNowAsChangeDate(key);
        saveDataType(key, DataType.BYTE);
    }

    protected synchronized void putByteArray(String key, byte[] value) {
        mDataMap.putByteArray(PREFIX_VALUE + key, value);
        saveNowAsChangeDate(key);
        saveDataType(key, DataType.BYTE_ARRAY);
    }

    protected synchronized void putDataMap(String key, DataMap value) {
        mDataMap.putDataMap(PREFIX_VALUE + key, value);
        saveNowAsChangeDate(key);
        saveDataType(key, DataType.DATA_MAP);
    }

    protected synchronized void putDataMapArrayList(String key, ArrayList<DataMap> value) {
        mDataMap.putDataMapArrayList(PREFIX_VALUE + key, value);
        saveNowAsChangeDate(key);
        saveDataType(key, DataType.DATA_MAP_ARRAY_LIST);
    }

    protected synchronized void putDouble(String key, double value) {
        mDataMap.putDouble(PREFIX_VALUE + key, value);
        saveNowAsChangeDate(key);
        saveDataType(key, DataType.DOUBLE);
    }

    protected synchronized void putFloat(String key, float value) {
        mDataMap.putFloat(PREFIX_VALUE + key, value);
        saveNowAsChangeDate(key);
        saveDataType(key, DataType.FLOAT);
    }

    protected synchronized void putFloatArray(String key, float[] value) {
        mDataMap.putFloatArray(PREFIX_VALUE + key, value);
        saveNowAsChangeDate(key);
        saveDataType(key, DataType.FLOAT_ARRAY);
    }

    protected synchronized void putInt(String key, int value) {
        mDataMap.putInt(PREFIX_VALUE + key, value);
        saveNowAsChangeDate(key);
        saveDataType(key, DataType.INT);
    }

    protected synchronized void putIntegerArrayList(String key, ArrayList<Integer> value) {
        mDataMap.putIntegerArrayList(PREFIX_VALUE + key, value);
        saveNowAsChangeDate(key);
        saveDataType(key, DataType.INTEGER_ARRAY_LIST);
    }

    protected synchronized void putLong(String key, long value) {
        mDataMap.putLong(PREFIX_VALUE + key, value);
        saveNowAsChangeDate(key);
        saveDataType(key, DataType.LONG);
    }

    protected synchronized void putLongArray(String key, long[] value) {
        mDataMap.putLongArray(PREFIX_VALUE + key, value);
        saveNowAsChangeDate(key);
        saveDataType(key, DataType.LONG_ARRAY);
    }

    protected synchronized void putString(String key, String value) {
        mDataMap.putString(PREFIX_VALUE + key, value);
        saveNowAsChangeDate(key);
        saveDataType(key, DataType.STRING);
    }

    protected synchronized void putStringArray(String key, String[] value) {
        mDataMap.putStringArray(PREFIX_VALUE + key, value);
        saveNowAsChangeDate(key);
        saveDataType(key, DataType.STRING_ARRAY);
    }

    protected synchronized void putStringArrayList(String key, ArrayList<String> value) {
        mDataMap.putStringArrayList(PREFIX_VALUE + key, value);
        saveNowAsChangeDate(key);
        saveDataType(key, DataType.STRING_ARRAY_LIST);
    }

    /**
     * The removal is timestamped but the type entry is kept. For example, if local removes x at
     * 2000 and a remote map still has x dated 1500, mergeNewMap keeps the local side (2000 ≥
     * 1500), so x stays absent.
     */
    protected synchronized Object remove(String key) {
        Object result = mDataMap.remove(PREFIX_VALUE + key);
        saveNowAsChangeDate(key);
        return result;
    }

    /**
     * Called only while the caller holds the lock. It uses the wall clock, so merge results depend
     * on how well the clocks of the devices agree.
     */
    private void saveNowAsChangeDate(String key) {
        mDataMap.putLong(PREFIX_DATE_CHANGED + key, System.currentTimeMillis());
    }

    /**
     * Stores one of the DataType codes under the t_ prefix for the key.
     */
    private void saveDataType(String key, int dataType) {
        mDataMap.putInt(PREFIX_DATA_TYPE + key, dataType);
    }

    /**
     * Used both as the Data API path for commit and reload and as the source of the local file
     * name.
     */
    public abstract String getPath();

    /**
     * A null map skips the merge but still saves and notifies. Merging comes before saving so that
     * the file gets the merged state. localChange is false because the data came from elsewhere.
     */
    void onNewDataMap(DataMap newMap) {
        if(newMap != null) {
            mergeNewMap(newMap);
        }

        saveMapLocally(mDataMap);

        notifyReceivers(false);
    }

    /**
     * Items that fromDataItem turns into null are skipped. Items are merged one after another, so
     * each one is compared against the result of the ones before it.
     */
    void onNewDataMaps(Iterable<DataItem> maps) {
        for(DataItem dataItem : maps) {
            DataMapItem dataMapItem = DataMapItem.fromDataItem(dataItem);
            if(dataMapItem != null) {
                mergeNewMap(dataMapItem.getDataMap());
            }
        }

        saveMapLocally(mDataMap);

        notifyReceivers(false);
    }

    /**
     * Posts the live map rather than a copy, so the bytes written are the map's state when the
     * background thread runs. The file is overwritten each time, and IO errors are only logged.
     */
    private void saveMapLocally(final DataMap map) {
        mSeparateThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if(!mSaveMapLocally) {
                    return;
                }
                try {
                    // Holding the store lock keeps puts and merges from changing the map while it
                    // is being serialized.
                    synchronized (CopyOfDataItemStore.this) {
                        try (FileOutputStream outputStream = mContext.openFileOutput(getFileName(), Context.MODE_PRIVATE)) {
                            IOUtils.write(map.toByteArray(), outputStream);
                        }
                    }
                } catch (FileNotFoundException e) {
                    Log.w(TAG, e);
                } catch (IOException e) {
                    Log.w(TAG, e);
                }
            }
        });
    }

    /**
     * Same write as saveMapLocally, but on the calling thread, which blocks until the file is
     * written.
     */
    private void saveMapLocallySynchronously(final DataMap map) {
        if(mSaveMapLocally) {
            try {
                synchronized (this) {
                    try (FileOutputStream outputStream = mContext.openFileOutput(getFileName(), Context.MODE_PRIVATE)) {
                        IOUtils.write(map.toByteArray(), outputStream);
                    }
                }
            } catch (FileNotFoundException e) {
                Log.w(TAG, e);
            } catch (IOException e) {
                Log.w(TAG, e);
            }
        }
    }

    /**
     * The callback always runs afterwards on the background thread, whether the file was read,
     * missing (as on first use) or unreadable. An empty file is skipped.
     */
    private void loadMapLocally(final Runnable runnable) {
        mSeparateThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if(mSaveMapLocally) {
                    try (FileInputStream inputStream = mContext.openFileInput(getFileName())) {
                        byte[] bytes = IOUtils.toByteArray(inputStream);
                        if(bytes != null && bytes.length > 0) {
                            DataMap map = DataMap.fromByteArray(bytes);
                            // Merging by change date keeps the file's older entries from
                            // overwriting puts made in memory since the last save.
                            mergeNewMap(map);
                        }
                    } catch (FileNotFoundException e) {
                        Log.w(TAG, e);
                    } catch (IOException e) {
                        Log.w(TAG, e);
                    }
                }

                runnable.run();
            }
        });
    }

    public void registerListener(DataItemStoreListener l) {
        mListeners.add(l);
    }

    public void unregisterListener(DataItemStoreListener l) {
        mListeners.remove(l);
    }

    /**
     * Listeners run on the main thread in a later loop pass, not inside the caller. Only
     * notifyStoreUpdated passes true.
     */
    private void notifyReceivers(final boolean localChange) {
        mMainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                for(DataItemStoreListener l : mListeners) {
                    l.onDataItemStoreUpdated(localChange);
                }
            }
        });
    }

    /**
     * Only keys that carry a d_ entry in newMap are compared. For example, local d_x=1000 against
     * remote d_x=2000 removes local v_x, d_x and t_x and then copies the remote ones. With equal
     * dates the remote entries for x are dropped. A missing local date reads as 0, so any dated
     * remote entry wins.
     */
    private synchronized void mergeNewMap(DataMap newMap) {
        if(newMap != null) {
            // Keep local changes
            Set<String> keySet = new HashSet<String>(newMap.keySet());
            // The key set is copied because filterKeys removes entries from the collection it
            // gets, and newMap itself loses entries inside this loop.
            for(String keyWithPrefix : filterKeys(keySet, PREFIX_DATE_CHANGED)) {
                String key = removePrefixFromKey(keyWithPrefix, PREFIX_DATE_CHANGED);

                long localDate = mDataMap.getLong(keyWithPrefix, 0);
                long newDate = newMap.getLong(keyWithPrefix, 0);

                if(localDate < newDate) {
                    // Remote changes are newer, remove old values (not only V_ prefixed key subset).
                    removeForAllPrefixes(key, mDataMap);
                }
                else {
                    // Keep local values, drop the remote ones for this key.
                    removeForAllPrefixes(key, newMap);
                }
            }

            // After pruning, the remaining remote entries overwrite local ones, including undated
            // remote entries. Keys that exist only locally are untouched.
            mDataMap.putAll(newMap);
        }
    }

    /**
     * A null key gives null, and a key without the prefix is returned unchanged. For example,
     * "d_volume" with "d_" gives "volume".
     */
    private static String removePrefixFromKey(String key, String prefix) {
        String result;
        if(key == null) {
            result = null;
        }
        else if(prefix == null || !key.startsWith(prefix)) {
            result = key;
        }
        else {
            result = key.substring(prefix.length());
        }
        return result;
    }

    /**
     * A null map is ignored. The same map is returned, not a copy.
     */
    private static DataMap removeForAllPrefixes(String key, DataMap map) {
        if (map != null) {
            for (String prefix : ALL_PREFIXES) {
                map.remove(prefix + key);
            }
        }
        return map;
    }

    /**
     * Removes, in place, every key that does not start with the prefix and returns the same
     * collection cast to the caller's type. The caller must pass a mutable copy.
     */
    @SuppressWarnings("unchecked")
    private <T extends Collection<String>> T filterKeys(Collection<String> keys, String prefixFilter) {
        Iterator<String> it = keys.iterator();
        while (it.hasNext()) {
            String key = it.next();
            if(!key.startsWith(prefixFilter)) {
                it.remove();
            }
        }

        return (T)keys;
    }

    /**
     * The request gets a copy of the map made under the lock. putDataItem does not block here; the
     * background thread waits up to 5 seconds for the result and only logs it. The local save is
     * posted after that wait, so it runs once the wait ends.
     */
    public void commit(final GoogleApiClient googleApiClient) {
        Log.d(TAG, "Commiting store: " + getPath());

        PutDataMapRequest mapRequest = PutDataMapRequest.create(getPath());
        synchronized (this) {
            mapRequest.getDataMap().putAll(mDataMap);
        }
        final PendingResult<DataApi.DataItemResult> pendingResult = Wearable.DataApi.putDataItem(googleApiClient, mapRequest.asPutDataRequest());

        mSeparateThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                DataApi.DataItemResult result = pendingResult.await(5, TimeUnit.SECONDS);
                if(!result.getStatus().isSuccess()) {
                    Log.w(TAG, "Error while saving store (" + getPath() + "): " + result.getStatus().getStatusMessage());
                }
                else {
                    Log.d(TAG, "Commit successful: " + getPath());
                }
            }
        });

        saveMapLocally(mDataMap);
    }

    /**
     * Blocks the calling thread for up to 5 seconds on the Data API, then for the file write.
     */
    public void commitSynchronously(final GoogleApiClient googleApiClient) {
        Log.d(TAG, "Commiting store: " + getPath());

        PutDataMapRequest mapRequest = PutDataMapRequest.create(getPath());
        synchronized (this) {
            mapRequest.getDataMap().putAll(mDataMap);
        }
        final PendingResult<DataApi.DataItemResult> pendingResult = Wearable.DataApi.putDataItem(googleApiClient, mapRequest.asPutDataRequest());

        DataApi.DataItemResult result = pendingResult.await(5, TimeUnit.SECONDS);
        if(!result.getStatus().isSuccess()) {
            Log.w(TAG, "Error while saving store (" + getPath() + "): " + result.getStatus().getStatusMessage());
        }
        else {
            Log.d(TAG, "Commit successful: " + getPath());
        }

        saveMapLocallySynchronously(mDataMap);
    }

    /**
     * The local file is merged first, then the Data API items at this path, both in one background
     * task, so the remote dates are compared against the loaded file. The buffer is closed on both
     * branches.
     */
    public void reload(final GoogleApiClient googleApiClient) {
        loadMapLocally(new Runnable() {
            @Override
            public void run() {
                Uri uri = new Uri.Builder().scheme("wear").path(getPath()).build();
                DataItemBuffer result = Wearable.DataApi.getDataItems(googleApiClient, uri).await(5, TimeUnit.SECONDS);
                if(result.getStatus().isSuccess()) {
                    onNewDataMaps(result);
                    result.close();
                    Log.d(TAG, "Reload successful: " + getPath());
                }
                else {
                    Log.w(TAG, "Error while reloading store (" + getPath() + "): " + result.getStatus().getStatusMessage());
                    result.close();
                }
            }
        });
    }

    /**
     * The only way to notify with localChange true; puts never notify on their own.
     */
    public void notifyStoreUpdated() {
        notifyReceivers(true);
    }

    /**
     * Drops the first character of the path, so an empty path throws
     * StringIndexOutOfBoundsException.
     */
    private String getFileName() {
        String path = getPath();
        return "data_item_store_" + path.substring(1, path.length());
    }

    /**
     * Called on the main thread after merges and after notifyStoreUpdated.
     */
    public interface DataItemStoreListener {
        void onDataItemStoreUpdated(boolean localChange);
    }

    /**
     * The codes are written under t_ keys into the map and so into saved files and committed
     * items. No put writes NOT_SET.
     */
    public final class DataType {
        private DataType() {}

        public static final int NOT_SET = -1;
        public static final int ASSET = 1;
        public static final int BOOLEAN = 2;
        public static final int BYTE = 3;
        public static final int BYTE_ARRAY = 4;
        public static final int DATA_MAP = 5;
        public static final int DATA_MAP_ARRAY_LIST = 6;
        public static final int DOUBLE = 7;
        public static final int FLOAT = 8;
        public static final int FLOAT_ARRAY = 9;
        public static final int INT = 10;
        public static final int INTEGER_ARRAY_LIST = 11;
        public static final int LONG = 12;
        public static final int LONG_ARRAY = 13;
        public static final int STRING = 14;
        public static final int STRING_ARRAY = 15;
        public static final int STRING_ARRAY_LIST = 16;
    }
}
