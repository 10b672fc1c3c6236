/*
 * Shows the place types of the user's region as a list, each row with an image and a count
 * subtitle, and opens a place list for a type when it is tapped. On creation it builds a status
 * header, loads type counts from PlaceManager, registers with the shared Sync and starts a places
 * sync. syncStarting shows a loading message, and both syncCompleted and syncFailed reload the
 * list through initPlaces. onResume starts another places sync when the app context flags one as
 * needed or the stored timer is older than the trigger, and onDestroy removes the listener added
 * in onCreate.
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
import android.widget.TextView;

import com.lanrodex.ariflife.ArifLifeApp;
import com.lanrodex.ariflife.R;
import com.lanrodex.ariflife.entity.TypeCountObject;
import com.lanrodex.ariflife.exception.ALPersistenceException;
import com.lanrodex.ariflife.listadapter.ArifListAdapter;
import com.lanrodex.ariflife.manager.CommunityManager;
import com.lanrodex.ariflife.manager.PlaceManager;
import com.lanrodex.ariflife.manager.RegionManager;
import com.lanrodex.ariflife.util.ResourceLocator;
import com.lanrodex.ariflife.util.Sync;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Serves as its own adapter callback: ArifListAdapter asks it for each TypeCountObject's image,
 * subtitle and click handling.
 */
public class PlaceTypesActivity extends ListActivity
	implements ArifListAdapter.ArifListInterface, Sync.OnSyncListener {

	ProgressBar progress;
	private PlaceManager pm;
	private ArifListAdapter adapter;
	/**
	 * Null when the user has no region; it is still passed on to PlaceListActivity in handleClick.
	 */
	Long userRegionId;
	private List<TypeCountObject> placeTypes;

	private View headerView;
	private ProgressBar activityIndicator;
	private TextView textView;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// The header is added before initPlaces sets the adapter, since older ListView versions
		// accept header views only before an adapter is set.
		initHeader();
		initPlaces();

		// Registering before the sync starts lets the syncStarting call for this sync reach the
		// activity and show the loading message.
		Sync.sharedSync().addOnSyncListener(this);
		Sync.SyncableResource.PLACES.sync();
    }

	@Override
	protected void onDestroy() {
		Sync.sharedSync().removeOnSyncListener(this);
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		Boolean syncNeeded = (Boolean)((ArifLifeApp)getApplicationContext())
				.get(ArifLifeApp.ContextField.PLACE_SYNC_NEEDED);

		Date syncTimer = (Date)((ArifLifeApp)getApplicationContext()).get(ArifLifeApp.ContextField.PLACE_SYNC_TIMER);
		// Stays zero when no timer is stored yet, so the first resume cannot trigger a sync by
		// age; the current time is stored instead.
		long timeSinceLastSync = 0;
		if (syncTimer != null) {
			// Milliseconds are converted to seconds, so a timer set 90,000 ms ago gives 90.
			timeSinceLastSync = (new Date().getTime() - syncTimer.getTime()) / 1000;
		} else {
			((ArifLifeApp)getApplicationContext()).put(ArifLifeApp.ContextField.PLACE_SYNC_TIMER, new Date());
		}

		// After the sync starts, the flag is reset to FALSE so later resumes sync only by age or a
		// new flag.
		if ((syncNeeded != null && syncNeeded) || timeSinceLastSync > ArifLifeActivity.syncTriggerInSecs) {
			Sync.SyncableResource.PLACES.sync();
			((ArifLifeApp)getApplicationContext()).put(ArifLifeApp.ContextField.PLACE_SYNC_NEEDED, Boolean.FALSE);
		}
	}
	
	private void initHeader()
	{
		headerView = getLayoutInflater().inflate(R.layout.table_header, null);

		activityIndicator = (ProgressBar)headerView.findViewById(R.id.activityIndicator);
		
		textView = (TextView)headerView.findViewById(R.id.messageTextView);

		getListView().addHeaderView(headerView);
			
	}

	private void initPlaces() {
		try {
			pm = new PlaceManager(this);
			userRegionId = RegionManager.userRegionId(this);
			// Without a region the list is empty, so the header below shows the no-places message.
			placeTypes =
					userRegionId != null
					? pm.getTypeCounts(userRegionId, CommunityManager.getUserCommunityIds(this))
					: new ArrayList<TypeCountObject>();
			// A new adapter is built on every reload, including the reloads that follow a finished
			// or failed sync.
			adapter = new ArifListAdapter(this, placeTypes, this);

			setListAdapter(adapter);

		} catch (ALPersistenceException pe) {
			Log.d("ERROR", pe.getMessage());
		}

		// placeTypes is still null when the first load failed.
		if (placeTypes == null || placeTypes.size() == 0){
			setTableHeaderVisibility(true, "No places found for your area", false);
		} else {
			// Only the size of the new-id list in the app context is used, for the header count.
			List<Long> newIds = (List<Long>)((ArifLifeApp)getApplicationContext())
					.get(ArifLifeApp.ContextField.PLACE_NEW_IDS);
			if (newIds != null && newIds.size() > 0) {
				setTableHeaderVisibility(true, newIds.size() + " new places.", false);
			} else {
				setTableHeaderVisibility(true, "No new places.", false);
			}
		}
    }
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		TypeCountObject placeType = (TypeCountObject)getListAdapter().getItem(position);
		handleClick(placeType);
	}
	
	/**
	 * Passes the region id and the type name that PlaceListActivity uses to filter its places.
	 */
	public void handleClick(TypeCountObject object) {
		Intent intent = new Intent(this, PlaceListActivity.class);
		intent.putExtra(PlaceListActivity.REGION_KEY, userRegionId);
		intent.putExtra(PlaceListActivity.TYPE_KEY, object.getName());
		startActivity(intent);
	}

	public int getImageResource(TypeCountObject object) {
		// Images are looked up by type name in ResourceLocator's map.
		return ResourceLocator.placeTypeImages.get(object.getName());
	}
	
	/**
	 * Worked cases: count 3 with 3 new gives "3 new places"; 5 with 2 new gives "5 total, and 2
	 * new places"; 1 with 0 new gives "1 place"; 0 gives the check-again message.
	 */
	public String getSubtitleText(TypeCountObject object) {
		boolean hasPlaces = object.getCount() > 0;
		boolean hasNewPlaces = object.getNewCount() > 0;
		String placeLabel = object.getCount() > 1 ? "places" : "place";

		if (hasNewPlaces && object.getNewCount().equals(object.getCount()))
			return object.getCount() + " new " + placeLabel;
		else if (hasPlaces)
			if (hasNewPlaces)
				return object.getCount() + " total, and " + object.getNewCount() + " new places";
			else
				return object.getCount() + " " + placeLabel;
		else
			return "No places for now, check again later";
	}

	@Override
	public void syncStarting(Sync.SyncableResource resource) {
		if (resource == Sync.SyncableResource.PLACES) {
			setTableHeaderVisibility(true, "Loading places, please wait ...", true);
		}
	}

	@Override
	public void syncCompleted(Sync.SyncableResource resource, List<?> result) {
		if (resource == Sync.SyncableResource.PLACES) {
			// Reloading from local storage also replaces the loading message in the header with a
			// result message.
			initPlaces();
		}
	}

	@Override
	public void syncFailed(Sync.SyncableResource resource, String reason) {
		if (resource == Sync.SyncableResource.PLACES) {
			// A failed sync reloads too, so the header does not stay on the loading message.
			initPlaces();
		}
	}

	/**
	 * A null msg keeps the current text; only the spinner and header visibility change.
	 */
	private void setTableHeaderVisibility(boolean visible, String msg, boolean showActivityIndicator) {
		if (msg != null) textView.setText(msg);
		activityIndicator.setVisibility(showActivityIndicator ? View.VISIBLE : View.GONE);
		headerView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}}
