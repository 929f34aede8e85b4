/*
 * Weather conditions tagged with integer keys 1 to 9, with getByKey turning a stored integer back
 * into its constant.
 */
package co.caldevo.library.model;

public enum WeatherIcon {
    CLEAR_SKY(1),
    FEW_CLOUDS(2),
    SCATTERED_CLOUDS(3),
    BROKEN_CLOUDS(4),
    SHOWER_RAIN(5),
    RAIN(6),
    THUNDERSTORM(7),
    SNOW(8),
    MIST(9);

    private final int mKey;

    private WeatherIcon(int key) {
        if(key < 0) {
            throw new IllegalArgumentException("Key can be only positive number.");
        }

        mKey = key;
    }

    public int getKey() {
        return mKey;
    }

    /**
     * Scans the constants for an equal key. An unmatched value such as 0 or 10 returns
     * defaultValue.
     */
    public static WeatherIcon getByKey(int key, WeatherIcon defaultValue) {
        WeatherIcon result = defaultValue;
        for(WeatherIcon icon : values()) {
            if(icon.getKey() == key) {
                result = icon;
                break;
            }
        }

        return result;
    }
}
