/*
 * Gson model of OpenWeatherMap's current-weather answer, filled through the SerializedName keys
 * below. The top level gives the place name and the data time; the nested Weather, Main and Sys
 * classes give conditions, temperatures and sun times. Keys missing from the JSON leave numbers at
 * 0 and objects or lists null, so callers must check getMain, getSys and getWeathers before use.
 * The getters hand out the parsed objects themselves.
 */
package co.caldevo.library.mobile.weather.openweathermap;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * OpenWeatherMap's current weather for a place; temperatures in Kelvin, times in seconds since the epoch.
 */
public class WeatherForecast {

    private static final String FIELD_NAME = "name";
    private static final String FIELD_DT = "dt";
    private static final String FIELD_WEATHER = "weather";
    private static final String FIELD_MAIN = "main";
    private static final String FIELD_SYS = "sys";

    @SerializedName(FIELD_NAME)
    private String mName;

    /**
     * Stored as the long given in the JSON, with no unit conversion.
     */
    @SerializedName(FIELD_DT)
    private long mDt;

    /**
     * The JSON gives an array here, so code that shows one condition picks an element and must
     * handle an empty or null list.
     */
    @SerializedName(FIELD_WEATHER)
    private List<Weather> mWeathers;

    @SerializedName(FIELD_MAIN)
    private Main mMain;

    @SerializedName(FIELD_SYS)
    private Sys mSys;

    /**
     * @return The name of the place
     */
    public String getName() {
        return mName;
    }

    /**
     * @return The time of the data
     */
    public long getDt() {
        return mDt;
    }

    /**
     * @return The weathers
     */
    public List<Weather> getWeathers() {
        // Returns the parsed list itself, so a caller's changes show in this object.
        return mWeathers;
    }

    /**
     * @return The main
     */
    public Main getMain() {
        return mMain;
    }

    /**
     * @return The sys
     */
    public Sys getSys() {
        return mSys;
    }

    @Override
    public String toString() {
        // Nested objects print through their own toString, giving output such as "weathers = [id =
        // 500, main = Rain, icon = 10d], main = temp = ...".
        return "name = " + mName +
                ", dt = " + mDt +
                ", weathers = " + mWeathers +
                ", main = " + mMain +
                ", sys = " + mSys;
    }

    /**
     * Static, so Gson can create it without an outer WeatherForecast instance.
     */
    public static class Weather {

        private static final String FIELD_ID = "id";
        private static final String FIELD_MAIN = "main";
        private static final String FIELD_ICON = "icon";

        /**
         * The numeric condition code, kept alongside the text form in mMain.
         */
        @SerializedName(FIELD_ID)
        private int mId;

        @SerializedName(FIELD_MAIN)
        private String mMain;

        @SerializedName(FIELD_ICON)
        private String mIcon;

        /**
         * @return The condition's id
         */
        public int getId() {
            return mId;
        }

        /**
         * @return The condition, such as "Rain"
         */
        public String getMain() {
            return mMain;
        }

        /**
         * @return The icon's name, such as "10d"
         */
        public String getIcon() {
            return mIcon;
        }

        @Override
        public String toString() {
            return "id = " + mId +
                    ", main = " + mMain +
                    ", icon = " + mIcon;
        }
    }

    public static class Main {

        private static final String FIELD_TEMP = "temp";
        private static final String FIELD_TEMP_MIN = "temp_min";
        private static final String FIELD_TEMP_MAX = "temp_max";

        /**
         * Kept as the doubles that were read, with no unit conversion; a missing key reads as 0.
         */
        @SerializedName(FIELD_TEMP)
        private double mTemp;

        @SerializedName(FIELD_TEMP_MIN)
        private double mTempMin;

        @SerializedName(FIELD_TEMP_MAX)
        private double mTempMax;

        /**
         * @return The temperature
         */
        public double getTemp() {
            return mTemp;
        }

        /**
         * @return The minimum temperature
         */
        public double getTempMin() {
            return mTempMin;
        }

        /**
         * @return The maximum temperature
         */
        public double getTempMax() {
            return mTempMax;
        }

        @Override
        public String toString() {
            return "temp = " + mTemp +
                    ", tempMin = " + mTempMin +
                    ", tempMax = " + mTempMax;
        }
    }

    /**
     * Sunrise and sunset, stored unchanged as the JSON's numbers.
     */
    public static class Sys {

        private static final String FIELD_SUNRISE = "sunrise";
        private static final String FIELD_SUNSET = "sunset";

        @SerializedName(FIELD_SUNRISE)
        private long mSunrise;

        @SerializedName(FIELD_SUNSET)
        private long mSunset;

        /**
         * @return The sunrise
         */
        public long getSunrise() {
            return mSunrise;
        }

        /**
         * @return The sunset
         */
        public long getSunset() {
            return mSunset;
        }

        @Override
        public String toString() {
            return "sunrise = " + mSunrise +
                    ", sunset = " + mSunset;
        }
    }
}
