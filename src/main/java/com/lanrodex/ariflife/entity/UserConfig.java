/*
 * One USER_CONFIG row: the enum key is the primary id, and the value is kept as text.
 */
package com.lanrodex.ariflife.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One stored setting of the user, keyed by UserConfigKey.
 */
@DatabaseTable(tableName = "USER_CONFIG")
public class UserConfig {

	public enum UserConfigKey {
		SELECTED_REGION,
		SELECTED_COMMS,
		REGION_COMM_LAST_UPDATE_TS,
		EVENT_LAST_UPDATE_TS,
		PLACE_LAST_UPDATE_TS,
		GAME_LAST_UPDATE_TS,
		NEWS_LAST_UPDATE_TS
	}

	@DatabaseField(id = true)
	UserConfigKey id;

	@DatabaseField
	String value;

	/**
	 * ORMLite builds rows read from the table through this no-argument constructor and then fills
	 * the fields.
	 */
	UserConfig() {
	}

	public UserConfig(UserConfigKey key, String value) {
		this.id = key;
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
