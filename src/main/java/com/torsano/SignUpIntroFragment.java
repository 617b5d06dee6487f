/*
 * Sign-up intro screen built on the Facebook login fragment. It inflates a data-bound layout and
 * plays an animated WebP intro. It then reveals the content and a looping intro video from assets.
 * The introFinished flag decides whether a new view skips straight to the content. The flag
 * becomes true after the 3-second timer, in onStop, or through setIntroFinished. The ExoPlayer is
 * created lazily by setPlayerActive, paused with its position saved in onPause, resumed in
 * onResume once the intro is done, and released in onDestroy.
 */
package com.torsano;

import android.animation.LayoutTransition;
import android.content.Context;
import android.databinding.DataBindingUtil;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.common.ImageDecodeOptionsBuilder;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.FixedTrackSelection;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.upstream.AssetDataSource;
import com.torsano.analytics.Analytics;
import com.torsano.analytics.parameter.ScreenName;
import com.torsano.android.R;
import com.torsano.databinding.SignupLayoutBinding;
import com.torsano.base.FragmentLifecycle;
import com.torsano.base.rx.RxTransformers;
import com.torsano.base.thread.AppSchedulers;
import com.torsano.util.Logger;

import io.reactivex.Completable;

import java.util.concurrent.TimeUnit;

public class SignUpIntroFragment extends FacebookLoginFragment {


    private SimpleExoPlayer player;
    /**
     * Saved on pause and restored on the next activation. Both stay null until the first pause, so
     * the first start plays from the beginning.
     */
    private Long savedPositionMs;
    private Integer savedPosition;

    private SignupLayoutBinding binding;
    private LinearLayout externalButtons;


    /**
     * Once true, later views skip the animation and show the content and video directly.
     */
    private boolean introFinished;

    public SignUpIntroFragment() {
        this.introFinished = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.layout_signup, container, false);
        View view = binding.getRoot();
        // bindViews must run here, before onViewCreated, because the parent's onViewCreated uses
        // the Facebook button it finds.
        bindViews(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Make terms link clickable.
        binding.termsText.setMovementMethod(LinkMovementMethod.getInstance());

        externalButtons.setLayoutTransition(new LayoutTransition());

        binding.playerView.setResizeMode(3);
        binding.playerView.setUseController(false);
        // A view recreated after the intro has ended goes straight to the content. Otherwise the
        // animation's timers decide when content and video appear.
        if (introFinished == true) {
            setPlayerActive(true);
            showContent();
        } else {
            initIntroAnimation();
        }
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);

        externalButtons = (LinearLayout) view.findViewById(R.id.external_buttons);
    }

    @Override
    public void onStart() {
        super.onStart();
        Analytics.logScreen(ScreenName.LOGIN);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Before the intro ends, the player is started by the 1.5-second timer instead.
        if (introFinished == true) {
            setPlayerActive(true);
        }
    }

    @Override
    public void onPause() {
        // Pauses playback and saves the position so onResume can continue from there.
        setPlayerActive(false);
        super.onPause();
    }

    @Override
    public void onStop() {
        // The intro timers are tied to STOP and are dropped here, so this finishes their work: the
        // intro counts as done and the content replaces the animation.
        introFinished = true;
        showContent();
        super.onStop();
    }

    private void showContent() {

        binding.contentLayout.setVisibility(View.VISIBLE);
        binding.introAnim.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        // Clears the field after release so a later setPlayerActive builds a new player.
        if (player != null) {
            player.release();
            player = null;
        }

        super.onDestroy();
    }

    private void setPlayerActive(boolean active) {
        if (active) {
            if (player == null) {
                player = createPlayer(getActivity());
            }
            // The player is attached to the view on every activation, since the view may be new
            // while the player is kept.
            binding.playerView.setPlayer(player);

            // Example: paused in window 0 at 4200 ms, the position is saved as (0, 4200), and the
            // next activation seeks back there.
            if (savedPosition != null && savedPositionMs != null) {
                player.seekTo(savedPosition, savedPositionMs);
            }
        } else {
            if (player != null) {
                savedPosition = player.getCurrentWindowIndex();
                // Clamped at 0 so a negative position is never saved.
                savedPositionMs = Math.max(0, player.getCurrentPosition());
            }
        }
        if (player != null) {
            // Playback follows the active flag. When inactive with no player, nothing happens.
            player.setPlayWhenReady(active);
        }
    }

    private static SimpleExoPlayer createPlayer(final Context context) {
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(new FixedTrackSelection.Factory());
        SimpleExoPlayer player = ExoPlayerFactory.newSimpleInstance(context, trackSelector, new DefaultLoadControl());
        // Reads intro.mp4 from the app's assets through AssetDataSource. LoopingMediaSource
        // repeats it without end.
        ExtractorMediaSource mediaSource = new ExtractorMediaSource(Uri.parse("file:///android_asset/intro.mp4"), () -> {
                    return new AssetDataSource(context);
                },
                new DefaultExtractorsFactory(), null, null);
        player.prepare(new LoopingMediaSource(mediaSource));
        return player;
    }

    private void initIntroAnimation() {
        Logger.logDebug("signupfgmt", "initIntroAnimation");

        // Decodes a preview frame so a first frame can be shown before the animation starts.
        ImageDecodeOptions decodeOptions = new ImageDecodeOptionsBuilder()
                .setDecodePreviewFrame(true)
                .build();
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse("asset:///intro_anim.webp"))
                .setImageDecodeOptions(decodeOptions)
                .build();

        // Autoplay is off. onImageReady starts the animation itself after scheduling its two
        // timers.
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(imageRequest)
                .setAutoPlayAnimations(false)
                .setControllerListener(new BaseControllerListener() {

                    @Override
                    public void onFinalImageSet(String id, Object imageInfo, final Animatable anim) {
                        onImageReady(id, (ImageInfo) imageInfo, anim);
                    }

                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        // A load failure is only logged. The timers are then never scheduled, so
                        // the content appears only through onStop.
                        Logger.logVerboseWithThrowable("signupfgmt", "onFailure", throwable);
                    }

                    public void onImageReady(String id, ImageInfo imageInfo, Animatable animatable) {
                        Logger.logVerbose("signupfgmt", "onFinalImageSet, animatable=" + animatable);
                        // At 1.5 s the video starts and the content becomes visible. At 3 s the
                        // intro is marked finished and the animation is hidden. Both timers run on
                        // the main thread and are cancelled at STOP.
                        Completable.timer(1500, TimeUnit.MILLISECONDS, AppSchedulers.mainScheduler())
                                .compose(RxTransformers.CompletableTransformers.takeUntil(awaitLifecycle(FragmentLifecycle.STOP)))
                                .subscribe(() -> {
                                    setPlayerActive(true);
                                    binding.contentLayout.setVisibility(View.VISIBLE);
                                }, t -> {});
                        Completable.timer(3000, TimeUnit.MILLISECONDS, AppSchedulers.mainScheduler())
                                .compose(RxTransformers.CompletableTransformers.takeUntil(awaitLifecycle(FragmentLifecycle.STOP)))
                                .subscribe(() -> {
                                    introFinished = true;
                                    binding.introAnim.setVisibility(View.GONE);
                                }, t -> {});
                        animatable.start();
                    }
                })
                .setOldController(binding.introAnim.getController())
                .build();

        binding.introAnim.setController(controller);
        // A fade duration of 0 makes the image appear without a crossfade.
        binding.introAnim.getHierarchy().setFadeDuration(0);
    }

    /**
     * Read by onViewCreated and onResume. Set it before the view is created to skip the animation.
     */
    public void setIntroFinished(boolean b) {
        introFinished = b;
    }
}
