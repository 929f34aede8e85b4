package co.caldevo.library.mobile.billing;

import com.google.gson.annotations.SerializedName;

/**
 * A product as in-app billing describes it (the JSON of DETAILS_LIST).
 */
public class ProductDetails {

    private static final String FIELD_PRODUCT_ID = "productId";
    private static final String FIELD_PRICE = "price";
    private static final String FIELD_TITLE = "title";

    @SerializedName(FIELD_PRODUCT_ID)
    private String mProductId;

    @SerializedName(FIELD_PRICE)
    private String mPrice;

    @SerializedName(FIELD_TITLE)
    private String mTitle;

    /**
     * @return The productId
     */
    public String getProductId() {
        return mProductId;
    }

    /**
     * @return The price, formatted with its currency
     */
    public String getPrice() {
        return mPrice;
    }

    @Override
    public String toString() {
        return "productId = " + mProductId +
                ", price = " + mPrice +
                ", title = " + mTitle;
    }
}
