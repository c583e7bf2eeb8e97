// Stand-in for the Umeng crash SDK (APM), which no registry serves: accepts calls, sends nothing.
package com.umeng.umcrash;

public class UMCrash {
    private UMCrash() {
    }

    public static void generateCustomLog(Throwable e, String type) {
    }

    public static void generateCustomLog(String e, String type) {
    }

    public static void registerUMCrashCallback(UMCrashCallback callback) {
    }
}
