/*
 * Routes one incoming GCM payload, identified by its type string, to a local reaction: stored
 * messages, friend list events, notifications, a pong reply or profile counters. The constructor
 * captures the context, type and raw JSON, and reads the signed-in user id from PREFS_SETTING
 * once. processMessage drops the payload unless its userId field equals that id, then dispatches
 * on the simple class name of the GCM event types. Text messages and video call events go to
 * GcmMessageHandler, and visible output goes through the GcmNotifier singleton. showNotification
 * turns a NotificationInfo into a tap target, a system notification and an optional popup or
 * dialog.
 */
package com.torsano.gcm;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.dramezo.api.event.gcm.GcmAttractionNotification;
import com.dramezo.api.event.gcm.GcmFriendAdded;
import com.dramezo.api.event.gcm.GcmFriendListUpdated;
import com.dramezo.api.event.gcm.GcmInventoryUpdated;
import com.dramezo.api.event.gcm.GcmMessageSent;
import com.dramezo.api.event.gcm.GcmNotification;
import com.dramezo.api.event.gcm.GcmPing;
import com.dramezo.api.event.gcm.GcmPong;
import com.dramezo.api.event.gcm.GcmTextMessage;
import com.dramezo.api.event.gcm.GcmVideoCall;
import com.dramezo.api.event.gcm.GcmVideoCallCancel;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.torsano.ApiManager;
import com.torsano.android.R;
import com.torsano.common.EmptyProfileImageType;
import com.torsano.common.ProfileImages;
import com.torsano.event.FriendListRefreshEvent;
import com.torsano.event.MessageReceivedEvent;
import com.torsano.event.MessageSentEvent;
import com.torsano.event.NoticeEvent;
import com.torsano.event.VisibilityEvent;
import com.torsano.gcm.wrapper.AttractionNotificationWrapper;
import com.torsano.gcm.wrapper.NotificationInfo;
import com.torsano.gcm.wrapper.NotificationWrapper;
import com.torsano.login.LoginManager2;
import com.torsano.model.Message;
import com.torsano.model.UserProfileInfo;
import com.torsano.repository.AttractedUserRepository;
import com.torsano.ui.friend.AttractionType;
import com.torsano.util.BadgeManager;
import com.torsano.util.BitmapUtils;
import com.torsano.util.JsonUtils;
import com.torsano.util.Logger;
import com.torsano.util.Navigator;
import com.torsano.util.ProcessUtils;
import com.torsano.util.database.FriendDatabase;
import com.torsano.util.database.HistoryDatabase;
import com.torsano.util.database.MessageDatabase;
import com.torsano.util.jsonrpc.JsonUtil;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.Date;

public class GcmMessageHandler2 {

	private Context mContext;
	/**
	 * userId is fixed at construction, so a handler created while no user id is stored keeps null
	 * and drops every payload at the check in processMessage.
	 */
	private final String message, userId;
	private String messageType;

	public GcmMessageHandler2(Context ctx, String type, String message) {
		mContext = ctx;
		messageType = type;
		this.message = message;
		SharedPreferences settings = mContext.getSharedPreferences("PREFS_SETTING", Activity.MODE_PRIVATE);
		userId = settings.getString("USERID", null);

	}

	public void processMessage() {
		Logger.logDebug("MSGHNDL","[GCM] type : " + messageType + ", ON MESSAGE : " + message);
		GcmNotifier gcmNotifier = GcmNotifier.getInstance();
		try {
			// The payload is parsed here only to read userId, and each branch below parses the
			// same JSON again into its own event type. An IOException from parsing is caught at
			// the end of the method, so a malformed payload is printed and otherwise ignored.
			String userIdInMessage = JsonUtils.getRequiredString(JsonUtil.parseTree(message), "userId");
			// 다른 사용자의 메시지면 무시
			if (TextUtils.isEmpty(userId) || !userId.equals(userIdInMessage)) {
				return;
			}
			// Matching uses getSimpleName(), so the type string must equal the bare class name,
			// e.g. "GcmTextMessage". An unknown type falls through every branch and does nothing.
			if (GcmTextMessage.class.getSimpleName().equals(messageType)) {
				Logger.logDebug("MSGHNDL","GcmTextMessage");
				// message x 를 받은 경우
				GcmMessageHandler.getInstance().handleMessageReceived(message, true);
			} else if (GcmFriendAdded.class.getSimpleName().equals(messageType)) {
				Logger.logDebug("MSGHNDL","GcmFriendAdded");
				// 친구 신청을 수락한 경우
				GcmFriendAdded friendAdded = JsonUtil.fromJson(message, GcmFriendAdded.class);
				// True only when the friend id is not yet stored, so a repeated FriendAdded for a
				// known friend does not raise the friends badge again.
				boolean notifiableAdd = FriendDatabase.getInstance(mContext).getFriendById(friendAdded.getFriendId()) == null;
				// In the background the user is told through the badge and a system notification.
				// When the app is running, events are posted instead so open screens refresh
				// themselves.
				if (!ProcessUtils.isOwnAppRunning(mContext)) {
					if (notifiableAdd) {
						BadgeManager.increaseCount("PREFS_BADGE_COUNT_FRIENDS", 1);
					}
					String friendAcceptConfirmMessage = mContext.getString(R.string.friend_accept_confirm, friendAdded.getSimpleName());
					if (gcmNotifier.isGcmEnabled()){
						// An uploaded profile image is fetched by URL; otherwise the default male
						// profile resource is used, whatever the friend's gender. Notification id
						// 1 is shared with the reward and general notifications, so each replaces
						// whichever of them is still showing.
						if (BitmapUtils.isUploaded(friendAdded.getSmallProfileImageUrl())) {
							gcmNotifier.showUrlIconNotification(R.drawable.icon_notification, friendAdded.getSmallProfileImageUrl(), friendAdded.getSimpleName(), friendAcceptConfirmMessage, null, null, friendAdded.isVibrateOn(), friendAdded.isSoundOn(), null, 1);
						} else {
							gcmNotifier.showResourceIconNotification(R.drawable.icon_notification, ProfileImages.getProfileImageResource("male", EmptyProfileImageType.NORMAL), friendAdded.getSimpleName(), friendAcceptConfirmMessage, null, null, friendAdded.isVibrateOn(), friendAdded.isSoundOn(), null, 1);
						}
					}else{
						// The history entry is marked before this return, so it is recorded even with
						// notifications off and the app in the background.
						HistoryDatabase.getInstance(mContext.getApplicationContext()).markAcceptedByFriendId(friendAdded.getFriendId());
						return;
					}

				} else {
					EventBus.getDefault().post(new FriendListRefreshEvent());
					EventBus.getDefault().post(new NoticeEvent(friendAdded.getFriendId()));
					EventBus.getDefault().post(new VisibilityEvent(false));
				}
				// Reached in the foreground case and in the background case with notifications on;
				// the disabled case marks history itself before returning.
				HistoryDatabase.getInstance(mContext.getApplicationContext()).markAcceptedByFriendId(friendAdded.getFriendId());
			} else if (GcmVideoCall.class.getSimpleName().equals(messageType)) {
				Logger.logDebug("MSGHNDL","GcmVideoCall");
				GcmMessageHandler.getInstance().handleVideoCallCreated(message, true);
			} else if (GcmVideoCallCancel.class.getSimpleName().equals(messageType)) {
				Logger.logDebug("MSGHNDL","GcmVideoCallCancel");
				GcmMessageHandler.getInstance().handleVideoCallCanceled(message, true);
			} else if (GcmInventoryUpdated.class.getSimpleName().equals(messageType)) {
				Logger.logDebug("MSGHNDL","GcmInventoryUpdated");
				// The gem delta is formatted into the reward string. This notification is posted
				// even when GCM notifications are off: the enabled flag only decides whether it
				// vibrates, and sound is always off.
				Long earnedGem = JsonUtil.fromJson(message, GcmInventoryUpdated.class).getGemDelta();
				String notificationMessage = mContext.getString(R.string.reward_notification, earnedGem);

				gcmNotifier.postNotification(R.drawable.icon_notification, (Bitmap) null, notificationMessage, null, null, notificationMessage, gcmNotifier.isGcmEnabled(), false, null, 1);
			} else if (GcmPing.class.getSimpleName().equals(messageType)) {
				if (!"playstoreNormal".equals("china")) {
					try {
						Logger.logDebug("MSGHNDL","receive GcmPing:" + userId);
						Bundle data = new Bundle();
						data.putString("type", "GcmPong");
						data.putString("payload",
								(JsonUtil.serialize(new GcmPong(Long.parseLong(userId), ApiManager.getAppVersionCode(), new Date(System.currentTimeMillis())))));
						Logger.logDebug("MSGHNDL","send GcmPong:" + userId);
						GoogleCloudMessaging.getInstance(mContext)
								.send(ApiManager.senderId + "@gcm.googleapis.com", Long.toString(System.currentTimeMillis()), data);
					} catch (IOException ie) {
						Logger.logDebug("MSGHNDL","GcmPong Exception:" + ie.toString());
					}
				}
			} else if (GcmNotification.class.getSimpleName().equals(messageType)) {
				Logger.logDebug("MSGHNDL","GcmNotification");
				// 일반적인 메시지 표시
				if (!gcmNotifier.isGcmEnabled()) {
					return;
				}
				GcmNotification gcmNotification = JsonUtil.fromJson(message, GcmNotification.class);
				NotificationWrapper notificationWrapper = new NotificationWrapper(gcmNotification);
				showNotification(gcmNotifier, notificationWrapper, 1);
			} else if (GcmAttractionNotification.class.getSimpleName().equals(messageType)) {
				Logger.logDebug("MSGHNDL","GcmAttractionNotification");
				// The attracted-users repository is refreshed and flagged as new before the
				// enabled check below, so this state changes even when notifications are off.
				AttractedUserRepository.refreshAttractedUsers();
				AttractedUserRepository.setHasNew(true);
				GcmAttractionNotification gcmAttractNotification = JsonUtil.fromJson(message, GcmAttractionNotification.class);
				// A rating-after-match attraction adds one to the cached profile's good count,
				// e.g. 4 becomes 5, and stores a rebuilt copy back in LoginManager2. With no
				// cached profile the count is left alone.
				if (AttractionType.RATING_AFTER_MATCH.getTypeName().equals(gcmAttractNotification.getAttractionType())) {
					UserProfileInfo userProfileInfo = LoginManager2.getUserProfileInfo2();
					if (userProfileInfo != null) {
						userProfileInfo = userProfileInfo.toBuilder().setGoodCount(userProfileInfo.getGoodCount() + 1L).build();
						LoginManager2.setUserProfileInfo(userProfileInfo);
					}
				}
				if (!gcmNotifier.isGcmEnabled()) {
					return;
				}
				AttractionNotificationWrapper attractNoti = new AttractionNotificationWrapper(gcmAttractNotification);
				// Id 2 keeps attraction notifications apart from the id-1 notifications of the
				// other branches.
				showNotification(gcmNotifier, attractNoti, 2);
			} else if (GcmFriendListUpdated.class.getSimpleName().equals(messageType)) {
				Logger.logDebug("MSGHNDL","GcmFriendListUpdated");
				// refresh 신호 수령
				GcmFriendListUpdated gcmFriendListUpdated = JsonUtil.fromJson(message, GcmFriendListUpdated.class);
				EventBus.getDefault().post(new FriendListRefreshEvent());
			} else if (GcmMessageSent.class.getSimpleName().equals(messageType)) {
				Logger.logDebug("MSGHNDL","GcmMessageSent");
				// 서버가 메시지를 전달한 경우, UID 를 얻는다.
				GcmMessageSent gcmMessageSent = JsonUtil.fromJson(message, GcmMessageSent.class);
				// This local Message shadows the field message for the rest of the branch.
				// markAsSent receives the server-assigned UID and info, with -1L as its second
				// argument. A null result posts no event.
				Message message = MessageDatabase.getInstance(mContext).markAsSent(gcmMessageSent.getMessageUid(), -1L, gcmMessageSent.getMessageInfo());
				if (message != null) {
					// If the thread id is still registered as a pending request, the stored
					// message is announced as received rather than sent.
					if (ApiManager.isPendingRequestId(gcmMessageSent.getMessageThreadId())) {
						EventBus.getDefault().post(new MessageReceivedEvent(message));
					} else {
						EventBus.getDefault().post(new MessageSentEvent(message));
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Builds the tap target first, then shows a system notification when showNotification is "1".
	 * After that it shows an announcement when showPopup is "1", or otherwise a toast-style dialog
	 * for attraction payloads. Every flag is compared to the string "1", so null or any other
	 * value counts as off. The pending intent is built even when no system notification is shown.
	 */
	private void showNotification(GcmNotifier gcmNotifier, NotificationInfo notificationInfo, int notificationId) {
		PendingIntent pendingIntent = null;
		// A non-blank link opens with whatever handles ACTION_VIEW for that URI. A null or blank
		// link falls back to the login screen, carrying the message id, criteria code and
		// attribution extras.
		if ((notificationInfo.getLink() != null) && !notificationInfo.getLink().trim().isEmpty()) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(notificationInfo.getLink()));
			pendingIntent = PendingIntent.getActivity(mContext, 0, intent, 0);
		} else {
			Intent loginIntent = Navigator.loginIntent(mContext, false);
			if (notificationInfo.getMessageId() != null) {
				loginIntent.putExtra("MESSAGE_ID", notificationInfo.getMessageId().toString());
			}
			if (notificationInfo.getCriteriaCode() != null) {
				loginIntent.putExtra("CRETERIA_CODE", notificationInfo.getCriteriaCode());
			}
			if (notificationInfo.getAttributionData() != null) {
				loginIntent.putExtra("ATTRIBUTION_DATA", notificationInfo.getAttributionData());
				loginIntent.putExtra("ATTRIBUTION_INFO_TYPE", "notification");
			}
			// Request code 0 with FLAG_UPDATE_CURRENT means a later notification's extras replace
			// those held by an earlier matching login PendingIntent.
			pendingIntent = PendingIntent.getActivity(mContext, 0, loginIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		if ("1".equals(notificationInfo.getShowNotification())) {
			// Only a null image URL selects the direct path with the launcher icon; an empty
			// string still takes the URL path.
			if (notificationInfo.getImageUrl() != null) {
				gcmNotifier.showUrlIconNotification(R.drawable.icon_notification, notificationInfo.getImageUrl(), mContext.getString(R.string.app_name), notificationInfo.getMessage(), null, notificationInfo.getMessage(), "1".equals(notificationInfo.getVibrateOn()), "1".equals(notificationInfo.getSoundOn()), pendingIntent, notificationId);
			} else {
				gcmNotifier.postNotification(R.drawable.icon_notification, (Bitmap) null, mContext.getString(R.string.app_name), notificationInfo.getMessage(), null, notificationInfo.getMessage(), "1".equals(notificationInfo.getVibrateOn()), "1".equals(notificationInfo.getSoundOn()), pendingIntent, notificationId);
			}
		}
		if ("1".equals(notificationInfo.getShowPopup())) {
			gcmNotifier.showAnnouncement(notificationInfo.getMessage(), false, notificationInfo.getAttributionData(), "notification");
		} else {
			// The attraction dialog is detailed, with the image and a fixed female gender, only
			// when the image URL is non-empty.
			if (notificationInfo.getAttractionType() != null) {
				if (!TextUtils.isEmpty(notificationInfo.getImageUrl())) {
					gcmNotifier.showGenderDialog(true, notificationInfo.getImageUrl(), notificationInfo.getMessage());
				} else {
					gcmNotifier.showGenderDialog(false, null, notificationInfo.getMessage());
				}
			}
		}
	}
}
