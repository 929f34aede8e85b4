/*
 * Holds one current-conditions record that Gson fills from JSON, with each field bound to its key
 * through a @SerializedName constant. Values go in and out only through plain getters and setters,
 * with no checks or conversion, so paired fields such as tempC and tempF are stored independently
 * as received and nothing keeps them consistent. A key missing from the JSON leaves its int field
 * at 0 and its String or List field null, so a real 0 cannot be told apart from an absent value.
 */
package co.caldevo.library.mobile.weather.worldweatheronline;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CurrentCondition {

    /**
     * The JSON keys live in these constants, so renaming a Java field leaves parsing unchanged,
     * while editing a string changes which key Gson matches; matching is case-sensitive, so
     * FeelsLikeF and feelsLikeF are different keys.
     */
    private static final String FIELD_WINDSPEED_KMPH = "windspeedKmph";
    private static final String FIELD_TEMP_F = "temp_F";
    private static final String FIELD_FEELS_LIKE_F = "FeelsLikeF";
    private static final String FIELD_TEMP_C = "temp_C";
    private static final String FIELD_PRECIP_MM = "precipMM";
    private static final String FIELD_FEELS_LIKE_C = "FeelsLikeC";
    private static final String FIELD_WINDSPEED_MILES = "windspeedMiles";
    private static final String FIELD_WEATHER_DESC = "weatherDesc";
    private static final String FIELD_WINDDIR_16_POINT = "winddir16Point";
    private static final String FIELD_WEATHER_ICON_URL = "weatherIconUrl";
    private static final String FIELD_PRESSURE = "pressure";
    private static final String FIELD_VISIBILITY = "visibility";
    private static final String FIELD_WINDDIR_DEGREE = "winddirDegree";
    private static final String FIELD_HUMIDITY = "humidity";
    private static final String FIELD_CLOUDCOVER = "cloudcover";
    private static final String FIELD_OBSERVATION_TIME = "observation_time";
    private static final String FIELD_WEATHER_CODE = "weatherCode";

    /**
     * Gson parses int fields from JSON numbers or numeric strings, but a fractional value such as
     * "4.5" cannot be read into an int and makes parsing fail with a JsonSyntaxException.
     */
    @SerializedName(FIELD_WINDSPEED_KMPH)
    private int mWindspeedKmph;

    @SerializedName(FIELD_TEMP_F)
    private int mTempF;

    @SerializedName(FIELD_FEELS_LIKE_F)
    private int mFeelsLikeF;

    @SerializedName(FIELD_TEMP_C)
    private int mTempC;

    /**
     * Declared double, unlike the other numeric readings, so a fractional amount such as 0.2 is
     * kept rather than rejected.
     */
    @SerializedName(FIELD_PRECIP_MM)
    private double mPrecipMM;

    @SerializedName(FIELD_FEELS_LIKE_C)
    private int mFeelsLikeC;

    @SerializedName(FIELD_WINDSPEED_MILES)
    private int mWindspeedMile;

    /**
     * Maps a JSON array to a list of WeatherDesc objects; an empty array gives an empty list, and
     * an absent key leaves null.
     */
    @SerializedName(FIELD_WEATHER_DESC)
    private List<WeatherDesc> mWeatherDescs;

    /**
     * Kept as the raw string from the JSON; no parsing into a direction value happens here.
     */
    @SerializedName(FIELD_WINDDIR_16_POINT)
    private String mWinddir16Point;

    @SerializedName(FIELD_WEATHER_ICON_URL)
    private List<WeatherIconUrl> mWeatherIconUrls;

    @SerializedName(FIELD_PRESSURE)
    private int mPressure;

    @SerializedName(FIELD_VISIBILITY)
    private int mVisibility;

    @SerializedName(FIELD_WINDDIR_DEGREE)
    private int mWinddirDegree;

    @SerializedName(FIELD_HUMIDITY)
    private int mHumidity;

    @SerializedName(FIELD_CLOUDCOVER)
    private int mCloudcover;

    /**
     * Stored as received text; nothing here parses it into a time, so comparing or sorting by it
     * needs parsing elsewhere.
     */
    @SerializedName(FIELD_OBSERVATION_TIME)
    private String mObservationTime;

    /**
     * Read as a plain int; this class attaches no meaning to it.
     */
    @SerializedName(FIELD_WEATHER_CODE)
    private int mWeatherCode;

    /**
     * @param windspeedKmph The windspeedKmph
     */
    public void setWindspeedKmph(int windspeedKmph) {
        // Like every setter here, stores the value with no range check, so negative or
        // out-of-range numbers are kept as given.
        mWindspeedKmph = windspeedKmph;
    }

    /**
     * @return The windspeedKmph
     */
    public int getWindspeedKmph() {
        return mWindspeedKmph;
    }

    /**
     * @param tempF The temp_F
     */
    public void setTempF(int tempF) {
        mTempF = tempF;
    }

    /**
     * @return The tempF
     */
    public int getTempF() {
        return mTempF;
    }

    /**
     * @param feelsLikeF The FeelsLikeF
     */
    public void setFeelsLikeF(int feelsLikeF) {
        mFeelsLikeF = feelsLikeF;
    }

    /**
     * @return The feelsLikeF
     */
    public int getFeelsLikeF() {
        return mFeelsLikeF;
    }

    /**
     * @param tempC The temp_C
     */
    public void setTempC(int tempC) {
        mTempC = tempC;
    }

    /**
     * @return The tempC
     */
    public int getTempC() {
        return mTempC;
    }

    /**
     * @param precipMM The precipMM
     */
    public void setPrecipMM(double precipMM) {
        mPrecipMM = precipMM;
    }

    /**
     * @return The precipMM
     */
    public double getPrecipMM() {
        return mPrecipMM;
    }

    /**
     * @param feelsLikeC The FeelsLikeC
     */
    public void setFeelsLikeC(int feelsLikeC) {
        mFeelsLikeC = feelsLikeC;
    }

    /**
     * @return The feelsLikeC
     */
    public int getFeelsLikeC() {
        return mFeelsLikeC;
    }

    /**
     * @param windspeedMile The windspeedMiles
     */
    public void setWindspeedMile(int windspeedMile) {
        mWindspeedMile = windspeedMile;
    }

    /**
     * @return The windspeedMile
     */
    public int getWindspeedMile() {
        return mWindspeedMile;
    }

    /**
     * @param weatherDescs The weatherDesc
     */
    public void setWeatherDescs(List<WeatherDesc> weatherDescs) {
        // Stores the caller's list itself, so later changes to that list show through
        // getWeatherDescs; setWeatherIconUrls behaves the same way.
        mWeatherDescs = weatherDescs;
    }

    /**
     * @return The weatherDescs
     */
    public List<WeatherDesc> getWeatherDescs() {
        // Returns the stored list itself, or null if it was never set or parsed, so check for null
        // before iterating.
        return mWeatherDescs;
    }

    /**
     * @param winddir16Point The winddir16Point
     */
    public void setWinddir16Point(String winddir16Point) {
        mWinddir16Point = winddir16Point;
    }

    /**
     * @return The winddir16Point
     */
    public String getWinddir16Point() {
        return mWinddir16Point;
    }

    /**
     * @param weatherIconUrls The weatherIconUrl
     */
    public void setWeatherIconUrls(List<WeatherIconUrl> weatherIconUrls) {
        mWeatherIconUrls = weatherIconUrls;
    }

    /**
     * @return The weatherIconUrls
     */
    public List<WeatherIconUrl> getWeatherIconUrls() {
        return mWeatherIconUrls;
    }

    /**
     * @param pressure The pressure
     */
    public void setPressure(int pressure) {
        mPressure = pressure;
    }

    /**
     * @return The pressure
     */
    public int getPressure() {
        return mPressure;
    }

    /**
     * @param visibility The visibility
     */
    public void setVisibility(int visibility) {
        mVisibility = visibility;
    }

    /**
     * @return The visibility
     */
    public int getVisibility() {
        return mVisibility;
    }

    /**
     * @param winddirDegree The winddirDegree
     */
    public void setWinddirDegree(int winddirDegree) {
        // No check keeps the degree value within 0 to 359 or in agreement with winddir16Point.
        mWinddirDegree = winddirDegree;
    }

    /**
     * @return The winddirDegree
     */
    public int getWinddirDegree() {
        return mWinddirDegree;
    }

    /**
     * @param humidity The humidity
     */
    public void setHumidity(int humidity) {
        mHumidity = humidity;
    }

    /**
     * @return The humidity
     */
    public int getHumidity() {
        return mHumidity;
    }

    /**
     * @param cloudcover The cloudcover
     */
    public void setCloudcover(int cloudcover) {
        mCloudcover = cloudcover;
    }

    /**
     * @return The cloudcover
     */
    public int getCloudcover() {
        return mCloudcover;
    }

    /**
     * @param observationTime The observation_time
     */
    public void setObservationTime(String observationTime) {
        mObservationTime = observationTime;
    }

    /**
     * @return The observationTime
     */
    public String getObservationTime() {
        return mObservationTime;
    }

    /**
     * @param weatherCode The weatherCode
     */
    public void setWeatherCode(int weatherCode) {
        mWeatherCode = weatherCode;
    }

    /**
     * @return The weatherCode
     */
    public int getWeatherCode() {
        return mWeatherCode;
    }

    @Override
    public String toString() {
        // Joins every field in declaration order; null lists print as "null", and non-null lists
        // print through List.toString, which calls toString on each element.
        return "windspeedKmph = " + mWindspeedKmph +
                ", tempF = " + mTempF +
                ", feelsLikeF = " + mFeelsLikeF +
                ", tempC = " + mTempC +
                ", precipMM = " + mPrecipMM +
                ", feelsLikeC = " + mFeelsLikeC +
                ", windspeedMile = " + mWindspeedMile +
                ", weatherDescs = " + mWeatherDescs +
                ", winddir16Point = " + mWinddir16Point +
                ", weatherIconUrls = " + mWeatherIconUrls +
                ", pressure = " + mPressure +
                ", visibility = " + mVisibility +
                ", winddirDegree = " + mWinddirDegree +
                ", humidity = " + mHumidity +
                ", cloudcover = " + mCloudcover +
                ", observationTime = " + mObservationTime +
                ", weatherCode = " + mWeatherCode;
    }
}
