package com.alvanor.helpers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

/**
 * Shares the app through the system's chooser, and tells the screen that started the share when
 * it comes back.
 */
public class ShareManager {

    /** Told once the user is back from a share. */
    public interface IShareTaskStatus {
        void onShareTaskFinished(boolean taskCompleted, String category);
    }

    public static final String CATEGORY_SOCIAL_NETWORKS = "socialNetworks";

    private static ShareManager instance;

    private Activity activity;
    private Bitmap image;
    private String link;
    private String message;
    private String appName;
    private boolean shareStarted = false;

    public static synchronized ShareManager getInstance() {
        if (instance == null) {
            instance = new ShareManager();
        }
        return instance;
    }

    /** activity is the IShareTaskStatus to report to. */
    public void initShareManager(Activity activity, Bitmap image, String link, String message, String appName) {
        this.activity = activity;
        this.image = image;
        this.link = link;
        this.message = message;
        this.appName = appName;
        shareStarted = false;
    }

    public void shareViaSocialNetworks() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, appName);
        share.putExtra(Intent.EXTRA_TEXT, message + " " + link);
        activity.startActivity(Intent.createChooser(share, appName));
        shareStarted = true;
    }

    /** Called by the screen's onResume: reports a share that was started, once. */
    public void onResume() {
        if (shareStarted) {
            shareStarted = false;
            ((IShareTaskStatus) activity).onShareTaskFinished(true, CATEGORY_SOCIAL_NETWORKS);
        }
    }
}
