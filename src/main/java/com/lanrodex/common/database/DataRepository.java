/*
 * Shared base for database wrappers that holds the helper, the activity and a log tag.
 * createNewDatabaseFromAssetsFileIfNeeded overwrites the helper's database file with the asset of
 * the same name when the subclass's doesDatabaseExist reports false, returning false if the file
 * is absent or copying throws. Path and size lookups go through getReadableDatabase, so they open
 * the database as a side effect.
 */
package com.lanrodex.common.database;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class DataRepository {
	protected DatabaseHelper dbhelper;
	protected Activity context;
	protected final String tag;
	
	public DataRepository(DatabaseHelper dbhelper, Activity context, String tag) {
		this.dbhelper = dbhelper;
		this.context = context;
		// Suffix is appended, so ASDatabase's default tag becomes "LANRODEX.AS_DATABASE.DATABASE".
		this.tag = tag+".DATABASE";
	}
	
	public boolean createNewDatabaseFromAssetsFileIfNeeded() {
		boolean success = true;
		if (!doesDatabaseExist()) {
			try {
				File newDBFile = new File( getDatabasePath());
				if (newDBFile.exists()) {
					OutputStream dbWrite = new FileOutputStream(newDBFile);
					InputStream assetsDB = context.getAssets().open(dbhelper.databaseName);
					byte[] buffer = new byte[1024];
					int length;
					while ((length = assetsDB.read(buffer))>0) {
						dbWrite.write(buffer,0,length);
					}
					dbWrite.flush();
					dbWrite.close();
					assetsDB.close();
				} else {
					success = false;
				}
			} catch (IOException e) {
				success = false;
			}
		}
		return success;
	}

	public String getDatabasePath() {
		SQLiteDatabase db = dbhelper.getReadableDatabase();
		return db.getPath();
	}
	
	public long getDatabaseSize() {
		SQLiteDatabase db = dbhelper.getReadableDatabase();
		// The size of the database file, in bytes.
		long result = new File(db.getPath()).length();
		return result;
	}
	
	public abstract boolean doesDatabaseExist();

	/**
	 * @return true if all databases were closed successfully.
	 */
	synchronized public boolean closeDatabase() {
		boolean result = false;
		// Any exception from close is swallowed and reported only as false.
		try {
			dbhelper.close();
			result = true;
		} catch (Exception e) {
		}
		return result;
	}
}
