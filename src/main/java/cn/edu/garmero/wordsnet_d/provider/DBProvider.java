/*
 * Exposes the word database through a content provider, so other components and processes can run
 * SQL against it by URI. The static helpers build the provider URI from a string resource and call
 * the ContentResolver. The system then routes query to a raw query and update to a statement run,
 * both on the database from WordDao. Callers pass complete SQL text as the selection, not a WHERE
 * clause.
 */
package cn.edu.garmero.wordsnet_d.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import cn.edu.garmero.wordsnet_d.R;
import cn.edu.garmero.wordsnet_d.app.ZMApplication;
import cn.edu.garmero.wordsnet_d.database.WordDao;
import cn.edu.garmero.wordsnet_d.util.DbUtil;

public class DBProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        // Returning true reports the provider as ready; the database is fetched on each call, not
        // opened here.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        // uri, projection and sortOrder are ignored; selection runs as a whole SQL query, with
        // selectionArgs bound to its placeholders.
        Cursor cs = WordDao.getInstance().getDatabaseManager().getDatabase().rawQuery(selection, selectionArgs);
        return cs;
    }

    public static int updateBySelection(String selection) {
        Uri contentUri = Uri.parse("content://" + ZMApplication.instance.getString(R.string.provider_path));
        ContentResolver resolver = ZMApplication.instance.getContentResolver();
        // The values are empty because update ignores them and uses only the selection.
        ContentValues values = new ContentValues(0);
        // Returns the int that this provider's update gets back from DbUtil.execSqlSafely.
        int update = resolver.update(contentUri, values, selection, null);
        return update;
    }

    public static Cursor queryBySelection(String selection, String... selectionArgs) {
        Uri contentUri = Uri.parse("content://" + ZMApplication.instance.getString(R.string.provider_path));
        ContentResolver resolver = ZMApplication.instance.getContentResolver();
        return resolver.query(contentUri, null, selection, selectionArgs, null);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // The selection is passed on as a whole SQL statement; selectionArgs are not used.
        return DbUtil.execSqlSafely(WordDao.getInstance().getDatabaseManager().getDatabase(), selection);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
