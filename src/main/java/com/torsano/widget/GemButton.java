package com.torsano.widget;

import android.animation.Animator;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.torsano.res.AttrRes;
import com.torsano.util.AnimatorUtils;
import com.torsano.util.NumberFormats;

/**
 * A text view that shows a gem count and updates its text when the count changes.
 */
public class GemButton extends AppCompatTextView {

  private long gems;
  private String emptyText = "";
  private boolean useNumberFormat = false;
  private Animator animator;

  public GemButton(Context context) {
    super(context);
    applyAttributes(context, null);
  }

  public GemButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    applyAttributes(context, attrs);
  }

  public GemButton(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    applyAttributes(context, attrs);
  }

  private void applyAttributes(Context context, AttributeSet attrs) {
    TypedArray a = context.obtainStyledAttributes(attrs, AttrRes.Styleable.GemButton);

    useNumberFormat = a.getBoolean(0, false);
    // Null when the attribute is missing; replaced with "" so the isEmpty check below always
    // works.
    emptyText = a.getString(1);
    if (emptyText == null) {
      emptyText = "";
    }

    a.recycle();

    // Applies the empty text to the initial value.
    setGemsInternal(gems);
  }

  /**
   * Sets the gem amount to the {@code toValue} with an animation starting at
   * {@code fromValue}. If the previous animation was not finished, it will be cancelled.
   */
  public void setAnimateGem(Long fromValue, Long toValue) {
    if (animator != null && animator.isRunning()) {
      animator.cancel();
    }

    // Animated values go through setGems, so repeated values do not reset the text.
    animator = AnimatorUtils.animateLong(fromValue, toValue, this::setGems);
  }

  /**
   * @param newGemCount the gem count to show
   */
  public void setGems(long newGemCount) {
    // Equal counts are skipped; the constructor has already rendered the initial 0 through
    // setGemsInternal.
    if (gems != newGemCount) {
      setGemsInternal(newGemCount);
    }
  }

  private void setGemsInternal(long newGemCount) {
    gems = newGemCount;
    // The empty text replaces zero and negative counts only when one is configured; otherwise they
    // are printed as numbers.
    if (!emptyText.isEmpty() && newGemCount <= 0) {
      setText(emptyText);
    } else {
      if (useNumberFormat) {
        setText(NumberFormats.formatNumberUs(newGemCount));
      } else {
        setText(String.valueOf(gems));
      }
    }
  }

  /**
   * Does not re-render; the change shows on the next different count.
   */
  public void setUseNumberFormat(boolean useNumberFormat) {
    this.useNumberFormat = useNumberFormat;
  }

  public Long getGems() {
    return gems;
  }

  /**
   * Static form of setGems(long) for callers that hold the view as an argument.
   */
  public static void setGems(GemButton view, long value) {
    view.setGems(value);
  }
}
