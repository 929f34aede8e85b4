/*
 * Holds the list that Gson reads from the JSON key "month". The setter keeps the given list
 * reference as it is, the getter returns that same reference (or null if the key was absent), and
 * toString prints it.
 */
package co.caldevo.library.mobile.weather.worldweatheronline;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ClimateAverage {

    private static final String FIELD_MONTH = "month";

    @SerializedName(FIELD_MONTH)
    private List<Month> mMonths;

    /**
     * @param months The month[]
     */
    public void setMonths(List<Month> months) {
        mMonths = months;
    }

    /**
     * @return The months
     */
    public List<Month> getMonths() {
        return mMonths;
    }

    @Override
    public String toString() {
        return "months = " + mMonths;
    }
}
