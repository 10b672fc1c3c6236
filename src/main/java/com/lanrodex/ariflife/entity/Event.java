/*
 * Maps one event between the service's JSON, where Gson reads each field from its short key, and a
 * row of EVENTS, where ORMLite stores it, with ALObject adding the id, the formatted timestamp and
 * the in-memory images. Screens read it through the getters. getImageUrl picks one of the two
 * stored image URLs by image type, and getDrawableResourceId looks the event's type up in
 * ResourceLocator.
 */
package com.lanrodex.ariflife.entity;

import com.lanrodex.ariflife.util.ResourceLocator;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * An event of a region and community. The attending flag is the user's own and is not sent by the
 * service.
 */
@DatabaseTable(tableName = "EVENTS")
public class Event extends ALObject implements ALLocation {

	@SerializedName("b")
	@DatabaseField
	public String name;

	@SerializedName("c")
	@DatabaseField
	public String type;

	/**
	 * Plain id columns, not ORMLite foreign fields, so loading an event loads no region or
	 * community object with it.
	 */
	@SerializedName("d")
	@DatabaseField(columnName="region_id")
	public Long regionId;

	@SerializedName("e")
	@DatabaseField(columnName="community_id")
	public Long communityId;

	@SerializedName("f")
	@DatabaseField
	public Long status;

	@SerializedName("g")
	@DatabaseField
	public Long rank;

	@SerializedName("h")
	@DatabaseField(columnName="start_time")
	public Date startTime;

	@SerializedName("i")
	@DatabaseField(columnName="end_time")
	public Date endTime;

	@SerializedName("j")
	@DatabaseField
	public String organizer;

	@SerializedName("k")
	@DatabaseField
	public String description;

	@SerializedName("l")
	@DatabaseField(columnName="cover_charge")
	public String coverCharge;

	@SerializedName("m")
	@DatabaseField(columnName="dress_code")
	public String dressCode;

	@SerializedName("n")
	@DatabaseField(columnName="age_limit")
	public String ageLimit;

	@SerializedName("o")
	@DatabaseField(columnName="venue_name")
	public String venueName;

	@SerializedName("p")
	@DatabaseField
	public String address;

	@SerializedName("q")
	@DatabaseField
	public String address2;

	@SerializedName("r")
	@DatabaseField
	public String city;

	@SerializedName("s")
	@DatabaseField
	public String state;

	@SerializedName("t")
	@DatabaseField
	public String zip;

	@SerializedName("u")
	@DatabaseField
	public String phone;

	@SerializedName("v")
	@DatabaseField
	public String webpage;

	/**
	 * Boxed, so either may be null when no position is sent; getLatitude and getLongitude hand
	 * them on unchanged for ALLocation.
	 */
	@SerializedName("w")
	@DatabaseField
	public Double latitude;

	@SerializedName("x")
	@DatabaseField
	public Double longitude;

	@SerializedName("y")
	@DatabaseField(columnName="image_medium")
	public String imageMedium;

	@SerializedName("z")
	@DatabaseField(columnName="image_large")
	public String imageLarge;

	@SerializedName("aa")
	@DatabaseField(columnName="updated_at")
	public Date updatedAt;

	/**
	 * The only mapped field without a short key. Being a Boolean, null (never set) stays apart
	 * from FALSE; EventsTest shows the detail screen's toggle storing TRUE and then FALSE here.
	 */
	@DatabaseField(columnName="attending_flag")
	public Boolean attendingFlag;

	@Override
	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	/**
	 * Overrides ALObject's null rank with the stored one.
	 */
	@Override
	public Long getRank() {
		return rank;
	}

	public Date getStartTime() {
		return startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public String getOrganizer() {
		return organizer;
	}

	public String getDescription() {
		return description;
	}

	public String getCoverCharge() {
		return coverCharge;
	}

	public String getDressCode() {
		return dressCode;
	}

	public String getAgeLimit() {
		return ageLimit;
	}

	public String getVenueName() {
		return venueName;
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

	@Override
	public Double getLatitude() {
		return latitude;
	}

	@Override
	public Double getLongitude() {
		return longitude;
	}

	public Boolean getAttendingFlag() {
		return attendingFlag;
	}

	public void setAttendingFlag(Boolean attendingFlag) {
		this.attendingFlag = attendingFlag;
	}

	/**
	 * Feeds ALObject.getTimestamp, which formats this date or returns null when it is null.
	 */
	@Override
	public Date getUpdatedAt() {
		return updatedAt;
	}

	/**
	 * Only "medium", IMAGE_TYPES[0], selects imageMedium; "large", null or any other type gets
	 * imageLarge, and either URL may itself be null.
	 */
	@Override
	public String getImageUrl(String type) {
		return IMAGE_TYPES[0].equals(type) ? imageMedium : imageLarge;
	}

	/**
	 * Looks the event's type string up in ResourceLocator.eventTypeImages; a type with no entry
	 * gives whatever that map returns for it.
	 */
	@Override
	public Integer getDrawableResourceId() {
		return ResourceLocator.eventTypeImages.get(type);
	}
}
