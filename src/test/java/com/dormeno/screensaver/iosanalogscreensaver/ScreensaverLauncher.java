/*
 * Runs the whole app once under Robolectric and prints each screen instead of asserting: the
 * settings activity opened from a launcher intent, then the screensaver after DreamHost attaches
 * it, with a battery level and a location given, and forecast calls sent to a local weather server
 * through RetrofitClient's URL property. It then fills a recommend list in the settings activity
 * and taps an icon. The static root is the view that show and rotation search, reassigned before
 * each screen or day slot is read.
 */
package com.dormeno.screensaver.iosanalogscreensaver;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dormeno.screensaver.iosanalogscreensaver.activity.SettingsActivity;
import com.dormeno.screensaver.iosanalogscreensaver.activity.recommend.RecommendAdapter;
import com.dormeno.screensaver.iosanalogscreensaver.activity.recommend.RecommendAdapter.AppInfo;
import com.dormeno.screensaver.iosanalogscreensaver.service.DreamHost;
import com.dormeno.screensaver.iosanalogscreensaver.service.ScreensaverService;
import com.dormeno.screensaver.net.RetrofitClient;
import com.dormeno.screensaver.stubs.OpenWeatherMapStandIn;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.Arrays;

import me.tankery.lib.circularseekbar.CircularSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, with Robolectric as the host: does what the launcher, the system's dream manager,
 * the battery and the location provider would, and prints what each screen shows. Run it with
 * mvn -B test -Dtest=ScreensaverLauncher [-Dlat=48.1] [-Dlon=11.6] [-Dbattery=45]
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensaverLauncher {
  private static View root;

  /**
   * Reads a view as text by its type: a switch gives on or off, a text view its text, and anything
   * else is taken for an ImageView and named by the drawable resource it was created from.
   */
  private static String show(int id) {
    View view = root.findViewById(id);
    if (view instanceof SwitchCompat) {
      return ((SwitchCompat) view).isChecked() ? "on" : "off";
    }
    if (view instanceof TextView) {
      return ((TextView) view).getText().toString();
    }
    return view.getResources().getResourceEntryName(shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId());
  }

  private static String rotation(int id) {
    // Rotation in degrees as the view holds it, with a degree sign appended.
    return root.findViewById(id).getRotation() + "\u00b0";
  }

  @Test public void start() throws Exception {
    OpenWeatherMapStandIn weatherServer = new OpenWeatherMapStandIn();
    // Set before anything builds RetrofitClient, since the property is read only when the client
    // is first built.
    System.setProperty(RetrofitClient.BASE_URL_PROPERTY, weatherServer.url());

    Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    // setup drives the activity through create, start and resume, so its switches already show the
    // stored settings.
    SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, launch).setup().get();
    root = settings.getWindow().getDecorView();
    System.out.println("Settings: night mode " + show(R.id.sw_night_mode) + ", seconds " + show(R.id.sw_display_second)
        + ", picture " + show(R.id.sw_display_picture) + ", forecast " + show(R.id.sw_display_forecast)
        + ", unit " + (((RadioGroup) root.findViewById(R.id.rg_temp_unit)).getCheckedRadioButtonId() == R.id.rb_unit_f ? "F" : "C")
        + ", pictures " + ((LinearLayout) root.findViewById(R.id.layout_contain_pic)).getChildCount());

    // The level comes from the battery system property, 45 when unset, and is set before the dream
    // attaches so its first reading sees it.
    shadowOf((BatteryManager) settings.getSystemService(Context.BATTERY_SERVICE))
        .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, Integer.getInteger("battery", 45));
    ScreensaverService dream = DreamHost.attach();
    // Returns only after the forecast answer has been handled, so the weather views below are
    // filled when printed.
    DreamHost.locate(Double.parseDouble(System.getProperty("lat", "48.1")), Double.parseDouble(System.getProperty("lon", "11.6")));
    root = dream.getWindow().getDecorView();
    System.out.println("Screensaver: hands hour " + rotation(R.id.iv_hour) + ", minute " + rotation(R.id.iv_minute)
        + ", second " + rotation(R.id.iv_second) + "; date " + show(R.id.tv_date) + " " + show(R.id.tv_week)
        + "; battery " + show(R.id.battery_icon) + ", ring " + Math.round(((CircularSeekBar) root.findViewById(R.id.battery_charging_progress)).getProgress())
        + "; picture " + (root.findViewById(R.id.clock_picture).getVisibility() == View.VISIBLE ? "shown" : "hidden")
        + "; weather " + show(R.id.temp_desc) + " " + show(R.id.weather_icon));
    for (int id : new int[] {R.id.layout_weather_item_0, R.id.layout_weather_item_1, R.id.layout_weather_item_2, R.id.layout_weather_item_3}) {
      // Every slot repeats the same child ids, so root becomes the slot and show searches only
      // inside it.
      root = dream.findViewById(id);
      System.out.println("  day slot: " + (root.getVisibility() != View.VISIBLE ? "hidden"
          : show(R.id.tv_weather_date) + " " + show(R.id.iv_weather_icon) + " " + show(R.id.tv_weather_temp)));
    }
    // Stopped once locate has waited out the forecast call; no later step calls it.
    weatherServer.stop();

    // The README's example: a RecommendAdapter in a list, the Uri each icon was given, a tap.
    RecyclerView list = new RecyclerView(settings);
    list.setLayoutManager(new LinearLayoutManager(settings));
    list.setAdapter(new RecommendAdapter(Arrays.asList(
        new AppInfo("weather", R.drawable.weather_sun, "Weather", "https://openweathermap.org/"),
        new AppInfo("battery", R.drawable.ic_battery_90_white_24dp, "Battery", "https://example.com/battery"))));
    settings.setContentView(list);
    // Idling lets the RecyclerView run its layout pass, so both rows exist as children.
    shadowOf(Looper.getMainLooper()).idle();
    for (int i = 0; i < list.getChildCount(); i++) {
      // Fresco decodes no image here: its controller names the Uri the icon was given.
      SimpleDraweeView icon = (SimpleDraweeView) list.getChildAt(i).findViewById(R.id.iv_app_icon);
      // The regex keeps only the text after uri= up to the next comma.
      System.out.println("Recommended app " + i + ": icon " + icon.getController().toString().replaceAll(".*uri=([^,]*).*", "$1"));
    }
    list.getChildAt(1).findViewById(R.id.iv_app_icon).performClick();
    // Robolectric records started activities instead of opening them, so the tap's intent is read
    // back here.
    Intent opened = shadowOf(settings).getNextStartedActivity();
    System.out.println("Tapped app 1: started " + opened.getAction() + " " + opened.getData());
  }
}
