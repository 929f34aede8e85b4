/*
 * Gson model of one hourly entry of a World Weather Online day. It holds the time as the
 * provider's string, the temperature in both Celsius and Fahrenheit as whole numbers, a numeric
 * weather code and a list of text descriptions. Both temperature units arrive ready, so callers
 * pick a getter by unit instead of converting.
 */
package co.caldevo.library.mobile.weather.worldweatheronline;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The forecast for an hour of a day.
 */
public class Hourly {

    private static final String FIELD_TIME = "time";
    private static final String FIELD_TEMP_C = "tempC";
    private static final String FIELD_TEMP_F = "tempF";
    private static final String FIELD_WEATHER_CODE = "weatherCode";
    private static final String FIELD_WEATHER_DESC = "weatherDesc";

    @SerializedName(FIELD_TIME)
    private String mTime;

    @SerializedName(FIELD_TEMP_C)
    private int mTempC;

    @SerializedName(FIELD_TEMP_F)
    private int mTempF;

    @SerializedName(FIELD_WEATHER_CODE)
    private int mWeatherCode;

    /**
     * An array of WeatherDesc objects in the JSON, so a caller reading the description takes one
     * element and must handle an empty or null list.
     */
    @SerializedName(FIELD_WEATHER_DESC)
    private List<WeatherDesc> mWeatherDesc;

    /**
     * @return The time
     */
    public String getTime() {
        return mTime;
    }

    /**
     * @return The tempC
     */
    public int getTempC() {
        return mTempC;
    }

    /**
     * @return The tempF
     */
    public int getTempF() {
        return mTempF;
    }

    /**
     * @return The weatherCode
     */
    public int getWeatherCode() {
        return mWeatherCode;
    }

    /**
     * @return The weatherDesc
     */
    public List<WeatherDesc> getWeatherDesc() {
        return mWeatherDesc;
    }

    @Override
    public String toString() {
        return "time = " + mTime +
                ", tempC = " + mTempC +
                ", tempF = " + mTempF +
                ", weatherCode = " + mWeatherCode +
                ", weatherDesc = " + mWeatherDesc;
    }
}
