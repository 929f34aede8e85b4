/*
 * On each network broadcast it receives, asks the weather service for an immediate update, but
 * only if a connected network exists and weather checking is on.
 */
package co.caldevo.library.mobile.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import co.caldevo.library.mobile.SmartWatchMobileApplication;
import co.caldevo.library.mobile.weather.WeatherCheckingService;

/**
 * Updates the weather when the network returns and weather updates are on.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        final NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when there is no network. The preference is read through
        // the phone application instance, so the running application must be
        // SmartWatchMobileApplication.
        if (network != null && network.isConnected() && SmartWatchMobileApplication.getInstance().getPreferences().isWeatherCheckingOn()) {
            context.startService(WeatherCheckingService.createUpdateNowIntent(context));
        }
    }
}
