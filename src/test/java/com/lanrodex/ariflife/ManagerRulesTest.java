/*
 * Checks the managers' data rules against the Robolectric database. Most tests feed JSON payloads
 * through updateFromJSON and then assert what the query methods return, so rows stored by one call
 * are the input of the next. The payload helpers build times relative to now, which keeps the date
 * filters meaningful whenever the suite runs. The last two tests run whole syncs against the test
 * server and the app started by the shared base class, then read back the stored records and the
 * ids the app records as new.
 */
package com.lanrodex.ariflife;

import static org.junit.Assert.*;

import android.content.Context;

import com.lanrodex.ariflife.ArifLifeApp.ContextField;
import com.lanrodex.ariflife.activity.ArifLifeActivity;
import com.lanrodex.ariflife.activity.EventListActivity;
import com.lanrodex.ariflife.entity.Event;
import com.lanrodex.ariflife.entity.Place;
import com.lanrodex.ariflife.entity.Region;
import com.lanrodex.ariflife.entity.TypeCountObject;
import com.lanrodex.ariflife.entity.UserConfig.UserConfigKey;
import com.lanrodex.ariflife.manager.BaseManager;
import com.lanrodex.ariflife.manager.CommunityManager;
import com.lanrodex.ariflife.manager.EventManager;
import com.lanrodex.ariflife.manager.GameScoreManager;
import com.lanrodex.ariflife.manager.NewsItemManager;
import com.lanrodex.ariflife.manager.RegionManager;
import com.lanrodex.ariflife.manager.UserConfigManager;
import com.lanrodex.ariflife.util.DataUtil;
import com.lanrodex.ariflife.util.DatabaseHelper;
import com.lanrodex.ariflife.util.DateUtils;
import com.lanrodex.ariflife.util.JSONUtils;
import com.lanrodex.ariflife.util.Sync.SyncableResource;
import com.lanrodex.common.data.Media;
import com.lanrodex.common.data.SectionHeader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ManagerRulesTest extends AppTestCase {

    /**
     * The Robolectric application. Every manager below is built on it, so within a test they all
     * read and write the same database.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** The time this many hours from now, in the service's format. */
    private static String hours(int fromNow) {
        Calendar time = Calendar.getInstance();
        // Adding to HOUR_OF_DAY carries into the date, so 48 lands two calendar days ahead and -3
        // may fall on the previous day.
        time.add(Calendar.HOUR_OF_DAY, fromNow);
        // The pattern has no zone, so it formats in the default time zone that
        // Calendar.getInstance() used.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(time.getTime());
    }

    /**
     * Builds one event record. The eight arguments fill "a" and "c" through "i" in order, and "b"
     * gets E plus the id. The %<s makes "y" and "z" share one image URL. "aa" gets a date whose
     * day is the id: id 7 gives "2026-01-07 00:00:00", while id 105 runs on to "2026-01-0105
     * 00:00:00", which the sync test replaces.
     */
    private static String event(int id, String type, int region, int community, int status, int rank, int startHours, int endHours) {
        return String.format("{\"a\":\"%d\",\"b\":\"E%d\",\"c\":\"%s\",\"d\":\"%d\",\"e\":\"%d\",\"f\":\"%d\",\"g\":\"%d\",\"h\":\"%s\",\"i\":\"%s\",\"y\":\"%s\",\"z\":\"%<s\",\"aa\":\"2026-01-0%d 00:00:00\"}",
                id, id, type, region, community, status, rank, hours(startHours), hours(endHours),
                "http://www.community-sync.example/images/none.png", id);
    }

    @Test
    public void eventsArePublishedOfTheRegionAndCommunitiesNotEndedByRankThenStart() throws Exception {
        EventManager em = new EventManager(context);
        // Seven events, each breaking at most one rule against region 1 and community 1: 3 has
        // status 0, 4 is in region 2, 5 is in community 3, 6 ended an hour ago and 7 is in
        // community 2. Events 1 and 2 differ only in rank and start.
        String json = "[" + String.join(",", event(1, "Concerts", 1, 1, 1, 2, 24, 26), event(2, "Parties", 1, 1, 1, 1, 48, 50),
                event(3, "Concerts", 1, 1, 0, 1, 25, 26), event(4, "Concerts", 2, 1, 1, 1, 24, 26),
                event(5, "Concerts", 1, 3, 1, 1, 24, 26), event(6, "Concerts", 1, 1, 1, 1, -3, -1),
                event(7, "Concerts", 1, 2, 1, 1, 25, 27)) + "]";

        // updateFromJSON returns the ids it stored, here all seven, so the filters below apply
        // when querying, not when storing.
        assertEquals(Arrays.asList(1L, 2L, 3L, 4L, 5L, 6L, 7L), em.updateFromJSON(json));
        // Sending the same batch a second time returns no ids, so nothing in it counts as new
        // again.
        assertEquals(new ArrayList<Long>(), em.updateFromJSON(json));
        // The stored update timestamp is event 7's, the latest "aa" value in the batch.
        assertEquals("2026-01-07 00:00:00", new UserConfigManager(context).getValueForKey(UserConfigKey.EVENT_LAST_UPDATE_TS));

        // Only 1 and 2 pass every filter. Event 2 comes first with rank 1 even though it starts a
        // day after event 1, which has rank 2, so rank is sorted before start time.
        assertEquals(Arrays.asList(2L, 1L), ids(em.getEvents(1L, Arrays.asList(1L))));
        // Adding community 2 brings in event 7. It ties event 2 on rank 1 and starts 25 hours out
        // against 48, so start time breaks the tie.
        assertEquals(Arrays.asList(7L, 2L, 1L), ids(em.getEvents(1L, Arrays.asList(1L, 2L))));
        // Concerts counts events 1 and 7, and Parties only event 2.
        List<TypeCountObject> counts = em.getTypeCountsForRegion(1L, Arrays.asList(1L, 2L));
        assertEquals("Concerts", counts.get(0).getName());
        assertEquals(Integer.valueOf(2), counts.get(0).getCount());
        assertEquals("Parties", counts.get(1).getName());
        // The type query returns 6, 1 and 3 in start order (-3, 24 and 25 hours), so ended event 6
        // and status-0 event 3 are listed. Events 4, 5 and 7 stay out by region or community.
        assertEquals(Arrays.asList(6L, 1L, 3L), ids(em.getEvents("Concerts", 1L, Arrays.asList(1L))));

        Map<Date, List<Event>> byDay = em.getEventsByStartDate(1L, Arrays.asList(1L));
        // Matching a TreeMap's key order proves the day keys run oldest first.
        assertEquals(new ArrayList<>(byDay.keySet()), new ArrayList<>(new TreeMap<>(byDay).keySet()));
        // Every event sits under the midnight of its own start date.
        for (Map.Entry<Date, List<Event>> day : byDay.entrySet())
            for (Event e : day.getValue()) assertEquals(day.getKey(), DateUtils.clearTime(e.getStartTime()));
    }

    @Test
    public void gamesSplitAtMidnightAndCountTodayPerDivision() throws Exception {
        // Region payloads are an array whose second element holds the regions. Region 1 carries 10
        // in "l" and a time two days ahead in "k"; region 2 has an empty "l".
        new RegionManager(context).updateFromJSON("[0,[{\"a\":\"1\",\"b\":\"R\",\"f\":\"1\",\"k\":\"" + hours(48) + "\",\"l\":\"10\"},{\"a\":\"2\",\"b\":\"S\",\"f\":\"1\",\"l\":\"\"}]]");
        // Today's date alone, so games can be pinned to exact times of today.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        GameScoreManager gsm = new GameScoreManager(context);
        // Five games: 1 at today's midnight, 2 two days ahead and 3 two days back. Game 4 is at
        // today 00:00:01 but has "i" 0, and game 5 has 11 in "b" instead of 10.
        gsm.updateFromJSON("[{\"a\":\"1\",\"b\":\"10\",\"c\":\"A\",\"d\":\"" + today + " 00:00:00\",\"i\":\"1\"},"
                + "{\"a\":\"2\",\"b\":\"10\",\"c\":\"A\",\"d\":\"" + hours(24 * 2) + "\",\"i\":\"1\"},"
                + "{\"a\":\"3\",\"b\":\"10\",\"c\":\"B\",\"d\":\"" + hours(-24 * 2) + "\",\"i\":\"1\"},"
                + "{\"a\":\"4\",\"b\":\"10\",\"c\":\"B\",\"d\":\"" + today + " 00:00:01\",\"i\":\"0\"},"
                + "{\"a\":\"5\",\"b\":\"11\",\"c\":\"A\",\"d\":\"" + today + " 00:00:01\",\"i\":\"1\"}]");

        // Past games are 3 then 1, in time order, so game 1 at the start of today counts as past.
        // Game 4 drops out for its "i" of 0, and game 5 because its "b" of 11 differs from region
        // 1's 10.
        assertEquals(Arrays.asList(3L, 1L), ids(flatten(gsm.getPastGamesByDivisionForRegion(GameScoreManager.ALL_DIVISIONS, 1L))));
        // Division A has only game 2 remaining, since game 1 is already past.
        assertEquals(Arrays.asList(2L), ids(flatten(gsm.getRemainingGamesByDivisionForRegion("A", 1L))));
        List<TypeCountObject> counts = gsm.getDivisionsWithTodaysCountsForTournament(1L);
        // An all-divisions entry leads the counts. Only game 1 counts for today, giving 1 overall,
        // 1 for A and 0 for B, because B's game today is game 4.
        assertEquals(Arrays.asList("All Divisions:1", "A:1", "B:0"), Arrays.asList(counts.get(0).getName() + ":" + counts.get(0).getCount(),
                counts.get(1).getName() + ":" + counts.get(1).getCount(), counts.get(2).getName() + ":" + counts.get(2).getCount()));
        // Region 2's empty "l" gives null scores, and every grouped query returns an empty result
        // rather than throwing.
        assertNull(gsm.getGameScoresForRegion(2L));
        assertTrue(gsm.getDivisionsWithTodaysCountsForTournament(2L).isEmpty());
        assertTrue(gsm.getPastGamesByDivisionForRegion(GameScoreManager.ALL_DIVISIONS, 2L).isEmpty());
        assertTrue(gsm.getRemainingGamesByDivisionForRegion("A", 2L).isEmpty());
    }

    @Test
    public void aPayloadWithoutTheManagersListStoresNothing() throws Exception {
        // Each payload lacks the list its manager reads, or is not JSON at all, and each call
        // returns an empty id list instead of failing.
        assertTrue(new RegionManager(context).updateFromJSON("[[]]").isEmpty());
        assertTrue(new CommunityManager(context).updateFromJSON("[]").isEmpty());
        assertTrue(new com.lanrodex.ariflife.manager.NewsCategoryManager(context).updateFromJSON("no json").isEmpty());
        assertTrue(new NewsItemManager(context).updateFromJSON("[[]]").isEmpty());
    }

    @Test
    public void theGenericDaoIsOfTheRequestedClass() throws Exception {
        // Asking for the Place dao first means the Event request comes after another class's dao
        // exists, so a dao reused across classes would show up here.
        DatabaseHelper helper = BaseManager.getDatabaseDirect(context);
        helper.getObjDao(Place.class);
        assertEquals(Event.class, helper.getObjDao(Event.class).getDataClass());
    }

    /**
     * Concatenates the groups in the map's own iteration order, which keeps the grouped query's
     * ordering for the id assertions.
     */
    private static <T> List<T> flatten(Map<Date, List<T>> groups) {
        List<T> all = new ArrayList<>();
        for (List<T> group : groups.values()) all.addAll(group);
        return all;
    }

    @Test
    public void newsKeepsActiveCategoriesByRankAndPublishedItemsNewestFirst() throws Exception {
        // One payload serves both managers: the first array holds categories and the second holds
        // items. Category 3 has "c" 0, item 3 has "f" 0, and item 4 belongs to category 3.
        String json = "[[{\"a\":\"1\",\"b\":\"Second\",\"c\":\"1\",\"d\":\"2\"},{\"a\":\"2\",\"b\":\"First\",\"c\":\"1\",\"d\":\"1\"},"
                + "{\"a\":\"3\",\"b\":\"Hidden\",\"c\":\"0\",\"d\":\"0\"}],"
                + "[{\"a\":\"1\",\"b\":\"1\",\"c\":\"old\",\"f\":\"1\",\"g\":\"2026-01-01 00:00:00\"},"
                + "{\"a\":\"2\",\"b\":\"1\",\"c\":\"new\",\"f\":\"1\",\"g\":\"2026-02-01 00:00:00\"},"
                + "{\"a\":\"3\",\"b\":\"1\",\"c\":\"draft\",\"f\":\"0\",\"g\":\"2026-03-01 00:00:00\"},"
                + "{\"a\":\"4\",\"b\":\"3\",\"c\":\"hidden\",\"f\":\"1\",\"g\":\"2026-03-01 00:00:00\"}]]";
        new com.lanrodex.ariflife.manager.NewsCategoryManager(context).updateFromJSON(json);
        NewsItemManager nim = new NewsItemManager(context);
        nim.updateFromJSON(json);

        Map<String, List<com.lanrodex.ariflife.entity.NewsItem>> news = nim.getNewsItemsByCategory(new ArrayList<Long>());
        // Categories come in ascending "d" order, First before Second, and category 3 is absent.
        assertEquals(Arrays.asList("First", "Second"), new ArrayList<>(news.keySet()));
        // A category with no items still appears, with an empty list.
        assertTrue(news.get("First").isEmpty());
        // Item 2 (February) comes before item 1 (January), and item 3 with "f" 0 is left out.
        assertEquals(Arrays.asList(2L, 1L), ids(news.get("Second")));
    }

    @Test
    public void regionsAndTheUsersCommunitiesFollowTheirRules() throws Exception {
        RegionManager rm = new RegionManager(context);
        // Regions again sit in the second array: Zed and Alpha have "f" 1, and Off has 0.
        rm.updateFromJSON("[[{\"a\":\"2\",\"b\":\"Two\",\"c\":\"1\"}],[{\"a\":\"1\",\"b\":\"Zed\",\"f\":\"1\"},{\"a\":\"2\",\"b\":\"Alpha\",\"f\":\"1\"},{\"a\":\"3\",\"b\":\"Off\",\"f\":\"0\"}]]");
        new CommunityManager(context).updateFromJSON("[[{\"a\":\"2\",\"b\":\"Two\",\"c\":\"1\"}],[]]");
        // Names sort Alpha before Zed, giving ids 2 then 1, and Off is dropped.
        assertEquals(Arrays.asList(2L, 1L), ids(rm.getAllRegions()));
        assertTrue(RegionManager.regionsAvailable(context));
        // Regions exist but none has been chosen, so the user has no region.
        assertFalse(RegionManager.userHasRegion(context));

        UserConfigManager ucm = new UserConfigManager(context);
        // An empty selection string means the user has no communities.
        ucm.saveUserConfigForKey(UserConfigKey.SELECTED_COMMS, "");
        assertFalse(CommunityManager.userHasCommunities(context));
        ucm.saveUserConfigForKey(UserConfigKey.SELECTED_COMMS, "9,2");
        // Id 9 matches no stored community and is dropped, leaving only 2, which was stored above.
        assertEquals(Arrays.asList(2L), CommunityManager.getUserCommunityIds(context));
    }

    @Test
    public void aRegionsTournamentIsActiveUntilItsEnd() {
        Region region = new Region();
        // A new region has no tournament id or end time and reports no active tournament.
        assertFalse(region.hasActiveTournament());
        region.setTournamentId(10L);
        // One minute either side of now separates an active tournament from an ended one.
        region.setTournamentEndTime(new Date(System.currentTimeMillis() + 60000));
        assertTrue(region.hasActiveTournament());
        region.setTournamentEndTime(new Date(System.currentTimeMillis() - 60000));
        assertFalse(region.hasActiveTournament());
    }

    @Test
    public void jsonEmptyValuesAndBadDatesReadAsNull() {
        // Empty strings read as null for the id, latitude and timestamp. The date-only start does
        // not match the full date-time pattern, so it reads as null instead of failing the parse.
        Event event = JSONUtils.getGson().fromJson("{\"a\":\"\",\"w\":\"\",\"x\":\"-1.5\",\"h\":\"2026-01-02\",\"i\":\"2026-01-02 03:04:05\",\"aa\":\"\"}", Event.class);
        assertNull(event.getId());
        assertNull(event.getLatitude());
        // A signed decimal string parses to a Double.
        assertEquals(Double.valueOf(-1.5), event.getLongitude());
        assertNull(event.getStartTime());
        assertEquals("2026-01-02 03:04:05", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(event.getEndTime()));
        assertNull(event.getTimestamp());
    }

    @Test
    public void groupsFlattenUnderHeadersInKeyOrder() throws Exception {
        Map<String, List<Media>> groups = new LinkedHashMap<>();
        Media item = new SectionHeader("item");
        // One header object stands in for both rows of B, and the LinkedHashMap keeps B ahead of
        // A.
        groups.put("B", Arrays.asList(item, item));
        groups.put("A", new ArrayList<Media>());
        // Each key becomes a header followed by its items, and the empty group A still gets its
        // header.
        List<Media> merged = DataUtil.mergeMediaTypesForString(groups);
        assertEquals(Arrays.asList("B", "item", "item", "A"), Arrays.asList(merged.get(0).getName(), merged.get(1).getName(),
                merged.get(2).getName(), merged.get(3).getName()));

        Map<Date, List<Object>> days = new TreeMap<>();
        days.put(new SimpleDateFormat("yyyy-MM-dd").parse("2026-03-05"), Arrays.asList((Object) "game"));
        // Day headers show the short weekday, month and day; 5 March 2026 is a Thursday.
        assertEquals("Thu, Mar 5", ((SectionHeader) DataUtil.mergeObjectsForDate(days).get(0)).getName());
    }

    @Test
    public void aSyncStartedFirstInTheProcessStoresWhatItFetches() throws Exception {
        // Runs the region sync against the test server, and settle() lets the background work
        // finish before the database is checked.
        SyncableResource.REGIONS.sync();
        settle();
        assertTrue(RegionManager.regionsAvailable(context));
    }

    @Test
    public void aSecondSyncSendsTheTimestampAndStoresOnlyNewerRecords() throws Exception {
        ArifLifeActivity app = startWithRegion(0);
        openTab(app, "events", EventListActivity.class);
        // Puts event 105 first in the sample's event list, replacing the run-on day its id
        // produced with a June timestamp.
        serveSample(sample -> sample.replace("\"events\": [", "\"events\": [" + event(105, "Faith", 1, 1, 1, 1, 30, 32)
                .replace("2026-01-0105 00:00:00", "2026-06-01 00:00:00") + ","));

        SyncableResource.EVENTS.sync();
        settle();
        // The request carries the timestamp URL-encoded, with the space as + and each colon as
        // %3A.
        assertTrue(server.requests.get(0).endsWith("&ts=2026-02-03+09%3A00%3A00"));
        // Only 105 is reported new, as the one record newer than that timestamp.
        assertEquals(Arrays.asList(105L), ((ArifLifeApp) app.getApplication()).get(ContextField.EVENT_NEW_IDS));
        assertNotNull(new EventManager(app).getEventById(105L));
    }
}
