/*
 * Tests of HelperFunctions.shouldStartService, which combines preference checks: a master switch,
 * one switch per ringer mode, an optional time window and a battery threshold. Each test starts
 * from the default preferences, which allow a start, and changes one condition at a time.
 */
package com.alvanor.helpers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.os.BatteryManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class HelperFunctionsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final PreferencesManager preferences = PreferencesManager.getInstance(app);

    @Test
    public void masterSwitch() {
        // With default preferences the service may start.
        assertTrue(HelperFunctions.shouldStartService(app));
        preferences.setBooleanValue("appStatus", false);
        assertFalse(HelperFunctions.shouldStartService(app));
    }

    @Test
    public void eachRingerModeHasItsSwitch() {
        AudioManager audio = app.getSystemService(AudioManager.class);
        String[] keys = {"norMode", "vibMode", "silMode"};
        int[] modes = {AudioManager.RINGER_MODE_NORMAL, AudioManager.RINGER_MODE_VIBRATE, AudioManager.RINGER_MODE_SILENT};
        for (int i = 0; i < modes.length; i++) {
            audio.setRingerMode(modes[i]);
            preferences.setBooleanValue(keys[i], false);
            assertFalse(keys[i], HelperFunctions.shouldStartService(app));
            // Another mode's switch being off does not matter.
            preferences.setBooleanValue(keys[i], true);
            // (i + 1) % 3 picks the next mode's key, wrapping from silMode back to norMode.
            preferences.setBooleanValue(keys[(i + 1) % 3], false);
            assertTrue(keys[i], HelperFunctions.shouldStartService(app));
            preferences.setBooleanValue(keys[(i + 1) % 3], true);
        }
    }

    /** Whether a window from now + from to now + to (minutes, around the clock) lets it start. */
    private boolean window(int from, int to) {
        Calendar now = Calendar.getInstance();
        // Current time as minutes since midnight, for example 14:05 gives 845.
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        preferences.setStringValue("startTime", hhmm(minute + from));
        preferences.setStringValue("endTime", hhmm(minute + to));
        return HelperFunctions.shouldStartService(app);
    }

    private static String hhmm(int minutes) {
        // Adding a whole day before the modulo folds negative or overflowing minutes into 0–1439:
        // -10 becomes 1430, "23:50", and 1450 becomes 10, "00:10".
        minutes = (minutes + 24 * 60) % (24 * 60);
        return String.format("%02d:%02d", minutes / 60, minutes % 60);
    }

    @Test
    public void timeWindow() {
        assertTrue(window(-10, 10));
        assertFalse(window(10, 20));
        // End earlier than start: the window runs across midnight.
        assertTrue(window(11, 10));
        // A start 10 minutes ahead and an end 10 minutes back make a window across midnight that
        // leaves out the current 20 minutes.
        assertFalse(window(10, -10));
        // A start equal to the end lets the service start.
        assertTrue(window(30, 30));
        // With the time switch off, the window is ignored.
        preferences.setBooleanValue("times", false);
        assertTrue(window(10, 20));
    }

    @Test
    public void batteryThreshold() {
        preferences.setIntValue("batteryThreshold", 20);
        // A sticky broadcast stays available after it is sent, so a later read of the battery
        // state finds level 19 of 100.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 19).putExtra(BatteryManager.EXTRA_SCALE, 100));
        assertFalse(HelperFunctions.shouldStartService(app));
        preferences.setBooleanValue("batterys", false);
        assertTrue(HelperFunctions.shouldStartService(app));

        preferences.setBooleanValue("batterys", true);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 20).putExtra(BatteryManager.EXTRA_SCALE, 100));
        // A level equal to the threshold, 20, allows a start, so only a level below it blocks.
        assertTrue(HelperFunctions.shouldStartService(app));
    }
}
