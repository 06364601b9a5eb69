/*
 * Shows a setup screen where the user grants camera access, notification listener access and phone
 * state access, marking each with a check image, before moving on to MainActivity. onResume
 * recounts the grants, then either opens MainActivity and finishes, or resumes CMSMain. The
 * clickOnPermission flag is set by row taps and cleared at the end of each onResume. The
 * cmsResumed flag tells onPause whether to pause CMSMain and the loading manager. CMSMain
 * callbacks fill the banner, show the withdraw link, and forward interstitial and consent events
 * to LoadingManagerNEW.
 */
package com.alvanor;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.cms.CMSMain;
import com.alvanor.helpers.FontsHelper;
import com.alvanor.helpers.LoadingManagerNEW;

public class PermissionsActivity extends AppCompatActivity implements CMSMain.CMSMainInterface {
    /**
     * Request code used both for runtime permission requests and for the app settings launch;
     * onRequestPermissionsResult does not check it.
     */
    final int REQUEST_PERMISSION = 2;

    /**
     * Set when a permission row is tapped. The next onResume, on return from the system dialog or
     * settings, then stays on this screen even if all three grants are now held.
     */
    boolean clickOnPermission = false;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_permissions);
        button_next = findViewById(R.id.button_next);
        bannerR = findViewById(R.id.bannerR);


        // CMS is started on each creation, before onResume calls CMSMain.resume with this activity
        // as its listener.
        CMSMain.startCMS(getResources().getBoolean(R.bool.dataServer), getResources().getBoolean(R.bool.cross));

        TextView privacyPolicyTextView = findViewById(R.id.privacyPolicyTextView);
        // OR-ing the underline flag into the current paint flags keeps any flags already set.
        privacyPolicyTextView.setPaintFlags(privacyPolicyTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        privacyPolicyTextView.setTypeface(FontsHelper.getInstance(this).getFontMain());
        privacyPolicyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = getString(R.string.privacyUrl);
                // An empty privacyUrl turns the link off; any exception from the launch, such as
                // no app handling ACTION_VIEW, is swallowed.
                if (url.length() > 0) {
                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(i);
                    } catch (Exception ex) {
                    }
                }
            }
        });

        ((TextView) findViewById(R.id.appWorkT)).setTypeface(FontsHelper.getInstance(this).getFontMain());
        ((TextView) findViewById(R.id.cameraHeaderT)).setTypeface(FontsHelper.getInstance(this).getFontBold());
        ((TextView) findViewById(R.id.smsHeaderT)).setTypeface(FontsHelper.getInstance(this).getFontBold());
        ((TextView) findViewById(R.id.phoneHeaderT)).setTypeface(FontsHelper.getInstance(this).getFontBold());
        ((TextView) findViewById(R.id.cameraDescT)).setTypeface(FontsHelper.getInstance(this).getFontMain());
        ((TextView) findViewById(R.id.smsDescT)).setTypeface(FontsHelper.getInstance(this).getFontMain());
        ((TextView) findViewById(R.id.phoneDescT)).setTypeface(FontsHelper.getInstance(this).getFontMain());
        button_next.setTypeface(FontsHelper.getInstance(this).getFontBold());


        cameraCheckI = findViewById(R.id.cameraCheckI);
        smsCheckI = findViewById(R.id.smsCheckI);
        phoneCheckI = findViewById(R.id.phoneCheckI);

        findViewById(R.id.telephoneHolderR).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPermission(Manifest.permission.READ_PHONE_STATE);
            }
        });

        // The notification listener row is not a runtime permission, so requestPermission is not
        // used and the flag is set here directly.
        findViewById(R.id.smsHolderR).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickOnPermission = true;

                // Access counts as granted when this package is in the enabled listener list;
                // otherwise the system listener settings screen is opened, since this access can
                // only be switched on there.
                if (NotificationManagerCompat.getEnabledListenerPackages(PermissionsActivity.this).contains(getPackageName())) {
                    Toast.makeText(PermissionsActivity.this, getString(R.string.permission_granted), Toast.LENGTH_SHORT).show();
                } else {
                    startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
                    // findAndEnable is a format string that receives the app name.
                    Toast.makeText(PermissionsActivity.this, String.format(getString(R.string.findAndEnable), getString(R.string.app_name)), Toast.LENGTH_LONG).show();
                }
            }
        });
        findViewById(R.id.cameraHolderR).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPermission(Manifest.permission.CAMERA);
            }
        });
    }

    /**
     * Requests a single permission with the system dialog, or only shows a toast if it is already
     * granted; the answer comes back through onRequestPermissionsResult.
     */
    private void requestPermission(String permissionToRequest) {
        clickOnPermission = true;
        if (ContextCompat.checkSelfPermission(PermissionsActivity.this, permissionToRequest) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(PermissionsActivity.this, new String[]{permissionToRequest}, REQUEST_PERMISSION);
        } else {
            Toast.makeText(PermissionsActivity.this, getString(R.string.permission_granted), Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull final String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first entry is read, since each request here carries one permission; an empty
        // result array does nothing.
        if (grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                AlertDialog.Builder alert = new AlertDialog.Builder(PermissionsActivity.this);
                alert.setTitle(getString(R.string.permission_denied));
                final StringBuilder sb = new StringBuilder();
                sb.append(getString(R.string.permission_denied_without)).append(" ");
                // A permission string matching no case appends nothing, leaving just the spaces
                // around the missing name.
                switch (permissions[0]) {
                    case Manifest.permission.CAMERA:
                        sb.append(getString(R.string.camera));
                        break;
                    case Manifest.permission.RECEIVE_SMS:
                        sb.append(getString(R.string.sms));
                        break;
                    case Manifest.permission.READ_PHONE_STATE:
                        sb.append(getString(R.string.phone));
                        break;
                }
                sb.append(" ");
                // The rationale check is false after a denial the system will no longer prompt
                // for, so the dialog sends the user to the app details settings; when it is true,
                // a plain re-request is offered instead.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(PermissionsActivity.this, permissions[0])) {
                    sb.append(getString(R.string.permission_denied_settings));
                    alert.setMessage(sb.toString());
                    alert.setPositiveButton(getString(R.string.goToSettings), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            // On return from settings, onResume runs and recounts the grants.
                            startActivityForResult(intent, REQUEST_PERMISSION);
                        }
                    });
                    alert.setNegativeButton(getString(R.string.no), null);
                    alert.show();
                } else {
                    sb.append(getString(R.string.permission_denied_would));
                    alert.setMessage(sb.toString());
                    alert.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Re-requests the same single-permission array that was just denied.
                            ActivityCompat.requestPermissions(PermissionsActivity.this, permissions, REQUEST_PERMISSION);
                        }
                    });
                    alert.setNegativeButton(getString(R.string.no), null);
                    alert.show();
                }
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Must run first so numberOfGranted is current for the branch below and for cmsResumed.
        checkPermissionAndSetImage();

        // Example: launching with all three already granted leaves clickOnPermission false, so
        // MainActivity opens at once. Returning from the camera dialog with all three granted has
        // the flag true, so CMS resumes and the user must press next.
        if (numberOfGranted == 3) {
            if (!clickOnPermission) {
                openMain();
            } else {
                CMSMain.resume(this, this);
            }
        } else {
            CMSMain.resume(this, this);
        }

        // True exactly when CMSMain.resume was called above, that is, unless openMain ran. onPause
        // uses it to pause only what was resumed.
        cmsResumed = numberOfGranted != 3 || clickOnPermission;
        // Cleared so that only the first resume after a tap is treated as a return from a
        // permission prompt.
        clickOnPermission = false;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // When onResume opened MainActivity without resuming CMS, the CMS and loading manager
        // pauses are skipped.
        if (!cmsResumed) {
            //ignore
        } else {
            CMSMain.pause(this);

            LoadingManagerNEW.getInstance().onPause(this);
        }
    }

    TextView button_next;
    RelativeLayout bannerR;
    ImageView cameraCheckI;
    ImageView smsCheckI;
    ImageView phoneCheckI;
    /**
     * Number of grants held out of three, rebuilt from zero by checkPermissionAndSetImage; the
     * value 3 gates openMain, the button background and cmsStarted.
     */
    int numberOfGranted = 0;
    boolean cmsResumed = false;

    /**
     * Checks the three grants in turn, setting each check image and incrementing numberOfGranted
     * for every grant held.
     */
    private void checkPermissionAndSetImage() {
        numberOfGranted = 0;
        if (ContextCompat.checkSelfPermission(PermissionsActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            cameraCheckI.setImageResource(R.drawable.uncheck);
        } else {
            cameraCheckI.setImageResource(R.drawable.checked);
            numberOfGranted++;
        }
        if (!NotificationManagerCompat.getEnabledListenerPackages(this).contains(getPackageName())) {
            smsCheckI.setImageResource(R.drawable.uncheck);
        } else {
            smsCheckI.setImageResource(R.drawable.checked);
            numberOfGranted++;
        }
        if (ContextCompat.checkSelfPermission(PermissionsActivity.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            phoneCheckI.setImageResource(R.drawable.uncheck);
        } else {
            phoneCheckI.setImageResource(R.drawable.checked);
            numberOfGranted++;
        }
        // Background reflects completeness only; the button stays clickable either way.
        if (numberOfGranted == 3) {
            button_next.setBackgroundResource(R.drawable.button);
        } else {
            button_next.setBackgroundResource(R.drawable.button_2);
        }
        // A new listener replaces the old one on every resume; taps with fewer than three grants
        // are ignored inside openMain.
        button_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMain();
            }
        });
    }

    /**
     * Does nothing unless all three grants were counted. finish removes this screen, so back from
     * MainActivity does not return here.
     */
    private void openMain() {
        if (numberOfGranted == 3) {
            startActivity(new Intent(PermissionsActivity.this, MainActivity.class));
            finish();
        }
    }


    @Override
    public void optionsReady() {
    }

    @Override
    public void cmsStarted() {
        // The loading manager is only started when grants are incomplete, that is, when the user
        // stays on this screen.
        if (numberOfGranted != 3) {
            LoadingManagerNEW.getInstance().cmsStarted(this, getResources().getBoolean(R.bool.loadingAfterRestart), getString(R.string.cms_start_id));
        }

        TextView withdrawT = findViewById(R.id.withdrawT);
        // When shown, the withdraw link gets the same underline and font treatment as the privacy
        // link and hands withdrawal to the loading manager.
        if (CMSMain.shouldShowWithdraw()) {
            withdrawT.setVisibility(View.VISIBLE);
            withdrawT.setPaintFlags(withdrawT.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            withdrawT.setTextColor(ContextCompat.getColor(PermissionsActivity.this, R.color.privacyTextColor));
            withdrawT.setTypeface(FontsHelper.getInstance(this).getFontMain());
            withdrawT.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoadingManagerNEW.getInstance().withdrawConcent(PermissionsActivity.this, PermissionsActivity.this);
                }
            });
        } else {
            withdrawT.setVisibility(View.GONE);
        }
    }

    @Override
    public void videoRewardedAvaiableForActionID(String s) {
    }

    @Override
    public void videoRewardedForActionID(String s) {
    }

    @Override
    public void videoRewardedUnavaiableForActionID(String s) {
    }

    @Override
    public void nativeAvaiableForActionID(String s) {
    }

    @Override
    public void nativeUnavaiableForActionID(String s) {
    }

    @Override
    public void nativeDidClick(String s) {
    }

    @Override
    public void takeoverADhiddenForActionID(String s) {
    }

    @Override
    public void takeoverADdisplayedForActionID(String s) {
    }

    @Override
    public void bannerAvaiableForActionID(String actionIdentifier) {
        // The null checks cover a missing container or no banner view for this action. Existing
        // children are removed so the container holds one banner at a time.
        ViewGroup view = CMSMain.bannerViewForActionID(this, actionIdentifier);
        if (bannerR != null && view != null) {
            bannerR.setVisibility(View.VISIBLE);
            bannerR.removeAllViews();
            bannerR.addView(view);
        }
    }

    @Override
    public void bannerUnavaibleForActionID(String s) {
        // Hides the container but keeps any banner view already added.
        if (bannerR != null)
            bannerR.setVisibility(View.GONE);
    }

    @Override
    public void startInterstitialAvaiableForActionID(String actionIdentifier) {
        // Interstitial availability is handed to the loading manager along with this activity.
        LoadingManagerNEW.getInstance().startInterstitialAvaiableForActionID(PermissionsActivity.this);
    }

    @Override
    public void startInterstitialUnavaiableForActionID(String actionIdentifier) {
        LoadingManagerNEW.getInstance().startInterstitialUnavaiableForActionID(PermissionsActivity.this);
    }

    @Override
    public void onNeedConsent() {
        // The consent flow is given the same privacyUrl used by the privacy link.
        LoadingManagerNEW.getInstance().showConsent(PermissionsActivity.this, getString(R.string.privacyUrl));
    }
}
