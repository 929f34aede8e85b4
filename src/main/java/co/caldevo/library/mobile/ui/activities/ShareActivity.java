/*
 * Activity with no screen of its own. On creation it opens the platform's share chooser with a
 * text link to this package's store page, built from getPackageName so each app shares its own
 * listing, and then finishes at once.
 */
package co.caldevo.library.mobile.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Shares the app's store link and finishes.
 */
public class ShareActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String packageName = getApplicationContext().getPackageName();
        final Intent share = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + packageName);
        startActivity(Intent.createChooser(share, "Share"));
        finish();
    }
}
