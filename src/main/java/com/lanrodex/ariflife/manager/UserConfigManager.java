/*
 * Persists key-value settings as UserConfig rows whose id is a UserConfigKey, so each key has at
 * most one row and saving a key replaces its previous value. Other managers use it by passing
 * themselves as the Context, as RegionManager does for the selected region. Reads return null when
 * a key has no row. clearTimestamps blanks the sync timestamps for events, places and games. The
 * base-class overrides offer no generic path, since createOrUpdate(ALObject) throws on every call
 * and getLastUpdateTimestampKey returns null.
 */
package com.lanrodex.ariflife.manager;

import android.content.Context;
import android.database.SQLException;
import android.util.Log;

import com.lanrodex.ariflife.entity.ALObject;
import com.lanrodex.ariflife.entity.UserConfig;
import com.lanrodex.ariflife.exception.ALPersistenceException;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class UserConfigManager extends BaseManager {
	  Dao<UserConfig, UserConfig.UserConfigKey> userConfigDao = null;

	  /*
	   * constructor
	   */
	  public UserConfigManager(Context context) throws ALPersistenceException {
		  super(context);
		  userConfigDao = getUserConfigDao(context);
	  }
	  
	  /*
	   * gets the userConfig dao
	   */
	  public Dao<UserConfig, UserConfig.UserConfigKey> getUserConfigDao(Context context) throws ALPersistenceException {
		  try {
			  return getHelper(context).getUserConfigDao();
		  } catch (SQLException ex) {
			  Log.e(ex.getClass().getName(), "Persistence", ex);
			  throw new ALPersistenceException("Unable to get userConfig Dao");
	      }
	  }

	  /*
	   * creates or updates a userConfig in the database
	   */
	  public Dao.CreateOrUpdateStatus createOrUpdate(UserConfig userConfig) throws ALPersistenceException {
		  try {
			  return userConfigDao.createOrUpdate(userConfig);
		  } catch (java.sql.SQLException ex) {
			  Log.e(ex.getClass().getName(), "Persistence", ex);
			  throw new ALPersistenceException("Unable to create or update userConfig");
	      }
	  }
	  
	  /*
	   * creates or updates a userConfig in the database
	   */
	  public Dao.CreateOrUpdateStatus saveUserConfigForKey(UserConfig.UserConfigKey key, String value) throws ALPersistenceException {
		  try {
			  // Building a new object for the key makes createOrUpdate overwrite any existing row
			  // for that key instead of adding a second one.
			  UserConfig userConfig = new UserConfig(key, value);
			  return userConfigDao.createOrUpdate(userConfig);
		  } catch (java.sql.SQLException ex) {
			  Log.e(ex.getClass().getName(), "Persistence", ex);
			  throw new ALPersistenceException("Unable to create or update userConfig");
	      }
	  }

	  
	  /*
	   * gets userConfig
	   */  
	  public UserConfig getUserConfigByKey(UserConfig.UserConfigKey key) throws ALPersistenceException {
		  try {
			  // Returns null when the key has never been saved.
			  return userConfigDao.queryForId(key);
		  } catch (java.sql.SQLException ex) {
			  Log.e(ex.getClass().getName(), "Persistence", ex);
			  throw new ALPersistenceException("Unable to get userConfig for key " + key);
	      }
	  }	
	  
	  /*
	   * gets the value of userConfig for a specific key
	   */
	  public String getValueForKey(UserConfig.UserConfigKey key) throws ALPersistenceException {
		  UserConfig uc =  getUserConfigByKey(key);
		  // Null when no row exists. After clearTimestamps, the three timestamp keys return an
		  // empty string instead.
		  return uc != null ? uc.getValue() : null;
	  }
	  
	  /*
	   * deletes a userConfig from the database
	   */
	  public int delete(UserConfig userConfig) throws ALPersistenceException {
		  try {
	  	    return userConfigDao.delete(userConfig);
		  } catch (java.sql.SQLException ex) {
			  Log.e(ex.getClass().getName(), "Persistence", ex);
			  throw new ALPersistenceException("Unable to delete userConfig");
		  }
	  }
	  
	  /*
	   * gets all userConfigs
	   */
	  public List<UserConfig> getAllUserConfigs() throws ALPersistenceException {
		  try {
	          // Returns every stored setting, in no set order.
	          return userConfigDao.queryForAll();
		  } catch (java.sql.SQLException ex) {
			  Log.e(ex.getClass().getName(), "Persistence", ex);
			  throw new ALPersistenceException("Unable to get all userConfigs");
	      }		  
	  }
	  
	  /*
	   * clears the last update timestamps of events, places and games
	   */
	  public void clearTimestamps() throws ALPersistenceException {
		  // Writes empty strings rather than deleting the rows, so getValueForKey returns "" for
		  // these keys afterwards. REGION_COMM_LAST_UPDATE_TS is left untouched.
		  saveUserConfigForKey(UserConfig.UserConfigKey.EVENT_LAST_UPDATE_TS, "");
		  saveUserConfigForKey(UserConfig.UserConfigKey.PLACE_LAST_UPDATE_TS, "");
		  saveUserConfigForKey(UserConfig.UserConfigKey.GAME_LAST_UPDATE_TS, "");
	  }

	@Override
	public Dao.CreateOrUpdateStatus createOrUpdate(ALObject obj)
			throws ALPersistenceException {
		// Every call throws, so user configs can be stored only through the typed createOrUpdate
		// and saveUserConfigForKey.
		throw new ALPersistenceException("This should never get called");
	}

	@Override
	public Type getListType() {
		// The TypeToken subclass keeps the generic ArrayList<UserConfig> type despite erasure.
		return  new TypeToken<ArrayList<UserConfig>>() {}.getType();
	}

	@Override
	public String processJson(String json) {
		return json;
	}

	@Override
	public UserConfig.UserConfigKey getLastUpdateTimestampKey() {
		// User configs have no last-update timestamp key.
		return null;
	}	  
}
