/*
 * Works out which vendor Android build the device runs. It first asks a `getprop` child process
 * for vendor-specific system properties, then checks Build.DISPLAY, and finally uses
 * Build.MANUFACTURER. The first isRom call stores the result in static fields, and later calls
 * only compare against that stored name. Properties are checked in a fixed order (MIUI, OPPO,
 * VIVO, SMARTISAN, then FLYME), so the first non-empty match wins.
 */
package cn.edu.garmero.wordsnet_d.util;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class RomUtil {

    /**
     * Null until the first isRom call. After that it holds the detected name, such as "MIUI" or
     * the upper-cased manufacturer.
     */
    private static String romName;

    /**
     * Raw value behind the detection: the matched property, Build.DISPLAY, or Build.UNKNOWN in the
     * manufacturer fallback.
     */
    private static String romValue;

    public static boolean isFlyme() {
        return isRom("FLYME");
    }

    public static boolean isMiui() {
        return isRom("MIUI");
    }

    public static boolean isOppo() {
        return isRom("OPPO");
    }

    public static boolean isVivo() {
        return isRom("VIVO");
    }

    public static boolean isRom(String rm) {
        if (romName != null) {
            return romName.equals(rm);
        }

        romValue = readSystemProp("ro.miui.ui.version.name");
        if (!TextUtils.isEmpty(romValue)) {
            romName = "MIUI";
            return romName.equals(rm);
        }

        romValue = readSystemProp("ro.build.version.opporom");
        if (!TextUtils.isEmpty(romValue)) {
            romName = "OPPO";
            return romName.equals(rm);
        }

        romValue = readSystemProp("ro.vivo.os.version");
        if (!TextUtils.isEmpty(romValue)) {
            romName = "VIVO";
            return romName.equals(rm);
        }

        romValue = readSystemProp("ro.smartisan.version");
        if (!TextUtils.isEmpty(romValue)) {
            romName = "SMARTISAN";
            return romName.equals(rm);
        }

        romValue = Build.DISPLAY;
        if (romValue.toUpperCase().contains("FLYME")) {
            romName = "FLYME";
            return romName.equals(rm);
        }

        // Fallback example: manufacturer "Xiaomi" with no MIUI property becomes "XIAOMI", so
        // isMiui returns false.
        romValue = Build.UNKNOWN;
        romName = Build.MANUFACTURER.toUpperCase();
        return romName.equals(rm);
    }

    public static String readSystemProp(String propName) {
        String line;
        BufferedReader input = null;
        try {
            // Only the first output line is read. readLine gives null when there is no output, and
            // isRom treats null the same as empty.
            Process p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        } catch (IOException ex) {
            Log.e("RomUtil", "Unable to read prop " + propName, ex);
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return line;
    }
}
