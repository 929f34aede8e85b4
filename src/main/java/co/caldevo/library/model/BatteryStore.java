/*
 * Stores the phone's battery level as a float under one public key, in the inherited store opened
 * at this class's fixed path; a read returns the caller's default when no level has been stored.
 */
package co.caldevo.library.model;

import android.content.Context;

import co.caldevo.library.model.datastores.DataItemStore;

public class BatteryStore extends DataItemStore {
    public static final String KEY_PHONE_BATTERY_LEVEL = "phone_battery_level";

    private static final String PATH = "/smartwatch_library_battery";

    public BatteryStore(Context context) {
        super(context, PATH);
    }

    public void setPhoneBatteryLevel(float level) {
        putFloat(KEY_PHONE_BATTERY_LEVEL, level);
    }

    public float getPhoneBatteryLevel(float defaultValue) {
        return getFloat(KEY_PHONE_BATTERY_LEVEL, defaultValue);
    }

}
