package cn.edu.garmero.wordsnet_d.core.config;

/**
 * The app update in progress: the APK file the update check named, and whether UpdateService has
 * finished downloading it.
 */
public class UpdateConfig {
	public static String apkFileName;
	public static boolean updateFinished = false;
}
