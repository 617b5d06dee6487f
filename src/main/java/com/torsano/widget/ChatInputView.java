/*
 * A horizontal white bar inflated from chat_input_view holding a text field and a send button. Its
 * public methods pass listeners, enabled flags and text straight to those two children. The
 * translation flags are only stored here.
 */
package com.torsano.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.torsano.ApiManager;
import com.torsano.android.R;

public class ChatInputView extends LinearLayout {
    private KeyPreImeEditText inputEdit;
    private View sendButton;

    boolean translatable = true;
    boolean translationOn;

    public ChatInputView(Context context) {
        this(context, null);
    }

    public ChatInputView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOrientation(HORIZONTAL);
        setBackgroundColor(Color.WHITE);
        setGravity(Gravity.CENTER_VERTICAL);

        // Inflating with this view as the attached parent makes the children its own, so the
        // lookups below find them.
        LayoutInflater.from(context).inflate(R.layout.chat_input_view, this, true);

        // Every later method uses these two references without a null check, so the layout must
        // define both ids.
        inputEdit = findViewById(R.id.text_chat_input_edittext);
        sendButton = findViewById(R.id.text_chat_send_button);

        setTranslationOn(false);

        updateHint();
    }

    private void updateHint() {
        // Only devices that ApiManager reports as test devices get the alternative hint; others
        // keep their current hint.
        if (ApiManager.isTestDevice(getContext())) {
            inputEdit.setHint(R.string.chatroom_input_hint_alt);
        }
    }

    public void setTranslatable(boolean translatable) {
        if (this.translatable != translatable) {
            this.translatable = translatable;
        }
    }

    public void setTranslationOn(boolean translationOn) {
        if (this.translationOn != translationOn) {
            this.translationOn = translationOn;
        }
    }

    public void setOnSendButtonClickListener(OnClickListener listener) {
        sendButton.setOnClickListener(listener);
    }

    public void setSendButtonEnabled(boolean enabled) {
        sendButton.setEnabled(enabled);
    }

    public void setOnInputKeyListener(OnKeyListener listener) {
        inputEdit.setOnKeyListener(listener);
    }

    public void setOnInputKeyPreImeListener(KeyPreImeEditText.OnKeyPreImeListener listener) {
        inputEdit.setOnKeyPreImeListener(listener);
    }

    public void addInputTextWatcher(TextWatcher watcher) {
        inputEdit.addTextChangedListener(watcher);
    }

    public void setInputEnabled(boolean enabled) {
        inputEdit.setEnabled(enabled);
    }

    /**
     * Returns the field's own Editable as EditText gives it, not a string snapshot.
     */
    public CharSequence getText() {
        return inputEdit.getText();
    }

    public void setText(CharSequence text) {
        inputEdit.setText(text);
    }
}
