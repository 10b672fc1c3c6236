/*
 * Shows text and an optional downloaded image in the shared screen controller's dialog. The image
 * is fetched and decoded inside an AsyncLite task, then handed to the UI thread of the activity
 * kept in a static field; configure sets that field, and show replaces it only when given a
 * non-null context.
 */
package com.lanrodex.common.arifads;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;

import com.lanrodex.common.controller.ActivityScreenViewController;
import com.lanrodex.common.data.Server;
import com.lanrodex.common.util.AsyncLite;
import com.lanrodex.common.util.ImageUtility;

public class FlashAd
{
	static final String TAG = "LANRODEX.FLASH_AD";
	
	static Activity activity = null;
	
	public static void configure(Activity context)
	{
		activity = context;
	}
	
	public static void show(Activity context, String imageURL, String text, long showCloseButtonAfterMS)
	{
		if (context != null)
			activity = context;
		
		AsyncLite.perform(new Runnable() {
			
			@Override
			public void run() 
			{
				Bitmap			img = null;
				
				// A null URL leaves img null, so only the text is shown.
				if (imageURL != null)
				{
					Log.i(TAG, "Will show flash image at " + imageURL);
					
					byte[] data = Server.downloadData(imageURL);
					img = ImageUtility.bitmapFromData(data);
				}
				
				final Bitmap  imgFinal = img;
				
				// If no activity was ever set, this throws a NullPointerException inside the task.
				activity.runOnUiThread(new Runnable() 
				{
					@Override
					public void run()
					{
						try
						{
							ActivityScreenViewController.sharedActivityScreenViewController().
									showDialog(text, imgFinal, showCloseButtonAfterMS);
						}
						catch (Exception exp)
						{
							Log.e(TAG, "Failed to show splash image/text", exp);
						}
					}
				});
			}
		});
	}
}
