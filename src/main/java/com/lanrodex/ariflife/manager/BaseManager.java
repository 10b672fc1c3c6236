/*
 * Base for entity managers that pull a JSON list from a server and store it through an ORMLite
 * DatabaseHelper. syncEntity downloads a string and passes it to updateFromJSON. That method calls
 * the subclass hooks in order: getListType, processJson, then createOrUpdate for each object.
 * Finally it records the last object's timestamp under getLastUpdateTimestampKey through the
 * shared UserConfigManager. The helper is fetched lazily and released in onDestroy.
 */
package com.lanrodex.ariflife.manager;

import android.content.Context;
import android.util.Log;

import com.lanrodex.ariflife.entity.ALObject;
import com.lanrodex.ariflife.entity.UserConfig;
import com.lanrodex.ariflife.exception.ALPersistenceException;
import com.lanrodex.ariflife.util.DatabaseHelper;
import com.lanrodex.ariflife.util.JSONUtils;
import com.lanrodex.common.data.Server;
import com.google.gson.Gson;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteBaseActivity;
import com.j256.ormlite.dao.Dao;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseManager extends OrmLiteBaseActivity<DatabaseHelper> {

	private DatabaseHelper databaseHelper = null;
	
	final Context context;
	UserConfigManager ucm = null;

	public BaseManager(Context context) throws ALPersistenceException {
		this.context = context;
		// UserConfigManager is itself a BaseManager, so creating one here for it would recurse
		// without end; for that subclass ucm stays null.
		if (! (this instanceof UserConfigManager)) {
			ucm = new UserConfigManager(context);
		}
	}

	@Override
	protected synchronized void onDestroy() {
		super.onDestroy();
		if (databaseHelper != null) {
			// Balances the single getHelper that filled the field; clearing it lets a later
			// getHelper fetch a fresh reference.
			OpenHelperManager.releaseHelper();
			databaseHelper = null;
		}
	}


	public synchronized DatabaseHelper getHelper(Context context) {
		if (databaseHelper == null) {
			databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
		}
		return databaseHelper;
	}

	public static DatabaseHelper getDatabaseDirect(Context context) {
		// The result is not stored in the field, so onDestroy does not release it;
		// OpenHelperManager counts each getHelper and expects a matching releaseHelper.
		return OpenHelperManager.getHelper(context, DatabaseHelper.class);
	}
	
	public List<Long> syncEntity(String url) throws ALPersistenceException {
		String response = Server.downloadString(url);
		return updateFromJSON(response);
	}
	
	// Stores every parsed object and returns the ids of the newly created ones
	public List<Long> updateFromJSON(String jsonResponse) throws ALPersistenceException {
		Type listType = getListType();
		String s = processJson(jsonResponse);
		Gson gson = JSONUtils.getGson();
		List<? extends ALObject> objs = (List<? extends ALObject>) gson.fromJson(s, listType);
		List<Long> newIds = new ArrayList<Long>();
		try {
			for (int i = 0; i < objs.size(); i++) {
				ALObject obj = objs.get(i);
				try {
					Dao.CreateOrUpdateStatus status = createOrUpdate(objs.get(i));
					if (status.isCreated()) {
						newIds.add(obj.getId());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Only the last object's timestamp is saved, even if that object's own save
				// failed. An empty list saves nothing and returns an empty id list.
				if (getLastUpdateTimestampKey() != null && i == objs.size() - 1) {
					ucm.saveUserConfigForKey(getLastUpdateTimestampKey(), obj.getTimestamp());
				}
			}
		} catch (ALPersistenceException e) {
			Log.d("ERROR", e.getMessage());
		}

		return newIds;
	}
	
	public abstract Dao.CreateOrUpdateStatus createOrUpdate(ALObject obj) throws ALPersistenceException;
	public abstract String processJson(String json);
	public abstract Type getListType();
	public abstract UserConfig.UserConfigKey getLastUpdateTimestampKey();
	
}
