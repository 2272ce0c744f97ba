/*
 * Runs Fresco's one-time setup when the process starts, before any activity or service inflates a
 * layout.
 */
package com.dormeno.screensaver.iosanalogscreensaver;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;

/**
 * Initializes Fresco, which every layout with a SimpleDraweeView needs.
 */
public class ScreensaverApplication extends Application {
  @Override public void onCreate() {
    super.onCreate();
    Fresco.initialize(this);
  }
}
