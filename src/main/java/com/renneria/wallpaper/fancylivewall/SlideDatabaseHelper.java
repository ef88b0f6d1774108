/*
 * Names the tables and columns shared with SlideDatabase and creates both tables the first time
 * the database file is opened at schema version 7. Neither table declares a unique constraint
 * beyond its _id key.
 */
package com.renneria.wallpaper.fancylivewall;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class SlideDatabaseHelper extends SQLiteOpenHelper {
	
	public static final String DB_NAME = "livewall";
	public static final String TABLE_SLIDE = "slide";
	public static final String COL_ID = "_id";
	public static final String COL_URI = "uri";
	public static final String TABLE_BUCKET = "bucket";
	public static final String COL_BUCKET_ID = "bucket_id";
	
	SlideDatabaseHelper(Context context) {
		super(context, DB_NAME, null, 7);
	}

	@Override
	public final void onCreate(SQLiteDatabase database) {
		// _id is an INTEGER PRIMARY KEY, so SQLite assigns it automatically when an insert leaves
		// it out.
		database.execSQL("CREATE TABLE " + 
				TABLE_SLIDE + " (" +
				COL_ID + " INTEGER PRIMARY KEY," +
				COL_URI + " TEXT NOT NULL);");
		database.execSQL("CREATE TABLE " + 
				TABLE_BUCKET + " (" +
				COL_ID + " INTEGER PRIMARY KEY," +
				COL_BUCKET_ID + " INTEGER);");
	}

	@Override
	public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		// tables are kept as they are on upgrade
	}

}
