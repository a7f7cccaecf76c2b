/*
 * Keeps one process-wide instance. On blink it finds the first camera that reports a flash unit
 * and queues timed torch on and off steps on a main-thread Handler, so the blinking goes on after
 * blink has returned.
 */
package com.solvezo.icalldialer.screen.main.utils;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.os.Looper;

/**
 * Blinks the camera torch. Without a flash unit, or when the camera can't be reached, nothing
 * happens. Keeps only the application context.
 */
public class FlashLight {

    private static FlashLight instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private FlashLight(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * synchronized so that two first callers cannot create two instances. The context passed on
     * any later call is ignored.
     */
    public static synchronized FlashLight get(Context context) {
        if (instance == null) {
            instance = new FlashLight(context);
        }
        return instance;
    }

    /**
     * Turns the torch on for onMs, then off for as long, times times.
     */
    public void blink(int onMs, int times) {
        CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        String cameraId = flashCameraId(cameraManager);
        if (cameraId == null) return;
        for (int i = 0; i < times; i++) {
            // Step i turns the torch on at 2·i·onMs and off one onMs later. With onMs 300 and
            // times 10, it comes on at 0, 600, … 5400 ms and last goes off at 5700 ms. The 2L
            // keeps the delays in long arithmetic.
            handler.postDelayed(() -> setTorch(cameraManager, cameraId, true), 2L * i * onMs);
            handler.postDelayed(() -> setTorch(cameraManager, cameraId, false), (2L * i + 1) * onMs);
        }
    }

    private static String flashCameraId(CameraManager cameraManager) {
        try {
            // Returns the first id whose characteristics report FLASH_INFO_AVAILABLE as true. A
            // null value counts as no flash, and an access error ends the search with null.
            for (String id : cameraManager.getCameraIdList()) {
                Boolean hasFlash = cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                if (Boolean.TRUE.equals(hasFlash)) return id;
            }
        } catch (CameraAccessException ignored) {
        }
        return null;
    }

    private static void setTorch(CameraManager cameraManager, String cameraId, boolean on) {
        try {
            cameraManager.setTorchMode(cameraId, on);
        } catch (CameraAccessException ignored) {
        }
    }
}
