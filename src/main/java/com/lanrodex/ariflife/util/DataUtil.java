/*
 * Flattens a map of grouped items into one list for sectioned display by putting a SectionHeader
 * ahead of each group. Groups come out in the map's own iteration order, and a group with an empty
 * list still gets its header.
 */
package com.lanrodex.ariflife.util;

import com.lanrodex.common.data.Media;
import com.lanrodex.common.data.SectionHeader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class DataUtil
{
	public static <T extends Media> List<Media> mergeMediaTypesForString(Map<String, List<T>> data)
	{
		List<Media> result = new ArrayList<Media>();

		for(Map.Entry<String, List<T>> entry : data.entrySet())
		{
			result.add(new SectionHeader(entry.getKey()));
			result.addAll(entry.getValue());
		}

		return result;
	}
	
	public static <T extends Media> List<Media> mergeMediaTypesForDate(Map<Date, List<T>> data)
	{
		List<Media> result = new ArrayList<Media>();
		
		// The pattern gives short day and month names in the default locale, so a Monday in March,
		// day 4, becomes "Mon, Mar 4". It has no year, so the same day in two different years
		// gives equal headers.
		java.text.SimpleDateFormat dateFormat = new java.text.SimpleDateFormat("EEE, MMM d");

		for(Map.Entry<Date, List<T>> entry : data.entrySet())
		{	
			result.add(new SectionHeader(dateFormat.format(entry.getKey())));
			result.addAll(entry.getValue());
		}

		return result;
	}
	
	public static <T> List<Object> mergeObjectsForDate(Map<Date, List<T>> data)
	{
		List<Object> result = new ArrayList<Object>();
		
		java.text.SimpleDateFormat dateFormat = new java.text.SimpleDateFormat("EEE, MMM d");

		for(Map.Entry<Date, List<T>> entry : data.entrySet())
		{	
			result.add(new SectionHeader(dateFormat.format(entry.getKey())));
			result.addAll(entry.getValue());
		}

		return result;
	}
}
