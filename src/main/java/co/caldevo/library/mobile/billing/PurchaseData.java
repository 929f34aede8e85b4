/*
 * Holds one purchase that Gson parses from billing's purchase JSON; only the product id has a
 * getter, and toString prints all three fields.
 */
package co.caldevo.library.mobile.billing;

import com.google.gson.annotations.SerializedName;

/**
 * A purchase as in-app billing describes it (the JSON of INAPP_PURCHASE_DATA).
 */
public class PurchaseData {

    private static final String FIELD_ORDER_ID = "orderId";
    private static final String FIELD_PRODUCT_ID = "productId";
    private static final String FIELD_PURCHASE_TIME = "purchaseTime";

    @SerializedName(FIELD_ORDER_ID)
    private String mOrderId;

    @SerializedName(FIELD_PRODUCT_ID)
    private String mProductId;

    /**
     * Kept as the JSON's number. A purchase JSON without this key leaves it at 0, just as a
     * missing string key leaves its field null.
     */
    @SerializedName(FIELD_PURCHASE_TIME)
    private long mPurchaseTime;

    /**
     * @return The productId
     */
    public String getProductId() {
        return mProductId;
    }

    @Override
    public String toString() {
        return "orderId = " + mOrderId +
                ", productId = " + mProductId +
                ", purchaseTime = " + mPurchaseTime;
    }
}
