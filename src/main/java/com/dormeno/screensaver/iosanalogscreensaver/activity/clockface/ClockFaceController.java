/*
 * Drives the analog clock face views under a given root view: the hand angles, date, weather,
 * battery, colour tints and a randomly chosen background picture. The constructor looks up the
 * face graduations, hands and picture view once, while the weather, date and battery views are
 * looked up on every call. Every method reads Settings when it is called, so a changed preference
 * shows on the next refresh. lastPictureIndex is the only state kept between calls, and it is used
 * to avoid reloading the same picture.
 */
package com.dormeno.screensaver.iosanalogscreensaver.activity.clockface;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dormeno.screensaver.iosanalogscreensaver.R;
import com.dormeno.screensaver.iosanalogscreensaver.prefs.Settings;
import com.dormeno.screensaver.iosanalogscreensaver.util.BatteryIcons;
import com.dormeno.screensaver.iosanalogscreensaver.util.WeatherIcons;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import me.tankery.lib.circularseekbar.CircularSeekBar;

public class ClockFaceController {
  private Context context;
  private Settings settings;
  private View rootView;

  private ImageView bigFaceGrad;
  private ImageView midFaceGrad;
  private ImageView smallFaceGrad;
  private ImageView numberGrad;
  private ImageView hourHand;
  private ImageView minuteHand;
  private ImageView secondHand;
  private SimpleDraweeView clockPicture;

  /**
   * Starts at -1 so that the first pick always loads an image.
   */
  private int lastPictureIndex = -1;

  public ClockFaceController(Context context, Settings settings, View rootView) {
    this.context = context;
    this.settings = settings;
    this.rootView = rootView;

    clockPicture = rootView.findViewById(R.id.clock_picture);
    bigFaceGrad = rootView.findViewById(R.id.iv_face_big_grad);
    midFaceGrad = rootView.findViewById(R.id.iv_face_mid_grad);
    smallFaceGrad = rootView.findViewById(R.id.iv_face_small_grad);
    numberGrad = rootView.findViewById(R.id.iv_face_num_grad);
    hourHand = rootView.findViewById(R.id.iv_hour);
    minuteHand = rootView.findViewById(R.id.iv_minute);
    secondHand = rootView.findViewById(R.id.iv_second);
  }

  /**
   * Reapplies everything that depends on preferences: the second hand's visibility, the picture
   * and the tints.
   */
  public void refreshVisibility() {
    secondHand.setVisibility(settings.isDisplaySecond() ? View.VISIBLE : View.GONE);
    refreshPicture();
    applyColorFilters();
  }

  public void showWeather(String conditionCode, float temperature) {
    ImageView weatherIconView = rootView.findViewById(R.id.weather_icon);
    // The weather icon is always tinted white, whatever colour the drawable has.
    weatherIconView.setColorFilter(ContextCompat.getColor(context, R.color.White));
    weatherIconView.setImageResource(WeatherIcons.getWeatherIcon(conditionCode));
    weatherIconView.setVisibility(View.VISIBLE);

    // The input is treated as Celsius and converted only for "f", then rounded. For example, 20
    // becomes 68 and 21 becomes 69.8, shown as 70.
    int temperatureValue = Math.round(settings.getTempUnit().equals("f") ? temperature * 1.8f + 32 : temperature);
    TextView tempTextView = rootView.findViewById(R.id.temp_desc);
    // Only a degree sign is appended, with no unit letter.
    tempTextView.setText(temperatureValue + "\u00b0");
    tempTextView.setVisibility(View.VISIBLE);
  }

  public void showDate(Calendar calendar) {
    TextView tvDate = rootView.findViewById(R.id.tv_date);
    TextView tvDay = rootView.findViewById(R.id.tv_week);
    // A null calendar means the current date is shown.
    if (calendar == null) {
      calendar = Calendar.getInstance();
    }

    // Pattern "E" in the US locale gives a short English day name, for example "Sun", which is
    // upper-cased to "SUN" below.
    SimpleDateFormat simpleDateformat = new SimpleDateFormat("E", Locale.US);

    tvDate.setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));

    int day = calendar.get(Calendar.DAY_OF_WEEK);
    if (day == Calendar.SUNDAY) {
      tvDay.setTextColor(ContextCompat.getColor(context, R.color.Red500));
    } else if (day == Calendar.SATURDAY) {
      tvDay.setTextColor(ContextCompat.getColor(context, R.color.Blue500));
    } else {
      tvDay.setTextColor(ContextCompat.getColor(context, R.color.White));
    }
    tvDay.setText(simpleDateformat.format(calendar.getTime()).toUpperCase());
  }

  /**
   * Calendar.HOUR runs from 0 to 11, and each hour is 30 degrees. The hour hand also moves half a
   * degree per minute. For example, at 3:30 the hour hand is at 90 + 15 = 105 degrees, the minute
   * hand at 180 and the second hand at 6 degrees per second. The second hand is left where it is
   * when rotateSecondHand is false.
   */
  public void rotateHands(Calendar calendar, boolean rotateSecondHand) {
    int hour = calendar.get(Calendar.HOUR);
    int minute = calendar.get(Calendar.MINUTE);
    int second = calendar.get(Calendar.SECOND);

    float hourAngle = hour * 30f;
    if (minute != 60) {
      hourAngle += 30f * minute / 60f;
    }

    hourHand.setRotation(hourAngle);
    minuteHand.setRotation(minute * 6.f);
    if (rotateSecondHand) {
      secondHand.setRotation(second * 6f);
    }
  }

  /**
   * Each of the seven views either gets its stored colour as a filter or has its filter cleared.
   * Disabling a colour therefore brings back the drawable's own colours.
   */
  public void applyColorFilters() {
    if (settings.isBigGradColorEnabled()) {
      bigFaceGrad.setColorFilter(settings.getBigGradColor());
    } else {
      bigFaceGrad.clearColorFilter();
    }

    if (settings.isMidGradColorEnabled()) {
      midFaceGrad.setColorFilter(settings.getMidGradColor());
    } else {
      midFaceGrad.clearColorFilter();
    }

    if (settings.isSmallGradColorEnabled()) {
      smallFaceGrad.setColorFilter(settings.getSmallGradColor());
    } else {
      smallFaceGrad.clearColorFilter();
    }

    if (settings.isNumGradColorEnabled()) {
      numberGrad.setColorFilter(settings.getNumGradColor());
    } else {
      numberGrad.clearColorFilter();
    }

    if (settings.isHourHandColorEnabled()) {
      hourHand.setColorFilter(settings.getHourHandColor());
    } else {
      hourHand.clearColorFilter();
    }

    if (settings.isMinuteHandColorEnabled()) {
      minuteHand.setColorFilter(settings.getMinuteHandColor());
    } else {
      minuteHand.clearColorFilter();
    }

    if (settings.isSecondHandColorEnabled()) {
      secondHand.setColorFilter(settings.getSecondHandColor());
    } else {
      secondHand.clearColorFilter();
    }
  }

  /**
   * Picks a random picture from the app's external pictures directory. INVISIBLE is used rather
   * than GONE, so the picture view keeps its layout space when hidden.
   */
  public void refreshPicture() {
    if (settings.isDisplayPicture()) {
      File[] fileList = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
      List<File> pictures = new ArrayList<File>();
      for (int i = 0; i < fileList.length; i++) {
        if (fileList[i].exists()) {
          pictures.add(fileList[i]);
        }
      }

      if (pictures.size() > 0) {
        clockPicture.setVisibility(View.VISIBLE);
        Random rand = new Random();
        rand.setSeed(System.currentTimeMillis());
        // The remainder can be negative, so abs keeps the index in 0 to size-1. For example,
        // nextInt -7 with three pictures gives -7 % 3 = -1, which becomes index 1.
        int index = Math.abs(rand.nextInt() % pictures.size());
        // When the same index comes up again, the shown image is left as it is instead of being
        // reloaded.
        if (lastPictureIndex != index) {
          lastPictureIndex = index;
          Uri uri = Uri.fromFile(pictures.get(index));
          clockPicture.setImageURI(uri);
        }
      } else {
        clockPicture.setVisibility(View.INVISIBLE);
      }
    } else {
      clockPicture.setVisibility(View.INVISIBLE);
    }
  }

  public void showBattery() {
    int batteryLevel = BatteryIcons.getBatteryLevel(context);
    ImageView imageView = rootView.findViewById(R.id.battery_icon);
    imageView.setImageResource(BatteryIcons.getBatteryIcon(context, batteryLevel));
    // A level below 20 tints the icon red. For example, 19 is red and 20 is white.
    imageView.setColorFilter(ContextCompat.getColor(context, batteryLevel < 20 ? R.color.Red500 : R.color.White));
    CircularSeekBar circularSeekBar = rootView.findViewById(R.id.battery_charging_progress);
    // The circular bar shows the same level value as its progress.
    circularSeekBar.setProgress(batteryLevel);
  }
}
