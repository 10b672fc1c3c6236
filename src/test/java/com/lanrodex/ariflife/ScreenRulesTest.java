/*
 * Robolectric tests of screen rules, each starting from AppTestCase helpers that launch the app,
 * open tabs and let syncs finish against the test server, whose recorded requests and impressions
 * the assertions read. They cover how the list adapter selects rows within a limit, that destroyed
 * screens leave the shared Sync's listener set, subtitle wording, when tabs resync, how push
 * messages route, how links stored without a scheme open, when the flash ad and its close button
 * reappear, and how row images are fetched, cached and kept with their rows when views are reused.
 */
package com.lanrodex.ariflife;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lanrodex.ariflife.ArifLifeApp.ContextField;
import com.lanrodex.ariflife.activity.ArifLifeActivity;
import com.lanrodex.ariflife.activity.EventDetailActivity;
import com.lanrodex.ariflife.activity.EventListActivity;
import com.lanrodex.ariflife.activity.NewsActivity;
import com.lanrodex.ariflife.activity.PlaceDetailActivity;
import com.lanrodex.ariflife.activity.PlaceListActivity;
import com.lanrodex.ariflife.activity.PlaceTypesActivity;
import com.lanrodex.ariflife.activity.ScoresActivity;
import com.lanrodex.ariflife.activity.TournamentActivity;
import com.lanrodex.ariflife.entity.ALObject;
import com.lanrodex.ariflife.entity.Community;
import com.lanrodex.ariflife.entity.TypeCountObject;
import com.lanrodex.ariflife.listadapter.BasicListAdapter;
import com.lanrodex.ariflife.manager.BaseManager;
import com.lanrodex.ariflife.manager.GameScoreManager;
import com.lanrodex.ariflife.util.Sync;
import com.lanrodex.ariflife.util.Sync.SyncableResource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

public class ScreenRulesTest extends AppTestCase {

    /**
     * Builds a bare Community row; its id is what the selection assertions compare, and the name
     * "C"+id only gives the row a title.
     */
    private static Community community(long id) {
        Community community = new Community();
        community.id = id;
        community.name = "C" + id;
        return community;
    }

    @Test
    public void selectionReplacesInSingleModeAndStopsAtTheLimit() {
        List<ALObject> rows = Arrays.asList(community(1), community(2), community(3));
        List<List<Long>> reported = new ArrayList<>();
        FrameLayout parent = new FrameLayout(Robolectric.buildActivity(android.app.Activity.class).get());

        BasicListAdapter single = new BasicListAdapter(parent.getContext(), rows, new long[] {1}, 1, s -> reported.add(ids(s)));
        // Row 0 is bound before the click so the preselected community has a view when row 1 takes
        // over; the single report [2] shows that a limit of 1 replaces the selection rather than
        // growing it.
        single.getView(0, null, parent);
        single.getView(1, null, parent).performClick();
        assertEquals(Arrays.asList(2L), reported.get(0));

        reported.clear();
        // Limit 2 with nothing preselected: clicks on rows 0, 1, 2 and 0 give [1], then [1, 2],
        // then no report because row 2 would pass the limit, then [2] as the repeat click on row 0
        // drops id 1, which is why three lists are expected for four clicks.
        BasicListAdapter two = new BasicListAdapter(parent.getContext(), rows, null, 2, s -> reported.add(ids(s)));
        two.getView(0, null, parent).performClick();
        two.getView(1, null, parent).performClick();
        two.getView(2, null, parent).performClick();
        two.getView(0, null, parent).performClick();
        assertEquals(Arrays.asList(Arrays.asList(1L), Arrays.asList(1L, 2L), Arrays.asList(2L)), reported);

        reported.clear();
        BasicListAdapter preselected = new BasicListAdapter(parent.getContext(), rows, new long[] {1}, 2, s -> reported.add(ids(s)));
        preselected.getView(0, null, parent);
        // The second view bound for row 0 is the one clicked later, so deselection has to work
        // through whichever view currently shows the row.
        View first = preselected.getView(0, null, parent);
        preselected.getView(1, null, parent).performClick();
        first.performClick();
        assertEquals(Arrays.asList(Arrays.asList(1L, 2L), Arrays.asList(2L)), reported);
        // Rebinding that same view for row 0 after its deselection must hide the indicator that
        // preselection had shown, so a recycled view keeps no stale mark.
        assertEquals(View.GONE, preselected.getView(0, first, parent).findViewById(R.id.selectedIndicator).getVisibility());

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ListView list = new ListView(host);
        host.setContentView(list);
        // In a real ListView the list binds its own rows; idling the main looper after the click
        // lets it rebind them, and the indicator then moves from row 0 to row 1 in single mode.
        list.setAdapter(new BasicListAdapter(host, rows, new long[] {1}, 1, s -> { }));
        row(list, 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.selectedIndicator).getVisibility());
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.selectedIndicator).getVisibility());
    }

    /**
     * Each screen here registers with the shared Sync while alive; after pause, stop and destroy
     * it must be gone from that Sync's private listeners set, which is read by reflection.
     */
    @Test
    public void screensLeaveTheSharedSyncWhenDestroyed() {
        startWithRegion(0);
        // The scores screen needs a region, a division and a title in its intent; all divisions
        // and the title "Cup" are enough for it to set up.
        Intent scores = new Intent().putExtra(ScoresActivity.REGION_KEY, 1L)
                .putExtra(ScoresActivity.DIVISION_KEY, GameScoreManager.ALL_DIVISIONS).putExtra(ScoresActivity.TITLE_KEY, "Cup");
        List<ActivityController<?>> screens = Arrays.asList(firstTab, Robolectric.buildActivity(EventListActivity.class).setup(),
                Robolectric.buildActivity(TournamentActivity.class).setup(), Robolectric.buildActivity(NewsActivity.class).setup(),
                Robolectric.buildActivity(ScoresActivity.class, scores).setup());
        // Syncs started by the set-ups are settled before any screen is torn down, so teardown
        // doesn't race them.
        settle();
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
            assertFalse(ReflectionHelpers.<Set<?>>getField(Sync.sharedSync(), "listeners").contains(screen.get()));
        }
    }

    @Test
    public void subtitlesCountPlacesAndTodaysGames() {
        ArifLifeActivity app = startWithRegion(0);
        PlaceTypesActivity places = firstTab.get();
        // The count picks the wording: 3 gives "3 places", 1 the singular "1 place", and 0 a
        // message with no number; the games tab says "No games today" for 0.
        assertEquals("3 places", places.getSubtitleText(new TypeCountObject("Food", 3)));
        assertEquals("1 place", places.getSubtitleText(new TypeCountObject("Food", 1)));
        assertEquals("No places for now, check again later", places.getSubtitleText(new TypeCountObject("Food", 0)));
        TournamentActivity tournament = openTab(app, "games", TournamentActivity.class);
        assertEquals("No games today", tournament.getSubtitleText(new TypeCountObject("A", 0)));
    }

    @Test
    public void tabsSyncWhenFlaggedOrWhenTheirTimerIsOverAMinuteOld() {
        ArifLifeActivity app = startWithRegion(0);
        ArifLifeApp context = (ArifLifeApp) app.getApplication();
        EventListActivity events = openTab(app, "events", EventListActivity.class);
        server.requests.clear();

        // The events tab was only just opened, so its timer is fresh and a resume sends no
        // getEvents request.
        ReflectionHelpers.callInstanceMethod(events, "onResume");
        settle();
        assertFalse(server.requests.stream().anyMatch(r -> r.startsWith("/json/getEvents.php")));
        // 61 s back is just over the one-minute limit, so the next resume sends exactly one
        // getEvents request.
        context.put(ContextField.EVENT_SYNC_TIMER, new Date(System.currentTimeMillis() - 61000));
        ReflectionHelpers.callInstanceMethod(events, "onResume");
        settle();
        assertEquals(1, server.requests.stream().filter(r -> r.startsWith("/json/getEvents.php")).count());

        context.put(ContextField.GAME_SYNC_TIMER, null);
        context.put(ContextField.EVENT_SYNC_TIMER, null);
        TournamentActivity tournament = openTab(app, "games", TournamentActivity.class);
        // Opening the games tab resumes it and can set the game timer, so it is cleared again; a
        // non-null timer after onResume then shows that onResume itself recorded the sync, while
        // the event timer stays null because the games tab leaves it alone.
        context.put(ContextField.GAME_SYNC_TIMER, null);
        ReflectionHelpers.callInstanceMethod(tournament, "onResume");
        assertNotNull(context.get(ContextField.GAME_SYNC_TIMER));
        assertNull(context.get(ContextField.EVENT_SYNC_TIMER));
    }

    @Test
    public void pushMessagesOpenOnlyPlacesAndEventsWithAnId() {
        ArifLifeActivity app = startApp();
        shadowOf(app).clearNextStartedActivities();
        // Only type "2" (events) and type "1" (places) with an id start a screen; type "3", a
        // missing id or an empty intent start nothing, so after this event screen the queue of
        // started activities stays empty.
        app.handleMessage(new Intent().putExtra("type", "2").putExtra("id", "101"));
        assertEquals(EventDetailActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        app.handleMessage(new Intent().putExtra("type", "3").putExtra("id", "101"));
        app.handleMessage(new Intent().putExtra("type", "1"));
        app.handleMessage(new Intent());
        assertNull(shadowOf(app).getNextStartedActivity());

        // An id the data lacks, 999 here, still opens the detail screen, which then finishes
        // itself.
        app.handleMessage(new Intent().putExtra("type", "2").putExtra("id", "999"));
        assertTrue(follow(app, EventDetailActivity.class).isFinishing());
        app.handleMessage(new Intent().putExtra("type", "1").putExtra("id", "999"));
        assertTrue(follow(app, PlaceDetailActivity.class).isFinishing());
    }

    @Test
    public void pagesStoredWithoutASchemeOpenOverHttp() throws Exception {
        serveSample(sample -> sample.replace("\"http://www.community-sync.example/bluenile\"", "\"www.community-sync.example/bluenile\"")
                .replace("\"http://www.community-sync.example/concert\"", "\"www.community-sync.example/concert\""));
        openTab(startWithRegion(0), "events", EventListActivity.class);
        PlaceDetailActivity place = Robolectric.buildActivity(PlaceDetailActivity.class,
                new Intent().putExtra(PlaceDetailActivity.PLACE_ID, 201L)).setup().get();
        place.findViewById(R.id.eventOnlineRow).performClick();
        assertEquals("http://www.community-sync.example/bluenile", shadowOf(place).getNextStartedActivity().getDataString());
        EventDetailActivity event = Robolectric.buildActivity(EventDetailActivity.class,
                new Intent().putExtra(EventDetailActivity.EVENT_ID, 101L)).setup().get();
        event.findViewById(R.id.eventOnlineRow).performClick();
        assertEquals("http://www.community-sync.example/concert", shadowOf(event).getNextStartedActivity().getDataString());
    }

    @Test
    public void theFlashAdShowsAgainOnceThreeMinutesHavePassedAndItsCloseButtonAfterTheServersDelay() throws Exception {
        ArifLifeActivity app = startApp();
        awaitStub(() -> server.impressions.size() == 1);
        View overlay = app.findViewById(R.id.activityScreenView), close = app.findViewById(R.id.activityScreenImageViewCloseButton);
        // The first ad is closed and 5 s pass, leaving it hidden before its show time is moved
        // back.
        close.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        ((ArifLifeApp) app.getApplication()).put(ContextField.FLASH_AD_TIMESTEAMP, System.currentTimeMillis() - 3 * 60 * 1000 - 1000);
        // The show time was set 3 min plus 1 s back, so this server-settings sync finds the
        // three-minute interval over and shows the ad again.
        SyncableResource.SERVER_SETTINGS.sync(app);
        // Up to 200 rounds of running background tasks, idling the main looper and sleeping 20 ms,
        // about 4 s in all, until the overlay is visible again.
        for (int i = 0; i < 200 && overlay.getVisibility() != View.VISIBLE; i++) {
            background.runAll();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The close button is still hidden at 2.5 s and shows by 3.1 s, so the delay from the
        // server settings lies between the two.
        assertEquals(View.GONE, close.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(View.GONE, close.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(View.VISIBLE, close.getVisibility());
        awaitStub(() -> server.impressions.size() == 2);
        assertEquals(2, server.impressions.size());
    }

    @Test
    public void rowImagesComeFromTheNetworkOnceThenFromCacheAndDatabase() {
        ArifLifeActivity app = startWithRegion(0);
        Intent food = new Intent().putExtra(PlaceListActivity.TYPE_KEY, "Food").putExtra(PlaceListActivity.REGION_KEY, 1L);
        // Binding row 3 fetches its medium image over the network and leaves it in the database
        // under "Place.201.medium".
        row(Robolectric.buildActivity(PlaceListActivity.class, food).setup().get().getListView(), 3);
        settle();
        assertNotNull(BaseManager.getDatabaseDirect(app).getImage("Place.201.medium"));
        server.requests.clear();

        // A second list built afterwards binds the same row without requesting
        // "/images/medium.png" again.
        row(Robolectric.buildActivity(PlaceListActivity.class, food).setup().get().getListView(), 3);
        settle();
        assertFalse(server.requests.contains("/images/medium.png"));
    }

    @Test
    public void aRowReboundWhileItsImageLoadsKeepsTheImageOfItsNewItem() {
        startWithRegion(0);
        Intent food = new Intent().putExtra(PlaceListActivity.TYPE_KEY, "Food").putExtra(PlaceListActivity.REGION_KEY, 1L);
        ListView list = Robolectric.buildActivity(PlaceListActivity.class, food).setup().get().getListView();
        ListAdapter places = list.getAdapter();
        places.getView(3, null, list);
        settle();
        // Row 3's image is already loaded; a new cell is bound to row 1, which starts that row's
        // load, and before it settles the same cell is rebound to row 3, so the cell must end up
        // with row 3's own bitmap and not the one that finished loading later.
        View cell = places.getView(1, null, list);
        places.getView(3, cell, list);
        settle();
        assertSame(((ALObject) places.getItem(3)).getImage(ALObject.IMAGE_TYPES[0]),
                ((BitmapDrawable) ((ImageView) cell.findViewById(R.id.imageView)).getDrawable()).getBitmap());
    }
}
