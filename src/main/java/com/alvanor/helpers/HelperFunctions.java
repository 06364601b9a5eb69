package com.alvanor.helpers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.BatteryManager;

import java.util.Calendar;

public class HelperFunctions {

    /**
     * Whether a call or message may blink the flash now: the app is on, the current ringer mode's
     * switch is on, the clock lies within the set times (when they are on) and the battery is at or
     * above the threshold (when that is on).
     */
    public static boolean shouldStartService(Context context) {
        PreferencesManager preferences = PreferencesManager.getInstance(context);
        if (!preferences.getBooleanValue("appStatus", true)) {
            return false;
        }

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        switch (audioManager.getRingerMode()) {
            case AudioManager.RINGER_MODE_VIBRATE:
                if (!preferences.getBooleanValue("vibMode", true)) return false;
                break;
            case AudioManager.RINGER_MODE_SILENT:
                if (!preferences.getBooleanValue("silMode", true)) return false;
                break;
            default:
                if (!preferences.getBooleanValue("norMode", true)) return false;
        }

        if (preferences.getBooleanValue("times", true)) {
            int start = minutesOfDay(preferences.getStringValue("startTime", "00:00"));
            int end = minutesOfDay(preferences.getStringValue("endTime", "00:00"));
            Calendar now = Calendar.getInstance();
            int current = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
            // Equal times mean the whole day; an end earlier than the start runs across midnight.
            boolean inside = start == end
                    || (start < end ? current >= start && current <= end : current >= start || current <= end);
            if (!inside) return false;
        }

        if (preferences.getBooleanValue("batterys", true)) {
            // The battery's sticky broadcast; a device without one has no level to compare.
            Intent battery = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (battery != null) {
                int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                if (level * 100 / scale < preferences.getIntValue("batteryThreshold", 10)) return false;
            }
        }
        return true;
    }

    /** "HH:mm" as minutes since midnight. */
    private static int minutesOfDay(String time) {
        String[] parts = time.split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }
}
