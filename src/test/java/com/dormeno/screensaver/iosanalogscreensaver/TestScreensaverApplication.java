/*
 * Prepares the Robolectric process before the real application setup runs.
 */
package com.dormeno.screensaver.iosanalogscreensaver;

import com.facebook.soloader.SoLoader;

/**
 * Robolectric's stand-in for ScreensaverApplication, picked up by its name: Fresco's native
 * loader has no library folder here, and Retrofit posts its callbacks to the main looper only on
 * the Android platform, which it tells by the VM's name.
 */
public class TestScreensaverApplication extends ScreensaverApplication {
  @Override public void onCreate() {
    // Must come before super.onCreate, which initializes Fresco and with it SoLoader.
    SoLoader.setInTestMode();
    // Set while the application is created, before any test builds RetrofitClient.
    System.setProperty("java.vm.name", "Dalvik");
    super.onCreate();
  }
}
