// Stand-in for the Youdao ad SDK, which no registry serves: holds the options; shows no ad.
package com.youdao.sdk.common;

public class YouDaoAd {
    private static final YouDaoOptions OPTIONS = new YouDaoOptions();

    private YouDaoAd() {
    }

    public static YouDaoOptions getYouDaoOptions() {
        return OPTIONS;
    }
}
