/*
 * Lists the places of one category in one region for the user's communities, using a generic
 * detail adapter. The adapter calls back into this activity for each row's title, address, today's
 * hours, distance and new flag. The category name and region id come from the intent, and the
 * category also becomes the screen title. Tapping a row opens the place's detail screen by id.
 * Every callback except getTitle casts its Media argument to Place.
 */
package com.lanrodex.ariflife.activity;

import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.lanrodex.ariflife.ArifLifeApp;
import com.lanrodex.ariflife.entity.Place;
import com.lanrodex.ariflife.exception.ALPersistenceException;
import com.lanrodex.ariflife.listadapter.ArifDetailAdapter;
import com.lanrodex.ariflife.manager.CommunityManager;
import com.lanrodex.ariflife.manager.PlaceManager;
import com.lanrodex.ariflife.util.DataUtil;
import com.lanrodex.ariflife.util.MyLocation;
import com.lanrodex.common.data.Media;

import java.text.DecimalFormat;
import java.util.List;

@SuppressWarnings("unused")
public class PlaceListActivity extends ListActivity implements ArifDetailAdapter.ArifDetailInterface<Media> { 
    
    /**
     * Extra key for the category name, also used as the title.
     */
    public static final String TYPE_KEY = "type";
    /**
     * Extra key for the region id, read as a long.
     */
    public static final String REGION_KEY = "region";
    
    private ArifDetailAdapter<Media> adapter;
    private List<Media> places;
    private PlaceManager pm;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Bundle extras = getIntent().getExtras();
        String type = extras.getString(TYPE_KEY);
        // getLong gives 0 when the region extra is absent.
        Long region = extras.getLong(REGION_KEY);
        
        try {
            pm = new PlaceManager(this);
            // The category query result passes through mergeMediaTypesForString before it becomes
            // the adapter's list.
            places = DataUtil.mergeMediaTypesForString(pm.getPlacesByCategory(type, region, CommunityManager.getUserCommunityIds(this)));
        }
        catch(ALPersistenceException ape) {
            Log.d("ERROR", ape.getMessage());
        }
        
        adapter = new ArifDetailAdapter<Media>(this, places, this);
        
        setListAdapter(adapter);
        setTitle(type);
    }
    
    public void handleClick(Media object) {
        Intent intent = new Intent(this, PlaceDetailActivity.class);
        // The id goes under the detail screen's own key, which is what it reads in onCreate.
        intent.putExtra(PlaceDetailActivity.PLACE_ID, ((Place)object).getId());
        startActivity(intent);
        Log.v("handleClick", object.getName() + "  " + object.getClass());
    }

    public boolean isNew(Media object) {
        // The ids of new places are kept in the application store; with no list, no row is marked
        // new.
        @SuppressWarnings("unchecked")
        List<Long> list = (List<Long>)((ArifLifeApp)getApplicationContext()).get(ArifLifeApp.ContextField.PLACE_NEW_IDS);
        
        if (list == null) return false;
        return list.contains(((Place)object).getId());
    }

    public String getTitle(Media object) {
        return object.getName();
    }

    public String getAddress(Media object) {
        return ((Place)object).getCity() + ", " + ((Place)object).getState();
    }

    public String getTodayOpenHours(Media object) {
        return ((Place)object).getTodayHours();
    }

    public String getDistanceFromHere(Media object) {
        String retVal = null;

        Location currentLocation = (Location)((ArifLifeApp)getApplicationContext()).get(ArifLifeApp.ContextField.CURRENT_LOCATION);
        
        // Formats like the detail screen. Any error while computing shows a retry message in that
        // row instead of breaking the list.
        if (currentLocation == null) 
            retVal = "Waiting..";
        else { 
            DecimalFormat oneDigit = new DecimalFormat("#,##0.0");
            
            // in case there is an issue, just return a temp string 
            try {
                retVal = oneDigit.format(MyLocation.distanceBetweenPoints(currentLocation, ((Place)object).getLatitude(), ((Place)object).getLongitude())) + " miles";
            }
            catch(Exception e) {
                e.printStackTrace();
                retVal = "Please try again later...";
            }
        }
        
        return retVal;
    }

}
