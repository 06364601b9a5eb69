// Stand-in for the CMS ad and consent SDK, which is not served here (see README.md).
package com.cms;

import android.app.Activity;

/**
 * Stand-in for the CMS SDK's base screen: registers with CMSMain while resumed; the callbacks that
 * a subclass does not override do nothing.
 */
public class CMSActivity extends Activity implements CMSMain.CMSMainInterface {

    @Override
    protected void onResume() {
        super.onResume();
        CMSMain.resume(this, this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        CMSMain.pause(this);
    }

    @Override
    public void cmsStarted() {
    }

    @Override
    public void optionsReady() {
    }

    @Override
    public void takeoverADhiddenForActionID(String actionID) {
    }

    @Override
    public void takeoverADdisplayedForActionID(String actionID) {
    }

    @Override
    public void startInterstitialAvaiableForActionID(String actionID) {
    }

    @Override
    public void startInterstitialUnavaiableForActionID(String actionID) {
    }

    @Override
    public void nativeAvaiableForActionID(String actionID) {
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
    }

    @Override
    public void onNeedConsent() {
    }

    @Override
    public void bannerAvaiableForActionID(String actionID) {
    }

    @Override
    public void bannerUnavaibleForActionID(String actionID) {
    }
}
