/*
 * Wraps Firebase Analytics behind one object that holds user properties, events and a screen
 * stack. Each user setter caches the last value and forwards only changes. logEvent builds a
 * Bundle and logs it under the name category__action. Callers get a screen id from generateId,
 * name their screen through updateScreen and call removeEntry when done. Only the top entry is
 * logged as screen__open and emitted on screenSubject, and removing the top entry logs the screen
 * it uncovers.
 */
package com.torsano.analytics

import android.os.Bundle
import android.util.Log
import com.crashlytics.android.Crashlytics
import com.google.firebase.analytics.FirebaseAnalytics
import com.torsano.AzarApplication
import com.torsano.analytics.parameter.ScreenName
import com.torsano.ui.Gender
import io.reactivex.subjects.BehaviorSubject
import java.util.Random

object Analytics {
    /**
     * Created on first use, so the application instance must exist by then.
     */
    private val fa by lazy { FirebaseAnalytics.getInstance(AzarApplication.getInstance()) }

    private var userId: String? = null
    private var userName: String? = null
    private var gender: Gender? = null

    @JvmStatic
    fun setUserId(userId: String?) {
        if (this.userId == userId) return
        this.userId = userId
        Log.v("ANALYTICS", "set user id as $userId")
        fa.setUserId(userId)
    }

    @JvmStatic
    fun setUserName(userName: String?) {
        if (this.userName == userName) return
        this.userName = userName
        Log.v("ANALYTICS", "set user name as $userName")
        fa.setUserProperty("user_name", userName)
    }

    @JvmStatic
    fun setUserGender(gender: Gender?) {
        if (this.gender == gender) return
        this.gender = gender
        val value = gender?.optionValue
        Log.v("ANALYTICS", "set user gender as $value")
        fa.setUserProperty("user_gender", value)
    }


    /** Like logEvent; null parameters are left out. */
    @JvmStatic
    fun logEventWithParams(category: EventCategory, action: EventAction, vararg parameters: AnalyticsParameter?) = logEvent(category, action, *parameters.filterNotNull().toTypedArray())

    @JvmStatic
    fun logEvent(category:EventCategory, action: EventAction, vararg parameters: AnalyticsParameter) {
        val bundle = Bundle()
        bundle.putString("event_category", category.categoryName)
        bundle.putString("event_action", action.actionName)
        // Each parameter becomes a string entry keyed by its name; a repeated name keeps the last
        // value.
        parameters.forEach { bundle.putString(it.name, it.value) }

        // HOME with CLICK_FILTER, for example, logs the event home__click_filter.
        val value = "${category.categoryName}__${action.actionName}"
        fa.logEvent(value, bundle)
        logDebug("action: trigger = $value, params = $bundle")
    }

    @JvmStatic
    fun logScreen(screenName: ScreenName) {
        updateScreen(0, screenName)
    }

    // screen stack; the entry with id 0 is the root screen
    private val entries = arrayListOf(ScreenEntry(0, null))

    @JvmStatic
    fun updateScreen(id: Int, screenName: ScreenName) {
        // A name given to an entry below the top is only stored until that entry is uncovered; an
        // unknown id changes nothing.
        if (entries.last().id != id) {
            entries.firstOrNull { it.id == id }?.screenName = screenName
        } else {
            entries.last().screenName = screenName
            logScreenOpen(screenName)
        }
    }

    private val screenSubject = BehaviorSubject.create<ScreenName>()

    private class ScreenEntry(
            val id: Int,
            var screenName: ScreenName?
    )

    private fun logScreenOpen(screenName: ScreenName) {
        val bundle = Bundle()
        bundle.putString(screenName.getName(), screenName.value)
        fa.logEvent("screen__open", bundle)
        logDebug("screen: screenName = $screenName")
        screenSubject.onNext(screenName)
    }

    @JvmStatic
    fun generateId(): Int {
        var id: Int
        val r = Random()
        do {
            // Retries until the id is unused, then pushes a new unnamed entry on top of the stack.
            id = Math.abs(r.nextInt())
        } while (entries.any { it.id == id })
        entries.add(ScreenEntry(id, null))
        return id
    }

    @JvmStatic
    fun removeEntry(id: Int) {
        // Id 0 is the root entry and is never removed.
        if (id != 0) {
            val index = entries.indexOfFirst { it.id == id }
            val showingLast = index == entries.size - 1
            entries.removeAt(index)
            // The uncovered screen is logged again only when the removed entry was on top, and
            // only if that screen has a name.
            if (showingLast) {
                val nextScreenName = entries[entries.size - 1].screenName
                if (nextScreenName != null) {
                    logScreenOpen(nextScreenName)
                }
            }
        }
    }

    private fun logDebug(message: String) {
        Crashlytics.log(message)
        Log.d("ANALYTICS", message)
    }
}
