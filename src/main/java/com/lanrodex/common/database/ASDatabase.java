/*
 * Base repository that builds its own DatabaseHelper, either from a given name, version and table
 * or from the Constants defaults, and requires subclasses to save and load Media images.
 */
package com.lanrodex.common.database;

import android.app.Activity;

import com.lanrodex.common.data.Media;
import com.lanrodex.common.util.Constants;

public abstract class ASDatabase extends DataRepository {
	
	private static final String TAG = "LANRODEX.AS_DATABASE";
	
	public ASDatabase(Activity context, String dbName, int dbVers, String table) {
		super(new DatabaseHelper(context, dbName, dbVers), context, table);
	}
	
	public ASDatabase(Activity context) {
		super(new DatabaseHelper(context, Constants.DATABASE_NAME, 
									Constants.DATABASE_VERSION), context, TAG);
	}
	
	public abstract void saveImage(Media media, byte[] image);
	public abstract void loadImage(Media media);
}
