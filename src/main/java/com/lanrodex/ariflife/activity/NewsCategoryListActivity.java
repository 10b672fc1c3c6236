/*
 * Lists every news category for the user's chosen communities through a selection adapter. If the
 * storage lookup fails, the error is logged and the list is left without an adapter.
 */
package com.lanrodex.ariflife.activity;

import android.app.ListActivity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;

import com.lanrodex.ariflife.exception.ALPersistenceException;
import com.lanrodex.ariflife.listadapter.NewsCategorySelectionAdapter;
import com.lanrodex.ariflife.manager.CommunityManager;
import com.lanrodex.ariflife.manager.NewsCategoryManager;

@SuppressWarnings("unused")
public class NewsCategoryListActivity extends ListActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        try {
            NewsCategoryManager ncm = new NewsCategoryManager(this);
            NewsCategorySelectionAdapter asa = new NewsCategorySelectionAdapter(this, 
                                                                              ncm.getAllNewsCategories(CommunityManager.getUserCommunityIds(this)));
            setListAdapter(asa);            
        }
        catch(ALPersistenceException ape) {
            Log.d("ERROR", ape.getMessage());
        }
        setTitle("News Categories:");

    }

}
