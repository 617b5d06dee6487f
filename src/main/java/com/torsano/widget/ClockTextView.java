/*
 * Shows which part of the day it currently is in a chosen time zone, as text, a start icon and a
 * text color, optionally followed by the formatted time. The constructors read styled attributes
 * into flags, colors and a time pattern, then `setTimeZone` builds the calendar and sets the
 * formatter's zone. `updateTime` maps the current hour to a slot and sets text, color and drawable
 * in one pass. While attached, a receiver for the system minute tick calls `updateTime`; it is
 * registered on attach and unregistered on detach.
 */
package com.torsano.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.widget.TextViewCompat;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.TextView;

import com.torsano.res.AttrRes;
import com.torsano.android.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * TextView that shows the part of the day with an icon and, optionally, the current time.
 */
@SuppressWarnings("WeakerAccess")
public class ClockTextView extends TextView {

  /**
   * Starts as a 12-hour pattern; `applyAttributes` replaces it with the chosen option's pattern,
   * and `setTimeZone` sets its zone.
   */
  private SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm", Locale.getDefault());

  private int dayColor;
  private int nightColor;
  private boolean showTime;
  private boolean showSlotText;
  /**
   * Null until `setTimeZone` runs; `updateTime` does nothing while it is null.
   */
  private Calendar calendar;
  /**
   * Registered with the view's handler, so `updateTime` runs on the thread that owns the view.
   */
  private final BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      updateTime();
    }
  };

  public ClockTextView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    applyAttributes(context, attrs);
  }

  public ClockTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    applyAttributes(context, attrs);
  }

  public ClockTextView(Context context) {
    super(context);
    applyAttributes(context, null);
  }

  private void applyAttributes(Context context, AttributeSet attrs) {
    // Runs first so the calendar exists. Its `updateTime` call happens before the flags and colors
    // are read, so it sets empty text with color 0; the real text appears on the next
    // `updateTime`, such as on attach.
    setTimeZone(TimeZone.getDefault());

    TypedArray a = context.obtainStyledAttributes(attrs, AttrRes.Styleable.ClockTextView);

    // The indices are positions in the `AttrRes.Styleable.ClockTextView` array. Time is hidden and
    // slot text is shown unless the attributes say otherwise.
    showTime = a.getBoolean(2, false);
    showSlotText = a.getBoolean(3, true);

    dayColor = a.getColor(0, loadColor(R.color.gray77));
    // An unset night color falls back to a fixed opaque ARGB literal.
    nightColor = a.getColor(1, 0xff4a90e2);

    // An unset attribute yields 0, which `fromHours` maps to `SYSTEM_DEFAULT`; any value other
    // than 12 or 24 does the same.
    int hoursOption = a.getInt(4, TimeFormatOption.SYSTEM_DEFAULT.hours);
    TimeFormatOption option = TimeFormatOption.fromHours(hoursOption);
    // `showSlotText` is passed because `SYSTEM_DEFAULT` picks its pattern from it.
    option.applyPattern(timeFormat, showSlotText, getContext());

    a.recycle();
  }

  private int loadColor(int resId) {
    return ResourcesCompat.getColor(getResources(), resId, null);
  }

  /**
   * A null or empty id is ignored. An unknown id still gets through, and `TimeZone.getTimeZone`
   * returns GMT for it.
   */
  public void setTimeZone(String id) {
    if (!TextUtils.isEmpty(id)) {
      setTimeZone(TimeZone.getTimeZone(id));
    }
  }

  /**
   * The calendar is rebuilt and the formatter gets the same zone, so the printed time and the
   * chosen slot agree. `updateTime` then refreshes the view at once.
   */
  public void setTimeZone(TimeZone zone) {
    calendar = Calendar.getInstance(zone);
    timeFormat.setTimeZone(zone);
    updateTime();
  }

  private void updateTime() {
    if (calendar == null) {
      return;
    }

    // The single calendar is reused and moved to the current instant on each tick.
    calendar.setTimeInMillis(System.currentTimeMillis());

    StringBuilder builder = new StringBuilder();
    // The slot uses the 0–23 hour in the calendar's zone; for example, 17 gives `AFTERNOON`.
    TimeSlot slot = slotForHour(calendar.get(Calendar.HOUR_OF_DAY));

    if (showSlotText) {
      builder.append(getSlotText(slot));
    }

    if (showTime) {
      // The space is added only when slot text comes before the time, so a time shown on its own
      // has no leading space.
      if (showSlotText) {
        builder.append(" ");
      }
      builder.append(timeFormat.format(calendar.getTime()));
    }

    setText(builder.toString());
    // Only `NIGHT` uses `nightColor`; the other three slots use `dayColor`.
    setTextColor(slot == TimeSlot.NIGHT ? nightColor : dayColor);
    setDrawable(slot);
  }

  /**
   * The ranges are 0–5 `NIGHT`, 6–11 `MORNING`, 12–17 `AFTERNOON` and 18–23 `EVENING`. Each bound
   * is exclusive, so 6 gives `MORNING` and 18 gives `EVENING`.
   */
  private TimeSlot slotForHour(int hour) {
    if (hour < 6) {
      return TimeSlot.NIGHT;
    } else if (hour < 12) {
      return TimeSlot.MORNING;
    } else if (hour < 18) {
      return TimeSlot.AFTERNOON;
    } else {
      return TimeSlot.EVENING;
    }
  }

  /**
   * Each of the four slots maps to its own string resource.
   */
  private String getSlotText(TimeSlot slot) {
    String text = "";

    switch (slot) {
      case NIGHT:
        text = getContext().getString(R.string.night);
        break;
      case MORNING:
        text = getContext().getString(R.string.morning);
        break;
      case AFTERNOON:
        text = getContext().getString(R.string.afternoon);
        break;
      case EVENING:
        text = getContext().getString(R.string.evening);
        break;
    }

    return text;
  }

  @SuppressWarnings("IfCanBeSwitch")
  private void setDrawable(TimeSlot slot) {
    if (slot == TimeSlot.NIGHT) {
      TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(this, R.drawable.ic_list_night, 0, 0, 0);
    } else if (slot == TimeSlot.MORNING) {
      TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(this, R.drawable.ic_list_morning, 0, 0, 0);
    } else if (slot == TimeSlot.AFTERNOON) {
      TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(this, R.drawable.ic_list_day, 0, 0, 0);
    } else if (slot == TimeSlot.EVENING) {
      TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(this, R.drawable.ic_list_afternoon, 0, 0, 0);
    }
  }

  @Override
  protected void onAttachedToWindow() {
    // Minute ticks are not received while detached, so the text is refreshed before the receiver
    // is registered again.
    super.onAttachedToWindow();
    if (calendar == null) {
      return;
    }

    updateTime();
    registerTimeReceiver();
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // Pairs with the registration in `onAttachedToWindow` so the context stops holding this view's
    // receiver.
    unregisterTimeReceiver();
  }

  private void registerTimeReceiver() {
    IntentFilter filter = new IntentFilter();
    filter.addAction(Intent.ACTION_TIME_TICK);
    // `ACTION_TIME_TICK` is sent once a minute.
    getContext().registerReceiver(timeTickReceiver, filter, null, getHandler());
  }

  private void unregisterTimeReceiver() {
    getContext().unregisterReceiver(timeTickReceiver);
  }

  /**
   * The hour ranges are decided in `slotForHour`, not by the order of these constants.
   */
  private enum TimeSlot {NIGHT, MORNING, AFTERNOON, EVENING}

  /**
   * Maps the `hours` attribute value (12, 24 or 0) to a pattern applied to the shared formatter.
   */
  private enum TimeFormatOption {
    BASE12(12) {
      @Override void applyPattern(SimpleDateFormat format, boolean showText, Context context) {
        format.applyPattern("hh:mm");
      }
    }, BASE24(24) {
      @Override void applyPattern(SimpleDateFormat format, boolean showText, Context context) {
        format.applyPattern("HH:mm");
      }
    }, SYSTEM_DEFAULT(0) {
      @Override void applyPattern(SimpleDateFormat format, boolean showText, Context context) {
        if (showText) {
          format.applyPattern("hh:mm");
        } else {
          // Copies the pattern of the device's time format setting, which follows the user's 12-
          // or 24-hour choice.
          SimpleDateFormat timeFormat = (SimpleDateFormat) DateFormat.getTimeFormat(context);
          format.applyPattern(timeFormat.toPattern());
        }
      }
    };
    /**
     * Cached so `fromHours` does not copy the array on each call.
     */
    private static final TimeFormatOption[] VALUES = values();
    final int hours;

    TimeFormatOption(int hours) {
      this.hours = hours;
    }

    abstract void applyPattern(SimpleDateFormat format, boolean showText, Context context);

    /**
     * A linear search over the three options; a value that matches none gives `SYSTEM_DEFAULT`.
     */
    private static TimeFormatOption fromHours(int hours) {
      for (TimeFormatOption option : VALUES) {
        if (option.hours == hours) {
          return option;
        }
      }
      return SYSTEM_DEFAULT;
    }
  }
}
