/*
 * Runs the app's main settings screen: a list of option rows built from stored preferences, a
 * master on/off switch, share, more-apps and privacy links, and ad slots driven by CMSMain
 * callbacks. onCreate wires the views, fills mData through createData and hands that same list to
 * OptionAdapter, whose clickOnOption callback opens a setup activity or a time picker. Picker and
 * activity results write preferences back, then replace the matching row in mData and notify the
 * adapter. clickInProgress is shared by all these paths so only one screen or dialog opens at a
 * time. onResume sends the user to PermissionsActivity while any required permission is missing,
 * and the native-ad callbacks swap rows 3 and 11 between placeholders and ad items.
 */
package com.alvanor;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cms.CMSMain;
import com.cms.customComponents.CMSAutoResizeTextView;
import com.alvanor.adapters.AdapterWithNative;
import com.alvanor.adapters.OptionAdapter;
import com.alvanor.helpers.FontsHelper;
import com.alvanor.helpers.LoadingManagerNEW;
import com.alvanor.helpers.PreferencesManager;
import com.alvanor.helpers.ShareManager;
import com.alvanor.models.OptionBoolean;
import com.alvanor.models.OptionHeader;
import com.alvanor.models.OptionHeaderBoolean;
import com.alvanor.models.OptionString;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity implements CMSMain.CMSMainInterface, ShareManager.IShareTaskStatus {

    RecyclerView.LayoutManager mLayoutManager;
    OptionAdapter mAdapter;
    /**
     * onActivityResult skips the interstitial only for REQUEST_PERMISSION and refreshes the
     * battery row only for REQUEST_BATTERY.
     */
    final int REQUEST_BATTERY = 1;
    final int REQUEST_PERMISSION = 2;

    CMSAutoResizeTextView appNameT;

    /**
     * Rows in display order, shared by reference with mAdapter; createData fills 14 entries whose
     * indexes 3 and 11 are EmptyItem placeholders that the native-ad code overwrites by position.
     */
    ArrayList<Object> mData = new ArrayList<Object> ();

    /**
     * clickInProgress is set on an option tap and cleared by picker set, cancel or dismiss, by
     * onActivityResult, or by an unknown option; nativeInProgress blocks a second native insert
     * while the delayed one is pending.
     */
    boolean clickInProgress = false, nativeInProgress = false;

    TextView privacyPolicyTextView;
    TextView button_share, button_more_apps, button_more_apps_ad;
    RelativeLayout bannerR;
    SwitchCompat enableS;
    RecyclerView mRecyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_new);

        privacyPolicyTextView = findViewById(R.id.privacyPolicyTextView);
        // OR-ing the underline flag into the current flags keeps any paint flags already set.
        privacyPolicyTextView.setPaintFlags(privacyPolicyTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        privacyPolicyTextView.setTypeface(FontsHelper.getInstance(this).getFontMain());
        privacyPolicyTextView
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String privacyUrl = getString(R.string.privacyUrl);
                        // An empty privacyUrl resource makes the link do nothing; a failure to
                        // start the browser, such as no app handling the URI, is swallowed.
                        if (privacyUrl.length() > 0)
                            try {
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(privacyUrl));
                                startActivity(browserIntent);
                            } catch (Exception ex) {
                            }
                    }
                });

        // The share link is the store listing URL built from this app's package name, so it
        // follows the installed package without a separate resource.
        ShareManager.getInstance().initShareManager(this, null, "http://play.google.com/store/apps/details?id=" + getPackageName(), getString(R.string.share_message),
                getString(R.string.app_name));
        // share
        button_share = findViewById(R.id.button_share);
        button_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareManager.getInstance().shareViaSocialNetworks();
            }
        });

        // more apps
        button_more_apps = findViewById(R.id.button_more_apps);
        button_more_apps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The market: URI searches the store by the publisher name held in a string
                // resource; startActivity throws when no app handles market: links, which the
                // catch below ignores.
                intent.setData(Uri.parse("market://search?q=pub:" + getString(R.string.google_play_MoreThemes_nalog)));

                try {
                    startActivity(intent);
                } catch (Exception e) {

                }
            }
        });

        button_more_apps_ad = findViewById(R.id.button_more_apps_ad);
        button_more_apps_ad.setTypeface(FontsHelper.getInstance(this).getFontBold());
        button_share.setTypeface(FontsHelper.getInstance(this).getFontBold());
        button_more_apps.setTypeface(FontsHelper.getInstance(this).getFontBold());

        bannerR = findViewById(R.id.bannerR);
        enableS = findViewById(R.id.enableS);

        enableS.setTrackDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.switch_track_selector, null));

        // Restores the master switch from "appStatus", defaulting to on when nothing was saved;
        // this runs before the listener is attached, so the restore does not write the value back.
        enableS.setChecked(PreferencesManager.getInstance(this).getBooleanValue("appStatus", true));

        enableS.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saves the new status, then hands it to the adapter and redraws every row, since
                // the status is passed to the adapter as a whole rather than to one row.
                PreferencesManager.getInstance(MainActivity.this).setBooleanValue("appStatus", enableS.isChecked());
                if (mAdapter != null) {
                    mAdapter.setAppStatus(enableS.isChecked());
                    mAdapter.notifyDataSetChanged();
                }
            }
        });

        mRecyclerView = findViewById(R.id.my_recycler_view);
        mRecyclerView.setHasFixedSize(true);

        appNameT = findViewById(R.id.appNameT);
        appNameT.setTypeface(FontsHelper.getInstance(this).getFontMain());

        // mData must be filled before the adapter is built, because the adapter receives this list
        // and all later row changes are made in place on it.
        createData();

        mLayoutManager = new LinearLayoutManager(this);

        mRecyclerView.setLayoutManager(mLayoutManager);

        mAdapter = new OptionAdapter(mData, this, new OptionAdapter.OptionInterface() {
            @Override
            public void clickOnOption(String option) {

                // Ignores taps while another option's screen or dialog is still open, so fast
                // double taps cannot stack two activities or pickers.
                if (clickInProgress) return;

                clickInProgress = true;
                // Cases match the ids given in createData; boolean rows such as "norMode" reach
                // the default branch, which releases the guard at once.
                switch (option) {
                    case "incCall":
                        Intent intent = new Intent(MainActivity.this, IncomingCallSetUpActivity.class);
                        // Request code 10 gets the interstitial and guard reset in
                        // onActivityResult but no row refresh, as those rows show no stored value.
                        startActivityForResult(intent, 10);
                        break;
                    case "incMes":
                        Intent intentSMS = new Intent(MainActivity.this, IncomingSMSSetUpActivity.class);
                        startActivityForResult(intentSMS, 10);
                        break;
                    case "batteryThreshold":
                        Intent intentBattery = new Intent(MainActivity.this, BatteryActivity.class);
                        startActivityForResult(intentBattery, REQUEST_BATTERY);
                        break;
                    case "startTime":
                        // The time is stored as "HH:mm", so "08:30" splits into {"08","30"}; a
                        // value without exactly one colon falls back to midnight.
                        String startTime[] = PreferencesManager.getInstance(MainActivity.this).getStringValue("startTime", "00:00").split(":");

                        if (startTime.length != 2) {
                            startTime = new String[]{"00", "00"};
                        }

                        TimePickerDialog tpd = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePickerDialog view, int hour, int minute, int second) {
                                clickInProgress = false;
                                // Zero-pads both parts, so hour 7 and minute 5 become "07:05"
                                // while 14 and 30 stay "14:30".
                                String myTime = (hour < 10 ? ("0" + hour) : hour + "") + ":" + (minute < 10 ? ("0" + minute) : (minute + ""));

                                PreferencesManager.getInstance(MainActivity.this).setStringValue("startTime", myTime);

                                // Finds the start-time row by id, rebuilds it from the value just
                                // saved and refreshes only that position instead of the whole
                                // list.
                                for (int i = 0; i < mData.size(); i++) {
                                    if (mData.get(i) instanceof OptionString && ((OptionString) mData.get(i)).getId().equalsIgnoreCase("startTime")) {
                                        mData.set(i, new OptionString("startTime", getString(R.string.startTime), R.drawable.icon_start_time, PreferencesManager.getInstance(MainActivity.this).getStringValue("startTime", "00:00")));
                                        if (mAdapter != null) {
                                            mAdapter.notifyItemChanged(i);
                                        }
                                        break;
                                    }
                                }
                                CMSMain.showInterstitialForActionID(MainActivity.this, getString(R.string.cms_closePopup));
                            }
                        }, Integer.valueOf(startTime[0]), Integer.valueOf(startTime[1]), true);
                        tpd.setAccentColor(getResources().getColor(R.color.timePickerMainColor));
                        // Both cancel and dismiss clear the guard, so closing the picker with back
                        // or an outside tap still lets the next option open.
                        tpd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                clickInProgress = false;
                            }
                        });

                        tpd.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                clickInProgress = false;
                            }
                        });

                        // The dark picker theme is used only when the string resource equals
                        // "YES", ignoring case.
                        tpd.setThemeDark(getString(R.string.darkThemeForTimePicker).equalsIgnoreCase("YES"));
                        tpd.vibrate(false);
                        tpd.show(getFragmentManager(), "Timepickerdialog");
                        break;
                    case "endTime":
                        // Same flow as the start-time branch, using the "endTime" key and row.
                        String endTime[] = PreferencesManager.getInstance(MainActivity.this).getStringValue("endTime", "00:00").split(":");

                        if (endTime.length != 2) {
                            endTime = new String[]{"00", "00"};
                        }
                        TimePickerDialog tpde = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePickerDialog view, int hour, int minute, int second) {
                                clickInProgress = false;

                                String myTime = (hour < 10 ? ("0" + hour) : hour + "") + ":" + (minute < 10 ? ("0" + minute) : (minute + ""));

                                PreferencesManager.getInstance(MainActivity.this).setStringValue("endTime", myTime);
                                for (int i = 0; i < mData.size(); i++) {
                                    if (mData.get(i) instanceof OptionString && ((OptionString) mData.get(i)).getId().equalsIgnoreCase("endTime")) {
                                        mData.set(i, new OptionString("endTime", getString(R.string.endTime), R.drawable.icon_end_time, PreferencesManager.getInstance(MainActivity.this).getStringValue("endTime", "00:00")));
                                        if (mAdapter != null) {
                                            mAdapter.notifyItemChanged(i);
                                        }
                                        break;
                                    }
                                }
                                CMSMain.showInterstitialForActionID(MainActivity.this, getString(R.string.cms_closePopup));
                            }
                        }, Integer.valueOf(endTime[0]), Integer.valueOf(endTime[1]), true);
                        tpde.setAccentColor(getResources().getColor(R.color.timePickerMainColor));
                        tpde.setThemeDark(getString(R.string.darkThemeForTimePicker).equalsIgnoreCase("YES"));
                        tpde.vibrate(false);
                        tpde.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                clickInProgress = false;
                            }
                        });

                        tpde.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                clickInProgress = false;
                            }
                        });

                        tpde.show(getFragmentManager(), "Timepickerdialog");
                        break;
                    // Any other id opens nothing, so the guard is released right away.
                    default:
                        clickInProgress = false;
                }
            }


        });

        // The adapter gets the stored status before it is attached, so the first layout already
        // reflects the master switch.
        mAdapter.setAppStatus(PreferencesManager.getInstance(this).getBooleanValue("appStatus", true));

        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Rebuilds the rows from preferences in a fixed order; booleans default to true, times to
     * "00:00" and the threshold to 10. Rows 3 and 11 are EmptyItem slots addressed by index in
     * nativeAvaiableForActionID and removeNative, so adding or moving rows before them shifts
     * which rows those methods overwrite.
     */
    private void createData() {

        mData.clear();

        mData.add(new OptionHeader(getString(R.string.notification)));
        mData.add(new OptionBoolean("incCall", getString(R.string.incomingCall), R.drawable.icon_incoming_call, PreferencesManager.getInstance(this).getBooleanValue("incCall", true)));
        mData.add(new OptionBoolean("incMes", getString(R.string.incomingMessage), R.drawable.icon_incoming_message, PreferencesManager.getInstance(this).getBooleanValue("incMes", true)));
        mData.add(new AdapterWithNative.EmptyItem());
        mData.add(new OptionHeader(getString(R.string.enableFor)));
        mData.add(new OptionBoolean("norMode", getString(R.string.normalMode), R.drawable.icon_normal_mode, PreferencesManager.getInstance(this).getBooleanValue("norMode", true)));
        mData.add(new OptionBoolean("vibMode", getString(R.string.vibrateMode), R.drawable.icon_vibrate_mode, PreferencesManager.getInstance(this).getBooleanValue("vibMode", true)));
        mData.add(new OptionBoolean("silMode", getString(R.string.silentMode), R.drawable.icon_silent_mode, PreferencesManager.getInstance(this).getBooleanValue("silMode", true)));
        mData.add(new OptionHeaderBoolean("times", getString(R.string.setTime), PreferencesManager.getInstance(this).getBooleanValue("times", true)));
        mData.add(new OptionString("startTime", getString(R.string.startTime), R.drawable.icon_start_time, PreferencesManager.getInstance(this).getStringValue("startTime", "00:00")));
        mData.add(new OptionString("endTime", getString(R.string.endTime), R.drawable.icon_end_time, PreferencesManager.getInstance(this).getStringValue("endTime", "00:00")));
        mData.add(new AdapterWithNative.EmptyItem());
        mData.add(new OptionHeaderBoolean("batterys", getString(R.string.batteryPercent), PreferencesManager.getInstance(this).getBooleanValue("batterys", true)));
        // The stored integer threshold is shown with a percent suffix, so 25 becomes "25 %".
        mData.add(new OptionString("batteryThreshold", getString(R.string.batterysetPercent), R.drawable.icon_battery_percents, PreferencesManager.getInstance(this).getIntValue("batteryThreshold", 10) + " %"));
    }

    /**
     * True when any of three checks fails: camera permission not granted, this package missing
     * from the enabled notification-listener packages, or phone-state permission not granted.
     */
    private boolean isDeniedPermission() {
        return (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || !NotificationManagerCompat.getEnabledListenerPackages(this).contains(getPackageName())
                || (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
        ));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every returning screen except the permission request triggers the close-popup
        // interstitial; the guard is cleared for all request codes.
        if (requestCode != REQUEST_PERMISSION) {
            CMSMain.showInterstitialForActionID(this, getString(R.string.cms_closePopup));
        }
        clickInProgress = false;
        // Only the battery screen changes a value this row displays, so the threshold row is
        // rebuilt from preferences and refreshed alone.
        if (requestCode == REQUEST_BATTERY) {
            for (int i = 0; i < mData.size(); i++) {

                if (mData.get(i) instanceof OptionString && ((OptionString) mData.get(i)).getId().equalsIgnoreCase("batteryThreshold")) {
                    mData.set(i, new OptionString("batteryThreshold", getString(R.string.batterysetPercent), R.drawable.icon_battery_percents, PreferencesManager.getInstance(this).getIntValue("batteryThreshold", 10) + " %"));
                    if (mAdapter != null) {
                        mAdapter.notifyItemChanged(i);
                    }
                    break;
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While any permission is missing, this screen is replaced by PermissionsActivity and
        // finished; the share and CMSMain resume calls run only when all three checks pass.
        if (isDeniedPermission()) {
            startActivity(new Intent(this, PermissionsActivity.class));
            finish();
        } else {
            ShareManager.getInstance().onResume();
            CMSMain.resume(this, this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Mirrors onResume, making the CMSMain and loading-manager pause calls only under the same
        // permission condition in which the resume calls were made.
        if (!isDeniedPermission()) {
            CMSMain.pause(this);
            LoadingManagerNEW.getInstance().onPause(this);
        }
    }

    @Override
    public void cmsStarted() {
        // Passes the loadingAfterRestart flag and start action id to the loading manager once
        // CMSMain reports it has started.
        LoadingManagerNEW.getInstance().cmsStarted(this, getResources().getBoolean(R.bool.loadingAfterRestart), getString(R.string.cms_start_id));

        final TextView withdraw = findViewById(R.id.withdrawT);

        // The withdraw-consent link is shown, styled and clickable only when CMSMain asks for it;
        // otherwise it is removed from layout.
        if (CMSMain.shouldShowWithdraw()) {
            withdraw.setTypeface(FontsHelper.getInstance(MainActivity.this).getFontMain());
            withdraw.setVisibility(View.VISIBLE);
            withdraw.setPaintFlags(withdraw.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            withdraw.setTextColor(ContextCompat.getColor(this, R.color.privacyTextColor));
            withdraw.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoadingManagerNEW.getInstance().withdrawConcent(MainActivity.this, MainActivity.this);
                }
            });
        } else
            withdraw.setVisibility(View.GONE);
    }

    @Override
    public void optionsReady() {

    }

    @Override
    public void takeoverADhiddenForActionID(String actionID) {
        // Only the hidden exit takeover closes the activity; this completes the back-press path
        // when the exit interstitial was shown.
        if (actionID.equalsIgnoreCase(getString(R.string.cms_exit))) {
            finish();
        }
    }

    @Override
    public void takeoverADdisplayedForActionID(String actionID) {

    }

    @Override
    public void startInterstitialAvaiableForActionID(String actionID) {
        LoadingManagerNEW.getInstance().startInterstitialAvaiableForActionID(this);
    }

    @Override
    public void startInterstitialUnavaiableForActionID(String actionID) {
        LoadingManagerNEW.getInstance().startInterstitialUnavaiableForActionID(this);
    }

    @Override
    public void nativeAvaiableForActionID(String actionID) {
        // Inserts native items only when enabled by resource, when not both slots already hold
        // one, when no insert is pending and when the adapter exists.
        if (getResources().getBoolean(R.bool.nativeHome)
                && !checkIfNativeAdded()
                && !nativeInProgress
                && mAdapter != null) {

            nativeInProgress = true;

            // The replacement runs after a 100 ms delay; the size checks keep the fixed indexes 3
            // and 11 from going out of range on a shorter list.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mData.size() > 3)
                        mData.set(3, new AdapterWithNative.NativeAdItem());

                    if (mData.size() > 11)
                        mData.set(11, new AdapterWithNative.NativeAdItem());

                    mAdapter.notifyDataSetChanged();
                    nativeInProgress = false;
                }
            }, 100);
        }
    }

    @Override
    public void nativeUnavaiableForActionID(String actionID) {
    }


    @Override
    public void videoRewardedAvaiableForActionID(String actionID) {

    }

    @Override
    public void videoRewardedUnavaiableForActionID(String actionID) {

    }

    @Override
    public void videoRewardedForActionID(String actionID) {

    }

    @Override
    public void nativeDidClick(String actionID) {
        // A click on the native ad puts the placeholders back in both slots.
        removeNative();
    }

    @Override
    public void onNeedConsent() {
        LoadingManagerNEW.getInstance().showConsent(MainActivity.this, getString(R.string.privacyUrl));
    }

    /**
     * Counts native items in mData; it returns true only at exactly two, so with one present the
     * next availability callback sets both slots again.
     */
    private boolean checkIfNativeAdded() {
        int nativeCount = 0;

        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i) instanceof AdapterWithNative.NativeAdItem) {
                nativeCount++;
            }
        }

        return nativeCount == 2;
    }

    @Override
    public void bannerAvaiableForActionID(String actionID) {
        // Any previous banner is removed before the new one is added; if no banner view comes
        // back, the container is left as it was.
        ViewGroup banner = CMSMain.bannerViewForActionID(this, actionID);

        if (bannerR != null && banner != null) {
            bannerR.setVisibility(View.VISIBLE);
            bannerR.removeAllViews();
            bannerR.addView(banner);
        }
    }

    @Override
    public void bannerUnavaibleForActionID(String actionID) {
        if (bannerR != null) {
            bannerR.setVisibility(View.GONE);
        }
    }


    @Override
    public void onBackPressed() {
        // If the exit interstitial is shown, finishing waits for takeoverADhiddenForActionID; if
        // it is not shown, the activity finishes at once.
        if (!CMSMain.showExitInterstitialForActionID(this, getString(R.string.cms_exit)))
            finish();
    }

    @Override
    public void onShareTaskFinished(boolean taskCompleted, String category) {
        // The after-share interstitial is requested whether or not the share task completed.
        CMSMain.showInterstitialForActionID(this, getString(R.string.cms_afterShare_id));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Native ads are cleared on stop only when the activity is not finishing and CMSMain asks
        // for removal.
        if (!isFinishing() && CMSMain.shouldRemoveNativeAd())
            removeNative();
    }

    /**
     * Reverts slots 3 and 11 to EmptyItem, with the same size checks as the insert path, and
     * redraws the whole list.
     */
    private void removeNative() {

        if (mData.size() > 3)
            mData.set(3, new AdapterWithNative.EmptyItem());

        if (mData.size() > 11)
            mData.set(11, new AdapterWithNative.EmptyItem());

        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }
}
