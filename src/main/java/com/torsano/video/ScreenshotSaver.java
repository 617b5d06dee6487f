/*
 * Writes a bitmap as a JPEG into a Glimmer folder under ApiManager.dataDirectory and returns the
 * written file's path, or null when writing throws an IOException. saveScreenshot picks the
 * directory and a timestamped name, then hands both to saveBitmap, which creates the directory
 * tree before writing.
 */
package com.torsano.video;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.torsano.ApiManager;
import com.torsano.util.BitmapUtils;
import com.torsano.util.Logger;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class ScreenshotSaver {
    private static final String logTag = ScreenshotSaver.class.getSimpleName();

    private static String createFileName() {
        // Locale.US keeps the digits ASCII whatever the device locale, and the name has one-second
        // resolution, so two saves within the same second produce the same name.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US);
        return "glimmer-" + sdf.format(System.currentTimeMillis()) + ".jpg";
    }

    private static File getScreenshotDirectory() {
        return new File(ApiManager.dataDirectory + File.separator + "Glimmer");
    }

    public static final String saveScreenshot(Bitmap screenshotBitmap) {
        String out = null;

        try {
            out = saveBitmap(screenshotBitmap, ScreenshotSaver.getScreenshotDirectory(), ScreenshotSaver.createFileName());
        } catch (IOException e) {
            e.printStackTrace();
        }

        return out;
    }

    private static String saveBitmap(Bitmap screenshotBitmap, File dir, String fileName) throws IOException {
        String out = null;
        dir.mkdirs();
        if (TextUtils.isEmpty(fileName)) {
            return out;
        }
        File newFile = new File(dir, fileName);

        Logger.logDebug(logTag, "screenshots:" + newFile.toString());
        BitmapUtils.saveAsJpeg(screenshotBitmap, newFile, 90);
        out = newFile.toString();

        return out;
    }
}
