/*
 * Stores search-history strings in a local SQLite table through a private SQLiteOpenHelper
 * subclass that creates the table on first use and rebuilds it on upgrade. open() must be called
 * before any other method, since it builds the helper and the writable database that every insert,
 * query, update and delete reuses; close() releases them through the helper. Rows hold an
 * auto-increment id, the history text and a creation time, and each query returns a Cursor sorted
 * by createTime descending.
 */
package com.cylario.software.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 记录搜索历史的dao
 * 
 */

public class IntelligentJXDao {
	/**
	 * Column names shared by the create script, the projections and the selection clauses.
	 */
	public static final String _id = "id";
	public static final String _historyString = "historyString";
	public static final String _createTime = "createTime";

	private SQLiteDatabase sqliteDb;
	private IntelligentJXDaoSQLiteHelper dbHelper;
	private Context ctx;
	private final String dbname = "intelligentjx.db";
	private final String tablename = "search_history";

	public IntelligentJXDao(Context ctx) {
		this.ctx = ctx;
	}

	public IntelligentJXDao open() {
		dbHelper = new IntelligentJXDaoSQLiteHelper(ctx);
		sqliteDb = dbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		dbHelper.close();
	}

	public long insertData(ContentValues initValues) {
		return sqliteDb.insert(tablename, null, initValues);
	}

	/**
	 * Returns the number of rows removed; the id is turned into a string because selection
	 * arguments are bound as text.
	 */
	public int deleteData(long rowid) {
		return sqliteDb
				.delete(tablename, _id + "=?", new String[] { rowid + "" });
	}
	
	public void deleteAllData(){
		sqliteDb.execSQL("delete from "+tablename);
	}

	/**
	 * createTime is a text column, so descending order compares strings and matches time order
	 * only if stored values sort that way as text.
	 */
	public Cursor getAllData() {
		String[] col = new String[] { _id, _historyString, _createTime };
		return sqliteDb.query(tablename, col, null, null, null, null,
				_createTime + " desc");
	}

	public Cursor getDataById(long rowid) {
		String[] col = new String[] { _id, _historyString, _createTime };
		return sqliteDb.query(tablename, col, _id + "=?", new String[] { rowid
				+ "" }, null, null, _createTime + " desc");
	}

	public int update(ContentValues initValues, long rowid) {
		return sqliteDb.update(tablename, initValues, _id + " =? ",
				new String[] { rowid + "" });
	}
	
	public Cursor getDataByKeyword(String keyword) {
		String[] col = new String[] { _id, _historyString, _createTime };
		return sqliteDb.query(tablename, col, _historyString + "=?", new String[] { keyword },
				null, null, _createTime + " desc");
	}
	
	/**
	 * Updates every row whose text equals keyword exactly, so duplicate entries all change
	 * together and the return value counts them.
	 */
	public int update(ContentValues initValues, String keyword) {
		return sqliteDb.update(tablename, initValues, _historyString + " =? ",
				new String[] { keyword });
	}

	private class IntelligentJXDaoSQLiteHelper extends SQLiteOpenHelper {
		public IntelligentJXDaoSQLiteHelper(Context context) {
			super(context, dbname, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			
			String createScriptTB = "create table " + tablename + "(" + _id
					+ " integer primary key AUTOINCREMENT," + _historyString
					+ " text not null," + _createTime + " text not null)";
			db.execSQL(createScriptTB);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Dropping the table on a version change discards all saved history before onCreate
			// rebuilds it empty.
			db.execSQL("drop table if exists " + tablename);
			onCreate(db);
		}
	}
}
