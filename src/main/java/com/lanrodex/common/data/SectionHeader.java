/*
 * Implements Media for an entry that carries nothing but the name passed to its constructor.
 * Beyond the image methods, getImageTypes, getDrawableResourceId and getRank also return null, so
 * callers reading those values from any Media must handle null.
 */
package com.lanrodex.common.data;

import android.graphics.Bitmap;

/**
 * A name-only entry. Every image getter returns null, hasImage is false, setImage does nothing,
 * and getMediaId is 0.
 */
public class SectionHeader implements Media {
	/**
	 * Set once and returned unchanged by getName; a null name stays null.
	 */
	final String name;
	
	public SectionHeader(String name) {
		this.name = name;
	}

	@Override
	public String[] getImageTypes() {
		return null;
	}
	
	@Override
	public boolean hasImage(String type) {
		return false;
	}
	
	@Override
	public Bitmap getImage(String type) {
		return null;
	}
	
	@Override
	public String getImageUrl(String type) {
		return null;
	}
	
	@Override
	public String getImageCacheKey(String type) {
		return null;
	}

	@Override
	public String getDatabaseId(String type) {
		return null;
	}

	@Override
	public void setImage(Bitmap bitmap, String type) {
	}

	@Override
	public int getMediaId() {
		return 0;
	}

	@Override
	public String getName() {
		return name;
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
