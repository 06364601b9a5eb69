/*
 * Blinks the camera flash on a background thread, using CameraManager torch mode on API 24 and
 * later and the legacy Camera with a dummy preview texture below that. startFlash reads on and off
 * durations and a count for the "incCall" or "incMes" action from preferences, then starts a
 * FlashThread or retunes the one it already has. The thread alternates on and off until stopFlash
 * clears running or the count is reached, then releases the camera and wake lock and calls the
 * FlashServiceInterface callback. The wake lock and legacy camera are static, so all instances
 * share them.
 */
package com.alvanor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.PowerManager;

import com.alvanor.helpers.PreferencesManager;

import java.io.IOException;
import java.util.List;

public class FlashService {
    /**
     * This is static, so the first constructor that finds a PowerManager creates it and every
     * later instance reuses it.
     */
    private static PowerManager.WakeLock mWakeLock;
    private static Camera.Parameters mParams;
    private FlashThread mFlashThread;
    /**
     * This is volatile because stopFlash writes it on the caller's thread while FlashThread reads
     * it between sleeps.
     */
    private volatile boolean running = false;
    private static Camera mCamera;
    private CameraManager cameraManager;
    /**
     * Holds the first camera id found with a flash, cached on the first toggle so the scan is not
     * repeated.
     */
    private String cameraId;

    FlashServiceInterface mFlashServiceInterface;

    public FlashService(Context context,FlashServiceInterface mFlashServiceInterface) {
        this.mFlashServiceInterface = mFlashServiceInterface;
        if (mWakeLock == null) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running with the screen off, so the blink loop's
            // sleeps keep going.
            if (powerManager != null)
                mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                        "NotifFlashlight");
        }
        // CameraManager is fetched only on N and later, where toggleFlashLight uses torch mode;
        // below that it stays null and the legacy camera path is taken.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        }
    }

    public void startFlash(Intent intent, Context context) {
        // This is set before the thread starts so that the loop's first check sees true.
        running = true;
        if (intent != null) {
            String intentAction = intent.getAction();
            // These defaults apply when the action is null or not recognised: 50 ms on, 50 ms off,
            // blinking until stopped.
            int timeON = 50;
            int timeOFF = 50;
            // -1 means blink until stopped
            int times = -1;
            if (intentAction != null) {

                if (intentAction.equalsIgnoreCase("incCall")) {
                    timeON = PreferencesManager.getInstance(context).getIntValue("CallOnTime", 50);
                    timeOFF = PreferencesManager.getInstance(context).getIntValue("CallOffTime", 50);
                    times = -1;
                } else if (intentAction.equalsIgnoreCase("incMes")) {
                    timeON = PreferencesManager.getInstance(context).getIntValue("SMSOnTime", 50);
                    timeOFF = PreferencesManager.getInstance(context).getIntValue("SMSOffTime", 50);
                    // With the SMS defaults, this gives 5 cycles of 50 ms on and 50 ms off, about
                    // 500 ms in all.
                    times = PreferencesManager.getInstance(context).getIntValue("SMSTimes", 5);
                }
            }
            // Each instance holds at most one thread, so a second startFlash changes the timing of
            // the existing thread instead of starting another.
            if (mFlashThread == null) {
                mFlashThread = new FlashThread(times, timeON, timeOFF);
                mFlashThread.start();
            } else {
                // The thread reads these fields on each pass, so new values take effect from its
                // next sleep.
                mFlashThread.setTimeOn(timeON);
                mFlashThread.setTimeOff(timeOFF);
                mFlashThread.setTimes(times);
            }
        }

    }

    /**
     * This setter and the two below do nothing before startFlash has created the thread.
     */
    public void setOnTime(int onTime) {
        if (mFlashThread != null) {
            mFlashThread.setTimeOn(onTime);
        }
    }

    public void setOffTime(int offTime) {
        if (mFlashThread != null) {
            mFlashThread.setTimeOff(offTime);
        }
    }

    public void setTimes(int times) {
        if (mFlashThread != null) {
            mFlashThread.setTimes(times);
        }
    }

    /**
     * The torch goes off at once on the caller's thread, while the loop sees running false only
     * after its current sleep, at most one on or off period later.
     */
    public void stopFlash() {
        running = false;
        toggleFlashLight(false);
    }


    @SuppressLint("NewApi")
    private void initializeCamera() {
        // The legacy camera is opened once and kept in the static field, with a running preview so
        // that flash mode changes apply.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            if (mCamera == null) {
                mCamera = Camera.open();

                try {
                    // A SurfaceTexture gives the preview a target without any visible view.
                    mCamera.setPreviewTexture(new SurfaceTexture(0));
                } catch (IOException e) {
                    e.printStackTrace();
                }

                mCamera.startPreview();
            }
        }
        // The timeout of 60 * 60 * 1000 = 3,600,000 ms releases the lock after one hour even if
        // stopCamera is never reached.
        if (mWakeLock != null)
            mWakeLock.acquire(60L * 60L * 1000L);

    }

    /**
     * Called by FlashThread once its loop ends, whether it was stopped or reached its count.
     */
    private void stopCamera() {
        if (mWakeLock != null)
            mWakeLock.release();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            if (mCamera != null) {
                mCamera.stopPreview();
                mCamera.release();
                mCamera = null;
            }
        }
    }

    private void toggleFlashLight(boolean on) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (cameraManager != null) {
                try {
                    // The first call scans camera ids in order, switches the torch on the first
                    // one reporting FLASH_INFO_AVAILABLE, and caches that id. If none has a flash,
                    // cameraId stays null and the scan repeats on the next call.
                    if (cameraId == null) {
                        String[] listIds = cameraManager.getCameraIdList();
                        for (String id : listIds) {
                            CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(id);
                            Boolean flashAvailable = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                            if (flashAvailable != null && flashAvailable) {
                                cameraId = id;
                                cameraManager.setTorchMode(cameraId, on);
                                break;
                            }
                        }
                    } else cameraManager.setTorchMode(cameraId, on);
                } catch (Exception e) {
                    // torch not available, ignore
                }
                // On N and later with a CameraManager, the method returns here even when the torch
                // call failed, so the legacy path is not tried.
                return;
            }
        }
        // With no legacy camera open, as on N and later or after release, nothing happens.
        if (mCamera != null) {
            try {
                mParams = mCamera.getParameters();
                if (mParams != null) {
                    List<String> flashModes = mParams.getSupportedFlashModes();
                    // The device reports no flash modes, so there is nothing to set.
                    if (flashModes == null)
                        return;
                    if (on) {
                        // A steady torch is preferred and ON is the fallback; if neither is
                        // supported, the parameters are written back unchanged.
                        if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                            mParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        } else if (flashModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
                            mParams.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                        }
                    } else {
                        mParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    }
                    mCamera.setParameters(mParams);
                }
            } catch (RuntimeException e) {
                // camera unavailable, ignore
            }
        }
    }

    public class FlashThread extends Thread {

        /**
         * These defaults are used only by the no-argument constructor.
         */
        int times = 10;
        int timeOn = 50;
        int timeOff = 200;

        public FlashThread() {
        }

        public FlashThread(int times, int timeOn, int timeOff) {
            this.times = times;
            this.timeOn = timeOn;
            this.timeOff = timeOff;
        }

        public void setTimeOn(int timeOn) {
            this.timeOn = timeOn;
        }

        public void setTimeOff(int timeOff) {
            this.timeOff = timeOff;
        }

        public void setTimes(int times) {
            this.times = times;
        }

        public void run() {
            try {
                initializeCamera();
                int i = 0;
                // With times -1 the loop runs until running is cleared; otherwise it counts full
                // on/off cycles, so times 5 breaks after the fifth off period. A times of 0, or
                // any negative other than -1, never equals i, so it also runs until stopped.
                do {
                    toggleFlashLight(true);
                    sleep(timeOn);
                    // Checking after each sleep means a stop takes effect within one period, and
                    // exiting here skips the off step because stopFlash has already switched the
                    // torch off.
                    if (!running)
                        break;
                    toggleFlashLight(false);
                    sleep(timeOff);
                    if (!running)
                        break;
                    if (times != -1) {
                        i++;
                        if (i == times)
                            break;
                    }
                } while (true);
                // Runs on both the stop and the count exit, releasing the wake lock and the legacy
                // camera before onFinish.
                stopCamera();
                if (mFlashServiceInterface != null) {
                    mFlashServiceInterface.onFinish();
                }
            } catch (Exception e) {
                // interrupted or camera failure, stop blinking
            }
        }

    }


    /**
     * Implemented by callers so they learn when a run has ended; onFinish is called on
     * FlashThread, not on the main thread.
     */
    interface FlashServiceInterface {
        void onFinish();
    }

}
