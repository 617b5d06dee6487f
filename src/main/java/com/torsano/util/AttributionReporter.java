/*
 * Reports where an install or visit came from, given a type and a query, and runs the work that
 * belongs only to the first launch. report() sends an install report the first time it runs on a
 * device. It then either sends a login report at once, when LoginGate recorded a login in the last
 * five minutes, or queues a TrackingItem in TrackingDatabase; reportStoredAttribution later sends
 * and empties that queue. onAppLaunch runs the deferred deep link lookup, a Branch session and an
 * initial-run report, and only on the first launch. Two flags in the private PREF_ATTRIBUTION
 * preferences make the install report and the first-launch work happen once.
 */
package com.torsano.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.dramezo.api.dto.AttributionInfo;
import com.dramezo.api.dto.ClientInfo;
import com.dramezo.api.exception.AuthenticationException;
import com.dramezo.api.service.AccountService;
import com.facebook.applinks.AppLinkData;
import com.torsano.ApiManager;
import com.torsano.SchemeServiceActivity;
import com.torsano.ServiceAsyncTask;
import com.torsano.UnauthenticatedAsyncTask;
import com.torsano.model.TrackingItem;
import com.torsano.util.database.TrackingDatabase;

import io.branch.referral.Branch;

import java.io.IOException;
import java.util.List;

public class AttributionReporter {
	
	private static final String TAG = AttributionReporter.class.getSimpleName();
	/**
	 * Becomes true once the install report has been started; readFlag treats an absent value as
	 * false.
	 */
	private static final String KEY_INSTALL_ATTRIBUTION_REPORTED = "KEY_INSTALL_ATTRIBUTION_REPORTED";
	/**
	 * Absent on a fresh install, which isFirstInstall reads as true before it writes false.
	 */
	private static final String KEY_FIRST_INSTALL = "KEY_FIRST_INSTALL";
	private static final String PREF_ATTRIBUTION = "PREF_ATTRIBUTION";
	
	private final String query;
	private final String type;
	private final Context context;
    private SharedPreferences prefs;
	/**
	 * True only when this instance started the install report; it is passed with the login report
	 * and with any queued TrackingItem.
	 */
	private boolean causedInstallation = false;
	
	public AttributionReporter(Context context, String query, String type) {
		this.query = query;
		this.type = type;
		this.context = context;
        this.prefs = context.getSharedPreferences(PREF_ATTRIBUTION, Context.MODE_PRIVATE);
        ApiManager.init(context);
	}
	
	/**
	 * Example: the first call after install finds the flag false, so causedInstallation becomes
	 * true. If a login was marked 2 minutes ago, the login report goes out now with true;
	 * otherwise the item is stored. A later instance finds the flag set and reports with false.
	 */
	public void report() {
		Logger.logDebug(TAG, "report type: " + type + ", query: " + query);
		
		if (!isInstallReported()) {
			causedInstallation = true;
			// executeOnExecutor runs onPreExecute on this thread, so the reported flag is written
			// before the network call. The report is therefore not retried if that call fails or
			// if type or query is null.
			new InstallReportTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		
		if (LoginGate.isRecentlyLoggedIn()) {
			new LoginReportTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		else {
			// Without a recent login, the visit is written to the local database off the calling
			// thread, to be sent later by reportStoredAttribution.
			AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
				final TrackingItem item = new TrackingItem(query, type, causedInstallation);
				TrackingDatabase.getInstance(context).insert(item);
			});
		}
	}
	
	public static void reportStoredAttribution(Context context) {
		new ServiceAsyncTask<Void, Void, Void>() {
			@Override
			protected Void doWork() throws Exception {
				reportStoredInfoAfterLogin(context);
				return null;
			}

			@Override
			protected void onResult(Exception e, Void result) {
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * The static synchronized lock makes stored-attribution runs take turns, so a second run reads
	 * the table only after the first has deleted it. An empty table returns before any proxy is
	 * built.
	 */
	private synchronized static void reportStoredInfoAfterLogin(Context context) throws IOException, AuthenticationException {
		final List<TrackingItem> list = TrackingDatabase.getInstance(context).getAll();
		if (list.size() == 0) {
			return;
		}
		
		final AccountService service = ApiManager.createApiProxy(AccountService.class);
		for (TrackingItem item : list) {
			try {
				Logger.logDebug(TAG, "reportAttributionInfoAfterLogin type: " + item.getType() + ", query:" + item.getQuery() + ", causedInstallation: " + item.isCausedInstallation());
				service.reportAttributionInfoAfterLogin(new AttributionInfo(item.getType(), item.getQuery()), item.isCausedInstallation());
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// Every row is deleted, including items whose report threw, so nothing is sent twice.
		TrackingDatabase.getInstance(context).deleteAll();
	}
	
	public static void onAppLaunch(Context context) {
		AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
			try {
				// isFirstInstall has already written false when the steps below run, so if any of
				// them throws, they are not attempted on a later launch.
				if (isFirstInstall(context)) {
					handleDeferredDeepLink(context);
					initBranchSession(context);
					reportInitialRun(context);
				}
			}
			catch (Exception e) {
				ErrorReporter.report(e);
			}
			catch (Error e) {
				e.printStackTrace();
			}
		}
		);
	}

    private static void reportInitialRun(Context context) {
        AccountService service = ApiManager.createApiProxy(AccountService.class);
        service.reportInitialRun(new ClientInfo(LocationHelper.getDeviceId(context), ApiManager.getAppVersionCode(), ApiManager.getLocaleInfo(), LocationHelper.getTimeZoneId(), ApiManager.getClientProperties()));
    }

	private static void handleDeferredDeepLink(Context context) {
		fetchDeferredAppLinkData(context);
	}
	
	private static void initBranchSession(Context context) {
		final Branch branch = Branch.getInstance(context);
		Logger.logDebug(TAG, "init branch session");
		// The callback forwards the referring params together with any error; when the params are
		// null, nothing is handled.
		branch.initSession((referringParams, branchError) -> {
			if (referringParams != null) {
				SchemeServiceActivity.handleBranchLink(context, referringParams, branchError);
			}
		});
	}
	
	private static void fetchDeferredAppLinkData(final Context context) {
		// The link data arrives later in this callback. Only a target URI that carries a query
		// string is passed to handleDeepLink.
		AppLinkData.fetchDeferredAppLinkData(context, appLinkData -> {
			if (appLinkData == null
					|| appLinkData.getTargetUri() == null) {
				return;
			}
			Logger.logDebug(TAG, "Deferrred target url: " + appLinkData.getTargetUri());
			if (appLinkData.getTargetUri().getQuery() != null) {
				SchemeServiceActivity.handleDeepLink(context, appLinkData.getTargetUri());
			}
		});
	}
	
	private boolean readFlag(String flag) {
		return prefs.getBoolean(flag, false);
	}
	
	private static boolean isFirstInstall(Context context) {
		final SharedPreferences prefs = context.getSharedPreferences(PREF_ATTRIBUTION, Context.MODE_PRIVATE);
		// Defaults to true, so the first read on a device returns true. apply() then stores false
		// in the background, and every later call returns false.
		final boolean isFirstInstall = prefs.getBoolean(KEY_FIRST_INSTALL, true);
		if (isFirstInstall) {
			prefs.edit().putBoolean(KEY_FIRST_INSTALL, false).apply();
		}
		return isFirstInstall;
	}
	
	private boolean isInstallReported() {
		return readFlag(KEY_INSTALL_ATTRIBUTION_REPORTED);
	}
	
	/**
	 * Sends the install report without a login step. It is skipped silently when type or query is
	 * null, although onPreExecute has already marked it as reported.
	 */
	private class InstallReportTask extends UnauthenticatedAsyncTask<Void, Void, Void> {
		
		@Override
		protected Void doWork() throws Exception {
			Logger.logDebug(TAG, "reportAttributionInfoAfterInstallation type: " + type + ", query:" + query);
			if (type != null && query != null) {
				final AccountService service = ApiManager.createApiProxy(AccountService.class);
				service.reportAttributionInfoAfterInstallation(new AttributionInfo(type, query));
			}
			return null;
		}
		
		@Override
		protected void onPreExecute() {
			prefs.edit().putBoolean(KEY_INSTALL_ATTRIBUTION_REPORTED, true).apply();
			super.onPreExecute();
		}

		@Override
		protected void onResult(Exception e, Void result) {
		}
	}
	
	/**
	 * Sends the login report; report() starts it only after finding a recent login.
	 */
	private class LoginReportTask extends ServiceAsyncTask<Void, Void, Void> {
		
		@Override
		protected Void doWork() throws Exception {
			Logger.logDebug(TAG, "reportAttributionInfoAfterLogin type: " + type + ", query:" + query + ", causedInstallation: " + causedInstallation);
			if (type != null && query != null) {
				final AccountService service = ApiManager.createApiProxy(AccountService.class);
				service.reportAttributionInfoAfterLogin(new AttributionInfo(type, query), causedInstallation);
			}
			return null;
		}

		@Override
		protected void onResult(Exception e, Void result) {
		}
	}
}
