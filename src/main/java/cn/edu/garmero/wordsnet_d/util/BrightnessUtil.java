package cn.edu.garmero.wordsnet_d.util;

import android.content.Context;
import android.provider.Settings;

/** The system's screen brightness setting. */
public class BrightnessUtil {

    private BrightnessUtil() {
    }

    /** The system brightness, 0–255; the middle of that range where the setting can't be read. */
    public static int getSystemBrightness(Context context) {
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255 / 2);
    }
}
