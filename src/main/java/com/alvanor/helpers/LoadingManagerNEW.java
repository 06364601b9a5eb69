package com.alvanor.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvanor.R;
import com.cms.CMSMain;

/**
 * The loading indicator shown while the CMS starts and its start interstitial loads, and the
 * consent dialog.
 */
public class LoadingManagerNEW {

    private static LoadingManagerNEW instance;

    private boolean firstStart = true;
    private String startActionId;
    private Dialog loading;

    public static synchronized LoadingManagerNEW getInstance() {
        if (instance == null) {
            instance = new LoadingManagerNEW();
        }
        return instance;
    }

    /**
     * Shows the loading indicator at the app's first CMS start, and at every start when
     * loadingAfterRestart is true, until the start interstitial is reported.
     */
    public void cmsStarted(Activity activity, boolean loadingAfterRestart, String startActionId) {
        this.startActionId = startActionId;
        if (firstStart || loadingAfterRestart) {
            firstStart = false;
            hideLoading();
            loading = new Dialog(activity);
            loading.setCancelable(false);
            loading.setContentView(new ProgressBar(activity));
            loading.show();
        }
    }

    public void startInterstitialAvaiableForActionID(Activity activity) {
        hideLoading();
        CMSMain.showInterstitialForActionID(activity, startActionId);
    }

    public void startInterstitialUnavaiableForActionID(Activity activity) {
        hideLoading();
    }

    public void onPause(Activity activity) {
        hideLoading();
    }

    private void hideLoading() {
        if (loading != null) {
            loading.dismiss();
            loading = null;
        }
    }

    /** Asks for consent, with a link to the privacy policy. */
    public void showConsent(final Activity activity, final String privacyUrl) {
        TextView link = new TextView(activity);
        link.setText(R.string.privacyPolicy);
        link.setPaintFlags(link.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        link.setPadding(48, 24, 48, 0);
        link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(privacyUrl)));
            }
        });
        new AlertDialog.Builder(activity)
                .setTitle(R.string.consentTitle)
                .setMessage(R.string.consentMessage)
                .setView(link)
                .setCancelable(false)
                .setPositiveButton(R.string.consentAgree, null)
                .show();
    }

    /** Withdrawing asks for consent again. */
    public void withdrawConcent(Activity activity, CMSMain.CMSMainInterface cmsInterface) {
        cmsInterface.onNeedConsent();
    }
}
