/*
 * Lets the user set the on time and off time in milliseconds and a repeat count through three seek
 * bars, starting from values stored by PreferencesManager. Start test binds to and starts
 * BlinkEventAccessibilityService and pushes the current on and off times to it, both when the
 * connection arrives and on each drag during the test. Save writes the three values back, while
 * Cancel leaves them unchanged. Save, Cancel, Stop test and onDestroy all clear inTest and call
 * stopService, which unbinds once a connection exists. The remaining overrides hand screen-loading
 * and consent events to LoadingManagerNEW.
 */
package com.alvanor;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cms.CMSActivity;
import com.cms.customComponents.CMSAutoResizeTextView;
import com.alvanor.helpers.FontsHelper;
import com.alvanor.helpers.LoadingManagerNEW;
import com.alvanor.helpers.PreferencesManager;

public class IncomingSMSSetUpActivity extends CMSActivity {

    SeekBar sbOnTimeSMS;
    SeekBar sbOffTimeSMS;
    SeekBar sbNumberOfTimesSMS;
    TextView onlengthT;
    TextView offlengthT;
    TextView timesT;
    TextView titleT;

    /**
     * Millisecond values shown in the labels, always kept equal to seek bar progress plus 50.
     */
    int onTime;
    int offTime;
    /**
     * Repeat count, kept equal to seek bar progress plus 1.
     */
    int numberOfTimes;

    CMSAutoResizeTextView testButton;
    CMSAutoResizeTextView cancelButton;
    CMSAutoResizeTextView saveButton;
    /**
     * Whether a test run is wanted; the seek bar listeners and onServiceConnected both read it.
     */
    boolean inTest = false;
    /**
     * Set only in onServiceConnected and cleared only in onServiceDisconnected, so it stays null
     * until the first connection arrives.
     */
    private BlinkEventAccessibilityService mBlinkEventAccessibilityService;
    /**
     * Set true when a connection arrives; stopService unbinds only while it is true.
     */
    boolean mIsBound = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_up_message);

        titleT = findViewById(R.id.titleT);

        titleT.setTypeface(FontsHelper.getInstance(this).getFontBold());
        onlengthT = findViewById(R.id.onlengthT);
        offlengthT = findViewById(R.id.offlengthT);
        timesT = findViewById(R.id.timesT);

        onlengthT.setTypeface(FontsHelper.getInstance(this).getFontMain());
        offlengthT.setTypeface(FontsHelper.getInstance(this).getFontMain());
        timesT.setTypeface(FontsHelper.getInstance(this).getFontMain());

        testButton = findViewById(R.id.textViewTest);
        cancelButton = findViewById(R.id.textViewCancel);
        saveButton = findViewById(R.id.textViewSave);

        testButton.setTypeface(FontsHelper.getInstance(this).getFontBold());
        cancelButton.setTypeface(FontsHelper.getInstance(this).getFontBold());
        saveButton.setTypeface(FontsHelper.getInstance(this).getFontBold());

        sbOnTimeSMS = findViewById(R.id.sbOnTimeSMS);
        sbOffTimeSMS = findViewById(R.id.sbOffTimeSMS);
        sbNumberOfTimesSMS = findViewById(R.id.sbNumberOfTimesSMS);

        // Defaults apply until Save has run once: 700 ms on, 700 ms off, 5 times.
        onTime = PreferencesManager.getInstance(this).getIntValue("SMSOnTime", 700);
        offTime = PreferencesManager.getInstance(this).getIntValue("SMSOffTime", 700);
        numberOfTimes = PreferencesManager.getInstance(this).getIntValue("SMSTimes", 5);

        // The bars store the value minus its offset, so a stored 700 ms becomes progress 650 and a
        // count of 5 becomes progress 4.
        sbOnTimeSMS.setProgress(onTime - 50);
        sbOffTimeSMS.setProgress(offTime - 50);
        sbNumberOfTimesSMS.setProgress(numberOfTimes - 1);

        // The labels are filled by hand because the listeners are attached only after setProgress
        // has run.
        setOffTime();
        setOnTime();
        setTimes();

        sbOnTimeSMS.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
                // Progress 0 gives the minimum of 50 ms, and progress 650 gives 700 ms.
                onTime = progress + 50;
                setOnTime();
                // Only user drags during a test with a connected service are forwarded, so the
                // running test follows the slider live.
                if (fromUser) {
                    if (inTest) {
                        if (mBlinkEventAccessibilityService != null) {
                            mBlinkEventAccessibilityService.setOnTime(onTime);
                        }
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar sb) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar sb) {

            }
        });

        sbOffTimeSMS.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
                offTime = progress + 50;
                setOffTime();
                if (fromUser) {
                    if (inTest) {
                        if (mBlinkEventAccessibilityService != null) {
                            mBlinkEventAccessibilityService.setOffTime(offTime);
                        }
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar sb) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar sb) {

            }
        });

        sbNumberOfTimesSMS.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
                // The count is never sent to the service; it only reaches the preferences through
                // Save.
                numberOfTimes = progress + 1;
                setTimes();
            }

            @Override
            public void onStartTrackingTouch(SeekBar sb) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar sb) {

            }
        });


        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // All three values are written, even those the user did not move.
                PreferencesManager.getInstance(IncomingSMSSetUpActivity.this).setIntValue("SMSOnTime", onTime);
                PreferencesManager.getInstance(IncomingSMSSetUpActivity.this).setIntValue("SMSOffTime", offTime);
                PreferencesManager.getInstance(IncomingSMSSetUpActivity.this).setIntValue("SMSTimes", numberOfTimes);

                inTest = false;
                // The test connection is released before the activity closes.
                stopService();

                finish();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inTest = false;
                stopService();

                finish();
            }
        });


        testButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button toggles between the two states, and its text shows the action the
                // next tap will take.
                if (inTest) {
                    testButton.setText(getString(R.string.startTest));
                    inTest = false;
                    stopService();
                } else {
                    testButton.setText(getString(R.string.stopTest));
                    inTest = true;
                    startService();
                }
            }
        });

    }

    /**
     * Binding gives a direct reference to the service; the intent is also passed to the Context
     * startService overload, so the service is requested started as well as bound.
     */
    private void startService() {
        Intent intent = new Intent(this, BlinkEventAccessibilityService.class);
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

        startService(intent);
    }

    private void stopService() {
        // This does nothing until a connection has delivered the service. A connection that
        // arrives after the test was stopped is released there.
        if (mBlinkEventAccessibilityService != null) {

            // The unbind happens before stopFlash, using the reference that is kept afterwards.
            // Because mIsBound is then false, a second call does nothing.
            if (mIsBound) {
                unbindService(mConnection);
                mBlinkEventAccessibilityService.stopFlash();
            }
            mIsBound = false;
        }
    }

    /**
     * Produces text like the onlength string, two spaces, then "700 ms".
     */
    private void setOnTime() {
        onlengthT.setText(getString(R.string.onlength) + "  " + onTime + " ms");
    }

    private void setOffTime() {
        offlengthT.setText(getString(R.string.offlength) + "  " + offTime + " ms");
    }

    private void setTimes() {
        timesT.setText(getString(R.string.times) + "  " + numberOfTimes + "  " + getString(R.string.numtimes));
    }

    /*******************************************************************************
     * Service
     ******************************************************************************/
    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder binder) {
            // The cast works only for a binder returned by the same process's
            // BlinkEventAccessibilityService.
            BlinkEventAccessibilityService.MyBinder b = (BlinkEventAccessibilityService.MyBinder) binder;
            mBlinkEventAccessibilityService = b.getService();

            // The current slider values are pushed so that a test starts with what is on screen,
            // including drags made before the connection arrived.
            if (mBlinkEventAccessibilityService != null) {
                mBlinkEventAccessibilityService.setOffTime(offTime);
                mBlinkEventAccessibilityService.setOnTime(onTime);
            }

            // The flag must be true before stopService is called below, or the unbind branch would
            // be skipped.
            mIsBound = true;
            if (!inTest)
                stopService();
        }

        public void onServiceDisconnected(ComponentName className) {
            // mIsBound is not reset here, so a later stopService does nothing until a new
            // connection arrives.
            mBlinkEventAccessibilityService = null;
        }
    };

    @Override
    public void cmsStarted() {
        // Passes the loadingAfterRestart flag and the cms_start_id string from resources.
        LoadingManagerNEW.getInstance().cmsStarted(this, getResources().getBoolean(R.bool.loadingAfterRestart), getString(R.string.cms_start_id));
    }

    @Override
    public void startInterstitialAvaiableForActionID(String s) {
        // The action ID argument is ignored; only the activity is passed on.
        LoadingManagerNEW.getInstance().startInterstitialAvaiableForActionID(this);
    }

    @Override
    public void startInterstitialUnavaiableForActionID(String s) {
        LoadingManagerNEW.getInstance().startInterstitialUnavaiableForActionID(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The loading manager is told about the pause after the framework has handled it.
        LoadingManagerNEW.getInstance().onPause(this);
    }

    @Override
    protected void onDestroy() {
        // This covers leaving the screen without Save or Cancel, so a running test is not left
        // bound.
        inTest = false;
        stopService();
        super.onDestroy();
    }

    @Override
    public void onNeedConsent() {
        // The consent screen gets the privacyUrl string resource.
        LoadingManagerNEW.getInstance().showConsent(this, getString(R.string.privacyUrl));
    }
}
