/*
 * Runs ScreensaverService under Robolectric against a local OpenWeatherMapStandIn server, whose
 * URL reaches RetrofitClient through a system property, and checks the weather the screen shows.
 * One test lets the service locate itself, fetch the forecast, store its JSON and fetch time in
 * Settings, and fill the current temperature and four day slots. Another seeds a fresh cache and
 * expects it shown with no location listener and no request. The last calls WeatherService
 * directly. The server and its request log are static and shared by all tests, and each test
 * starts with the log cleared and the default time zone at UTC+1.
 */
package com.dormeno.screensaver.iosanalogscreensaver.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.view.View;

import com.dormeno.screensaver.iosanalogscreensaver.R;
import com.dormeno.screensaver.iosanalogscreensaver.prefs.Settings;
import com.dormeno.screensaver.net.RetrofitClient;
import com.dormeno.screensaver.net.WeatherService;
import com.dormeno.screensaver.repo.ForecastRepo;
import com.dormeno.screensaver.repo.WeatherRepo;
import com.dormeno.screensaver.stubs.OpenWeatherMapStandIn;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreensaverWeatherTest {
  /**
   * The four forecast day views in screen order; the tests expect slot i to show the afternoon of
   * day i+1 after today.
   */
  private static final int[] SLOTS = {R.id.layout_weather_item_0, R.id.layout_weather_item_1, R.id.layout_weather_item_2, R.id.layout_weather_item_3};
  /**
   * Static, so one server serves every test in the run and is never stopped here; its request log
   * is why counts are reset before each test.
   */
  private static OpenWeatherMapStandIn server;
  private final Context context = RuntimeEnvironment.getApplication();
  private final Settings settings = new Settings(context);

  @Before public void pointTheAppAtTheStandIn() throws Exception {
    // The server and the base URL property are set only once, on the first test; later tests reuse
    // both.
    if (server == null) {
      server = new OpenWeatherMapStandIn();
      System.setProperty(RetrofitClient.BASE_URL_PROPERTY, server.url());
    }
    server.requests.clear();
    // OpenWeatherMap's steps are 3 hours in UTC, so at UTC+1 the afternoon entries are at 16:00.
    TimeZone.setDefault(TimeZone.getTimeZone("GMT+01:00"));
  }

  private static String text(View parent, int id) {
    return ((TextView) parent.findViewById(id)).getText().toString();
  }

  /**
   * Builds a minimal forecast entry with dt in whole seconds, one temperature and one weather item
   * with its icon.
   */
  private static WeatherRepo entry(Calendar at, float temp, String icon) {
    WeatherRepo entry = new WeatherRepo();
    entry.dt = at.getTimeInMillis() / 1000L;
    entry.main = new WeatherRepo.Main();
    entry.main.temp = temp;
    WeatherRepo.Weather weather = new WeatherRepo.Weather();
    weather.icon = icon;
    entry.weather = new ArrayList<WeatherRepo.Weather>();
    entry.weather.add(weather);
    return entry;
  }

  @Test public void fetchesCachesAndShowsTheForecast() throws Exception {
    // Latitude 95 is outside the server's +-90 range, so the one request is answered 400: nothing
    // is cached and the current temperature stays invisible.
    ScreensaverService refused = DreamHost.attach();
    DreamHost.locate(95, 11.6);
    assertEquals(1, server.requests.size());
    assertNull(settings.getCachedForecast());
    assertEquals(View.INVISIBLE, refused.findViewById(R.id.temp_desc).getVisibility());
    DreamHost.detach(refused);

    // Taken before attaching, so a forecast time at or after it proves the time was written by
    // this fetch.
    long before = System.currentTimeMillis();
    ScreensaverService service = DreamHost.attach();
    DreamHost.locate(48.1, 11.6);
    assertEquals(2, server.requests.size());
    // The request itself is the failure message, so a mismatch shows what was actually sent.
    assertTrue(server.requests.get(1), server.requests.get(1).matches("/data/2\\.5/forecast\\?lat=48\\.1&lon=11\\.6&APPID=\\w+&units=metric"));
    assertTrue(settings.getForecastTime() >= before);
    ForecastRepo cached = new Gson().fromJson(settings.getCachedForecast(), ForecastRepo.class);
    assertEquals(40, cached.list.size());

    assertEquals(Math.round(cached.list.get(0).main.temp) + "\u00b0", text(service.getWindow().getDecorView(), R.id.temp_desc));
    // Today at 16:00 local time, which at UTC+1 is 15:00 UTC, one of the server's three-hour
    // steps.
    Calendar day = Calendar.getInstance();
    day.set(Calendar.HOUR_OF_DAY, 16);
    day.set(Calendar.MINUTE, 0);
    day.set(Calendar.SECOND, 0);
    day.set(Calendar.MILLISECOND, 0);
    for (int slot : SLOTS) {
      day.add(Calendar.DATE, 1);
      // Index = seconds from the first entry divided by 10800: if the first entry is at 19:00
      // local today, tomorrow 16:00 is 21 hours on, giving index 7.
      WeatherRepo afternoon = cached.list.get((int) ((day.getTimeInMillis() / 1000L - cached.list.get(0).dt) / 10800L));
      assertEquals(day.getTimeInMillis() / 1000L, afternoon.dt);
      assertEquals(Math.round(afternoon.main.temp) + "\u00b0", text(service.findViewById(slot), R.id.tv_weather_temp));
    }
  }

  @Test public void aFreshCacheIsShownWithoutLocationOrRequest() {
    // Only hour and minute are set, so these entries keep the current seconds and are not aligned
    // to three-hour steps.
    Calendar at = Calendar.getInstance();
    at.set(Calendar.HOUR_OF_DAY, 15);
    at.set(Calendar.MINUTE, 0);
    ForecastRepo forecast = new ForecastRepo();
    forecast.list = new ArrayList<WeatherRepo>();
    forecast.list.add(entry(Calendar.getInstance(), 20.4f, "01d"));
    forecast.list.add(entry(at, 30f, "02d"));   // today: no slot
    at.add(Calendar.DATE, 1);
    at.set(Calendar.HOUR_OF_DAY, 12);
    forecast.list.add(entry(at, 40f, "03d"));   // not 15:00: no slot
    at.set(Calendar.HOUR_OF_DAY, 15);
    forecast.list.add(entry(at, 21f, "10d"));
    // Tomorrow's weekday is taken here, before at moves on to the day after.
    String tomorrow = new SimpleDateFormat("EE", Locale.getDefault()).format(at.getTime());
    at.add(Calendar.DATE, 1);
    forecast.list.add(entry(at, -10f, "13d"));
    settings.setCachedForecast(forecast.toJsonString());
    // A fetch time of now makes the cache fresh, which is why no location is asked and no request
    // is expected.
    settings.setForecastTime(System.currentTimeMillis());
    // Fahrenheit: 20.4 C gives 68.72 and shows as 69, 21 C gives 69.8 and shows as 70, and -10 C
    // gives 14.
    settings.setTempUnit("f");

    ScreensaverService service = DreamHost.attach();
    LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
    assertTrue(server.requests.isEmpty());
    assertEquals("69\u00b0", text(service.getWindow().getDecorView(), R.id.temp_desc));
    View first = service.findViewById(SLOTS[0]);
    assertEquals(tomorrow, text(first, R.id.tv_weather_date));
    assertEquals("70\u00b0", text(first, R.id.tv_weather_temp));
    assertEquals(R.drawable.weather_cloud_rain_sun, shadowOf(((ImageView) first.findViewById(R.id.iv_weather_icon)).getDrawable()).getCreatedFromResId());
    assertEquals("14\u00b0", text(service.findViewById(SLOTS[1]), R.id.tv_weather_temp));
    // Only two days have a 15:00 entry after today, so the last two slots are GONE.
    assertEquals(View.GONE, service.findViewById(SLOTS[2]).getVisibility());
    assertEquals(View.GONE, service.findViewById(SLOTS[3]).getVisibility());
    DreamHost.detach(service);

    // With the forecast turned off, all four slots are INVISIBLE rather than GONE.
    settings.setDisplayForecast(false);
    service = DreamHost.attach();
    for (int slot : SLOTS) {
      assertEquals(View.INVISIBLE, service.findViewById(slot).getVisibility());
    }
  }

  @Test public void currentWeatherDiffersByPlace() throws Exception {
    // Calls the server through Retrofit directly, with no service or screen involved.
    WeatherService weather = RetrofitClient.getClient().create(WeatherService.class);
    WeatherRepo munich = weather.getCurWeatherByGeo("48.1", "11.6", WeatherRepo.KEY, WeatherRepo.METRIC).execute().body();
    WeatherRepo quito = weather.getCurWeatherByGeo("-0.2", "-78.5", WeatherRepo.KEY, WeatherRepo.METRIC).execute().body();
    // The server stamps the current weather with the request time, so dt is within a minute of
    // now.
    assertTrue(Math.abs(munich.dt - System.currentTimeMillis() / 1000L) < 60);
    // Passes only when the two temperatures are more than 0.5 apart.
    assertNotEquals(munich.main.temp, quito.main.temp, 0.5f);
    // An icon is a two-digit code followed by d or n.
    assertEquals(3, munich.weather.get(0).icon.length());
  }
}
