/*
 * Runs ClockTicker on Robolectric's paused main looper, where idleFor advances the clock that both
 * the Handler delays and System.currentTimeMillis read, and records the hourTick flag of every
 * tick the listener gets.
 */
package com.dormeno.screensaver.clock;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClockTickerTest {
  private final List<Boolean> hourTicks = new ArrayList<>();
  private final ClockTicker.TickListener listener = (now, hourTick) -> hourTicks.add(hourTick);

  private static void idleFor(Duration duration) {
    shadowOf(Looper.getMainLooper()).idleFor(duration);
  }

  @Test public void secondTicksMarkOnlyTheMinuteChangeAndStopEndsThem() {
    ClockTicker ticker = new ClockTicker(RuntimeEnvironment.getApplication(), true, listener);
    // From any start, two minutes hold exactly 120 second boundaries and two minute boundaries, so
    // 120 ticks arrive and two are flagged.
    idleFor(Duration.ofMinutes(2));
    assertEquals(120, hourTicks.size());
    assertEquals(2, Collections.frequency(hourTicks, true));

    ticker.stop();
    // Nothing runs after stop, so the count stays at 120 although another minute passes.
    idleFor(Duration.ofMinutes(1));
    assertEquals(120, hourTicks.size());
  }

  @Test public void withoutSecondsEachTickIsAMinute() {
    new ClockTicker(RuntimeEnvironment.getApplication(), false, listener);
    // Three minute ticks, each on a new minute, so all three are flagged.
    idleFor(Duration.ofMinutes(3));
    assertEquals(Arrays.asList(true, true, true), hourTicks);
  }
}
