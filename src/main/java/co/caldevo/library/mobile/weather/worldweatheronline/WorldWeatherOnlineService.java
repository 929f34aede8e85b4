/*
 * Declares two Retrofit requests to /premium/v1/weather.ashx that send the coordinates, an API key
 * and a response format as query parameters: one blocks and returns the parsed WeatherForecast,
 * the other delivers it to a Callback.
 */
package co.caldevo.library.mobile.weather.worldweatheronline;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface WorldWeatherOnlineService {

    @GET("/premium/v1/weather.ashx")
    WeatherForecast getWeather(@Query("q") double latitude,
                               @Query("q") double longitude,
                               @Query("key") String key,
                               @Query("format") String format);

    @GET("/premium/v1/weather.ashx")
    void getWeather(@Query("q") double latitude,
                    @Query("q") double longitude,
                    @Query("key") String key,
                    @Query("format") String format,
                    Callback<WeatherForecast> callback);
}
