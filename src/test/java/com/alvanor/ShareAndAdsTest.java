/*
 * Tests of MainActivity's links, share flow, ad places, consent dialog and loading indicator. The
 * ad and consent behaviour is driven by calling the CMS callback methods directly and reading the
 * views, list data or dialogs they change. @Before grants every access so MainActivity stays open
 * instead of forwarding to the permission screen. Every test runs on a screen 400 dp wide and 1600
 * dp tall.
 */
package com.alvanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvanor.adapters.AdapterWithNative;
import com.alvanor.helpers.LoadingManagerNEW;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class ShareAndAdsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** MainActivity, noting when the share reports back. */
    public static class SharingMainActivity extends MainActivity {
        /**
         * Counts the share reports, raised only after super has handled each one.
         */
        int sharesFinished = 0;

        @Override
        public void onShareTaskFinished(boolean taskCompleted, String category) {
            super.onShareTaskFinished(taskCompleted, category);
            sharesFinished++;
        }
    }

    @Before
    public void grantAll() {
        PermissionsActivityTest.grantAll(app);
    }

    private static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void privacyLinkMoreAppsAndShare() {
        String privacyUrl = app.getString(R.string.privacyUrl);
        // Calls the other test class's @Before by hand to clear listener access, so the permission
        // screen stays open instead of forwarding.
        new PermissionsActivityTest().noListenerAccess();
        PermissionsActivity permissions = Robolectric.buildActivity(PermissionsActivity.class).setup().get();
        assertEquals(privacyUrl, click(permissions, R.id.privacyPolicyTextView).getDataString());

        PermissionsActivityTest.grantAll(app);
        ActivityController<SharingMainActivity> controller = Robolectric.buildActivity(SharingMainActivity.class).setup();
        SharingMainActivity main = controller.get();
        Intent privacy = click(main, R.id.privacyPolicyTextView);
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals(privacyUrl, privacy.getDataString());
        // The more-apps button opens a store search by publisher.
        assertEquals("market://search?q=pub:Alvanor", click(main, R.id.button_more_apps).getDataString());

        Intent chooser = click(main, R.id.button_share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real share intent as its EXTRA_INTENT extra.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertEquals(app.getString(R.string.share_message) + " http://play.google.com/store/apps/details?id=com.alvanor",
                share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(0, main.sharesFinished);
        controller.pause().resume();
        controller.pause().resume();
        // Two pause and resume cycles give exactly one report, so the share is not reported again
        // on every resume.
        assertEquals(1, main.sharesFinished);
    }

    @Test
    public void bannerAndNativeAdPlaces() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup banner = main.findViewById(R.id.bannerR);
        main.bannerAvaiableForActionID("banner");
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The banner callback shows the container and adds one ad view to it.
        assertEquals(1, banner.getChildCount());
        main.bannerUnavaibleForActionID("banner");
        assertEquals(View.GONE, banner.getVisibility());

        main.nativeAvaiableForActionID("native");
        // Advances the main looper clock by 100 ms so work that the native callback posts with a
        // delay runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(main.mData.get(3) instanceof AdapterWithNative.NativeAdItem);
        // The native ad is placed at list positions 3 and 11.
        assertTrue(main.mData.get(11) instanceof AdapterWithNative.NativeAdItem);
        assertEquals(app.getString(R.string.nativeAd), ((TextView) MainActivityTest.row(main, 3)).getText().toString());

        main.nativeDidClick("native");
        assertTrue(main.mData.get(3) instanceof AdapterWithNative.EmptyItem);
        // After a click both ad positions turn into empty items instead of being removed, so the
        // other rows keep their places.
        assertTrue(main.mData.get(11) instanceof AdapterWithNative.EmptyItem);
    }

    @Test
    public void backFinishesWithoutAnExitInterstitial() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onBackPressed();
        // Back finishes the screen directly, with no ad shown first.
        assertTrue(main.isFinishing());
    }

    @Test
    public void consentDialogAndWithdrawAskingAgain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onNeedConsent();
        AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(consent.isShowing());
        assertEquals(app.getString(R.string.consentTitle), shadowOf(consent).getTitle().toString());
        // Clicking the dialog's custom view opens the privacy policy URL.
        shadowOf(consent).getView().performClick();
        assertEquals(app.getString(R.string.privacyUrl), shadowOf(main).getNextStartedActivity().getDataString());
        consent.dismiss();

        // Withdrawing consent shows a new consent dialog rather than the one dismissed above.
        LoadingManagerNEW.getInstance().withdrawConcent(main, main);
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(consent, again);
        assertTrue(again.isShowing());
    }

    @Test
    public void loadingShowsAtTheFirstStartUntilTheStartInterstitialIsReported() {
        // Clearing the static instance makes the next getInstance build a fresh manager, in its
        // first-start state.
        ReflectionHelpers.setStaticField(LoadingManagerNEW.class, "instance", null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The latest dialog is the loading indicator created while MainActivity was set up.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertFalse(loading.isShowing()); // the stand-in reported the start interstitial unavailable

        ReflectionHelpers.setStaticField(LoadingManagerNEW.class, "instance", null);
        // With a fresh manager again, cmsStarted shows the loading indicator.
        main.cmsStarted();
        loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // An unavailable report for the start id hides the indicator.
        main.startInterstitialUnavaiableForActionID(main.getString(R.string.cms_start_id));
        assertFalse(loading.isShowing());

        main.cmsStarted(); // loadingAfterRestart is false: no second indicator
        assertSame(loading, ShadowDialog.getLatestDialog());
    }
}
