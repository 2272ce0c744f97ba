/*
 * Gson maps a forecast response's list here, and toJsonString writes the object back out as JSON.
 */
package com.dormeno.screensaver.repo;

import com.google.gson.Gson;

import java.util.List;

/**
 * OpenWeatherMap's forecast: three-hourly entries in time order.
 */
public class ForecastRepo {
    public List<WeatherRepo> list;

    public String toJsonString() {
        return new Gson().toJson(this);
    }
}
