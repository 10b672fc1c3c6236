/*
 * A community as the service sends it and the COMMUNITIES table keeps it: Gson fills each field
 * from its short JSON key, ORMLite maps each to a column, and ALObject supplies the id.
 */
package com.lanrodex.ariflife.entity;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "COMMUNITIES")
public class Community extends ALObject {

	@SerializedName("b")
	@DatabaseField
	public String name;

	@SerializedName("c")
	@DatabaseField
	public Long status;

	@SerializedName("d")
	@DatabaseField(columnName="updated_at")
	public Date updatedAt;

	@Override
	public String getName() {
		return name;
	}

	@Override
	public Date getUpdatedAt() {
		return updatedAt;
	}
}
