/*
 * Hosts the main screen: a swipeable pager of three fragment pages (message list, chat, history),
 * with status-bar styling, screen-on flags and push delivery tied to it. onCreate restores the
 * tab, makes sure the user is logged in, builds the fragments and subscribes to the chat
 * fragment's state to lock swiping and switch the status bar. It then registers for EventBus
 * events and either defers a deep link or shows login popups. EventBus handlers and
 * MainPageListener calls move between pages, mostly only while chat is idle. A static reference to
 * the live instance is set after the login check and cleared in onDestroy.
 */
package com.torsano;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import com.dramezo.api.service.InventoryService;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.security.ProviderInstaller;
import com.torsano.analytics.parameter.DailyGemBoxPopupContext;
import com.torsano.android.R;
import com.torsano.base.ActivityLifecycle;
import com.torsano.base.FragmentLifecycle;
import com.torsano.base.LifecycleActivity;
import com.torsano.billing.BillingHelper;
import com.torsano.billing.BillingManager;
import com.torsano.common.callback.AudioRouteManager;
import com.torsano.event.EventShow;
import com.torsano.event.LoggedOutEvent;
import com.torsano.event.StatusEvent;
import com.torsano.event.VisibilityEvent;
import com.torsano.gcm.GcmMessageHandler;
import com.torsano.login.LoginManager2;
import com.torsano.manager.StoreItemsRepository;
import com.torsano.model.UserProfileInfo;
import com.torsano.ui.DailyRewardDialog;
import com.torsano.ui.history.HistoryFragment;
import com.torsano.ui.main.MainPage;
import com.torsano.ui.main.MainPageListener;
import com.torsano.ui.main.PageVisibilityHolder;
import com.torsano.ui.message.MessageListFragment;
import com.torsano.util.DecorationHelper;
import com.torsano.util.DecorationProvider;
import com.torsano.util.EmergencyNotice;
import com.torsano.util.LocationHelper;
import com.torsano.util.Logger;
import com.torsano.util.Navigator;
import com.torsano.util.PageVisibility;
import com.torsano.util.ToastUtils;
import com.torsano.util.UpdateChecker;
import com.torsano.util.ValueHolder;
import com.torsano.util.database.RegionInappItemDatabase;
import com.torsano.widget.LoadingDialog;

import de.greenrobot.event.EventBus;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class MainActivity extends LifecycleActivity implements MainPageListener, DecorationProvider {
    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * activity 가 generate 된 이후 살아 있는 동안 reference 가 저장, consume 된다.
     */
    private static final AtomicReference<MainActivity> instance = new AtomicReference<MainActivity>();
    MainPagerAdapter pagerAdapter;
    private RightSwipeViewPager viewPager;
    private LoadingDialog loadingDialog;
    private ChatFragment chatFragment;
    private HistoryFragment defaultFragment;
    private MessageListFragment messageFragment;
    private SharedPreferences prefs;
    private BillingHelper billingManager;
    private DecorationHelper decorationHelper;
    /**
     * True between onStart and onStop; StatusEvent errors are only shown while it is true.
     */
    private boolean isStarted = false;
    /**
     * A deep-link handler stored by handleSchemeIntent and run at most once through
     * runPendingAction.
     */
    private Runnable pendingAction = null;
    /**
     * Stays false when onCreate returns early at the login check, so onDestroy only unregisters
     * what was registered.
     */
    private boolean isEventBusRegistered = false;

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The chat fragment gets the key first; the framework only sees it when the fragment
        // declines.
        return (chatFragment != null && chatFragment.onKeyUp(keyCode)) || super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.logDebug(TAG, "create MainActivity");
        // The framework gets null, so it restores nothing itself; saved API state and the tab are
        // read from savedInstanceState below.
        super.onCreate(null);

        final Intent intent0 = getIntent();
        // Defaults to 1, the chat fragment's slot in buildPages, unless saved state or the
        // launching intent names another tab.
        int tab = 1;
        if (savedInstanceState != null) {
            ApiManager.restoreState(savedInstanceState);
            tab = savedInstanceState.getInt("INTENT_KEY_TAB");
        } else if (intent0 != null && intent0.hasExtra("INTENT_KEY_TAB")) {
            tab = intent0.getIntExtra("INTENT_KEY_TAB", -1);
        }

        // When this returns true, onCreate stops here with no layout, fragments or EventBus
        // registration; the null checks in onResume and onDestroy cover that case.
        if (ApiManager.ensureLoggedIn(this, awaitLifecycle(ActivityLifecycle.DESTROY))) {
            return;
        }

        instance.set(this);

        Logger.logDebug(TAG, "Version: " + ApiManager.getAppVersionName());

        setContentView(R.layout.activity_main);

        viewPager = (RightSwipeViewPager) findViewById(R.id.viewpager);
        prefs = getSharedPreferences("PREFS_SETTING", Context.MODE_PRIVATE);
        decorationHelper = new DecorationHelper(viewPager);

        if (chatFragment == null) {
            chatFragment = new ChatFragment();
            Bundle args = new Bundle();
            chatFragment.setArguments(args);

            // Swiping is locked while chat is not idle; the chain waits for the fragment's view,
            // skips repeated idle values and ends when the activity is destroyed.
            chatFragment.awaitLifecycle(FragmentLifecycle.CREATE_VIEW)
                    .flatMap(ignored -> chatFragment.chatStateObservable())
                    .map(ChatState::getIdle)
                    .distinctUntilChanged()
                    .takeUntil(awaitLifecycle(ActivityLifecycle.DESTROY))
                    .subscribe(enabled -> viewPager.setDisable(!enabled));
        }

        if (messageFragment == null) {
            messageFragment = new MessageListFragment();
        }

        if (defaultFragment == null) {
            defaultFragment = new HistoryFragment();
        }

        decorationHelper.applyStatusBar(DecorationHelper.StatusBar.TRANSLUCENT);

        // Keeps the previous state so the handler can tell a move out of chat from any other
        // change.
        final ValueHolder<ChatState> stateHolder = new ValueHolder<ChatState>();
        chatFragment.awaitLifecycle(FragmentLifecycle.CREATE)
                .flatMap(ignored -> chatFragment.chatStateObservable())
                .distinctUntilChanged()
                .takeUntil(awaitLifecycle(ActivityLifecycle.DESTROY))
                .subscribe(state -> {
                    ChatState prev = stateHolder.getValue();
                    stateHolder.setValue(state);

                    // Entering chat hides the status bar; translucency comes back only on the step
                    // from in-chat to not, e.g. prev in chat and new state not in chat.
                    if (state.getInChat()) {
                        decorationHelper.applyStatusBar(DecorationHelper.StatusBar.GONE);
                    } else if (prev != null && prev.getInChat()) {
                        decorationHelper.applyStatusBar(DecorationHelper.StatusBar.TRANSLUCENT);
                    }
                });

        // List order fixes pager positions: 0 message list, 1 chat, 2 history.
        final List<PageVisibilityHolder> pages = buildPages();
        pagerAdapter = new MainPagerAdapter(this, getFragmentManager(), pages);

        viewPager.setAdapter(pagerAdapter);
        // With three pages, a limit of 3 keeps every page alive when it is off screen.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                Logger.logDebug(TAG, "onPageSelected: " + position);
                if (pagerAdapter != null && viewPager != null) {
                    setScreenKeepOn(position);

                    if (decorationHelper != null) {
                        // Light status-bar icons follow the selected page's tab-visible flag.
                        decorationHelper.setLightStatusBar(MainPage.findByCode(position).getTabVisible());
                    }

                    updateStatusBarColor(position);
                }
            }
        });

        EventBus.getDefault().register(this);
        isEventBusRegistered = true;

        // A deep link is stored for later, and login popups show only on a fresh start on tab 1
        // with no deep link.
        if (!handleSchemeIntent() && savedInstanceState == null && tab == 1) {
            LoginPopupController popupController = new LoginPopupController(this, chatFragment);
            popupController.showNextPopup();
        }

        new UpdateChecker(this).checkForUpdate();

        // Set after the page listener is attached, so the listener is in place before the tab
        // changes.
        viewPager.setCurrentItem(tab);
        PageVisibility.attachVisibility(viewPager, pages);

        loadingDialog = new LoadingDialog(this);

        billingManager = BillingManager.createHelper();

        StoreItemsRepository storeItemsRepository = StoreItemsRepository.getInstance(
                ApiManager.createApiProxy(InventoryService.class), RegionInappItemDatabase.getInstance());
        storeItemsRepository.refresh();

        initGmsTracking();
        subscribePush();
    }

    /**
     * Samsung devices use the almost_transparent color and others 0; on API 21–22 a page with
     * visible tabs gets black instead, while 23 and up always use that color and older versions
     * are untouched.
     */
    private void updateStatusBarColor(int tab) {
        Window window = getWindow();
        if (window != null) {
            int color = 0;
            if ("samsung".equalsIgnoreCase(Build.BRAND)) {
                color = getResources().getColor(R.color.almost_transparent);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                window.setStatusBarColor(MainPage.findByCode(tab).getTabVisible() ? Color.BLACK : color);
            }
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                window.setStatusBarColor(color);
            }
        }
    }

    /**
     * Each new login response replaces the previous subscription; an absent response or missing
     * channel yields nothing, and a new network client resubscribes to the same channel. Messages
     * are handled on an io thread until destroy, and the empty error handler drops errors, which
     * ends the stream.
     */
    private void subscribePush() {
        ApiManager.getLoginResponseObservable()
                .toFlowable(BackpressureStrategy.LATEST)
                .switchMap(lr -> {
                    if (lr.isPresent()) {
                        String channel = lr.get().getPushChannelName();
                        return channel == null
                                ? Flowable.empty()
                                : ApiManager.getNetworkClientObservable().toFlowable(BackpressureStrategy.LATEST).switchMap(c -> c.subscribe(channel, null));

                    } else {
                        return Flowable.empty();
                    }
                })
                .observeOn(Schedulers.io())
                .takeUntil(awaitLifecycle(ActivityLifecycle.DESTROY).toFlowable(BackpressureStrategy.DROP))
                .subscribe(m -> GcmMessageHandler.getInstance().handleMessage(m), e -> {
                });
    }

    /**
     * Pages 0 and 2 let the screen sleep; every other position keeps it on.
     */
    private void setScreenKeepOn(int position) {
        switch (position) {
            case 0:
            case 2:
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                break;
            default:
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                break;
        }
    }

    /**
     * The loading dialog shown here is dismissed in onResume once the user comes back from the gem
     * shop.
     */
    public void getStateHolder() {
        loadingDialog.show();
        Navigator.openGemShop(this);
    }

    @Override
    protected void onStart() {
        Logger.logDebug(TAG, "onStart()");

        super.onStart();

        isStarted = true;

        if (prefs == null) {
            prefs = getSharedPreferences("PREFS_SETTING", Context.MODE_PRIVATE);
        }

        // The flag is consumed once: the event is posted and the flag cleared so the next start
        // does not repeat it.
        if (prefs.getBoolean("PREF_REQUEST_SYNC_MESSAGE_AFTER_VIDEOCALL", false)) {
            // 새로 생성된 message room 을 sync 하기 위해서임.
            EventBus.getDefault().post(new VisibilityEvent(false));
            prefs.edit().putBoolean("PREF_REQUEST_SYNC_MESSAGE_AFTER_VIDEOCALL", false).apply();
        }
    }

    private boolean handleSchemeIntent() {
        if (SchemeServiceActivity.hasDeepLinkHost(getIntent())) {
            // getIntent is read when the action runs, not when it is stored.
            pendingAction = () -> SchemeServiceActivity.handleDeepLinkIntent(MainActivity.this, getIntent());
            return true;
        }

        return false;
    }

    public void runPendingAction() {
        if (pendingAction != null) {
            // Cleared after running so a second call does nothing.
            pendingAction.run();
            pendingAction = null;
        }
    }

    @Override
    protected void onResume() {
        Logger.logDebug(TAG, "onResume()");

        super.onResume();
        AppEventsLogger.activateApp(this);
        NoOpHooks.onStart(this.getApplicationContext());

        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

        if (viewPager != null) {
            // Reapplies the screen-on flag that onStop cleared.
            setScreenKeepOn(viewPager.getCurrentItem());
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Logger.logDebug(TAG, "onActivityResult : " + requestCode + " " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Request code 1 refreshes the location, and only on RESULT_OK.
                case 1:
                    LocationHelper.updateLocation();
                    break;
            }
        }
    }

    @Override
    protected void onPause() {
        Logger.logDebug(TAG, "onPause()");

        AppEventsLogger.deactivateApp(this);
        NoOpHooks.onStop(this.getApplicationContext());
        super.onPause();
    }

    /**
     * Delivered on the main thread by EventBus; components not listed here are ignored.
     */
    public void onEventMainThread(EventShow event) {
        switch (event.getComponent()) {
            case HISTORY:
                showHistory();
                break;
            case ITEMSHOP:
                getStateHolder();
                break;
            case ABOUT:
                Navigator.openAbout(this);
                break;
            case REVIEW:
                UserProfileInfo profile = LoginManager2.getUserProfileInfo2();
                // Uses an empty name when no profile is loaded.
                Navigator.showReviewDialog(this, profile == null ? "" : profile.getSimpleName(), true, 0, 0);
                break;
            case SHARE:
                Navigator.shareApp(this);
                break;


            case CHATLIST:
                showMessageRoomList();
                break;
            case MY_PROFILE:
                startActivity( Navigator.profileEditIntent(this,false) );
                break;
            case START_MATCH:
                setTabsVisible(true);
                break;
            case GENDER_POPUP:
            case DISCOVER:
                showChat();
                break;

            case NOTI_LIST:
                // Chat is refreshed first unless it is in INIT or STOP_BY_BUTTON.
                resetChatIfNeeded();
                startActivity(Navigator.profileEditIntent(this, true));
                break;
            case REWARD:
                resetChatIfNeeded();
                showChat();
                DailyRewardDialog.newInstance(DailyGemBoxPopupContext.PUSH).show(getFragmentManager(), "DailyRewardDialog");
                break;
        }
    }

    private void resetChatIfNeeded() {
        if (chatFragment != null) {
            ChatState state = chatFragment.getChatState();
            if (state != ChatState.INIT && state != ChatState.STOP_BY_BUTTON) {
                chatFragment.refresh();
            }
        }
    }

    private void showMessageRoomList() {
        // Page switches from events only happen while chat is idle, so an active chat is never
        // scrolled away.
        if (chatFragment != null && chatFragment.getChatState().getIdle()) {
            showPage(MainPage.MESSAGE_ROOM_LIST, true);
        }
    }

    public void showChat() {
        if (chatFragment != null && chatFragment.getChatState().getIdle()) {
            showPage(MainPage.CHAT, true);
        }
    }

    private void showHistory() {
        if (chatFragment != null && chatFragment.getChatState().getIdle()) {
            showPage(MainPage.HISTORY, true);
        }
    }

    @Override
    protected void onStop() {
        Logger.logDebug(TAG, "onStop()");
        isStarted = false;
        super.onStop();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onDestroy() {
        Logger.logDebug(TAG, "onDestroy()");

        // Only clears the static reference if it still points to this activity.
        instance.compareAndSet(this, null);

        if (isEventBusRegistered) {
            EventBus.getDefault().unregister(this);
        }

        if (billingManager != null) {
            billingManager.dispose();
        }
        billingManager = null;

        super.onDestroy();

        // Cleared after super.onDestroy; the page listener checks pagerAdapter and viewPager for
        // null before using them.
        chatFragment = null;
        pagerAdapter = null;
        viewPager = null;
        decorationHelper = null;
    }

    public void onEventMainThread(LoggedOutEvent event) {
        Logger.logVerbose(TAG, "onEventSignOut");
        ApiManager.clearLogin();
        startActivity(Navigator.loginIntent(this, true));
        finish();
    }

    public void onEventMainThread(StatusEvent event) {
        Logger.logVerbose(TAG, "onEventError");
        // Errors arriving while the activity is stopped are dropped rather than shown.
        if (isStarted) {
            EmergencyNotice.handleErrorCode(this, event.getErrorCode(), event.getDetail());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return (chatFragment != null && chatFragment.handleAction(keyCode)) || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed while the chat fragment's lifecycle is enabled; from any other page it
        // returns to chat, and only on the chat page does it clear login and restore audio before
        // leaving.
        if (chatFragment != null && chatFragment.isLifecycleEnabled()) {
            return;
        }

        if (viewPager.getCurrentItem() != MainPage.CHAT.getCode()) {
            showPage(MainPage.CHAT, true);
            return;
        }

        ToastUtils.cancelToast();

        if (!isFinishing()) {
            Logger.logDebug(TAG, "on back key pressed and set logged out");

            ApiManager.clearLogin();
            AudioRouteManager.restoreAudioState((AudioManager) getSystemService(Context.AUDIO_SERVICE));

            super.onBackPressed();
        }
    }

    @Override
    @SuppressLint("MissingSuperCall")
    protected void onSaveInstanceState(Bundle outState) {
        ApiManager.saveState(outState);
        outState.putInt("INTENT_KEY_TAB", viewPager.getCurrentItem());
    }

    private List<PageVisibilityHolder> buildPages() {
        List<PageVisibilityHolder> holders = new ArrayList<PageVisibilityHolder>();
        holders.add(messageFragment);
        holders.add(chatFragment);
        holders.add(defaultFragment);

        return holders;
    }

    /**
     * Null before a logged-in onCreate and after that instance is destroyed.
     */
    public static MainActivity getInstance() {
        return instance.get();
    }

    private void initGmsTracking() {
        // Installs the security provider in the background; both outcomes are ignored.
        ProviderInstaller.installIfNeededAsync(this,
                new ProviderInstaller.ProviderInstallListener() {

                    @Override
                    public void onProviderInstalled() {
                    }

                    @Override
                    public void onProviderInstallFailed(int requestCode, Intent data) {
                    }

                });
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return super.onContextItemSelected(item);
    }

    @Override
    public DecorationHelper getDecorationHelper() {
        return decorationHelper;
    }

    @Override
    public void showPage(MainPage tab, boolean smoothScroll) {
        viewPager.setCurrentItem(tab.getCode(), smoothScroll);
    }

    @Override
    public void setTabsVisible(boolean visible) {
        // The visible argument is not read; it always moves to page 1, and step -1 means loading
        // is shown, otherwise the onboarding index is set and chat goes back.
        viewPager.setCurrentItem(1, true);
        int step = ApiManager.getNextOnboardingStep();
        if (step == -1) {
            chatFragment.showLoading();
        } else {
            chatFragment.getMatchState().setCurrentIndex(step);
            chatFragment.goBack();
        }
    }

    @Override
    public void setLoading(boolean loading) {
        // Loading true enables swiping; loading false disables it.
        viewPager.setDisable(!loading);
    }
}
