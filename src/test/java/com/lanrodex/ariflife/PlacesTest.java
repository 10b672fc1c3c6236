/*
 * Checks the places screens after the app starts with a region: type counts, the grouped list, the
 * detail view, hidden blank rows and distances from a location fix. Tests move between screens by
 * clicking rows and reading the intent each click starts, or by building the detail activity
 * straight from an intent with a place id. Assertions read row views by id, drawable resource ids
 * and the requests the test server recorded. Several expected values are indexed by
 * Calendar.DAY_OF_WEEK, so they hold on any weekday.
 */
package com.lanrodex.ariflife;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lanrodex.ariflife.ArifLifeApp.ContextField;
import com.lanrodex.ariflife.activity.ArifLifeActivity;
import com.lanrodex.ariflife.activity.PlaceDetailActivity;
import com.lanrodex.ariflife.activity.PlaceListActivity;
import com.lanrodex.ariflife.activity.PlaceTypesActivity;
import com.lanrodex.ariflife.manager.PlaceManager;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PlacesTest extends AppTestCase {

    @Test
    public void placeTypesShowCountsOfTheUsersRegionAndCommunities() {
        ArifLifeActivity app = startWithRegion(0);
        PlaceTypesActivity types = firstTab.get();

        // The startup sync records places 201 and 202 as new.
        assertEquals(Arrays.asList(201L, 202L), ((ArifLifeApp) app.getApplication()).get(ContextField.PLACE_NEW_IDS));
        // Two rows: a header with the new-place message, then the one type.
        assertEquals(2, types.getListView().getCount());
        View header = row(types.getListView(), 0);
        assertEquals("2 new places.", text(header, R.id.messageTextView));
        View food = row(types.getListView(), 1);
        assertEquals("Food", text(food, R.id.titleTextView));
        // The count covers the places of the user's region and communities.
        assertEquals("2 places", text(food, R.id.detailTextView));

        // Tapping a type opens the list for that type and region 1.
        food.performClick();
        Intent list = shadowOf(types).getNextStartedActivity();
        assertEquals("Food", list.getStringExtra(PlaceListActivity.TYPE_KEY));
        assertEquals(1L, list.getLongExtra(PlaceListActivity.REGION_KEY, 0));
    }

    @Test
    public void placeListGroupsByCategoryAndShowsEachRow() {
        ArifLifeActivity app = startWithRegion(0);
        PlaceTypesActivity types = firstTab.get();
        row(types.getListView(), 1).performClick();
        PlaceListActivity list = follow(types, PlaceListActivity.class);

        // Four rows: the Cafes section header, the cafe, and then, from row 3, the restaurant.
        assertEquals(4, list.getListView().getCount());
        assertEquals("Cafes", text(row(list.getListView(), 0), R.id.sectionTitleTextView));
        View cafe = row(list.getListView(), 1);
        assertEquals("Sunrise Cafe", text(cafe, R.id.titleTextView));
        assertEquals("Oakland, CA", text(cafe, R.id.addressTextView));
        // With no location fix yet, the distance shows a waiting text instead of miles.
        assertEquals("Waiting..", text(cafe, R.id.distanceTextView));
        // Indexed by DAY_OF_WEEK, which runs from 1 for Sunday to 7 for Saturday, so index 0 is
        // unused. Sunday is 08-14, Monday to Thursday 07-15, and Friday and Saturday 07-16.
        String[] hours = {"", "08:00 - 14:00", "07:00 - 15:00", "07:00 - 15:00", "07:00 - 15:00", "07:00 - 15:00",
                "07:00 - 16:00", "07:00 - 16:00"};
        assertEquals(hours[Calendar.getInstance().get(Calendar.DAY_OF_WEEK)], text(cafe, R.id.hoursTextView));
        // The cafe is new, so its new marker is visible.
        assertEquals(View.VISIBLE, cafe.findViewById(R.id.newImageView).getVisibility());
        assertEquals(R.drawable.silver_star, shadowOf(((ImageView) cafe.findViewById(R.id.badgeImageView)).getDrawable()).getCreatedFromResId());
        // With no image of its own, the cafe shows the drawable for its food type.
        assertEquals(R.drawable.place_food, shadowOf(((ImageView) cafe.findViewById(R.id.imageView)).getDrawable()).getCreatedFromResId());

        View restaurant = row(list.getListView(), 3);
        assertEquals("Blue Nile Restaurant", text(restaurant, R.id.titleTextView));
        // The restaurant's image is downloaded from the test server and shown as a bitmap, and the
        // server records the request path.
        assertTrue(((ImageView) restaurant.findViewById(R.id.imageView)).getDrawable() instanceof BitmapDrawable);
        assertTrue(server.requests.contains("/images/medium.png"));

        // Only the row's cell view carries the click that opens the detail for place 201.
        restaurant.findViewById(R.id.cell).performClick();
        assertEquals(201L, shadowOf(list).getNextStartedActivity().getLongExtra(PlaceDetailActivity.PLACE_ID, 0));
    }

    @Test
    public void placeDetailShowsEveryFieldAndActsOnItsRows() throws Exception {
        startWithRegion(0);
        PlaceDetailActivity detail = Robolectric.buildActivity(PlaceDetailActivity.class,
                new Intent().putExtra(PlaceDetailActivity.PLACE_ID, 201L)).setup().get();
        // settle() lets the background image load finish before the views are read.
        settle();
        View root = detail.getWindow().getDecorView();

        assertEquals("Blue Nile Restaurant", text(root, R.id.titleTextView));
        assertEquals("Traditional dishes and coffee.", text(root, R.id.descriptionTextView));
        assertEquals("10:00 - 22:00", text(root, R.id.mondayTextView));
        assertEquals("11:00 - 22:00", text(root, R.id.tuThurTextView));
        assertEquals("11:00 - 23:30", text(root, R.id.saturdayTextView));
        assertEquals("12:00 - 20:00", text(root, R.id.sundayTextView));
        // Maps DAY_OF_WEEK to the view showing that day. Tuesday to Thursday share one view, and
        // index 0 is unused.
        int[] today = {0, R.id.sundayTextView, R.id.mondayTextView, R.id.tuThurTextView, R.id.tuThurTextView,
                R.id.tuThurTextView, R.id.fridayTextView, R.id.saturdayTextView};
        assertEquals(text(root, today[Calendar.getInstance().get(Calendar.DAY_OF_WEEK)]),
                new PlaceManager(detail).getPlace(201L).getTodayHours());
        // The address lines are joined with newlines.
        assertEquals("10 Market St\nFloor 1\nOakland, CA 94612", text(root, R.id.addressTextView));
        assertEquals("10% off on Mondays", text(root, R.id.promotionTextView));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.promotionRow).getVisibility());
        assertEquals("510-555-0201", text(root, R.id.telTextView));
        assertTrue(((ImageView) detail.findViewById(R.id.fullImageView)).getDrawable() instanceof BitmapDrawable);

        detail.findViewById(R.id.addressRow).performClick();
        // With no location fix, the map link has only a destination, with spaces encoded as %20
        // and the commas dropped.
        assertEquals("http://maps.google.com/maps?daddr=10%20Market%20St%20Oakland%20CA%2094612",
                shadowOf(detail).getNextStartedActivity().getDataString());
        detail.findViewById(R.id.eventShareRow).performClick();
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share text joins the address lines with commas and adds the description and a
        // signature.
        assertEquals("Blue Nile Restaurant\n\n10 Market St, Floor 1, Oakland, CA 94612\n\nTraditional dishes and coffee.\n\n"
                + "Via #ArifLife Android app by #LanroDex",
                chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        detail.findViewById(R.id.eventTelRow).performClick();
        assertEquals("tel:510-555-0201", shadowOf(detail).getNextStartedActivity().getDataString());
        detail.findViewById(R.id.eventOnlineRow).performClick();
        assertEquals("http://www.community-sync.example/bluenile", shadowOf(detail).getNextStartedActivity().getDataString());

        ViewFlipper flipper = detail.findViewById(R.id.viewFlipper);
        // The detail row flips to the full image, and tapping that image flips back to the first
        // child.
        detail.findViewById(R.id.eventDetailRow).performClick();
        assertEquals(1, flipper.getDisplayedChild());
        detail.findViewById(R.id.fullImageContainerView).performClick();
        assertEquals(0, flipper.getDisplayedChild());
    }

    @Test
    public void blankPhoneWebAndPromotionRowsAreHidden() {
        startWithRegion(0);
        PlaceDetailActivity detail = Robolectric.buildActivity(PlaceDetailActivity.class,
                new Intent().putExtra(PlaceDetailActivity.PLACE_ID, 202L)).setup().get();
        // Place 202's phone, web and promotion rows are all gone.
        assertEquals(View.GONE, detail.findViewById(R.id.eventTelRow).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.eventOnlineRow).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.promotionRow).getVisibility());
    }

    @Test
    public void theCurrentFixIsStoredAndDistancesShowInMiles() {
        // Permissions are granted before start so the app can listen for location updates.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        ArifLifeActivity app = startWithRegion(0);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(37.8044);
        here.setLongitude(-122.2712);
        // Feeding a GPS fix through the shadow location manager and settling lets the app store it
        // as the current location.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(here);
        settle();
        assertEquals(here.getLatitude(), ((Location) ((ArifLifeApp) app.getApplication()).get(ContextField.CURRENT_LOCATION)).getLatitude(), 0);

        PlaceDetailActivity detail = Robolectric.buildActivity(PlaceDetailActivity.class,
                new Intent().putExtra(PlaceDetailActivity.PLACE_ID, 201L)).setup().get();
        // Place 201 is 0.1 miles from this fix.
        assertEquals("0.1 miles", ((TextView) detail.findViewById(R.id.distanceTextView)).getText().toString());
        detail.findViewById(R.id.addressRow).performClick();
        // With a fix stored, the map link adds the current latitude and longitude as the start.
        assertTrue(shadowOf(detail).getNextStartedActivity().getDataString().startsWith("http://maps.google.com/maps?saddr=37.8044,-122.2712&daddr="));
    }
}
