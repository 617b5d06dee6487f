/*
 * Shows the invite-friends screen and binds an InviteHandler to its layout, which opens the SMS
 * invite screen or a system share chooser. Whether inviting is enabled is worked out lazily from a
 * feature option in the stored login response. The result is cached in the handler and kept across
 * recreation in the saved instance state under the key isInvited.
 */
package com.torsano.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.widget.Toast;

import com.dramezo.api.dto.LoginResponse;
import com.torsano.ApiManager;
import com.torsano.analytics.Analytics;
import com.torsano.analytics.parameter.ScreenName;
import com.torsano.android.R;
import com.torsano.databinding.InviteFriendsBinding;
import com.torsano.base.LifecycleActivity;
import com.torsano.ui.invite.InviteBySmsActivity;
import com.torsano.util.ToastUtils;

public class InviteFriendsActivity extends LifecycleActivity {

    private InviteHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handler = new InviteHandler();

        InviteFriendsBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_invite_friends);
        // Restored before setHandler so the binding reads the saved flag instead of querying the
        // login response again.
        if (savedInstanceState != null) {
            handler.setInvited(savedInstanceState.getBoolean("isInvited"));
        }
        binding.setHandler(handler);
        binding.closeButton.setOnClickListener((view) -> finish());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the resolved value, which is true when no login response was available at the time
        // of asking.
        outState.putBoolean("isInvited", handler.isInviteEnabled());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.logScreen(ScreenName.INVITE_FRIEND);
    }

    public class InviteHandler {

        /**
         * Null means not yet resolved: isInviteEnabled fills it in, and setInvited overrides it.
         */
        private Boolean invited;

        public void openSmsInvite() {
            Intent intent = new Intent(InviteFriendsActivity.this, InviteBySmsActivity.class);
            startActivity(intent);
        }

        public void shareInvite() {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_surf_title));
            sharingIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.invite_message,
                    "https://play.google.com/store/apps/details?id=com.torsano.android"));
            try {
                // The chooser has a null title, and if no activity can take it a short toast is
                // shown instead.
                startActivity(Intent.createChooser(sharingIntent, null));
            } catch (ActivityNotFoundException e) {
                ToastUtils.showToastRes(InviteFriendsActivity.this, R.string.activity_not_found, Toast.LENGTH_SHORT);
            }
        }

        public boolean isInviteEnabled() {
            // Resolved only once, and later calls reuse the cached value. With no login response
            // it stays null, the method returns true, and the lookup is tried again on the next
            // call.
            if (invited == null) {
                final LoginResponse loginResponse = ApiManager.getLoginResponse();
                if (loginResponse != null) {
                    final Object isNotBlocked = loginResponse.getFeatureOption("DISABLE_INVITE_LINK");
                    // Enabled when the option is absent or equals Boolean false; any other value,
                    // such as true or a string, disables it.
                    invited = isNotBlocked == null || isNotBlocked.equals(false);
                }
            }
            return !Boolean.FALSE.equals(invited);
        }

        public void setInvited(boolean invited) {
            this.invited = invited;
        }
    }
}
