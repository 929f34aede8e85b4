package de.telvaro.smartwatch.mobile.app.ui.activities;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import co.caldevo.library.mobile.billing.ProductDetails;
import co.caldevo.library.mobile.ui.SimplePagerAdapter;
import co.caldevo.library.mobile.ui.activities.SmartWatchActivity;
import co.caldevo.odyssey.watch.face.R;

import de.telvaro.smartwatch.mobile.app.ui.fragments.SettingsFragment;
import de.telvaro.smartwatch.mobile.app.ui.fragments.WatchFaceFragment;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * The main activity for the smart watch application.
 */
@SuppressWarnings("unused")
public class MainActivity extends SmartWatchActivity {

    /**
     * A list of available IAB items. This feature is not used here.
     */
    private final ArrayList<String> mInAppProducts = new ArrayList<>();

    // Settings fragment and watch face fragment objects
    private SettingsFragment mSettingsFragment;
    private WatchFaceFragment mWatchfaceFragment;

    private ViewPager mViewPager;

    private boolean mIsBuyShown = false;
    private boolean mIsBought = false;
    private String mBuyPrice = null;
    private String mItemSku = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Initialize fragments
        mSettingsFragment = new SettingsFragment();
        mWatchfaceFragment = new WatchFaceFragment();

        // Initialize pager adapter with all available main fragments.
        SimplePagerAdapter pagerAdapter = new SimplePagerAdapter(getFragmentManager());
        pagerAdapter.setFragments(mWatchfaceFragment, mSettingsFragment);

        // Assign adapter to the view pager instance.
        mViewPager = (ViewPager) findViewById(R.id.activity_main_view_pager);
        mViewPager.setAdapter(pagerAdapter);

        // Set listener for tab selection for swiping.
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                getActionBar().setSelectedNavigationItem(position);
            }
        });

        // Create action bar using the tab layout.
        ActionBar actionBar = getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        // Add tabs for all fragments.
        actionBar.addTab(actionBar.newTab().setText("Watchface").setTabListener(mTabListener));
        actionBar.addTab(actionBar.newTab().setText("Settings").setTabListener(mTabListener));

        // Pass the current purchase state to the settings fragment.
        mSettingsFragment.updateBuyData(mIsBuyShown, mIsBought, mBuyPrice, mItemSku);

        // Establish a connection to the in app billing instance.
        requestInAppBilling();
    }

    /**
     * Called when the list of products is available.
     *
     * @param products List of products.
     * @param boughtProductIds List of IDs for products which are bought.
     */
    @Override
    protected void onProductsLoaded(ArrayList<ProductDetails> products, HashSet<String> boughtProductIds) {
        super.onProductsLoaded(products, boughtProductIds);

        if (products.isEmpty()) {
            mIsBuyShown = false;
            mIsBought = false;
            mBuyPrice = null;
            mItemSku = null;
            if (mSettingsFragment != null) {
                mSettingsFragment.updateBuyData(mIsBuyShown, mIsBought, mBuyPrice, mItemSku);
            }
        } else {

            // Only the first product is used.
            ProductDetails product = products.get(0);
            boolean isBought = boughtProductIds.contains(product.getProductId());
            mIsBuyShown = !isBought;
            mIsBought = isBought;
            mBuyPrice = product.getPrice();
            mItemSku = product.getProductId();
            if (mSettingsFragment != null) {
                mSettingsFragment.updateBuyData(mIsBuyShown, mIsBought, mBuyPrice, mItemSku);
            }
        }
    }

    /**
     * @return API-Key for flurry.
     */
    @Override
    protected String getFlurryKey() {
        return "YOUR_FLURRY_API_KEY";
    }

    /**
     * Pager listener for tab switching
     */
    private ActionBar.TabListener mTabListener = new ActionBar.TabListener() {

        @Override
        public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
        }

        @Override
        public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
            mViewPager.setCurrentItem(tab.getPosition());
        }

        @Override
        public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
        }
    };
}
