/*
 * Robolectric tests of the blink path from event to torch. Phone-state broadcasts and message
 * notifications are expected to schedule BlinkEventAccessibilityJob with an "action" extra. The
 * tests then start that job themselves through runJob and watch a shadow camera's torch. Blinking
 * runs on its own thread, so torch states are polled rather than read once.
 */
package com.alvanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;

import com.alvanor.helpers.PreferencesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FlashJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final JobScheduler scheduler = app.getSystemService(JobScheduler.class);

    /** One back camera with a flash; its torch is read from the returned shadow. */
    static ShadowCameraManager addTorch(Application app) throws Exception {
        // A camera that reports a flash unit, registered under id "0", which is the id every torch
        // check here reads.
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        CameraManager manager = app.getSystemService(CameraManager.class);
        shadowOf(manager).addCamera("0", characteristics);
        // The torch is set off first, so camera "0" has a known torch state before the first poll.
        manager.setTorchMode("0", false);
        return shadowOf(manager);
    }

    static void awaitTorch(ShadowCameraManager cameras, boolean on) throws InterruptedException {
        // Polls at most 400 times, 5 ms apart, so a torch state has about two seconds to appear
        // before the test fails.
        for (int i = 0; i < 400; i++) {
            if (cameras.getTorchMode("0") == on) return;
            Thread.sleep(5);
        }
        fail("the torch did not turn " + (on ? "on" : "off"));
    }

    /** Runs a scheduled job as the system does. */
    private static BlinkEventAccessibilityJob runJob(JobInfo job) {
        BlinkEventAccessibilityJob service = Robolectric.buildService(BlinkEventAccessibilityJob.class).create().get();
        // onStartJob must return true, meaning the job keeps running on its own after the call
        // returns.
        assertTrue(service.onStartJob(parameters(job)));
        return service;
    }

    private static JobParameters parameters(JobInfo job) {
        // Only the job's id and extras are filled in; every other constructor argument is null,
        // zero or false.
        return new JobParameters(null, null, job.getId(), job.getExtras(), null, null, 0, false, false, false, null, null, null);
    }

    private void phoneState(String state) {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
        // Idling the main looper delivers the broadcast, so the receiver has run before the caller
        // checks for a pending job.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void post(BlinkEventAccessibilityService listener, String category) {
        Notification notification = new Notification.Builder(app, "messages").setCategory(category).build();
        // The notification is posted as this app's own package and uid; only the category differs
        // between calls.
        listener.onNotificationPosted(new StatusBarNotification(app.getPackageName(), app.getPackageName(), 1, null,
                Process.myUid(), 0, notification, Process.myUserHandle(), null, 0));
    }

    @Test
    public void ringingCallBlinksUntilAnswered() throws Exception {
        ShadowCameraManager cameras = addTorch(app);
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        JobInfo job = scheduler.getPendingJob(BlinkEventAccessibilityJob.JOB_ID);
        assertEquals("incCall", job.getExtras().getString("action"));

        BlinkEventAccessibilityJob running = runJob(job);
        awaitTorch(cameras, true);
        // Seeing on, then off, then on proves the torch blinks rather than just staying lit.
        awaitTorch(cameras, false);
        awaitTorch(cameras, true);

        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
        // Answering the call cancels the pending job.
        assertNull(scheduler.getPendingJob(BlinkEventAccessibilityJob.JOB_ID));
        // onStopJob is called by hand because cancelling does not stop the running instance built
        // here.
        running.onStopJob(parameters(job)); // the system stops a cancelled job
        awaitTorch(cameras, false);
    }

    @Test
    public void callEndingOrIncomingCallOffSchedulesNoBlinking() {
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        // Ringing followed by idle leaves no pending job, so the idle state cancels the one that
        // ringing scheduled.
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        assertNull(scheduler.getPendingJob(BlinkEventAccessibilityJob.JOB_ID));

        // With the "incCall" switch off, ringing schedules nothing.
        PreferencesManager.getInstance(app).setBooleanValue("incCall", false);
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        assertNull(scheduler.getPendingJob(BlinkEventAccessibilityJob.JOB_ID));
    }

    @Test
    public void messageNotificationBlinksSMSTimesAndEndsOff() throws Exception {
        ShadowCameraManager cameras = addTorch(app);
        PreferencesManager preferences = PreferencesManager.getInstance(app);
        // Two blinks of 50 ms on and 50 ms off take about 200 ms, well inside the 2000 ms join
        // below.
        preferences.setIntValue("SMSTimes", 2);
        preferences.setIntValue("SMSOnTime", 50);
        preferences.setIntValue("SMSOffTime", 50);
        BlinkEventAccessibilityService listener = Robolectric.buildService(BlinkEventAccessibilityService.class).create().get();

        // An email notification is not in the message category and is ignored.
        post(listener, Notification.CATEGORY_EMAIL);
        assertNull(scheduler.getPendingJob(BlinkEventAccessibilityJob.JOB_ID));

        post(listener, Notification.CATEGORY_MESSAGE);
        JobInfo job = scheduler.getPendingJob(BlinkEventAccessibilityJob.JOB_ID);
        assertEquals("incMes", job.getExtras().getString("action"));

        BlinkEventAccessibilityJob running = runJob(job);
        awaitTorch(cameras, true);
        // The private flash thread is read by reflection so the test can wait for the blinking to
        // end.
        Thread blinking = ReflectionHelpers.getField(running.mFlashService, "mFlashThread");
        blinking.join(2000);
        assertTrue(!blinking.isAlive() && !cameras.getTorchMode("0"));
        // The shadow records that the job reported itself finished once its blinks were done.
        assertTrue(shadowOf(running).getIsJobFinished());
    }
}
