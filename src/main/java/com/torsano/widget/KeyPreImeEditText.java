/*
 * An `EditText` that lets a caller take over key events before the input method sees them. When a
 * listener is set, its answer fully replaces the default `onKeyPreIme` handling; without one the
 * default runs.
 */
package com.torsano.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class KeyPreImeEditText extends EditText {

  /**
   * When null, `onKeyPreIme` falls back to the default handling.
   */
  private OnKeyPreImeListener keyPreImeListener;

  public KeyPreImeEditText(Context context) {
    super(context);
  }

  public KeyPreImeEditText(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public KeyPreImeEditText(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  /**
   * The four-argument `EditText` constructor exists only from API 21.
   */
  @TargetApi(Build.VERSION_CODES.LOLLIPOP) public KeyPreImeEditText(Context context,
      AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  public void setOnKeyPreImeListener(OnKeyPreImeListener listener) {
    keyPreImeListener = listener;
  }

  @Override public boolean onKeyPreIme(int keyCode, KeyEvent event) {
    // The default handler is not called when a listener is set, so the listener's return value
    // alone decides whether the event is consumed before the input method gets it.
    return keyPreImeListener != null ? keyPreImeListener.handleKeyPreIme(keyCode, event)
        : super.onKeyPreIme(keyCode, event);
  }

  /**
   * Returning true consumes the key event before the input method sees it.
   */
  public interface OnKeyPreImeListener {
    boolean handleKeyPreIme(int keyCode, KeyEvent event);
  }
}
