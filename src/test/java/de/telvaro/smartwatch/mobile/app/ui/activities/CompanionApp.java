/*
 * Helpers that start MainActivity under Robolectric and reach into it: page sorts the activity's
 * fragments into the two pager slots, preferences and preference walk the settings tree, and
 * screenshot renders a laid-out view into a bitmap.
 */
package de.telvaro.smartwatch.mobile.app.ui.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the companion app as the Wear app does: MainActivity with the watch's peer id.
 */
public final class CompanionApp {

    public static final String PEER_ID_EXTRA = "android.support.wearable.watchface.extra.PEER_ID";

    private CompanionApp() {
    }

    public static ActivityController<MainActivity> start(String peerId) {
        final Intent intent = new Intent(Intent.ACTION_MAIN).putExtra(PEER_ID_EXTRA, peerId);
        // setup() takes the activity through create, start and resume and makes it visible; idling
        // then runs the work posted meanwhile.
        final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** The fragment on a page of the pager, as the adapter added it. */
    public static Fragment page(MainActivity activity, int position) {
        // The preference fragment goes to slot 1 and any other fragment to slot 0; with several of
        // one kind the last wins, a missing page gives null, and a position above 1 throws
        // ArrayIndexOutOfBoundsException.
        final Fragment[] fragments = new Fragment[2];
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            fragments[fragment instanceof PreferenceFragment ? 1 : 0] = fragment;
        }
        return fragments[position];
    }

    /** Every preference of the settings tab, depth first. */
    public static List<Preference> preferences(MainActivity activity) {
        final List<Preference> result = new ArrayList<>();
        collect(((PreferenceFragment) page(activity, 1)).getPreferenceScreen(), result);
        return result;
    }

    /**
     * Pre-order: each group is added before its children, so a category comes before its entries.
     */
    private static void collect(PreferenceGroup group, List<Preference> result) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            final Preference preference = group.getPreference(i);
            result.add(preference);
            if (preference instanceof PreferenceGroup) {
                collect((PreferenceGroup) preference, result);
            }
        }
    }

    public static Preference preference(MainActivity activity, String title) {
        for (Preference preference : preferences(activity)) {
            // contentEquals compares the CharSequence title by its characters; the first match
            // wins, and no match fails the test.
            if (title.contentEquals(preference.getTitle())) {
                return preference;
            }
        }
        throw new AssertionError("No preference " + title);
    }

    /** Draws a view as it is laid out on the screen. */
    public static Bitmap screenshot(View view) {
        // Width and height are raised to at least 1, since createBitmap rejects a zero size; a
        // view that has not been laid out gives a 1x1 bitmap.
        final Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
