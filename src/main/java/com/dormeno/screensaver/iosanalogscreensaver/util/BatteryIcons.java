/*
 * Provides two static battery helpers: one reads the current charge percentage from the system
 * BatteryManager, and the other maps a percentage to one of the app's battery drawables. The level
 * from the first can be passed straight to the second.
 */
package com.dormeno.screensaver.iosanalogscreensaver.util;

import android.content.Context;
import android.os.BatteryManager;

import com.dormeno.screensaver.iosanalogscreensaver.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BatteryIcons {
    private static final Logger _logger = LoggerFactory.getLogger(BatteryIcons.class);

    public static int getBatteryLevel(Context context) {
        BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        // BATTERY_PROPERTY_CAPACITY reports the remaining charge as an integer percentage, and the
        // value is logged on every call.
        int level = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);

        _logger.info("Battery Level: " + level);

        return level;
    }

    /**
     * Maps a battery percentage to the icon for its ten-point step.
     */
    public static int getBatteryIcon(Context context, int level) {

            // Checks run in ascending order, so the first band the level falls below wins: 5 gives
            // the 10 icon, 45 gives the 40 icon, 95 the 90 icon, and 100 or more the charging
            // icon.
            if(level < 20) {
                return R.drawable.ic_battery_10_white_24dp;
            }

            if(level < 30) {
                return R.drawable.ic_battery_20_white_24dp;
            }

            if(level < 40) {
                return R.drawable.ic_battery_30_white_24dp;
            }

            if(level < 50) {
                return R.drawable.ic_battery_40_white_24dp;
            }

            if(level < 60) {
                return R.drawable.ic_battery_50_white_24dp;
            }

            if(level < 70) {
                return R.drawable.ic_battery_60_white_24dp;
            }

            if(level < 80) {
                return R.drawable.ic_battery_70_white_24dp;
            }

            if(level < 90) {
                return R.drawable.ic_battery_80_white_24dp;
            }

            if(level < 100) {
                return R.drawable.ic_battery_90_white_24dp;
            }

            return R.drawable.ic_battery_charging_white_24dp;
    }
}
