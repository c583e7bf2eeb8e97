package cn.edu.garmero.wordsnet_d.util;

import android.content.Context;
import android.content.Intent;

/**
 * Opens a screen by its class.
 */
public class ActivityLauncher {

    public static void start(Context context, Class<?> screen) {
        context.startActivity(new Intent(context, screen));
    }
}
