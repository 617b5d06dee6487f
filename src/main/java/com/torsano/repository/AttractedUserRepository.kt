/*
 * Caches the attracted-users list from a UserProfileObservables.getUserAttractionHistoryList
 * request in a ReplayCache, copying each response's list. A hasNew flag is kept in a
 * BehaviorSubject that starts at false and is shared by the delegate and observeHasNew.
 * refreshAttractedUsers terminates the cache, while clearAttractedUsers clears it, which logout
 * does along with setting hasNew to false.
 */
package com.torsano.repository

import android.databinding.BaseObservable
import com.dramezo.api.dto.AttractedUserInfo
import com.dramezo.api.dto.PagedListRequest
import com.dramezo.api.service.UserProfileObservables
import com.torsano.base.cache.ReplayCache
import com.torsano.base.delegates.subjectDelegate
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

object AttractedUserRepository : BaseObservable() {
    private val attractedUsersCache: ReplayCache<List<AttractedUserInfo>> = ReplayCache {
        UserProfileObservables.getUserAttractionHistoryList(PagedListRequest(null, 100))
                .map { it.list.toList() }
                .toObservable()
    }

    @JvmStatic
    fun observeAttractedUsers(): Observable<List<AttractedUserInfo>> = attractedUsersCache.observe()

    private val hasNewSubject = BehaviorSubject.createDefault(false)
    private val hasNewDelegate = subjectDelegate(hasNewSubject)
    @JvmStatic
    var hasNew: Boolean by hasNewDelegate

    @JvmStatic
    fun observeHasNew(): Observable<Boolean> = hasNewSubject

    @JvmStatic
    fun refreshAttractedUsers() {
        attractedUsersCache.terminate()
    }

    @JvmStatic
    fun clearAttractedUsers() {
        attractedUsersCache.clear()
    }
}
