package pl.tellezo.android.utils.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionUtils {

    /**
     * Checks if network is available.
     * 
     * @param context
     *            Context of the application
     * @return {@code true} if any network is available
     */
    public static boolean isNetworkAvaible(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, which counts as no
        // network.
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null) {
            return false;
        }
        return info.isConnected();
    }

    /**
     * Checks if network is in roaming state.
     * 
     * @param context
     *            Context of the application
     * @return {@code true} if the active network is in roaming
     */
    public static boolean isUsingRoaming(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network counts as not roaming.
        if (info == null) {
            return false;
        }
        return info.isRoaming();
    }
}
