/*
 * Only a contract; implementers supply preferences, match state, view actions and two boolean
 * streams, and no behaviour is defined here.
 */
package com.torsano.ui.match;

import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;

import com.torsano.widget.TextChatListView;

import io.reactivex.Observable;

/**
 * Calls the match logic makes on its screen: loading, navigation, reporting, overlays and chat list
 * setup.
 */
public interface MatchScreen {

    SharedPreferences getPreferences();

    void refresh();
    void sendMatchAccepted();

    void showLoading();
    void recordMatchHistory();

    void goBack();
    void finishMatch();

    void reportUser();
    /**
     * Takes the view to show together with an Observable and a Runnable; how they are used is left
     * to the implementer.
     */
    void showOverlayWithCallback(View overlayView, Observable<?> closeObservable,
                                 Runnable callback);

    MatchViewModel getMatchState();

    void setupChatList(ViewGroup matchListParent, TextChatListView chatListView);

    Observable<Boolean> chatVisibleStream();
    Observable<Boolean> keyboardVisibleStream();
}
