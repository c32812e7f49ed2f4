/*
 * Launches whichever activity the launcher intent names, lets it run for about five seconds, then
 * prints the screen state: the dialog's hint and button texts when the dialog is showing,
 * otherwise the skip label. Finally it prints the class in front, which is the last started
 * activity when the launched one is finishing, else the launched class.
 */
package com.example.nightlamp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as Android does, through its launcher intent, in Robolectric, and prints what the
 * user sees. Run by the README's start command; the plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class comes from the intent's component, so a change of launcher activity needs no
        // change here.
        Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, launch).setup().get();
        // 50 rounds of 100 ms each let the countdown thread run in real time while queued
        // main-looper tasks are executed.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            for (int id : new int[]{R.id.tv_hint_text, R.id.dialog_btn_ok, R.id.dialog_btn_cancel}) {
                System.out.println(((TextView) dialog.findViewById(id)).getText());
            }
        } else {
            System.out.println(((TextView) activity.findViewById(R.id.main_btn_turn_to)).getText());
        }
        Intent started, front = null;
        // Drains every started intent and keeps only the last, which is the one in front.
        while ((started = shadowOf(activity).getNextStartedActivity()) != null) {
            front = started;
        }
        System.out.println("前台: " + (activity.isFinishing() ? front.getComponent().getClassName() : type.getName()));
    }
}
