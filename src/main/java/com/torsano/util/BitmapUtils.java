/*
 * Image helpers for Android views and Fresco: building resource and remote URIs, decoding a
 * downsampled bitmap from a content URI, saving a bitmap as JPEG, rasterizing drawables, cropping
 * to a circle and converting dp to pixels. toCircleBitmap wraps a bitmap in a circular drawable
 * and renders it through drawableToBitmap. Decoding and saving log or swallow their failures
 * rather than throwing them.
 */
package com.torsano.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.drawable.RoundedBitmapDrawable;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {
    private static final String TAG = BitmapUtils.class.getSimpleName();

    public static void setDrawableResource(SimpleDraweeView view, int drawableRes) {
        // Fresco resolves the res scheme to a local resource, with the resource id as the path.
        Uri uri = new Uri.Builder().scheme("res").path(String.valueOf(drawableRes)).build();
        view.setImageURI(uri);
    }

    public static PipelineDraweeControllerBuilder buildFrescoController(Uri uri) {
        // Animated images start playing once loaded; the caller still builds the controller and
        // attaches it to a view.
        return Fresco.newDraweeControllerBuilder()
                .setUri(uri).setAutoPlayAnimations(true);
    }

    /**
     * Decodes the image at the given uri, downsampled so that its width is close to the given size.
     * Returns null if the uri cannot be opened.
     */
    public static Bitmap decodeSampledBitmap(Activity activity, Uri uri, int minSideLength) {
        InputStream in = null;

        try {
            // Decode image size only
            BitmapFactory.Options o = new BitmapFactory.Options();
            // The first pass reads only the dimensions; the stream it consumes is closed and
            // reopened for the real decode.
            o.inJustDecodeBounds = true;
            in = activity.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, o);

            // Find the correct scale value.
            int width_tmp = o.outWidth;
            // Example: width 4000 and minSideLength 1080 give ceil(3.70) = 4, and the decoder uses
            // a power-of-two sample size, here 4, for a result about 1000 pixels wide. Images no
            // wider than minSideLength are decoded at full size.
            int scale = (int) Math.ceil(width_tmp / (float) minSideLength);
            if (scale > 1) {
                o.inSampleSize = scale;
            }
            // Density scaling is turned off so the pixel size depends only on inSampleSize.
            o.inScaled = false;
            o.inDither = false;
            o.inPreferredConfig = Bitmap.Config.ARGB_8888;
            o.inDensity = 96;


            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            in = activity.getContentResolver().openInputStream(uri);

            o.inJustDecodeBounds = false;
            return BitmapFactory.decodeStream(in, null, o);
        } catch (FileNotFoundException e) {
            // An unopenable uri falls through to the null return; the finally block closes
            // whichever stream is open.
            e.printStackTrace();
        } finally {
            StreamUtils.closeQuietly((Closeable) in);
        }

        return null;
    }

    public static void saveAsJpeg(Bitmap bitmap, File file, int quality) {
        if (bitmap != null && !bitmap.isRecycled()) {
            FileOutputStream out = null;

            try {
                // The file is created if missing, and quality is the JPEG 0 to 100 setting passed
                // straight to compress.
                if (!file.exists()) {
                    file.createNewFile();
                }

                out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            } catch (Exception e) {
                Logger.logWarningException(TAG, e);
            } finally {
                if (out != null) {
                    try {
                        out.flush();
                        out.close();
                    } catch (IOException e) {
                        Logger.logWarningException(TAG, e);
                    }
                }
            }
        }
    }

    public static boolean isUploaded(String imagePath) {
        // False for null, empty or either of the two marker strings; any other value counts as
        // uploaded.
        return !TextUtils.isEmpty(imagePath)
                && !imagePath.equals("NOT_UPLOADED")
                && !imagePath.equals("NOT_AVAILABLE");
    }

    public static Uri toUri(String imagePath) {
        if (TextUtils.isEmpty(imagePath)) {
            return null;
        } else if (imagePath.contains("http")) {
            return Uri.parse(imagePath);
        } else {
            return Uri.fromFile(new File(imagePath));
        }
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap;

        // Uses the current bounds when they are set, otherwise the intrinsic size, which is -1 for
        // drawables without one.
        int width = !drawable.getBounds().isEmpty() ? drawable.getBounds().width() : drawable.getIntrinsicWidth();
        int height = !drawable.getBounds().isEmpty() ? drawable.getBounds().height() : drawable.getIntrinsicHeight();


        // Sizes of zero or less are raised to 1 because createBitmap rejects them.
        if (width <= 0) {
            width = 1;
        }
        if (height <= 0) {
            height = 1;
        }

        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // This overwrites the drawable's own bounds with the bitmap's size as a side effect.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    public static Bitmap toCircleBitmap(Context context, Bitmap bitmap) {
        RoundedBitmapDrawable circleDrawable = new RoundedBitmapDrawable(context.getResources(), bitmap);
        circleDrawable.setCircle(true);
        return BitmapUtils.drawableToBitmap(circleDrawable);
    }

    public static int dpToPx(int dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 is 27.5,
        // giving 28 px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
