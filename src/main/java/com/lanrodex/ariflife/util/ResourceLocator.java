/*
 * Maps event and place category labels to drawable resource ids for their icons. Lookups use
 * exact, case-sensitive strings, so a label that is not one of the six keys in a map gets null
 * from get.
 */
package com.lanrodex.ariflife.util;

import com.lanrodex.ariflife.R;

import java.util.HashMap;
import java.util.Map;

public class ResourceLocator 
{
	public static final Map<String, Integer> eventTypeImages = new HashMap<String, Integer>();
	
	static
	{
		// The static blocks fill both maps when the class first loads, before any caller can read
		// them.
		eventTypeImages.put("All", R.drawable.event_all);
		eventTypeImages.put("Community", R.drawable.event_community);
		eventTypeImages.put("Concerts", R.drawable.event_concert);
		eventTypeImages.put("Movies & Arts", R.drawable.event_movies);
		eventTypeImages.put("Faith", R.drawable.event_faith);
		eventTypeImages.put("Parties", R.drawable.event_party);
	}
	
	public static final Map<String, Integer> placeTypeImages = new HashMap<String, Integer>();
	
	static
	{
		placeTypeImages.put("Food", R.drawable.place_food);
		placeTypeImages.put("Bars & Lounges", R.drawable.place_bar);
		placeTypeImages.put("Businesses", R.drawable.place_business);
		placeTypeImages.put("Shopping", R.drawable.place_store);
		placeTypeImages.put("Worship", R.drawable.place_worship);
		placeTypeImages.put("Others", R.drawable.place_others);
	}
}
