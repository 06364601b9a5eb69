// Stand-in for the CMS ad and consent SDK, which is not served here (see README.md).
package com.cms;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the CMS ad and consent SDK, which is not served. It has no ads to serve: resume
 * reports the CMS started, then the start interstitial, the banner and the native ad unavailable.
 */
public class CMSMain {

    /** The callbacks that the SDK makes to a screen. */
    public interface CMSMainInterface {
        void cmsStarted();

        void optionsReady();

        void takeoverADhiddenForActionID(String actionID);

        void takeoverADdisplayedForActionID(String actionID);

        void startInterstitialAvaiableForActionID(String actionID);

        void startInterstitialUnavaiableForActionID(String actionID);

        void nativeAvaiableForActionID(String actionID);

        void nativeUnavaiableForActionID(String actionID);

        void videoRewardedAvaiableForActionID(String actionID);

        void videoRewardedUnavaiableForActionID(String actionID);

        void videoRewardedForActionID(String actionID);

        void nativeDidClick(String actionID);

        void onNeedConsent();

        void bannerAvaiableForActionID(String actionID);

        void bannerUnavaibleForActionID(String actionID);
    }

    public static void startCMS(boolean dataServer, boolean cross) {
    }

    public static void resume(Activity activity, CMSMainInterface listener) {
        listener.cmsStarted();
        listener.startInterstitialUnavaiableForActionID("start");
        listener.bannerUnavaibleForActionID("banner");
        listener.nativeUnavaiableForActionID("native");
    }

    public static void pause(Activity activity) {
    }

    public static void showInterstitialForActionID(Activity activity, String actionID) {
    }

    /** Returns whether an exit interstitial is shown: never here. */
    public static boolean showExitInterstitialForActionID(Activity activity, String actionID) {
        return false;
    }

    /** A plain empty banner view. */
    public static ViewGroup bannerViewForActionID(Activity activity, String actionID) {
        return new FrameLayout(activity);
    }

    public static boolean shouldShowWithdraw() {
        return false;
    }

    public static boolean shouldRemoveNativeAd() {
        return false;
    }
}
