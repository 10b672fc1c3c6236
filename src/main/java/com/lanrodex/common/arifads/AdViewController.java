/*
 * Loads an ad into the AdView inside a container view and fades the container in once an ad
 * arrives. The controller registers itself as the ad listener before loading, so a received ad
 * reaches showAd and a failed load reaches hideAd(false).
 */
package com.lanrodex.common.arifads;

import android.os.Handler;
import android.view.View;

import com.lanrodex.ariflife.R;
import com.lanrodex.common.animation.AnimationFactory;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

public class AdViewController implements AdListener
{
	public static int DEFAULT_DELAY = 0;		// No delay
	public static int NO_DELAY = 0;
	
	static final int AUTO_SHOW_MS = 1 * 60000;	// 1 minute
	
	View adContainerView;
	AdView adView;
	/**
	 * Bound to the looper of the thread that builds the controller, so a delayed load runs on that
	 * thread.
	 */
	private final Handler handler = new Handler();
	
	public AdViewController(View containerView, int requestNewAdAfterMS)
	{	
		adContainerView = containerView;
		
		// init must run first because setup uses adView; if the layout has no adView id, setup
		// throws a NullPointerException.
		init();
		setup(requestNewAdAfterMS);
	}

	private void init()
	{
		adView = (AdView) adContainerView.findViewById(R.id.adView);
	}
	
	private void setup(int requestNewAdAfterMS)
	{
		adView.setAdListener(this);
		
		// For example, 0 or -5 loads at once, while 30000 posts the load to run about 30 seconds
		// later.
		if (requestNewAdAfterMS <= NO_DELAY)
		{
			adView.loadAd(new AdRequest());
		}
		else
		{
			handler.postDelayed(new Runnable() {
			    public void run() 
			    {
					adView.loadAd(new AdRequest());
			    }
			}, requestNewAdAfterMS);
		}
	}

	private void showAd()
	{
		AnimationFactory.fadeIn(adContainerView);
	}

	private void hideAd(boolean requestNewAdAfterDelay)
	{
	}

	/*
	 * Ad callback methods
	 */
	@Override
	public void onDismissScreen(Ad arg0) 
	{	
	}

	@Override
	public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1) 
	{
		hideAd(false);
	}

	@Override
	public void onLeaveApplication(Ad arg0) 
	{	
	}

	@Override
	public void onPresentScreen(Ad arg0) 
	{		
	}

	@Override
	public void onReceiveAd(Ad arg0) 
	{
		showAd();
	}
}
