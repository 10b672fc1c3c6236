/*
 * Fetches data from a fixed community server over HTTP and writes it into local storage through
 * the manager classes, one resource at a time. A caller picks a SyncableResource and calls sync()
 * on it, or sync(Activity) for SERVER_SETTINGS, which routes to one private sync routine on the
 * single shared Sync instance. Each routine hands AsyncLite an anonymous task whose fields carry
 * state through three callbacks: managers are built in the pre-execute step, the download and
 * store happen in the background step, and the post-execute step publishes results to the
 * application context. Registered OnSyncListener objects are told when each resource starts,
 * completes or fails.
 */
package com.lanrodex.ariflife.util;

import android.app.Activity;
import android.util.Log;

import com.lanrodex.ariflife.ArifLifeApp;
import com.lanrodex.ariflife.activity.ArifLifeActivity;
import com.lanrodex.ariflife.entity.UserConfig;
import com.lanrodex.ariflife.exception.ALException;
import com.lanrodex.ariflife.exception.ALPersistenceException;
import com.lanrodex.ariflife.manager.CommunityManager;
import com.lanrodex.ariflife.manager.EventManager;
import com.lanrodex.ariflife.manager.GameScoreManager;
import com.lanrodex.ariflife.manager.NewsCategoryManager;
import com.lanrodex.ariflife.manager.NewsItemManager;
import com.lanrodex.ariflife.manager.PlaceManager;
import com.lanrodex.ariflife.manager.RegionManager;
import com.lanrodex.ariflife.manager.UserConfigManager;
import com.lanrodex.common.data.Server;
import com.lanrodex.common.util.AsyncLite;
import com.j256.ormlite.android.apptools.OrmLiteBaseActivity;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reached only through sharedSync(), because the constructor is private; it holds the listener set
 * that all six sync routines report to.
 */
public class Sync extends OrmLiteBaseActivity<DatabaseHelper> {

	/**
	 * Each constant maps to one private sync routine; five go through sync(), and SERVER_SETTINGS
	 * goes through its own sync(Activity) body.
	 */
	public enum SyncableResource {
		
		EVENTS,
		PLACES,
		SCORES,
		REGIONS,
		NEWS,	
		SERVER_SETTINGS {
			@Override
			public void sync(Activity activity) {
				Sync.sharedSync().syncServerSettings(activity);
			}
		};
		
		/**
		 * Dispatches on the constant to the matching routine of the shared instance; the task is
		 * only started here, so the method returns before any download finishes.
		 */
		public void sync() {
			switch(this) {
			case EVENTS:
				Sync.sharedSync().syncEvents();
				break;
			case PLACES:
				Sync.sharedSync().syncPlaces();
				break;	
			case SCORES:
				Sync.sharedSync().syncGames();
				break;
			case REGIONS:
				Sync.sharedSync().syncRegionsAndComms();
				break;	
			case NEWS:
				Sync.sharedSync().syncNews();
				break;
			case SERVER_SETTINGS:
				// server settings need an Activity, see sync(Activity)
				throw new IllegalArgumentException();	
			}
		}
		
		/**
		 * The default body is empty, so calling sync(Activity) on any constant other than
		 * SERVER_SETTINGS does nothing at all.
		 */
		public void sync(Activity activity) {
		}
	}
	
	/**
	 * Callbacks are invoked from the pre- and post-execute steps of each task; a throwing listener
	 * is logged and skipped, never propagated.
	 */
	public static interface OnSyncListener {
		public void syncStarting(SyncableResource resource);
		public void syncCompleted(SyncableResource resource, List<?> result);
		public void syncFailed(SyncableResource resource, String reason);
	}
	
	/**
	 * Created lazily on the first sharedSync() call and kept for the life of the process.
	 */
	private static Sync sharedSync = null;
	
	/**
	 * A set, so registering the same listener twice still yields one callback per event.
	 */
	private final Set<OnSyncListener> listeners = new HashSet<OnSyncListener>();
	
	public static final String SITE_URL = "www.community-sync.example";

	private Sync(){}
	/**
	 * Synchronized so two threads racing on the first call cannot create two instances with
	 * separate listener sets.
	 */
	public static synchronized Sync sharedSync() {
		if(sharedSync == null) sharedSync = new Sync();
		return sharedSync;
	}
	
	/**
	 * Same as resource.sync(); passing SERVER_SETTINGS throws IllegalArgumentException.
	 */
	public void sync(SyncableResource resource) {
		resource.sync();
	}
	
	
	// Sync is never started as an activity, so its managers are made on the application.
	private EventManager getEventManager() throws ALPersistenceException {
		return new EventManager(ArifLifeApp.getInstance());
	}
	
	private UserConfigManager getUserConfigManager() throws ALPersistenceException {
		return new UserConfigManager(ArifLifeApp.getInstance());
	}
	
	private PlaceManager getPlaceManger() throws ALPersistenceException {
		return new PlaceManager(ArifLifeApp.getInstance());
	}
	
	private GameScoreManager getGameScoreManager() throws ALPersistenceException {
		return new GameScoreManager(ArifLifeApp.getInstance());
	}
	
	private RegionManager getRegionManager() throws ALPersistenceException {
		return new RegionManager(ArifLifeApp.getInstance());
	}
	
	private CommunityManager getCommunityManager() throws ALPersistenceException {
		return new CommunityManager(ArifLifeApp.getInstance());
	}
	
	private NewsCategoryManager getNewsCategoryManager() throws ALPersistenceException {
		return new NewsCategoryManager(ArifLifeApp.getInstance());
	}
	
	private NewsItemManager getNewsItemManager() throws ALPersistenceException {
		return new NewsItemManager(ArifLifeApp.getInstance());
	}

	/**
	 * Downloads events for the user's selected regions and communities, stores them through
	 * EventManager, and records the sync time and the ids of new events.
	 */
	private void syncEvents() {
		
		AsyncLite.perform(new AsyncLite.AsyncTaskInterface() {
			
			String url = "http://" + SITE_URL + "/json/getEvents.php";
			String response = null;
			EventManager em = null;
			UserConfigManager ucm = null;
			Exception error = null;
			// Stays an empty list unless a response was downloaded and stored.
			List<Long> newEvents = new ArrayList<Long>();
			
			@Override
			public void onPreExecuteUIThread() {
				// Listeners hear syncStarting before the managers are built, so a manager failure
				// still yields a starting call followed by a failed call.
				notifySyncStarting(SyncableResource.EVENTS);
				try {
					em = Sync.this.getEventManager();
					ucm = Sync.this.getUserConfigManager();
				} catch(ALPersistenceException e) {
					error = e;
				}
			}

			@Override
			public void doInBackgroundThread() {
				// Without its managers the sync stops here; onPostExecuteUIThread reports the failure once.
				if (error != null) return;
				try {
						// For example, with SELECTED_REGION "3" and SELECTED_COMMS "5" the url
						// becomes .../getEvents.php?regions=3&comms=5; these two values are
						// appended without encoding.
						url += "?regions=" + ucm.getValueForKey(UserConfig.UserConfigKey.SELECTED_REGION) + "&comms=" + ucm.getValueForKey(UserConfig.UserConfigKey.SELECTED_COMMS);
						
						String dateTs = ucm.getValueForKey(UserConfig.UserConfigKey.EVENT_LAST_UPDATE_TS);
						
						// The timestamp is sent only when stored and non-empty; a value "12 34" is
						// form-encoded and appended as &ts=12+34.
						if(dateTs != null && dateTs.length() > 0) {
							url += "&ts=" + URLEncoder.encode(dateTs);
						}
					
		            	response = url != null ? Server.downloadString(url) : null;
		            	
		            	// The manager parses and stores the JSON and returns the ids it reports as
		            	// new.
		            	if(response != null) newEvents = em.updateFromJSON(response);
					
				} catch(Exception e) {
					// Clearing the response makes the post-execute step take the failure branch
					// even when the download itself succeeded but storing failed.
					response = null;
					error = e;
				}
			}
			
			@Override
			public void onPostExecuteUIThread() {
                // A null response covers both an exception and a download that returned null
                // without one; the latter is reported with the reason "<no report>".
                if(response == null) {
                	notifySyncFailed(SyncableResource.EVENTS, error != null ? error.getMessage() : "<no report>");
                } else {
                	// The timer and id list are written before listeners are told, so a
                	// syncCompleted handler can already read them from the application context.
                	ArifLifeApp.getInstance().put(ArifLifeApp.ContextField.EVENT_SYNC_TIMER, new Date());
                	ArifLifeApp.getInstance().put(ArifLifeApp.ContextField.EVENT_NEW_IDS, newEvents);
                	// The result list is null on every success path in this class; the new ids are
                	// passed only through the context fields.
                	notifySyncEnded(SyncableResource.EVENTS, null);
                }
			}
			
		});
	}

	/**
	 * Same flow as syncEvents, but against the places endpoint, with PLACE_LAST_UPDATE_TS and the
	 * PlaceManager.
	 */
	private void syncPlaces() {
		
		AsyncLite.perform(new AsyncLite.AsyncTaskInterface() {
			String url = "http://" + SITE_URL + "/json/getBusinessEntities.php";
			String response = null;
			PlaceManager pm;
			UserConfigManager ucm;
			Exception error = null;
			List<Long> newPlaces = new ArrayList<Long>();
			
			@Override
			public void onPreExecuteUIThread() {
				notifySyncStarting(SyncableResource.PLACES);
				try {
					pm = Sync.this.getPlaceManger();
					ucm = Sync.this.getUserConfigManager();
				} catch(ALPersistenceException e) {
					error = e;
				}
			}

			@Override
			public void doInBackgroundThread() {
				// Without its managers the sync stops here; onPostExecuteUIThread reports the failure once.
				if (error != null) return;
				try {
					url += "?regions=" + ucm.getValueForKey(UserConfig.UserConfigKey.SELECTED_REGION) + "&comms=" + ucm.getValueForKey(UserConfig.UserConfigKey.SELECTED_COMMS);
					
		            	// add the date/time to the query string if not null
					String dateTs = ucm.getValueForKey(UserConfig.UserConfigKey.PLACE_LAST_UPDATE_TS);
						
						
		            	if(dateTs != null && dateTs.length() > 0) {
		            		url += "&ts=" + URLEncoder.encode(dateTs);
		            	}
						
		            	response = url != null ? Server.downloadString(url) : null; 		

		            	if(response != null) newPlaces = pm.updateFromJSON(response);
					
				} catch(Exception e) {
					response = null;
					error = e;
				}
			}

			@Override
			public void onPostExecuteUIThread() {
                if(response == null) {
                	notifySyncFailed(SyncableResource.PLACES, error != null ? error.getMessage() : "<no report>");
                } else {
                	// Both fields are set before notifying, as in syncEvents.
                	ArifLifeApp.getInstance().put(ArifLifeApp.ContextField.PLACE_NEW_IDS, newPlaces);
                	ArifLifeApp.getInstance().put(ArifLifeApp.ContextField.PLACE_SYNC_TIMER, new Date());
                	notifySyncEnded(SyncableResource.PLACES, null);
                }
			}
			
		});
	}

	/**
	 * One downloaded response feeds two managers: news categories and then news items.
	 */
	private void syncNews() {
		
		AsyncLite.perform(new AsyncLite.AsyncTaskInterface() {
			String url = "http://" + SITE_URL + "/json/getAndroidNews.php";;
			String response = null;
			NewsCategoryManager ncm;
			NewsItemManager nim;
			UserConfigManager ucm;
			ALPersistenceException error = null;
			List<Long> newArticles = new ArrayList<Long>();
			
			@Override
			public void onPreExecuteUIThread() {
				notifySyncStarting(SyncableResource.NEWS);
				try {
					ncm = Sync.this.getNewsCategoryManager();
					nim = Sync.this.getNewsItemManager();
					ucm = Sync.this.getUserConfigManager();
				} catch(ALPersistenceException e) {
					error = e;
				}
			}

			@Override
			public void doInBackgroundThread() {
				// Without its managers the sync stops here; onPostExecuteUIThread reports the failure once.
				if (error != null) return;
				try {

						url += "?regions=" + ucm.getValueForKey(UserConfig.UserConfigKey.SELECTED_REGION) + "&comms=" + ucm.getValueForKey(UserConfig.UserConfigKey.SELECTED_COMMS); 
						
		            	// add the date/time to the query string if not null
						String dateTs = ucm.getValueForKey(UserConfig.UserConfigKey.NEWS_LAST_UPDATE_TS);
						
		            	if(dateTs != null && dateTs.length() > 0) url += "&ts=" + URLEncoder.encode(dateTs);
		            	
		            	response = url != null ? Server.downloadString(url) : null;
		            	
		            	if(response != null) {
		            		newArticles = ncm.updateFromJSON(response);
		            		// This assignment replaces the category manager's list, so
		            		// NEWS_NEW_IDS receives the ids returned by the item manager.
		            		newArticles = nim.updateFromJSON(response);
		            	}
					
				} catch(ALPersistenceException e) {
					// Only ALPersistenceException is caught here, unlike the events and places
					// routines, which catch any Exception.
					response = null;
					error = e;
				}
			}
			
			@Override
			public void onPostExecuteUIThread() {
                if(response == null) {
                	notifySyncFailed(SyncableResource.NEWS, error != null ? error.getMessage() : "<no report>");
                } else {
                	// Timer and new ids are stored before listeners are told, as in the other
                	// routines.
                	ArifLifeApp.getInstance().put(ArifLifeApp.ContextField.NEWS_SYNC_TIMER, new Date());
                	ArifLifeApp.getInstance().put(ArifLifeApp.ContextField.NEWS_NEW_IDS, newArticles);
                	notifySyncEnded(SyncableResource.NEWS, null);
                }
			}
			
		});
	}

	/**
	 * Downloads game scores for the selected regions and communities and stores them through
	 * GameScoreManager.
	 */
	private void syncGames() {
		
			AsyncLite.perform(new AsyncLite.AsyncTaskInterface() {

				String url = "http://" + SITE_URL + "/json/getScores.php";;
				String response = null;
				GameScoreManager gsm;
				UserConfigManager ucm;
				ALPersistenceException error = null;
				List<Long> newGames = new ArrayList<Long>();
				
				@Override
				public void onPreExecuteUIThread() {
					notifySyncStarting(SyncableResource.SCORES);
					try {
						gsm = Sync.this.getGameScoreManager();
						ucm = Sync.this.getUserConfigManager();
					} catch(ALPersistenceException e) {
						error = e;
					}
				}

				@Override
				public void doInBackgroundThread() {
					// Without its managers the sync stops here; onPostExecuteUIThread reports the failure once.
					if (error != null) return;
					try {

							url += "?regions=" + ucm.getValueForKey(UserConfig.UserConfigKey.SELECTED_REGION) + "&comms=" + ucm.getValueForKey(UserConfig.UserConfigKey.SELECTED_COMMS); 
							
			            	// add the date/time to the query string if not null
							String dateTs = ucm.getValueForKey(UserConfig.UserConfigKey.GAME_LAST_UPDATE_TS);
				
			            	if(dateTs != null && dateTs.length() > 0) url += "&ts=" + URLEncoder.encode(dateTs);
							
			            	response = url != null ? Server.downloadString(url) : null; 
	
			            	if(response != null) {
			            		// The returned ids become GAME_NEW_IDS on success.
			            		newGames = gsm.updateFromJSON(response);
			            	}
						
					} catch(ALPersistenceException e) {
						response = null;
						error = e;
					}
				}

				@Override
				public void onPostExecuteUIThread() {
	                if(response == null) {
	                	notifySyncFailed(SyncableResource.SCORES, error != null ? error.getMessage() : "<no report>");
	                } else {
	                	ArifLifeApp.getInstance().put(ArifLifeApp.ContextField.GAME_SYNC_TIMER, new Date());
	                	ArifLifeApp.getInstance().put(ArifLifeApp.ContextField.GAME_NEW_IDS, newGames);
	                	notifySyncEnded(SyncableResource.SCORES, null);
	                }
				}
				
			});
	}

	/**
	 * Downloads the region and community lists themselves, so no region or community filter is
	 * sent and no timer or ids are stored on success.
	 */
	private void syncRegionsAndComms() {
		
		AsyncLite.perform(new AsyncLite.AsyncTaskInterface() {

			String url = "http://" + SITE_URL + "/json/getCommRegs.php";
			String response = null;
			RegionManager rm;
			CommunityManager cm;
			UserConfigManager ucm;
			ALPersistenceException error = null;

			@Override
			public void onPreExecuteUIThread() {
				notifySyncStarting(SyncableResource.REGIONS);
				try {
					rm = Sync.this.getRegionManager();
					cm = Sync.this.getCommunityManager();
					ucm = Sync.this.getUserConfigManager();
				} catch(ALPersistenceException e) {
					error = e;
				} 
			}

			@Override
			public void doInBackgroundThread() {
				// Without its managers the sync stops here; onPostExecuteUIThread reports the failure once.
				if (error != null) return;
				try {
		            	// add the date/time to the query string if not null
		            	String dateTs = ucm.getValueForKey(UserConfig.UserConfigKey.REGION_COMM_LAST_UPDATE_TS);
		
		            	// The timestamp is the only query parameter here, so it starts with "?";
		            	// with ts "12 34" the url ends getCommRegs.php?ts=12+34.
		            	if(dateTs != null && dateTs.length() > 0) url += "?ts=" + URLEncoder.encode(dateTs);
		            	
		            	response = url != null ? Server.downloadString(url) : null; 
		            	if(response != null) {
		            		// Regions are stored before communities from the same response; the
		            		// lists returned by both managers are discarded.
		            		rm.updateFromJSON(response);
		            		cm.updateFromJSON(response);
		            	}
						
				} catch(ALPersistenceException e) {
					
					response = null;
					error = e;
				}
			}

			@Override
			public void onPostExecuteUIThread() {
                if(response == null) {
                	notifySyncFailed(SyncableResource.REGIONS, error != null ? error.getMessage() : "<no report>");
                } else {
                	notifySyncEnded(SyncableResource.REGIONS, null);
                }
			}
			
		});
	}
	
	/**
	 * Fetches server-side settings for this client; the Activity is needed only to reach the
	 * ArifLifeApp that holds TMID and receives the parsed values.
	 */
	private void syncServerSettings(Activity activity) {
		
		AsyncLite.perform(new AsyncLite.AsyncTaskInterface() {


			String url = "http://" + SITE_URL + "/json/getAndroidServerSettings.php";;
			String response = null;

			@Override
			public void onPreExecuteUIThread() {
				notifySyncStarting(SyncableResource.SERVER_SETTINGS);

			}

			@Override
			public void doInBackgroundThread() {
				try {
		            	// add tmid to query string
		            	url += "?tmid=" + URLEncoder.encode((String)((ArifLifeApp)activity.getApplication()).get(ArifLifeApp.ContextField.TMID)) + "&version=" + ArifLifeActivity.CLIENT_VERSION;

		            	response = url != null ? Server.downloadString(url) : null; 		

		            	// A parse failure throws ALException out of this call into the catch
		            	// below.
		            	parseServerSettings(response,((ArifLifeApp)activity.getApplication()));
					
				} catch(Exception e) {
					// Settings that did not parse are reported as a failed sync.
					response = null;
					// The exception message goes only to the log; listeners always get the fixed
					// reason "no response".
					Log.e("SERVER SETTING", "error: " + e.getMessage());
				}
			}

			@Override
			public void onPostExecuteUIThread() {
                if(response == null) {
                	// No error field exists in this task, so the failure reason never varies.
                	notifySyncFailed(SyncableResource.SERVER_SETTINGS, "no response");
                } else {
                	notifySyncEnded(SyncableResource.SERVER_SETTINGS, null);
                }
			}
			
		});
	}
	
	/**
	 * Reads the single-letter keys of the settings JSON and stores each value in the application
	 * context under its own field.
	 */
	private List<String> parseServerSettings(String json, ArifLifeApp app) throws ALException {
		
        try{
            // JSONObject.get throws JSONException for a missing key, so values stored before that
            // key stay in the context even though the call then fails.
            final JSONObject jObject = new JSONObject(json);
            app.put(ArifLifeApp.ContextField.AUTHORIZED_FLAG, jObject.get("a"));
            app.put(ArifLifeApp.ContextField.SERVER_MSG_ID, jObject.get("b"));
			app.put(ArifLifeApp.ContextField.SERVER_MSG_TXT,jObject.get("c"));
            app.put(ArifLifeApp.ContextField.MSG_DURATION, jObject.get("d"));
            app.put(ArifLifeApp.ContextField.FLASH_IMAGE_ID, jObject.get("e"));
            app.put(ArifLifeApp.ContextField.FLASH_IMAGE_URL, jObject.get("f"));
            app.put(ArifLifeApp.ContextField.FLASH_IMAGE_DURATION, jObject.get("g"));
            
            
        }
        catch(JSONException e){
            // The whole raw JSON text is included in the exception message.
            throw new ALException("Error trying to parse Server settings: " + json);
        }
        // Always returns a new empty list; nothing is added to it.
        return new ArrayList<String>();
	}
	
	/**
	 * Each listener is called inside its own try block, so one that throws does not stop the rest
	 * from being notified.
	 */
	private void notifySyncStarting(SyncableResource resource) {
		for(OnSyncListener l : listeners) {
			try {
				l.syncStarting(resource);
			} catch(Exception e) {
				Log.e("SYNC", "notifySyncStarting call returned exception for resource " + resource + ": " + e.getMessage());
			}
		}
	}
	
	/**
	 * Same per-listener isolation as notifySyncStarting; result is passed through unchanged.
	 */
	private void notifySyncEnded(SyncableResource resource, List<?> result) {
		for(OnSyncListener l : listeners) {
			try {
		    l.syncCompleted(resource, result);
			} catch(Exception e) {
				Log.e("SYNC", "notifySyncEnded call returned exception for resource " + resource + ": " + e.getMessage());
			}
		}
	}
	
	/**
	 * Same per-listener isolation; reason is either an exception message, "<no report>" or "no
	 * response".
	 */
	private void notifySyncFailed(SyncableResource resource, String reason) {
		for(OnSyncListener l : listeners) {
			try {
		    l.syncFailed(resource, reason);
			} catch(Exception e) {
				Log.e("SYNC", "notifySyncFailed call returned exception for resource " + resource + ": " + e.getMessage());
			}
		}
	}
	
	/**
	 * Returns false when the listener was already registered.
	 */
	public synchronized boolean addOnSyncListener(OnSyncListener l) {
		return listeners.add(l);
	}
	
	/**
	 * Returns false when the listener was not registered.
	 */
	public synchronized boolean removeOnSyncListener(OnSyncListener l) {
		return listeners.remove(l);
	}
	
	
	
}
