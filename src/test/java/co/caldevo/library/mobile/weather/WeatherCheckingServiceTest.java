/*
 * Tests the phone's weather update service against a local weather server that knows two cities,
 * for both supported providers. Each test points the provider URLs at that server, pairs the watch
 * node, sets a last known GPS location and runs one update to its end. A success fills the weather
 * store and sends one message to the watch; a failure leaves both untouched. Other tests cover the
 * hourly alarm that drives updates, waiting for the network, switching provider from its
 * preference, and keeping the temperature unit. The server is started before each test and closed
 * after it.
 */
package co.caldevo.library.mobile.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import co.caldevo.library.SmartWatchTestCase;
import co.caldevo.library.mobile.SmartWatchMobileApplication;
import co.caldevo.library.mobile.ui.preferences.WeatherProviderPreference;
import co.caldevo.library.model.SmartWatchConstants;
import co.caldevo.library.model.SmartWatchPreferences;
import co.caldevo.library.model.TemperatureFormat;
import co.caldevo.library.model.WeatherIcon;
import co.caldevo.library.model.WeatherStore;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import weatherserver.WeatherServer;

@RunWith(RobolectricTestRunner.class)
public class WeatherCheckingServiceTest extends SmartWatchTestCase {

    /**
     * A fixed instant in epoch milliseconds used as the observed sunrise; each sunset is set some
     * hours after it.
     */
    private static final long SUNRISE = 1765350000000L;

    private final SmartWatchMobileApplication mApp = (SmartWatchMobileApplication) RuntimeEnvironment.getApplication();
    private final SmartWatchPreferences mPreferences = mApp.getPreferences();
    private final WeatherStore mStore = mApp.getWeatherStore();
    private WeatherServer mServer;

    @Before
    public void startWeatherServer() throws Exception {
        mServer = WeatherServer.start();
        // Each observation gives a city, its coordinates, the temperature with its minimum and
        // maximum in Celsius, a condition, sunrise and sunset. The store later holds temperatures
        // in kelvin, so 20 here reads back as 293.15 and the minimum of 15 as 288.15.
        mServer.observe("Paris", 48.86, 2.35, 20, 15, 22, "rain", SUNRISE, SUNRISE + 8 * 3600000L);
        mServer.observe("Oslo", 59.91, 10.75, -5, -8, -2, "snow", SUNRISE, SUNRISE + 6 * 3600000L);
        // Both providers are sent to the same local server, so any test can use either one.
        mPreferences.setOpenWeatherMapUrl(mServer.getUrl());
        mPreferences.setWorldWeatherOnlineUrl(mServer.getUrl());
        Wearable.pairNode(WATCH_NODE);
    }

    @After
    public void stopWeatherServer() {
        mServer.close();
    }

    /**
     * Sets a fresh GPS fix as the last known location, which the next update reads.
     */
    private void locate(double latitude, double longitude) {
        final Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** Starts the service as Android does and waits until the update is over. */
    private void runUpdate() throws InterruptedException {
        // Starts the service with the update-now intent through create and startCommand, as the
        // system would.
        final ServiceController<WeatherCheckingService> service = Robolectric
                .buildService(WeatherCheckingService.class, WeatherCheckingService.createUpdateNowIntent(mApp)).create().startCommand(0, 1);
        // The update finishes after startCommand returns. The service stops itself when done, both
        // on success and on the failures tested below, so the test waits for that before it reads
        // the store.
        waitUntil(() -> shadowOf(service.get()).isStoppedBySelf());
    }

    /**
     * Checks one successful update: city, temperature in kelvin, icon, and exactly one message to
     * the watch.
     */
    private void assertWeatherSent(String city, double kelvin, WeatherIcon icon) throws InterruptedException {
        assertEquals(city, mStore.getCity());
        assertEquals(kelvin, mStore.getTemperature(), 0.001);
        assertEquals(icon, mStore.getWeatherIcon(null));
        assertEquals(1, awaitMessages(WATCH_NODE).size());
    }

    @Test
    public void updatesTurnOnWithTheirAlarmAndOff() {
        final AlarmManager alarms = (AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE);
        // Before updates are turned on, setting up the alarm schedules nothing.
        WeatherCheckingService.setupAlarmIfNeeded(mApp);
        assertNull(shadowOf(alarms).getNextScheduledAlarm());

        WeatherCheckingService.startUpdates(mApp);
        assertTrue(mPreferences.isWeatherCheckingOn());
        // startUpdates turns checking on, schedules a repeating hourly alarm and starts the
        // service.
        assertEquals(AlarmManager.INTERVAL_HOUR, shadowOf(alarms).getNextScheduledAlarm().getIntervalMs());
        Intent started;
        // Other services may be started along the way, so the loop skips them until it finds the
        // weather service.
        do {
            started = shadowOf(mApp).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(WeatherCheckingService.class.getName()));

        WeatherCheckingService.stopUpdates(mApp);
        assertFalse(mPreferences.isWeatherCheckingOn());
        // Turning updates off clears the preference and cancels the alarm, and a later setup call
        // keeps it cancelled.
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        WeatherCheckingService.setupAlarmIfNeeded(mApp);
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }

    @Test
    public void openWeatherMapWeatherOfTwoPlacesReachesTheWatch() throws Exception {
        // A point near, but not exactly at, the observed coordinates still gets Paris, and the
        // store keeps the asked position 48.85 rather than the city's 48.86.
        locate(48.85, 2.34);
        runUpdate();
        assertWeatherSent("Paris", 293.15, WeatherIcon.RAIN);
        assertEquals(288.15, mStore.getMinTemperature(), 0.001);
        assertEquals(48.85, mStore.getWeatherLocalizationLat(), 0.001);

        locate(59.9, 10.7);
        runUpdate();
        assertWeatherSent("Oslo", 268.15, WeatherIcon.SNOW);
    }

    @Test
    public void worldWeatherOnlineWeatherOfTwoPlacesReachesTheWatch() throws Exception {
        // This provider's results name no city; the store gets a label built from the coordinates
        // asked for.
        mPreferences.setWeatherProvider(SmartWatchPreferences.WEATHER_PROVIDER_WORLD_WEATHER_ONLINE);
        locate(48.86, 2.35);
        runUpdate();
        assertWeatherSent("Lat 48.86 and Lon 2.35", 293.15, WeatherIcon.RAIN);
        assertEquals(295.15, mStore.getMaxTemperature(), 0.001);

        locate(59.91, 10.75);
        runUpdate();
        assertWeatherSent("Lat 59.91 and Lon 10.75", 268.15, WeatherIcon.SNOW);
    }

    @Test
    public void failuresLeaveTheStoreAsItWas() throws Exception {
        // No location yet
        runUpdate();
        // A place the provider doesn't know, from both providers
        locate(0, 0);
        runUpdate();
        mPreferences.setWeatherProvider(SmartWatchPreferences.WEATHER_PROVIDER_WORLD_WEATHER_ONLINE);
        // The same unknown place is now asked of the second provider.
        runUpdate();

        // Three failed updates in a row leave no temperature, no city and no message.
        assertFalse(mStore.containsTemperature());
        assertNull(mStore.getCity());
        assertTrue(Wearable.takeMessages(WATCH_NODE).isEmpty());
    }

    @Test
    public void withoutNetworkTheUpdateWaitsForTheNetworkToReturn() throws Exception {
        final ConnectivityManager connectivity = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        locate(48.86, 2.35);
        mPreferences.setWeatherChecking(true);
        // No active network, so this update ends without data.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        runUpdate();
        assertFalse(mStore.containsTemperature());

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Once the main looper runs, the connectivity broadcast starts the weather service again;
        // the loop below finds that start and runUpdate repeats it.
        mApp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();

        Intent started;
        do {
            started = shadowOf(mApp).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(WeatherCheckingService.class.getName()));
        runUpdate();
        assertWeatherSent("Paris", 293.15, WeatherIcon.RAIN);
    }

    @Test
    public void providerPreferenceSwitchesClearsTheWatchAndFetchesAnew() throws Exception {
        // Temperatures from the old provider that the switch must clear.
        mStore.setTemperature(293.15);
        mStore.setMinTemperature(288.15);
        // The preference gets a connected client so it can send the cleared store to the watch.
        final WeatherProviderPreference preference = new WeatherProviderPreference(mApp, connectedClient(mApp));
        assertEquals("OpenWeatherMap", preference.getSummary());

        // As the list's dialog does when the user picks the other provider
        assertTrue(preference.getOnPreferenceChangeListener().onPreferenceChange(preference,
                SmartWatchPreferences.WEATHER_PROVIDER_WORLD_WEATHER_ONLINE));

        // Returning true from the listener lets the change stand; the provider is saved and the
        // summary follows it.
        assertEquals(SmartWatchPreferences.WEATHER_PROVIDER_WORLD_WEATHER_ONLINE, mPreferences.getWeatherProvider());
        assertEquals("World Weather Online", preference.getSummary());
        assertFalse(mStore.containsTemperature());
        assertFalse(mStore.containsMinTemperature());
        // One message carries the cleared weather to the watch, and the service is started to
        // fetch from the new provider.
        assertEquals(1, awaitMessages(WATCH_NODE).size());
        Intent started;
        do {
            started = shadowOf(mApp).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(WeatherCheckingService.class.getName()));
    }

    @Test
    public void temperatureUnitIsKeptAndSentToTheWatch() {
        // Fahrenheit is the unit when none has been set.
        assertEquals(TemperatureFormat.FAHRENHEIT, WeatherCheckingService.getTemperatureFormat());

        // Saves the unit and sends it to the given watch node.
        WeatherCheckingService.setTemperatureFormat(connectedClient(mApp), WATCH_NODE, TemperatureFormat.CELSIUS);

        assertEquals(TemperatureFormat.CELSIUS, WeatherCheckingService.getTemperatureFormat());
        final List<MessageEvent> messages = Wearable.takeMessages(WATCH_NODE);
        assertEquals(SmartWatchConstants.PATH_TEMPERATURE_FORMAT, messages.get(0).getPath());
        // The unit travels as a short UTF-8 text under the temperature-format path.
        assertEquals("cels", new String(messages.get(0).getData(), StandardCharsets.UTF_8));
    }
}
