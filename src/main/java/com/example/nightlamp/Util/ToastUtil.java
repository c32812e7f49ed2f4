/*
 * Shows text in a short toast on the given context.
 */
package com.example.nightlamp.Util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void Toast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
