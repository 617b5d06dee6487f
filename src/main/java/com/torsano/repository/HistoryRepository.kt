package com.torsano.repository

import com.torsano.AzarApplication
import com.torsano.base.cache.ReplayCache
import com.torsano.model.HistoryInfo
import com.torsano.util.database.HistoryHelper
import io.reactivex.a
import io.reactivex.p
import io.reactivex.w
import java.util.concurrent.CancellationException

object HistoryRepository {
    /**
     * The helper is resolved on every access rather than held.
     */
    private val db: HistoryHelper
        get() = HistoryHelper.getInstance(AzarApplication.getInstance())

    private val historyCache = ReplayCache.create {
        db.allHistoryInfos.toList()
    }

    @JvmStatic
    fun observeHistory(): p<List<HistoryInfo>> = historyCache.observe()

    @JvmStatic
    fun addHistoryItem(item: HistoryInfo) {
        // The insert runs on the given scheduler. Its result becomes the new item's userNo.
        w.b {
            db.insert(item)
        }.b(io.reactivex.g.a.b()).c { userNo ->
            historyCache.updateIfPresent { history ->
                var historyInfo = item
                // The caller's item is mutated in place, then prepended so the newest entry comes
                // first.
                historyInfo.userNo = userNo.toInt()
                listOf(historyInfo) + history
            }
        }
    }

    @JvmStatic
    fun updateMatchFriend(matchId: String, friendId: String): Unit {
        a.a {
            db.updateFriendId(matchId, friendId)
        }.b(io.reactivex.g.a.b()).f {
            historyCache.updateIfPresent { history ->
                val index = history.indexOfFirst { it.username == matchId }
                if (index == -1) {
                    history
                } else {
                    // The entry is copied so the existing list element is left unchanged.
                    val info = HistoryInfo(history[index])
                    info.lastMessage = friendId
                    history.subList(0, index) + info + history.subList(index + 1, history.size)
                }
            }
        }
    }

    @JvmStatic
    fun removeHistoryItem(matchId: String) {
        a.a {
            db.deleteByMatchId(matchId)
        }.b(io.reactivex.g.a.b()).f {
            historyCache.updateIfPresent { history ->
                val index = history.indexOfFirst { it.username == matchId }
                if (index == -1) {
                    history
                } else {
                    // Only the first entry with this username is removed.
                    history.subList(0, index) + history.subList(index + 1, history.size)
                }
            }
        }
    }

    @JvmStatic
    fun removeHistoryItemById(id: Int) {
        a.a {
            db.deleteById(id)
        }.b(io.reactivex.g.a.b()).f {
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
        // Every entry whose simpleName matches is replaced by an updated copy, not only the first.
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
        // The table is cleared first. The cache is terminated only after the delete completes.
        a.a {
            db.clearAll()
        }.b(io.reactivex.g.a.b()).f {
            historyCache.terminate()
        }
    }


    @JvmStatic
    fun refreshHistory() {
        // Logout calls this; it uses clear, whereas syncHistory uses terminate.
        historyCache.clear()
    }
}
