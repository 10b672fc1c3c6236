/*
 * Stores NewsCategory rows through an ORMLite DAO and lists them either all by name or only the
 * published ones by rank. NewsItemManager uses the ranked list to order its news groups.
 * processJson reduces a server response array to its first element before it is parsed into
 * categories. DAO failures are logged and rethrown as ALPersistenceException.
 */
package com.lanrodex.ariflife.manager;

import android.content.Context;
import android.database.SQLException;
import android.util.Log;

import com.lanrodex.ariflife.entity.ALObject;
import com.lanrodex.ariflife.entity.NewsCategory;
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

/**
 * This class is responsible for persisting and querying NewsCategory records
 */
public class NewsCategoryManager extends BaseManager {

	/**
	 * Assigned once in the constructor, and used by every query and write below.
	 */
	Dao<NewsCategory, Long> newsCategoryDao = null;
	
	public NewsCategoryManager(Context context) throws ALPersistenceException {
		super(context);
		newsCategoryDao = getNewsCategoryDao(context);
	}

	public Dao <NewsCategory, Long> getNewsCategoryDao(Context context) throws ALPersistenceException {
		Dao<NewsCategory, Long> newsCategoryDao = null;
		try {
			// Android's unchecked SQLException from the helper is converted into the checked
			// ALPersistenceException.
			newsCategoryDao = getHelper(context).getNewsCategoryDao();
		} catch (SQLException e) {
			Log.e(e.getClass().getName(), "Persistence", e);
			throw new ALPersistenceException("Unable to get NewsCategory Dao");
		}
		return newsCategoryDao;
	}

	/**
	 * inserts or updates a NewsCategory record
	 * @param newsCategory
	 * @return status of insert/update
	 * @throws ALPersistenceException
	 */
	public Dao.CreateOrUpdateStatus createOrUpdate(NewsCategory newsCategory) throws ALPersistenceException {
		Dao.CreateOrUpdateStatus responseStatus;

		try {
			responseStatus = newsCategoryDao.createOrUpdate(newsCategory);
		} catch (java.sql.SQLException e) {
			Log.e(e.getClass().getName(), "Persistence", e);
			throw new ALPersistenceException("Unable to create or update NewsCategory");
		}
		return responseStatus;	
	}
	/**
	 * queryForId yields null when no row has this id; only a database error raises
	 * ALPersistenceException.
	 */
	public NewsCategory getNewsCategoryById(Long id) throws ALPersistenceException {
		NewsCategory newsCategory = null;
		try {
			newsCategory = newsCategoryDao.queryForId(id);
		} catch (java.sql.SQLException e) {
			Log.e(e.getClass().getName(), "Persistence", e);
			throw new ALPersistenceException("Unable to get NewsCategory for id " + id);
		}
		return newsCategory;				
	}
	
	public int delete(NewsCategory newsCategory) throws ALPersistenceException {
		int numRowsDeleted = -1;

		try {
			// Returns the number of rows removed, which is 0 when the category is not stored.
			numRowsDeleted = newsCategoryDao.delete(newsCategory);
		} catch (java.sql.SQLException e) {
			Log.e(e.getClass().getName(), "Persistence", e);
			throw new ALPersistenceException("Unable to delete NewsCategory");
		}
		return numRowsDeleted;	
	}
	

	/**
	 * Get all NewsCategories
	 * @param communityIds
	 * @return
	 * @throws ALPersistenceException
	 */
	public List<NewsCategory> getAllNewsCategories(List<Long> communityIds) throws ALPersistenceException  {
		List<NewsCategory> newsCategorys = null;
		try {
			// There is no where clause, so unpublished categories are included, sorted by name
			// ascending.
			QueryBuilder<NewsCategory, Long> qb = newsCategoryDao.queryBuilder();
			qb.orderBy("name", true);
			PreparedQuery<NewsCategory> preparedQuery = qb.prepare();	
			newsCategorys = newsCategoryDao.query(preparedQuery);
		} catch (java.sql.SQLException e) {
			Log.e(e.getClass().getName(), "Persistence", e);
			throw new ALPersistenceException("Unable to get all newsCategories");
		}
		return newsCategorys;		
	}

	/**
	 * Get all active NewsCategories, ordered by rank
	 * @param communityIds
	 * @return
	 * @throws ALPersistenceException
	 */
	protected List<NewsCategory> getAllActiveNewsCategories(List<Long> communityIds) throws ALPersistenceException  {
		List<NewsCategory> newsCategorys = null;
		try {
			QueryBuilder<NewsCategory, Long> qb = newsCategoryDao.queryBuilder();
			qb.where().eq("status", 1);	//only retrieve published items
			// Ascending rank puts lower rank values first. NewsItemManager, in the same package,
			// relies on this order for its LinkedHashMap of categories.
			qb.orderBy("rank", true);
			PreparedQuery<NewsCategory> preparedQuery = qb.prepare();	
			newsCategorys = newsCategoryDao.query(preparedQuery);
		} catch (java.sql.SQLException e) {
			Log.e(e.getClass().getName(), "Persistence", e);
			throw new ALPersistenceException("Unable to get all newsCategories");
		}
		return newsCategorys;		
	}

	@Override
	public Dao.CreateOrUpdateStatus createOrUpdate(ALObject obj)
			throws ALPersistenceException {
		// Any ALObject that is not a NewsCategory makes this cast throw ClassCastException.
		return createOrUpdate((NewsCategory)obj);
	}

	@Override
	public Type getListType() {
		Type type = new TypeToken<ArrayList<NewsCategory>>(){}.getType();
		return type;
	}
	
	@Override
	public UserConfig.UserConfigKey getLastUpdateTimestampKey() {
		// No last-update key is defined for categories, so null is returned here, unlike the
		// event, game and news managers.
		return null;
	}

	@Override
	public String processJson(String response) {
//  The server response is a JSON array; only its first element is kept for parsing into objects.
          // Stays empty when the response has no first element.
          JSONArray objs = new JSONArray();
          try {
          		// The outer array is parsed and its first element is cast to JSONArray. For
          		// example, a response of [[a,b],[c]] yields [a,b].
          		objs = (JSONArray) new JSONArray(response).get(0);
          } catch (JSONException e) {
          		// A malformed response, or one with no element at index 0, is only printed and not
          		// rethrown, and the method goes on with the empty array.
          		e.printStackTrace();
          }
          // Serializes the array back to text, which gives [] when parsing failed.
          return objs.toString();
	}

}
