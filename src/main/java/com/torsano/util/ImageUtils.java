/*
 * Image helpers for showing and sending pictures. They load a URL into a Fresco drawee view,
 * re-encode a picked image as a JPEG no larger than 1280 pixels per side when it needs
 * downsampling or a quarter-turn, read bounds and EXIF rotation, and size a message image on
 * screen. resizeAndSaveImage combines calculateSampleSize, which reads getImageDimensions, with
 * getImageRotation and FileUtils.getFilePathFromUri. calculateScaledCanvasSize reuses
 * getImageRotation to swap sides.
 */
package com.torsano.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Pair;

import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.torsano.ApiManager;
import com.torsano.model.Message;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {

    private static final String tag = ImageUtils.class.getSimpleName();

    public static void showImage(SimpleDraweeView imageView, String url) {
        // A null url leaves the view's current controller unchanged.
        if (url != null) {
            imageView.setController(buildController(Uri.parse(url)).build());
        }
    }

    public static PipelineDraweeControllerBuilder buildController(Uri uri) {
        return BitmapUtils.buildFrescoController(uri);
    }

    /**
     * Doubles the sample size until both sides, after integer division, fit the target. For
     * 4000x3000 into 1280x1280, a size of 2 gives 2000, which is still too wide, and a size of 4
     * gives 1000x750, so the result is 4. Dimensions of 0 or less never enter the loop and give 1.
     */
    private static int calculateSampleSize(Context context, Uri fileUri, int destWidth, int destHeight) {
        // Determine how much to scale down the image
        Pair<Integer, Integer> imageDimensions = getImageDimensions(context, fileUri);
        int sampleSize = 1;
        while (imageDimensions.first / sampleSize > destWidth || imageDimensions.second / sampleSize > destHeight) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    public static String getResizedImagePath(Context context, Uri imageUri) {
        return resizeAndSaveImage(context, imageUri, 1280, 1280);
    }

    /**
     * Returns the original path when no downsampling and no quarter-turn is needed, and a new JPEG
     * path when the image was re-encoded. Returns null when the source path can't be resolved,
     * doesn't exist or can't be decoded.
     */
    private static String resizeAndSaveImage(Context context, Uri imageUri, int maxImageWidth, int maxImageHeight) {
        String localImagePath = null;

        // No scaling or rotation needed: use the original file path
        int sampleSize = calculateSampleSize(context, imageUri, maxImageWidth, maxImageHeight);
        int rotation = getImageRotation(context, imageUri);
        // The dimensions are read again here to get the exact target size below.
        Pair<Integer, Integer> originalDimensions = getImageDimensions(context, imageUri);
        if (sampleSize <= 1 && rotation != 90 && rotation != 270) {
            localImagePath = FileUtils.getFilePathFromUri(context, imageUri);
        } else {
            Bitmap bitmap;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            // The decoder subsamples by inSampleSize while reading, so the full-size bitmap is
            // never held in memory.
            options.inSampleSize = sampleSize;

            String sourcePath = FileUtils.getFilePathFromUri(context, imageUri);
            if (sourcePath != null && new File(sourcePath).exists()) {
                bitmap = BitmapFactory.decodeFile(sourcePath, options);
                if (bitmap != null) {
                    if (sampleSize > 1) {
                        int decodedWidth = originalDimensions.first / sampleSize;
                        int decodedHeight = originalDimensions.second / sampleSize;
                        // Scaling to exactly original / sampleSize, at least 1 pixel per side,
                        // fixes the size whatever the decoder produced: 4000x3000 at 4 gives
                        // 1000x750.
                        bitmap = Bitmap.createScaledBitmap(bitmap, decodedWidth > 0 ? decodedWidth : 1, decodedHeight > 0 ? decodedHeight : 1, true);
                    }
                } else {
                    return localImagePath;
                }

                // The EXIF rotation is applied to the pixels, so a 1000x750 image with a 90-degree
                // rotation becomes 750x1000.
                if (rotation == 90 || rotation == 180 || rotation == 270) {
                    Matrix matrix = new Matrix();
                    matrix.setRotate(rotation);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
                }

                // Save bitmap image into local file for sending it afterward as a message
                localImagePath = ApiManager.dataDirectory + File.separator + "tmp_" + System.currentTimeMillis() + ".jpg";
                File localFile = new File(localImagePath);
                BitmapUtils.saveAsJpeg(bitmap, localFile, 100);
            }
        }
        return localImagePath;
    }

    /**
     * Decodes only the header (inJustDecodeBounds) to get width and height without allocating
     * pixels. A null context or URI gives (0, 0); if the stream can't be opened, the exception is
     * printed and the untouched option fields are returned.
     */
    public static Pair<Integer, Integer> getImageDimensions(Context context, Uri fileUri) {
        if (context != null && fileUri != null) {
            InputStream input = null;
            // Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            try {
                input = context.getContentResolver().openInputStream(fileUri);
                BitmapFactory.decodeStream(input, null, o);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return new Pair<>(o.outWidth, o.outHeight);
        } else {
            return new Pair<>(0, 0);
        }
    }

    /**
     * Maps the EXIF orientation to 0, 90, 180 or 270 degrees. It reads only file URIs and content
     * URIs that getFilePathFromUri can resolve. Other schemes, unreadable files, a missing tag and
     * the mirrored orientations all give 0.
     */
    public static int getImageRotation(Context context, Uri fileUri) {
        int rotation = 0;
        if (context != null && fileUri != null) {
            String filePath = null;
            if (fileUri.getScheme().equals(context.getContentResolver().SCHEME_FILE)) {
                filePath = fileUri.getPath();
            } else if (fileUri.getScheme().equals(context.getContentResolver().SCHEME_CONTENT)) {
                filePath = FileUtils.getFilePathFromUri(context, fileUri);
            }

            if (filePath != null) {
                int orientation = ExifInterface.ORIENTATION_UNDEFINED;
                try {
                    ExifInterface exif = new ExifInterface(filePath);
                    orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                switch(orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotation = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotation = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotation = 270;
                        break;
                }
            }
        }

        return rotation;
    }

    /**
     * Computes the on-screen size of a message image from its attachment metadata, and returns (1,
     * 1) when the attachment is null or its dimensions aren't positive.
     */
    public static Pair<Integer, Integer> calculateScaledCanvasSize(Activity activity, Message.MediaAttachment mediaAttachment) {
        Pair<Integer, Integer> resultSize;

        if (mediaAttachment == null) {
            Logger.logDebug(tag, "Error: media is null at calculateScaledCanvasSize()!");
            resultSize = new Pair<>(1, 1);
        } else {
            // Get size of original media
            int originalWidth = 0;
            int originalHeight = 0;
            // IMAGE_FULLSIZE and IMAGE_EMBEDDED use width and height, while IMAGE_THUMBNAIL uses
            // originalWidth and originalHeight, which may be null. Any other type stays 0x0 and
            // ends as (1, 1).
            if (mediaAttachment.type.equals("IMAGE_FULLSIZE")) {
                originalWidth = mediaAttachment.width;
                originalHeight = mediaAttachment.height;
            } else if (mediaAttachment.type.equals("IMAGE_THUMBNAIL")) {
                if (mediaAttachment.originalWidth != null && mediaAttachment.originalHeight != null) {
                    originalWidth = mediaAttachment.originalWidth;
                    originalHeight = mediaAttachment.originalHeight;
                }
            } else if (mediaAttachment.type.equals("IMAGE_EMBEDDED")) {
                originalWidth = mediaAttachment.width;
                originalHeight = mediaAttachment.height;
            }

            if (originalWidth > 0 && originalHeight > 0) {
                float aspectRatio = (float) originalWidth / (float) originalHeight;
                // Scaled Size
                int scaledWidth = originalWidth;
                int scaledHeight = originalHeight;
                int minWidth = BitmapUtils.dpToPx(100);
                DisplayMetrics displayMetrics = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                // The upper bound is the screen width minus 136 dp and never falls below the 100
                // dp minimum. Both bounds apply to height as well as to width.
                int maxWidth = displayMetrics.widthPixels - BitmapUtils.dpToPx(136);
                if (maxWidth < minWidth) {
                    maxWidth = minWidth;
                }

                // An oversized image gets its longer side set to maxWidth, and its other side is
                // scaled by the aspect ratio, rounded to nearest and kept at 1 or more. With
                // maxWidth 944, 2000x1000 has a ratio of 2, so the height is 944 / 2 + 0.5 =
                // 472.5, truncated to 472, giving 944x472.
                if (scaledWidth > maxWidth || scaledHeight > maxWidth) {
                    if (scaledWidth >= scaledHeight) {
                        scaledHeight = (int) (((float) maxWidth / aspectRatio) + 0.5f);
                        if (scaledHeight < 1) {
                            scaledHeight = 1;
                        }
                        scaledWidth = maxWidth;
                    } else {
                        scaledWidth = (int) (((float) maxWidth * aspectRatio) + 0.5f);
                        if (scaledWidth < 1) {
                            scaledWidth = 1;
                        }
                        scaledHeight = maxWidth;
                    }
                } else if (scaledWidth < minWidth && scaledHeight < minWidth) {
                    if (scaledWidth >= scaledHeight) {
                        scaledHeight = (int) (((float) minWidth / aspectRatio) + 0.5f);
                        scaledWidth = minWidth;
                    } else {
                        scaledWidth = (int) (((float) minWidth * aspectRatio) + 0.5f);
                        scaledHeight = minWidth;
                    }
                }

                // Width and height are swapped for a 90 or 270 degree EXIF rotation. The URL goes
                // through getImageRotation, so only file and content URLs can cause a swap.
                int rotation = getImageRotation(activity, Uri.parse(mediaAttachment.url));
                if (rotation == 90 || rotation == 270) {
                    int temp = scaledHeight;
                    scaledHeight = scaledWidth;
                    scaledWidth = temp;
                }
                resultSize = new Pair<>(scaledWidth, scaledHeight);
            } else {
                Logger.logDebug(tag, "Error: Values in media object are NOT appropriate at calculateScaledCanvasSize()!");
                resultSize = new Pair<>(1, 1);
            }
        }
        return resultSize;
    }
}
