/*
 * Opens or creates the local SQLite file ".arcade.db" at schema version 1, with one table holding
 * one row per game keyed by gid. SQLiteOpenHelper runs onCreate only when the file does not yet
 * exist. onUpgrade is empty, so raising the version number would leave the existing table as it
 * is.
 */
package com.dorrevik.xarcade.jietoulanqiu.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	public static final String DB_NAME=".arcade.db";
	public static final String TABLE_NAME="arcade";
	
	public DBHelper(Context context) {
		super(context, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuilder appStr = new StringBuilder();
		appStr.append("create table ").append(TABLE_NAME).append(" (");
		// With the type spelled Long rather than INTEGER, gid is not an alias for SQLite's rowid,
		// but it is still unique: inserting an existing gid fails.
		appStr.append(GameColumns.ID).append(" Long primary key,");
		appStr.append(GameColumns.FILE_SIZE).append(" Long,");
		appStr.append(GameColumns.DPLUSX).append(" integer,");
		appStr.append(GameColumns.INDEX).append(" integer,");
		appStr.append(GameColumns.NAME).append(" varchar(50),");
		appStr.append(GameColumns.START_CNT).append(" integer,");
		appStr.append(GameColumns.ALL_START_CNT).append(" integer,");
		appStr.append(GameColumns.ICON).append(" varchar(100),");
		appStr.append(GameColumns.LANGUAGE).append(" varchar(20),");
		appStr.append(GameColumns.NUM_BY_BUTTON).append(" integer,");
		appStr.append(GameColumns.URL).append(" varchar(200),");
		appStr.append(GameColumns.CNT_URL).append(" varchar(200),");
		appStr.append(GameColumns.DESC).append(" text,");
		appStr.append(GameColumns.SANAPSHONT).append(" text,");
		appStr.append(GameColumns.CATEGORY_NAME).append(" varchar(20)");
		appStr.append(");");
		// Column order here does not matter to readers, because DatabaseUtil always names its
		// columns in each query.
		db.execSQL(appStr.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
