/*
 * Captures once, at construction, the display's pixel size and the camera sizes saved in default
 * shared preferences. Every zero or negative value becomes null, so the getters return null for
 * unknown sizes.
 */
package com.torsano.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.torsano.AzarApplication;

public class ScreenInfo {

    private Long screenWidth;
    private Long screenHeight;
    private Long frontCameraWidth;
    private Long frontCameraHeight;
    private Long backCameraWidth;
    private Long backCameraHeight;

    public ScreenInfo() {
        load();
    }

    public Long getScreenWidth() {
        return screenWidth;
    }

    public Long getScreenHeight() {
        return screenHeight;
    }

    public Long getFrontCameraWidth() {
        return frontCameraWidth;
    }

    public Long getFrontCameraHeight() {
        return frontCameraHeight;
    }

    public Long getBackCameraWidth() {
        return backCameraWidth;
    }

    public Long getBackCameraHeight() {
        return backCameraHeight;
    }

    /**
     * The display metrics must be read before the checks below, because the screen fields are
     * unboxed there and would throw if still null. A missing camera key reads as 0 and so ends up
     * null.
     */
    private void load() {
        AzarApplication application = AzarApplication.getInstance();
        readDisplayMetrics(application);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(application);
        frontCameraWidth = preferences.getLong("KEY_FRONT_CAMERA_WIDTH", 0);
        frontCameraHeight = preferences.getLong("KEY_FRONT_CAMERA_HEIGHT", 0);
        backCameraWidth = preferences.getLong("KEY_BACK_CAMERA_WIDTH", 0);
        backCameraHeight = preferences.getLong("KEY_BACK_CAMERA_HEIGHT", 0);

        if (screenWidth <= 0) {
            screenWidth = null;
        }
        if (screenHeight <= 0) {
            screenHeight = null;
        }
        if (frontCameraWidth <= 0) {
            frontCameraWidth = null;
        }
        if (frontCameraHeight <= 0) {
            frontCameraHeight = null;
        }
        if (backCameraWidth <= 0) {
            backCameraWidth = null;
        }
        if (backCameraHeight <= 0) {
            backCameraHeight = null;
        }

    }

    private void readDisplayMetrics(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Records the pixel size the resources report at construction; a later rotation or size
        // change is not picked up by this instance.
        screenWidth = (long) displayMetrics.widthPixels;
        screenHeight = (long) displayMetrics.heightPixels;
    }

    /**
     * Null fields print as "null", for example "frontCameraWidth=null" when no camera size was
     * saved.
     */
    @Override
    public String toString() {
        return "ScreenInfo{" +
            "screenWidth=" + screenWidth +
            ", screenHeight=" + screenHeight +
            ", frontCameraWidth=" + frontCameraWidth +
            ", frontCameraHeight=" + frontCameraHeight +
            ", backCameraWidth=" + backCameraWidth +
            ", backCameraHeight=" + backCameraHeight +
            '}';
    }

}
