package com.lanrodex.common.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the named database; its tables come from the asset DataRepository copies, so onCreate and
 * onUpgrade add none.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	final String databaseName;

	public DatabaseHelper(Context context, String name, int version) {
		super(context, name, null, version);
		databaseName = name;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
