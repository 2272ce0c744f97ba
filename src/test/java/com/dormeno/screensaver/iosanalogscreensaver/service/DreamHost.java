/*
 * Plays the system's part around ScreensaverService under Robolectric. attach builds the service,
 * creates its window through DreamService's own private setup and adds the decor view, which
 * starts the dream; detach removes that view again. locate feeds a network location to the
 * location manager, then waits for the forecast request to finish so its callback runs before
 * returning.
 */
package com.dormeno.screensaver.iosanalogscreensaver.service;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.service.dreams.DreamService;
import android.view.Window;
import android.view.WindowManager;

import com.android.internal.policy.PhoneWindow;
import com.dormeno.screensaver.net.RetrofitClient;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The system's part in a dream: gives ScreensaverService its window as the dream manager would
 * (whose own attach needs a device), takes it away again, and hands it a location fix.
 */
public class DreamHost {
  public static ScreensaverService attach() {
    // The device's clock, which the looper and ClockTicker go by, set to the time of day.
    SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
    final ScreensaverService service = Robolectric.buildService(ScreensaverService.class).create().get();
    // DreamService keeps in this private field the runnable its attached window triggers; setting
    // it here makes that moment call onDreamingStarted.
    ReflectionHelpers.setField(DreamService.class, service, "mDispatchAfterOnAttachedToWindow", new Runnable() {
      @Override public void run() {
        service.onDreamingStarted();
      }
    });
    PhoneWindow window = new PhoneWindow(service);
    window.setWindowManager((WindowManager) service.getSystemService(Context.WINDOW_SERVICE), null, null);
    // onWindowCreated is DreamService's private hook that installs the window and its content,
    // reached by reflection.
    ReflectionHelpers.callInstanceMethod(DreamService.class, service, "onWindowCreated", ClassParameter.from(Window.class, window));
    // Adding the decor view attaches it to the window, which runs the runnable set above.
    window.getWindowManager().addView(window.getDecorView(), window.getAttributes());
    // Runs the work already due on the main looper, so the face is drawn before the caller reads
    // it.
    shadowOf(Looper.getMainLooper()).idle();
    return service;
  }

  public static void detach(ScreensaverService service) {
    // Removing the decor view at once detaches the window, which ends the dream.
    service.getWindow().getWindowManager().removeViewImmediate(service.getWindow().getDecorView());
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** The device's location fix, then the forecast call's answer on the main looper. */
  public static void locate(double lat, double lon) throws InterruptedException {
    Context context = RuntimeEnvironment.getApplication();
    Location location = new Location(LocationManager.NETWORK_PROVIDER);
    location.setLatitude(lat);
    location.setLongitude(lon);
    shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    // Delivers the location update queued for the main looper.
    shadowOf(Looper.getMainLooper()).idle();
    // Retrofit sends its calls on OkHttp's dispatcher threads, so this waits until none of them is
    // still running.
    Dispatcher calls = ((OkHttpClient) RetrofitClient.getClient().callFactory()).dispatcher();
    while (calls.runningCallsCount() > 0) {
      Thread.sleep(10);
    }
    // Retrofit posts its callbacks to the main looper, so they run only during this idle.
    shadowOf(Looper.getMainLooper()).idle();
  }
}
