// Stand-in for WCDB (com.tencent.wcdb), whose native library cannot load here: WCDB's SQL exception
// type, a RuntimeException like android.database.SQLException.
package com.tencent.wcdb;

public class SQLException extends RuntimeException {
    public SQLException() {
    }

    public SQLException(String error) {
        super(error);
    }

    public SQLException(String error, Throwable cause) {
        super(error, cause);
    }
}
