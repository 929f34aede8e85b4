/*
 * Base activity that checks at creation that the app's manifest declares the library's application
 * class, services and activities. It connects a GoogleApiClient for the Wearable API between
 * onStart and onStop and can also bind to the Google Play in-app billing service. Subclasses
 * supply the Flurry key and the SKU list, and they receive product data through onProductsLoaded.
 * Billing must be requested inside onCreate; once bound, the service connection queries product
 * details and purchases and posts the results through mHandler. Connection failures go to a Play
 * Services resolution activity or an error dialog, and mResolvingError keeps at most one of these
 * open at a time.
 */
package co.caldevo.library.mobile.ui.activities;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import co.caldevo.library.mobile.SmartWatchMobileApplication;
import co.caldevo.library.mobile.billing.BillingResponseException;
import co.caldevo.library.mobile.billing.ProductDetails;
import co.caldevo.library.mobile.billing.PurchaseData;
import co.caldevo.library.mobile.receivers.NetworkStateReceiver;
import co.caldevo.library.mobile.services.BatteryLevelService;
import co.caldevo.library.mobile.weather.WeatherCheckingService;

import com.android.vending.billing.IInAppBillingService;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.Wearable;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import pl.tellezo.android.utils.app.BaseActivity;

public abstract class SmartWatchActivity extends BaseActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, ResultCallback<DataApi.DataItemResult> {

    ///////////
    // Static
    ///////////

    private final static String TAG = SmartWatchActivity.class.getSimpleName();
    private static final String TAG_BILLING = "Billing";
    /**
     * Every billing call below passes this API version.
     */
    private static final int BILLING_API_VERSION = 3;

    /**
     * Keys read from, or written into, the bundles exchanged with the billing service.
     */
    private static final String BILLING_RESPONSE_CODE = "RESPONSE_CODE";
    private static final String BILLING_DETAILS_LIST = "DETAILS_LIST";
    private static final String BILLING_ITEM_ID_LIST = "ITEM_ID_LIST";
    private static final String BILLING_INAPP_PURCHASE_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
    private static final String BILLING_BUY_INTENT = "BUY_INTENT";
    private static final String BILLING_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    private static final String BILLING_TYPE_INAPP = "inapp";

    /**
     * Argument key under which the Play Services error code is passed to ErrorDialogFragment.
     */
    private static final String DIALOG_ERROR = "dialog_error";
    /**
     * Request codes that let onActivityResult tell a resolution result from a purchase result.
     */
    private static final int REQUEST_RESOLVE_ERROR = 1001;
    private static final int REQUEST_BUY_PRODUCT = 1002;

    /////////
    // Fields
    //////////

    private final Gson mGson = new Gson();
    /**
     * Created when the activity is instantiated, so runnables posted to it run in a later message
     * on that thread's looper.
     */
    private final Handler mHandler = new Handler();
    /**
     * True while a resolution activity or error dialog is open; onStart and onConnectionFailed
     * start no new attempt while it is set.
     */
    private boolean mResolvingError = false;
    /**
     * The product list is replaced after billing loads, while the bought set only grows as ids are
     * added.
     */
    private ArrayList<ProductDetails> mAvailableProducts;
    private HashSet<String> mBoughtProducts;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Null until the billing service binds and again after it disconnects; buyItem and both load
     * methods need it bound.
     */
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    /**
     * True only during onCreate and up to the message after it; requestInAppBilling checks it.
     */
    private boolean mIsInOnCreate;

    /**
     * Shows the Play Services error dialog for the code stored in its arguments and reports its
     * dismissal back to the activity. Keeps a public no-argument constructor so the framework can
     * recreate it.
     */
    public static class ErrorDialogFragment extends DialogFragment {
        public ErrorDialogFragment() {
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            int errorCode = this.getArguments().getInt(DIALOG_ERROR);
            return GooglePlayServicesUtil.getErrorDialog(errorCode, this.getActivity(), REQUEST_RESOLVE_ERROR);
        }

        /**
         * Assumes the host activity is a SmartWatchActivity; clearing its flag lets a later
         * failure start a new resolution.
         */
        @Override
        public void onDismiss(DialogInterface dialog) {
            ((SmartWatchActivity) getActivity()).onDialogDismissed();
        }
    }

    //////////////////////////////////
    // Creation and lifecycle methods
    //////////////////////////////////

    public SmartWatchActivity() {
        mAvailableProducts = new ArrayList<>();
        mBoughtProducts = new HashSet<>();
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.i(TAG_BILLING, "Service disconnected");
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.i(TAG_BILLING, "Service connected");
                // Wraps the binder in the billing interface before either query below uses
                // mService.
                mService = IInAppBillingService.Stub.asInterface(service);
                try {
                    // Product details are queried first; if the list is empty, purchases are never
                    // loaded and onProductsLoaded is not called.
                    final ArrayList<ProductDetails> loadedAvailableProducts = loadAvailableProducts();
                    if (!loadedAvailableProducts.isEmpty()) {
                        final ArrayList<String> loadedBoughtProducts = loadBoughtProducts();
                        // Results are applied and reported from a posted runnable, so subclasses
                        // get them in a later message, not inside this callback.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mAvailableProducts = loadedAvailableProducts;
                                // Adds to the existing set instead of replacing it, so ids already
                                // recorded by onActivityResult stay.
                                mBoughtProducts.addAll(loadedBoughtProducts);
                                SmartWatchActivity.this.onProductsLoaded(mAvailableProducts, mBoughtProducts);
                            }
                        });
                    }
                } catch (RemoteException e) {
                    Log.w(TAG_BILLING, e);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showRemoteExceptionError();
                        }
                    });
                } catch (final BillingResponseException e) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showIncorrectBillingResponseError(e.getResponseCode());
                        }
                    });
                }
            }
        };
        mIsInOnCreate = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each check throws IllegalStateException when its entry is absent, so a misconfigured app
        // fails on its first launch.
        assertApplicationRegistered();
        assertWeatherServiceRegistered();
        assertDataLayerListenerServiceRegistered();
        assertRateUsActivityRegistered();
        assertShareActivityRegistered();
        assertFacebookIdSet();
        assertFacebookMetadataIsSet();
        assertBatteryServiceRegistered();
        // Opens the window in which requestInAppBilling may be called. The posted runnable closes
        // it after this message finishes, so a subclass must call requestInAppBilling from its own
        // onCreate after calling super.
        mIsInOnCreate = true;
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Wearable.API)
                .build();
        WeatherCheckingService.setupAlarmIfNeeded(this);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mIsInOnCreate = false;
            }
        });
    }

    protected void startWeatherUpdates() {
        WeatherCheckingService.startUpdates(this);
    }

    protected void stopWeatherUpdates() {
        WeatherCheckingService.stopUpdates(this);
    }

    /**
     * Accepts SmartWatchMobileApplication or any subclass of it as the manifest's application
     * class.
     */
    private void assertApplicationRegistered() {
        if (!(getApplication() instanceof SmartWatchMobileApplication)) {
            throw new IllegalStateException("SmartWatchApplication from SmartWatchMobileLibrary is not registered in application manifest.");
        }
    }

    private void assertFacebookIdSet() {
    }

    /**
     * Returns quietly if the package cannot be found; otherwise the app's meta-data must hold a
     * string under com.facebook.sdk.ApplicationId.
     */
    private void assertFacebookMetadataIsSet() {
        ApplicationInfo ai;
        try {
            PackageManager packageManager = getPackageManager();
            ai = packageManager.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }

        if (ai == null ||
                ai.metaData == null ||
                ai.metaData.getString("com.facebook.sdk.ApplicationId") == null) {
            throw new IllegalStateException("Metadata with Facebook id is not set.");
        }
    }

    private void assertNetworkReceiverRegistered() {
        PackageManager pm = getPackageManager();
        final String packageName = getPackageName();
        List<ResolveInfo> infos = pm.queryBroadcastReceivers(new Intent(ConnectivityManager.CONNECTIVITY_ACTION), 0);
        for (ResolveInfo thisInfo : infos) {
            if (thisInfo.activityInfo != null && packageName.equalsIgnoreCase(thisInfo.activityInfo.packageName)) {
                try {
                    Class networkStateReceiverClass = NetworkStateReceiver.class;
                    ClassLoader classLoader = getClass().getClassLoader();
                    Class<?> broadcastReceiverClass = Class.forName(
                            thisInfo.activityInfo.name,
                            false,
                            classLoader);
                    if (networkStateReceiverClass.isAssignableFrom(broadcastReceiverClass)) {
                        return;
                    }
                } catch (ClassNotFoundException e) {
                    Log.w(TAG, e);
                }
            }
        }
        throw new IllegalStateException("NetworkStateReceiver from SmartWatchMobileLibrary is not registered in application manifest.");
    }

    private void assertWeatherServiceRegistered() {
        PackageManager pm = getPackageManager();
        // Resolves an explicit intent for the service class; an empty result means the manifest
        // has no entry for it.
        List<ResolveInfo> resolveInfos = pm.queryIntentServices(new Intent(this, WeatherCheckingService.class), 0);
        if (resolveInfos.isEmpty()) {
            throw new IllegalStateException("WeatherCheckingService from SmartWatchMobileLibrary is not registered in application manifest.");
        }
    }

    private void assertBatteryServiceRegistered() {
        PackageManager pm = getPackageManager();
        List<ResolveInfo> resolveInfos = pm.queryIntentServices(new Intent(this, BatteryLevelService.class), 0);
        if (resolveInfos.isEmpty()) {
            throw new IllegalStateException("BatteryLevelService from SmartWatchMobileLibrary is not registered in application manifest.");
        }
    }

    private void assertDataLayerListenerServiceRegistered() {
        PackageManager pm = getPackageManager();
        // Matches any installed service that handles the Wearable listener action, in any package.
        List<ResolveInfo> resolveInfos = pm.queryIntentServices(new Intent("com.google.android.gms.wearable.BIND_LISTENER"), 0);
        if (resolveInfos.isEmpty()) {
            throw new IllegalStateException("DataLayerListenerService from SmartWatchMobileLibrary is not registered in application manifest.");
        }
    }

    private void assertRateUsActivityRegistered() {
        PackageManager pm = getPackageManager();
        // Resolves an explicit intent for the activity class; an empty result means the manifest
        // does not declare it.
        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(new Intent(this, RateUsActivity.class), 0);
        if (resolveInfos.isEmpty()) {
            throw new IllegalStateException("RateUsActivity from SmartWatchMobileLibrary is not registered in application manifest.");
        }
    }

    private void assertShareActivityRegistered() {
        PackageManager pm = getPackageManager();
        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(new Intent(this, ShareActivity.class), 0);
        if (resolveInfos.isEmpty()) {
            throw new IllegalStateException("ShareActivity from SmartWatchMobileLibrary is not registered in application manifest.");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // If Play Services is missing or out of date, the framework shows its own dialog and no
        // connection is made. While a resolution is open, connecting is also skipped and left to
        // onActivityResult.
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (GooglePlayServicesUtil.showErrorDialogFragment(status, this, 0)) {
            // Nothing to do here
        } else if (mResolvingError) {
            // Already working on resolving error
        } else {
            mGoogleApiClient.connect();
        }

        // Location reporting is turned off before the session starts.
        FlurryAgent.setReportLocation(false);
        FlurryAgent.onStartSession(this, getFlurryKey());
    }

    protected abstract String getFlurryKey();

    @Override
    protected void onStop() {
        FlurryAgent.onEndSession(this);
        // Pairs with the connect in onStart, so the client is connected only while the activity is
        // started.
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinds only while the service is connected, because mService is null both before
        // binding completes and after a disconnect.
        if (mService != null) {
            unbindService(mServiceConn);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For a resolution result, clear the flag, and reconnect only if the user fixed the
        // problem and no connection is already connected or pending.
        if (requestCode == REQUEST_RESOLVE_ERROR) {
            mResolvingError = false;
            if (resultCode == RESULT_OK) {
                // Make sure the app is not already connected or attempting to connect
                if (!mGoogleApiClient.isConnecting() &&
                        !mGoogleApiClient.isConnected()) {
                    mGoogleApiClient.connect();
                }
            }
        } else if (requestCode == REQUEST_BUY_PRODUCT && resultCode == RESULT_OK) {
            int responseCode = data.getIntExtra(BILLING_RESPONSE_CODE, 0);
            if (responseCode == 0) {
                String purchaseDataJson = data.getStringExtra(BILLING_INAPP_PURCHASE_DATA);
                // The purchase extra is JSON that Gson maps onto PurchaseData to get the product
                // id.
                PurchaseData purchaseData = mGson.fromJson(purchaseDataJson, PurchaseData.class);
                mBoughtProducts.add(purchaseData.getProductId());
                onProductsLoaded(mAvailableProducts, mBoughtProducts);
            } else {
                showIncorrectBillingResponseError(responseCode);
            }
        }
    }

    /**
     * Subclasses override this to list their SKUs; null or an empty list skips the product-details
     * query entirely.
     */
    protected ArrayList<String> getAvailableInAppProducts() {
        return null;
    }

    private void showIncorrectBillingResponseError(int errorCode) {
        showErrorDialog(BillingResponseException.getReadableResponseMessage(errorCode));
    }

    private void showRemoteExceptionError() {
        showErrorDialog("Couldn't communicate with Google Play");
    }

    private void showSendIntentError() {
        showErrorDialog("Couldn't send message Google Play");
    }

    /**
     * Hook that receives the available product details and the set of owned product ids; by
     * default it only logs.
     */
    protected void onProductsLoaded(ArrayList<ProductDetails> products, HashSet<String> boughtProducts) {
        Log.i(TAG_BILLING, "Products loaded");
    }

    private ArrayList<ProductDetails> loadAvailableProducts() throws RemoteException, BillingResponseException {
        ArrayList<ProductDetails> products = new ArrayList<>();
        ArrayList<String> skuList = getAvailableInAppProducts();
        if (skuList != null && !skuList.isEmpty()) {
            Bundle querySkus = new Bundle();
            querySkus.putStringArrayList(BILLING_ITEM_ID_LIST, skuList);
            // Queries details for the listed SKUs. A nonzero response code becomes a
            // BillingResponseException, which the service connection turns into an error dialog.
            Bundle skuDetails = mService.getSkuDetails(BILLING_API_VERSION, getPackageName(), BILLING_TYPE_INAPP, querySkus);
            int response = skuDetails.getInt(BILLING_RESPONSE_CODE);
            if (response == 0) {
                ArrayList<String> responseList = skuDetails.getStringArrayList(BILLING_DETAILS_LIST);
                // Each entry in the details list is a JSON string parsed into one ProductDetails.
                for (String thisResponse : responseList) {
                    products.add(mGson.fromJson(thisResponse, ProductDetails.class));
                }
            } else {
                throw new BillingResponseException(response);
            }
        }
        return products;
    }

    private void assertInOnCreate() {
        if (!mIsInOnCreate) {
            throw new IllegalStateException("Method should be called inside onCreate()");
        }
    }

    /**
     * Binds to the Play Store billing service so that onServiceConnected loads products, and
     * throws if called outside onCreate.
     */
    protected void requestInAppBilling() {
        assertInOnCreate();
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Pins the intent to the Play Store package, because binding with an implicit service
        // intent is rejected from Android 5.0 on.
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
    }

    /**
     * Gets a buy intent for the SKU from the billing service and launches it; the outcome comes
     * back to onActivityResult under REQUEST_BUY_PRODUCT. A null SKU throws before any call is
     * made.
     */
    public void buyItem(String sku) {
        if (sku == null) {
            throw new NullPointerException();
        }
        Bundle buyIntentBundle;
        try {
            buyIntentBundle = mService.getBuyIntent(BILLING_API_VERSION, getPackageName(), sku, BILLING_TYPE_INAPP, null);
            PendingIntent pendingIntent = buyIntentBundle.getParcelable(BILLING_BUY_INTENT);
            startIntentSenderForResult(pendingIntent.getIntentSender(),
                    REQUEST_BUY_PRODUCT, new Intent(), 0, 0, 0);
        } catch (RemoteException e) {
            Log.w(TAG_BILLING, e);
            showRemoteExceptionError();
        } catch (IntentSender.SendIntentException e) {
            Log.w(TAG_BILLING, e);
            showSendIntentError();
        }
    }

    private ArrayList<String> loadBoughtProducts() throws RemoteException, BillingResponseException {
        // Passing null as the continuation token requests the owned items from the start; a
        // nonzero response code becomes a BillingResponseException.
        Bundle ownedItems = mService.getPurchases(BILLING_API_VERSION, getPackageName(), BILLING_TYPE_INAPP, null);
        int response = ownedItems.getInt(BILLING_RESPONSE_CODE);
        if (response == 0) {
            return ownedItems.getStringArrayList(BILLING_INAPP_PURCHASE_ITEM_LIST);
        } else {
            throw new BillingResponseException(response);
        }
    }

    /**
     * Passes the error code to the fragment through its arguments, where onCreateDialog reads it
     * back.
     */
    private void showServicesErrorDialog(int errorCode) {
        SmartWatchActivity.ErrorDialogFragment dialogFragment = new SmartWatchActivity.ErrorDialogFragment();
        Bundle args = new Bundle();
        args.putInt(DIALOG_ERROR, errorCode);
        dialogFragment.setArguments(args);
        dialogFragment.show(getFragmentManager(), "errordialog");
    }

    /**
     * Called by ErrorDialogFragment when it is dismissed, so a later failure can start a new
     * resolution.
     */
    public void onDialogDismissed() {
        mResolvingError = false;
    }

    public GoogleApiClient getGoogleApiClient() {
        return mGoogleApiClient;
    }

    ////////////////////////////////////
    // GoogleApiClient.ConnectionCallbacks
    ////////////////////////////////////

    @Override
    public void onConnected(Bundle bundle) {
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    /**
     * Ignored while a resolution is open. With a resolution, the Play Services activity starts and
     * reports to onActivityResult, and if it cannot be sent the client reconnects. Without one, an
     * error dialog is shown, and the flag stays set until it is dismissed.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        if (!mResolvingError) {
            if (result.hasResolution()) {
                try {
                    mResolvingError = true;
                    result.startResolutionForResult(this, REQUEST_RESOLVE_ERROR);
                } catch (IntentSender.SendIntentException e) {
                    // There was an error with the resolution intent. Try again.
                    mGoogleApiClient.connect();
                }
            } else {
                showServicesErrorDialog(result.getErrorCode());
                mResolvingError = true;
            }
        }
    }

    ////////////////////////////
    // ResultCallback overrides
    ////////////////////////////


    @Override
    public void onResult(DataApi.DataItemResult result) {
        // Only failed data-item requests are reported, as a long toast; successful ones are
        // ignored.
        if (!result.getStatus().isSuccess()) {
            Toast.makeText(this, "Couldn't communicate with watch.", Toast.LENGTH_LONG).show();
        }
    }

}
