/*
 * Lets the user pick a battery percentage that is stored under the "batteryThreshold" preference
 * (default 10) and shown in a label that updates as the slider moves. Cancel closes without
 * writing, and Save writes the slider's current value before closing. The other overrides pass the
 * CMSActivity ad and consent callbacks to the LoadingManagerNEW singleton.
 */
package com.alvanor;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cms.CMSActivity;
import com.cms.customComponents.CMSAutoResizeTextView;
import com.alvanor.helpers.FontsHelper;
import com.alvanor.helpers.LoadingManagerNEW;
import com.alvanor.helpers.PreferencesManager;

public class BatteryActivity extends CMSActivity {

    CMSAutoResizeTextView cancelButton;
    CMSAutoResizeTextView saveButton;
    TextView thresholdT;
    TextView titleT;
    int batteryLvl;
    SeekBar sbBatteryThreshold;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The portrait lock is requested before the base class sets up the activity.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_up_battery);
        cancelButton = findViewById(R.id.textViewCancel);
        saveButton = findViewById(R.id.textViewSave);
        cancelButton.setTypeface(FontsHelper.getInstance(this).getFontBold());
        saveButton.setTypeface(FontsHelper.getInstance(this).getFontBold());
        titleT = findViewById(R.id.titleT);
        titleT.setTypeface(FontsHelper.getInstance(this).getFontBold());
        thresholdT = findViewById(R.id.thresholdT);
        thresholdT.setTypeface(FontsHelper.getInstance(this).getFontMain());
        sbBatteryThreshold = findViewById(R.id.sbBatteryThreshold);
        // The stored value is used directly as slider progress, so progress equals the percentage,
        // and 10 is used when nothing has been saved yet.
        batteryLvl = PreferencesManager.getInstance(this).getIntValue("batteryThreshold", 10);
        sbBatteryThreshold.setProgress(batteryLvl);
        // The listener is attached only after setProgress, so without this call the label would
        // stay empty until the first drag.
        setBattery();
        sbBatteryThreshold.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // This tracks every change, whether from the user or from code, but only Save
                // persists it.
                batteryLvl = progress;
                setBattery();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For example, a slider left at 25 stores 25, and the next launch starts the
                // slider at 25.
                PreferencesManager.getInstance(BatteryActivity.this).setIntValue("batteryThreshold", batteryLvl);
                finish();
            }
        });
    }

    private void setBattery() {
        // For example, with batteryLvl 25 the label reads the chooseTheThreshold text, two spaces,
        // then "25 %".
        thresholdT.setText(getString(R.string.chooseTheThreshold) + "  " + batteryLvl + " %");
    }

    @Override
    public void cmsStarted() {
        // Passes the loadingAfterRestart resource flag and the cms_start_id string to the shared
        // loading manager.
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
    public void onNeedConsent() {
        LoadingManagerNEW.getInstance().showConsent(this,getString(R.string.privacyUrl));
    }

    @Override
    public void onPause(){
        super.onPause();
        // The loading manager is told about the pause after the base class has handled it.
        LoadingManagerNEW.getInstance().onPause(this);
    }
}
