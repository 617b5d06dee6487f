/*
 * Shows a report prompt for a finished match with a countdown: pressing report sends the report at
 * once, closing discards it, and letting the timer run out also sends it. showDialog attaches the
 * fragment and returns a subject that completes on dismissal. onViewCreated takes the report data
 * and builds the timer, and onResume starts it. sendReport saves a screenshot, uploads it and
 * files a match report with the returned file info.
 */
package com.torsano.report;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.databinding.DataBindingUtil;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import com.dramezo.api.dto.FileInfo;
import com.dramezo.api.dto.LoginResponse;
import com.dramezo.api.dto.MatchReportRequest;
import com.dramezo.api.service.ReportObservables;
import com.torsano.ApiManager;
import com.torsano.android.R;
import com.torsano.databinding.FragmentSuggestReportBinding;
import com.torsano.base.LifecycleDialogFragment;
import com.torsano.util.IntegerUtils;
import com.torsano.util.Logger;
import com.torsano.util.ToastUtils;
import com.torsano.util.upload.CallbackFileUploader;
import com.torsano.video.ScreenshotSaver;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.BehaviorSubject;

public class ReportDialogFragment extends LifecycleDialogFragment {
    private static final String LOG_TAG = ReportDialogFragment.class.getSimpleName();
    private static final String CLASS_TAG = ReportDialogFragment.class.getSimpleName();

    private FragmentSuggestReportBinding binding;
    private CountDownTimer countDownTimer;
    /**
     * The login response's autoReportPopupDurMs feature option can replace this value.
     */
    private int timeoutMs = 5000; // 5 seconds by default
    /**
     * Starts out holding true, so a subscriber gets true at once; onDismiss completes it.
     */
    private BehaviorSubject<Boolean> resultSubject = BehaviorSubject.createDefault(true);
    /**
     * Keeps onResume from restarting the timer after a pause.
     */
    private boolean started = false;
    private MatchResult reportData;

    @Deprecated
    public ReportDialogFragment() {
    }

    /**
     * The report data goes into a field rather than into arguments, so a fragment recreated by the
     * system has none and dismisses itself in onViewCreated.
     */
    static Observable<Boolean> showDialog(MatchResult data, FragmentManager fragmentManager) {
        ReportDialogFragment reportSuggestDialogFragment = new ReportDialogFragment();
        reportSuggestDialogFragment.reportData = data;
        fragmentManager.beginTransaction().add(reportSuggestDialogFragment, CLASS_TAG).commitAllowingStateLoss();
        return reportSuggestDialogFragment.resultSubject;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.logVerbose(LOG_TAG, "onCreateView");
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_suggest_report, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger.logVerbose(LOG_TAG, "onViewCreated");
        if (reportData == null) {
            dismissAllowingStateLoss();
            return;
        }

        applyProgressColor(ResourcesCompat.getColor(getResources(), R.color.blue, null));

        // This leaves the close button, the report button and the timer as the only ways to
        // dismiss the dialog.
        setCancelable(false);

        final MatchResult data = reportData;
        final String matchKey = reportData.getKey();

        // the data is handed over only once; drop the field's reference
        reportData = null;

        binding.closeButton.setOnClickListener(view1 -> dismissAllowingStateLoss());
        // Dismisses first, then sends with type IN_MATCH_AUTO, the only type that shows the
        // completion toast.
        binding.reportButton.setOnClickListener(view12 -> {
            dismissAllowingStateLoss();
            sendReport(data, matchKey, "IN_MATCH_AUTO");
        });

        // the login response's feature options may override the timeout value
        LoginResponse loginResponse = ApiManager.getLoginResponse();
        if (loginResponse != null) {
            if (IntegerUtils.isInteger(loginResponse.getFeatureOption("autoReportPopupDurMs"))) {
                timeoutMs = (Integer) loginResponse.getFeatureOption("autoReportPopupDurMs");
            }
        }

        binding.progressCircle.setMax(timeoutMs);
        binding.progressCircle.setVisibility(View.VISIBLE);
        // Ticks every 16 ms. Progress is set to the remaining milliseconds, so the circle drains
        // from timeoutMs to zero, and the text shows whole seconds left, for example 4999 ms as 4.
        countDownTimer = new CountDownTimer(timeoutMs, 16) {
            @Override
            public void onTick(long millisUntilFinished) {
                binding.progressCircle.setProgress((int) millisUntilFinished);
                binding.progressText.setText(String.valueOf(millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                // When the timer runs out the report is still sent, typed IN_MATCH_AUTO2, without
                // a toast.
                dismissAllowingStateLoss();
                sendReport(data, matchKey, "IN_MATCH_AUTO2");
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!started && countDownTimer != null) {
            countDownTimer.start();
            started = true;
        }
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
        // Cancelling keeps onFinish from sending a second report after a button has already
        // dismissed the dialog.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Completing the subject lets WebrtcAutoReporter set its pending flag back to false.
        resultSubject.onComplete();
        Logger.logVerbose(LOG_TAG, "onDismiss");
    }

    @SuppressLint("NewApi")
    private void applyProgressColor(int color) {
        // setTint needs Lollipop; older versions fall back to a multiply color filter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            binding.progressCircle.getIndeterminateDrawable().setTint(color);
        } else {
            binding.progressCircle.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        }
    }

    /**
     * WebrtcAutoReporter also calls this directly for silent reports. The screenshot is saved on
     * the io scheduler, and since there is no observeOn, the upload and the toast run on that
     * thread too.
     */
    static void sendReport(final MatchResult data, final String matchKey, final String type) {
        Observable.create((ObservableOnSubscribe<String>) e -> {
            String path = ScreenshotSaver.saveScreenshot(data.toBitmap());
            e.onNext(path);
            e.onComplete();
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(filePath -> {
            new CallbackFileUploader(ApiManager.getAppContext(), filePath, buildUploadListener(matchKey, type)).upload();

            // Only reports sent by pressing the button confirm with a toast.
            if ("IN_MATCH_AUTO".equals(type)) {
                ToastUtils.showToastRes(ApiManager.getAppContext(), R.string.report_complete, Toast.LENGTH_SHORT);
            }
        }, err -> {
            // Failures are only logged; the caller gets no signal.
            Logger.logVerboseWithThrowable(LOG_TAG, "error in report()", err);
        });
    }

    private static Consumer<FileInfo> buildUploadListener(final String matchKey, final String type) {
        // Runs once the upload yields file info, and files a VISUAL_ABUSE report with the given
        // type; its completion and its errors are both ignored.
        return fileInfo -> ReportObservables.reportMatch(new MatchReportRequest(matchKey, fileInfo, "VISUAL_ABUSE", type)).subscribe(() -> { }, err -> { });
    }
}
