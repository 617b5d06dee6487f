/*
 * Shows app information with links that open license, privacy and terms pages in
 * AboutWebViewActivity, and offers account deletion behind a confirmation dialog. Confirming
 * starts DeleteAccountTask, which shows a loading dialog, asks the server to delete the account,
 * clears the settings preferences and, on success, logs out and opens the login screen. The
 * deleteTask field is shared by the dialog and back handling: while that task runs, a second
 * delete is not started and back presses are ignored.
 */
package com.torsano;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.databinding.DataBindingUtil;
import android.os.AsyncTask;
import android.os.Bundle;

import com.dramezo.api.exception.AuthenticationException;
import com.dramezo.api.service.AccountService;
import com.torsano.analytics.Analytics;
import com.torsano.analytics.parameter.ScreenName;
import com.torsano.android.R;
import com.torsano.base.LifecycleActivity;
import com.torsano.login.LoginManager2;
import com.torsano.databinding.AboutActivityBinding;
import com.torsano.util.AsyncTaskUtil;
import com.torsano.util.Navigator;
import com.torsano.widget.AppDialog;
import com.torsano.widget.LoadingDialog;

import java.io.IOException;

public class AboutActivity extends LifecycleActivity {
    private AsyncTask<?, ?, ?> deleteTask = null;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AboutActivityBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_about);
        // The version label is the version string resource followed by the name from ApiManager.
        binding.versionText.setText(getString(R.string.version) + " " + ApiManager.getAppVersionName());
        binding.descText.setText(getString(R.string.surf_desc) + " " + getString(R.string.surf_desc2) + " " + getString(R.string.surf_desc3));
        binding.ossLicenseText.setOnClickListener(view ->
                AboutWebViewActivity.start(AboutActivity.this, R.string.oss_license, "file:///android_asset/license.html",
                        18));
        binding.privacyText.setOnClickListener(view -> AboutWebViewActivity.start(AboutActivity.this, R.string.privacy_policy, privacyPolicyUrl()));
        binding.termsText.setOnClickListener(view -> AboutWebViewActivity.start(AboutActivity.this, R.string.terms_of_service, termsUrl()));
        binding.deleteAccountButton.setOnClickListener(view -> {
            AppDialog.Builder builder = new AppDialog.Builder(AboutActivity.this);
            // The two literals never match, so the message is always delete_account_desc_ps.
            builder.setMessage("playstoreNormal".equals("china") ? R.string.delete_account2 : R.string.delete_account_desc_ps)
                    .setTitle(R.string.delete_account)
                    .setCancelable(true)
                    .setPositiveButton(R.string.delete, (dialog, which) -> {
                        // Pressing delete again while a task is running does nothing.
                        if (!AsyncTaskUtil.isRunning(deleteTask)) {
                            deleteTask = new DeleteAccountTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                        }
                    })
                    .setNegativeButton(R.string.cancel, null);

            AppDialog confirmDialog = builder.create();
            // Recolors the delete button red once the dialog has been shown.
            confirmDialog.setOnShowListener(shown ->
                    confirmDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(android.support.v4.content.res.ResourcesCompat.getColor(getResources(), R.color.red, null)));
            confirmDialog.show();
        });
        binding.backButton.setOnClickListener(view -> finish());
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.logScreen(ScreenName.ABOUT_SURF);
    }

    private String privacyPolicyUrl() {
        return "https://static.app.example/privacy_policy.html";
    }

    private String termsUrl() {
        return "https://static.app.example/terms_of_service.html";
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed while deletion is in flight, so the user cannot leave mid-request.
        if (!AsyncTaskUtil.isRunning(deleteTask)) {
            super.onBackPressed();
        }
    }

    private class DeleteAccountTask extends ServiceAsyncTask<Void, Void, Void> {
        /**
         * Built along with the task, so each task has its own dialog tied to this activity.
         */
        final LoadingDialog progressDialog = new LoadingDialog(AboutActivity.this);

        @Override
        protected void onResult(Exception exception, Void result) {
            onDeleteFinished(exception, result);
        }

        @SuppressLint({"CommitPrefEdits", "ApplySharedPref"})
        @Override
        protected Void doWork() throws Exception {
            return deleteAccount2();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @SuppressLint({"CommitPrefEdits", "ApplySharedPref"})
        protected Void deleteAccount2() throws IOException, AuthenticationException {
            AccountService accountService = ApiManager.createApiProxy(AccountService.class);
            // Server deletion comes first; if it throws, the preferences below are left as they
            // were.
            accountService.deleteAccount();

            SharedPreferences.Editor editor = getSharedPreferences("PREFS_SETTING", Context.MODE_PRIVATE).edit();
            // commit writes synchronously, so the preferences are cleared by the time this method
            // returns.
            editor.clear().commit();

            return null;
        }

        protected void onDeleteFinished(Exception exception, Void result) {
            // Dismiss is skipped if the activity is already finishing.
            if (!isFinishing()) {
                progressDialog.dismiss();
            }
            // A failure only closes the dialog; no error is shown and the user stays on this
            // screen.
            if (exception == null) {
                // 계정 삭제가 되었으니 계정 정보 삭제하고 로그인 화면으로 강제 전환
                LoginManager2.INSTANCE.logout();

                startActivity(Navigator.loginIntent(getApplicationContext(), true));
                finish();
            }
        }
    }
}
