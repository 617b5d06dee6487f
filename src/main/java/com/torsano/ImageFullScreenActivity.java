/*
 * Shows one message's image full screen with save, share, report and delete actions, and toggles
 * the overlay controls on tap. onCreate looks up the message named by the ImageFullScreenInfo
 * extra and passes its attachment URL to loadImage, which enables save, share and delete only once
 * the final image is set. For a thumbnail attachment, FetchFullSizeImageTask shows the cached
 * thumbnail as a placeholder and then reloads with the full-size attachment. Save, share and
 * report each first copy the image to a local file with SaveImageTask and keep their button's
 * listener off until that task reports back.
 */
package com.torsano;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.dramezo.api.dto.MediaInfo;
import com.dramezo.api.service.MessagingService;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ProgressBarDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.imagepipeline.image.ImageInfo;
import com.torsano.android.R;
import com.torsano.base.LifecycleActivity;
import com.torsano.model.Message;
import com.torsano.databinding.ImageFullscreenBinding;
import com.torsano.util.BitmapUtils;
import com.torsano.util.FileUtils;
import com.torsano.util.FriendActions;
import com.torsano.util.ImageUtils;
import com.torsano.util.Logger;
import com.torsano.util.ToastUtils;
import com.torsano.util.database.MessageDatabase;
import com.torsano.widget.AppDialog;
import com.torsano.widget.LoadingDialog;

import java.io.File;

public class ImageFullScreenActivity extends LifecycleActivity {
    private static final String LOG_TAG = ImageFullScreenActivity.class.getSimpleName();
    private ImageFullscreenBinding binding;
    private LoadingDialog progressDialog;

    /**
     * Identifies the message, its friend and its position in the gallery count; it is saved in
     * onSaveInstanceState so a recreated activity reads it from the bundle instead of the intent.
     */
    private ImageFullScreenInfo fullScreenInfo;
    /**
     * Path of the local copy handed to the share target; set when SaveImageTask succeeds for a
     * share and cleared once the copy is deleted in onActivityResult.
     */
    private String sharedFilePath = null;

    private Message message = null;
    /**
     * URL of the attachment currently shown; it starts as the message's own attachment and is
     * replaced by the full-size URL when FetchFullSizeImageTask succeeds, so save, share and
     * report then work on the full-size image.
     */
    private String imageUrl;


    @Override
    @SuppressLint("SetTextI18n")
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.setContentView(this, R.layout.activity_image_fullscreen);

        // On Lollipop and later the status bar is made transparent and the controls follow the
        // system UI: a visibility change that sets the fullscreen flag fades them out, and one
        // that clears it fades them back in.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(Color.TRANSPARENT);
            window.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == View.SYSTEM_UI_FLAG_FULLSCREEN) {
                        hideControls();
                    } else {
                        showControls();
                    }
                }
            });

            // Starts in the stable fullscreen layout, which lays content behind the status bar
            // without hiding it, so the controls begin visible.
            enableStableFullscreenLayout();
        }

        if (savedInstanceState == null) {
            Intent intent = getIntent();
            fullScreenInfo = (ImageFullScreenInfo) intent.getSerializableExtra("KEY_IMAGEFULLSCREEN_INFO");
        } else {
            fullScreenInfo = (ImageFullScreenInfo) savedInstanceState.getSerializable("KEY_IMAGEFULLSCREEN_INFO");
        }

        // The message is read from the local database by id; without it, or without a media
        // attachment, there is nothing to show and the activity finishes before any view setup.
        message = MessageDatabase.getInstance(this).getById(fullScreenInfo.getMessageId());
        if (message == null) {
            finish();
            return;
        }

        Message.MediaAttachment mediaAttachment = message.getMedia();
        if (mediaAttachment == null) {
            finish();
            return;
        }

        progressDialog = new LoadingDialog(this);
        // Lets the user zoom up to six times the fitted size.
        binding.image.setMaximumScale(6F);

        // Fresco draws this bar over the image view while the download runs; the padding is
        // converted from dp so it scales with screen density.
        ProgressBarDrawable progressBarImage = new ProgressBarDrawable();
        progressBarImage.setBarWidth(10);
        progressBarImage.setPadding(BitmapUtils.dpToPx(40));
        progressBarImage.setColor(0x4D55B65C);
        progressBarImage.setBackgroundColor(0x4D25562C);

        binding.image.getHierarchy().setProgressBarImage(progressBarImage);

        // The actions stay disabled until loadImage's listener receives a final image, so none of
        // them can start on a URL that has not loaded.
        binding.saveButton.setEnabled(false);
        binding.shareButton.setEnabled(false);
        binding.deleteButton.setEnabled(false);

        // Reporting is only offered for images received from others.
        if (message.isSentByMe()) {
            binding.reportImageView.setVisibility(View.GONE);
        } else {
            binding.reportImageView.setVisibility(View.VISIBLE);
        }

        // Counter text; for example current index 3 and total 7 give "3/7".
        binding.imageCountText.setText(String.valueOf(fullScreenInfo.getCurrentIndex()) + "/" + String.valueOf(fullScreenInfo.getTotalCount()));

        // A full-size attachment is shown directly; a thumbnail is shown at once while the
        // full-size version is fetched in the background; any other type cannot be shown here, so
        // the activity closes.
        switch (mediaAttachment.type) {
            case "IMAGE_FULLSIZE":
                applyMessageImage(mediaAttachment);
                break;
            case "IMAGE_THUMBNAIL":
                applyMessageImage(mediaAttachment);
                new FetchFullSizeImageTask(message.getText(), message.getSeqNo()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
            default:
                finish();
                break;
        }

        // Taps on the photo and on the surrounding view both toggle the controls.
        binding.image.setOnViewTapListener((view, v, v1) -> getStateHolder());
        binding.image.setOnPhotoTapListener((view, v, v1) -> getStateHolder());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("KEY_IMAGEFULLSCREEN_INFO", fullScreenInfo);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int rc, Intent data) {
        super.onActivityResult(requestCode, rc, data);
        // Only the share request, code 10, is handled; the result code is not read, so the copy is
        // removed whatever the share target returned.
        switch (requestCode) {
            case 10:
                // the shared copy is only needed until the share target returns
                if (sharedFilePath != null) {
                    File sharedFile = new File(sharedFilePath);
                    if (sharedFile.exists()) {
                        sharedFile.delete();
                    }
                    sharedFilePath = null;
                }
        }
    }

    private void showProgress() {
        progressDialog.show();
    }

    /**
     * Skipped once the activity is finishing, since the background task callbacks can arrive after
     * finish() has been called.
     */
    private void hideProgress() {
        if (!isFinishing() && progressDialog.isShowing()) {
            progressDialog.hide();
        }
    }

    /**
     * Bound as the report button's click handler; asks for confirmation and, on OK, starts
     * reportImage with the current imageUrl, or shows a failure toast if no URL has been set.
     */
    public void onClickReportButton(View view) {
        if (message == null) {
            Logger.logError(LOG_TAG, "Error: message is null at onClickReportButton()!");
            ToastUtils.showToastRes(this, R.string.failed_to_report_image, Toast.LENGTH_SHORT);
            return;
        }

        new AppDialog.Builder(this).setTitle(getString(R.string.assure_imagereport))
                .setMessage(getString(R.string.assure_imagereport_description)).setCancelable(true)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    if (imageUrl == null) {
                        ToastUtils.showToastRes(this, R.string.failed_to_report_image, Toast.LENGTH_SHORT);
                        Logger.logError(LOG_TAG, "Error: imageUrl is null at onClickReportButton()!");
                        dialog.cancel();
                        return;
                    }
                    reportImage(Uri.parse(imageUrl));
                    dialog.cancel();
                }).setNegativeButton(R.string.cancel, (dialog, which) -> dialog.cancel()).create().show();
    }

    private void removeReportClickListener() {
        binding.reportImageView.setOnClickListener(null);
    }

    /**
     * A report runs in two steps: SaveImageTask copies the image to a local file, then
     * submitReport uploads it. The progress dialog stays up and the report listener stays off
     * across both steps; only a failed save or the last step's callbacks undo them.
     */
    private void reportImage(Uri targetUri) {
        showProgress();
        // Removing the listener keeps a second tap from starting a parallel report while this one
        // runs.
        removeReportClickListener();

        SaveImageTask.Callback callback = new SaveImageTask.Callback() {
            @Override
            public void onSuccess(String filePath) {
                submitReport(filePath);
            }

            @Override
            public void onError() {
                hideProgress();
                restoreReportClickListener();
                ToastUtils.showToastRes(ImageFullScreenActivity.this, R.string.failed_to_report_image,
                        Toast.LENGTH_SHORT);
            }
        };

        SaveImageParams params = new SaveImageParams(getApplicationContext(), targetUri, callback);
        // Runs on the thread pool executor so it does not queue behind other AsyncTasks on the
        // default serial executor.
        new SaveImageTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    /**
     * Sends the saved file together with the message and the friend id through ReportImageTask.
     */
    private void submitReport(String filePath) {
        ReportImageTask.Callback callback = new ReportImageTask.Callback() {
            @Override
            public void onSuccess(String path) {
                hideProgress();
                FileUtils.deleteFile(path);
                restoreReportClickListener();
                ToastUtils.showToastRes(ImageFullScreenActivity.this,
                        R.string.image_report_complete, Toast.LENGTH_SHORT);

                finishWithMessageId();

                FriendActions.FriendBlockTask task = new FriendActions.FriendBlockTask();
                task.execute(fullScreenInfo.getFriendId());
            }

            @Override
            public void onError() {
                hideProgress();
                restoreReportClickListener();
                ToastUtils.showToastRes(ImageFullScreenActivity.this,
                        R.string.failed_to_report_image, Toast.LENGTH_SHORT);
            }
        };

        ReportImageParams params = new ReportImageParams(getApplicationContext(), filePath, message,
                fullScreenInfo.getFriendId(), callback);
        new ReportImageTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    private void restoreReportClickListener() {
        binding.reportImageView.setOnClickListener(this::onClickReportButton);
    }

    public void onClickCloseButton(View view) {
        finish();
    }

    /**
     * Follows the same listener-off, progress-on pattern as reportImage; restoreSaveClickListener
     * puts the handler back after either outcome.
     */
    public void onClickSaveButton(View view) {
        Uri targetUri = Uri.parse(imageUrl);

        if (targetUri == null) {
            ToastUtils.showToastRes(this, R.string.failed_to_save_image, Toast.LENGTH_SHORT);
            Logger.logError(LOG_TAG, "Error: targetUri is null at onClickSaveButton()!");
            return;
        }

        saveImage(targetUri);
    }

    private void saveImage(Uri targetUri) {
        showProgress();
        removeSaveClickListener();

        SaveImageTask.Callback callback = new SaveImageTask.Callback() {
            @Override
            public void onSuccess(String filePath) {
                hideProgress();
                insertImageIntoGallery(filePath);
                restoreSaveClickListener();
                ToastUtils.showToast(ImageFullScreenActivity.this, getString(R.string.image_save_complete),
                        Toast.LENGTH_SHORT);
            }

            @Override
            public void onError() {
                hideProgress();
                restoreSaveClickListener();
                ToastUtils.showToastRes(ImageFullScreenActivity.this, R.string.failed_to_save_image,
                        Toast.LENGTH_SHORT);
            }
        };

        SaveImageParams params = new SaveImageParams(getApplicationContext(), targetUri, callback);
        new SaveImageTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    private void removeSaveClickListener() {
        binding.saveButton.setOnClickListener(null);
    }

    private void restoreSaveClickListener() {
        binding.saveButton.setOnClickListener(this::onClickSaveButton);
    }

    /**
     * Adds a MediaStore row pointing at the saved file path, stamped with the current time as date
     * taken and typed as JPEG.
     */
    private void insertImageIntoGallery(String filePath) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.MediaColumns.DATA, filePath);
        getApplicationContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    public void onClickShareButton(View view) {
        Uri targetUri = Uri.parse(imageUrl);

        if (targetUri == null) {
            ToastUtils.showToastRes(this, R.string.failed_to_share_image, Toast.LENGTH_SHORT);
            Logger.logError(LOG_TAG, "Error: targetUri is null at onClickShareButton()!");
            return;
        }

        shareImage(targetUri);
    }

    /**
     * Works like saveImage, but the local copy is kept in sharedFilePath and sent to the share
     * target with request code 10, so onActivityResult can delete it when the target returns.
     */
    private void shareImage(Uri targetUri) {
        showProgress();
        removeShareClickListener();

        SaveImageTask.Callback callback = new SaveImageTask.Callback() {
            @Override
            public void onSuccess(String filePath) {
                hideProgress();
                restoreShareClickListener();

                sharedFilePath = filePath;

                Intent intent = createShareIntent(filePath);
                startActivityForResult(intent, 10);
            }

            @Override
            public void onError() {
                hideProgress();
                restoreShareClickListener();
                ToastUtils.showToastRes(ImageFullScreenActivity.this, R.string.failed_to_share_image,
                        Toast.LENGTH_SHORT);
            }
        };

        SaveImageParams params = new SaveImageParams(getApplicationContext(), targetUri, callback);
        new SaveImageTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    private void removeShareClickListener() {
        binding.shareButton.setOnClickListener(null);
    }

    private void restoreShareClickListener() {
        binding.shareButton.setOnClickListener(this::onClickShareButton);
    }

    /**
     * Wraps the file in a content URI from the app's FileProvider authority so the receiving app
     * gets a content URI instead of a raw file path.
     */
    private Intent createShareIntent(String filePath) {
        Intent result = new Intent();
        result.setAction(Intent.ACTION_SEND);
        Uri uri = FileProvider.getUriForFile(this, "com.torsano.android.provider", new File(filePath));
        result.putExtra(Intent.EXTRA_STREAM, uri);
        result.setType("image/jpeg");
        return result;
    }

    /**
     * Asks for confirmation with a message whose first string carries a bold span; both strings
     * come from the alternate set on test devices.
     */
    public void onClickDeleteButton(View view) {
        AppDialog.Builder builder = new AppDialog.Builder(this);

        String bold = getString(ApiManager.isTestDevice(this) ? R.string.assure_messagedelete_alt : R.string.assure_messagedelete);
        String notBold = getString(ApiManager.isTestDevice(this) ? R.string.assure_messagedelete_description_alt : R.string.assure_messagedelete_description);
        SpannableString message = new SpannableString(bold + "\n" + notBold);
        message.setSpan(new StyleSpan(Typeface.BOLD), 0, bold.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        builder.setMessage(message).setCancelable(true)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    // Finishes with the message id as the result; this activity removes nothing
                    // itself.
                    dialog.cancel();
                    finishWithMessageId();
                }).setNegativeButton(R.string.cancel, createCancelListener()).create().show();
    }

    /**
     * Result shared by delete and a finished report: RESULT_OK with the message id under
     * "MESSAGE_ID".
     */
    private void finishWithMessageId() {
        Intent data = new Intent();
        data.putExtra("MESSAGE_ID", fullScreenInfo.getMessageId());
        setResult(RESULT_OK, data);
        finish();
    }

    private DialogInterface.OnClickListener createCancelListener() {
        return (dialog, id) -> dialog.cancel();
    }

    /**
     * Toggles the controls. On Lollipop and later it only changes the system UI flags and lets the
     * visibility listener from onCreate fade the controls, so the bars and controls stay in step;
     * on older versions it fades them directly. The top container's visibility stands for the
     * state of both containers.
     */
    void getStateHolder() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (binding.topUiContainer.getVisibility() == View.VISIBLE) {
                enableImmersiveLayout();
            } else {
                enableStableFullscreenLayout();
            }
        } else {
            if (binding.topUiContainer.getVisibility() == View.VISIBLE) {
                hideControls();
            } else {
                showControls();
            }
        }
    }

    private void showControls() {
        fadeInView(binding.topUiContainer);
        fadeInView(binding.bottomUiContainer);
    }

    private void hideControls() {
        fadeOutView(binding.topUiContainer);
        fadeOutView(binding.bottomUiContainer);
    }

    @TargetApi(21)
    private void enableStableFullscreenLayout() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    @TargetApi(21)
    private void enableImmersiveLayout() {
        // Plain immersive mode adds the fullscreen flag; the system clears it when the user swipes
        // in from the edge, and the visibility listener then brings the controls back.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_IMMERSIVE);
    }

    /**
     * Any running animation is cancelled first so a fade in the other direction cannot finish
     * after this one starts; the view turns GONE only when the 200 ms fade ends.
     */
    private void fadeOutView(final View view) {
        view.animate().cancel();
        view.animate().alpha(0f).setDuration(200).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
            }
        });
    }

    private void fadeInView(final View view) {
        view.setVisibility(View.VISIBLE);
        view.animate().cancel();
        // The listener is cleared because the animator keeps the last one set; without this, the
        // fade-out's end action would set the view GONE again after fading in.
        view.animate().alpha(1f).setDuration(200).setListener(null);
    }

    /**
     * Returns early on a null or empty URL. Passing the old controller lets Fresco reuse it when
     * the full-size URL replaces the thumbnail.
     */
    private void loadImage() {
        if (TextUtils.isEmpty(imageUrl)) return;

        Uri uri = Uri.parse(imageUrl);
        PipelineDraweeControllerBuilder builder = ImageUtils.buildController(uri);

        builder.setOldController(binding.image.getController())
                .setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                        applyImageInfo(id, imageInfo, animatable);
                    }

                    // A null imageInfo leaves the buttons disabled; update() gives the zoomable
                    // view the image's decoded width and height.
                    public void applyImageInfo(String id, ImageInfo imageInfo, Animatable animatable) {
                        if (imageInfo != null) {
                            binding.image.update(imageInfo.getWidth(), imageInfo.getHeight());
                            binding.saveButton.setEnabled(true);
                            binding.shareButton.setEnabled(true);
                            binding.deleteButton.setEnabled(true);
                        }
                    }

                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        binding.imageLoadFailStub.getViewStub().inflate();
                        binding.image.setVisibility(View.GONE);
                        binding.reportImageView.setVisibility(View.GONE);
                    }
                });

        binding.image.setController(builder.build());
    }

    /**
     * Both the initial attachment and a fetched full-size one go through here, so imageUrl always
     * matches the image last requested.
     */
    private void applyMessageImage(Message.MediaAttachment mediaAttachment) {
        imageUrl = mediaAttachment.url;
        loadImage();
    }

    /**
     * Fetches the full-size attachment for a message shown as a thumbnail; the id and time passed
     * in identify the image to the messaging service, and doWork's result or exception reaches
     * onResult.
     */
    class FetchFullSizeImageTask extends ServiceAsyncTask<Void, Drawable, Message.MediaAttachment> {
        String messageId;
        long messageTime;

        private FetchFullSizeImageTask(String messageId, long messageTime) {
            this.messageId = messageId;
            this.messageTime = messageTime;
        }

        @Override
        protected void onResult(Exception error, Message.MediaAttachment attachment) {
            handleResult(error, attachment);
        }

        @Override
        protected Message.MediaAttachment doWork() throws Exception {
            return fetchFullSizeImage();
        }

        /**
         * First copies the thumbnail at imageUrl into the cache and publishes it as a drawable,
         * then asks the MessagingService proxy for the full-size media info; null info gives a
         * null attachment.
         */
        protected Message.MediaAttachment fetchFullSizeImage() throws Exception {
            Logger.logVerbose(LOG_TAG, "FetchFullSizeImageTask doInBackground()");

            if (imageUrl != null) {
                File imageFile = FileUtils.cacheImageFromUri(getApplicationContext(), Uri.parse(imageUrl));

                if (imageFile != null) {
                    // show the cached thumbnail while the full-size image is being fetched
                    publishProgress(Drawable.createFromPath(imageFile.getAbsolutePath()));
                }
            }

            MessagingService service = ApiManager.createApiProxy(MessagingService.class);
            MediaInfo mediaInfo = service.getFullSizeImageInfo(messageId, messageTime);
            return mediaInfo == null ? null : new Message.MediaAttachment(mediaInfo);
        }

        @Override
        protected void onProgressUpdate(Drawable... values) {
            showPlaceholder(values);
        }

        protected void showPlaceholder(Drawable... values) {
            super.onProgressUpdate(values);
            // Only the first published drawable is used, fit-centred as the placeholder.
            binding.image.getHierarchy().setPlaceholderImage(values[0], ScalingUtils.ScaleType.FIT_CENTER);
        }

        protected void handleResult(Exception error, Message.MediaAttachment attachment) {
            // With no error and no attachment nothing changes and the thumbnail stays; an error is
            // only logged.
            if (error == null && attachment != null) {
                applyMessageImage(attachment);
            } else if (error != null) {
                Logger.logWarningException(LOG_TAG, error);
            }
        }
    }
}
