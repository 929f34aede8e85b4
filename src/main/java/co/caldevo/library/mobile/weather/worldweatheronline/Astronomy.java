/*
 * Gson model of one day's sun and moon times from World Weather Online. Each time is kept as the
 * provider's text, such as "06:41 AM", and is not parsed. Code that compares these times with the
 * clock must parse the 12-hour form itself, and a missing key leaves its getter returning null.
 */
package co.caldevo.library.mobile.weather.worldweatheronline;

import com.google.gson.annotations.SerializedName;

/**
 * Sun and moon times of a day, such as "06:41 AM".
 */
public class Astronomy {

    private static final String FIELD_SUNRISE = "sunrise";
    private static final String FIELD_SUNSET = "sunset";
    private static final String FIELD_MOONRISE = "moonrise";
    private static final String FIELD_MOONSET = "moonset";

    @SerializedName(FIELD_SUNRISE)
    private String mSunrise;

    @SerializedName(FIELD_SUNSET)
    private String mSunset;

    @SerializedName(FIELD_MOONRISE)
    private String mMoonrise;

    @SerializedName(FIELD_MOONSET)
    private String mMoonset;

    /**
     * @return The sunrise
     */
    public String getSunrise() {
        return mSunrise;
    }

    /**
     * @return The sunset
     */
    public String getSunset() {
        return mSunset;
    }

    /**
     * @return The moonrise
     */
    public String getMoonrise() {
        return mMoonrise;
    }

    /**
     * @return The moonset
     */
    public String getMoonset() {
        return mMoonset;
    }

    @Override
    public String toString() {
        // Prints all four strings, with null ones shown as "null".
        return "sunrise = " + mSunrise +
                ", sunset = " + mSunset +
                ", moonrise = " + mMoonrise +
                ", moonset = " + mMoonset;
    }
}
