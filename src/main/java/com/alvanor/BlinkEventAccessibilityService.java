package com.alvanor;

import android.app.Notification;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.alvanor.helpers.HelperFunctions;
import com.alvanor.helpers.PreferencesManager;
import com.alvanor.helpers.ServiceHelper;

/**
 * The app's notification listener: a message notification starts the blinking. The set-up screens
 * also start and bind it to test a blink pattern; below API 26 ServiceHelper starts it for calls
 * and messages too.
 */
public class BlinkEventAccessibilityService extends NotificationListenerService {

    /** Hands the service itself to a screen that binds it. */
    public class MyBinder extends Binder {
        public BlinkEventAccessibilityService getService() {
            return BlinkEventAccessibilityService.this;
        }
    }

    private final IBinder mBinder = new MyBinder();
    private final ServiceHelper mServiceHelper = new ServiceHelper();
    FlashService mFlashService;

    @Override
    public IBinder onBind(Intent intent) {
        // The system binds the listener with its own action; the set-up screens bind without one.
        if (intent != null && SERVICE_INTERFACE.equals(intent.getAction())) {
            return super.onBind(intent);
        }
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // One FlashService runs one thread only, so every start gets a new one.
        stopFlash();
        mFlashService = new FlashService(this, null);
        mFlashService.startFlash(intent, this);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        stopFlash();
        super.onDestroy();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        if (Notification.CATEGORY_MESSAGE.equals(sbn.getNotification().category)
                && PreferencesManager.getInstance(this).getBooleanValue("incMes", true)
                && HelperFunctions.shouldStartService(this)) {
            mServiceHelper.startService(this, "incMes");
        }
    }

    public void setOnTime(int onTime) {
        if (mFlashService != null) {
            mFlashService.setOnTime(onTime);
        }
    }

    public void setOffTime(int offTime) {
        if (mFlashService != null) {
            mFlashService.setOffTime(offTime);
        }
    }

    public void stopFlash() {
        if (mFlashService != null) {
            mFlashService.stopFlash();
        }
    }
}
