/*
 * Captures a photo with an external camera app and passes it through ImageEditorActivity. On first
 * creation it waits 200 ms, then sends a capture intent with request code 11 that writes to a
 * FileProvider URI for a timestamped file in external storage. A successful capture opens the
 * editor with request code 12, and the editor's OK result is handed on to this activity's caller.
 * imageUri is the state these steps share; it is saved across recreation. A non-OK result from
 * either step, or an OK result from the editor, ends the activity after 2 seconds.
 */
package com.torsano;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Toast;

import com.torsano.android.R;
import com.torsano.base.LifecycleActivity;
import com.torsano.util.UriPermissionUtils;
import com.torsano.util.Logger;

import java.io.File;

@SuppressLint("SimpleDateFormat")
public class CameraPreStopActivity extends LifecycleActivity {
    private static final String TAG = CameraPreStopActivity.class.getSimpleName();
    /**
     * Starts as the capture target, is replaced by any URI the camera returns, and is what the
     * editor receives and what fills an editor result that has no data.
     */
    Uri imageUri = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Logger.logDebug(TAG, "onCreate DummyActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dummy);
        View v = getWindow().getDecorView()
                             .findViewById(android.R.id.content);
        // Only on first creation; after recreation the camera is not relaunched, and the restored
        // imageUri waits for onActivityResult.
        if (savedInstanceState == null) {

            v.postDelayed(() -> {
                // Set to true just before launching the camera; onActivityResult sets it back to
                // false for any result.
                ApiManager.setCameraState(true);
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                String tmpName = "tmp_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
                File photo = new File(Environment.getExternalStorageDirectory(), tmpName);
                imageUri = FileProvider.getUriForFile(this, "com.torsano.android.provider", photo);
                cameraIntent.putExtra("android.intent.extras.CAMERA_FACING", 1); // Use front camera by default
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri); //Put EXTRA_OUTPUT
                // Only on API 19 and below is the intent passed to UriPermissionUtils together
                // with imageUri.
                if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                    UriPermissionUtils.grantUriPermissionToIntentApps(this, cameraIntent, imageUri);
                }
                try {
                    startActivityForResult(cameraIntent, 11);
                } catch (ActivityNotFoundException notFoundException) {
                    Toast toast = Toast.makeText(getApplicationContext(),
                                                 "Can not find Camera App",
                                                 Toast.LENGTH_LONG);
                    toast.show();
                }

            }, 200);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cleared for every request code and result, before any branching.
        ApiManager.setCameraState(false);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 11:
                // A data URI returned by the camera replaces imageUri; otherwise the file written
                // through EXTRA_OUTPUT is the one edited.
                case 10:
                    if (data != null && data.getData() != null) {
                        imageUri = data.getData();
                    }
                    getStateHolder();
                    break;
                case 12:
                    setResult(RESULT_OK, data);
                    // An editor result without a data URI gets imageUri, so the caller receives an
                    // image URI in both cases.
                    if (data.getData() == null) {
                        data.setData(imageUri);
                    }
                    scheduleFinish();
                    break;
                default:
                    break;
            }
        } else {
            // Any cancelled or failed result, from the camera or the editor, ends the activity
            // after the delay.
            scheduleFinish();
        }
    }

    private void scheduleFinish() {
        // Finishes 2000 ms later, posted on the content view.
        getWindow().getDecorView()
                   .findViewById(android.R.id.content).postDelayed(this::finish, 2000);
    }

    /**
     * Sends imageUri under the "UriImageFile" key that the editor reads, with request code 12, so
     * the editor's result returns to onActivityResult; the fade transition replaces the default
     * animation.
     */
    protected void getStateHolder() {
        Intent intent = new Intent(this, ImageEditorActivity.class);
        intent.putExtra("UriImageFile", imageUri);
        startActivityForResult(intent, 12);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (imageUri != null) {
            // Saved so that, if the activity is recreated while the camera is open, the capture
            // result can still locate the file.
            outState.putParcelable("UriImageFile", imageUri);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // An existing imageUri is only overwritten when the bundle holds one.
        Uri imageUri = savedInstanceState.getParcelable("UriImageFile");
        if (imageUri != null) {
            this.imageUri = imageUri;
        }
        super.onRestoreInstanceState(savedInstanceState);
    }
}
