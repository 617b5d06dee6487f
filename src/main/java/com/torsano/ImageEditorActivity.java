/*
 * Lets the user rotate and crop an image passed as the UriImageFile extra, then saves the crop as
 * a JPEG. onResume decodes the image scaled to the screen width, rotates it by its EXIF or
 * MediaStore orientation and shows it in a CropImageView. The OK button starts SaveImageTask,
 * which takes the crop on the UI thread in onPreExecute and writes it in doInBackground. The
 * result carries the saved path as EditedImageFilePath and the input URI as data, or is
 * RESULT_CANCELED when saving fails. The bitmap field passes the image between these steps and is
 * recycled in onDestroy.
 */
package com.torsano;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.widget.Button;
import android.widget.ImageButton;

import com.edmodo.cropper.CropImageView;
import com.torsano.android.R;
import com.torsano.base.LifecycleActivity;
import com.torsano.util.BitmapUtils;
import com.torsano.util.FileUtils;
import com.torsano.util.StreamUtils;
import com.torsano.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageEditorActivity extends LifecycleActivity {
    private static final String TAG = ImageEditorActivity.class.getSimpleName();
    CropImageView cropView = null;
    /**
     * Holds the decoded image, is replaced by the crop in onPreExecute, and is recycled after a
     * successful save.
     */
    Bitmap bitmap = null;
    Bitmap backupBitmap = null;
    Uri imageUri = null;
    /**
     * Set to this in onCreate and used by SaveImageTask to set the result and finish.
     */
    Activity activity = null;

    /**
     * Returns the orientation column of the first row, or -1 when the URI is null, the query
     * returns no cursor, or there are no rows.
     */
    private static int readOrientationFromMediaStore(final Context context, final Uri uri) {
        if (uri != null) {
            final String[] projection = {MediaStore.Images.Media.ORIENTATION};
            final Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                final int rotation = cursor.getInt(0);
                cursor.close();
                return rotation;
            }
        }

        return -1;
    }

    /**
     * Maps the EXIF tag to 90, 180 or 270, and anything else to 0; uri.getPath must be a file
     * path. A result of 0, or an IOException, falls back to MediaStore, so the method can return
     * -1; for example ORIENTATION_NORMAL with no MediaStore row gives -1.
     */
    public static int getExifRotation(Context context, Uri uri) {
        int rotation = 0;
        try {
            final String path = uri.getPath();
            final ExifInterface exif = new ExifInterface(path);

            int attribute = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                                                 ExifInterface.ORIENTATION_NORMAL);
            switch (attribute) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (rotation <= 0) {
            rotation = readOrientationFromMediaStore(context, uri);
        }

        return rotation;
    }

    /**
     * Guards against calling recycle on a null or already recycled bitmap.
     */
    private synchronized boolean isBitmapAlive(Bitmap bm) {
        return bm != null && !bm.isRecycled();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_editor);
        activity = this;
        ImageButton leftRotate = (ImageButton) findViewById(R.id.btn_left_rotate);
        // Errors from rotateImage are ignored, so a click does nothing when it fails or memory
        // runs short.
        leftRotate.setOnClickListener(v -> {
            try {
                cropView.rotateImage(-90);
            } catch (OutOfMemoryError | NullPointerException err) {
            }
        });
        ImageButton rightRotate = (ImageButton) findViewById(R.id.btn_right_rotate);
        rightRotate.setOnClickListener(v -> {
            try {
                cropView.rotateImage(90);
            } catch (OutOfMemoryError | NullPointerException err) {
            }
        });
        Button crop = (Button) findViewById(R.id.btnOk);
        crop.setOnClickListener(v -> {
            // Saving starts only once an image has been loaded.
            if (bitmap != null) {
                new SaveImageTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
        cropView = ((CropImageView) findViewById(R.id.iv_image));

    }

    @Override
    public void onResume() {

        super.onResume();
        // Runs on every resume, so the image is decoded, rotated and set on the crop view again
        // each time the activity returns.
        imageUri = getIntent().getParcelableExtra("UriImageFile");
        int mOrientation = 0;
        try {
            if (imageUri != null) {
                // Any failure while resolving the path leaves the orientation at 0, so the image
                // is shown unrotated.
                String picPath = FileUtils.getFilePathFromUri(this, imageUri);
                File f = new File(picPath);
                if (f.exists()) {
                    // Parsing the plain path gives a URI whose getPath is that same path, which is
                    // what getExifRotation reads.
                    mOrientation = getExifRotation(this, Uri.parse(picPath));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (imageUri != null) {

            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay()
                              .getMetrics(displayMetrics);
            int width = displayMetrics.widthPixels;
            // Decoded with sampling based on the screen width in pixels.
            bitmap = BitmapUtils.decodeSampledBitmap(this,
                                                     imageUri,
                                                     width);

            if (bitmap == null) {
                finish();
                } else {
                    Logger.logDebug(TAG, "img loaded, width = " + bitmap.getWidth() + ", height = " +
                            bitmap.getHeight());
                    // Values of 0 or -1 skip the rotation; 90 rotates the bitmap and swaps its
                    // width and height.
                    if (mOrientation > 0) {
                        final Matrix matrix = new Matrix();
                        matrix.postRotate(mOrientation);
                        try {
                            // Bilinear filtering is on; if memory runs out, the unrotated bitmap
                            // is kept.
                            bitmap = Bitmap.createBitmap(bitmap,
                                                         0,
                                                         0,
                                                         bitmap.getWidth(),
                                                         bitmap.getHeight(),
                                                         matrix,
                                                         true);
                        } catch (OutOfMemoryError error) {
                            // Keep the unrotated bitmap
                        }
                    }
                    if (bitmap != null) {
                        Logger.logDebug(TAG, "matrix applied, width = " + bitmap.getWidth() + ", height = " + bitmap
                                .getHeight());
                        // A non-square image turns on the crop view's fixed aspect ratio; a square
                        // image keeps the view's default.
                        if (bitmap.getWidth() != bitmap.getHeight()) {
                            cropView.setFixedAspectRatio(true);
                        }
                        cropView.setImageBitmap(bitmap);
                    } else {
                        finish();
                    }
                }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Recycles the native pixel memory of both bitmaps when the activity is destroyed.
        if (isBitmapAlive(bitmap)) {
            bitmap.recycle();
            bitmap = null;
        }
        if (isBitmapAlive(backupBitmap)) {
            backupBitmap.recycle();
            backupBitmap = null;
        }
    }

    class SaveImageTask extends AsyncTask<Object, Void, String> {

        @Override
        protected String doInBackground(Object[] params) {

            return saveBitmap(params);
        }

        @Override
        protected void onPostExecute(String savedImagePath) {

            onEditedImageSaved(savedImagePath);
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            try {
                // The crop is taken on the UI thread before the background work; a failure cancels
                // the task, so onPostExecute, with its setResult and finish, is not called.
                bitmap = cropView.getCroppedImage();
            } catch (Exception e) {
                Logger.logDebug(TAG, "Cropping fail, " + e.toString());
                cancel(true);
            }
        }

        protected void onEditedImageSaved(String savedImagePath) {

            super.onPostExecute(savedImagePath);
            // A null path means saving failed, so the caller gets RESULT_CANCELED.
            if (savedImagePath == null) {
                ((Activity) activity).setResult(RESULT_CANCELED);
                ((Activity) activity).finish();
                return;
            }
            Intent intent = new Intent();
            intent.putExtra("EditedImageFilePath", savedImagePath);
            // The data URI is the original UriImageFile extra, not the saved file.
            intent.setData(
                    ((Activity) activity).getIntent()
                                         .getParcelableExtra
                                                 ("UriImageFile"));
            ((Activity) activity).setResult(RESULT_OK, intent);
            ((Activity) activity).finish();
        }

        /**
         * Writes the crop as azar<millis>.jpeg at quality 75 and returns its path. Returns null
         * when the directory cannot be made or the write fails, and the editor then returns
         * RESULT_CANCELED.
         */
        protected String saveBitmap(Object... params) {

            String result = null;
            // Files go into an Azar folder under ApiManager.dataDirectory, which is created on
            // first use.
            File dir = new File(ApiManager.dataDirectory + File.separator + "Azar");
            if (!dir.exists() && !dir.mkdirs()) { Logger.logDebug(TAG, "Unable to create " + "directory " + dir); } else {
                String savedImageFileName = "azar" + System.currentTimeMillis() + ".jpeg";
                File outputFile = new File(dir, savedImageFileName);
                OutputStream fos = null;
                try {
                    fos = new FileOutputStream(outputFile);
                    // A false return from compress is turned into an exception, so the catch below
                    // leaves the result null.
                    if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 75, fos)) {
                        throw new IOException("JPEG compression failed");
                    }
                    fos.flush();
                    // After a successful write the crop is recycled, and isBitmapAlive then skips
                    // it in onDestroy.
                    bitmap.recycle();
                    result = outputFile.toString();
                } catch (Exception e1) {
                    Logger.logDebug(TAG, "Saving image failed, " + e1.toString());
                } finally {
                    // The stream is closed whether the write succeeded or failed.
                    StreamUtils.closeQuietly(fos);
                }
            }
            return result;
        }

    }
}
