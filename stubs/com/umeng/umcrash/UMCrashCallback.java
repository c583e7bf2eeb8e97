// Stand-in for the Umeng crash SDK (APM), which no registry serves: the callback that adds custom
// text to a crash report.
package com.umeng.umcrash;

public interface UMCrashCallback {
    String onCallback();
}
