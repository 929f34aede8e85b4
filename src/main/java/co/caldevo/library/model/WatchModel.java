/*
 * Fixed set of watch models, each pairing a stored string key with a display name and a
 * round-screen flag; getByKey turns a saved key back into its constant.
 */
package co.caldevo.library.model;

public enum WatchModel {
    ASUS_ZENWATCH("asus_zenwatch", "Asus ZenWatch", false),
    LG_G_WATCH("lg_g_watch", "LG G Watch", false),
    LG_G_WATCH_R("lg_g_watch_r", "LG G Watch R", true),
    MOTO_360("moto_360", "Moto 360", true),
    SAMSUNG_GEAR_LIVE("samsung_gear_live", "Samsung Gear Live", false),
    SONY_SMARTWATCH_3("sony_smartwatch_3", "Sony Smartwatch 3", false);

    /**
     * Compares key with each constant's key in declaration order. A null or unmatched key returns
     * defaultValue, which may itself be null. For example, "moto_360" yields MOTO_360, and "Moto
     * 360" does not match.
     */
    public static WatchModel getByKey(String key, WatchModel defaultValue) {
        WatchModel result = defaultValue;
        if (key != null) {
            for (WatchModel model : WatchModel.values()) {
                if (key.equals(model.getKey())) {
                    result = model;
                    break;
                }
            }
        }
        return result;
    }

    private String mKey;
    private String mReadableName;
    private boolean mIsRound;

    private WatchModel(String key, String readableName, boolean isRound) {
        mKey = key;
        mReadableName = readableName;
        mIsRound = isRound;
    }

    public String getKey() {
        return mKey;
    }

    public String getReadableName() {
        return mReadableName;
    }

    public boolean isRound() {
        return mIsRound;
    }
}
