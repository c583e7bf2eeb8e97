// Stand-in for WCDB (com.tencent.wcdb), whose native library cannot load here: the WCDB cursor type,
// an android.database.Cursor; every cursor handed out by the stand-in SQLiteDatabase implements it.
package com.tencent.wcdb;

public interface Cursor extends android.database.Cursor {
}
