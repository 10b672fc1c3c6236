package com.lanrodex.common.data;

import android.graphics.Bitmap;

/**
 * An image and text.
 *
 */
public interface Media {
	/**
	 * Image types the other image methods accept. The result may be null, as SectionHeader
	 * returns.
	 */
	public abstract String[] getImageTypes();
	
	/**
	 * @return true if an image exists, false otherwise
	 */
	public abstract boolean hasImage(String type);
	public abstract Bitmap getImage(String type);
	public abstract String getImageUrl(String type);
	public abstract String getImageCacheKey(String type);
	public abstract String getDatabaseId(String type);
	public abstract void setImage(Bitmap bitmap, String type);
	
	public abstract int getMediaId();
	public abstract String getName();
	
	/**
	 * @return null if no drawable is available, otherwise the resource id
	 */
	public abstract Integer getDrawableResourceId();
	/**
	 * Nullable. A Long rather than a long, so an implementation can have no rank.
	 */
	public abstract Long getRank();
}
