package com.lanrodex.ariflife.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Asks every enabled provider for a fix and hands the first one that arrives to the result; when
 * none arrives in time, the newest last known fix (or null) is handed over instead.
 */
public class MyLocation
{
	static final long WAIT_MS = 20000;

	public static abstract class LocationResult
	{
		public abstract void gotLocation(Location location);
	}

	private LocationManager lm;
	private LocationResult result;
	private boolean delivered = false;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private final LocationListener listener = new LocationListener()
	{
		public void onLocationChanged(Location location) { deliver(location); }
		public void onStatusChanged(String provider, int status, Bundle extras) {}
		public void onProviderEnabled(String provider) {}
		public void onProviderDisabled(String provider) {}
	};

	public void getLocation(Context context, LocationResult locationResult)
	{
		result = locationResult;
		lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

		for (String provider : lm.getProviders(true))
			lm.requestLocationUpdates(provider, 0, 0, listener, Looper.getMainLooper());

		handler.postDelayed(new Runnable()
		{
			public void run()
			{
				Location last = null;
				for (String provider : lm.getProviders(true))
				{
					Location l = lm.getLastKnownLocation(provider);
					if (l != null && (last == null || l.getTime() > last.getTime())) last = l;
				}
				deliver(last);
			}
		}, WAIT_MS);
	}

	private void deliver(Location location)
	{
		if (delivered) return;
		delivered = true;
		lm.removeUpdates(listener);
		handler.removeCallbacksAndMessages(null);
		result.gotLocation(location);
	}

	/**
	 * The distance in miles from the given location to the given point.
	 */
	public static double distanceBetweenPoints(Location from, Double latitude, Double longitude)
	{
		float[] meters = new float[1];
		Location.distanceBetween(from.getLatitude(), from.getLongitude(), latitude, longitude, meters);
		return meters[0] / 1609.344;
	}
}
