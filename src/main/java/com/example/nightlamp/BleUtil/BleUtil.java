/*
 * Finds the phone's Bluetooth adapter, keeps it in a shared static field, and asks the user to
 * turn Bluetooth on when it is off; the second method sets a private framework flag by reflection.
 */
package com.example.nightlamp.BleUtil;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class BleUtil {

    /**
     * Null until init_ble runs, and stays null on a device that has no Bluetooth adapter.
     */
    public static BluetoothAdapter mBluetoothAdapter;

    // 取得手机蓝牙适配器；蓝牙关闭时请求系统打开
    public static void init_ble(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = manager.getAdapter();
        // A null adapter skips the request, so init_ble never asks to enable Bluetooth on such a
        // device.
        if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
            context.startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
        }
    }

    // Android 9: marks the hidden-API warning as shown, so the system's dialog stays away.
    // Other versions lack the field; the failure is ignored.
    public static void closeAndroidPDialog() {
        try {
            Class<?> cls = Class.forName("android.app.ActivityThread");
            Method current = cls.getDeclaredMethod("currentActivityThread");
            current.setAccessible(true);
            Field field = cls.getDeclaredField("mHiddenApiWarningShown");
            field.setAccessible(true);
            // currentActivityThread is static, so invoke takes null; the flag is set on the
            // instance it returns.
            field.setBoolean(current.invoke(null), true);
        } catch (Exception ignored) {

        }
    }
}
