// Stand-in for the Youdao ad SDK, which no registry serves: SDK options, accepted and kept; no ad
// is ever requested.
package com.youdao.sdk.common;

/**
 * Each setter only stores its flag, and nothing here reads the flags back, so none changes
 * behaviour as Youdao's options do.
 */
public class YouDaoOptions {
    private boolean debugMode;
    private boolean allowSubmitInstalledPackageInfo;
    private boolean appListEnabled;
    private boolean positionEnabled;
    private boolean sdkDownloadApkEnabled;
    private boolean deviceParamsEnabled;
    private boolean sdkBrowserOpenLandpageEnabled;

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void setAllowSubmitInstalledPackageInfo(boolean allow) {
        this.allowSubmitInstalledPackageInfo = allow;
    }

    public void setAppListEnabled(boolean enabled) {
        this.appListEnabled = enabled;
    }

    public void setPositionEnabled(boolean enabled) {
        this.positionEnabled = enabled;
    }

    public void setSdkDownloadApkEnabled(boolean enabled) {
        this.sdkDownloadApkEnabled = enabled;
    }

    public void setDeviceParamsEnabled(boolean enabled) {
        this.deviceParamsEnabled = enabled;
    }

    public void setSdkBrowserOpenLandpageEnabled(boolean enabled) {
        this.sdkBrowserOpenLandpageEnabled = enabled;
    }
}
