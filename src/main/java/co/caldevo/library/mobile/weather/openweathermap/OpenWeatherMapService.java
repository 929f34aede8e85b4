/*
 * Declares two Retrofit calls to /data/2.5/weather that send latitude and longitude as the lat and
 * lon query parameters: one blocks and returns the parsed WeatherForecast, the other hands it to a
 * Callback.
 */
package co.caldevo.library.mobile.weather.openweathermap;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface OpenWeatherMapService {

    @GET("/data/2.5/weather")
    WeatherForecast getWeather(@Query("lat") double latitude,
                               @Query("lon") double longitude);

    @GET("/data/2.5/weather")
    void getWeather(@Query("lat") double latitude,
                    @Query("lon") double longitude,
                    Callback<WeatherForecast> callback);
}
