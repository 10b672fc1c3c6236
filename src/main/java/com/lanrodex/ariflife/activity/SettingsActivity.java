/*
 * Shows the user's selected region and loads the user's communities, opening a selector or the
 * store page when a row is tapped. initSettings reads the SELECTED_REGION config, looks up that
 * region, updates the label and then loads the user's communities. It runs on creation and again
 * in onRestart, so a region picked in RegionCommunityListActivity shows up when the user comes
 * back.
 */
package com.lanrodex.ariflife.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.lanrodex.ariflife.R;
import com.lanrodex.ariflife.entity.Community;
import com.lanrodex.ariflife.entity.Region;
import com.lanrodex.ariflife.entity.UserConfig;
import com.lanrodex.ariflife.exception.ALPersistenceException;
import com.lanrodex.ariflife.manager.CommunityManager;
import com.lanrodex.ariflife.manager.RegionManager;
import com.lanrodex.ariflife.manager.UserConfigManager;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends Activity {

	/**
	 * Holds the region shown in the label; initSettings compares it with the stored one to decide
	 * whether to relabel.
	 */
	Region region = null;
	List<Community> communities = new ArrayList<Community>();
	TextView regionTextView;

	UserConfigManager ucm = null;

	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		regionTextView = (TextView)findViewById(R.id.titleTextView);

		View regionView = findViewById(R.id.regionView);
		regionView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { showRegionsSelector(); }
		});

		View updateView = findViewById(R.id.arifzefenRow);
		updateView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the store listing of another app through an ACTION_VIEW intent.
				Intent intent = new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("market://details?id=com.lanrodex.arifzefen"));
				startActivity(intent);
			}
		});

		initSettings();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Runs when returning from the selector, which may have saved a new region.
		initSettings();
	}

	private void initSettings() {
		try {
			if (ucm == null) {
				ucm = new UserConfigManager(this);
			}

			UserConfig regionConfig = ucm.getUserConfigByKey(UserConfig.UserConfigKey.SELECTED_REGION);
			if (regionConfig != null && regionConfig.getValue() != null) {
				RegionManager rm = new RegionManager(this);
				// In region mode RegionCommunityListActivity stores one id as text, so the value
				// is parsed as a single long.
				Region newRegion = rm.getRegionById(Long.parseLong(regionConfig.getValue()));
				// Update the label only when the region changed
				if (newRegion != null && (region == null || newRegion.getId().intValue() != region.getId().intValue())) {
					region = newRegion;
					regionTextView.setText(region.getName());
				}
			}

			CommunityManager cm = new CommunityManager(this);
			communities = cm.getUserCommunities();

		} catch (ALPersistenceException pe) {
			Log.d("ERROR", pe.getMessage());
		}
	}

	private void showRegionsSelector() {
		Intent intent = new Intent(this, RegionCommunityListActivity.class);
		intent.putExtra(RegionCommunityListActivity.SETTINGS_REGION_OK, true);
		if (region != null) {
			// A one-element array, matching the region selector's default limit of one pick.
			long[] selected = new long[] {region.getId().intValue()};
			intent.putExtra(RegionCommunityListActivity.SETTINGS_SELECTED_IDS, selected);
		}
		startActivity(intent);
	}

	private void showCommunitySelector() {
		Intent intent = new Intent(this, RegionCommunityListActivity.class);
		intent.putExtra(RegionCommunityListActivity.SETTINGS_REGION_OK, false);
		// Community mode allows two picks and preselects the communities loaded by initSettings.
		intent.putExtra(RegionCommunityListActivity.SETTINGS_MAX_SELECTION, 2);
		intent.putExtra(RegionCommunityListActivity.SETTINGS_SELECTED_IDS, getCommunityIds());
		startActivity(intent);
	}

	/**
	 * Copies community ids into an array, so ids 3 and 7 give {3, 7} and an empty list gives an
	 * empty array.
	 */
	private long[] getCommunityIds() {
		long[] result = new long[communities.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = communities.get(i).getId().intValue();
		}
		return result;
	}
}
