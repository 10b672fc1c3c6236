/*
 * Lists events for the user's region and communities from the local store, under a header row used
 * for status messages. It registers with the shared Sync in onCreate and unregisters in onDestroy;
 * onResume starts an events sync when the application context asks for one or the saved timer is
 * older than ArifLifeActivity.syncTriggerInSecs. Sync start shows a loading header, and completion
 * or failure rebuilds the list through initEvents. As ArifDetailInterface it supplies each row's
 * title, place, time range, distance and new marker, casting each Media to Event, and opens
 * EventDetailActivity on a click.
 */
package com.lanrodex.ariflife.activity;

import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanrodex.ariflife.ArifLifeApp;
import com.lanrodex.ariflife.ArifLifeApp.ContextField;
import com.lanrodex.ariflife.R;
import com.lanrodex.ariflife.entity.Event;
import com.lanrodex.ariflife.entity.Region;
import com.lanrodex.ariflife.exception.ALPersistenceException;
import com.lanrodex.ariflife.listadapter.ArifDetailAdapter;
import com.lanrodex.ariflife.listadapter.ArifDetailAdapter.ArifDetailInterface;
import com.lanrodex.ariflife.manager.CommunityManager;
import com.lanrodex.ariflife.manager.EventManager;
import com.lanrodex.ariflife.manager.RegionManager;
import com.lanrodex.ariflife.util.DataUtil;
import com.lanrodex.ariflife.util.MyLocation;
import com.lanrodex.ariflife.util.Sync;
import com.lanrodex.ariflife.util.Sync.OnSyncListener;
import com.lanrodex.ariflife.util.Sync.SyncableResource;
import com.lanrodex.common.data.Media;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EventListActivity extends ListActivity implements ArifDetailInterface<Media>, OnSyncListener {
	
	/**
	 * Recreated on every initEvents call, including after each sync.
	 */
	private EventManager em;
	
	private View headerView;
	private ProgressBar activityIndicator;
	private TextView textView;

	/**
	 * A new adapter over a new list is built on each initEvents rather than updating this one.
	 */
	private ArifDetailAdapter<Media> adapter;
	
	private List<Media> events;
	
	public void onCreate(Bundle savedInstanceState) {
		// instantiate the super class
		super.onCreate(savedInstanceState);
		
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// Paired with the removal in onDestroy, so the listener is registered only for this
		// activity's lifetime.
		Sync.sharedSync().addOnSyncListener(this);

		this.initHeader();
		this.initEvents();
	}
	
	protected void onDestroy() {
		Sync.sharedSync().removeOnSyncListener(this);
		super.onDestroy();
	}
	
	protected void onResume(){
		super.onResume();

		// check whether a sync was requested
		Boolean needSyncFlag = (Boolean) ((ArifLifeApp) getApplicationContext()).get(ContextField.EVENT_SYNC_NEEDED);
		
		Date syncTimer = (Date) ((ArifLifeApp) getApplicationContext()).get(ContextField.EVENT_SYNC_TIMER);
		
		// Stays 0 on the first resume, when the timer is only stored, so that resume syncs only if
		// the flag is set; a timer saved 90 seconds ago gives 90.
		long iSecondsSince = 0;
		if (syncTimer != null) {
			//there is a time saved in there
			iSecondsSince = (new Date().getTime() - syncTimer.getTime()) / 1000;
		} else {
			//there is no time, so lets add it
			((ArifLifeApp) getApplicationContext()).put(ContextField.EVENT_SYNC_TIMER, new Date());
		}

		// sync events if requested or if the saved time is more than 60 seconds old
		if((needSyncFlag != null && needSyncFlag) || iSecondsSince > ArifLifeActivity.syncTriggerInSecs) {
			// The header is hidden here but keeps its text; syncStarting shows it again with the
			// loading message.
			this.setTableHeaderVisibility(false, null, true);
			SyncableResource.EVENTS.sync();
			((ArifLifeApp) getApplicationContext()).put(ContextField.EVENT_SYNC_NEEDED, false);
		}
	}
	
	private void initEvents() {
		// load events from cache
		try {
			em = new EventManager(this);
			Region region = RegionManager.getUserRegion(this);
			if(region != null) {
				this.setTitle("Events for " + region.getName());
				// Events for the region id and the user's community ids, ordered by start date as
				// the manager returns them, then grouped by DataUtil.mergeMediaTypesForDate.
				events = DataUtil.mergeMediaTypesForDate(em.getEventsByStartDate(region.getId(), CommunityManager.getUserCommunityIds(this)));
			} else {
				// Without a region the list is empty and the header below reports no events.
				this.setTitle("");
				events = new ArrayList<Media>();
			}
			
			adapter = new ArifDetailAdapter<Media>(this, events, this);
			setListAdapter(this.adapter);
		} catch (ALPersistenceException e) {
			Log.d("ERROR", e.getMessage());
		}
		
		// table header message; events is still null when the first load failed
		if(events == null || events.size() == 0) {
			this.setTableHeaderVisibility(true, "No events found for your area", false);
		} else {
  		// The count comes from the id list in the application context, e.g. three ids give "3 new
  		// events.".
  		List<Long> newIdsList = (List<Long>) ((ArifLifeApp) getApplicationContext()).get(ContextField.EVENT_NEW_IDS);
  		if(newIdsList != null && newIdsList.size() > 0) {
  			this.setTableHeaderVisibility(true, newIdsList.size() + " new events.", false);
  		} else {
  			this.setTableHeaderVisibility(true, "No new events.", false);
  		}
		}
	}

	private void initHeader() {
		headerView = getLayoutInflater().inflate(R.layout.table_header, null);
		activityIndicator = (ProgressBar) headerView.findViewById(R.id.activityIndicator);
		textView = (TextView) headerView.findViewById(R.id.messageTextView);
		
		// Added before setListAdapter, as older ListView versions require a header before an
		// adapter; this is why initHeader runs before initEvents.
		getListView().addHeaderView(headerView);
	}	

	@Override
	public void handleClick(Media object) {
		Intent intent = new Intent(this, EventDetailActivity.class);
		// Read back in EventDetailActivity with getLong under the same key.
		intent.putExtra(EventDetailActivity.EVENT_ID, ((Event) object).getId());
		this.startActivity(intent);
		Log.v("handleClick",object.getName() + "  " + object.getClass());
	}

	@Override
	public boolean isNew(Media object) {
		List<Long> newIdsList = (List<Long>) ((ArifLifeApp) getApplicationContext()).get(ContextField.EVENT_NEW_IDS);
		// A row is new when its event id is in the EVENT_NEW_IDS list; a missing list means none
		// are new.
		return (newIdsList == null) ? false : newIdsList.contains(((Event) object).getId());
	}

	@Override
	public String getTitle(Media object) {
		return object.getName();
	}

	@Override
	public String getAddress(Media object) {
		return ((Event) object).getCity() + ", " + ((Event) object).getState();
	}

	@Override
	public String getTodayOpenHours(Media object) {
		// Only clock times are shown, e.g. "7:00 PM - 9:30 PM"; the dates are dropped.
		SimpleDateFormat formatter = new SimpleDateFormat("h:mm a");
		return formatter.format(((Event) object).getStartTime()) + 
				" - " + formatter.format(((Event) object).getEndTime());
	}

	@Override
	public String getDistanceFromHere(Media object) {
		String result = "";
		
		Location currentLocation = (Location) ((ArifLifeApp) getApplicationContext()).get(ContextField.CURRENT_LOCATION);
		
		if(currentLocation == null) {
			result = "Waiting..";
		} else {
			DecimalFormat df = new DecimalFormat("#,##0.0");
			// Same "Waiting.." and one-decimal format as EventDetailActivity.getDistanceFromHere.
			result = df.format(MyLocation.distanceBetweenPoints(currentLocation, ((Event) object).getLatitude(), ((Event) object).getLongitude())) + " miles";
		}
		
		return result;
	}

	@Override
	public void syncStarting(SyncableResource resource) {
		// Sync callbacks for other resources are ignored.
		if(resource == SyncableResource.EVENTS) {
			this.setTableHeaderVisibility(true, "Loading events, please wait ...", true);
		}
	}

	@Override
	public void syncCompleted(SyncableResource resource, List<?> resultData) {
		if(resource == SyncableResource.EVENTS) {
			this.initEvents();
		}
	}

	@Override
	public void syncFailed(SyncableResource resource, String exceptionMessage) {
		// A failed sync still rebuilds from the local store, so the header leaves the loading
		// message and shows the event counts again.
		if(resource == SyncableResource.EVENTS) {
			this.initEvents();
		}
	}

	private void setTableHeaderVisibility(boolean visible, String message, boolean showLoader) {
		// A null message keeps the previous text, so only the loader and visibility change.
		if(message != null)
			textView.setText(message);
		
		activityIndicator.setVisibility(showLoader ? View.VISIBLE : View.GONE);
		headerView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
}
