/*
 * Robolectric tests that launch MainActivity through the launcher intent and check what the user
 * meets: the welcome image, the first-launch dialog and its permission chain, the countdown and
 * skip label leading to UserActivity, screen fitting, bound-device loading, the Bluetooth enable
 * request and the Android 9 flag. launch() leaves the LogDevice table empty, so the dialog
 * appears; launchAgain() writes the log row first, so it does not. setUp and tearDown reset the
 * shared static state the activity uses, and the static helpers are reused by WriteLogTest.
 */
package com.example.nightlamp;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.nightlamp.Data.SqliteUtil;
import com.example.nightlamp.Data.Variables;
import com.example.nightlamp.Store.UI.StoreMyPrivacy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the app from its launcher intent, as Android does. */
    static ActivityController<MainActivity> launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() drives the activity through create, start and resume before returning the
        // controller.
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /** A launch after the first: the app has recorded its first opening already. */
    public static MainActivity launchAgain() {
        // Inserts the LogDevice row; the returned flag is not needed here.
        SqliteUtil.LogDevice_Read_is_first(RuntimeEnvironment.getApplication());
        return launch().get();
    }

    /** Lets a countdown thread of this test end before the next test starts its own. */
    public static void stopCountdown() throws InterruptedException {
        // Clearing the flag ends the countdown loop, and the wait gives the thread over a second
        // to notice before the next test runs.
        Variables.Main_Thread = false;
        Thread.sleep(1100);
    }

    private void turnBluetoothOn() {
        // Without this the shadow adapter reports Bluetooth off, and launch starts an enable
        // request, as launchWithBluetoothOff shows.
        shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(true);
    }

    private static int enableRequests(MainActivity activity) {
        int count = 0;
        // Drains the queue of started activities, so a later call only counts starts made after
        // this one; it returns zero when none were made.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(i.getAction())) {
                count++;
            }
        }
        return count;
    }

    private static void assertRequested(MainActivity activity, int code, String permission) {
        // Checks only the latest request, which must carry the given code and exactly one
        // permission.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(code, request.requestCode);
        assertArrayEquals(new String[]{permission}, request.requestedPermissions);
    }

    private static String text(Dialog dialog, int id) {
        // The view with this id must be a TextView, or the cast fails.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Before
    public void setUp() {
        // laterLaunch expects exactly 20 entries, all added by the launch itself.
        Variables.MyRxDataList.clear();
    }

    @After
    public void tearDown() throws InterruptedException {
        stopCountdown();
    }

    @Test
    public void launch_showsWelcomeScaledToScreenWidth() {
        ImageView welcome = launch().get().findViewById(R.id.main_weclome);
        int width = app.getResources().getDisplayMetrics().widthPixels;
        assertNotNull(welcome.getDrawable());
        assertEquals(width, welcome.getLayoutParams().width);
        // For a width of 320 pixels the expected height is 320 × 160 / 90 = 568 after integer
        // division.
        assertEquals(width * 160 / 90, welcome.getLayoutParams().height);
    }

    @Test
    public void laterLaunch_countsDownThenOpensUserActivityOnce() throws Exception {
        turnBluetoothOn();
        MainActivity activity = launchAgain();
        // launchAgain recorded the first opening, so no dialog is shown.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(20, Variables.MyRxDataList.size());
        TextView label = activity.findViewById(R.id.main_btn_turn_to);
        assertEquals(View.VISIBLE, label.getVisibility());

        List<String> shown = new ArrayList<>(Arrays.asList(label.getText().toString()));
        // Polls every 20 ms for up to 6 s, running main-looper tasks and collecting each new label
        // text; texts are taken only while the activity is not finishing.
        for (long end = System.currentTimeMillis() + 6000; !activity.isFinishing() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            if (!activity.isFinishing() && !shown.contains(label.getText().toString())) {
                shown.add(label.getText().toString());
            }
        }
        // The countdown shows each step once, in this order, before the activity finishes.
        assertEquals(Arrays.asList("跳过", "跳过（3）", "跳过（2）", "跳过（1）"), shown);
        assertTrue(activity.isFinishing());

        // Waits past the countdown's end to prove UserActivity is started exactly once, not again
        // by a late tick.
        Thread.sleep(1200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(UserActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void skipTap_opensUserActivityAndRejectsSecondTapWithin500ms() {
        turnBluetoothOn();
        MainActivity activity = launchAgain();
        TextView label = activity.findViewById(R.id.main_btn_turn_to);

        // A tap finishes the activity at once and starts UserActivity.
        label.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(UserActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A tap right after the first only shows the busy toast and starts nothing.
        label.performClick();
        assertEquals(app.getString(R.string.click_busy), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backToPortrait_fitsScreenTo360dp() {
        ActivityController<MainActivity> controller = launch();
        DisplayMetrics metrics = controller.get().getResources().getDisplayMetrics();
        float density = metrics.density;

        // Turning to landscape leaves the density as it was.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertEquals(density, metrics.density, 0f);

        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        // Back in portrait the density is refitted: a screen 1080 pixels wide gives 3.0, on the
        // activity's metrics and the application's alike.
        assertEquals(metrics.widthPixels / 360f, metrics.density, 0.001f);
        assertEquals(metrics.widthPixels / 360f, app.getResources().getDisplayMetrics().density, 0.001f);
    }

    @Test
    public void firstLaunch_dialogWaitsAndDisagreeStartsCountdownWithoutPermissions() {
        MainActivity activity = launch().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(text(dialog, R.id.tv_hint_text).contains("App需要获取位置权限"));
        assertEquals("同意并继续", text(dialog, R.id.dialog_btn_ok));
        assertEquals("不同意", text(dialog, R.id.dialog_btn_cancel));
        // While the dialog waits, the countdown has not started and the skip label stays hidden.
        assertFalse(Variables.Main_Thread);
        assertEquals(View.GONE, activity.findViewById(R.id.main_btn_turn_to).getVisibility());

        // Neither an outside touch nor the back key dismisses the dialog.
        dialog.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        assertTrue(dialog.isShowing());
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(dialog.isShowing());

        // Disagreeing dismisses the dialog, starts the countdown and shows the label without
        // asking for any permission.
        dialog.findViewById(R.id.dialog_btn_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(Variables.Main_Thread);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_btn_turn_to).getVisibility());
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void firstLaunch_agreeAsksFineThenCoarseThenSetsUpBle() {
        MainActivity activity = launch().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_btn_ok).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(Variables.Main_Thread);
        // Agreeing asks first for fine location with request code 3.
        assertRequested(activity, 3, ACCESS_FINE_LOCATION);
        // Discards the starts made so far, such as the enable request from launch with Bluetooth
        // off.
        enableRequests(activity);

        // Granted in the shadow application too, so the activity's later permission check sees it.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        activity.onRequestPermissionsResult(3, new String[]{ACCESS_FINE_LOCATION}, new int[]{PERMISSION_GRANTED});
        // A granted fine result leads to the coarse request with code 2, with no enable request
        // yet.
        assertRequested(activity, 2, ACCESS_COARSE_LOCATION);
        assertEquals(0, enableRequests(activity));
        activity.onRequestPermissionsResult(2, new String[]{ACCESS_COARSE_LOCATION}, new int[]{PERMISSION_GRANTED});
        // The coarse result then brings exactly one Bluetooth enable request.
        assertEquals(1, enableRequests(activity));

        // A denied fine result still brings one enable request, while an empty result array brings
        // none.
        activity.onRequestPermissionsResult(3, new String[]{ACCESS_FINE_LOCATION}, new int[]{PERMISSION_DENIED});
        assertEquals(1, enableRequests(activity));
        activity.onRequestPermissionsResult(3, new String[]{ACCESS_FINE_LOCATION}, new int[0]);
        assertEquals(0, enableRequests(activity));
    }

    @Test
    public void privacyLink_opensStoreMyPrivacyWithItsText() {
        MainActivity activity = launch().get();
        TextView hint = ShadowDialog.getLatestDialog().findViewById(R.id.tv_hint_text);
        Spanned text = (Spanned) hint.getText();
        // The hint text carries a clickable span, and the first one covers exactly the bracketed
        // title.
        ClickableSpan link = text.getSpans(0, text.length(), ClickableSpan.class)[0];
        assertEquals("《用户协议与隐私政策》", text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString());

        link.onClick(hint);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(StoreMyPrivacy.class.getName(), intent.getComponent().getClassName());
        StoreMyPrivacy privacy = Robolectric.buildActivity(StoreMyPrivacy.class, intent).setup().get();
        // The content frame's first child is the ScrollView, whose first child shows the privacy
        // text.
        ViewGroup scroll = (ViewGroup) ((ViewGroup) privacy.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(app.getText(R.string.privacy_text), ((TextView) scroll.getChildAt(0)).getText());
    }

    @Test
    public void launch_loadsBoundDevicesInStoredOrder() {
        // A stale entry is cleared when launch finds the table empty.
        Variables.BoundDeviceList.add("stale");
        launchAgain();
        assertEquals(new ArrayList<String>(), Variables.BoundDeviceList);

        SQLiteDatabase db = new SqliteUtil(app).getWritableDatabase();
        // Rows go in with the CC address first, so loading in id order, not alphabetically, gives
        // CC then AA.
        db.execSQL("INSERT INTO BoundDevice (mac) VALUES (?)", new Object[]{"CC:00:00:00:00:01"});
        db.execSQL("INSERT INTO BoundDevice (mac) VALUES (?)", new Object[]{"AA:00:00:00:00:02"});
        // Closed before the launch, which opens the database through its own helper.
        db.close();
        // A plain launch suffices because launchAgain already wrote the log row.
        launch();
        assertEquals(Arrays.asList("CC:00:00:00:00:01", "AA:00:00:00:00:02"), Variables.BoundDeviceList);
    }

    @Test
    public void launchWithBluetoothOff_asksToTurnItOn() {
        // With Bluetooth left off, a later launch starts exactly one enable request.
        assertEquals(1, enableRequests(launchAgain()));
    }

    @Test
    @Config(sdk = 28)
    public void launchOnAndroid9_marksHiddenApiWarningShown() throws Exception {
        launch();
        Field shown = ActivityThread.class.getDeclaredField("mHiddenApiWarningShown");
        shown.setAccessible(true);
        assertTrue(shown.getBoolean(ActivityThread.currentActivityThread()));
    }
}
