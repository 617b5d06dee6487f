/*
 * Runs a random video-match session as a state machine whose current ChatState lives in the static
 * currentState and is mirrored into MatchViewModel by setChatState. A start goes restartMatching,
 * then onCameraError, then onPcStateChanged, which launches MatchRandomTask with a 15 s timeout; a
 * good response stores a MatchState, moves to FINDING and subscribes to the signaling channel,
 * whose messages reach onChannelMessage. A matchInfo message starts WAITING, and acceptance by
 * both sides plus ICE connection leads to CHAT through onMatchEstablished and showChatUi. Every
 * stop sets a STOP_* state and calls stopMatching, which ends in onStopComplete to restart or
 * return to INIT. Freeze timers keep reports pending until they end.
 */
package com.torsano;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dramezo.api.dto.FileInfo;
import com.dramezo.api.dto.InventoryItem;
import com.dramezo.api.dto.LoginResponse;
import com.dramezo.api.dto.MatchReportRequest;
import com.dramezo.api.dto.MatchResponse;
import com.dramezo.api.dto.RandomMatchContext;
import com.dramezo.api.dto.RandomMatchRequest;
import com.dramezo.api.dto.SignalingInfo;
import com.dramezo.api.dto.TextChatRequest;
import com.dramezo.api.dto.VideoCallInfo;
import com.dramezo.api.dto.CancelVideoCallRequest;
import com.dramezo.api.event.broker.FriendAccepted;
import com.dramezo.api.event.broker.FriendRequested;
import com.dramezo.api.event.broker.MatchAccepted;
import com.dramezo.api.event.broker.PeerProfile;
import com.dramezo.api.event.broker.PeerSpeechRecognized;
import com.dramezo.api.event.broker.TextChatReceived;
import com.dramezo.api.event.broker.FaceDetection;
import com.dramezo.api.event.broker.MatchInfoEvent;
import com.dramezo.api.exception.AbuseWarningException;
import com.dramezo.api.exception.AccountSuspendedException;
import com.dramezo.api.exception.DeviceBlockedException;
import com.dramezo.api.exception.PrivilegedActionException;
import com.dramezo.api.service.AccountObservables;
import com.dramezo.api.service.MatchObservables;
import com.dramezo.api.service.MessagingObservables;
import com.dramezo.api.service.MatchService;
import com.dramezo.api.service.ReportService;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.torsano.android.R;
import com.torsano.databinding.ChatLayoutBinding;
import com.torsano.analytics.Analytics;
import com.torsano.analytics.EventAction;
import com.torsano.analytics.EventCategory;
import com.torsano.analytics.parameter.MatchGenderParameter;
import com.torsano.analytics.parameter.MatchStop;
import com.torsano.analytics.parameter.ScreenName;
import com.torsano.analytics.parameter.UserGenderParameter;
import com.torsano.base.FragmentLifecycle;
import com.torsano.base.dialog.Dialogs;
import com.torsano.base.optional.Optional;
import com.torsano.base.rx.RxTransformers;
import com.torsano.base.thread.AppSchedulers;
import com.torsano.base.thread.MainThreadHandler;
import com.torsano.common.ApiRequests;
import com.torsano.login.LoginManager2;
import com.torsano.manager.DownloadableContentManager;
import com.torsano.manager.RequestRateLimiter;
import com.torsano.model.HistoryInfo;
import com.torsano.model.SuspensionInfo;
import com.torsano.model.UserProfileInfo;
import com.torsano.model.FriendEntry;
import com.torsano.repository.GemCountCache;
import com.torsano.repository.HistoryRepository;
import com.torsano.report.AutoReporter;
import com.torsano.report.NoOpReportHost;
import com.torsano.report.SafeMatchDetector;
import com.torsano.report.WebrtcAutoReporter;
import com.torsano.event.UserProfileEvent;
import com.torsano.event.VideoCallEvent;
import com.torsano.event.VideoCallCanceledEvent;
import com.torsano.event.LoggedOutEvent;
import com.torsano.event.MuteEvent;
import com.torsano.event.LanguageEvent;
import com.torsano.event.StatusEvent;
import com.torsano.gcm.GcmMessageHandler;
import com.torsano.ui.Gender;
import com.torsano.ui.match.FriendState;
import com.torsano.ui.match.MatchBaseFragment;
import com.torsano.ui.match.MatchChatFragment;
import com.torsano.ui.match.MatchScreen;
import com.torsano.ui.match.ChatMirrorFragment;
import com.torsano.ui.match.MatchState;
import com.torsano.ui.match.MatchViewModel;
import com.torsano.ui.match.OnboardingLoadingFragment;
import com.torsano.ui.match.OnboardingVideoFragment;
import com.torsano.ui.match.MatchWaitingFragment;
import com.torsano.ui.match.TextChatPresenter;
import com.torsano.ui.match.PeerFaceDetectionResult;
import com.torsano.ui.match.typing.MatchInfo;
import com.torsano.util.PageVisibility;
import com.torsano.util.NumberFormats;
import com.torsano.util.ErrorReporter;
import com.torsano.util.Navigator;
import com.torsano.util.JsonUtils;
import com.torsano.util.Logger;
import com.torsano.util.LatencyTracker;
import com.torsano.util.MatchMetricsTracker;
import com.torsano.util.VpnDetector;
import com.torsano.util.ToastUtils;
import com.torsano.util.jsonrpc.JsonUtil;
import com.torsano.video.WebrtcVideoView;
import com.torsano.widget.TextChatListView;
import com.torsano.widget.AppDialog;

import io.reactivex.BackpressureStrategy;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.webrtc.VideoRenderer;

public class ChatFragment extends BaseCallFragment implements MatchScreen {
  private static final String TAG = "CHFRG";
  /**
   * Length of the WAITING phase: it scales the progress bar and is the delay after which
   * startWaiting gives up through onReconnectTimeout.
   */
  private static final int MAX_WAIT_DELAY_MS = 10000;
  /**
   * Static, so it is shared by every instance of this fragment; setChatState is the writer that
   * also pushes the value into MatchViewModel.
   */
  public static ChatState currentState = ChatState.INIT;
  /**
   * Advanced modulo 10 by each match request in MatchRandomTask, so it cycles through 0 to 9.
   */
  private static int randomSeed = new Random().nextInt(10);
  protected SharedPreferences prefs;
  private final AtomicBoolean initialized = new AtomicBoolean(false);
  /**
   * Match id of the last history entry written, so recordMatchHistory adds at most one entry per
   * match.
   */
  private String lastRecordedMatchId = null;
  /**
   * Latest incoming video-call dialog, kept so a VideoCallCanceledEvent can cancel it while it is
   * showing.
   */
  private AppDialog dialog = null;
  /**
   * Match id taken from the most recent friendRequested message; showStopWhatever clears it when a
   * match ends.
   */
  private String peerMatchId = null;
  private MatchService matchService;
  private ScheduledFuture<?> matchTimeoutFuture = null;
  private ScheduledFuture<?> matchFreezeFuture = null;
  private ScheduledFuture<?> captureFreezeFuture = null;
  private ScheduledFuture<?> timerFuture = null;
  /**
   * While either this or captureFreezeState is FREEZE, showCaptureError returns false and
   * onReportSent parks its work in pendingReport.
   */
  private FreezeState matchFreezeState = FreezeState.UNFREEZE;
  private FreezeState captureFreezeState = FreezeState.UNFREEZE;
  /**
   * Random offset between -1000 and 999 ms, picked once per initialize and added to the default
   * swipe and ICE freeze durations.
   */
  private int timeoutJitterMs = 0;
  private boolean firstMatch = false;
  private RequestRateLimiter reportLimiter = new RequestRateLimiter();
  private ChatLayoutBinding binding;
  /**
   * Child fragment currently in state_fragment_container; only switchChildFragment assigns it, and
   * channel messages, chat text and volume keys are forwarded to it.
   */
  private MatchBaseFragment stateFragment = null;
  /**
   * Set true when a match request is built and false once chat starts; stopMatching uses getAndSet
   * so MatchFlowHelper.endMatch runs at most once per request.
   */
  private AtomicBoolean matchInProgress;
  private LatencyTracker matchMetrics;
  private MatchMetricsTracker connectionStats;
  /**
   * Reset for each match request and set once a matchInfo message arrives; stopMatching passes it
   * to MatchFlowHelper.endMatch.
   */
  private boolean matchInfoReceived;
  /**
   * Counts reconnects granted by isReconnectAllowed during one match; showStopWhatever reports it
   * and resets it to zero.
   */
  private int reconnectCount = 0;
  private AutoReporter safeMatchPolicy;
  /**
   * Non-null only while a broker subscription is alive; the subscription's doFinally clears it.
   */
  private SignalingInfo signalingInfo = null;
  /**
   * Report completion deferred while a freeze is active; unfreeze runs it once both freezes are
   * clear and then drops it.
   */
  private Runnable pendingReport;
  /**
   * Guards showWaitingUi so the WAITING freeze starts only once per matchInfo message.
   */
  private boolean waitingUiShown;
  /**
   * Runnable posted with the peer's display delay; showStopWhatever removes it from the view so it
   * cannot fire after the match ends.
   */
  private Runnable delayedWaitingUi;

  /**
   * Needs prefs and loginResponse already set, so onActivityCreated calls it only after loading
   * the shared preferences.
   */
  private void initialize() {
    initialized.set(false);
    matchService = ApiManager.createApiProxy(MatchService.class);
    timeoutJitterMs = randomTimeoutJitter();
    final String userId;
    boolean isDifferent = false;
    // The user counts as different when a non-empty user id does not equal the stored USERID; with
    // nothing stored yet, equals(null) is false, so a first login also counts as a change and
    // resets the per-user preferences.
    if (loginResponse != null && !TextUtils.isEmpty(userId = loginResponse.getUserId())) {
      Logger.logDebug(TAG, "userId: " + userId);
      isDifferent = !userId.equals(prefs.getString("USERID", null));
      prefs.edit()
        .putString("USERID", userId)
        .apply();
    }
    initPreferences(isDifferent);
    connectionStats = new MatchMetricsTracker(appContext);
    setChatState(ChatState.INIT);
    matchInProgress = new AtomicBoolean(false);
    matchMetrics = new LatencyTracker();
    // Only the exact string "1" for the blockScreenshot option marks the video view secure; any
    // other value leaves it as it is.
    if (loginResponse != null && "1".equals(loginResponse.getFeatureOption("blockScreenshot"))) {
      videoView.setSecure(true);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Data binding owns the layout; binding is set to null in onDestroyView, so later callers
    // check it before rebinding.
    binding = ChatLayoutBinding.inflate(inflater, container, false);
    return binding.rootLayout;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    bindViews(view);
  }

  /**
   * Tracks the gem cost of the gender filter: the first run only stores it, while a change from
   * the stored price resets the filter to BOTH and clears the description flag. Example: stored 5
   * and current 7 stores 7 and writes PREF_GENDER as BOTH.
   */
  private void updateGenderPrice() {
    if (ApiManager.getLoginResponse() != null) {
      final int genderPrice = ApiManager.getGemCost("MOJO_UP");
      final int prevPrice = prefs.getInt("KEY_LAST_GENDER_PRICE", -1);
      if (prevPrice == -1) {
        prefs.edit().putInt("KEY_LAST_GENDER_PRICE", genderPrice).apply();
      } else if (prevPrice != genderPrice) {
        // gender price changed
        prefs.edit().putInt("KEY_LAST_GENDER_PRICE", genderPrice).apply();
        prefs.edit().putBoolean("PREF_IS_SHOW_GENDER_DESC", false).apply();
        prefs.edit().putString("PREF_GENDER", "BOTH").apply();
      }
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Order matters: prefs must exist before initialize and updateGenderPrice read it, and
    // safeMatchPolicy must be created before MatchRandomTask queries it for blur offsets.
    prefs = getActivity().getSharedPreferences("PREFS_SETTING", Context.MODE_PRIVATE);
    final MatchViewModel controller = getMatchState();
    binding.setState(controller);
    initialize();
    updateGenderPrice();
    createSafeMatchPolicy();
    observeVisibility();
    observeScreenState();
    observeSwipeState(controller);
  }

  private void observeSwipeState(final MatchViewModel state) {
    // Swapping the local and remote views is allowed only while neither side is blind; any change
    // to either flag recomputes it.
    Observable.combineLatest(
      state.observePeerBlind(),
      state.observeMeBlind(),
      (peerBlind, meBlind) -> !peerBlind && !meBlind
    ).takeUntil(awaitLifecycle(FragmentLifecycle.DESTROY_VIEW))
      .subscribe((Consumer<Boolean>) enabled -> {
        binding.videoView.setSwapEnabled(enabled);
      });
  }

  private void observeScreenState() {
    final Observable<ChatState> chatState = chatStateObservable();
    final Observable destroyView = awaitLifecycle(FragmentLifecycle.DESTROY_VIEW);
    // Screen names are logged only while the fragment is resumed and the page is fully visible;
    // other combinations give an empty Optional, and distinctUntilChanged logs each screen once
    // per change.
    Observable.combineLatest(
      observeLifecycle(),
      getPageVisibilityStream(),
      chatState,
      (lifecycle, visibility, chatState1) -> {
        if (FragmentLifecycle.RESUME.intersects(lifecycle) && visibility == PageVisibility.VISIBLE_COMPLETELY) {
          if (chatState1.getIdle()) {
            return Optional.of(ScreenName.HOME);
          } else if (chatState1 == ChatState.FINDING) {
            return Optional.of(ScreenName.MATCH_FINDING);
          } else if (chatState1 == ChatState.WAITING) {
            return Optional.of(ScreenName.MATCH_CONNECTING);
          } else if (chatState1 == ChatState.CHAT) {
            return Optional.of(ScreenName.MATCHING);
          }
        }
        return Optional.<ScreenName>empty();
      }
    ).distinctUntilChanged()
      .compose(RxTransformers.ObservableTransformers.<ScreenName>transformer())
      .observeOn(AppSchedulers.mainScheduler())
      .takeUntil(destroyView)
      .subscribe(
        (Consumer<ScreenName>) Analytics::logScreen,
        (Consumer<Throwable>) t -> {
        }
      );
  }

  private void createSafeMatchPolicy() {
    if (isSafeMatchEnabled()) {
      // Both the detector and the reporter stop with the DESTROY lifecycle; the no-op branch keeps
      // safeMatchPolicy non-null, so later calls never check it.
      safeMatchPolicy = new WebrtcAutoReporter(
        new SafeMatchDetector(
          DownloadableContentManager.getInstance(),
          awaitLifecycle(FragmentLifecycle.DESTROY)
        ),
        videoView, awaitLifecycle(FragmentLifecycle.DESTROY)
      );
    } else {
      safeMatchPolicy = new NoOpReportHost();
    }
  }

  private boolean isSafeMatchEnabled() {
    final LoginResponse response = ApiManager.getLoginResponse();
    // The option must be present and equal to Boolean.TRUE; a value of another type, such as the
    // string "true", leaves safe match off.
    return response != null
      && response.hasFeatureOption("enableSafeMatch")
      && Boolean.TRUE.equals(response.getFeatureOption("enableSafeMatch"));
  }

  @Override
  public void onResume() {
    Logger.logDebug(TAG, "onResume()");
    super.onResume();
    ((MainActivity) getActivity()).runPendingAction();
  }

  @Override
  protected boolean isStopChatNeededOnStop() {
    return true;
  }

  @Override
  public void onStop() {
    Logger.logDebug(TAG, "onStop()");
    super.onStop();
  }

  @Override
  public void onDestroyView() {
    Logger.logDebug(TAG, "onDestroyView()");
    // The child fragment is removed first, while the activity is still attached, then the state
    // returns to INIT and timers stop before binding is released.
    switchChildFragment(null);
    super.onDestroyView();
    setChatState(ChatState.INIT);
    onStopCleanup();
    binding = null;
  }

  @Override
  protected void onPrepare() {
    super.onPrepare();
    switchChildFragment(ChatMirrorFragment.class);
  }

  private MatchState getMatchController() {
    return getState(MatchViewModel.class).getMatchInstance();
  }

  /**
   * Called when WAITING lasts the full MAX_WAIT_DELAY_MS; the match is stopped as a skip, which
   * onStopComplete treats like a swipe.
   */
  public void onReconnectTimeout() {
    setChatState(ChatState.STOP_BY_SKIP);
    stopMatching();
  }

  @Override
  protected ChatState getChatState() {
    return ChatFragment.currentState;
  }

  @Override
  protected ReportItem[] getReportItems() {
    // Each item's first argument is the report code that createCaptureUploader sends with the
    // captured frame.
    return new ReportItem[]{
      new ReportItem(
        "VERBAL_ABUSE",
        getString(R.string.abuse_1_title),
        getString(R.string.abuse_1_desc),
        R.drawable.report_verbal
      ),
      new ReportItem(
        "VISUAL_ABUSE",
        getString(R.string.abuse_2_title),
        getString(R.string.abuse_2_desc),
        R.drawable.report_nudify
      )
    };
  }

  @Override
  protected String getMatchId() {
    // Null when there is no match instance or no matchInfo has been received for it yet.
    return showCameraWarning();
  }

  @Override
  protected void sendChatMessage(String message, String original, String translated) {
    // The local echo is added to the chat list whatever the state, while the request goes out only
    // in CHAT with a known match id.
    if (stateFragment != null) {
      final TextChatPresenter stateHolder = stateFragment.getStateHolder();
      if (stateHolder != null) {
        stateHolder.addItem(new TextChatListView.ChatMessage(message, 1));
      }
    }

    if (showCameraWarning() != null) {
      if (currentState == ChatState.CHAT) {
        Logger.logDebug(TAG, "send textChatMessage : " + message);
        MatchObservables.sendTextChat(new TextChatRequest(showCameraWarning(), message, true, original, translated))
          .subscribe(
            __ -> {
            },
            throwable -> {
              // A failed send is only logged; the echoed message stays in the list.
              Logger.logDebugWithThrowable(TAG, "send textChat failed", throwable);
            }
          );
      }
    }
  }

  @Override
  public boolean isLifecycleEnabled() {
    // Runs when the child fragment does not handle the call itself. In CHAT it asks for
    // confirmation and stops via refresh on OK; the dialog closes on its own once the state leaves
    // CHAT. Other active states stop at once, and only idle states reset the UI and defer to
    // super.
    if (stateFragment == null || !stateFragment.isLifecycleEnabled()) {
      final ChatState chatState = getChatState();
      final Activity activity = getActivity();
      if (chatState == ChatState.CHAT && activity != null) {
        final String message = activity.getString(R.string.dialog_message_confirm_exit_chat);
        final Observable<ChatState> pusher = chatStateObservable()
          .filter((io.reactivex.functions.Predicate<ChatState>) state -> state != ChatState.CHAT);
        Dialogs.showAlert(activity, null, message)
          .compose(RxTransformers.CompletableTransformers.takeUntil(pusher))
          .subscribe(
            this::refresh,
            throwable -> {
            }
          );
      } else if (!chatState.getIdle()) {
        refresh();
      } else {
        onResetUi();
        return super.isLifecycleEnabled();
      }
    }
    return true;
  }

  /**
   * On a user change the gender filter, first-match flag and text-chat tip counter are reset
   * before the selected gender is loaded into the view model.
   */
  private void initPreferences(boolean userChanged) {
    Logger.logVerbose(TAG, "initPreference()");
    if (userChanged) {
      prefs.edit()
        .putString("PREF_GENDER", null)
        .putBoolean("PREF_IS_FIRST_MATCH", true)
        .putInt("PREF_TIMES_TEXT_CHAT_DESCRIPTION_APPEARS", 0)
        .apply();
    }
    // A null stored value goes through Gender.fromOptionValue like any other.
    getMatchState().setSelectedGender(Gender.fromOptionValue(prefs.getString("PREF_GENDER", null)));
    firstMatch = prefs.getBoolean("KEY_IS_FIRST_MATCH", true);
  }

  public void onEventMainThread(VideoCallCanceledEvent event) {
    // The cancel toast appears only when an incoming call dialog is actually showing.
    if (dialog != null && dialog.isShowing()) {
      dialog.cancel();
      if (getActivity() != null) {
        ToastUtils.showToastRes(appContext, R.string.videocall_cancel, Toast.LENGTH_SHORT);
      }
    }
  }

  public void onEventMainThread(VideoCallEvent event) {
    showVideoCallDialog(event.getSessionId(), event.getVideoCallInfo());
  }

  private void showVideoCallDialog(final String sessionId, final VideoCallInfo info) {
    Logger.logDebug(TAG, "showEventVideoCall");
    final Activity activity = getActivity();
    if (activity != null) {
      final AppDialog.Builder builder = new AppDialog.Builder(activity);
      // Without call info no dialog is built, because the message needs the caller's name.
      if (info != null) {
        builder.setMessage(NumberFormats.applyDirectionMark(getString(R.string.alert_videocall_message, info.getFriendInfo().getSimpleName())))
          .setTitle(R.string.video_call)
          .setCancelable(true);
      } else {
        return;
      }
      // Accepting first stops any running match through refresh, then starts the call one second
      // later through the view; if the view is already gone, the call is not started.
      builder.setPositiveButton(R.string.ok, (dialog, which) -> {
        refresh();
        if (getView() != null) {
          getView().postDelayed(() -> GcmMessageHandler.startVideoChat(appContext, sessionId, info), 1000);
        }
      });
      builder.setNegativeButton(R.string.videocall_decline, (dialog, which) -> {
        // Declining sends a cancel with the session id and message sequence number; the outcome is
        // ignored.
        MessagingObservables.cancelVideoCall(new CancelVideoCallRequest(sessionId, info.getMessageSeqNo()))
          .subscribe(() -> {
          }, throwable -> {
          });
        dialog.cancel();
      });
      dialog = builder.create();
      dialog.show();
    }
  }

  @Override
  public void showLoading() {
    Logger.logVerbose(TAG, "onswipe " + currentState);
    // Acts as the swipe gesture: idle and onboarding states start matching, while CHAT and WAITING
    // stop by swipe and show the finding UI aimed at the current peer. START, FINDING and stop
    // states are ignored.
    if (currentState == ChatState.INIT ||
      currentState == ChatState.ONBOARDING_LOADING ||
      currentState == ChatState.ONBOARDING_PLAYING) {
      showFindingUi(false);
      restartMatching();
    } else if (currentState == ChatState.CHAT || currentState == ChatState.WAITING) {
      showFindingUi(true);
      setChatState(ChatState.STOP_BY_SWIPE);
      stopMatching();
    }
  }

  /**
   * Called after a successful match response. START becomes FINDING, with a system stop after
   * getMatchTimeoutSeconds seconds unless the state leaves FINDING first. A repeated call in
   * FINDING, or one after a system stop, does nothing.
   */
  public void initCapturer() {
    Logger.logVerbose(TAG, "onEventFinding " + currentState);
    if (currentState == ChatState.START) {
      setChatState(ChatState.FINDING);
      final MatchViewModel viewModel = getState(MatchViewModel.class);
      viewModel.setPeerProfile(null);
      // The system-stop timer is cut off as soon as the state leaves FINDING, so only a search
      // that finds nobody in time is stopped.
      Observable.timer(getMatchTimeoutSeconds(), TimeUnit.SECONDS, AppSchedulers.mainScheduler())
        .takeUntil(
          viewModel.getStateObservable()
            .filter((io.reactivex.functions.Predicate<ChatState>) state -> state != ChatState.FINDING)
        )
        .subscribe((Consumer<Long>) aLong -> {
          Analytics.logEvent(EventCategory.MATCHING, EventAction.MATCH_STOP, MatchStop.BY_SYSTEM);
          setChatState(ChatState.STOP_BY_SYSTEM);
          stopMatching();
        });
      connectionStats.markFindingStart();
    } else if (currentState != ChatState.FINDING && currentState != ChatState.STOP_BY_SYSTEM) {
      if (currentState != ChatState.STOP_BY_BUTTON && currentState != ChatState.INIT) {
        ErrorReporter.report(new IllegalStateException("이상한 illegal stop state: START != " + currentState));
      }
      refresh();
    }
  }

  private int getMatchTimeoutSeconds() {
    // The server may set the search timeout per response; without it the default is 18 seconds.
    if (getMatchResponse() != null && getMatchResponse().getMatchTimeoutSeconds() != null) {
      return getMatchResponse().getMatchTimeoutSeconds();
    }
    return 18;
  }

  private void startWaiting() {
    final MatchViewModel controller = getState(MatchViewModel.class);
    final MatchState matchInstance = controller.getMatchInstance();
    // Without a match instance the state stays where it is and nothing is scheduled.
    if (matchInstance != null) {
      setChatState(ChatState.WAITING);
      connectionStats.reportFindingTiming();
      connectionStats.markConnectingStart();
      final long start = SystemClock.uptimeMillis();
      controller.setWaitingProgress(0f);
      final Observable<ChatState> upToWaiting = chatStateObservable()
        .filter((io.reactivex.functions.Predicate<ChatState>) state -> state != ChatState.WAITING);
      final Observable<Long> waitClock = Observable.timer((long) MAX_WAIT_DELAY_MS, TimeUnit.MILLISECONDS, AppSchedulers.mainScheduler());
      final Observable<Boolean> ice = matchInstance.getAcceptedByMeStream().filter((io.reactivex.functions.Predicate<Boolean>) accepted -> accepted);
      Observable.interval(16L, TimeUnit.MILLISECONDS, AppSchedulers.mainScheduler())
        .takeUntil(Observable.ambArray(new io.reactivex.ObservableSource[]{upToWaiting, waitClock, ice}))
        .subscribe((Consumer<Long>) aLong -> {
          final long elapsed = SystemClock.uptimeMillis() - start;
          controller.setWaitingProgress(elapsed / (float) MAX_WAIT_DELAY_MS);
        });
      waitClock.takeUntil(Observable.ambArray(new io.reactivex.ObservableSource[]{upToWaiting, ice})).subscribe((Consumer<Long>) aLong -> {
        onReconnectTimeout();
      });
      io.reactivex.Completable.mergeArray(
        ice.take(1L).ignoreElements(),
        matchInstance.getAcceptedByPeerStream()
          .filter((io.reactivex.functions.Predicate<Boolean>) accepted -> accepted)
          .take(1L).ignoreElements(),
        matchInstance.getIceConnectedStream()
          .filter((io.reactivex.functions.Predicate<Boolean>) connected -> connected)
          .take(1L).ignoreElements()
      ).observeOn(AppSchedulers.mainScheduler())
        .compose(RxTransformers.CompletableTransformers.takeUntil(upToWaiting))
        .subscribe(() -> onMatchEstablished(matchInstance), t -> {
        });
    }
  }

  private void onMatchEstablished(MatchState matchInstance) {
    setChatState(ChatState.CHAT);
    final Observable<ChatState> upToChat = chatStateObservable()
      .filter((io.reactivex.functions.Predicate<ChatState>) state -> state != ChatState.CHAT);
    // Only the first remote frame counts, and only while still in CHAT.
    videoView.getFrameInfo()
      .takeUntil(upToChat)
      .take(1L)
      .subscribe((Consumer<VideoRenderer.I420Frame>) frame -> {
        if (connectionStats != null) {
          connectionStats.markRetried();
        }
      });
    if (videoSink != null) {
      // debounce passes a detected face at once but holds a loss for 500 ms, so a loss shorter
      // than that is never sent; each result updates the local flag and is sent to the peer.
      videoSink.getTrackingStream()
        .map(Optional::isPresent)
        .distinctUntilChanged()
        .debounce((io.reactivex.functions.Function<Boolean, org.reactivestreams.Publisher<Long>>) detected -> detected
          ? io.reactivex.Flowable.<Long>empty()
          : io.reactivex.Flowable.timer(500L, TimeUnit.MILLISECONDS, AppSchedulers.mainScheduler())
        )
        .observeOn(AppSchedulers.mainScheduler())
        .takeUntil(upToChat.toFlowable(BackpressureStrategy.DROP))
        .subscribe(faceDetected -> {
          matchInstance.setMyFaceDetected(faceDetected);
          sendMessage(new FaceDetection(faceDetected ? "FACE_DETECTED" : "FACE_NOT_DETECTED"));
        }, t -> {
        });
    }
    showChatUi();
  }

  @Override
  public void resetRemoteVideo() {
    super.resetRemoteVideo();
    videoView.setRemoteVideoBgClear();
  }

  @Override
  protected void onIceFailed() {
    // In WAITING this marks the match end and sets the ICE-connected flag, which is one of the
    // three conditions startWaiting waits for.
    Logger.logVerbose(TAG, "onEventIceConnected " + currentState);
    if (currentState == ChatState.WAITING) {
      if (connectionStats != null) {
        connectionStats.markMatchEnd();
        Logger.logVerbose(TAG, "ice connection time: " + connectionStats.getMatchDuration() + " ms");
      }
      final MatchState controller = getMatchController();
      if (controller != null) {
        controller.setIceConnected(true);
      }
    } else if (currentState != ChatState.INIT && currentState != ChatState.STOP_BY_BUTTON) {
      // After a system stop the call finishes the stop; other states outside INIT and
      // STOP_BY_BUTTON are reported.
      if (currentState == ChatState.STOP_BY_SYSTEM) {
        stopMatching();
      } else {
        ErrorReporter.report(new IllegalStateException("이상한 illegal stop state: WAITING!= " + currentState));
      }
    }
  }

  @Override
  public void onDisconnected() {
    Logger.logVerbose(TAG, "onEventDisconnected " + currentState);
  }

  @Override
  public void onLocalVideoReady() {
    // Local full-screen preview is forced only in idle states, so a running match keeps its
    // layout.
    if (currentState == ChatState.INIT || currentState == ChatState.STOP_BY_BUTTON) {
      videoView.setMode(WebrtcVideoView.Mode.LOCAL_FULL_ONLY);
    }
  }

  private synchronized void onStopComplete() {
    Logger.logDebug(TAG, "on Stop Complete: " + currentState);
    mediaState = 0;
    // A button stop stays idle with the mirror UI, peer and system stops restart, and swipe,
    // report and skip stops either show a pending onboarding step or restart.
    switch (currentState) {
      case STOP_BY_BUTTON:
        showStopWhatever(false, currentState);
        showStopUi();
        setChatState(ChatState.INIT);
        break;
      case STOP_BY_PEER:
        showStopWhatever(true, currentState);
        restartAfterStop(currentState);
        break;
      case STOP_BY_SYSTEM:
        showStopWhatever(true, currentState);
        restartAfterStop(currentState);
        break;
      case STOP_BY_SWIPE:
      case STOP_BY_REPORT:
      case STOP_BY_SKIP:
        showStopWhatever(true, currentState);
        final int index = ApiManager.getNextOnboardingStep();
        // -1 means no onboarding step is pending.
        if (index != -1) {
          getMatchState().setCurrentIndex(index);
          goBack();
        } else {
          restartAfterStop(currentState);
        }
        break;
      default:
        break;
    }
  }

  private void restartAfterStop(final ChatState expectedState) {
    final MatchViewModel controller = getMatchState();
    // With an assess target, restart waits 1.5 s and is dropped if the state changes in the
    // meantime; without one it restarts at once.
    if (controller.getAssessTarget() != null) {
      io.reactivex.Completable.timer(1500L, TimeUnit.MILLISECONDS, AppSchedulers.mainScheduler())
        .compose(RxTransformers.CompletableTransformers.takeUntil(
          controller.getStateObservable()
            .filter((io.reactivex.functions.Predicate<ChatState>) state -> state != expectedState)
        ))
        .subscribe(this::restartMatching);
    } else {
      restartMatching();
    }
  }

  @Override
  public void recordMatchHistory() {
    final MatchViewModel viewModel = getState(MatchViewModel.class);
    final PeerProfile peerProfile = viewModel.getPeerProfile();
    // Writes history only for a match id not yet recorded.
    if (lastRecordedMatchId == null || !lastRecordedMatchId.equals(showCameraWarning())) {
      historyCheck(viewModel, peerProfile);
    }
  }

  private void historyCheck(MatchViewModel viewModel, PeerProfile peerProfile) {
    // With no peer profile nothing is written and lastRecordedMatchId keeps its old value, so a
    // later call for the same match can still record it.
    if (peerProfile == null) {
      return;
    }
    lastRecordedMatchId = showCameraWarning();
    final long epochSeconds = System.currentTimeMillis() / 1000;
    // The id is the current epoch second reduced modulo Integer.MAX_VALUE so it fits an int; two
    // entries written in the same second get the same id.
    final int historyId = (int) (epochSeconds % Integer.MAX_VALUE);
    HistoryRepository.addHistoryItem(new HistoryInfo(
      historyId,
      showCameraWarning(),
      null,
      peerProfile.getSimpleName(),
      peerProfile.getAge(),
      peerProfile.getGoodCount() != null ? peerProfile.getGoodCount() : 0L,
      peerProfile.getLocation(),
      epochSeconds + "",
      null, null, null,
      peerProfile.isRequestFriendAllowed(),
      peerProfile.getThumbnailImageUrl(),
      peerProfile.getProfileImageUrl(),
      peerProfile.getGender()
    ));
    // The retry count counts history entries; onReportSent subtracts one when it removes an entry.
    viewModel.setRetryCount(viewModel.getRetryCount() + 1);
  }

  public void onEventMainThread(LanguageEvent event) {
    Logger.logVerbose(TAG, "onEventErrorAuthentication, reason = " + event.getLanguageCode());
    // Sampled at 1_000 so only part of these events reach the error reporter.
    ErrorReporter.reportSampled("Authentication exception", 1_000);
    ApiManager.clearLogin();
    final Activity activity = getActivity();
    if (activity != null) {
      startActivity(Navigator.loginIntent(activity, false));
      activity.finish();
    }
  }

  public void onEventMainThread(MuteEvent event) {
    logoutAndExit(event.muted);
  }

  public void onChannelMessage(String msg) {
    // The plain string BYE is checked before JSON parsing and before the activity check, so a peer
    // hang-up is handled even without an activity.
    if ("BYE".equals(msg)) {
      onCallEnd();
      return;
    }
    final Activity activity = getActivity();
    if (activity == null) {
      return;
    }
    Logger.logDebug(TAG, "onChannelMessage: " + msg + " state:" + currentState);
    // Messages arriving after a button stop or in INIT are dropped.
    if (currentState == ChatState.STOP_BY_BUTTON || currentState == ChatState.INIT) {
      return;
    }
    final ObjectMapper objectMapper = JsonUtil.getMapper();
    final JsonNode jsonNode;
    try {
      jsonNode = objectMapper.readTree(msg);
      final String messageType = JsonUtils.getRequiredString(jsonNode, "type");
      switch (messageType) {
        // ICE candidates and session descriptions go straight to pcManager and are dropped when it
        // does not exist.
        case "candidate":
          if (pcManager == null) {
            Logger.logDebug(TAG, "pcManager가 null이여서 candidate를 무시합니다.");
            return;
          }
          pcManager.onRemoteCandidate(jsonNode);
          return;
        case "offer":
        case "answer":
          if (pcManager == null) {
            Logger.logDebug(TAG, "pcManager가 null이여서 offer/answer를 무시합니다.");
            return;
          }
          pcManager.onRemoteSdp(jsonNode);
          return;
        case "matchInfo":
          try {
            final MatchState controller = getState(MatchViewModel.class).getMatchInstance();
            if (controller == null) {
              return;
            }
            final MatchInfoEvent event = JsonUtil.fromJson(msg, MatchInfoEvent.class);
            if (event == null) {
              return;
            }
            // WAITING must be set first; the peer's MatchInfoEvent, profile and waiting UI follow,
            // and the peer connection is started last.
            startWaiting();
            controller.setPeerBroker(event);
            final PeerProfile peerProfile = event.getPeerProfile();
            setPeerProfile(peerProfile);
            matchInfoReceived = true;
            Integer videoBandwidth = peerProfile.getMaxVideoBandwidthKbps();
            waitingUiShown = false;
            delayedWaitingUi = null;
            // A display delay postpones the waiting UI and its swipe freeze; without a view the
            // runnable is never posted.
            if (peerProfile.getDisplayDelayMs() != null) {
              Logger.logDebug(TAG, "show Delayed waiting UI :" + peerProfile.getDisplayDelayMs());
              delayedWaitingUi = this::showWaitingUi;
              if (getView() != null) {
                getView().postDelayed(delayedWaitingUi, peerProfile.getDisplayDelayMs());
              } else {
                Logger.logWarning(TAG, "getView() returned null in onChannelMessage");
              }
            } else {
              showWaitingUi();
            }
            Logger.logInfo(TAG, "pcManager start with initiator=" + event.isInitiator());
            final MatchResponse response = controller.getMatchResponse();
            if (connectionStats != null) {
              // Ties the stats to this match id and role, and to the server's choice of whether to
              // report metrics.
              connectionStats.setPeer(event.getMatchId(), event.isInitiator(), response.getShouldReportMatchMetrics());
            }
            if (pcManager != null) {
              final boolean disableRedUlpfec = Boolean.TRUE.equals(event.getDisableRedUlpfec());
              // The initiator flag from the server decides which side starts the connection; the
              // bandwidth cap may be null.
              pcManager.startConnection(event.isInitiator(), videoBandwidth, disableRedUlpfec);
            }
            return;
          } catch (IOException e) {
            e.printStackTrace();
            return;
          }
        case "friendRequested":
          Logger.logDebug(TAG, "Friend requested");
          try {
            // Shown only in CHAT and only when the request names the current match; peerMatchId is
            // stored even for another match.
            if (currentState == ChatState.CHAT) {
              final FriendRequested event = JsonUtil.fromJson(msg, FriendRequested.class);
              if (event != null) {
                peerMatchId = event.getMatchId();
                final String matchId = showCameraWarning();
                if (matchId != null && matchId.equals(peerMatchId)) {
                  final String toastText = NumberFormats.applyDirectionMark(getString(R.string.friend_request, event.getSimpleName()));
                  Logger.logDebug(TAG, "Friend requested toast" + toastText);
                  if (isAdded()) {
                    ToastUtils.showToast(appContext, toastText, Toast.LENGTH_LONG);
                  }
                  final MatchState matchController = getMatchController();
                  if (matchController != null) {
                    matchController.setFriendState(FriendState.FRIEND_REQUEST_RECEIVED);
                  }
                }
              }
            }
          } catch (IOException e) {
            e.printStackTrace();
          }
          return;
        case "friendAccepted":
          Logger.logDebug(TAG, "Friend accept");
          try {
            // No state check here: the toast and FRIEND state apply whenever the message arrives,
            // and the profile event is posted only when a peer profile is known.
            final FriendAccepted event = JsonUtil.fromJson(msg, FriendAccepted.class);
            if (event != null) {
              ToastUtils.showToast(activity,
                NumberFormats.applyDirectionMark(getString(R.string.friend_accept_confirm, event.getSimpleName())),
                Toast.LENGTH_LONG);
              final MatchViewModel viewModel = getState(MatchViewModel.class);
              final PeerProfile peerProfile = viewModel.getPeerProfile();
              if (peerProfile != null) {
                final FriendEntry friendEntry = new FriendEntry(
                  event.getFriendId(), "ACCEPTED", event.getSimpleName(), null,
                  peerProfile.getGender(), peerProfile.getAge(),
                  peerProfile.getGoodCount() != null ? peerProfile.getGoodCount() : 0L,
                  peerProfile.getLocation(), peerProfile.getThumbnailImageUrl(),
                  peerProfile.getProfileImageUrl(), null, peerProfile.getProfileMessage(),
                  "AZAR", false, false, false, true
                );
                de.greenrobot.event.EventBus.getDefault().post(new UserProfileEvent(event.getMatchId(), friendEntry));
              }
              final MatchState matchController = viewModel.getMatchInstance();
              if (matchController != null) {
                matchController.setFriendState(FriendState.FRIEND);
              }
            }
          } catch (IOException e) {
            e.printStackTrace();
          }
          return;
        case "chatMsg":
          Logger.logDebug(TAG, "textChatReceived");
          try {
            final TextChatReceived event = JsonUtil.fromJson(msg, TextChatReceived.class);
            if (event == null) {
              return;
            }
            // Only text for the current match received in CHAT with an original message is shown;
            // the translated part may be null.
            if (showCameraWarning() != null && showCameraWarning().equals(event.getMatchId()) && currentState == ChatState.CHAT) {
              final String original = event.getOriginalMessage();
              if (original != null) {
                Logger.logDebug(TAG, "textChat received - original : " + original);
                final String translated = event.getTranslatedMessage();
                if (translated != null) {
                  Logger.logDebug(TAG, "textChat received - translated : " + translated);
                }
                if (stateFragment != null) {
                  final TextChatPresenter presenter = stateFragment.getStateHolder();
                  if (presenter != null) {
                    presenter.addRecognitionMessage(original, translated);
                  }
                }
              }
            }
          } catch (IOException e) {
            e.printStackTrace();
          }
          return;
        case "translatedMsg":
        case "cameraInfo":
          return;
        case "faceDetection": {
          final MatchState controller = getMatchController();
          // A FORCE_DETECTED result is never overwritten; any value other than FACE_DETECTED
          // counts as not detected.
          if (controller != null && controller.getPeerFaceDetection() != PeerFaceDetectionResult.FORCE_DETECTED) {
            controller.setPeerFaceDetection("FACE_DETECTED"
              .equals(objectMapper.treeToValue(jsonNode, FaceDetection.class).getFaceDetected())
              ? PeerFaceDetectionResult.DETECTED : PeerFaceDetectionResult.NOT_DETECTED);
          }
          return;
        }
        case "matchAccepted": {
          final MatchState controller = getMatchController();
          if (controller != null) {
            // Supplies the peer-acceptance condition that startWaiting waits for.
            controller.setAcceptedByPeer(true);
          }
          return;
        }
        case "speech":
          try {
            // Parse failures of speech results are dropped without logging.
            final PeerSpeechRecognized event = JsonUtil.fromJson(msg, PeerSpeechRecognized.class);
            if (stateFragment != null) {
              final TextChatPresenter stateHolder = stateFragment.getStateHolder();
              if (stateHolder != null) {
                stateHolder.updatePeerRecognitionText(event.getResult());
              }
            }
          } catch (IOException e) {
          }
          return;
        default:
          // Unknown types go to the child fragment first; if it does not consume them they are
          // parsed as MatchInfo and passed to it through onMatchEvent.
          if (stateFragment != null && stateFragment.onJsonMessage(messageType, jsonNode)) {
            return;
          }
          onMatchEvent(objectMapper.treeToValue(jsonNode, MatchInfo.class));
          break;
      }
    } catch (IOException e) {
      // Any parse failure, including on the type field, is logged with the raw message and
      // reported.
      Logger.logWarningWithThrowable(TAG, "수신한 메시지를 파싱하는데 실패하였습니다. msg: " + msg, e);
      ErrorReporter.report(e);
    }
  }

  private void onMatchEvent(final MatchInfo event) {
    if (stateFragment != null) {
      stateFragment.onMatchEvent(event);
    }
  }

  private void setPeerProfile(final PeerProfile peerProfile) {
    final MatchViewModel viewModel = getState(MatchViewModel.class);
    viewModel.setPeerProfile(peerProfile);
    if (binding != null) {
      // Rebinding makes the bound views pick up the new profile.
      binding.requestRebind();
    }
  }

  @Override
  public void onCallEnd() {
    Logger.logVerbose(TAG, "onBye " + currentState);
    // Only active states become STOP_BY_PEER; in other states onStopComplete acts on the state as
    // it is.
    if (currentState == ChatState.CHAT || currentState == ChatState.FINDING || currentState == ChatState.WAITING) {
      Analytics.logEvent(EventCategory.MATCHING, EventAction.MATCH_STOP, MatchStop.BY_PEER);
      setChatState(ChatState.STOP_BY_PEER);
    }
    stopPcManagerIfNeeded();
    onStopComplete();
  }

  @Override
  public void onSdpSetError(String desc, Throwable throwable) {
    Logger.logErrorWithThrowable(TAG, "onSDPError msg: " + desc, throwable);
    Analytics.logEvent(EventCategory.MATCHING, EventAction.MATCH_STOP, MatchStop.BY_SYSTEM);
    setChatState(ChatState.STOP_BY_SYSTEM);
    stopMatching();
  }

  // Match request 보냄
  @Override
  protected void onPcStateChanged() {
    if (!isAdded()) {
      return;
    }
    Logger.logDebug(TAG, "MatchRandomTask start");
    // Each request restarts latency tracking and clears the matchInfo flag before the task runs on
    // the shared thread pool.
    matchMetrics.start();
    matchInfoReceived = false;
    new MatchRandomTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    if (matchTimeoutFuture != null) {
      matchTimeoutFuture.cancel(false);
    }
    connectionStats.reset();
    // Time out
    Logger.logDebug(TAG, "MatchRandom Timeout start " + currentState);
    // 타임아웃 15초
    matchTimeoutFuture = scheduler.schedule(() -> {
      Logger.logDebug(TAG, "MatchRandom Timeout, rematch start " + currentState);
      MainThreadHandler.getInstance().post(() -> {
        if (currentState == ChatState.START || currentState == ChatState.STARTING) {
          // 타임아웃 발생으로 스탑(의미상)
          Analytics.logEvent(EventCategory.MATCHING, EventAction.MATCH_STOP, MatchStop.BY_SYSTEM);
          setChatState(ChatState.STOP_BY_SYSTEM);
          stopMatching();
        }
      });
    }, 15, TimeUnit.SECONDS);
  }

  @Override
  protected void onCameraError() {
    Logger.logVerbose(TAG, "START from STATE: " + currentState);
    // Reached through restartMatching; old timers are cancelled before a new match request is
    // sent.
    if (currentState == ChatState.START || currentState == ChatState.STARTING) {
      cancelTimers();
      setChatState(ChatState.START);
      // 그 다음에 매치 시작
      onPcStateChanged();
    } else {
      ErrorReporter.report(new IllegalStateException("이상한 illegal stop state: start!= " + currentState));
      refresh();
    }
  }

  // 에러 리포트 보내는 것을 frozen 이 끝날때까지 딜레이 처리
  private void freezeFor(FreezeType type, int milli) {
    Logger.logDebug(TAG, "freeze: " + type + " time: " + milli);
    // MATCH and WAITING share one state and one future, so a later call replaces the earlier timer
    // even if it is shorter. Example: MATCH for 8000 ms, then WAITING for 15000 ms, stays frozen
    // 15000 ms after the second call.
    switch (type) {
      case MATCH:
      case WAITING:
        matchFreezeState = FreezeState.FREEZE;
        if (matchFreezeFuture != null) {
          matchFreezeFuture.cancel(false);
        }
        matchFreezeFuture = scheduler.schedule(() -> unfreeze(type), milli, TimeUnit.MILLISECONDS);
        break;
      case CAPTURE:
        captureFreezeState = FreezeState.FREEZE;
        if (captureFreezeFuture != null) {
          captureFreezeFuture.cancel(false);
        }
        captureFreezeFuture = scheduler.schedule(() -> unfreeze(type), milli, TimeUnit.MILLISECONDS);
        break;
      default:
        break;
    }
  }

  private void unfreezeAll() {
    unfreeze(FreezeType.MATCH);
    unfreeze(FreezeType.CAPTURE);
  }

  private void unfreeze(FreezeType type) {
    switch (type) {
      case MATCH:
      case WAITING:
        matchFreezeState = FreezeState.UNFREEZE;
        if (matchFreezeFuture != null) {
          matchFreezeFuture.cancel(false);
        }
        break;
      case CAPTURE:
        captureFreezeState = FreezeState.UNFREEZE;
        if (captureFreezeFuture != null) {
          captureFreezeFuture.cancel(false);
        }
        break;
      default:
        break;
    }
    Logger.logDebug(TAG, "unfreeze");
    // A pending report runs on the main thread only when both freezes are clear after this
    // unfreeze.
    if (showCaptureError()) {
      MainThreadHandler.getInstance().post(() -> {
        if (pendingReport != null) {
          Logger.logDebug(TAG, "report runnable run");
          pendingReport.run();
          pendingReport = null;
        }
      });
    }
  }

  public boolean showCaptureError() {
    Logger.logDebug(TAG, "capture:" + captureFreezeState + " match:" + matchFreezeState);
    // True only when neither the capture nor the match freeze is active.
    return captureFreezeState != FreezeState.FREEZE &&
      matchFreezeState != FreezeState.FREEZE;
  }

  // 매칭 리셋 -> STOP으로 가기
  @Override
  public void refresh() {
    Logger.logVerbose(TAG, "stopChat() " + currentState);
    // Already idle, so there is nothing to stop.
    if (currentState == ChatState.STOP_BY_BUTTON || currentState == ChatState.INIT) {
      return;
    }
    // Onboarding has no match to end, so it returns to INIT directly.
    if (currentState == ChatState.ONBOARDING_LOADING || currentState == ChatState.ONBOARDING_PLAYING) {
      setChatState(ChatState.INIT);
      showStopUi();
    } else {
      // 큐잉 or 매칭 중이면 STOP 으로 감.
      setChatState(ChatState.STOP_BY_BUTTON);
      stopMatching();
    }
  }

  private void stopMatching() {
    Logger.logVerbose(TAG, "stop() state: " + currentState);
    // Remote video is hidden and timers and the peer connection stop before any server call, so
    // nothing from the old match shows meanwhile.
    videoView.setRemoteVideoEnabled(false);
    cancelTimers();
    stopPcManagerIfNeeded();
    // When a request was still in progress the server is told the match ended, and the stop
    // completes after that call emits; otherwise it completes at once.
    if (matchInProgress != null && matchInProgress.getAndSet(false)) {
      MatchFlowHelper.endMatch(
        matchInfoReceived, currentState, getMatchId(), new WeakReference<>(getActivity())
      ).subscribe(
        this::stopIfNotInit
      );
    } else {
      stopPcManagerIfNeeded();
      stopIfNotInit();
    }
  }

  // USERID, USERNAME 지우기
  private void logoutAndExit(boolean muted) {
    LoginManager2.INSTANCE.logout();
    final Activity activity = getActivity();
    // Without an activity no loading dialog exists, so never() keeps the chain from being cut
    // short.
    final Observable activeDialog = activity == null
      ? Observable.never()
      : Dialogs.showLoading(activity, null, false);
    // The zero-length timer moves the preference removal and the logout call onto the main
    // scheduler; a logout error still ends in LoggedOutEvent.
    io.reactivex.Completable.timer(0L, TimeUnit.MILLISECONDS, AppSchedulers.mainScheduler())
      .andThen(io.reactivex.Completable.fromAction(() -> {
        prefs.edit()
          .remove("USERID")
          .remove("USERNAME")
          .apply();
      }))
      .andThen(AccountObservables.logout2().onErrorComplete())
      .observeOn(AppSchedulers.mainScheduler())
      .compose(RxTransformers.CompletableTransformers.takeUntil(activeDialog))
      .subscribe(() -> de.greenrobot.event.EventBus.getDefault().post(new LoggedOutEvent()),
        t -> {
        });
  }

  public void onEventMainThread(final PrivilegedActionException e) {
    if (e.getReason().equals("not_enough_gems")) {
      showGemRequiredDialog();
    }
  }

  private void showFindingUi(boolean withTarget) {
    Logger.logDebug(TAG, "ShowFindingUI " + currentState);
    // A MatchWaitingFragment already on screen is kept, so the first-match flag and assess target
    // are left as they are.
    if (stateFragment != null && stateFragment.getClass() == MatchWaitingFragment.class) {
      Logger.logDebug(TAG, "Finding UI is already shown");
    } else {
      clearFirstMatchFlag();
      final MatchViewModel model = getMatchState();
      if (withTarget) {
        final MatchState controller = model.getMatchInstance();
        // The current peer's MatchInfoEvent becomes the assess target, which makes
        // restartAfterStop wait 1.5 s before the next request.
        model.setAssessTarget(controller != null ? controller.getPeerBroker() : null);
      } else {
        model.setAssessTarget(null);
      }
      switchChildFragment(MatchWaitingFragment.class);
      videoView.setMode(WebrtcVideoView.Mode.LOCAL_FULL_ONLY);
    }
  }

  private void clearFirstMatchFlag() {
    if (firstMatch) {
      firstMatch = false;
      prefs.edit()
        .putBoolean("KEY_IS_FIRST_MATCH", false)
        .apply();
    }
  }

  private void showWaitingUi() {
    Logger.logDebug(TAG, "ShowWaitingUI" + currentState);
    // Runs once per matchInfo and not after a stop; the swipe freeze lasts the ICE connect
    // duration.
    if (!waitingUiShown && currentState != ChatState.STOP_BY_BUTTON && currentState != ChatState.INIT) {
      // 스와이프는 WatingUI 나온 후 적용
      waitingUiShown = true;
      freezeFor(FreezeType.WAITING, getIceConnectDurationMs());
    }
  }

  private void showChatUi() {
    Logger.logDebug(TAG, "showChatUI()" + currentState);
    final Activity activity = getActivity();
    // Switches to the remote full-screen layout and starts the swipe freeze, longer or shorter
    // depending on whether a gender filter is active.
    videoView.setRemoteVideoEnabled(true);
    videoView.setMode(WebrtcVideoView.Mode.REMOTE_FULL_LOCAL_SMALL);
    switchChildFragment(MatchChatFragment.class);
    freezeFor(FreezeType.MATCH, getSwipeDurationMs(isGenderFiltered()));
    MatchFlowHelper.reportMatchStart(connectionStats, new WeakReference<>(activity));
    // The 15 s request timeout from onPcStateChanged no longer applies once chat has started.
    if (matchTimeoutFuture != null) {
      Logger.logDebug(TAG, "cancel timeout schedule");
      matchTimeoutFuture.cancel(false);
      matchTimeoutFuture = null;
    }
    if (connectionStats != null) {
      connectionStats.markIceStart();
      connectionStats.reportConnectingTiming();
    }
    // Clearing this means a later stopMatching skips MatchFlowHelper.endMatch for this match.
    if (matchInProgress != null) {
      matchInProgress.set(false);
    }
    matchMetrics.recordLap();
    MainThreadHandler.getInstance().post(this::unregisterIfAdded);
    final MatchViewModel viewModel = getState(MatchViewModel.class);
    final MatchState matchController = viewModel.getMatchInstance();
    final MatchInfoEvent peerMatchInfoEvent = matchController == null ? null : matchController.getPeerBroker();
    if (peerMatchInfoEvent != null) {
      // Safe-match sampling starts only when the peer's MatchInfoEvent is known, using its
      // interval and sample limit.
      safeMatchPolicy.beginMatch(
        peerMatchInfoEvent.getMatchId(),
        peerMatchInfoEvent.getSafeMatchIntervalMs(),
        peerMatchInfoEvent.getSafeMatchMaxSample()
      );
    }
    NoOpReportHost.markMatchEstablished();

    final UserProfileInfo userProfile = LoginManager2.getUserProfileInfo();
    final PeerProfile peerProfile = viewModel.getPeerProfile();
    Analytics.logEventWithParams(
      EventCategory.MATCHING, EventAction.MATCH_ESTABLISHED,
      userProfile == null ? null : new UserGenderParameter(userProfile.getGender()),
      peerProfile == null ? null : new MatchGenderParameter(peerProfile.getGender())
    );
  }

  // swipe 불가한 지속 시간
  private int getSwipeDurationMs(boolean withMatchmakingFilter) {
    // With a filter only psdd is read, without one only swipeDisabledDurationMs; if the chosen
    // option is missing the default is 5000 ms plus jitter. Example: jitter 250 gives 5250 ms.
    final Integer whenMatchmakingFilterIsActive = withMatchmakingFilter ? getIntFeature("psdd") : null;
    final Integer whenMatchmakingFilterIsInactive = withMatchmakingFilter ? null : getIntFeature("swipeDisabledDurationMs");
    final Integer overridable = whenMatchmakingFilterIsActive == null ?
      whenMatchmakingFilterIsInactive : whenMatchmakingFilterIsActive;
    return overridable != null ? overridable : timeoutJitterMs + 5_000;
  }

  private int getIceConnectDurationMs() {
    final Integer value = getIntFeature("iceConnectNoSwipeDurationMs");
    // Default 15000 ms plus jitter, so between 14000 and 15999 ms.
    return value != null ? value : timeoutJitterMs + 15_000;
  }

  private Integer getIntFeature(String key) {
    if (loginResponse != null && loginResponse.hasFeatureOption(key) && loginResponse.getFeatureOption(key) != null) {
      // The option must hold an Integer; any other type fails this cast with ClassCastException.
      return (Integer) loginResponse.getFeatureOption(key);
    } else {
      return null;
    }
  }

  @Override
  protected boolean isPeerTextChatSupported() {
    try {
      final PeerProfile peerProfile = getState(MatchViewModel.class).getPeerProfile();
      return peerProfile != null && peerProfile.getTextChatSupported();
    } catch (NoSuchMethodError e) {
      return false;
    }
  }

  private void showStopWhatever(final boolean recreate, final ChatState previousState) {
    Logger.logDebug(TAG, "showStopWhateverUI()" + previousState);
    final MatchViewModel viewModel = getMatchState();
    viewModel.getMatchInstance();
    // Order matters: the safe-match check reads the ICE start and end before the stats are
    // reported, and the match instance is cleared last because getMatchId needs it for the report
    // calls.
    clearReconnectInfo();
    updateSafeMatchState();
    updateSafeMatchReport(connectionStats.isResultFlagSet(), ChatState.STOP_BY_REPORT == previousState);
    connectionStats.setScore(false);
    connectionStats.reportMatch(reconnectCount);
    reconnectCount = 0;
    if (recreate) {
      // The peer becomes the assess target except after a report stop.
      showFindingUi(previousState != ChatState.STOP_BY_REPORT);
    } else {
      viewModel.setAssessTarget(null);
    }
    unfreezeAll();
    videoView.setRemoteVideoEnabled(false);
    reportingSubject.onNext(false);
    peerMatchId = null;
    hideLoading2();
    safeMatchPolicy.resetMatch();
    if (delayedWaitingUi != null) {
      if (getView() != null) {
        getView().removeCallbacks(delayedWaitingUi);
      }
      delayedWaitingUi = null;
    }
    viewModel.setMatchInstance(null);
  }

  private void updateSafeMatchState() {
    final MatchState matchController = getState(MatchViewModel.class).getMatchInstance();
    final MatchInfoEvent peerMatchInfoEvent = matchController == null ? null : matchController.getPeerBroker();
    // A match counts as a hit unless the peer or the system ended it.
    final boolean normalState = currentState != ChatState.STOP_BY_PEER && currentState != ChatState.STOP_BY_SYSTEM;
    connectionStats.setHit(normalState);
    final Integer duration = peerMatchInfoEvent != null ?
      peerMatchInfoEvent.getSafeMatchAutoReportDurationLimitMs() : null;
    // The check uses the ICE time window and the server's duration limit, which may be null.
    final AutoReporter.CheckResult result = safeMatchPolicy.checkAutoReport(
      connectionStats.getIceStart(),
      connectionStats.getIceEnd(),
      duration
    );
    connectionStats.applyResult(result);
  }

  private void updateSafeMatchReport(boolean result, boolean stopByReport) {
    // A flagged match after a report stop is reported silently; a flagged match otherwise shows
    // the report dialog; an unflagged one turns auto-report off.
    if (result) {
      if (stopByReport) {
        safeMatchPolicy.silentAutoReport(getMatchId());
      } else {
        safeMatchPolicy.showReportDialog(getMatchId(), getFragmentManager())
          .subscribe((Consumer<Boolean>) __ -> {
          }, (Consumer<Throwable>) throwable -> {
          });
      }
    } else {
      safeMatchPolicy.disableAutoReport();
    }
  }

  private boolean isGenderFiltered() {
    final Gender selectedGender = getMatchState().getSelectedGender();
    // No selection or BOTH means no filter.
    return selectedGender != null && selectedGender != Gender.BOTH;
  }

  private void showStopUi() {
    Logger.logDebug(TAG, "Show Stop UI with chatstate:" + currentState);
    videoView.setMode(WebrtcVideoView.Mode.LOCAL_FULL_ONLY);
    switchChildFragment(ChatMirrorFragment.class);
  }

  @Override
  protected void startPeerConnection() {
    // Called when a match request fails; it stops by button unless a system stop is already
    // running.
    Logger.logVerbose(TAG, "onFail() " + currentState);
    mediaState = 0;
    if (currentState != ChatState.STOP_BY_SYSTEM) {
      refresh();
    }
  }

  private void restartMatching() {
    // STARTING is needed because onCameraError accepts only START or STARTING.
    setChatState(ChatState.STARTING);
    onCameraError();
  }

  private void subscribeBroker(final SignalingInfo info) {
    Logger.logVerbose(TAG, "subscribing broker: " + info);
    signalingInfo = info;
    // switchMap resubscribes the channel whenever the network client changes, and LATEST keeps
    // only the newest client.
    ApiManager.getNetworkClientObservable()
      .toFlowable(BackpressureStrategy.LATEST)
      .switchMap(client -> client.subscribe(info.getChannelId(), info.getClientId()))
      .observeOn(AppSchedulers.mainScheduler())
      .doFinally(() -> {
        // When the subscription ends, on view destruction or any stopped state, a BYE is sent and
        // the signaling info is cleared.
        sendSignal("BYE");
        signalingInfo = null;
      })
      .subscribeOn(AppSchedulers.mainScheduler())
      .takeUntil(Observable.merge(
        awaitLifecycle(FragmentLifecycle.DESTROY_VIEW),
        chatStateObservable().filter((io.reactivex.functions.Predicate<ChatState>) ChatState::getStopped)
      ).toFlowable(BackpressureStrategy.DROP))
      .subscribe((Consumer<String>) this::onChannelMessage, t -> Logger.logVerboseWithThrowable(TAG, "broker subscription error", t));
  }

  @Override
  protected SignalingInfo getSignalingInfo() {
    return signalingInfo;
  }

  private void showAbuseWarning(AbuseWarningException ex) {
    if (isAdded()) {
      final AppDialog.Builder builder = new AppDialog.Builder(getActivity());
      // The date and reason lines are added only when present; the team line always closes the
      // message.
      String message = getString(R.string.abuse_warning) + "\n";
      if (ex.getDateReported() != null) {
        message = message + "\n" + getString(R.string.abuse_reported, SuspensionInfo.formatDateTime(ex.getDateReported()));
      }
      String reason = SuspensionInfo.localizeReason(getActivity(), ex.getReason());
      if (reason != null) {
        message = message + "\n" + getString(R.string.abuse_reason, reason);
      }
      message = message + "\n\n" + getString(R.string.abuse_team);
      builder.setMessage(message)
        .setCancelable(false)
        .setPositiveButton(R.string.ok, null)
        .setNegativeButton(R.string.contact_us, (dialog, which) -> {
          if (getActivity() != null) {
            startActivity(Navigator.chooserForEmail("help@contact.example", null));
          }
        });
      builder.create().show();
    }
  }

  private void showGemRequiredDialog() {
    if (isAdded()) {
      String message = getString(R.string.doyouwanttogetmoregem);
      final AppDialog.Builder builder = new AppDialog.Builder(getActivity());
      builder.setMessage(message)
        .setTitle(R.string.gem_required_popup_title)
        .setCancelable(false)
        .setPositiveButton(R.string.entershop, (dialog, which) -> {
          Activity activity = getActivity();
          if (activity instanceof MainActivity) {
            ((MainActivity) activity).getStateHolder();
          }
        });
      builder.create().show();
    }
  }

  private void cancelTimers() {
    Logger.logDebug(TAG, "cancel Timers");
    // unfreezeAll also cancels the freeze futures; with both freezes clear it posts any pending
    // report, so cancelling timers also flushes it.
    cancelFuture(matchTimeoutFuture);
    matchTimeoutFuture = null;
    cancelFuture(timerFuture);
    timerFuture = null;
    unfreezeAll();
    matchFreezeFuture = null;
    captureFreezeFuture = null;
  }

  @Override
  protected void onStopCleanup() {
    super.onStopCleanup();
    cancelTimers();
  }

  @Override
  protected Consumer<FileInfo> createCaptureUploader(ReportRequest rr) {
    // Each captured file is sent as an in-match report with the match id and report code; the
    // result is ignored.
    return fileInfo -> ApiRequests.completableWithErrors(() -> {
      ApiManager.createApiProxy(ReportService.class)
        .reportMatch(new MatchReportRequest(rr.matchId, fileInfo, rr.report.code, "IN_MATCH"));
      Logger.logDebug(TAG, "Report is sent");
    }).subscribe(
      () -> {
      },
      t -> {
      }
    );
  }

  @Override
  protected void onReportSent(String nativeMatchId) {
    // While a freeze is active the whole call is stored in pendingReport and runs again after
    // unfreeze. Example: a report sent three seconds into a 5000 ms swipe freeze completes when
    // the freeze ends.
    if (showCaptureError()) {
      if (nativeMatchId != null) {
        final MatchViewModel controller = getMatchState();
        // The entry removed from history was counted by historyCheck, so the count drops by one.
        controller.setRetryCount(controller.getRetryCount() - 1);
        HistoryRepository.removeHistoryItem(nativeMatchId);
      }
      ToastUtils.showToastRes(appContext, R.string.report_complete, Toast.LENGTH_LONG);
      // Only a live chat is ended by the report; the toast and cancel cleanup run in any state.
      if (currentState == ChatState.CHAT) {
        Analytics.logEvent(EventCategory.MATCHING, EventAction.MATCH_STOP, MatchStop.REPORT);
        setChatState(ChatState.STOP_BY_REPORT);
        stopMatching();
      }
      onReportCancelled();
    } else {
      pendingReport = () -> onReportSent(nativeMatchId);
    }
  }

  private int randomTimeoutJitter() {
    // Math.random is in [0, 1), so the factor is in [-1, 1) and the cast truncates toward zero.
    // Example: 0.25 gives (-1 + 0.5) * 1000 = -500.
    return (int) ((-1 + 2 * Math.random()) * 1000);
  }

  public String showCameraWarning() {
    final MatchInfoEvent event = getCurrentMatchInfo();
    // The match id comes from the peer's MatchInfoEvent, so it is null before matchInfo arrives.
    return event == null ? null : event.getMatchId();
  }

  private MatchResponse getMatchResponse() {
    final MatchState controller = getState(MatchViewModel.class).getMatchInstance();
    return controller == null ? null : controller.getMatchResponse();
  }

  private MatchInfoEvent getCurrentMatchInfo() {
    final MatchState controller = getState(MatchViewModel.class).getMatchInstance();
    return controller == null ? null : controller.getPeerBroker();
  }

  private void stopIfNotInit() {
    // INIT has nothing left to complete.
    if (currentState != ChatState.INIT) {
      onStopComplete();
    }
  }

  public void showSuspendedAlert(SuspensionInfo info) {
    if (isAdded()) {
      Logger.logVerbose(TAG, "showSuspendedAlert");
      String title;
      String message;
      // Bans show the temporary-block title; suspensions add the issued and expiry dates and, for
      // two visual reason codes, a repeat-block notice.
      if (info.isBanned()) {
        title = String.format("[%s]\n%s\n", getString(R.string.review_report), getString(R.string.abuse_temporary_block));
        message = title;
        if (info.getResolvedDateText() != null) {
          message = title + "\n" + getString(R.string.abuse_reported, info.getResolvedDateText());
        }
        final String reason = SuspensionInfo.localizeReason(getActivity(), info.getReasonCode());
        if (reason != null) {
          message = message + "\n" + getString(R.string.abuse_reason, reason);
        }
      } else {
        title = String.format("[%s]\n%s\n", getString(R.string.suspended), getString(R.string.abuse_block));
        message = title;
        if (info.getResolvedDateText() != null) {
          message = title + "\n" + getString(R.string.abuse_reported, info.getResolvedDateText());
        }
        final String reason = SuspensionInfo.localizeReason(getActivity(), info.getReasonCode());
        if (reason != null) {
          message = message + "\n" + getString(R.string.abuse_reason, reason);
        }
        message = message + "\n" + getString(R.string.abuse_day, info.getIssuedDateText(), info.getExpiryDateText());
        if (info.getReasonCode().equals("TOPLESS_ABUSE") || info.getReasonCode().equals("VISUAL_ABUSE")) {
          message = message + "\n\n" + getString(R.string.abuse_repeated_block);
        }
      }
      message = message + "\n\n" + getString(R.string.abuse_team);
      final AppDialog.Builder builder = new AppDialog.Builder(getActivity());
      builder.setMessage(message)
        .setCancelable(false)
        .setPositiveButton(R.string.ok, null)
        .setNegativeButton(R.string.contact_us, (dialog, which) ->
          startActivity(Navigator.chooserForEmail("help@contact.example", null)));
      builder.create().show();
    }
  }

  private void setChatState(final ChatState chatState) {
    Logger.logDebug(TAG, "setState: " + chatState);
    // Setting the same state again does nothing, so observers of the view model see no duplicate
    // and there is no rebind.
    if (currentState != chatState) {
      ChatFragment.currentState = chatState;
      getState(MatchViewModel.class).setState(chatState);
      if (binding != null) {
        binding.requestRebind();
      }
    }
  }

  @Override
  public Observable<ChatState> chatStateObservable() {
    return getState(MatchViewModel.class).getStateObservable();
  }

  @Override
  protected Observable<Pair<String, String>> captureScreen() {
    // Capture freezes for up to 2000 ms from subscription; the freeze is lifted early on
    // termination only in CHAT, otherwise its timer runs out.
    return super.captureScreen() // start freeze before screen capture
      .doOnSubscribe((Consumer<io.reactivex.disposables.Disposable>) __ -> freezeFor(FreezeType.CAPTURE, 2000))
      .doOnTerminate(() -> {
        if (currentState == ChatState.CHAT) {
          unfreeze(FreezeType.CAPTURE);
        }
      });
  }

  // 신고하기 클릭 시
  @Override
  protected Observable<ReportItem> selectReport() {
    // Each chosen report item is also checked against the rate limiter.
    return super.selectReport().doOnNext((Consumer<ReportItem>) __ -> reportTooMany());
  }

  private void reportTooMany() {
    if (reportLimiter.isLimited()) {
      Logger.logDebug(TAG, "Too many reports!!!");
      // 선정성 신고 - 리포트 눌렀을 경우 8초간 swipe 금지
      freezeFor(FreezeType.MATCH, 8_000);
    }
  }

  @Override
  public boolean isReconnectAllowed() {
    final MatchInfoEvent peerMatchInfoEvent = getCurrentMatchInfo();
    // Reconnect needs CHAT, the server's reconnect flag and enough time since ICE start; each
    // granted call also raises reconnectCount.
    final boolean reconnectFlag = peerMatchInfoEvent != null && Boolean.TRUE.equals(peerMatchInfoEvent.getReconnect());
    final boolean reconnectRequested = currentState == ChatState.CHAT && reconnectFlag;
    final boolean allowed = reconnectRequested && isReconnectEligible();
    if (allowed) {
      reconnectCount++;
    }
    return allowed;
  }

  private boolean isReconnectEligible() {
    if (connectionStats != null && connectionStats.getIceStart() != null) {
      // Eligible only after ICE started and more time passed than the threshold option or the
      // unfiltered swipe duration. Example: threshold 5000 with 6000 ms elapsed allows a
      // reconnect.
      final long elapsed = SystemClock.uptimeMillis() - connectionStats.getIceStart();
      final int defaultThreshold = getSwipeDurationMs(false);
      final int reconnectDurationThreshold = loginResponse != null && loginResponse.getFeatureOption("reconnectMatchDurationThreshold") instanceof Integer ?
        ((Integer) loginResponse.getFeatureOption("reconnectMatchDurationThreshold")) : defaultThreshold;
      return elapsed > reconnectDurationThreshold;
    }
    return false;
  }

  @Override
  protected Observable<Boolean> observeExtraCondition() {
    // True in every state except CHAT.
    return chatStateObservable().map(chatState -> chatState != ChatState.CHAT);
  }


  private void observeVisibility() {
    Observable.combineLatest(
      observeLifecycle(),
      chatStateObservable(),
      getPageVisibilityStream(),
      ApiManager.isMeteredNetwork2(),
      ApiManager.getCameraState(),
      (lifecycle, chatState, pageVisibility, meteredNetwork, cameraState) -> {
        // A metered network, a true camera state or the onboarding video always stop capture;
        // active states capture whatever the visibility; idle states need resumed, not stopped and
        // fully visible.
        if (meteredNetwork || cameraState || chatState == ChatState.ONBOARDING_PLAYING) {
          return false;
        } else {
          if (!chatState.getIdle()) {
            return true;
          }
          final boolean resumed = FragmentLifecycle.RESUME.intersects(lifecycle) && !FragmentLifecycle.STOP.intersects(lifecycle);
          return resumed && pageVisibility == PageVisibility.VISIBLE_COMPLETELY;
        }
      }
    ).observeOn(AppSchedulers.mainScheduler())
      .distinctUntilChanged()
      .takeUntil(awaitLifecycle(FragmentLifecycle.DESTROY_VIEW))
      .subscribe((Consumer<Boolean>) enabled -> {
        if (pcManager != null) {
          if (enabled) {
            pcManager.restartCapture();
          } else {
            pcManager.stopCapture();
          }
        }
      });
  }

  private void switchChildFragment(Class<? extends MatchBaseFragment> fragmentClass) {
    final Activity activity = getActivity();
    // A missing or destroyed activity leaves the child fragment as it is.
    if (activity == null || activity.isDestroyed()) {
      return;
    }
    if (fragmentClass == null) {
      if (stateFragment != null) {
        final FragmentManager fragmentManager = getChildFragmentManager();
        fragmentManager.beginTransaction()
          .remove(stateFragment)
          .commitAllowingStateLoss();
        // Executing pending transactions right away means stateFragment is attached before the
        // next message or call uses it.
        fragmentManager.executePendingTransactions();
        stateFragment = null;
      }
      return;
    } else if (stateFragment != null && stateFragment.getClass() == fragmentClass) {
      return;
    }
    try {
      stateFragment = fragmentClass.newInstance();
      final FragmentManager fragmentManager = getChildFragmentManager();
      fragmentManager.beginTransaction()
        .replace(R.id.state_fragment_container, stateFragment)
        .commitAllowingStateLoss();
      fragmentManager.executePendingTransactions();
    } catch (java.lang.InstantiationException e) {
    } catch (IllegalAccessException e) {
    }
  }

  @Override
  public void sendMatchAccepted() {
    try {
      // Sends the message that onChannelMessage handles under its matchAccepted case; a
      // serialization error sends nothing.
      sendSignal(JsonUtil.toJson(new MatchAccepted()));
    } catch (JsonProcessingException e) {
    }
  }

  @Override
  protected int getMinBottomMargin() {
    final Activity activity = getActivity();
    return activity == null ? 0 : activity.getResources().getDimensionPixelSize(R.dimen.match_text_chat_list_margin_bottom);
  }

  @Override
  public void finishMatch() {
    // The onboarding video state stops capture through observeVisibility.
    setChatState(ChatState.ONBOARDING_PLAYING);
    switchChildFragment(OnboardingVideoFragment.class);
  }

  @Override
  public void goBack() {
    // onStopComplete uses this when an onboarding step is pending after a swipe, report or skip
    // stop.
    setChatState(ChatState.ONBOARDING_LOADING);
    switchChildFragment(OnboardingLoadingFragment.class);
  }

  public boolean handleAction(int action) {
    if (stateFragment != null) {
      // Without a child fragment the key is not consumed.
      return stateFragment.onVolumeKey(action);
    }
    return false;
  }

  @Override
  public SharedPreferences getPreferences() {
    return prefs;
  }

  @Override
  protected EventCategory getEventCategory() {
    return EventCategory.MATCHING;
  }

  /**
   * MATCH and WAITING share matchFreezeState; CAPTURE has its own.
   */
  private enum FreezeType {
    MATCH,
    WAITING,
    CAPTURE
  }

  private enum FreezeState {
    UNFREEZE, FREEZE

  }

  private class MatchRandomTask extends ServiceAsyncTask {
    /**
     * Read when the task is created, so changing the gender during the request does not affect it.
     */
    private final Gender preferredGender = getMatchState().getSelectedGender();

    @Override
    protected void onResult(Exception e, Object o) {
      onMatchResult(e, (MatchResponse) o);
    }

    protected MatchResponse requestMatch() throws Exception {
      MatchResponse response = null;
      Logger.logDebug(TAG, "MatchRandomTask doInBackground");
      try {
        randomSeed = (randomSeed + 1) % 10;
      } catch (Exception e) {
        e.printStackTrace();
      }
      String[] itemIds = new String[0];
      Map<String, String> matchmakingFilter = new HashMap<>();
      // A gender filter adds the MOJO_UP_2X item and the preferred gender to the request.
      if (preferredGender != null && preferredGender != Gender.BOTH) {
        itemIds = new String[]{"MOJO_UP_2X"};
        matchmakingFilter.put("PREFERRED_GENDER", preferredGender.getOptionValue());
      }
      final boolean isLowBandwidthNetwork = ApiManager.isMeteredNetwork();
      final Integer blurStart = safeMatchPolicy.getMatchStartOffset();
      final Integer blurEnd = safeMatchPolicy.getMatchEndOffset();
      final boolean vpnActive = VpnDetector.isVpnActive();
      final RandomMatchContext context = new RandomMatchContext(null, null, isLowBandwidthNetwork, blurStart, blurEnd, null, vpnActive, null, null);
      RandomMatchRequest params = new RandomMatchRequest(matchmakingFilter, itemIds, context, null);
      // Set before waiting for pcManager, so a stop during that wait still calls
      // MatchFlowHelper.endMatch.
      if (matchInProgress != null) {
        matchInProgress.set(true);
      }
      Logger.logDebug(TAG, "waiting pcmanager initialize");
      // Without pcManager, initialization or an attached fragment the response stays null and
      // onMatchResult treats it as a failure.
      if (pcManager != null) {
        if (!pcManager.awaitInitialized()) {
          Logger.logDebug(TAG, "Pc manager not initialized");
        } else if (isAdded()) {
          pcManager.createConnection(!isLowBandwidthNetwork);
          pcManager.startTurnCheck();
          // Unless the disableRelayCheck option is TRUE, a missing TURN connection posts a network
          // error and fails the request with an IOException.
          if (!Boolean.TRUE.equals(loginResponse.getFeatureOption("disableRelayCheck")) && !pcManager.isTurnConnected()) {
            de.greenrobot.event.EventBus.getDefault().post(new StatusEvent(R.string.error_network, 300));
            Logger.logDebug(TAG, "No relay candidate");
            throw new IOException("No relay candidate");
          }
          Logger.logDebug(TAG, "request matchRandom");
          response = matchService.matchRandom(params);
          Logger.logVerbose(TAG, "matchRandom response: " + response);
        }
      }
      return response;
    }

    @Override
    protected Object doWork() throws Exception {
      return requestMatch();
    }

    /**
     * An IOException, including the missing relay candidate, returns without calling
     * startPeerConnection. The state then stays START until the 15 s timeout from onPcStateChanged
     * stops it as STOP_BY_SYSTEM.
     */
    protected void onMatchResult(final Exception error, final MatchResponse response) {
      // A valid response that arrives after the state left START is handled as a failure, so it
      // ends in startPeerConnection.
      if (response == null || error != null || currentState != ChatState.START) {
        if (response == null) {
          Logger.logDebug(TAG, "matchRandom response is null ");
        }
        if (error != null) {
          Logger.logDebug(TAG, "match exception");
        }
        if (currentState != ChatState.START) {
          Logger.logDebug(TAG, "match illegal state: " + currentState);
        }
        if (error != null) {
          // Gem, abuse, suspension and device-block errors each show their own dialog before the
          // stop.
          if (error instanceof PrivilegedActionException) {
            if (((PrivilegedActionException) error).getReason().equals("not_enough_gems")) {
              showGemRequiredDialog();
            }
          } else if (error instanceof AbuseWarningException) {
            final AbuseWarningException abuseWarningException = (AbuseWarningException) error;
            showAbuseWarning(abuseWarningException);
          } else if (error instanceof AccountSuspendedException) {
            Logger.logDebugWithThrowable(TAG, "AccountSuspendedException: ", error);
            final AccountSuspendedException ex = (AccountSuspendedException) error;
            showSuspendedAlert(new SuspensionInfo(
              ex.getReason(),
              ex.isTemporary(),
              ex.getDateStated(),
              ex.getDateWillEnds(),
              ex.getDateReported(),
              false
            ));
          } else if (error instanceof DeviceBlockedException) {
            Logger.logDebugWithThrowable(TAG, "DeviceBlockedException: ", error);
            final DeviceBlockedException ex = (DeviceBlockedException) error;
            showSuspendedAlert(new SuspensionInfo(
              ex.getReason(),
              ex.isTemporary(),
              ex.getDateStarted(),
              ex.getDateWillEnds(),
              ex.getDateReported(),
              true
            ));
          } else if (error instanceof IOException) {
            return;
          }
        }
        startPeerConnection();
        if (currentState != ChatState.START) {
        }
      } else {
        if (isAdded()) {
          // Only the first ITEM_ID_GEM entry updates the cached gem count.
          for (InventoryItem inventoryItem : response.getUpdatedItems()) {
            if (inventoryItem.getItemId().equals("ITEM_ID_GEM")) {
              Logger.logVerbose(TAG, "updateGem: " + inventoryItem.getQuantity());
              GemCountCache.setGemCount(inventoryItem.getQuantity());
              break;
            }
          }
          // The new match instance is stored before initCapturer moves START to FINDING, then the
          // broker subscription starts delivering channel messages.
          getState(MatchViewModel.class).setMatchInstance(new MatchState(response));
          initCapturer();
          final SignalingInfo signalingInfo = response.getSignalingInfo();
          subscribeBroker(signalingInfo);
        }
      }
    }
  }
}
