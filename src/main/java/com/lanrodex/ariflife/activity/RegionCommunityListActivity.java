/*
 * Lets the user pick a region or communities from a list and saves the choice as user
 * configuration. Intent extras set the mode, the preselected ids and how many items may be chosen,
 * and the list adapter reports selections back through handleClick. A non-empty selection is sent
 * to the sync service, stored timestamps are cleared, the app context flags news, event, place and
 * game syncs as needed, and a server-settings sync starts. The activity finishes once the
 * selection reaches the maximum.
 */
package com.lanrodex.ariflife.activity;

import android.app.ListActivity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;

import com.lanrodex.ariflife.ArifLifeApp;
import com.lanrodex.ariflife.entity.ALObject;
import com.lanrodex.ariflife.entity.UserConfig;
import com.lanrodex.ariflife.exception.ALPersistenceException;
import com.lanrodex.ariflife.listadapter.BasicListAdapter;
import com.lanrodex.ariflife.manager.CommunityManager;
import com.lanrodex.ariflife.manager.RegionManager;
import com.lanrodex.ariflife.manager.UserConfigManager;
import com.lanrodex.ariflife.util.Sync;
import com.lanrodex.common.data.Server;

import java.util.List;

public class RegionCommunityListActivity extends ListActivity
	implements BasicListAdapter.BasicListInterface {

	/**
	 * True in this extra switches the screen to region mode; otherwise communities are listed.
	 */
	public static final String SETTINGS_REGION_OK = "focus";
	public static final String SETTINGS_MAX_SELECTION = "max_selection";
	public static final String SETTINGS_SELECTED_IDS = "selected_ids";

	boolean isSelectingRegion;
	long[] selectedIds;
	int maxSelection = 1;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		Bundle bundle = getIntent().getExtras();
		// With no extras the screen lists communities, preselects nothing and allows one pick.
		selectedIds = bundle != null ? bundle.getLongArray(SETTINGS_SELECTED_IDS) : null;
		isSelectingRegion = bundle != null && bundle.getBoolean(SETTINGS_REGION_OK, false);
		maxSelection = bundle != null ? bundle.getInt(SETTINGS_MAX_SELECTION, 1) : 1;

		try {
			// The enum constant loads the full list; on a persistence error no adapter is set and
			// the list stays empty.
			setListAdapter(new BasicListAdapter(
					this,
					isSelectingRegion ? RegionCommunityEnum.REGION.getList(this) : RegionCommunityEnum.COMMUNITY.getList(this),
					selectedIds,
					maxSelection,
					this));
		} catch (ALPersistenceException pe) {
			Log.d("ERROR", pe.getMessage());
		}

		setTitle(isSelectingRegion ? "Select a region:" : "Select up to two communities:");
	}

	/**
	 * Called by BasicListAdapter with the current selection; null is ignored.
	 */
	public void handleClick(List<ALObject> selected) {
		if (selected != null) {
			try {
				UserConfigManager ucm = new UserConfigManager(this);
				// An empty selection yields "" here, which is still saved but skips the server
				// request and syncs below.
				String ids = getIds(selected);

				ucm.saveUserConfigForKey(
						isSelectingRegion ? UserConfig.UserConfigKey.SELECTED_REGION : UserConfig.UserConfigKey.SELECTED_COMMS,
						ids);

				if (ids != null && ids.trim().length() != 0) {

					String tmid = (String)((ArifLifeApp)getApplicationContext()).get(ArifLifeApp.ContextField.TMID);

					// The service gets the comma-joined ids and the tmid value read from the app
					// context.
					String url = "http://www.sync-service.example/json/" +
							(isSelectingRegion ? "syncRegions" : "syncComms") +
							".php?tmid=" + tmid +
							(isSelectingRegion ? "&regions=" : "&comms=") +
							ids;

					Server.makeAsyncHTTPRequest(url);

					// Clear stored timestamps
					new UserConfigManager(this).clearTimestamps();

					// Trigger some syncs
					((ArifLifeApp)getApplicationContext()).put(ArifLifeApp.ContextField.NEWS_SYNC_NEEDED, true);
					((ArifLifeApp)getApplicationContext()).put(ArifLifeApp.ContextField.EVENT_SYNC_NEEDED, true);
					((ArifLifeApp)getApplicationContext()).put(ArifLifeApp.ContextField.PLACE_SYNC_NEEDED, true);
					((ArifLifeApp)getApplicationContext()).put(ArifLifeApp.ContextField.GAME_SYNC_NEEDED, true);

					// The NEEDED flags set above are read on resume by the list screens;
					// PlaceTypesActivity, for one, starts a places sync when its flag is true and
					// then resets it.
					Sync.SyncableResource.SERVER_SETTINGS.sync(this);
				}

			} catch (ALPersistenceException pe) {
				Log.d("ERROR", pe.getMessage());
			}

			// In region mode the maximum is 1, so the first pick closes the screen; with a maximum
			// of 2 one pick keeps it open.
			if (selected.size() >= maxSelection) finish();
		}
	}

	/**
	 * Joins ids with commas, no trailing comma: ids 4 and 9 give "4,9", an empty list gives "" and
	 * null gives null.
	 */
	private String getIds(List<ALObject> objects) {
		String result = null;
		if (objects != null) {
			int size = objects.size();
			result = "";
			for (int i = 0; i < size; i++) {
				result = result +
						objects.get(i).getId() +
						(i < size - 1 ? "," : "");
			}
		}

		return result;
	}

	/**
	 * Each constant loads every region or community through its manager; the unchecked cast lets
	 * the caller choose the element type.
	 */
	private enum RegionCommunityEnum {
		REGION {
			public <P extends ALObject> List<P> getList(Context context)
					throws ALPersistenceException {
				RegionManager rm = new RegionManager(context);
				return (List<P>) rm.getAllRegions();
			}
		},

		COMMUNITY {
			public <P extends ALObject> List<P> getList(Context context)
					throws ALPersistenceException {
				CommunityManager cm = new CommunityManager(context);
				return (List<P>) cm.getAllCommunities();
			}
		};

		public abstract <P extends ALObject> List<P> getList(Context context)
				throws ALPersistenceException;
	}
}
