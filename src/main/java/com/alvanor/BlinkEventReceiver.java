/*
 * Reacts to phone-state broadcasts through ServiceHelper: it starts the blink service with action
 * "incCall" when the phone rings, provided the "incCall" preference (default true) is on and
 * HelperFunctions.shouldStartService agrees. Every other broadcast, state or failed check ends in
 * stopService.
 */
package com.alvanor;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.alvanor.helpers.HelperFunctions;
import com.alvanor.helpers.PreferencesManager;
import com.alvanor.helpers.ServiceHelper;

public class BlinkEventReceiver extends WakefulBroadcastReceiver {

    ServiceHelper mServiceHelper;

    @Override
    public void onReceive(final Context context, Intent intent) {
        // The helper is created on first use and then reused for as long as this receiver instance
        // lives.
        if (mServiceHelper == null)
            mServiceHelper = new ServiceHelper();
        Log.d("Logic","onReceive");
        if (intent != null && intent.getAction() != null && intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {

            String phoneState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            // A phone-state broadcast that carries no state is treated as the end of the alert.
            if (phoneState == null) {
                mServiceHelper.stopService(context);
                return;
            } else if (phoneState
                    .equals(TelephonyManager.EXTRA_STATE_RINGING)
                    && PreferencesManager.getInstance(context).getBooleanValue("incCall", true)
                    && HelperFunctions.shouldStartService(context)) {
                // This branch returns at once, while a ringing state that fails either check falls
                // through to the stop at the bottom.
                mServiceHelper.startService(context, "incCall");
                return;
            } else if (phoneState
                    .equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                // Answering the call ends the blinking.
                mServiceHelper.stopService(context);
                return;
            } else if (phoneState
                    .equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                // Hanging up or a missed call ends the blinking.
                mServiceHelper.stopService(context);
                return;
            }
        }

        // Reached for a null intent, another action, an unrecognised state, or ringing that failed
        // its checks.
        mServiceHelper.stopService(context);

    }

}
