/*
 * Keeps a clock face moving by reposting itself on a main-looper Handler: each run reads the wall
 * clock, hands it to the TickListener and schedules the next run on the next whole period, so
 * ticks stay on boundaries instead of drifting. The constructor and run share lastMinute, which
 * flags the first tick of each new minute.
 */
package com.dormeno.screensaver.clock;

import android.content.Context;
import android.os.Handler;

import java.util.Calendar;

/**
 * Ticks on the main looper from construction until stop(): every second with smoothSeconds,
 * else every minute, each tick on the full second or minute.
 */
public class ClockTicker implements Runnable {

    public interface TickListener {
        /**
         * hourTick is true on the tick where the minute changes, when the hour and minute hands move.
         */
        void onTick(Calendar now, boolean hourTick);
    }

    private final Handler handler;
    private final long period;
    private final TickListener listener;
    private long lastMinute;

    public ClockTicker(Context context, boolean smoothSeconds, TickListener listener) {
        this.handler = new Handler(context.getMainLooper());
        this.period = smoothSeconds ? 1000L : 60000L;
        this.listener = listener;
        long now = System.currentTimeMillis();
        lastMinute = now / 60000L;
        schedule(now);
    }

    private void schedule(long now) {
        // Waits until the next multiple of period: with period 1000 and now 125300, the delay is
        // 1000 - 300 = 700 ms, so the run lands at 126000.
        handler.postDelayed(this, period - now % period);
    }

    @Override
    public void run() {
        long now = System.currentTimeMillis();
        long minute = now / 60000L;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now);
        // With minute ticks every run crosses a minute boundary, so hourTick is then always true.
        listener.onTick(calendar, minute != lastMinute);
        lastMinute = minute;
        schedule(now);
    }

    public void stop() {
        handler.removeCallbacks(this);
    }
}
