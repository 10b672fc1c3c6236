/*
 * Drives the events tab and the event detail screen against the stub's sample data: it picks the
 * first region, checks the list's rows and headers, opens the concert to check each detail field,
 * toggles attending against both the stub and the local database, and checks the intents the
 * detail rows start. Another test checks that an event without phone or web page hides those rows.
 */
package com.lanrodex.ariflife;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ViewFlipper;

import com.lanrodex.ariflife.activity.ArifLifeActivity;
import com.lanrodex.ariflife.activity.EventDetailActivity;
import com.lanrodex.ariflife.activity.EventListActivity;
import com.lanrodex.ariflife.manager.EventManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;

public class EventsTest extends AppTestCase {

    /**
     * Formats the day that many days from today with the section headers' pattern "EEE, MMM d" in
     * the default locale, so the expected headers hold on any run date.
     */
    private static String day(int fromToday) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, fromToday);
        return new SimpleDateFormat("EEE, MMM d").format(day.getTime());
    }

    @Test
    public void eventsNotYetEndedShowUnderDateHeaders() {
        ArifLifeActivity app = startWithRegion(0);
        EventListActivity events = openTab(app, "events", EventListActivity.class);

        assertEquals("Events for Bay Area", events.getTitle().toString());
        // Five rows: the new-events message, tomorrow's header, the concert, the header three days
        // out and the picnic.
        assertEquals(5, events.getListView().getCount());
        assertEquals("3 new events.", text(row(events.getListView(), 0), R.id.messageTextView));
        assertEquals(day(1), text(row(events.getListView(), 1), R.id.sectionTitleTextView));
        View concert = row(events.getListView(), 2);
        assertEquals("New Year Concert", text(concert, R.id.titleTextView));
        assertEquals("7:00 PM - 11:00 PM", text(concert, R.id.hoursTextView));
        assertEquals(day(3), text(row(events.getListView(), 3), R.id.sectionTitleTextView));
        assertEquals("Community Picnic", text(row(events.getListView(), 4), R.id.titleTextView));

        // The click lands on the row's cell view, and the started intent carries the concert's id,
        // 101, as EVENT_ID.
        concert.findViewById(R.id.cell).performClick();
        assertEquals(101L, shadowOf(events).getNextStartedActivity().getLongExtra(EventDetailActivity.EVENT_ID, 0));
    }

    @Test
    public void eventDetailShowsEveryFieldAndTogglesAttending() throws Exception {
        ArifLifeActivity app = startWithRegion(0);
        EventListActivity events = openTab(app, "events", EventListActivity.class);
        row(events.getListView(), 2).findViewById(R.id.cell).performClick();
        EventDetailActivity detail = follow(events, EventDetailActivity.class);
        View root = detail.getWindow().getDecorView();

        assertEquals("New Year Concert", text(root, R.id.titleTextView));
        assertEquals("Music Society", text(root, R.id.organizerTextView));
        assertEquals("$20", text(root, R.id.coverTextView));
        assertEquals("Smart casual", text(root, R.id.dressCodeTextView));
        assertEquals("18+", text(root, R.id.ageLimitTextView));
        // Venue, both address lines and "city, state zip" each take their own line.
        assertEquals("City Hall\n1 Main St\nSuite 2\nOakland, CA 94612", text(root, R.id.addressTextView));
        assertEquals(View.GONE, detail.findViewById(R.id.planningToAttendImageView).getVisibility());

        detail.findViewById(R.id.eventAttendingRow).performClick();
        // The attending request is sent without waiting, so awaitStub polls until the stub has
        // recorded it under this key and then settles the app.
        awaitStub(() -> server.attending.containsKey("an-null/101"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.planningToAttendImageView).getVisibility());
        // Read back through EventManager from the local database, not from the screen.
        assertEquals(Boolean.TRUE, new EventManager(app).getEventById(101L).getAttendingFlag());
        assertEquals("1", server.attending.get("an-null/101"));

        // The second click turns attending off, which the stub records as "0".
        detail.findViewById(R.id.eventAttendingRow).performClick();
        awaitStub(() -> "0".equals(server.attending.get("an-null/101")));
        assertEquals(Boolean.FALSE, new EventManager(app).getEventById(101L).getAttendingFlag());

        detail.findViewById(R.id.eventTelRow).performClick();
        assertEquals("tel:510-555-0101", shadowOf(detail).getNextStartedActivity().getDataString());
        detail.findViewById(R.id.eventOnlineRow).performClick();
        assertEquals("http://www.community-sync.example/concert", shadowOf(detail).getNextStartedActivity().getDataString());
        detail.findViewById(R.id.addressRow).performClick();
        Intent maps = shadowOf(detail).getNextStartedActivity();
        // The directions URL holds the address, city, state and zip, with spaces as %20, and
        // leaves out the venue and the second address line.
        assertEquals("http://maps.google.com/maps?daddr=1%20Main%20St%20Oakland%20CA%2094612", maps.getDataString());
        detail.findViewById(R.id.eventShareRow).performClick();
        // The share row starts a chooser, so the shared text sits in the intent wrapped in
        // EXTRA_INTENT.
        assertTrue(shadowOf(detail).getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT)
                .getStringExtra(Intent.EXTRA_TEXT).startsWith("New Year Concert\n\nCity Hall, "));

        ViewFlipper flipper = detail.findViewById(R.id.viewFlipper);
        detail.findViewById(R.id.eventDetailRow).performClick();
        // Child 1 is the flipped-to detail view; back flips the flipper to child 0.
        assertEquals(1, flipper.getDisplayedChild());
        detail.onBackPressed();
        assertEquals(0, flipper.getDisplayedChild());
    }

    @Test
    public void anEventWithoutPhoneOrPageHidesThoseRows() {
        ArifLifeActivity app = startWithRegion(0);
        EventListActivity events = openTab(app, "events", EventListActivity.class);
        // Row 4 is the picnic, which the sample data gives no phone or web page.
        row(events.getListView(), 4).findViewById(R.id.cell).performClick();
        EventDetailActivity detail = follow(events, EventDetailActivity.class);
        assertEquals(View.GONE, detail.findViewById(R.id.eventTelRow).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.eventOnlineRow).getVisibility());
    }
}
