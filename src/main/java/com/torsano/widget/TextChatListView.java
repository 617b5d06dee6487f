/*
 * A chat transcript view built on RecyclerView that stacks message rows from the bottom, newest
 * first, beneath up to two live header rows: one for the local speech recognition state and one
 * for the peer's. The public setters change the header flags, texts and message list, then send
 * the matching adapter notifications. MessageAdapter reads those same fields to choose a view type
 * and holder for each position. A shared changeSubject stream dims the whole view after five quiet
 * seconds unless recognition is active, and each layout pass sets row alphas by position.
 * ResultLayout is a separate two-child row container that places its children side by side.
 */
package com.torsano.widget;

import android.animation.Animator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dramezo.api.event.broker.PeerProfile;
import com.torsano.android.R;
import com.torsano.base.thread.AppSchedulers;
import com.torsano.common.UserProfile2;
import com.torsano.common.UserProfiles;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import io.reactivex.subjects.BehaviorSubject;

import static com.torsano.util.BitmapUtils.dpToPx;

/**
 * Adapter positions run as follows: position 0 is the local recognition row while recognizing; the
 * peer recognition row comes next at 1 or 0 while the peer is recognizing; messages fill the
 * remaining positions.
 */
public class TextChatListView extends RecyclerView {
  MessageAdapter adapter;
  /**
   * Index 0 is the newest message; a message's adapter position is its index plus
   * getHeaderCount().
   */
  final List<ChatMessage> messages = new ArrayList<>();
  private boolean recognizing, peerRecognizing;
  private String recognitionText, peerRecognitionText;
  private boolean recognitionLoading;
  private ImageView audioGraphView;
  private UserProfile2 myProfileImage, peerProfileImage;
  /**
   * One graph instance is shared by the ready and result rows and moved between them by
   * setAudioGraphDrawableOn. With random off, its bars move only on levels passed to
   * setAudioLevel.
   */
  final AudioGraphDrawable audioGraph = new AudioGraphDrawable(3, Color.WHITE, false);
  private io.reactivex.Observable<?> lifecycleLimiter;
  /**
   * While non-null, the recognition setters and addMessage record into this object instead of
   * changing the rows.
   */
  private PendingState pendingState;

  View.OnClickListener cancelClickListener;
  /**
   * Starts at false and is re-emitted after each change that can add or remove a row.
   */
  final BehaviorSubject<Boolean> hasContentSubject = BehaviorSubject.createDefault(false);

  /**
   * Any user activity or content change pushes a value here; only the timing matters, and it
   * drives the dimming set up in onAttachedToWindow.
   */
  private final BehaviorSubject<Object> changeSubject = BehaviorSubject.create();
  private io.reactivex.disposables.Disposable fadeDisposable;
  /**
   * When false, the idle dimming never applies; changing it through setWeakenerEnabled also
   * restarts the idle timer.
   */
  private boolean weakenerEnabled = true;

  private class PendingState {
    public boolean recognizing, peerRecognizing;
    public String recognitionText, peerRecognitionText;
    public List<ChatMessage> queuedMessages;
  }

  public TextChatListView(Context context) {
    super(context);
    initialize(context);
  }

  public TextChatListView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initialize(context);
  }

  private void initialize(Context context) {
    // The layout is reversed, so adapter position 0 sits at the bottom, and scrollToPosition(0)
    // shows the newest rows.
    setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, true));
    DefaultItemAnimator defaultItemAnimator = new DefaultItemAnimator();
    // With change animations off, notifyItemChanged (for example on each recognition text update)
    // rebinds the row in place without a cross-fade.
    defaultItemAnimator.setSupportsChangeAnimations(false);
    setItemAnimator(defaultItemAnimator);
    adapter = new MessageAdapter();
    setAdapter(adapter);
    // Paired with getBottomFadingEdgeStrength returning 0, so only the top edge fades.
    setVerticalFadingEdgeEnabled(true);
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);

    // Alphas depend on child bottoms, so they are recomputed after every layout pass.
    updateItemAlphas();

    // Trimming runs only after captureHeight has recorded a non-zero height and the view is at
    // least that tall again.
    if (capturedHeight != 0 && bottom - top >= capturedHeight) {
      trimBelowVisible();
    }
  }

  /**
   * Read by the end-of-animation listener, which removes these entries from messages; a null value
   * means nothing is removed.
   */
  List<ChatMessage> removedMessages;

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    int action = ev.getActionMasked();
    // Super is not called and false is returned, so this view does not consume the touch; each
    // event only reports activity so the dimming is reset.
    changeSubject.onNext(0);

    return false;
  }


  @Override protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // The subscription is created once per attachment. Because changeSubject is a BehaviorSubject,
    // a re-attach replays the last value, which sets alpha to 1 and restarts the five-second timer
    // at once.
    if (fadeDisposable == null) {
      fadeDisposable = changeSubject.doOnNext(t -> setAlpha(1))
          .debounce(5, TimeUnit.SECONDS, AppSchedulers.getMainThreadScheduler())
          .subscribe(t -> {
            // The dimming is checked when the timer fires, not when the event arrives. For
            // example, a touch at time t restores full alpha, and if nothing else arrives before
            // t+5s and no recognition is running, alpha drops to 0.4.
            if (weakenerEnabled && !peerRecognizing && !recognizing) {
              setAlpha(0.4f);
            }
          });
    }
  }

  @Override protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    if (fadeDisposable != null) {
      fadeDisposable.dispose();
      fadeDisposable = null;
    }
    // The view is left at full opacity, so a later attach does not start dimmed.
    setAlpha(1);
  }

  public void setWeakenerEnabled(boolean weakenerEnabled) {
    // Only a real change emits, which counts as activity and restarts the idle timer.
    if (this.weakenerEnabled != weakenerEnabled) {
      this.weakenerEnabled = weakenerEnabled;
      changeSubject.onNext(0);
    }
  }

  /**
   * A static form of the setter that takes the view as its first argument.
   */
  public static void setWeakenerEnabled(TextChatListView view, boolean enabled) {
    view.setWeakenerEnabled(enabled);
  }

  @Override public boolean onInterceptTouchEvent(MotionEvent ev) {
    int action = ev.getActionMasked();
    // Interception is never taken; like onTouchEvent, this only marks activity.
    changeSubject.onNext(0);

    return false;
  }

  private static class LoadingDotsDrawable extends Drawable {
    /**
     * Alpha levels from brightest to faintest, indexed by each dot's distance from the active dot.
     */
    private static final int[] dotAlphas = new int[]{204, 153, 76};
    private final int dotSize = dpToPx(4);
    private final int dotSpacing = dpToPx(3);
    private final Paint paint;
    private final RectF dotRect;
    private long lastStepTime;
    private int activeDot;

    public LoadingDotsDrawable(int dotColor) {
      paint = new Paint(Paint.ANTI_ALIAS_FLAG);
      paint.setColor(dotColor);
      dotRect = new RectF();
    }

    @Override
    public void draw(Canvas canvas) {
      long now = SystemClock.uptimeMillis();
      boolean activeDotKept = true;
      // The first draw only records the time, so the first step happens more than 150 ms later.
      if (lastStepTime == 0) {
        lastStepTime = now;
      } else if (now - lastStepTime > 150) {
        activeDotKept = false;
      }

      if (!activeDotKept) {
        // The active dot advances at most once per draw, and it wraps 0, 1, 2, 0.
        activeDot = (activeDot + 1) % 3;
        lastStepTime = now;
      }

      Rect bounds = getBounds();
      int x = bounds.left;

      for (int i = 0; i < 3; i++) {
        // Example: with activeDot 1, dots 0, 1 and 2 get indices 2, 0 and 1, which gives alphas
        // 76, 204 and 153, so the brightest dot moves rightward each step.
        int dotIndex = (i + 3 - activeDot) % 3;
        paint.setAlpha(dotAlphas[dotIndex]);
        // Dots start at bounds.left but at y 0, so the top offset of the bounds is not applied.
        dotRect.set(x, 0, x + dotSize, dotSize);
        canvas.drawOval(dotRect, paint);
        x += dotSize + dotSpacing;
      }

      // Each draw schedules another, so the dots animate for as long as the drawable is shown.
      invalidateSelf();
    }

    /**
     * Alpha and color filter requests are ignored; the paint keeps the color given to the
     * constructor and the per-dot alphas.
     */
    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
      return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
      // The width covers three dots and the two gaps between them; the height is one dot.
      return dotSize * 3 + dotSpacing * 2;
    }

    @Override
    public int getIntrinsicHeight() {
      return dotSize;
    }
  }

  private static class AudioGraphDrawable extends Drawable {
    private final int strokeWidth = dpToPx(4);
    private final int gap = dpToPx(3);
    private final int maxHeight = dpToPx(16);
    private final int minBarSize = dpToPx(6);
    private final int barCount;
    private final AudioBarState[] bars;
    private final Paint paint;
    private final Random random;

    public AudioGraphDrawable(int barCount, int color, boolean random) {
      this.barCount = barCount;
      bars = new AudioBarState[barCount];
      paint = new Paint(Paint.ANTI_ALIAS_FLAG);
      // In random mode, each bar starts an animation toward a random level at construction and
      // picks a new random target each time one finishes, so it keeps moving without input.
      this.random = random ? new Random() : null;
      long now = random ? SystemClock.uptimeMillis() : 0;

      for (int i = 0; i < barCount; i++) {
        if (random) {
          bars[i] = new AudioBarState(this.random, now);
        } else {
          bars[i] = new AudioBarState();
        }
      }

      paint.setColor(color);
      paint.setStrokeCap(Paint.Cap.ROUND);
      paint.setStrokeWidth(strokeWidth);
      paint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    @Override
    public void draw(Canvas canvas) {
      Rect bounds = getBounds();
      float strokeWidth2 = strokeWidth / 2f;
      float x = bounds.left + strokeWidth2;
      float centerY = bounds.centerY();
      // Values are half-heights without the round caps. With 4dp stroke, 6dp minimum and 16dp
      // maximum, minHeight2 is 1dp and heightRange2 is 5dp. Level 0 gives a 2dp line plus 4dp of
      // caps, or 6dp in all, and level 1 gives 12dp plus 4dp, or 16dp.
      float minHeight2 = minBarSize / 2f - strokeWidth2;
      float heightRange2 = maxHeight / 2f - strokeWidth2 - minHeight2;
      long now = SystemClock.uptimeMillis();
      boolean animating = false;

      for (int i = 0; i < barCount; i++) {
        AudioBarState bar = bars[i];

        float level = bar.levelAt(now);
        // Alpha rises with the level, from 76 at level 0 to 255 at level 1.
        paint.setAlpha((int) (255 * (0.3f + 0.7f * level)));

        float barSize2 = minHeight2 + heightRange2 * level;
        canvas.drawLine(x, centerY - barSize2, x, centerY + barSize2, paint);
        // Reading a level also moves a bar's animation along, and redraws continue only while any
        // bar is still animating.
        animating |= bar.isAnimating();

        x += strokeWidth + gap;
      }

      if (animating) invalidateSelf();
    }

    /**
     * The index must lie in 0..barCount-1, or the array access throws. A redraw is requested only
     * when an idle bar starts a new animation; a running bar will pick up the target from its own
     * redraws.
     */
    public void setBarLevel(int index, long now, float level) {
      if (bars[index].setTarget(now, level)) {
        invalidateSelf();
      }
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
      return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
      // The width holds barCount strokes with one gap between each pair; the height is the tallest
      // bar.
      return strokeWidth * barCount + gap * (barCount - 1);
    }

    @Override
    public int getIntrinsicHeight() {
      return maxHeight;
    }
  }

  /**
   * An animated level for one bar, moving linearly over 300 ms from fromLevel to toLevel. A
   * startTime of 0 means idle, and one pending target can wait in nextLevel while an animation
   * runs.
   */
  private static class AudioBarState {
    private final Random random;

    // Used for the state of level animation
    private long startTime;
    /**
     * fromLevel is the level when idle; toLevel is the level the current animation ends at.
     */
    private float fromLevel, toLevel;
    /**
     * Holds the target queued during an animation; NaN once consumed means nothing is queued.
     */
    private float nextLevel;

    public AudioBarState() {
      this.random = null;
    }

    public AudioBarState(Random random, long now) {
      this.random = random;
      if (random != null) {
        toLevel = random.nextFloat();
        startTime = now;
      }
    }

    /**
     * Returns true only when an idle bar receives a level different from toLevel. An idle bar
     * given the same level does nothing, and a running bar overwrites any earlier queued target,
     * so only the latest one survives.
     */
    public boolean setTarget(long now, float level) {
      if (startTime == 0) {
        // If not animating, record new target and mark that animation is starting now.
        if (toLevel != level) {
          toLevel = level;
          startTime = now;
          return true;
        }
      } else {
        // If animating, record new target for when animation is over.
        nextLevel = level;
      }
      return false;
    }

    /**
     * Reading the level moves the animation on, so state changes happen only as the drawable
     * draws.
     */
    public float levelAt(long now) {
      if (startTime == 0) {
        // Not animating
        return fromLevel;
      }

      long elapsed = now - startTime;
      // When a run ends, the bar settles on its target and chains straight into the queued or
      // random next target if it differs. Otherwise startTime returns to 0 and the bar goes idle.
      if (elapsed >= 300) {
        // Animation is over
        fromLevel = toLevel;
        if (random != null) nextLevel = random.nextFloat();
        if (!Float.isNaN(nextLevel) && toLevel != nextLevel) {
          // Start next animation using the previously recorded target
          toLevel = nextLevel;
          startTime = now;
        } else {
          // There's no new target for further animation
          startTime = 0;
        }

        // The queued target is cleared after each finish, so one setTarget call produces at most
        // one follow-on animation.
        nextLevel = Float.NaN;
      } else {
        // Interpolate
        return fromLevel + (toLevel - fromLevel) * (elapsed / 300f);
      }

      return fromLevel;
    }

    public boolean isAnimating() {
      return startTime != 0;
    }
  }

  /**
   * View types: 0 is a text message, 1 is peer typing, 2 is peer translating, 3 is recognition
   * loading, 4 is recognition ready, 5 is the recognition result and 6 is system text.
   * getItemViewType chooses among them from the header flags and message types.
   */
  class MessageAdapter extends RecyclerView.Adapter {

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      bindHolder((MessageHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return createHolder(parent, viewType);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
      recycleHolder((MessageHolder) holder);
    }

    public MessageHolder createHolder(ViewGroup parent, int viewType) {
      LayoutInflater inflater = LayoutInflater.from(parent.getContext());
      switch (viewType) {
        case 0:
          return new TranslatedTextHolder(inflater.inflate(R.layout.list_text_chat_text_translated_item, parent, false));

        case 1:
          return new TypingHolder(inflater.inflate(R.layout.list_text_chat_peer_typing_item, parent, false));

        case 2:
          return new TranslatingHolder(inflater.inflate(R.layout.list_text_chat_peer_translating_item, parent, false));

        case 3:
          return new LoadingHolder(inflater.inflate(R.layout.list_text_chat_speech_recog_loading_item, parent, false));

        case 4:
          return new ReadyHolder(inflater.inflate(R.layout.list_text_chat_speech_recog_ready_item, parent, false));

        case 5:
          return new RecognitionResultHolder(inflater.inflate(R.layout.list_text_chat_speech_recog_result_item, parent, false));

        case 6:
          return new SystemTextHolder(inflater.inflate(R.layout.list_system_text_item, parent, false));

        default:
          // Any view type outside 0 to 6 is rejected.
          throw new IllegalArgumentException();
      }
    }

    public void bindHolder(MessageHolder holder, int position) {
      holder.bind(this, position);
    }

    public void recycleHolder(MessageHolder holder) {
      holder.recycle(this);
    }

    @Override
    public int getItemViewType(int position) {
      if (recognizing && position == 0) {
        // The recognition row shows its result once text exists; without text it shows loading
        // while recognitionLoading is set, and ready otherwise.
        return recognitionText == null ? recognitionLoading ? 3 : 4 : 5;
      } else if (peerRecognizing && position == getPeerRecognitionItemPosition()) {
        return peerRecognitionText == null ? 1 : 2;
      } else {
        // Any position not taken by a header maps to a message, and only system messages get their
        // own layout.
        ChatMessage message = getMessageAt(position);
        if (message.type == ChatMessage.TYPE_SYSTEM_TEXT) return 6;
        return 0;
      }
    }

    @Override public int getItemCount() {
      // The total count covers zero to two header rows plus every message.
      return getHeaderCount() + messages.size();
    }
  }

  /**
   * This is the base holder: binding and recycling do nothing here, and subclasses override the
   * steps they need.
   */
  private class MessageHolder extends RecyclerView.ViewHolder {

    public MessageHolder(View itemView) {
      super(itemView);
    }

    public void recycle(MessageAdapter adapter) {
    }

    public void bind(MessageAdapter adapter, int position) {
    }
  }

  /**
   * Shows a user or peer message with the sender's profile image. Only one of the two text views
   * is visible, chosen by ChatMessage.isTranslatedShown.
   */
  private class TranslatedTextHolder extends MessageHolder {
    private final TextView textView;
    private final TextView originalTextView;
    private final UserProfileImageView profileImageView;

    long animationStart;

    Animator animator;

    public TranslatedTextHolder(View view) {
      super(view);
      textView = (TextView) view.findViewById(R.id.text);
      originalTextView = (TextView) view.findViewById(R.id.original_text);
      profileImageView = (UserProfileImageView) view.findViewById(R.id.profile_image);
    }

    @Override
    public void bind(MessageAdapter adapter, int position) {
      super.bind(adapter, position);

      Resources res = itemView.getResources();
      ChatMessage message = getMessageAt(position);

      // Only peer and own text types set a profile here; type 0 messages are routed to
      // SystemTextHolder instead.
      switch (message.type) {
        case ChatMessage.TYPE_PEER_TEXT:
          profileImageView.setProfile(peerProfileImage, null);
          originalTextView.setTextColor(android.support.v4.content.res.ResourcesCompat.getColor(res, R.color.white, null));
          break;
        case ChatMessage.TYPE_MY_TEXT:
          profileImageView.setProfile(myProfileImage, null);
          originalTextView.setTextColor(android.support.v4.content.res.ResourcesCompat.getColor(res, R.color.white, null));
          break;
      }

      textView.setText(message.message);
      originalTextView.setText(message.title);

      // The message field goes to textView and the title to originalTextView. Example: an own
      // message with a non-empty title is not settled, so originalTextView shows the title.
      if (message.isTranslatedShown()) {
        textView.setVisibility(View.VISIBLE);
        originalTextView.setVisibility(View.GONE);
        onTranslatedShown(message);
      } else {
        textView.setVisibility(View.GONE);
        originalTextView.setVisibility(View.VISIBLE);
        onOriginalShown(message);
      }
    }

    @Override
    public void recycle(MessageAdapter adapter) {
      super.recycle(adapter);
      if (animator != null) {
        animator.cancel();
        animator = null;
      }
      animationStart = 0;
    }

    /**
     * These hooks run after each bind to report which text became visible; here they do nothing.
     */
    void onTranslatedShown(ChatMessage message) {
    }

    void onOriginalShown(ChatMessage message) {
    }
  }

  private class PeerProfileHolder extends MessageHolder {
    private final UserProfileImageView profileImageView;

    public PeerProfileHolder(View itemView) {
      super(itemView);
      profileImageView = (UserProfileImageView) itemView.findViewById(R.id.profile_image);
    }

    @Override
    public void bind(MessageAdapter adapter, int position) {
      super.bind(adapter, position);

      profileImageView.setProfile(peerProfileImage, null);
    }
  }

  private class TranslatingHolder extends PeerProfileHolder {
    private final TextView textView;

    public TranslatingHolder(View itemView) {
      super(itemView);
      textView = (TextView) itemView.findViewById(R.id.text);

      ImageView audioGraph = (ImageView) itemView.findViewById(R.id.audio_graph);
      // Each translating row gets its own random-mode graph, which animates by itself and is
      // independent of setAudioLevel.
      audioGraph.setImageDrawable(new AudioGraphDrawable(3, ContextCompat.getColor(getContext(), R.color.white), true));
    }

    @Override
    public void bind(MessageAdapter adapter, int position) {
      super.bind(adapter, position);

      textView.setText(peerRecognitionText);
    }
  }

  private class TypingHolder extends PeerProfileHolder {
    public TypingHolder(View itemView) {
      super(itemView);

      ImageView readyIcon = (ImageView) itemView.findViewById(R.id.ready);
      // Dots animate for as long as the typing row is on screen.
      readyIcon.setImageDrawable(new LoadingDotsDrawable(ContextCompat.getColor(getContext(), R.color.white)));
    }
  }

  private class LoadingHolder extends MessageHolder {
    public LoadingHolder(View itemView) {
      super(itemView);

      // The root of this layout must itself be an ImageView, because the cast is made on the item
      // view.
      ImageView dotsView = (ImageView) itemView;
      dotsView.setImageDrawable(new LoadingDotsDrawable(ContextCompat.getColor(getContext(), R.color.white)));
    }
  }

  private class ReadyHolder extends MessageHolder {
    private final ImageView audioGraphView;

    @Override
    public void bind(MessageAdapter adapter, int position) {
      super.bind(adapter, position);
      // Binding moves the shared audio graph onto this row.
      setAudioGraphDrawableOn(audioGraphView);
    }

    public ReadyHolder(View itemView) {
      super(itemView);
      audioGraphView = (ImageView) itemView;
    }
  }

  private class RecognitionResultHolder extends MessageHolder {
    private TextView balloonText;
    private ImageView cancelButton, audioGraphView;

    public RecognitionResultHolder(View itemView) {
      super(itemView);

      balloonText = (TextView) itemView.findViewById(R.id.text_chat_balloon_text);
      cancelButton = (ImageView) itemView.findViewById(R.id.cancel_button);
      audioGraphView = (ImageView) itemView.findViewById(R.id.audio_graph);
    }

    @Override
    public void bind(MessageAdapter adapter, int position) {
      super.bind(adapter, position);

      balloonText.setText(recognitionText);
      setAudioGraphDrawableOn(audioGraphView);
      // The listener is read at bind time, so a listener set later reaches only rows bound after
      // that.
      cancelButton.setOnClickListener(cancelClickListener);
    }
  }

  private class SystemTextHolder extends MessageHolder {
    private TextView titleText, messageText;

    public SystemTextHolder(View itemView) {
      super(itemView);
      titleText = (TextView) itemView.findViewById(R.id.title_text);
      messageText = (TextView) itemView.findViewById(R.id.message_text);
    }

    @Override
    public void bind(MessageAdapter adapter, int position) {
      super.bind(adapter, position);

      ChatMessage message = getMessageAt(position);
      titleText.setText(message.title);
      messageText.setText(message.message);
    }
  }

  /**
   * A Drawable reports invalidation to a single callback, so the shared graph is first removed
   * from the previous host before it is set on the new view.
   */
  void setAudioGraphDrawableOn(ImageView imageView) {
    if (audioGraphView != null) {
      audioGraphView.setImageDrawable(null);
    }
    audioGraphView = imageView;
    audioGraphView.setImageDrawable(audioGraph);
  }

  /**
   * A row of the transcript. Its type decides the layout and profile image, and title and message
   * are the two texts a row can show.
   */
  public static class ChatMessage {
    final CharSequence title, message;
    final int type;
    private boolean settled;

    public ChatMessage(CharSequence title, CharSequence message, int type) {
      this.title = title;
      this.message = message;
      this.type = type;
      // Only a peer message that arrives with non-empty message text starts out settled.
      this.settled = type == TYPE_PEER_TEXT && !TextUtils.isEmpty(message);
    }

    public ChatMessage(CharSequence title, int type) {
      this(title, null, type);
    }

    public boolean isTranslatedShown() {
      // The message text is shown when there is no title or the message is settled; otherwise the
      // title is shown.
      return TextUtils.isEmpty(title) || settled;
    }

    public static final int TYPE_PEER_TEXT = 2;
    public static final int TYPE_MY_TEXT = 1;
    public static final int TYPE_SYSTEM_TEXT = 0;
  }

  public void addMessage(ChatMessage message) {
    // While a pending state exists, messages are queued there and the rows are left unchanged.
    if (pendingState != null) {
      pendingState.queuedMessages.add(message);
    } else {
      messages.add(0, message);
      // When a peer text arrives during peer recognition, the peer header goes away and the new
      // message takes its position, because that position depends only on recognizing. A change
      // notification reuses the row instead of sending a removal and an insert.
      if (peerRecognizing && message.type == ChatMessage.TYPE_PEER_TEXT) {
        peerRecognizing = false;
        peerRecognitionText = null;
        adapter.notifyItemChanged(getPeerRecognitionItemPosition());
      } else {
        // Otherwise the message is inserted at the first position after the headers.
        adapter.notifyItemInserted(getHeaderCount());
      }
      // Position 0 is at the bottom of the reversed layout, so the newest rows stay in view.
      scrollToPosition(0);
      hasContentSubject.onNext(hasContent());
      changeSubject.onNext(0);
    }
  }

  public boolean hasContent() {
    return recognizing || peerRecognizing || !messages.isEmpty();
  }

  public void setRecognizing(boolean recognizing) {
    if (pendingState != null) {
      // Pending mode records only the flag; no notifications go out until the state is applied
      // elsewhere.
      pendingState.recognizing = recognizing;
    } else if (this.recognizing != recognizing) {
      this.recognizing = recognizing;
      if (recognizing) {
        // The local recognition row always sits at position 0, so it is inserted and removed
        // there.
        adapter.notifyItemInserted(0);
        scrollToPosition(0);
      } else {
        adapter.notifyItemRemoved(0);
      }
      hasContentSubject.onNext(hasContent());
      changeSubject.onNext(0);
    }
  }

  public void setRecognitionText(String recognitionText) {
    if (pendingState != null) {
      pendingState.recognitionText = recognitionText;
    } else if (!TextUtils.equals(this.recognitionText, recognitionText)) {
      this.recognitionText = recognitionText;
      // A notification is sent only while the recognition row exists; the text is kept either way
      // and shown once recognition starts.
      if (recognizing) adapter.notifyItemChanged(0);
    }
  }

  public void setMyProfileImage(UserProfile2 myProfileImage) {
    this.myProfileImage = myProfileImage;
  }

  public void setPeerProfileImage(UserProfile2 peerProfileImage) {
    this.peerProfileImage = peerProfileImage;
  }

  public static void setPeerProfile(TextChatListView view, PeerProfile profile) {
    // This sets only the field: rows already bound keep their old image until they are bound
    // again.
    view.peerProfileImage = UserProfiles.fromPeerProfile(profile);
  }

  public void setPeerRecognizing(boolean peerRecognizing) {
    if (pendingState != null) {
      pendingState.peerRecognizing = peerRecognizing;
    } else if (this.peerRecognizing != peerRecognizing) {
      this.peerRecognizing = peerRecognizing;
      // The position depends only on recognizing, so reading it after the flag changes still
      // matches the row being inserted or removed.
      int position = getPeerRecognitionItemPosition();
      if (peerRecognizing) {
        adapter.notifyItemInserted(position);
        scrollToPosition(0);
      } else {
        // Clearing the text means the next peer session starts as a typing row (type 1) and not as
        // a translating row.
        peerRecognitionText = null;
        adapter.notifyItemRemoved(position);
      }
      hasContentSubject.onNext(hasContent());
      changeSubject.onNext(0);
    }
  }

  public void setPeerRecognitionText(String peerRecognitionText) {
    if (pendingState != null) {
      pendingState.peerRecognitionText = peerRecognitionText;
    } else {
      // Non-empty text implies the peer is recognizing, so the header is created first. Null or
      // empty text does not remove it.
      if (!TextUtils.isEmpty(peerRecognitionText)) setPeerRecognizing(
          true);
      if (!TextUtils.equals(this.peerRecognitionText, peerRecognitionText)) {
        this.peerRecognitionText = peerRecognitionText;
        if (peerRecognizing) adapter.notifyItemChanged(getPeerRecognitionItemPosition());
      }
    }
  }

  int getPeerRecognitionItemPosition() {
    // The peer header sits above the local one when both exist: position 1 while recognizing,
    // otherwise 0.
    return recognizing ? 1 : 0;
  }

  public void setCancelButtonClickListener(OnClickListener cancelClickListener) {
    this.cancelClickListener = cancelClickListener;
  }

  ChatMessage getMessageAt(int position) {
    // Example: with both headers shown, position 2 maps to messages index 0, the newest message.
    return messages.get(position - getHeaderCount());
  }

  int getHeaderCount() {
    return (recognizing ? 1 : 0) + (peerRecognizing ? 1 : 0);
  }

  public void setAudioLevel(int bar, long now, float level) {
    // This feeds the shared, non-random graph; bar must be 0, 1 or 2 for the three-bar instance.
    audioGraph.setBarLevel(bar, now, level);
  }

  public void setRecognitionLoading(boolean recognitionLoading) {
    if (this.recognitionLoading != recognitionLoading) {
      this.recognitionLoading = recognitionLoading;
      // Only rows of type 3 or 4 depend on this flag, so a rebind is requested only while the
      // recognition row has no text yet.
      if (recognizing && recognitionText == null) {
        adapter.notifyItemChanged(0);
        scrollToPosition(0);
      }
    }
  }

  public void setLifecycleLimiter(io.reactivex.Observable<?> lifecycleLimiter) {
    this.lifecycleLimiter = lifecycleLimiter;
  }

  void updateItemAlphas() {
    int listHeight = getHeight();
    int itemCount = getChildCount();
    int i;
    // The first two children are kept fully opaque, and listHeight becomes the bottom of the last
    // of them, which is the reference for the rest.
    for (i = 0; i < itemCount && i < 2; i++) {
      View child = getChildAt(i);
      child.setAlpha(1f);
      listHeight = child.getBottom();
    }

    for (; i < itemCount; i++) {
      View child = getChildAt(i);
      // Example: with a reference of 300px, a child whose bottom is 150 gets alpha 0.4 + 0.5 × 0.4
      // = 0.6. Bottoms at or past 300 get 0.8, and bottoms at or above 0 get 0.4.
      float f = Math.min((float) Math.max(0, child.getBottom()) / listHeight, 1f);
      child.setAlpha(0.4f + f * 0.4f);
    }
  }

  @Override protected float getBottomFadingEdgeStrength() {
    // A fixed strength of 0 turns off the bottom fading edge, where the newest rows sit.
    return 0;
  }

  public String getRecognitionText() {
    return recognitionText;
  }

  /**
   * Lays out exactly two children in a row: the first at the left padding and the second against
   * the right padding. The second is measured first, and the first gets the width that remains.
   * Both are then remeasured to one shared height.
   */
  public static class ResultLayout extends ViewGroup {
    private View firstView, secondView;

    public ResultLayout(Context context) {
      super(context);
    }

    public ResultLayout(Context context, AttributeSet attrs) {
      super(context, attrs);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
      // Children receive margin layout params, which onMeasure relies on when it casts them.
      return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected void onFinishInflate() {
      super.onFinishInflate();
      // The children are captured once after inflation, so both must be declared in the layout.
      firstView = getChildAt(0);
      secondView = getChildAt(1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      int paddingH = getPaddingLeft() + getPaddingRight();
      int paddingV = getPaddingTop() + getPaddingBottom();
      int widthMode = MeasureSpec.getMode(widthMeasureSpec);
      int availableWidth = MeasureSpec.getSize(widthMeasureSpec);
      int heightMode = MeasureSpec.getMode(heightMeasureSpec);
      int availableHeight = MeasureSpec.getSize(heightMeasureSpec);

      // Only the first child's right margin and the second's left margin are read; they reserve
      // the space between the two children.
      int firstViewRightMargin = ((MarginLayoutParams) firstView.getLayoutParams()).rightMargin;
      int secondViewLeftMargin = ((MarginLayoutParams) secondView.getLayoutParams()).leftMargin;
      int marginH = firstViewRightMargin + secondViewLeftMargin;

      availableWidth -= (paddingH + marginH);
      availableHeight -= paddingV;

      switch (widthMode) {
        case MeasureSpec.AT_MOST:
          switch (heightMode) {
            case MeasureSpec.AT_MOST:
              // With a width limit, the second child may use all of the inner width and the first
              // gets what is left. A height is imposed only under an EXACTLY height spec.
              secondView.measure(MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
              availableWidth -= secondView.getMeasuredWidth();
              firstView.measure(MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
              break;

            case MeasureSpec.EXACTLY:
              secondView.measure(MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(availableHeight, MeasureSpec.EXACTLY));
              availableWidth -= secondView.getMeasuredWidth();
              firstView.measure(MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(availableHeight, MeasureSpec.EXACTLY));
              break;

            case MeasureSpec.UNSPECIFIED:
              secondView.measure(MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
              availableWidth -= secondView.getMeasuredWidth();
              firstView.measure(MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
              break;
          }
          break;

        case MeasureSpec.EXACTLY:
          switch (heightMode) {
            case MeasureSpec.AT_MOST:
              secondView.measure(MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
              availableWidth -= secondView.getMeasuredWidth();
              // Under an exact width, the first child is stretched to fill exactly the space the
              // second leaves.
              firstView.measure(MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
              break;

            case MeasureSpec.EXACTLY:
              secondView.measure(MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(availableHeight, MeasureSpec.EXACTLY));
              availableWidth -= secondView.getMeasuredWidth();
              firstView.measure(MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(availableHeight, MeasureSpec.EXACTLY));
              break;

            case MeasureSpec.UNSPECIFIED:
              secondView.measure(MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
              availableWidth -= secondView.getMeasuredWidth();
              firstView.measure(MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
              break;
          }
          break;

        // With no width limit, both children take their natural widths.
        case MeasureSpec.UNSPECIFIED:
          switch (heightMode) {
            case MeasureSpec.EXACTLY:
              secondView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(availableHeight, MeasureSpec.EXACTLY));
              firstView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(availableHeight, MeasureSpec.EXACTLY));
              break;

            case MeasureSpec.AT_MOST:
            case MeasureSpec.UNSPECIFIED:
              secondView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
              firstView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
              break;
          }
          break;
      }

      // Example: exact width 300, 10px padding on each side and 8px margins on each side leave
      // 264. If the second child measures 40, the first is forced to 224, and the total is 20 + 16
      // + 224 + 40 = 300.
      int measuredWidth = paddingH + marginH + firstView.getMeasuredWidth() + secondView.getMeasuredWidth();
      int measuredHeight = Math.max(firstView.getMeasuredHeight(), secondView.getMeasuredHeight()) + paddingV;
      measuredHeight = Math.max(measuredHeight, getSuggestedMinimumHeight());

      if (heightMode == MeasureSpec.AT_MOST) {
        // Under AT_MOST the height is capped at the spec size, even if a child or the minimum
        // height wants more.
        measuredHeight = Math.min(measuredHeight, availableHeight + paddingV);
      }

      // Any child whose height differs from the final inner height is remeasured at exactly that
      // height, keeping its width, so both rows end up equally tall.
      availableHeight = measuredHeight - paddingV;
      if (firstView.getMeasuredHeight() != availableHeight) {
        firstView.measure(MeasureSpec.makeMeasureSpec(firstView.getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(availableHeight, MeasureSpec.EXACTLY));
      }
      if (secondView.getMeasuredHeight() != availableHeight) {
        secondView.measure(MeasureSpec.makeMeasureSpec(secondView.getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(availableHeight, MeasureSpec.EXACTLY));
      }

      setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override protected void onLayout(boolean changed, int l, int t, int r, int b) {
      int childHeight = firstView.getMeasuredHeight();
      int paddingTop = getPaddingTop();
      int paddingLeft = getPaddingLeft();
      int paddingRight = getPaddingRight();

      int firstViewLeft = paddingLeft;
      int firstViewRight = firstViewLeft + firstView.getMeasuredWidth();
      // The second child's right edge follows the right padding; margins only take part in
      // measuring, not in positioning.
      int secondViewRight = (r - l - paddingRight);
      int secondViewLeft = secondViewRight - secondView.getMeasuredWidth();
      // The children are centred vertically in the space inside the padding, using the first
      // child's height, which matches the second after remeasuring.
      int childTop = paddingTop + (b - t - paddingTop - getPaddingBottom() - childHeight) / 2;
      int childBottom = childTop + childHeight;

      firstView.layout(firstViewLeft, childTop, firstViewRight, childBottom);
      secondView.layout(secondViewLeft, childTop, secondViewRight, childBottom);
    }
  }

  public void captureHeight() {
    // Records the current height. Later layouts at this height or taller call trimBelowVisible; a
    // value of 0 leaves trimming off.
    capturedHeight = getHeight();
  }

  private void trimBelowVisible() {
    LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
    int lastVisible = layoutManager.findLastVisibleItemPosition();
    int itemCount = messages.size();
    // Messages are dropped only when the last visible position is known and lies before the final
    // message index.
    if (lastVisible != RecyclerView.NO_POSITION && lastVisible < itemCount - 1) {
      // Example: with 10 messages and last visible position 3, indices 4 to 9 are removed and a
      // removal of 6 items from position 4 is reported.
      messages.subList(lastVisible + 1, itemCount).clear();
      adapter.notifyItemRangeRemoved(lastVisible + 1, itemCount - lastVisible - 1);
    }
  }

  /**
   * Zero until captureHeight is called.
   */
  private int capturedHeight;
}
