/*
 * Stand-in for the weather providers' servers (OpenWeatherMap and World Weather Online), which can't be reached here: a
 * small HTTP server on loopback that answers both providers' paths in their JSON forms from the observations that a test or
 * a run gives it per place. The place nearest to the asked position wins; a position with no place near it is an error.
 */
package weatherserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Both request paths go the same way: the raw query is parsed, nearest() picks the stored
 * observation closest in plain degree distance (within 1.0, with a later-added place winning a
 * tie), and the answer is built as nested LinkedHashMaps that send() writes out as UTF-8 JSON.
 * Observations may be added while the server runs, because the list is synchronized and nearest()
 * locks it while it scans; close() stops the server at once.
 */
public final class WeatherServer implements Closeable {

    /** How far, in degrees, a position may be from a place to be answered with its weather */
    private static final double MAX_DISTANCE = 1.0;

    /** The conditions a place can have: OpenWeatherMap's icon and id, World Weather Online's code and text */
    private static final Map<String, Object[]> CONDITIONS = new LinkedHashMap<>();

    static {
        CONDITIONS.put("clear", new Object[] {"01", 800, "Clear", 113, "Sunny"});
        CONDITIONS.put("few clouds", new Object[] {"02", 801, "Clouds", 116, "Partly cloudy"});
        CONDITIONS.put("scattered clouds", new Object[] {"03", 802, "Clouds", 119, "Cloudy"});
        CONDITIONS.put("broken clouds", new Object[] {"04", 803, "Clouds", 122, "Overcast"});
        CONDITIONS.put("shower rain", new Object[] {"09", 521, "Rain", 353, "Light rain shower"});
        CONDITIONS.put("rain", new Object[] {"10", 500, "Rain", 302, "Moderate rain"});
        CONDITIONS.put("thunderstorm", new Object[] {"11", 211, "Thunderstorm", 389, "Moderate or heavy rain with thunder"});
        CONDITIONS.put("snow", new Object[] {"13", 601, "Snow", 332, "Moderate snow"});
        CONDITIONS.put("mist", new Object[] {"50", 701, "Mist", 143, "Mist"});
    }

    private static final class Observation {
        String place;
        double latitude;
        double longitude;
        double celsius;
        double minCelsius;
        double maxCelsius;
        Object[] condition;
        long sunrise;
        long sunset;
    }

    private final HttpServer mServer;
    private final Gson mGson = new Gson();
    private final List<Observation> mObservations = Collections.synchronizedList(new ArrayList<Observation>());

    private WeatherServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Both paths answer without checking any API key, unlike OpenWeatherMap and World Weather
        // Online, which reject a request that lacks a valid key.
        mServer.createContext("/data/2.5/weather", this::answerOpenWeatherMap);
        mServer.createContext("/premium/v1/weather.ashx", this::answerWorldWeatherOnline);
        mServer.start();
    }

    /** Starts a server on a free loopback port. */
    public static WeatherServer start() throws IOException {
        return new WeatherServer();
    }

    /** The base address that both providers' settings point at. */
    public String getUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    /**
     * Adds what is observed at a place.
     *
     * @param condition one of "clear", "few clouds", "scattered clouds", "broken clouds", "shower rain", "rain",
     *                  "thunderstorm", "snow", "mist"
     * @param sunrise   time of the sunrise, in milliseconds since the epoch
     * @param sunset    time of the sunset, in milliseconds since the epoch
     */
    public void observe(String place, double latitude, double longitude, double celsius, double minCelsius, double maxCelsius,
            String condition, long sunrise, long sunset) {
        final Observation observation = new Observation();
        observation.place = place;
        observation.latitude = latitude;
        observation.longitude = longitude;
        observation.celsius = celsius;
        observation.minCelsius = minCelsius;
        observation.maxCelsius = maxCelsius;
        observation.condition = CONDITIONS.get(condition);
        if (observation.condition == null) {
            throw new IllegalArgumentException("Unknown condition: " + condition);
        }
        observation.sunrise = sunrise;
        observation.sunset = sunset;
        mObservations.add(observation);
    }

    @Override
    public void close() {
        mServer.stop(0);
    }

    private Observation nearest(double latitude, double longitude) {
        Observation nearest = null;
        double nearestDistance = MAX_DISTANCE;
        synchronized (mObservations) {
            for (Observation observation : mObservations) {
                final double distance = Math.hypot(observation.latitude - latitude, observation.longitude - longitude);
                if (distance <= nearestDistance) {
                    nearest = observation;
                    nearestDistance = distance;
                }
            }
        }
        return nearest;
    }

    private static Map<String, List<String>> query(HttpExchange exchange) {
        final Map<String, List<String>> parameters = new LinkedHashMap<>();
        final String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                final String[] parts = pair.split("=", 2);
                final String value = parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "";
                parameters.computeIfAbsent(parts[0], k -> new ArrayList<>()).add(value);
            }
        }
        return parameters;
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        final Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static double kelvin(double celsius) {
        return celsius + 273.15;
    }

    private void answerOpenWeatherMap(HttpExchange exchange) throws IOException {
        final Map<String, List<String>> parameters = query(exchange);
        Observation observation = null;
        try {
            observation = nearest(Double.parseDouble(parameters.get("lat").get(0)), Double.parseDouble(parameters.get("lon").get(0)));
        } catch (NullPointerException | NumberFormatException e) {
            send(exchange, 400, map("cod", "400", "message", "wrong latitude or longitude"));
            return;
        }
        if (observation == null) {
            send(exchange, 404, map("cod", "404", "message", "city not found"));
            return;
        }
        final Object[] condition = observation.condition;
        // The icon always ends in "d", unlike OpenWeatherMap, which gives "n" icons at night. Any
        // units parameter is ignored, so temperatures are always in Kelvin, whereas OpenWeatherMap
        // gives Celsius when asked with units=metric.
        send(exchange, 200, map(
                "coord", map("lon", observation.longitude, "lat", observation.latitude),
                "weather", Collections.singletonList(map("id", condition[1], "main", condition[2], "icon", condition[0] + "d")),
                "main", map("temp", kelvin(observation.celsius), "temp_min", kelvin(observation.minCelsius),
                        "temp_max", kelvin(observation.maxCelsius)),
                "dt", System.currentTimeMillis() / 1000,
                "sys", map("sunrise", observation.sunrise / 1000, "sunset", observation.sunset / 1000),
                "name", observation.place,
                "cod", 200));
    }

    private void answerWorldWeatherOnline(HttpExchange exchange) throws IOException {
        final List<String> q = query(exchange).get("q");
        Observation observation = null;
        double latitude = 0;
        double longitude = 0;
        try {
            final List<String> position = q.size() == 1 ? Arrays.asList(q.get(0).split(",")) : q;
            latitude = Double.parseDouble(position.get(0).trim());
            longitude = Double.parseDouble(position.get(1).trim());
            observation = nearest(latitude, longitude);
        } catch (NullPointerException | NumberFormatException | IndexOutOfBoundsException e) {
            observation = null;
        }
        if (observation == null) {
            send(exchange, 200, map("data", map("error", Collections.singletonList(
                    map("msg", "Unable to find any matching weather location to the query submitted!")))));
            return;
        }
        final Object[] condition = observation.condition;
        final SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        final SimpleDateFormat time = new SimpleDateFormat("hh:mm a", Locale.US);
        send(exchange, 200, map("data", map(
                "request", Collections.singletonList(map("type", "LatLon",
                        "query", String.format(Locale.US, "Lat %.2f and Lon %.2f", latitude, longitude))),
                "current_condition", Collections.singletonList(map(
                        "temp_C", String.valueOf(Math.round(observation.celsius)),
                        "temp_F", String.valueOf(Math.round(observation.celsius * 1.8 + 32)),
                        "weatherCode", String.valueOf(condition[3]),
                        "weatherDesc", Collections.singletonList(map("value", condition[4])))),
                "weather", Collections.singletonList(map(
                        "date", date.format(new Date()),
                        "maxtempC", String.valueOf(Math.round(observation.maxCelsius)),
                        "mintempC", String.valueOf(Math.round(observation.minCelsius)),
                        "astronomy", Collections.singletonList(map(
                                "sunrise", time.format(new Date(observation.sunrise)),
                                "sunset", time.format(new Date(observation.sunset)))))))));
    }

    private void send(HttpExchange exchange, int status, Object body) throws IOException {
        final byte[] bytes = mGson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
