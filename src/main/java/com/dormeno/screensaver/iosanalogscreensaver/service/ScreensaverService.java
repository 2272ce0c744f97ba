/*
 * Runs an analog clock screensaver as a DreamService. When attached to a window, it inflates the
 * clock layout, tints and dims it according to the night-mode setting, and draws the time, date
 * and battery. It then starts a ClockTicker whose onTick redraws the hands and, on hour ticks,
 * refreshes slower items. Weather comes from the cached forecast if it is under three hours old;
 * otherwise a one-shot location request issues a forecast call, with this service as the Retrofit
 * callback. Both paths go through reduceToDaily and showForecast, which fill the current-weather
 * slot and up to four daily items, and the attached flag keeps late callbacks away from detached
 * views.
 */
package com.dormeno.screensaver.iosanalogscreensaver.service;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.location.Location;
import android.service.dreams.DreamService;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.gson.Gson;
import com.dormeno.screensaver.clock.ClockTicker;
import com.dormeno.screensaver.location.LocationHelper;
import com.dormeno.screensaver.iosanalogscreensaver.R;
import com.dormeno.screensaver.iosanalogscreensaver.prefs.Settings;
import com.dormeno.screensaver.iosanalogscreensaver.activity.clockface.ClockFaceController;
import com.dormeno.screensaver.iosanalogscreensaver.util.WeatherIcons;
import com.dormeno.screensaver.net.RetrofitClient;
import com.dormeno.screensaver.net.WeatherService;
import com.dormeno.screensaver.repo.ForecastRepo;
import com.dormeno.screensaver.repo.WeatherRepo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ScreensaverService extends DreamService implements ClockTicker.TickListener, Callback<ForecastRepo> {

    private static final Logger logger = LoggerFactory.getLogger(ScreensaverService.class);

    private ClockFaceController clockFace;
    private Settings settings;

    private ClockTicker ticker;
    private View container;
    /**
     * Whether the second hand sweeps smoothly. The default is replaced in onAttachedToWindow by
     * the display-second setting before the ticker is built, because the ticker receives the value
     * at construction.
     */
    private boolean smoothSeconds = true;

    private LocationHelper locationHelper;
    private LocationCallback locationCallback;
    /**
     * Counts only ticks flagged as hour ticks and is never reset, so the 5 and 180 cadences in
     * onTick carry over when the same instance is detached and attached again.
     */
    private long tickCount = 0L;
    /**
     * Set on attach and cleared on detach. The location and network callbacks check it before
     * drawing because they can arrive after the views are gone.
     */
    private boolean attached = false;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;

        setContentView(R.layout.screensaver_clock);

        container = findViewById(R.id.saver_container);
        container.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);

        // Settings must exist before the tint, the clock face and the cache lookup in
        // startLocationUpdates, all of which read it.
        settings = new Settings(getApplicationContext());

        boolean dark = settings.isNightMode();
        applyClockTint(dark, container);
        // Night mode gets the darker tint and a dimmed screen; otherwise the screen stays bright.
        setScreenBright(!dark);

        clockFace = new ClockFaceController(this, settings, container.findViewById(R.id.clock_face));
        clockFace.refreshVisibility();

        smoothSeconds = settings.isDisplaySecond();

        // Draws the face once before the ticker starts, so the correct time shows at once instead
        // of after the first tick.
        Calendar now = Calendar.getInstance();
        clockFace.rotateHands(now, smoothSeconds);
        clockFace.showDate(now);
        clockFace.showBattery();

        ticker = new ClockTicker(getApplicationContext(), smoothSeconds, this);

        // Comes last because it may draw a cached forecast straight away, which needs clockFace
        // and the inflated layout from the steps above.
        startLocationUpdates();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
        // The ticker and the location helper exist only after onAttachedToWindow has run. A pending
        // location request is dropped; the next attach makes a new one if the forecast is stale.
        if (ticker != null) {
            ticker.stop();
        }
        if (locationHelper != null) {
            locationHelper.removeLocationUpdates();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onTick(final Calendar now, final boolean hourTick) {

        // post runs the update on the view's UI thread whatever thread delivers the tick; now and
        // hourTick are final so the Runnable can capture them.
        container.post(new Runnable() {
            @Override
            public void run() {
                clockFace.rotateHands(now, smoothSeconds);
                if(hourTick) {
                    tickCount++;
                    clockFace.showDate(now);
                    // The picture and battery refresh on the 5th, 10th, ... hour tick and the
                    // location request below fires on the 180th, 360th, ..., all counted from this
                    // instance's first tick.
                    if(tickCount % 5 == 0) {
                        clockFace.refreshPicture();
                        clockFace.showBattery();
                    }
                    // Periodically ask for a fresh location to update the forecast.
                    if(tickCount % 180 == 0) {
                        // Reuses the callback from startLocationUpdates, which removes its own
                        // updates after the first result.
                        if(locationHelper != null) {
                            locationHelper.requestLocationUpdates(locationCallback);
                        }
                    }
                }
            }
        });
    }

    /**
     * Renders the whole container through a hardware layer whose paint multiplies by white with
     * alpha 0x40 in dark mode or 0xC0 otherwise, so the clock keeps its colors but comes out at
     * roughly 25% or 75% opacity. It is static and uses no instance state.
     */
    public static void applyClockTint(boolean dark, View container) {
        Paint myPaint = new Paint();
        myPaint.setColor(Color.WHITE);
        myPaint.setColorFilter(new PorterDuffColorFilter(dark ? 0x40FFFFFF : 0xC0FFFFFF, PorterDuff.Mode.MULTIPLY));
        //Draw this view using the specified paint
        container.setLayerType(View.LAYER_TYPE_HARDWARE, myPaint);
    }

    private void startLocationUpdates() {

        locationHelper = new LocationHelper(getApplicationContext());
        // One-shot callback: after the first result it removes its own updates, whether or not a
        // forecast request was made.
        locationCallback = new LocationCallback() {

            @Override
            public void onLocationAvailability(LocationAvailability locationAvailability) {
                super.onLocationAvailability(locationAvailability);
                logger.info(locationAvailability.toString());
            }

            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);

                logger.info(locationResult.toString());

                // A result that arrives after detach is dropped, but updates are still removed
                // below.
                if (attached) {
                    Location location = locationResult.getLastLocation();
                    if (location != null) {
                        double latitude = location.getLatitude();
                        double longitude = location.getLongitude();

                        // Latitude and longitude go in as decimal strings, and the reply arrives
                        // at this service's onResponse or onFailure.
                        WeatherService service = RetrofitClient.getClient().create(WeatherService.class);
                        Call<ForecastRepo> weatherCall = service.getCurForecastByGeo(String.valueOf(latitude), String.valueOf(longitude), WeatherRepo.KEY, WeatherRepo.METRIC);
                        weatherCall.enqueue(ScreensaverService.this);
                    }
                }

                locationHelper.removeLocationUpdates();
            }
        };

        long cachedPull = settings.getForecastTime();

        // 3 × 3,600,000 ms is three hours: a forecast stored at 10:00 is reused until 13:00, and
        // after that a location request and a new network call follow.
        if (System.currentTimeMillis() > cachedPull + (3600000L * 3L)) {
            locationHelper.requestLocationUpdates(locationCallback);
        } else {
            //Just show the cached data.
            String response = settings.getCachedForecast();
            // The cached JSON is the string that onResponse stored from toJsonString.
            ForecastRepo forecastRepo = new Gson().fromJson(response, ForecastRepo.class);
            reduceToDaily(forecastRepo);
        }
    }

    @Override
    public void onFailure(Call<ForecastRepo> call, Throwable t) {
        // A failed call only logs, and the cache and views keep what they held.
        logger.info("onFailure " + t.toString());
    }

    @Override
    public void onResponse(Call<ForecastRepo> call, Response<ForecastRepo> response) {
        if (response.isSuccessful() && response.body() != null) {

            ForecastRepo forecastRepo = response.body();
            logger.info("Weather Data: " + forecastRepo.toString());

            // Serialize to store for later.
            String responseJson = forecastRepo.toJsonString();
            // The forecast time is only stamped together with non-empty stored JSON, so the
            // three-hour check reads a time that has matching data behind it.
            if (responseJson != null && responseJson.length() != 0) {
                settings.setCachedForecast(responseJson);
                settings.setForecastTime(System.currentTimeMillis());
            }

            // Caching happens even after detach, so a later attach within three hours reuses it;
            // drawing needs attached views.
            if (attached) {
                reduceToDaily(forecastRepo);
            }
        }
    }

    /**
     * Builds a list whose entry 0 is the first source entry, followed by one entry per later day,
     * taken from 15:00 to 17:59 local time, where the forecast's 3-hour steps put one entry.
     */
    private void reduceToDaily(ForecastRepo src) {

        Calendar cal = Calendar.getInstance();
        // Local day of month of the current time; each later entry's day is compared with it in
        // the loop.
        int today = cal.get(Calendar.DAY_OF_MONTH);

        ForecastRepo dailyRepo = new ForecastRepo();
        dailyRepo.list = new ArrayList<WeatherRepo>();

        if (src.list.size() > 0) {
            logger.info("Forecast Day: " + today);
            // Entry 0 is kept whatever its time and becomes the current-weather slot in
            // showForecast.
            dailyRepo.list.add(src.list.get(0));
        }

        // Ignoring index 0 because that is "today" not the NEXT day
        for (int i = 1; i < src.list.size(); i++) {
            WeatherRepo r = src.list.get(i);
            // dt is in seconds, hence the factor 1000. Example: given entries at 12:00, 15:00 and
            // 18:00 today and 15:00 tomorrow, the result is the 12:00 entry followed by tomorrow's
            // 15:00 entry.
            cal.setTimeInMillis(1000L * r.dt);
            int forecastDay = cal.get(Calendar.DAY_OF_MONTH);
            int forecastTime = cal.get(Calendar.HOUR_OF_DAY);
            // Entries on today, or at any hour outside 15 to 17, are skipped. A day with no entry
            // in those hours gets no slot.
            if (forecastDay != today && forecastTime >= 15 && forecastTime < 18) {
                logger.info("Forecast Day: " + forecastDay);
                dailyRepo.list.add(src.list.get(i));
            }
        }

        showForecast(dailyRepo);
    }

    /**
     * Entry 0 goes to the clock face; entries 1 to 4 fill items A to D. Each label is today plus
     * 1, 2, 3 or 4 days from forecastCal, not the entry's own timestamp, because forecastCal
     * advances once per bound item and items fill without gaps. Example: a three-entry list shows
     * A and B and hides C and D.
     */
    private void showForecast(ForecastRepo forecast) {

        Calendar forecastCal = Calendar.getInstance();

        View forecastDayLayout = findViewById(R.id.layout_weather);

        View itemA = findViewById(R.id.layout_weather_item_0);
        View itemB = findViewById(R.id.layout_weather_item_1);
        View itemC = findViewById(R.id.layout_weather_item_2);
        View itemD = findViewById(R.id.layout_weather_item_3);

        if (forecast == null) {
            forecastDayLayout.setVisibility(View.INVISIBLE);
        } else {
            forecastDayLayout.setVisibility(View.VISIBLE);

            if (forecast.list.size() > 0) {
                String icon = forecast.list.get(0).weather.get(0).icon;
                float temp = forecast.list.get(0).main.temp;
                clockFace.showWeather(icon, temp);
            } else {
                itemA.setVisibility(View.GONE);
            }


        // Reached only for a non-null forecast. With the forecast setting off, all four items
        // become INVISIBLE and keep their layout space, unlike the GONE used for missing entries.
        if(settings.isDisplayForecast()) {
            if (forecast.list.size() > 1) {
                itemA.setVisibility(View.VISIBLE);

                forecastCal.add(Calendar.DATE, 1);
                bindWeatherItem(forecastCal, itemA, forecast.list.get(1));
            } else {
                itemA.setVisibility(View.GONE);
            }

            if (forecast.list.size() > 2) {
                itemB.setVisibility(View.VISIBLE);
                forecastCal.add(Calendar.DATE, 1);
                bindWeatherItem(forecastCal, itemB, forecast.list.get(2));
            } else {
                itemB.setVisibility(View.GONE);
            }

            if (forecast.list.size() > 3) {
                itemC.setVisibility(View.VISIBLE);
                forecastCal.add(Calendar.DATE, 1);
                bindWeatherItem(forecastCal, itemC, forecast.list.get(3));
            } else {
                itemC.setVisibility(View.GONE);
            }

            if (forecast.list.size() > 4) {
                itemD.setVisibility(View.VISIBLE);
                forecastCal.add(Calendar.DATE, 1);
                bindWeatherItem(forecastCal, itemD, forecast.list.get(4));
            } else {
                itemD.setVisibility(View.GONE);
            }
        }
            else{
                itemA.setVisibility(View.INVISIBLE);
                itemB.setVisibility(View.INVISIBLE);
                itemC.setVisibility(View.INVISIBLE);
                itemD.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * The pattern EE gives the short weekday name in the default locale. The label is set even
     * when the entry lacks weather data; in that case only the icon and temperature are hidden.
     */
    private void bindWeatherItem(Calendar cal, View container, WeatherRepo item) {

        SimpleDateFormat sdf = new SimpleDateFormat("EE", Locale.getDefault());
        String date = sdf.format(cal.getTime());

        ((TextView) container.findViewById(R.id.tv_weather_date)).setText(date);

        ImageView iv = container.findViewById(R.id.iv_weather_icon);
        TextView tv = container.findViewById(R.id.tv_weather_temp);
        if (item.weather != null && item.weather.size() > 0 && item.main != null) {
            String icon = item.weather.get(0).icon;
            // Rounded to whole degrees for display unless the Fahrenheit branch below replaces it.
            int temp = Math.round(item.main.temp);

            // Converts the unrounded value, then rounds: 21 gives 21 × 1.8 + 32 = 69.8, shown as 70.
            if (settings.getTempUnit().equals("f")) {
                temp = Math.round(item.main.temp * 1.8f + 32);
            }

            // Unmatched icon codes get WeatherIcons' default image.
            iv.setImageResource(WeatherIcons.getWeatherIcon(icon));
            tv.setText(String.valueOf(temp) + "\u00b0");

            iv.setVisibility(View.VISIBLE);
            tv.setVisibility(View.VISIBLE);
        } else {
            iv.setVisibility(View.INVISIBLE);
            tv.setVisibility(View.INVISIBLE);
        }
    }
}
