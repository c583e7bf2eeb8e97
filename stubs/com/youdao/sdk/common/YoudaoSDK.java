// Stand-in for the Youdao ad SDK, which no registry serves: init is accepted; nothing is contacted
// and no ad is ever shown.
package com.youdao.sdk.common;

import android.content.Context;

public class YoudaoSDK {
    private YoudaoSDK() {
    }

    public static void init(Context context) {
    }
}
