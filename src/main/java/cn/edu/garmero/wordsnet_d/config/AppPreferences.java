/*
 * Passes the too-easy hint flag's read and write, and the study record read, straight through to
 * UserPreferences; nothing is stored here.
 */
package cn.edu.garmero.wordsnet_d.config;

import cn.edu.garmero.wordsnet_d.data.UserPreferences;

/**
 * App-level preference flags, kept in the user preferences.
 */
public class AppPreferences {

    public static boolean isShowSetToTooeasyHint() {
        return UserPreferences.isShowSetToTooeasyHint();
    }

    public static void setShowSetToTooeasyHint(boolean shown) {
        UserPreferences.setShowSetToTooeasyHint(shown);
    }

    public static String getStudyRecord() {
        return UserPreferences.getStudyRecord();
    }
}
