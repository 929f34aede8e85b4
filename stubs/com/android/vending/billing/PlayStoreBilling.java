/*
 * Stand-in for the Play Store's in-app billing service: it answers unpaid. It lists no products and no purchases unless a
 * test's own call adds them; a buy intent opens the purchase screen, which is not rebuilt, so a purchase only happens when
 * the test that plays that screen returns one.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class PlayStoreBilling extends IInAppBillingService.Stub {

    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final int RESULT_OK = 0;
    private static final int RESULT_ITEM_UNAVAILABLE = 4;

    private final Context mContext;
    private final Map<String, String> mProducts = new LinkedHashMap<>();
    private final ArrayList<String> mPurchases = new ArrayList<>();

    public PlayStoreBilling(Context context) {
        mContext = context;
    }

    /** Lists a product, for a test only. */
    public void addProduct(String sku, String price, String title) {
        mProducts.put(sku, "{\"productId\":\"" + sku + "\",\"type\":\"inapp\",\"price\":\"" + price + "\",\"title\":\"" + title + "\"}");
    }

    /** Records a purchase of a listed product, for a test only. */
    public void addPurchase(String sku) {
        mPurchases.add(sku);
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        final ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if (mProducts.containsKey(sku)) {
                details.add(mProducts.get(sku));
            }
        }
        final Bundle result = response(RESULT_OK);
        result.putStringArrayList("DETAILS_LIST", details);
        return result;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        if (!mProducts.containsKey(sku)) {
            return response(RESULT_ITEM_UNAVAILABLE);
        }
        final Intent purchaseScreen = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku);
        final Bundle result = response(RESULT_OK);
        result.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, purchaseScreen, PendingIntent.FLAG_IMMUTABLE));
        return result;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        final Bundle result = response(RESULT_OK);
        result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(mPurchases));
        return result;
    }

    private static Bundle response(int code) {
        final Bundle bundle = new Bundle();
        bundle.putInt(RESPONSE_CODE, code);
        return bundle;
    }
}
