package com.torsano.ui.match;

import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;

import com.torsano.widget.TextChatListView;

import io.reactivex.p;

/**
 * Calls the match logic makes on its screen: loading, navigation, keyboard, overlays and chat list
 * setup.
 */
public interface MatchScreen {

    SharedPreferences getPreferences();

    void refresh();
    void dismissDialogs();

    void showLoading();
    void hideLoading();

    void goBack();
    void finishMatch();

    void hideKeyboard();
    void showOverlayWithCallback(View overlayView, p<?> closeObservable,
                                 Runnable callback);

    MatchViewModel getMatchState();

    void setupChatList(ViewGroup matchListParent, TextChatListView chatListView);

    /**
     * Both streams emit Boolean visibility values.
     */
    p<Boolean> chatVisibleStream();
    p<Boolean> keyboardVisibleStream();
}
