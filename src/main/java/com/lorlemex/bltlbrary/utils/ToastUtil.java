/*
 * Shows a message in a short Android toast; the call needs a thread with a Looper, normally the
 * main thread.
 */
package com.lorlemex.bltlbrary.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    /**
     * Short toast.
     */
    public static void s(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
