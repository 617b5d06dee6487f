/*
 * Wraps blocking API work in RxJava types. The WithErrors variants run a login check on the
 * background scheduler and then the caller's work. If either fails with an
 * AuthenticationException, the whole chain is resubscribed once. The final error goes to a shared
 * handler, and success marks the login gate as logged in. The OnBackground variants only move the
 * work to the background scheduler, with no login check, retry or error handling. getService keeps
 * one API proxy per interface in a locked cache.
 */
package com.torsano.common;

import com.dramezo.api.exception.AuthenticationException;
import com.torsano.ApiManager;
import com.torsano.base.thread.AppSchedulers;
import com.torsano.event.LanguageEvent;
import com.torsano.util.ErrorReporter;
import com.torsano.util.LoginGate;

import de.greenrobot.event.EventBus;

import io.reactivex.functions.Consumer;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.Single;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.Callable;

public final class ApiRequests {

	/**
	 * subscribeOn applies to the login check; the action is subscribed once that check completes,
	 * on the thread it completed on. retry repeats both the check and the action, and doOnError,
	 * placed after retry, sees only the error that is finally passed on.
	 */
	public static io.reactivex.Completable completableWithErrors(ThrowingAction action) {
		return authCompletable().subscribeOn(AppSchedulers.backgroundScheduler()).andThen(io.reactivex.Completable.create((CompletableOnSubscribe) e -> {
			try {
				action.run();
				e.onComplete();
			}
			catch(Exception error) {
				e.onError(error);
			}
		})).retry((integer, Throwable) -> ApiRequests.handleAuthError(integer, Throwable)).doOnError(errorHandler)
				.doOnComplete((io.reactivex.functions.Action) LoginGate::markLoggedIn);
	}

	/**
	 * Same chain as completableWithErrors, but for a value; the login gate is marked only when the
	 * callable returns.
	 */
	public static <Result> Single<Result> singleWithErrors(Callable<Result> valueAtSubscription) {
		return authCompletable().subscribeOn(AppSchedulers.backgroundScheduler()).andThen(Single.fromCallable(valueAtSubscription))
				.retry((integer, Throwable) -> ApiRequests.handleAuthError(integer, Throwable)).doOnError(errorHandler)
				.doOnSuccess((Consumer<Object>) e -> LoginGate.markLoggedIn());
	}

	/**
	 * Maybe.fromCallable completes empty when the callable returns null; doOnSuccess then does not
	 * fire, so an empty result leaves the login gate unmarked.
	 */
	public static <Result> io.reactivex.Maybe<Result> observableWithErrors(Callable<Result> valueAtSubscription) {
		return authCompletable().subscribeOn(AppSchedulers.backgroundScheduler()).andThen(io.reactivex.Maybe.fromCallable(valueAtSubscription))
				.retry((integer, Throwable) -> ApiRequests.handleAuthError(integer, Throwable)).doOnError(errorHandler)
				.doOnSuccess((Consumer<Object>) e -> LoginGate.markLoggedIn());
	}

	/**
	 * No login check, retry or error handler here; errors reach only the subscriber.
	 */
	public static io.reactivex.Completable completableOnBackground(ThrowingAction action) {
		return io.reactivex.Completable.create((CompletableOnSubscribe) e -> {
			try {
				action.run();
				e.onComplete();
			}
			catch(Exception error) {
				e.onError(error);
			}
		}).subscribeOn(AppSchedulers.backgroundScheduler());
	}

	public static <Result> Single<Result> singleOnBackground(Callable<Result> valueAtSubscription) {
		return Single.fromCallable(valueAtSubscription).subscribeOn(AppSchedulers.backgroundScheduler());
	}

	public static <Result> io.reactivex.Maybe<Result> observableOnBackground(Callable<Result> valueAtSubscription) {
		return io.reactivex.Maybe.fromCallable(valueAtSubscription).subscribeOn(AppSchedulers.backgroundScheduler());
	}

	@Deprecated
	public static <Result> io.reactivex.Observable<Result> observableWithErrorsDeprecated(
			Callable<Result> valueAtSubscription) {
		// No scheduler is set here, so the login check and the callable run on the subscribing
		// thread unless the caller adds one.
		return authCompletable().andThen(io.reactivex.Observable.fromCallable(valueAtSubscription)).retry(
				(integer, Throwable) -> ApiRequests.handleAuthError(integer, Throwable)).doOnError(errorHandler)
		                                     .doOnComplete((io.reactivex.functions.Action) LoginGate::markLoggedIn);
	}

	@Deprecated
	public static <Result> io.reactivex.Observable<Result> observableOnIo(Callable<Result> valueAtSubscription) {
		return observableWithErrorsDeprecated(valueAtSubscription).subscribeOn(io.reactivex.schedulers.Schedulers.io())
		                                                          .observeOn(AppSchedulers.mainScheduler());
	}

	/**
	 * The short forms used by the *Observables adapters. call, callOptional and run are the
	 * WithErrors variants. The ForAccount ones serve login, sign-up, logout and the id check,
	 * which run before or outside a login, so they are the OnBackground variants.
	 */
	public static <Result> Single<Result> call(Callable<Result> valueAtSubscription) {
		return singleWithErrors(valueAtSubscription);
	}

	public static <Result> io.reactivex.Maybe<Result> callOptional(Callable<Result> valueAtSubscription) {
		return observableWithErrors(valueAtSubscription);
	}

	public static io.reactivex.Completable run(ThrowingAction action) {
		return completableWithErrors(action);
	}

	public static <Result> Single<Result> callForAccount(Callable<Result> valueAtSubscription) {
		return singleOnBackground(valueAtSubscription);
	}

	public static <Result> io.reactivex.Maybe<Result> callOptionalForAccount(Callable<Result> valueAtSubscription) {
		return observableOnBackground(valueAtSubscription);
	}

	public static io.reactivex.Completable runForAccount(ThrowingAction action) {
		return completableOnBackground(action);
	}

	public static <T> T service(Class<T> serviceInterface) {
		return getService(serviceInterface);
	}

	/**
	 * The lock covers both the lookup and the put, so callers asking for the same interface get
	 * the one proxy created on the first request.
	 */
	public static <T> T getService(Class<T> serviceInterface) {
		synchronized(serviceCache) {
			Object service = serviceCache.get(serviceInterface);
			if(service == null) {
				service = ApiManager.createApiProxy(serviceInterface);
				serviceCache.put(serviceInterface, service);
			}
			return (T)service;
		}
	}

	private static final Map<Class, Object> serviceCache =
			new android.support.v4.util.ArrayMap<Class, Object>();

	/**
	 * Only RESULT_FAILED counts as failure; any other result lets the chain go on. Any Throwable
	 * from the check, including the one thrown here, is passed to onError.
	 */
	private static io.reactivex.Completable authCompletable() {
		return io.reactivex.Completable.create((CompletableOnSubscribe) e -> {
			try {
				if(LoginGate.ensureLoggedIn(false) == LoginGate.RESULT_FAILED) {
					throw new AuthenticationException("default_reason");
				}

				e.onComplete();
			}
			catch(Throwable ex) {
				e.onError(ex);
			}
		});
	}

	// retries once, after clearing the login time, when the first attempt failed authentication
	private static boolean handleAuthError(int executedTimes, Throwable e) {
		// Example: an AuthenticationException on the first run gives (1, e) and a retry; one on
		// the second run gives (2, e), false, and the error goes on to errorHandler. Other errors
		// are never retried.
		boolean shouldRetry = e instanceof AuthenticationException && executedTimes == 1;
		if(shouldRetry) {
			LoginGate.clearLoginTime();
		}

		return shouldRetry;
	}

	/**
	 * IOExceptions are not reported, and Throwables that are not Exceptions are neither posted nor
	 * reported.
	 */
	private static final Consumer<Throwable> errorHandler =
			e -> {
				if(e instanceof AuthenticationException) {
					AuthenticationException ae = (AuthenticationException)e;
					EventBus.getDefault().post(new LanguageEvent(ae.getReason()));
				} else if(e instanceof Exception && !(e instanceof IOException)) {
					ErrorReporter.report(e);
				}
			};

	/**
	 * Like Runnable but allowed to throw checked exceptions, which the wrappers turn into onError.
	 */
	public interface ThrowingAction {
		void run() throws Exception;
	}
}
