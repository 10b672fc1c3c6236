/*
 * Maps one news item between the service's short JSON keys, read by Gson, and a NEWS_ITEMS row,
 * stored by ORMLite, with categoryId as a plain id column.
 */
package com.lanrodex.ariflife.entity;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "NEWS_ITEMS")
public class NewsItem extends ALObject {

	@SerializedName("b")
	@DatabaseField(columnName="category_id")
	public Long categoryId;

	@SerializedName("c")
	@DatabaseField
	public String title;

	@SerializedName("d")
	@DatabaseField
	public String description;

	@SerializedName("e")
	@DatabaseField
	public String url;

	@SerializedName("f")
	@DatabaseField
	public Long status;

	/**
	 * Kept apart from updatedAt; only updatedAt feeds ALObject.getTimestamp.
	 */
	@SerializedName("g")
	@DatabaseField(columnName="published_at")
	public Date publishedAt;

	@SerializedName("h")
	@DatabaseField(columnName="updated_at")
	public Date updatedAt;

	/**
	 * The title serves as the Media name, so getName and getTitle return the same value.
	 */
	@Override
	public String getName() {
		return title;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getUrl() {
		return url;
	}

	public Date getPublishedAt() {
		return publishedAt;
	}

	@Override
	public Date getUpdatedAt() {
		return updatedAt;
	}
}
