/*
 * Animator listener that, when an animation ends, moves every child row back to its resting
 * vertical offset, drops the messages listed in removedMessages from the list's data, rebinds all
 * rows and republishes whether the list still has content.
 */
package com.torsano.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class TextChatListView$1 extends AnimatorListenerAdapter {
  TextChatListView listView;

  @Override
  public void onAnimationEnd(Animator animator) {
    int count = listView.getChildCount();
    for (int i = 0; i < count; i++) {
      View child = listView.getChildAt(i);
      child.setTranslationY(0);
    }
    if (listView.removedMessages != null) {
      listView.messages.removeAll(listView.removedMessages);
    }
    listView.adapter.notifyDataSetChanged();
    listView.hasContentSubject.onNext(listView.hasContent());
  }
}
