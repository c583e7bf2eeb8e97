/*
 * getProcessName resolves the name once and caches it in a static field, from the framework on
 * Android P and later, else from this pid's /proc cmdline file; getCurrentProcessName is the same
 * call.
 */
package cn.edu.garmero.wordsnet_d.util;

import android.app.Application;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;

/**
 * Name of the process this code runs in.
 */
public class ProcessUtils {

    private static String processName;

    public static String getProcessName() {
        // A failed read caches null, so the next call tries again.
        if (processName == null) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                processName = Application.getProcessName();
            } else {
                processName = readCmdline();
            }
        }
        return processName;
    }

    public static String getCurrentProcessName() {
        return getProcessName();
    }

    private static String readCmdline() {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                new FileInputStream("/proc/" + android.os.Process.myPid() + "/cmdline")))) {
            String line = reader.readLine();
            // trim strips characters up to space, which includes the NUL bytes that end cmdline's
            // entries.
            return line == null ? null : line.trim();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
