/*
 * Hides the soft keyboard through InputMethodManager, using the window token of a given view.
 */
package com.uc108.gamecenter.commonutils.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class AndroidInputBoard {

    /**
     * Hides the soft keyboard of an activity's focused view (or its window).
     */
    public static void dismissInputMethod(Context context) {
        // A context that is not an Activity does nothing.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            View view = activity.getCurrentFocus();
            // With nothing focused, the decor view still carries the window token, so the hide
            // request reaches the right window.
            dismissInputMethod(view != null ? view : activity.getWindow().getDecorView());
        }
    }

    public static void dismissInputMethod(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
