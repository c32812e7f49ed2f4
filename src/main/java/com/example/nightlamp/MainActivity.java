/*
 * Shows a portrait splash screen that counts down on a skip button and then opens UserActivity.
 * When SqliteUtil.LogDevice_Read_is_first returns false, a consent dialog is shown first. init_ui
 * fills the shared receive list and starts TimeMainThread, which posts message 1 to MyMainHandler
 * once a second while Variables.Main_Thread is true; the handler advances turn_time and relabels
 * btnTurnTo. turn_to_user is reached either from the skip button or after the fourth tick; it
 * clears Variables.Main_Thread so the ticking thread stops, then finishes this activity. Accepting
 * the dialog also walks through the location permission requests before BleUtil.init_ble runs
 * again.
 */
package com.example.nightlamp;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.example.nightlamp.BleUtil.BleUtil;
import com.example.nightlamp.Data.RxDataList;
import com.example.nightlamp.Data.SqliteUtil;
import com.example.nightlamp.Data.Variables;
import com.example.nightlamp.Util.DialogHint;
import com.example.nightlamp.Util.ScreenFitUtil;
import com.example.nightlamp.Util.SetImageUtil;
import com.example.nightlamp.Util.ToastUtil;
import com.example.nightlamp.Util.WriteLog;

import java.lang.ref.WeakReference;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView btnTurnTo;
    /**
     * Ticks elapsed since init_ui; reset in onCreate, and both the label and the skip or auto-jump
     * decisions derive from it.
     */
    private int turn_time = 0;
    /**
     * Set once navigation has started, so a tick arriving after turn_to_user does not start
     * UserActivity a second time.
     */
    private boolean TurnToState = false;
    private String btn_view;

    /**
     * Holds the activity only weakly, so a queued message cannot keep a finished activity alive;
     * onDestroy also drops pending messages.
     */
    private MyMainHandler mMainHandler = new MyMainHandler(this);
    private static class MyMainHandler extends Handler {
        private WeakReference<Context> reference;

        private MyMainHandler(Context context) {
            reference = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Null once the activity has been collected; the message is then ignored.
            MainActivity activity = (MainActivity) reference.get();

            if (activity != null) {
                switch (msg.what) {
                    case 1:

                        activity.turn_time++;
                        // Ticks 1 to 3 only relabel; the fourth tick makes turn_time 4 and
                        // navigates unless the skip button already did. The thread can post one
                        // more tick after Main_Thread is cleared, which is why TurnToState is
                        // checked here.
                        if (activity.turn_time > 3) {
                            if (!activity.TurnToState) {
                                activity.turn_to_user();
                            }
                        }
                        // Shows the seconds left: after tick 1 it reads 3, after tick 3 it reads
                        // 1, and on the fourth tick 0 is written just as the activity finishes.
                        activity.btn_view = "跳过（" + (4 - activity.turn_time) +"）";
                        activity.btnTurnTo.setText(activity.btn_view);
                        break;
                }

            }
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        SetImageUtil.scaleImage(this, this.findViewById(R.id.main_weclome), R.mipmap.welcome);
        BleUtil.closeAndroidPDialog();
        // Restarts the countdown from zero each time the activity is created.
        turn_time = 0;

        // When this returns false, the countdown and BLE setup wait for a button in the consent
        // dialog; otherwise they start at once, with no permission requests from this screen.
        if (!SqliteUtil.LogDevice_Read_is_first(this)) {
            hint_dialog();

        } else {
            init_ui();
        }
    }


    //弹出提示框
    private DialogHint myDialogHint;
    /**
     * Both buttons run init_ui, so the splash proceeds whether or not the user agrees; only
     * agreeing also goes through the location permission requests.
     */
    private void hint_dialog () {
        myDialogHint = new DialogHint(MainActivity.this);
        myDialogHint.setBtnOkClickListener(new DialogHint.onBtnOkClickListener() {
            @Override
            public void onOneClick() {
                init_ui();
                if (myDialogHint != null) {
                    myDialogHint.cancel();
                }

                // Runtime permissions exist from API 23; below that BLE is set up straight away.
                // Fine location is asked first with request code 3, coarse with code 2, and
                // onRequestPermissionsResult continues the same chain.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(MainActivity.this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 3);

                    } else {
                        if (ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(MainActivity.this, new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION}, 2);

                        } else {
                            can_to_user();
                        }
                    }

                }else {
                    can_to_user();
                }
            }
        });
        myDialogHint.setBtnCancelClickListener(new DialogHint.onBtnCancelClickListener() {
            @Override
            public void onTwoClick() {
                // Declining still starts the countdown but requests no permission.
                init_ui();
                if (myDialogHint != null) {
                    myDialogHint.cancel();
                }
            }
        });
        // 显示自定义Dialog
        myDialogHint.show();
    }

    /**
     * Runs once per launch before the countdown: it adds 20 empty RxDataList entries at indices 0
     * to 19 of Variables.MyRxDataList, starts the tick thread, installs the crash logger, loads
     * bound devices and shows the skip button.
     */
    private void init_ui() {

        for(int i = 0; i<20; i++) {
            RxDataList mRx = new RxDataList();
            mRx.setData("");
            Variables.MyRxDataList.add(i,mRx);
        }

        // Set before the thread starts so its loop keeps running; once cleared, the thread posts
        // at most one more tick and then ends.
        Variables.Main_Thread = true;
        new TimeMainThread().start();

        WriteLog.crash_init(this);
        SqliteUtil.BoundDevice_Read(this);//读取数据库已经绑定的设备信息

        btnTurnTo = findViewById(R.id.main_btn_turn_to);
        btnTurnTo.setOnClickListener(this);
        btnTurnTo.setVisibility(View.VISIBLE);

        // Reset so the handler may navigate when the fourth tick arrives.
        TurnToState = false;
        BleUtil.init_ble(this);
    }

    private void can_to_user () {
        BleUtil.init_ble(this);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Continues the chain from hint_dialog. Code 3: if fine location was granted and coarse is
        // still missing, coarse is requested with code 2; in every other case BLE is set up. Code
        // 2: BLE is set up whatever the result. An empty grantResults, as when the request is
        // interrupted, leads to nothing.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 3:
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION}, 2);

                        } else {
                            can_to_user();

                        }
                    } else {
                        can_to_user();
                    }
                }
                break;

            case 2:
                if (grantResults.length > 0) {
                    can_to_user();
                }
                break;
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // Taps within 500 ms of the previous call to WriteLog.isClickAllowed anywhere in the app
        // are refused with a toast.
        if (!WriteLog.isClickAllowed()) {
            ToastUtil.Toast(this.getBaseContext(), this.getString(R.string.click_busy));
            return;
        }
        switch (v.getId()){
            case R.id.main_btn_turn_to:
                // After the fourth tick turn_time is 4 and navigation is already under way, so a
                // late tap must not start UserActivity again.
                if (turn_time <= 3) {
                    turn_to_user();
                }
                break;
        }
    }

    private void turn_to_user() {
        // Clearing Main_Thread stops TimeMainThread, and finishing keeps the back key in
        // UserActivity from returning to this splash.
        TurnToState = true;
        Variables.Main_Thread = false;
        Intent intent_push = new Intent(MainActivity.this, UserActivity.class);
        startActivity(intent_push);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Stops the tick thread and discards queued ticks so the handler does nothing after the
        // activity is gone.
        Variables.Main_Thread = false;
        mMainHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes the custom display density for any orientation other than landscape.
        if (newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE) {
            ScreenFitUtil.setCustomDensity(this, getApplication());
        }
    }

    /**
     * Posts message 1 every second. Being a do-while, it posts at least one tick even if
     * Main_Thread is already false; an interrupted sleep skips that tick's message but the loop
     * carries on.
     */
    public class TimeMainThread extends Thread {
        @Override
        public void run() {
            super.run();
            do{
                try {
                    sleep(1000);
                    Message message = new Message();
                    message.what = 1;
                    mMainHandler.sendMessage(message);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } while (Variables.Main_Thread);
        }
    }
}
