/*
 * Lazily builds one shared Retrofit with Gson conversion; getClient is synchronized so concurrent
 * first calls cannot build two.
 */
package com.dormeno.screensaver.net;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The one Retrofit for OpenWeatherMap. The system property "openweathermap.url" points it at
 * another server.
 */
public class RetrofitClient {
    public static final String BASE_URL = "https://api.openweathermap.org/";
    public static final String BASE_URL_PROPERTY = "openweathermap.url";

    private static Retrofit retrofit;

    public static synchronized Retrofit getClient() {
        // The URL property is read only on this first build, so it must be set before anything
        // asks for the client; later changes have no effect.
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(System.getProperty(BASE_URL_PROPERTY, BASE_URL))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
