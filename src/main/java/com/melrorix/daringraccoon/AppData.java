/*
 * Keeps game settings in shared preferences, and stage rows and cached icon images in a local
 * SQLite file, behind one process-wide instance. On first access, sharedData builds that instance
 * and copies the bundled database asset into the app's database folder when no readable file is
 * there. It then seeds the default preference values. Every database method calls openDB first,
 * which lazily creates one helper and opens the file read-write, so callers need no setup; closeDB
 * drops the helper so the next call reopens it. Images are stored as PNG bytes encoded by
 * getPNGData and decoded with BitmapFactory on read.
 */
package com.melrorix.daringraccoon;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.melrorix.daringraccoon.Play.StageDoneLayer;
import com.melrorix.daringraccoon.build.BuildStageScene;
import com.melrorix.daringraccoon.utils.rowStage;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

//1. 스테이지 데이터베이스

public class AppData {
	
	//Constants
	static final public String TWEETCOON_HOTSTAGEUSER = "DaringRaccoon";	//Twitter ID의 핫스테이지 용 유저네임
	static final public String TWEETCOON_APPNAME = "DaringRaccoon";		//Shall be same with the App's name
	static final public String TWEETCOON_SEARCHSTRING = " @DaringRaccoon";	//Twitter 검색시 사용될 문자열. Appname이나 유저네임으로 사용 가능
	static final public String TWEETCOON_TAIL = "http://bit.ly/PDyQKB";				//게임에서 트윗시 트윗과 함께 첨가되는 문자열
	public static final int MESSAGES_PER_PAGE = 25;
	static final public int STAGE_VERSION = 1;	
	
	
	////////////////////////////////////////////////////////////////////////////////////////
	
	
	public boolean isOpenFeintNotiAllowed;

	//// SM private 
	private static AppData	_sharedData = null;
	public static int MAX_STAGES = 60;
	public rowStage rS = null;
	public BuildStageScene bss = null;
	public StageDoneLayer sdl = null;
	
	// System stuff
	private static SharedPreferences sPref = null;
	private static Context sContext;
	
	/**
	 * Synchronized so two threads cannot each create and initialise an instance; a second caller
	 * waits until initAppData has finished.
	 */
	synchronized static public AppData sharedData() {
		if (_sharedData == null) {
			_sharedData = new AppData();
			_sharedData.initAppData();
		}
		return _sharedData;
	}
	
	/**
	 * The helper made here only prepares the file on disk; openDB later creates its own helper. A
	 * failed asset copy surfaces from createDataBase as an Error, which this IOException catch
	 * does not take.
	 */
	public void initAppData() {
		  sContext = App.getAppContext();		  
			DBHelper dbhelper = new DBHelper(sContext);
			try {
				dbhelper.createDataBase();
			} catch (IOException e) {
				e.printStackTrace();
			}
		  prepareDefaults();
	}
	
	public Context getContext() {
		return sContext;
	}

	/////////////// Preference Management

	static final public String DEF_musicOn = "musicOn";
	static final public String DEF_effectOn = "effectOn";
	static final public String DEF_unlockedStageNo = "unlockedStageNo";
	static final public String DEF_currentStageNo = "currentStageNo";
	static final public String DEF_currentPlayType = "currentPlayType";
	static final public String DEF_currentBuildStageRow = "currentBSRow";
	static final public String DEF_isIntroPlayed = "isIntroPlayed";

	/**
	 * A missing key reads as 0, which prepareDefaults uses to detect a first run.
	 */
	public int getInt(String key) {
		return sPref.getInt(key, 0);
	}

	/**
	 * commit writes synchronously on each call, so every setter blocks until the value is saved.
	 */
	public void setInt(String key, int val) {
		SharedPreferences.Editor editor = sPref.edit();
		editor.putInt(key, val);
		editor.commit();
	}

	public String getString(String key) {
		return sPref.getString(key, null);
	}

	public void setString(String key, String val) {
		SharedPreferences.Editor editor = sPref.edit();
		editor.putString(key, val);
		editor.commit();
	}

	/**
	 * sPref must be assigned here before any getInt or setInt call. On a fresh install
	 * unlockedStageNo reads 0, so the full default set is written once: stage 1 unlocked and
	 * current, build row -1, music and effects on, intro not played. Later runs keep the stored
	 * values.
	 */
	private void prepareDefaults() {
		isOpenFeintNotiAllowed = true;
		sPref = sContext.getSharedPreferences("drpref", 0);
		if (getInt(DEF_unlockedStageNo)==0) {
			setInt(DEF_unlockedStageNo, 1);
			setInt(DEF_currentStageNo, 1);
			setInt(DEF_currentBuildStageRow, -1);
			setInt(DEF_musicOn, 1);
			setInt(DEF_effectOn, 1);
			setInt(DEF_isIntroPlayed, 0);			
		}
	}

	///////// DB MANAGEMNT
	private DBHelper sdbhelper = null;
	/**
	 * A null context falls back to the one saved by initAppData. The helper is reused, and the
	 * file is opened only while myDataBase is null; after closeDB the helper is rebuilt on the
	 * next call.
	 */
	public void openDB(Context ctx) {
		if (ctx == null) {
			ctx = sContext;
		}
		if (sdbhelper == null) {
			sdbhelper  = new DBHelper(ctx);
		}
		if (sdbhelper.myDataBase == null) {
			sdbhelper.openDataBase();
		}		
	}
	
	public void closeDB() {
		if (sdbhelper != null) {
			sdbhelper.close();
		}
		sdbhelper = null;
	}
	
	// Query all data
	public Cursor queryStages(int type) {
		openDB(null);
		// NUM is exposed as _id, the column name Android cursor adapters expect.
		String[] columns = new String[]{
			"NUM as _id", "TITLE", "STAGE", "BLOBIMG", "TS", "BS", "CU", "STGNO", "TYPE", "CREATED", "TEST", "OWNER"
		};
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("STAGES");
		// Types 1 to 3 select rows of that type with TEST=1, and type 5 selects every type 2 row
		// whatever its TEST value. Any other type leaves the selection null, so all rows come
		// back, ordered by NUM.
		String mySQL = null;
		if (type == 1 || type == 2 || type == 3) {
			mySQL = "TYPE=" + String.valueOf(type) + " AND TEST=1";
		} else if (type == 5) {
			mySQL = "TYPE=" + String.valueOf(2);
		}
		return qb.query(sdbhelper.myDataBase,
									 columns,
									 mySQL, null, null, null, "NUM ASC");
	}
	
	/**
	 * Values are bound in the column order of the statement. BLOBIMG must be a non-null bitmap
	 * because getPNGData compresses it. The new row's id comes from last_insert_rowid on the same
	 * connection, narrowed to int.
	 */
	public int addRowDB2(rowStage aStage) {
		openDB(null);
		String sql = new String("INSERT INTO STAGES (TITLE,STAGE,CREATED,OWNER,BS,TS,CU,TEST,TYPE,STGNO,BLOBIMG)" +
				" VALUES(?,?,?,?,?,?,?,?,?,?,?)");
		sdbhelper.myDataBase.execSQL(sql,
					 new Object[] {
					 	aStage.TITLE,
					 	aStage.STAGE,
					 	aStage.CREATED,
					 	aStage.OWNER,
					 	aStage.BS,
					 	aStage.TS,
					 	aStage.CU,
					 	aStage.TEST,
					 	aStage.TYPE,
					 	aStage.STGNO,
					 	getPNGData(aStage.BLOBIMG)
	});
		return (int) DatabaseUtils.longForQuery(sdbhelper.myDataBase, "SELECT last_insert_rowid()", null);
	}

	public void removeRowDB2(int num) {
		openDB(null);
		String sql = new String("DELETE FROM STAGES WHERE NUM=?");
		sdbhelper.myDataBase.execSQL(sql,
				 new Object[] {num});
	}
	
	/**
	 * Rewrites every column of the row whose NUM matches, and returns the NUM passed in whether or
	 * not a row matched.
	 */
	public int updateRowDB2(rowStage aStage) {
		openDB(null);
		String sql = new String("UPDATE STAGES SET TITLE=?,STAGE=?,CREATED=?,OWNER=?,BS=?,TS=?,CU=?,TEST=?,TYPE=?,STGNO=?,BLOBIMG=? WHERE NUM=?");
		sdbhelper.myDataBase.execSQL(sql,
				 new Object[] {
				 	aStage.TITLE,
				 	aStage.STAGE,
				 	aStage.CREATED,
				 	aStage.OWNER,
				 	aStage.BS,
				 	aStage.TS,
				 	aStage.CU,
				 	aStage.TEST,
				 	aStage.TYPE,
				 	aStage.STGNO,
				 	getPNGData(aStage.BLOBIMG),
				 	aStage.NUM});
		return aStage.NUM;
	}
	
	/**
	 * Returns the NUM of the stgNo-th row, counting from 1 in NUM order, within the filter for
	 * play type pt. For example, stgNo 3 over rows 4, 7, 9 and 12 gives 9. It gives -1 when there
	 * are fewer rows, and an stgNo of 0 or less picks the first row.
	 */
	public int getNumForNextStageWithStageNoDB2(int stgNo, int pt) {
		openDB(null);
		// 현재 보고 있는 스테이지 데이터만 얻기
		String sql1 = "SELECT NUM as _id FROM STAGES %s ORDER BY NUM ASC";
		String sql2 = "";
		int retNUM = -1;
		switch (pt) {
		case 0:
		case 4: 
			// A single space fills the placeholder, so types 0 and 4, and any pt without a case,
			// query every row.
			sql2 = String.format(" ");
			break;
		case 1: 
		case 2: 
			sql2 = String.format("WHERE TEST=1 AND TYPE=%d", pt);
			break;
		case 3: 
			sql2 = String.format("WHERE TYPE=%d", pt);
			break;
		case 5: 
			sql2 = "WHERE TYPE=2";
			break;
		}
		sql1 = String.format(sql1, sql2);
		Cursor mCursor = sdbhelper.myDataBase.rawQuery(sql1, null);
		if (mCursor.getColumnCount() > 0) {
			int nCount = 0;
			while (mCursor.moveToNext()) {
				if (++nCount >= stgNo) {
					retNUM = mCursor.getInt(0);
					break;
				}
			}
		}
		mCursor.close();
		return retNUM;
	}
	
	/**
	 * Loads into rs the first row whose NUM is greater than num under the pt filter and returns
	 * that NUM; for example, num 7 over rows 4, 7 and 9 loads row 9. Types 0 and 4 are unfiltered,
	 * type 5 takes type 2 rows, and any other pt, 3 included, requires TEST=1 and TYPE=pt. When no
	 * row follows, only rs.NUM changes, to -1.
	 */
	public int getNextStageInRowStageDB2(rowStage rs, int num, int pt) {
		openDB(null);
		// 현재 보고 있는 스테이지 데이터만 얻기
		String sql1 = "SELECT TITLE,STAGE,BLOBIMG,TS,BS,CU,STGNO,TYPE,NUM as _id,CREATED,TEST,OWNER FROM STAGES WHERE NUM>%d %s ORDER BY NUM ASC";
		String sql2 = null;
		if (pt == 0 || pt == 4) {
			sql2 = new String(" ");
		} else {
			sql2 = String.format("AND TEST=1 AND TYPE=%d", pt);
		}
		// Type 5 overrides the string the else branch built.
		if (pt == 5) {
			sql2 = new String("AND TYPE=2");
		}
		sql1 = String.format(sql1, num,sql2);
		Cursor mCursor = sdbhelper.myDataBase.rawQuery(sql1, null);
		if (mCursor.getCount() > 0) {
			mCursor.moveToNext();
			// A null title becomes "NO TITLE", while a null STAGE, image, CREATED or OWNER leaves
			// whatever rs already held.
			if (!mCursor.isNull(0)) {
				rs.TITLE = mCursor.getString(0);
			} else {
				rs.TITLE = "NO TITLE";
			}
			if (!mCursor.isNull(1)) {
				rs.STAGE = mCursor.getString(1);
			}
			if (!mCursor.isNull(2)) {
				byte[] png = mCursor.getBlob(2);
				if (png != null) {
					rs.BLOBIMG = BitmapFactory.decodeByteArray(png, 0, png.length);
					png = null;
				}
			}
			// The indexes follow the select list, so index 8 is NUM.
			rs.TS = mCursor.getInt(3);
			rs.BS = mCursor.getInt(4);
			rs.CU = mCursor.getInt(5);
			rs.STGNO = mCursor.getInt(6);
			rs.TYPE = mCursor.getInt(7);
			rs.stageType = rs.TYPE;
			rs.NUM = mCursor.getInt(8);
			if (!mCursor.isNull(9)) {
				rs.CREATED = mCursor.getString(9);
			}
			rs.TEST = mCursor.getInt(10);
			if (!mCursor.isNull(11)) {
				rs.OWNER = mCursor.getString(11);
			}
		} else {
			rs.NUM = -1;
		}
		mCursor.close();
		return rs.NUM;
	}
	
	/**
	 * Returns the NUM of the first row with the same TYPE and STAGE text, or 0 when none matches.
	 */
	public int isDownloadedDB2(rowStage aStage) {
		openDB(null);
		String sql1 = "SELECT NUM FROM STAGES WHERE TYPE=" + aStage.TYPE + " AND STAGE" 
		+ "=?";
		Cursor mCursor = sdbhelper.myDataBase.rawQuery(sql1, new String[] {String.valueOf(aStage.STAGE)});
		int num = 0;
		if (mCursor.getCount() > 0) {
			mCursor.moveToNext();
			num = mCursor.getInt(0);
		}
		mCursor.close();
		return num;
	}

	public int downloadedStagesDB2() {
		openDB(null);
		String sql1 = "SELECT count(*) FROM STAGES WHERE TYPE=3";
		Cursor mCursor = sdbhelper.myDataBase.rawQuery(sql1, null);
		int num = 0;
		if (mCursor.getCount() > 0) {
			mCursor.moveToNext();
			num = mCursor.getInt(0);
		}
		mCursor.close();
		return num;
	}

	/**
	 * An aggregate query always yields one row, so the count check passes and the cursor moves
	 * onto it.
	 */
	public long sumScoresDB2() {
		openDB(null);
		String sql1 = "SELECT SUM(TS) FROM STAGES WHERE TYPE=1";
		Cursor mCursor = sdbhelper.myDataBase.rawQuery(sql1, null);
		long sum = 0;
		if (mCursor.getCount() > 0) {
			mCursor.moveToNext();
			sum = mCursor.getLong(0);
		}
		mCursor.close();
		return sum;
	}
	
	/**
	 * PNG is lossless, so the quality argument of 100 has no effect. Closing a
	 * ByteArrayOutputStream does not stop toByteArray from returning the written bytes.
	 */
	public byte[] getPNGData(Bitmap bm){
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		try {
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
        return out.toByteArray();
	}

	
	/**
	 * Works on a fixed file name and opens it directly through openDataBase, while the asset name
	 * comes from a string resource. onCreate and onUpgrade are empty because the schema arrives
	 * with the copied file.
	 */
	public class DBHelper extends SQLiteOpenHelper {
		 
		private final Context myContext;
		private String DB_PATH = "/data/data/com.melrorix.daringraccoon/databases/";
		private final static String DB_NAMEFINAL = "TCDB.sql";
		private String DB_NAMEASSET;	//asset file name, read from R.string.dbname
		private SQLiteDatabase myDataBase; 
		
		public DBHelper(Context context) {		 
			super(context, DB_NAMEFINAL, null, 1);
			DB_NAMEASSET = context.getString(R.string.dbname);
        	this.myContext = context;
        	// Replaces the initial path with the platform's database folder; the trailing slash
        	// matters because file names are appended by concatenation.
        	DB_PATH = context.getDatabasePath(DB_NAMEFINAL).getParent() + "/";
		}	
 
	/**
	 * Creates a empty database on the system and rewrites it with your own database.
	 * */
	public void createDataBase() throws IOException{
	 
		boolean dbExist = checkDataBase();	
		if(!dbExist){
			// Opening through the helper first makes the system create the databases folder and an
			// empty file, so the asset copy below has a place to write; it is closed before the copy
			// overwrites that file.
			this.getReadableDatabase().close();
	 
        	try {
    			copyDataBase();
        	} catch (IOException e) {
        		throw new Error("Error copying database");
        	}
		}
	}
	/**
	 * Check if the database already exist to avoid re-copying the file each time you open the application.
	 * @return true if it exists, false if it doesn't
	 */
	private boolean checkDataBase(){
	 
		// Any file that opens read-only counts as existing; a failed open is caught and reported
		// as false.
		SQLiteDatabase checkDB = null;
	 
		try{
			String myPath = DB_PATH + DB_NAMEFINAL;
			checkDB = SQLiteDatabase.openDatabase(myPath, null,
					SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		
		}catch(SQLiteException e){
		
			//database does't exist yet.
		
		}
			if(checkDB != null){
				checkDB.close();
			}
		
		return checkDB != null;
	 }
	/**
	 * Copies your database from your local assets-folder to the just created empty database in the
	 * system folder, from where it can be accessed and handled.
	 * This is done by transfering bytestream.
	 * */
	private void copyDataBase() throws IOException{
		// Copies the asset in 1 KB chunks until read reports no more bytes, overwriting the file
		// at the final path.
		DB_NAMEASSET = myContext.getString(R.string.dbname);
		InputStream myInput = myContext.getAssets().open(DB_NAMEASSET);
		String outFileName = DB_PATH + DB_NAMEFINAL;
		OutputStream myOutput = new FileOutputStream(outFileName);
		byte[] buffer = new byte[1024];
		int length;
		while ((length = myInput.read(buffer)) > 0){
			myOutput.write(buffer, 0, length);
		}
		myOutput.flush();
		myOutput.close();
		myInput.close();
	}
	/**
	 * Opens read-write straight from the path, bypassing the helper's own version handling, and
	 * keeps the handle for the query methods.
	 */
	public SQLiteDatabase openDataBase() throws SQLException{
		String myPath = DB_PATH + DB_NAMEFINAL;
		myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
		return myDataBase;
	}
	 
	/**
	 * Returns null while the database has not been opened.
	 */
	public Cursor rawQuery(String stm) {
		return (myDataBase == null) ? null : myDataBase.rawQuery(stm, null);
	}
	
	@Override
	public synchronized void close() {
		// Closes the directly opened handle, then lets the helper close anything it opened itself.
		if(myDataBase != null)
			myDataBase.close();
		super.close();
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {}
	
	// This method gets called when the DB Version number gets incremented
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion,
						int newVersion) {
	}
	
	}
	
 static final public String DEF_oAuthToken = "YOUR_OAUTH_TOKEN";
 static final public String DEF_oAuthTokenSecret = "YOUR_OAUTH_TOKEN_SECRET";
 static final public String DEF_consumerKey = "YOUR_CONSUMER_KEY";
 static final public String DEF_consumerSecretKey = "YOUR_CONSUMER_SECRET_KEY";
 static final public String DEF_Twit_USERNAME = "twitterUser";
 static final public String DEF_Twit_KEY = "MD5";
 static final public String DEF_Twit_SECKEY = "EAS128";

///// Android Market 판별
 public static final String APP_MARKET = "KT";	// SKT or other
 public static final String APPID_FULL_SKT = "YOUR_SKT_APP_ID";
 
 
 
	/**
	 * An INTEGER PRIMARY KEY column aliases the rowid, so new icons normally get a larger _id than
	 * existing ones; cleanCacheDB2 relies on this to find the newest rows.
	 */
	public void createCacheDB2() {
		openDB(null);
		String sql = "CREATE TABLE if not exists ICONS ( _id INTEGER PRIMARY KEY , name TEXT, BLOBIMG BLOB);";
		sdbhelper.myDataBase.execSQL(sql);
	}

	/**
	 * Duplicate names are not prevented; getCachedDB2 returns the first matching row the query
	 * yields.
	 */
	public void addCacheDB2(String name, Bitmap bm) {
		openDB(null);
		String sql = new String("INSERT INTO ICONS (name,BLOBIMG)" +
				" VALUES(?,?)");
		sdbhelper.myDataBase.execSQL(sql,
					 new Object[] {
					 	name,
					 	getPNGData(bm)
	});
	}

	/**
	 * Returns null when no row matches or the stored image is null.
	 */
	public Bitmap getCachedDB2(String name) {
		openDB(null);
		String sql1 = "SELECT BLOBIMG FROM ICONS WHERE name=?";
		Cursor mCursor = sdbhelper.myDataBase.rawQuery(sql1, new String[] {String.valueOf(name)});
		Bitmap bm = null;
		if (mCursor.getCount() > 0) {
			mCursor.moveToNext();
			if (!mCursor.isNull(0)) {
				byte[] png = mCursor.getBlob(0);
				if (png != null) {
					bm = BitmapFactory.decodeByteArray(png, 0, png.length);
				}
			}
		}
		mCursor.close();
		return bm;
	}
	
	static final int MAX_CACHED_ROW = 150;
	
	public int cleanCacheDB2() {
		openDB(null);
		// Keep only the newest MAX_CACHED_ROW icons
		int nCount = 0;
		int retID = 0;
		String sql1 = "SELECT COUNT(_id) FROM ICONS ";
		int count = 0;
		Cursor mCursor = sdbhelper.myDataBase.rawQuery(sql1, null);
		if (mCursor.getCount() > 0 && mCursor.moveToNext()) {
			count = mCursor.getInt(0);
		}
		mCursor.close();
		// Example: 200 rows with ids 1 to 200 are walked from 200 down to 51, the 150th step, and
		// ids below 51 are deleted, leaving 150. When the table is at or under the limit, nothing
		// is deleted and 0 is returned.
		if (count > MAX_CACHED_ROW) {
			// Ids are walked newest first; retID ends at the id reached on the MAX_CACHED_ROW-th
			// step, and every id below it is deleted.
			sql1 = "SELECT _id FROM ICONS ORDER BY _id DESC";
			mCursor = sdbhelper.myDataBase.rawQuery(sql1, null);
			if (mCursor.getCount() >0) {
				while (mCursor.moveToNext()) {
					retID = mCursor.getInt(0);
					if (++nCount >= MAX_CACHED_ROW) {
						break;
					}
				}
			}
			mCursor.close();
			sql1 = "DELETE FROM ICONS WHERE _id<" + String.valueOf(retID);
			sdbhelper.myDataBase.execSQL(sql1);
		}
        // Asks SQLite to free whatever memory it can release.
        SQLiteDatabase.releaseMemory();
		return retID;
	}

}
