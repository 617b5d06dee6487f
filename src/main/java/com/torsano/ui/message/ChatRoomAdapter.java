/*
 * Backs a chat room's RecyclerView. Delivered and received messages are grouped by calendar day in
 * a sorted map, and the user's own not-yet-sent messages are kept in a separate list. The adapter
 * flattens these into positions: a date header for each day, then that day's messages, then all
 * pending messages at the end. Mutators such as addMessage, removeMessage and updateMessageState
 * edit the two structures and end in refresh, which recounts items before notifying the view. View
 * holders are picked from getItemViewType and re-read their item by position when bound.
 * Long-press dialogs run copy, delete, save and report actions, and the save and report actions
 * run on background tasks while the activity shows progress.
 */
package com.torsano.ui.message;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.torsano.SchemeServiceActivity;
import com.torsano.android.R;
import com.torsano.ImageInfoParams;
import com.torsano.FullSizeImageLoader;
import com.torsano.ReportImageParams;
import com.torsano.ReportImageTask;
import com.torsano.SaveImageParams;
import com.torsano.SaveImageTask;
import com.torsano.event.ChatThreadUpdatedEvent;
import com.torsano.SqliteWriteParams;
import com.torsano.SqliteWriteTask;
import com.torsano.model.ChatRoomInfo;
import com.torsano.model.Message;
import com.torsano.util.BitmapUtils;
import com.torsano.util.ImageUtils;
import com.torsano.util.SingleCharacterUtils;
import com.torsano.util.FileUtils;
import com.torsano.util.FriendActions;
import com.torsano.util.Logger;
import com.torsano.util.ToastUtils;
import com.torsano.util.database.MessageDatabase;
import com.torsano.widget.AppDialog;
import de.greenrobot.event.EventBus;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeMap;

/* package */
@SuppressWarnings({"ResourceType",
                           "ResultOfMethodCallIgnored"})
class ChatRoomAdapter extends RecyclerView.Adapter {
    private static final String TAG = ChatRoomAdapter.class.getSimpleName();        // Debugging
    private final Context context;
    private final MessageRoomActivity roomActivity;
    private final ChatRoomInfo roomInfo;
    // Gates the read mark on the user's own messages (see getReadMarkVisibility); set at
    // construction and by setAccepted.
    private boolean editMode = false;
    private LayoutInflater inflater = null;
    // The comparator looks only at year, month and day of month, so two Calendars on the same day
    // are one key whatever their time; for example 09:15 and 23:40 on one date land in the same
    // bucket. The stored key is the Calendar of the message that created the bucket, and the date
    // header is drawn from it.
    private TreeMap<Calendar, ArrayList<Message>> messagesByDate =
            new TreeMap<>((Calendar lhs, Calendar rhs) ->
                                   lhs.get(Calendar.YEAR) != rhs.get(Calendar.YEAR) ?
                                   lhs.get(Calendar.YEAR) - rhs.get(Calendar.YEAR) :
                                   lhs.get(Calendar.MONTH) != rhs.get(Calendar.MONTH) ?
                                   lhs.get(Calendar.MONTH) - rhs.get(Calendar.MONTH) :
                                   lhs.get(Calendar.DATE) - rhs.get(Calendar.DATE));
    // Number of date headers plus dated messages, recomputed by updateItemCount; pending messages
    // are added on top in getItemCount, so it goes stale if the map changes without refresh.
    private int itemCount = 0;
    // The user's own messages whose state is not SENT, kept in compareMessages order and shown
    // after every dated item.
    private ArrayList<Message> pendingMessages = new ArrayList<>();
    // Snapshot of (local id, upload state) pairs for pending messages, filled by saveUploadStates
    // or restoreState and applied back by restoreUploadStates.
    private LinkedList<Pair<Long, Message.AsyncUploadState>> uploadStates = new LinkedList<>();
    // One progress animator per message local id, so a rebind after refresh continues the running
    // animation instead of starting a new one.
    private android.support.v4.util.LongSparseArray<ValueAnimator> animators = new android.support.v4.util.LongSparseArray<>();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createMessageViewHolder builds only MessageViewHolder subclasses.
        bindMessageViewHolder((MessageViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMessageViewHolder(parent, viewType);
    }

    // Builds the inflater once and computes the initial count, which is 0 here because the map
    // starts empty.
    ChatRoomAdapter(MessageRoomActivity roomActivity, ChatRoomInfo roomInfo, boolean editMode) {
        this.context = roomActivity;
        this.roomActivity = roomActivity;
        this.roomInfo = roomInfo;
        this.editMode = editMode;
        inflater = LayoutInflater.from(context);
        updateItemCount();
    }

    void setAccepted(boolean b) {
        editMode = b;
    }

    LinkedList<Pair<Long, Message.AsyncUploadState>> getUploadStates() {
        return uploadStates;
    }

    // viewType is the code returned by getItemViewType: 0 date line, 1/2 image mine/peer, 3/4
    // single-character text mine/peer, 5/6 text mine/peer, 7 rich text with image, 8 rich text
    // without. Unknown codes fall to the default branch and get the own-text layout, the same as
    // 5.
    public MessageViewHolder createMessageViewHolder(ViewGroup parent, int viewType) {
        View view;
        MessageViewHolder holder = null;
        switch(viewType) {
            case 0:
                view = inflater.inflate(R.layout.list_chatroom_date_line,
                                               parent,
                                               false);
                holder = new DateLineViewHolder(view);
                break;
            case 1:
                view = inflater.inflate(R.layout.list_chatroom_image_me, parent, false);
                holder = new ImageViewHolder(view, true);
                break;
            case 2:
                view = inflater.inflate(R.layout.list_chatroom_image_peer, parent, false);
                holder = new ImageViewHolder(view, false);
                break;
            case 3:
                view = inflater.inflate(R.layout.list_chatroom_emoji_me, parent, false);
                holder = new EmojiViewHolder(view, true);
                break;
            case 4:
                view = inflater.inflate(R.layout.list_chatroom_emoji_peer, parent, false);
                holder = new EmojiViewHolder(view, false);
                break;
            case 5:
                // fall through
            default:
                view = inflater.inflate(R.layout.list_chatroom_text_me, parent, false);
                holder = new TextViewHolder(view, true);
                break;
            case 6:
                view = inflater.inflate(R.layout.list_chatroom_text_peer, parent, false);
                holder = new TextViewHolder(view, false);
                break;
            case 7:
                view = inflater.inflate(R.layout.list_chatroom_richtext_with_image, parent, false);
                holder = new ImageMessageViewHolder(view);
                break;
            case 8:
                view = inflater.inflate(R.layout.list_chatroom_richtext_without_image,
                                               parent,
                                               false);
                holder = new RichTextViewHolder(view);
                break;
        }
        return holder;
    }

    public void bindMessageViewHolder(MessageViewHolder holder, int position) {
        holder.bind(position);
    }

    // Walks the days in order, spending one position on the header and then the day's messages;
    // whatever is left indexes pendingMessages. Example with day A (2 messages), day B (1) and one
    // pending message: position 5 drops to 4 after A's header, to 2 after A's messages, to 1 after
    // B's header, to 0 after B's message, and then returns pendingMessages[0]. An out-of-range
    // position returns null.
    public Object getItem(int position) {
        Object object = null;

        for(Map.Entry<Calendar, ArrayList<Message>> entry : messagesByDate.entrySet()) {
            Calendar date = entry.getKey();
            if(position == 0) {
                object = date;
                break;
            }

            position--;
            ArrayList<Message> messages = entry.getValue();
            if(position < messages.size()) {
                object = messages.get(position);
                break;
            }

            position -= messages.size();
        }

        if(object == null && position >= 0 && position < pendingMessages.size()) {
            object = pendingMessages.get(position);
        }

        return object;
    }

    @Override
    public int getItemCount() {
        return itemCount + pendingMessages.size();
    }

    private void updateItemCount() {
        // Every key counts once for its header, even when its list is empty, which happens while a
        // day holds only pending messages.
        int totalSize = messagesByDate.keySet().size();
        for(ArrayList<Message> messages : messagesByDate.values()) {
            totalSize += messages.size();
        }

        itemCount = totalSize;
    }

    // Uses the default time zone, and only year, month and day matter for the map lookup.
    private Calendar getCalendarOf(Message message) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(message.getSentDate());
        return calendar;
    }

    // Pending messages are checked first, and both lookups rely on Message.equals through contains
    // and remove.
    void removeMessage(Message message) {
        if(message == null) {
            return;
        }

        if(pendingMessages.contains(message)) {
            pendingMessages.remove(message);
            // addMessage creates the day key before it decides whether a message is pending, so
            // the last day can have an empty list that exists only to show a header above pending
            // messages; once the pending list empties, that header is dropped.
            if(pendingMessages.isEmpty()) {
                Calendar lastDate = messagesByDate.isEmpty() ? null : messagesByDate.lastKey();
                if(lastDate != null && messagesByDate.get(lastDate).isEmpty()) {
                    messagesByDate.remove(lastDate);
                }
            }

            refresh();
            return;
        }

        // Found by the message's sent date, so a message whose date changed since it was added is
        // not found in its old bucket and nothing is removed.
        Calendar date = getCalendarOf(message);
        if(messagesByDate.containsKey(date)) {
            ArrayList<Message> messages = messagesByDate.get(date);
            if(messages.contains(message)) {
                messages.remove(message);

                // A day with no messages left loses its key and therefore its header line.
                if(messages.size() == 0) {
                    messagesByDate.remove(date);
                }

                refresh();
            }
        }
    }

    public void clearMessages() {
        messagesByDate.clear();
        pendingMessages.clear();
        refresh();
    }

    // A null calendar in the position means an index into pendingMessages. A position whose day
    // key has since been removed makes get return null, and the resulting NullPointerException is
    // turned into a null result.
    public Message getMessage(MessagePosition mp) {
        Message message = null;
        try {
            if(mp == null) {
                return null;
            }

            message = mp.calendar == null
                    ? pendingMessages.get(mp.index)
                    : messagesByDate.get(mp.calendar).get(mp.index);
        } catch(NullPointerException e) {
            return null;
        }

        return message;
    }

    // Returns the first message of the earliest non-empty day; pending messages are not
    // considered.
    Message getFirstMessage() {
        for(ArrayList<Message> messages : messagesByDate.values()) {
            if(!messages.isEmpty())
                return messages.get(0);
        }

        return null;
    }

    // Walks days newest first and skips empty buckets, so a trailing empty day kept only for a
    // pending header is passed over.
    Message getLastMessage() {
        for(Calendar date : messagesByDate.descendingKeySet()) {
            ArrayList<Message> messages = messagesByDate.get(date);
            if(!messages.isEmpty()) {
                return messages.get(messages.size() - 1);
            }
        }

        return null;
    }

    // Only pending messages are searched, matched by local database id; a message that is not
    // pending gives null. Moving to SENT takes the message out of the pending list and re-adds it,
    // so it lands in its day bucket sorted by its new sent date.
    Message updateMessageState(long sqliteId,
                               Message.MessageState messageState,
                               long seqNo,
                               Date sentDate) {
        for(int i = 0; i < pendingMessages.size(); i++) {
            Message message = pendingMessages.get(i);
            if(message.getLocalId() != sqliteId) {
                continue;
            }

            message.setState(messageState);
            message.setSeqNo(seqNo);
            message.setSentDate(sentDate);

            // Removing at i before addMessage keeps the seqNo lookup in addMessage from finding
            // this same object in the pending list and removing it again.
            if(messageState == Message.MessageState.SENT) {
                pendingMessages.remove(i);
                addMessage(message);
            }

            refresh();
            return message;
        }

        return null;
    }

    public boolean hasMessage(long seqNo) {
        return findPositionByRemoteId(seqNo) != null;
    }

    // Days are searched in ascending order before the pending list, and the first match wins; the
    // result is valid only until the lists change.
    MessagePosition findPositionByRemoteId(long seqNo) {
        for(Map.Entry<Calendar, ArrayList<Message>> entry : messagesByDate.entrySet()) {
            Calendar calendar = entry.getKey();
            ArrayList<Message> messages = entry.getValue();

            for(int i = 0; i < messages.size(); i++) {
                Message message = messages.get(i);
                if(message.getSeqNo() == seqNo) {
                    return new MessagePosition(calendar, i);
                }
            }
        }

        for(int i = 0; i < pendingMessages.size(); i++) {
            Message message = pendingMessages.get(i);
            if(message.getSeqNo() == seqNo) {
                return new MessagePosition(null, i);
            }
        }

        return null;
    }

    MessagePosition findPositionBySqliteId(long sqliteId) {
        for(Map.Entry<Calendar, ArrayList<Message>> entry : messagesByDate.entrySet()) {
            Calendar calendar = entry.getKey();
            ArrayList<Message> messages = entry.getValue();
            for(int i = 0; i < messages.size(); i++) {
                Message message = messages.get(i);
                if(message.getLocalId() == sqliteId) {
                    return new MessagePosition(calendar, i);
                }
            }
        }

        for(int i = 0; i < pendingMessages.size(); i++) {
            Message message = pendingMessages.get(i);
            if(message.getLocalId() == sqliteId) {
                return new MessagePosition(null, i);
            }
        }

        return null;
    }

    // Mirrors the position layout of getItem. Example: a message at index 0 of the first day gives
    // 1, because sum is raised past that day's header before the messages are scanned. Keys are
    // matched with Calendar.equals, not the day comparator, so only a Calendar equal to the stored
    // key in full finds its header. Returns -1 when nothing matches.
    int indexOf(Object object) {
        int sum = 0;
        for(Map.Entry<Calendar, ArrayList<Message>> entry : messagesByDate.entrySet()) {
            if(entry.getKey().equals(object)) {
                return sum;
            } else {
                sum++;
            }

            ArrayList<Message> messages = entry.getValue();
            for(int i = 0; i < messages.size(); i++) {
                if(messages.get(i).equals(object)) {
                    return sum + i;
                }
            }

            sum += messages.size();
        }

        for(int i = 0; i < pendingMessages.size(); i++) {
            if(pendingMessages.get(i).equals(object)) {
                return sum + i;
            }
        }

        return -1;
    }

    // Replaces in place without re-sorting or moving between pending and dated lists, so the new
    // message should belong at the same spot.
    public void setMessage(MessagePosition mp, Message message) {
        if(mp == null || message == null) {
            return;
        }

        if(mp.calendar == null) {
            pendingMessages.set(mp.index, message);
        } else {
            messagesByDate.get(mp.calendar).set(mp.index, message);
        }

        refresh();
    }

    void addMessage(Message message) {
        // A message whose valid seqNo is already present replaces the old copy rather than
        // duplicating it. Messages with UNSET_SEQ_NO are never matched.
        if(message.getSeqNo() != Message.UNSET_SEQ_NO) {
            MessagePosition position = findPositionByRemoteId(message.getSeqNo());
            if(position != null) {
                Message oldMessage = getMessage(position);
                removeMessage(oldMessage);
            }
        }

        // The day key is created even when the message ends up pending, so a header for that day
        // shows above the pending messages.
        Calendar date = getCalendarOf(message);
        if(!messagesByDate.containsKey(date)) {
            messagesByDate.put(date, new ArrayList<>());
        }

        // Own messages not yet SENT go to the pending list, and everything else, including all
        // peer messages, goes into its day bucket.
        if(message.isSentByMe() && message.getState() != Message.MessageState.SENT) {
            insertSorted(pendingMessages, message);
        } else {
            insertSorted(messagesByDate.get(date), message);
        }

        refresh();
    }

    // A FAIL message goes to the activity's cancelFailedMessage. Any other state is marked synced,
    // its current copy is found by local id and removed from the list, and the message is written
    // through uploadMessage.
    void resendMessage(Message message) {
        if(message.getState() == Message.MessageState.FAIL) {
            roomActivity.cancelFailedMessage(message);
        } else {
            message.setSynced(true);

            MessagePosition mp = findPositionBySqliteId(message.getLocalId());
            Message oldMessage = getMessage(mp);
            removeMessage(oldMessage);

            uploadMessage(message);
        }
    }

    // The write runs on the shared thread pool; on success a ChatThreadUpdatedEvent for this
    // room's thread is posted on the default EventBus, and failure is only logged.
    private void uploadMessage(Message message) {
        SqliteWriteTask.SqliteWriteCallback callback =
                new SqliteWriteTask.SqliteWriteCallback() {
                    @Override
                    public void onSuccess() {
                        EventBus.getDefault().post(new ChatThreadUpdatedEvent(roomInfo.getMessageThreadId()));
                    }

                    @Override
                    public void onFailure() {
                        Logger.logError(TAG,
                                "Error: SqliteWriteTask.SqliteWriteListener.onWriteFail() is called!");
                    }
                };
        SqliteWriteParams params = new SqliteWriteParams(context, 0, message, callback);
        new SqliteWriteTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new SqliteWriteParams[]{params});
    }

    // Appends, then swaps backwards while the new item compares lower than its left neighbour,
    // which keeps the list ordered if it was ordered before. An item that belongs last costs one
    // comparison; one that belongs first walks the whole list.
    private void insertSorted(ArrayList<Message> messages, Message message) {
        messages.add(message);

        for(int i = messages.size() - 1; i > 0; i--) {
            if(messages.get(i).compareMessages(messages.get(i - 1)) < 0) {
                Collections.swap(messages, i, i - 1);
            } else {
                break;
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        Object object = getItem(position);
        if(object instanceof Calendar) {
            return 0;
        }

        // Any non-Calendar item is treated as a Message here, and types other than image, text and
        // rich text fall through to the plain text codes 5 and 6.
        Message message = (Message) object;
        if(message.getType() == Message.MessageType.MEDIA_IMAGE) {
            return message.isSentByMe() ? 1 : 2;
        } else if(message.getType() == Message.MessageType.TEXT) {
            // Text that SingleCharacterUtils accepts as one character gets the large emoji layout
            // instead of a bubble.
            if(SingleCharacterUtils.isSingleCharacter(message.getContent())) {
                return message.isSentByMe() ? 3 : 4;
            } else {
                return message.isSentByMe() ? 5 : 6;
            }
        } else {
            if(message.getType() == Message.MessageType.RICHTEXT) {
                return message.hasMedia() ? 7 : 8;
            } else {
                if(!message.isSentByMe()) {
                    return 6;
                } else {
                    return 5;
                }
            }
        }
    }

    // Titles and actions are built as parallel lists so the dialog's selected index picks the
    // matching Runnable. With single set, or no translation, the options are Copy and Delete; with
    // a translation there are Copy all, Copy original, Copy translated and Delete, so which = 3
    // runs confirmDelete.
    private View.OnLongClickListener createLongClickListener(final Message message,
                                                             final boolean single) {
        ArrayList<String> titleList = new ArrayList<>();
        ArrayList<Runnable> taskList = new ArrayList<>();
        if(single || !message.hasTranslation()) {
            titleList.add(context.getString(R.string.copy));
            taskList.add(() -> copyToClipboard(message.getPlainText(context)));
        } else {
            titleList.add(context.getString(R.string.copy_all));
            titleList.add(context.getString(R.string.copy_original_message));
            titleList.add(context.getString(R.string.copy_translated_message));
            // Copy all joins the plain text and the translation with a newline.
            taskList.add(() -> copyToClipboard(
                    message.getPlainText(context) + "\n" + message.getTranslatedText()));
            taskList.add(() -> copyToClipboard(message.getPlainText(context)));
            taskList.add(() -> copyToClipboard(message.getTranslatedText()));
        }

        titleList.add(context.getString(R.string.delete));
        taskList.add(() -> confirmDelete(message));

        final String[] items = titleList.toArray(new String[0]);

        return (View view) -> {
            AppDialog.Builder builder = new AppDialog.Builder(context);
            builder.setCancelable(true)
                   .setNegativeButton(R.string.close, createCancelListener())
                   .setItems(items, (DialogInterface dialog, int which) -> {
                       taskList.get(which).run();
                       dialog.cancel();
                   })
                   .create().show();
            return true;
        };
    }

    // Installing the same delegate as long-click and touch listener lets it swallow the finger
    // release that ends a long press (see LongClickDelegate).
    private void setLongClickListener(TextView view, View.OnLongClickListener listener) {
        LongClickDelegate delegate = new LongClickDelegate(listener);
        view.setOnLongClickListener(delegate);
        view.setOnTouchListener(delegate);
    }

    private DialogInterface.OnClickListener createCancelListener() {
        return (DialogInterface dialog, int which) -> dialog.cancel();
    }

    private void copyToClipboard(String text) {
        ClipboardManager clipboard =
                (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Copied text", text);
        clipboard.setPrimaryClip(clip);
    }

    // Every mutator ends here; the count must be recomputed before notifyDataSetChanged or the
    // RecyclerView would read a stale getItemCount.
    public void refresh() {
        updateItemCount();
        super.notifyDataSetChanged();
    }

    // Uris that SchemeServiceActivity.isSurfScheme accepts go to its handleDeepLink; any other uri
    // opens with ACTION_VIEW, and when no activity can handle it the failure is only logged.
    private void setLinkClickListener(View view, Uri uri) {
        if(view == null || uri == null) {
            return;
        }

        view.setOnClickListener((View v) -> {
            if(SchemeServiceActivity.isSurfScheme(uri)) {
                SchemeServiceActivity.handleDeepLink(context, uri);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    roomActivity.startActivity(intent);
                } catch(ActivityNotFoundException e) {
                    Logger.logWarning(TAG, "Wrong uri : " + intent.getDataString());
                }
            }
        });
    }

    // Two-step report: the image at the media url is first saved to a local file, then
    // submitImageReport sends that file. The progress shown here is hidden by whichever callback
    // ends the chain.
    private void reportImage(Message message) {
        roomActivity.showProgress();

        SaveImageTask.Callback callback = new SaveImageTask.Callback() {
            @Override
            public void onSuccess(String path) {
                submitImageReport(path, message);
            }

            @Override
            public void onError() {
                if(!roomActivity.isFinishing()) {
                    roomActivity.hideProgress();
                }
                ToastUtils.showToastRes(context, R.string.failed_to_report_image,
                                               Toast.LENGTH_SHORT);
            }
        };
        SaveImageParams params = new SaveImageParams(context,
                                                            Uri.parse(message.getMedia().url),
                                                            callback);
        new SaveImageTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    // On success the temporary file is deleted, the message goes through resendMessage, and a
    // FriendBlockTask runs for this room's friend id; on error only the progress and a toast are
    // handled.
    private void submitImageReport(String path, Message message) {
        ReportImageTask.Callback callback = new ReportImageTask.Callback() {
            @Override
            public void onSuccess(String path) {
                roomActivity.hideProgress();

                FileUtils.deleteFile(path);
                ToastUtils.showToastRes(context, R.string.image_report_complete,
                                               Toast.LENGTH_SHORT);
                resendMessage(message);

                new FriendActions.FriendBlockTask().execute(new String[]{roomInfo.getFriendId()});
            }

            @Override
            public void onError() {
                roomActivity.hideProgress();
                ToastUtils.showToastRes(context,
                                               R.string.failed_to_report_image,
                                               Toast.LENGTH_SHORT);
            }
        };

        ReportImageParams params = new ReportImageParams(context,
                                                                path,
                                                                message,
                                                                roomInfo.getFriendId(),
                                                                callback);
        new ReportImageTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    // Three-step save: FullSizeImageLoader resolves the full-size url, downloadAndSaveImage stores
    // the file, and insertIntoMediaStore registers it. Every failure branch hides the progress and
    // shows the same toast.
    private void saveFullSizeImage(Message message) {
        roomActivity.showProgress();

        FullSizeImageLoader.Callback callback = new FullSizeImageLoader.Callback() {
            @Override
            public void onSuccess(String fullSizeImageUrl) {
                if(fullSizeImageUrl != null) {
                    downloadAndSaveImage(fullSizeImageUrl);
                } else {
                    Logger.logError(TAG, "fullSizeImageUrl is null!");
                    roomActivity.hideProgress();
                    ToastUtils.showToastRes(context, R.string.failed_to_save_image,
                                                   Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onError() {
                roomActivity.hideProgress();
                ToastUtils.showToastRes(context, R.string.failed_to_save_image,
                                               Toast.LENGTH_SHORT);
            }
        };
        ImageInfoParams params = new ImageInfoParams(message, callback);
        new FullSizeImageLoader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    private void downloadAndSaveImage(String url) {
        SaveImageTask.Callback callback = new SaveImageTask.Callback() {
            @Override
            public void onSuccess(String path) {
                roomActivity.hideProgress();
                insertIntoMediaStore(path);
                ToastUtils.showToast(context,
                                            context.getString(R.string.image_save_complete),
                                            Toast.LENGTH_SHORT);
            }

            @Override
            public void onError() {
                roomActivity.hideProgress();
                ToastUtils.showToastRes(context, R.string.failed_to_save_image,
                                               Toast.LENGTH_SHORT);
            }
        };

        SaveImageParams params = new SaveImageParams(context, Uri.parse(url), callback);
        new SaveImageTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    // Registers the stored file with the external image MediaStore as JPEG, dated now, so other
    // apps can list it.
    private void insertIntoMediaStore(String path) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.DATA, path);
        context.getContentResolver()
               .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    // Looks in both dated and pending lists by local id. The snapshot is taken before refresh so
    // uploadStates matches what is about to be shown.
    void updateUploadState(long sqliteId, Message.AsyncUploadState uploadState) {
        MessagePosition position = findPositionBySqliteId(sqliteId);
        if(position != null) {
            Message message = getMessage(position);
            if(message != null) {
                message.setUploadState(uploadState);
                saveUploadStates();
                refresh();
            }
        }
    }

    // Replaces the snapshot with the current upload state of every non-null pending message; dated
    // messages are not included.
    void saveUploadStates() {
        if(pendingMessages != null) {
            uploadStates.clear();
            for(Message message : pendingMessages) {
                if(message != null) {
                    uploadStates.add(new Pair<>(message.getLocalId(), message.getUploadState
                        ()));
                }
            }
        }
    }

    // Applies a saved state only to a pending message that is still SENDING or FAIL; once a
    // message with the matching id is found the inner loop stops whether or not the state was
    // applied.
    void restoreUploadStates() {
        for(Pair<Long, Message.AsyncUploadState> uploadState : uploadStates) {
            for(Message message : pendingMessages) {
                if(message.getLocalId() == uploadState.first) {
                    if(message.getState() == Message.MessageState.SENDING ||
                               message.getState() == Message.MessageState.FAIL) {
                        message.setUploadState(uploadState.second);
                        refresh();
                        break;
                    } else {
                        break;
                    }
                }
            }
        }
    }

    // Rereads each pending message from MessageDatabase by local id. Ones now stored as SENT are
    // removed through the iterator, which keeps the loop valid, and re-added from the database
    // copy so they move into their day bucket.
    void refreshSentMessages() {
        if(pendingMessages != null) {
            MessageDatabase db = MessageDatabase.getInstance(context);
            for(Iterator<Message> iterator = pendingMessages.iterator();
                iterator.hasNext(); ) {
                Message tmpMessage = iterator.next();
                Message message = db.getById(tmpMessage.getLocalId());
                if(message != null && message.getState() == Message.MessageState.SENT) {
                    iterator.remove();
                    addMessage(message);
                }
            }
        }
    }

    // Reads two lists paired by index: local ids stored as strings and upload states stored as
    // ordinals into AsyncUploadState.values(). Without either list the snapshot stays empty; a
    // size mismatch is only logged, and the loop runs over the id list.
    void restoreState(Bundle savedInstanceState) {
        uploadStates.clear();
        ArrayList<String> sqliteIdArrayList = savedInstanceState.getStringArrayList(
                "KEY_SQLITEID");
        ArrayList<Integer> asyncUploadStateArrayList = savedInstanceState
                .getIntegerArrayList("KEY_ASYNCUPLOADSTATE");
        if(sqliteIdArrayList == null || asyncUploadStateArrayList == null) {
            return;
        } else {
            if(sqliteIdArrayList.size() != asyncUploadStateArrayList.size()) {
                Logger.logDebug(TAG, "Error: sqliteIdArrayList.size() is NOT equal to " +
                                "asyncUploadStateArrayList.size()!");
            }

            for(int i = 0; i < sqliteIdArrayList.size(); i++) {
                uploadStates.add(new Pair<>(Long
                                                    .parseLong(sqliteIdArrayList.get(i)),
                                                   Message.AsyncUploadState.values()[
                                                           asyncUploadStateArrayList.get
                                                                   (i)]));
            }
        }
    }

    // Same order as the adapter positions without the headers: days ascending, then pending
    // messages.
    LinkedList<Message> getAllMessages() {
        LinkedList<Message> allMessages = new LinkedList<>();

        for(ArrayList<Message> messages : messagesByDate.values()) {
            allMessages.addAll(messages);
        }

        allMessages.addAll(pendingMessages);

        return allMessages;
    }

    // The dialog text is the title in bold followed by the description on the next line; OK passes
    // the message to resendMessage.
    private void confirmDelete(final Message message) {
        AppDialog.Builder builder = new AppDialog.Builder(context);

        String title = context.getString(R.string.assure_messagedelete);
        String content = context.getString(R.string.assure_messagedelete_description);
        SpannableString spanStr = new SpannableString(title + "\n" + content);
        spanStr.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length() - 1,
                               Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        builder.setMessage(spanStr)
               .setCancelable(true)
               .setPositiveButton(R.string.ok, (DialogInterface dialog, int id) -> {
                   resendMessage(message);
                   dialog.cancel();
               })
               .setNegativeButton(R.string.cancel, createCancelListener())
               .create().show();
    }

    // Same dialog layout as confirmDelete; OK starts reportImage.
    private void confirmReport(final Message message) {
        AppDialog.Builder builder = new AppDialog.Builder(context);

        String title = context.getString(R.string.assure_imagereport);
        String content =
                context.getString(R.string.assure_imagereport_description);
        SpannableString spanStr = new SpannableString(title + "\n" + content);
        spanStr.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length() - 1,
                               Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setMessage(spanStr)
               .setCancelable(true)
               .setPositiveButton(R.string.ok, (DialogInterface dialog, int id) -> {
                   reportImage(message);
                   dialog.cancel();
               })
               .setNegativeButton(R.string.cancel, (DialogInterface dialog, int id) -> {
                   dialog.cancel();
               })
               .create().show();
    }

    // Points into the adapter's storage: calendar is a day key with index into that day's list, or
    // calendar is null with index into pendingMessages.
    class MessagePosition {
        public Calendar calendar;
        public int index;

        MessagePosition(Calendar calendar, int index) {
            this.calendar = calendar;
            this.index = index;
        }
    }

    // After onLongClick fires, the following ACTION_UP is consumed so the view's own touch
    // handling does not also act on the release, for example as a tap. The flag is cleared on the
    // next ACTION_DOWN.
    private static class LongClickDelegate
            implements View.OnLongClickListener, View.OnTouchListener {
        private View.OnLongClickListener delegate;
        private boolean longPressed;

        LongClickDelegate(View.OnLongClickListener delegate) {
            this.delegate = delegate;
        }

        @Override
        public boolean onLongClick(View v) {
            longPressed = true;
            delegate.onLongClick(v);
            return true;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getActionMasked();
            if(action == MotionEvent.ACTION_UP && longPressed) {
                return true;
            }

            if(action == MotionEvent.ACTION_DOWN) {
                longPressed = false;
            }

            return false;
        }
    }

    public class MessageViewHolder extends RecyclerView.ViewHolder {
        /**
         * Base type for every row holder; the default bind ignores the position, and subclasses
         * re-read their item through getItem.
         */
        public MessageViewHolder(View itemView) {
            super(itemView);
        }

        public void bind(int position) {
            // Do nothing.
        }
    }

    private class DateLineViewHolder extends MessageViewHolder {
        TextView dateText;

        DateLineViewHolder(View view) {
            super(view);
            dateText = (TextView) view.findViewById(R.id.date_stamp);
        }

        @Override
        public void bind(int position) {
            Object object = getItem(position);
            if(object instanceof Calendar) {
                Calendar date = (Calendar) object;
                setDate(date);
            }
        }

        /**
         * Formats the day key in the FULL date style of the default locale, using the key's own
         * time zone.
         */
        public void setDate(Calendar date) {
            DateFormat formatter = DateFormat.getDateInstance(DateFormat.FULL);
            formatter.setTimeZone(date.getTimeZone());
            dateText.setText(formatter.format(date.getTime()));
        }
    }

    // readMark and failedIcon are looked up only for the user's own layouts and stay null for peer
    // holders, so bind reaches them only under isMine, and hideStatusViews expects an own layout.
    private class BaseMessageViewHolder extends MessageViewHolder {
        final boolean isMine;
        View readMark;
        View failedIcon;
        TextView timeText;

        BaseMessageViewHolder(View view, boolean isMine) {
            super(view);
            this.isMine = isMine;
            if(isMine) {
                readMark = view.findViewById(R.id.message_read_mark);
                failedIcon = view.findViewById(R.id.imageview_send_failed);
            }
            timeText = (TextView) view.findViewById(R.id.chat_time);
        }

        void hideStatusViews() {
            readMark.setVisibility(View.GONE);
            failedIcon.setVisibility(View.GONE);
            timeText.setVisibility(View.GONE);
        }

        @Override
        public void bind(int position) {
            Object object = getItem(position);
            if(object instanceof Message) {
                Message message = (Message) object;
                bind(message);
            }
        }

        /**
         * SENDING on an own message shows the delivering text in place of a time. SENT and
         * RECEIVED show the time plus, for own messages, the read mark. FAIL on an own message
         * shows the failed icon, whose click opens the activity's fail dialog. Peer holders only
         * get the time for SENT and RECEIVED.
         */
        public void bind(Message message) {
            switch(message.getState()) {
                case SENDING:
                    if(!isMine) {
                        // Do nothing
                    } else {
                        timeText.setText(R.string.delivering);
                        timeText.setVisibility(View.VISIBLE);
                        readMark.setVisibility(View.GONE);
                        failedIcon.setVisibility(View.GONE);
                    }
                    break;
                case SENT:
                case RECEIVED:
                    timeText.setText(message.getTimeText());
                    timeText.setVisibility(View.VISIBLE);
                    if(isMine) {
                        readMark.setVisibility(getReadMarkVisibility(message));
                        failedIcon.setVisibility(View.GONE);
                    }
                    break;
                case FAIL:
                    if(isMine) {
                        failedIcon.setOnClickListener(
                                (View v) -> roomActivity.showFailDialog(message));
                        failedIcon.setVisibility(View.VISIBLE);
                        timeText.setVisibility(View.GONE);
                        readMark.setVisibility(View.GONE);
                    }
                    break;
            }
        }

        /**
         * Example: with the peer's read seqNo at 120, a message with seqNo 118 shows the mark and
         * one with 121 does not. System and call messages never show it, and with editMode false
         * nothing does.
         */
        private int getReadMarkVisibility(Message message) {
            return editMode &&
                           message.getSeqNo() <= roomActivity.getPeerReadSeqNo() &&
                           !message.isSystemMessage() && !message.isCallMessage()
                    ? View.VISIBLE : View.GONE;
        }
    }

    private class TextViewHolder extends BaseMessageViewHolder {
        TextView messageText;
        ImageView videoCallIcon;
        View bubble;

        TextViewHolder(View view, boolean isMine) {
            super(view, isMine);
            messageText = (TextView) view.findViewById(R.id.chat_msg);
            videoCallIcon = (ImageView) view.findViewById(R.id.videocall_image);
            bubble = view.findViewById(R.id.text_bubble);
        }

        @Override
        public void bind(Message message) {
            super.bind(message);

            // Visibility is set on every bind because a recycled holder may still show the icon
            // from a previous call message.
            videoCallIcon.setVisibility(message.isCallMessage() ? View.VISIBLE : View.GONE);
            messageText.setText(message.getPlainText(context));

            // The bubble takes the listener directly, while the text goes through
            // LongClickDelegate so releasing a long press on it is not also handled as a tap.
            View.OnLongClickListener listener = createLongClickListener(message, false);
            bubble.setOnLongClickListener(listener);
            setLongClickListener(messageText, listener);
        }
    }

    private class EmojiViewHolder extends BaseMessageViewHolder {
        TextView emojiText;
        ImageView emojiImage;

        EmojiViewHolder(View view, boolean isMine) {
            super(view, isMine);
            emojiText = (TextView) view.findViewById(R.id.emoji_text);
            emojiImage = (ImageView) view.findViewById(R.id.emoji_image);
        }

        @Override
        public void bind(Message message) {
            super.bind(message);

            // single is true, so the only options are plain Copy and Delete even when a
            // translation exists.
            View.OnLongClickListener listener = createLongClickListener(message, true);

            emojiText.setVisibility(View.VISIBLE);
            emojiImage.setVisibility(View.GONE);
            emojiText.setText(message.getContent());
            emojiText.setOnLongClickListener(listener);
        }
    }

    private class ImageViewHolder extends BaseMessageViewHolder {
        ProgressBar progressBar;
        View completedIcon;
        SimpleDraweeView imageView;

        ImageViewHolder(View view, boolean isMine) {
            super(view, isMine);

            if(isMine) {
                progressBar = (ProgressBar) view.findViewById(R.id.progressbar_imageupload);
                completedIcon = view.findViewById(R.id.imageview_imageupload_completed);
            }
            imageView = (SimpleDraweeView) view.findViewById(com.facebook.R.id.image);
        }

        @Override
        public void bind(Message message) {
            // UNDEFINED means no upload progress to show, so the usual time, read and fail views
            // apply. Any other state hides those views and shows the progress bar, and own images
            // animate it.
            if(message.getUploadState() == Message.AsyncUploadState.UNDEFINED) {
                super.bind(message);

                if(!isMine) {
                    // This is a IN message.
                } else {
                    progressBar.setVisibility(View.GONE);
                    completedIcon.setVisibility(View.GONE);
                }
            } else {
                hideStatusViews();

                progressBar.setVisibility(View.VISIBLE);
                if(isMine) {
                    animateUploadProgress(message);
                }
            }

            Message.MediaAttachment media = message.getMedia();
            // Missing media, a missing url or a non-positive size gets a fixed 66 by 51 dp empty
            // placeholder whose tap and long press both open the delete confirmation; the rest of
            // the binding is skipped.
            if(media == null || media.url == null || media.width <= 0 || media.height <= 0) {
                imageView.getLayoutParams().width = BitmapUtils.dpToPx(66);
                imageView.getLayoutParams().height = BitmapUtils.dpToPx(51);
                imageView.setImageURI((String) null);
                imageView.setOnClickListener((View view) -> confirmDelete(message));
                imageView.setOnLongClickListener((View view) -> {
                    confirmDelete(message);
                    return true;
                });
                return;
            }

            Pair<Integer, Integer> size =
                    ImageUtils.calculateScaledCanvasSize(roomActivity, media);
            imageView.getLayoutParams().width = size.first;
            imageView.getLayoutParams().height = size.second;
            ImageUtils.showImage(imageView, media.url);

            // Only IMAGE_FULLSIZE and IMAGE_THUMBNAIL media get the full-screen tap and the
            // options menu. Both do nothing while the message is sending; returning false there
            // lets the long press fall through.
            if(media.type.equals("IMAGE_FULLSIZE") || media.type.equals("IMAGE_THUMBNAIL")) {
                imageView.setOnClickListener((View view) -> {
                    if(!message.isSending()) {
                        roomActivity.openImageFullScreen(message);
                    }
                });

                imageView.setOnLongClickListener((View view) -> {
                    if(message.isSending()) {
                        return false;
                    }

                    AppDialog.Builder builder = new AppDialog.Builder(context);

                    ArrayList<String> optionList = new ArrayList<>();
                    optionList.add(context.getString(R.string.save));
                    optionList.add(context.getString(R.string.delete));
                    if(!isMine) {
                        optionList.add(context.getString(R.string.report_short));
                    }

                    builder.setCancelable(true)
                           .setNegativeButton(R.string.close, createCancelListener())
                           .setItems(optionList.toArray(
                                   new String[optionList.size()]),
                                     (DialogInterface dialog, int which) -> {
                                         // The index follows optionList order: 0 save, 1 delete, 2
                                         // report. Report is added only for peer images, so case 2
                                         // cannot come from an own image.
                                         switch(which) {
                                             case 0:
                                                 saveFullSizeImage(message);
                                                 dialog.cancel();
                                                 break;
                                             case 1:
                                                 dialog.cancel();
                                                 confirmDelete(message);
                                                 break;
                                             case 2:
                                                 dialog.cancel();
                                                 confirmReport(message);
                                                 break;
                                             default:
                                                 break;
                                         }
                                     })
                           .create().show();
                    return true;
                });
            }
        }

        /**
         * Maps upload stages to progress: INITIAL 1, PREPARED_TO_UPLOAD 33, UPLOADED_TO_S3 67,
         * COMPLETED 100. The bar animates from the animator's current value to the target over 800
         * ms with deceleration; for example, moving from PREPARED_TO_UPLOAD to UPLOADED_TO_S3 runs
         * 33 to 67.
         */
        private void animateUploadProgress(Message message) {
            ValueAnimator animator = animators.get(message.getLocalId());
            if(animator == null) {
                animator = ValueAnimator.ofInt(1, 1);
                animator.setDuration(800);
                animator.setInterpolator(new DecelerateInterpolator());

                animators.put(message.getLocalId(), animator);
            }

            int startValue = (int) animator.getAnimatedValue();
            int endValue = 1;
            switch(message.getUploadState()) {
                case INITIAL:
                    endValue = 1;
                    break;
                case PREPARED_TO_UPLOAD:
                    endValue = 33;
                    break;
                case UPLOADED_TO_S3:
                    endValue = 67;
                    break;
                case COMPLETED:
                    endValue = 100;

                    // Clearing listeners first stops repeated COMPLETED binds from stacking
                    // several end handlers on the shared animator.
                    animator.removeAllListeners();
                    animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);

                            // Once the bar reaches 100, the completed icon appears; after 500 ms
                            // both it and the bar fade out over 800 ms.
                            completedIcon.setVisibility(View.VISIBLE);

                            progressBar
                                    .animate()
                                    .alpha(0.0f)
                                    .setStartDelay(500)
                                    .setDuration(800)
                                    .setListener(new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            super.onAnimationEnd(animation);

                                            // Alpha is reset after the fade so a recycled view is
                                            // not left invisible the next time it is shown.
                                            progressBar.setAlpha(1);
                                            progressBar.setVisibility(View.GONE);
                                        }
                                    });

                            completedIcon
                                    .animate()
                                    .alpha(0.0f)
                                    .setStartDelay(500)
                                    .setDuration(800)
                                    .setListener(new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            super.onAnimationEnd(animation);

                                            completedIcon.setAlpha(1);
                                            completedIcon.setVisibility(View.GONE);
                                            // Setting UNDEFINED rebinds the row with its normal
                                            // status views, and removing the animator lets a later
                                            // upload of the same id start fresh.
                                            updateUploadState(message.getLocalId(),
                                                                     Message.AsyncUploadState
                                                                             .UNDEFINED);
                                            animators.remove(message.getLocalId());
                                        }
                                    });
                        }
                    });
                    break;
                default:
                    break;
            }

            animator.setIntValues(startValue, endValue);
            // Holders are recycled while the animator lives on per message, so old update
            // listeners are dropped and only the holder bound last drives its progress bar.
            animator.removeAllUpdateListeners();
            animator.addUpdateListener((ValueAnimator valueAnimator) -> {
                progressBar.setProgress((int) valueAnimator.getAnimatedValue());
            });

            animator.start();
        }
    }

    private class RichTextViewHolder extends BaseMessageViewHolder {
        ViewGroup bubble;
        TextView titleText;
        TextView messageText;
        Button actionButton;

        RichTextViewHolder(View view) {
            // Always bound as a peer message, so no read mark or failed icon is looked up.
            super(view, false);
            bubble = (ViewGroup) view.findViewById(R.id.text_bubble);
            titleText = (TextView) view.findViewById(R.id.chat_title);
            messageText = (TextView) view.findViewById(R.id.chat_msg);
            actionButton = (Button) view.findViewById(R.id.chat_button);
        }

        @Override
        public void bind(Message message) {
            super.bind(message);

            titleText.setText(message.getTitle());
            messageText.setText(message.getPlainText(context));
            // The action button appears only when both a caption and a link url exist; otherwise
            // it is hidden so a recycled row does not keep an old button.
            if(message.getButtonCaption() == null || message.getLinkUrl() == null) {
                actionButton.setVisibility(View.GONE);
            } else {
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setText(message.getButtonCaption());

                setLinkClickListener(actionButton, Uri.parse(message.getLinkUrl()));
            }
        }
    }

    private class ImageMessageViewHolder extends RichTextViewHolder {
        SimpleDraweeView thumbnail;

        ImageMessageViewHolder(View view) {
            super(view);
            thumbnail = (SimpleDraweeView) view.findViewById(R.id.chat_thumbnail_image);
        }

        @Override
        public void bind(Message message) {
            super.bind(message);

            Message.MediaAttachment media = message.getMedia();
            // Width divided by height, for example 640 by 480 gives about 1.33; a zero height
            // gives 0 instead of dividing by zero.
            float aspectRatio = media.height == 0 ? 0 : (float) media.width / media.height;
            thumbnail.setAspectRatio(aspectRatio);
            ImageUtils.showImage(thumbnail, media.url);

            // A link url takes precedence over the full-screen tap. Without one, only media not of
            // type IMAGE_EMBEDDED opens full screen.
            if(!TextUtils.isEmpty(message.getLinkUrl())) {
                setLinkClickListener(thumbnail, Uri.parse(message.getLinkUrl()));
            } else {
                if(!"IMAGE_EMBEDDED".equals(media.type)) {
                    thumbnail
                            .setOnClickListener((View view) -> roomActivity.openImageFullScreen(
                                    message));
                }
            }
        }
    }
}
