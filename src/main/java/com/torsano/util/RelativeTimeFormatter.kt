/*
 * Formats a past epoch-millisecond timestamp as a localized relative phrase. It buckets the time
 * elapsed since the current clock reading, from "just now" up to a count of days.
 */
package com.torsano.util

import android.content.Context
import android.text.format.DateUtils
import com.torsano.android.R

object RelativeTimeFormatter {
  @JvmStatic
  fun formatRelativeTime(context: Context, timestamp: Long): String? {
    val now = System.currentTimeMillis()
    // Future timestamps and values of zero or below give null, so callers must handle having no
    // text.
    if (timestamp > now || timestamp <= 0) {
      return null
    }

    val timeSince = now - timestamp
    // Buckets are checked from smallest to largest, and counts use integer division. 90 s gives "a
    // minute ago", 150 minutes gives 2 hours, 36 hours gives "yesterday", and 50 hours gives 2
    // days.
    return when {
      timeSince < DateUtils.MINUTE_IN_MILLIS -> {
        context.getString(R.string.relative_time_just_now)
      }
      timeSince < 2 * DateUtils.MINUTE_IN_MILLIS -> {
        context.getString(R.string.relative_time_a_minute_ago)
      }
      timeSince < DateUtils.HOUR_IN_MILLIS -> {
        context.getString(R.string.relative_time_n_minutes_ago, timeSince / DateUtils.MINUTE_IN_MILLIS)
      }
      timeSince < 2 * DateUtils.HOUR_IN_MILLIS -> {
        context.getString(R.string.relative_time_an_hour_ago)
      }
      timeSince < DateUtils.DAY_IN_MILLIS -> {
        context.getString(R.string.relative_time_n_hours_ago, timeSince / DateUtils.HOUR_IN_MILLIS)
      }
      timeSince < 2 * DateUtils.DAY_IN_MILLIS -> {
        context.getString(R.string.relative_time_yesterday)
      }
      else -> {
        context.getString(R.string.relative_time_n_days_ago, timeSince / DateUtils.DAY_IN_MILLIS)
      }
    }
  }
}
