/*
 * Stand-in for the wearable API's DataMap: a map of typed values that turns into bytes and back with everything it holds.
 * A typed getter answers its default when the key holds another type.
 */
package com.google.android.gms.wearable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Set;
import java.util.TreeMap;

public class DataMap implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A TreeMap, so keySet() and toString() list keys in sorted order here, while the real DataMap
     * keeps its values in a hash map with no set order.
     */
    private final TreeMap<String, Object> mMap = new TreeMap<>();

    public static DataMap fromByteArray(byte[] bytes) {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
            return (DataMap) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalArgumentException("Bytes are not a DataMap", e);
        }
    }

    public byte[] toByteArray() {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Java serialization writes these bytes, so they are not in the real DataMap's encoding.
        // Only fromByteArray here reads them back, and every value stored must be Serializable.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(this);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    public boolean containsKey(String key) {
        return mMap.containsKey(key);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String key) {
        return (T) mMap.get(key);
    }

    public Set<String> keySet() {
        return mMap.keySet();
    }

    public Object remove(String key) {
        return mMap.remove(key);
    }

    public void putAll(DataMap dataMap) {
        mMap.putAll(dataMap.mMap);
    }

    private <T> T typed(String key, Class<T> type, T defaultValue) {
        final Object value = mMap.get(key);
        return type.isInstance(value) ? type.cast(value) : defaultValue;
    }

    @SuppressWarnings("unchecked")
    private <T> ArrayList<T> list(String key) {
        return typed(key, ArrayList.class, null);
    }

    public void putAsset(String key, Asset value) {
        mMap.put(key, value);
    }

    public Asset getAsset(String key) {
        return typed(key, Asset.class, null);
    }

    public void putBoolean(String key, boolean value) {
        mMap.put(key, value);
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return typed(key, Boolean.class, defaultValue);
    }

    public void putByte(String key, byte value) {
        mMap.put(key, value);
    }

    public byte getByte(String key) {
        return getByte(key, (byte) 0);
    }

    public byte getByte(String key, byte defaultValue) {
        return typed(key, Byte.class, defaultValue);
    }

    public void putByteArray(String key, byte[] value) {
        mMap.put(key, value);
    }

    public byte[] getByteArray(String key) {
        return typed(key, byte[].class, null);
    }

    public void putDataMap(String key, DataMap value) {
        mMap.put(key, value);
    }

    public DataMap getDataMap(String key) {
        return typed(key, DataMap.class, null);
    }

    public void putDataMapArrayList(String key, ArrayList<DataMap> value) {
        mMap.put(key, value);
    }

    public ArrayList<DataMap> getDataMapArrayList(String key) {
        return list(key);
    }

    public void putDouble(String key, double value) {
        mMap.put(key, value);
    }

    public double getDouble(String key) {
        return getDouble(key, 0.0);
    }

    public double getDouble(String key, double defaultValue) {
        return typed(key, Double.class, defaultValue);
    }

    public void putFloat(String key, float value) {
        mMap.put(key, value);
    }

    public float getFloat(String key) {
        return getFloat(key, 0f);
    }

    public float getFloat(String key, float defaultValue) {
        return typed(key, Float.class, defaultValue);
    }

    public void putFloatArray(String key, float[] value) {
        mMap.put(key, value);
    }

    public float[] getFloatArray(String key) {
        return typed(key, float[].class, null);
    }

    public void putInt(String key, int value) {
        mMap.put(key, value);
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defaultValue) {
        return typed(key, Integer.class, defaultValue);
    }

    public void putIntegerArrayList(String key, ArrayList<Integer> value) {
        mMap.put(key, value);
    }

    public ArrayList<Integer> getIntegerArrayList(String key) {
        return list(key);
    }

    public void putLong(String key, long value) {
        mMap.put(key, value);
    }

    public long getLong(String key) {
        return getLong(key, 0L);
    }

    public long getLong(String key, long defaultValue) {
        return typed(key, Long.class, defaultValue);
    }

    public void putLongArray(String key, long[] value) {
        mMap.put(key, value);
    }

    public long[] getLongArray(String key) {
        return typed(key, long[].class, null);
    }

    public void putString(String key, String value) {
        mMap.put(key, value);
    }

    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String defaultValue) {
        return typed(key, String.class, defaultValue);
    }

    public void putStringArray(String key, String[] value) {
        mMap.put(key, value);
    }

    public String[] getStringArray(String key) {
        return typed(key, String[].class, null);
    }

    public void putStringArrayList(String key, ArrayList<String> value) {
        mMap.put(key, value);
    }

    public ArrayList<String> getStringArrayList(String key) {
        return list(key);
    }

    @Override
    public String toString() {
        return mMap.toString();
    }
}
