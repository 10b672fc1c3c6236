/*
 * Stores GameScore rows through an ORMLite DAO and reads them back for a region by first looking
 * up the region's tournament id, then filtering on tournament, published status and, optionally,
 * division. The list queries feed three views: past games grouped by calendar day, remaining games
 * grouped by day, and per-division counts of today's games headed by an all-divisions total. Day
 * grouping uses TreeMap keys truncated by DateUtils.clearTime, so days come out in ascending
 * order. Every DAO failure is logged and rethrown as ALPersistenceException.
 */
package com.lanrodex.ariflife.manager;

import android.content.Context;
import android.database.SQLException;
import android.util.Log;

import com.lanrodex.ariflife.entity.ALObject;
import com.lanrodex.ariflife.entity.GameScore;
import com.lanrodex.ariflife.entity.Region;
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
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * This class is responsible for persisting and querying game scores
 */
public class GameScoreManager extends BaseManager {

	/**
	 * Set once by the constructor, and used by every query and write below.
	 */
	Dao<GameScore, Long> gameScoreDao = null;
	/**
	 * Sentinel division name. Passing it to the division queries skips the division filter, and
	 * getCountsByDivision uses it as the label of the total entry.
	 */
	public static final String ALL_DIVISIONS = "All Divisions";
	
	public GameScoreManager(Context context) throws ALPersistenceException {
		super(context);
		gameScoreDao = getGameScoreDao(context);
	}

	public Dao<GameScore, Long> getGameScoreDao(Context context) throws ALPersistenceException {
		Dao<GameScore, Long> gameScoreDao = null;
		try {
			gameScoreDao = getHelper(context).getGameScoreDao();
		} catch (SQLException e) {
			Log.e(e.getClass().getName(), "Persistence", e);
			throw new ALPersistenceException("Unable to get game score Dao");
		}
		return gameScoreDao;
	}

	/**
	 * inserts or updates a gameScore record
	 * @param gameScore
	 * @return status of insert/update
	 * @throws ALPersistenceException
	 */
	public Dao.CreateOrUpdateStatus createOrUpdate(GameScore gameScore) throws ALPersistenceException {
		Dao.CreateOrUpdateStatus responseStatus;

		try {
			responseStatus = gameScoreDao.createOrUpdate(gameScore);
		} catch (java.sql.SQLException e) {
			Log.e(e.getClass().getName(), "Persistence", e);
			throw new ALPersistenceException("Unable to create or update game score");
		}
		return responseStatus;	
	}
	
	public int delete(GameScore gameScore) throws ALPersistenceException {
		int numRowsDeleted = -1;
		try {
			numRowsDeleted = gameScoreDao.delete(gameScore);
		} catch (java.sql.SQLException e) {
			Log.e(e.getClass().getName(), "Persistence", e);
			throw new ALPersistenceException("Unable to delete game score");
		}
		return numRowsDeleted;	
	}
	
	/**
	 * Returns null rather than an empty list when the region has no tournament, and
	 * getDivisionsWithTodaysCountsForTournament depends on that null. Results are ordered by
	 * division, then by game time within a division.
	 */
	public List<GameScore> getGameScoresForRegion(Long regionId) throws ALPersistenceException  {
		RegionManager rm = new RegionManager(this);
		Region region = rm.getRegionById(regionId);
		
		if (region.getTournamentId() == null) {
			return null;
		}
		
		try {
			QueryBuilder<GameScore, Long> qb = gameScoreDao.queryBuilder();
			// Status 1 limits the results to published scores, as in the division query below.
			qb.where().eq("tournament_id", region.getTournamentId()).and().eq("status", 1);
			qb.orderBy("division", true);
			qb.orderBy("game_time", true);
			PreparedQuery<GameScore> preparedQuery = qb.prepare();	
			return gameScoreDao.query(preparedQuery);
		} catch (java.sql.SQLException e) {
			Log.e(e.getClass().getName(), "Persistence", e);
			throw new ALPersistenceException("Unable to get games for region " + regionId);
		}	
	}

	/** 
	 * Return a list of game scores for a specific division 
	 * @param division
	 * @param regionId
	 * @return
	 * @throws ALPersistenceException 
	 */
	public List<GameScore> getGameScoresByDivisionForRegion(String division, Long regionId) throws ALPersistenceException  {
		RegionManager rm = new RegionManager(this);
		Region region = rm.getRegionById(regionId);
		
		// A region without a tournament has no games.
		if (region.getTournamentId() == null) {
			return new ArrayList<GameScore>();
		}
		
		try {
			QueryBuilder<GameScore, Long> qb = gameScoreDao.queryBuilder();
			Where<GameScore, Long> where = qb.where().eq("tournament_id", region.getTournamentId())
													.and()
													.eq("status", 1);
			// Any value other than ALL_DIVISIONS adds an equality condition on division, so a name
			// with no rows yields an empty list.
			if (!division.equals(ALL_DIVISIONS)) {
				where.and();
				where.eq("division", division);
			}
			qb.orderBy("game_time", true);
			PreparedQuery<GameScore> preparedQuery = qb.prepare();	
			return gameScoreDao.query(preparedQuery);
		} catch (java.sql.SQLException e) {
			Log.e(e.getClass().getName(), "Persistence", e);
			throw new ALPersistenceException("Unable to get games for region " + regionId);
		}	
	}
	
	@Deprecated
	public List<GameScore> getPastGameScoresByDivisionForRegion(String division, Long regionId) throws ALPersistenceException  {
		List<GameScore> gameScores = getGameScoresByDivisionForRegion(division, regionId);
		List<GameScore> pastGameScores = new ArrayList<GameScore>();
		
		// Compares against the current instant, so a game counts as past only when its time is
		// strictly before now. A game at exactly now falls in neither this list nor the future
		// one.
		Date today = new Date();
		for (GameScore gameScore : gameScores) {
			if (today.after(gameScore.getGameTime())) {
				pastGameScores.add(gameScore);
			}
		}
		return pastGameScores;
	}
	
	public Map<Date, List<GameScore>> getPastGamesByDivisionForRegion(String division, Long regionId) throws ALPersistenceException {
		List<GameScore> gameScores = getGameScoresByDivisionForRegion(division, regionId);
		Map<Date, List<GameScore>> gamesByDate = new TreeMap<Date, List<GameScore>>();
		
		// Truncating today to midnight makes the test below select games at or before the start of
		// today, so today's games go to getRemainingGamesByDivisionForRegion instead. For example,
		// a game yesterday at 20:00 is past, one today at 14:00 is remaining, and one today at
		// exactly 00:00 is past.
		Date today = DateUtils.clearTime(new Date());
		
		for (GameScore gameScore : gameScores) {
			if (!today.before(gameScore.getGameTime())) {
	        	// Games are bucketed by their own midnight, so two games on the same day at 10:00
	        	// and 18:00 share one key and keep the query's game-time order.
	        	Date startDate = DateUtils.clearTime(gameScore.getGameTime());
	            if (!gamesByDate.containsKey(startDate)) {
	                List<GameScore> gamesForOneDate = new ArrayList<GameScore>();
	                gamesForOneDate.add(gameScore);
	                gamesByDate.put(startDate, gamesForOneDate);
	            } else {
	                gamesByDate.get(startDate).add(gameScore);
	            }
	        }
		}
		return gamesByDate;		
	}
	
	@Deprecated
	public List<GameScore> getFutureGameScoresByDivisionForRegion(String division, Long regionId) throws ALPersistenceException  {
		List<GameScore> gameScores = getGameScoresByDivisionForRegion(division, regionId);
		List<GameScore> futureGameScores = new ArrayList<GameScore>();
		
		// Unlike the grouped variant, this compares against the current instant, so a game earlier
		// today is not future here.
		Date today = new Date();
		for (GameScore gameScore : gameScores) {
			if (today.before(gameScore.getGameTime())) {
				futureGameScores.add(gameScore);
			}
		}
		return futureGameScores;
	}
	
	public Map<Date, List<GameScore>> getRemainingGamesByDivisionForRegion(String division, Long regionId) throws ALPersistenceException {
		List<GameScore> gameScores = getGameScoresByDivisionForRegion(division, regionId);
		Map<Date, List<GameScore>> gamesByDate = new TreeMap<Date, List<GameScore>>();
		
		Date today = DateUtils.clearTime(new Date());
		
		for (GameScore gameScore : gameScores) {
			// Strictly after midnight today, which is the exact complement of the past test, so
			// every game lands in exactly one of the two maps.
			if (today.before(gameScore.getGameTime())) {
	        	Date startDate = DateUtils.clearTime(gameScore.getGameTime());
	            if (!gamesByDate.containsKey(startDate)) {
	                List<GameScore> gamesForOneDate = new ArrayList<GameScore>();
	                gamesForOneDate.add(gameScore);
	                gamesByDate.put(startDate, gamesForOneDate);
	            } else {
	                gamesByDate.get(startDate).add(gameScore);
	            }
	        }
		}
		return gamesByDate;		
	}

	/** 
	 * This method retrieves all game scores for the region and counts today's games per division for display
	 * @param regionId
	 * @return
	 * @throws ALPersistenceException
	 */
	public List<TypeCountObject> getDivisionsWithTodaysCountsForTournament(Long regionId) throws ALPersistenceException  {
		List<GameScore> gameScores = getGameScoresForRegion(regionId);
		// A region without a tournament has no divisions to count.
		return gameScores == null ? new ArrayList<TypeCountObject>() : getCountsByDivision(gameScores);
	}

	/**
	 * Takes a list of GameScores (preferably for a single region) and returns the number of today's games per division,
	 * preceded by an entry with the total over all divisions.
	 * @param games
	 * @return
	 */
	private List<TypeCountObject> getCountsByDivision(List<GameScore> games) {
		List<TypeCountObject> divisionCounts = new ArrayList<TypeCountObject>();
		List<String> divisions = new ArrayList<String>();
		int totalCount = 0;
		for (GameScore game : games) {
			String divName = game.getDivision();
			// The divisions and divisionCounts lists grow in step, so the index found here
			// addresses the matching TypeCountObject. This holds only because the total entry is
			// inserted after the loop.
			int idx = divisions.indexOf(divName);
			if (idx < 0) {
				divisions.add(divName);
				// A division is listed even when none of its games is today, starting at 0. For
				// example, games A today, A yesterday and B yesterday give [All Divisions 1, A 1,
				// B 0].
				TypeCountObject divisionCount = new TypeCountObject(divName, 0);
				if (DateUtils.isToday(game.getGameTime())) {
					divisionCount.increaseCount();
					totalCount++;
				}
				divisionCounts.add(divisionCount);
			} else {
				if (DateUtils.isToday(game.getGameTime())) {
					divisionCounts.get(idx).increaseCount();
					totalCount++;
				}
			}
		}
		TypeCountObject allDivsCount = new TypeCountObject(ALL_DIVISIONS, totalCount);
		// Inserting at index 0 puts the total first and shifts every division entry one place to
		// the right.
		divisionCounts.add(0, allDivsCount);
		return divisionCounts;		
	}
	
	@Override
	public Dao.CreateOrUpdateStatus createOrUpdate(ALObject obj)
			throws ALPersistenceException {
		// Any ALObject that is not a GameScore makes this cast throw ClassCastException.
		return createOrUpdate((GameScore)obj);
	}

	@Override
	public Type getListType() {
		// The anonymous TypeToken subclass keeps the full generic type ArrayList<GameScore>, which
		// a plain class literal would lose to erasure.
		Type type = new TypeToken<ArrayList<GameScore>>(){}.getType();
		return type;
	}
	
	@Override
	public UserConfig.UserConfigKey getLastUpdateTimestampKey() {
		return UserConfig.UserConfigKey.GAME_LAST_UPDATE_TS;
	}

	@Override
	public String processJson(String response) {
		// The response is passed on unchanged, whereas the news managers first extract one element
		// of an outer array.
		return response;
	}
}
