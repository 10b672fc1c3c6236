package com.lanrodex.ariflife.entity;

import android.graphics.Bitmap;

import com.lanrodex.common.data.Media;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the stored entities: the id the service gives, the update time the syncs send back, and
 * the images of the Media interface, held in memory per type.
 */
public abstract class ALObject implements Media {

	/**
	 * Index 0 is the medium image of list rows and the detail icon, index 1 the large image.
	 */
	public static String[] IMAGE_TYPES = { "medium", "large" };

	@SerializedName("a")
	@DatabaseField(id = true)
	public Long id;

	private transient Map<String, Bitmap> images = new HashMap<String, Bitmap>();

	public Long getId() {
		return id;
	}

	public abstract Date getUpdatedAt();

	/**
	 * The update time in the service's format, or null when the object has none.
	 */
	public String getTimestamp() {
		return getUpdatedAt() == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(getUpdatedAt());
	}

	@Override
	public String[] getImageTypes() {
		return IMAGE_TYPES;
	}

	@Override
	public boolean hasImage(String type) {
		return images.get(type) != null;
	}

	@Override
	public Bitmap getImage(String type) {
		return images.get(type);
	}

	@Override
	public void setImage(Bitmap bitmap, String type) {
		images.put(type, bitmap);
	}

	/**
	 * Unique per class, id and type, e.g. "Place.7.large".
	 */
	@Override
	public String getImageCacheKey(String type) {
		return getClass().getSimpleName() + "." + id + "." + type;
	}

	@Override
	public String getDatabaseId(String type) {
		return getImageCacheKey(type);
	}

	@Override
	public String getImageUrl(String type) {
		return null;
	}

	@Override
	public int getMediaId() {
		return id == null ? 0 : id.intValue();
	}

	@Override
	public Integer getDrawableResourceId() {
		return null;
	}

	@Override
	public Long getRank() {
		return null;
	}
}
