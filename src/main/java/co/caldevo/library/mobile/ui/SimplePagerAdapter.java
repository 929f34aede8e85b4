/*
 * Pager adapter over a list of framework fragments that setFragments replaces as a whole. Every
 * instantiateItem and destroyItem adds a step to one pending transaction, which transaction()
 * opens lazily. finishUpdate commits that transaction and runs it at once, so the pages' views
 * exist before the pager matches them to objects.
 */
package co.caldevo.library.mobile.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Pages of framework fragments for the support library's ViewPager, which has no adapter for them.
 */
public class SimplePagerAdapter extends PagerAdapter {

    private final FragmentManager mFragmentManager;
    private final List<Fragment> mFragments = new ArrayList<>();
    /**
     * Null between updates; only transaction() opens it and only finishUpdate closes it.
     */
    private FragmentTransaction mCurrentTransaction;

    public SimplePagerAdapter(FragmentManager fragmentManager) {
        mFragmentManager = fragmentManager;
    }

    public void setFragments(Fragment... fragments) {
        mFragments.clear();
        mFragments.addAll(Arrays.asList(fragments));
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final Fragment fragment = mFragments.get(position);
        // A page shown before was detached, not removed, so it is still added and only needs
        // reattaching; a new fragment goes into the container.
        if (fragment.isAdded()) {
            transaction().attach(fragment);
        } else {
            transaction().add(container.getId(), fragment);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Detaching keeps the fragment and its state in the manager, so a later instantiateItem
        // takes the attach branch.
        transaction().detach((Fragment) object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mCurrentTransaction != null) {
            mCurrentTransaction.commitAllowingStateLoss();
            mCurrentTransaction = null;
            // Without this the transaction would run later, and isViewFromObject would still find
            // getView() null.
            mFragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    private FragmentTransaction transaction() {
        if (mCurrentTransaction == null) {
            mCurrentTransaction = mFragmentManager.beginTransaction();
        }
        return mCurrentTransaction;
    }
}
