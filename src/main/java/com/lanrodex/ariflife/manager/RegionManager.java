/*
 * Stores and looks up Region rows through an ORMLite Dao fetched in the constructor, and handles
 * SQL errors by logging them and rethrowing ALPersistenceException. The user's chosen region is
 * not kept in the region table. It is a UserConfig entry under SELECTED_REGION, written and read
 * through a UserConfigManager built on this manager. The static helpers each build a fresh
 * RegionManager from a Context for one-off checks. syncEntity downloads one payload and feeds it
 * first to CommunityManager and then to this manager's own updateFromJSON.
 */
package com.lanrodex.ariflife.manager;

import android.content.Context;
import android.database.SQLException;
import android.util.Log;

import com.lanrodex.ariflife.entity.ALObject;
import com.lanrodex.ariflife.entity.Region;
import com.lanrodex.ariflife.entity.UserConfig;
import com.lanrodex.ariflife.exception.ALPersistenceException;
import com.lanrodex.common.data.Server;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class RegionManager extends BaseManager {
	  Dao<Region, Long> regionDao = null;

	  public RegionManager(Context context) throws ALPersistenceException {
		  super(context);		  
		  regionDao = getRegionDao(context);
	  }
	  
	  /*
	   * gets the region dao
	   */
	  public Dao<Region, Long> getRegionDao(Context context) throws ALPersistenceException {
	      try {
	    	  return getHelper(context).getRegionDao();
	      } catch (SQLException ex) {
	    	  Log.e(ex.getClass().getName(), "Persistence", ex);
	          throw new ALPersistenceException("Unable to get region Dao");
	      }
	  }

	  /*
	   * creates or updates a region in the database
	   */
	  public Dao.CreateOrUpdateStatus createOrUpdate(Region region) throws ALPersistenceException {
	      try {
	          return regionDao.createOrUpdate(region);
	      } catch (java.sql.SQLException ex) {
	    	  Log.e(ex.getClass().getName(), "Persistence", ex);
	          throw new ALPersistenceException("Unable to create or update region");
	      }
	  }
	  
	  @Override
	  public Dao.CreateOrUpdateStatus createOrUpdate(ALObject obj) throws ALPersistenceException {
		  // Any ALObject that is not a Region fails the cast with ClassCastException.
		  return createOrUpdate((Region) obj);
	  }
	  
	  /*
	   * gets a region by id
	   */
	  public Region getRegionById(Long id) throws ALPersistenceException {
	      try {
	          // Returns null when no region has this id.
	          return regionDao.queryForId(id);
	      } catch (java.sql.SQLException ex) {
	    	  Log.e(ex.getClass().getName(), "Persistence", ex);
	          throw new ALPersistenceException("Unable to delete region");
	      }
	  }
	  
	  /*
	   * deletes a region from the database
	   */
	  public int delete(Region region) throws ALPersistenceException {
	      try {
	    	  return regionDao.delete(region);
	      } catch (java.sql.SQLException ex) {
	    	  Log.e(ex.getClass().getName(), "Persistence", ex);
	          throw new ALPersistenceException("Unable to delete region");
	      }
	  }
	  
	  /*
	   * gets all regions
	   */
	  public List<Region> getAllRegions() throws ALPersistenceException {
	      try {
	          QueryBuilder<Region, Long> qb = regionDao.queryBuilder();
	          // Only rows with status 1 are listed, sorted by name ascending. regionsCount counts
	          // every row, so regionsAvailable can be true while this list is empty.
	          qb.where().eq("status", 1);
	          qb.orderBy("name", true);
	          PreparedQuery<Region> preparedQuery = qb.prepare();
	          return regionDao.query(preparedQuery);
	      } catch (java.sql.SQLException ex) {
	    	  Log.e(ex.getClass().getName(), "Persistence", ex);
	          throw new ALPersistenceException("Unable to get all regions");
	      }
	  }
	  
	  public int regionsCount() throws ALPersistenceException {
	      try {
	          Long count = regionDao.countOf();
	          // intValue narrows the long count to an int.
	          return count == null ? 0 : count.intValue();
	      } catch (java.sql.SQLException ex) {
	    	  Log.e(ex.getClass().getName(), "Persistence", ex);
	          throw new ALPersistenceException("Unable to count retions");
	      }
	  }
	  
	  /*
	   * checks if any regions are available
	   */
	  public static boolean regionsAvailable(Context context) throws ALPersistenceException {
		  // Each static helper builds its own RegionManager, which fetches a Dao every time.
		  RegionManager rm = new RegionManager(context);
		  int regionCount = rm.regionsCount();
		  return regionCount > 0;
	  }
	  
	  /*
	   * checks if user has a region
	   */
	  public static boolean userHasRegion(Context context) throws ALPersistenceException {
		  RegionManager rm = new RegionManager(context);
		  Long regionId = rm.getUserRegionId();
		  // The id counts as set whenever a SELECTED_REGION row exists, even if no Region with
		  // that id is stored.
		  return regionId != null;
	  }
	  
		/*
		 * sets the user's region
		 */
		public void setUserRegion(Long regionId) throws ALPersistenceException {
			// This manager is passed as the Context for UserConfigManager. regionId must be
			// non-null because toString is called on it, and the id is stored as its decimal
			// string.
			UserConfigManager ucm = new UserConfigManager(this);
			ucm.saveUserConfigForKey(UserConfig.UserConfigKey.SELECTED_REGION, regionId.toString());
		}
		
		/*
		 * gets the user's region's id
		 */
		public Long getUserRegionId() throws ALPersistenceException {
			UserConfigManager ucm = new UserConfigManager(this);
			UserConfig uc = ucm.getUserConfigByKey(UserConfig.UserConfigKey.SELECTED_REGION);
			// Long.parseLong reverses the decimal string written by setUserRegion, and a stored
			// value that is not a number throws NumberFormatException. When no row exists the
			// result is null.
			return uc != null ? Long.parseLong(uc.getValue()) : null;
		}
		
		/*
		 * gets the user's region
		 */
		public static Region getUserRegion(Context context) throws ALPersistenceException {
			RegionManager rm = new RegionManager(context);
			Long regionId = rm.getUserRegionId();
			// Null when no region is selected, and also when the selected id has no Region row,
			// since queryForId then returns null.
			return regionId != null ? rm.getRegionById(regionId) : null;
		}
		
		public static Long userRegionId(Context context) throws ALPersistenceException {
			RegionManager rm = new RegionManager(context);
			return rm.getUserRegionId();
		}

		@Override
		public Type getListType() {
			return  new TypeToken<ArrayList<Region>>() {}.getType();
		}

		@Override
		public UserConfig.UserConfigKey getLastUpdateTimestampKey() {
			// This key is not among those that UserConfigManager.clearTimestamps resets.
			return UserConfig.UserConfigKey.REGION_COMM_LAST_UPDATE_TS;
		}

		/**
		 * The payload must be a top-level JSON array whose element at index 1 is itself an array.
		 * For example, [x, [r1, r2]] becomes [r1, r2]; a payload that does not parse or has no index 1
		 * becomes [].
		 */
		@Override
		public String processJson(String json) {
			JSONArray objs = new JSONArray();
			try {
				// The cast requires element 1 to be an array. Any other element type raises
				// ClassCastException, which passes out of this method.
				objs = (JSONArray) new JSONArray(json).get(1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return objs.toString();
		}
		
		@Override
		public List<Long> syncEntity(String url) throws ALPersistenceException {
			// The same response string is parsed twice, for communities first and then for
			// regions, and only the region update's result is returned.
			String response = Server.downloadString(url);
			//update community
			CommunityManager cm = new CommunityManager(this);
			cm.updateFromJSON(response);
			//now update region
			return updateFromJSON(response);
		}
}
