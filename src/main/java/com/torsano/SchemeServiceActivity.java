/*
 * Turns incoming link data into in-app navigation. onCreate drops missing data and sends the user
 * to the Play Store when the link's min_version is newer than the app. Otherwise it dispatches by
 * scheme, either to handleDeepLink or to a Branch session whose result handleBranchLink rebuilds
 * into a torsano URI. handleDeepLink either starts MainActivity with HOST and QUERY extras or
 * calls routeSegment, which maps the host to an EventShow posted on the EventBus or to a started
 * activity. Links kept for after login are saved in DeferredLinkStore and moved into intent extras
 * by copyDeepLinkExtras.
 */
package com.torsano;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.torsano.base.LifecycleActivity;
import com.torsano.event.EventShow;
import com.torsano.model.ChatRoomInfo;
import com.torsano.model.ProfileInfo;
import com.torsano.ui.message.MessageRoomActivity;
import com.torsano.util.AttributionReporter;
import com.torsano.util.DeferredLinkStore;
import com.torsano.util.Logger;
import com.torsano.util.Navigator;
import com.torsano.util.database.ChatListDatabase;

import de.greenrobot.event.EventBus;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry activity for incoming links. "torsano" links are routed directly, "torsano-branch"
 * links are first resolved through Branch, and any other scheme just finishes the activity.
 */
public class SchemeServiceActivity extends LifecycleActivity {

	private static final String TAG = SchemeServiceActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		// Without link data there is nothing to route, so the activity closes at once.
		if (getIntent() == null || getIntent().getData() == null) {
			finish();
			return;
		}

		Uri uri = getIntent().getData();

		String query = uri.getQuery();
		// The version check runs before scheme dispatch, so an app that is too old never routes
		// the link.
		if (isUpdateRequired(query)) {
			Navigator.openPlayStore(this);
			finish();
			return;
		}

		String scheme = uri.getScheme();
		switch (scheme) {
			case "torsano": {
				handleDeepLink(this, uri);
				finish();
				break;
			}
			case "torsano-branch": {
				// The activity is finished only inside the Branch callback, so it stays open until
				// the session lookup returns.
				Branch.getInstance().initSession((branchData, branchError) -> {
					handleBranchLink(this, branchData, branchError);
					finish();
				}, uri, this);
				break;
			}
			default: {
				finish();
			}
		}
	}

	public static void handleBranchLink(Context context, JSONObject branchData, BranchError branchError) {
		try {
			// Routing needs both a null Branch error and an _action value; otherwise nothing is
			// routed and the callback still finishes the activity.
			if (branchError == null && branchData.has("_action") && branchData.getString("_action") != null) {
				handleDeepLink(context, buildDeepLinkUri(branchData));
			}
		 } catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private static Uri buildDeepLinkUri(JSONObject branchData) {
		try {
			// The _action value becomes the host of a torsano URI, which is the form that
			// handleDeepLink routes.
			Uri.Builder builder = new Uri.Builder()
					.scheme("torsano")
					.authority(branchData.getString("_action"));
			Iterator<String> keysIterator = branchData.keys();
			while (keysIterator.hasNext()) {
				String key = keysIterator.next();
				char firstChar = key.charAt(0);
				switch (firstChar) {
					case '$':
					case '~':
					case '+':
					case '_':
						continue;
					default:
						builder.appendQueryParameter(key, branchData.get(key).toString());
				}
			}
			return builder.build();
		} catch (JSONException e) {}
		// A JSON failure yields null, and handleDeepLink returns at once on null.
		return null;
	}

	private static boolean isChatroomSegment(String segment) {
		return segment.equals("chatroom");
	}

	private static boolean isUpdateRequired(String query) {
		// Example: min_version=120 with an app version code of 110 requires an update. A
		// non-numeric min_version makes parseInt throw NumberFormatException. The last clause
		// compares two different literals and is always true, so the result depends only on
		// min_version.
		String minVersion = getQueryParam(query, "min_version");
		return minVersion != null
				&& Integer.parseInt(minVersion) > ApiManager.getAppVersionCode()
				&& !"playstoreNormal".equals("china");
	}

	public static void routeSegment(Context context, String host, String query){
		// Hosts not listed below are ignored, and discover with start=1 asks for START_MATCH
		// instead of DISCOVER. Most hosts reach MainActivity through showComponent; setting and
		// chatroom start other activities.
		Logger.logDebug(TAG, "Parse Segment: " + host + ", query: " + query);
		switch (host) {
			case "itemshop":
				showComponent(context, EventShow.ShowComponent.ITEMSHOP);
				break;
			case "history":
				showComponent(context, EventShow.ShowComponent.HISTORY);
				break;
			case "gender":
				showComponent(context, EventShow.ShowComponent.GENDER_POPUP);
				break;
			case "setting":
				context.startActivity(Navigator.moreIntent(context));
				break;
			case "chatlist":
				showComponent(context, EventShow.ShowComponent.CHATLIST);
				break;
			case "review":
				showComponent(context, EventShow.ShowComponent.REVIEW);
				break;
			case "share":
				showComponent(context, EventShow.ShowComponent.SHARE);
				break;
			case "about":
				showComponent(context, EventShow.ShowComponent.ABOUT);
				break;
			case "discover":
				String startQuery = getQueryParam(query, "start");
				showComponent(context, "1".equals(startQuery) ? EventShow.ShowComponent.START_MATCH : EventShow.ShowComponent.DISCOVER);
				break;
			case "chatroom":
				openChatRoom(context, query);
				break;
			case "myprofile":
				showComponent(context, EventShow.ShowComponent.MY_PROFILE);
				break;
			case "notilist":
				showComponent(context, EventShow.ShowComponent.NOTI_LIST);
				break;
			case "reward":
				showComponent(context, EventShow.ShowComponent.REWARD);
				break;
		}
	}

	private static void openChatRoom(Context context, String query) {
		String id = getIdParam(query);
		// Without an id query value no room is opened.
		if (id != null) {
			Intent intent = new Intent(context, MessageRoomActivity.class);
			// The room is described by its id and the skip-translation flag read from
			// ChatListDatabase; the other ChatRoomInfo fields are passed as null, false or -1.
			boolean skipTranslation = ChatListDatabase.getInstance(context).canSkipTranslation(id);
			intent.putExtra("KEY_CHATROOM_INFO", new ChatRoomInfo(id, null, null,
					new ProfileInfo(null, null, null, null), null, false, false, false, -1L, skipTranslation));
			context.startActivity(intent);
		}

	}

	public static void handleAttribution(Context context, String query, String sourceType) {
		Logger.logDebug(TAG, "Handle Attribution type: " + sourceType + ", query: " + query);
		try {
			// Every query pair is kept in order and serialized as one flat JSON object; for
			// example a=1&b=2 becomes {"a":"1","b":"2"}.
			Map<String, String> attributionData = parseQuery(query);
			String json = new ObjectMapper().writeValueAsString(attributionData);
			launchAttribution(context, json, sourceType);
		} catch (UnsupportedEncodingException | JsonProcessingException e) {
			e.printStackTrace();
		}
	}

	private static void launchAttribution(Context context, String json, String type) {
		Logger.logDebug(TAG, "Handle Attribution json: " + json);
		new AttributionReporter(context, json, type).report();
		// The login screen is opened only when the context is an Activity at the root of its task.
		if (context instanceof Activity
				&& ((Activity) context).isTaskRoot()) {
			Intent intent = Navigator.loginIntent(context, false);
			context.startActivity(intent);
		}
	}

	private static String getIdParam(String query) {
		return getQueryParam(query, "id");
	}

	/**
	 * Returns null for an empty query, a missing key, an empty value or a decoding failure, and
	 * with duplicate keys the last occurrence wins; for the query id=42&x= the id is 42 and x is
	 * null.
	 */
	private static String getQueryParam(String query, String param) {
		String value = null;
		if(!TextUtils.isEmpty(query)) {
			try {
				Map<String, String> params = parseQuery(query);
				value = params.get(param);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if(TextUtils.isEmpty(value))
				value = null;
		}
		return value;
	}

	public static boolean hasDeepLinkHost(Intent intent) {
		// HOST is the extra written by startMainWithLink and copyDeepLinkExtras, and QUERY travels
		// with it.
		return intent == null ? false : intent.getStringExtra("HOST") != null;
	}

	public static void handleDeepLinkIntent(Context context, Intent intent) {
		Logger.logDebug(TAG, "Handle Deep Link");
		// Only an intent carrying HOST is routed; a missing QUERY is passed on as null.
		if (intent != null && intent.getStringExtra("HOST") != null) {
			Logger.logDebug(TAG, "host: " + intent.getStringExtra("HOST")
					+ ", query: " + intent.getStringExtra("QUERY"));
			routeSegment(context, intent.getStringExtra("HOST"), intent.getStringExtra("QUERY"));
		}
	}

	public static void handleDeepLink(Context context, Uri data) {
		if (data == null) {
			return;
		}

		String query = data.getQuery();
		// The version check is repeated here for callers other than onCreate, such as
		// handleBranchLink.
		if (isUpdateRequired(query)) {
			Navigator.openPlayStore(context);
			return;
		}

		Logger.logDebug(TAG, "Handle Deep Link");
		// Only torsano URIs are routed, and other schemes are dropped without any action.
		if ("torsano".equals(data.getScheme())) {
			String host = data.getHost();
			Logger.logDebug(TAG, "Host: " + host);
			Logger.logDebug(TAG, "Query: " + query);
			if (isLoginRequired()) {
				launchLoginWithDeferredLink(context, host, query);
			} else if (!isMainActivityRunning() && !isChatroomSegment(host)) {
				Logger.logDebug(TAG, "Main activity is not running, start main activity");
				startMainWithLink(context, host, query, getDefaultTab());
			} else {
				Logger.logDebug(TAG, "Main activity is running, parse host");
				routeSegment(context, host, query);
			}
		}
	}

	private static boolean isLoginRequired() {
		return false;
	}

	private static void launchLoginWithDeferredLink(Context context, String host, String query) {
		// The link is stored first so that copyDeepLinkExtras can hand it on after login.
		new DeferredLinkStore(context).saveDeferredLink(host, query);
		Intent intent = Navigator.loginIntent(context, false);
		// Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
		// context; from an Activity, an existing login screen is reordered to the front instead.
		if (!(context instanceof Activity)) {
			Logger.logDebug(TAG, "launchLoginActivityWithDeferredLink: context is " + context.getClass());
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		} else {
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		}
		context.startActivity(intent);
		// Passing 0, 0 turns off the transition animation.
		if (context instanceof Activity) {
			((Activity)context).overridePendingTransition(0, 0);
		}
	}

	private static Integer getDefaultTab() {
		return null;
	}

	public static Integer getTabFromIntent(Intent intent) {
		// Returns null in both cases, because getDefaultTab returns null.
		return intent == null ? null : getDefaultTab();
	}


	public static void copyDeepLinkExtras(Context context, Intent fromIntent, Intent toIntent) {
		// Extras already on the source intent take priority over a stored link, and a stored link
		// is cleared once copied, so it is delivered only once.
		if (fromIntent != null && fromIntent.getStringExtra("HOST") != null) {
			toIntent.putExtra("HOST", fromIntent.getStringExtra("HOST"));
			toIntent.putExtra("QUERY", fromIntent.getStringExtra("QUERY"));
		} else {
			DeferredLinkStore deferredLinkStore = new DeferredLinkStore(context);
			String deferredLinkHost = deferredLinkStore.getDeferredLinkHost();
			if (deferredLinkHost != null) {
				toIntent.putExtra("HOST", deferredLinkHost);
				toIntent.putExtra("QUERY", deferredLinkStore.getDeferredLinkQuery());
				deferredLinkStore.clearDeferredLink();
			}
		}
	}

	private static boolean isMainActivityRunning() {
		MainActivity main = MainActivity.getInstance();
		// MainActivity counts as running while its static instance exists and is not finishing.
		return main != null && !main.isFinishing();
	}

	private static void startMainWithLink(Context context, String host, String query, Integer tab) {
		Intent intent = new Intent(context, MainActivity.class);
		intent.putExtra("HOST", host);
		intent.putExtra("QUERY", query);
		if (tab != null) {
			intent.putExtra("INTENT_KEY_TAB", tab);
		}
		// When started from the application object, MainActivity opens in a new task, and the
		// clear flags replace whatever that task held.
		if (context instanceof AzarApplication) {
			Logger.logDebug(TAG, "Commenced from AzarApplication#onCreate");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		}
		context.startActivity(intent);
	}

	private static void showComponent(Context context, EventShow.ShowComponent component) {
		Intent mainIntent = new Intent(context, MainActivity.class);
		// SINGLE_TOP with CLEAR_TOP reuses an existing MainActivity and removes activities above
		// it instead of stacking a new copy.
		mainIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(mainIntent);
		// The component to show travels as an EventBus event, not as an intent extra.
		EventBus.getDefault().post(new EventShow(component));
	}


	public static Map<String, String> parseQuery(String query) throws UnsupportedEncodingException {
		Map<String, String> query_pairs = new LinkedHashMap<String, String>();
		// Pairs without '=' are skipped and both sides are URL-decoded as UTF-8, so a=1&b&c=x%20y
		// gives {a=1, c=x y}; a repeated key keeps its last value but its first position.
		String[] pairs= query.split("&");
		for (String pair : pairs) {
			int idx = pair.indexOf("=");
			if (idx < 0) {
				continue;
			}
			query_pairs.put(URLDecoder.decode(pair.substring(0, idx), "UTF-8"),
					URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
		}
		return query_pairs;
	}

	public static boolean isSurfScheme(Uri data) {
		// True only for the torsano scheme; torsano-branch and null data give false.
		return data != null
				&& "torsano".equals(data.getScheme());
	}
}
