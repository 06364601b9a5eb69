/*
 * Runs one FlashService blink run for the action string passed in the job extras under "action".
 * Returning true keeps the job open while the flash thread works, and onFinish turns the torch off
 * and reports the job done without a reschedule. If the system stops the job first, onStopJob
 * halts the blinking and also asks for no reschedule.
 */
package com.alvanor;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.RequiresApi;

@RequiresApi(api = Build.VERSION_CODES.O)
public class BlinkEventAccessibilityJob extends JobService {

    public static final int JOB_ID = 12378;

    FlashService mFlashService;

    @Override
    public boolean onStartJob(final JobParameters params) {
        // Called when a blink run ends, so the torch ends up off and the job is reported done.
        FlashService.FlashServiceInterface mFlashServiceInterface = new FlashService.FlashServiceInterface() {

            @Override
            public void onFinish() {
                if (mFlashService != null)
                    mFlashService.stopFlash();
                jobFinished(params, false);
            }
        };
        mFlashService = new FlashService(this,mFlashServiceInterface);
        Intent intent = new Intent();
        // FlashService picks its timings from this action ("incCall" or "incMes"), and any other
        // value gives 50 ms on, 50 ms off, blinking until stopped.
        intent.setAction(params.getExtras().getString("action"));
        mFlashService.startFlash(intent,this);
        // True tells the scheduler that work continues on the flash thread until jobFinished is
        // called.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        if(mFlashService != null)
            mFlashService.stopFlash();
        // False means the stopped job is not rescheduled.
        return false;
    }
}
