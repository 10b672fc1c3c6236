/*
 * Binds a mixed list of SectionHeader and GameScore items into game cells. A header shows only its
 * name; a game shows both team names, both scores and its start time. Row views are reused through
 * a GameCellViewContainer in each view's tag, and each branch sets the visibility of both parts
 * because a reused view may come from the other kind of row.
 */
package com.lanrodex.ariflife.listadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.lanrodex.ariflife.R;
import com.lanrodex.ariflife.entity.GameScore;
import com.lanrodex.ariflife.listadapter.container.GameCellViewContainer;
import com.lanrodex.common.data.SectionHeader;

import java.text.SimpleDateFormat;
import java.util.List;

public class GameScoreListAdapter extends ArrayAdapter<Object> {

	private final LayoutInflater inflater;

	private final List<Object> gameScores;

	public GameScoreListAdapter(final Context context, final List<Object> gameScores) {
		super(context, R.layout.location, gameScores);
		this.gameScores = gameScores;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.game_cell, null);
			convertView.setTag(new GameCellViewContainer(convertView));
		}
		GameCellViewContainer holder = (GameCellViewContainer) convertView.getTag();
		final Object object = gameScores.get(position);

		if (object instanceof SectionHeader) {
			holder.getCellView().setVisibility(View.GONE);
			holder.getSectionHeaderView().setVisibility(View.VISIBLE);
			holder.getSectionTitleTextView().setText(((SectionHeader)object).getName());

		} else {
			holder.getSectionHeaderView().setVisibility(View.GONE);
			holder.getCellView().setVisibility(View.VISIBLE);

			// Every item that is not a SectionHeader is cast to GameScore, so any other type in
			// the list throws ClassCastException here.
			GameScore gameScore = (GameScore)object;
			holder.getTeam1NameTextView().setText(gameScore.getTeam1());
			holder.getTeam1ScoreTextView().setText(gameScore.getTeam1Score());
			holder.getTeam2NameTextView().setText(gameScore.getTeam2());
			holder.getTeam2ScoreTextView().setText(gameScore.getTeam2Score());
			// The pattern gives 12-hour time without a leading zero; for example, 14:05 becomes
			// 2:05 PM in an English locale.
			holder.getGameTimeTextView().setText(new SimpleDateFormat("h:mm a").format(gameScore.getGameTime()));

		}
		return convertView;
	}

}
