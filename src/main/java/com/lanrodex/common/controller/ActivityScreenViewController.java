/*
 * Drives one shared overlay that shows either a progress message or a dialog of text and image,
 * fading the container in and out. configure must run first with the container view, since it
 * looks up every child view and wires both close buttons to hideAll. showDialog picks which parts
 * to show and reveals the close buttons at once, after a delay on the main looper, or not at all.
 */
package com.lanrodex.common.controller;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrodex.ariflife.R;
import com.lanrodex.common.animation.AnimationFactory;

public class ActivityScreenViewController
{
	/**
	 * Any negative delay shows the close buttons at once, while a delay of zero leaves them
	 * hidden.
	 */
	public static long SHOW_CLOSE_ALWAYS = -1;
	
	private static ActivityScreenViewController sharedActivityScreenViewController = null;
	
	// Attributes
	View containerView = null;
	
	View			activityScreenProgressView;
	TextView		splashScreenProgressTextView;
	
	View			activityScreenImageViewContainer;
	View			activityScreenTextViewContainer;
	ImageView 		activityScreenImageView;
	TextView 		activityScreenDialogTextView;
	Button 			activityScreenDialogCloseButton;
	Button 			activityScreenImageViewCloseButton;
	
	// Runs the delayed reveal of the close buttons.
	final Handler	closeButtonHandler = new Handler(Looper.getMainLooper());
	
	// Construction
	private ActivityScreenViewController()
	{
	}
	
	/**
	 * Synchronized so that concurrent first calls still share the one instance created lazily
	 * here.
	 */
	public static synchronized ActivityScreenViewController sharedActivityScreenViewController()
	{
		if (sharedActivityScreenViewController == null)
			sharedActivityScreenViewController = new ActivityScreenViewController();
		
		return sharedActivityScreenViewController;
	}
	
	/**
	 * Calling it again swaps in a new container and re-resolves every child view and listener.
	 */
	public synchronized void configure(View containerView)
	{
		this.containerView = containerView;
		
		init();
	}
	
	private void init()
	{
		// Each id must exist in the container: a missing button id leaves a null that makes setup
		// throw a NullPointerException.
		activityScreenProgressView = containerView.findViewById(R.id.activityScreenProgressView);
		
		activityScreenImageViewContainer = containerView.findViewById(R.id.activityScreenImageViewContainer);
		activityScreenTextViewContainer = containerView.findViewById(R.id.activityScreenTextViewContainer);
		
		splashScreenProgressTextView = (TextView) containerView.findViewById(R.id.splashScreenProgressTextView);
		activityScreenImageView = (ImageView) containerView.findViewById(R.id.activityScreenImageView);
		activityScreenDialogTextView = (TextView) containerView.findViewById(R.id.activityScreenDialogTextView);
		
		activityScreenDialogCloseButton = (Button) containerView.findViewById(R.id.activityScreenDialogCloseButton);
		activityScreenImageViewCloseButton = (Button) containerView.findViewById(R.id.activityScreenImageViewCloseButton);
		
		setup();
	}
	
	private void setup()
	{
		activityScreenDialogCloseButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				hideAll();
			}
		});
		
		activityScreenImageViewCloseButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				hideAll();
			}
		});
	}

	/**
	 * Hides both dialog containers so only the progress view shows; the close buttons and any
	 * pending reveal are left as they are.
	 */
	public void showProgress(String text)
	{
		activityScreenImageViewContainer.setVisibility(View.GONE);
		activityScreenTextViewContainer.setVisibility(View.GONE);
		
		splashScreenProgressTextView.setText(text);
		activityScreenProgressView.setVisibility(View.VISIBLE);
		
		AnimationFactory.fadeIn(containerView);
	}
	
	public void showDialog(String text, Bitmap img, long closeButtonDelayMS)
	{
		// With neither text nor image nothing changes, so whatever was on screen stays.
		if ((text == null) && (img == null))
			return;
		
		// The progress view is hidden so a dialog replaces a running progress message.
		activityScreenProgressView.setVisibility(View.GONE);
		
		// Both buttons start hidden each time, and an earlier dialog's pending reveal is cancelled,
		// so buttons from an earlier dialog do not carry over.
		activityScreenDialogCloseButton.setVisibility(View.GONE);
		activityScreenImageViewCloseButton.setVisibility(View.GONE);
		closeButtonHandler.removeCallbacksAndMessages(null);
		
		if (text != null)
		{
			activityScreenDialogTextView.setText(text);
			activityScreenDialogTextView.setVisibility(View.VISIBLE);
			activityScreenTextViewContainer.setVisibility(View.VISIBLE);
		}
		else
		{
			activityScreenDialogTextView.setVisibility(View.GONE);
			activityScreenTextViewContainer.setVisibility(View.GONE);
		}
			
		if (img != null)
		{
			activityScreenImageView.setImageBitmap(img);
			activityScreenImageView.setVisibility(View.VISIBLE);
			activityScreenImageViewContainer.setVisibility(View.VISIBLE);
		}
		else
		{
			activityScreenImageView.setVisibility(View.GONE);
			activityScreenImageViewContainer.setVisibility(View.GONE);
		}
		
		AnimationFactory.fadeIn(containerView);
		
		// Example: -1 shows both buttons now, 0 keeps them hidden so no button can close the
		// dialog, and 3000 reveals them about three seconds later on the main looper.
		if (closeButtonDelayMS < 0)
		{
			activityScreenDialogCloseButton.setVisibility(View.VISIBLE);
			activityScreenImageViewCloseButton.setVisibility(View.VISIBLE);
		}
		else if (closeButtonDelayMS > 0)
		{
			// This pending reveal is cancelled by a newer dialog, not by hideAll.
			closeButtonHandler.postDelayed(new Runnable() {
			    public void run() 
			    {
			    	activityScreenDialogCloseButton.setVisibility(View.VISIBLE);
					activityScreenImageViewCloseButton.setVisibility(View.VISIBLE);
			    }
			}, closeButtonDelayMS);
		}
	}
	
	/**
	 * Only the container is faded; child visibilities stay as set, and each show method sets them
	 * again.
	 */
	public void hideAll()
	{
		AnimationFactory.fadeOut(containerView);
	}
	
	/**
	 * True once configure has stored a non-null container.
	 */
	public boolean isInitialized()
	{
		if (containerView == null)
			return(false);
		else
			return(true);
	}
}
