// Stand-in for the old Weibo SDK (com.sina.weibo.sdk), which no registry serves: constants.
package com.sina.weibo.sdk.constant;

public class WBConstants {
    private WBConstants() {
    }

    public static final class ErrorCode {
        public static final int ERR_OK = 0;
        public static final int ERR_CANCEL = 1;
        public static final int ERR_FAIL = 2;

        private ErrorCode() {
        }
    }
}
