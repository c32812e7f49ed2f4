/*
 * Tests for WriteLog's log file and its crash logging. The file path is read from WriteLog's
 * private static filePath, and tearDown disables writing and deletes the file so each test starts
 * with no log. The first test checks that writes happen only while writeCan is true, each as a
 * dated line ending in CRLF. The second checks that a crash on another thread, after a launch, is
 * written to the log and still reaches the default handler set before the launch.
 */
package com.example.nightlamp.Util;

import static org.junit.Assert.*;

import com.example.nightlamp.MainActivityTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WriteLogTest {

    private static File logFile() throws Exception {
        Field path = WriteLog.class.getDeclaredField("filePath");
        path.setAccessible(true);
        // The path is filePath followed directly by log.txt, with no separator added.
        return new File(path.get(null) + "log.txt");
    }

    private static String readLog() throws Exception {
        return new String(Files.readAllBytes(logFile().toPath()), StandardCharsets.UTF_8);
    }

    @After
    public void tearDown() {
        WriteLog.writeCan = false;
        WriteLog.deleteSingleFile();
    }

    @Test
    public void writeTxtToFile_appendsPrefixedLinesOnlyWhenEnabled() throws Exception {
        WriteLog.deleteSingleFile();
        WriteLog.writeTxtToFile("关");
        assertFalse(logFile().exists());

        WriteLog.writeCan = true;
        WriteLog.writeTxtToFile("第一行");
        WriteLog.writeTxtToFile("第二行");
        // The -1 limit keeps the trailing empty string, so two CRLF-ended lines split into three
        // parts.
        String[] lines = readLog().split("\r\n", -1);
        assertEquals(3, lines.length);
        // A two-digit month and day, a run of non-space characters, two spaces, the time, a
        // full-width colon, then the text.
        assertTrue(lines[0], lines[0].matches("\\d\\d月\\d\\d日\\S+  \\d\\d:\\d\\d:\\d\\d：第一行"));
        assertTrue(lines[1].endsWith("：第二行"));
        assertEquals("", lines[2]);

        // deleteSingleFile returns true when it removed the file and false when there was none.
        assertTrue(WriteLog.deleteSingleFile());
        assertFalse(logFile().exists());
        assertFalse(WriteLog.deleteSingleFile());
    }

    @Test
    public void uncaughtExceptionAfterLaunch_isLoggedAndHandedOn() throws Exception {
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> received = new ArrayList<>();
        // The recorder stands in for the default handler so the test can count what is handed on.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> received.add(e));
        try {
            WriteLog.writeCan = true;
            // The launch is what installs the crash logging, with writeCan already true.
            MainActivityTest.launchAgain();
            Thread crash = new Thread(() -> {
                throw new IllegalStateException("灯坏了");
            });
            crash.start();
            crash.join();
            assertTrue(readLog().contains("java.lang.IllegalStateException: 灯坏了"));
            assertTrue(readLog().contains("at com.example.nightlamp.Util.WriteLogTest"));
            // Exactly one delivery shows the logged exception was passed on to the handler set
            // before the launch.
            assertEquals(1, received.size());
        } finally {
            // Restores the handler, then stops the countdown that the later launch started.
            Thread.setDefaultUncaughtExceptionHandler(original);
            MainActivityTest.stopCountdown();
        }
    }
}
