/*
 * Robolectric tests of the permission screen and its hand-over to MainActivity. The screen marks
 * each missing access with an unchecked drawable. Tapping a row requests its runtime permission or
 * opens a settings page. A denial shows a dialog that either asks again or leads to the app's
 * settings. Once camera, phone state and notification-listener access are all held, the screen
 * moves on to MainActivity. grantAll sets all three and is reused by other test classes, while the
 * @Before method clears listener access so each test starts without it.
 */
package com.alvanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PermissionsActivityTest {

    /**
     * Robolectric's application for the running test; the shadow grants and secure settings below
     * all act on it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Grants what the app needs: camera, phone state and notification-listener access. */
    static void grantAll(Application app) {
        // Granting through the shadow makes permission checks report these two as granted without
        // any system prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
        // The setting holds flattened component names, so writing just this service's name makes
        // it the one enabled listener that the app looks for.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, BlinkEventAccessibilityService.class).flattenToString());
    }

    /** androidx caches the listener list until the setting changes, so it is set, not left out. */
    @Before
    public void noListenerAccess() {
        // An empty list means no listener is enabled, which counts as missing access for the
        // notification row.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", "");
    }

    /**
     * Reads back the resource id that the row's ImageView drawable was created from, so a test can
     * compare it with R.drawable.uncheck instead of comparing images.
     */
    private static int mark(PermissionsActivity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void missingAccessShowsUncheckedRowsAndAllGrantedGoesOnToMain() {
        PermissionsActivity activity = Robolectric.buildActivity(PermissionsActivity.class).setup().get();
        assertEquals(R.drawable.uncheck, mark(activity, R.id.cameraCheckI));
        assertEquals(R.drawable.uncheck, mark(activity, R.id.smsCheckI));
        assertEquals(R.drawable.uncheck, mark(activity, R.id.phoneCheckI));
        // Nothing started means the screen stays while any access is missing.
        assertNull(shadowOf(app).getNextStartedActivity());

        grantAll(app);
        // A fresh screen built after grantAll forwards to MainActivity at once and finishes
        // itself, without any tap on next.
        PermissionsActivity granted = Robolectric.buildActivity(PermissionsActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(granted.isFinishing());
    }

    @Test
    public void mainWithOneAccessMissingGoesBackToPermissions() {
        grantAll(app);
        // Only phone state is taken away, to show that a single missing access is enough for
        // MainActivity to send the user back.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(PermissionsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void cameraDenialWithRationaleAsksAgain() {
        PermissionsActivity activity = Robolectric.buildActivity(PermissionsActivity.class).setup().get();
        activity.findViewById(R.id.cameraHolderR).performClick();
        // The camera row requests CAMERA as the first permission of its request.
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // With a rationale reported, a denial leads to the ask-again dialog, unlike the phone test
        // below where the rationale stays false and the dialog leads to settings.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        // The result callback is called by hand with a denial, since no real system prompt answers
        // here.
        activity.onRequestPermissionsResult(2, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains(activity.getString(R.string.camera)));

        // The first request object is kept so the repeated request can be told apart by identity,
        // because both name the same permission.
        Object firstRequest = shadowOf(activity).getLastRequestedPermission();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs work posted to the main looper by the button click before the request is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(firstRequest, shadowOf(activity).getLastRequestedPermission());
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void phoneDenialWithoutRationaleOpensAppSettings() {
        PermissionsActivity activity = Robolectric.buildActivity(PermissionsActivity.class).setup().get();
        activity.findViewById(R.id.telephoneHolderR).performClick();
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Reading the queued intent removes it, so the read after the dialog returns the settings
        // intent and not this one.
        shadowOf(activity).getNextStartedActivity(); // the system's permission prompt

        // No rationale has been set for phone state, so this denial takes the branch that sends
        // the user to settings.
        activity.onRequestPermissionsResult(2, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains(activity.getString(R.string.phone)));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The "package:" data URI points the details page at this app's own package.
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
    }

    @Test
    public void grantedPermissionRowOnlyShowsTheGrantedToast() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        PermissionsActivity activity = Robolectric.buildActivity(PermissionsActivity.class).setup().get();
        activity.findViewById(R.id.cameraHolderR).performClick();
        // No request is made for a permission already held; the row only shows a toast.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals(activity.getString(R.string.permission_granted), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void notificationRowOpensListenerSettingsNamingTheApp() {
        PermissionsActivity activity = Robolectric.buildActivity(PermissionsActivity.class).setup().get();
        activity.findViewById(R.id.smsHolderR).performClick();
        // The notification row opens the listener settings list and tells the user by toast which
        // entry to switch on.
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals("Find Flash Alert in the list and enable it", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nextOpensMainOnlyOnceAllAreGranted() {
        // The controller is kept so the test can pause and resume the same screen later, as a
        // return from settings does.
        ActivityController<PermissionsActivity> controller = Robolectric.buildActivity(PermissionsActivity.class).setup();
        PermissionsActivity activity = controller.get();
        activity.findViewById(R.id.button_next).performClick();
        // Next does nothing while access is missing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The user taps a row, grants everything and comes back: the screen stays until next.
        activity.findViewById(R.id.smsHolderR).performClick();
        // Removes the settings intent started by the row tap so the later null check only sees
        // what the resume starts.
        shadowOf(activity).getNextStartedActivity();
        grantAll(app);
        // A pause and resume stands in for coming back from settings; the screen checks again but
        // does not leave by itself.
        controller.pause().resume();
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.findViewById(R.id.button_next).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
