/*
 * Shows game scores for one division and region, with two toggle buttons switching between past
 * and remaining games, and shares a tapped game as text. Division, region and title come from
 * intent extras. initGames loads both lists through GameScoreManager, grouped by
 * DataUtil.mergeObjectsForDate, and refreshList builds a new adapter from the selected list. On
 * creation the activity registers with the shared Sync and starts a scores sync; a completed
 * scores sync reloads both lists, and onDestroy removes the listener.
 */
package com.lanrodex.ariflife.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.lanrodex.ariflife.R;
import com.lanrodex.ariflife.entity.GameScore;
import com.lanrodex.ariflife.exception.ALPersistenceException;
import com.lanrodex.ariflife.listadapter.GameScoreListAdapter;
import com.lanrodex.ariflife.manager.GameScoreManager;
import com.lanrodex.ariflife.util.DataUtil;
import com.lanrodex.ariflife.util.Sync;
import com.lanrodex.common.share.SocialConnect;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoresActivity extends Activity implements Sync.OnSyncListener {

	public static final String DIVISION_KEY = "division_key";
	public static final String REGION_KEY = "region_key";
	public static final String TITLE_KEY = "title_key";

	/**
	 * After any toggle change exactly one of these two flags is true; current games are shown
	 * first.
	 */
	private boolean pastScoresShown = false;
	private boolean currentScoresShown = true;

	/**
	 * The merged lists may hold entries other than GameScore, which is why shareGame checks the
	 * type.
	 */
	private List<Object> pastGameScores;
	private List<Object> currentGameScores;

	String division;
	Long regionId;
	String tournament;

	ListView listView;
	
	private GameScoreManager gsm = null;

	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scores_activity);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		listView = (ListView)findViewById(R.id.scoresListView);
		listView.setOnItemClickListener(
			     new AdapterView.OnItemClickListener() {
			         public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			        	 Object selected = parent.getItemAtPosition(position);

			        	 shareGame(selected);
			         }
			    });

		ToggleButton showPastToggle = (ToggleButton)findViewById(R.id.showPastScoresToggleButton);
		showPastToggle.setOnCheckedChangeListener(
				new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

					// Checking the other toggle fires that toggle's listener, which sets the same
					// pair of flags and refreshes; the list is rebuilt once more when control
					// returns here.
					pastScoresShown = isChecked;
					currentScoresShown = !isChecked;
					((ToggleButton)findViewById(R.id.showCurrentScoresToggleButton)).setChecked(currentScoresShown);

					refreshList();
				}
			}
		);

		ToggleButton showCurrentToggle = (ToggleButton)findViewById(R.id.showCurrentScoresToggleButton);
		showCurrentToggle.setOnCheckedChangeListener(
				new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

					currentScoresShown = isChecked;
					pastScoresShown = !isChecked;
					((ToggleButton)findViewById(R.id.showPastScoresToggleButton)).setChecked(pastScoresShown);

					refreshList();
				}
			}
		);

		Bundle bundle = getIntent().getExtras();
		division = bundle.getString(DIVISION_KEY);
		// getLong returns 0 when the region extra is absent.
		regionId = bundle.getLong(REGION_KEY);
		tournament = bundle.getString(TITLE_KEY);

		setTitle(tournament);

		initGames();

        listView.setTextFilterEnabled(true);
        
        Sync.sharedSync().addOnSyncListener(this);
        Sync.SyncableResource.SCORES.sync();
    }

	@Override
	protected void onDestroy() {
		Sync.sharedSync().removeOnSyncListener(this);
		super.onDestroy();
	}
	
	private void initGames() {
		
		try {
			if (gsm == null) 
				gsm = new GameScoreManager(this);
			
			// Each list is grouped by date through DataUtil before display.
			pastGameScores =
					DataUtil.mergeObjectsForDate(
						gsm.getPastGamesByDivisionForRegion(division, regionId));
			currentGameScores =
					DataUtil.mergeObjectsForDate(
						gsm.getRemainingGamesByDivisionForRegion(division, regionId));
		} catch (ALPersistenceException pe) {
			Log.d("ERROR", pe.getMessage());
		}

        // Runs even after a load error, showing the lists from the previous load, or nothing on
        // the first one.
        refreshList();
    }

	private void refreshList() {
		List<Object> displayList = new ArrayList<Object>();

		// The null checks cover a first load that failed before either list was assigned.
		if (pastScoresShown && pastGameScores != null)
			displayList.addAll(pastGameScores);

		if (currentScoresShown && currentGameScores != null)
			displayList.addAll(currentGameScores);

		listView.setAdapter(new GameScoreListAdapter(this, displayList));
	}

	private void shareGame(Object game) {
		if (game instanceof GameScore) {

			GameScore gameScore = (GameScore) game;

			// The same text serves as subject and body: tournament title, formatted game time,
			// both teams and the score.
			String message =
					String.format("%s 2012 game on %s, %s vs. %s, score %s-%s, via #ArifLife by #LanroDex",
							tournament,
							new SimpleDateFormat("EEE, MMM d 'at' h:mm a").format(gameScore.getGameTime()),
							gameScore.getTeam1(),
							gameScore.getTeam2(),
							gameScore.getTeam1Score(),
							gameScore.getTeam2Score());

			Map<SocialConnect.Header, String> values = new HashMap<SocialConnect.Header, String>();
			values.put(SocialConnect.Header.SUBJECT, message);
			values.put(SocialConnect.Header.TEXT, message);
			Log.i("EAT", message);
			// SocialConnect receives a chooser title naming the two teams and a plain-text
			// payload.
			SocialConnect.push(
					this,
					"Share game " + gameScore.getTeam1() + " vs. " + gameScore.getTeam2() + ":",
					values,
					SocialConnect.MIME.TEXT_PLAIN);
		}
	}

	@Override
	public void syncStarting(Sync.SyncableResource resource) {
		// Nothing to do when a sync starts
	}

	@Override
	public void syncCompleted(Sync.SyncableResource resource, List<?> result) {
		if (resource == Sync.SyncableResource.SCORES) {
			initGames();
		}
	}

	@Override
	public void syncFailed(Sync.SyncableResource resource, String reason) {
		// A failed scores sync is only logged; the lists already shown stay as they are.
		if (resource == Sync.SyncableResource.SCORES) {
			Log.e("ScoresActivity", "syncStarting failed: " + reason);
		}
	}
}
