/*
 * Shows user-facing alerts for GCM events. These are system notifications with a round large icon
 * loaded through Fresco, chat notifications that open a message room, and either a main-thread
 * toast or NotificationActivity depending on whether the screen is on. A single lazily created
 * instance holds the context from ApiManager.getAppContext(), and the public paths end in
 * postNotification or showDialogOnUiThread. Icon notifications are asynchronous: the show methods
 * only build an image request, and the notification is posted from the Fresco callback with or
 * without the decoded icon. isGcmEnabled reads the user's switch, but callers decide when to
 * consult it.
 */
package com.torsano.gcm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.dramezo.api.dto.Location;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.torsano.ApiManager;
import com.torsano.NotificationActivity;
import com.torsano.android.R;
import com.torsano.base.thread.MainThreadHandler;
import com.torsano.common.EmptyProfileImageType;
import com.torsano.common.ProfileImages;
import com.torsano.model.ChatRoomInfo;
import com.torsano.model.ProfileInfo;
import com.torsano.ui.message.MessageRoomActivity;
import com.torsano.util.BitmapUtils;
import com.torsano.util.LocationFormatter;
import com.torsano.util.Navigator;
import com.torsano.util.database.ChatListDatabase;
import com.torsano.widget.NotificationToast;

public class GcmNotifier {

	/**
	 * Taken once, when the holder first creates the instance, and used for intents, preferences,
	 * system services and toasts.
	 */
	private Context context;


	private GcmNotifier() {
		context = ApiManager.getAppContext();
	}

	public static GcmNotifier getInstance() {
		return InstanceHolder.INSTANCE;
	}

	/**
	 * thread.hashCode() is the notification id, so a new message in the same thread replaces the
	 * previous notification. friend records whether the chat list allows skipping translation, and
	 * it travels in the ChatRoomInfo opened on tap.
	 */
	void showChatNotification(String thread, String title, String thumbnail, Location location, String gender, String titleMessage, String message, Boolean vibrateOn, Boolean soundOn, String attributionData, String attributionInfoType) {
		Intent chatIntent = new Intent(context, MessageRoomActivity.class);
		chatIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		boolean friend = ChatListDatabase.getInstance(context).canSkipTranslation(thread);
		chatIntent.putExtra("KEY_CHATROOM_INFO", new ChatRoomInfo(thread, null, null, new ProfileInfo(title, location, gender, thumbnail), null, false, false, false, -1L, friend));
		if(attributionData != null) {
			chatIntent.putExtra("ATTRIBUTION_DATA", attributionData);
			chatIntent.putExtra("ATTRIBUTION_INFO_TYPE", attributionInfoType);
		}
		// A unique action makes each chat intent distinct to Intent.filterEquals, so
		// FLAG_CANCEL_CURRENT does not cancel the PendingIntent held by another thread's
		// notification.
		chatIntent.setAction(Long.toString(System.currentTimeMillis()));
		PendingIntent chatPendingIntent = PendingIntent.getActivity(context, 0, chatIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		// allow more text
		CharSequence finalMessage = message;
		// The optional title line is prepended, e.g. body "Hi" with title message "Photo" becomes
		// "Photo\nHi". The ticker then adds the sender in front, giving "Name : Photo\nHi".
		if (!TextUtils.isEmpty(titleMessage)) {
			finalMessage = TextUtils.concat(titleMessage, "\n", finalMessage).toString();
		}
		CharSequence ticker = finalMessage;
		if (!TextUtils.isEmpty(title)) {
			ticker = TextUtils.concat(title, " : ", finalMessage);
		}
		// Without an uploaded thumbnail, the gender's default profile drawable is used. The
		// formatted location becomes the summary text.
		if (!BitmapUtils.isUploaded(thumbnail)) {
			showResourceIconNotification(R.drawable.icon_notification, ProfileImages.getProfileImageResource(gender, EmptyProfileImageType.NORMAL), title, finalMessage, LocationFormatter.format(location), ticker, vibrateOn, soundOn, chatPendingIntent, thread.hashCode());
		} else {
			showUrlIconNotification(R.drawable.icon_notification, thumbnail, title, finalMessage, LocationFormatter.format(location), ticker, vibrateOn, soundOn, chatPendingIntent, thread.hashCode());
		}
	}

	void showResourceIconNotification(int smallIconId, int largeIconResId, CharSequence contentTitle, CharSequence contentText, CharSequence title, CharSequence message, boolean vibrateOn, boolean soundOn, PendingIntent pendingIntent, int notificationId) {
		ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithResourceId(largeIconResId).build();
		fetchIconAndNotify(smallIconId, imageRequest, contentTitle, contentText, title, message, vibrateOn, soundOn, pendingIntent, notificationId);
	}

	void showUrlIconNotification(int smallIconId, String largeIconUrl, CharSequence contentTitle, CharSequence contentText, CharSequence title, CharSequence message, boolean vibrateOn, boolean soundOn, PendingIntent pendingIntent, int notificationId) {
		ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(BitmapUtils.toUri(largeIconUrl)).build();
		fetchIconAndNotify(smallIconId, imageRequest, contentTitle, contentText, title, message, vibrateOn, soundOn, pendingIntent, notificationId);
	}

	private void fetchIconAndNotify(
			int smallIconId,
			ImageRequest imageRequest,
			final CharSequence contentTitle,
			final CharSequence contentText,
			final CharSequence title,
			final CharSequence message,
			final boolean vibrateOn,
			final boolean soundOn,
			final PendingIntent pendingIntent,
			final int notificationId) {
		// The subscriber runs on CallerThreadExecutor, so postNotification executes on whichever
		// thread Fresco delivers the result on. A null bitmap and a failed fetch both still post
		// the notification with the fallback icon.
		DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline().fetchDecodedImage(imageRequest, null);
		dataSource.subscribe(new BaseBitmapDataSubscriber() {
			@Override
			protected void onNewResultImpl(final Bitmap bitmap) {
				if (bitmap == null) {
					postNotification(smallIconId, (Bitmap) null, contentTitle, contentText, title, message, vibrateOn, soundOn, pendingIntent, notificationId);
					return;
				}
				// The decoded image is scaled to a square of 48dp converted to pixels, then
				// cropped to a circle for the large icon.
				int size = BitmapUtils.dpToPx(48);
				Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, size, size, false);
				Bitmap circleBitmap = BitmapUtils.toCircleBitmap(context, resizedBitmap);
				postNotification(smallIconId, circleBitmap, contentTitle, contentText, title, message, vibrateOn, soundOn, pendingIntent, notificationId);
			}

			@Override
			protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
				postNotification(smallIconId, (Bitmap) null, contentTitle, contentText, title, message, vibrateOn, soundOn, pendingIntent, notificationId);
			}
		}, CallerThreadExecutor.getInstance());
	}

	/**
	 * Fills in defaults before building: a null largeIcon becomes the launcher mipmap, and a null
	 * pendingIntent opens the login screen. contentTitle heads the expanded big-text view,
	 * contentText is its body when non-empty, title becomes the summary line, and message is used
	 * only as the ticker.
	 */
	void postNotification(int smallIconId, Bitmap largeIcon, CharSequence contentTitle, CharSequence contentText, CharSequence title, CharSequence message, boolean vibrateOn, boolean soundOn, PendingIntent pendingIntent, int notificationId) {
		if (largeIcon == null) {
			largeIcon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
		}

		if (pendingIntent == null) {
			Intent loginIntent = Navigator.loginIntent(context, false);
			pendingIntent = PendingIntent.getActivity(context, 0, loginIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		}

		NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle().setBigContentTitle(contentTitle);
		if (!TextUtils.isEmpty(contentText)) {
			bigTextStyle.bigText(contentText);
		}
		if (!TextUtils.isEmpty(title)) {
			bigTextStyle.setSummaryText(title);
		}

		// Auto-cancel removes the notification when it is tapped. The light blinks for 250 ms on
		// and 5000 ms off.
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
				.setSmallIcon(smallIconId)
				.setLargeIcon(largeIcon)
				.setContentTitle(contentTitle)
				.setStyle(bigTextStyle)
				.setContentText(contentText)
				.setAutoCancel(true)
				.setTicker(message)
				.setLights(-14632704, 250, 5000);

		// The pattern waits 0 ms, vibrates 250 ms, pauses 125 ms and vibrates 250 ms again. With
		// sound on, only DEFAULT_SOUND is set, so setDefaults adds no default vibration or lights.
		if (vibrateOn) {
			notificationBuilder = notificationBuilder.setVibrate(new long[]{0, 250, 125, 250});
		}
		if (soundOn) {
			notificationBuilder = notificationBuilder.setDefaults(Notification.DEFAULT_SOUND);
		}
		notificationBuilder.setContentIntent(pendingIntent);

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posting with an id that is already showing replaces that notification instead of adding
		// a second one.
		notificationManager.notify(notificationId, notificationBuilder.build());
	}

	void showAnnouncement(String message, boolean lock, String attributionData, String attributionInfoType) {
		startNotificationActivity(null, message, lock, attributionData, attributionInfoType);
	}

	/**
	 * With the screen on, the message appears as a simple toast and the attribution extras go
	 * unused. With the screen off, NotificationActivity is launched as an announcement carrying
	 * those extras.
	 */
	private void startNotificationActivity(String title, String msg, boolean lock, String attributionData, String attributionInfoType) {
		if (isScreenOn()) {
			showSimpleDialog(title, msg);
		} else {
			Intent intent = createNotificationIntent(title, msg, lock);
			if(attributionData != null) {
				intent.putExtra("ATTRIBUTION_DATA", attributionData);
				intent.putExtra("ATTRIBUTION_INFO_TYPE", attributionInfoType);
			}
			intent.putExtra("notification type", NotificationActivity.NotificationType.ANNOUNCEMENT.name());
			context.startActivity(intent);
		}
	}

	/**
	 * When the screen is on, a detailed toast shows messageTitle and message joined by a newline.
	 * When it is off, NotificationActivity receives message and messageTitle as separate extras
	 * along with the sender fields.
	 */
	void showFriendMessage(String name, String profileUrl, Location location, String gender, String messageThreadId, String title, String messageTitle, String message, boolean lock, String attributionData, String attributionInfoType) {
		if (isScreenOn()) {
			String finalTitle = message;
			if (!TextUtils.isEmpty(messageTitle)) {
				finalTitle = TextUtils.concat(messageTitle, "\n", message).toString();
			}
			showDetailedDialog(name, profileUrl, gender, title, finalTitle);
		} else {
			Intent intent = createNotificationIntent(title, message, lock);
			intent.putExtra("notification type", NotificationActivity.NotificationType.FRIEND_MESSAGE.name());
			intent.putExtra("simplename", name);
			intent.putExtra("profile", profileUrl);
			intent.putExtra("location", location);
			intent.putExtra("gender", gender);
			intent.putExtra("messagethreadid", messageThreadId);
			intent.putExtra("message_title", messageTitle);
			if(attributionData != null) {
				intent.putExtra("ATTRIBUTION_DATA", attributionData);
				intent.putExtra("ATTRIBUTION_INFO_TYPE", attributionInfoType);
			}
			context.startActivity(intent);
		}
	}

	private Intent createNotificationIntent(String title, String msg, boolean lock) {
		Intent intent = new Intent(context, NotificationActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("msg", msg);
		// lock is delivered as the turnOnScreen extra.
		intent.putExtra("turnOnScreen", lock);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	private boolean isScreenOn() {
		PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// isInteractive is used from API level 20 (KITKAT_WATCH) onward and isScreenOn below it.
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH ? powerManager.isScreenOn() : powerManager.isInteractive();
	}

	boolean isGcmEnabled() {
		SharedPreferences pref = context.getSharedPreferences("PREFS_SETTING", Activity.MODE_PRIVATE);
		// A missing key reads as 1, so notifications count as enabled until another value is
		// stored.
		return pref.getInt("GCM_ON", 1) == 1;
	}

	private void showDetailedDialog(String name, String profileUrl, String gender, String title, String message) {
		showDialogOnUiThread(true, profileUrl, gender, title, message);
	}

	private void showSimpleDialog(String title, String message) {
		showDialogOnUiThread(false, null, null, title, message);
	}

	private void showDialogOnUiThread(final Boolean showDetail, final String profileUrl, final String gender, final String title, final String message) {
		// Posting to the main thread lets callers such as Fresco callbacks or GCM handlers request
		// a toast from any thread.
		MainThreadHandler.getInstance().post(() -> {
			NotificationToast dialog = showDetail
					? NotificationToast.makeText(context, profileUrl, gender, title, message, Toast.LENGTH_LONG)
					: NotificationToast.makeTextWithIcon(context, title, message, Toast.LENGTH_LONG);

			dialog.show();
		});
	}

	void showGenderDialog(Boolean showDetail, String profileUrl, String message) {
		// The detailed dialog always uses FEMALE as the gender; the simple variant passes no
		// gender.
		String gender = "FEMALE";
		if (showDetail) {
			showDialogOnUiThread(true, profileUrl, gender, null, message);
		} else {
			showDialogOnUiThread(false, null, null, null, message);
		}
	}

	/**
	 * Initialization-on-demand holder: the JVM creates INSTANCE once, on the first getInstance
	 * call, with thread-safe class initialization.
	 */
	private static class InstanceHolder {
		@SuppressLint("StaticFieldLeak")
		private static final GcmNotifier INSTANCE = new GcmNotifier();
	}
}
