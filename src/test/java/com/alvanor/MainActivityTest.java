/*
 * Robolectric tests of MainActivity's settings list and the screens its rows open. Each test
 * grants every permission first, builds the activity, and reads rows by adapter position through
 * row(), which lets pending main-thread work run before looking. Stored values are checked through
 * the same PreferencesManager instance the app uses.
 */
package com.alvanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.alvanor.helpers.PreferencesManager;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The tall screen keeps all fourteen rows laid out at once. findViewHolderForAdapterPosition
 * returns null for a row that is not laid out, and row() would then throw.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final PreferencesManager preferences = PreferencesManager.getInstance(app);

    @Before
    public void grantAll() {
        // Permissions are granted before each test builds any activity.
        PermissionsActivityTest.grantAll(app);
    }

    static View row(Activity main, int position) {
        // Idling runs pending layout and list updates, so the holders reflect the latest data.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = main.findViewById(R.id.my_recycler_view);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps a row and returns the screen it started, then comes back from it. */
    private static String open(MainActivity main, int position) {
        row(main, position).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        // Returning a cancelled result brings MainActivity back, so the next tap starts from the
        // list screen again.
        shadowOf(main).receiveResult(started, Activity.RESULT_CANCELED, null);
        return started.getComponent().getClassName();
    }

    @Test
    public void listShowsTheRowsInOrderWithTheirValues() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The null entries are empty ad places, which have no title and a height of zero.
        String[] titles = {"Notifications", "Incoming call", "Incoming message", null, "Enable for", "Normal mode",
                "Vibrate mode", "Silent mode", "Only between", "Start time", "End time", null,
                "Only above a battery level", "Battery level"};
        assertEquals(titles.length, ((RecyclerView) main.findViewById(R.id.my_recycler_view)).getAdapter().getItemCount());
        for (int i = 0; i < titles.length; i++) {
            if (titles[i] == null) {
                assertEquals(0, row(main, i).getHeight());
            } else {
                assertEquals(titles[i], text(row(main, i), R.id.titleT));
            }
        }
        // "incCall" has nothing stored yet, so its switch shows its default state, which is on.
        assertTrue(((SwitchCompat) row(main, 1).findViewById(R.id.valueS)).isChecked());
        assertEquals("00:00", text(row(main, 9), R.id.valueT));
        // The battery row shows the threshold with " %" appended. Its default is 10, giving "10
        // %".
        assertEquals("10 %", text(row(main, 13), R.id.valueT));
    }

    @Test
    public void rowSwitchStoresItsKey() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Row 6 is "Vibrate mode". One click turns its switch from the default on to off and
        // stores false under "vibMode".
        row(main, 6).findViewById(R.id.valueS).performClick();
        assertFalse(preferences.getBooleanValue("vibMode", true));

        // A freshly built activity reads the stored false back into the switch.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(((SwitchCompat) row(again, 6).findViewById(R.id.valueS)).isChecked());
    }

    @Test
    public void masterSwitchOffStoresAndDisablesTheRows() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.enableS).performClick();
        assertFalse(preferences.getBooleanValue("appStatus", true));

        // With the app off, switches are disabled, rows are dimmed below full alpha, and a tap
        // starts no screen.
        assertFalse(row(main, 6).findViewById(R.id.valueS).isEnabled());
        assertTrue(row(main, 1).getAlpha() < 1f);
        row(main, 1).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void rowsOpenTheirSetUpScreens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Rows 1, 2 and 13 each open their own set-up screen.
        assertEquals(IncomingCallSetUpActivity.class.getName(), open(main, 1));
        assertEquals(IncomingSMSSetUpActivity.class.getName(), open(main, 2));
        assertEquals(BatteryActivity.class.getName(), open(main, 13));
    }

    @Test
    public void timePickersStoreAndShowThePickedTime() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String[] keys = {"startTime", "endTime"};
        for (int i = 0; i < keys.length; i++) {
            row(main, 9 + i).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            DialogFragment picker = (DialogFragment) main.getFragmentManager().findFragmentByTag("Timepickerdialog");
            ((RadialPickerLayout) picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_time_picker))
                    .setTime(new Timepoint(7 + i, 5));
            // Pressing OK confirms the time set on the picker's layout.
            picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();

            // The picked times are 07:05 and then 08:05. The leading "0" is added because both
            // hours are single digits.
            String picked = "0" + (7 + i) + ":05";
            assertEquals(picked, preferences.getStringValue(keys[i], "00:00"));
            assertEquals(picked, text(row(main, 9 + i), R.id.valueT));
        }
    }

    @Test
    public void batteryThresholdIsSavedOnSaveAndKeptOnCancel() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        row(main, 13).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();

        BatteryActivity battery = Robolectric.buildActivity(BatteryActivity.class, started).setup().get();
        ((SeekBar) battery.findViewById(R.id.sbBatteryThreshold)).setProgress(25);
        // Save stores the seek bar's value of 25 and closes the screen.
        battery.findViewById(R.id.textViewSave).performClick();
        assertTrue(battery.isFinishing());
        assertEquals(25, preferences.getIntValue("batteryThreshold", 10));
        shadowOf(main).receiveResult(started, Activity.RESULT_CANCELED, null);
        // The row shows "25 %" even though the result is RESULT_CANCELED, so the list rereads the
        // stored threshold when the activity comes back.
        assertEquals("25 %", text(row(main, 13), R.id.valueT));

        BatteryActivity cancelled = Robolectric.buildActivity(BatteryActivity.class, started).setup().get();
        ((SeekBar) cancelled.findViewById(R.id.sbBatteryThreshold)).setProgress(60);
        // Cancel closes the screen without storing the 60, so the stored threshold stays 25.
        cancelled.findViewById(R.id.textViewCancel).performClick();
        assertTrue(cancelled.isFinishing());
        assertEquals(25, preferences.getIntValue("batteryThreshold", 10));
    }
}
