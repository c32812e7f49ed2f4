/*
 * Rewrites the app's and the activity's display metrics so the screen width always spans 360
 * density units.
 */
package com.example.nightlamp.Util;

import android.app.Activity;
import android.app.Application;
import android.util.DisplayMetrics;

public class ScreenFitUtil {

    // 屏幕宽度按360dp适配，保留用户的字体缩放
    public static void setCustomDensity(Activity activity, Application application) {
        DisplayMetrics appMetrics = application.getResources().getDisplayMetrics();
        float density = appMetrics.widthPixels / 360f;
        // Keeps the user's font-scale ratio: 1080 pixels gives density 3.0, and a ratio of 1.15
        // gives scaledDensity 3.45.
        float scaledDensity = density * appMetrics.scaledDensity / appMetrics.density;
        // 3.0 × 160 = 480 dpi.
        int densityDpi = (int) (density * DisplayMetrics.DENSITY_DEFAULT);
        // Both metrics objects are changed so either Resources lookup sees the same values.
        for (DisplayMetrics metrics : new DisplayMetrics[]{appMetrics, activity.getResources().getDisplayMetrics()}) {
            metrics.density = density;
            metrics.scaledDensity = scaledDensity;
            metrics.densityDpi = densityDpi;
        }
    }
}
