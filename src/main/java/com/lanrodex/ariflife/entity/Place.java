/*
 * Maps one place between the service's short JSON keys, read by Gson, and a PLACES row, stored by
 * ORMLite, with ALObject adding the id, timestamp and in-memory images. Opening hours are kept as
 * open and close text pairs for four day groups, and getTodayHours joins the pair for the device's
 * current weekday. getImageUrl chooses between the two stored image URLs by image type, and
 * getDrawableResourceId looks the place's type up in ResourceLocator.
 */
package com.lanrodex.ariflife.entity;

import com.lanrodex.ariflife.util.ResourceLocator;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Calendar;
import java.util.Date;

/**
 * A place of a region and community, with its weekly opening hours.
 */
@DatabaseTable(tableName = "PLACES")
public class Place extends ALObject implements ALLocation {

	@SerializedName("b")
	@DatabaseField
	public String name;

	@SerializedName("c")
	@DatabaseField
	public String type;

	@SerializedName("d")
	@DatabaseField
	public String category;

	/**
	 * Plain id columns, not ORMLite foreign fields, so a loaded place carries no region or
	 * community object.
	 */
	@SerializedName("e")
	@DatabaseField(columnName="region_id")
	public Long regionId;

	@SerializedName("f")
	@DatabaseField(columnName="community_id")
	public Long communityId;

	@SerializedName("g")
	@DatabaseField
	public Long rank;

	@SerializedName("h")
	@DatabaseField
	public String description;

	@SerializedName("i")
	@DatabaseField
	public String address;

	@SerializedName("j")
	@DatabaseField
	public String address2;

	@SerializedName("k")
	@DatabaseField
	public String city;

	@SerializedName("l")
	@DatabaseField
	public String state;

	@SerializedName("m")
	@DatabaseField
	public String zip;

	@SerializedName("n")
	@DatabaseField
	public String phone;

	@SerializedName("o")
	@DatabaseField
	public String webpage;

	@SerializedName("p")
	@DatabaseField
	public String promotion;

	/**
	 * Hours are text as the service sends them; they are only joined, never parsed or compared as
	 * times.
	 */
	@SerializedName("q")
	@DatabaseField(columnName="mon_open")
	public String monOpen;

	@SerializedName("r")
	@DatabaseField(columnName="mon_close")
	public String monClose;

	/**
	 * One pair covers Tuesday to Thursday; Saturday has no pair of its own.
	 */
	@SerializedName("s")
	@DatabaseField(columnName="tue_thur_open")
	public String tueThurOpen;

	@SerializedName("t")
	@DatabaseField(columnName="tue_thur_close")
	public String tueThurClose;

	@SerializedName("u")
	@DatabaseField(columnName="fri_open")
	public String friOpen;

	@SerializedName("v")
	@DatabaseField(columnName="fri_close")
	public String friClose;

	@SerializedName("w")
	@DatabaseField(columnName="sun_open")
	public String sunOpen;

	@SerializedName("x")
	@DatabaseField(columnName="sun_close")
	public String sunClose;

	/**
	 * Boxed, so either may be null; the ALLocation getters return them unchanged.
	 */
	@SerializedName("y")
	@DatabaseField
	public Double latitude;

	@SerializedName("z")
	@DatabaseField
	public Double longitude;

	@SerializedName("aa")
	@DatabaseField(columnName="image_medium")
	public String imageMedium;

	@SerializedName("ab")
	@DatabaseField(columnName="image_large")
	public String imageLarge;

	@SerializedName("ac")
	@DatabaseField(columnName="updated_at")
	public Date updatedAt;

	@Override
	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getCategory() {
		return category;
	}

	@Override
	public Long getRank() {
		return rank;
	}

	public String getDescription() {
		return description;
	}

	public String getAddress() {
		return address;
	}

	public String getAddress2() {
		return address2;
	}

	public String getCity() {
		return city;
	}

	public String getState() {
		return state;
	}

	public String getZip() {
		return zip;
	}

	public String getPhone() {
		return phone;
	}

	public String getWebpage() {
		return webpage;
	}

	public String getPromotion() {
		return promotion;
	}

	public String getMonOpen() {
		return monOpen;
	}

	public String getMonClose() {
		return monClose;
	}

	public String getTueThurOpen() {
		return tueThurOpen;
	}

	public String getTueThurClose() {
		return tueThurClose;
	}

	public String getFriOpen() {
		return friOpen;
	}

	public String getFriClose() {
		return friClose;
	}

	public String getSunOpen() {
		return sunOpen;
	}

	public String getSunClose() {
		return sunClose;
	}

	/**
	 * Today's "open - close", from the weekday fields the detail screen shows; Saturday shows
	 * Friday's hours there, and so here.
	 */
	public String getTodayHours() {
		// Calendar.getInstance uses the device's default time zone, so "today" is the device's
		// day; DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7).
		switch (Calendar.getInstance().get(Calendar.DAY_OF_WEEK)) {
		case Calendar.MONDAY:
			// A null field prints as "null" in the joined text, e.g. "null - null" when both
			// Monday fields are missing.
			return monOpen + " - " + monClose;
		case Calendar.FRIDAY:
		case Calendar.SATURDAY:
			return friOpen + " - " + friClose;
		case Calendar.SUNDAY:
			return sunOpen + " - " + sunClose;
		// Reached only for TUESDAY, WEDNESDAY and THURSDAY, the days no case names; on a Wednesday
		// with tueThurOpen "9:00 AM" and tueThurClose "5:00 PM" it returns "9:00 AM - 5:00 PM".
		default:
			return tueThurOpen + " - " + tueThurClose;
		}
	}

	@Override
	public Double getLatitude() {
		return latitude;
	}

	@Override
	public Double getLongitude() {
		return longitude;
	}

	@Override
	public Date getUpdatedAt() {
		return updatedAt;
	}

	@Override
	public String getImageUrl(String type) {
		// Only "medium" selects imageMedium; "large", null or any other type gets imageLarge.
		return IMAGE_TYPES[0].equals(type) ? imageMedium : imageLarge;
	}

	@Override
	public Integer getDrawableResourceId() {
		// Same lookup as Event's, but in placeTypeImages, keyed by the place's type string.
		return ResourceLocator.placeTypeImages.get(type);
	}
}
