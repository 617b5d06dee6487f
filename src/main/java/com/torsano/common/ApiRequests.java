package com.torsano.common;

import com.dramezo.api.exception.AuthenticationException;
import com.torsano.ApiManager;
import com.torsano.base.thread.AppSchedulers;
import com.torsano.event.LanguageEvent;
import com.torsano.util.ErrorReporter;
import com.torsano.util.LoginGate;

import de.greenrobot.event.c;

import io.reactivex.b.f;
import io.reactivex.d_2;
import io.reactivex.w;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Factories that run API work on AppSchedulers.backgroundScheduler(). The WithErrors variants
 * first pass authCompletable, use handleAuthError to decide on a retry, and send failures to
 * errorHandler. The OnBackground variants do none of this.
 */
public final class ApiRequests {

	/**
	 * Any Exception thrown by action becomes the error signal. An Error is not caught and escapes
	 * the lambda.
	 */
	public static io.reactivex.a_2 completableWithErrors(ThrowingAction action) {
		return authCompletable().b(AppSchedulers.backgroundScheduler()).c(io.reactivex.a_2.a((d_2) e -> {
			try {
				action.run();
				e.c();
			}
			catch(Exception error) {
				e.a(error);
			}
		})).a((integer, Throwable) -> ApiRequests.handleAuthError(integer, Throwable)).a(errorHandler)
				.b((io.reactivex.b.a) LoginGate::markLoggedIn);
	}

	public static <Result> w<Result> singleWithErrors(Callable<Result> valueAtSubscription) {
		return authCompletable().b(AppSchedulers.backgroundScheduler()).a(w.b(valueAtSubscription))
				.a((integer, Throwable) -> ApiRequests.handleAuthError(integer, Throwable)).b(errorHandler)
				.a((f<Object>) e -> LoginGate.markLoggedIn());
	}

	public static <Result> io.reactivex.j<Result> observableWithErrors(Callable<Result> valueAtSubscription) {
		return authCompletable().b(AppSchedulers.backgroundScheduler()).a(io.reactivex.j.a(valueAtSubscription))
				.a((integer, Throwable) -> ApiRequests.handleAuthError(integer, Throwable)).a(errorHandler)
				.b((f<Object>) e -> LoginGate.markLoggedIn());
	}

	public static io.reactivex.a_2 completableOnBackground(ThrowingAction action) {
		return io.reactivex.a_2.a((d_2) e -> {
			try {
				action.run();
				e.c();
			}
			catch(Exception error) {
				e.a(error);
			}
		}).b(AppSchedulers.backgroundScheduler());
	}

	public static <Result> w<Result> singleOnBackground(Callable<Result> valueAtSubscription) {
		return w.b(valueAtSubscription).b(AppSchedulers.backgroundScheduler());
	}

	public static <Result> io.reactivex.j<Result> observableOnBackground(Callable<Result> valueAtSubscription) {
		return io.reactivex.j.a(valueAtSubscription).b(AppSchedulers.backgroundScheduler());
	}

	@Deprecated
	public static <Result> io.reactivex.p<Result> observableWithErrorsDeprecated(
			Callable<Result> valueAtSubscription) {
		return authCompletable().a(io.reactivex.p.c(valueAtSubscription)).a(
				(integer, Throwable) -> ApiRequests.handleAuthError(integer, Throwable)).a(errorHandler)
		                                     .b((io.reactivex.b.a) LoginGate::markLoggedIn);
	}

	@Deprecated
	public static <Result> io.reactivex.p<Result> observableOnIo(Callable<Result> valueAtSubscription) {
		return observableWithErrorsDeprecated(valueAtSubscription).b(io.reactivex.g.a.b())
		                                                          .a(AppSchedulers.mainScheduler());
	}

	/**
	 * The lock ensures concurrent first calls create only one proxy per interface. Every later
	 * call returns that same cached instance.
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
			new android.support.v4.f.a<Class, Object>();

	private static io.reactivex.a_2 authCompletable() {
		return io.reactivex.a_2.a((d_2) e -> {
			try {
				// A failed login is turned into an AuthenticationException so it takes the same
				// path as an auth rejection: one retry, then a LanguageEvent.
				if(LoginGate.ensureLoggedIn(false) == LoginGate.RESULT_FAILED) {
					throw new AuthenticationException("default_reason");
				}

				e.c();
			}
			catch(Throwable ex) {
				e.a(ex);
			}
		});
	}

	// retries once, after clearing the login time, when the first attempt failed authentication
	private static boolean handleAuthError(int executedTimes, Throwable e) {
		// executedTimes is 1 on the first failure, so there is at most one retry, and only for
		// authentication errors.
		boolean shouldRetry = e instanceof AuthenticationException && executedTimes == 1;
		if(shouldRetry) {
			LoginGate.clearLoginTime();
		}

		return shouldRetry;
	}

	/**
	 * Auth failures are passed on as a LanguageEvent carrying their reason and are not reported.
	 * IOExceptions and non-Exception throwables are neither reported nor posted.
	 */
	private static final f<Throwable> errorHandler =
			e -> {
				if(e instanceof AuthenticationException) {
					AuthenticationException ae = (AuthenticationException)e;
					c.a().c(new LanguageEvent(ae.getReason()));
				} else if(e instanceof Exception && !(e instanceof IOException)) {
					ErrorReporter.report(e);
				}
			};

	public interface ThrowingAction {
		void run() throws Exception;
	}
}
