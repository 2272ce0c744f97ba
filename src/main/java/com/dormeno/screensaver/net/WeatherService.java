/*
 * Retrofit interface for a weather web API. Each method builds a GET request that takes latitude,
 * longitude, key and units as query parameters. The screensaver service calls the forecast method
 * and parses the reply into ForecastRepo.
 */
package com.dormeno.screensaver.net;

import com.dormeno.screensaver.repo.ForecastRepo;
import com.dormeno.screensaver.repo.WeatherRepo;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface WeatherService {

    @GET("data/2.5/weather")
    Call<WeatherRepo> getCurWeatherByGeo(@Query("lat") String lat, @Query("lon") String lon,
                                         @Query("APPID") String key, @Query("units") String units);

    @GET("data/2.5/forecast")
    Call<ForecastRepo> getCurForecastByGeo(@Query("lat") String lat, @Query("lon") String lon,
                                           @Query("APPID") String key, @Query("units") String units);
}
