/*
 * Holds one month's climate figures, which Gson reads from an object inside ClimateAverage's month
 * list. Values are stored and returned unchanged through getter and setter pairs, with no checks
 * that tie the paired figures together or limit index to a range. Absent keys leave the numbers at
 * 0 and name null.
 */
package co.caldevo.library.mobile.weather.worldweatheronline;

import com.google.gson.annotations.SerializedName;

public class Month {

    private static final String FIELD_AVG_MIN_TEMP = "avgMinTemp";
    private static final String FIELD_INDEX = "index";
    private static final String FIELD_ABS_MAX_TEMP = "absMaxTemp";
    private static final String FIELD_AVG_MIN_TEMP_F = "avgMinTemp_F";
    private static final String FIELD_NAME = "name";
    private static final String FIELD_ABS_MAX_TEMP_F = "absMaxTemp_F";

    /**
     * Temperatures are doubles, so whole and fractional JSON values, quoted or not, all parse
     * without error.
     */
    @SerializedName(FIELD_AVG_MIN_TEMP)
    private double mAvgMinTemp;

    /**
     * Unlike the temperatures, index is an int, so a fractional value here makes Gson parsing
     * fail.
     */
    @SerializedName(FIELD_INDEX)
    private int mIndex;

    @SerializedName(FIELD_ABS_MAX_TEMP)
    private double mAbsMaxTemp;

    @SerializedName(FIELD_AVG_MIN_TEMP_F)
    private double mAvgMinTempF;

    /**
     * Kept as the text received; nothing here checks it against index.
     */
    @SerializedName(FIELD_NAME)
    private String mName;

    @SerializedName(FIELD_ABS_MAX_TEMP_F)
    private double mAbsMaxTempF;

    /**
     * @param avgMinTemp The avgMinTemp
     */
    public void setAvgMinTemp(double avgMinTemp) {
        // Setters accept any double, including NaN or infinities, with no validation.
        mAvgMinTemp = avgMinTemp;
    }

    /**
     * @return The avgMinTemp
     */
    public double getAvgMinTemp() {
        return mAvgMinTemp;
    }

    /**
     * @param index The index
     */
    public void setIndex(int index) {
        mIndex = index;
    }

    /**
     * @return The index
     */
    public int getIndex() {
        return mIndex;
    }

    /**
     * @param absMaxTemp The absMaxTemp
     */
    public void setAbsMaxTemp(double absMaxTemp) {
        mAbsMaxTemp = absMaxTemp;
    }

    /**
     * @return The absMaxTemp
     */
    public double getAbsMaxTemp() {
        return mAbsMaxTemp;
    }

    /**
     * @param avgMinTempF The avgMinTemp_F
     */
    public void setAvgMinTempF(double avgMinTempF) {
        mAvgMinTempF = avgMinTempF;
    }

    /**
     * @return The avgMinTempF
     */
    public double getAvgMinTempF() {
        return mAvgMinTempF;
    }

    /**
     * @param name The name
     */
    public void setName(String name) {
        mName = name;
    }

    /**
     * @return The name
     */
    public String getName() {
        return mName;
    }

    /**
     * @param absMaxTempF The absMaxTemp_F
     */
    public void setAbsMaxTempF(double absMaxTempF) {
        mAbsMaxTempF = absMaxTempF;
    }

    /**
     * @return The absMaxTempF
     */
    public double getAbsMaxTempF() {
        return mAbsMaxTempF;
    }

    @Override
    public String toString() {
        // Lists all six fields in declaration order; a missing name prints as "null".
        return "avgMinTemp = " + mAvgMinTemp +
                ", index = " + mIndex +
                ", absMaxTemp = " + mAbsMaxTemp +
                ", avgMinTempF = " + mAvgMinTempF +
                ", name = " + mName +
                ", absMaxTempF = " + mAbsMaxTempF;
    }
}
