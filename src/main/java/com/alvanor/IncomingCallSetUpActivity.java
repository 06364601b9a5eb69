/*
 * Screen for tuning the incoming-call blink: two sliders set the on and off durations in ms, which
 * Save stores as "CallOnTime" and "CallOffTime". Test binds to and starts
 * BlinkEventAccessibilityService, and while a test runs, slider drags are pushed to the bound
 * service live. inTest, mIsBound and the service reference together decide when stopService
 * unbinds and stops the flash. Save, Cancel, the Test toggle and onDestroy all clear inTest before
 * stopping.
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

public class IncomingCallSetUpActivity extends CMSActivity {

    TextView onlengthT;
    TextView offlengthT;
    TextView titleT;
    CMSAutoResizeTextView cancelButton;
    CMSAutoResizeTextView saveButton;
    CMSAutoResizeTextView testButton;
    int onTime;
    int offTime;
    SeekBar sbOnTimeCall;
    SeekBar sbOffTimeCall;
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected; null means no connected
     * service to update.
     */
    private BlinkEventAccessibilityService mBlinkEventAccessibilityService;
    /**
     * True between starting and stopping a test; it gates live updates and tells
     * onServiceConnected whether to keep the connection.
     */
    boolean inTest = false;
    /**
     * Tracked apart from the service reference so that stopService unbinds only once.
     */
    boolean mIsBound = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_up_call);
        onlengthT = findViewById(R.id.onlengthT);
        onlengthT.setTypeface(FontsHelper.getInstance(this).getFontMain());
        offlengthT = findViewById(R.id.offlengthT);
        offlengthT.setTypeface(FontsHelper.getInstance(this).getFontMain());
        titleT = findViewById(R.id.titleT);
        titleT.setTypeface(FontsHelper.getInstance(this).getFontBold());
        testButton = findViewById(R.id.textViewTest);
        testButton.setTypeface(FontsHelper.getInstance(this).getFontBold());
        cancelButton = findViewById(R.id.textViewCancel);
        cancelButton.setTypeface(FontsHelper.getInstance(this).getFontBold());
        saveButton = findViewById(R.id.textViewSave);
        saveButton.setTypeface(FontsHelper.getInstance(this).getFontBold());
        sbOnTimeCall = findViewById(R.id.sbOnTimeCall);
        sbOffTimeCall = findViewById(R.id.sbOffTimeCall);
        // Both durations default to 700 ms when nothing has been saved.
        onTime = PreferencesManager.getInstance(this).getIntValue("CallOnTime", 700);
        offTime = PreferencesManager.getInstance(this).getIntValue("CallOffTime", 700);
        // Slider progress is the duration minus 50, so progress 0 means 50 ms; for example, 700 ms
        // sets progress 650.
        sbOnTimeCall.setProgress(onTime - 50);
        sbOffTimeCall.setProgress(offTime - 50);
        // The listeners are attached only after setProgress, so the labels are filled in here by
        // hand.
        setOffTime();
        setOnTime();
        sbOnTimeCall.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // For example, progress 150 gives an on time of 200 ms.
                onTime = progress + 50;
                setOnTime();
                // Only user drags during a test reach the service; values changed before the
                // connection arrives are sent in onServiceConnected.
                if (fromUser && inTest) {
                    if (mBlinkEventAccessibilityService != null)
                        mBlinkEventAccessibilityService.setOnTime(onTime);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        sbOffTimeCall.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                offTime = progress + 50;
                setOffTime();
                if (fromUser && inTest) {
                    if (mBlinkEventAccessibilityService != null)
                        mBlinkEventAccessibilityService.setOffTime(offTime);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saves whatever the sliders show, whether or not a test was run.
                PreferencesManager.getInstance(IncomingCallSetUpActivity.this).setIntValue("CallOnTime", onTime);
                PreferencesManager.getInstance(IncomingCallSetUpActivity.this).setIntValue("CallOffTime", offTime);
                inTest = false;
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
                // A second press ends the test, and the button text switches between the start and
                // stop strings.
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

    private void startService() {
        Intent intent = new Intent(this, BlinkEventAccessibilityService.class);
        // Binding gives the MyBinder handle used for live updates, and startService also puts the
        // service in the started state.
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        startService(intent);
    }

    private void stopService() {
        // Does nothing until onServiceConnected has set both the service and mIsBound. A
        // connection that arrives after the test was stopped is released there.
        if (mBlinkEventAccessibilityService != null && mIsBound) {
            // mIsBound is cleared afterwards so that a second call, such as Save followed by
            // onDestroy, does not unbind again.
            unbindService(mConnection);
            mBlinkEventAccessibilityService.stopFlash();
            mIsBound = false;
        }
    }

    private ServiceConnection mConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className,
                                       IBinder binder) {
            // The cast expects the service's onBind to return its MyBinder.
            BlinkEventAccessibilityService.MyBinder b = (BlinkEventAccessibilityService.MyBinder) binder;
            mBlinkEventAccessibilityService = b.getService();
            if (mBlinkEventAccessibilityService != null) {
                // Pushes the current slider values so that the test starts with what the screen
                // shows, including changes made before the connection arrived.
                mBlinkEventAccessibilityService.setOffTime(offTime);
                mBlinkEventAccessibilityService.setOnTime(onTime);
            }
            mIsBound = true;
            // If the test was stopped before the connection arrived, stopService skipped it then,
            // so the connection is released here.
            if (!inTest)
                stopService();
        }

        public void onServiceDisconnected(ComponentName className) {
            // mIsBound stays true here, but stopService does nothing while the reference is null.
            mBlinkEventAccessibilityService = null;
        }
    };

    private void setOnTime() {
        // For example, with onTime 200 the label reads the onlength text, two spaces, then "200
        // ms".
        onlengthT.setText(getString(R.string.onlength) + "  " + onTime + " ms");
    }

    private void setOffTime() {
        offlengthT.setText(getString(R.string.offlength) + "  " + offTime + " ms");
    }

    @Override
    public void cmsStarted() {
        LoadingManagerNEW.getInstance().cmsStarted(this,getResources().getBoolean(R.bool.loadingAfterRestart),getString(R.string.cms_start_id));
    }

    @Override
    public void startInterstitialAvaiableForActionID(String s) {
        LoadingManagerNEW.getInstance().startInterstitialAvaiableForActionID(this);

    }

    @Override
    public void startInterstitialUnavaiableForActionID(String s) {
        LoadingManagerNEW.getInstance().startInterstitialUnavaiableForActionID(this);
    }

    @Override
    public void onPause(){
        super.onPause();
        LoadingManagerNEW.getInstance().onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Ends any test still running when the screen is destroyed.
        inTest = false;
        stopService();
        super.onDestroy();
    }

    @Override
    public void onNeedConsent() {
        LoadingManagerNEW.getInstance().showConsent(this,getString(R.string.privacyUrl));
    }
}
