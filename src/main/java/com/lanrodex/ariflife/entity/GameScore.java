/*
 * Maps one game between the service's short JSON keys, read by Gson, and a GAME_SCORES row, stored
 * by ORMLite; tournamentId is a plain id column, not a foreign field.
 */
package com.lanrodex.ariflife.entity;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * One game of a tournament. Scores are text, as the list shows them.
 */
@DatabaseTable(tableName = "GAME_SCORES")
public class GameScore extends ALObject {

	@SerializedName("b")
	@DatabaseField(columnName="tournament_id")
	public Long tournamentId;

	@SerializedName("c")
	@DatabaseField
	public String division;

	@SerializedName("d")
	@DatabaseField(columnName="game_time")
	public Date gameTime;

	@SerializedName("e")
	@DatabaseField
	public String team1;

	@SerializedName("f")
	@DatabaseField
	public String team2;

	/**
	 * Kept as text, so they are shown as sent and never added or compared as numbers.
	 */
	@SerializedName("g")
	@DatabaseField(columnName="team1_score")
	public String team1Score;

	@SerializedName("h")
	@DatabaseField(columnName="team2_score")
	public String team2Score;

	@SerializedName("i")
	@DatabaseField
	public Long status;

	@SerializedName("j")
	@DatabaseField(columnName="updated_at")
	public Date updatedAt;

	/**
	 * Joins the two team names, e.g. team1 "Hawks" and team2 "Owls" give "Hawks vs. Owls"; a null
	 * team prints as "null", as string concatenation does.
	 */
	@Override
	public String getName() {
		return team1 + " vs. " + team2;
	}

	public String getDivision() {
		return division;
	}

	public Date getGameTime() {
		return gameTime;
	}

	public String getTeam1() {
		return team1;
	}

	public String getTeam2() {
		return team2;
	}

	public String getTeam1Score() {
		return team1Score;
	}

	public String getTeam2Score() {
		return team2Score;
	}

	@Override
	public Date getUpdatedAt() {
		return updatedAt;
	}
}
