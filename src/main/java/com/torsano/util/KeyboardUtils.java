/*
 * Hides the soft keyboard for the window holding the given view; HIDE_NOT_ALWAYS leaves a keyboard
 * open if the user explicitly opened it.
 */
package com.torsano.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Utility class for managing the soft keyboard
 */
public class KeyboardUtils {

    private static boolean enabled = false;

    public static void hideKeyboard(Activity activity, View myView) {
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(myView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

}
