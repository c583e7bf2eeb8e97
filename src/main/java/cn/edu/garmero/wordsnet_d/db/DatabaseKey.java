package cn.edu.garmero.wordsnet_d.db;

import cn.edu.garmero.wordsnet_d.database.repair.DatabaseRepairHelper;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * Opens the words database with its key, the same opaque key the words database uses.
 */
public class DatabaseKey {

	public static SQLiteDatabase getReadableDatabase(SQLiteOpenHelper helper) {
		return helper.getReadableDatabase(DatabaseRepairHelper.INSTANCE.getDatabaseKey());
	}
}
