/*
 * Shows a drawable stretched to the full screen width with its height kept in proportion.
 */
package com.example.nightlamp.Util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.widget.ImageView;

public class SetImageUtil {

    // 按屏幕宽度等比缩放图片并显示
    public static void scaleImage(Activity activity, ImageView view, int resId) {
        Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), resId);
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        // The view must already have layout params, as set by its layout.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        // Multiplies before dividing in integers: 1080 × 1600 / 900 = 1920.
        params.height = width * bitmap.getHeight() / bitmap.getWidth();
        view.setLayoutParams(params);
        view.setImageBitmap(bitmap);
    }
}
