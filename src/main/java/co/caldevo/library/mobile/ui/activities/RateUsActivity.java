/*
 * Opens this app's store listing so the user can rate it, then closes itself. If the keyguard is
 * up, it waits for the user-present broadcast before opening the listing; otherwise it opens the
 * listing at once.
 */
package co.caldevo.library.mobile.ui.activities;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;

public class RateUsActivity extends Activity {

    ///////////////////////////////
    // Activity lifecycle methods
    ///////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        if (km.inKeyguardRestrictedInputMode()) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_USER_PRESENT);
            // handleUserPresent acts only on a non-null intent, so when registering returns no
            // broadcast, the listing waits for the receiver to fire.
            handleUserPresent(registerReceiver(mUserPresentReceiver, filter));
        } else {
            openMarket();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mUserPresentReceiver);
    }

    /**
     * Any IllegalArgumentException from registration is swallowed, and null is returned in that
     * case.
     */
    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        Intent result = null;
        try {
            result = super.registerReceiver(receiver, filter);
        } catch (IllegalArgumentException e) {
        }
        return result;
    }

    /**
     * onDestroy unregisters even on the unlocked path, where the receiver was never registered;
     * the IllegalArgumentException thrown for an unknown receiver is swallowed here.
     */
    @Override
    public void unregisterReceiver(BroadcastReceiver receiver) {
        try {
            super.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
        }
    }

    /////////
    // Fields
    /////////

    private final BroadcastReceiver mUserPresentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleUserPresent(intent);
        }
    };

    //////////////////////////////
    // Internal method for Activity
    //////////////////////////////

    private void handleUserPresent(Intent intent) {
        if (intent != null) {
            openMarket();
        }
    }

    /**
     * Builds a market: URI from this package's id; if no app can handle it, the exception is
     * ignored and the activity still finishes.
     */
    private void openMarket() {
        String packageName = getApplicationContext().getPackageName();
        try {
            startActivity(new Intent()
                            .setAction(Intent.ACTION_VIEW)
                            .setData(Uri.parse("market://details?id=" + packageName))
            );
        } catch (ActivityNotFoundException e) {
        }
        finish();
    }

}
