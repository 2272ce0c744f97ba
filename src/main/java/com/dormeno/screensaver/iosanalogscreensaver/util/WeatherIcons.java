/*
 * Maps a weather icon code string to one of the app's weather drawables. The forecast items in the
 * screensaver service use it to pick the image shown beside each temperature.
 */
package com.dormeno.screensaver.iosanalogscreensaver.util;

import com.dormeno.screensaver.iosanalogscreensaver.R;

public class WeatherIcons {

    /**
     * Matches by exact string. Day and night codes share one drawable where no sun or moon variant
     * is used. equals is called on the literals, so a null code raises no exception and falls
     * through to the sun default like any unmatched code.
     */
    public static int getWeatherIcon(String iconCode) {
        if ("01d".equals(iconCode)) {
            return R.drawable.weather_sun;
        }

        if ("01n".equals(iconCode)) {
            return R.drawable.weather_moon;
        }

        if ("02d".equals(iconCode)) {
            return R.drawable.weather_cloud_sun;
        }

        if ("02n".equals(iconCode)) {
            return R.drawable.weather_cloud_moon;
        }

        if ("03d".equals(iconCode) || "03n".equals(iconCode) ||
                "04d".equals(iconCode) || "04n".equals(iconCode)) {
            return R.drawable.weather_cloud;
        }

        if ("09d".equals(iconCode) || "09n".equals(iconCode)) {
            return R.drawable.weather_cloud_rain;
        }

        if ("10d".equals(iconCode)) {
            return R.drawable.weather_cloud_rain_sun;
        }

        if ("10n".equals(iconCode)) {
            return R.drawable.weather_cloud_rain_moon;
        }

        if ("11d".equals(iconCode) || "11n".equals(iconCode)) {
            return R.drawable.weather_cloud_lightning;
        }

        if ("13d".equals(iconCode) || "13n".equals(iconCode)) {
            return R.drawable.weather_cloud_snow;
        }

        if ("50d".equals(iconCode)) {
            return R.drawable.weather_cloud_fog;
        }

        if ("50n".equals(iconCode)) {
            return R.drawable.weather_cloud_fog;
        }

        return R.drawable.weather_sun;
    }
}
