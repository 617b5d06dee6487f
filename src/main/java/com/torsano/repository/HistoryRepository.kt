/*
 * Keeps match history in HistoryDatabase and in a ReplayCache list loaded from all of its rows.
 * The add, update and remove calls run the database write on the io scheduler and, once it
 * succeeds, patch the cached list with updateIfPresent instead of reloading it.
 * acceptFriendRequest and updateHistoryEntry change only the cached list. Cached entries are
 * replaced by HistoryInfo copies rather than mutated, except the item passed to addHistoryItem.
 */
package com.torsano.repository

import com.torsano.AzarApplication
import com.torsano.base.cache.ReplayCache
import com.torsano.model.HistoryInfo
import com.torsano.util.database.HistoryDatabase
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import java.util.concurrent.CancellationException

object HistoryRepository {
    private val db: HistoryDatabase
        get() = HistoryDatabase.getInstance(AzarApplication.getInstance())

    private val historyCache = ReplayCache.create {
        db.all.toList()
    }

    @JvmStatic
    fun observeHistory(): Observable<List<HistoryInfo>> = historyCache.observe()

    @JvmStatic
    fun addHistoryItem(item: HistoryInfo) {
        Single.fromCallable {
            db.insert(item)
        }.subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe { userNo ->
            historyCache.updateIfPresent { history ->
                var historyInfo = item
                // The id returned by insert is written into the caller's own item, which is then
                // put first: [A, B] becomes [item, A, B].
                historyInfo.userNo = userNo.toInt()
                listOf(historyInfo) + history
            }
        }
    }

    @JvmStatic
    fun updateMatchFriend(matchId: String, friendId: String): Unit {
        Completable.fromAction {
            db.updateFriendId(matchId, friendId)
        }.subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe {
            historyCache.updateIfPresent { history ->
                val index = history.indexOfFirst { it.username == matchId }
                if (index == -1) {
                    history
                } else {
                    // Only the first entry whose username equals matchId is copied and gets
                    // friendId in lastMessage: a match at index 1 of [A, B, C] gives [A, B', C],
                    // and no match leaves the list as it is.
                    val info = HistoryInfo(history[index])
                    info.lastMessage = friendId
                    history.subList(0, index) + info + history.subList(index + 1, history.size)
                }
            }
        }
    }

    @JvmStatic
    fun removeHistoryItem(matchId: String) {
        Completable.fromAction {
            db.deleteByMatchId(matchId)
        }.subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe {
            historyCache.updateIfPresent { history ->
                val index = history.indexOfFirst { it.username == matchId }
                if (index == -1) {
                    history
                } else {
                    // Drops only the first matching entry: [A, B, C] with B matching becomes [A,
                    // C].
                    history.subList(0, index) + history.subList(index + 1, history.size)
                }
            }
        }
    }

    @JvmStatic
    fun removeHistoryItemById(id: Int) {
        Completable.fromAction {
            db.deleteById(id)
        }.subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe {
            historyCache.updateIfPresent { history ->
                val index = history.indexOfFirst { it.userNo == id }
                if (index == -1) {
                    history
                } else {
                    history.subList(0, index) + history.subList(index + 1, history.size)
                }
            }
        }
    }

    @JvmStatic
    fun acceptFriendRequest(friendId: String) {
        historyCache.update { history ->
            val index = (history ?: throw CancellationException()).indexOfFirst { it.lastMessage == friendId }
            if (index == -1) {
                throw CancellationException()
            } else {
                val info = HistoryInfo(history[index])
                info.messageThreadId = "ACCEPTED"
                history.subList(0, index) + info + history.subList(index + 1, history.size)
            }
        }
    }

    @JvmStatic
    fun updateHistoryEntry(userName: String, friendId: String, newFriendId: String?, friendState: String) {
        historyCache.updateIfPresent { history ->
            history.map {
                historyInfo ->
                if (historyInfo.simpleName == userName) {
                    HistoryInfo(historyInfo).also {
                            info ->
                        info.lastMessage = friendId
                        info.friendId = newFriendId
                        info.messageThreadId = friendState
                    }
                } else {
                    historyInfo
                }
            }
        }
    }

    @JvmStatic
    fun syncHistory() {
        Completable.fromAction {
            db.clearAll()
        }.subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe {
            // The cache is terminated only after clearAll has finished.
            historyCache.terminate()
        }
    }


    @JvmStatic
    fun refreshHistory() {
        historyCache.clear()
    }
}
