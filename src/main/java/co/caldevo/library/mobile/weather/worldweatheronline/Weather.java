/*
 * Holds one day's entry from Datum's weather array, filled by Gson from the keys named in the
 * FIELD_ constants. Along with the scalar highs, lows, date and UV index, it carries nested lists
 * of Hourly and Astronomy objects. Accessors store and return values and list references
 * unchanged, with no copying, validation or unit conversion; absent keys leave ints at 0 and
 * references null.
 */
package co.caldevo.library.mobile.weather.worldweatheronline;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Weather {

    private static final String FIELD_MAXTEMP_C = "maxtempC";
    private static final String FIELD_HOURLY = "hourly";
    private static final String FIELD_MAXTEMP_F = "maxtempF";
    private static final String FIELD_MINTEMP_C = "mintempC";
    private static final String FIELD_DATE = "date";
    private static final String FIELD_ASTRONOMY = "astronomy";
    private static final String FIELD_MINTEMP_F = "mintempF";
    private static final String FIELD_UV_INDEX = "uvIndex";

    /**
     * Temperature and UV fields are ints, so Gson accepts whole numbers, quoted or not, but a
     * fractional value such as "21.5" makes parsing fail; a missing key reads as 0.
     */
    @SerializedName(FIELD_MAXTEMP_C)
    private int mMaxtempC;

    /**
     * Maps the JSON hourly array; the list keeps the array's order, so element positions follow
     * the response.
     */
    @SerializedName(FIELD_HOURLY)
    private List<Hourly> mHourlies;

    @SerializedName(FIELD_MAXTEMP_F)
    private int mMaxtempF;

    @SerializedName(FIELD_MINTEMP_C)
    private int mMintempC;

    /**
     * Kept as the string received; no date parsing or format check happens, so sorting days needs
     * parsing outside this class.
     */
    @SerializedName(FIELD_DATE)
    private String mDate;

    /**
     * Maps the astronomy array; null when the key is absent, empty when the array is empty.
     */
    @SerializedName(FIELD_ASTRONOMY)
    private List<Astronomy> mAstronomies;

    @SerializedName(FIELD_MINTEMP_F)
    private int mMintempF;

    @SerializedName(FIELD_UV_INDEX)
    private int mUvIndex;

    /**
     * @param maxtempC The maxtempC
     */
    public void setMaxtempC(int maxtempC) {
        mMaxtempC = maxtempC;
    }

    /**
     * @return The maxtempC
     */
    public int getMaxtempC() {
        return mMaxtempC;
    }

    /**
     * @param hourlies The hourly
     */
    public void setHourlies(List<Hourly> hourlies) {
        mHourlies = hourlies;
    }

    /**
     * @return The hourlies
     */
    public List<Hourly> getHourlies() {
        return mHourlies;
    }

    /**
     * @param maxtempF The maxtempF
     */
    public void setMaxtempF(int maxtempF) {
        mMaxtempF = maxtempF;
    }

    /**
     * @return The maxtempF
     */
    public int getMaxtempF() {
        return mMaxtempF;
    }

    /**
     * @param mintempC The mintempC
     */
    public void setMintempC(int mintempC) {
        mMintempC = mintempC;
    }

    /**
     * @return The mintempC
     */
    public int getMintempC() {
        return mMintempC;
    }

    /**
     * @param date The date
     */
    public void setDate(String date) {
        mDate = date;
    }

    /**
     * @return The date
     */
    public String getDate() {
        return mDate;
    }

    /**
     * @param astronomies The astronomy
     */
    public void setAstronomies(List<Astronomy> astronomies) {
        mAstronomies = astronomies;
    }

    /**
     * @return The astronomies
     */
    public List<Astronomy> getAstronomies() {
        return mAstronomies;
    }

    /**
     * @param mintempF The mintempF
     */
    public void setMintempF(int mintempF) {
        mMintempF = mintempF;
    }

    /**
     * @return The mintempF
     */
    public int getMintempF() {
        return mMintempF;
    }

    /**
     * @param uvIndex The uvIndex
     */
    public void setUvIndex(int uvIndex) {
        // No check bounds the UV index, so negative values are stored as given.
        mUvIndex = uvIndex;
    }

    /**
     * @return The uvIndex
     */
    public int getUvIndex() {
        return mUvIndex;
    }

    @Override
    public String toString() {
        // Prints all fields in declaration order; nested lists print through List.toString, which
        // calls each Hourly or Astronomy toString, so the output grows with the number of hours.
        return "maxtempC = " + mMaxtempC +
                ", hourlies = " + mHourlies +
                ", maxtempF = " + mMaxtempF +
                ", mintempC = " + mMintempC +
                ", date = " + mDate +
                ", astronomies = " + mAstronomies +
                ", mintempF = " + mMintempF +
                ", uvIndex = " + mUvIndex;
    }
}
