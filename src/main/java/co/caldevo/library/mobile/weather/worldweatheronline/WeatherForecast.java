/*
 * Top-level response object that Gson fills by reading the JSON key data into a single Datum,
 * which the WorldWeatherOnlineService methods return; getDatum returns null if that key was
 * absent.
 */
package co.caldevo.library.mobile.weather.worldweatheronline;

import com.google.gson.annotations.SerializedName;

public class WeatherForecast {

    private static final String FIELD_DATA = "data";

    @SerializedName(FIELD_DATA)
    private Datum mDatum;

    /**
     * @param datum The data
     */
    public void setDatum(Datum datum) {
        mDatum = datum;
    }

    /**
     * @return The datum
     */
    public Datum getDatum() {
        return mDatum;
    }

    @Override
    public String toString() {
        return "datum = " + mDatum;
    }
}
