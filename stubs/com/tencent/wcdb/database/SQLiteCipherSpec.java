// Stand-in for WCDB (com.tencent.wcdb), whose native library cannot load here: SQLCipher settings.
// They are accepted and kept, but not applied: the stand-in database is plain SQLite.
package com.tencent.wcdb.database;

public class SQLiteCipherSpec {
    public int pageSize = 1024;
    public int sqlCipherVersion;

    public SQLiteCipherSpec setPageSize(int size) {
        pageSize = size;
        return this;
    }

    public SQLiteCipherSpec setSQLCipherVersion(int version) {
        sqlCipherVersion = version;
        return this;
    }
}
