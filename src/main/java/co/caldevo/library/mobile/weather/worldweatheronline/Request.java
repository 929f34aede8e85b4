/*
 * Gson model of the request echoed back in a World Weather Online answer: the query text and its
 * type. Each is a string read from the keys below and is null when its key is missing from the
 * JSON.
 */
package co.caldevo.library.mobile.weather.worldweatheronline;

import com.google.gson.annotations.SerializedName;

/**
 * The request as the provider understood it.
 */
public class Request {

    private static final String FIELD_QUERY = "query";
    private static final String FIELD_TYPE = "type";

    @SerializedName(FIELD_QUERY)
    private String mQuery;

    @SerializedName(FIELD_TYPE)
    private String mType;

    /**
     * @return The query
     */
    public String getQuery() {
        return mQuery;
    }

    /**
     * @return The type
     */
    public String getType() {
        return mType;
    }

    @Override
    public String toString() {
        return "query = " + mQuery +
                ", type = " + mType;
    }
}
