package pl.tellezo.android.utils.location;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;
import java.util.Locale;

/**
 * <h3>Purpose:</h3><br/>
 * Location utilities. Helper class used for
 * <ul>
 * <li>Navigation</li>
 * <li>Showing location on map</li>
 * <li>Checking if phone is support maps</li>
 * </ul>
 * 
 */
public final class LocationUtils {

    private static final String MAP_FORMAT =
            "geo:0,0?q=%1$.6f,%2$.6f (%3$s)";

    private static final String MAP_FORMAT_NO_LABEL = "geo:0,0?q=%1$.6f,%2$.6f";

    private static final String NAVIGATION_FORMAT =
            "google.navigation:q=%1$.6f,%2$.6f";

    /**
     * Creates an {@code Intent} that will show the location in map. The map
     * marker will have a <b>{@code label}</b> attached.
     * 
     * @param latitude
     *            Latitude in decimal degrees to show the location in maps.
     * @param longitude
     *            Longitude in decimal degrees to show the location in maps.
     * @param label
     *            Label to show next to map marker at <b>latitude</b> and <b>longitude</b>
     * @return Intent that can be used to start the activity to show the
     *         <b>latitude</b> and <b>longitude</b> in map.
     */
    public static Intent showOnMap(double latitude, double longitude, String label) {
        label = label.replaceAll("[()]", " ");
        final String format =
                String.format(Locale.US, MAP_FORMAT, latitude, longitude, label);

        return new Intent(Intent.ACTION_VIEW, Uri.parse(format));

    }

    /**
     * Creates an {@code Intent} that will show the location in map. The map
     * marker will not have a label attached.
     * 
     * @param latitude
     *            Latitude in decimal degrees to show the location in maps.
     * @param longitude
     *            Longitude in decimal degrees to show the location in maps.
     * @return Intent that can be used to start the activity to show the
     *         <b>latitude</b> and <b>longitude</b> in map.
     */
    public static Intent showOnMap(double latitude, double longitude) {
        final String format = String.format(Locale.US, MAP_FORMAT_NO_LABEL, latitude, longitude);
        return new Intent(Intent.ACTION_VIEW, Uri.parse(format));
    }

    /**
     * Creates an {@code Intent} that will show the location in map. The map
     * marker will have a <b>{@code label}</b> attached.
     * 
     * @param latitude
     *            Latitude in E6 (1e-6) format to show the location in maps.
     * @param longitude
     *            Longitude in E6 (1e-6) format to show the location in maps.
     * @param label
     *            Label to show next to map marker at <b>latitude</b> and <b>longitude</b>
     * @return Intent that can be used to start the activity to show the
     *         <b>latitude</b> and <b>longitude</b> in map.
     */
    public static Intent showOnMap(int latitude, int longitude, String label) {
        final double lat = latitude / 1e6;
        final double lon = longitude / 1e6;
        return showOnMap(lat, lon, label);
    }

    /**
     * Creates an {@code Intent} that will show the location in map. The map
     * marker will not have a label attached.
     * 
     * @param latitude
     *            Latitude in E6 (1e-6) format to show the location in maps.
     * @param longitude
     *            Longitude in E6 (1e-6) format to show the location in maps.
     */
    public static Intent showOnMap(int latitude, int longitude) {
        return showOnMap(latitude / 1e6, longitude / 1e6);
    }

    /**
     * Creates an {@code Intent} that will show the navigation to the given
     * location.
     * 
     * @param latitude
     *            Latitude in decimal degrees to show the navigation for.
     * @param longitude
     *            Longitude in decimal degrees to show the navigation for.
     * @return Intent that can be used to start the activity that will show the
     *         navigation.
     */
    public static Intent navigate(double latitude, double longitude) {
        final String format =
                String.format(Locale.US, NAVIGATION_FORMAT, latitude, longitude);

        return new Intent(Intent.ACTION_VIEW, Uri.parse(format));

    }

    /**
     * Creates an {@code Intent} that will show the navigation to the given
     * location.
     * 
     * @param latitude
     *            Latitude in E6 (1e-6) format to show the navigation for.
     * @param longitude
     *            Longitude in E6 (1e-6) format to show the navigation for.
     * @return Intent that can be used to start the activity that will show the
     *         navigation.
     */
    public static Intent navigate(int latitude, int longitude) {
        return navigate(latitude / 1e6, longitude / 1e6);
    }

    /**
     * Checks if this phone has navigation capabilities.
     * 
     * @param context
     *            Application context used to query phone's feature set
     * @return {@code true} if you can do navigation on this phone.
     */
    public static boolean hasNavigation(Context context) {
        return servesIntent(context, navigate(0, 0));
    }

    /**
     * Checks if this phone has maps.
     * 
     * @param context
     *            Application context used to query phone's feature set
     * @return {@code true} if you can show locations on a map on this phone.
     */
    public static boolean hasMaps(Context context) {
        return servesIntent(context, showOnMap(0, 0));
    }

    private static boolean servesIntent(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, 0);
        return resolveInfos != null && !resolveInfos.isEmpty();
    }

    private LocationUtils() {
        // prevent instantiation.
    }

}
