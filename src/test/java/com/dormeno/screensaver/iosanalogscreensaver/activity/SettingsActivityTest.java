/*
 * Checks that the settings screen starts from the defaults in Settings, that tapping its switches
 * and unit button writes through to SharedPreferences, and that both a second activity instance
 * and a fresh Settings read the changed values.
 */
package com.dormeno.screensaver.iosanalogscreensaver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.SwitchCompat;
import android.widget.RadioGroup;

import com.dormeno.screensaver.iosanalogscreensaver.R;
import com.dormeno.screensaver.iosanalogscreensaver.prefs.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

  private static boolean checked(Activity activity, int id) {
    return ((SwitchCompat) activity.findViewById(id)).isChecked();
  }

  @Test public void changesAreStoredAndShownOnTheNextVisit() {
    SettingsActivity first = Robolectric.setupActivity(SettingsActivity.class);
    // These mirror the getter defaults in Settings: night off, seconds on, picture off, forecast
    // on, Celsius.
    assertFalse(checked(first, R.id.sw_night_mode));
    assertTrue(checked(first, R.id.sw_display_second));
    assertFalse(checked(first, R.id.sw_display_picture));
    assertTrue(checked(first, R.id.sw_display_forecast));
    assertEquals(R.id.rb_unit_c, ((RadioGroup) first.findViewById(R.id.rg_temp_unit)).getCheckedRadioButtonId());

    // performClick toggles each switch once and the radio button selects Fahrenheit; the picture
    // switch is left alone.
    first.findViewById(R.id.sw_night_mode).performClick();
    first.findViewById(R.id.sw_display_second).performClick();
    first.findViewById(R.id.sw_display_forecast).performClick();
    first.findViewById(R.id.rb_unit_f).performClick();

    // A new instance carries no state from the first, so what it shows comes only from stored
    // values.
    SettingsActivity again = Robolectric.setupActivity(SettingsActivity.class);
    assertTrue(checked(again, R.id.sw_night_mode));
    assertFalse(checked(again, R.id.sw_display_second));
    assertFalse(checked(again, R.id.sw_display_forecast));
    assertEquals(R.id.rb_unit_f, ((RadioGroup) again.findViewById(R.id.rg_temp_unit)).getCheckedRadioButtonId());

    Settings settings = new Settings(again);
    assertTrue(settings.isNightMode());
    assertFalse(settings.isDisplaySecond());
    assertFalse(settings.isDisplayForecast());
    assertEquals("f", settings.getTempUnit());
  }
}
