/*
 * Walks the tabs one by one: each is selected, the main looper is advanced a second so the pager
 * and page settle, the tab's contents are printed and the decor view is saved as a PNG. No @Config
 * is given, so Robolectric's default configuration applies.
 */
package de.telvaro.smartwatch.mobile.app.ui.activities;

import android.app.ActionBar;
import android.graphics.Bitmap;
import android.preference.Preference;
import android.preference.PreferenceCategory;

import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the companion app as the Wear app does, prints what each tab shows and writes a PNG of each tab to
 * target/companion-watchface.png and target/companion-settings.png. Run it with the README's command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityStart {

    @Test
    public void start() throws IOException {
        final MainActivity activity = CompanionApp.start("watch").get();
        final ActionBar actionBar = activity.getActionBar();
        for (int tab = 0; tab < actionBar.getTabCount(); tab++) {
            actionBar.selectTab(actionBar.getTabAt(tab));
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            System.out.println("Tab " + actionBar.getTabAt(tab).getText() + ":");
            // Tab 1 is the settings page; categories are indented two spaces and their entries
            // four, and each title is followed by " - " and its summary when one is set.
            if (tab == 1) {
                for (Preference preference : CompanionApp.preferences(activity)) {
                    final String indent = preference instanceof PreferenceCategory ? "  " : "    ";
                    System.out.println(indent + preference.getTitle() + (preference.getSummary() == null ? "" : " - " + preference.getSummary()));
                }
            } else {
                System.out.println("  Watch preview, Rate us, More faces");
            }
            // The file name comes from the tab text in lower case, so "Settings" gives
            // target/companion-settings.png; the target directory must already exist.
            final String file = "target/companion-" + actionBar.getTabAt(tab).getText().toString().toLowerCase() + ".png";
            try (FileOutputStream out = new FileOutputStream(file)) {
                CompanionApp.screenshot(activity.getWindow().getDecorView()).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("  written to " + file);
        }
    }
}
