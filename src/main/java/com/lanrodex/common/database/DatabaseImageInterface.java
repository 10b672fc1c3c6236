/*
 * Stores and fetches raw image bytes keyed by a string id.
 */
package com.lanrodex.common.database;

public interface DatabaseImageInterface {
	void saveImage(String id, byte[] image);
	byte[] getImage(String id);
}
