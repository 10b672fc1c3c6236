/*
 * Maps one news category between the service's short JSON keys and a NEWS_CATEGORIES row; status
 * is the one field here with a setter.
 */
package com.lanrodex.ariflife.entity;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * A status of 1 shows the category in the news gallery, 0 hides it.
 */
@DatabaseTable(tableName = "NEWS_CATEGORIES")
public class NewsCategory extends ALObject {

	@SerializedName("b")
	@DatabaseField
	public String name;

	@SerializedName("c")
	@DatabaseField
	public Long status;

	@SerializedName("d")
	@DatabaseField
	public Long rank;

	@SerializedName("e")
	@DatabaseField(columnName="updated_at")
	public Date updatedAt;

	@Override
	public String getName() {
		return name;
	}

	public Long getStatus() {
		return status;
	}

	/**
	 * Sets only the field in memory; the stored row changes only when a caller saves the object.
	 */
	public void setStatus(Long status) {
		this.status = status;
	}

	@Override
	public Date getUpdatedAt() {
		return updatedAt;
	}
}
