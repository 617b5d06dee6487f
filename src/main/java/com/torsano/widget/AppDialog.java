/*
 * Builds an AlertDialog subclass from settings gathered by a chained Builder. create() makes a new
 * dialog on each call and copies onto it only the settings that were given, so anything left unset
 * keeps the dialog's own default. Items or an adapter become a ListView that is set as the
 * dialog's custom view. Tapping a row calls the shared items listener with the row's position and
 * then closes the dialog. build() only returns create(), while show() also displays the new
 * dialog.
 */
package com.torsano.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * The app's alert dialog: a message and buttons, built through {@link Builder}.
 */
public class AppDialog extends AlertDialog {

    /**
     * Protected, so dialogs are made through the Builder (a nested class may call it) or by
     * subclasses.
     */
    protected AppDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence message;
        private CharSequence negativeText;
        private DialogInterface.OnClickListener negativeListener;
        private CharSequence[] items;
        private DialogInterface.OnClickListener itemsListener;
        private ListAdapter adapter;
        /**
         * Zero means "no icon": create() calls setIcon only for a non-zero id.
         */
        private int iconId;
        /**
         * Unlike the other settings, this is always applied in create(), so dialogs can be
         * cancelled unless this is set to false.
         */
        private boolean cancelable = true;
        /**
         * Boxed so that null can mean "never set". create() then leaves the dialog's own
         * outside-touch behaviour alone.
         */
        private Boolean canceledOnTouchOutside;
        private CharSequence positiveText;
        private DialogInterface.OnClickListener positiveListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setTitle(int titleId) {
            // getText resolves the resource as a CharSequence, so styled string resources keep
            // their styling.
            return setTitle(context.getText(titleId));
        }

        public Builder setIcon(int iconId) {
            this.iconId = iconId;
            return this;
        }

        public Builder setMessage(int messageId) {
            return setMessage(context.getText(messageId));
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean cancel) {
            this.canceledOnTouchOutside = cancel;
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getText(textId), listener);
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(context.getText(textId), listener);
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        /**
         * Shows the items as a list; a tap calls the listener with the item's index and closes the
         * dialog.
         */
        public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            this.items = items;
            // setItems and setAdapter share this listener, so whichever of them is called last
            // decides which listener row taps use.
            this.itemsListener = listener;
            return this;
        }

        /**
         * Like {@link #setItems}, with the rows coming from the given adapter.
         */
        public Builder setAdapter(ListAdapter adapter, DialogInterface.OnClickListener listener) {
            this.adapter = adapter;
            this.itemsListener = listener;
            return this;
        }

        /** Same as {@link #create()}. */
        public AppDialog build() {
            return create();
        }

        public AppDialog show() {
            AppDialog dialog = create();
            dialog.show();
            return dialog;
        }

        public AppDialog create() {
            final AppDialog dialog = new AppDialog(context);
            if (title != null) {
                dialog.setTitle(title);
            }
            if (iconId != 0) {
                dialog.setIcon(iconId);
            }
            if (message != null) {
                dialog.setMessage(message);
            }
            // A button is added only when its text is non-null. Its listener may be null.
            if (positiveText != null) {
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveText, positiveListener);
            }
            if (negativeText != null) {
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeText, negativeListener);
            }
            // The list is built only when items or an adapter were set.
            if (items != null || adapter != null) {
                ListView list = new ListView(context);
                // When both were set, the adapter wins and items are ignored. Plain items are
                // shown with the platform's select_dialog_item row layout, using its text1 view.
                list.setAdapter(adapter != null ? adapter : new ArrayAdapter<>(context, android.R.layout.select_dialog_item, android.R.id.text1, items));
                // Copied into a final local so the lambda uses the listener from the time of
                // create(). Later Builder calls do not change an already created dialog.
                final DialogInterface.OnClickListener listener = itemsListener;
                list.setOnItemClickListener((parent, view, position, id) -> {
                    if (listener != null) {
                        // position is the row's index in the adapter. For items this is the index
                        // into the items array, e.g. a tap on the third row passes 2.
                        listener.onClick(dialog, position);
                    }
                    // Runs whether or not a listener was given, so a row tap always closes the
                    // dialog.
                    dialog.dismiss();
                });
                dialog.setView(list);
            }
            dialog.setCancelable(cancelable);
            if (canceledOnTouchOutside != null) {
                dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            }
            return dialog;
        }
    }
}
