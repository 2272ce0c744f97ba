/*
 * Plain fields that Gson fills from OpenWeatherMap JSON; JSON fields without a matching field here
 * are skipped when parsing.
 */
package com.dormeno.screensaver.repo;

import java.util.List;

/**
 * One OpenWeatherMap weather entry: the current weather, or one step of a forecast. Field names
 * follow OpenWeatherMap's JSON.
 */
public class WeatherRepo {
    /**
     * The OpenWeatherMap API key (APPID): replace it with your own.
     */
    public static final String KEY = "YOUR_OPENWEATHERMAP_API_KEY";
    public static final String METRIC = "metric";

    /**
     * Time of the data, in seconds since the epoch (UTC).
     */
    public long dt;
    public List<Weather> weather;
    /**
     * Null when the JSON carries no main object, as is weather when there is no weather array.
     */
    public Main main;

    public static class Weather {
        public String icon;
    }

    public static class Main {
        public float temp;
    }
}
