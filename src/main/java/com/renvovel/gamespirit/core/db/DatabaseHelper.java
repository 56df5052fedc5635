/*
 * Creates and migrates the app's local SQLite schema of nine text-column tables through
 * SQLiteOpenHelper, whose first getReadableDatabase or getWritableDatabase call runs onCreate on a
 * new file or onUpgrade when the stored version is below DatabaseConfig.dbVersion. onCreate builds
 * every table at once, while onUpgrade replays one step per version between the stored and current
 * numbers. The two query methods read sqlite_master to report whether a table is present, and
 * deleteDatabase removes the whole file by name.
 */
package com.renvovel.gamespirit.core.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.renvovel.gamespirit.core.utils.DatabaseConfig;

public class DatabaseHelper extends SQLiteOpenHelper {

	public DatabaseHelper(Context context) {
		// Raising DatabaseConfig.dbVersion is what makes onUpgrade run on existing installs; the
		// null factory gives default cursors.
		super(context, DatabaseConfig.dbName, null, DatabaseConfig.dbVersion);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every column except id is text, so counts, flags and times are kept as strings; these
		// statements must stay identical to the ones rebuilt in onUpgrade so new and upgraded
		// installs end with the same schema.
		db.execSQL("create table user(id integer primary key autoincrement,mk text,username text,usertype text,nickname text,password text,sex text,permissionid text,email text,mobile text,proname text,cityname text,registertime text,validatestatus text,logintime text,version text,photo text,localPhoto text)");
		db.execSQL("create table game(id integer primary key autoincrement,mk text,top text,title text,content text,category text,grade text,intro text,ifsubscribe text,subscribenum text,backgroundpic text,gameimages text,markpic text,publishtime text,updatetime text,version text,producer text,size text,recommend text)");
		db.execSQL("create table search(id integer primary key autoincrement,content text,searchtime text)");
		db.execSQL("create table popupgame(id integer primary key autoincrement,mk text,popupname text)");
		db.execSQL("create table communion(id integer primary key autoincrement,mk text,gamedd text,userpicture text,nickname text,top text,updatetime text,replycount text,title text,intro text,type text,imglist text)");
		db.execSQL("create table gameeval(id integer primary key autoincrement,mk text,top text,username text,content text,title text,thumb text,type text,description text,publishtime text,replycount text,testgrade text,recommend text,articletype text,author text,updatetime text,ifsubscribe text)");
		db.execSQL("create table banner(id integer primary key autoincrement,mk text,title text,thumb text,type text,typetitle text,url text)");
		db.execSQL("create table block (id integer primary key autoincrement,mk text,hometype text,type text,blogdd text,imgurl text)");
		db.execSQL("create table gift (id integer primary key autoincrement,mk text,iconurl text,type text,title text,gametitle text,content text,totle text,sendcount text,updatetime text,status text,explain text,remark text,endtime text)");
	}

	/**
	 * Goes through Context rather than this helper, removing the file named by
	 * DatabaseConfig.dbName and returning whether it was deleted.
	 */
	public boolean deleteDatabase(Context context) {
		return context.deleteDatabase(DatabaseConfig.dbName);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i("chyy", "老版本　　　" + oldVersion + " 新版本  " + newVersion);
		// Each pass is one version step and i + 1 is its target, so upgrading from 2 to 4 runs
		// case 3 then case 4, from 3 to 4 only case 4, and steps with no case change nothing.
		for (int i = oldVersion; i < newVersion; i++) {
			 switch (i + 1) {
			case 3:
				Log.i("chyy", "跟新数据库");
				// Dropping and recreating discards all rows in these eight tables; gift is left to
				// case 4, and a plain DROP TABLE throws if any listed table is missing.
				db.execSQL("DROP TABLE user");
				db.execSQL("DROP TABLE game");
				db.execSQL("DROP TABLE search");
				db.execSQL("DROP TABLE popupgame");
				db.execSQL("DROP TABLE communion");
				db.execSQL("DROP TABLE gameeval");
				db.execSQL("DROP TABLE banner");
				db.execSQL("DROP TABLE block");

				db.execSQL("create table user(id integer primary key autoincrement,mk text,username text,usertype text,nickname text,password text,sex text,permissionid text,email text,mobile text,proname text,cityname text,registertime text,validatestatus text,logintime text,version text,photo text,localPhoto text)");
				db.execSQL("create table game(id integer primary key autoincrement,mk text,top text,title text,content text,category text,grade text,intro text,ifsubscribe text,subscribenum text,backgroundpic text,gameimages text,markpic text,publishtime text,updatetime text,version text,producer text,size text,recommend text)");
				db.execSQL("create table search(id integer primary key autoincrement,content text,searchtime text)");
				db.execSQL("create table popupgame(id integer primary key autoincrement,mk text,popupname text)");
				db.execSQL("create table communion(id integer primary key autoincrement,mk text,gamedd text,userpicture text,nickname text,top text,updatetime text,replycount text,title text,intro text,type text,imglist text)");
				db.execSQL("create table gameeval(id integer primary key autoincrement,mk text,top text,username text,content text,title text,thumb text,type text,description text,publishtime text,replycount text,testgrade text,recommend text,articletype text,author text,updatetime text,ifsubscribe text)");
				db.execSQL("create table banner(id integer primary key autoincrement,mk text,title text,thumb text,type text,typetitle text,url text)");
				db.execSQL("create table block (id integer primary key autoincrement,mk text,hometype text,type text,blogdd text,imgurl text)");
				break;

			case 4:
				 // Whether the drop succeeds or throws, this step ends with an empty gift table.
				 try {
						db.execSQL("DROP TABLE gift");

						db.execSQL("create table gift (id integer primary key autoincrement,mk text,iconurl text,type text,title text,gametitle text,content text,totle text,sendcount text,updatetime text,status text,explain text,remark text,endtime text)");
					} catch (Exception e) {
						// gift table did not exist yet
						 db.execSQL("create table gift (id integer primary key autoincrement,mk text,iconurl text,type text,title text,gametitle text,content text,totle text,sendcount text,updatetime text,status text,explain text,remark text,endtime text)");
					}
					break;
			}
		}

	}

	/**
	 * Returns false for a null name and for any exception, such as the database failing to open,
	 * since the catch swallows it.
	 */
	public boolean tabIsExist(String tabName) {
		boolean result = false;
		if (tabName == null) {
			return false;
		}
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			// The name is bound as a parameter; COUNT(*) yields exactly one row, 0 when no table
			// has that name and 1 when it does.
			String sql = "SELECT COUNT(*) as count FROM sqlite_master WHERE type='table' and name= ?;";
			Cursor cursor = db.rawQuery(sql, new String[] { tabName });
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				Log.i("chyy", "tabIsExist" + count);
				if (count > 0) {
					result = true;// 表存在
				}
			}
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Same check as tabIsExist but fixed to the banner table and without a try block, so an open
	 * or query failure propagates to the caller.
	 */
	public boolean tabExist() {

		boolean result = false;

		SQLiteDatabase db = this.getReadableDatabase();
		String sql = "select count(*) as c from sqlite_master where type ='table' and name ='banner';";
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.moveToNext()) {
			int count = cursor.getInt(0);
			Log.i("chyy", "tabExist" + count);
			if (count > 0) {
				result = true;
			}

		}
		return result;
	}

}
