/*
 * Reads and writes Place rows through an ORMLite Dao that the constructor obtains once and keeps
 * in placeDao, and every query method shares it. Each database call catches the SQL exception,
 * logs it with the exception's class name as the tag, and rethrows it as ALPersistenceException.
 * The two getPlaces queries feed the grouping helpers. getTypeCounts and getPlacesByType work on
 * the region-and-community result, and getPlacesByCategory works on the result further filtered by
 * type. The overrides at the end supply the generic list type, the JSON payload unchanged and the
 * place timestamp key.
 */
package com.lanrodex.ariflife.manager;

import android.content.Context;
import android.database.SQLException;
import android.util.Log;

import com.lanrodex.ariflife.entity.ALObject;
import com.lanrodex.ariflife.entity.Place;
import com.lanrodex.ariflife.entity.TypeCountObject;
import com.lanrodex.ariflife.entity.UserConfig;
import com.lanrodex.ariflife.exception.ALPersistenceException;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class PlaceManager extends BaseManager {
	  /**
	   * Set by the constructor, and every method below dereferences it without a null check.
	   */
	  Dao<Place, Long> placeDao = null;

	  /*
	   * constructor
	   */
	  public PlaceManager(Context context) throws ALPersistenceException {
		  super(context);
		  placeDao = getPlaceDao(context);
	  }
	  
	  /*
	   * gets the place dao
	   */
	  public Dao<Place, Long> getPlaceDao(Context context)  throws ALPersistenceException {
		  try {
			  return getHelper(context).getPlaceDao();
		  } catch (SQLException ex) {
			  Log.e(ex.getClass().getName(), "Persistence", ex);
			  throw new ALPersistenceException("Unable to get place Dao");
	      }
	  }

	  /*
	   * creates or updates a place in the database
	   */
	  public Dao.CreateOrUpdateStatus createOrUpdate(Place place) throws ALPersistenceException {
		  try {
			  // ORMLite decides between insert and update by the place's id, and the returned
			  // status reports which one happened and how many rows changed.
			  return placeDao.createOrUpdate(place);
		  } catch (java.sql.SQLException ex) {
			  Log.e(ex.getClass().getName(), "Persistence", ex);
			  throw new ALPersistenceException("Unable to create or update place");
	      }
	  }
	  
	  /*
	   * gets the place
	   */  
	  public Place getPlace(Long id) throws ALPersistenceException {
		  try {
			  // Returns null rather than throwing when no row has this id.
			  return placeDao.queryForId(id);
		  } catch (java.sql.SQLException ex) {
			  Log.e(ex.getClass().getName(), "Persistence", ex);
			  throw new ALPersistenceException("Unable to get place for id " + id);
	      }
	  }
	  
	  /*
	   * deletes a place from the database
	   */
	  public int delete(Place place) throws ALPersistenceException {
		  try {
	  	    // Returns the number of rows removed, which is 0 if the place was not stored.
	  	    return placeDao.delete(place);
		  } catch (java.sql.SQLException ex) {
			  Log.e(ex.getClass().getName(), "Persistence", ex);
			  throw new ALPersistenceException("Unable to delete place");
		  }
	  }
	  
	  /*
	   * gets all places for a region
	   */
	  public List<Place> getPlaces(Long regionId, List<Long> communityIds) throws ALPersistenceException {
		  try {
	          QueryBuilder<Place, Long> qb = placeDao.queryBuilder();
	          // A place matches only if its community_id is in communityIds, so callers must pass
	          // every community they want included.
	          qb.where().eq("region_id", regionId).and().in("community_id", communityIds);
	          // Sorting by type first keeps same-type rows together, so getCounts, which keeps
	          // first-seen order, lists types in ascending order; rank and category then order
	          // rows within a type.
	          qb.orderBy("type", true);
	          qb.orderBy("rank", true);
	          qb.orderBy("category", true);
	          PreparedQuery<Place> preparedQuery = qb.prepare();
	          return placeDao.query(preparedQuery);
			  
		  } catch (java.sql.SQLException ex) {
			  Log.e(ex.getClass().getName(), "Persistence", ex);
			  throw new ALPersistenceException("Unable to get places for region " + regionId);
	      }		  
	  }
	  
	  /*
	   * finds all places of a specific type, region and community
	   */
	  public List<Place> getPlaces(String type, Long regionId, List<Long> communityIds) throws ALPersistenceException {
		  try {
	          QueryBuilder<Place, Long> qb = placeDao.queryBuilder();
	          // Same filter as the other overload plus an exact match on type. Because every row
	          // shares one type, ordering starts at rank.
	          qb.where().eq("type", type).and().eq("region_id", regionId).and().in("community_id", communityIds);
	          qb.orderBy("rank", true);
	          qb.orderBy("category", true);
	          qb.orderBy("name", true);
	          PreparedQuery<Place> preparedQuery = qb.prepare();
	          return placeDao.query(preparedQuery);
			  
		  } catch (java.sql.SQLException ex) {
			  Log.e(ex.getClass().getName(), "Persistence", ex);
			  throw new ALPersistenceException("Unable to get places for type " + type);
	      }
	  }
	  
	  public List<TypeCountObject> getTypeCounts(Long regionId, List<Long> communityIds) throws ALPersistenceException {
		  List<Place> places = getPlaces(regionId, communityIds);
		  return getCounts(places);
	  }  
	  
	  public Map<String, List<Place>> getPlacesByType(Long regionId, List<Long> communityIds) throws ALPersistenceException {
		  List<Place> places = getPlaces(regionId, communityIds);
		  // TreeMap keys come out in natural String order, and each list keeps the query order of
		  // rank then category. A place with a null type makes containsKey throw
		  // NullPointerException, because TreeMap with natural ordering rejects null keys.
		  Map<String, List<Place>> placesByType = new TreeMap<String, List<Place>>();
		  for (Place place : places) {
			  if (!placesByType.containsKey(place.getType())) {
				  List<Place> placesForOneType = new ArrayList<Place>();
				  placesForOneType.add(place);
				  placesByType.put(place.getType(), placesForOneType);
			  } else {
				  placesByType.get(place.getType()).add(place);
			  }
		  }
		  return placesByType;
	  }
	  
	  public Map<String, List<Place>> getPlacesByCategory(String type, Long regionId, List<Long> communityIds) throws ALPersistenceException {
		  List<Place> places = getPlaces(type, regionId, communityIds);
		  return getPlacesByCategory(places);
	  }
	  
		/**
		 * Counts places per type in the order the types first appear, using one indexOf scan per
		 * place.
		 */
		private List<TypeCountObject> getCounts(List<Place> places) {
			List<TypeCountObject> placeTypes = new ArrayList<TypeCountObject>();
			List<String> types = new ArrayList<String>();
			TypeCountObject listType = new TypeCountObject(null, null);
			for (Place place : places) {
				// types and placeTypes are appended together, so the index found in types
				// addresses the matching counter in placeTypes. For example, places bar, bar, cafe
				// give (bar, 1), then bar is found at index 0 and raised to 2, then (cafe, 1) is
				// appended.
				int idx = types.indexOf(place.getType());
				if (idx < 0) {
					types.add(place.getType());
					listType = new TypeCountObject(place.getType(), 1);	
				    placeTypes.add(listType);
				}
				else
					placeTypes.get(idx).increaseCount();
			}
			return placeTypes;
		}
		
		/**
		 * Groups places into a TreeMap sorted by category, and each list keeps the incoming order.
		 * For the type query that order is rank then name.
		 */
		private Map<String, List<Place>> getPlacesByCategory(List<Place> places) {
			Map<String, List<Place>> placesByCategory = new TreeMap<String, List<Place>>();
			for (Place place : places) {
				String category = place.getCategory();
				if (!placesByCategory.containsKey(category)) {
					  List<Place> placesForCategory = new ArrayList<Place>();
					  placesForCategory.add(place);
					  placesByCategory.put(category, placesForCategory);
				  } else {
					  placesByCategory.get(category).add(place);
				  }
			}
			return placesByCategory;
		}

		@Override
		public Dao.CreateOrUpdateStatus createOrUpdate(ALObject obj)
				throws ALPersistenceException {
			// Any ALObject that is not a Place fails the cast with ClassCastException.
			return createOrUpdate((Place) obj);
		}

		@Override
		public Type getListType() {
			// The anonymous TypeToken subclass keeps the full generic type ArrayList<Place>, which
			// a class literal would lose to erasure.
			return  new TypeToken<ArrayList<Place>>() {}.getType();
		}

		@Override
		public String processJson(String json) {
			// Place payloads are used exactly as received.
			return json;
		}

		@Override
		public UserConfig.UserConfigKey getLastUpdateTimestampKey() {
			// UserConfigManager.clearTimestamps resets this key to an empty string.
			return UserConfig.UserConfigKey.PLACE_LAST_UPDATE_TS;
		}  		
}
