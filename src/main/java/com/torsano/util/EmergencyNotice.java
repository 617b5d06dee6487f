/*
 * Turns API errors into user feedback: coded toasts, blocking dialogs, message resources for
 * thrown exceptions, and a server-provided emergency notice. handleErrorCode is the entry point.
 * For two network error codes it pushes a weak reference to the activity into noticeSubject. The
 * pipeline on that subject is built once in the static block: it fetches the notice JSON on the io
 * scheduler, picks the entry for the device locale and shows it as a dialog on the main thread.
 * The weak reference keeps a pending check from holding the activity alive.
 */
package com.torsano.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.support.annotation.StringRes;
import android.util.Pair;
import android.widget.Toast;

import com.dramezo.api.dto.EmergencyNoticeInfo;
import com.dramezo.api.dto.EmergencyNoticeInfoEntry;
import com.dramezo.api.dto.LocaleInfo;
import com.dramezo.api.exception.AccountBannedException;
import com.dramezo.api.exception.AccountKitBlockedException;
import com.dramezo.api.exception.AccountSuspendedException;
import com.dramezo.api.exception.DeviceBlockedException;
import com.dramezo.api.exception.InsufficientInformationException;
import com.dramezo.api.exception.NotVerifiedException;
import com.dramezo.api.exception.ServiceMaintenanceException;
import com.torsano.ApiManager;
import com.torsano.android.R;
import com.torsano.base.thread.AppSchedulers;
import com.torsano.login.VerificationFailedException;
import com.torsano.manager.ErrorEntry;
import com.torsano.util.jsonrpc.JsonUtil;
import com.torsano.widget.AppDialog;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class EmergencyNotice
{
    private static final String tag = EmergencyNotice.class.getSimpleName();

    /**
     * Hot stream of notice requests. A request arriving less than 3 seconds after the last one
     * that passed the throttle is dropped, so a burst of network errors leads to a single fetch.
     */
    private static final PublishSubject<WeakReference<Activity>> noticeSubject = PublishSubject.create();

    /**
     * take(1) followed by repeat() ends the chain after each notice that passes the filter, then
     * subscribes again to the same subject. This keeps the pipeline serving later requests and
     * starts a fresh 3-second throttle window.
     */
    static
    {
        // Runs once, when the class loads. Only items whose activity still exists and is not
        // finishing pass on to the main thread. A failed check resubscribes (retry), so it does not
        // end the checks of later errors.
        noticeSubject.observeOn(io.reactivex.schedulers.Schedulers.io())
            .throttleFirst(3000, TimeUnit.MILLISECONDS)
            .flatMap(reference -> {
                try
                {
                    final EmergencyNoticeInfo info = JsonUtil.fromJson(fetchNoticeJson(), EmergencyNoticeInfo.class);
                    final EmergencyNoticeInfoEntry entry = pickLocaleEntry(info.getEntries());
                    if (entry == null)
                    {
                        throw new RuntimeException("No language matched including english");
                    }
                    else
                    {
                        return Observable.just(new Pair<>(entry, reference));
                    }
                }
                catch (IOException e)
                {
                    // A failed HTTP read becomes a plain RuntimeException, as does a missing
                    // locale entry. The unbounded retry absorbs both, so the user sees nothing for
                    // that request.
                    throw new RuntimeException("Nothing to notice");
                }
            })
            .filter(pair -> pair.second.get() != null && !pair.second.get().isFinishing())
            .take(1)
            .repeat()
            .retry()
            .observeOn(AppSchedulers.mainScheduler())
            .subscribe(pair -> showEmergencyNotice(pair.first, pair.second),
                error -> { /* no-op */ });
    }

    /**
     * Returns the first entry whose lang equals the device's language-country tag. Failing that,
     * it returns the last entry equal to the bare language code, then the last "en" entry, then
     * null. Example: a device set to ko and KR returns ko-KR from [en, ko, ko-KR] and ko from [en,
     * ko].
     */
    private static EmergencyNoticeInfoEntry pickLocaleEntry(List<EmergencyNoticeInfoEntry> entries)
    {
        EmergencyNoticeInfoEntry entryEnglish = null;
        EmergencyNoticeInfoEntry entryLanguageMatched = null;

        final LocaleInfo localeInfo = ApiManager.getLocaleInfo();
        final String language = localeInfo.getLanguageCode();
        // The tag is language + "-" + country, and the comparison is an exact equals, so case must
        // match the server's value too.
        final String fullLanguage = language + "-" + localeInfo.getCountryCode();

        for (EmergencyNoticeInfoEntry entry : entries)
        {
            if (entry.getLang().equals(fullLanguage))
            {
                return entry;
            }
            else if (entry.getLang().equals(language))
            {
                entryLanguageMatched = entry;
            }
            else if (entry.getLang().equals("en"))
            {
                entryEnglish = entry;
            }
        }

        return entryLanguageMatched == null ? entryEnglish : entryLanguageMatched;
    }

    /**
     * Checks the activity again on the main thread, since it may have finished between the
     * io-thread filter and this call. The OK button only dismisses the dialog.
     */
    private static void showEmergencyNotice(EmergencyNoticeInfoEntry info, WeakReference<Activity> activityReference)
    {
        final Activity activity = activityReference.get();
        if (activity != null && !activity.isFinishing())
        {
            new AlertDialog.Builder(activity)
                .setTitle(info.getTitle())
                .setMessage(info.getMessage())
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                })
                .create()
                .show();
        }
    }

    /**
     * execute() blocks, which is why the pipeline calls this on the io scheduler. A response
     * without a body yields an empty string, and that string is still handed to the JSON parser.
     */
    private static String fetchNoticeJson() throws IOException
    {
        final OkHttpClient okHttpClient = new OkHttpClient();
        final Request request = new Request.Builder()
            .url(ApiManager.backendUrl("https://emergency-notice.example/notice.json", "/notice.json"))
            .build();
        final ResponseBody body = okHttpClient.newCall(request)
            .execute()
            .body();
        return body == null ? "" : body.string();
    }

    /**
     * Logs the message, then acts by message id. The network error shows a coded toast and, only
     * for codes 100 and 200, requests the emergency notice. The banned and device-blocked messages
     * show a non-cancelable dialog whose OK finishes the activity. Any other id is only logged.
     */
    public static void handleErrorCode(Activity activity, @StringRes int messageId, int errorCode)
    {
        Logger.logDebug(tag, activity.getString(messageId));
        if (messageId == R.string.error_network)
        {
            showErrorToast(activity, messageId, errorCode);
            if (errorCode == 100 || errorCode == 200)
            {
                noticeSubject.onNext(new WeakReference<>(activity));
            }
        }
        else if (messageId == R.string.error_account_banned || messageId == R.string.error_device_blocked)
        {
            AppDialog.Builder builder = new AppDialog.Builder(activity);
            builder.setMessage(messageId)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, (dialog, which) -> activity.finish());

            AppDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Prefixes the text with the code, so code 200 shows "(200) " before the resource text. It
     * also records the code in the error history.
     */
    public static void showErrorToast(Context context, @StringRes int messageId, int errorCode)
    {
        ToastUtils.showToast(
            context,
            "(" + errorCode + ") " + context.getString(messageId),
            Toast.LENGTH_LONG);

        ErrorEntry.ErrorHistory.recordError(errorCode);
    }

    /**
     * Tests the types in order and the first match wins. NotVerifiedException picks the
     * duplicate-account text only when its reason is "duplicate_account_kit_token". Any unlisted
     * type, or null, gets the generic message.
     */
    public static @StringRes
    int errorMessageFor(Throwable t)
    {
        return t instanceof AccountSuspendedException ? R.string.error_this_account_is_suspended :
            t instanceof AccountBannedException ? R.string.error_this_account_is_banned :
                t instanceof DeviceBlockedException ? R.string.error_this_device_is_blocked :
                    t instanceof ServiceMaintenanceException ? R.string.error_service_maintenance :
                        t instanceof AccountKitBlockedException ? R.string.sign_up_failed_your_account_is_blocked :
                            t instanceof NotVerifiedException
                                ? ("duplicate_account_kit_token".equals(((NotVerifiedException) t).getReason())
                                ? R.string.sign_up_failed_duplicate_account : R.string.sign_up_failed_invalid_verification) :
                                t instanceof InsufficientInformationException ? R.string.sign_up_failed_insufficent_information :
                                    t instanceof VerificationFailedException ? R.string.sign_up_failed_verification_failed :
                                        R.string.message_error_occurred;
    }
}
