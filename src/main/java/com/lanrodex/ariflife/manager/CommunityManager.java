/*
 * Manages Community rows: ORMLite lookups, counts, deletes, and bulk sync of communities parsed
 * from the server. Sync goes through BaseManager.updateFromJSON. That method uses processJson to
 * take the first element of the response array, getListType to parse it into Community objects,
 * and createOrUpdate to store each one. The user's chosen communities come from the SELECTED_COMMS
 * user config, a comma separated id list resolved one id at a time. Each static helper builds a
 * fresh manager per call, and with it a UserConfigManager.
 */
package com.lanrodex.ariflife.manager;

import android.content.Context;
import android.database.SQLException;
import android.util.Log;

import com.lanrodex.ariflife.entity.ALObject;
import com.lanrodex.ariflife.entity.Community;
import com.lanrodex.ariflife.entity.UserConfig;
import com.lanrodex.ariflife.exception.ALPersistenceException;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class CommunityManager extends BaseManager {
	
	Dao<Community, Long> communityDao = null;
	
	public CommunityManager(Context context) throws ALPersistenceException {
		super(context);
		// Set only after super returns, so createOrUpdate and the queries below work only once
		// construction has finished.
		communityDao = getCommunityDao(context);
	}
	
	public Dao<Community, Long> getCommunityDao(Context context) throws ALPersistenceException {
		try {
			return getHelper(context).getCommunityDao();
		} catch (SQLException se) {
			Log.e(se.getClass().getName(), "Persistence", se);
			throw new ALPersistenceException("Unable to get community Dao");
		}
	}

	public Dao.CreateOrUpdateStatus createOrUpdate(Community _community) throws ALPersistenceException {
		try {
			return communityDao.createOrUpdate(_community);
		} catch (java.sql.SQLException se) {
			Log.e(se.getClass().getName(), "Persistence", se);
			throw new ALPersistenceException("Unable to create or update community");
		}
	}
	
	// Selected communities are stored as a comma separated list of ids
	public List<Community> getUserCommunities() throws ALPersistenceException {
		List<Community> communities = new ArrayList<Community>();
		// A fresh UserConfigManager reads the setting; a missing row or a null value gives an
		// empty list.
		UserConfig uc = new UserConfigManager(context).getUserConfigByKey(UserConfig.UserConfigKey.SELECTED_COMMS);
		if (uc != null && uc.getValue() != null) {
			CommunityManager cm = new CommunityManager(context);
			String coms[] = uc.getValue().split(",");
			// Splitting an empty value yields one empty string, and this test skips that case. So
			// "3,7" gives two ids, while "" or "  " gives none.
			if (coms.length != 0 && (coms.length != 1 || coms[0].trim().length() != 0)) {
				for (int i = 0; i < coms.length; i++) {
					// Each piece goes to Long.parseLong untrimmed, so stored ids must be plain
					// digits or a NumberFormatException is thrown. Ids with no matching row are
					// left out of the result.
					Community _community = cm.getCommunityById(Long.parseLong(coms[i]));
					if (_community != null)
						communities.add(_community);
				}
			}
		}
		return communities;
	}
	
	public static List<Community> getUserCommunities(Context context) throws ALPersistenceException {
		return new CommunityManager(context).getUserCommunities();
	}
	
	public static List<Long> getUserCommunityIds(Context context) throws ALPersistenceException {
		List<Long> communityIds = new ArrayList<Long>();
		for (Community _community : getUserCommunities(context)) {
			communityIds.add(_community.getId());
		}
		return communityIds;
	}
	
	public static boolean userHasCommunities(Context context) throws ALPersistenceException {
		// Builds the full Community list only to check that it has at least one entry.
		return new CommunityManager(context).getUserCommunities().size() > 0;
	}
	
	public int communityCount() throws ALPersistenceException {
		try {
			Long count = communityDao.countOf(); 
			return (count == null) ? 0 : count.intValue();
		} catch (java.sql.SQLException se) {
			Log.e(se.getClass().getName(), "Persistence", se);
			throw new ALPersistenceException("Unable to count retions");
		}
	}
	
	public static boolean communitiesAvailable(Context context) throws ALPersistenceException {
		return new CommunityManager(context).communityCount() > 0;
	}

	public Community getCommunityById(Long id) throws ALPersistenceException {
		try {
			// ORMLite returns null when no row has this id.
			return communityDao.queryForId(id);
		} catch (java.sql.SQLException se) {
			Log.e(se.getClass().getName(), "Persistence", se);
			throw new ALPersistenceException("Unable to get community for id " + id);
		}
	}
	
	public int delete(Community community) throws ALPersistenceException {
		try {
			return communityDao.delete(community);
		} catch (java.sql.SQLException se) {
			Log.e(se.getClass().getName(), "Persistence", se);
			throw new ALPersistenceException("Unable to delete community");
		}
	}
	
	public List<Community> getAllCommunities() throws ALPersistenceException {
		try {
			QueryBuilder<Community, Long> qb = communityDao.queryBuilder();
			// Keeps only rows whose status column equals 1, sorted by name in ascending order.
			qb.where().eq("status", 1);
			qb.orderBy("name", true);
			PreparedQuery<Community> preparedQuery = qb.prepare();
			return communityDao.query(preparedQuery);
		} catch (java.sql.SQLException se) {
			Log.e(se.getClass().getName(), "Persistence", se);
			throw new ALPersistenceException("Unable to get all regions");
		}
	}
		
	@Override
	public Dao.CreateOrUpdateStatus createOrUpdate(ALObject obj) throws ALPersistenceException {
		// Bridges the abstract ALObject hook to the typed overload; an object that is not a
		// Community throws ClassCastException.
		return createOrUpdate((Community) obj);
	}
	
	@Override
	public Type getListType() {
		// The anonymous TypeToken subclass keeps the generic element type, so Gson builds
		// Community objects rather than maps.
		return new TypeToken<ArrayList<Community>>(){}.getType();
	}
	
	// The community list is the first element of the response array
	@Override
	public String processJson(String json) {
		// Stays empty when the payload has no such list.
		JSONArray objs = new JSONArray();
		try {
			JSONArray arr = new JSONArray(json);
			// An input of "[[{..},{..}], ...]" yields "[{..},{..}]". Malformed input or an empty
			// outer array raises JSONException and leaves objs as "[]".
			objs = (JSONArray) arr.get(0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return objs.toString();
	}
	
	@Override
	public UserConfig.UserConfigKey getLastUpdateTimestampKey() {
		// updateFromJSON saves the last synced community's timestamp under this key.
		return UserConfig.UserConfigKey.REGION_COMM_LAST_UPDATE_TS;
	}
	
	
}
