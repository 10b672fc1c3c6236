package com.lanrodex.ariflife.manager;

import android.content.Context;
import android.database.SQLException;
import android.util.Log;

import com.lanrodex.ariflife.entity.ALObject;
import com.lanrodex.ariflife.entity.NewsCategory;
import com.lanrodex.ariflife.entity.NewsItem;
import com.lanrodex.ariflife.entity.UserConfig;
import com.lanrodex.ariflife.exception.ALPersistenceException;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * This class is responsible for persisting and querying NewsItem records
 */
public class NewsItemManager extends BaseManager {

	Dao<NewsItem, Long> newsItemDao = null;
	
	public NewsItemManager(Context context) throws ALPersistenceException {
		super(context);
		newsItemDao = getNewsItemDao(context);
	}

	public Dao <NewsItem, Long> getNewsItemDao(Context context) throws ALPersistenceException {
		Dao<NewsItem, Long> newsItemDao = null;
		try {
			newsItemDao = getHelper(context).getNewsItemDao();
		} catch (SQLException e) {
			Log.e(e.getClass().getName(), "Persistence", e);
			throw new ALPersistenceException("Unable to get NewsItem Dao");
		}
		return newsItemDao;
	}

	/**
	 * inserts or updates a NewsItem record
	 * @param newsItem
	 * @return status of insert/update
	 * @throws ALPersistenceException
	 */
	public Dao.CreateOrUpdateStatus createOrUpdate(NewsItem newsItem) throws ALPersistenceException {
		Dao.CreateOrUpdateStatus responseStatus;

		try {
			// ORMLite inserts when no row has this id and updates the row otherwise.
			responseStatus = newsItemDao.createOrUpdate(newsItem);
		} catch (java.sql.SQLException e) {
			Log.e(e.getClass().getName(), "Persistence", e);
			throw new ALPersistenceException("Unable to create or update NewsItem");
		}
		return responseStatus;	
	}
	
	public NewsItem getNewsItemById(Long id) throws ALPersistenceException {
		NewsItem newsItem = null;
		try {
			// Returns null when no row has this id.
			newsItem = newsItemDao.queryForId(id);
		} catch (java.sql.SQLException e) {
			Log.e(e.getClass().getName(), "Persistence", e);
			throw new ALPersistenceException("Unable to get NewsItem for id " + id);
		}
		return newsItem;				
	}
	
	public int delete(NewsItem newsItem) throws ALPersistenceException {
		int numRowsDeleted = -1;

		try {
			numRowsDeleted = newsItemDao.delete(newsItem);
		} catch (java.sql.SQLException e) {
			Log.e(e.getClass().getName(), "Persistence", e);
			throw new ALPersistenceException("Unable to delete NewsItem");
		}
		return numRowsDeleted;	
	}
	

	/**
	 * Get all active NewsItems for the given category, newest first
	 * @param categoryId
	 * @param communityIds
	 * @return
	 * @throws ALPersistenceException
	 */
	private List<NewsItem> getNewsItemsForCategory(Long categoryId, List<Long> communityIds) throws ALPersistenceException  {
		List<NewsItem> newsItems = null;
		try {
			QueryBuilder<NewsItem, Long> qb = newsItemDao.queryBuilder();
			// Only published items (status 1) of this category are returned, newest published_at
			// first.
			qb.where().eq("status", 1)
						.and().eq("category_id", categoryId);
			qb.orderBy("published_at", false);
			PreparedQuery<NewsItem> preparedQuery = qb.prepare();	
			newsItems = newsItemDao.query(preparedQuery);
		} catch (java.sql.SQLException e) {
			Log.e(e.getClass().getName(), "Persistence", e);
			throw new ALPersistenceException("Unable to get all newsCategories");
		}
		return newsItems;		
	}

	/**
	 * Get all active News Items grouped by category name, with categories in rank order
	 * and the items of each category newest first.
	 * A category whose items cannot be read is logged and left out.
	 * @param communityIds
	 * @return
	 * @throws ALPersistenceException
	 */
	public Map<String, List<NewsItem>> getNewsItemsByCategory(List<Long> communityIds) throws ALPersistenceException {
		NewsCategoryManager ncm = new NewsCategoryManager(this); 
		List<NewsCategory> categories = ncm.getAllActiveNewsCategories(communityIds);
		// A LinkedHashMap keeps the categories in the rank order of the query. Two categories with
		// the same name share one key: the later list replaces the earlier one but stays in the
		// earlier one's position.
		Map<String, List<NewsItem>> newsForCategories = new LinkedHashMap<String, List<NewsItem>>();
	    
		List<NewsItem> articles;
	    for (NewsCategory category : categories) {
	        // Any Exception, runtime ones included, skips only the current category, and the loop
	        // goes on with the next one.
	        try {
	        	articles = getNewsItemsForCategory(category.getId(), communityIds);
	        	// A category with no published items still gets an entry, holding an empty list.
	        	newsForCategories.put(category.getName(), articles);
	        } catch (Exception e) {
	        	Log.e("NEWS", "Failed to get news for category: " + category, e);
	        }
	    }
	    
	    return newsForCategories;
	}
	
	@Override
	public Dao.CreateOrUpdateStatus createOrUpdate(ALObject obj)
			throws ALPersistenceException {
		// Any ALObject that is not a NewsItem fails here with ClassCastException.
		return createOrUpdate((NewsItem)obj);
	}

	@Override
	public Type getListType() {
		// The anonymous TypeToken subclass keeps the element type of ArrayList<NewsItem> past
		// erasure.
		Type type = new TypeToken<ArrayList<NewsItem>>(){}.getType();
		return type;
	}
	
	@Override
	public UserConfig.UserConfigKey getLastUpdateTimestampKey() {
		return UserConfig.UserConfigKey.NEWS_LAST_UPDATE_TS;
	}

	@Override
	public String processJson(String response) {
		
//  The server response is a JSON array; only its second element is kept for parsing into objects.
          // Stays empty when the response has no second element.
          JSONArray objs = new JSONArray();
          try {
        	  // Index 1 is used here, while NewsCategoryManager.processJson takes index 0. The
        	  // element must itself be a JSON array, or the cast throws ClassCastException.
        	  objs = (JSONArray) new JSONArray(response).get(1);
          } catch (JSONException e) {
              e.printStackTrace();

          }
          return objs.toString();	
	}

}
