/*
 * Tests the phone activity's in-app billing flow and the two small activities that open the store
 * page and share the store link. Billing runs against a fake billing service that the test binds
 * in place of the store app's. This lets products, a purchase result and an error response go
 * through the real activity callbacks. ProductsActivity records what onProductsLoaded receives, so
 * the tests can check it once the main looper has run. The rate-us tests cover the normal path, a
 * device with no app to open the link, and a locked screen that delays the launch until the user
 * unlocks.
 */
package co.caldevo.library.mobile.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import co.caldevo.library.SmartWatchTestCase;
import co.caldevo.library.mobile.billing.ProductDetails;

import com.android.vending.billing.PlayStoreBilling;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SmartWatchActivityTest extends SmartWatchTestCase {

    /**
     * Product id that ProductsActivity lists and the fake billing service offers; the two must
     * match for the product to load.
     */
    private static final String SKU = "odyssey_gold";

    /** An app that lists one product and asks for billing in onCreate. */
    public static class ProductsActivity extends SmartWatchActivity {
        ArrayList<ProductDetails> products;
        HashSet<String> bought;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestInAppBilling();
        }

        @Override
        protected ArrayList<String> getAvailableInAppProducts() {
            return new ArrayList<>(Collections.singletonList(SKU));
        }

        @Override
        protected void onProductsLoaded(ArrayList<ProductDetails> products, HashSet<String> boughtProducts) {
            super.onProductsLoaded(products, boughtProducts);
            this.products = products;
            // Kept as a copy, so the assertions read the set as it was delivered here.
            this.bought = new HashSet<>(boughtProducts);
        }

        @Override
        protected String getFlurryKey() {
            return "key";
        }
    }

    /**
     * Binds the given fake to the billing bind intent and builds the activity through onCreate,
     * which asks for billing. It then idles the main looper so the service connection and the
     * product load are handled before returning.
     */
    private static ProductsActivity startWithBilling(PlayStoreBilling billing) {
        final Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "InAppBillingService"), billing);
        final ProductsActivity activity = Robolectric.setupActivity(ProductsActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void productsLoadUnpaidAndAPurchaseMarksOneBought() {
        final PlayStoreBilling billing = new PlayStoreBilling(RuntimeEnvironment.getApplication());
        billing.addProduct(SKU, "$0.99", "Gold");
        final ProductsActivity activity = startWithBilling(billing);

        assertEquals(SKU, activity.products.get(0).getProductId());
        assertEquals("$0.99", activity.products.get(0).getPrice());
        assertTrue(activity.bought.isEmpty());

        activity.buyItem(SKU);
        // buyItem starts an intent sender, and the activity matches its request code in
        // onActivityResult, so the result below is sent with the same code.
        final int requestCode = shadowOf(activity).getLastIntentSenderRequest().requestCode;
        // Response code 0, with purchase data naming the SKU, counts as a successful purchase and
        // adds the SKU to the bought set.
        shadowOf(activity).callOnActivityResult(requestCode, Activity.RESULT_OK, new Intent()
                .putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"orderId\":\"1\",\"productId\":\"" + SKU + "\",\"purchaseTime\":1}"));

        assertEquals(Collections.singleton(SKU), activity.bought);
    }

    @Test
    public void billingErrorsShowReadableMessages() {
        final PlayStoreBilling billing = new PlayStoreBilling(RuntimeEnvironment.getApplication());
        billing.addProduct(SKU, "$0.99", "Gold");
        final ProductsActivity activity = startWithBilling(billing);
        activity.buyItem(SKU);

        // Response code 7 carries no purchase data; the activity turns it into the dialog text
        // checked below.
        shadowOf(activity).callOnActivityResult(shadowOf(activity).getLastIntentSenderRequest().requestCode, Activity.RESULT_OK,
                new Intent().putExtra("RESPONSE_CODE", 7));
        // Runs pending main-looper work before the latest dialog is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("The product is already owned", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
    }

    @Test
    public void rateUsOpensTheMarketAndFinishes() {
        final RateUsActivity activity = Robolectric.setupActivity(RateUsActivity.class);

        // The activity opens the store page through a market URI and finishes itself straight
        // away.
        assertEquals(Uri.parse("market://details?id=co.caldevo.odyssey.watch.face"), shadowOf(activity).getNextStartedActivity().getData());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rateUsWithoutAStoreAppFinishes() {
        // With activity checking on, starting an activity that nothing resolves throws, which
        // stands for a device with no store app; the activity must still finish.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        final RateUsActivity activity = Robolectric.setupActivity(RateUsActivity.class);

        assertTrue(activity.isFinishing());
    }

    @Test
    public void rateUsBehindTheKeyguardWaitsForTheUserToUnlock() {
        final Context app = RuntimeEnvironment.getApplication();
        // Restricted input mode makes the keyguard look locked, so the activity holds back the
        // store launch.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
        final RateUsActivity activity = Robolectric.setupActivity(RateUsActivity.class);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // Once the looper runs, the user-present broadcast lets the activity open the store page
        // and finish.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("market", shadowOf(activity).getNextStartedActivity().getData().getScheme());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareSharesTheStoreLinkAndFinishes() {
        final ShareActivity activity = Robolectric.setupActivity(ShareActivity.class);

        final Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The started intent is a chooser, and the send intent sits in its EXTRA_INTENT extra.
        final Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=co.caldevo.odyssey.watch.face"));
        assertTrue(activity.isFinishing());
    }
}
