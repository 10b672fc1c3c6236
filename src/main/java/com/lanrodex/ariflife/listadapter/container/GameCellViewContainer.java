/*
 * Caches the child views of a game row: the cell, both teams' name and score texts, the game time,
 * and a section header with its title. Each getter searches the outer container view once and
 * keeps the result, so later calls skip findViewById.
 */
package com.lanrodex.ariflife.listadapter.container;

import android.view.View;
import android.widget.TextView;

import com.lanrodex.ariflife.R;

public class GameCellViewContainer {
	
	/**
	 * The outer view given to the constructor; the cell is a child of it found by the id cell.
	 */
	View containerView;
	
	protected View cellView = null;
	/**
	 * The team and time fields are package-private, unlike the protected ones, so code in this
	 * package can read them directly and bypass the lazy lookup, seeing null before the getter has
	 * run.
	 */
	TextView team1NameTextView = null;
	TextView team1ScoreTextView = null;
	TextView team2NameTextView = null;
	TextView team2ScoreTextView = null;
	TextView gameTimeTextView = null;
	protected View sectionHeaderView = null;
	protected TextView sectionTitleTextView = null;
	
	public GameCellViewContainer(View cellView) {
		containerView = cellView;
	}

	public View getCellView() {
		// A null lookup is not cached, so a layout without this id is searched again on every
		// call; all getters here behave this way.
		if (cellView == null) {
			cellView = containerView.findViewById(R.id.cell);
		}
		return cellView;
	}
	
	public TextView getTeam1NameTextView() {
		if (team1NameTextView == null) {
			team1NameTextView = (TextView) containerView.findViewById(R.id.team1NameTextView);
		}
		return team1NameTextView;
	}

	public TextView getTeam1ScoreTextView() {
		if (team1ScoreTextView == null) {
			team1ScoreTextView = (TextView) containerView.findViewById(R.id.team1ScoreTextView);
		}
		return team1ScoreTextView;
	}
	
	public TextView getTeam2NameTextView() {
		if (team2NameTextView == null) {
			team2NameTextView = (TextView) containerView.findViewById(R.id.team2NameTextView);
		}
		return team2NameTextView;
	}

	public TextView getTeam2ScoreTextView() {
		if (team2ScoreTextView == null) {
			team2ScoreTextView = (TextView) containerView.findViewById(R.id.team2ScoreTextView);
		}
		return team2ScoreTextView;
	}
	
	public TextView getGameTimeTextView() {
		if (gameTimeTextView == null) {
			gameTimeTextView = (TextView) containerView.findViewById(R.id.gameTimeTextView);
		}
		return gameTimeTextView;
	}

	public View getSectionHeaderView() {
		if (sectionHeaderView == null) {
			sectionHeaderView = containerView.findViewById(R.id.sectionHeader);
		}
		return sectionHeaderView;
	}
	
	public TextView getSectionTitleTextView() {
		if (sectionTitleTextView == null) {
			sectionTitleTextView = (TextView) containerView.findViewById(R.id.sectionTitleTextView);
		}
		return sectionTitleTextView;
	}

}
