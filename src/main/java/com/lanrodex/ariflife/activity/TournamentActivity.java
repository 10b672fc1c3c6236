/*
 * Shows the divisions of the user's region tournament as a list, each with today's game count, and
 * opens ScoresActivity for a tapped division. initGames reads the region and divisions from local
 * storage and installs a fresh adapter. It runs at creation and again whenever the shared Sync
 * reports that a SCORES sync has started or completed; this activity listens from onCreate until
 * onDestroy. onResume asks for another SCORES sync when the application context sets a flag or the
 * stored sync time is past a threshold.
 */
package com.lanrodex.ariflife.activity;

import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.lanrodex.ariflife.ArifLifeApp;
import com.lanrodex.ariflife.R;
import com.lanrodex.ariflife.entity.Region;
import com.lanrodex.ariflife.entity.TypeCountObject;
import com.lanrodex.ariflife.exception.ALPersistenceException;
import com.lanrodex.ariflife.listadapter.ArifListAdapter;
import com.lanrodex.ariflife.manager.GameScoreManager;
import com.lanrodex.ariflife.manager.RegionManager;
import com.lanrodex.ariflife.util.Sync;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TournamentActivity extends ListActivity implements ArifListAdapter.ArifListInterface, Sync.OnSyncListener {

	private GameScoreManager gsm;
	private ArifListAdapter adapter;
	private List<TypeCountObject> divisions;
	Region region;
	ProgressBar progress;

	/** Called when the activity is first created. */ 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		initGames();

		// Sync after generating list 
		Sync.sharedSync().addOnSyncListener(this);
		Sync.SyncableResource.SCORES.sync();
	}

	@Override
	protected void onDestroy() {
		// Unregisters from the shared Sync so its callbacks stop reaching this activity once it is
		// destroyed.
		Sync.sharedSync().removeOnSyncListener(this);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();

		Boolean syncNeeded = (Boolean) ((ArifLifeApp)getApplicationContext()).get(ArifLifeApp.ContextField.GAME_SYNC_NEEDED);
		Date syncTimer = (Date) ((ArifLifeApp)getApplicationContext()).get(ArifLifeApp.ContextField.GAME_SYNC_TIMER);
		long timeSinceLastSync = 0;
		if (syncTimer != null) {
			// Elapsed time is in whole seconds, truncated by integer division: a timer stored 90
			// 500 ms ago gives 90. When no timer exists yet, the current time is stored and the
			// elapsed time stays 0, so on this resume only the flag can trigger a sync.
			timeSinceLastSync = (new Date().getTime() - syncTimer.getTime()) / 1000; 
		} else {
			((ArifLifeApp)getApplicationContext()).put(ArifLifeApp.ContextField.GAME_SYNC_TIMER, new Date());
		}

		// Sync if the last one wasn't within our expiration
		if ((syncNeeded != null && syncNeeded) || timeSinceLastSync > ArifLifeActivity.syncTriggerInSecs) {
			// The flag is cleared after the sync is requested, so the next resume syncs only if
			// the elapsed time is over the threshold or the flag is set again.
			Sync.SyncableResource.SCORES.sync();
			((ArifLifeApp)getApplicationContext()).put(ArifLifeApp.ContextField.GAME_SYNC_NEEDED, false);
		}		
	}

	private void initProgressLayout() {
		progress = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge); 
		getListView().addHeaderView(progress);
	}

	private void initGames() {
		try {
			gsm = new GameScoreManager(this);
			region = RegionManager.getUserRegion(this);
			// With no region the manager is not queried and an empty list is used, so the screen
			// shows no rows.
			divisions = (region != null) ? gsm.getDivisionsWithTodaysCountsForTournament(region.getId()) : new ArrayList<TypeCountObject>();
			if (divisions == null || divisions.size() == 0) {
				Toast.makeText(getApplicationContext(), 
						"There are no trounaments scheduled for your region.\n" +
						"\n" +
						"Select a region with tournament to see game schedule and scores.", Toast.LENGTH_LONG).show();
			}

			// Each call installs a new adapter instead of updating the old one; this is how counts
			// reloaded after a sync reach the screen.
			adapter = new ArifListAdapter(this, divisions, this);
			setListAdapter(adapter);
			setTitle(region != null ? region.getTournamentName() : "ArifLife Trounament Tracker"); 

		} catch (ALPersistenceException e) {
			// On a persistence failure the message is logged and the adapter and title set earlier
			// stay in place.
			Log.d("ERROR", e.getMessage());
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		TypeCountObject division = (TypeCountObject)getListAdapter().getItem(position);
		handleClick(division);
	}

	@Override
	public void handleClick(TypeCountObject object) {
		Intent intent = new Intent(this, ScoresActivity.class);
		intent.putExtra(ScoresActivity.REGION_KEY, region.getId());
		intent.putExtra(ScoresActivity.DIVISION_KEY, object.getName());
		intent.putExtra(ScoresActivity.TITLE_KEY, region.getTournamentName());
		startActivity(intent);
	}

	@Override
	public int getImageResource(TypeCountObject object) {
		return R.drawable.event_all;
	}

	@Override
	public String getSubtitleText(TypeCountObject object) {
		// For example, a count of 3 gives "3 games today" and a count of 0 gives "No games today".
		return object.getCount().intValue() > 0 ? object.getCount() + " games today" : "No games today";
	}

	// OnSyncListener

	@Override
	public void syncStarting(Sync.SyncableResource resource) {
		// The list is rebuilt from local data both when a scores sync starts and when it
		// completes; events for other resources are ignored.
		if (resource == Sync.SyncableResource.SCORES) {
			initGames();
		}
	}

	@Override
	public void syncCompleted(Sync.SyncableResource resource, List<?> result) {
		if (resource == Sync.SyncableResource.SCORES) {
			initGames();
		}
	}

	@Override
	public void syncFailed(Sync.SyncableResource resource, String reason) {
		if (resource == Sync.SyncableResource.SCORES) {
			Log.e("TournamentActivity", "syncStarting failed: " + reason);
		}
	}	

}
