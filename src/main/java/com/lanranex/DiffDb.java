/*
 * Stores station connection records in a local SQLite database, in two tables with identical
 * columns named by TABLE_NAME_Server and TABLE_NAME_Caster. The constructor opens the database for
 * writing through the nested helper, whose onCreate makes no tables, so Open_Server or Open_Caster
 * must run before the matching table is used. Every add, update, delete and query method takes the
 * table name as an argument, so callers choose the table on each call. Rows are selected by the
 * user-id column, not the autoincrement key, and GenUsrId produces those ids as MD5 hex strings
 * through AppUtils.
 */
package com.lanranex;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.UUID;

public class DiffDb{
	Context mContext;
	private DbHelper mDbHelper = null;
	/**
	 * Public, so callers can also run statements directly on the same open database that this
	 * class uses.
	 */
	public  SQLiteDatabase mSQLiteDatabase = null;
	
    /**
     * Column names are short codes; they are also the keys of a station's row map.
     */
    public static final String TABLE_ID ="ng";
    public static final String TABLE_PORT ="nc";
    public static final String TABLE_URL ="nb";
    public static final String TABLE_USR ="nd";
    public static final String TABLE_KEY ="ne";
    public static final String TABLE_ACCESS ="nf";
    public static final String TABLE_USR_ID ="nh";
    public static final String TABLE_DIFF_NAME="ni";
    public static final String TABLE_NAME_Server ="na";
    public static final String TABLE_NAME_Caster ="nj";

	//数据库配置相关
	private static final String DB_NAME = "BdBlDiff";
	private static final int DB_VERSION = 1;
	/**
	 * Only TABLE_ID is an integer, and SQLite assigns it automatically; every other column,
	 * including the user id, is TEXT.
	 */
	private static final String CREATE_TABLE_Server =
			"CREATE TABLE IF NOT EXISTS "
                    + TABLE_NAME_Server
                    + " ("
                    + TABLE_ID
                    + " INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ TABLE_URL
					+ " TEXT,"
                    + TABLE_PORT
                    + " TEXT,"
                    + TABLE_USR
                    + " TEXT,"
                    + TABLE_KEY
                    + " TEXT,"
                    + TABLE_ACCESS
                    + " TEXT,"
                    + TABLE_DIFF_NAME
                    + " TEXT,"
                    + TABLE_USR_ID + " TEXT)";

    /**
     * Same column layout as the server table, so each record method works on either table when
     * given its name.
     */
    private static final String CREATE_TABLE_Caster =
            "CREATE TABLE IF NOT EXISTS "
                    + TABLE_NAME_Caster
                    + " ("
                    + TABLE_ID
                    + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + TABLE_URL
                    + " TEXT,"
                    + TABLE_PORT
                    + " TEXT,"
                    + TABLE_USR
                    + " TEXT,"
                    + TABLE_KEY
                    + " TEXT,"
                    + TABLE_ACCESS
                    + " TEXT,"
                    + TABLE_DIFF_NAME
                    + " TEXT,"
                    + TABLE_USR_ID + " TEXT)";
	
    public class DbHelper extends SQLiteOpenHelper{
    	
    	public DbHelper(Context context){
    		// Passes DB_VERSION 1; raising it makes SQLiteOpenHelper call onUpgrade on the next
    		// open.
    		super(context,DB_NAME,null,DB_VERSION);    		
    	}    	
    	//由老版本向新版本升级后执行此函数
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// onCreate is empty, so an upgrade leaves the existing tables and their rows as they
			// are.
			onCreate(db);			
		}	
		
		//创建数据库(表在Open_Server/Open_Caster中创建)
		@Override
		public void onCreate(SQLiteDatabase db) {	
		}    	
    }
  
    public DiffDb(Context context){
    	mContext = context ;
    	mDbHelper = new DbHelper(mContext);  	
    	// getWritableDatabase creates or opens the database file at once, during construction.
    	mSQLiteDatabase =  mDbHelper.getWritableDatabase();
    	
    }

    //打开server数据库
    public void Open_Server() throws SQLException{
        try {
            // IF NOT EXISTS makes repeated calls harmless, and any exception is caught here, so
            // the declared SQLException does not reach the caller.
            mSQLiteDatabase.execSQL(CREATE_TABLE_Server);
        } catch (Exception e) {
        }
    }

    //打开caster数据库
    public void Open_Caster() throws SQLException{
        try {
            mSQLiteDatabase.execSQL(CREATE_TABLE_Caster);
        } catch (Exception e) {
        }
    }
	 
    //关闭数据库
    public void Close(){
    	mSQLiteDatabase.close();
    }


    //Add Diff
    public void AddDiff(HashMap<String,Object> item,String m_TABLE_NAME) {
    	// Values are read from the map using the column names as keys; each must be a String or
    	// null, or the cast throws ClassCastException. The autoincrement key is left out so SQLite
    	// assigns it, and the user id must already be in the map.
    	ContentValues cv = new ContentValues();
    	cv.put(TABLE_URL, (String)item.get(TABLE_URL));
    	cv.put(TABLE_PORT, (String)item.get(TABLE_PORT));
    	cv.put(TABLE_USR, (String)item.get(TABLE_USR));
    	cv.put(TABLE_KEY, (String)item.get(TABLE_KEY));
    	cv.put(TABLE_ACCESS, (String)item.get(TABLE_ACCESS));
        cv.put(TABLE_DIFF_NAME, (String) item.get(TABLE_DIFF_NAME));
        cv.put(TABLE_USR_ID, (String) item.get(TABLE_USR_ID));
    	mSQLiteDatabase.insert(m_TABLE_NAME, null, cv) ;  	   
    }
    
    //Del
    public void DelDiff(String id,String m_TABLE_NAME){
    	// Removes every row whose user-id column equals id, so duplicates with that id all go.
    	mSQLiteDatabase.delete(m_TABLE_NAME, TABLE_USR_ID + "=?", new String[]{String.valueOf(id)});
    }
    
    //Update
    public void UpdateDiff(HashMap<String,Object> item,String id,String m_TABLE_NAME){
    	// The user-id column is not written, so the row keeps its id; every row matching id
    	// receives the new values.
    	ContentValues cv = new ContentValues();
    	cv.put(TABLE_URL, (String)item.get(TABLE_URL));
    	cv.put(TABLE_PORT, (String)item.get(TABLE_PORT));
    	cv.put(TABLE_USR, (String)item.get(TABLE_USR));
    	cv.put(TABLE_KEY, (String)item.get(TABLE_KEY));
    	cv.put(TABLE_ACCESS, (String)item.get(TABLE_ACCESS));
        cv.put(TABLE_DIFF_NAME, (String) item.get(TABLE_DIFF_NAME));
    	mSQLiteDatabase.update(m_TABLE_NAME, cv, TABLE_USR_ID + "=?", new String[]{String.valueOf(id)}) ;   
    }
    
    //Query IDData
    public Cursor QueryIdData(String itemId,String m_TABLE_NAME){
    	// distinct is true, so identical rows are returned once; the null column list selects all
    	// columns.
    	return mSQLiteDatabase.query(true, m_TABLE_NAME, null, TABLE_USR_ID + "=?", new String[]{String.valueOf(itemId)}, null, null, null, null);
    }
    
    //Fetch AllData
    public Cursor FetchAllData(String m_TABLE_NAME){
    	// Returns all rows and columns in no set order; the caller owns the Cursor and must close
    	// it.
    	return  mSQLiteDatabase.query(m_TABLE_NAME, null, null, null, null, null, null) ;
    }
     
    //Gen UsrId (32B)
    public String GenUsrId(){
        // The time in milliseconds, a random UUID and a random double are joined into one string,
        // then hashed into 32 hex characters. If hashing fails, toMD5 returns an empty string.
        String ustStr = System.currentTimeMillis()+ "";
        String uuid = UUID.randomUUID().toString();
        String idStr = ustStr + uuid + Math.random()*12306 ;
        //MD5加密
        final AppUtils mAppUtils = new AppUtils(mContext);
        idStr = mAppUtils.toMD5(idStr.getBytes());
        return idStr;
    }
    
}
