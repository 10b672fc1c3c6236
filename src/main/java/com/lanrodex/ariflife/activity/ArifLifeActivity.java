/*
 * Main tabbed screen of the app. On creation it registers the device for push messages, starts a
 * location lookup, builds the tabs, shows a loading overlay, saves a default community choice and
 * starts syncs of regions and server settings. Sync results come back through the OnSyncListener
 * callbacks. Those callbacks prompt for a region or community, hide the overlay, start the ad
 * banner and, for server settings, decide whether a flash image or message is shown. Push intents
 * reach handleMessage from both onCreate and onNewIntent. The tournament tab appears only when the
 * user's region has an active tournament, and onResume rebuilds the tabs when that changes.
 */
package com.lanrodex.ariflife.activity;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.TabHost;
import android.widget.Toast;

import com.lanrodex.ariflife.ArifLifeApp;
import com.lanrodex.ariflife.ArifLifeApp.ContextField;
import com.lanrodex.ariflife.R;
import com.lanrodex.ariflife.entity.Region;
import com.lanrodex.ariflife.entity.UserConfig;
import com.lanrodex.ariflife.exception.ALPersistenceException;
import com.lanrodex.ariflife.manager.BaseManager;
import com.lanrodex.ariflife.manager.CommunityManager;
import com.lanrodex.ariflife.manager.RegionManager;
import com.lanrodex.ariflife.manager.UserConfigManager;
import com.lanrodex.ariflife.util.MyLocation;
import com.lanrodex.ariflife.util.MyLocation.LocationResult;
import com.lanrodex.ariflife.util.Sync;
import com.lanrodex.ariflife.util.Sync.OnSyncListener;
import com.lanrodex.ariflife.util.Sync.SyncableResource;
import com.lanrodex.common.arifads.AdViewController;
import com.lanrodex.common.arifads.FlashAd;
import com.lanrodex.common.controller.ActivityScreenViewController;
import com.lanrodex.common.data.Server;
import com.lanrodex.common.database.DatabaseImageInterface;
import com.lanrodex.common.util.ImageLoader;
import com.lanrodex.common.util.ImageLoader.ArifCore;
import com.google.android.gcm.GCMRegistrar;

import java.net.URLEncoder;
import java.util.Date;
import java.util.List;

public class ArifLifeActivity extends TabActivity implements OnSyncListener, ArifCore 
{
	public static final String CLIENT_VERSION = "3.0";
	private static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
	
	public static final long syncTriggerInSecs = 60;
	/**
	 * Saved as the selected community in onCreate. sync() offers the community selector only when
	 * this is 0.
	 */
	public static int DEFAULT_COMMUNITY = 1;
	/**
	 * Set in onResume and cleared in onPause, so instance is null whenever no ArifLifeActivity is
	 * resumed.
	 */
	public static boolean isVisible = false;
	
	public static ArifLifeActivity instance = null;
	
	/**
	 * Region that the current tabs were built for. createTabs sets it, and
	 * checkRegionsToRecreateTabs compares the stored region against it.
	 */
	Region userRegion = null;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.main);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        // Runs first so the device id is in the app context before anything later, such as
        // logImpressionForAd, reads it.
        registerDevice();
        
        // Must precede showProgress below, because it binds the shared screen controller to this
        // layout's overlay view.
        initFramework();
       
        try
		{
	        // A failed location lookup is swallowed so the rest of the screen is still built.
	        startLocationService();
		}
		catch (Exception e)
		{
		}
        
        createTabs();
        
        ActivityScreenViewController.sharedActivityScreenViewController()
        .showProgress("Loading, please wait.");
        
        // Registered before the syncs start so their callbacks reach this activity. onDestroy
        // removes it again.
        Sync.sharedSync().addOnSyncListener(this);
        
        FlashAd.configure(this);
        
        try
        {
        	UserConfigManager ucm = new UserConfigManager(this);
        	String ids = ""+DEFAULT_COMMUNITY;
        	
        	// Overwrites the selected communities with DEFAULT_COMMUNITY on every launch, for
        	// example "1". A persistence failure leaves the stored value as it was.
        	ucm.saveUserConfigForKey(UserConfig.UserConfigKey.SELECTED_COMMS, ids);
        }
        catch (ALPersistenceException e)
        {
        }
        
        sync();
        
        // The REGIONS result drives the selectors and hides the overlay in syncCompleted or
        // syncFailed. The SERVER_SETTINGS result triggers the flash ad check.
        SyncableResource.REGIONS.sync(this);
        SyncableResource.SERVER_SETTINGS.sync(this);
        
        // Safe to repeat: startAdController builds the banner only once, and the sync callbacks
        // call it again.
        startAdController();
        
        // The launch intent may carry push extras. Later pushes to a running instance arrive
        // through onNewIntent.
        handleMessage(getIntent());
    }
    
    @Override
    protected void onResume ()
    {
    	super.onResume();
    	ArifLifeActivity.isVisible = true;
    	ArifLifeActivity.instance = this;
    	
    	// Each return to the foreground compares the region used for the tabs with the stored one.
    	checkRegionsToRecreateTabs();
    }
    
    @Override
	protected void onPause() 
    {
		super.onPause();
		
		ArifLifeActivity.isVisible = false;
		ArifLifeActivity.instance = null;
	}

    @Override
	protected void onDestroy() 
    {
		Sync.sharedSync().removeOnSyncListener(this);
		super.onDestroy();
	}

    @Override
    protected void onNewIntent(Intent intent)  
    {
    	super.onNewIntent(intent);
    	// Keeps getIntent() returning the latest intent rather than the one that first created the
    	// activity.
    	setIntent(intent);

    	handleMessage(intent);
    }
    
	/**
	 * Reads string extras "type" and "id". Type 1 opens place details and type 2 opens event
	 * details, and both require an id of 0 or more. Example: type "2" with id "15" starts
	 * EventDetailActivity with EVENT_ID 15. A missing id stays -1, so no detail screen opens. The
	 * subject and message flash is shown on its own whenever both are present, whatever the type.
	 */
	public void handleMessage(Intent intent)
	{
		Bundle extras = intent.getExtras();
		String msg="No push to handle";
		long type = 0, id=-1;
		
		if (extras == null)
		{
			Log.w("EAT", msg);
			return;
		}
		else
		{
			msg = extras.getString("msg");
			String subject = extras.getString("subject");
			String _type = extras.getString("type");
			String _id = extras.getString("id");
			
			Log.w("EAT", "Push result: type=("+_type + ", id=("+_id+")");
			
			if (_type != null) type = Long.parseLong(_type);
			if (_id != null) id = Long.parseLong(_id);
			
			if (type == 1 && id >= 0)
			{
				Intent newActivityIntent = new Intent(this, PlaceDetailActivity.class);
				newActivityIntent.putExtra(PlaceDetailActivity.PLACE_ID, id);
				startActivity(newActivityIntent);
			}
			else if (type == 2 && id >= 0)
			{
				Intent newActivityIntent = new Intent(this, EventDetailActivity.class);
				newActivityIntent.putExtra(EventDetailActivity.EVENT_ID, id);
				startActivity(newActivityIntent);
			}
			
			if (msg != null && subject != null)
			{
				FlashAd.show(null, null, subject+":"+msg, 5L);
			}
		}
	}
	
	private void checkRegionsToRecreateTabs()
	{
		try
		{
			Region region = RegionManager.getUserRegion(this);
		
			// Tabs differ only by the tournament tab, so a rebuild happens only when the region
			// changed and either the old or new region has an active tournament.
			boolean recreateTabs = true;
			
			boolean hasTournamentCurrent = false;
			if (userRegion != null) hasTournamentCurrent = userRegion.hasActiveTournament();
			
			boolean hasTournamentNew = false;
			if (region != null) hasTournamentNew = region.hasActiveTournament();
			
			if (userRegion == null || region == null)
			{
				// With one side null this is true unless both are null. With two nulls nothing is
				// rebuilt.
				recreateTabs = userRegion != region;
			}
			else recreateTabs = (region.getId().intValue() != userRegion.getId().intValue());
		
			if (recreateTabs && (hasTournamentNew || hasTournamentCurrent)) recreateTabs();
		}
		catch (ALPersistenceException e)
		{
			Log.d("ERROR", e.getMessage());
		}
	}
	
	private void initFramework() 
	{
		// The activity is passed in, and it implements ArifCore through getDatabaseImageInterface
		// and getActivity at the end of this class.
		ImageLoader.initilizeImageLoader(this);
    	
    	ActivityScreenViewController.sharedActivityScreenViewController()
    			.configure(findViewById(R.id.activityScreenView));
	}

	/**
	 * Tab order is Places, Events, then the optional tournament tab labelled with the tournament
	 * name, then News and Settings.
	 */
	private void createTabs() 
	{
		// Resusable TabSpec for each tab
        TabHost.TabSpec spec;  
        // Resusable Intent for each tab
        Intent intent;

		// Get the resources, we will need them to create the tabs
        Resources res = getResources();  
        // The tab host that will hold our different tabs
        TabHost tabHost = getTabHost();

        // Initialize a TabSpec for each tab and add it to the TabHost
        intent = new Intent().setClass(this, PlaceTypesActivity.class);
        spec = tabHost.newTabSpec("places")
                      .setIndicator("Places", res.getDrawable(R.xml.tab_places))
                      .setContent(intent);
        tabHost.addTab(spec);
        
        // Initialize a TabSpec for each tab and add it to the TabHost
        intent = new Intent().setClass(this, EventListActivity.class);
        spec = tabHost.newTabSpec("events")
                      .setIndicator("Events", res.getDrawable(R.xml.tab_events))
                      .setContent(intent);
        tabHost.addTab(spec);
        
        try
		{
			// Refreshes userRegion for later comparisons. If this read throws, the tournament tab
			// is left out and userRegion keeps its previous value.
			userRegion = RegionManager.getUserRegion(this);
	        if (userRegion != null && userRegion.hasActiveTournament())
	        {
		        // Initialize a TabSpec for each tab and add it to the TabHost
		        intent = new Intent().setClass(this, TournamentActivity.class);
		        spec = tabHost
		        		.newTabSpec("games")
		        		.setIndicator(userRegion.getTournamentName(), res.getDrawable(R.xml.tab_scores))
		        		.setContent(intent);
		        tabHost.addTab(spec);
	        }
		}
		catch (ALPersistenceException e)
		{
			Log.e("ARIFLIFE", "failed to check/add tournmanet activity: " + e.getMessage());
		}
        
        // Initialize a TabSpec for each tab and add it to the TabHost
        intent = new Intent().setClass(this, NewsActivity.class);
        spec = tabHost.newTabSpec("news")
                      .setIndicator("News", res.getDrawable(R.xml.tab_places))
                      .setContent(intent);
        tabHost.addTab(spec);

        // Initialize a TabSpec for each tab and add it to the TabHost
        intent = new Intent().setClass(this, SettingsActivity.class);
        spec = tabHost.newTabSpec("settings")
                      .setIndicator("Settings", res.getDrawable(R.xml.tab_settings))
                      .setContent(intent);
        tabHost.addTab(spec);
        
        tabHost.setBackgroundColor(Color.WHITE);
        tabHost.getTabWidget().setBackgroundColor(Color.BLACK);
	}

	private void recreateTabs() 
	{
        // Moves the selection to the first tab, then clears and rebuilds every tab through
        // createTabs, which also refreshes userRegion.
        getTabHost().setCurrentTab(0);
        getTabHost().clearAllTabs();
        
        createTabs();
    }	
	
	private void startLocationService() 
	{
		LocationResult locationResult = new LocationResult()
		{
            public void gotLocation(final Location location)
            {
                // A null fix is ignored, so the last stored CURRENT_LOCATION stays in the app
                // context.
                if (location == null) return;

                ArifLifeApp cApp = (ArifLifeApp)ArifLifeActivity.this.getApplicationContext();
                cApp.put(ContextField.CURRENT_LOCATION, location);
            }};
           MyLocation myLocation = new MyLocation();
           
           try
           {
        	   myLocation.getLocation(this, locationResult);
           }
           catch (Exception e) {Log.e("LOCATION", e.getMessage());}
	}

	private void sync() 
	{	
		try
		{
			boolean hasCommunities = CommunityManager.userHasCommunities(this);
			boolean canShowCommunities = CommunityManager.communitiesAvailable(this);
			boolean userHasRegion = RegionManager.userHasRegion(this);
			boolean regionsExist = RegionManager.regionsAvailable(this);
			
			// The overlay stays up only while there is neither a chosen region nor any cached
			// region. In that case the REGIONS callbacks hide it.
			if (userHasRegion || regionsExist)
			{
				ActivityScreenViewController.sharedActivityScreenViewController()
					.hideAll();
			}
			
			if (!userHasRegion && regionsExist) 
			{
				showRegionsSelector();
			}
			
			// With a nonzero DEFAULT_COMMUNITY the community choice already saved in onCreate is
			// used, so no selector is shown here.
			if (DEFAULT_COMMUNITY == 0)
			{
				if (!hasCommunities && canShowCommunities) showCommunitySelector();
			}
		}
		catch (ALPersistenceException e)
		{
			Log.d("ERROR", e.getMessage());
		}
        finally
        {
        	// Runs even when the persistence checks throw, so the regions sync is always
        	// requested.
        	SyncableResource.REGIONS.sync();
        }
	}
	
	private void showRegionsSelector()
	{
		Intent intent = new Intent(this, RegionCommunityListActivity.class);
		// The region selector allows regions and at most one selection. The community selector
		// below disallows regions and allows two.
		intent.putExtra(RegionCommunityListActivity.SETTINGS_REGION_OK, true);
    	intent.putExtra(RegionCommunityListActivity.SETTINGS_MAX_SELECTION, 1);
    	startActivity(intent);
    			
    	Toast.makeText(getApplicationContext(), "Please select a region...", Toast.LENGTH_LONG).show();
	}
	
	private void showCommunitySelector()
	{
		Intent intent = new Intent(this, RegionCommunityListActivity.class);
		intent.putExtra(RegionCommunityListActivity.SETTINGS_REGION_OK, false);
    	intent.putExtra(RegionCommunityListActivity.SETTINGS_MAX_SELECTION, 2);
    	startActivity(intent);
    			
    	Toast.makeText(getApplicationContext(), "Please select a community...", Toast.LENGTH_LONG).show();
	}

	/* (non-Javadoc)
	 * @see com.lanrodex.ariflife.util.Sync.OnSyncListener#syncStarting(com.lanrodex.ariflife.util.Sync.SyncableResource)
	 */
	public void syncStarting(SyncableResource resource) 
	{
	}

	/**
	 * Only REGIONS and SERVER_SETTINGS results are acted on. After regions sync, the community
	 * selector is offered here whatever DEFAULT_COMMUNITY is.
	 */
	public void syncCompleted(SyncableResource resource, List<?> resultList) 
	{
		if (resource == SyncableResource.REGIONS)
		{
			try
			{
				boolean userHasRegion = RegionManager.userHasRegion(this);
				boolean regionsExist = RegionManager.regionsAvailable(this);
				boolean hasCommunities = CommunityManager.userHasCommunities(this);
				boolean canShowCommunities = CommunityManager.communitiesAvailable(this);
				
				if (!userHasRegion && regionsExist) showRegionsSelector();

				if (!hasCommunities && canShowCommunities) showCommunitySelector();
				
				// The restart hint appears when either regions or communities are neither chosen
				// nor available to choose.
				if ((!userHasRegion && !regionsExist) || (!hasCommunities && !canShowCommunities))
				{
					Toast.makeText(getApplicationContext(), 
							"It seems things aren't working right. Please restart the application. Thanks.", Toast.LENGTH_LONG).show();
				}
			}
			catch (ALPersistenceException e)
			{
				Log.d("ERROR", e.getMessage());
			}
	        finally
	        {
	        	// In a finally block, so the overlay is hidden and ads start even if the checks
	        	// throw.
	        	ActivityScreenViewController.sharedActivityScreenViewController().hideAll();
		        startAdController();
	        }
		}
		else if (resource == SyncableResource.SERVER_SETTINGS)
		{
			checkAppVersionAndShowAdIfAavailable();
		}
	}
	public void syncFailed(SyncableResource resource, String errorMsg) 
	{
		if (resource == SyncableResource.REGIONS)
		{
			startAdController();
			// The loading overlay is hidden before the checks, so the restart message below stays.
			ActivityScreenViewController.sharedActivityScreenViewController().hideAll();
			
			try
			{
				boolean userHasRegion = RegionManager.userHasRegion(this);
				boolean regionsExist = RegionManager.regionsAvailable(this);
				
				// The restart dialog shows only when no region is chosen or none are cached.
				if (!userHasRegion || !regionsExist)
				{
					ActivityScreenViewController.sharedActivityScreenViewController()
						.showDialog("It seems things aren't working right. Please restart the application. Thanks.", 
								null, 5L);
				}
			}
			catch (ALPersistenceException e)
			{
				Log.d("ERROR", e.getMessage());
			}
	        finally
	        {
		        startAdController();
	        }
		}
		else if (resource == SyncableResource.SERVER_SETTINGS)
		{
			// A failed settings sync still runs the check against whatever values the app context
			// already holds.
			checkAppVersionAndShowAdIfAavailable();
		}
	}

	/**
	 * Reads server settings from the app context. The flag and durations are stored as strings and
	 * parsed, so a missing or non-numeric value throws and nothing is shown.
	 */
	private void checkAppVersionAndShowAdIfAavailable() 
	{
		try
		{
			ArifLifeApp context = (ArifLifeApp)this.getApplication();
			
			boolean isThisAppOfficial = (Integer.parseInt((String)context.get(ContextField.AUTHORIZED_FLAG)) == 1);
			String serverMsg = (String)context.get(ContextField.SERVER_MSG_TXT);
			int displayTimeInSecs = Integer.parseInt((String)context.get(ContextField.MSG_DURATION));
			String flashUrl = (String)context.get(ContextField.FLASH_IMAGE_URL);
			int flashDurationInSecs = Integer.parseInt((String)context.get(ContextField.FLASH_IMAGE_DURATION));
			Long flashTimestamp = (Long)context.get(ContextField.FLASH_AD_TIMESTEAMP);
			
			long ts = new Date().getTime();
			// The timestamp is stored only when an official app shows the flash image or the
			// message, so the window counts from the last one shown.
			
			if (!isThisAppOfficial)
			{
				// Unofficial builds always get the server message, with no three-minute limit and
				// no impression logged.
				FlashAd.show(this, null, serverMsg, displayTimeInSecs * 1000L);
			}
			/**
			 * don't show flash ads more than 1 time in 3 minutes
			 */
			else if (flashTimestamp != null && (ts - flashTimestamp <= 3*60*1000))
			{
				Log.w("EAT", "flash ad requested but it hasn't been long enough since last time an ad display was requested: " + 
						(ts - flashTimestamp)/60.0/1000);
			}
			else if (flashUrl.trim().length() > 0)
			{
				context.put(ContextField.FLASH_AD_TIMESTEAMP, ts);
				FlashAd.show(this, flashUrl, null, flashDurationInSecs * 1000L);
				logImpressionForAd();
			}
			else if (serverMsg.trim().length() > 0)
			{
				context.put(ContextField.FLASH_AD_TIMESTEAMP, ts);
				FlashAd.show(this, null, serverMsg, displayTimeInSecs * 1000L);
				logImpressionForAd();
			}
		}
		catch (Exception e)
		{
			Log.e("ERROR", "failed reading server settings: " + e.getMessage());
		}
	}

	private void startAdController()
	{
		// The banner is created once and later calls do nothing, so the repeated calls from
		// onCreate and the sync callbacks share one controller.
		if (adViewController == null)
		{
			adViewController = new AdViewController(findViewById(R.id.adContainerView), AdViewController.NO_DELAY);
		}
	}
	
	/**
	 * Null until startAdController first runs.
	 */
	AdViewController adViewController = null;
	
    /**
     * Builds a device id prefixed "tm-" from the telephony id, or "an-" from the Android id when
     * that is empty. It stores the id as TMID before any GCM call, so the id is available even if
     * GCM fails.
     */
    private void registerDevice() 
	{ 
		String tmid = null;
		
		try
		{
			TelephonyManager mTelephonyMgr;
			mTelephonyMgr = (TelephonyManager)getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
			String deviceId = mTelephonyMgr.getDeviceId();
			tmid = "tm-"+deviceId;
			
			// The Android id stands in only when the telephony id is missing.
			if (deviceId == null || deviceId.length() == 0)
			{
				tmid = "an-"+Settings.Secure.getString(getContentResolver(), 
						Settings.Secure.ANDROID_ID);
			}
			ArifLifeApp cApp = (ArifLifeApp)getApplicationContext();
			cApp.put(ContextField.TMID, tmid);
			
			// GCMRegistrar.checkDevice and checkManifest throw when the device or manifest does
			// not support GCM, which sends control to the catch below.
			GCMRegistrar.checkDevice(this);
			GCMRegistrar.checkManifest(this);
			
			String gcmRegId = GCMRegistrar.getRegistrationId(this);
			
			// An empty registration id means the device is not registered yet.
			if (gcmRegId.equals(""))
			{
				GCMRegistrar.register(this, GCM_SENDER_ID);
			}
			else
			{
				Log.v("GCM", "Already registered");
			}
		}
		catch (Exception e)
		{
			// If any step throws after the id is built, the device is registered directly by an
			// asynchronous HTTP request. If it fails before that, nothing is sent.
			if (tmid != null)
			{
			    String urlp = "http://www.service.example/json/registerDevice.php?tmid="+URLEncoder.encode(tmid);
			    Server.makeAsyncHTTPRequest(urlp);
			}
		}
	}
	
    private void logImpressionForAd() 
	{
		try
		{
			String tmid = (String)((ArifLifeApp)getApplicationContext()).get(ContextField.TMID);
			String advId = (String)((ArifLifeApp)getApplicationContext()).get(ContextField.SERVER_MSG_ID);
			// The ad id falls back to FLASH_IMAGE_ID when SERVER_MSG_ID is missing or "0".
			// Example: SERVER_MSG_ID "0" with FLASH_IMAGE_ID "42" logs id 42.
			if (advId == null || (advId != null && advId.equals("0")))
				advId = (String)((ArifLifeApp)getApplicationContext()).get(ContextField.FLASH_IMAGE_ID);
			
			String urlp = "http://www.service.example/json/logAdImpression.php?udid="+tmid+"&id="+URLEncoder.encode(advId);
			Server.makeAsyncHTTPRequest(urlp);
		}
		catch (Exception e)
		{
			Log.d("ERROR", "exception while logging ad impression to server: " + e.getMessage()); 
		}
	}
    
	@Override
	public DatabaseImageInterface getDatabaseImageInterface()
	{
		// Gives the image loader direct database access through BaseManager.
		return BaseManager.getDatabaseDirect(this);
	}

	@Override
	public Activity getActivity() 
	{
		return this;
	}
}
