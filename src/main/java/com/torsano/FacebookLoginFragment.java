/*
 * Drives Facebook sign-in for a login screen. A click shows the waiting layout and records
 * FACEBOOK as the login type. It then subscribes to the provider's result emitter and starts the
 * provider's login. The result goes to loginManager.login, and success notifies the host activity
 * through LoginFragmentListener. A login rejected with reason "username_not_found" becomes a
 * sign-up that opens UserNameInputActivity. The clickEnabled flag blocks repeat clicks until the
 * fragment resumes or is shown again. Each Rx chain is cut off by takeUntil, either on the DESTROY
 * lifecycle or, for sign-up, on the loading dialog.
 */
package com.torsano;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dramezo.api.dto.LoginResponse;
import com.dramezo.api.exception.BadCredentialsException;
import com.torsano.analytics.Analytics;
import com.torsano.analytics.EventAction;
import com.torsano.analytics.EventCategory;
import com.torsano.analytics.parameter.SignMethodParameter;
import com.torsano.android.R;
import com.torsano.base.FragmentLifecycle;
import com.torsano.base.LifecycleFragment;
import com.torsano.base.dialog.Dialogs;
import com.torsano.base.rx.RxTransformers;
import com.torsano.base.thread.AppSchedulers;
import com.torsano.login.FacebookLoginProvider;
import com.torsano.login.LoginController;
import com.torsano.login.LoginManager2;
import com.torsano.login.LoginType;
import com.torsano.login.SignUpInfo;
import com.torsano.ui.signup.UserNameInputActivity;
import com.torsano.util.AccountHelper;
import com.torsano.util.Logger;
import com.torsano.util.ToastUtils;

import java.util.concurrent.CancellationException;

public class FacebookLoginFragment extends LifecycleFragment {

    private static final String TAG = FacebookLoginFragment.class.getSimpleName();

    /**
     * Created in onCreate from the application context. It supplies the result emitter, login,
     * signUp and activity-result handling used below.
     */
    private FacebookLoginProvider loginManager;
    private Context appContext;

    private View facebookButton;
    private ViewGroup waitingLayout;
    private TextView waitingText;

    /**
     * Stops onFacebookButtonClicked from starting a second login while one is running. It is
     * cleared on click and set again in onResume and when the fragment is unhidden.
     */
    private boolean clickEnabled = true;

    public FacebookLoginFragment() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application context is stored, so callbacks that run after the activity is gone
        // still have a context for AccountHelper and the sign-up intent.
        this.appContext = getActivity().getApplicationContext();
        this.loginManager = new FacebookLoginProvider(appContext);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // facebookButton is set by bindViews. A subclass must call bindViews in onCreateView
        // before this runs, or this line throws a NullPointerException.
        facebookButton.setVisibility(ApiManager.isNotChinaBuild() ? View.VISIBLE : View.GONE);
        facebookButton.setOnClickListener((v) -> onFacebookButtonClicked());
    }


    @Override
    public void onResume() {
        super.onResume();
        // Re-enables clicks on return to the screen, since the click handler left them disabled.
        setEnabledState(true);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            setEnabledState(true);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    protected void bindViews(View view) {
        facebookButton = view.findViewById(R.id.facebook_login_button);
        waitingLayout = (ViewGroup) view.findViewById(R.id.waiting_layout);
        waitingText = (TextView) view.findViewById(R.id.waiting_text_view);
    }

    private void onFacebookButtonClicked() {
        // Only the first click gets through. Later clicks are ignored until setEnabledState(true)
        // is called again.
        if (clickEnabled == true) {
            setEnabledState(false);
            setWaitingText(R.string.wait_please);
            waitingLayout.setVisibility(View.VISIBLE);
            LoginManager2.setLoginType(LoginType.FACEBOOK);
            // Subscribing comes before startLogin, so the result handler is in place before the
            // provider can report a result.
            startFacebookLogin();
            loginManager.startLogin(this);
        }
    }

    /* 페북 결과RX를 만드는 과정에 대해서  */
    private void startFacebookLogin() {
        loginManager.getLoginResultEmitter()
                .compose(RxTransformers.SingleTransformers.<Parcelable>takeUntil(awaitLifecycle(FragmentLifecycle.DESTROY)))
                .subscribe(result -> {
                    Logger.logDebug(TAG, "doFacebookLogin#onSuccess");
                    signInWithFacebook(result);
                }, t -> {
                    Logger.logDebug(TAG, "doFacebookLogin#onError: " + t.getLocalizedMessage());
                    // A CancellationException is treated as a quiet cancel: no toast is shown, but
                    // the waiting layout is still hidden like for any other error.
                    if ((t instanceof CancellationException) == false) {
                        ToastUtils.showToastRes(getActivity(), R.string.facebook_login_failed, 0);
                    }
                    hideWaitingLayout();
                });
    }

    /* 유저이름이랑 프로파일 얻기 */
    private void signInWithFacebook(Parcelable result) {
        // observeOn moves both callbacks to the main thread, where views and the host activity are
        // touched.
        loginManager.login(result, false)
                .observeOn(AppSchedulers.mainScheduler())
                .compose(RxTransformers.SingleTransformers.<LoginResponse>takeUntil(awaitLifecycle(FragmentLifecycle.DESTROY)))
                .subscribe(loginResponse -> {
                    Logger.logDebug(TAG, "signInWithFacebook#onSuccess");
                    AccountHelper.onLoggedIn(appContext);
                    ApiManager.updateLoginTime();
                    Analytics.logEvent(EventCategory.HOME, EventAction.LOGIN_METHOD, new SignMethodParameter(LoginType.FACEBOOK));

                    // The host activity must implement LoginFragmentListener, or the cast throws
                    // ClassCastException. On success the waiting layout is left visible while the
                    // host takes over.
                    if (getActivity() != null) {
                        LoginFragmentListener listener = (LoginFragmentListener) getActivity();
                        listener.onInitComplete();
                    }
                }, t -> {
                    if (getActivity() != null) {
                        Logger.logDebug(TAG, "signInWithFacebook#onError throwable = " + t);
                        // Only an unregistered user leads to sign-up. Any other error just hides
                        // the waiting layout and shows no message.
                        if (t != null && isUnregisteredUser(t)) {
                            Logger.logDebug(TAG, "is not registered user, so try to sign up");
                            // The original Facebook result is passed along so
                            // UserNameInputActivity can complete the sign-up with it.
                            signUpWithFacebook(loginManager, result);
                        }
                        hideWaitingLayout();
                    }
                });
    }

    /* 가입 */
    private void signUpWithFacebook(final LoginController loginController, Parcelable result) {
        // Captured once, so the loading dialog, the string lookup and the toast all use the same
        // activity. Nothing happens if the fragment is detached.
        final Activity activity = getActivity();
        if (activity != null) {
            loginController
                    .signUp(new SignUpInfo())
                    .compose(RxTransformers.SingleTransformers.<SignUpInfo>takeUntil(Dialogs.showLoading(activity,
                            activity.getString(R.string.loading), true)))
                    .subscribe(signUpInfo -> {
                        // signUp starts from an empty SignUpInfo. The info it returns is sent to
                        // UserNameInputActivity together with the login type and the Facebook
                        // result.
                        Intent intent = UserNameInputActivity.createIntent(appContext, loginController.getLoginType(), result, signUpInfo);
                        startActivity(intent);
                    }, t -> {
                        ToastUtils.showToastRes(activity, R.string.have_not_received_your_info, 1);
                    });
        }
    }

    private boolean isUnregisteredUser(Throwable t) {
        if (t instanceof BadCredentialsException) {
            BadCredentialsException exception = (BadCredentialsException) t;
            String reason = exception.getReason();
            // Only this exact reason counts. A BadCredentialsException with any other reason, or a
            // null reason, gives false.
            return "username_not_found".equals(reason);
        } else {
            return false;
        }
    }


    /* 이것은 액티비티의 결과를 다루는 함수입니다. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (isAdded()) {
            Logger.logDebug(TAG, "onActivityResult requestCode:" + requestCode + ", resultCode: " + resultCode + ", data:" + data);
            // A result for request code 1 with RESULT_OK restarts the click flow, still subject to
            // the clickEnabled guard. Every result, matching or not, is then forwarded to the
            // provider.
            if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
                onFacebookButtonClicked();
            }
            loginManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void hideWaitingLayout() {
        if (isAdded()) {
            if (waitingLayout != null) {
                waitingLayout.setVisibility(View.GONE);
            }
        }
    }

    protected void setWaitingText(int resId) {
        // Needs bindViews to have run first, since waitingText is null before that.
        waitingText.setText(resId);
    }

    protected void setEnabledState(boolean state) {
        if (this.clickEnabled != state) {
            this.clickEnabled = state;
        }
    }

}
