/*
 * Shows one place, looked up by the id passed in the intent: its text details, hours, address,
 * distance, contact rows, promotion and two images. onCreate loads the place and closes when none
 * is found; only then do initViews bind the views and setupViews fill them and attach the click
 * actions, so place is set before either runs. The view flipper holds a details face and a
 * full-image face. The detail row and the full image flip between them, and back flips to the
 * first face before it leaves. Images the place already holds are shown directly; missing ones
 * show a default picture and a progress indicator until the shared image loader delivers them.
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
import com.lanrodex.ariflife.R;
import com.lanrodex.ariflife.entity.ALObject;
import com.lanrodex.ariflife.entity.Place;
import com.lanrodex.ariflife.exception.ALPersistenceException;
import com.lanrodex.ariflife.manager.PlaceManager;
import com.lanrodex.ariflife.util.MyLocation;
import com.lanrodex.common.animation.AnimationFactory;
import com.lanrodex.common.data.Media;
import com.lanrodex.common.share.SocialConnect;
import com.lanrodex.common.util.ImageCache;
import com.lanrodex.common.util.ImageLoader;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unused")
public class PlaceDetailActivity extends Activity {

    /**
     * Intent extra key under which callers pass the place id as a long.
     */
    public static final String PLACE_ID = "id";
    
    ViewFlipper viewFlipper;
    
    ImageView iconImageView;
    View iconImageLoadingPogressView;
    
    ImageView fullImageView;
    View fullImageLoadingProgressView;
    
    View fullImageContainerView;

    // variables to hold local data 
    Place place = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_place_activity);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // getExtras returns null when no extras were put, so callers must pass the id. An absent
        // id reads as 0 and goes through the same lookup.
        Long placeId = getIntent().getExtras().getLong(PLACE_ID);
        try {
            PlaceManager pm = new PlaceManager(this);
            place = pm.getPlace(placeId);
            if (place != null) 
                setTitle(place.getName());
        }
        catch(ALPersistenceException ape) {
            Log.d("ERROR", ape.getMessage());
        }
        // Without a place (a failed lookup or an unknown id) the screen closes.
        if (place == null) {
            finish();
            return;
        }
        
        initViews();
        setupViews();
    }
    
    @Override 
    public void onBackPressed () {
        // Flips back only when the flipper has more than one child and is not on its first;
        // otherwise normal back navigation closes the activity.
        if (viewFlipper.getChildCount() > 1 && viewFlipper.getCurrentView() != viewFlipper.getChildAt(0))
            AnimationFactory.flipTransition(viewFlipper, AnimationFactory.FlipDirection.RIGHT_LEFT, true);
        else 
            super.onBackPressed();
    }
    
    private void initViews() {
        viewFlipper = (ViewFlipper)findViewById(R.id.viewFlipper);
        
        iconImageLoadingPogressView = findViewById(R.id.imageLoadingProgressBar);
        iconImageView = (ImageView)findViewById(R.id.imageView);
        
        fullImageLoadingProgressView = findViewById(R.id.fullImageLoadingProgressBar);
        fullImageView = (ImageView)findViewById(R.id.fullImageView);
        fullImageContainerView = findViewById(R.id.fullImageContainerView);
    }
    
    private void setupViews() {

        boolean hasPromo = false;
        
        /* populate static fields on the layout */
        TextView locationTextView = (TextView)findViewById(R.id.locationTextView);
        // City and state, e.g. "Springfield, IL".
        locationTextView.setText(place.getCity() + ", " + place.getState());
        
        /*
         * Populate text views with place data
         */
        // title and description
        TextView titleTv = (TextView)findViewById(R.id.titleTextView);
        titleTv.setText(place.getName());

        TextView descTv = (TextView)findViewById(R.id.descriptionTextView);
        descTv.setText(place.getDescription());

        // weekly schedule
        TextView mondayTv = (TextView)findViewById(R.id.mondayTextView);
        mondayTv.setText(place.getMonOpen() + " - " + place.getMonClose());
        
        TextView tuThurTv = (TextView)findViewById(R.id.tuThurTextView);
        tuThurTv.setText(place.getTueThurOpen() + " - " + place.getTueThurClose());

        TextView fridayTv = (TextView)findViewById(R.id.fridayTextView);
        fridayTv.setText(place.getFriOpen() + " - " + place.getFriClose());

        TextView saturdayTv = (TextView)findViewById(R.id.saturdayTextView);
        saturdayTv.setText(place.getFriOpen() + " - " + place.getFriClose());

        TextView sundayTv = (TextView)findViewById(R.id.sundayTextView);
        sundayTv.setText(place.getSunOpen() + " - " + place.getSunClose());
        
        // address details
        TextView addressTv = (TextView)findViewById(R.id.addressTextView);
        // The second address line is appended on its own line, only when it is not blank.
        addressTv.setText(place.getAddress() +
                (place.getAddress2() == null || place.getAddress2().trim().length() == 0 ? "" : "\n" + place.getAddress2())
                +"\n"+ place.getCity() + ", " + place.getState()+" "+place.getZip());
        
        // populate distance
        TextView distanceTv = (TextView)findViewById(R.id.distanceTextView);
        // Computed once here. If no location is known yet, the text stays "Waiting.." because this
        // class does not refresh it later.
        distanceTv.setText(getDistanceFromHere());
        
        /*
         *  phone
         */
        if (place.getPhone() == null || place.getPhone().trim().length() == 0)
            findViewById(R.id.eventTelRow).setVisibility(View.GONE);
        else {
            // Rows with blank values are hidden, so their click listeners below can fire only when
            // the value is present.
            TextView telTv = (TextView)findViewById(R.id.telTextView);
            telTv.setText(place.getPhone());            
        }
        /*
         *  url
         */
        if (place.getWebpage() == null || place.getWebpage().trim().length() == 0)
            findViewById(R.id.eventOnlineRow).setVisibility(View.GONE);
        else {
            TextView urlTv = (TextView)findViewById(R.id.urlTextView);
            urlTv.setText(place.getWebpage());            
        }
        
        /*
         *  Define event actions on views
         */
        
        findViewById(R.id.eventDetailRow).setOnClickListener(new View.OnClickListener() {
            // Tapping the detail row flips to the full-image face.
            public void onClick(View v) {
                AnimationFactory.flipTransition(viewFlipper, AnimationFactory.FlipDirection.RIGHT_LEFT, true);
            }
        });
        
        findViewById(R.id.addressRow).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Encoded, so a "#" or "&" in the address stays part of the destination.
                String daddr = Uri.encode(place.getAddress() + " " + 
                        place.getCity() + " " + 
                        place.getState() + " " +
                        place.getZip());
                // The current location is read from the application store and may be absent.
                Location currLoc = (Location)((ArifLifeApp)getApplicationContext()).get(ArifLifeApp.ContextField.CURRENT_LOCATION);
                // without a known location, let the map app pick the start point
                String mapsUrl = "http://maps.google.com/maps?daddr="+daddr;
                // With a location, the start is given as "lat,lng", e.g. saddr=40.1,-75.2.
                if (currLoc != null)
                    mapsUrl = "http://maps.google.com/maps?saddr="+currLoc.getLatitude()+ ","+ currLoc.getLongitude() + "&daddr="+daddr;
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, 
                                           Uri.parse(mapsUrl));
                startActivity(intent);
                
            }
        });
        
        findViewById(R.id.eventShareRow).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                share();                
            }
        });
        
        findViewById(R.id.eventTelRow).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                 // Initiates a call to the phone number
                 Uri telUri = Uri.parse("tel:" + place.getPhone());
                 // ACTION_CALL dials without a confirmation screen and needs the call-phone
                 // permission; without it startActivity throws a SecurityException, which is
                 // caught and printed below.
                 Intent intent = new Intent(Intent.ACTION_CALL, telUri);
                 startActivity(intent);                   
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
            }
        });
        
        // Reachable only when the webpage is non-blank, since the row is hidden otherwise. A page
        // stored without a scheme, e.g. "www.x.example", is opened over http.
        findViewById(R.id.eventOnlineRow).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, 
                                           Uri.parse((place.getWebpage().contains("://") ? "" : "http://") + place.getWebpage()));
                startActivity(intent);
                
            }
        });
        
        // Tapping the full image flips back to the details face.
        fullImageContainerView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AnimationFactory.flipTransition(viewFlipper, AnimationFactory.FlipDirection.RIGHT_LEFT, true);
            }
        });
        
        /*
         *  Load photos from remote
         */
        boolean hasMedium = place.hasImage(ALObject.IMAGE_TYPES[0]);
        // IMAGE_TYPES[0] feeds the icon view and IMAGE_TYPES[1] feeds the full-image view
        // throughout this method.
        boolean hasLarge = place.hasImage(ALObject.IMAGE_TYPES[1]);
        
        if (hasMedium) { 
            iconImageView.setImageBitmap(place.getImage(ALObject.IMAGE_TYPES[0]));
            iconImageLoadingPogressView.setVisibility(View.GONE);
        }
        else {
            iconImageLoadingPogressView.setVisibility(View.VISIBLE);
            iconImageView.setImageBitmap(ImageCache.getImage(ImageCache.DEFAULT_IMAGE_KEY));
        }
        
        // full image
        fullImageView.setVisibility(View.VISIBLE);
        if (hasLarge) {
            fullImageView.setImageBitmap(place.getImage(ALObject.IMAGE_TYPES[1]));
            fullImageLoadingProgressView.setVisibility(View.GONE);
        }
        else {
            fullImageLoadingProgressView.setVisibility(View.VISIBLE);
            fullImageView.setImageBitmap(ImageCache.getImage(ImageCache.DEFAULT_IMAGE_KEY));
        }
        
        
        
        // The loader is asked only when at least one image is missing. When it finishes, both
        // views are set from the returned media, and the full-image progress stays visible if the
        // large image is still absent.
        if (!hasMedium || !hasLarge) {
            ImageLoader.sharedImageLoader().loadImage(this.place, new ImageLoader.ImageLoaderInterface() {
    
                public void startedLoadingImage(Media m, Object viewContext) {
                    // no-op
                }
    
                public void doneLoadingImage(Media m, Object viewContext) {
                    iconImageView.setImageBitmap(m.getImage(ALObject.IMAGE_TYPES[0]));
                    fullImageView.setImageBitmap(m.getImage(ALObject.IMAGE_TYPES[1]));
                    iconImageLoadingPogressView.setVisibility(View.GONE);
                    fullImageLoadingProgressView.setVisibility(m.hasImage(ALObject.IMAGE_TYPES[1]) ? View.GONE : View.VISIBLE);
                }
                
            }, null, false);                
        }
        
        
        /**
         * promotion area 
         */
        String promo = place.getPromotion();
        // A null or whitespace-only promotion hides the whole row and clears its text.
        hasPromo = promo != null && promo.trim().length() > 0;
        ((TextView)findViewById(R.id.promotionTextView)).setText(hasPromo ? promo : "");
        findViewById(R.id.promotionRow).setVisibility(hasPromo ? View.VISIBLE : View.GONE);
    }

    /**
     * Reads the current location from the application store and returns "Waiting.." without one.
     * Otherwise it formats the distance to one decimal with grouping and a miles suffix; for
     * example, 1234.56 becomes "1,234.6 miles".
     */
    public String getDistanceFromHere() {
        String retVal = null;

        Location currentLocation = (Location)((ArifLifeApp)getApplicationContext()).get(ArifLifeApp.ContextField.CURRENT_LOCATION);
        
        if (currentLocation == null) 
            retVal = "Waiting..";
        else { 
            DecimalFormat oneDigit = new DecimalFormat("#,##0.0");
            retVal = oneDigit.format(MyLocation.distanceBetweenPoints(currentLocation, place.getLatitude(), place.getLongitude())) + " miles";
        }
        
        return retVal;
    }
    
    private void share() {
        // The subject carries name, address and city. The text carries the name, a one-line
        // address such as "1 Main St, Suite 2, Town, ST 12345" (the second line only when not
        // blank), and the description, separated by blank lines.
        String subject = String.format("%s at %s, %s - #ArifLife by #LanroDex",
                                       place.getName(), place.getAddress(), place.getCity());
        
        String title = String.format("%s\n\n%s\n\n%s\n\nVia #ArifLife Android app by #LanroDex", 
                                     place.getName(),
                                     place.getAddress() + 
                                    (place.getAddress2() == null || place.getAddress2().trim().length() == 0 ? "" : ", " + place.getAddress2()) + 
                                     ", " + place.getCity() + ", " + place.getState() + " " + place.getZip(),
                                     place.getDescription());

        // Both parts are passed to the share helper keyed by header, with a chooser title naming
        // the place and a plain-text MIME type.
        Map<SocialConnect.Header, String> values = new HashMap<SocialConnect.Header, String>();
        values.put(SocialConnect.Header.SUBJECT, subject);
        values.put(SocialConnect.Header.TEXT, title);
                
        SocialConnect.push(this, "Share place '"+place.getName()+"':", values, SocialConnect.MIME.TEXT_PLAIN);
    }
    
}
