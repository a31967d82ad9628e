/*
 * Hides the soft keyboard shown for the window that the view belongs to.
 */
package com.caldevan.yuexiuhui.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class InputMethodUtil {

    public static void hiddenInputMethod(Activity activity, View view) {
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            // A view not attached to a window has no token, and the call then hides nothing.
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
