package co.caldevo.library.mobile.weather.worldweatheronline;

import com.google.gson.annotations.SerializedName;

/**
 * The address of the provider's icon for the weather.
 */
public class WeatherIconUrl {

    private static final String FIELD_VALUE = "value";

    @SerializedName(FIELD_VALUE)
    private String mValue;

    /**
     * @return The value
     */
    public String getValue() {
        return mValue;
    }

    @Override
    public String toString() {
        return "value = " + mValue;
    }
}
