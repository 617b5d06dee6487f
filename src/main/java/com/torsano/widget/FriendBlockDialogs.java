/*
 * Builds the block-related dialogs with AppDialog.Builder, and every confirming path starts
 * FriendActions.FriendBlockTask with the friend's id. Each menu offers a single block item.
 * showFriendMenu may skip the warning, while showFriendOptions always goes through
 * showBlockWarning, which holds the optional callbacks and all OK and Cancel handling.
 */
package com.torsano.widget;

import android.app.Activity;

import com.torsano.android.R;
import com.torsano.util.FriendActions;

/**
 * The friend menu of the friend list, the options of a friend's profile card, and the warning
 * shown before a block. Confirming the warning runs FriendActions.FriendBlockTask.
 */
public final class FriendBlockDialogs {

    /**
     * Static helpers only, so the class is never instantiated.
     */
    private FriendBlockDialogs() {
    }

    /**
     * Long-press menu of a friend row, titled with the friend's name. Non-blockable friends get no
     * menu. With confirmBlock the warning comes first; otherwise the block starts at once.
     */
    public static void showFriendMenu(Activity activity, String friendId, String name,
            boolean nonBlockable, boolean confirmBlock) {
        if (nonBlockable) {
            return;
        }
        // There is one item, so the click handlers ignore which.
        CharSequence[] items = {activity.getString(R.string.friendlist_dialog_block)};
        new AppDialog.Builder(activity)
                .setTitle(name)
                .setItems(items, (dialog, which) -> {
                    if (confirmBlock) {
                        // Both callbacks are null here, so nothing runs after the block or after a
                        // cancel.
                        showBlockWarning(activity, friendId, name, null, null);
                    } else {
                        new FriendActions.FriendBlockTask().execute(friendId);
                    }
                })
                .show();
    }

    /**
     * Options of a friend's profile card. A confirmed block closes the card.
     */
    public static void showFriendOptions(Activity activity, String friendId, String name) {
        CharSequence[] items = {activity.getString(R.string.friendlist_dialog_block)};
        new AppDialog.Builder(activity)
                .setTitle(name)
                .setItems(items, (dialog, which) ->
                        showBlockWarning(activity, friendId, name, activity::finish, null))
                .show();
    }

    /**
     * Asks before blocking. OK blocks the friend and then runs onBlocked; Cancel, back or a touch
     * outside runs onCancelled. Either callback may be null.
     */
    public static void showBlockWarning(Activity activity, String friendId, String name,
            Runnable onBlocked, Runnable onCancelled) {
        AppDialog dialog = new AppDialog.Builder(activity)
                .setTitle(name)
                .setMessage(R.string.friendlist_block_warning)
                .setCancelable(true)
                .setPositiveButton(R.string.ok, (d, which) -> {
                    // The task starts before onBlocked, so a callback that finishes the activity
                    // runs only after the block has been started.
                    new FriendActions.FriendBlockTask().execute(friendId);
                    if (onBlocked != null) {
                        onBlocked.run();
                    }
                })
                .setNegativeButton(R.string.cancel, (d, which) -> d.cancel())
                .create();
        dialog.setOnCancelListener(d -> {
            // When onCancelled is null, cancelling only closes the dialog.
            if (onCancelled != null) {
                onCancelled.run();
            }
        });
        dialog.show();
    }
}
