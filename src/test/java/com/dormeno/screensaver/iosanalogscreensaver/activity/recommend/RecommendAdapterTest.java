/*
 * Puts a RecommendAdapter with two apps into a RecyclerView and checks that the second row's icon
 * was given its drawable as a Fresco res:/ Uri and that tapping it starts ACTION_VIEW on that
 * app's URL.
 */
package com.dormeno.screensaver.iosanalogscreensaver.activity.recommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.dormeno.screensaver.iosanalogscreensaver.R;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecommendAdapterTest {
  @Test public void showsEachIconAndATapOpensItsUrl() {
    Activity activity = Robolectric.setupActivity(Activity.class);
    RecyclerView list = new RecyclerView(activity);
    list.setLayoutManager(new LinearLayoutManager(activity));
    list.setAdapter(new RecommendAdapter(Arrays.asList(
        new RecommendAdapter.AppInfo("sun", R.drawable.weather_sun, "Sun", "https://example.com/sun"),
        new RecommendAdapter.AppInfo("moon", R.drawable.weather_moon, "Moon", "https://example.com/moon"))));
    activity.setContentView(list);
    // Idling lets the list lay out, so both rows exist as children.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(2, list.getChildCount());

    // The check below looks for res:/, the drawable id and a comma, so a longer id beginning with
    // the same digits cannot pass.
    SimpleDraweeView icon = (SimpleDraweeView) list.getChildAt(1).findViewById(R.id.iv_app_icon);
    // Fresco decodes no image here: the controller names the Uri it was given.
    assertTrue(icon.getController().toString().contains("uri=res:/" + R.drawable.weather_moon + ","));
    icon.performClick();
    // Robolectric records the started intent instead of opening a browser.
    Intent opened = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, opened.getAction());
    assertEquals(Uri.parse("https://example.com/moon"), opened.getData());
  }
}
