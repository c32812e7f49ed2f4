package com.example.nightlamp.Data;

import java.util.ArrayList;
import java.util.List;

/**
 * Data shared across the app's screens.
 */
public class Variables {

    public static List<RxDataList> MyRxDataList = new ArrayList<>();
    // MAC addresses of the bound devices, as SqliteUtil.BoundDevice_Read loads them
    public static List<String> BoundDeviceList = new ArrayList<>();
    // The countdown thread of MainActivity runs while this is true
    public static volatile boolean Main_Thread = false;
}
