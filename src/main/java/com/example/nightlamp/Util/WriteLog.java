/*
 * Static helpers shared across the app: a click throttle, a text log appended to a fixed folder on
 * external storage, and a default uncaught-exception handler that writes stack traces to that log.
 * Logging happens only once writeCan is set to true; until then every write call returns at once.
 */
package com.example.nightlamp.Util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;

public class WriteLog {

    /**
     * Starts at 0, so the first check after launch passes.
     */
    private static long lastClickTime;
    private static final int MIN_CLICK_DELAY_TIME = 500;

    // 返回true表示距上次点击已超过间隔；每次调用都会记录本次点击时间
    public static boolean isClickAllowed() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // Taps at t, t+400 and t+800 ms: the first passes and the other two fail, because rejected
        // taps also move lastClickTime and each is only 400 ms after the one before.
        boolean canClick = timeD >= MIN_CLICK_DELAY_TIME;
        lastClickTime = time;
        return canClick;
    }

    private static String filePath = Environment.getExternalStorageDirectory().getPath() +"/小夜灯数据/";
    private static String fileName = "log.txt";
    public static boolean writeCan = false;

    public static void writeTxtToFile(String content) {
        if (!writeCan) {
            return;
        }

        Date date = new Date(System.currentTimeMillis());

        // Each line starts with month, day, weekday and time in the device's default locale,
        // followed by the message.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM月dd日");
        SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("EEE  HH:mm:ss");
        content = simpleDateFormat.format(date) + simpleDateFormat2.format(date) + "："+ content;

        makeFilePath(filePath, fileName);
        String strFilePath = filePath + fileName;
        String strContent = content + "\r\n";
        try {
            File file = new File(strFilePath);
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            // Mode rwd writes content changes to the device synchronously, and seeking to the
            // current length makes each write an append. Any failure is silently dropped.
            RandomAccessFile raf = new RandomAccessFile(file, "rwd");
            try {
                raf.seek(file.length());
                raf.write(strContent.getBytes());
            } finally {
                raf.close();
            }
        } catch (Exception ignored) {

        }
    }

    public static File makeFilePath(String filePath, String fileName) {
        File file = null;
        // mkdir creates only the last folder, so its parent must already exist.
        makeRootDirectory(filePath);
        try {
            file = new File(filePath + fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returned even when createNewFile failed, so a non-null result does not prove the file
        // exists.
        return file;
    }
    public static void makeRootDirectory(String filePath) {
        File file = null;
        try {
            file = new File(filePath);
            if (!file.exists()) {
                file.mkdir();
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Returns false when the log is absent or the path is a directory.
     */
    public static boolean deleteSingleFile() {
        File file = new File(filePath + fileName);
        if (file.exists() && file.isFile()) {
            return file.delete();
        }
        return false;
    }


    private static Thread.UncaughtExceptionHandler crashHandler;

    // 未捕获的异常先写入日志，再交给原来的处理器
    public static void crash_init(final Context context) {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // Skips registering when this class's handler is already the default, so repeated calls
        // from init_ui do not wrap it around itself.
        if (previous != null && previous == crashHandler) {
            return;
        }
        crashHandler = new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                // The trace is written only if writeCan is true; the exception is then handed to
                // the previous handler so its behaviour is kept.
                writeTxtToFile(Log.getStackTraceString(e));
                if (previous != null) {
                    previous.uncaughtException(t, e);
                }
            }
        };
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
    }
}
