// Stand-in for WCDB (com.tencent.wcdb), whose native library cannot load here: SQLCipher settings.
// They are accepted and not applied: the stand-in database is plain SQLite.
package com.tencent.wcdb.database;

public class SQLiteCipherSpec {
    public SQLiteCipherSpec setPageSize(int size) {
        return this;
    }

    public SQLiteCipherSpec setSQLCipherVersion(int version) {
        return this;
    }
}
