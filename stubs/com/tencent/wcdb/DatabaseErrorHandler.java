// Stand-in for WCDB (com.tencent.wcdb), whose native library cannot load here: the corruption
// callback, called by the stand-in SQLiteDatabase when Android's SQLite reports a corrupt file.
package com.tencent.wcdb;

import com.tencent.wcdb.database.SQLiteDatabase;

public interface DatabaseErrorHandler {
    void onCorruption(SQLiteDatabase dbObj);
}
