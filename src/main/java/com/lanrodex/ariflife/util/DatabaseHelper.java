/*
 * Keeps a prebuilt SQLite file from the app assets and serves it through both raw queries and
 * ORMLite DAOs. Construction copies the asset into the app's database directory when no openable
 * file is there, then keeps a read-write handle for executeQuery. Entity DAOs are fetched lazily
 * and cached in fields until close clears them. It also stores image bytes by id in the IMAGES
 * table for the image interface.
 */
package com.lanrodex.ariflife.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.lanrodex.ariflife.entity.ALObject;
import com.lanrodex.ariflife.entity.Community;
import com.lanrodex.ariflife.entity.Event;
import com.lanrodex.ariflife.entity.GameScore;
import com.lanrodex.ariflife.entity.NewsCategory;
import com.lanrodex.ariflife.entity.NewsItem;
import com.lanrodex.ariflife.entity.Place;
import com.lanrodex.ariflife.entity.Region;
import com.lanrodex.ariflife.entity.UserConfig;
import com.lanrodex.ariflife.exception.ALPersistenceException;
import com.lanrodex.common.database.DatabaseImageInterface;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper implements DatabaseImageInterface
{	
	/**
	 * Every constructor call overwrites this with the context's real database directory. Because
	 * the field is static, the last context used applies to all instances.
	 */
	private static String DB_PATH = "/data/data/com.lanrodex.ariflife/databases/";
	private static String DB_NAME = "ariflife.2.0.sqlite";
	private static int DB_VERSION = 1;

	/**
	 * Raw handle opened by openDataBase and read by executeQuery. It is separate from the
	 * connection that ORMLite manages through the parent class.
	 */
	private SQLiteDatabase myDataBase;
	private final Context myContext;

	// generic DAO of the class last requested through getObjDao
	private Dao<? extends ALObject, Integer> objDao = null;

	/**
	 * Each DAO field stays null until its getter first runs. close resets all of them, so the next
	 * call fetches a new one.
	 */
	private Dao<Place, Long> placeDao = null;
	private Dao<Event, Long> eventDao = null;
	private Dao<Region, Long> regionDao = null;
	private Dao<Community, Long> communityDao = null;
	private Dao<GameScore, Long> gameScoreDao = null;
	private Dao<NewsCategory, Long> newsCategoryDao = null;
	private Dao<NewsItem, Long> newsItemDao = null;

	private Dao<UserConfig, UserConfig.UserConfigKey> userConfigDao = null;

	public DatabaseHelper(Context context) 
	{
		super(context, DB_NAME, null, DB_VERSION);
		this.myContext = context;
		// This must run before createDataBase, because checkDataBase, copyDataBase and
		// openDataBase all build the file path from this value.
		DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";

		try 
		{
			this.createDataBase();
		}
		catch (IOException e) 
		{
			throw new SQLException(
					"Error trying to create db");
		}

		this.openDataBase();
	}

	public void createDataBase() throws IOException 
	{
		// A missing file and an unopenable file both count as absent here, so either one is
		// replaced by the asset copy.
		boolean dbExist = checkDataBase();

		Log.d("YourTag", "DB EXISTS? " + dbExist);

		if (!dbExist) 
		{
			// Opening through the helper creates the databases directory and an empty file.
			// Closing then releases that handle before the asset bytes are written over the same
			// path.
			this.getReadableDatabase();
			this.close();
			try 
			{
				copyDataBase();

			} catch (IOException e) 
			{
				// Copy failures surface as an Error rather than an IOException, so the
				// constructor's IOException catch does not handle them.
				throw new Error("Error copying database");
			}
		}

	}

	/**
	 * Check if the database already exist to avoid re-copying the file each
	 * time you open the application.
	 * 
	 * @return true if it exists, false if it doesn't
	 */
	private boolean checkDataBase() 
	{
		SQLiteDatabase checkDB = null;

		try 
		{
			String myPath = DB_PATH + DB_NAME;
			// Opening read-only is only a probe: the handle is closed right away and only its
			// success is reported.
			checkDB = SQLiteDatabase.openDatabase(myPath, null,
					SQLiteDatabase.OPEN_READONLY);
			System.out.println("IT EXISTSS!!!!");
		} 
		catch (SQLiteException e) {}

		if (checkDB != null) 
			checkDB.close();

		return checkDB != null ? true : false;
	}

	/**
	 * Copies your database from your local assets-folder to the just created
	 * empty database in the system folder, from where it can be accessed and
	 * handled. This is done by transfering bytestream.
	 * */
	private void copyDataBase() throws IOException 
	{
		// Open your local db as the input stream
		InputStream myInput = myContext.getAssets().open(DB_NAME);

		// Path to the just created empty db
		String outFileName = DB_PATH + DB_NAME;

		// Open the empty db as the output stream
		OutputStream myOutput = new FileOutputStream(outFileName);

		// transfer bytes from the inputfile to the outputfile
		byte[] buffer = new byte[1024];
		int length;

		// read returns -1 at the end of the asset stream, which ends the loop. Each pass writes
		// only the bytes actually read, so the last partial buffer is not padded.
		while ((length = myInput.read(buffer)) > 0) 
			myOutput.write(buffer, 0, length);

		// Close the streams
		myOutput.flush();
		myOutput.close();
		myInput.close();

	}

	public void openDataBase() throws SQLException 
	{
		// Open the database
		String myPath = DB_PATH + DB_NAME;
		myDataBase = SQLiteDatabase.openDatabase(myPath, null,
				SQLiteDatabase.OPEN_READWRITE);
	}

	public Cursor executeQuery(String query, String[] args) throws SQLException 
	{
		// Runs on the raw handle from openDataBase, so that handle must still be open. The caller
		// owns the returned Cursor and must close it.
		return myDataBase.rawQuery(query, args);
	}

	@Override
	public synchronized void close() 
	{
		if (myDataBase != null)
			myDataBase.close();

		super.close();

		// Clearing these means each getter fetches a new DAO through getDao on its next call.
		objDao = null;
		placeDao = null;
		eventDao = null;
		regionDao = null;
		communityDao = null;
		gameScoreDao = null;
		userConfigDao = null;
		newsCategoryDao = null;
		newsItemDao = null;
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) 
	{

	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVer, int newVer) 
	{
		try 
		{
			Log.i(DatabaseHelper.class.getName(), "onUpgrade");

			// onCreate has no body, so an upgrade only logs and leaves the copied file's schema as
			// it is.
			onCreate(sqLiteDatabase, connectionSource);

		}
		catch (SQLException e) 
		{
			Log.e(DatabaseHelper.class.getName(), "Can't drop databases", e);
			throw new RuntimeException(e);
		}		
	}

	/**
	 * Every entity getter follows this pattern: fetch once through getDao, cache the result in its
	 * field, and log any java.sql.SQLException before rethrowing it as ALPersistenceException.
	 */
	public Dao<Place, Long> getPlaceDao() throws ALPersistenceException
	{
		if (placeDao == null) 
		{
			try
			{
				placeDao = getDao(Place.class);
			}
			catch (java.sql.SQLException ex)
			{
				Log.e(ex.getClass().getName(), "Persistence", ex);
				throw new ALPersistenceException("Unable to get place Dao");
			}
		}

		return placeDao;
	}

	public Dao<Event, Long> getEventDao() throws ALPersistenceException
	{
		if (eventDao == null) 
		{
			try
			{
				eventDao = getDao(Event.class);
			}
			catch (java.sql.SQLException ex)
			{
				Log.e(ex.getClass().getName(), "Persistence", ex);
				throw new ALPersistenceException("Unable to get event Dao");
			}
		}

		return eventDao;
	}

	public Dao<Region, Long> getRegionDao() throws ALPersistenceException
	{
		if (regionDao == null) 
		{
			try
			{
				regionDao = getDao(Region.class);
			}
			catch (java.sql.SQLException ex)
			{
				Log.e(ex.getClass().getName(), "Persistence", ex);
				throw new ALPersistenceException("Unable to get region Dao");
			}
		}

		return regionDao;
	}

	public Dao<Community, Long> getCommunityDao() throws ALPersistenceException
	{
		if (communityDao == null) 
		{
			try
			{
				communityDao = getDao(Community.class);
			}
			catch (java.sql.SQLException ex)
			{
				Log.e(ex.getClass().getName(), "Persistence", ex);
				throw new ALPersistenceException("Unable to get community Dao");
			}
		}

		return communityDao;
	}

	public Dao<GameScore, Long> getGameScoreDao() throws ALPersistenceException
	{
		if (gameScoreDao == null) 
		{
			try
			{
				gameScoreDao = getDao(GameScore.class);
			}
			catch (java.sql.SQLException ex)
			{
				Log.e(ex.getClass().getName(), "Persistence", ex);
				throw new ALPersistenceException("Unable to get game score Dao");
			}
		}

		return gameScoreDao;
	}

	public Dao<UserConfig, UserConfig.UserConfigKey> getUserConfigDao() throws ALPersistenceException
	{
		if (userConfigDao == null) 
		{
			try
			{
				userConfigDao = getDao(UserConfig.class);
			}
			catch (java.sql.SQLException ex)
			{
				Log.e(ex.getClass().getName(), "Persistence", ex);
				throw new ALPersistenceException("Unable to get user config Dao");
			}
		}

		return userConfigDao;
	}

	public Dao<NewsCategory, Long> getNewsCategoryDao() throws ALPersistenceException
	{
		if (newsCategoryDao == null) 
		{
			try
			{
				newsCategoryDao = getDao(NewsCategory.class);
			}
			catch (java.sql.SQLException ex)
			{
				Log.e(ex.getClass().getName(), "Persistence", ex);
				throw new ALPersistenceException("Unable to get news category Dao");
			}
		}

		return newsCategoryDao;
	}

	public Dao<NewsItem, Long> getNewsItemDao() throws ALPersistenceException
	{
		if (newsItemDao == null) 
		{
			try
			{
				newsItemDao = getDao(NewsItem.class);
			}
			catch (java.sql.SQLException ex)
			{
				Log.e(ex.getClass().getName(), "Persistence", ex);
				throw new ALPersistenceException("Unable to get news item Dao");
			}
		}

		return newsItemDao;
	}

	public Dao<? extends ALObject, Integer> getObjDao(Class className) throws SQLException, java.sql.SQLException
	{
		// Only one generic DAO is cached. Alternating between two classes therefore fetches a new
		// DAO on each switch, and the check compares exact Class objects.
		if (objDao == null || objDao.getDataClass() != className)
			objDao = getDao(className);

		return objDao;
	}

	/**
	 * The queries below read and write an id column and an image column in this table.
	 */
	private static final String DB_TABLE = "IMAGES";

	private android.database.Cursor query(String sql, String[] args) {

		return getReadableDatabase().rawQuery(sql, args);
	}

	@Override
	public byte[] getImage(String id) 
	{
		byte[] image;

		// The id is bound as a ? parameter; only the table and column names go through
		// String.format.
		final String SQL = String.format("SELECT * FROM %s WHERE %s = ?",
				DB_TABLE, "id");

		android.database.Cursor dbc = query(SQL, new String[] { String.valueOf(id) });

		// Only the first matching row is read. The cursor is closed on both paths, and when no row
		// matches the method returns null.
		if (dbc.moveToFirst())
		{
			com.lanrodex.common.database.Cursor c = new com.lanrodex.common.database.Cursor(dbc);
			image = c.getByte("image");
			dbc.close();
		}
		else
		{
			dbc.close();
			image = null;			
		}

		return image;
	}

	@Override
	public void saveImage(String id, byte[] image) 
	{
		ContentValues values = new ContentValues();
		values.put("id", id);
		values.put("image", image);

		// CONFLICT_REPLACE replaces the existing row when the insert breaks a uniqueness
		// constraint, so if id is unique, saving an existing id overwrites its image.
		getWritableDatabase().insertWithOnConflict(DB_TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}
}
