/*
 * Writes tagged lines to separate log files under the cache log directory and holds debug and
 * error helpers for logcat. Each file logger takes a fresh stack trace, stores its caller in
 * shared static fields, prefixes the message with caller method and line, adds version name and
 * time, and hands the line to an IO-scheduler task that appends it to the file. The caller must be
 * captured before formatMessage runs, because formatting reads those static fields. The debug,
 * info, trace and error helpers return at once while isDebugEnabled returns false.
 */
package cn.edu.garmero.wordsnet_d.util;

import io.reactivex.schedulers.Schedulers;

import android.util.Log;

import cn.edu.garmero.wordsnet_d.data.UserPreferences;
import cn.edu.garmero.wordsnet_d.cache.CachePaths;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Logger {

    /**
     * Each path is built once, at class load, by joining the log directory path with a file name,
     * so that directory string must end with a separator for the files to sit inside it.
     */
    private static final String upgradeLogFile = CachePaths.getInstance().getLogDirPath() + "upgrade.log";
    private static final String expLogFile = CachePaths.getInstance().getLogDirPath() + "exp.log";
    /**
     * 打卡log
     */
    private static final String punchLogFile = CachePaths.getInstance().getLogDirPath() + "punch.log";
    /**
     * 消息推送log
     */
    private static final String pushLogFile = CachePaths.getInstance().getLogDirPath() + "push.log";
    /**
     * 同步log
     */
    private static final String syncLogFile = CachePaths.getInstance().getLogDirPath() + "sync.log";
    /**
     * inviteLog
     */
    private static final String inviteLogFile = CachePaths.getInstance().getLogDirPath() + "invite.log";
    /**
     * shareLog
     */
    private static final String shareLogFile = CachePaths.getInstance().getLogDirPath() + "share.log";
    private static final String packLogFile = CachePaths.getInstance().getLogDirPath() + "pack.log";
    /**
     * 专门记录初始化流程的log
     */
    private static final String initLogFile = CachePaths.getInstance().getLogDirPath() + "init.log";


    /**
     * Set by captureCaller and read right after by formatMessage and the line builder; every log
     * method shares them.
     */
    static String callerFile;
    static String callerMethod;
    static int callerLine;

    /**
     * A line is the version name, the timestamp, the caller file, then [method:line] and the
     * message, for example version, time, then Foo.java : [onCreate:42]hello.
     */
    public static void logPack(String message) {
        StackTraceElement[] stackTrace = new Throwable().getStackTrace();
        captureCaller(stackTrace);
        message = formatMessage(message);
        String log = DeviceUtil.getVersionName() + " " + timestamp() + " " + callerFile + " : " + message + "\n";
        writeToFile(log, packLogFile);
    }

    /**
     * Appends the student id before formatting, so it ends up after the caller prefix; logPush and
     * logSync do the same.
     */
    public static void logExp(String message) {
        message += ",学号:" + UserPreferences.getStudentId();
        StackTraceElement[] stackTrace = new Throwable().getStackTrace();
        captureCaller(stackTrace);
        message = formatMessage(message);
        String log = DeviceUtil.getVersionName() + " " + timestamp() + " " + callerFile + " : " + message + "\n";
        writeToFile(log, expLogFile);
    }

    /**
     * Takes no stack trace: the given tag replaces the caller file and no [method:line] prefix is
     * added.
     */
    public static void logExpTagged(String message, String tag) {
        message += ",学号:" + UserPreferences.getStudentId();
        String log = DeviceUtil.getVersionName() + " " + timestamp() + " " + tag + " : " + message + "\n";
        writeToFile(log, expLogFile);
    }

    public static void logInit(String message) {
        StackTraceElement[] stackTrace = new Throwable().getStackTrace();
        captureCaller(stackTrace);
        message = formatMessage(message);
        String log = DeviceUtil.getVersionName() + " " + timestamp() + " " + callerFile + " : " + message + "\n";
        writeToFile(log, initLogFile);
    }

    public static void logInvite(String message) {
        StackTraceElement[] stackTrace = new Throwable().getStackTrace();
        captureCaller(stackTrace);
        message = formatMessage(message);
        String log = DeviceUtil.getVersionName() + " " + timestamp() + " " + callerFile + " : " + message + "\n";
        writeToFile(log, inviteLogFile);
    }

    public static void logPunch(String message) {
        StackTraceElement[] stackTrace = new Throwable().getStackTrace();
        captureCaller(stackTrace);
        message = formatMessage(message);
        String log = DeviceUtil.getVersionName() + " " + timestamp() + " " + callerFile + " : " + message + "\n";
        writeToFile(log, punchLogFile);
    }

    public static void logPush(String message) {
        message += ",学号:" + UserPreferences.getStudentId();
        StackTraceElement[] stackTrace = new Throwable().getStackTrace();
        captureCaller(stackTrace);
        message = formatMessage(message);
        String log = DeviceUtil.getVersionName() + " " + timestamp() + " " + callerFile + " : " + message + "\n";
        writeToFile(log, pushLogFile);
    }

    public static void logShare(String message) {
        StackTraceElement[] stackTrace = new Throwable().getStackTrace();
        captureCaller(stackTrace);
        message = formatMessage(message);
        String log = DeviceUtil.getVersionName() + " " + timestamp() + " " + callerFile + " : " + message + "\n";
        writeToFile(log, shareLogFile);
    }

    public static void logSync(String message) {
        message += ",学号:" + UserPreferences.getStudentId();
        StackTraceElement[] stackTrace = new Throwable().getStackTrace();
        captureCaller(stackTrace);
        message = formatMessage(message);
        String log = DeviceUtil.getVersionName() + " " + timestamp() + " " + callerFile + " : " + message + "\n";
        writeToFile(log, syncLogFile);
    }

    public static void logUpgrade(String message) {
        StackTraceElement[] stackTrace = new Throwable().getStackTrace();
        captureCaller(stackTrace);
        message = formatMessage(message);
        String log = DeviceUtil.getVersionName() + " " + timestamp() + " " + callerFile + " : " + message + "\n";
        writeToFile(log, upgradeLogFile);
        isDebugEnabled();
    }

    /**
     * For example, callerMethod onCreate and callerLine 42 turn hello into [onCreate:42]hello.
     */
    private static String formatMessage(String old) {
        return new StringBuffer()
                .append("[")
                .append(callerMethod)
                .append(":")
                .append(callerLine)
                .append("]")
                .append(old)
                .toString();
    }

    /**
     * A shared formatter used by timestamp on the calling thread; the pattern gives 24-hour time
     * in the default time zone, to the second.
     */
    static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Runs on the RxJava IO scheduler, so the caller does not wait on disk; writeStringToFile with
     * append true adds to the end of the file instead of replacing it.
     */
    private static void writeToFile(final String str,final String filePath){
        Schedulers.io().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                File file;
                try {
                    file = new File(filePath);
                    // Creates the file if it is absent; the directory must already exist, or
                    // createNewFile throws and the line is only printed as a stack trace.
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    org.apache.commons.io.FileUtils.writeStringToFile(file, str, true);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static String timestamp() {
        return dateFormat.format(new Date());
    }

    /**
     * Fixed to false, so each method guarded by this check returns at its first line.
     */
    public static boolean isDebugEnabled() {
        return false;
    }

    public static void logDebug(String msg) {
        if (!isDebugEnabled()) return;
        StackTraceElement[] stackTrace = new Throwable().getStackTrace();
        captureCaller(stackTrace);
        msg = formatMessage(msg);
    }

    public static void logDebugTagged(String tag, String msg) {
        if (!isDebugEnabled()) return;
        StackTraceElement[] stackTrace = new Throwable().getStackTrace();
        captureCaller(stackTrace);
        msg = formatMessage(msg);
    }

    /** General debug log line. */
    public static void log(String msg) {
        // Index 1 of the trace seen inside logDebug is this method, so the caller it records would
        // be log, not log's own caller.
        logDebug(msg);
    }

    public static void logError(String msg) {
        if (!isDebugEnabled()) return;
        StackTraceElement[] stackTrace = new Throwable().getStackTrace();
        captureCaller(stackTrace);
        msg = formatMessage(msg);
        // Error lines go to logcat, tagged with the caller file name, and not to a file.
        Log.e(callerFile,  msg);
    }

    public static void logErrorTagged(String tag, String msg) {
        if (!isDebugEnabled()) return;
        StackTraceElement[] stackTrace = new Throwable().getStackTrace();
        captureCaller(stackTrace);
        msg = formatMessage(msg);
        Log.e(tag,  msg);
    }

    public static void logInfo(String msg) {
        if (!isDebugEnabled()) return;
        StackTraceElement[] stackTrace = new Throwable().getStackTrace();
        captureCaller(stackTrace);
        msg = formatMessage(msg);
    }

    public static void logInfoTagged(String tag, String msg) {
        if (!isDebugEnabled()) return;
        StackTraceElement[] stackTrace = new Throwable().getStackTrace();
        captureCaller(stackTrace);
        msg = formatMessage(msg);
    }

    public static void logTrace(String msg) {
        if (!isDebugEnabled()) return;
        StackTraceElement[] stackTrace = new Throwable().getStackTrace();
        captureCaller(stackTrace);
        msg = formatMessage(msg);
    }

    /**
     * Index 0 is the log method that created the Throwable, so index 1 is the code that called it;
     * a helper that wraps a log method shifts this by one frame.
     */
    private static void captureCaller(StackTraceElement[] stackTrace) {
        StackTraceElement callerStackElement = stackTrace[1];
        callerFile = callerStackElement.getFileName();
        callerMethod = callerStackElement.getMethodName();
        callerLine = callerStackElement.getLineNumber();
    }
}
