/*
 * Opens the app's word database through SQLCipher's SQLiteOpenHelper at schema version 3 and
 * upgrades older files with fixed SQL statements. Every opened handle is kept in a shared pool so
 * that closeAll can close them together. onCreate runs no statements, and upgrades from version 1
 * or 2 call the step methods in version order.
 */
package cn.edu.garmero.wordsnet_d.db;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import cn.edu.garmero.wordsnet_d.activity.LogActivity;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
 
    public static final String DATABASE_NAME = "wordsrec.s3db";
 
    static final int DATABASE_VERSION = 3;
    public static final String PACKAGE_NAME = "cn.edu.garmero.wordsnet_d";
    /**
     * With the data directory at "/data" this gives
     * "/data/data/cn.edu.garmero.wordsnet_d/databases/".
     */
    public static final String DB_PATH = "/data"
	    + Environment.getDataDirectory().getAbsolutePath() + "/"
	    + PACKAGE_NAME + "/databases/";
    /**
     * Every handle passed to onOpen is added here and never removed, so the pool also holds
     * handles that closeAll has already closed.
     */
    static List<SQLiteDatabase> dbpool = new Vector<SQLiteDatabase>();
    public static boolean dbinited=true;
    private Context context;

    public DatabaseHelper(Context context) {
	super(context, DATABASE_NAME, null, DATABASE_VERSION);
	// This changes the process-wide default locale, not just this helper's.
	Locale.setDefault(Locale.CHINA); 
	this.context = context;
    }
 
    @Override
    public void onCreate(SQLiteDatabase db) {
	

    }
 
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	// Only the pairs 1→2, 2→3 and 1→3 are handled, and any other version pair runs no SQL; from 1
	// to 3 both steps run, 1→2 first.
	if(oldVersion == 1 && newVersion == 2){
	    updateDatabaseVersion1to2(db);
	}else if(oldVersion == 2 && newVersion == 3){
	    updateDatabaseVersion2to3(db);
	}else if(oldVersion == 1 && newVersion==3){
	    updateDatabaseVersion1to2(db);
	    updateDatabaseVersion2to3(db);
	}
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
	super.onOpen(db);
	dbpool.add(db);
    }
    
    public static void closeAll(){
	for (Iterator<SQLiteDatabase> i = dbpool.iterator(); i.hasNext();) {
	    try{
		// Errors from close are swallowed so that one failing handle does not stop the rest from
		// closing.
		i.next().close();
	    }catch(Exception e){}
	}
    }
    
    public void updateDatabaseVersion1to2(SQLiteDatabase db){
	String str="in dbhelper update from 1 to 2";
	Log.e("db update",str);
	LogActivity.addLog("db update:"+str);
	String[] sql= new String[]{
		"update colloc set colloc_eng='accommodate 1,500 guests',colloc_cn='容纳1,500名客人',word_str='1024,0;2439,2' where node_id=54979",
		"update colloc set colloc_eng='fly at an altitude of 40,000 feet',colloc_cn='在4万英尺的高度飞行',word_str='100683,0;1098,3;201962,6' where node_id=11251",
		"update colloc set colloc_eng='a city of 100,000 inhabitants',colloc_cn='有十万居民的城市',word_str='2626,4' where node_id=306761",
		"update colloc set colloc_eng='Mechanics is out of my territory.',colloc_cn='我不懂力学。',word_str='2988,0;4349,5' where node_id=56552",
		"update colloc set colloc_eng='throw a pool of violet light on the stage',colloc_cn='在舞台上投洒下一团紫光',word_str='4372,0;203653,2;4609,4;202800,5;4154,8' where node_id=66292",
		"update colloc set colloc_eng='sails swelling out in the wind',colloc_cn='迎风鼓起的船帆',word_str='3876,0;4294,1;102053,5' where node_id=72056",
		"update colloc set colloc_eng='relieve (oneself) of troublesome thoughts',colloc_cn='吐露烦恼',word_str='3704,0;4464,3;204968,4' where node_id=318002",
	};
	// All statements share one try, so the first failing update skips the rest and is only
	// printed; the helper still treats the upgrade as done.
	try {
	    for(int i=0;i<sql.length;i++){
		db.execSQL(sql[i]);
	    }
	}catch (Exception e) {
	    e.printStackTrace();
	}
	
    }
    public void updateDatabaseVersion2to3(SQLiteDatabase db){
	String str="in dbhelper update from 2 to 3";
	Log.e("db update",str);
	LogActivity.addLog("db update:"+str);
	// First caps sense_degree_fm at 5 for rows with degree_fm 10 (8 becomes 5), then adds a
	// nullable time_lock column that defaults to 0; if the update throws, the column is not added.
	String[] sql= new String[]{
		"update words set sense_degree_fm=5 where sense_degree_fm>5 and degree_fm=10",
		"alter TABLE words add time_lock INTEGER DEFAULT '0' NULL"
	};
	try {
	    for(int i=0;i<sql.length;i++){
		db.execSQL(sql[i]);
	    }
	}catch (Exception e) {
	    e.printStackTrace();
	}
	    
    }
}
