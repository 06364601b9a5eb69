/*
 * Starts and stops blinking according to the device's API level. From API 26 on, it schedules a
 * job under the fixed JOB_ID with the action in its extras. Below that, it starts
 * BlinkEventAccessibilityService with the action as the intent's action. Because the job id is
 * fixed, a new schedule replaces the pending job, and stopService cancels that same job.
 */
package com.alvanor.helpers;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PersistableBundle;

import com.alvanor.BlinkEventAccessibilityJob;
import com.alvanor.BlinkEventAccessibilityService;

/**
 * Starts and stops the blinking: through BlinkEventAccessibilityJob from API 26 on, through
 * BlinkEventAccessibilityService below it.
 */
public class ServiceHelper {

    /** action selects the timings: "incCall" or "incMes". */
    public void startService(Context context, String action) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            PersistableBundle extras = new PersistableBundle();
            extras.putString("action", action);
            // An override deadline of zero lets the job run as soon as it is scheduled, without
            // waiting for any constraint.
            JobInfo job = new JobInfo.Builder(BlinkEventAccessibilityJob.JOB_ID, new ComponentName(context, BlinkEventAccessibilityJob.class))
                    .setExtras(extras)
                    .setOverrideDeadline(0)
                    .build();
            ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).schedule(job);
        } else {
            Intent intent = new Intent(context, BlinkEventAccessibilityService.class);
            // onStartCommand hands this intent to FlashService, which reads the action from it.
            intent.setAction(action);
            context.startService(intent);
        }
    }

    public void stopService(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).cancel(BlinkEventAccessibilityJob.JOB_ID);
        } else {
            // Stopping the service makes its onDestroy stop the flash thread.
            context.stopService(new Intent(context, BlinkEventAccessibilityService.class));
        }
    }
}
