/*
 * Shows news items grouped by category: a horizontal gallery of category names chooses which list
 * of items fills the list view below it. onCreate binds the views, adds a hint header, loads the
 * stored news and registers with the shared sync object. loadNews rebuilds the category map, the
 * gallery adapter and the list adapter from storage, and runs again each time a news sync
 * completes. syncIfNeeded runs on create and on every resume, and starts a news sync when the
 * app-wide flag asks for one, when no timer is recorded, or when the timer is older than the
 * trigger interval. The news map and categories list are shared by loadNews and onItemSelected,
 * which both pick entries by gallery position.
 */
package com.lanrodex.ariflife.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanrodex.ariflife.ArifLifeApp;
import com.lanrodex.ariflife.R;
import com.lanrodex.ariflife.entity.NewsItem;
import com.lanrodex.ariflife.listadapter.NewsCategoryAdapater;
import com.lanrodex.ariflife.listadapter.NewsListAdapter;
import com.lanrodex.ariflife.manager.CommunityManager;
import com.lanrodex.ariflife.manager.NewsItemManager;
import com.lanrodex.ariflife.util.Sync;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unused")
public class NewsActivity extends Activity implements Sync.OnSyncListener, AdapterView.OnItemSelectedListener {

    ProgressBar syncProgressBar;
    ListView newsListView;
    Gallery newsCategoryGallery;
    NewsCategoryAdapater galleryAdapater;
    ImageView settingsImageView;
    
    /**
     * Created lazily on the first loadNews and reused on every later reload.
     */
    NewsItemManager nim = null;
    
    /** variables to keep all news articles and news categories  */
    Map<String, List<NewsItem>> news; 
    /**
     * Holds the keys of news in the map's iteration order; index i here matches gallery position
     * i, so loadNews rebuilds both together.
     */
    List<String>                categories;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.news_activity);
        syncProgressBar = (ProgressBar)findViewById(R.id.syncProgressBar);
        newsListView = (ListView)findViewById(R.id.newsListView);
        newsCategoryGallery = (Gallery)findViewById(R.id.newCategoryGallery);
        settingsImageView = (ImageView)findViewById(R.id.settingsButton);
        
        newsCategoryGallery.setOnItemSelectedListener(this);
        
        settingsImageView.setOnClickListener(new View.OnClickListener () {

            public void onClick(View v) {
                startActivity(new Intent(NewsActivity.this, NewsCategoryListActivity.class));
            }
            
        });
        
        // The header is added before loadNews sets an adapter, since older platform versions
        // reject addHeaderView on a ListView that already has one.
        loadHeader();
        loadNews();
        
        // attach listener to the sync manager
        Sync.sharedSync().addOnSyncListener(this);
        // The listener is registered above first, so the progress bar and reload callbacks are in
        // place for any sync this call starts.
        syncIfNeeded();
    }
    
    private void loadHeader() {
        TextView tv = new TextView(this);
        tv.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        tv.setTypeface(null, Typeface.ITALIC);
        tv.setText("Press and hold for sharing or tap for full article.");
        tv.setGravity(Gravity.CENTER_HORIZONTAL |  Gravity.CENTER_VERTICAL);
        tv.setTextColor(Color.rgb(160, 160, 250));
        
        // As a header it occupies row 0 of the list view, so list rows are offset by one from the
        // adapter's items.
        newsListView.addHeaderView(tv);

    }
    
    private void loadNews() {
        // Any exception ends the reload at that point, leaving fields and adapters as far as they
        // got.
        try { 
            // init news item manager, if not already
            if (nim == null)
                nim = new NewsItemManager(this);
            
            // fetch all news articles for all chosen communities
            news = nim.getNewsItemsByCategory(CommunityManager.getUserCommunityIds(this));
            
            // if news list is null, init to empty map
            if (news == null)
                news = new HashMap<String, List<NewsItem>>();
            
            // copy over categories list as array list so we can modify it
            categories = new ArrayList<String>();
            // A null result from the manager was replaced by an empty map above, which gives an
            // empty gallery.
            categories.addAll(news.keySet());
            
            // save current selected position and update gallery with new data
            int position = newsCategoryGallery.getSelectedItemPosition();
            // The old position is read before the adapter is replaced. For example, position 2 is
            // restored only if at least three categories remain.
            galleryAdapater = new NewsCategoryAdapater(this, categories);
            newsCategoryGallery.setAdapter(galleryAdapater);
            
            // update selection
            if (position != -1 && categories.size() > position)
                newsCategoryGallery.setSelection(position, false);
            
            // Read again because the restore may not apply; -1, as with no categories, falls to
            // the empty-list branch.
            position = newsCategoryGallery.getSelectedItemPosition();
            if (position >= 0 && position < categories.size()) {
                newsListView.setAdapter(new NewsListAdapter(this, news.get(categories.get(position))));
            }
            else {
                newsListView.setAdapter(new NewsListAdapter(this, new ArrayList<NewsItem>()));
            }
        }
        catch(Exception e) {
            // just catch and swallow this for now
        }
    }
    
    /**
     * Both values live in the application object, so they outlast this activity. The first call
     * with no timer stores the current time and syncs at once. Later, a timer set 3600 seconds ago
     * triggers a sync only if 3600 exceeds syncTriggerInSecs.
     */
    private void syncIfNeeded() {
        // fetch sync parameters
        Boolean sync = (Boolean)((ArifLifeApp)this.getApplicationContext()).get(ArifLifeApp.ContextField.NEWS_SYNC_NEEDED);
        Date syncTimer = (Date)((ArifLifeApp)this.getApplicationContext()).get(ArifLifeApp.ContextField.NEWS_SYNC_TIMER);
        
        // check timer is set and how long ago was it set
        long timerSeconds = 0L;
        if (syncTimer != null)
            timerSeconds = (new Date().getTime() - syncTimer.getTime()) / 1000;
        else
            ((ArifLifeApp)getApplicationContext()).put(ArifLifeApp.ContextField.NEWS_SYNC_TIMER, new Date());
        
        // base on flag and timer, see if we need to kick off a sync
        if ((sync != null && sync == true) || 
            syncTimer == null ||
            timerSeconds > ArifLifeActivity.syncTriggerInSecs) {
            // The flag is cleared right after the sync starts, so a later resume does not start
            // another one on the flag alone.
            Sync.SyncableResource.NEWS.sync();
            ((ArifLifeApp)getApplicationContext()).put(ArifLifeApp.ContextField.NEWS_SYNC_NEEDED, false);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops the shared sync object from calling back into a destroyed activity.
        Sync.sharedSync().removeOnSyncListener(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        syncIfNeeded();
    }
    
    /* SYNC Listener */
    public void syncStarting(Sync.SyncableResource resource) {
        // Callbacks for other resources are ignored; the bar shows only while news syncs.
        if (resource == Sync.SyncableResource.NEWS) {
            syncProgressBar.setVisibility(View.VISIBLE);
        }
    }

    public void syncCompleted(Sync.SyncableResource resource, List<?> result) {
        if (resource == Sync.SyncableResource.NEWS) {
            syncProgressBar.setVisibility(View.GONE);
            // Reloads from storage; the selected category is kept if its position still exists.
            loadNews();
        }
    }

    public void syncFailed(Sync.SyncableResource resource, String msg) {
        if (resource == Sync.SyncableResource.NEWS) {
            syncProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Marks the new selection in the gallery adapter, then swaps in a fresh list adapter for that
     * category's items, using the same bounds check as loadNews.
     */
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // update adapter with the selected position
        if (galleryAdapater != null)
            galleryAdapater.setSelected(position);

        if (position >= 0 && position < categories.size()) {
            newsListView.setAdapter(new NewsListAdapter(this, news.get(categories.get(position))));
        }
        else {
            newsListView.setAdapter(new NewsListAdapter(this, new ArrayList<NewsItem>()));            
        }

    }

    public void onNothingSelected(AdapterView<?> parent) {
        // do nothing
        
    }
    
}
