/*
 * Attaches ScreensaverService through DreamHost and checks what the face shows for given settings
 * and battery levels: hand angles, date and weekday colour, battery icon, ring and tint, the
 * picture, screen brightness, and that detaching leaves nothing scheduled. Time moves with
 * idleFor, and onTick is also called directly with a chosen calendar to check exact angles.
 */
package com.dormeno.screensaver.iosanalogscreensaver.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormeno.screensaver.iosanalogscreensaver.R;
import com.dormeno.screensaver.iosanalogscreensaver.prefs.Settings;

import java.io.File;
import java.time.Duration;
import java.util.Calendar;
import java.util.GregorianCalendar;

import me.tankery.lib.circularseekbar.CircularSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ScreensaverServiceTest {
  private final Context context = RuntimeEnvironment.getApplication();

  private void battery(int level) {
    // Sets the capacity BatteryManager reports; call it before the service reads the level.
    shadowOf((BatteryManager) context.getSystemService(Context.BATTERY_SERVICE)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, level);
  }

  private static void idleFor(Duration duration) {
    shadowOf(Looper.getMainLooper()).idleFor(duration);
  }

  private static int icon(ScreensaverService service, int id) {
    // Names the resource the view's drawable was created from, so icons compare by id.
    return shadowOf(((ImageView) service.findViewById(id)).getDrawable()).getCreatedFromResId();
  }

  private static float rotation(ScreensaverService service, int id) {
    return service.findViewById(id).getRotation();
  }

  private static int tint(ScreensaverService service) {
    // The container's layer paint holds the colour filter that tints the whole face, read from
    // View's private field.
    Paint paint = ReflectionHelpers.getField(service.findViewById(R.id.saver_container), "mLayerPaint");
    return ((PorterDuffColorFilter) paint.getColorFilter()).getColor();
  }

  @Test public void showsTheClockFaceAndKeepsItMoving() {
    battery(45);
    ScreensaverService service = DreamHost.attach();
    assertEquals(View.VISIBLE, service.findViewById(R.id.iv_second).getVisibility());
    assertEquals(View.INVISIBLE, service.findViewById(R.id.clock_picture).getVisibility());
    assertEquals(R.drawable.ic_battery_40_white_24dp, icon(service, R.id.battery_icon));
    assertEquals(45f, ((CircularSeekBar) service.findViewById(R.id.battery_charging_progress)).getProgress(), 0.01f);
    assertTrue(service.isScreenBright());
    // The bright and night tints differ only in alpha, 0xC0 here and 0x40 in night mode.
    assertEquals(0xC0FFFFFF, tint(service));

    // Picture and battery refresh on every fifth minute tick.
    battery(15);
    // Four minutes in, the icon still shows 40; the fifth minute tick refreshes it to 10 with a
    // red filter.
    idleFor(Duration.ofMinutes(4));
    assertEquals(R.drawable.ic_battery_40_white_24dp, icon(service, R.id.battery_icon));
    idleFor(Duration.ofMinutes(1));
    assertEquals(R.drawable.ic_battery_10_white_24dp, icon(service, R.id.battery_icon));
    assertEquals(new PorterDuffColorFilter(context.getColor(R.color.Red500), PorterDuff.Mode.SRC_ATOP),
        ((ImageView) service.findViewById(R.id.battery_icon)).getColorFilter());

    float second = rotation(service, R.id.iv_second);
    idleFor(Duration.ofSeconds(1));
    // One second moves the second hand 360 / 60 = 6 degrees, wrapping past 360.
    assertEquals((second + 6f) % 360f, rotation(service, R.id.iv_second), 0f);

    // At 3:30:15 the hour hand is 3 x 30 + 30 x 0.5 = 105 degrees, the minute hand 30 x 6 = 180
    // and the second hand 15 x 6 = 90.
    service.onTick(new GregorianCalendar(2026, Calendar.DECEMBER, 13, 3, 30, 15), true);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(105f, rotation(service, R.id.iv_hour), 0f);
    assertEquals(180f, rotation(service, R.id.iv_minute), 0f);
    assertEquals(90f, rotation(service, R.id.iv_second), 0f);
    TextView week = (TextView) service.findViewById(R.id.tv_week);
    assertEquals("13", ((TextView) service.findViewById(R.id.tv_date)).getText().toString());
    // The weekday is shown upper-case; a Sunday is coloured Red500 and a Saturday Blue500.
    assertEquals("SUN", week.getText().toString());
    assertEquals(context.getColor(R.color.Red500), week.getCurrentTextColor());
    service.onTick(new GregorianCalendar(2026, Calendar.DECEMBER, 19, 15, 0, 0), true);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("SAT", week.getText().toString());
    assertEquals(context.getColor(R.color.Blue500), week.getCurrentTextColor());

    DreamHost.detach(service);
    // Duration.ZERO means no task is left queued, so detaching also ended the ticker's reposting.
    assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
  }

  @Test public void nightModeDimsAndHidesTheSecondHandAndShowsAPicture() throws Exception {
    // Settings are written before attaching, since the service reads them when the dream starts.
    Settings settings = new Settings(context);
    settings.setNightMode(true);
    settings.setDisplaySecond(false);
    settings.setDisplayPicture(true);
    battery(80);
    // An empty file named a.jpg in Pictures is enough here for the picture view to be shown.
    assertTrue(new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "a.jpg").createNewFile());

    ScreensaverService service = DreamHost.attach();
    assertEquals(View.GONE, service.findViewById(R.id.iv_second).getVisibility());
    assertEquals(View.VISIBLE, service.findViewById(R.id.clock_picture).getVisibility());
    // Night mode leaves the screen not bright and the tint at the lower alpha.
    assertFalse(service.isScreenBright());
    assertEquals(0x40FFFFFF, tint(service));
  }
}
