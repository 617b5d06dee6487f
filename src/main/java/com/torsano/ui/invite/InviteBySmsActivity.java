/*
 * Lists the device's mobile-phone contacts, lets the user pick some, and hands their numbers to an
 * SMS app with an invite message. With contacts permission, onCreate starts a background
 * ContactLoadTask that queries the contacts provider and streams batches into ContactAdapter.
 * Without it, a prompt asks for the permission, and loading starts once it is granted. Typing in
 * the search box is debounced through SearchRunnable, which restarts the load with the typed
 * keyword and cancels any running task. Selection lives in the adapter's set, which survives
 * reloads, and sendSms addresses every selected contact.
 */
package com.torsano.ui.invite;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torsano.analytics.Analytics;
import com.torsano.analytics.parameter.ScreenName;
import com.torsano.android.R;
import com.torsano.databinding.InviteBySmsBinding;
import com.torsano.util.PermissionUtils;
import com.torsano.util.SubsequenceMatcher;
import com.torsano.widget.CheckableImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class InviteBySmsActivity extends com.torsano.base.LifecycleActivity {

    /**
     * Only contacts read access is needed; the same array is checked in onCreate and again after
     * the permission result.
     */
    private static final String[] permissions = new String[]{Manifest.permission.READ_CONTACTS};

    InviteBySmsBinding binding;
    /**
     * The pending debounced search, or null once it has run; it is kept so a newer keystroke can
     * remove it from the edit text's queue.
     */
    SearchRunnable searchRunnable;
    /**
     * The running contact load, if any; loadContacts replaces it, and it is cleared by the task
     * itself on completion or by onDestroy.
     */
    AsyncTask loadTask;

    private ContactAdapter adapter = new ContactAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.setContentView(this, R.layout.activity_invite_by_sms);

        binding.list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        binding.list.setAdapter(adapter);
        binding.backButton.setOnClickListener(v -> finish());
        binding.inviteButton.setOnClickListener(v -> sendSms());

        // With permission, every contact is loaded at once (null keyword); otherwise the spinner
        // is hidden, search is disabled and the prompt is shown, whose button asks with request
        // code 0.
        if (PermissionUtils.hasPermissions(this, permissions)) {
            loadContacts(null);
        } else {
            binding.progressBar.setVisibility(View.GONE);
            binding.invalidPermission.setVisibility(View.VISIBLE);
            binding.searchEditText.setEnabled(false);
            binding.getPermissionButton.setOnClickListener(v -> PermissionUtils.requestPermissions(this, 0, permissions));
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] requested, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, requested, grantResults);

        // Request code 0 matches the prompt button; permission is re-checked directly rather than
        // read from grantResults, and binding must exist before the views are touched.
        if (requestCode == 0 && binding != null && PermissionUtils.hasPermissions(this, permissions)) {
            binding.invalidPermission.setVisibility(View.GONE);
            binding.searchEditText.setEnabled(true);
            binding.progressBar.setVisibility(View.VISIBLE);
            loadContacts(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (binding != null) {
            Analytics.logScreen(ScreenName.INVITE_FRIEND_SMS);

            binding.searchEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Each edit cancels the pending search and schedules a new one 500 ms later,
                    // so a load starts only after typing pauses; e.g. three letters typed 200 ms
                    // apart trigger a single load for the full text.
                    cancelSearch();
                    searchRunnable = new SearchRunnable(s.toString());
                    binding.searchEditText.postDelayed(searchRunnable, 500);
                }
            });

        }
    }

    /**
     * Builds one SENDTO intent addressed to all selected numbers; with nothing selected the screen
     * just closes.
     */
    void sendSms() {
        Set<Contact> contacts = adapter.getSelectedContacts();
        if (contacts.isEmpty()) {
            finish();
        } else {

            // Numbers are joined by ';' after the smsto: scheme, e.g. two contacts 5551 and 5552
            // give smsto:5551;5552; their order follows the HashSet's iteration.
            StringBuilder recipients = new StringBuilder("smsto:");
            boolean first = true;

            for (Contact contact : contacts) {
                if (first)
                    first = false;
                else
                    recipients.append(';');
                recipients.append(contact.phoneNumber);
            }

            Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(recipients.toString()));
            // The sms_body extra carries the invite text, formatted with the store URL.
            sendIntent.putExtra("sms_body", getString(R.string.invite_message, "https://play.google.com/store/apps/details?id=com.torsano.android"));
            startActivity(sendIntent);

            // The screen closes right after handing off, whether or not the message is actually
            // sent.
            finish();
        }
    }

    /**
     * Only removes a callback that is still queued; a search that already ran has set the field to
     * null.
     */
    void cancelSearch() {
        if (searchRunnable != null) {
            binding.searchEditText.removeCallbacks(searchRunnable);
        }
    }

    @Override
    protected void onDestroy() {
        // The pending search and the running load are both stopped so neither reaches the activity
        // after it is gone; cancel(false) lets the task end at its next isCancelled check.
        cancelSearch();

        if (loadTask != null) {
            loadTask.cancel(false);
            loadTask = null;
        }

        super.onDestroy();
    }

    /**
     * A null or empty keyword loads every mobile contact. The old task is cancelled without
     * interrupt, so it stops at its next row check and its onPostExecute is skipped.
     */
    void loadContacts(String keyword) {
        if (loadTask != null)
            loadTask.cancel(false);

        loadTask = new ContactLoadTask(this, keyword).execute();
    }

    /**
     * Holds one mobile number of one contact. Equality uses contact id and number but not display
     * name, so a contact with two mobile numbers gives two distinct entries. The same entry
     * reloaded after a search still matches its selected copy.
     */
    private static class Contact {
        public final long contactId;
        public final String displayName;
        public final String phoneNumber;

        Contact(long contactId, String displayName, String phoneNumber) {
            this.contactId = contactId;
            this.displayName = displayName;
            this.phoneNumber = phoneNumber;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null || getClass() != obj.getClass())
                return false;
            Contact other = (Contact) obj;
            return contactId == other.contactId && phoneNumber.equals(other.phoneNumber);
        }

        @Override
        public int hashCode() {
            // Combines the long id the way Long.hashCode does with the number's hash, consistent
            // with equals.
            return 31 * (int) (contactId ^ (contactId >>> 32)) + phoneNumber.hashCode();
        }
    }

    private class SearchRunnable implements Runnable {

        private String query;

        SearchRunnable(String query) {
            this.query = query;
        }

        @Override
        public void run() {
            // The field is cleared first so cancelSearch no longer treats this search as pending.
            searchRunnable = null;
            loadContacts(query);
        }
    }

    private class ContactViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameView, numberView;
        private final CheckableImageView checkbox;

        ContactViewHolder(View itemView) {
            super(itemView);

            nameView = itemView.findViewById(R.id.name);
            numberView = itemView.findViewById(R.id.number);
            checkbox = itemView.findViewById(R.id.checkbox);
        }
    }

    private class ContactAdapter extends RecyclerView.Adapter<ContactViewHolder> {

        private List<Contact> contacts = new ArrayList<>();
        /**
         * Selections are kept by value and are not cleared by clear(), so contacts picked before a
         * search stay selected, even while filtered out, and show as checked when they reappear.
         */
        private Set<Contact> selected = new HashSet<>();

        @Override
        public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateItemHolder(parent, viewType);
        }

        public ContactViewHolder inflateItemHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            return new ContactViewHolder(inflater.inflate(R.layout.item_invite_sms_contact, parent, false));
        }

        @Override
        public void onBindViewHolder(ContactViewHolder holder, int position) {
            bindContactHolder(holder, position);
        }

        public void bindContactHolder(final ContactViewHolder holder, int position) {

            final Contact contact = getContact(position);

            final CheckableImageView checkbox = holder.checkbox;
            holder.nameView.setText(contact.displayName);
            holder.numberView.setText(contact.phoneNumber);
            // Check state comes from the set on every bind, because recycled holders keep the
            // previous row's state.
            checkbox.setChecked(selected.contains(contact));
            holder.itemView.setOnClickListener(v -> {
                // The click toggles the view and the set together, then enables the invite button
                // only while something is selected.
                boolean checked = !checkbox.isChecked();
                checkbox.setChecked(checked);
                if (checked) {
                    selected.add(contact);
                } else {
                    selected.remove(contact);
                }
                binding.inviteButton.setEnabled(!selected.isEmpty());
            });
        }

        @Override
        public int getItemCount() {
            return contacts.size();
        }

        public Contact getContact(int position) {
            return contacts.get(position);
        }

        public void clear() {
            contacts.clear();
            notifyDataSetChanged();
        }

        public void addContacts(List<Contact> contacts) {
            this.contacts.addAll(contacts);
            notifyDataSetChanged();
        }

        Set<Contact> getSelectedContacts() {
            // Returns a read-only view of the live set, not a copy.
            return Collections.unmodifiableSet(selected);
        }

    }

    /**
     * Reads contacts off the main thread and publishes them in batches. It holds the activity only
     * weakly, so a running query does not keep a destroyed screen in memory. It captures the
     * resolver up front for use in the background.
     */
    private static class ContactLoadTask extends AsyncTask<Void, List<Contact>, Void> {

        private final WeakReference<InviteBySmsActivity> activityRef;
        private final ContentResolver resolver;
        private final String keyword;
        private final boolean emptyKeyword;
        /**
         * True until the first batch arrives; that batch replaces the old list instead of
         * appending to it.
         */
        private boolean firstLoad = true;

        ContactLoadTask(InviteBySmsActivity activity, String keyword) {
            this.activityRef = new WeakReference<>(activity);
            this.resolver = activity.getContentResolver();
            this.keyword = keyword;
            // TextUtils.isEmpty treats both null and "" as empty, so clearing the search box
            // reloads everything.
            this.emptyKeyword = TextUtils.isEmpty(keyword);
        }

        @Override
        protected Void doInBackground(Void... voids) {

            List<Contact> contacts = new ArrayList<>();

            boolean isPublished = false;

            // In phone data rows these generic columns hold the number and its type.
            String numberColumn = "data1",
                    isMobilePhoneColumn = "data2";

            // Only rows typed as mobile are returned, sorted by display name and then number, so
            // batches arrive already in display order.
            Cursor cursor = resolver.query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{
                            ContactsContract.Data.CONTACT_ID,
                            numberColumn,
                            ContactsContract.Data.DISPLAY_NAME
                    },
                    isMobilePhoneColumn + "=" + ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE,
                    null,
                    ContactsContract.Data.DISPLAY_NAME + " asc," + numberColumn + " asc");

            if (cursor != null) {
                long lastPublishTime = SystemClock.uptimeMillis();

                try {
                    while (cursor.moveToNext()) {
                        // Checked on every row so a replaced or destroyed load stops quickly.
                        if (isCancelled())
                            return null;

                        long contactId = cursor.getLong(0);
                        String phoneNumber = cursor.getString(1);
                        String displayName = cursor.getString(2);

                        // Rows without a number cannot be texted and are dropped.
                        if (phoneNumber == null) {
                            continue;
                        }

                        // no keyword, add everything
                        if (emptyKeyword) {
                            contacts.add(
                                    new Contact(
                                            contactId,
                                            displayName,
                                            phoneNumber
                                    )
                            );
                        } else if (SubsequenceMatcher.containsSubsequence(displayName, keyword, SubsequenceMatcher.caseInsensitiveOrder) ||
                                SubsequenceMatcher.containsSubsequence(phoneNumber, keyword, SubsequenceMatcher.caseInsensitiveOrder)) {
                            // With a keyword, a row is kept when SubsequenceMatcher finds the
                            // keyword, case-insensitively, in either the name or the number.
                            contacts.add(
                                    new Contact(
                                            contactId,
                                            displayName,
                                            phoneNumber
                                    )
                            );
                        } else {
                            continue;
                        }

                        long now = SystemClock.uptimeMillis();

                        // At most one batch goes out per 500 ms of uptime. E.g. if a row is kept
                        // 620 ms after the last publish, everything gathered so far is sent as a
                        // copy and the buffer restarts. The copy is needed because the buffer is
                        // cleared right after.
                        if (now - lastPublishTime >= 500) {
                            publishProgress(new ArrayList<>(contacts));
                            contacts.clear();
                            isPublished = true;
                            lastPublishTime = now;
                        }
                    }
                } finally {
                    cursor.close();
                }
            }

            // Sends any remainder. It also sends an empty list when nothing was published, so the
            // first-load step still clears old rows and hides the spinner for an empty result.
            if (!isPublished || !contacts.isEmpty()) {
                publishProgress(contacts);
            }

            return null;
        }

        @SafeVarargs
        @Override
        protected final void onProgressUpdate(List<Contact>... values) {

            List<Contact> contacts = values[0];

            InviteBySmsActivity activity = activityRef.get();

            // Batches for a cancelled task or a vanished activity are dropped.
            if (contacts == null || isCancelled() || activity == null || activity.binding == null) {
                return;
            }

            if (firstLoad) {
                firstLoad = false;
                activity.binding.progressBar.setVisibility(View.GONE);
                // Old rows stay visible until the first new batch arrives, so the list is not
                // blank during a search.
                activity.adapter.clear();
            }

            activity.adapter.addContacts(contacts);
        }

        @Override
        protected void onPostExecute(Void result) {
            InviteBySmsActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            activity.binding.progressBar.setVisibility(View.GONE);
            // Clearing the reference leaves loadContacts nothing to cancel.
            activity.loadTask = null;

            boolean empty = activity.adapter.getItemCount() == 0;

            // An empty list means no mobile contacts when there was no keyword, or no matches when
            // there was one.
            activity.binding.emptyFriends.setVisibility(empty && emptyKeyword ? View.VISIBLE : View.GONE);
            activity.binding.notFoundText.setVisibility(empty && !emptyKeyword ? View.VISIBLE : View.GONE);
        }
    }

}
