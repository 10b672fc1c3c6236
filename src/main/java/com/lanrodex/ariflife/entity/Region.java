/*
 * Holds a region record that ORMLite stores in the REGIONS table and that Gson fills from JSON,
 * using the single-letter keys in the SerializedName annotations. Besides the region's own data,
 * it carries the current tournament's id, name, community id, start time and end time.
 * hasActiveTournament derives a flag from those fields, and toString appends a short summary to
 * the parent's text.
 */
package com.lanrodex.ariflife.entity;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "REGIONS")
public class Region extends ALObject{

	/**
	 * Each field has a one-letter JSON key for Gson and a database column. Fields without an
	 * explicit columnName get ORMLite's default column named after the field.
	 */
	@SerializedName("b")
	@DatabaseField
	public String name;

	@SerializedName("e")
	@DatabaseField
	public String country;

	@SerializedName("c")
	@DatabaseField
	public Long offset;
	
	@SerializedName("d")
	@DatabaseField
	public Long rank;

	@SerializedName("f")
	@DatabaseField
	public String status;

	/**
	 * An explicit columnName such as updated_at lets the Java field name differ from the stored
	 * column; changing it changes which column is read.
	 */
	@SerializedName("g")
	@DatabaseField(columnName="updated_at")
	public Date updatedAt;

	@SerializedName("h")
	@DatabaseField(columnName="tournament_comm_id")
	public Long tournamentCommunityId;

	@SerializedName("i")
	@DatabaseField(columnName="tournament_name")
	public String tournamentName;

	@SerializedName("j")
	@DatabaseField(columnName="tournament_start_time")
	public Date tournamentStartTime;

	@SerializedName("k")
	@DatabaseField(columnName="tournament_end_time")
	public Date tournamentEndTime;

	@SerializedName("l")
	@DatabaseField(columnName="tournament_id")
	public Long tournamentId;

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public Long getOffset() {
		return offset;
	}

	public void setOffset(Long offset) {
		this.offset = offset;
	}

	public Long getRank() {
		return rank;
	}

	public void setRank(Long rank) {
		this.rank = rank;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	@Override
	public Date getUpdatedAt() {
		return updatedAt;
	}

	public void setUpdatedAt(Date updatedAt) {
		this.updatedAt = updatedAt;
	}

	public Long getTournamentCommunityId() {
		return tournamentCommunityId;
	}

	public void setTournamentCommunityId(Long tournamentCommunityId) {
		this.tournamentCommunityId = tournamentCommunityId;
	}

	public String getTournamentName() {
		return tournamentName;
	}

	public void setTournamentName(String tournamentName) {
		this.tournamentName = tournamentName;
	}

	public Date getTournamentStartTime() {
		return tournamentStartTime;
	}

	public void setTournamentStartTime(Date tournamentStartTime) {
		this.tournamentStartTime = tournamentStartTime;
	}

	public Date getTournamentEndTime() {
		return tournamentEndTime;
	}

	public void setTournamentEndTime(Date tournamentEndTime) {
		this.tournamentEndTime = tournamentEndTime;
	}
	
	public Long getTournamentId() {
		return tournamentId;
	}

	public void setTournamentId(Long tournamentId) {
		this.tournamentId = tournamentId;
	}

	/**
	 * True only when a tournament id is set and the current time is not after the end time.
	 * Because Date.after is strict, an end of 18:00 still gives true at exactly 18:00 and false at
	 * 18:01.
	 */
	public boolean hasActiveTournament() {
		return getTournamentId() != null && !new Date().after(getTournamentEndTime());
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(super.toString());
		sb.append(": id = " + getId());
		sb.append(": name = " + getName());
		sb.append(": country = " + getCountry());
		sb.append(": offset = " + getOffset());
		return sb.toString();
	}

}
