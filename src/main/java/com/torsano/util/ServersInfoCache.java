/*
 * Throttles server-info requests. Within 10 seconds of the last request it returns the cached
 * value, or completes empty if there is none yet; otherwise it fetches on the io thread and caches
 * the result. The window starts when a request begins, so a call 3 seconds after a still-running
 * or failed fetch gets the older value.
 */
package com.torsano.util;

import android.util.Log;

import com.dramezo.api.dto.ServersInfo;
import com.dramezo.api.service.AccountService;
import com.torsano.ApiManager;
import com.torsano.common.ApiRequests;

import io.reactivex.Observable;

public class ServersInfoCache {

    private static final String tag = ServersInfoCache.class.getSimpleName();

    private static ServersInfo serversInfo;

    private static long lastRefreshTime = 0;

    public static synchronized Observable<ServersInfo> fetchServersInfo() {
        Log.v(tag, "refresh server");
        if (System.currentTimeMillis() - lastRefreshTime < 10000) {
            return serversInfo != null ? Observable.just(serversInfo) : Observable.empty();
        }

        lastRefreshTime = System.currentTimeMillis();
        return ApiRequests.observableOnIo(
            () -> {
                serversInfo = ApiManager.createApiProxy(AccountService.class).getServersInfo();
                Log.v(tag, "server info: " + serversInfo);
                return serversInfo;
            }
        );
    }

}
