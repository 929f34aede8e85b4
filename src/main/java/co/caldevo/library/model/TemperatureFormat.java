/*
 * Lists the two display units for temperatures. Each unit carries a persisted key, a degree-sign
 * suffix and its own conversion from kelvin.
 */
package co.caldevo.library.model;

public enum TemperatureFormat {

    FAHRENHEIT("fahr", "\u00B0F") {
        @Override
        public double convert(double kelvin) {
            // For example, 300 K gives (300 − 273.15) × 1.8 + 32 = 26.85 × 1.8 + 32 = 80.33.
            return ((kelvin - 273.15) * 1.8) + 32;
        }
    },
    CELSIUS("cels", "\u00B0C") {
        @Override
        public double convert(double kelvin) {
            return kelvin - 273.15;
        }
    };

    private String key;

    private String suffix;

    public static TemperatureFormat getByKey(String key) {
        // This form returns null when the key is null or unknown.
        return getByKey(key, null);
    }

    /**
     * Matching is exact and case-sensitive. A null key skips the loop and returns defaultValue.
     */
    public static TemperatureFormat getByKey(String key, TemperatureFormat defaultValue) {
        TemperatureFormat format = defaultValue;
        if (key != null) {
            for (TemperatureFormat temperatureFormat : values()) {
                if (key.equals(temperatureFormat.key)) {
                    format = temperatureFormat;
                    break;
                }
            }
        }
        return format;
    }

    TemperatureFormat(String key, String suffix) {
        this.key = key;
        this.suffix = suffix;
    }

    public String getSuffix() {
        return suffix;
    }

    public String getKey() {
        return key;
    }

    public abstract double convert(double kelvin);
}
