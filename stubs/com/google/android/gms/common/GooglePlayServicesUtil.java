/* Stand-in for Google Play services' GooglePlayServicesUtil: the stand-in services are always there; errors get a plain dialog. */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        // Always reports success here, whereas the real method checks the services installed on
        // the device.
        return ConnectionResult.SUCCESS;
    }

    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setTitle("Google Play services")
                .setMessage("Google Play services error (code " + errorCode + ").")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    public static boolean showErrorDialogFragment(int errorCode, Activity activity, int requestCode) {
        if (errorCode == ConnectionResult.SUCCESS) {
            return false;
        }
        getErrorDialog(errorCode, activity, requestCode).show();
        return true;
    }
}
