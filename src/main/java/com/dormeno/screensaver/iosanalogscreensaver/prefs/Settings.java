/*
 * Wraps one private SharedPreferences file named settings with a getter and a setter per key. Each
 * getter supplies its own default when the key was never written, so a fresh install starts with
 * seconds and forecast on, night mode and pictures off, and Celsius. Setters use apply, so a value
 * can be read back from memory at once while the disk write happens in the background. Each colour
 * option is a pair of an enabled flag and a colour that defaults to white.
 */
package com.dormeno.screensaver.iosanalogscreensaver.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

/**
 * The app's settings, kept in SharedPreferences. The settings screen writes them, and the clock
 * face and the screensaver read them.
 */
public class Settings {
  private SharedPreferences prefs;

  public Settings(Context context) {
    // Android returns the same SharedPreferences object for a name within a process, so separate
    // Settings instances see each other's writes at once.
    prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
  }

  public boolean isNightMode() {
    return prefs.getBoolean("night_mode", false);
  }

  public void setNightMode(boolean nightMode) {
    prefs.edit().putBoolean("night_mode", nightMode).apply();
  }

  public boolean isDisplaySecond() {
    return prefs.getBoolean("display_second", true);
  }

  public void setDisplaySecond(boolean displaySecond) {
    prefs.edit().putBoolean("display_second", displaySecond).apply();
  }

  public boolean isDisplayPicture() {
    return prefs.getBoolean("display_picture", false);
  }

  public void setDisplayPicture(boolean displayPicture) {
    prefs.edit().putBoolean("display_picture", displayPicture).apply();
  }

  public boolean isDisplayForecast() {
    return prefs.getBoolean("display_forecast", true);
  }

  public void setDisplayForecast(boolean displayForecast) {
    prefs.edit().putBoolean("display_forecast", displayForecast).apply();
  }

  /**
   * "f" for Fahrenheit, "c" for Celsius.
   */
  public String getTempUnit() {
    // The stored string comes back unchecked, so a value other than f or c is passed on as it is.
    return prefs.getString("temp_unit", "c");
  }

  public void setTempUnit(String tempUnit) {
    prefs.edit().putString("temp_unit", tempUnit).apply();
  }

  /**
   * When the cached forecast was stored, in milliseconds; 0 when none was.
   */
  public long getForecastTime() {
    return prefs.getLong("forecast_time", 0L);
  }

  public void setForecastTime(long forecastTime) {
    prefs.edit().putLong("forecast_time", forecastTime).apply();
  }

  public String getCachedForecast() {
    // Null until a forecast has been stored, so callers must check before parsing.
    return prefs.getString("cached_forecast", null);
  }

  public void setCachedForecast(String forecastJson) {
    // Storing null removes the key, after which getCachedForecast returns null again.
    prefs.edit().putString("cached_forecast", forecastJson).apply();
  }

  public boolean isBigGradColorEnabled() {
    return prefs.getBoolean("big_grad_color_enabled", false);
  }

  public int getBigGradColor() {
    // Colours are packed ARGB ints, as android.graphics.Color uses them.
    return prefs.getInt("big_grad_color", Color.WHITE);
  }

  public boolean isMidGradColorEnabled() {
    return prefs.getBoolean("mid_grad_color_enabled", false);
  }

  public int getMidGradColor() {
    return prefs.getInt("mid_grad_color", Color.WHITE);
  }

  public boolean isSmallGradColorEnabled() {
    return prefs.getBoolean("small_grad_color_enabled", false);
  }

  public int getSmallGradColor() {
    return prefs.getInt("small_grad_color", Color.WHITE);
  }

  public boolean isNumGradColorEnabled() {
    return prefs.getBoolean("num_grad_color_enabled", false);
  }

  public int getNumGradColor() {
    return prefs.getInt("num_grad_color", Color.WHITE);
  }

  public boolean isHourHandColorEnabled() {
    return prefs.getBoolean("hour_hand_color_enabled", false);
  }

  public int getHourHandColor() {
    return prefs.getInt("hour_hand_color", Color.WHITE);
  }

  public boolean isMinuteHandColorEnabled() {
    return prefs.getBoolean("minute_hand_color_enabled", false);
  }

  public int getMinuteHandColor() {
    return prefs.getInt("minute_hand_color", Color.WHITE);
  }

  public boolean isSecondHandColorEnabled() {
    return prefs.getBoolean("second_hand_color_enabled", false);
  }

  public int getSecondHandColor() {
    return prefs.getInt("second_hand_color", Color.WHITE);
  }
}
