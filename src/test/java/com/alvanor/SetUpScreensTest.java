/*
 * Tests of the incoming-call and incoming-message pattern screens. Their Test button binds and
 * starts BlinkEventAccessibilityService, which blinks the torch through the thread of its
 * FlashService. The sliders change the running pattern while it blinks. Stop test, Save and Back
 * each end the blinking and unbind. Robolectric starts no services on its own, so @Before
 * registers the service's binder for bind calls and test() delivers the started intent by hand.
 * blinking() reads the private thread field so tests can join it and read its timeOn and timeOff.
 */
package com.alvanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.SeekBar;

import com.alvanor.helpers.PreferencesManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SetUpScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shared preferences singleton; values written here before a screen is built are the ones
     * the screen loads.
     */
    private final PreferencesManager preferences = PreferencesManager.getInstance(app);
    /**
     * Shadow of the camera manager set up by FlashJobsTest.addTorch; its torch mode for camera id
     * "0" is what the assertions read.
     */
    private ShadowCameraManager cameras;
    private BlinkEventAccessibilityService service;

    @Before
    public void serviceAndTorch() throws Exception {
        cameras = FlashJobsTest.addTorch(app);
        // The system's part: the service that the screens bind and start.
        service = Robolectric.buildService(BlinkEventAccessibilityService.class).create().get();
        // Maps the service's component to its binder, so a bindService call from a screen connects
        // to this same service instance.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BlinkEventAccessibilityService.class), service.onBind(new Intent()));
    }

    /** Taps Test and lets the system start and connect the service. */
    private void test(Activity screen) {
        screen.findViewById(R.id.textViewTest).performClick();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BlinkEventAccessibilityService.class.getName(), started.getComponent().getClassName());
        // Delivers the start intent the screen sent, with flags 0 and start id 1, as the system
        // would.
        service.onStartCommand(started, 0, 1);
        // Runs the connection callbacks and other work posted to the main looper so the test
        // begins before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private FlashService.FlashThread blinking() {
        // The field holds the thread of the latest test, so each call returns the thread currently
        // in use.
        return ReflectionHelpers.getField(service.mFlashService, "mFlashThread");
    }

    /** Stop test before the service connects, then Back during a test: each stops and unbinds. */
    private void leavingStopsTheTest(ActivityController<? extends Activity> controller) throws Exception {
        Activity screen = controller.get();
        screen.findViewById(R.id.textViewTest).performClick();
        // Tapping twice starts and then stops the test before the service has received its start
        // intent; the start delivered afterwards must still leave nothing blinking.
        screen.findViewById(R.id.textViewTest).performClick();
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // Joining for at most 1000 ms means a thread that keeps running fails the assertion
        // instead of hanging the test.
        blinking().join(1000);
        // An empty list of bound connections shows the screen has unbound.
        assertTrue(!blinking().isAlive() && shadowOf(app).getBoundServiceConnections().isEmpty());

        test(screen);
        FlashJobsTest.awaitTorch(cameras, true);
        screen.onBackPressed();
        // Runs the rest of the lifecycle to destroy, so the check covers leaving the screen
        // entirely.
        controller.pause().stop().destroy();
        blinking().join(1000);
        assertTrue(!blinking().isAlive() && !cameras.getTorchMode("0"));
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }

    /** A user's move of the slider by one step to the right. */
    private static void drag(SeekBar slider) {
        // A DPAD_RIGHT key press moves the SeekBar by its key increment and reports the change as
        // made by the user, as a drag would.
        slider.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
    }

    @Test
    public void callPatternTestBlinksLiveStopsAndSaves() throws Exception {
        // Short on and off times of 100 ms make the torch switch quickly enough for awaitTorch to
        // see both states.
        preferences.setIntValue("CallOnTime", 100);
        preferences.setIntValue("CallOffTime", 100);
        IncomingCallSetUpActivity screen = Robolectric.buildActivity(IncomingCallSetUpActivity.class).setup().get();

        test(screen);
        FlashJobsTest.awaitTorch(cameras, true);
        // Seeing the torch go off after going on shows it is blinking and not just lit.
        FlashJobsTest.awaitTorch(cameras, false);
        assertEquals(100, blinking().timeOn);
        drag(screen.sbOnTimeCall);
        assertTrue(screen.onTime > 100);
        // The slider's new value reaches the running thread without restarting the test.
        assertEquals(screen.onTime, blinking().timeOn);

        screen.findViewById(R.id.textViewTest).performClick(); // Stop test
        blinking().join(1000);
        assertTrue(!blinking().isAlive() && !cameras.getTorchMode("0"));

        // The test is started again so Save is checked while blinking.
        test(screen);
        FlashJobsTest.awaitTorch(cameras, true);

        screen.findViewById(R.id.textViewSave).performClick();
        assertEquals(screen.onTime, preferences.getIntValue("CallOnTime", 0));
        // The off time was not touched, so the value loaded at start, 100, is saved back
        // unchanged.
        assertEquals(100, preferences.getIntValue("CallOffTime", 0));
        blinking().join(1000);
        assertTrue(screen.isFinishing() && !cameras.getTorchMode("0"));
        // The leaving cases are checked on a new instance of the same screen.
        leavingStopsTheTest(Robolectric.buildActivity(IncomingCallSetUpActivity.class).setup());
    }

    @Test
    public void messagePatternTestBlinksLiveAndSavesTheCount() throws Exception {
        preferences.setIntValue("SMSOnTime", 100);
        preferences.setIntValue("SMSOffTime", 100);
        IncomingSMSSetUpActivity screen = Robolectric.buildActivity(IncomingSMSSetUpActivity.class).setup().get();

        test(screen);
        FlashJobsTest.awaitTorch(cameras, true);
        drag(screen.sbOffTimeSMS);
        // The off-time slider also updates the running pattern live.
        assertEquals(screen.offTime, blinking().timeOff);
        drag(screen.sbNumberOfTimesSMS);

        screen.findViewById(R.id.textViewSave).performClick();
        assertEquals(100, preferences.getIntValue("SMSOnTime", 0));
        assertEquals(screen.offTime, preferences.getIntValue("SMSOffTime", 0));
        // One step on the count slider from the loaded count is saved as 6.
        assertEquals(6, preferences.getIntValue("SMSTimes", 0));
        blinking().join(1000);
        assertTrue(screen.isFinishing() && !cameras.getTorchMode("0"));
        leavingStopsTheTest(Robolectric.buildActivity(IncomingSMSSetUpActivity.class).setup());
    }
}
