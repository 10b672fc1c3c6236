/*
 * Shows one stored event, found by the id in the launching intent, on a portrait screen whose
 * ViewFlipper holds more than one page. onCreate loads the event through EventManager and closes
 * the screen when none is found; initViews must run before setupViews, which fills the text
 * fields, hides empty phone and web rows, and wires the row clicks. Those clicks open map
 * directions, sharing, dialing and the web page, or flip the ViewFlipper. Tapping the attending
 * row toggles the flag, saves it locally and sends it to the server. Images the event already
 * holds show at once; otherwise a default image and a spinner stay until the shared ImageLoader
 * calls back.
 */
package com.lanrodex.ariflife.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lanrodex.ariflife.ArifLifeApp;
import com.lanrodex.ariflife.ArifLifeApp.ContextField;
import com.lanrodex.ariflife.R;
import com.lanrodex.ariflife.entity.ALObject;
import com.lanrodex.ariflife.entity.Event;
import com.lanrodex.ariflife.exception.ALPersistenceException;
import com.lanrodex.ariflife.manager.EventManager;
import com.lanrodex.ariflife.util.MyLocation;
import com.lanrodex.common.animation.AnimationFactory;
import com.lanrodex.common.animation.AnimationFactory.FlipDirection;
import com.lanrodex.common.data.Media;
import com.lanrodex.common.data.Server;
import com.lanrodex.common.share.SocialConnect;
import com.lanrodex.common.share.SocialConnect.Header;
import com.lanrodex.common.util.ImageCache;
import com.lanrodex.common.util.ImageLoader;
import com.lanrodex.common.util.ImageLoader.ImageLoaderInterface;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

public class EventDetailActivity extends Activity {

	/**
	 * Intent extra key for the event id, read in onCreate with getLong;
	 * EventListActivity.handleClick sets it.
	 */
	public final static String EVENT_ID = "id";
	
	/**
	 * Set once in onCreate; setupViews and every click handler read it without a null check,
	 * because onCreate returns before they are set up when it is null.
	 */
	Event event = null;
	
	/**
	 * Kept after onCreate so the attending click handler can save the changed event with the same
	 * manager.
	 */
	EventManager em = null;
	
	ViewFlipper viewFlipper;
	
	/**
	 * The progress and image views are assigned in initViews and changed again by the image loader
	 * callback.
	 */
	View iconImageLoadingPogressView;
	ImageView iconImageView;
	
	View fullImageLoadingProgressView;
	ImageView fullImageView;
	View fullImageContainerView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// window setup
		this.setContentView(R.layout.detail_event_activity);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// event id from incoming extra
		Long id = this.getIntent().getExtras().getLong(EVENT_ID);

		// event manager
		try {
			// If the lookup throws or finds no row, event stays null and the screen closes below.
			em = new EventManager(this);
			event = em.getEventById(id);
			if(event != null)
				this.setTitle(event.getName());
		} catch (ALPersistenceException e) {
			Log.d("ERROR", e.getMessage());
		}
		if (event == null) {
			this.finish();
			return;
		}

		// initViews must come first, since setupViews and its listeners use the view fields it
		// assigns.
		this.initViews();
		this.setupViews();
	}
	
	@Override
	public void onBackPressed() {
		// Back first flips the flipper back when a child other than the first is showing; only on
		// the first child, or with a single child, does it leave the screen.
		if (viewFlipper.getChildCount() > 1
				&& viewFlipper.getCurrentView() != viewFlipper.getChildAt(0)) {
			AnimationFactory.flipTransition(viewFlipper,
					FlipDirection.RIGHT_LEFT, true);
		} else {
			super.onBackPressed();
		}
	}

	private void initViews() {
		viewFlipper = (ViewFlipper) this.findViewById(R.id.viewFlipper);
		iconImageLoadingPogressView = this.findViewById(R.id.imageLoadingProgressBar);
		iconImageView = (ImageView) this.findViewById(R.id.imageView);
		fullImageLoadingProgressView = this.findViewById(R.id.fullImageLoadingProgressBar);
		fullImageView = (ImageView) this.findViewById(R.id.fullImageView);
		fullImageContainerView = this.findViewById(R.id.fullImageContainerView);
	}

	private void setupViews() {
		// A null flag counts as not attending, so the icon shows only for a stored true.
		this.findViewById(R.id.planningToAttendImageView)
			.setVisibility(
					(event.getAttendingFlag() != null 
							&& event.getAttendingFlag().booleanValue())
							? View.VISIBLE : View.GONE);
		
		((TextView) this.findViewById(R.id.organizerTextView)).setText(event.getOrganizer());
		((TextView) this.findViewById(R.id.titleTextView)).setText(event.getName());
		((TextView) this.findViewById(R.id.descriptionTextView)).setText(event.getDescription());
		((TextView) this.findViewById(R.id.coverTextView)).setText(event.getCoverCharge());
		((TextView) this.findViewById(R.id.dressCodeTextView)).setText(event.getDressCode());
		((TextView) this.findViewById(R.id.ageLimitTextView)).setText(event.getAgeLimit());
		((TextView) this.findViewById(R.id.startTimeTextView)).setText(event.getStartTime().toLocaleString());
		((TextView) this.findViewById(R.id.endTimeTextView)).setText(event.getEndTime().toLocaleString());
		((TextView) this.findViewById(R.id.addressTextView)).setText(event.getVenueName() + "\n"
				+ event.getAddress() + ((event.getAddress2() == null || event.getAddress2().trim().length() == 0) ? "" : "\n" + event.getAddress2()) + "\n"
				+ event.getCity() + ", " + event.getState() + " " + event.getZip());
		((TextView) this.findViewById(R.id.distanceTextView)).setText(this.getDistanceFromHere());
		
		// Phone null or only whitespace hides the whole row; its click listener is still attached
		// below, but a GONE row gets no taps.
		if(event.getPhone() == null || event.getPhone().trim().length() == 0)
			this.findViewById(R.id.eventTelRow).setVisibility(View.GONE);
		else
			((TextView) this.findViewById(R.id.telTextView)).setText(event.getPhone());
		
		if(event.getWebpage() == null || event.getWebpage().trim().length() == 0)
			this.findViewById(R.id.eventOnlineRow).setVisibility(View.GONE);
		else
			((TextView) this.findViewById(R.id.urlTextView)).setText(event.getWebpage());

		// Uses the same flipTransition call as the full image container and the back press.
		this.findViewById(R.id.eventDetailRow).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AnimationFactory.flipTransition(viewFlipper, FlipDirection.RIGHT_LEFT, true);
			}
		});
		
		this.findViewById(R.id.addressRow).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The map destination leaves out the venue name and the second address line.
				String destination = event.getAddress() + " " + event.getCity()
						+ " " + event.getState() + " " + event.getZip();
				// The location is read at click time, so a fix that arrived after the screen
				// opened is used. Without one the saddr part is dropped and only daddr is sent,
				// encoded, e.g. "maps?saddr=40.7,-74.0&daddr=1%20Main%20St%20Springfield%20IL%2062701".
				Location currLoc = (Location) ((ArifLifeApp) getApplicationContext()).get(ContextField.CURRENT_LOCATION);
				// start point only when the current location is known
				String source = (currLoc == null) ? "" : "saddr=" + currLoc.getLatitude() + "," 
																									+ currLoc.getLongitude() + "&";
				Intent i = new Intent(android.content.Intent.ACTION_VIEW,
																				Uri.parse("http://maps.google.com/maps?" + 
																									source
																									+ "daddr=" + Uri.encode(destination)));
				// The explicit class name sends the maps URL to the Google Maps app instead of
				// letting the system pick a handler.
				i.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
				startActivity(i);
			}
		});

		this.findViewById(R.id.eventShareRow).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EventDetailActivity.this.share();
			}
		});

		this.findViewById(R.id.eventAttendingRow).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// toggle attending flag
				if(event.getAttendingFlag() == null) {
					event.setAttendingFlag(true);
				} else {
					event.setAttendingFlag(
							event.getAttendingFlag().booleanValue() 
									? false : true);
				}
				
				try {
  				// A failed save is only logged; the server sync and the icon update below still
  				// use the in-memory value.
  				em.createOrUpdate(event);
  			} catch (ALPersistenceException e) {
  				Log.e("Attending Flag", "Error trying to save attending flag");
  			}
				
				Log.d("ATTENDING", event.getAttendingFlag() + "");
  			
				// sync with server now
				syncAttendingFlag();
				
				// update view
				findViewById(R.id.planningToAttendImageView)
  				.setVisibility(
  						!event.getAttendingFlag().booleanValue() 
  								? View.GONE : View.VISIBLE);
			}
		});
		
		this.findViewById(R.id.eventTelRow).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					// ACTION_CALL dials at once rather than opening the dialer; any exception,
					// such as a SecurityException without the call permission, is caught and
					// printed so the tap does not crash the screen.
					EventDetailActivity.this.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + event.getPhone())));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		this.findViewById(R.id.eventOnlineRow).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A page stored without a scheme, e.g. "www.x.example", is opened over http.
				EventDetailActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse((event.getWebpage().contains("://") ? "" : "http://") + event.getWebpage())));
			}
		});
		
		fullImageContainerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnimationFactory.flipTransition(viewFlipper, FlipDirection.RIGHT_LEFT, true);
			}
		});
		
		// Index 0 is the icon type and index 1 the full-size type, matching iconImageView and
		// fullImageView below.
		boolean iconImageExists = event.hasImage(ALObject.IMAGE_TYPES[0]);
		boolean fullImageExists = event.hasImage(ALObject.IMAGE_TYPES[1]);

		// icon image loading
		if(iconImageExists) {
			iconImageView.setImageBitmap(event.getImage(ALObject.IMAGE_TYPES[0]));
			iconImageLoadingPogressView.setVisibility(View.GONE);
		} else {
			iconImageLoadingPogressView.setVisibility(View.VISIBLE);
			iconImageView.setImageBitmap(ImageCache.getImage(ImageCache.DEFAULT_IMAGE_KEY));
		}
		
		// full image loading
		fullImageView.setVisibility(View.VISIBLE);
		if(fullImageExists) {
			fullImageView.setImageBitmap(event.getImage(ALObject.IMAGE_TYPES[1]));
			fullImageLoadingProgressView.setVisibility(View.GONE);
		} else {
			fullImageLoadingProgressView.setVisibility(View.VISIBLE);
			fullImageView.setImageBitmap(ImageCache.getImage(ImageCache.DEFAULT_IMAGE_KEY));
		}
		
		// image loading if any image type does not exist
		if(!iconImageExists || !fullImageExists)
  		// image loading, will load both small icon and full sized images
  		ImageLoader.sharedImageLoader().loadImage(event, new ImageLoaderInterface() {
  			@Override
  			public void startedLoadingImage(Media media, Object context) { }
  			@Override
  			public void doneLoadingImage(Media media, Object context) {
  				// The callback replaces both bitmaps; the icon spinner is always hidden, while the
  				// full-image spinner stays visible if the media still lacks a full image.
  				iconImageView.setImageBitmap(media.getImage(ALObject.IMAGE_TYPES[0]));
  				fullImageView.setImageBitmap(media.getImage(ALObject.IMAGE_TYPES[1]));
  				
  				iconImageLoadingPogressView.setVisibility(View.GONE);
  				fullImageLoadingProgressView.setVisibility(media.hasImage(ALObject.IMAGE_TYPES[1]) ? View.GONE : View.VISIBLE);
  			}
  		}, null, false);
	}
	
	/*
	 * If a user presses the attending button, a notification to the server needs to be populated
	 * that the user is attending the event.
	 */
	private void syncAttendingFlag() {
		try {
			// The id stored under TMID in the application context is sent as the udid parameter.
			String tmid = (String) ((ArifLifeApp) getApplicationContext()).get(ContextField.TMID);
			
			// The attending flag is sent as 1 or 0, e.g. event 42 marked attending gives
			// "...&id=42&attending=1"; the request result is not read here and any exception is
			// only logged.
			String url = "http://www.events-host.example/json/syncAttendingFlag.php?udid=" + tmid
					+ "&id=" + event.getId() + "&attending=" + (event.getAttendingFlag().booleanValue() ? 1 : 0);
			
			Log.d("ATTENDING", url);
			Server.makeAsyncHTTPRequest(url);
		} catch (Exception e) {
			Log.d("ERROR", "exception while trying to sync attending flag: " + e.getMessage());
		}
	}
	
	/**
	 * Without a location in the application context this returns "Waiting.."; otherwise the
	 * distance is formatted with grouping and one decimal, e.g. 1234.56 becomes "1,234.6 miles".
	 */
	public String getDistanceFromHere() {
		String result = "";
		
		Location currentLocation = (Location) ((ArifLifeApp) getApplicationContext()).get(ContextField.CURRENT_LOCATION);
		
		if(currentLocation == null) {
			result = "Waiting..";
		} else {
			DecimalFormat df = new DecimalFormat("#,##0.0");
			result = df.format(MyLocation.distanceBetweenPoints(currentLocation, event.getLatitude(), event.getLongitude())) + " miles";
		}
		
		return result;
	}
	
	/*
	 * Handle sharing
	 */
	private void share() {
		// Both texts use the start time's locale string; e.g. subject "Jazz Night on <start time>,
		// Blue Room - #CityEvents by #NorthStudio".
		String subject = String.format("%s on %s, %s - #CityEvents by #NorthStudio", 
				event.getName(), 
				event.getStartTime().toLocaleString(),
				event.getVenueName());
		String text = String.format("%s\n\n%s, %s\n\n%s\n\nVia #CityEvents Android app by #NorthStudio", 
				event.getName(), 
				event.getVenueName(), 
				event.getStartTime().toLocaleString() + " - " + event.getEndTime().toLocaleString(), 
				event.getDescription());
		
		// Header-keyed content handed to SocialConnect.push with plain-text MIME and a chooser
		// title naming the event.
		Map<Header, String> content = new HashMap<Header, String>();
		content.put(Header.SUBJECT, subject);
		content.put(Header.TEXT, text);
		
		SocialConnect.push(EventDetailActivity.this, "Share event '" + event.getName() + "':", content, SocialConnect.MIME.TEXT_PLAIN);
	}
}
