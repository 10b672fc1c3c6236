/*
 * Exposes a position as latitude and longitude, each a boxed Double.
 */
package com.lanrodex.ariflife.entity;

public interface ALLocation{
	
	public Double getLatitude();

	public Double getLongitude();

}
