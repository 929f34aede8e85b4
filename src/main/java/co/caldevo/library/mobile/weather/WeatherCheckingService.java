/*
 * Fetches the current weather for the phone's newest known location from one of two HTTP
 * providers, writes it into the shared WeatherStore and commits the store to the watch. Static
 * helpers flip the weather-checking preference and manage one hourly inexact alarm whose
 * PendingIntent starts this service. Each start runs update() on its own thread, and a counter
 * stops the service once the last overlapping run ends. update() writes position and dates and
 * commits only when the chosen provider returned usable data.
 */
package co.caldevo.library.mobile.weather;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import co.caldevo.library.mobile.SmartWatchMobileApplication;
import co.caldevo.library.mobile.weather.openweathermap.OpenWeatherMapService;
import co.caldevo.library.mobile.weather.worldweatheronline.Astronomy;
import co.caldevo.library.mobile.weather.worldweatheronline.CurrentCondition;
import co.caldevo.library.mobile.weather.worldweatheronline.Datum;
import co.caldevo.library.mobile.weather.worldweatheronline.Weather;
import co.caldevo.library.mobile.weather.worldweatheronline.WorldWeatherOnlineService;
import co.caldevo.library.model.SmartWatchConstants;
import co.caldevo.library.model.SmartWatchPreferences;
import co.caldevo.library.model.TemperatureFormat;
import co.caldevo.library.model.WeatherIcon;
import co.caldevo.library.model.WeatherStore;
import co.caldevo.library.model.datastores.StoreSyncFailedException;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import retrofit.RestAdapter;
import retrofit.RetrofitError;

/**
 * Fetches the weather where the phone is from the chosen provider, keeps it in the {@link WeatherStore} and commits it to
 * the watch; a repeating alarm asks for an update while weather updates are on.
 */
public class WeatherCheckingService extends Service {

    private static final String TAG = WeatherCheckingService.class.getSimpleName();
    /**
     * Period of the repeating alarm and also the delay before its first firing.
     */
    private static final long UPDATE_INTERVAL = AlarmManager.INTERVAL_HOUR;
    /**
     * Added to World Weather Online's Celsius values to give kelvin, e.g. 20 °C becomes 293.15.
     */
    private static final double KELVIN_OFFSET = 273.15;
    private static final String WORLD_WEATHER_ONLINE_KEY = "YOUR_WORLD_WEATHER_ONLINE_KEY";

    /**
     * Saves the preference, arms the hourly alarm and also starts the service right away, so the
     * first data does not wait an hour.
     */
    public static void startUpdates(Context c) {
        getPreferences().setWeatherChecking(true);
        setupAlarm(c);
        c.startService(createUpdateNowIntent(c));
    }

    /**
     * A PendingIntent built the same way (request code 0, same explicit intent) matches the armed
     * one, which is what lets cancel find it; a run already in progress is not stopped.
     */
    public static void stopUpdates(Context c) {
        getPreferences().setWeatherChecking(false);
        getAlarmManager(c).cancel(createAlarmIntent(c));
    }

    /**
     * Re-arms only while the saved preference is on; arming again replaces the earlier alarm
     * because the PendingIntent is the same.
     */
    public static void setupAlarmIfNeeded(Context c) {
        if (getPreferences().isWeatherCheckingOn()) {
            setupAlarm(c);
        }
    }

    public static TemperatureFormat getTemperatureFormat() {
        return getPreferences().getTemperatureFormat();
    }

    /** Keeps the unit and sends it to the watch with the given peer id. */
    public static void setTemperatureFormat(GoogleApiClient client, String peerId, TemperatureFormat format) {
        // The unit is saved locally first, then its key goes to the watch as UTF-8 bytes on the
        // temperature-format path without waiting for the send's result.
        getPreferences().setTemperatureFormat(format);
        Wearable.MessageApi.sendMessage(client, peerId, SmartWatchConstants.PATH_TEMPERATURE_FORMAT,
                format.getKey().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * An explicit intent with no extras, so every start, from the alarm or from startUpdates, runs
     * the same full update.
     */
    public static Intent createUpdateNowIntent(Context c) {
        return new Intent(c, WeatherCheckingService.class);
    }

    private static SmartWatchPreferences getPreferences() {
        return SmartWatchMobileApplication.getInstance().getPreferences();
    }

    private static AlarmManager getAlarmManager(Context c) {
        return (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * FLAG_UPDATE_CURRENT with the fixed request code 0 keeps a single PendingIntent for this
     * service, shared by arming and cancelling.
     */
    private static PendingIntent createAlarmIntent(Context c) {
        return PendingIntent.getService(c, 0, createUpdateNowIntent(c), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static void setupAlarm(Context c) {
        // ELAPSED_REALTIME does not wake the device, so a due update waits until it is awake; the
        // inexact variant lets the system batch it with other alarms.
        getAlarmManager(c).setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + UPDATE_INTERVAL,
                UPDATE_INTERVAL, createAlarmIntent(c));
    }

    //////////////////////////////////
    // Creation and lifecycle methods
    //////////////////////////////////

    private GoogleApiClient mGoogleApiClient;
    /**
     * Number of update threads still running; guarded by this service's monitor together with
     * mLastStartId.
     */
    private int mRunningUpdates;
    /**
     * Start id of the newest start; stopSelf with it stops the service only if no newer start has
     * arrived since.
     */
    private int mLastStartId;

    @Override
    public void onCreate() {
        super.onCreate();
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .build();
        // Connected once per service instance and shared by all update threads for committing the
        // store; disconnected in onDestroy.
        mGoogleApiClient.connect();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // The count rises before the thread exists, so it cannot reach zero before this start's
        // own thread has ended.
        synchronized (this) {
            mRunningUpdates++;
            mLastStartId = startId;
        }
        // Location and network work runs off the main thread; each start gets its own thread, so
        // close starts update in parallel.
        new Thread(new Runnable() {
            @Override
            public void run() {
                update();
                synchronized (WeatherCheckingService.this) {
                    // the service stops when the last of overlapping updates ends
                    if (--mRunningUpdates == 0) {
                        // E.g. starts 1 and 2 overlap: the count goes 1, 2; the first thread to
                        // end leaves 1, the second reaches 0 and calls stopSelf(2).
                        stopSelf(mLastStartId);
                    }
                }
            }
        }, TAG).start();
        // If the system kills the service it is not restarted; the next alarm or startUpdates
        // starts it again.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mGoogleApiClient.disconnect();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service; binding returns no interface.
        return null;
    }

    //////////////////
    // Private methods
    //////////////////

    private void update() {
        final WeatherStore store = SmartWatchMobileApplication.getInstance().getWeatherStore();
        // Taken before the location and network work, so the stored alarm date is when this run
        // began, not when it finished.
        final long calledDate = System.currentTimeMillis();

        // Without any cached fix or an active connection the run ends with nothing written to the
        // store.
        final Location location = getLastKnownLocation();
        if (location == null) {
            Log.w(TAG, "No location yet");
            return;
        }
        final NetworkInfo network = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            Log.w(TAG, "No network, the weather is updated when it returns");
            return;
        }

        final SmartWatchPreferences preferences = getPreferences();
        try {
            final boolean updated;
            // Only the World Weather Online constant selects that provider; any other value, null
            // included, falls back to OpenWeatherMap.
            if (SmartWatchPreferences.WEATHER_PROVIDER_WORLD_WEATHER_ONLINE.equals(preferences.getWeatherProvider())) {
                updated = updateFromWorldWeatherOnline(store, preferences.getWorldWeatherOnlineUrl(), location);
            } else {
                updated = updateFromOpenWeatherMap(store, preferences.getOpenWeatherMapUrl(), location);
            }
            // Otherwise the store keeps its previous contents and nothing is sent to the watch.
            if (updated) {
                store.setWeatherLocalization(location.getLatitude(), location.getLongitude());
                store.setWeatherPositionReceivedDate(location.getTime());
                store.setWeatherAlarmCalledDate(calledDate);
                store.commitSynchronously(mGoogleApiClient);
            }
        } catch (RetrofitError e) {
            // Network and HTTP failures of the synchronous call land here; they come from the
            // request itself, before any store setter runs.
            Log.w(TAG, "Couldn't get the weather", e);
        } catch (StoreSyncFailedException e) {
            // The store's values are already set locally at this point; only the commit to the
            // watch failed.
            Log.w(TAG, "Couldn't send the weather to the watch", e);
        }
    }

    /**
     * Asks every provider the LocationManager lists for its cached fix and keeps the one with the
     * newest fix time; returns null when none has one.
     */
    private Location getLastKnownLocation() {
        final LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        Location best = null;
        for (String provider : locationManager.getAllProviders()) {
            final Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    /**
     * Builds a Retrofit client per call and queries by latitude and longitude; returns false,
     * writing nothing, when the answer or its main block is missing. The icon, sunrise, sunset and
     * forecast date are written only when their parts are present.
     */
    private static boolean updateFromOpenWeatherMap(WeatherStore store, String url, Location location) {
        final co.caldevo.library.mobile.weather.openweathermap.WeatherForecast forecast = new RestAdapter.Builder()
                .setEndpoint(url).build().create(OpenWeatherMapService.class)
                .getWeather(location.getLatitude(), location.getLongitude());
        if (forecast == null || forecast.getMain() == null) {
            return false;
        }
        store.setTemperature(forecast.getMain().getTemp());
        store.setMinTemperature(forecast.getMain().getTempMin());
        store.setMaxTemperature(forecast.getMain().getTempMax());
        if (forecast.getWeathers() != null && !forecast.getWeathers().isEmpty()) {
            store.setWeatherIcon(getOpenWeatherMapIcon(forecast.getWeathers().get(0).getIcon()));
        }
        store.setCity(forecast.getName());
        if (forecast.getSys() != null) {
            // The provider's times are treated as seconds since the epoch, hence * 1000 for
            // milliseconds.
            store.setSunrise(toHourMinute(forecast.getSys().getSunrise() * 1000));
            store.setSunset(toHourMinute(forecast.getSys().getSunset() * 1000));
        }
        store.setForecastDate(forecast.getDt() * 1000);
        return true;
    }

    /**
     * Same flow for World Weather Online, asking for JSON with the fixed key; a first current
     * condition is required, everything else is optional.
     */
    private static boolean updateFromWorldWeatherOnline(WeatherStore store, String url, Location location) {
        final co.caldevo.library.mobile.weather.worldweatheronline.WeatherForecast forecast = new RestAdapter.Builder()
                .setEndpoint(url).build().create(WorldWeatherOnlineService.class)
                .getWeather(location.getLatitude(), location.getLongitude(), WORLD_WEATHER_ONLINE_KEY, "json");
        final Datum datum = forecast == null ? null : forecast.getDatum();
        if (datum == null || datum.getCurrentConditions() == null || datum.getCurrentConditions().isEmpty()) {
            return false;
        }
        // Only the first current condition is read; further entries are ignored.
        final CurrentCondition condition = datum.getCurrentConditions().get(0);
        store.setTemperature(condition.getTempC() + KELVIN_OFFSET);
        store.setWeatherIcon(getWorldWeatherOnlineIcon(condition.getWeatherCode()));
        if (datum.getRequests() != null && !datum.getRequests().isEmpty()) {
            // The city shown is the query echoed back in the first request entry.
            store.setCity(datum.getRequests().get(0).getQuery());
        }
        // Without a daily entry, min, max, sunrise, sunset and forecast date keep their previous
        // store values.
        if (datum.getWeathers() != null && !datum.getWeathers().isEmpty()) {
            final Weather today = datum.getWeathers().get(0);
            store.setMinTemperature(today.getMintempC() + KELVIN_OFFSET);
            store.setMaxTemperature(today.getMaxtempC() + KELVIN_OFFSET);
            if (today.getAstronomies() != null && !today.getAstronomies().isEmpty()) {
                final Astronomy astronomy = today.getAstronomies().get(0);
                // Missing or unreadable times fall back to 600 and 1800, that is 6:00 and 18:00.
                store.setSunrise(parseHourMinute(astronomy.getSunrise(), 600));
                store.setSunset(parseHourMinute(astronomy.getSunset(), 1800));
            }
            try {
                // Parsed as local midnight of that day; a missing date (NullPointerException) or
                // bad format is logged and leaves the previous forecast date without failing the
                // update.
                store.setForecastDate(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(today.getDate()).getTime());
            } catch (ParseException | NullPointerException e) {
                Log.w(TAG, "No forecast date", e);
            }
        }
        return true;
    }

    /** The local time as hours * 100 + minutes, as the store keeps sunrise and sunset (600 is 6:00). */
    private static int toHourMinute(long millis) {
        // Uses the device's default time zone, e.g. 7:05 local becomes 705.
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar.get(Calendar.HOUR_OF_DAY) * 100 + calendar.get(Calendar.MINUTE);
    }

    /** Reads a time such as "06:41 PM" as hours * 100 + minutes. */
    private static int parseHourMinute(String time, int defaultValue) {
        try {
            final Calendar calendar = Calendar.getInstance();
            // Locale.US lets "AM" and "PM" parse on any device; only hour and minute matter, e.g.
            // "06:41 PM" gives 18 * 100 + 41 = 1841.
            calendar.setTime(new SimpleDateFormat("hh:mm a", Locale.US).parse(time));
            return calendar.get(Calendar.HOUR_OF_DAY) * 100 + calendar.get(Calendar.MINUTE);
        } catch (ParseException | NullPointerException e) {
            return defaultValue;
        }
    }

    /** OpenWeatherMap's icon names: "01d" clear sky ... "50n" mist. */
    static WeatherIcon getOpenWeatherMapIcon(String iconName) {
        // Only the first two characters count, so day and night variants map alike, e.g. "10n"
        // gives RAIN; null, too short or unknown names give null.
        if (iconName == null || iconName.length() < 2) {
            return null;
        }
        switch (iconName.substring(0, 2)) {
            case "01":
                return WeatherIcon.CLEAR_SKY;
            case "02":
                return WeatherIcon.FEW_CLOUDS;
            case "03":
                return WeatherIcon.SCATTERED_CLOUDS;
            case "04":
                return WeatherIcon.BROKEN_CLOUDS;
            case "09":
                return WeatherIcon.SHOWER_RAIN;
            case "10":
                return WeatherIcon.RAIN;
            case "11":
                return WeatherIcon.THUNDERSTORM;
            case "13":
                return WeatherIcon.SNOW;
            case "50":
                return WeatherIcon.MIST;
            default:
                return null;
        }
    }

    /** World Weather Online's weather codes. */
    static WeatherIcon getWorldWeatherOnlineIcon(int code) {
        // Codes in the explicit cases map directly; the rest fall to the default, e.g. 350 is
        // unlisted, outside the snow checks and at least 180, so it gives RAIN, while 150 gives
        // null.
        switch (code) {
            case 113:
                return WeatherIcon.CLEAR_SKY;
            case 116:
                return WeatherIcon.FEW_CLOUDS;
            case 119:
                return WeatherIcon.SCATTERED_CLOUDS;
            case 122:
                return WeatherIcon.BROKEN_CLOUDS;
            case 143:
            case 248:
            case 260:
                return WeatherIcon.MIST;
            case 176:
            case 263:
            case 266:
            case 293:
            case 296:
            case 353:
                return WeatherIcon.SHOWER_RAIN;
            case 200:
            case 386:
            case 389:
            case 392:
            case 395:
                return WeatherIcon.THUNDERSTORM;
            default:
                // The explicit cases run before the snow check and the snow check before rain, so
                // 392 stays THUNDERSTORM while 371 becomes SNOW.
                if (code == 179 || code == 227 || code == 230 || (code >= 320 && code <= 338) || code >= 368) {
                    return WeatherIcon.SNOW;
                }
                return code >= 180 ? WeatherIcon.RAIN : null;
        }
    }
}
