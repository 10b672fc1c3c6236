package com.lanrodex.ariflife.manager;

import android.content.Context;
import android.database.SQLException;
import android.util.Log;

import com.lanrodex.ariflife.entity.ALObject;
import com.lanrodex.ariflife.entity.Event;
import com.lanrodex.ariflife.entity.TypeCountObject;
import com.lanrodex.ariflife.entity.UserConfig;
import com.lanrodex.ariflife.exception.ALPersistenceException;
import com.lanrodex.ariflife.util.DateUtils;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * This class is responsible for persisting and querying events
 */
public class EventManager extends BaseManager {

	private final Dao<Event, Long> eventDao;
	
	public static String ALL_EVENTS = "All Events";
	
	public EventManager(Context context) throws ALPersistenceException {
		super(context);
		eventDao = getEventDao(context);
	}

	public Dao <Event, Long> getEventDao(Context context) throws ALPersistenceException {
		Dao<Event, Long> eventDao = null;
		try {
			// A failure to get the DAO becomes ALPersistenceException, so the constructor fails
			// instead of leaving eventDao unset.
			eventDao = getHelper(context).getEventDao();
		} catch (SQLException e) {
			Log.e(e.getClass().getName(), "Persistence", e);
			throw new ALPersistenceException("Unable to get event Dao");
		}
		return eventDao;
	}
	
	/**
	 * inserts or updates an event record
	 * @param event
	 * @return
	 * @throws ALPersistenceException
	 */
	public Dao.CreateOrUpdateStatus createOrUpdate(Event event) throws ALPersistenceException {
		Dao.CreateOrUpdateStatus responseStatus;

		try {
			// ORMLite inserts when no row has this event's id and updates the row otherwise; the
			// returned status tells which happened.
			responseStatus = eventDao.createOrUpdate(event);
		} catch (java.sql.SQLException e) {
			Log.e(e.getClass().getName(), "Persistence", e);
			throw new ALPersistenceException("Unable to create or update event");
		}
		return responseStatus;	
	}
	
	public Event getEventById(Long id) throws ALPersistenceException {
		Event event = null;

		try {
			// Returns null when no row has this id.
			event = eventDao.queryForId(id);
		} catch (java.sql.SQLException e) {
			Log.e(e.getClass().getName(), "Persistence", e);
			throw new ALPersistenceException("Unable to get event for id " + id);
		}
		return event;	
	}
	
	public int delete(Event event) throws ALPersistenceException {
		int numRowsDeleted = -1;

		try {
			numRowsDeleted = eventDao.delete(event);
		} catch (java.sql.SQLException e) {
			Log.e(e.getClass().getName(), "Persistence", e);
			throw new ALPersistenceException("Unable to delete event");
		}
		return numRowsDeleted;	
	}
	

	/** 
	 * Return a list of published events of a specific region that have not ended yet
	 * @param regionId
	 * @param communityIds - all community ids to which the user belongs
	 * @return
	 * @throws ALPersistenceException 
	 */
	public List<Event> getEvents(Long regionId, List<Long> communityIds) throws ALPersistenceException  {
		List<Event> events = null;
		
		try {
			QueryBuilder<Event, Long> qb = eventDao.queryBuilder();
			// Keeps only events of the region and of the user's communities that have status 1 and
			// end after this moment, so events already running still appear. The current time is
			// read each time the query is built.
			qb.where().eq("region_id", regionId)
				.and()
				.in("community_id", communityIds)
				.and()
				.eq("status", 1)
				.and()
				.gt("end_time", Calendar.getInstance().getTime());
			// Rank decides the order first; start time only orders events of equal rank.
			qb.orderBy("rank", true);
			qb.orderBy("start_time", true);
			PreparedQuery<Event> preparedQuery = qb.prepare();	
			events = eventDao.query(preparedQuery);
		} catch (java.sql.SQLException e) {
			Log.e(e.getClass().getName(), "Persistence", e);
			throw new ALPersistenceException("Unable to get events for region " + regionId);
		}
		return events;		
	}

	
	/** 
	 * Return a list of all events for a specific category and region
	 * @param type - the category of events
	 * @param regionId	- the user's current region
	 * @param communityIds - all community ids that the user belongs to
	 * @return
	 * @throws ALPersistenceException 
	 */
	public List<Event> getEvents(String type, Long regionId, List<Long> communityIds) throws ALPersistenceException  {
		List<Event> events = null;
		
		try {
			QueryBuilder<Event, Long> qb = eventDao.queryBuilder();
			Where<Event, Long> where = qb.where()
				.eq("region_id", regionId)
				.and()
				.in("community_id", communityIds);
			
			// ALL_EVENTS is a sentinel that drops the type filter, and type must not be null. This
			// overload has no status or end-time filter, so unpublished and ended events are
			// returned as well.
			if (!type.equals(ALL_EVENTS)) {
				where.and();
				where.eq("type", type);
			}
			// Sorting by type first keeps the events of one category together.
			qb.orderBy("type", true);
			qb.orderBy("start_time", true);
			PreparedQuery<Event> preparedQuery = qb.prepare();	
			events = eventDao.query(preparedQuery);
		} catch (java.sql.SQLException e) {
			Log.e(e.getClass().getName(), "Persistence", e);
			throw new ALPersistenceException("Unable to get events for type " + type);
		}
		return events;		
	}
	
	/** 
	 * This method retrieves all events for the region and aggregates them into counts for display
	 * @param regionId
	 * @param communityIds - all communities the user belongs to
	 * @return
	 * @throws ALPersistenceException
	 */
	public List<TypeCountObject> getTypeCountsForRegion(Long regionId, List<Long> communityIds) throws ALPersistenceException  {
		// The counts cover only what the two-argument getEvents returns: published events that
		// have not ended.
		List<Event> events = getEvents(regionId, communityIds);
		return getCounts(events);
	}

	/**
	 * Takes a list of Events (preferably for a single region) and returns an aggregate count by event type,
	 * in the order the types first appear.
	 * @param events
	 * @return
	 */
	private List<TypeCountObject> getCounts(List<Event> events) {
		// types and eventTypes grow together, so an index into types is also the index of the
		// matching count. Example: types A, B, A in that order give [(A, 2), (B, 1)]. Entries
		// follow the rank and start-time order of the input.
		List<TypeCountObject> eventTypes = new ArrayList<TypeCountObject>();
		List<String> types = new ArrayList<String>();
		TypeCountObject listType = new TypeCountObject(null, null);
		for (Event event : events) {
			String type = event.getType();
			int idx = types.indexOf(type);
			if (idx < 0) {
				types.add(type);
				listType = new TypeCountObject(type, 1);
				eventTypes.add(listType);
			} else {
				listType = eventTypes.get(idx);
				listType.increaseCount();
			}
		}
		return eventTypes;		
	}
	
	public Map<Date, List<Event>> getEventsByStartDate(Long regionId, List<Long> communityIds) throws ALPersistenceException  {
		List<Event> events = getEvents(regionId, communityIds);
		return getEventsByStartDate(events);
	}
	private Map<Date, List<Event>> getEventsByStartDate(List<Event> events) {
		// A TreeMap keeps the days in ascending order, and within one day the events keep the
		// query order. A null list gives an empty map.
		Map<Date, List<Event>> eventsByStartDate = new TreeMap<Date, List<Event>>();
		
		if (events != null) {
	        for (Event event : events) {
	        	// Events whose start times clear to the same Date share one list.
	        	Date startDate = DateUtils.clearTime(event.startTime);
	            if (!eventsByStartDate.containsKey(startDate)) {
	                List<Event> eventsForOneDate = new ArrayList<Event>();
	                eventsForOneDate.add(event);
	                eventsByStartDate.put(startDate, eventsForOneDate);
	            } else {
	                eventsByStartDate.get(startDate).add(event);
	            }
	        }
		}
		return eventsByStartDate;
	}
	
	@Override
	public Dao.CreateOrUpdateStatus createOrUpdate(ALObject obj)
			throws ALPersistenceException {
		// Any ALObject that is not an Event fails here with ClassCastException.
		return createOrUpdate((Event)obj);
	}

	@Override
	public Type getListType() {
		// The anonymous TypeToken subclass keeps the element type of ArrayList<Event>, which
		// erasure would otherwise lose.
		Type type = new TypeToken<ArrayList<Event>>(){}.getType();
		return type;
	}
	
	@Override
	public UserConfig.UserConfigKey getLastUpdateTimestampKey() {
		return UserConfig.UserConfigKey.EVENT_LAST_UPDATE_TS;
	}

	@Override
	public String processJson(String response) {
		// The response is returned unchanged, unlike the news managers, which pick one element out
		// of an outer array.
		return response;
	}
}
