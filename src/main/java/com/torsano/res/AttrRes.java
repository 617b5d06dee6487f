/*
 * Re-exports the generated R.styleable arrays under one holder so that widget code reads them from
 * here. Each field holds the same array reference as R, not a copy. That is why the index
 * constants generated next to each array in R still match it.
 */
package com.torsano.res;

import com.torsano.android.R;

/**
 * The styleable arrays the widgets pass to obtainStyledAttributes, read by index. Callers spell
 * the holder both {@code AttrRes.Styleable} and {@code AttrRes.Attrs}; both give the same arrays.
 */
public final class AttrRes {

    /**
     * All members are static, and the private constructor stops anyone from creating an instance.
     */
    private AttrRes() {
    }

    /**
     * Not final, so Attrs can extend it. Static fields are inherited by name, so
     * AttrRes.Attrs.GemButton resolves to the very same field as AttrRes.Styleable.GemButton.
     */
    public static class Styleable {
        public static final int[] AnimatingDraweeView = R.styleable.AnimatingDraweeView;
        public static final int[] Checkable = R.styleable.Checkable;
        public static final int[] CheckableImageView = R.styleable.CheckableImageView;
        public static final int[] GemButton = R.styleable.GemButton;
        public static final int[] RoundedRecyclerView = R.styleable.RoundedRecyclerView;
        public static final int[] ShimmerTextView = R.styleable.ShimmerTextView;
        public static final int[] SuperButton = R.styleable.SuperButton;
        public static final int[] SuperImageView = R.styleable.SuperImageView;
        public static final int[] SuperTextView = R.styleable.SuperTextView;
        public static final int[] UserProfileImageView = R.styleable.UserProfileImageView;
        public static final int[] ValidatableEditText = R.styleable.ValidatableEditText;
        public static final int[] AspectRatioView = R.styleable.AspectRatioView;
        public static final int[] AutoResizeTextView = R.styleable.AutoResizeTextView;
        public static final int[] CenteredRadioButton = R.styleable.CenteredRadioButton;
        public static final int[] CircularProgressBar = R.styleable.CircularProgressBar;
        public static final int[] ClockTextView = R.styleable.ClockTextView;
        public static final int[] FlowLayout = R.styleable.FlowLayout;
        public static final int[] FlowLayout_Layout = R.styleable.FlowLayout_Layout;
        public static final int[] SuperEditText = R.styleable.SuperEditText;
        public static final int[] WebrtcVideoView = R.styleable.WebrtcVideoView;
    }

    /**
     * Adds nothing of its own; it is only a second name through which the inherited arrays can be
     * reached.
     */
    public static final class Attrs extends Styleable {
    }
}
