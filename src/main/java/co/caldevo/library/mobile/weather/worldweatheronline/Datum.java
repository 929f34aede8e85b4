/*
 * Groups the sections of a response body that Gson reads from the keys request, current_condition,
 * ClimateAverages and weather, each as a list of its own model type. WeatherForecast holds one
 * Datum under its data key, so current conditions are reached through
 * getDatum().getCurrentConditions(). The accessors only store and return list references, without
 * copying or validation.
 */
package co.caldevo.library.mobile.weather.worldweatheronline;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Datum {

    private static final String FIELD_REQUEST = "request";
    private static final String FIELD_CURRENT_CONDITION = "current_condition";
    private static final String FIELD_CLIMATE_AVERAGES = "ClimateAverages";
    private static final String FIELD_WEATHER = "weather";

    /**
     * Every section is a list even when the response carries one entry, so reading a single entry
     * means taking element 0 after checking for null (absent key) or an empty list (empty array).
     */
    @SerializedName(FIELD_REQUEST)
    private List<Request> mRequests;

    @SerializedName(FIELD_CURRENT_CONDITION)
    private List<CurrentCondition> mCurrentConditions;

    @SerializedName(FIELD_CLIMATE_AVERAGES)
    private List<ClimateAverage> mClimateAverages;

    @SerializedName(FIELD_WEATHER)
    private List<Weather> mWeathers;

    /**
     * @param requests The request
     */
    public void setRequests(List<Request> requests) {
        mRequests = requests;
    }

    /**
     * @return The requests
     */
    public List<Request> getRequests() {
        return mRequests;
    }

    /**
     * @param currentConditions The current_condition
     */
    public void setCurrentConditions(List<CurrentCondition> currentConditions) {
        mCurrentConditions = currentConditions;
    }

    /**
     * Returns the same list reference that Gson or setCurrentConditions stored, or null when
     * neither ran.
     */
    public List<CurrentCondition> getCurrentConditions() {
        return mCurrentConditions;
    }

    /**
     * @param climateAverages The ClimateAverages
     */
    public void setClimateAverages(List<ClimateAverage> climateAverages) {
        mClimateAverages = climateAverages;
    }

    /**
     * @return The climateAverages
     */
    public List<ClimateAverage> getClimateAverages() {
        return mClimateAverages;
    }

    /**
     * @param weathers The weather
     */
    public void setWeathers(List<Weather> weathers) {
        mWeathers = weathers;
    }

    /**
     * @return The weathers
     */
    public List<Weather> getWeathers() {
        return mWeathers;
    }

    @Override
    public String toString() {
        // Nested lists print through List.toString, so the output includes every element's own
        // toString.
        return "requests = " + mRequests +
                ", currentConditions = " + mCurrentConditions +
                ", climateAverages = " + mClimateAverages +
                ", weathers = " + mWeathers;
    }
}
